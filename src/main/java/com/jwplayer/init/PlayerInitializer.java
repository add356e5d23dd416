/*
 * Assembles a complete player on the main thread: for each of seventeen event categories it builds
 * a pair of dispatchers (index 0 and index 1) and pairs them with a handler that holds that
 * category's JSON parser and event-type enum, then groups everything into an
 * EventHub.HandlerBundle. That bundle, one Handler, a shared WebViewScriptRunner and a shared raw
 * listener list are then passed through the cast, playback pool, ad, UI, picture-in-picture and
 * setup services. The primary group feeds internal components, while every field of the secondary
 * group goes to the JWPlayerImpl. Cast wiring is built only when the Chromecast module and cast
 * support are present and the device is not a Fire TV, and the IMA and DAI controllers only when
 * the IMA module is present. Once the player exists, notifyListeners installs a default fullscreen
 * handler when it can and calls onPlayerInitialized on each collected listener, with the caller's
 * listener added last.
 */
package com.jwplayer.init;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Rational;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.mediarouter.media.MediaRouter;

import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.jwplayer.api.ApiHelper;
import com.jwplayer.api.FriendlyAdObstructionList;
import com.jwplayer.api.JWPlayerImpl;
import com.jwplayer.api.json.helpers.AdBreakJsonHelper;
import com.jwplayer.api.json.helpers.CaptionJsonHelper;
import com.jwplayer.api.json.helpers.ImaDaiSettingsJsonHelper;
import com.jwplayer.api.json.helpers.ImaSdkSettingsJsonHelper;
import com.jwplayer.api.json.helpers.PlayerConfigJsonHelper;
import com.jwplayer.api.json.helpers.PlayerConfigJsonHelperFactory;
import com.jwplayer.api.json.helpers.PlaylistItemJsonHelper;
import com.jwplayer.api.json.helpers.PlaylistItemJsonHelperFactory;
import com.jwplayer.api.json.helpers.SetupJsonHelper;
import com.jwplayer.cast.CaptionTrackConverter;
import com.jwplayer.cast.CastAvailability;
import com.jwplayer.cast.CastDelegate;
import com.jwplayer.cast.CastMessenger;
import com.jwplayer.cast.CastPlugin;
import com.jwplayer.cast.CastProvider;
import com.jwplayer.core.AdCommandSender;
import com.jwplayer.core.AdsApiController;
import com.jwplayer.core.JsCommandSender;
import com.jwplayer.core.PlayerEngine;
import com.jwplayer.core.PlayerSetupService;
import com.jwplayer.core.PlayerStateAccessor;
import com.jwplayer.core.PlaylistCommandSender;
import com.jwplayer.core.QueueCommandSender;
import com.jwplayer.core.playback.CueTextFormatter;
import com.jwplayer.core.playback.ExoPlaybackPool;
import com.jwplayer.ima.AdViewContainer;
import com.jwplayer.ima.ImaAdsController;
import com.jwplayer.ima.ImaPlaybackProvider;
import com.jwplayer.ima.dai.DaiAdsController;
import com.jwplayer.ima.dai.DaiRequestFactory;
import com.jwplayer.ima.sdk.ImaRequestFactory;
import com.jwplayer.ima.sdk.ImaSettingsFactory;
import com.jwplayer.lifecycle.LifecycleEvent;
import com.jwplayer.lifecycle.LifecycleEventDispatcher;
import com.jwplayer.pub.api.JWPlayer;
import com.jwplayer.pub.api.configuration.PlayerConfig;
import com.jwplayer.pub.api.fullscreen.FullscreenDialog;
import com.jwplayer.pub.api.license.LicenseUtil;
import com.jwplayer.pub.api.offline.OfflineDelegate;
import com.jwplayer.pub.view.JWPlayerView;
import com.jwplayer.thumbnails.ThumbnailPreviewLoader;
import com.jwplayer.thumbnails.WebVttParser;
import com.jwplayer.ui.AccessibilityStateTracker;
import com.jwplayer.ui.UiComponentManager;
import com.jwplayer.ui.UiController;
import com.jwplayer.ui.media.CaptionLoader;
import com.jwplayer.ui.media.chapters.ChapterViewModel;
import com.jwplayer.ui.media.chapters.VttChapterParser;
import com.jwplayer.ui.state.UiStateTracker;
import com.jwplayer.ui.views.ControlsContainerView;
import com.longtailvideo.jwplayer.PlaylistController;
import com.longtailvideo.jwplayer.ads.AdEventSender;
import com.longtailvideo.jwplayer.analytics.AnalyticsConfig;
import com.longtailvideo.jwplayer.analytics.AnalyticsConfigFactory;
import com.longtailvideo.jwplayer.analytics.AnalyticsEventSender;
import com.longtailvideo.jwplayer.analytics.CallbackExecutor;
import com.longtailvideo.jwplayer.analytics.MainThreadExecutor;
import com.longtailvideo.jwplayer.analytics.ViewabilityTracker;
import com.longtailvideo.jwplayer.context.WeakContextHolder;
import com.longtailvideo.jwplayer.core.CoreServices;
import com.longtailvideo.jwplayer.bridge.JsEventBridge;
import com.longtailvideo.jwplayer.bridge.JsResultHandler;
import com.longtailvideo.jwplayer.bridge.MobileSdkTrigger;
import com.longtailvideo.jwplayer.bridge.PlaylistItemCallbackBridge;
import com.longtailvideo.jwplayer.core.PlaylistItemLoader;
import com.longtailvideo.jwplayer.bridge.StateFlag;
import com.longtailvideo.jwplayer.core.ViewabilityScriptSender;
import com.longtailvideo.jwplayer.bridge.VolumeStreamController;
import com.longtailvideo.jwplayer.bridge.WebPlayerBridge;
import com.longtailvideo.jwplayer.bridge.WebViewScriptRunner;
import com.longtailvideo.jwplayer.core.events.dispatchers.AudioTrackEventDispatcher;
import com.longtailvideo.jwplayer.core.events.dispatchers.BufferEventDispatcher;
import com.longtailvideo.jwplayer.core.events.dispatchers.CaptionsEventDispatcher;
import com.longtailvideo.jwplayer.core.events.dispatchers.CastEventBus;
import com.longtailvideo.jwplayer.core.events.dispatchers.ComponentContext;
import com.longtailvideo.jwplayer.core.events.dispatchers.EventDispatcher;
import com.longtailvideo.jwplayer.core.events.dispatchers.EventRegistry;
import com.longtailvideo.jwplayer.core.events.dispatchers.FullscreenEventBus;
import com.longtailvideo.jwplayer.core.events.dispatchers.HandlerRegistry;
import com.longtailvideo.jwplayer.core.events.dispatchers.LevelsEventDispatcher;
import com.longtailvideo.jwplayer.core.events.dispatchers.MetadataEventDispatcher;
import com.longtailvideo.jwplayer.core.events.dispatchers.PipEventDispatcher;
import com.longtailvideo.jwplayer.core.events.dispatchers.PlaybackEventBus;
import com.longtailvideo.jwplayer.core.events.dispatchers.PlaybackEventDispatcher;
import com.longtailvideo.jwplayer.core.events.dispatchers.PlayerEventDispatcher;
import com.longtailvideo.jwplayer.core.events.dispatchers.PlaylistEventDispatcher;
import com.longtailvideo.jwplayer.core.events.dispatchers.RelatedEventsBus;
import com.longtailvideo.jwplayer.core.events.dispatchers.ViewEventBus;
import com.longtailvideo.jwplayer.core.events.dispatchers.VolumeEventDispatcher;
import com.longtailvideo.jwplayer.core.events.handlers.EventHandler;
import com.longtailvideo.jwplayer.core.events.handlers.MetadataHandler;
import com.longtailvideo.jwplayer.core.events.handlers.PlaybackHandler;
import com.longtailvideo.jwplayer.core.events.handlers.QualityHandler;
import com.longtailvideo.jwplayer.core.events.handlers.RelatedHandler;
import com.longtailvideo.jwplayer.events.json.AdEventJsonParser;
import com.longtailvideo.jwplayer.events.json.AudioEventJsonParser;
import com.longtailvideo.jwplayer.events.json.BufferEventJsonParser;
import com.longtailvideo.jwplayer.events.json.CaptionsEventJsonParser;
import com.longtailvideo.jwplayer.core.events.parsers.CastEventJsonParser;
import com.longtailvideo.jwplayer.core.events.parsers.ComponentEventJsonParser;
import com.longtailvideo.jwplayer.core.events.parsers.EventHandlerFactory;
import com.longtailvideo.jwplayer.core.events.parsers.EventHub;
import com.longtailvideo.jwplayer.core.events.parsers.GeneralEventJsonParser;
import com.longtailvideo.jwplayer.core.events.parsers.MetadataEventJsonParser;
import com.longtailvideo.jwplayer.core.events.parsers.PipEventJsonParser;
import com.longtailvideo.jwplayer.core.events.parsers.PlaybackEventJsonParser;
import com.longtailvideo.jwplayer.core.events.parsers.PlayerStateJsonParser;
import com.longtailvideo.jwplayer.core.events.parsers.PlaylistEventJsonParser;
import com.longtailvideo.jwplayer.core.events.parsers.QualityEventJsonParser;
import com.longtailvideo.jwplayer.core.events.parsers.RelatedEventJsonParser;
import com.longtailvideo.jwplayer.core.events.parsers.ResizeEventJsonParser;
import com.longtailvideo.jwplayer.core.events.parsers.SeekEventJsonParser;
import com.longtailvideo.jwplayer.core.events.parsers.ViewableEventJsonParser;
import com.longtailvideo.jwplayer.core.events.parsers.VolumeEventJsonParser;
import com.longtailvideo.jwplayer.events.types.AdEventType;
import com.longtailvideo.jwplayer.events.types.AudioEventType;
import com.longtailvideo.jwplayer.events.types.BufferEventType;
import com.longtailvideo.jwplayer.events.types.CaptionsEventType;
import com.longtailvideo.jwplayer.events.types.CastEventType;
import com.longtailvideo.jwplayer.core.events.types.ControlsEventType;
import com.longtailvideo.jwplayer.core.events.types.PipEventType;
import com.longtailvideo.jwplayer.events.types.PlayerEventType;
import com.longtailvideo.jwplayer.events.types.PlaylistEventType;
import com.longtailvideo.jwplayer.core.events.types.RelatedEventType;
import com.longtailvideo.jwplayer.core.events.types.ResizeEventType;
import com.longtailvideo.jwplayer.core.events.types.SeekEventType;
import com.longtailvideo.jwplayer.events.types.ViewableEventType;
import com.longtailvideo.jwplayer.core.events.types.VolumeEventType;
import com.longtailvideo.jwplayer.bridge.senders.CaptionsEventSender;
import com.longtailvideo.jwplayer.bridge.senders.ControlsEventSender;
import com.longtailvideo.jwplayer.bridge.senders.JsTrigger;
import com.longtailvideo.jwplayer.bridge.senders.WarningEventSender;
import com.longtailvideo.jwplayer.exoplayer.playback.ExoPlaybackHandler;
import com.longtailvideo.jwplayer.core.playback.PlaybackSlot;
import com.longtailvideo.jwplayer.exoplayer.playback.SetupPluginHolder;
import com.longtailvideo.jwplayer.bridge.webview.GuardedWebView;
import com.longtailvideo.jwplayer.fullscreen.FullscreenController;
import com.longtailvideo.jwplayer.fullscreen.FullscreenHandlerFactory;
import com.longtailvideo.jwplayer.fullscreen.FullscreenLayoutKey;
import com.longtailvideo.jwplayer.fullscreen.FullscreenObserverKey;
import com.longtailvideo.jwplayer.fullscreen.FullscreenStateKey;
import com.longtailvideo.jwplayer.metadata.InPlaylistMetadataEvents;
import com.longtailvideo.jwplayer.monitoring.metadata.PlaybackPoolTracker;
import com.longtailvideo.jwplayer.metadata.PlayerInitTracker;
import com.longtailvideo.jwplayer.pip.PictureInPictureController;
import com.longtailvideo.jwplayer.player.ExoPlayerSettingImpl;
import com.longtailvideo.jwplayer.player.PlayerController;
import com.longtailvideo.jwplayer.player.PlayerViewMonitor;
import com.longtailvideo.jwplayer.player.routing.PlayerRouter;
import com.longtailvideo.jwplayer.player.surface.PlayerSurfaceHelper;
import com.longtailvideo.jwplayer.related.RelatedController;
import com.longtailvideo.jwplayer.related.RelatedEvents;
import com.longtailvideo.jwplayer.related.RelatedPlayerBridge;
import com.longtailvideo.jwplayer.utils.AmazonDeviceHelper;
import com.longtailvideo.jwplayer.utils.DeviceInfo;
import com.longtailvideo.jwplayer.utils.KeyCipher;
import com.longtailvideo.jwplayer.utils.OptionalModule;
import com.longtailvideo.jwplayer.utils.PlayerStateReporter;
import com.longtailvideo.jwplayer.utils.RawResourceReader;
import com.longtailvideo.jwplayer.utils.VersionInfo;
import com.longtailvideo.jwplayer.utils.device.ContextHelper;
import com.longtailvideo.jwplayer.utils.license.LicenseKeyParser;
import com.longtailvideo.jwplayer.vast.omid.OmidAdSessionStore;
import com.longtailvideo.jwplayer.vast.omid.OmidFullscreenSource;
import com.longtailvideo.jwplayer.vast.omid.OmidPlaybackHandler;
import com.longtailvideo.jwplayer.vast.omid.OmidSessionListener;
import com.longtailvideo.jwplayer.vast.omid.OmidVastTracker;
import com.longtailvideo.jwplayer.vast.omid.OmidVolumeSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a {@link JWPlayerImpl} and wires its event dispatchers, event handlers and services together.
 */
