package com.longtailvideo.jwplayer.metadata.support;

import com.jwplayer.pub.api.JWPlayer;
import com.jwplayer.pub.api.events.DateRangeEvent;
import com.jwplayer.pub.api.events.ProgramDateTimeEvent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses HLS manifest tags asynchronously to extract metadata events.
 * 
 * Handles EXT-X-DATERANGE and EXT-X-PROGRAM-DATE-TIME tags.
 * Parses various date formats and timezone representations.
 */
public abstract class HlsTagParser {
    
    /**
     * Pattern for matching EXTINF duration tags.
     */
    public static final Pattern extInfPattern = Pattern.compile("#EXTINF:([\\d\\.]+)\\b");
    
    /**
     * Pattern for matching EXT-X-PROGRAM-DATE-TIME tags.
     */
    public static final Pattern programDateTimePattern = Pattern.compile("#EXT-X-PROGRAM-DATE-TIME:(.+)");
    
    /**
     * Pattern for matching EXT-X-DATERANGE tags.
     */
    public static final Pattern dateRangePattern = Pattern.compile("#EXT-X-DATERANGE:(.+)");
    
    /**
     * Regex for trimming fractional seconds to three digits.
     */
    public static String fractionalSecondsRegex = "[.,]([\\d]{3})[\\d]*";
    
    /**
     * Regex for UTC Zulu time suffix.
     */
    public static String zuluSuffixRegex = "Z$";
    
    /**
     * Zero offset timezone string.
     */
    public static String zeroOffset = "+0000";
    
    /**
     * Pattern for timezone offset with colon.
     */
    public static String offsetColonRegex = "([-+][\\d]{2}):([\\d]{2})";
    
    /**
     * UTC timezone constant.
     */
    public static final TimeZone utcZone = TimeZone.getTimeZone("UTC");
    
    /**
     * Parses the duration from an EXTINF tag.
     * 
     * @param extInfTag The EXTINF tag string
     * @return The duration in seconds
     */
    public static double parseExtInfDuration(String extInfTag) {
        // find() takes the first number after "#EXTINF:", so "#EXTINF:6.006,title" gives 6.006 and
        // no match gives 0. Text like 1.2.3 matches the pattern but makes parseDouble throw.
        Matcher matcher = extInfPattern.matcher(extInfTag);
        
        double extInfDuration;
        if (matcher.find()) {
            // Extract and return duration
            extInfDuration = Double.parseDouble(matcher.group(1));
        } else {
            extInfDuration = 0.0D;
        }
        
        return extInfDuration;
    }
    
    /**
     * Calculates the end time of the next segment.
     * Used to determine cue end times.
     * 
     * @param tags List of HLS tags
     * @param startIndex Starting index in the tags list
     * @param tagStartTime Start time of the current tag
     * @return The end time of the next segment
     */
    public static double getNextSegmentEnd(List tags, int startIndex, double tagStartTime) {
        // Default: 1 second after tag start
        double nextSegmentEnd = tagStartTime + 1.0D;
        
        // Search for next EXTINF tag
        for (int i = startIndex; i < tags.size(); ++i) {
            String tag = (String) tags.get(i);
            // The search starts at the tag's own index, so the first EXTINF at or after it is
            // used. With tagStartTime 30 and "#EXTINF:6.0" the result is 36; with no later EXTINF
            // it is 31.
            if (tag.startsWith("#EXTINF")) {
                // Found next segment, calculate its end time
                nextSegmentEnd = tagStartTime + parseExtInfDuration(tag);
                break;
            }
        }
        
        return nextSegmentEnd;
    }
    
    /**
     * Parses an HLS date string into a Date object.
     * Tries multiple date formats with different precision.
     * 
     * @param dateText The date string to parse
     * @return Parsed Date object, or null if parsing fails
     */
    public static Date parseDate(String dateText) {
        // Normalize fractional seconds
        String normalizedDate = dateText.replaceAll(fractionalSecondsRegex, ".$1");
        
        // Create list of date formats to try
        ArrayList dateFormats = new ArrayList();
        // The fraction was cut to three digits above, and a comma becomes a dot, so .123456
        // becomes .123. A fresh list is built per call because SimpleDateFormat is not thread-safe
        // and parsing runs on new threads.
        dateFormats.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ"));
        dateFormats.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX"));
        dateFormats.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
        dateFormats.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX"));
        dateFormats.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"));
        
        // Set UTC timezone for all formatters
        Iterator formatIterator = dateFormats.iterator();
        
        while (formatIterator.hasNext()) {
            DateFormat dateFormat = (DateFormat) formatIterator.next();
            // Formats with Z or X take the offset from the text. Only the last, offset-free format
            // relies on this zone, so such text is read as UTC.
            dateFormat.setTimeZone(utcZone);
        }
        
        // Try each date format until one succeeds
        Iterator dateIterator = dateFormats.iterator();
        Date parsedDate;

        do {
            // null is returned when no format matches, and callers receive that null.
            if (!dateIterator.hasNext()) {
                parsedDate = null;
                return parsedDate;
            }

            DateFormat format = (DateFormat) dateIterator.next();

            // Formats are tried in list order, and the first that parses wins. A ParseException
            // only moves on to the next format.
            try {
                // Attempt to parse the date with current format
                parsedDate = format.parse(normalizedDate);
                return parsedDate;
            } catch (ParseException exception) {
                // Try next format
            }
        } while (true);
    }
    
