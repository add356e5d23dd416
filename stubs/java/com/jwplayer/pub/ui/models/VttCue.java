// Stand-in for the player SDK's public API (com.jwplayer.pub): a player that decodes nothing.
package com.jwplayer.pub.ui.models;

/**
 * A cue of a WebVTT file, such as a chapter: its text and its start and end in whole seconds.
 * Cues sort by start, then by end.
 */
public class VttCue implements Comparable<VttCue> {

    private final String text;
    private final long startTime;
    private final long endTime;

    public VttCue(String text, long startTime, long endTime) {
        this.text = text;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public int compareTo(VttCue other) {
        int byStart = Long.compare(startTime, other.startTime);
        return byStart != 0 ? byStart : Long.compare(endTime, other.endTime);
    }
}
