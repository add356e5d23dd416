// Stand-in for the player SDK's public API (com.jwplayer.pub): a player that decodes nothing.
package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

/**
 * Tells whether the player's own controls are now on.
 */
public class ControlsEvent extends Event {

    private final boolean controls;

    public ControlsEvent(JWPlayer player, boolean controls) {
        super(player);
        this.controls = controls;
    }

    public boolean getControls() {
        return controls;
    }
}
