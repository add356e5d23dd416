/*
 * Holds a list that is emptied whenever a playlist item event arrives, so it keeps only what other
 * code adds after the latest item change. The constructor registers for playlist item events and
 * for the lifecycle destroy event. On destroy the watcher unregisters from the playlist dispatcher
 * so that dispatcher stops calling it.
 */
package com.longtailvideo.jwplayer.ads;

import com.jwplayer.lifecycle.LifecycleEvent;
import com.jwplayer.lifecycle.LifecycleEventDispatcher;
import com.jwplayer.lifecycle.LifecycleObserver;
import com.jwplayer.pub.api.events.PlaylistItemEvent;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.events.core.dispatch.PlaylistEventDispatcher;
import com.longtailvideo.jwplayer.events.types.PlaylistEventType;

import java.util.ArrayList;
import java.util.List;

public final class PlaylistItemWatcher implements LifecycleObserver, VideoPlayerEvents.OnPlaylistItemListener {
    public PlaylistEventDispatcher eventDispatcher;
    /**
     * Raw, publicly shared list; its only handling here is the clear on each PLAYLIST_ITEM event.
     */
    public List items = new ArrayList();

    public PlaylistItemWatcher(LifecycleEventDispatcher lifecycleEvents, PlaylistEventDispatcher eventDispatcher) {
        this.eventDispatcher = eventDispatcher;
        // Both registrations happen in the constructor, so the watcher is live as soon as it is
        // built.
        lifecycleEvents.addObserver(LifecycleEvent.ON_DESTROY, this);
        eventDispatcher.addListener(PlaylistEventType.PLAYLIST_ITEM, this);
    }

    @Override // com.jwplayer.pub.api.events.listeners.VideoPlayerEvents.OnPlaylistItemListener
    public final void onPlaylistItem(PlaylistItemEvent playlistItemEvent) {
        this.items.clear();
    }

    @Override // com.jwplayer.lifecycle.LifecycleObserver
    public final void onDestroy() {
        this.eventDispatcher.removeListener(PlaylistEventType.PLAYLIST_ITEM, this);
    }
}
