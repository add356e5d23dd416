/*
 * Exposes native IMA DAI ad control to the JavaScript player running in a WebView, under the name
 * "DaiNativePlugin". Calls from JavaScript arrive on a WebView background thread, so each entry
 * point posts its work to the handler. That work creates, drives and releases one ImaDaiController
 * at a time. Stream requests parse the DAI settings JSON, apply the SDK settings taken from the
 * last SETUP config, and request the stream with a DaiRequestCallback that reports the result back
 * to JavaScript. The controller must be created through init before requestStream, pauseAd or
 * resumeAd are called.
 */
package com.jwplayer.ima.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.jwplayer.api.FriendlyAdObstructionList;
import com.jwplayer.api.configuration.ads.ima.ImaDaiAdConfig;
import com.jwplayer.api.json.helpers.ImaDaiSettingsJsonHelper;
import com.jwplayer.ima.ImaSdkSettingsFactory;
import com.jwplayer.lifecycle.LifecycleEventDispatcher;
import com.jwplayer.playerevents.PlayerConfigEvent;
import com.jwplayer.player.events.setup.SetupEvents;
import com.jwplayer.pub.api.FriendlyAdObstructions;
import com.jwplayer.pub.api.configuration.ads.dai.ImaDaiAdvertisingConfig;
import com.jwplayer.pub.api.media.ads.dai.ImaDaiSettings;
import com.jwplayer.webbridge.JsPlayerControls;
import com.jwplayer.webbridge.PlayerControls;
import com.jwplayer.webbridge.core.JsPlayerCore;
import com.jwplayer.webbridge.core.PlayerCore;
import com.longtailvideo.jwplayer.adevents.AdEventSender;
import com.longtailvideo.jwplayer.adevents.JsAdEventSender;
import com.longtailvideo.jwplayer.bridge.JsCallSender;
import com.longtailvideo.jwplayer.bridge.PlayerController;
import com.longtailvideo.jwplayer.bridge.WebPlayerBridge;
import com.longtailvideo.jwplayer.bridge.WebViewScriptRunner;
import com.longtailvideo.jwplayer.bridge.events.dispatch.EventBus2;
import com.longtailvideo.jwplayer.bridge.events.dispatch.EventDispatcher2;
import com.longtailvideo.jwplayer.bridge.events.dispatch.PlaybackEventBus;
import com.longtailvideo.jwplayer.bridge.events.dispatch.PlayerEventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatch.PlaylistEventDispatcher;
import com.longtailvideo.jwplayer.events.types.PlayerEventType;

import java.util.List;

import org.json.JSONException;

public final class DaiJsBridge implements SetupEvents.OnPlayerConfigListener {

    @NonNull
    public final ViewGroup adContainer;
    @NonNull
    public final Handler handler;
    @NonNull
    public final Context context;
    @NonNull
    public final LifecycleEventDispatcher lifecycleDispatcher;
    @NonNull
    public final PlayerController playerControls;

    @NonNull
    public final PlayerControls pluginEvents;
    @NonNull
    public final JsCallSender javascriptEvaluator;

    @NonNull
    public final ImaDaiFactory controllerFactory;
    @NonNull
    public final EventDispatcher2 firstFrameEvents;
    @NonNull
    public final EventDispatcher2 playlistItemEvents;
    @NonNull
    public final EventDispatcher2 timeEvents;
    @NonNull
    public final FriendlyAdObstructions friendlyObstructions;
    @NonNull
    public final PlayerCore adConfig;
    @NonNull
    public final AdEventSender sdkConfig;
    @NonNull
    public final EventDispatcher2 adBreakEvents;
    @NonNull
    public final ImaDaiSettingsJsonHelper settingsParser;
    @NonNull
    public final LifecycleOwner lifecycleOwner;
    /**
     * Rebuilt on every SETUP config event and null when the advertising config is neither DAI
     * type; passed to the controller when it is created and again before each stream request.
     */
    @Nullable
    public ImaSdkSettings sdkSettings;
    /**
     * Null before init runs and after destroy; it is written and read inside synchronized methods
     * so the JavaScript thread sees a consistent value.
     */
    @Nullable
    public ImaDaiController controller;

    public DaiJsBridge(@NonNull ViewGroup adContainer, @NonNull WebView webView, @NonNull Handler handler, @NonNull Context context, @NonNull LifecycleEventDispatcher lifecycleDispatcher, @NonNull WebPlayerBridge playerControls, @NonNull JsPlayerControls pluginEvents, @NonNull WebViewScriptRunner javascriptEvaluator, @NonNull ImaDaiFactory controllerFactory, @NonNull EventBus2 firstFrameEvents,
                          @NonNull PlaylistEventDispatcher playlistItemEvents, @NonNull PlaybackEventBus timeEvents, @NonNull FriendlyAdObstructionList friendlyObstructions,
                          @NonNull JsPlayerCore adConfig, @NonNull ImaDaiSettingsJsonHelper settingsParser,
                          @NonNull PlayerEventDispatcher adBreakEvents, @NonNull JsAdEventSender sdkConfig,
                          @NonNull LifecycleOwner lifecycleOwner) {
        this.adContainer = adContainer;
        this.handler = handler;
        this.context = context;
        this.lifecycleDispatcher = lifecycleDispatcher;
        this.playerControls = playerControls;

        this.pluginEvents = pluginEvents;
        this.javascriptEvaluator = javascriptEvaluator;
        this.controllerFactory = controllerFactory;

        this.firstFrameEvents = firstFrameEvents;
        this.playlistItemEvents = playlistItemEvents;
        this.timeEvents = timeEvents;
        this.friendlyObstructions = friendlyObstructions;
        this.adConfig = adConfig;
        this.settingsParser = settingsParser;
        this.adBreakEvents = adBreakEvents;
        this.sdkConfig = sdkConfig;
        this.lifecycleOwner = lifecycleOwner;

        // Listening for SETUP lets onPlayerConfig capture SDK settings before JavaScript asks for
        // a controller or a stream.
        this.adBreakEvents.addListener(PlayerEventType.SETUP, this);

        // Deferred to the handler thread because a WebView must be used on the thread that owns
        // it.
        handler.post(() -> addJavascriptBridge(webView));
    }

