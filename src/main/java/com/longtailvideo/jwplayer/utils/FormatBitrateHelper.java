/*
 * Prefers a positive average bitrate, else peak; e.g. average -1 with peak 800000 returns 800000.
 */
package com.longtailvideo.jwplayer.utils;

import androidx.media3.common.Format;

public abstract class FormatBitrateHelper {
    public static int getBitrate(Format format) {
        return format.averageBitrate > 0 ? format.averageBitrate : format.peakBitrate;
    }
}
