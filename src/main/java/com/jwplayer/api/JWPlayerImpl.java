/*
 * Implements the public player API as a facade over collaborators passed in through the
 * constructor, forwarding each call to one of them. Queries such as position, duration, state,
 * level and playlist read a shared PlayerStateHolder that other components keep current, while
 * commands go to playback, volume, fullscreen, web-bridge and UI controllers. addListener and
 * removeListener translate each public EventType into the type used by one specific dispatcher.
 * The constructor subscribes to resume, pause and destroy lifecycle events; onResume and onDestroy
 * register and unregister two event buses, and onDestroy sets a flag that makes later setConfig
 * calls return without doing anything.
 */
package com.jwplayer.api;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import androidx.media3.exoplayer.analytics.AnalyticsListener;

import com.jwplayer.lifecycle.LifecycleEvent;
import com.jwplayer.lifecycle.LifecycleEventDispatcher;
import com.jwplayer.lifecycle.LifecycleObserver;
import com.jwplayer.lifecycle.PlayerCommands;
import com.jwplayer.lifecycle.PlayerStateProvider;
import com.jwplayer.pub.api.ExoPlayerSettings;
import com.jwplayer.pub.api.FriendlyAdObstructions;
import com.jwplayer.pub.api.JWPlayer;
import com.jwplayer.pub.api.PlayerState;
import com.jwplayer.pub.api.UiGroup;
import com.jwplayer.pub.api.configuration.PlayerConfig;
import com.jwplayer.pub.api.events.EventListener;
import com.jwplayer.pub.api.events.EventType;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents;
import com.jwplayer.pub.api.fullscreen.FullscreenHandler;
import com.jwplayer.pub.api.media.ads.AdClient;
import com.jwplayer.pub.api.media.playlists.PlaylistItem;
import com.jwplayer.pub.view.JWPlayerView;
import com.jwplayer.ui.CastView;
import com.jwplayer.ui.UiComponentManager;
import com.jwplayer.ui.UiController;
import com.jwplayer.ui.viewmodel.ControlBarViewModel;
import com.jwplayer.ui.viewmodel.ControlsBoundComponent;
import com.jwplayer.ui.viewmodel.MediaInfoViewModel;
import com.jwplayer.ui.viewmodel.PlaybackViewModel;
import com.jwplayer.webbridge.AdClickThroughHandler;
import com.jwplayer.webbridge.AudioTrackController;
import com.jwplayer.webbridge.InstreamAdBridge;
import com.jwplayer.webbridge.PlaybackHolder;
import com.jwplayer.webbridge.PlayerControls;
import com.jwplayer.webbridge.QualityController;
import com.jwplayer.webbridge.SubtitlesTrackSelector;
import com.jwplayer.webbridge.WebPlayerLoader;
import com.longtailvideo.jwplayer.ExternalMetadataSource;
import com.longtailvideo.jwplayer.metadata.AnalyticsBridge;
import com.longtailvideo.jwplayer.metadata.InPlaylistMetadataEvents;
import com.longtailvideo.jwplayer.metadata.PlayerInitTracker;
import com.longtailvideo.jwplayer.background.BackgroundState;
import com.longtailvideo.jwplayer.background.BackgroundStateImpl;
import com.longtailvideo.jwplayer.bridge.PlayerStateHolder;
import com.longtailvideo.jwplayer.bridge.PlaylistItemCallbackBridge;
import com.longtailvideo.jwplayer.bridge.WebPlayerBridge;
import com.longtailvideo.jwplayer.bridge.events.dispatch.AudioTrackEventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatch.BufferEventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatch.CaptionsEventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatch.CastEventBus;
import com.longtailvideo.jwplayer.bridge.events.dispatch.ComponentContext;
import com.longtailvideo.jwplayer.bridge.events.dispatch.EventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatch.FullscreenEventBus;
import com.longtailvideo.jwplayer.bridge.events.dispatch.LevelsEventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatch.MetadataEventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatch.PipEventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatch.PlaybackEventBus;
import com.longtailvideo.jwplayer.bridge.events.dispatch.PlaybackStateEventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatch.PlayerEventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatch.PlaylistEventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatch.RelatedEventsBus;
import com.longtailvideo.jwplayer.bridge.events.dispatch.ViewEventBus;
import com.longtailvideo.jwplayer.bridge.events.dispatch.VolumeEventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.report.ErrorReporter;
import com.longtailvideo.jwplayer.events.types.AdEventType;
import com.longtailvideo.jwplayer.events.types.AudioEventType;
import com.longtailvideo.jwplayer.events.types.BufferEventType;
import com.longtailvideo.jwplayer.events.types.CaptionsEventType;
import com.longtailvideo.jwplayer.events.types.CastEventType;
import com.longtailvideo.jwplayer.bridge.events.types.ControlsEventType;
import com.longtailvideo.jwplayer.bridge.events.types.LevelsEventType;
import com.longtailvideo.jwplayer.bridge.events.types.MetadataEventType;
import com.longtailvideo.jwplayer.events.types.MuteVolumeEventType;
import com.longtailvideo.jwplayer.bridge.events.types.PipEventType;
import com.longtailvideo.jwplayer.bridge.events.types.PlaybackEventType;
import com.longtailvideo.jwplayer.events.types.PlayerEventType;
import com.longtailvideo.jwplayer.events.types.PlaylistEventType;
import com.longtailvideo.jwplayer.bridge.events.types.RelatedEventType;
import com.longtailvideo.jwplayer.bridge.events.types.SeekEventType;
import com.longtailvideo.jwplayer.events.types.UiEventType;
import com.longtailvideo.jwplayer.events.types.ViewableEventType;
import com.longtailvideo.jwplayer.fullscreen.FullscreenController;
import com.longtailvideo.jwplayer.license.edition.LicensedFeature;
import com.longtailvideo.jwplayer.player.ExoPlayerSettingImpl;
import com.longtailvideo.jwplayer.player.MediaPlayer;
import com.longtailvideo.jwplayer.player.PlayerController;
import com.longtailvideo.jwplayer.player.PlaylistController;
import com.longtailvideo.jwplayer.player.audio.VolumeControl;
import com.longtailvideo.jwplayer.related.RelatedPlayerBridge;
import com.longtailvideo.jwplayer.viewability.ViewabilityListener;
import com.longtailvideo.jwplayer.viewability.ViewabilityTracker;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;

