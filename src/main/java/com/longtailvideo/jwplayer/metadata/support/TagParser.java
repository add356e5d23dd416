package com.longtailvideo.jwplayer.metadata.support;

import com.jwplayer.pub.api.JWPlayer;

import java.util.List;

/**
 * Parses HLS playlist tags into in-playlist metadata events.
 */
public interface TagParser {
    /**
     * Parses an HLS playlist
     * 
     * @param tags The list of playlist tags
     * @param player The JWPlayer instance
     * @param startTime The start time for the playlist
     * @param callback Callback that receives the parsed events
     */
    void parseAsync(List tags, JWPlayer player, double startTime, HlsTagParser.ParseResultCallback callback);
}
