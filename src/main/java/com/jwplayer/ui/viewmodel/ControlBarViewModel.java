/*
 * Keeps the control bar's state in LiveData values for views to observe, by listening to player,
 * playlist, seek, caption, buffer, ad, cue and related-content events and turning each into value
 * updates. onConfigured registers this object with its dispatchers and seeds the starting values;
 * unregister removes the same registrations, and release then drops the dispatcher references, so
 * unregister has to run before release. Time and seek events go through updateTime, which sets
 * live, DVR or VOD mode, position and the live-edge flag. Play, pause, buffer, ad and
 * playing-state changes decide through setEnabled and isIdle whether the controls are enabled.
 * User actions go out through playbackController, settingsMenu, playerModel and a JSON message on
 * jsBridge, and the flags adPlaying, firstFrameReceived and hasError plus the playlist counters
 * are shared between the handlers.
 */
package com.jwplayer.ui.viewmodel;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.jwplayer.playerevents.internal.events.InternalEventType;
import com.jwplayer.playerevents.internal.events.InternalPlayerEvents;
import com.jwplayer.playerevents.SeekRangeEvent;
import com.jwplayer.pub.api.JWPlayer;
import com.jwplayer.pub.api.PlayerState;
import com.jwplayer.pub.api.configuration.PlayerConfig;
import com.jwplayer.pub.api.events.AdBreakEndEvent;
import com.jwplayer.pub.api.events.AdBreakStartEvent;
import com.jwplayer.pub.api.events.BufferChangeEvent;
import com.jwplayer.pub.api.events.BufferEvent;
import com.jwplayer.pub.api.events.CaptionsChangedEvent;
import com.jwplayer.pub.api.events.CaptionsListEvent;
import com.jwplayer.pub.api.events.ErrorEvent;
import com.jwplayer.pub.api.events.FirstFrameEvent;
import com.jwplayer.pub.api.events.FullscreenEvent;
import com.jwplayer.pub.api.events.MuteEvent;
import com.jwplayer.pub.api.events.PauseEvent;
import com.jwplayer.pub.api.events.PlayEvent;
import com.jwplayer.pub.api.events.PlaybackRateChangedEvent;
import com.jwplayer.pub.api.events.PlaylistCompleteEvent;
import com.jwplayer.pub.api.events.PlaylistEvent;
import com.jwplayer.pub.api.events.PlaylistItemEvent;
import com.jwplayer.pub.api.events.ReadyEvent;
import com.jwplayer.pub.api.events.SeekEvent;
import com.jwplayer.pub.api.events.SeekedEvent;
import com.jwplayer.pub.api.events.SetupErrorEvent;
import com.jwplayer.pub.api.events.TimeEvent;
import com.jwplayer.pub.api.events.listeners.AdvertisingEvents;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents;
import com.jwplayer.pub.api.media.captions.Caption;
import com.jwplayer.pub.api.media.captions.CaptionType;
import com.jwplayer.pub.api.media.markers.CueMarker;
import com.jwplayer.pub.api.ui.models.SeekRange;
import com.jwplayer.thumbnails.ThumbnailPreviewLoader;
import com.jwplayer.ui.CastView;
import com.jwplayer.ui.UiComponentManager;
import com.jwplayer.ui.state.StreamType;
import com.jwplayer.ui.state.UiStateTracker;
import com.jwplayer.ui.surface.SurfaceHelper;
import com.jwplayer.webbridge.PlayerControls;
import com.jwplayer.webbridge.SubtitlesTrackSelector;
import com.longtailvideo.jwplayer.bridge.PlayerStateHolder;
import com.longtailvideo.jwplayer.bridge.WebPlayerBridge;
import com.longtailvideo.jwplayer.bridge.events.CueEvents;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.BufferEventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.CaptionsEventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.ComponentContext;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.EventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.FullscreenEventBus;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.PlaybackEventBus;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.PlayerEventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.PlaylistEventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.SeekRangeEventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.VideoEventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.VolumeEventDispatcher;
import com.longtailvideo.jwplayer.events.types.AdEventType;
import com.longtailvideo.jwplayer.events.types.BufferEventType;
import com.longtailvideo.jwplayer.events.types.CaptionsEventType;
import com.longtailvideo.jwplayer.events.types.MuteVolumeEventType;
import com.longtailvideo.jwplayer.bridge.events.types.PlayerEventType;
import com.longtailvideo.jwplayer.events.types.PlaylistEventType;
import com.longtailvideo.jwplayer.bridge.events.types.SeekEventType;
import com.longtailvideo.jwplayer.events.types.UiEventType;
import com.longtailvideo.jwplayer.bridge.events.types.VideoEventType;
import com.longtailvideo.jwplayer.bridge.senders.ControlsEventSender;
import com.longtailvideo.jwplayer.player.PlaylistController;
import com.longtailvideo.jwplayer.related.RelatedController;
import com.longtailvideo.jwplayer.related.events.DiscoveryPlaylistEvent;
import com.longtailvideo.jwplayer.related.events.ItemListEvent;
import com.longtailvideo.jwplayer.utils.ValueDefaults;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements one listener interface per event it handles; each interface only takes effect once
 * onConfigured has added this object to the matching dispatcher.
 */
