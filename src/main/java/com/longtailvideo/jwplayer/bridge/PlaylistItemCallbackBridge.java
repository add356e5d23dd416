/*
 * Exposes itself to the web view's JavaScript under interfaceName, attaching on the handler's
 * thread after construction. Each JavaScript call to onPlaylistItemCallbackInvoked goes through
 * sendDecision, which sends a null message to mediaCallback whatever arguments arrive.
 */
package com.longtailvideo.jwplayer.bridge;

import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.jwplayer.api.json.helpers.PlaylistItemJsonHelper;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$PlaylistItemCallbackListener$PlaylistItemDecision;
import com.longtailvideo.jwplayer.bridge.webview.GuardedWebView;

/**
 * Registers itself as a JS interface on the web view and forwards every
 * playlist item callback invocation to the {@link MediaCallback}.
 */
public final class PlaylistItemCallbackBridge {
    /**
     * Page scripts reach this object through this global name once addJavascriptInterface has run.
     */
    public final String interfaceName = "SDKPlaylistItemCallbackController";
    public final Handler handler;
    public final MediaCallback mediaCallback;
    public final PlaylistItemJsonHelper jsonHelper;
    public VideoPlayerEvents$PlaylistItemCallbackListener$PlaylistItemDecision decision = new VideoPlayerEvents$PlaylistItemCallbackListener$PlaylistItemDecision() {{
    }};

    public PlaylistItemCallbackBridge(Handler handler, GuardedWebView webView, MediaCallback mediaCallback, PlaylistItemJsonHelper jsonHelper) {
        this.handler = handler;
        this.mediaCallback = mediaCallback;
        this.jsonHelper = jsonHelper;
        // Attaching is posted to the handler rather than run in the constructor, so it happens on
        // the handler's thread.
        final WebView view = webView;
        this.handler.post(() -> 
            this.attach(view));
    }

    public void attach(WebView view) {
        view.addJavascriptInterface(this, this.interfaceName);
    }

    public void sendDecision() {
        mediaCallback.sendMessage(null);
    }

    /**
     * The annotation is what lets page JavaScript call this method; such calls arrive on a WebView
     * background thread, not the main thread.
     */
    @JavascriptInterface
    public void onPlaylistItemCallbackInvoked(String name, int decideLater) {
        this.sendDecision();
    }
}
