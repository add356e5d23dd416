// Stand-in for the player SDK's public API (com.jwplayer.pub): a player that decodes nothing.
package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

/**
 * Something that happened to a player, handed to its listeners.
 */
public abstract class Event {

    private final JWPlayer player;

    public Event(JWPlayer player) {
        this.player = player;
    }
}
