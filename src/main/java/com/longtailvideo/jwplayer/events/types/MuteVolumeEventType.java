/*
 * Pairs the mute and volume event names with the listener interface notified for each, exposing
 * both through the PlayerEventType2 accessors.
 */
package com.longtailvideo.jwplayer.events.types;

import com.jwplayer.pub.api.events.EventListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents;

public enum MuteVolumeEventType implements PlayerEventType2 {
    MUTE("mute", VideoPlayerEvents.OnMuteListener.class),
    VOLUME("volume", VideoPlayerEvents.OnVolumeListener.class);

    /**
     * Set once in the constructor and returned unchanged by the getters.
     */
    private Class<? extends EventListener> listenerClass;
    private String eventName;

    MuteVolumeEventType(String paramString, Class paramClass) {
        this.eventName = paramString;
        this.listenerClass = paramClass;
    }

    @Override
    public final Class getListenerClass() {
        return this.listenerClass;
    }

    @Override
    public final String getName() {
        return this.eventName;
    }
}
