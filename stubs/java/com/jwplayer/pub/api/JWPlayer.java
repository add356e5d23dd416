// Stand-in for the player SDK's public API (com.jwplayer.pub): a player that decodes nothing.
package com.jwplayer.pub.api;

import com.jwplayer.pub.api.configuration.PlayerConfig;
import com.jwplayer.pub.api.fullscreen.FullscreenHandler;
import com.jwplayer.pub.api.media.playlists.PlaylistItem;

/**
 * A player. It keeps the loaded playlist item, its state, its position in seconds and its
 * fullscreen flag, and hands fullscreen changes to the FullscreenHandler.
 */
public interface JWPlayer {

    /**
     * Loads the first item of the config's playlist at position 0; with autostart it plays it.
     */
    void setConfig(PlayerConfig config);

    PlaylistItem getPlaylistItem();

    void play();

    void pause();

    /**
     * Stops playback: the state goes back to IDLE at position 0; the item stays loaded.
     */
    void stop();

    /**
     * Moves to the position in seconds, kept between 0 and the item's duration when it has one.
     */
    void seek(double position);

    double getPosition();

    /**
     * The item's duration in seconds, 0 when it has none (a live stream).
     */
    double getDuration();

    PlayerState getState();

    /**
     * Sets the fullscreen flag. A change is handed to the FullscreenHandler, when one is set, after
     * the flag is stored, so a handler that calls back with the same value changes nothing.
     */
    void setFullscreen(boolean fullscreen, boolean exitNativeFullscreen);

    boolean getFullscreen();

    void setFullscreenHandler(FullscreenHandler handler);

    /**
     * Told once a player has been set up.
     */
    interface PlayerInitializationListener {
        void onPlayerInitialized(JWPlayer player);
    }
}
