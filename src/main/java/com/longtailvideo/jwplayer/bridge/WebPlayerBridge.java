/*
 * Connects the Android player to the web player running in a WebView: it sends configuration and
 * commands as JavaScript and reacts to lifecycle, cast and ready events. The constructor registers
 * this object with the lifecycle dispatcher, the cast bus, the player event dispatcher and the
 * callback registry, then runs setup if the config has a playlist. setup builds the player JSON
 * and passes it to runScript, which queues it in WebViewScriptRunner or dispatches it there;
 * onReady marks the runner ready and flushes the queued scripts. Pause and resume share the
 * paused, lastState, pauseReason and casting fields, so playback restarts on resume only if it was
 * playing when the pause began.
 */
package com.longtailvideo.jwplayer.bridge;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import com.jwplayer.api.FriendlyAdObstructionList;
import com.jwplayer.api.json.helpers.PlayerConfigJsonHelper;
import com.jwplayer.cast.CastDelegate;
import com.jwplayer.playerevents.PlayerConfigEvent;
import com.jwplayer.lifecycle.LifecycleEvent;
import com.jwplayer.lifecycle.LifecycleEventDispatcher;
import com.jwplayer.lifecycle.LifecycleObserver;
import com.jwplayer.lifecycle.OnPauseObserver;
import com.jwplayer.lifecycle.OnResumeObserver;
import com.jwplayer.lifecycle.OnStopObserver;
import com.jwplayer.pub.api.PauseReason;
import com.jwplayer.pub.api.PlayerState;
import com.jwplayer.pub.api.configuration.PlayerConfig;
import com.jwplayer.pub.api.events.BufferEvent;
import com.jwplayer.pub.api.events.BufferReason;
import com.jwplayer.pub.api.events.CastEvent;
import com.jwplayer.pub.api.events.FullscreenEvent;
import com.jwplayer.pub.api.events.ReadyEvent;
import com.jwplayer.pub.api.events.listeners.CastingEvents;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents;
import com.jwplayer.pub.view.JWPlayerView;
import com.jwplayer.ui.views.ControlsContainerView;
import com.jwplayer.webbridge.JsPlayerControls;
import com.jwplayer.webbridge.PlayerControls;
import com.jwplayer.webbridge.core.DefaultPlayerCore;
import com.jwplayer.webbridge.core.PlayerCore;
import com.longtailvideo.jwplayer.ads.ImaConfigConverter;
import com.longtailvideo.jwplayer.ads.PlaylistItemWatcher;
import com.longtailvideo.jwplayer.analytics.AnalyticsConfig;
import com.longtailvideo.jwplayer.analytics.AnalyticsDeviceInfo;
import com.longtailvideo.jwplayer.analytics.AnalyticsTracker;
import com.longtailvideo.jwplayer.analytics.ViewabilityTracker;
import com.longtailvideo.jwplayer.bridge.events.PlayerCallbackRegistry;
import com.longtailvideo.jwplayer.bridge.events.PlayerCallbacks;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.BufferEventBus;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.CastEventBus;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.FullscreenEventBus;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.PlaybackEventBus;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.PlayerEventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.PlaylistEventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.ViewEventBus;
import com.longtailvideo.jwplayer.bridge.events.reporting.ErrorReporter;
import com.longtailvideo.jwplayer.bridge.events.types.BufferEventType;
import com.longtailvideo.jwplayer.events.types.CastEventType;
import com.longtailvideo.jwplayer.events.types.PlayerEventType;
import com.longtailvideo.jwplayer.events.types.UiEventType;
import com.longtailvideo.jwplayer.bridge.providers.MediaProvider;
import com.longtailvideo.jwplayer.bridge.webview.PlayerWebViewClient;
import com.longtailvideo.jwplayer.context.WeakContextHolder;
import com.longtailvideo.jwplayer.fullscreen.FullscreenController;
import com.longtailvideo.jwplayer.license.edition.LicenseChecker;
import com.longtailvideo.jwplayer.license.edition.LicensedFeature;
import com.longtailvideo.jwplayer.related.RelatedController;
import com.longtailvideo.jwplayer.state.AdState;
import com.longtailvideo.jwplayer.utils.DisplayUtils;
import com.longtailvideo.jwplayer.utils.OptionalModule;
import com.longtailvideo.jwplayer.utils.PlayerConfigJsonBuilder;
import com.longtailvideo.jwplayer.utils.UtilsConstants;
import com.longtailvideo.jwplayer.utils.WebViewScriptHelper;
import com.longtailvideo.jwplayer.utils.localization.DefaultPlayerLocalization;
import com.longtailvideo.jwplayer.utils.localization.PlayerLocalization;

