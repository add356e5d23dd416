/*
 * Switches a WebView to a software rendering layer after certain ad events. The constructor
 * registers the listener for ad break end, ad skipped and ready events. Either a VAST ad break
 * ending or a skipped JavaScript creative calls enableHardwareLayer, which sets
 * LAYER_TYPE_SOFTWARE on the view.
 */
package com.longtailvideo.jwplayer.utils;

import android.view.View;
import android.webkit.WebView;

import com.jwplayer.pub.api.events.AdBreakEndEvent;
import com.jwplayer.pub.api.events.AdSkippedEvent;
import com.jwplayer.pub.api.events.ReadyEvent;
import com.jwplayer.pub.api.events.listeners.AdvertisingEvents$OnAdBreakEndListener;
import com.jwplayer.pub.api.events.listeners.AdvertisingEvents$OnAdSkippedListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnReadyListener;
import com.jwplayer.pub.api.media.ads.AdClient;
import com.jwplayer.webbridge.JsPlayerControls;
import com.jwplayer.webbridge.PlayerControls;
import com.longtailvideo.jwplayer.bridge.PlayerController;
import com.longtailvideo.jwplayer.bridge.WebPlayerBridge;
import com.longtailvideo.jwplayer.bridge.events.dispatch.EventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatch.PlayerEventDispatcher;
import com.longtailvideo.jwplayer.events.types.AdEventType;
import com.longtailvideo.jwplayer.events.types.PlayerEventType;

public final class WebViewLayerListener implements AdvertisingEvents$OnAdBreakEndListener, AdvertisingEvents$OnAdSkippedListener, VideoPlayerEvents$OnReadyListener {
    public final PlayerController playerEvents;
    public final PlayerControls adBreakTracker;
    public final WebView webView;

    public WebViewLayerListener(WebView webView, WebPlayerBridge playerEvents, JsPlayerControls adBreakTracker, EventDispatcher adEventDispatcher, PlayerEventDispatcher playerEventDispatcher) {
        this.playerEvents = playerEvents;
        this.adBreakTracker = adBreakTracker;
        this.webView = webView;
        // The listener is handed to the dispatchers only after every field is assigned, so a
        // callback fired right away finds webView set.
        adEventDispatcher.addListener(AdEventType.AD_BREAK_END, this);
        adEventDispatcher.addListener(AdEventType.AD_SKIPPED, this);
        playerEventDispatcher.addListener(PlayerEventType.READY, this);
    }

    private void enableHardwareLayer() {
        // A null Paint makes the layer use the default paint.
        this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
    @Override
    public final void onReady(ReadyEvent event) {
    }
    @Override
    public final void onAdBreakEnd(AdBreakEndEvent event) {
        // Only VAST breaks trigger the switch; breaks from other clients leave the layer type
        // unchanged.
        if (event.getClient() == AdClient.VAST) {
            this.enableHardwareLayer();
        }
    }
    @Override
    public final void onAdSkipped(AdSkippedEvent event) {
        String creativeType = event.getCreativeType();
        // Putting the literal first means a null creative type fails both checks instead of
        // throwing.
        if ("application/javascript".equals(creativeType) || "vpaid-js".equals(creativeType)) {
            this.enableHardwareLayer();
        }

    }
}
