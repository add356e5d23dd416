/*
 * Mirrors the player's mutable state in public fields that event callbacks keep current, so
 * callers can read it synchronously instead of querying the player. The constructor seeds config,
 * control visibility, mute and volume from the initial PlayerConfig, then registers this object on
 * each dispatcher and bus it receives. Each handler overwrites the fields its event carries; play,
 * idle, complete, error and playlist-item events also clear the ad fields, and playlist-item
 * events wipe the per-item lists and progress. reset() rebuilds from the current config, stop()
 * returns to idle but keeps the playlist, and the PlayerFacade getters read the fields directly.
 */
package com.longtailvideo.jwplayer.bridge;

import com.jwplayer.pub.api.PlayerState;
import com.jwplayer.pub.api.UiGroup;
import com.jwplayer.pub.api.configuration.PlayerConfig;
import com.jwplayer.pub.api.configuration.UiConfig;
import com.jwplayer.pub.api.events.AdBreakEndEvent;
import com.jwplayer.pub.api.events.AdCompleteEvent;
import com.jwplayer.pub.api.events.AdImpressionEvent;
import com.jwplayer.pub.api.events.AdPauseEvent;
import com.jwplayer.pub.api.events.AdPlayEvent;
import com.jwplayer.pub.api.events.AdTimeEvent;
import com.jwplayer.pub.api.events.AudioTrackChangedEvent;
import com.jwplayer.pub.api.events.AudioTracksEvent;
import com.jwplayer.pub.api.events.BufferChangeEvent;
import com.jwplayer.pub.api.events.BufferEvent;
import com.jwplayer.pub.api.events.CaptionsChangedEvent;
import com.jwplayer.pub.api.events.CaptionsListEvent;
import com.jwplayer.pub.api.events.CastEvent;
import com.jwplayer.pub.api.events.CompleteEvent;
import com.jwplayer.pub.api.events.ControlBarVisibilityEvent;
import com.jwplayer.pub.api.events.ErrorEvent;
import com.jwplayer.pub.api.events.FullscreenEvent;
import com.jwplayer.pub.api.events.IdleEvent;
import com.jwplayer.pub.api.events.LevelsChangedEvent;
import com.jwplayer.pub.api.events.LevelsEvent;
import com.jwplayer.pub.api.events.MuteEvent;
import com.jwplayer.pub.api.events.PauseEvent;
import com.jwplayer.pub.api.events.PlayEvent;
import com.jwplayer.pub.api.events.PlaybackRateChangedEvent;
import com.jwplayer.pub.api.events.PlaylistEvent;
import com.jwplayer.pub.api.events.PlaylistItemEvent;
import com.jwplayer.pub.api.events.SeekedEvent;
import com.jwplayer.pub.api.events.SetupErrorEvent;
import com.jwplayer.pub.api.events.TimeEvent;
import com.jwplayer.pub.api.events.ViewableEvent;
import com.jwplayer.pub.api.events.VisualQualityEvent;
import com.jwplayer.pub.api.events.VolumeEvent;
import com.jwplayer.pub.api.events.listeners.AdvertisingEvents$OnAdBreakEndListener;
import com.jwplayer.pub.api.events.listeners.AdvertisingEvents$OnAdCompleteListener;
import com.jwplayer.pub.api.events.listeners.AdvertisingEvents$OnAdImpressionListener;
import com.jwplayer.pub.api.events.listeners.AdvertisingEvents$OnAdPauseListener;
import com.jwplayer.pub.api.events.listeners.AdvertisingEvents$OnAdPlayListener;
import com.jwplayer.pub.api.events.listeners.AdvertisingEvents$OnAdTimeListener;
import com.jwplayer.pub.api.events.listeners.CastingEvents$OnCastListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnAudioTrackChangedListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnAudioTracksListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnBufferChangeListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnBufferListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnCaptionsChangedListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnCaptionsListListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnCompleteListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnControlBarVisibilityListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnErrorListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnFullscreenListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnIdleListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnLevelsChangedListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnLevelsListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnMuteListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnPauseListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnPlayListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnPlaybackRateChangedListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnPlaylistItemListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnPlaylistListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnSeekedListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnSetupErrorListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnTimeListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnViewableListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnVisualQualityListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnVolumeListener;
import com.jwplayer.pub.api.media.ads.AdClient;
import com.jwplayer.pub.api.media.playlists.PlaylistItem;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.AudioTrackEventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.BufferEventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.CaptionsEventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.CastEventBus;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.ComponentContext;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.EventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.FullscreenEventBus;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.LevelsEventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.PlaybackEventBus;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.PlaybackStateEventBus;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.PlayerEventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.PlaylistEventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.ViewEventBus;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.VolumeEventDispatcher;
import com.longtailvideo.jwplayer.events.types.AdEventType;
import com.longtailvideo.jwplayer.events.types.AudioEventType;
import com.longtailvideo.jwplayer.events.types.BufferEventType;
import com.longtailvideo.jwplayer.events.types.CaptionsEventType;
import com.longtailvideo.jwplayer.events.types.CastEventType;
import com.longtailvideo.jwplayer.bridge.events.types.ControlBarEventType;
import com.longtailvideo.jwplayer.events.types.MuteVolumeEventType;
import com.longtailvideo.jwplayer.bridge.events.types.PlaybackStateEventType;
import com.longtailvideo.jwplayer.events.types.PlayerEventType;
import com.longtailvideo.jwplayer.events.types.PlaylistEventType;
import com.longtailvideo.jwplayer.bridge.events.types.QualityEventType;
import com.longtailvideo.jwplayer.bridge.events.types.TimeEventType;
import com.longtailvideo.jwplayer.events.types.UiEventType;
import com.longtailvideo.jwplayer.events.types.ViewableEventType;

