// Stand-in for the player SDK's public API (com.jwplayer.pub): a player that decodes nothing.
package com.jwplayer.pub.api.media.playlists;

/**
 * How a protected playlist item gets its licence: the licence server's URL.
 */
public interface DrmConfig {

    String getLicenseUri();
}
