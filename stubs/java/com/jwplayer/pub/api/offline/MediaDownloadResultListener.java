// Stand-in for the player SDK's public API (com.jwplayer.pub): a player that decodes nothing.
package com.jwplayer.pub.api.offline;

/**
 * Told how a media download went.
 */
public interface MediaDownloadResultListener {
}
