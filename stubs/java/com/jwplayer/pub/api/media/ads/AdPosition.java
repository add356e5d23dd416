// Stand-in for the player SDK's public API (com.jwplayer.pub): a player that decodes nothing. No
// ad is loaded or played.
package com.jwplayer.pub.api.media.ads;

import java.util.Locale;

/**
 * Where an ad plays in its item: before it, in it or after it.
 */
public enum AdPosition {
    PRE,
    MID,
    POST,
    UNKNOWN;

    /**
     * Reads a position name in any case ("pre", "mid", "post"); any other text is UNKNOWN.
     */
    public static AdPosition fromString(String name) {
        for (AdPosition position : values()) {
            if (position.name().equalsIgnoreCase(name)) {
                return position;
            }
        }
        return UNKNOWN;
    }
}