public abstract class PlayerInitializer {
    /**
     * Creates a player instance. Must be called on the main thread.
     *
     * @param context the context used to create views and services
     * @param lifecycleOwner the lifecycle owner whose lifecycle drives the player
     * @param jwPlayerView the view hosting the player
     * @param viewGroup the view group used for ad display
     * @param webview the web view running the player script
     * @param playerConfig the player configuration
     * @param playerInitializationListener callback invoked when player initialization completes
     * @param offlineDelegate delegate for offline content
     * @return the created player
     */
    public static JWPlayerImpl create(
            Context context,
            LifecycleOwner lifecycleOwner,
            JWPlayerView jwPlayerView,
            ViewGroup viewGroup,
            GuardedWebView webview,
            PlayerConfig playerConfig,
            JWPlayer.PlayerInitializationListener playerInitializationListener,
            OfflineDelegate offlineDelegate) {
        new AmazonDeviceHelper();
        OptionalModule chromecastModule = OptionalModule.CHROMECAST;
        // The ternary short-circuits, so CastAvailability is never constructed or queried when the
        // Chromecast module is missing; castAvailable is then simply false.
        boolean castAvailable =
                chromecastModule.isModuleAvailable() ? new CastAvailability().isCastAvailable(context) : false;
        // A Fire TV result overrides cast availability: on such a device castContext and
        // mediaRouter stay null even if cast support is reported.
        boolean isAmazonFireTv = AmazonDeviceHelper.isAmazonFireTv();
        SessionManager sessionManager = null;
        CastContext castContext;
        MediaRouter mediaRouter;
        // Both cast singletons are fetched with the application context, so they don't hold on to
        // an Activity passed in as context.
        if (!isAmazonFireTv && castAvailable) {
            castContext = CastContext.getSharedInstance(context.getApplicationContext());
            mediaRouter = MediaRouter.getInstance(context.getApplicationContext());
        } else {
            // Both stay null on the fallback path; later code passes them on unchanged, so
            // UiComponentManager receives nulls rather than cast objects.
            mediaRouter = null;
            castContext = null;
        }

        // Every event type gets a primary and a secondary dispatcher.
        PlaybackEventDispatcher[] playbackEventDispatchers = new PlaybackEventDispatcher[2];
        PlaylistEventDispatcher[] playlistDispatchers = new PlaylistEventDispatcher[2];
        EventDispatcher[] adEventDispatchers = new EventDispatcher[2];
        // Bound to the calling thread's Looper. This Handler is given to every dispatcher,
        // handler, controller and to the player itself, so all of them post to that one looper,
        // which the main-thread check below requires to be the main one.
        Handler handler = new Handler();
        // Raw list shared as the initialization listener registry: it goes into
        // EventHub.PrimaryHandlers, each createPlayback call and UiComponentManager, and
        // notifyListeners later casts every element to PlayerInitializationListener. Anything
        // added must implement that interface or the cast throws ClassCastException; null entries
        // are skipped.
        ArrayList listeners = new ArrayList<>();
        // One registry is shared by PlayerRouter, CastProvider, each playback handler and
        // UiComponentManager, so they all see the same handler state.
        HandlerRegistry handlerRegistry = new HandlerRegistry(handler);

        // Unlike handler above, this one targets the main looper explicitly, whatever thread it is
        // created on.
        Handler mainHandler = new Handler(context.getMainLooper());
        MainThreadExecutor mainThreadExecutor = new MainThreadExecutor(mainHandler);
        // Callbacks run through this chain end up on the main looper. PlayerController later
        // reuses the same executor by reading viewabilityTracker.callbackExecutor instead of
        // getting its own.
        CallbackExecutor callbackExecutor = new CallbackExecutor(mainThreadExecutor);
        // Shared with the playback handlers, ComponentFactory, WebPlayerBridge and JWPlayerImpl,
        // and registered below for playlist-item and setup-error events.
        ViewabilityTracker viewabilityTracker = new ViewabilityTracker(callbackExecutor);
        // Built once and shared by nearly every sender, bridge and trigger below, so all script
        // traffic to the web view goes through this single instance.
        WebViewScriptRunner webViewScriptRunner =
                new WebViewScriptRunner(context.getApplicationContext(), webview);
        // Pairs the script runner with the shared HandlerRegistry; the same router is later handed
        // to both UiComponentManager and JWPlayerImpl.
        PlayerRouter playerRouter = new PlayerRouter(webViewScriptRunner, handlerRegistry);
        RelatedPlayerBridge relatedPlayerBridge = new RelatedPlayerBridge(webViewScriptRunner);
        ControlsEventSender controlsEventSender = new ControlsEventSender(webViewScriptRunner);
        JsTrigger jsTrigger = new JsTrigger(webViewScriptRunner);
        // The chained assignment puts each dispatcher into the array given to the handler and also
        // keeps a named local for the HandlerGroup below. Both refer to the same object, so
        // registrations made through the group reach the dispatcher the handler was given.
        EventDispatcher adEventDispatcher0 = adEventDispatchers[0] = new EventDispatcher(handler);
        EventDispatcher adEventDispatcher1 = adEventDispatchers[1] = new EventDispatcher(handler);
        // Each factory call takes the same inputs: the shared Handler, the web view, a string
        // label, a parser, the event-type enum class and the two-element dispatcher array. The ad
        // handler therefore covers both the primary and secondary ad dispatchers.
        EventHandler adEventHandler =
                EventHandlerFactory.create(
                        handler,
                        webview,
                        "AdvertisingEventHandler",
                        new AdEventJsonParser(),
                        AdEventType.class,
                        adEventDispatchers);
        // Playlist dispatcher 0 is also passed into the playback, metadata and seek dispatcher
        // constructors below, so it must exist before them.
        PlaylistEventDispatcher playlistDispatcher0 = playlistDispatchers[0] = new PlaylistEventDispatcher(handler);
        PlaylistEventDispatcher playlistDispatcher1 = playlistDispatchers[1] = new PlaylistEventDispatcher(handler);
        // The playlist parser gets its own PlaylistItemJsonHelper from the factory; the related
        // parser, the cast provider and the item loader each call the factory separately.
        EventHandler playlistEventHandler =
                EventHandlerFactory.create(
                        handler,
                        webview,
                        "PlaylistEventHandler",
                        new PlaylistEventJsonParser(PlaylistItemJsonHelperFactory.create()),
                        PlaylistEventType.class,
                        playlistDispatchers);
        // Playback dispatcher 0 is constructed with the primary playlist and ad dispatchers, which
        // is why those two categories are built first.
        PlaybackEventDispatcher playbackEventDispatcher0 = playbackEventDispatchers[0] =
                new PlaybackEventDispatcher(handler, playlistDispatcher0, adEventDispatcher0);
        PlaybackEventDispatcher playbackEventDispatcher1 = playbackEventDispatchers[1] =
                new PlaybackEventDispatcher(handler, playlistDispatcher0, adEventDispatcher0);
        // Passed only to PlaybackHandler, which therefore has one more parser than the handlers
        // built through EventHandlerFactory.
        PlayerStateJsonParser playerStateJsonParser = new PlayerStateJsonParser();
        PlaybackEventJsonParser playbackEventJsonParser = new PlaybackEventJsonParser();
        // Unlike the factory-built handlers, this one gets a separate new Handler plus the shared
        // one; both are bound to the calling thread's looper.
        PlaybackHandler playbackEventHandler =
                new PlaybackHandler(
                        new Handler(),
                        handler,
                        webview,
                        "PlaybackEventHandler",
                        playbackEventJsonParser,
                        playbackEventDispatchers,
                        playerStateJsonParser);
        AudioTrackEventDispatcher audioEventDispatcher0 = new AudioTrackEventDispatcher(handler);
        AudioTrackEventDispatcher audioEventDispatcher1 = new AudioTrackEventDispatcher(handler);
        // Built with an array initializer, not chained assignment, but again the locals and array
        // slots are the same objects, index 0 primary and index 1 secondary.
        AudioTrackEventDispatcher[] audioTrackEventDispatchers = {
                audioEventDispatcher0, audioEventDispatcher1
        };
        EventHandler audioTrackEventsHandler =
                EventHandlerFactory.create(
                        handler,
                        webview,
                        "AudioEventHandler",
                        new AudioEventJsonParser(),
                        AudioEventType.class,
                        audioTrackEventDispatchers);
        BufferEventDispatcher bufferEventDispatcher0 = new BufferEventDispatcher(handler);
        BufferEventDispatcher bufferEventDispatcher1 = new BufferEventDispatcher(handler);
        BufferEventDispatcher[] bufferEventDispatchers = {
                bufferEventDispatcher0, bufferEventDispatcher1
        };
        EventHandler bufferEventsHandler =
                EventHandlerFactory.create(
                        handler,
                        webview,
                        "BufferEventHandler",
                        new BufferEventJsonParser(),
                        BufferEventType.class,
                        bufferEventDispatchers);
        CaptionsEventDispatcher captionsEventDispatcher0 = new CaptionsEventDispatcher(handler);
        CaptionsEventDispatcher captionsEventDispatcher1 = new CaptionsEventDispatcher(handler);
        CaptionsEventDispatcher[] captionsEventDispatchers = {
                captionsEventDispatcher0, captionsEventDispatcher1
        };
        EventHandler captionsEventHandler =
                EventHandlerFactory.create(
                        handler,
                        webview,
                        "CaptionsEventHandler",
                        new CaptionsEventJsonParser(),
                        CaptionsEventType.class,
                        captionsEventDispatchers);
        // The controls category uses ComponentContext instances as its dispatchers; they take the
        // grouping slot that EventHub names controls.
        ComponentContext componentContext0 = new ComponentContext(handler);
        ComponentContext componentContext1 = new ComponentContext(handler);
        ComponentContext[] componentContexts = {componentContext0, componentContext1};
        EventHandler controlsEventHandler =
                EventHandlerFactory.create(
                        handler,
                        webview,
                        "ControlsEventHandler",
                        new ComponentEventJsonParser(),
                        ControlsEventType.class,
                        componentContexts);
        // Like playback, metadata dispatcher 0 is wired to the primary playlist and ad
        // dispatchers.
        MetadataEventDispatcher metadataEventDispatcher0 =
                new MetadataEventDispatcher(handler, playlistDispatcher0, adEventDispatcher0);
        MetadataEventDispatcher metadataEventDispatcher1 =
                new MetadataEventDispatcher(handler, playlistDispatcher0, adEventDispatcher0);
        MetadataEventDispatcher[] metadataEventDispatchers = {
                metadataEventDispatcher0, metadataEventDispatcher1
        };
        MetadataEventJsonParser metadataEventJsonParser = new MetadataEventJsonParser();
        // Built directly with its own extra Handler, like PlaybackHandler, rather than through
        // EventHandlerFactory.
        MetadataHandler metadataEventHandler =
                new MetadataHandler(
                        new Handler(),
                        handler,
                        webview,
                        "MetadataEventHandler",
                        metadataEventJsonParser,
                        metadataEventDispatchers);
        // Levels dispatchers back the quality category; QualityHandler below routes its events to
        // them.
        LevelsEventDispatcher levelsEventDispatcher0 = new LevelsEventDispatcher(handler);
        LevelsEventDispatcher levelsEventDispatcher1 = new LevelsEventDispatcher(handler);
        LevelsEventDispatcher[] levelsEventDispatchers = {
                levelsEventDispatcher0, levelsEventDispatcher1
        };
        QualityEventJsonParser qualityEventJsonParser = new QualityEventJsonParser();
        QualityHandler qualityEventHandler =
                new QualityHandler(
                        new Handler(),
                        handler,
                        webview,
                        "QualityEventHandler",
                        qualityEventJsonParser,
                        levelsEventDispatchers);
        RelatedEventsBus relatedBus0 = new RelatedEventsBus(handler);
        RelatedEventsBus relatedBus1 = new RelatedEventsBus(handler);
        RelatedEventsBus[] relatedBuses = {relatedBus0, relatedBus1};
        // Related events carry playlist items, so this parser also gets a PlaylistItemJsonHelper.
        RelatedEventJsonParser relatedEventJsonParser =
                new RelatedEventJsonParser(PlaylistItemJsonHelperFactory.create());
        // Generic handler: it gets the RelatedEventType class explicitly plus an extra string
        // argument that the other handlers don't take.
        RelatedHandler relatedEventHandler =
                new RelatedHandler<>(
                        new Handler(),
                        handler,
                        webview,
                        "RelatedEventHandler",
                        RelatedEventType.class,
                        relatedEventJsonParser,
                        relatedBuses,
                        "related");
        PipEventDispatcher pipEventDispatcher0 = new PipEventDispatcher(handler);
        PipEventDispatcher pipEventDispatcher1 = new PipEventDispatcher(handler);
        PipEventDispatcher[] pipEventDispatchers = {pipEventDispatcher0, pipEventDispatcher1};
        EventHandler pipEventHandler =
                EventHandlerFactory.create(
                        handler,
                        webview,
                        "PipEventHandler",
                        new PipEventJsonParser(),
                        PipEventType.class,
                        pipEventDispatchers);
        // Seek events go to PlaybackEventBus instances, which are built with the primary playlist
        // and ad dispatchers just like playback dispatcher 0.
        PlaybackEventBus playbackEventBus0 =
                new PlaybackEventBus(handler, playlistDispatcher0, adEventDispatcher0);
        PlaybackEventBus playbackEventBus1 =
                new PlaybackEventBus(handler, playlistDispatcher0, adEventDispatcher0);
        // The array name says seek although it holds playback buses; it is the array handed to the
        // SeekEventHandler.
        PlaybackEventBus[] seekEventDispatchers = {playbackEventBus0, playbackEventBus1};
        EventHandler seekEventsHandler =
                EventHandlerFactory.create(
                        handler,
                        webview,
                        "SeekEventHandler",
                        new SeekEventJsonParser(),
                        SeekEventType.class,
                        seekEventDispatchers);
        // View buses back the viewability category; PlayerViewMonitor later registers on both the
        // primary and secondary ones.
        ViewEventBus viewEventBus0 = new ViewEventBus(handler);
        ViewEventBus viewEventBus1 = new ViewEventBus(handler);
        ViewEventBus[] viewEventBuses = {viewEventBus0, viewEventBus1};
        EventHandler viewableEventsHandler =
                EventHandlerFactory.create(
                        handler,
                        webview,
                        "ViewabilityEventHandler",
                        new ViewableEventJsonParser(),
                        ViewableEventType.class,
                        viewEventBuses);
        VolumeEventDispatcher volumeEventDispatcher0 = new VolumeEventDispatcher(handler);
        VolumeEventDispatcher volumeEventDispatcher1 = new VolumeEventDispatcher(handler);
        VolumeEventDispatcher[] volumeEventDispatchers = {
                volumeEventDispatcher0, volumeEventDispatcher1
        };
        EventHandler volumeEventsHandler =
                EventHandlerFactory.create(
                        handler,
                        webview,
                        "VolumeEventHandler",
                        new VolumeEventJsonParser(),
                        VolumeEventType.class,
                        volumeEventDispatchers);
        // Player event dispatchers form the general category that many components below read as
        // primary.general or secondary.general.
        PlayerEventDispatcher playerEventDispatcher0 = new PlayerEventDispatcher(handler);
        PlayerEventDispatcher playerEventDispatcher1 = new PlayerEventDispatcher(handler);
        PlayerEventDispatcher[] playerEventDispatchers = {
                playerEventDispatcher0, playerEventDispatcher1
        };
        EventHandler playerEventsHandler =
                EventHandlerFactory.create(
                        handler,
                        webview,
                        "GeneralEventHandler",
                        new GeneralEventJsonParser(),
                        PlayerEventType.class,
                        playerEventDispatchers);
        // Fullscreen buses back the resize category; WebPlayerBridge receives both the primary and
        // secondary resize entries.
        FullscreenEventBus fullscreenEventBus0 = new FullscreenEventBus(handler);
        FullscreenEventBus fullscreenEventBus1 = new FullscreenEventBus(handler);
        FullscreenEventBus[] fullscreenEventBuses = {fullscreenEventBus0, fullscreenEventBus1};
        EventHandler fullscreenEventsHandler =
                EventHandlerFactory.create(
                        handler,
                        webview,
                        "ResizeEventHandler",
                        new ResizeEventJsonParser(),
                        ResizeEventType.class,
                        fullscreenEventBuses);
        // Cast buses are created whether or not cast is available, so every group has a full set
        // of seventeen entries and cast listeners can register even when no cast wiring exists.
        CastEventBus castEventDispatcher0 = new CastEventBus(handler);
        CastEventBus castEventDispatcher1 = new CastEventBus(handler);
        CastEventBus[] castEventDispatchers = {castEventDispatcher0, castEventDispatcher1};
        EventHandler castEventsHandler =
                EventHandlerFactory.create(
                        handler,
                        webview,
                        "CastEventHandler",
                        new CastEventJsonParser(),
                        CastEventType.class,
                        castEventDispatchers);
        // Takes the seventeen handlers plus the shared listener list. The order here matches the
        // dispatcher order in the two groups below.
        EventHub.PrimaryHandlers primaryHandlers =
                new EventHub.PrimaryHandlers(
                        adEventHandler,
                        playlistEventHandler,
                        playbackEventHandler,
                        audioTrackEventsHandler,
                        bufferEventsHandler,
                        captionsEventHandler,
                        controlsEventHandler,
                        metadataEventHandler,
                        qualityEventHandler,
                        relatedEventHandler,
                        pipEventHandler,
                        seekEventsHandler,
                        viewableEventsHandler,
                        volumeEventsHandler,
                        playerEventsHandler,
                        fullscreenEventsHandler,
                        castEventsHandler,
                        listeners);
        // Collects every index-0 dispatcher. Internal components register on this primary group,
        // keeping their own subscriptions apart from the public API's.
        EventHub.HandlerGroup primaryGroup =
                new EventHub.HandlerGroup(
                        adEventDispatcher0,
                        playlistDispatcher0,
                        playbackEventDispatcher0,
                        audioEventDispatcher0,
                        bufferEventDispatcher0,
                        captionsEventDispatcher0,
                        componentContext0,
                        metadataEventDispatcher0,
                        levelsEventDispatcher0,
                        relatedBus0,
                        pipEventDispatcher0,
                        playbackEventBus0,
                        viewEventBus0,
                        volumeEventDispatcher0,
                        playerEventDispatcher0,
                        fullscreenEventBus0,
                        castEventDispatcher0);
        // Collects every index-1 dispatcher; all of its fields are later passed to JWPlayerImpl,
        // which also reaches the UI, cast and picture-in-picture code.
        EventHub.HandlerGroup secondaryGroup =
                new EventHub.HandlerGroup(
                        adEventDispatcher1,
                        playlistDispatcher1,
                        playbackEventDispatcher1,
                        audioEventDispatcher1,
                        bufferEventDispatcher1,
                        captionsEventDispatcher1,
                        componentContext1,
                        metadataEventDispatcher1,
                        levelsEventDispatcher1,
                        relatedBus1,
                        pipEventDispatcher1,
                        playbackEventBus1,
                        viewEventBus1,
                        volumeEventDispatcher1,
                        playerEventDispatcher1,
                        fullscreenEventBus1,
                        castEventDispatcher1);
        // Accessed below as handlerBundle.handlers, handlerBundle.primary and
        // handlerBundle.secondary; this bundle is the main object threaded through the rest of the
        // wiring.
        EventHub.HandlerBundle handlerBundle =
                new EventHub.HandlerBundle(primaryHandlers, primaryGroup, secondaryGroup);
        // One instance is shared by every playback handler and the player, so metadata collected
        // during playback is visible to JWPlayerImpl.
        InPlaylistMetadataEvents inPlaylistMetadataEvents = new InPlaylistMetadataEvents();
        PlayerInitTracker playerInitTracker = new PlayerInitTracker();
        // Added first, so during notifyListeners it is told about the player before the cast
        // provider, the playlist controller and the caller's own listener.
        listeners.add(playerInitTracker);
        // A single settings object is shared by each ExoPlaybackHandler, PlayerController and
        // JWPlayerImpl, so a change through one of them is seen by all.
        ExoPlayerSettingImpl exoPlayerSetting = new ExoPlayerSettingImpl();
        // Shared by the OMID tracker, DAI controller, WebPlayerBridge and JWPlayerImpl, so
        // obstructions registered through the player are visible to both ad paths.
        FriendlyAdObstructionList friendlyAdObstructionList = new FriendlyAdObstructionList();
        // Read from the view once; WebPlayerBridge and UiController both get this same container.
        ControlsContainerView controlsContainerView = jwPlayerView.getControlsContainer();
        new PlayerFactory();
        new ComponentFactory();
        Lifecycle lifecycle = lifecycleOwner.getLifecycle();
        // Wraps the owner's Lifecycle; cast, playback, ads, PiP, the view monitor and the player
        // all subscribe to events through this single dispatcher.
        LifecycleEventDispatcher lifecycleEventDispatcher =
                new LifecycleEventDispatcher(lifecycle);
        RequestQueueProvider requestQueueProvider = new RequestQueueProvider();
        // The queue provider observes create, destroy, start and resume, but is not registered for
        // pause or stop.
        lifecycleEventDispatcher.addObserver(LifecycleEvent.ON_CREATE, requestQueueProvider);
        lifecycleEventDispatcher.addObserver(LifecycleEvent.ON_DESTROY, requestQueueProvider);
        lifecycleEventDispatcher.addObserver(LifecycleEvent.ON_START, requestQueueProvider);
        lifecycleEventDispatcher.addObserver(LifecycleEvent.ON_RESUME, requestQueueProvider);
        // Gets the primary playback and playlist dispatchers plus the playback handler, and shares
        // the lifecycle-managed request queue provider.
        RelatedController relatedController =
                new RelatedController(
                        context,
                        handlerBundle.primary.playback,
                        handlerBundle.primary.playlist,
                        handlerBundle.handlers.playback,
                        new RelatedEvents(relatedPlayerBridge),
                        requestQueueProvider);
        // One flag instance is shared by CastProvider and UiComponentManager, so a state change
        // made by one is seen by the other.
        StateFlag stateFlag = new StateFlag();

        // Enforces the main-thread rule stated on this method; everything after this point,
        // including the registrations on the primary registries, runs only on the main looper.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Method must be called from the main thread!");
        }
        EventRegistry playlistRegistry = handlerBundle.primary.playlist;
        EventRegistry generalRegistry = handlerBundle.primary.general;
        // The tracker is subscribed to primary playlist-item events and to primary setup-error
        // events only.
        playlistRegistry.register(PlaylistEventType.PLAYLIST_ITEM, viewabilityTracker);
        generalRegistry.register(PlayerEventType.SETUP_ERROR, viewabilityTracker);
        // Receives the primary registry for thirteen categories (not metadata, related, pip or
        // viewability) and the player config; the same bridge object is later reused by cast,
        // playback, ads, UI and the player.
        PlaylistItemCallbackBridge playlistItemCallbackBridge =
                new PlaylistItemCallbackBridge(
                        handlerBundle.primary.playback,
                        handlerBundle.primary.ad,
                        handlerBundle.primary.audio,
                        handlerBundle.primary.buffer,
                        handlerBundle.primary.captions,
                        handlerBundle.primary.playlist,
                        handlerBundle.primary.quality,
                        handlerBundle.primary.seek,
                        handlerBundle.primary.volume,
                        handlerBundle.primary.controls,
                        handlerBundle.primary.resize,
                        handlerBundle.primary.general,
                        handlerBundle.primary.cast,
                        playerConfig);
        // This controller goes into WebPlayerBridge; later the player and notifyListeners use the
        // one read back from bridge.fullscreenController.
        FullscreenController fullscreenController = new FullscreenController(handler);
        // Kept in a weak holder so WebPlayerBridge does not keep a hard reference to the caller's
        // context.
        WeakContextHolder weakContextHolder = new WeakContextHolder(context);
        ContextHelper contextHelper = new ContextHelper(context);
        // The trigger and its result handler share the same script runner; JsEventBridge wraps
        // this trigger, and PlaylistItemLoader later reaches the runner through bridge.sdkTrigger.
        MobileSdkTrigger mobileSdkTrigger =
                new MobileSdkTrigger(webViewScriptRunner, new JsResultHandler(webViewScriptRunner));
        // Shared by the cast provider and every playback handler, so caption updates from both go
        // out through one sender.
        CaptionsEventSender captionsEventSender =
                new CaptionsEventSender(webViewScriptRunner, new CaptionJsonHelper());
        WarningEventSender warningEventSender = new WarningEventSender(webViewScriptRunner);
        new RelatedPlayerBridge(webViewScriptRunner);
        JsEventBridge jsEventBridge = new JsEventBridge(mobileSdkTrigger);
        // Not stored in a local; it gets the primary playback and ad dispatchers through its
        // constructor.
        new VolumeStreamController(context, handlerBundle.primary.playback, handlerBundle.primary.ad);
        AdEventSender adEventSender = new AdEventSender(webViewScriptRunner);
        AnalyticsEventSender analyticsEventSender = new AnalyticsEventSender(webViewScriptRunner);

