/*
 * Sends fixed JavaScript statements that act on the ad playing in the web player: skip it, resume
 * it, or fire an instream click. Each method dispatches one literal string with no checks.
 */
package com.jwplayer.webbridge;

import com.longtailvideo.jwplayer.bridge.JsCallSender;
import com.longtailvideo.jwplayer.bridge.WebViewScriptRunner;

public final class InstreamAdBridge {

  public final JsCallSender bridge;

  public InstreamAdBridge(WebViewScriptRunner bridge) {
    this.bridge = bridge;
  }

  public final void skipAd() {
    bridge.dispatch("playerInstance.skipAd();");
  }

  public final void resumeAd() {
    // Resuming is expressed as pauseAd(false) rather than a separate resume call.
    bridge.dispatch("playerInstance.pauseAd(false);");
  }

  public final void clickInstream() {
    bridge.dispatch("playerInstance.get('instream').trigger('instreamClick');");
  }

}
