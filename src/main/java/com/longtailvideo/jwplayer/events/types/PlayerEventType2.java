/*
 * Lets event type enums report their event name and the listener class registered for it.
 */
package com.longtailvideo.jwplayer.events.types;

public interface PlayerEventType2 {
    String getName();

    Class getListenerClass();
}