        new AmazonDeviceHelper();
        boolean isAmazonDevice = AmazonDeviceHelper.isAmazonFireTv();
        boolean castSupported =
                chromecastModule.isModuleAvailable() ? new CastAvailability().isCastAvailable(context) : false;

        CastDelegate castDelegate;
        // Same condition as the castContext branch above, so the cast plugin and provider are
        // built only when castContext and mediaRouter were obtained.
        if (!isAmazonDevice && castSupported) {
            // One messenger is shared by the plugin and the provider, so both send cast messages
            // through the same script runner.
            CastMessenger castMessenger = new CastMessenger(webViewScriptRunner);
            CastPlugin castPlugin =
                    new CastPlugin(
                            castContext,
                            mediaRouter,
                            castMessenger,
                            handler,
                            lifecycleEventDispatcher,
                            handlerBundle.primary.general,
                            warningEventSender,
                            webview);
            // Gets both the primary and secondary seek entries plus the primary ad and playback
            // dispatchers, and shares stateFlag with the UI component manager.
            CastProvider castProvider =
                    new CastProvider(
                            castContext,
                            castMessenger,
                            handler,
                            PlaylistItemJsonHelperFactory.create(),
                            new CaptionTrackConverter(new CaptionJsonHelper()),
                            handlerBundle.primary.seek,
                            handlerBundle.secondary.seek,
                            handlerBundle.primary.ad,
                            handlerRegistry,
                            handlerBundle.primary.playback,
                            captionsEventSender,
                            webview,
                            stateFlag);
            // Added to the listener list, so the cast provider is told about the finished player
            // in notifyListeners.
            listeners.add(castProvider);
            castDelegate = new CastDelegate(castProvider, castPlugin);
        } else {
            // A null delegate is what PlayerEngine and WebPlayerBridge receive when cast is
            // unavailable or the device is a Fire TV.
            castDelegate = null;
        }
        PlayerConfigJsonHelper playerConfigJsonHelper = PlayerConfigJsonHelperFactory.create();
        // The returned set supplies playerModel, configModel and jsInterface to WebPlayerBridge,
        // and the two models also to PlayerSetupService.
        ComponentFactory.ComponentSet componentSet =
                ComponentFactory.createComponents(
                        webview,
                        context,
                        handler,
                        handlerBundle,
                        viewabilityTracker,
                        handlerBundle.handlers.playback,
                        webViewScriptRunner);
        // One holder is shared by every playback handler and the IMA controller, and it is bound
        // to the primary general dispatcher.
        SetupPluginHolder setupPluginHolder = new SetupPluginHolder(handlerBundle.primary.general);
        // Initial capacity matches the loop count below, so the list holds exactly three pooled
        // handlers.
        List playbackHandlers = new ArrayList<>(3);
        // Creates three identical playback handlers for the pool. Each gets the same shared
        // objects, so they all report through the same dispatchers, registry and listener list.
        for (int i = 0; i < 3; i++) {
            ExoPlaybackHandler exoPlaybackHandler =
                    PlayerFactory.createPlayback(
                            lifecycleEventDispatcher,
                            handler,
                            context,
                            jwPlayerView,
                            exoPlayerSetting,
                            handlerBundle,
                            playlistItemCallbackBridge,
                            playerInitTracker,
                            viewabilityTracker,
                            inPlaylistMetadataEvents,
                            isAmazonDevice,
                            listeners,
                            jsEventBridge,
                            setupPluginHolder,
                            handlerRegistry,
                            captionsEventSender,
                            offlineDelegate);
            // Slot indexes are 0, 1 and 2, matching each handler's position in playbackHandlers;
            // the slot object is not kept in a local.
            new PlaybackSlot(handler, exoPlaybackHandler, i, webview);
            playbackHandlers.add(exoPlaybackHandler);
        }
        // A second queue provider used only by the OMID session listener; unlike the first, it is
        // not registered with the lifecycle dispatcher here.
        RequestQueueProvider omidRequestQueueProvider = new RequestQueueProvider();
        // The pool gets the three handlers from the loop; the IMA provider, DAI controller,
        // CoreServices and PlaylistController all use this one pool.
        ExoPlaybackPool exoPlaybackPool = new ExoPlaybackPool(playbackHandlers, handler, webview);
        // A fourth playback handler built with the same arguments but kept outside the pool; it
        // goes straight to WebPlayerBridge as its own handler.
        ExoPlaybackHandler exoPlaybackHandler =
                PlayerFactory.createPlayback(
                        lifecycleEventDispatcher,
                        handler,
                        context,
                        jwPlayerView,
                        exoPlayerSetting,
                        handlerBundle,
                        playlistItemCallbackBridge,
                        playerInitTracker,
                        viewabilityTracker,
                        inPlaylistMetadataEvents,
                        isAmazonDevice,
                        listeners,
                        jsEventBridge,
                        setupPluginHolder,
                        handlerRegistry,
                        captionsEventSender,
                        offlineDelegate);
        // Not stored in a local; it subscribes through the primary ad, volume, resize and general
        // dispatchers and the lifecycle dispatcher passed in here.
        new OmidVastTracker(
                jwPlayerView,
                VersionInfo.getVersionString(),
                context.getApplicationContext(),
                handlerBundle.primary.ad,
                handlerBundle.primary.volume,
                handlerBundle.primary.resize,
                handlerBundle.primary.general,
                new OmidSessionListener(context, omidRequestQueueProvider, lifecycleEventDispatcher),
                lifecycleEventDispatcher,
                new OmidPlaybackHandler(),
                new OmidAdSessionStore(),
                new RawResourceReader(),
                new OmidVolumeSource(),
                friendlyAdObstructionList,
                new OmidFullscreenSource());

