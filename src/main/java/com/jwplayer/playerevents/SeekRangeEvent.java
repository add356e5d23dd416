package com.jwplayer.playerevents;

import com.jwplayer.pub.api.JWPlayer;
import com.jwplayer.pub.api.events.Event;
import com.jwplayer.pub.api.ui.models.SeekRange;

// This class defines what a SeekRange Event is
public final class SeekRangeEvent extends Event {
    /**
     * The seek range this event carries; it is set once at construction.
     */
    public final SeekRange seekRange;

    public SeekRangeEvent(JWPlayer player, SeekRange seekRange) {
        super(player);
        this.seekRange = seekRange;
    }
}
