/*
 * Defines two custom player events, each pairing an event name string with the listener interface
 * that handles it. getName and getListenerClass return this pair to meet the PlayerEventType2
 * contract.
 */
package com.jwplayer.playerevents;

import com.jwplayer.pub.api.events.EventListener;
import com.longtailvideo.jwplayer.events.types.PlayerEventType2;

public enum PlayerEventType implements PlayerEventType2 {
    SEEK_RANGE("seekRange", com.jwplayer.playerevents.OnSeekRangeListener.class),
    PLAYLIST_ITEM_TRANSITION("playlistItemTransition", com.jwplayer.player.events.custom.OnPlaylistItemTransitionListener.class);

    private String eventName;
    private Class<? extends EventListener> listenerClass;

    private PlayerEventType(String eventName, Class listenerClass) {
        this.eventName = eventName;
        this.listenerClass = listenerClass;
    }

    @Override
    public final String getName() {
        return this.eventName;
    }

    @Override
    public final Class getListenerClass() {
        return this.listenerClass;
    }
}
