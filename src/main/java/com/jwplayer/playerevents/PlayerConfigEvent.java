/*
 * Event that carries a PlayerConfig together with the player that raised it; the config is fixed
 * when the event is constructed.
 */
package com.jwplayer.playerevents;

import com.jwplayer.pub.api.JWPlayer;
import com.jwplayer.pub.api.configuration.PlayerConfig;
import com.jwplayer.pub.api.events.Event;

// This class defines what a PlayerConfig Event is
public final class PlayerConfigEvent extends Event {
    public final PlayerConfig config;

    public PlayerConfigEvent(JWPlayer player, PlayerConfig config) {
        super(player);
        this.config = config;
    }

}
