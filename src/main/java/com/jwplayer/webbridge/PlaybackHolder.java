/*
 * Bundles the script bridge with the player state holder, exposed as JsCallSender and
 * PlayerFacade. It only stores the two references passed to its constructor.
 */
package com.jwplayer.webbridge;

import com.longtailvideo.jwplayer.bridge.JsCallSender;
import com.longtailvideo.jwplayer.bridge.PlayerFacade;
import com.longtailvideo.jwplayer.bridge.PlayerStateHolder;
import com.longtailvideo.jwplayer.bridge.WebViewScriptRunner;

public final class PlaybackHolder {

  public final JsCallSender bridge;
  public final PlayerFacade playbackController;

  public PlaybackHolder(WebViewScriptRunner bridge, PlayerStateHolder playbackController) {
    this.bridge = bridge;
    this.playbackController = playbackController;
  }
}
