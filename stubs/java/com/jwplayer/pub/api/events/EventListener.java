// Stand-in for the player SDK's public API (com.jwplayer.pub): a player that decodes nothing.
package com.jwplayer.pub.api.events;

/**
 * Marks the listener interfaces that a player's events are delivered to.
 */
public interface EventListener {
}