public class ControlBarViewModel extends SubmenuBase implements InternalPlayerEvents.OnSeekRangeListener,
        JWPlayer.PlayerInitializationListener,
        AdvertisingEvents.OnAdBreakEndListener,
        AdvertisingEvents.OnAdBreakStartListener,
        VideoPlayerEvents.OnBufferChangeListener,
        VideoPlayerEvents.OnBufferListener,
        VideoPlayerEvents.OnCaptionsChangedListener,
        VideoPlayerEvents.OnCaptionsListListener,
        VideoPlayerEvents.OnErrorListener,
        VideoPlayerEvents.OnFirstFrameListener,
        VideoPlayerEvents.OnFullscreenListener,
        VideoPlayerEvents.OnMuteListener,
        VideoPlayerEvents.OnPauseListener,
        VideoPlayerEvents.OnPlayListener,
        VideoPlayerEvents.OnPlaybackRateChangedListener,
        VideoPlayerEvents.OnPlaylistCompleteListener,
        VideoPlayerEvents.OnPlaylistItemListener,
        VideoPlayerEvents.OnPlaylistListener,
        VideoPlayerEvents.OnReadyListener,
        VideoPlayerEvents.OnSeekListener,
        VideoPlayerEvents.OnSeekedListener,
        VideoPlayerEvents.OnSetupErrorListener,
        VideoPlayerEvents.OnTimeListener,
        CueEvents.OnCuesListener,
        RelatedController.ItemObserver {
    /**
     * Channel for messages to the web player; setControlBarVisibility is the only method here that
     * sends on it.
     */
    public final ControlsEventSender jsBridge;
    public VideoEventDispatcher videoEvents;
    public PlaylistEventDispatcher playlistEvents;
    public VolumeEventDispatcher muteEvents;
    public FullscreenEventBus fullscreenEvents;
    public PlaybackEventBus seekEvents;
    public CaptionsEventDispatcher captionEvents;
    public BufferEventDispatcher bufferEvents;
    public PlayerEventDispatcher setupEvents;
    public WebPlayerBridge playerModel;
    public SubtitlesTrackSelector subtitlesSelector;
    public Handler mainHandler;
    public EventDispatcher adEvents;
    public UiComponentManager.PlaylistToggle displayControl;
    public UiComponentManager.ChaptersCallbacks uiModel;
    public UiComponentManager.SettingsMenuCallbacks settingsMenu;
    public SeekRangeEventDispatcher seekRangeEvents;
    /**
     * Its getAnyGroupActive LiveData drives controlsVisible through controlsVisibilityObserver.
     */
    public PlayerUiViewModel timeModel;

    public final PlayerControls playbackController;
    public PlaylistController playerHost;
    public RelatedController eventRegistry;
    public ThumbnailPreviewLoader configReader;

    public AdControlsViewModel playbackModel;

    public final SurfaceHelper surfaceHelper;
    /**
     * Assigned from playerModel.stateHolder in the constructor, not from the stateHolder argument
     * that goes to the superclass; isIdle, updateControlBarVisibility and onPlayingChanged read
     * state and flags from it.
     */
    public PlayerStateHolder stateModel;

    public MutableLiveData position;
    public MutableLiveData duration;
    public MutableLiveData muted;
    public MutableLiveData captionsAvailable;
    public MutableLiveData captionsActive;
    public MutableLiveData title;
    public MutableLiveData description;
    public MutableLiveData controlsVisible;

    public MutableLiveData isLive;
    public MutableLiveData isDvr;
    public MutableLiveData streamType;
    public MutableLiveData atLiveEdge;
    public MutableLiveData hasPlaylist;
    public MutableLiveData castConnected;
    public MutableLiveData castAvailable;
    public MutableLiveData nextButtonEnabled;
    public MutableLiveData nextEnabled;
    public MutableLiveData fullscreen;

    public MutableLiveData bufferPercent;

    public MutableLiveData cueMarkers;
    public MutableLiveData thumbnailsAvailable;
    public MutableLiveData playlistVisible;
    public MutableLiveData captionTracks;
    public MutableLiveData playbackRate;
    public MutableLiveData seekRange;
    public MutableLiveData errorShown;
    public MutableLiveData scrubbing;

    /**
     * Read from the player config in onConfigured; nothing in this class reads it afterwards.
     */
    public boolean controlBarVisible;
    public boolean autoHide;
    /**
     * Set true by onError and cleared by onPlaylistItem, so a new item starts without the error
     * mark.
     */
    public boolean hasError = false;
    /**
     * Set by onAdBreakStart and by resetPlayback, and cleared only in onPlay, which then
     * re-enables the controls; while it is true, onBuffer keeps the controls disabled.
     */
    public boolean adPlaying = false;
    /**
     * Compared with the index of the next playlist item event to decide whether position and
     * duration are reset, and used by updateNextEnabled.
     */
    public int playlistIndex = 0;
    public int playlistSize = 0;
    /**
     * Count taken from caption events; hasCaptionTracks and updateCaptionsDisabled treat zero as
     * no captions.
     */
    public int captionsCount = 0;
    public boolean captionsDisabled = false;

    public JWPlayer player;

    /**
     * Gates updateControlBarVisibility while buffering: before the first frame a BUFFERING state
     * blocks visibility changes, after it buffering no longer does.
     */
    public boolean firstFrameReceived = false;

    /**
     * Kept as one instance in a field so the same object that observeForever adds can later be
     * passed to removeObserver in unregister; a new method reference each time would not match.
     */
    private final Observer<Boolean> controlsVisibilityObserver = this::setControlsVisible;

    public ControlBarViewModel(Handler mainHandler,
                               UiStateTracker state,
                               WebPlayerBridge playerModel,
                               PlayerControls playbackController,
                               PlaylistController playerHost,
                               RelatedController eventRegistry,
                               PlayerEventDispatcher setupEvents,
                               VideoEventDispatcher videoEvents,
                               PlaylistEventDispatcher playlistEvents,
                               VolumeEventDispatcher muteEvents,
                               FullscreenEventBus fullscreenEvents,
                               PlaybackEventBus seekEvents,
                               CaptionsEventDispatcher captionEvents,
                               BufferEventDispatcher bufferEvents,
                               ComponentContext context,
                               ControlsEventSender jsBridge,
                               EventDispatcher adEvents,
                               UiComponentManager.PlaylistToggle displayControl,
                               UiComponentManager.SettingsMenuCallbacks settingsMenu,
                               PlayerUiViewModel timeModel,
                               CastView castView,
                               CastView uiRegistry,
                               ThumbnailPreviewLoader configReader,
                               AdControlsViewModel playbackModel,
                               SeekRangeEventDispatcher seekRangeEvents,
                               PlayerStateHolder stateHolder,
                               UiComponentManager.ChaptersCallbacks uiModel,
                               SubtitlesTrackSelector subtitlesSelector,
                               SurfaceHelper surfaceHelper) {
        // uiRegistry and castView are both CastView arguments passed on to the superclass; the
        // superclass's uiRegistry is the one this class later reads for locked, overlayVisible and
        // loading.
        super(context, uiRegistry, state, castView, stateHolder);
        this.videoEvents = videoEvents;
        this.playlistEvents = playlistEvents;
        this.muteEvents = muteEvents;
        this.fullscreenEvents = fullscreenEvents;
        this.seekEvents = seekEvents;
        this.captionEvents = captionEvents;
        this.bufferEvents = bufferEvents;
        this.setupEvents = setupEvents;
        this.jsBridge = jsBridge;
        this.adEvents = adEvents;
        this.playerModel = playerModel;
        this.stateModel = playerModel.stateHolder;
        this.playbackController = playbackController;
        this.playerHost = playerHost;
        this.eventRegistry = eventRegistry;
        this.displayControl = displayControl;
        this.settingsMenu = settingsMenu;
        this.timeModel = timeModel;
        this.mainHandler = mainHandler;
        this.configReader = configReader;
        this.playbackModel = playbackModel;
        this.seekRangeEvents = seekRangeEvents;
        this.uiModel = uiModel;
        this.subtitlesSelector = subtitlesSelector;
        this.surfaceHelper = surfaceHelper;

        // The LiveData objects are created empty here and get their first values only in
        // onConfigured; getValue before that returns null, which the ValueDefaults calls elsewhere
        // turn into zero or false.
        position = new MutableLiveData();
        duration = new MutableLiveData();
        muted = new MutableLiveData();
        captionsAvailable = new MutableLiveData();
        captionsActive = new MutableLiveData();
        controlsVisible = new MutableLiveData();
        isLive = new MutableLiveData();
        isDvr = new MutableLiveData();
        streamType = new MutableLiveData();
        atLiveEdge = new MutableLiveData();
        hasPlaylist = new MutableLiveData();
        castConnected = new MutableLiveData();
        castAvailable = new MutableLiveData();
        nextButtonEnabled = new MutableLiveData();
        nextEnabled = new MutableLiveData();
        fullscreen = new MutableLiveData();
        bufferPercent = new MutableLiveData();
        cueMarkers = new MutableLiveData();
        thumbnailsAvailable = new MutableLiveData();
        playlistVisible = new MutableLiveData();
        captionTracks = new MutableLiveData();
        playbackRate = new MutableLiveData();
        seekRange = new MutableLiveData();
        errorShown = new MutableLiveData();
        scrubbing = new MutableLiveData();
        title = new MutableLiveData();
        description = new MutableLiveData();
    }

    /**
     * Drops the dispatcher and controller references; unregister and onConfigured dereference
     * these fields, so neither can run after release.
     */
    @Override
    public final void release() {
        super.release();

        videoEvents = null;
        playlistEvents = null;
        muteEvents = null;
        seekEvents = null;
        captionEvents = null;
        bufferEvents = null;
        setupEvents = null;
        adEvents = null;
        seekRangeEvents = null;
        playerModel = null;
        subtitlesSelector = null;
        playerHost = null;
        eventRegistry = null;
    }

    /**
     * Registers for all handled events and then seeds the LiveData values; listeners are added
     * before the values are set, so a handler called during setup may be overwritten by the
     * seeding that follows.
     */
    @Override
    public final void onConfigured(PlayerConfig playerConfig) {
        super.onConfigured(playerConfig);

        title.setValue("");
        description.setValue("");
        // eventRegistry reports related-content loads through onMetadataLoaded and
        // onPlaylistLoaded, which can turn hasPlaylist on.
        eventRegistry.addObserver(this);

        setupEvents.addListener(PlayerEventType.SETUP_ERROR, this);
        setupEvents.addListener(PlayerEventType.READY, this);
        videoEvents.addListener(VideoEventType.FIRST_FRAME, this);
        videoEvents.addListener(VideoEventType.PLAYBACK_RATE_CHANGED, this);
        videoEvents.addListener(VideoEventType.PLAY, this);
        videoEvents.addListener(VideoEventType.BUFFER, this);
        videoEvents.addListener(VideoEventType.PAUSE, this);
        videoEvents.addListener(VideoEventType.ERROR, this);

        playlistEvents.addListener(PlaylistEventType.PLAYLIST_ITEM, this);
        playlistEvents.addListener(PlaylistEventType.PLAYLIST, this);
        playlistEvents.addListener(PlaylistEventType.PLAYLIST_COMPLETE, this);

        muteEvents.addListener(MuteVolumeEventType.MUTE, this);
        fullscreenEvents.addListener(UiEventType.FULLSCREEN, this);
        seekEvents.addListener(SeekEventType.SEEKED, this);
        seekEvents.addListener(SeekEventType.SEEK, this);
        seekEvents.addListener(SeekEventType.TIME, this);
        captionEvents.addListener(CaptionsEventType.CAPTIONS_LIST, this);
        captionEvents.addListener(CaptionsEventType.CAPTIONS_CHANGED, this);
        bufferEvents.addListener(BufferEventType.BUFFER_CHANGE, this);
        adEvents.addListener(AdEventType.AD_BREAK_START, this);
        adEvents.addListener(AdEventType.AD_BREAK_END, this);
        seekRangeEvents.addListener(InternalEventType.SEEK_RANGE, this);

        // The list from playerConfig.l() only decides hasPlaylist below: more than one entry means
        // true, null or a single entry means false.
        List playlistItems = playerConfig.l();

        duration.setValue(0.0);
        position.setValue(0.0);
        muted.setValue(playerConfig.g());
        captionsAvailable.setValue(false);
        captionsActive.setValue(false);
        controlsVisible.setValue(false);
        fullscreen.setValue(false);
        isLive.setValue(false);
        isDvr.setValue(false);
        hasPlaylist.setValue(playlistItems != null && playlistItems.size() > 1);
        castConnected.setValue(false);
        castAvailable.setValue(false);

        // Both flags come from the object returned by playerConfig.q(); the third value read from
        // it seeds nextButtonEnabled.
        controlBarVisible = playerConfig.q().p();
        autoHide = playerConfig.q().t();

        boolean showRelatedNext = playerConfig.q().y();

        nextButtonEnabled.setValue(showRelatedNext);
        // nextEnabled starts false and is recalculated by updateNextEnabled on fullscreen, pause
        // and play events.
        nextEnabled.setValue(false);

        // LiveData must be observed on the main thread
        if (Looper.myLooper() == Looper.getMainLooper()) {
            timeModel.getAnyGroupActive().observeForever(controlsVisibilityObserver);
        } else {
            // Posting to mainHandler moves the subscription onto the main thread, so it is added
            // after onConfigured returns rather than during it.
            mainHandler.post(() -> observeControlsVisibility(timeModel));
        }

        streamType.setValue(StreamType.UNKNOWN);
        // Adds this object to the cue listeners so onCuesReceived receives cue lists from the web
        // player.
        playerModel.cueEvents.listeners.add(this);

        captionTracks.setValue(null);
        playbackRate.setValue(null);
        captionsCount = 0;
    }

    /**
     * Removes the same set of registrations that onConfigured added, including the controls
     * visibility observer, so events stop reaching this object; it dereferences fields that
     * release nulls.
     */
    @Override
    public final void unregister() {
        super.unregister();

        setupEvents.removeListener(PlayerEventType.SETUP_ERROR, this);
        setupEvents.removeListener(PlayerEventType.READY, this);
        videoEvents.removeListener(VideoEventType.FIRST_FRAME, this);
        videoEvents.removeListener(VideoEventType.PLAYBACK_RATE_CHANGED, this);
        videoEvents.removeListener(VideoEventType.PLAY, this);
        videoEvents.removeListener(VideoEventType.BUFFER, this);
        videoEvents.removeListener(VideoEventType.PAUSE, this);
        videoEvents.removeListener(VideoEventType.ERROR, this);

        playlistEvents.removeListener(PlaylistEventType.PLAYLIST, this);
        playlistEvents.removeListener(PlaylistEventType.PLAYLIST_ITEM, this);
        playlistEvents.removeListener(PlaylistEventType.PLAYLIST_COMPLETE, this);

        muteEvents.removeListener(MuteVolumeEventType.MUTE, this);
        fullscreenEvents.removeListener(UiEventType.FULLSCREEN, this);
        seekEvents.removeListener(SeekEventType.SEEK, this);
        seekEvents.removeListener(SeekEventType.SEEKED, this);
        seekEvents.removeListener(SeekEventType.TIME, this);
        captionEvents.removeListener(CaptionsEventType.CAPTIONS_LIST, this);
        captionEvents.removeListener(CaptionsEventType.CAPTIONS_CHANGED, this);
        bufferEvents.removeListener(BufferEventType.BUFFER_CHANGE, this);
        adEvents.removeListener(AdEventType.AD_BREAK_START, this);
        adEvents.removeListener(AdEventType.AD_BREAK_END, this);
        seekRangeEvents.removeListener(InternalEventType.SEEK_RANGE, this);
        playerModel.cueEvents.listeners.remove(this);
        eventRegistry.removeObserver(this);
        timeModel.getAnyGroupActive().removeObserver(controlsVisibilityObserver);
    }

    /**
     * Stores the player reference; nothing else in this class reads it.
     */
    @Override
    public void onPlayerInitialized(JWPlayer player) {
        this.player = player;
    }

    @Override
    public void onSetupError(SetupErrorEvent setupErrorEvent) {
        showErrorState();
    }

    /**
     * Clearing firstFrameReceived means that after an error a BUFFERING state blocks
     * updateControlBarVisibility again until the next first frame.
     */
    @Override
    public void onError(ErrorEvent errorEvent) {
        firstFrameReceived = false;
        hasError = true;

        showErrorState();
    }

    /**
     * A ready player starts with the controls disabled and the ad flag set, so the first onPlay is
     * what enables them.
     */
    @Override
    public void onReady(ReadyEvent readyEvent) {
        resetPlayback();
    }

    @Override
    public void onBuffer(BufferEvent bufferEvent) {
        setEnabled(!adPlaying);
    }

    /**
     * Only acts when c() is not -1.0; the stored value is b() times c() divided by 100, truncated
     * and made non-negative. For example b() 50 and c() 20 give 10, and 33 with 10 gives 3.3,
     * stored as 3.
     */
    @Override
    public void onBufferChange(BufferChangeEvent bufferChangeEvent) {
        int intBufferAmount;

        if (bufferChangeEvent.c() != -1.0) {
            double bufferAmount = (bufferChangeEvent.b() * bufferChangeEvent.c()) / 100.0;
            intBufferAmount = Double.valueOf(bufferAmount).intValue();
            bufferPercent.setValue(Math.abs(intBufferAmount));
        }
    }

    @Override
    public void onTime(TimeEvent timeEvent) {
        updateTime(timeEvent.c(), timeEvent.b());
    }

    @Override
    public void onSeek(SeekEvent seekEvent) {
        updateScrubbing(true);
    }

    /**
     * The seeked event supplies only a position, so the last stored duration is reused; a null
     * duration becomes 0 and updateTime then treats the stream as VOD, while a stored -1 keeps it
     * live.
     */
    @Override
    public void onSeeked(SeekedEvent seekedEvent) {
        double duration = ValueDefaults.orZeroDouble((Double) this.duration.getValue());

        updateTime(seekedEvent.b(), duration);
        updateScrubbing(false);
        // Controls are enabled unconditionally after a seek, even while idle.
        setEnabled(true);
    }

    @Override
    public final void onSeekRange(SeekRangeEvent seekRangeEvent) {
        seekRange.setValue(seekRangeEvent.seekRange);
    }

    /**
     * Next is only offered in fullscreen, so a fullscreen change recalculates nextEnabled.
     */
    @Override
    public void onFullscreen(FullscreenEvent fullscreenEvent) {
        boolean isFullscreen = fullscreenEvent.b();
        fullscreen.setValue(isFullscreen);
        updateNextEnabled();
    }

    @Override
    public void onPlaylistComplete(PlaylistCompleteEvent playlistCompleteEvent) {
        setEnabled(!isIdle());
    }

    @Override
    public void onPause(PauseEvent pauseEvent) {
        setEnabled(!isIdle());
        updateNextEnabled();
    }

    /**
     * Tells uiRegistry whether cast is ready, and if an ad break or resetPlayback had set
     * adPlaying, clears it and enables the controls unless the player is idle.
     */
    @Override
    public void onPlay(PlayEvent playEvent) {
        this.uiRegistry.setActive(playerModel.isCastReady());
        updateNextEnabled();

        if (adPlaying) {
            adPlaying = false;
            setEnabled(!isIdle());
        }
    }

    /**
     * Clears cue markers, captions and the error state for the new item; position and duration are
     * zeroed only when the item index differs from the stored one, so restarting the same index
     * keeps the old values until the next time event.
     */
    @Override
    public void onPlaylistItem(PlaylistItemEvent playlistItemEvent) {
        Double lastDuration = 0.0;
        cueMarkers.setValue(new ArrayList<>());

        if (this.playlistIndex != playlistItemEvent.b()) {
            duration.setValue(lastDuration);
            position.setValue(lastDuration);
        }

        playlistIndex = playlistItemEvent.b();
        // 101 is the starting value; it becomes 103 when any caption of the item has type
        // THUMBNAILS.
        thumbnailsAvailable.setValue(101);
        List<Caption> captions = playlistItemEvent.c().p();
        if (captions != null) {
            for (Caption caption : captions) {
                if (caption.g().equals(CaptionType.THUMBNAILS)) {
                    thumbnailsAvailable.setValue(103);
                }
            }
        }

        captionTracks.setValue(null);
        captionsAvailable.setValue(false);
        controlsVisible.setValue(false);

        hasError = false;
        errorShown.setValue(false);

        // The playback rate is taken from the event's a() object rather than waiting for a rate
        // change event.
        playbackRate.setValue(playlistItemEvent.a().n());

        // Find thumbnails
        for (Caption item : captions != null ? captions : new ArrayList<Caption>()) {
            if (item.g() == CaptionType.THUMBNAILS) {
                thumbnailsAvailable.setValue(103);
            }
        }

        // orEmpty turns a missing title or description into an empty string so the views always
        // get a string.
        String titleValue = ValueDefaults.orEmpty(playlistItemEvent.c().o());
        String descValue = ValueDefaults.orEmpty(playlistItemEvent.c().b());

        title.setValue(titleValue);
        description.setValue(descValue);
    }

    /**
     * Related-content results can only switch hasPlaylist on; a null playlist leaves the current
     * value unchanged.
     */
    @Override
    public final void onMetadataLoaded(DiscoveryPlaylistEvent proc) {
        if (proc.playlist != null) {
            hasPlaylist.setValue(true);
        }
    }

    @Override
    public final void onPlaylistLoaded(ItemListEvent proc) {
        if (proc.items != null) {
            hasPlaylist.setValue(true);
        }
    }

    /**
     * Stores the item count for updateNextEnabled and sets hasPlaylist only for more than one
     * item; an empty or single-item playlist sets it false.
     */
    @Override
    public void onPlaylist(PlaylistEvent playlistEvent) {
        firstFrameReceived = false;
        playlistSize = playlistEvent.b().size();

        if (playlistEvent.b().size() > 1) {
            hasPlaylist.setValue(true);
        } else {
            hasPlaylist.setValue(false);
        }
    }

    @Override
    public void onAdBreakStart(AdBreakStartEvent adBreakStartEvent) {
        adPlaying = true;
    }

    /**
     * Unlike onPlay, this does not clear adPlaying; it only re-enables the controls unless the
     * player is idle.
     */
    @Override
    public void onAdBreakEnd(AdBreakEndEvent adBreakEndEvent) {
        setEnabled(!isIdle());
    }

    /**
     * captionsAvailable needs at least two entries in the list, so a list with one entry counts as
     * no captions. captionsActive is updated only in that case and depends on captionsCount from
     * c(), not on the list size.
     */
    @Override
    public void onCaptionsList(CaptionsListEvent captionsListEvent) {
        List<Caption> captionsList = captionsListEvent.b();

        captionTracks.setValue(captionsList);
        captionsCount = captionsListEvent.c();
        if (captionsList.size() >= 2) {
            captionsAvailable.setValue(true);
            captionsActive.setValue(hasCaptionTracks());
        } else {
            captionsAvailable.setValue(false);
        }
    }

    /**
     * captionsCount is replaced by b() from the event, and captionsActive follows whether it is
     * above zero.
     */
    @Override
    public void onCaptionsChanged(CaptionsChangedEvent captionsChangedEvent) {
        captionsCount = captionsChangedEvent.b();
        captionsActive.setValue(hasCaptionTracks());
    }

    /**
     * Marks the first frame after the cue request is sent, which from then on lets
     * updateControlBarVisibility act while buffering.
     */
    @Override
    public void onFirstFrame(FirstFrameEvent firstFrameEvent) {
        // Request the cue markers from the web player
        playerModel.webView.evaluateJS("WebResultHandler.getCues(JSON.stringify(playerInstance.getCues()));");
        firstFrameReceived = true;
    }

    @Override
    public void onPlaybackRateChanged(PlaybackRateChangedEvent event) {
        playbackRate.setValue(event.b());
    }

    /**
     * Copies the received list and rewrites any marker whose a() contains a percent sign into
     * seconds of the current duration. For example "25%" with a duration of 200 becomes "50.0";
     * c() is converted the same way only when it is present and also contains a percent sign.
     * Markers without a percent sign are kept as they are.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final void onCuesReceived(List metadata) {
        // A missing duration counts as 0, so percentage cues arriving before any time event all
        // end up at 0.0.
        double playerDuration = ValueDefaults.orZeroDouble((Double) getDuration().getValue());
        MutableLiveData cueMarkersResult = cueMarkers;
        List<CueMarker> cueMarkers = new ArrayList<>(metadata);
        // Percentage based cue times are converted to seconds
        for (int i = 0; i < cueMarkers.size(); i++) {
            CueMarker cueMarker = cueMarkers.get(i);
            if (cueMarker.a().contains("%")) {
                double startTime = (Double.parseDouble(cueMarker.a().replace("%", "")) * playerDuration) / 100.0;
                String endTime = cueMarker.c();
                if (endTime != null && endTime.contains("%")) {
                    endTime = String.valueOf((Double.parseDouble(cueMarker.c().replace("%", "")) * playerDuration) / 100.0);
                }
                // A new CueMarker is built because the converted times are passed as strings to
                // its constructor, keeping d() and b() unchanged.
                cueMarkers.set(i, new CueMarker(String.valueOf(startTime), endTime, cueMarker.d(), cueMarker.b()));
            }
        }
        cueMarkersResult.setValue(cueMarkers);
    }

    @Override
    public void onMute(MuteEvent muteEvent) {
        muted.setValue(muteEvent.b());
    }

    public LiveData<Integer> getThumbnailsAvailable() {
        return thumbnailsAvailable;
    }

    public LiveData<Double> getPosition() {
        return position;
    }

    public LiveData<Double> getDuration() {
        return duration;
    }

    public LiveData<List<Caption>> getCaptionTracks() {
        return captionTracks;
    }

    public LiveData<Integer> getBufferPercent() {
        return bufferPercent;
    }

    public LiveData<Boolean> getCaptionsAvailable() {
        return captionsAvailable;
    }

    public LiveData<Boolean> getCaptionsActive() {
        return captionsActive;
    }

    public LiveData<Boolean> getControlsVisible() {
        return controlsVisible;
    }

    public LiveData<Boolean> getLive() {
        return isLive;
    }

    public MutableLiveData<Boolean> getAtLiveEdge() {
        return atLiveEdge;
    }

    public LiveData<List<CueMarker>> getCueMarkers() {
        return cueMarkers;
    }

    /**
     * Chapter data is owned by uiModel; these three getters pass its LiveData through unchanged.
     */
    public LiveData getChapterList() {
        return uiModel.getChapterList();
    }

    public LiveData getCurrentChapter() {
        return uiModel.getCurrentChapter();
    }

    public LiveData getChaptersVisible() {
        return uiModel.getChaptersVisible();
    }

    public LiveData<Boolean> getHasPlaylist() {
        return hasPlaylist;
    }

    public LiveData<Boolean> getCastAvailable() {
        return castAvailable;
    }

    public LiveData<Boolean> getCastConnected() {
        return castConnected;
    }

    public LiveData<Boolean> getFullscreen() {
        return fullscreen;
    }

    public LiveData<Boolean> getNextButtonEnabled() {
        return nextButtonEnabled;
    }

    public LiveData<Boolean> getDvr() {
        return isDvr;
    }

    public LiveData<StreamType> getStreamType() {
        return streamType;
    }

    @Override
    public LiveData getStateLiveData() {
        return super.getStateLiveData();
    }

    public LiveData<Boolean> getPlaylistVisible() {
        return playlistVisible;
    }

    public MutableLiveData<Boolean> getErrorShown() {
        return errorShown;
    }

    public LiveData<Boolean> getScrubbing() {
        return scrubbing;
    }

    public LiveData<SeekRange> getSeekRange() {
        return seekRange;
    }

    public LiveData getPlaybackRate() {
        return playbackRate;
    }

    /**
     * Sends {"visible": enabled} to the web player as a controlbarVisibility message; it does not
     * change any LiveData here.
     */
    public void setControlBarVisibility(boolean enabled) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("visible", enabled);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        String json = obj.toString();
        jsBridge.trigger("controlbarVisibility", json);
    }

    /**
     * Visibility is changed only when none of the blocking conditions hold; when uiRegistry is
     * null those checks are skipped and the change always applies. Showing the controls also
     * restarts the auto-hide timer.
     */
    public void updateControlBarVisibility(boolean enabled) {
        // Visibility is left unchanged while the player or the UI is in a blocking state
        CastView uiRegistry = this.uiRegistry;
        if (uiRegistry != null) {
            PlayerState state = this.stateModel.state;
            if (state == PlayerState.ERROR ||
                    state == PlayerState.COMPLETE ||
                    !firstFrameReceived && state == PlayerState.BUFFERING ||
                    uiRegistry.locked ||
                    uiRegistry.overlayVisible ||
                    uiRegistry.loading
            ) {
                return;
            }
        }

        setEnabled(enabled);
        if (enabled) {
            restartAutoHide();
        }
    }

    /**
     * Enables the controls unless idle, marks uiRegistry active and sets errorShown, which
     * onPlaylistItem clears for the next item.
     */
    private void showErrorState() {
        setEnabled(!isIdle());
        uiRegistry.setActive(true);
        errorShown.setValue(true);
    }

    /**
     * Closes any open settings menu before asking the controller to play, then restarts auto-hide
     * so the controls stay up for a full period.
     */
    public void startPlayback() {
        hideMenu();

        playbackController.play();
        restartAutoHide();
    }

    public void pauseUi() {
        hideMenu();
        playbackController.pause();
    }

    public void seekTo(double seekPosition) {
        playbackController.seek(seekPosition);
    }

    /**
     * Acts only when isDvr is true and then seeks to seekRange's a(), the same value updateTime
     * uses as its live-edge threshold.
     */
    public void seekToStart() {
        if (ValueDefaults.orDefaultBoolean((Boolean) isDvr.getValue(), false)) {
            playbackController.seek(((SeekRange) seekRange.getValue()).a());
        }
    }

    /**
     * Alternates the settings menu: open closes it through hideMenu, closed opens it.
     */
    public void toggleMenu() {
        if (settingsMenu.isSettingsVisible()) {
            hideMenu();
        } else {
            settingsMenu.setSettingsVisible(true);
        }
    }

    /**
     * Reads captionsCount rather than captionTracks, so the answer depends on the count given by
     * the last caption event.
     */
    public final boolean hasCaptionTracks() {
        return captionsCount > 0;
    }

    /**
     * With captionsCount zero, marks captions as disabled and selects track 1; otherwise selects
     * track 0.
     */
    public void updateCaptionsDisabled() {
        captionsDisabled = captionsCount == 0;
        subtitlesSelector.selectSubtitlesTrack(captionsCount == 0 ? 1 : 0);
    }

    public void openMenu() {
        settingsMenu.showCaptionsSubmenu();
    }

    public void closeMenu() {
        settingsMenu.showPlaybackSubmenu();
    }

    /**
     * Toggles the playlist display, dismisses and then closes any open settings menu.
     */
    public void resetControls() {
        displayControl.toggle();
        dismiss();
        hideMenu();
    }

    public void hideControls() {
        dismiss();
    }

    /**
     * Disables the controls and sets adPlaying so the next onPlay re-enables them; clearing
     * firstFrameReceived makes BUFFERING block visibility changes again.
     */
    public final void resetPlayback() {
        adPlaying = true;
        firstFrameReceived = false;
        setEnabled(false);
    }

    /**
     * While cast is enabled the scrubbing value keeps its last value, so seeks do not show
     * scrubbing in the UI.
     */
    private void updateScrubbing(boolean scrubbing) {
        if (!playerModel.isCastEnabled()) {
            // Only update scrubbing in non-cast mode
            this.scrubbing.setValue(scrubbing);
        }
    }

    /**
     * A duration of exactly -1 marks a live stream, any smaller value marks DVR, and all others
     * are VOD, with the three mode flags set to match. A negative position is moved forward by the
     * stream's length; for example position -30 with duration -120 becomes 90. atLiveEdge is true
     * for live, or when the position reaches the seek range's a(), or 30 when no seek range is
     * known; with no range, position 45 gives true and 20 gives false.
     */
    public final void updateTime(double position, double duration) {
        if (duration == -1.0) {
            // Live stream
            this.isLive.setValue(true);
            isDvr.setValue(false);
            streamType.setValue(StreamType.LIVE);
        } else if (duration < -1.0) {
            // DVR stream
            isDvr.setValue(true);
            this.isLive.setValue(false);
            streamType.setValue(StreamType.DVR);
        } else {
            streamType.setValue(StreamType.VOD);
            this.isLive.setValue(false);
            isDvr.setValue(false);
        }

        this.duration.setValue(duration);

        SeekRange sr = (SeekRange) seekRange.getValue();
        long dvrSeekLimit = sr != null ? sr.a() : 30L;

        // A negative position is offset by the length of the stream
        if (position < 0) {
            position += Math.abs(duration);
        }
        this.position.setValue(position);
        atLiveEdge.setValue(duration == -1.0 || position >= dvrSeekLimit);
    }

    /**
     * suppressed comes from the superclass; either it or the holder's idle flag makes the player
     * count as idle, which keeps setEnabled(!isIdle()) calls from showing the controls.
     */
    public final boolean isIdle() {
        return stateModel.idle || suppressed;
    }

    /**
     * Next is enabled only in fullscreen and when the current index is before the last item. For
     * example index 1 of 3 gives true and index 2 of 3 gives false; with playlistSize 0 the bound
     * is -1, so it is always false.
     */
    private void updateNextEnabled() {
        boolean hasNextItem = playlistIndex < (playlistSize - 1);

        // A fullscreen value that has not been set yet counts as false.
        boolean isFullscreen = ValueDefaults.orDefaultBoolean((Boolean) fullscreen.getValue(), false);

        nextEnabled.setValue(isFullscreen && hasNextItem);
    }

    /**
     * Hides the settings menu only when it is visible, so callers can use it without checking
     * first.
     */
    public final void hideMenu() {
        if (settingsMenu.isSettingsVisible()) {
            settingsMenu.setSettingsVisible(false);
        }
    }

    /**
     * Used when onConfigured runs off the main thread; it adds the same shared observer that
     * unregister removes.
     */
    public final void observeControlsVisibility(PlayerUiViewModel timeModel) {
        timeModel.getAnyGroupActive().observeForever(controlsVisibilityObserver);
    }

    /**
     * Writes the same LiveData as setControlsVisible, so whichever is called last decides the
     * value.
     */
    public final void setPlayerVisible(Boolean isVisible) {
        controlsVisible.setValue(isVisible);
    }

    public final void setControlsVisible(Boolean visible) {
        controlsVisible.setValue(visible);
    }

    public void resetChapters() {
        uiModel.resetChapters();
    }

    public void restoreControls() {
        restartAutoHide();
    }

    /**
     * Forwards the request to playerModel and restarts auto-hide; the fullscreen LiveData changes
     * only when onFullscreen later arrives.
     */
    public void setFullscreen(boolean fullscreen) {
        final WebPlayerBridge playerModel = this.playerModel;
        playerModel.setFullscreen(fullscreen);
        restartAutoHide();
    }

    /**
     * Ignores calls where suppressed already equals isPlaying. Otherwise, without cast readiness
     * and outside ERROR, the controls are disabled unless the state is PAUSED, BUFFERING or
     * COMPLETE or the holder asks to keep controls visible. All other cases enable them unless
     * idle. For example, PLAYING while not casting disables the controls.
     */
    @Override
    public final void onPlayingChanged(boolean isPlaying) {
        if (suppressed == isPlaying) {
            return;
        }
        super.onPlayingChanged(isPlaying);

        PlayerState state = stateModel.state;
        boolean isError = state == PlayerState.ERROR;
        boolean isComplete = state == PlayerState.COMPLETE;
        if (!playerModel.isCastReady() && !isError) {
            PlayerStateHolder holder = stateModel;
            if (holder.state != PlayerState.PAUSED && holder.state != PlayerState.BUFFERING
                    && !holder.keepControlsVisible && !isComplete) {
                setEnabled(false);
                return;
            }
        }
        setEnabled(!isIdle());
    }
}