/**
 * Also acts as a lifecycle observer, so the same instance that serves API calls reacts to host
 * resume, pause and destroy.
 */
public final class JWPlayerImpl
        implements LifecycleObserver, PlayerStateProvider, PlayerCommands, JWPlayer {
  /**
   * Main-thread handler used to defer work: the player HTML load in the constructor and the
   * background-state refresh in scheduleRefresh both run later through it rather than inline.
   */
  public final Handler handler;
  public WebView webView;
  public JWPlayerView playerView;
  /**
   * Shared state snapshot that most getters read directly; it also holds the current config, the
   * seek-disabled flag and the ad client consulted by seek, stop and playAd.
   */
  public PlayerStateHolder playerState;
  public PlayerController playerController;
  /**
   * Posted to the handler at construction to load the player HTML into the web view.
   */
  public final WebPlayerLoader lifecycleState;
  /**
   * Holds ViewabilityListener instances, each started at construction, paused on pause when not
   * backgrounded, and resumed on resume. Iterating a CopyOnWriteArraySet walks a snapshot, so a
   * listener added or removed during a loop does not break the iteration.
   */
  public CopyOnWriteArraySet listeners;
  /**
   * Set once by onDestroy; setConfig checks it and returns early, so a destroyed player takes no
   * new configuration.
   */
  public boolean destroyed;
  public boolean controlsEnabled;
  public final AdClickThroughHandler adsBridge;
  /**
   * Web-side bridge that keeps the authoritative controls-enabled flag read by isControlsEnabled
   * and receives fullscreen changes and the built config in setup.
   */
  public WebPlayerBridge controlsState;
  public InPlaylistMetadataEvents inPlaylistMetadataEvents;
  public PlaylistItemCallbackBridge playerEvents;
  public PlayerInitTracker eventMessageEvents;
  public ErrorReporter logger;
  public PlaylistController volumeController;
  public MediaPlayer mediaPlayer;
  public ExoPlayerSettings exoPlayerSettings;
  public FriendlyAdObstructions friendlyObstructions;
  public ViewabilityTracker viewabilityTracker;
  public FullscreenController fullscreenController;
  public BackgroundState backgroundState;
  public final InstreamAdBridge javascriptBridge;
  public ExternalMetadataSource playlistController;
  public UiComponentManager uiGroups;
  public ViewEventBus lifecycleEvents;
  public ViewEventBus viewableEvents;
  public AnalyticsBridge analyticsController;
  public RelatedEventsBus relatedEvents;
  public PipEventDispatcher pipEvents;
  public PlaybackStateEventDispatcher playbackEvents;
  public PlaybackEventBus seekEvents;
  public CastView uiEvents;
  public UiController uiController;
  public PlayerEventDispatcher readyEvents;
  public PlaylistEventDispatcher playlistEvents;
  public FullscreenEventBus fullscreenEvents;
  public CastEventBus castEvents;
  public BufferEventDispatcher captionEvents;
  public CaptionsEventDispatcher captionsEvents;
  public LevelsEventDispatcher levelsEvents;
  public AudioTrackEventDispatcher audioTrackEvents;
  public VolumeEventDispatcher volumeEvents;
  public EventDispatcher adEvents;
  public MetadataEventDispatcher metadataEvents;
  public ComponentContext controlsEvents;

  public final PlaybackHolder eventBridge;
  public final PlayerControls playbackController;
  public final SubtitlesTrackSelector captionsController;
  public final AudioTrackController adState;
  public final QualityController configState;

  public JWPlayerImpl(
      LifecycleEventDispatcher lifecycleEventDispatcher,
      Handler handler,
      JWPlayerView jwPlayerView,
      WebView webView,
      WebPlayerBridge controlsState,
      WebPlayerLoader lifecycleState,
      PlayerStateHolder playerState,
      FullscreenController fullscreenController,
      ExternalMetadataSource playlistController,
      InPlaylistMetadataEvents inPlaylistMetadataEvents,
      PlaylistItemCallbackBridge playerEvents,
      PlayerInitTracker eventMessageEvents,
      ExoPlayerSettingImpl exoPlayerSettings,
      FriendlyAdObstructionList friendlyObstructions,
      ViewabilityTracker viewabilityTracker,
      PlayerController playerController,
      ErrorReporter logger,
      ViewEventBus lifecycleEvents,
      PlaybackStateEventDispatcher playbackEvents,
      EventDispatcher adEvents,
      AudioTrackEventDispatcher audioTrackEvents,
      BufferEventDispatcher captionEvents,
      CaptionsEventDispatcher captionsEvents,
      ComponentContext controlsEvents,
      MetadataEventDispatcher metadataEvents,
      PlaylistEventDispatcher playlistEvents,
      LevelsEventDispatcher levelsEvents,
      RelatedEventsBus relatedEvents,
      PipEventDispatcher pipEvents,
      PlaybackEventBus seekEvents,
      ViewEventBus viewableEvents,
      VolumeEventDispatcher volumeEvents,
      PlayerEventDispatcher readyEvents,
      FullscreenEventBus fullscreenEvents,
      CastEventBus castEvents,
      UiComponentManager uiGroups,
      CastView uiEvents,
      UiController uiController,
      BackgroundStateImpl backgroundState,
      AnalyticsBridge analyticsController,
      VolumeControl volumeController,
      InstreamAdBridge javascriptBridge,
      AdClickThroughHandler adsBridge,
      QualityController configState,
      AudioTrackController adState,
      SubtitlesTrackSelector captionsController,
      RelatedPlayerBridge mediaPlayer,
      PlaybackHolder eventBridge,
      PlayerControls playbackController) {
    // The listener set must exist before the viewability tracker is added below.
    listeners = new CopyOnWriteArraySet();
    controlsEnabled = true;
    this.handler = handler;
    this.playerView = jwPlayerView;
    this.webView = webView;
    this.controlsState = controlsState;
    this.lifecycleState = lifecycleState;
    this.playerState = playerState;
    this.fullscreenController = fullscreenController;
    this.playlistController = playlistController;
    this.volumeController = volumeController;
    this.javascriptBridge = javascriptBridge;
    this.adsBridge = adsBridge;
    this.mediaPlayer = mediaPlayer;
    this.eventBridge = eventBridge;
    this.inPlaylistMetadataEvents = inPlaylistMetadataEvents;
    this.playerEvents = playerEvents;
    this.eventMessageEvents = eventMessageEvents;
    this.exoPlayerSettings = exoPlayerSettings;
    this.friendlyObstructions = friendlyObstructions;
    this.viewabilityTracker = viewabilityTracker;
    this.playerController = playerController;
    this.logger = logger;
    this.lifecycleEvents = lifecycleEvents;
    this.playbackEvents = playbackEvents;
    this.adEvents = adEvents;
    this.audioTrackEvents = audioTrackEvents;
    this.captionEvents = captionEvents;
    this.captionsEvents = captionsEvents;
    this.controlsEvents = controlsEvents;
    this.metadataEvents = metadataEvents;
    this.playlistEvents = playlistEvents;
    this.levelsEvents = levelsEvents;
    this.relatedEvents = relatedEvents;
    this.pipEvents = pipEvents;
    this.seekEvents = seekEvents;
    this.viewableEvents = viewableEvents;
    this.volumeEvents = volumeEvents;
    this.readyEvents = readyEvents;
    this.fullscreenEvents = fullscreenEvents;
    this.castEvents = castEvents;
    this.uiGroups = uiGroups;
    this.uiEvents = uiEvents;
    this.uiController = uiController;
    this.backgroundState = backgroundState;
    this.analyticsController = analyticsController;
    this.configState = configState;
    this.adState = adState;
    this.captionsController = captionsController;
    this.playbackController = playbackController;
    // Subscribes to exactly three lifecycle events; onResume, onPause and onDestroy are only
    // driven by these registrations.
    lifecycleEventDispatcher.addObserver(LifecycleEvent.ON_RESUME, this);
    lifecycleEventDispatcher.addObserver(LifecycleEvent.ON_PAUSE, this);
    lifecycleEventDispatcher.addObserver(LifecycleEvent.ON_DESTROY, this);
    // Posting defers the HTML load until after the constructor returns, so every field above is
    // assigned before the load runs on the handler's thread.
    handler.post(lifecycleState::loadPlayerHtml);
    // At this point the set holds only the viewability tracker, so the loop below starts just that
    // one listener.
    listeners.add(viewabilityTracker);

    // The raw set is cast to a typed view so each element can be started as a ViewabilityListener;
    // an element of another type would fail the cast here.
    for (ViewabilityListener listener : (CopyOnWriteArraySet<ViewabilityListener>) listeners) {
      listener.start();
    }
  }

  @Override
  public void setVolume(int volume) {
    // Same delegation as setPlaybackVolume; both end in the volume controller.
    this.volumeController.setVolume(volume);
  }

  @Override
  public void setControlsEnabled(boolean enabled) {
    // The flag is written to both holders so the web bridge and the state snapshot agree;
    // isControlsEnabled reads only the bridge's copy.
    this.controlsState.controlsEnabled = enabled;
    this.playerState.controlsEnabled = enabled;
  }

  public boolean isControlsEnabled() {
    return this.controlsState.controlsEnabled;
  }

  @Override
  public int getPlaylistIndex() {
    return this.playerState.playlistIndex;
  }

  @Override
  public void setAnalyticsListener(AnalyticsListener listener) {
    // Stores the listener first so that attach, which receives the analytics source's current
    // target, sees the new listener.
    AnalyticsBridge analyticsBridge = this.analyticsController;
    analyticsBridge.analyticsListener = listener;
    analyticsBridge.attach(analyticsBridge.analyticsSource.getCurrent());
  }

  @Override
  public boolean removeListeners(EventListener listener, EventType... events) {
    boolean success = true;
    EventType[] eventArray = events;
    int count = events.length;

    for (int index = 0; index < count; ++index) {
      EventType event = eventArray[index];
      if (!this.removeListener(event, listener) || !success) {
        success = false;
      }
    }

    return success;
  }

  /**
   * Maps each public event type to the dispatcher that owns it and the dispatcher's own event
   * enum, returning that dispatcher's result; an event type with no case here returns false.
   */
  public boolean removeListener(EventType event, EventListener listener) {
    switch (event) {
      case CAPTIONS_CHANGED:
        return this.captionsEvents.removeListener(CaptionsEventType.CAPTIONS_CHANGED, listener);
      case META:
        return this.metadataEvents.removeListener(MetadataEventType.META, listener);
      case METADATA_CUE_PARSED:
        return this.metadataEvents.removeListener(MetadataEventType.METADATA_CUE_PARSED, listener);
      case BUFFER_CHANGE:
        return this.captionEvents.removeListener(BufferEventType.BUFFER_CHANGE, listener);
      case CONTROLS:
        return this.controlsEvents.removeListener(ControlsEventType.CONTROLS, listener);
      case CONTROLBAR_VISIBILITY:
        return this.controlsEvents.removeListener(ControlsEventType.CONTROLBAR_VISIBILITY, listener);
      case PLAYLIST_COMPLETE:
        return this.playlistEvents.removeListener(PlaylistEventType.PLAYLIST_COMPLETE, listener);
      case COMPLETE:
        return this.playbackEvents.removeListener(PlaybackEventType.COMPLETE, listener);
      case DISPLAY_CLICK:
        return this.controlsEvents.removeListener(ControlsEventType.DISPLAY_CLICK, listener);
      case FIRST_FRAME:
        return this.playbackEvents.removeListener(PlaybackEventType.FIRST_FRAME, listener);
      case PLAYBACK_RATE_CHANGED:
        return this.playbackEvents.removeListener(PlaybackEventType.PLAYBACK_RATE_CHANGED, listener);
      case VIEWABLE:
        return this.viewableEvents.removeListener(ViewableEventType.VIEWABLE, listener);
      case IN_PLAYLIST_TIMED_METADATA:
        // Timed-metadata listeners are kept in a plain collection rather than a dispatcher, so the
        // listener is cast to the timed-metadata interface before removal.
        InPlaylistMetadataEvents timedMetadataEvents = this.inPlaylistMetadataEvents;
        VideoPlayerEvents.OnInPlaylistTimedMetadataListener timedMetadataListener =
            (VideoPlayerEvents.OnInPlaylistTimedMetadataListener) listener;
        return timedMetadataEvents.listeners.remove(timedMetadataListener);
      case EVENT_MESSAGE_METADATA:
        android.support.v4.media.a_2.a(listener);
        // Event-message and external-metadata listeners are removed straight from their owners'
        // listener collections, bypassing the dispatcher classes.
        return this.eventMessageEvents.listeners.remove(listener);
      case EXTERNAL_METADATA:
        android.support.v4.media.a_2.a(listener);
        return this.playlistController.listeners.remove(listener);
      case PIP_OPEN:
        return this.pipEvents.removeListener(PipEventType.OPEN, listener);
      case PIP_CLOSE:
        return this.pipEvents.removeListener(PipEventType.CLOSE, listener);
      case READY:
        return this.readyEvents.removeListener(PlayerEventType.READY, listener);
      case SETUP_ERROR:
        return this.readyEvents.removeListener(PlayerEventType.SETUP_ERROR, listener);
      case PLAYLIST:
        return this.playlistEvents.removeListener(PlaylistEventType.PLAYLIST, listener);
      case PLAYLIST_ITEM:
        return this.playlistEvents.removeListener(PlaylistEventType.PLAYLIST_ITEM, listener);
      case SEEKED:
        return this.seekEvents.removeListener(SeekEventType.SEEKED, listener);
      case PLAY:
        return this.playbackEvents.removeListener(PlaybackEventType.PLAY, listener);
      case PAUSE:
        return this.playbackEvents.removeListener(PlaybackEventType.PAUSE, listener);
      case BUFFER:
        return this.playbackEvents.removeListener(PlaybackEventType.BUFFER, listener);
      case IDLE:
        return this.playbackEvents.removeListener(PlaybackEventType.IDLE, listener);
      case WARNING:
        return this.playbackEvents.removeListener(PlaybackEventType.WARNING, listener);
      case ERROR:
        return this.playbackEvents.removeListener(PlaybackEventType.ERROR, listener);
      case SEEK:
        return this.seekEvents.removeListener(SeekEventType.SEEK, listener);
      case TIME:
        return this.seekEvents.removeListener(SeekEventType.TIME, listener);
      case FULLSCREEN:
        return this.fullscreenEvents.removeListener(UiEventType.FULLSCREEN, listener);
      case CAST:
        return this.castEvents.removeListener(CastEventType.CAST, listener);
      case LEVELS:
        return this.levelsEvents.removeListener(LevelsEventType.LEVELS, listener);
      case CAPTION_TEXT:
        return this.captionsEvents.removeListener(CaptionsEventType.CAPTION_TEXT, listener);
      case CAPTIONS_LIST:
        return this.captionsEvents.removeListener(CaptionsEventType.CAPTIONS_LIST, listener);
      case LEVELS_CHANGED:
        return this.levelsEvents.removeListener(LevelsEventType.LEVELS_CHANGED, listener);
      case VISUAL_QUALITY:
        return this.levelsEvents.removeListener(LevelsEventType.VISUAL_QUALITY, listener);
      case AUDIO_TRACKS:
        return this.audioTrackEvents.removeListener(AudioEventType.AUDIO_TRACKS, listener);
      case MUTE:
        return this.volumeEvents.removeListener(MuteVolumeEventType.MUTE, listener);
      case VOLUME:
        return this.volumeEvents.removeListener(MuteVolumeEventType.VOLUME, listener);
      case AUDIO_TRACK_CHANGED:
        return this.audioTrackEvents.removeListener(AudioEventType.AUDIO_TRACK_CHANGED, listener);
      case AD_BREAK_START:
        return this.adEvents.removeListener(AdEventType.AD_BREAK_START, listener);
      case AD_BREAK_END:
        return this.adEvents.removeListener(AdEventType.AD_BREAK_END, listener);
      case AD_BREAK_IGNORED:
        return this.adEvents.removeListener(AdEventType.AD_BREAK_IGNORED, listener);
      case AD_CLICK:
        return this.adEvents.removeListener(AdEventType.AD_CLICK, listener);
      case AD_COMPANIONS:
        return this.adEvents.removeListener(AdEventType.AD_COMPANIONS, listener);
      case AD_LOADED:
        return this.adEvents.removeListener(AdEventType.AD_LOADED, listener);
      case AD_LOADED_XML:
        return this.adEvents.removeListener(AdEventType.AD_LOADED_XML, listener);
      case AD_COMPLETE:
        return this.adEvents.removeListener(AdEventType.AD_COMPLETE, listener);
      case AD_ERROR:
        return this.adEvents.removeListener(AdEventType.AD_ERROR, listener);
      case AD_WARNING:
        return this.adEvents.removeListener(AdEventType.AD_WARNING, listener);
      case AD_IMPRESSION:
        return this.adEvents.removeListener(AdEventType.AD_IMPRESSION, listener);
      case AD_META:
        return this.adEvents.removeListener(AdEventType.AD_META, listener);
      case AD_PAUSE:
        return this.adEvents.removeListener(AdEventType.AD_PAUSE, listener);
      case AD_PLAY:
        return this.adEvents.removeListener(AdEventType.AD_PLAY, listener);
      case AD_REQUEST:
        return this.adEvents.removeListener(AdEventType.AD_REQUEST, listener);
      case AD_SCHEDULE:
        return this.adEvents.removeListener(AdEventType.AD_SCHEDULE, listener);
      case AD_SKIPPED:
        return this.adEvents.removeListener(AdEventType.AD_SKIPPED, listener);
      case AD_STARTED:
        return this.adEvents.removeListener(AdEventType.AD_STARTED, listener);
      case AD_TIME:
        return this.adEvents.removeListener(AdEventType.AD_TIME, listener);
      case RELATED_OPEN:
        return this.relatedEvents.removeListener(RelatedEventType.OPEN, listener);
      case RELATED_CLOSE:
        return this.relatedEvents.removeListener(RelatedEventType.CLOSE, listener);
      case RELATED_PLAY:
        return this.relatedEvents.removeListener(RelatedEventType.PLAY, listener);
      case BEFORE_PLAY:
        // The pre-play and pre-complete events are owned by the ad dispatcher, not by the playback
        // dispatcher.
        return this.adEvents.removeListener(AdEventType.BEFORE_PLAY, listener);
      case BEFORE_COMPLETE:
        return this.adEvents.removeListener(AdEventType.BEFORE_COMPLETE, listener);
      case AD_VIEWABLE_IMPRESSION:
        return this.adEvents.removeListener(AdEventType.AD_VIEWABLE_IMPRESSION, listener);
      default:
        return false;
    }
  }

  @Override
  public boolean addListeners(EventListener listener, EventType... events) {
    boolean success = true;
    EventType[] eventArray = events;
    int count = events.length;

    for (int index = 0; index < count; ++index) {
      EventType event = eventArray[index];
      if (!this.addListener(event, listener) || !success) {
        success = false;
      }
    }

    return success;
  }

  @Override
  public void setFullscreen(boolean fullscreen, boolean exitNativeFullscreen) {
    // The exit-native-fullscreen preference is passed on only when a custom fullscreen handler has
    // been set; without one it is dropped and only the fullscreen request below takes effect.
    FullscreenHandler handler = this.fullscreenController.fullscreenHandler;
    if (handler != null) {
      handler.setExitNativeFullscreen(exitNativeFullscreen);
    }

    // The fullscreen change itself is requested through the web bridge, not applied to the view
    // here.
    this.controlsState.setFullscreen(fullscreen);
  }

  @Override
  public double getDuration() {
    return this.playerState.duration;
  }

  @Override
  public double getPosition() {
    return this.playerState.position;
  }

  @Override
  public PlayerState getState() {
    // All these getters return the last values stored in the state holder, not values queried live
    // from the media engine.
    return this.playerState.state;
  }

  @Override
  public void setPlaybackVolume(int volumePercent) {
    this.volumeController.setVolume(volumePercent);
  }

  @Override
  public boolean isPlaying() {
    return this.playerState.playing;
  }

  @Override
  public int getCurrentLevel() {
    return this.playerState.currentLevel;
  }

  @Override
  public void setFullscreenHandler(FullscreenHandler handler) {
    this.fullscreenController.setFullscreenHandler(handler);
  }

  @Override
  public void setConfig(PlayerConfig playerConfig) {
    // After onDestroy nothing is applied, which also covers the stop path that reloads the config.
    if (this.destroyed) {
      return;
    }
    // The builder starts as a copy of the given config so only the media ID may change before
    // building.
    PlayerConfig.Builder builder = new PlayerConfig.Builder(playerConfig);
    String mediaId = playerConfig.getMediaId();
    // Only 8-character alphanumeric IDs are kept; any other ID is cleared and reported
    if (!TextUtils.isEmpty(mediaId)) {
      // Example: "abcd1234" has eight alphanumeric characters and is kept; "abc-1234" fails the
      // pattern and "abc123" fails the length, so both are cleared and logged as warnings. A null
      // or empty ID skips this block and is left as it is.
      if (mediaId != null && mediaId.matches("^[a-zA-Z0-9]*$") && mediaId.length() == 8) {
        builder.mediaId(mediaId);
      } else {
        String message =
            mediaId
                + " is an invalid ID string. JW Platform requires IDs to be 8-character alphanumerics only.";
        builder.mediaId(null);
        this.logger.warn(message);
      }
    }

    PlayerConfig config = builder.build();
    // The built config is passed through a fresh builder once more, and that result is what gets
    // stored and distributed.
    config = new PlayerConfig.Builder(config).build();
    // The config is stored in the state holder before the UI and web bridge see it, so getConfig
    // already returns it while they update.
    this.playerState.config = config;
    UiController controller = this.uiController;
    controller.componentManager.updateConfig(config);
    // The UI state takes its UI config from the new config's UI settings before the views are
    // refreshed, so updateViews sees the new values.
    controller.uiState.uiConfig = config.getUiSettings().getUiConfig();
    controller.updateViews();
    // The web player is set up last, after the native UI has been updated with the same config.
    this.controlsState.setup(config);
  }

  @Override
  public void seek(double position) {
    // When seeking is disabled the call is silently ignored; no event or error is raised.
    if (!this.playerState.seekDisabled) {
      this.playbackController.seek(position);
    }
  }

  @Override
  public double getBufferPercentage() {
    return this.playerState.bufferPercentage;
  }

  @Override
  public void onDestroy() {
    // Marking destroyed first makes any setConfig that runs during or after teardown a no-op.
    this.destroyed = true;
    // The background-state refresh is posted, so it runs on the handler after this method
    // finishes.
    this.scheduleRefresh();
    // Undoes the two registrations made in onResume.
    this.playerController.unregister(this.lifecycleEvents);
    this.playerController.unregister(this.viewableEvents);
    UiComponentManager uiGroups = this.uiController.componentManager;
    // Every UI component is released before the map is cleared, so no component stays reachable
    // without having been released.
    Iterator iterator = ((Collection) uiGroups.componentsByGroup.values()).iterator();

    while (iterator.hasNext()) {
      ControlsBoundComponent component = (ControlsBoundComponent) iterator.next();
      component.release();
    }

    uiGroups.componentsByGroup.clear();
    AnalyticsBridge analyticsBridge = this.analyticsController;
    // Detaches the analytics listener before removing the bridge as an observer and clearing its
    // source, session and listener references.
    analyticsBridge.detach();
    analyticsBridge.analyticsSource.removeObserver(analyticsBridge);
    analyticsBridge.analyticsSource = null;
    analyticsBridge.session = null;
    analyticsBridge.analyticsListener = null;
  }

  @Override
  public void onPause() {
    // Viewability listeners keep running while the app is backgrounded; they pause only for a
    // foreground pause.
    if (!this.isBackgrounded()) {
      Iterator iterator = this.listeners.iterator();

      while (iterator.hasNext()) {
        ViewabilityListener listener = (ViewabilityListener) iterator.next();
        listener.pause();
      }
    }
  }

  public boolean isBackgrounded() {
    return this.backgroundState.isInBackground();
  }

  @Override
  public void onResume() {
    // Registers the same two buses that onDestroy unregisters, then resumes every viewability
    // listener.
    this.playerController.register(this.lifecycleEvents);
    this.playerController.register(this.viewableEvents);
    Iterator iterator = this.listeners.iterator();

    while (iterator.hasNext()) {
      ViewabilityListener listener = (ViewabilityListener) iterator.next();
      listener.resume();
    }
  }

  @Override
  public List getCaptionsList() {
    return this.playerState.captionsList;
  }

  @Override
  public PlaylistItem getPlaylistItem() {
    return this.playerState.playlistItem;
  }

  @Override
  public void pause() {
    this.playbackController.pause();
  }

  @Override
  public void play() {
    this.playbackController.play();
  }

  @Override
  public void playAd(String... tags) {
    // Ads are only requested when the current config has an advertising config; otherwise a
    // warning is logged and no script runs.
    if (this.playerState.config.getAdvertisingConfig() != null) {
      InstreamAdBridge instreamBridge = this.javascriptBridge;
      // The tags are serialized as a JSON array to form the script argument: tags "t1" and "t2"
      // produce playerInstance.playAd(["t1","t2"]); and no tags produce
      // playerInstance.playAd([]);.
      JSONArray jsonArray = new JSONArray();
      String[] tagArray = tags;
      int tagCount = tags.length;

      for (int i = 0; i < tagCount; ++i) {
        String tag = tagArray[i];
        jsonArray.put(tag);
      }

      String statement = String.format("playerInstance.playAd(%s);", jsonArray);
      // The script runs through the web bridge tagged with the ads licensed feature.
      instreamBridge.bridge.runScript(statement, LicensedFeature.ADS);
    } else {
      Log.w("JWPlayer", "Cannot play ad: Advertising config is null.");
    }
  }

  @Override
  public List getPlaylist() {
    return this.playerState.playlist;
  }

  /**
   * Queues refresh on the handler and returns true without waiting for it to run.
   */
  public boolean scheduleRefresh() {
    this.handler.post(() -> {
      this.refresh();
    });
    return true;
  }

  @Override
  public void stop() {
    // Only the IMA DAI ad client takes the reload branch; every other client stops through the
    // playback controller and resets the UI.
    if (this.playerState.adClient == AdClient.IMA_DAI) {
      // IMA DAI playback is stopped by reloading the current config
      PlayerConfig config =
          (new PlayerConfig.Builder(this.getConfig())).currentLevel(this.getCurrentLevel()).build();
      this.setConfig(config);
    } else {
      this.playbackController.stop();
      // Each UI group may be absent from the component map, so each lookup is null-checked before
      // it is used.
      UiComponentManager uiGroups = this.uiGroups;
      MediaInfoViewModel overlay =
          (MediaInfoViewModel) uiGroups.componentsByGroup.get(UiGroup.OVERLAY);
      if (overlay != null) {
        // The overlay is re-enabled so media info shows again after stopping.
        overlay.setEnabled(true);
      }

      ControlBarViewModel controlBar =
          (ControlBarViewModel) uiGroups.componentsByGroup.get(UiGroup.CONTROLBAR);
      if (controlBar != null) {
        controlBar.resetPlayback();
      }

      PlaybackViewModel centerControls =
          (PlaybackViewModel) uiGroups.componentsByGroup.get(UiGroup.CENTER_CONTROLS);
      if (centerControls != null) {
        centerControls.resetState();
      }
    }
  }

  public PlayerConfig getConfig() {
    return this.playerState.config;
  }

  private void refresh() {
    // Both arguments are passed as null; the background state works out the current state itself.
    this.backgroundState.refreshState(null, null);
  }

  @Override
  public boolean addListener(EventType event, EventListener listener) {
    switch (event) {
      case CAPTIONS_CHANGED:
        return this.captionsEvents.addListener(CaptionsEventType.CAPTIONS_CHANGED, listener);
      case META:
        return this.metadataEvents.addListener(MetadataEventType.META, listener);
      case METADATA_CUE_PARSED:
        return this.metadataEvents.addListener(MetadataEventType.METADATA_CUE_PARSED, listener);
      case BUFFER_CHANGE:
        return this.captionEvents.addListener(BufferEventType.BUFFER_CHANGE, listener);
      case CONTROLS:
        return this.controlsEvents.addListener(ControlsEventType.CONTROLS, listener);
      case CONTROLBAR_VISIBILITY:
        return this.controlsEvents.addListener(ControlsEventType.CONTROLBAR_VISIBILITY, listener);
      case PLAYLIST_COMPLETE:
        return this.playlistEvents.addListener(PlaylistEventType.PLAYLIST_COMPLETE, listener);
      case COMPLETE:
        return this.playbackEvents.addListener(PlaybackEventType.COMPLETE, listener);
      case DISPLAY_CLICK:
        return this.controlsEvents.addListener(ControlsEventType.DISPLAY_CLICK, listener);
      case FIRST_FRAME:
        return this.playbackEvents.addListener(PlaybackEventType.FIRST_FRAME, listener);
      case PLAYBACK_RATE_CHANGED:
        return this.playbackEvents.addListener(PlaybackEventType.PLAYBACK_RATE_CHANGED, listener);
      case VIEWABLE:
        return this.viewableEvents.addListener(ViewableEventType.VIEWABLE, listener);
      case IN_PLAYLIST_TIMED_METADATA:
        // The cast to the timed-metadata listener interface fails with a ClassCastException if the
        // listener does not implement it.
        InPlaylistMetadataEvents timedMetadataEvents = this.inPlaylistMetadataEvents;
        VideoPlayerEvents.OnInPlaylistTimedMetadataListener timedMetadataListener =
            (VideoPlayerEvents.OnInPlaylistTimedMetadataListener) listener;
        return timedMetadataEvents.listeners.add(timedMetadataListener);
      case EVENT_MESSAGE_METADATA:
        android.support.v4.media.a_2.a(listener);
        // These two metadata kinds are added directly to their owners' listener collections
        // instead of going through a dispatcher.
        return ((Collection) this.eventMessageEvents.listeners).add(listener);
      case EXTERNAL_METADATA:
        android.support.v4.media.a_2.a(listener);
        return ((Collection) this.playlistController.listeners).add(listener);
      case PIP_OPEN:
        return this.pipEvents.addListener(PipEventType.OPEN, listener);
      case PIP_CLOSE:
        return this.pipEvents.addListener(PipEventType.CLOSE, listener);
      case READY:
        return this.readyEvents.addListener(PlayerEventType.READY, listener);
      case SETUP_ERROR:
        return this.readyEvents.addListener(PlayerEventType.SETUP_ERROR, listener);
      case PLAYLIST:
        return this.playlistEvents.addListener(PlaylistEventType.PLAYLIST, listener);
      case PLAYLIST_ITEM:
        return this.playlistEvents.addListener(PlaylistEventType.PLAYLIST_ITEM, listener);
      case SEEKED:
        return this.seekEvents.addListener(SeekEventType.SEEKED, listener);
      case PLAY:
        return this.playbackEvents.addListener(PlaybackEventType.PLAY, listener);
      case PAUSE:
        return this.playbackEvents.addListener(PlaybackEventType.PAUSE, listener);
      case BUFFER:
        return this.playbackEvents.addListener(PlaybackEventType.BUFFER, listener);
      case IDLE:
        return this.playbackEvents.addListener(PlaybackEventType.IDLE, listener);
      case WARNING:
        return this.playbackEvents.addListener(PlaybackEventType.WARNING, listener);
      case ERROR:
        return this.playbackEvents.addListener(PlaybackEventType.ERROR, listener);
      case SEEK:
        return this.seekEvents.addListener(SeekEventType.SEEK, listener);
      case TIME:
        return this.seekEvents.addListener(SeekEventType.TIME, listener);
      case FULLSCREEN:
        // Fullscreen listeners are keyed by a UI event type on the fullscreen bus.
        return this.fullscreenEvents.addListener(UiEventType.FULLSCREEN, listener);
      case CAST:
        return this.castEvents.addListener(CastEventType.CAST, listener);
      case LEVELS:
        return this.levelsEvents.addListener(LevelsEventType.LEVELS, listener);
      case CAPTION_TEXT:
        return this.captionsEvents.addListener(CaptionsEventType.CAPTION_TEXT, listener);
      case CAPTIONS_LIST:
        return this.captionsEvents.addListener(CaptionsEventType.CAPTIONS_LIST, listener);
      case LEVELS_CHANGED:
        return this.levelsEvents.addListener(LevelsEventType.LEVELS_CHANGED, listener);
      case VISUAL_QUALITY:
        return this.levelsEvents.addListener(LevelsEventType.VISUAL_QUALITY, listener);
      case AUDIO_TRACKS:
        return this.audioTrackEvents.addListener(AudioEventType.AUDIO_TRACKS, listener);
      case MUTE:
        return this.volumeEvents.addListener(MuteVolumeEventType.MUTE, listener);
      case VOLUME:
        return this.volumeEvents.addListener(MuteVolumeEventType.VOLUME, listener);
      case AUDIO_TRACK_CHANGED:
        return this.audioTrackEvents.addListener(AudioEventType.AUDIO_TRACK_CHANGED, listener);
      case AD_BREAK_START:
        return this.adEvents.addListener(AdEventType.AD_BREAK_START, listener);
      case AD_BREAK_END:
        return this.adEvents.addListener(AdEventType.AD_BREAK_END, listener);
      case AD_BREAK_IGNORED:
        return this.adEvents.addListener(AdEventType.AD_BREAK_IGNORED, listener);
      case AD_CLICK:
        return this.adEvents.addListener(AdEventType.AD_CLICK, listener);
      case AD_COMPANIONS:
        return this.adEvents.addListener(AdEventType.AD_COMPANIONS, listener);
      case AD_LOADED:
        return this.adEvents.addListener(AdEventType.AD_LOADED, listener);
      case AD_LOADED_XML:
        return this.adEvents.addListener(AdEventType.AD_LOADED_XML, listener);
      case AD_COMPLETE:
        return this.adEvents.addListener(AdEventType.AD_COMPLETE, listener);
      case AD_ERROR:
        return this.adEvents.addListener(AdEventType.AD_ERROR, listener);
      case AD_WARNING:
        return this.adEvents.addListener(AdEventType.AD_WARNING, listener);
      case AD_IMPRESSION:
        return this.adEvents.addListener(AdEventType.AD_IMPRESSION, listener);
      case AD_META:
        return this.adEvents.addListener(AdEventType.AD_META, listener);
      case AD_PAUSE:
        return this.adEvents.addListener(AdEventType.AD_PAUSE, listener);
      case AD_PLAY:
        return this.adEvents.addListener(AdEventType.AD_PLAY, listener);
      case AD_REQUEST:
        return this.adEvents.addListener(AdEventType.AD_REQUEST, listener);
      case AD_SCHEDULE:
        return this.adEvents.addListener(AdEventType.AD_SCHEDULE, listener);
      case AD_SKIPPED:
        return this.adEvents.addListener(AdEventType.AD_SKIPPED, listener);
      case AD_STARTED:
        return this.adEvents.addListener(AdEventType.AD_STARTED, listener);
      case AD_TIME:
        return this.adEvents.addListener(AdEventType.AD_TIME, listener);
      case RELATED_OPEN:
        return this.relatedEvents.addListener(RelatedEventType.OPEN, listener);
      case RELATED_CLOSE:
        return this.relatedEvents.addListener(RelatedEventType.CLOSE, listener);
      case RELATED_PLAY:
        return this.relatedEvents.addListener(RelatedEventType.PLAY, listener);
      case BEFORE_PLAY:
        // As in removeListener, the pre-play and pre-complete events go to the ad dispatcher.
        return this.adEvents.addListener(AdEventType.BEFORE_PLAY, listener);
      case BEFORE_COMPLETE:
        return this.adEvents.addListener(AdEventType.BEFORE_COMPLETE, listener);
      case AD_VIEWABLE_IMPRESSION:
        return this.adEvents.addListener(AdEventType.AD_VIEWABLE_IMPRESSION, listener);
      default:
        return false;
    }
  }
}