import java.util.List;

public final class WebPlayerBridge implements LifecycleObserver, OnPauseObserver, OnResumeObserver, OnStopObserver, CastingEvents.OnCastListener, VideoPlayerEvents.OnReadyListener, PlayerCallbacks.Listener, PlayerController {
    public CastDelegate castSession;
    public final WebViewScriptRunner jsBridge;
    public final PlayerStateHolder playerConfigHolder;
    public final PlaylistItemWatcher licenseTracker;
    public final PlayerControls playbackController;
    public PlayerCallbackRegistry castRegistry;
    /**
     * Set by pauseInternal and cleared by onResume; onCastChanged and onResume act on it only
     * while it is true.
     */
    public boolean paused = false;
    /**
     * Holds the state captured at pause time and goes back to IDLE after every resume, so a second
     * resume does not restart playback.
     */
    public PlayerState lastState = PlayerState.IDLE;
    /**
     * CLICK_THROUGH here stops pauseInternal from pausing playback; onResume clears it.
     */
    public PauseReason pauseReason = null;
    public boolean loaded = false;
    public ViewabilityTracker visibilityTracker;
    public boolean casting;
    public final PlayerConfigJsonHelper configJsonHelper;
    public final JWPlayerView playerView;
    public PlayerWebViewClient adHandler;
    public AdState adState;
    public final AnalyticsDeviceInfo pluginHost;
    public final UtilsConstants utils;
    public final WebView webView;
    public RelatedController adController;
    /**
     * Cleared by setup and by onCastConnected, which acts only while it is true.
     */
    public boolean pendingCastSetup;
    public final LicenseKeyProvider configLoader;
    public final PlaybackEventBus fullscreenHandler;
    public final ViewEventBus stateHandler;
    public final PlaylistEventDispatcher mediaEvents;
    public final BufferEventBus eventRegistry;
    public final PlayerEventDispatcher eventHandler;
    public final FullscreenEventBus errorHandler;
    public final FullscreenController mediaStateHolder;
    public final LifecycleEventDispatcher lifecycleDispatcher;
    public final Handler handler;
    public final AnalyticsConfig sharedConfig;
    public FriendlyAdObstructionList apiConfig;
    public final WeakContextHolder mediaConfig;
    public final PlayerLocalization viewConfig;
    public final ScriptBridge bridge;
    public final JsEventSink resultCallbacks;
    public AnalyticsTracker analyticsTracker;
    public final MediaProvider playerWrapper;
    public final PlayerCore providerHolder;
    public final ErrorReporter castController;
    public ControlsContainerView controlsView;
    public final Context context;
    public final FullscreenEventBus readyHandler;

