/*
 * Passes related-feature events to the web player by writing script calls through the web view.
 */
package com.longtailvideo.jwplayer.related;

import com.longtailvideo.jwplayer.bridge.JsCallSender;
import com.longtailvideo.jwplayer.bridge.WebViewScriptRunner;
import com.longtailvideo.jwplayer.player.MediaPlayer;

public final class RelatedPlayerBridge implements MediaPlayer {

    public final JsCallSender webView;

    public RelatedPlayerBridge(WebViewScriptRunner webView) {
        this.webView = webView;
    }

    @Override
    public final void triggerEvent(String event, String data) {
        // The event name goes inside single quotes and data is inserted raw, so data must already
        // be a JSON literal such as addRelatedFile returns.
        this.webView.dispatch("playerInstance.plugins.related.trigger('" + event + "'," + data + ");");
    }

    @Override
    public final void notifyReady() {
        // Fires relatedReady on the player instance with an empty object.
        this.webView.dispatch("playerInstance.trigger('relatedReady', {});");
    }

}
