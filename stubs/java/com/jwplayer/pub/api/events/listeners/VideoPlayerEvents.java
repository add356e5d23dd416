// Stand-in for the player SDK's public API (com.jwplayer.pub): a player that decodes nothing.
package com.jwplayer.pub.api.events.listeners;

import com.jwplayer.pub.api.events.ControlsEvent;
import com.jwplayer.pub.api.events.EventListener;

/**
 * The listeners of a player's playback events, one interface per event.
 */
public interface VideoPlayerEvents {

    interface OnControlsListener extends EventListener {
        void onControls(ControlsEvent event);
    }

    interface OnPlaylistItemListener extends EventListener {
    }

    interface OnMuteListener extends EventListener {
    }

    interface OnVolumeListener extends EventListener {
    }

    interface OnViewableListener extends EventListener {
    }
}
