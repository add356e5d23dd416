package com.jwplayer.thumbnails;

import java.util.List;

/**
 * Simple parse for a WebVtt with thumbnail data. Not built to be robust in any way.
 */
public final class WebVttParser {

    /**
     * Converts the string timestamp into seconds.
     */
    public static double parseTimestamp(String timestamp) {
        // Accepts mm:ss.fff or hh:mm:ss.fff. Example: "01:02:03.5" gives 3723.5 and "02:03.5"
        // gives 123.5. A single field throws an index exception and a non-number throws
        // NumberFormatException; onVttLoaded catches both.
        String[] arr = timestamp.split(":");
        double time = 0;
        int index = 0;

        if (arr.length == 3) {
            time += Double.parseDouble(arr[index++]) * 3600d;
        }

        time += Double.parseDouble(arr[index]) * 60d + Double.parseDouble(arr[index + 1]);

        return time;
    }

    /**
     * Loads the WebVtt and parses the thumbnail cue information.
     */
    public static void parseCues(String webVttData, String currentVttUrl, List cues) {
        // loop over the webVttData, looking for cue sections
        for (int startIndex; (startIndex = webVttData.indexOf("-->")) != -1; ) {
            // Find the nearest newline characters, this will contain the timestamps
            int getStartLine = webVttData.lastIndexOf('\n', startIndex);
            // With no newline before the arrow, the start timestamp runs from the beginning of the
            // text.
            int index = getStartLine != -1 ? getStartLine : 0;

            int endLine = webVttData.indexOf('\n', startIndex);
            if (endLine == -1) {
                // no cue text can follow the timestamps
                break;
            }

            // start timestamp as a string
            String startTs = webVttData.substring(index, startIndex);
            // end timestamp
            String endTs = webVttData.substring(startIndex + 3, endLine);

            // cleaned up start/end timestamp
            startTs = startTs.trim();
            endTs = endTs.trim();

            // convert to doubles
            double start = WebVttParser.parseTimestamp(startTs);
            double end = WebVttParser.parseTimestamp(endTs);

            // find the end of the cue text line
            int textStart = webVttData.indexOf('\n', endLine + 1);
            // end of text section
            int textEnd = textStart != -1 ? textStart : webVttData.length();

            // does the remaining text contain the optional reference point?
            String dataLine = webVttData.substring(endLine, textEnd).trim();
            // Example: "sprite.jpg#xywh=0,90,160,90" gives x 0, y 90, width 160 and height 90, all
            // in pixels of the image.
            int includesRefPoint = dataLine.indexOf("#xywh=");

            ThumbnailCue thumbnailCue;

            if (includesRefPoint == -1) {
                // this thumbnail does not have any crop information, just the name of the target image file
                // resolve a relative image path against the vtt url; absolute urls are used as is
                String url = dataLine.matches("[a-zA-Z][a-zA-Z0-9+.-]*://.*") ? dataLine
                        : currentVttUrl.substring(0, currentVttUrl.lastIndexOf('/')) + "/" + dataLine;
                thumbnailCue = new ThumbnailCue(start, end, null, url);
            } else {
                // parse out the rectangular crop region
                CropRegion region = new CropRegion();

                // pull out the crop values
                int cropEnd = dataLine.indexOf('\n', includesRefPoint);
                int end_ = cropEnd != -1 ? cropEnd : dataLine.length();
                // crop line start index must be offset to where the coordinates start
                String cropInfo = dataLine.substring(includesRefPoint + 6, end_);

                // location and size of the crop
                String[] cropValues = cropInfo.split(",");

                region.x = Integer.parseInt(cropValues[0]);
                region.y = Integer.parseInt(cropValues[1]);
                region.width = Integer.parseInt(cropValues[2]);
                region.height = Integer.parseInt(cropValues[3]);

                // parse out the url
                String textBeforeCrop = dataLine.substring(0, includesRefPoint);
                int firstNewline = textBeforeCrop.lastIndexOf('\n');
                String rawUrl = textBeforeCrop.substring(firstNewline + 1, includesRefPoint).trim();
                // see note above.
                String url = rawUrl.matches("[a-zA-Z][a-zA-Z0-9+.-]*://.*") ? rawUrl
                        : currentVttUrl.substring(0, currentVttUrl.lastIndexOf('/')) + "/" + rawUrl;

                // create a new cue
                thumbnailCue = new ThumbnailCue(start, end, region, url);
            }

            cues.add(thumbnailCue);

            // Move past the data line
            webVttData = webVttData.substring(textEnd);
        }

    }


}