        // One config is shared by WebPlayerBridge and PlayerSetupService.
        AnalyticsConfig analyticsConfig = AnalyticsConfigFactory.create(context);
        // The engine may get a null castDelegate; it is then shared by WebPlayerBridge, DAI, the
        // state reporter, CoreServices, ads and the UI.
        PlayerEngine playerEngine =
                new PlayerEngine(
                        webViewScriptRunner, playlistItemCallbackBridge, castDelegate, relatedController);
        DeviceInfo deviceInfo = new DeviceInfo();
        // Central bridge that gathers the primary playback, playlist, seek, viewability, general,
        // cast and resize dispatchers, the secondary resize bus, the pool and the separate fourth
        // playback handler. Later code reads the callback bridge, player state, setup config,
        // fullscreen controller and trigger back from it.
        WebPlayerBridge webPlayerBridge =
                new WebPlayerBridge(
                        context,
                        lifecycleEventDispatcher,
                        handler,
                        webview,
                        jwPlayerView,
                        playerConfig,
                        handlerBundle.handlers.playback,
                        handlerBundle.primary.playback,
                        handlerBundle.primary.playlist,
                        handlerBundle.primary.seek,
                        handlerBundle.primary.viewability,
                        handlerBundle.primary.general,
                        handlerBundle.primary.cast,
                        handlerBundle.primary.resize,
                        handlerBundle.secondary.resize,
                        playlistItemCallbackBridge,
                        fullscreenController,
                        friendlyAdObstructionList,
                        analyticsConfig,
                        componentSet.playerModel,
                        analyticsEventSender,
                        viewabilityTracker,
                        weakContextHolder,
                        contextHelper,
                        webViewScriptRunner,
                        mobileSdkTrigger,
                        jsEventBridge,
                        componentSet.configModel,
                        playerConfigJsonHelper,
                        componentSet.jsInterface,
                        controlsContainerView,
                        relatedController,
                        castDelegate,
                        exoPlaybackPool,
                        exoPlaybackHandler,
                        playerEngine,
                        deviceInfo);
        PlayerSurfaceHelper playerSurfaceHelper =
                new PlayerSurfaceHelper(context, jwPlayerView, handler, playlistItemCallbackBridge);
        // Uses the primary ad, controls and resize dispatchers; IMA later receives this
        // controller, so it must exist before the IMA block.
        PlayerController playerController =
                new PlayerController(
                        context,
                        lifecycleEventDispatcher,
                        jwPlayerView,
                        handler,
                        playlistItemCallbackBridge,
                        exoPlayerSetting,
                        handlerBundle.primary.ad,
                        handlerBundle.primary.controls,
                        handlerBundle.primary.resize,
                        playerSurfaceHelper,
                        viewabilityTracker.callbackExecutor,
                        offlineDelegate);
        // With the IMA module absent, neither the IMA nor the DAI controller is built, and nothing
        // else here depends on them.
        if (OptionalModule.IMA.isModuleAvailable()) {
            // IMA ad playback draws its players from the same pool as regular content.
            ImaPlaybackProvider imaPlaybackProvider = new ImaPlaybackProvider(exoPlaybackPool);
            ImaSdkSettingsJsonHelper imaSdkSettingsJsonHelper = new ImaSdkSettingsJsonHelper();
            AdBreakJsonHelper adBreakJsonHelper = new AdBreakJsonHelper();
            // The running SDK level is passed in with the ad view group.
            AdViewContainer adViewContainer = new AdViewContainer(viewGroup, Build.VERSION.SDK_INT);
            // Not stored in a local; it gets the primary viewability and ad dispatchers, the
            // shared setup plugin holder and the ad event sender.
            new ImaAdsController(
                    context,
                    lifecycleEventDispatcher,
                    webview,
                    handler,
                    webViewScriptRunner,
                    viewGroup,
                    imaPlaybackProvider,
                    adViewContainer,
                    playerController,
                    webPlayerBridge,
                    playlistItemCallbackBridge,
                    handlerBundle.primary.viewability,
                    handlerBundle.primary.ad,
                    imaSdkSettingsJsonHelper,
                    adBreakJsonHelper,
                    new ImaRequestFactory(),
                    new ImaSettingsFactory(),
                    ImaSdkFactory.getInstance(),
                    setupPluginHolder,
                    adEventSender);
            ImaDaiSettingsJsonHelper imaDaiSettingsJsonHelper = new ImaDaiSettingsJsonHelper();
            // Not stored in a local; it gets the engine, the pool, the friendly-obstruction list
            // and the lifecycle owner itself as well as the dispatcher.
            new DaiAdsController(
                    viewGroup,
                    webview,
                    handler,
                    context,
                    lifecycleEventDispatcher,
                    webPlayerBridge,
                    playerEngine,
                    webViewScriptRunner,
                    new DaiRequestFactory(),
                    handlerBundle.primary.playback,
                    handlerBundle.primary.playlist,
                    handlerBundle.primary.seek,
                    friendlyAdObstructionList,
                    exoPlaybackPool,
                    imaDaiSettingsJsonHelper,
                    handlerBundle.primary.general,
                    adEventSender,
                    lifecycleOwner);
        }
        // Not stored in a local; it receives the bridge, the engine and the primary ad and general
        // dispatchers.
        new PlayerStateReporter(
                webview, webPlayerBridge, playerEngine, handlerBundle.primary.ad, handlerBundle.primary.general);
        LicenseUtil licenseUtil = new LicenseUtil();
        LicenseKeyParser licenseKeyParser = new LicenseKeyParser();
        KeyCipher keyCipher = new KeyCipher();
        SetupJsonHelper setupJsonHelper = new SetupJsonHelper();
        // Combines the two component-set models, the analytics config and the license helpers
        // built just above.
        PlayerSetupService playerSetupService =
                new PlayerSetupService(
                        context,
                        webview,
                        componentSet.playerModel,
                        componentSet.configModel,
                        analyticsConfig,
                        licenseUtil,
                        licenseKeyParser,
                        keyCipher,
                        setupJsonHelper);
        // After this, the code reads bridge, setupService, playbackPool and engine back through
        // this bundle instead of the earlier locals.
        CoreServices.Bundle coreServices =
                new CoreServices.Bundle(webPlayerBridge, playerSetupService, exoPlaybackPool, playerEngine);
        WebPlayerBridge bridge = coreServices.bridge;
        // A second ContextHelper on the same context, this one for UiComponentManager;
        // WebPlayerBridge keeps the first.
        ContextHelper uiContextHelper = new ContextHelper(context);
        // Read back from the bridge; the ads controller, UI manager, PiP controller, queue sender
        // and player all use it.
        PlaylistItemCallbackBridge callbackBridge = bridge.playlistItemCallbackBridge;
        JsCommandSender jsCommandSender = new JsCommandSender(webViewScriptRunner);
        PlaylistCommandSender playlistCommandSender =
                new PlaylistCommandSender(webViewScriptRunner, callbackBridge);
        // Built from the bridge's player state and setup config fields, so those are set once the
        // bridge constructor returns.
        PlayerStateAccessor playerStateAccessor =
                new PlayerStateAccessor(bridge.playerState, bridge.setupConfig);
        FullscreenController bridgeFullscreenController = bridge.fullscreenController;
        PlaylistItemJsonHelper playlistItemJsonHelper = PlaylistItemJsonHelperFactory.create();
        // Gets its own PlaylistItemJsonHelper and the script runner obtained through
        // bridge.sdkTrigger.
        PlaylistItemLoader playlistItemLoader =
                new PlaylistItemLoader(
                        handler, webview, bridge.sdkTrigger.getScriptRunner(), playlistItemJsonHelper);
        // Its viewability scripts go through a dedicated sender; the two register calls below
        // attach it to both viewability buses.
        PlayerViewMonitor playerViewMonitor =
                new PlayerViewMonitor(
                        lifecycleEventDispatcher,
                        jwPlayerView,
                        new ViewabilityScriptSender(webViewScriptRunner),
                        handlerBundle.primary.general,
                        handlerBundle.primary.ad);
        // Added to the listener list, so it is told about the player before the caller's listener.
        PlaylistController playlistController =
                new PlaylistController(
                        handlerBundle.primary.seek,
                        handlerBundle.primary.playback,
                        handlerBundle.primary.playlist,
                        coreServices.playbackPool);
        listeners.add(playlistController);
        // The system service comes back as Object, hence the cast; the tracker also follows
        // primary playback, playlist, ad and cast events.
        AccessibilityManager accessibilityManager =
                (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        AccessibilityStateTracker accessibilityStateTracker =
                new AccessibilityStateTracker(
                        lifecycleEventDispatcher,
                        handler,
                        handlerBundle.primary.playback,
                        handlerBundle.primary.playlist,
                        handlerBundle.primary.ad,
                        handlerBundle.primary.cast,
                        accessibilityManager);
        // Registers on both the primary and secondary viewability buses, so the monitor receives
        // events from each set.
        playerViewMonitor.register(handlerBundle.primary.viewability);
        playerViewMonitor.register(handlerBundle.secondary.viewability);
        UiStateTracker uiStateTracker =
                new UiStateTracker(
                        handlerBundle.primary.general,
                        handlerBundle.primary.playback,
                        handlerBundle.primary.playlist,
                        handlerBundle.primary.ad);
        // Shares the lifecycle-managed request queue provider with RelatedController.
        ThumbnailPreviewLoader thumbnailPreviewLoader =
                new ThumbnailPreviewLoader(
                        context,
                        handlerBundle.primary.playlist,
                        requestQueueProvider,
                        new WebVttParser());
        // Gets its queue from the static RequestQueueProvider.getRequestQueue with the context,
        // not from the requestQueueProvider instance used by the thumbnail loader.
        ChapterViewModel chapterViewModel =
                new ChapterViewModel(
                        RequestQueueProvider.getRequestQueue(context),
                        handlerBundle.primary.playlist,
                        handlerBundle.primary.seek,
                        handlerBundle.primary.general,
                        new VttChapterParser(),
                        new CueTextFormatter(),
                        new CaptionLoader(context));
        AdCommandSender adCommandSender = new AdCommandSender(webViewScriptRunner);
        // Built from the core engine, the ad command sender and the primary ad, playlist and
        // general dispatchers; the UI manager and the player both get it.
        AdsApiController adsApiController =
                new AdsApiController(
                        context,
                        coreServices.engine,
                        adCommandSender,
                        handlerBundle.primary.ad,
                        handlerBundle.primary.playlist,
                        handlerBundle.primary.general,
                        callbackBridge,
                        bridge);
        // Receives both dispatcher groups, the shared listener list, registry and stateFlag. Its
        // session manager comes from castContext when that exists; otherwise the still-null
        // sessionManager local is passed, so without cast the UI gets null mediaRouter, session
        // manager and castContext.
        UiComponentManager uiComponentManager =
                new UiComponentManager(
                        uiContextHelper,
                        uiStateTracker,
                        handlerBundle.primary,
                        handlerBundle.secondary,
                        bridge,
                        coreServices.engine,
                        handler,
                        accessibilityStateTracker,
                        listeners,
                        thumbnailPreviewLoader,
                        mediaRouter,
                        castContext != null ? castContext.getSessionManager() : sessionManager,
                        castContext,
                        handlerRegistry,
                        chapterViewModel,
                        playerRouter,
                        jsCommandSender,
                        playlistCommandSender,
                        controlsEventSender,
                        playerStateAccessor,
                        relatedController,
                        adCommandSender,
                        adsApiController,
                        stateFlag);

        // Ties the controls container and UI manager to the lifecycle owner.
        UiController uiController =
                new UiController(controlsContainerView, handler, uiComponentManager, lifecycleOwner);
        // 42/100 gives a source aspect ratio of 0.42, width to height.
        Rational pipDefaultSourceAspectRatio = new Rational(42, 100);
        // 23/10 is 2.3, so the largest allowed ratio is 2.3 wide to 1 high.
        Rational pipAspectRatioMax = new Rational(23, 10);
        // Gets the primary playback handler plus the secondary playback dispatcher and the primary
        // ad dispatcher, and the two ratios above.
        PictureInPictureController pipController =
                new PictureInPictureController(
                        coreServices.engine,
                        uiComponentManager,
                        callbackBridge,
                        handlerBundle.handlers.playback,
                        handlerBundle.secondary.playback,
                        handlerBundle.primary.ad,
                        jsTrigger,
                        jwPlayerView,
                        pipDefaultSourceAspectRatio,
                        pipAspectRatioMax,
                        lifecycleEventDispatcher);

        // The bridge was built before the PiP controller existed, so the controller is set on its
        // field afterwards; code in the bridge that reads this field sees it only from here on.
        bridge.pipController = pipController;
        // Tracks the pool read from the core services bundle.
        PlaybackPoolTracker playbackPoolTracker = new PlaybackPoolTracker(coreServices.playbackPool);
        QueueCommandSender queueCommandSender = new QueueCommandSender(webViewScriptRunner, callbackBridge);
        new ApiHelper();

        // A short local for the secondary group, used below for seventeen of the player's
        // constructor arguments.
        EventHub.HandlerGroup secondary = handlerBundle.secondary;
        // The public player gets every secondary dispatcher, plus the primary playback handler and
        // primary viewability bus, and nearly every service built above.
        JWPlayerImpl player =
                new JWPlayerImpl(
                        lifecycleEventDispatcher,
                        handler,
                        jwPlayerView,
                        webview,
                        bridge,
                        coreServices.setupService,
                        callbackBridge,
                        bridgeFullscreenController,
                        playlistController,
                        inPlaylistMetadataEvents,
                        playlistItemLoader,
                        playerInitTracker,
                        exoPlayerSetting,
                        friendlyAdObstructionList,
                        viewabilityTracker,
                        playerViewMonitor,
                        handlerBundle.handlers.playback,
                        handlerBundle.primary.viewability,
                        secondary.playback,
                        secondary.ad,
                        secondary.audio,
                        secondary.buffer,
                        secondary.captions,
                        secondary.controls,
                        secondary.metadata,
                        secondary.playlist,
                        secondary.quality,
                        secondary.related,
                        secondary.pip,
                        secondary.seek,
                        secondary.viewability,
                        secondary.volume,
                        secondary.general,
                        secondary.resize,
                        secondary.cast,
                        uiComponentManager,
                        accessibilityStateTracker,
                        uiController,
                        pipController,
                        playbackPoolTracker,
                        playerRouter,
                        adCommandSender,
                        adsApiController,
                        jsCommandSender,
                        playlistCommandSender,
                        playerStateAccessor,
                        relatedPlayerBridge,
                        queueCommandSender,
                        coreServices.engine);
        // Appended last, so the caller's listener is notified after the internal ones added during
        // construction; a null listener is allowed and later skipped.
        listeners.add(playerInitializationListener);
        // On the main thread the listeners are called before the player is returned; the other
        // path posts the same call to handler's looper and returns at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyListeners(
                    bridgeFullscreenController,
                    jwPlayerView,
                    context,
                    handler,
                    lifecycleOwner,
                    lifecycleEventDispatcher,
                    listeners,
                    player);
            return player;
        }
        handler.post(
                () ->
                        notifyListeners(
                                bridgeFullscreenController,
                                jwPlayerView,
                                context,
                                handler,
                                lifecycleOwner,
                                lifecycleEventDispatcher,
                                listeners,
                                player));
        return player;
    }

    /**
     * Installs a default fullscreen handler if none is set and notifies all registered
     * PlayerInitializationListener instances that the player has been created.
     */
    public static void notifyListeners(
            FullscreenController fsController,
            JWPlayerView jwPlayerView,
            Context context,
            Handler handler,
            LifecycleOwner lifecycleOwner,
            LifecycleEventDispatcher lifecycleEventDispatcher,
            ArrayList listeners,
            JWPlayerImpl player) {
        // The view's current layout params are applied before any default handler is installed.
        fsController.applyLayoutParams(jwPlayerView.getLayoutParams());
        // A handler already set on the controller is kept; a default is created only when the
        // field is still null.
        if (fsController.fullscreenHandler == null) {
            // Only a context that is itself an Activity qualifies; a wrapper around an Activity
            // fails this check and takes the warning path.
            if (context instanceof Activity) {
                Activity hostingActivity = (Activity) context;
                // Each default handler gets fresh key objects and a fresh FullscreenConfig.
                FullscreenHandlerFactory fullscreenHandlerFactory =
                        new FullscreenHandlerFactory(new FullscreenLayoutKey(), new FullscreenObserverKey(), new FullscreenStateKey(), new FullscreenConfig());
                // The dialog is tied to the Activity but themed from the player view's own context
                // with the platform full-screen theme.
                FullscreenDialog fullscreenDialog =
                        new FullscreenDialog(hostingActivity, jwPlayerView.getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                // Built with the same handler, the owner's lifecycle and the lifecycle dispatcher
                // used by the rest of the player.
                fsController.setFullscreenHandler(
                        fullscreenHandlerFactory.createFullscreenHandler(
                                hostingActivity,
                                handler,
                                lifecycleOwner.getLifecycle(),
                                jwPlayerView,
                                fullscreenDialog,
                                lifecycleEventDispatcher));
            } else {
                // Without an Activity there is no default, so fullscreen stays without a handler
                // until the app sets one.
                Log.w(
                        "JWPlayer",
                        "Can't create a default fullscreen handler, fullscreen disabled.  To re-enable provide a fullscreen handler via JWPlayerView.SetFullScreenHandler() ");
            }
        }
        // The size is read once, so a listener appended by a callback during this loop is not
        // called in this pass.
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            // Every element is cast unchecked; an entry of another type throws ClassCastException
            // here and stops the remaining notifications.
            JWPlayer.PlayerInitializationListener playerInitializationListener =
                    (JWPlayer.PlayerInitializationListener) listeners.get(i);
            // Nulls are skipped, so passing a null initialization listener to create is harmless.
            if (playerInitializationListener != null) {
                playerInitializationListener.onPlayerInitialized(player);
            }
        }
    }
}
