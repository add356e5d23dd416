package com.jwplayer.playerevents;

import com.jwplayer.pub.api.events.EventListener;

// Listener for player config events
public interface OnPlayerConfigListener extends EventListener {
    /**
     * Receives the PlayerConfigEvent, whose config field holds the player configuration.
     */
    void onPlayerConfig(PlayerConfigEvent event);
}
