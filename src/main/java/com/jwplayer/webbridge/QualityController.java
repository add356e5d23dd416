/*
 * Sends setCurrentQuality with the given index to the web player through the script bridge. Unlike
 * the audio-track call, the index is not range-checked here.
 */
package com.jwplayer.webbridge;

import com.longtailvideo.jwplayer.bridge.JsCallSender;
import com.longtailvideo.jwplayer.bridge.WebViewScriptRunner;

public final class QualityController {

  public final JsCallSender bridge;

  public QualityController(WebViewScriptRunner bridge) {
    this.bridge = bridge;
  }

  public final void setQuality(int quality) {
    evaluate(String.format("setCurrentQuality(%s);", quality));
  }

  public final void evaluate(String call) {
    bridge.dispatch(String.format("playerInstance.%s", call));
  }
}
