// Stand-in for the player SDK's public API (com.jwplayer.pub): a player that decodes nothing.
package com.jwplayer.pub.api.media.markers;

/**
 * A mark on the timeline: where it begins (seconds, as text) and what it marks ("ads" for an ad
 * break).
 */
public class CueMarker {

    private final String begin;
    private final String type;

    public CueMarker(String begin, String type) {
        this.begin = begin;
        this.type = type;
    }

    public String getBegin() {
        return begin;
    }

    public String getType() {
        return type;
    }
}
