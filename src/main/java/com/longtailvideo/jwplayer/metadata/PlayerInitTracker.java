package com.longtailvideo.jwplayer.metadata;

import com.jwplayer.pub.api.JWPlayer;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps the initialized player instance together with a set of listeners.
 */
public final class PlayerInitTracker implements JWPlayer.PlayerInitializationListener {
    
    /**
     * The player instance, set when onPlayerInitialized is called.
     */
    public JWPlayer player;
    
    /**
     * Set of registered listeners.
     */
    public Set listeners = new CopyOnWriteArraySet();
    
    @Override
    public final void onPlayerInitialized(JWPlayer player) {
        // Any earlier instance is overwritten. The listeners set is not touched here, so
        // registered listeners stay in place when the player is set again.
        this.player = player;
    }
}
