package com.longtailvideo.jwplayer.metadata;

import androidx.media3.exoplayer.analytics.AnalyticsListener;

import com.jwplayer.core.player.PlayerCore;
import com.longtailvideo.jwplayer.exoplayer.playback.PlaybackApi;

/**
 * Bridges the analytics listener to the player's playback session.
 */
public final class AnalyticsBridge implements PlayerCore.PlaybackListener {
    
    public AnalyticsListener analyticsListener;
    
    /**
     * The analytics source (player core).
     */
    public PlayerCore analyticsSource;
    
    /**
     * The current playback session.
     */
    public PlaybackApi session;
    
    public AnalyticsBridge(PlayerCore core) {
        this.analyticsSource = core;
        // Registering in the constructor means onPlaybackAvailable fires for every later playback
        // session of this core.
        core.addPlaybackListener(this);
    }
    
    /**
     * Called when a new playback session is available.
     * Attaches the analytics listener to the new session.
     */
    @Override
    public final void onPlaybackAvailable(PlaybackApi playback) {
        // Detaching first takes the listener off the previous session's forwarder, so it is never
        // attached to two sessions at once.
        this.detach();
        this.session = playback;
        playback.getAnalyticsForwarder().setAnalyticsListener(this.analyticsListener);
    }
    
    /**
     * Detach the analytics listener from the current session.
     */
    public final void detach() {
        if (this.session != null) {
            // session is not cleared here, so calling detach again sets the same forwarder's
            // listener to null again.
            this.session.getAnalyticsForwarder().setAnalyticsListener(null);
        }
    }
}