    public WebPlayerBridge(final Context context,
        final LifecycleEventDispatcher lifecycleDispatcher,
        final Handler handler,
        final WebView webView,
        final JWPlayerView playerView,
        final PlayerConfig config,
        final ErrorReporter castController,
        final BufferEventBus eventRegistry,
        final PlaylistEventDispatcher mediaEvents,
        final PlaybackEventBus fullscreenHandler,
        final ViewEventBus stateHandler,
        final PlayerEventDispatcher eventHandler,
        final CastEventBus castEventBus,
        final FullscreenEventBus readyHandler,
        final FullscreenEventBus errorHandler,
        final PlayerStateHolder playerConfigHolder,
        final FullscreenController mediaStateHolder, FriendlyAdObstructionList apiConfig, AnalyticsConfig sharedConfig, PlayerWebViewClient adHandler, AnalyticsDeviceInfo pluginHost, ViewabilityTracker visibilityTracker, WeakContextHolder mediaConfig, DefaultPlayerLocalization viewConfig, WebViewScriptRunner jsBridge, MobileSdkTrigger bridge, JsEventBridge resultCallbacks, LicenseKeyProvider configLoader, PlayerConfigJsonHelper configJsonHelper, PlayerCallbackRegistry castRegistry, ControlsContainerView controlsView, RelatedController adController, CastDelegate castSession, DefaultPlayerCore providerHolder, MediaProvider playerWrapper, JsPlayerControls playbackController, UtilsConstants utils) {
        this.context = context;
        this.lifecycleDispatcher = lifecycleDispatcher;
        this.handler = handler;
        this.webView = webView;
        this.playerView = playerView;
        this.castController = castController;
        this.eventRegistry = eventRegistry;
        this.mediaEvents = mediaEvents;
        this.fullscreenHandler = fullscreenHandler;
        this.stateHandler = stateHandler;
        this.eventHandler = eventHandler;
        this.readyHandler = readyHandler;
        this.errorHandler = errorHandler;
        this.playerConfigHolder = playerConfigHolder;
        this.mediaStateHolder = mediaStateHolder;
        this.apiConfig = apiConfig;
        this.sharedConfig = sharedConfig;
        this.adHandler = adHandler;
        this.pluginHost = pluginHost;
        this.visibilityTracker = visibilityTracker;
        this.mediaConfig = mediaConfig;
        this.viewConfig = viewConfig;
        this.jsBridge = jsBridge;
        this.bridge = bridge;
        this.resultCallbacks = resultCallbacks;
        this.configLoader = configLoader;
        this.configJsonHelper = configJsonHelper;
        this.castRegistry = castRegistry;
        this.controlsView = controlsView;
        this.adController = adController;
        this.castSession = castSession;
        this.providerHolder = providerHolder;
        this.playerWrapper = playerWrapper;
        this.playbackController = playbackController;
        this.utils = utils;

        // All four lifecycle events route back into this object: onPause, onResume, onStop
        // handling and onDestroy.
        lifecycleDispatcher.addObserver(LifecycleEvent.ON_PAUSE, this);
        lifecycleDispatcher.addObserver(LifecycleEvent.ON_RESUME, this);
        lifecycleDispatcher.addObserver(LifecycleEvent.ON_STOP, this);
        lifecycleDispatcher.addObserver(LifecycleEvent.ON_DESTROY, this);
        castEventBus.addListener(CastEventType.CAST, this);
        eventHandler.addListener(PlayerEventType.READY, this);
        // onDestroy removes this listener again before the WebView is destroyed.
        castRegistry.listeners.add(this);
        licenseTracker = new PlaylistItemWatcher(lifecycleDispatcher, mediaEvents);
        // Without a playlist nothing is set up here, and setup must be called later for the web
        // player to load.
        if (config.getPlaylist() != null) {
            setup(config);
        }
    }

    private void pauseInternal() {
        paused = true;
        // The state is recorded only outside an active ad, so a pause during an ad leaves
        // lastState at IDLE and onResume will not restart playback; with no ad state at all
        // nothing is recorded.
        if (adState != null && !adState.isActive()) {
            lastState = playerConfigHolder.state;
        }
        // WebView.onPause is posted to the handler instead of being called directly, so it runs on
        // the handler's thread after the current work.
        if (webView != null && adState != null && !adState.isActive()) {
            WebPlayerBridge self = this;
            handler.post(() -> self.pauseWebView());
        }
        // Removes the stored mute flag from the page's localStorage on every pause.
        clearMuteStorage();
        // Despite its name, this pauses playback, subject to the conditions it checks.
        resumeIfNeeded();
    }

    private void clearMuteStorage() {
        WebViewScriptHelper.evaluateScript(webView, "localStorage.removeItem('jwplayer.mute');");
    }

    private void resumeIfNeeded() {
        // Playback is left running while casting, while an ad is active or when there is no ad
        // state, and when the pause came from a click-through.
        if (!casting && adState != null && !adState.isActive() && !isClickThrough()) {
            playbackController.pause();
        }

    }

    private boolean hasCastSession() {
        return castSession != null;
    }

    public final void destroyWebView() {
        webView.destroy();
    }

