/*
 * Callback handed the PlayerInstance once the player reports it is ready.
 */
package com.longtailvideo.jwplayer.listeners;

import com.longtailvideo.jwplayer.player.PlayerInstance;

public interface PlayerListener {
    void onPlayerReady(PlayerInstance playerInstance);
}
