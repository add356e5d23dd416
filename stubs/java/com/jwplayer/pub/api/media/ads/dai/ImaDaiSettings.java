// Stand-in for the player SDK's public API (com.jwplayer.pub): a player that decodes nothing. No
// ad is loaded or played.
package com.jwplayer.pub.api.media.ads.dai;

/**
 * The settings of a dynamically inserted ad stream. Nothing here reads them.
 */
public class ImaDaiSettings {
}