    @Override
    public final void onReady(ReadyEvent event) {
        // ready is set before the flush so the loop's dispatches run at once instead of being
        // appended back onto the queue being iterated.
        jsBridge.ready = true;
        controlsView.setVisibility(View.VISIBLE);
        // Send the scripts that were queued before the player was ready
        EventRegistry queue = jsBridge.jsQueue;
        // Each queued entry keeps the replace flag and licensed features it was queued with; the
        // true queueIfNotReady flag has no effect because ready is already true.
        for (EventDescriptor entry : (List<EventDescriptor>) queue.entries) {
            queue.sender.dispatchInternal(entry.script, entry.replace, true, entry.features);
        }
        // Clearing after the loop leaves the queue empty for the next setup cycle.
        queue.entries.clear();
        // Screen size needs an Activity for display metrics, so other context types skip this
        // step.
        if (context instanceof Activity) {
            pluginHost.setScreenSize(DisplayUtils.getScreenSize(DisplayUtils.getDisplayMetrics((Activity) context)));
        }
        // The tracker is created on the first ready only and reused after later setups.
        if (analyticsTracker == null) {
            analyticsTracker = new AnalyticsTracker(context, lifecycleDispatcher, pluginHost);
        }
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        int speed;
        // Type codes map to speed levels: no network gives 0, codes 0, 4 and 5 give 2, code 1
        // gives 3, and any other type gives 1.
        if (activeNetworkInfo == null) {
            speed = 0;
        } else {
            switch (activeNetworkInfo.getType()) {
                case 0:
                    // ConnectivityManager.TYPE_MOBILE
                    speed = 2;
                    break;
                case 1:
                    // ConnectivityManager.TYPE_WIFI
                    speed = 3;
                    break;
                case 4:
                case 5:
                    // ConnectivityManager.TYPE_MOBILE_DUN, ConnectivityManager.TYPE_MOBILE_HIPRI
                    speed = 2;
                    break;
                default:
                    speed = 1;
                    break;
            }
        }
        // The speed level is then remapped, for example Wi-Fi gives speed 3 and network type 2,
        // while no network gives speed 0, which falls to the default and sends 1.
        switch (speed) {
            case 1:
                pluginHost.setNetworkType(0);
                break;
            case 2:
                pluginHost.setNetworkType(3);
                break;
            case 3:
                pluginHost.setNetworkType(2);
                break;
            default:
                pluginHost.setNetworkType(1);
                break;
        }

        if (visibilityTracker != null) {
            visibilityTracker.reporter.report("se");
        }
    }

    public final void runScript(String script, LicensedFeature... requiredFeatures) {
        // Until license information is present the script goes into the runner's queue; after that
        // it is dispatched right away with queueIfNotReady false, so it skips the ready check and
        // only the license gate applies.
        if (jsBridge.licenseInfo == null) {
            jsBridge.enqueueScript(script, requiredFeatures);
        } else {
            jsBridge.dispatchInternal(script, true, false, requiredFeatures);
        }
    }

    public final void setFullscreen(boolean isFullscreen) {
        mediaStateHolder.setFullscreen(isFullscreen);
        // If the player is in an error state, fire the fullscreen event
        if (playerView.getPlayer().getState() == PlayerState.ERROR) {
            // The same event goes to both buses, and only in the ERROR state; otherwise no
            // Java-side fullscreen event is fired from here.
            readyHandler.dispatch(UiEventType.FULLSCREEN, new FullscreenEvent(playerView.getPlayer(), isFullscreen));
            errorHandler.dispatch(UiEventType.FULLSCREEN, new FullscreenEvent(playerView.getPlayer(), isFullscreen));
        }
        // The web player is always told the new value, whatever the player state.
        bridge.getCallbacks().sendToggle("fullscreen", isFullscreen);
    }

    @Override
    public final ScriptBridge getBridge() {
        return this.bridge;
    }

    @Override
    public final void setPauseReason(PauseReason reason) {
        pauseReason = reason;
    }

    @Override
    public final void onBuffer() {
        // The event always reports IDLE with reason LOADING, whatever the player's actual state.
        eventRegistry.dispatch(BufferEventType.BUFFER, new BufferEvent(playerView.getPlayer(), PlayerState.IDLE, BufferReason.LOADING));
    }

    public final void resumeWebView() {
        webView.onResume();
    }

    public final void pauseWebView() {
        webView.onPause();
    }

    @Override
    public final void onCastChanged(CastEvent event) {
        // casting always follows the session; the rest acts only when the app is already paused
        // and the cast session has ended. casting is cleared first so that pauseInternal pauses
        // local playback.
        casting = event.isActive();
        // casting is set again just above; clearing it here is what lets pauseInternal reach
        // playbackController.pause.
        if (paused && !event.isActive()) {
            casting = false;
            pauseInternal();
        }
    }