    /**
     * Parses metadata from HLS tags asynchronously.
     * Runs parsing in a separate thread.
     * 
     * @param tags List of HLS tags
     * @param playerInstance The player instance
     * @param startTime Start time for cue calculations
     * @param callback Callback to receive parsed events
     */
    public static void parseAsync(List tags, JWPlayer playerInstance, double startTime, ParseResultCallback callback) {
        // Each call starts its own thread. Two overlapping parses have no set order, so their
        // results may be delivered in either order.
        new Thread(()-> parseMetadata(tags, playerInstance, startTime, callback))
                .start();
    }

    /**
     * Delivers the parsed results to the callback.
     */
    public static void deliverResult(ParseResultCallback parseResult, List results){
        // This is posted to HandlerHolder's handler, so the callback runs on the main looper.
        parseResult.onResult(results);
    }
    
    /**
     * The actual parsing logic.
     * Runs on a background thread.
     * 
     * @param tags List of HLS tags
     * @param playerInstance The player instance
     * @param tagStartTime Start time for cue calculations
     * @param parseResult Callback to receive parsed events
     */
    public static void parseMetadata(List tags, JWPlayer playerInstance, double tagStartTime, ParseResultCallback parseResult) {
        // The results are posted once after all tags, even when the list is empty. If a parse
        // throws, nothing is posted.
        ArrayList results = new ArrayList();
        
        // Iterate through all HLS tags
        for (int i = 0; i < tags.size(); ++i) {
            String tag = (String) tags.get(i);
            
            // Update tag start time for EXTINF tags
            if (tag.startsWith("#EXTINF")) {
                // The EXTINF durations before a tag are added to the starting offset. Starting at
                // 60, two "#EXTINF:6" tags give 72 for tags after them.
                tagStartTime += parseExtInfDuration(tag);
            }
            
            // Parse EXT-X-DATERANGE tags
            if (tag.startsWith("#EXT-X-DATERANGE")) {
                // startDate defaults to now, and an unparsable START-DATE keeps that default.
                Date startDate = new Date();
                Map attributes = new HashMap();
                Matcher matcher = dateRangePattern.matcher(tag);
                String id = "";
                double plannedDuration = -1.0D;
                
                // Splitting on commas is skipped inside quotes: the lookahead requires an even
                // number of quotes to the end. ID="a,b",CLASS="x" gives two pairs.
                if (matcher.find()) {
                    // Split attributes respecting quotes
                    String[] pairs = matcher.group(1).split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
                    
                    // Process each attribute
                    for (int pairIndex = 0; pairIndex < pairs.length; ++pairIndex) {
                        String pair = pairs[pairIndex];
                        // The same quote rule applies to '='. A pair without '=' is stored with an
                        // empty value.
                        String[] keyValue = pair.split("=(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
                        // Keys are case-sensitive and kept as written, and a repeated key
                        // overwrites its earlier value in attributes.
                        String key = keyValue[0];
                        String value;
                        // Only one leading and one trailing quote are removed.
                        if (keyValue.length > 1) {
                            // Remove quotes from value
                            value = keyValue[1].replaceAll("^\"", "").replaceAll("\"$", "");
                        } else {
                            value = "";
                        }
                        
                        // Store attribute
                        attributes.put(key, value);
                        
                        // Extract specific attributes
                        if (key.equals("ID")) {
                            id = value;
                        }
                        
                        if (key.equals("START-DATE")) {
                            Date parsedStartDate = parseDate(value);
                            if (parsedStartDate != null) {
                                startDate = parsedStartDate;
                            }
                        }
                        
                        if (key.equals("PLANNED-DURATION")) {
                            // A non-numeric PLANNED-DURATION is ignored. plannedDuration stays -1
                            // when the attribute is absent or not a number.
                            try {
                                plannedDuration = Double.parseDouble(value);
                            } catch (NumberFormatException exception) {
                                // Keep the default duration
                            }
                        }
                    }
                }
                
                // Create and add DateRangeEvent
                DateRangeEvent dateRangeEvent = new DateRangeEvent(playerInstance, attributes, tag, tagStartTime, getNextSegmentEnd(tags, i, tagStartTime), id, startDate, plannedDuration);
                // The end is tagStartTime plus the duration of the first EXTINF at or after this
                // tag, or plus 1 s when there is none.
                results.add(dateRangeEvent);
            }
            
            // Parse EXT-X-PROGRAM-DATE-TIME tags
            if (tag.startsWith("#EXT-X-PROGRAM-DATE-TIME")) {
                // The current time is kept when the value does not match or cannot be parsed.
                Date programDateTime = new Date();
                Matcher matcher = programDateTimePattern.matcher(tag);
                
                if (matcher.find()) {
                    Date parsedDateTime = parseDate(matcher.group(1));
                    // Use parsed date if valid, otherwise keep default
                    if (parsedDateTime != null) {
                        programDateTime = parsedDateTime;
                    }
                }
                
                // Create and add ProgramDateTimeEvent
                ProgramDateTimeEvent programDateTimeEvent = new ProgramDateTimeEvent(playerInstance, tag, tagStartTime, getNextSegmentEnd(tags, i, tagStartTime), programDateTime);
                results.add(programDateTimeEvent);
            }
        }
        
        // Post results back to main thread
        HandlerHolder.getHandler().post(() -> deliverResult(parseResult, results));
    }
    
    /**
     * Interface for receiving parsed tag results.
     */
    public interface ParseResultCallback<T> {
        /**
         * Called when parsing completes.
         * 
         * @param result List of parsed InPlaylistTimedMetadataEvent objects
         */
        void onResult(Object result);
    }
}
