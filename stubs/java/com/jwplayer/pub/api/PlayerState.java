// Stand-in for the player SDK's public API (com.jwplayer.pub): a player that decodes nothing.
package com.jwplayer.pub.api;

/**
 * The states a player goes through: IDLE before play and after stop, COMPLETE once the position
 * reaches the end of an item that has a duration. This player has nothing to load, so it is never
 * BUFFERING.
 */
public enum PlayerState {
    IDLE,
    BUFFERING,
    PLAYING,
    PAUSED,
    COMPLETE
}
