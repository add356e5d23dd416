// Stand-in for the player SDK's public API (com.jwplayer.pub): a player that decodes nothing. No
// ad is loaded or played.
package com.jwplayer.pub.api.media.ads;

/**
 * How a companion ad is given.
 */
public enum AdCompanionType {
    HTML
}
