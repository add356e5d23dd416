package com.longtailvideo.jwplayer.bridge.events.dispatchers;

import com.jwplayer.pub.api.events.EventListener;
import com.longtailvideo.jwplayer.bridge.events.types.EventType;

/**
 * Where the view models of the player's own controls register for the player's events.
 */
public interface ComponentContext {
    void addListener(EventType type, EventListener listener);

    void removeListener(EventType type, EventListener listener);
}
