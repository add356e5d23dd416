// Stand-in for the player SDK's public API (com.jwplayer.pub): a player that decodes nothing. No
// ad is loaded or played.
package com.jwplayer.pub.api.media.ads;

import java.util.Locale;

/**
 * Which ad client an advertising config is for.
 */
public enum AdClient {
    VAST,
    IMA,
    IMA_DAI;

    /**
     * Reads a client name in any case ("vast", "ima", "ima_dai"); an unknown name throws
     * IllegalArgumentException.
     */
    public static AdClient fromString(String name) {
        return valueOf(name.toUpperCase(Locale.US));
    }
}
