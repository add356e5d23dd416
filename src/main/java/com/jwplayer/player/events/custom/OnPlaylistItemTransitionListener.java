package com.jwplayer.player.events.custom;

import com.jwplayer.pub.api.events.EventListener;

/**
 * Listener for the move from one playlist item to the next.
 */
public interface OnPlaylistItemTransitionListener extends EventListener {
}
