/*
 * Parses a WebVTT byte array into a sorted list of VttCue entries using Media3's WebVTT helpers.
 * One shared buffer is reset on each call, so a single instance cannot parse two inputs at the
 * same time. After validating the header, it walks the blocks: STYLE and NOTE blocks are skipped,
 * and other blocks go to WebvttCueParser. Parsed cues are collected with their times cut to whole
 * seconds.
 */
package com.jwplayer.ui.media.chapters;

import android.text.TextUtils;

import androidx.media3.common.ParserException;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.text.webvtt.WebvttCssStyle;
import androidx.media3.extractor.text.webvtt.WebvttCueInfo;
import androidx.media3.extractor.text.webvtt.WebvttCueParser;
import androidx.media3.extractor.text.webvtt.WebvttParserUtil;

import com.jwplayer.pub.ui.models.VttCue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class VttChapterParser {
    public final ParsableByteArray buffer = new ParsableByteArray();

    // Skips lines up to and including the next empty line.
    public static void skipHeaderLines(ParsableByteArray chapterFile) {
        // readLine returns null at the end of the data, and TextUtils.isEmpty treats null as
        // empty, so the loop also stops there.
        do {
        } while (!TextUtils.isEmpty(chapterFile.readLine()));
    }

    public List<VttCue> parseVtt(byte[] chapterData) {
        List<VttCue> cues = new ArrayList<>();
        buffer.reset(chapterData, chapterData.length);

        List<WebvttCssStyle> styles = new ArrayList<WebvttCssStyle>();
        try {
            // An invalid header returns the empty list instead of throwing.
            WebvttParserUtil.validateWebvttHeaderLine(buffer);
        } catch (ParserException e) {
            return cues;
        }

        // Skips the rest of the header block, up to its first blank line.
        skipHeaderLines(buffer);

        while (true) {
            ParsableByteArray chapterDataToValidate = buffer;
            int position = 0;
            String line = null;
            boolean shouldSkip = false;
            boolean shouldStop = false;
            boolean isCue = false;

            // Peeks at the next line. A null line ends parsing, "STYLE" or a line beginning with
            // "NOTE" marks a block to skip, and any other line is taken as the start of a cue.
            while (!(shouldSkip || shouldStop || isCue)) {
                position = chapterDataToValidate.getPosition();
                line = chapterDataToValidate.readLine();
                if (line == null) {
                    shouldStop = true;
                } else if ("STYLE".equals(line)) {
                    shouldSkip = true;
                } else {
                    shouldSkip = line.startsWith("NOTE");
                    isCue = !shouldSkip;
                }
            }
            // Rewinds to the start of the peeked line, so that parseCue or the skip sees the block
            // from its first line.
            chapterDataToValidate.setPosition(position);
            if (shouldStop) {
                break;
            }

            if (!shouldSkip) {
                WebvttCueInfo chapter = WebvttCueParser.parseCue(this.buffer, styles);
                if (chapter != null) {
                    // Times are truncated to whole seconds, so a start of 90.9 s becomes 90. Null
                    // cue text becomes "".
                    cues.add(new VttCue(chapter.cue.text != null ? chapter.cue.text.toString() : "", TimeUnit.MICROSECONDS.toSeconds(chapter.startTimeUs), TimeUnit.MICROSECONDS.toSeconds(chapter.endTimeUs)));
                }
            } else {
                // Style blocks and comments are skipped as a whole.
                skipHeaderLines(buffer);
            }
        }

        // The result follows VttCue's own ordering, not the order in the file.
        Collections.sort(cues);
        return cues;
    }
}
