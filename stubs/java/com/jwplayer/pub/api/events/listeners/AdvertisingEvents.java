// Stand-in for the player SDK's public API (com.jwplayer.pub): a player that decodes nothing.
package com.jwplayer.pub.api.events.listeners;

import com.jwplayer.pub.api.events.EventListener;

/**
 * The listeners of a player's ad events, one interface per event. No ad is ever played here.
 */
public interface AdvertisingEvents {

    interface OnAdBreakStartListener extends EventListener {
    }

    interface OnAdBreakEndListener extends EventListener {
    }
}