import java.util.List;

/**
 * Caches mutable player state by listening to event-bus emissions.
 */
public final class PlayerStateHolder implements
        // Advertising
        AdvertisingEvents$OnAdBreakEndListener,
        AdvertisingEvents$OnAdCompleteListener,
        AdvertisingEvents$OnAdImpressionListener,
        AdvertisingEvents$OnAdPauseListener,
        AdvertisingEvents$OnAdPlayListener,
        AdvertisingEvents$OnAdTimeListener,
        // Casting
        CastingEvents$OnCastListener,
        // Core playback
        VideoPlayerEvents$OnAudioTrackChangedListener,
        VideoPlayerEvents$OnAudioTracksListener,
        VideoPlayerEvents$OnBufferChangeListener,
        VideoPlayerEvents$OnBufferListener,
        VideoPlayerEvents$OnCaptionsChangedListener,
        VideoPlayerEvents$OnCaptionsListListener,
        VideoPlayerEvents$OnCompleteListener,
        VideoPlayerEvents$OnControlBarVisibilityListener,
        VideoPlayerEvents$OnErrorListener,
        VideoPlayerEvents$OnFullscreenListener,
        VideoPlayerEvents$OnIdleListener,
        VideoPlayerEvents$OnLevelsChangedListener,
        VideoPlayerEvents$OnLevelsListener,
        VideoPlayerEvents$OnMuteListener,
        VideoPlayerEvents$OnPauseListener,
        VideoPlayerEvents$OnPlayListener,
        VideoPlayerEvents$OnPlaybackRateChangedListener,
        VideoPlayerEvents$OnPlaylistItemListener,
        VideoPlayerEvents$OnPlaylistListener,
        VideoPlayerEvents$OnSeekedListener,
        VideoPlayerEvents$OnSetupErrorListener,
        VideoPlayerEvents$OnTimeListener,
        VideoPlayerEvents$OnViewableListener,
        VideoPlayerEvents$OnVisualQualityListener,
        VideoPlayerEvents$OnVolumeListener,
        PlayerFacade {

    // Set only from FullscreenEvent; neither stop nor reset changes it, and the same holds for
    // casting and viewable.
    public boolean fullscreenActive;
    public boolean casting;
    // Follows the config's UI setting, seeded from config.q().x() and changed by applyUiConfig;
    // controlBarVisible below is a separate flag driven by control-bar visibility events.
    public boolean controlsVisible;
    public boolean muted;
    public boolean viewable;
    // The constructor overwrites this default at once: 0 when the config starts muted, 100
    // otherwise.
    public int volume = 100;
    // Last state reported by a playback or ad event; ad pause and ad play write it the same way as
    // content pause and play.
    public PlayerState state = PlayerState.IDLE;
    public double position;
    // Duration of whatever is playing, ad or content
    public double duration;
    // Written only by onTime, and the value getDuration() returns. Example: a content TimeEvent
    // with duration 120 followed by an AdTimeEvent with duration 30 leaves duration 30 and
    // contentDuration 120, and onAdBreakEnd then copies 120 back into duration.
    public double contentDuration;
    // reset() sets this back to 1.0, but stop() does not.
    public double playbackRate = 1.0;
    public int bufferPercent;
    public PlaylistItem playlistItem;
    // Raw list from the config or from the last PlaylistEvent; reset() casts its element at
    // playlistIndex to PlaylistItem.
    public List playlist;
    public int playlistIndex;
    
    // Holds the whole last VisualQualityEvent object; it is cleared with the per-item lists and
    // also by stop().
    public VisualQualityEvent visualQuality;
    // Per-playlist-item levels, audio tracks and captions (cleared on PlaylistItem)
    public List levels;
    // After clearPlaylistState this is -1 while levels is null, until a LevelsEvent sets both.
    public int levelIndex;
    
    public List audioTracks;
    // The same -1/null pairing applies to audioTrackIndex with audioTracks and to captionsIndex
    // with captionsList.
    public int audioTrackIndex;
    
    public List captionsList;
    public int captionsIndex;
    public double adPosition;
    // Starts at -1 rather than 0; reset, stop, playlist-item changes and ad completion set it to
    // 0, and ad time events set it to the ad's length.
    public double adDuration = -1;
    // Set by AdPlayEvent and cleared by ad break end, ad complete, content play, idle, complete,
    // error, playlist-item change or stop; AdPauseEvent leaves it true.
    public boolean adActive;
    
    // Recorded from AdImpressionEvent and cleared by the same events that clear adActive; ad play
    // does not set it, so it can be null while adActive is true.
    public AdClient adClient;
    
    // Replaced wholesale by load and applyUiConfig; reset re-derives playlist, controls visibility
    // and mute from whichever config is stored at that moment.
    public PlayerConfig config;
    
    public boolean ready;
    public boolean controlBarVisible;

    // initialConfig must be non-null, because its nested values are read before any listener is
    // registered.
    public PlayerStateHolder(PlaybackStateEventBus bus,
                             EventDispatcher adDispatcher,
                             AudioTrackEventDispatcher audioDispatcher,
                             BufferEventDispatcher bufferDispatcher,
                             CaptionsEventDispatcher captionsDispatcher,
                             PlaylistEventDispatcher playlistDispatcher,
                             LevelsEventDispatcher levelsDispatcher,
                             PlaybackEventBus playbackBus,
                             VolumeEventDispatcher volumeDispatcher,
                             ComponentContext context,
                             FullscreenEventBus fullscreenBus,
                             PlayerEventDispatcher playerDispatcher,
                             CastEventBus castBus,
                             ViewEventBus viewBus,
                             PlayerConfig initialConfig) {
        this.config = initialConfig;
        this.controlsVisible = initialConfig.q().x();
        this.muted = config.g();
        this.volume = muted ? 0 : 100;
        // Register against the APIs each emit on
        bus.addListener(PlaybackStateEventType.BUFFER, this);
        captionsDispatcher.addListener(CaptionsEventType.CAPTIONS_LIST, this);
        captionsDispatcher.addListener(CaptionsEventType.CAPTIONS_CHANGED, this);
        fullscreenBus.addListener(UiEventType.FULLSCREEN, this);
        bus.addListener(PlaybackStateEventType.IDLE, this);
        bus.addListener(PlaybackStateEventType.PAUSE, this);
        bus.addListener(PlaybackStateEventType.PLAY, this);
        bus.addListener(PlaybackStateEventType.COMPLETE, this);
        bus.addListener(PlaybackStateEventType.ERROR, this);
        playerDispatcher.addListener(PlayerEventType.SETUP_ERROR, this);
        playlistDispatcher.addListener(PlaylistEventType.PLAYLIST_ITEM, this);
        playlistDispatcher.addListener(PlaylistEventType.PLAYLIST, this);
        playbackBus.addListener(TimeEventType.TIME, this);
        playbackBus.addListener(TimeEventType.SEEKED, this);
        levelsDispatcher.addListener(QualityEventType.LEVELS, this);
        levelsDispatcher.addListener(QualityEventType.VISUAL_QUALITY, this);
        audioDispatcher.addListener(AudioEventType.AUDIO_TRACKS, this);
        audioDispatcher.addListener(AudioEventType.AUDIO_TRACK_CHANGED, this);
        volumeDispatcher.addListener(MuteVolumeEventType.MUTE, this);
        volumeDispatcher.addListener(MuteVolumeEventType.VOLUME, this);
        bus.addListener(PlaybackStateEventType.PLAYBACK_RATE_CHANGED, this);
        // Control-bar visibility is delivered through the ComponentContext rather than through one
        // of the event dispatchers.
        context.addListener(ControlBarEventType.CONTROLBAR_VISIBILITY, this);
        bufferDispatcher.addListener(BufferEventType.BUFFER_CHANGE, this);
        levelsDispatcher.addListener(QualityEventType.LEVELS_CHANGED, this);
        adDispatcher.addListener(AdEventType.AD_PLAY, this);
        adDispatcher.addListener(AdEventType.AD_PAUSE, this);
        adDispatcher.addListener(AdEventType.AD_COMPLETE, this);
        adDispatcher.addListener(AdEventType.AD_TIME, this);
        adDispatcher.addListener(AdEventType.AD_BREAK_END, this);
        adDispatcher.addListener(AdEventType.AD_IMPRESSION, this);
        castBus.addListener(CastEventType.CAST, this);
        viewBus.addListener(ViewableEventType.VIEWABLE, this);
    }

    @Override
    public PlayerState getState() {
        return state;
    }

    @Override
    public boolean isMuted() {
        return muted;
    }

    @Override
    public double getDuration() {
        // Returns contentDuration, not duration, so callers still see the content length during an
        // ad break.
        return contentDuration;
    }

    @Override
    public double getPosition() {
        return position;
    }

    @Override
    public PlayerConfig getConfig() {
        return config;
    }

    // PlayerFacade adapters
    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public boolean isViewable() {
        return viewable;
    }

    @Override
    public void load(PlayerConfig config) {
        // Only swaps the stored config; no derived field changes until reset() or applyUiConfig
        // reads it.
        this.config = config;
    }

    // Returns the holder to what the stored config implies: idle, the first playlist item, control
    // visibility and mute from config, rate 1.0, and no per-item lists or progress. adActive and
    // adClient are left as they are.
    public void reset() {
        state = PlayerState.IDLE;
        // Re-derive from PlayerConfig
        playlist = config.l();
        // Defaults to no item at index 0, then takes element 0 only when the list exists and is
        // non-empty; a null or empty playlist leaves playlistItem null.
        playlistItem = null;
        playlistIndex = 0;
        if (playlist != null && playlist.size() > playlistIndex) {
            playlistItem = (PlaylistItem) playlist.get(playlistIndex);
        }
        controlsVisible = config.q().x();
        muted = config.g();
        volume = muted ? 0 : 100;
        // The control bar counts as hidden until the next ControlBarVisibilityEvent.
        controlBarVisible = false;
        playbackRate = 1.0;
        clearPlaylistState();
        resetProgress();
    }

    @Override
    public void stop() {
        // Unlike reset, stop keeps the playlist, current item, per-item lists, mute and volume. It
        // clears only state, the ad fields, progress, visual quality and control-bar visibility.
        state = PlayerState.IDLE;
        adActive = false;
        adClient = null;
        resetProgress();
        visualQuality = null;
        controlBarVisible = false;
    }

    // UI / player controls adapters
    public void applyUiConfig(boolean visible) {
        // Builds a new UiConfig from the current config's q field, calling u with
        // PLAYER_CONTROLS_CONTAINER when visible and k with it otherwise.
        UiConfig uiConfig = visible
                ? new UiConfig.Builder(this.config.q).u(UiGroup.PLAYER_CONTROLS_CONTAINER).c()
                : new UiConfig.Builder(this.config.q).k(UiGroup.PLAYER_CONTROLS_CONTAINER).c();
        // Later reset() calls read control visibility from whichever config is stored here.
        this.config = new PlayerConfig.Builder(this.config).P(uiConfig).f();
        this.controlsVisible = visible;
    }

    // Event handlers
    @Override
    public void onPlaylistItem(PlaylistItemEvent event) {
        // event.b() supplies the new index and event.c() the item; a new item ends any ad and
        // discards the previous item's lists, indices and progress.
        playlistIndex = event.b();
        playlistItem = event.c();
        adActive = false;
        adClient = null;
        clearPlaylistState();
        resetProgress();
    }

    @Override
    public void onAdBreakEnd(AdBreakEndEvent event) {
        // Undoes the overwrite made by onAdTime, restoring the content duration saved by onTime.
        duration = contentDuration;
        adActive = false;
        adClient = null;
    }

    @Override
    public void onAdComplete(AdCompleteEvent event) {
        if (event.b() == AdClient.IMA_DAI) {
            // IMA DAI returns to the playing state; other ad clients complete
            state = PlayerState.PLAYING;
        } else {
            state = PlayerState.COMPLETE;
        }
        adActive = false;
        adClient = null;
        // Ad progress is zeroed, but duration keeps the ad's length until the break-end handler
        // restores it.
        adDuration = 0;
        adPosition = 0;
    }

    @Override
    public void onAdImpression(AdImpressionEvent event) {
        adClient = event.e();
    }

    @Override
    public void onAdPause(AdPauseEvent event) {
        // Ad pause shares the PAUSED state with content pause, and adActive stays set.
        state = PlayerState.PAUSED;
    }

    @Override
    public void onAdPlay(AdPlayEvent event) {
        // A later content PlayEvent clears adActive again.
        state = PlayerState.PLAYING;
        adActive = true;
    }

    @Override
    public void onAdTime(AdTimeEvent event) {
        // The ad length goes to both duration and adDuration, while contentDuration and position
        // stay untouched, so getDuration and getPosition keep reporting content values during the
        // ad.
        adPosition = event.c();
        duration = event.b();
        adDuration = event.b();
    }

    @Override
    public void onAudioTrackChanged(AudioTrackChangedEvent event) {
        audioTrackIndex = event.b();
    }

    @Override
    public void onAudioTracks(AudioTracksEvent event) {
        // Replaces the list and the selected index together; a later AudioTrackChangedEvent
        // updates only the index.
        audioTracks = event.b();
        audioTrackIndex = event.c();
    }

    @Override
    public void onBuffer(BufferEvent event) {
        state = PlayerState.BUFFERING;
    }

    @Override
    public void onBufferChange(BufferChangeEvent event) {
        bufferPercent = event.b();
    }

    @Override
    public void onCast(CastEvent event) {
        casting = event.b();
    }

    @Override
    public void onCaptionsChanged(CaptionsChangedEvent event) {
        captionsIndex = event.b();
    }

    @Override
    public void onCaptionsList(CaptionsListEvent event) {
        captionsList = event.b();
        captionsIndex = event.c();
    }

    @Override
    public void onComplete(CompleteEvent event) {
        state = PlayerState.COMPLETE;
        adActive = false;
        adClient = null;
    }

    @Override
    public void onControlBarVisibilityChanged(ControlBarVisibilityEvent event) {
        controlBarVisible = event.b();
    }

    @Override
    public void onError(ErrorEvent event) {
        state = PlayerState.ERROR;
        adActive = false;
        adClient = null;
    }

    @Override
    public void onSetupError(SetupErrorEvent event) {
        // Unlike onError, this sets ERROR but leaves adActive and adClient as they are.
        state = PlayerState.ERROR;
    }

    @Override
    public void onFullscreen(FullscreenEvent event) {
        fullscreenActive = event.b();
    }

    @Override
    public void onIdle(IdleEvent event) {
        state = PlayerState.IDLE;
        adActive = false;
        adClient = null;
    }

    @Override
    public void onLevels(LevelsEvent event) {
        levels = event.c();
        levelIndex = event.b();
    }

    @Override
    public void onLevelsChanged(LevelsChangedEvent event) {
        levelIndex = event.b();
    }

    @Override
    public void onMute(MuteEvent event) {
        // Updates only muted; volume keeps its last value and changes only on a VolumeEvent, a
        // reset or construction.
        muted = event.b();
    }

    @Override
    public void onPause(PauseEvent event) {
        state = PlayerState.PAUSED;
    }

    @Override
    public void onPlay(PlayEvent event) {
        state = PlayerState.PLAYING;
        adActive = false;
        adClient = null;
    }

    @Override
    public void onPlaybackRateChanged(PlaybackRateChangedEvent event) {
        playbackRate = event.b();
    }

    @Override
    public void onPlaylist(PlaylistEvent event) {
        // Replaces the list but leaves playlistIndex and playlistItem alone until the next
        // PlaylistItemEvent.
        playlist = event.b();
    }

    @Override
    public void onSeeked(SeekedEvent event) {
        // A seek moves position only; the durations wait for the next TimeEvent.
        position = event.b();
    }

    @Override
    public void onTime(TimeEvent event) {
        // Content time updates position and both duration fields, so it overrides any ad length
        // still held in duration.
        position = event.c();
        duration = event.b();
        contentDuration = event.b();
    }

    @Override
    public void onViewable(ViewableEvent event) {
        viewable = event.b();
    }

    @Override
    public void onVisualQuality(VisualQualityEvent event) {
        visualQuality = event;
    }

    @Override
    public void onVolume(VolumeEvent event) {
        volume = event.b();
    }

    // Called by reset and onPlaylistItem. It is public so callers can drop the per-item selections
    // without touching progress or playback state.
    public void clearPlaylistState() {
        levels = null;
        audioTracks = null;
        visualQuality = null;
        captionsList = null;
        levelIndex = -1;
        audioTrackIndex = -1;
        captionsIndex = -1;
    }

    // Shared by reset, stop and onPlaylistItem; it also replaces the initial adDuration of -1 with
    // 0.
    private void resetProgress() {
        position = 0;
        adPosition = 0;
        duration = 0;
        adDuration = 0;
        contentDuration = 0;
        bufferPercent = 0;
    }
}
