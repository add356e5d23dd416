// Stand-in for the player SDK's public API (com.jwplayer.pub): a player that decodes nothing.
package com.jwplayer.pub.api;

/**
 * The parts of the player's own controls that can be shown or hidden on their own.
 */
public enum UiGroup {
    OVERLAY,
    CONTROLBAR,
    CENTER_CONTROLS,
    NEXT_UP,
    ERROR,
    PLAYLIST,
    SETTINGS_MENU,
    SETTINGS_QUALITY_SUBMENU,
    SETTINGS_CAPTIONS_SUBMENU,
    SETTINGS_PLAYBACK_SUBMENU,
    SETTINGS_AUDIOTRACKS_SUBMENU,
    CASTING_MENU,
    CHAPTERS,
    ADS_CONTROL,
    PLAYER_CONTROLS_CONTAINER,
    LOGO_VIEW,
    SIDE_SEEK
}
