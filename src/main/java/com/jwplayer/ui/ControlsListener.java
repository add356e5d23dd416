package com.jwplayer.ui;

/**
 * Marks the views of the player's own controls that follow the controls' state.
 */
public interface ControlsListener {
}