    private void addJavascriptBridge(@NonNull WebView adWebView) {
        // Android exposes only the @JavascriptInterface methods of this object to page scripts,
        // under this global name.
        adWebView.addJavascriptInterface(this, "DaiNativePlugin");
    }

    /**
     * Synchronized with getPreviousCuePointForStreamTime, which reads the controller directly from
     * the JavaScript thread.
     */
    private synchronized void createController() {
        List overlays = friendlyObstructions.getObstructionViews();

        controller = ImaDaiFactory.create(context, lifecycleDispatcher, playerControls, pluginEvents, firstFrameEvents, playlistItemEvents, timeEvents, adContainer, adConfig, overlays, sdkSettings, sdkConfig);
    }

    private synchronized void destroyController() {
        if (controller != null) {
            controller.release();
            controller = null;
        }
    }

    @JavascriptInterface
    public void init() {
        // Posting keeps controller creation on the handler thread, in order with any later destroy
        // or stream request.
        handler.post(this::createController);
    }

    @JavascriptInterface
    public void destroy() {
        handler.post(this::destroyController);
    }

    @JavascriptInterface
    public void requestStream(@NonNull String daiSettingsJson, @NonNull String adTag) {
        handler.post(() -> handleStreamRequest(daiSettingsJson, adTag));
    }

    /**
     * When parsing throws, daiSettings stays null, so newDaiRequest takes the abort path and no
     * stream is requested.
     */
    public void handleStreamRequest(@NonNull String daiSettingsJson, @NonNull String adTag) {
        ImaDaiSettings daiSettings = null;
        try {
            daiSettings = settingsParser.parseJson(daiSettingsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        newDaiRequest(daiSettings, adTag);
    }

    @JavascriptInterface
    public void pauseAd(boolean chromeless) {
        handler.post(this::pauseAdPlayback);
    }

    @JavascriptInterface
    public void resumeAd() {
        handler.post(this::resumeAdPlayback);
    }

    /**
     * Unlike the other entry points this runs on the JavaScript thread, because it must return its
     * value to the script at once.
     */
    @JavascriptInterface
    @NonNull
    public synchronized String getPreviousCuePointForStreamTime(int timeMs) {
        // Returns an empty string when init has not created the controller or it was destroyed.
        if (controller == null) {
            return "";
        }
        return controller.getPreviousCuePointJson(timeMs);
    }

    @Override
    public void onPlayerConfig(PlayerConfigEvent event) {
        // Cleared first so that a config without DAI advertising drops settings left over from an
        // earlier setup.
        sdkSettings = null;
        if (event.config.getAdvertisingConfig() instanceof ImaDaiAdConfig) {
            ImaDaiAdConfig daiAdConfig = (ImaDaiAdConfig) event.config.getAdvertisingConfig();
            // The ImaDaiAdConfig form is converted into IMA settings through the factory, while
            // the public ImaDaiAdvertisingConfig already carries ImaSdkSettings.
            sdkSettings = ImaSdkSettingsFactory.createSettings(ImaSdkFactory.getInstance(), daiAdConfig.adConfig);
        } else if (event.config.getAdvertisingConfig() instanceof ImaDaiAdvertisingConfig) {
            ImaDaiAdvertisingConfig daiAdConfig = (ImaDaiAdvertisingConfig) event.config.getAdvertisingConfig();

            sdkSettings = daiAdConfig.getImaSdkSettings();
        }
    }

    private void newDaiRequest(@Nullable ImaDaiSettings imaDaiSource, @NonNull String contentUrl) {
        // updateSettings rebuilds the ads loader with the current settings and re-registers the
        // player listeners, so every request starts on a fresh loader.
        controller.updateSettings(sdkSettings);

        if (imaDaiSource != null) {
            // Content complete is signalled to the loader before the new stream is requested.
            controller.notifyContentComplete();
            controller.requestStream(imaDaiSource, contentUrl, new DaiRequestCallback(this));
        } else {
            // Null settings, for example after a JSON parse failure, end the request and reset the
            // player controls instead.
            controller.abortAdRequest();
        }
    }

    private void pauseAdPlayback() {
        controller.onPause();
    }

    private void resumeAdPlayback() {
        controller.onResume();
    }
}
