// Stand-in for the player SDK's public API (com.jwplayer.pub): a player that decodes nothing.
package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

import java.util.Date;
import java.util.Map;

/**
 * An EXT-X-DATERANGE tag of an HLS playlist: its attributes, the tag text, where it starts and
 * ends in the stream (seconds), its id, its start date and its planned duration (-1 when the tag
 * has none).
 */
public class DateRangeEvent extends Event {

    private final Map<String, String> attributes;
    private final String tag;
    private final double start;
    private final double end;
    private final String id;
    private final Date startDate;
    private final double plannedDuration;

    public DateRangeEvent(JWPlayer player, Map<String, String> attributes, String tag, double start, double end,
                          String id, Date startDate, double plannedDuration) {
        super(player);
        this.attributes = attributes;
        this.tag = tag;
        this.start = start;
        this.end = end;
        this.id = id;
        this.startDate = startDate;
        this.plannedDuration = plannedDuration;
    }
}
