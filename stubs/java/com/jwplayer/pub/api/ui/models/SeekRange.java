// Stand-in for the player SDK's public API (com.jwplayer.pub): a player that decodes nothing.
package com.jwplayer.pub.api.ui.models;

/**
 * The part of a stream that can be sought to, in seconds.
 */
public class SeekRange {

    private final double start;
    private final double end;

    public SeekRange(double start, double end) {
        this.start = start;
        this.end = end;
    }
}
