// Stand-in for the player SDK's public API (com.jwplayer.pub): a player that decodes nothing.
package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

import java.util.Date;

/**
 * An EXT-X-PROGRAM-DATE-TIME tag of an HLS playlist: the tag text, where its segment starts and
 * ends in the stream (seconds) and the wall-clock date it names.
 */
public class ProgramDateTimeEvent extends Event {

    private final String tag;
    private final double start;
    private final double end;
    private final Date programDateTime;

    public ProgramDateTimeEvent(JWPlayer player, String tag, double start, double end, Date programDateTime) {
        super(player);
        this.tag = tag;
        this.start = start;
        this.end = end;
        this.programDateTime = programDateTime;
    }
}
