// Stand-in for the player SDK's public API (com.jwplayer.pub): a player that decodes nothing.
package com.jwplayer.pub.api.media.captions;

/**
 * What a text track holds.
 */
public enum CaptionType {
    CAPTIONS,
    CHAPTERS
}
