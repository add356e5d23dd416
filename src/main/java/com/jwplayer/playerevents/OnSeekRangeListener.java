package com.jwplayer.playerevents;

import com.jwplayer.pub.api.events.EventListener;

// Listener for seek range events
public interface OnSeekRangeListener extends EventListener {
    /**
     * Receives the SeekRangeEvent, whose seekRange field holds the current range.
     */
    void onSeekRange(SeekRangeEvent event);
}
