// Stand-in for the player SDK's public API (com.jwplayer.pub): a player that decodes nothing.
package com.jwplayer.pub.api;

/**
 * Why playback was started.
 */
public enum PlayReason {
    INTERACTION,
    EXTERNAL,
    CLICK_THROUGH
}
