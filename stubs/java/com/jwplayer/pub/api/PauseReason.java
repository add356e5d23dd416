// Stand-in for the player SDK's public API (com.jwplayer.pub): a player that decodes nothing.
package com.jwplayer.pub.api;

/**
 * Why playback was paused.
 */
public enum PauseReason {
    INTERACTION,
    EXTERNAL,
    CLICK_THROUGH
}