    public final void setup(PlayerConfig config) {
        // The builder copies the incoming config, so the cast playlist override below leaves the
        // caller's config unchanged.
        PlayerConfig.Builder mapperBuilder = new PlayerConfig.Builder(config);
        // Apply state from the cast session
        if (isCastEnabled()) {
            mapperBuilder.playlist(castSession.controller.getPlaylist());
        }
        config = mapperBuilder.build();
        // Required features come from the config before IMA conversion, and every part of the
        // setup script is checked against them.
        LicensedFeature[] features = LicenseChecker.requiredFeatures(config);

        // Set player state
        jsBridge.ready = false;
        loaded = false;
        pendingCastSetup = false;
        playerConfigHolder.config = config;

        // Stop the current provider
        ((MediaProvider) providerHolder.getProvider()).stop();

        playerConfigHolder.reset();
        // The related config is cleared first so a config without one does not inherit the
        // previous setup's value.
        adController.relatedConfig = null;

        if (config.getRelatedConfig() != null) {
            adController.setConfig(config.getRelatedConfig());
        }

        // Set player config
        boolean imaAvailable = OptionalModule.IMA.isAvailable();
        boolean castAvailable = OptionalModule.CHROMECAST.isAvailable();
        if (imaAvailable) {
            // When the IMA module is present the ad config is converted before the JSON is built,
            // and the availability flags are passed to the builder as well.
            config = ImaConfigConverter.convertAdConfig(config);
        }
        String playerConfigJson = PlayerConfigJsonBuilder.buildPlayerConfigJson(config, sharedConfig, mediaConfig, viewConfig, configJsonHelper, imaAvailable, castAvailable);
        String playerSetup = "playerInstance.setup(" + playerConfigJson + ");";
        String vpaidSetup = "vpaidAdSkipWorkaround.registerCallback();";
        // The callback registration is appended to the setup call, so both run in one script.
        playerSetup = playerSetup + vpaidSetup;
        // Listeners receive the SETUP event with the final config before the setup script is
        // queued or sent.
        eventHandler.dispatch(PlayerEventType.SETUP, new PlayerConfigEvent(playerView.getPlayer(), config));
        runScript(playerSetup, features);
    }

    @Override
    public final void onDestroy() {
        // With no WebView this listener stays registered and nothing is destroyed.
        if (webView != null) {
            castRegistry.listeners.remove(this);
            WebPlayerBridge self = this;
            handler.post(() -> self.destroyWebView());
        }
    }

    @Override
    public final void onPause() {
        pauseInternal();
    }

    @Override
    public final void onResume() {
        // The WebView resumes on the handler's thread, just as it was paused there.
        if (webView != null) {
            WebPlayerBridge self = this;
            handler.post(() -> self.resumeWebView());
        }
        // Playback restarts only if the pause began while PLAYING and no cast is active; for
        // example, pausing during PLAYING and then resuming calls play once, after which lastState
        // is IDLE.
        if (paused && lastState == PlayerState.PLAYING) {
            if (!casting) {
                playbackController.play();
            }
        }
        paused = false;
        lastState = PlayerState.IDLE;
        pauseReason = null;
    }

    public final boolean isClickThrough() {
        return pauseReason == PauseReason.CLICK_THROUGH;
    }

    public final boolean isCastReady() {
        return ((MediaProvider) providerHolder.getProvider()).isReady();
    }

    public final boolean isCastEnabled() {
        return hasCastSession() && castSession.helper.isSessionActive();
    }

    @Override
    public final void sendCues(List cues) {
        // An empty list sends nothing, so the web player keeps its existing cues.
        if (cues.isEmpty()) {
            return;
        }

        bridge.getCallbacks().sendItems(cues);
    }

    @Override
    public final void onHidden() {
        // Hiding the view follows the same path as an Activity pause, including the recorded state
        // used by onResume.
        pauseInternal();
    }

    @Override
    public final void onCastConnected() {
        // The flag is cleared after the call, so each pending setup sends at most one stateChange
        // script, built by invokeSingle from the provider id.
        if (pendingCastSetup) {
            bridge.invokeSingle(providerHolder.getProvider().getProviderId());
            pendingCastSetup = false;
        }

    }

}
