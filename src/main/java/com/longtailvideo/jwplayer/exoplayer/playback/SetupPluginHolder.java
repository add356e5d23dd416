/*
 * Holds the current setup plugin. setPlugin swaps a new one in and releases the previous one. The
 * constructor subscribes to SETUP events, and each player config event clears the reference.
 */
package com.longtailvideo.jwplayer.exoplayer.playback;

import com.jwplayer.playerevents.PlayerConfigEvent;
import com.jwplayer.core.events.player.PlayerConfigEvents;
import com.jwplayer.plugin.setup.SetupPlugin;
import com.jwplayer.plugin.setup.SetupPluginReceiver;
import com.longtailvideo.jwplayer.bridge.events.dispatch.PlayerEventDispatcher;
import com.longtailvideo.jwplayer.events.types.PlayerEventType;

public final class SetupPluginHolder implements SetupPluginReceiver, PlayerConfigEvents.OnPlayerConfigListener {
    public SetupPlugin plugin = null;

    public SetupPluginHolder(PlayerEventDispatcher eventDispatcher) {
        eventDispatcher.addListener(PlayerEventType.SETUP, this);
    }

    @Override
    public final void setPlugin(SetupPlugin plugin) {
        // Release happens only when the old plugin is non-null and a different instance, so
        // setting the same plugin twice keeps it alive. Passing null releases the old plugin and
        // leaves none.
        if (this.plugin != null && this.plugin != plugin) {
            this.plugin.release();
        }

        this.plugin = plugin;
    }

    @Override
    public final void onPlayerConfig(PlayerConfigEvent playerConfigEvent) {
        // Drops the reference without calling release.
        this.plugin = null;
    }
}
