// Stand-in for the player SDK's public API (com.jwplayer.pub): a player that decodes nothing.
package com.jwplayer.pub.api.media.playlists;

/**
 * The kinds of stream a playlist item's file can be.
 */
public enum MediaType {
    HLS
}
