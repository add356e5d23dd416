package com.longtailvideo.jwplayer.bridge.events.types;

/**
 * The player events a view model can listen for.
 */
public enum EventType {
    CONTROLS
}
