/*
 * Drives the visibility of the player's center controls, start screen, title, description and
 * extra button by turning player, playlist, seek, ad, fullscreen, cast and setup events into
 * values on MutableLiveData fields that views observe. o0 stores the config, publishes a start
 * layout and registers this object for sixteen event types; q0 removes those same registrations
 * and drops the config, and c then clears the bus and bridge references, so the order is o0,
 * events, q0, c. Handlers share flags such as awaitingInteraction, showControlsOnPlay,
 * positionUnknown and inAdBreak, so the layout an event produces can depend on earlier events.
 * Overall visibility goes through s0, mostly computed by shouldShowControls or
 * isVisibilitySuppressed, which read the shared playerStateHolder.
 */
package com.jwplayer.ui.c;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.jwplayer.pub.api.PlayReason;
import com.jwplayer.pub.api.PlayerState;
import com.jwplayer.pub.api.configuration.PlayerConfig;
import com.jwplayer.pub.api.events.AdBreakEndEvent;
import com.jwplayer.pub.api.events.AdBreakStartEvent;
import com.jwplayer.pub.api.events.BufferEvent;
import com.jwplayer.pub.api.events.CastEvent;
import com.jwplayer.pub.api.events.ErrorEvent;
import com.jwplayer.pub.api.events.FullscreenEvent;
import com.jwplayer.pub.api.events.PauseEvent;
import com.jwplayer.pub.api.events.PlayEvent;
import com.jwplayer.pub.api.events.PlaylistCompleteEvent;
import com.jwplayer.pub.api.events.PlaylistEvent;
import com.jwplayer.pub.api.events.PlaylistItemEvent;
import com.jwplayer.pub.api.events.ReadyEvent;
import com.jwplayer.pub.api.events.SeekEvent;
import com.jwplayer.pub.api.events.SeekedEvent;
import com.jwplayer.pub.api.events.SetupErrorEvent;
import com.jwplayer.pub.api.events.TimeEvent;
import com.jwplayer.pub.api.events.listeners.AdvertisingEvents;
import com.jwplayer.pub.api.events.listeners.CastingEvents;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents;
import com.jwplayer.ui.j_2$1;
import com.longtailvideo.jwplayer.bridge.y_2;

public class f_2 extends b_2 implements AdvertisingEvents.OnAdBreakEndListener, AdvertisingEvents.OnAdBreakStartListener, CastingEvents.OnCastListener, VideoPlayerEvents.OnBufferListener, VideoPlayerEvents.OnErrorListener, VideoPlayerEvents.OnFullscreenListener, VideoPlayerEvents.OnPauseListener, VideoPlayerEvents.OnPlayListener, VideoPlayerEvents.OnPlaylistCompleteListener, VideoPlayerEvents.OnPlaylistItemListener, VideoPlayerEvents.OnPlaylistListener, VideoPlayerEvents.OnReadyListener, VideoPlayerEvents.OnSeekListener, VideoPlayerEvents.OnSeekedListener, VideoPlayerEvents.OnSetupErrorListener, VideoPlayerEvents.OnTimeListener {
    /**
     * Set in o0 and cleared in q0; onPlay, onFullscreen and onPlaylistComplete read it without a
     * null check, so those events must only reach this object between the two calls.
     */
    public PlayerConfig playerConfig;
    public com.longtailvideo.jwplayer.o.b_2.b_3 displayState;
    /**
     * Remembered so onPlay can restore the extra button after resetToReadyState or showErrorState
     * forced it hidden.
     */
    public boolean extraButtonEnabled;
    public boolean isCasting;
    public boolean uiConfigEnabled;
    /**
     * Set by either error handler and cleared by resetToReadyState; while set, onFullscreen keeps
     * the title and description hidden.
     */
    public boolean errorOccurred = false;
    /**
     * One-shot flag armed by resetToReadyState and onAdBreakEnd: the next onPlay clears it and
     * reapplies visibility and t0 once, while later plays leave overall visibility alone.
     */
    public boolean showControlsOnPlay = false;
    /**
     * While true, onBuffer passes false to s0, so buffering inside an ad break does not raise the
     * controls.
     */
    public boolean inAdBreak = false;
    /**
     * Armed by resetToReadyState; the first onVisibilityChanged after that starts playback through
     * playOnInteraction, and onPlay or onPlaylistComplete disarm it first.
     */
    public boolean awaitingInteraction = false;
    /**
     * Tracks a time position of exactly -1; while true, onPlay and onPause leave rewind and
     * forward untouched instead of showing them, and onTime skips repeated -1 events.
     */
    public boolean positionUnknown = false;
    /**
     * Tracks a time position below -1 so onTime can skip repeated events of that kind.
     */
    public boolean negativePosition = false;
    public int playlistIndex = 0;
    /**
     * Taken from the latest playlist event; hasMultiplePlaylistItems compares it with 1 to decide
     * whether the next button may show.
     */
    public int playlistSize = 0;
    public final com.longtailvideo.jwplayer.h.m playerStateHolder;
    public MutableLiveData<Boolean> isPlayButtonVisible;
    public MutableLiveData<Boolean> isPauseButtonVisible;
    public MutableLiveData<Boolean> isNextButtonVisible;
    public MutableLiveData<Boolean> isRewindButtonVisible;
    public MutableLiveData<Boolean> isForwardButtonVisible;
    public MutableLiveData<Boolean> isRepeatButtonVisible;
    public MutableLiveData<Boolean> isBufferingVisible;
    public MutableLiveData<Boolean> isFullscreen;
    public MutableLiveData<String> itemTitle;
    public MutableLiveData<Boolean> isTitleVisible;
    public MutableLiveData<String> itemDescription;
    public MutableLiveData<Boolean> isDescriptionVisible;
    public MutableLiveData<Boolean> isExtraButtonVisible;
    public MutableLiveData<Boolean> fullscreenState;
    public MutableLiveData<Boolean> isStartScreenVisible;
    public com.jwplayer.ui.j_2.a_2 castingCallbacks;
    public y_2 playerBridge;
    public final com.jwplayer.b.e_2 playerControls;
    public com.longtailvideo.jwplayer.player.l_2 player;
    public com.longtailvideo.jwplayer.h.a.a.n_2 playerEvents;
    public com.longtailvideo.jwplayer.h.a.a.o playlistEvents;
    public com.longtailvideo.jwplayer.h.a.a.s seekEvents;
    public com.longtailvideo.jwplayer.h.a.a.j_2 setupEvents;
    public com.longtailvideo.jwplayer.h.a.a.a_2 adEvents;
    public i_2 adControlsViewModel;
    public com.longtailvideo.jwplayer.h.a.a.r fullscreenEvents;
    public com.longtailvideo.jwplayer.h.a.a.e_2 castEvents;

    /**
     * Only creates the LiveData holders and keeps references; nothing is registered and no value
     * is published until o0 runs, so observers see null values until then.
     */
    public f_2(com.jwplayer.ui.b.c uiStateTracker, y_2 playerBridge, com.jwplayer.b.e_2 playerController, com.longtailvideo.jwplayer.player.l_2 playerHandler, com.longtailvideo.jwplayer.h.a.a.j_2 eventBus, com.longtailvideo.jwplayer.h.a.a.f_2 eventListeners, com.longtailvideo.jwplayer.h.a.a.n_2 playerEventBus, com.longtailvideo.jwplayer.h.a.a.o playlistEventBus, com.longtailvideo.jwplayer.h.a.a.s seekEventBus, com.longtailvideo.jwplayer.h.a.a.a_2 adEventBus, com.longtailvideo.jwplayer.h.a.a.r fullscreenEventBus, com.longtailvideo.jwplayer.h.a.a.e_2 castEventBus, com.jwplayer.ui.b_2 rootContainer, com.jwplayer.ui.b_2 uiRegistry, i_2 adPlayerViewModel, com.longtailvideo.jwplayer.h.m playerStateHolder, j_2$1 castingCallbacks) {
        super(eventListeners, uiRegistry, uiStateTracker, rootContainer, playerStateHolder);
        this.playerStateHolder = playerStateHolder;
        this.isPlayButtonVisible = new MutableLiveData<>();
        this.isPauseButtonVisible = new MutableLiveData<>();
        this.isNextButtonVisible = new MutableLiveData<>();
        this.isRewindButtonVisible = new MutableLiveData<>();
        this.isForwardButtonVisible = new MutableLiveData<>();
        this.isRepeatButtonVisible = new MutableLiveData<>();
        this.isBufferingVisible = new MutableLiveData<>();
        this.isFullscreen = new MutableLiveData<>();
        this.itemTitle = new MutableLiveData<>();
        this.isTitleVisible = new MutableLiveData<>();
        this.itemDescription = new MutableLiveData<>();
        this.isDescriptionVisible = new MutableLiveData<>();
        this.isExtraButtonVisible = new MutableLiveData<>();
        this.fullscreenState = new MutableLiveData<>();
        this.isStartScreenVisible = new MutableLiveData<>();
        this.castingCallbacks = castingCallbacks;
        this.playerBridge = playerBridge;
        this.playerControls = playerController;
        this.player = playerHandler;
        this.playerEvents = playerEventBus;
        this.playlistEvents = playlistEventBus;
        this.seekEvents = seekEventBus;
        this.setupEvents = eventBus;
        this.adEvents = adEventBus;
        this.adControlsViewModel = adPlayerViewModel;
        this.fullscreenEvents = fullscreenEventBus;
        this.castEvents = castEventBus;
    }

    /**
     * Visible only when enabled and the state is neither ERROR nor IDLE; for example, enabling
     * while IDLE stores true but publishes false, and the next onPlay publishes the stored true.
     */
    public final void setExtraButtonEnabled(boolean enabled) {
        this.extraButtonEnabled = enabled;
        PlayerState state = this.playerStateHolder.b;
        this.isExtraButtonVisible.setValue(enabled && state != PlayerState.ERROR && state != PlayerState.IDLE);
    }

    @Override
    public void onPlaylistItem(PlaylistItemEvent playlistItemEvent) {
        // Title and description pass through r.c before being published; playlistIndex records the
        // event's b() and the inherited i flag is cleared for the new item.
        String titleText = com.longtailvideo.jwplayer.utils.r.c(playlistItemEvent.c().o());
        String descriptionText = com.longtailvideo.jwplayer.utils.r.c(playlistItemEvent.c().b());
        this.itemTitle.setValue(titleText);
        this.itemDescription.setValue(descriptionText);
        this.playlistIndex = playlistItemEvent.b();
        this.i = false;
    }

    public final LiveData getCastDeviceLiveData() {
        return this.castingCallbacks.b();
    }

    public final LiveData getCastStateLiveData() {
        return this.castingCallbacks.c();
    }

    /**
     * Does nothing while playerBridge.r0() is true; onSeek passes false and onSeeked passes true,
     * so controls hide during a seek and return after it.
     */
    public final void updateVisibilityOnSeek(boolean visible) {
        if (!this.playerBridge.r0()) {
            s0(visible);
        }
    }

    public final LiveData getCastAvailabilityLiveData() {
        return this.castingCallbacks.d();
    }

    /**
     * Starts playback with reason INTERACTION, then calls t0.
     */
    public final void playOnInteraction() {
        this.playerControls.L(PlayReason.INTERACTION);
        t0();
    }

    /**
     * Shared by onReady: only the play button and start screen are shown, the error and cast flags
     * are cleared, and awaitingInteraction and showControlsOnPlay are armed for the first
     * visibility change and the first play.
     */
    public final void resetToReadyState() {
        this.errorOccurred = false;
        this.i = false;
        this.awaitingInteraction = true;
        this.isCasting = false;
        this.showControlsOnPlay = true;
        this.isPlayButtonVisible.setValue(Boolean.TRUE);
        this.isPauseButtonVisible.setValue(Boolean.FALSE);
        this.isRepeatButtonVisible.setValue(Boolean.FALSE);
        this.isBufferingVisible.setValue(Boolean.FALSE);
        this.isNextButtonVisible.setValue(Boolean.FALSE);
        this.isRewindButtonVisible.setValue(Boolean.FALSE);
        this.isForwardButtonVisible.setValue(Boolean.FALSE);
        this.isStartScreenVisible.setValue(Boolean.TRUE);
        this.isTitleVisible.setValue(Boolean.FALSE);
        this.isDescriptionVisible.setValue(Boolean.FALSE);
        this.isExtraButtonVisible.setValue(Boolean.FALSE);
        s0(Boolean.TRUE);
    }

    @Override
    public void onReady(ReadyEvent readyEvent) {
        resetToReadyState();
    }

    /**
     * An empty or single-item playlist gives false; a playlist of 3 gives true.
     */
    public final boolean hasMultiplePlaylistItems() {
        return this.playlistSize > 1;
    }

    @Override
    public void onAdBreakStart(AdBreakStartEvent adEvent) {
        // Hides the start screen and the controls as the break begins; inAdBreak then keeps
        // onBuffer from showing them again.
        this.inAdBreak = true;
        this.isStartScreenVisible.setValue(Boolean.FALSE);
        s0(Boolean.FALSE);
    }

    @Override
    public void onAdBreakEnd(AdBreakEndEvent adEvent) {
        // Overall visibility is not changed here; rearming showControlsOnPlay lets the next onPlay
        // restore it.
        this.inAdBreak = false;
        this.showControlsOnPlay = true;
    }

    @Override
    public void onPause(PauseEvent pauseEvent) {
        // Controls show unless suppressed; rewind and forward return only when the position is not
        // -1, and next follows the playlist size.
        s0(!isVisibilitySuppressed());
        this.isPlayButtonVisible.setValue(Boolean.TRUE);
        this.isPauseButtonVisible.setValue(Boolean.FALSE);
        this.isBufferingVisible.setValue(Boolean.FALSE);
        this.isRepeatButtonVisible.setValue(Boolean.FALSE);
        this.isNextButtonVisible.setValue(hasMultiplePlaylistItems());
        if (!this.positionUnknown) {
            this.isRewindButtonVisible.setValue(Boolean.TRUE);
            this.isForwardButtonVisible.setValue(Boolean.TRUE);
        }
    }

    @Override
    public final void a(boolean value) {
        // A value equal to the current i is ignored, so repeated calls do not recompute
        // visibility; on a change, super.a runs before shouldShowControls is evaluated.
        if (this.i == value) {
            return;
        }
        super.a(value);
        s0(shouldShowControls());
    }

    @Override
    public void onPlay(PlayEvent playEvent) {
        // Switches to the playing layout: pause replaces play, the start screen hides, and title
        // and description show only when the config enables them and playerBridge.q0() is false.
        this.awaitingInteraction = false;
        this.isStartScreenVisible.setValue(Boolean.FALSE);
        this.isPlayButtonVisible.setValue(Boolean.FALSE);
        this.isPauseButtonVisible.setValue(Boolean.TRUE);
        if (!this.positionUnknown) {
            this.isRewindButtonVisible.setValue(Boolean.TRUE);
            this.isForwardButtonVisible.setValue(Boolean.TRUE);
        }
        this.isBufferingVisible.setValue(Boolean.FALSE);
        this.isRepeatButtonVisible.setValue(Boolean.FALSE);
        this.isNextButtonVisible.setValue(hasMultiplePlaylistItems());
        this.isTitleVisible.setValue(this.playerConfig.e() && !this.playerBridge.q0());
        this.isDescriptionVisible.setValue(this.playerConfig.d() && !this.playerBridge.q0());
        this.isExtraButtonVisible.setValue(this.extraButtonEnabled);
        // Only the first play after ready or after an ad break touches overall visibility; a later
        // play, such as resuming after a pause, keeps the visibility the controls already have.
        if (this.showControlsOnPlay) {
            this.showControlsOnPlay = false;
            s0(!isVisibilitySuppressed());
            t0();
        }
    }

    @Override
    public final void c() {
        // Drops the bridge, player, bus and cast-callback references after the base teardown; q0
        // reads the buses, so it must run before this, and handlers or cast getters that use these
        // fields cannot be called afterwards.
        super.c();
        this.playerBridge = null;
        this.player = null;
        this.playerEvents = null;
        this.playlistEvents = null;
        this.seekEvents = null;
        this.setupEvents = null;
        this.adEvents = null;
        this.fullscreenEvents = null;
        this.castingCallbacks = null;
    }

    @Override
    public void onBuffer(BufferEvent bufferEvent) {
        // Shows only the buffering indicator; controls show unless visibility is suppressed or an
        // ad break is running.
        s0(!isVisibilitySuppressed() && !this.inAdBreak);
        this.isRepeatButtonVisible.setValue(Boolean.FALSE);
        this.isPlayButtonVisible.setValue(Boolean.FALSE);
        this.isPauseButtonVisible.setValue(Boolean.FALSE);
        this.isBufferingVisible.setValue(Boolean.TRUE);
    }

    @Override
    public void onPlaylist(PlaylistEvent playlistEvent) {
        // Only the size is kept; the current index comes from onPlaylistItem.
        this.playlistSize = playlistEvent.b().size();
    }

    @Override
    public void onSeeked(SeekedEvent seekedEvent) {
        updateVisibilityOnSeek(true);
    }

    @Override
    public void onCast(CastEvent castEvent) {
        // Read before the repeat flag is cleared below: rewind and forward show only when repeat
        // was not shown, so a cast event after the playlist completed keeps them hidden.
        boolean wasRepeatVisible = com.longtailvideo.jwplayer.utils.r.e(this.isRepeatButtonVisible.getValue(), false);
        this.isNextButtonVisible.setValue(hasMultiplePlaylistItems());
        this.isRewindButtonVisible.setValue(!wasRepeatVisible);
        this.isForwardButtonVisible.setValue(!wasRepeatVisible);
        this.isRepeatButtonVisible.setValue(Boolean.FALSE);
        this.isPlayButtonVisible.setValue(Boolean.FALSE);
        this.isPauseButtonVisible.setValue(Boolean.FALSE);
        this.isBufferingVisible.setValue(Boolean.TRUE);
        // Every cast event starts from the buffering layout set above; the event's b() decides
        // whether that layout stays.
        this.isCasting = castEvent.b();
        // Leaving a cast session goes back to the paused layout
        if (!this.isCasting) {
            this.isPlayButtonVisible.setValue(Boolean.TRUE);
            this.isPauseButtonVisible.setValue(Boolean.FALSE);
            this.isBufferingVisible.setValue(Boolean.FALSE);
        }
        s0(shouldShowControls());
    }

    @Override
    public final void o0(PlayerConfig playerConfig) {
        // Calls the base first, then publishes a neutral layout with only the start screen shown,
        // empty title and description, and title and description visibility taken from the config.
        super.o0(playerConfig);
        this.playerConfig = playerConfig;
        this.isPlayButtonVisible.setValue(Boolean.FALSE);
        this.isPauseButtonVisible.setValue(Boolean.FALSE);
        this.isNextButtonVisible.setValue(Boolean.FALSE);
        this.isRewindButtonVisible.setValue(Boolean.FALSE);
        this.isRepeatButtonVisible.setValue(Boolean.FALSE);
        this.isForwardButtonVisible.setValue(Boolean.FALSE);
        this.isBufferingVisible.setValue(Boolean.FALSE);
        this.isFullscreen.setValue(Boolean.FALSE);
        this.fullscreenState.setValue(Boolean.FALSE);
        this.isStartScreenVisible.setValue(Boolean.TRUE);
        // Each registration here has a matching removal in q0; adding an event type requires both.
        this.setupEvents.a(com.longtailvideo.jwplayer.h.a.b.h_2.READY, this);
        this.setupEvents.a(com.longtailvideo.jwplayer.h.a.b.h_2.SETUP_ERROR, this);
        this.playerEvents.a(com.longtailvideo.jwplayer.h.a.b.l_2.ERROR, this);
        this.playerEvents.a(com.longtailvideo.jwplayer.h.a.b.l_2.PLAY, this);
        this.playerEvents.a(com.longtailvideo.jwplayer.h.a.b.l_2.PAUSE, this);
        this.playerEvents.a(com.longtailvideo.jwplayer.h.a.b.l_2.BUFFER, this);
        this.playlistEvents.a(com.longtailvideo.jwplayer.h.a.b.m.PLAYLIST_COMPLETE, this);
        this.playlistEvents.a(com.longtailvideo.jwplayer.h.a.b.m.PLAYLIST_ITEM, this);
        this.playlistEvents.a(com.longtailvideo.jwplayer.h.a.b.m.PLAYLIST, this);
        this.seekEvents.a(com.longtailvideo.jwplayer.h.a.b.q.SEEKED, this);
        this.seekEvents.a(com.longtailvideo.jwplayer.h.a.b.q.SEEK, this);
        this.seekEvents.a(com.longtailvideo.jwplayer.h.a.b.q.TIME, this);
        this.adEvents.a(com.longtailvideo.jwplayer.h.a.b.a_2.AD_BREAK_START, this);
        this.adEvents.a(com.longtailvideo.jwplayer.h.a.b.a_2.AD_BREAK_END, this);
        this.fullscreenEvents.a(com.longtailvideo.jwplayer.h.a.b.p.FULLSCREEN, this);
        this.castEvents.a(com.longtailvideo.jwplayer.h.a.b.e_2.CAST, this);
        this.itemTitle.setValue("");
        this.itemDescription.setValue("");
        this.isTitleVisible.setValue(playerConfig.e());
        this.isDescriptionVisible.setValue(playerConfig.d());
        this.isCasting = false;
        this.uiConfigEnabled = playerConfig.q().n();
    }

    @Override
    public void onError(ErrorEvent errorEvent) {
        // Both error paths share showErrorState; errorOccurred stays set until resetToReadyState.
        this.errorOccurred = true;
        showErrorState();
    }

    @Override
    public final void q0() {
        // Removes the sixteen registrations made in o0, then clears playerConfig; it reads the bus
        // fields, so it must run before c clears them.
        super.q0();
        this.setupEvents.b(com.longtailvideo.jwplayer.h.a.b.h_2.SETUP_ERROR, this);
        this.setupEvents.b(com.longtailvideo.jwplayer.h.a.b.h_2.READY, this);
        this.playerEvents.b(com.longtailvideo.jwplayer.h.a.b.l_2.PLAY, this);
        this.playerEvents.b(com.longtailvideo.jwplayer.h.a.b.l_2.PAUSE, this);
        this.playerEvents.b(com.longtailvideo.jwplayer.h.a.b.l_2.ERROR, this);
        this.playerEvents.b(com.longtailvideo.jwplayer.h.a.b.l_2.BUFFER, this);
        this.playlistEvents.b(com.longtailvideo.jwplayer.h.a.b.m.PLAYLIST_COMPLETE, this);
        this.playlistEvents.b(com.longtailvideo.jwplayer.h.a.b.m.PLAYLIST_ITEM, this);
        this.playlistEvents.b(com.longtailvideo.jwplayer.h.a.b.m.PLAYLIST, this);
        this.seekEvents.b(com.longtailvideo.jwplayer.h.a.b.q.SEEK, this);
        this.seekEvents.b(com.longtailvideo.jwplayer.h.a.b.q.SEEKED, this);
        this.seekEvents.b(com.longtailvideo.jwplayer.h.a.b.q.TIME, this);
        this.adEvents.b(com.longtailvideo.jwplayer.h.a.b.a_2.AD_BREAK_START, this);
        this.adEvents.b(com.longtailvideo.jwplayer.h.a.b.a_2.AD_BREAK_END, this);
        this.fullscreenEvents.b(com.longtailvideo.jwplayer.h.a.b.p.FULLSCREEN, this);
        this.castEvents.b(com.longtailvideo.jwplayer.h.a.b.e_2.CAST, this);
        this.playerConfig = null;
    }

    @Override
    public void onSetupError(SetupErrorEvent setupErrorEvent) {
        this.errorOccurred = true;
        showErrorState();
    }

    @Override
    public void onFullscreen(FullscreenEvent fullscreenEvent) {
        // The same flag goes to fullscreenState and isFullscreen; title and description follow the
        // config but stay hidden after an error.
        this.fullscreenState.setValue(fullscreenEvent.b());
        this.isFullscreen.setValue(fullscreenEvent.b());
        this.isTitleVisible.setValue(this.playerConfig.e() && !this.errorOccurred);
        this.isDescriptionVisible.setValue(this.playerConfig.d() && !this.errorOccurred);
    }

    @Override
    public void onSeek(SeekEvent seekEvent) {
        updateVisibilityOnSeek(false);
    }

    @Override
    public void onTime(TimeEvent timeEvent) {
        // A position of -1 hides the rewind and forward buttons, a position below -1 shows them
        if (timeEvent.b() == -1.0d && this.positionUnknown || timeEvent.b() < -1.0d && this.negativePosition) {
            return;
        }
        // Worked example: positions -5, -5, 10 give: the first shows rewind and forward and sets
        // negativePosition, the second returns early, the third clears both flags without touching
        // the buttons.
        if (timeEvent.b() < -1.0d) {
            this.negativePosition = true;
            this.isRewindButtonVisible.setValue(Boolean.TRUE);
            this.isForwardButtonVisible.setValue(Boolean.TRUE);
        } else {
            this.negativePosition = false;
        }
        // A sequence -1, -1, 3 hides rewind and forward on the first event, returns early on the
        // second, and on the third only clears positionUnknown; the buttons stay hidden until
        // onPlay, onPause or onCast sets them.
        if (timeEvent.b() == -1.0d) {
            this.positionUnknown = true;
            this.isRewindButtonVisible.setValue(Boolean.FALSE);
            this.isForwardButtonVisible.setValue(Boolean.FALSE);
            return;
        }
        this.positionUnknown = false;
    }

    public final void showErrorState() {
        // Overall visibility comes from shouldShowControls, which accepts ERROR state, while every
        // button, the extra button and the start screen are hidden.
        s0(shouldShowControls());
        this.isNextButtonVisible.setValue(Boolean.FALSE);
        this.isRewindButtonVisible.setValue(Boolean.FALSE);
        this.isForwardButtonVisible.setValue(Boolean.FALSE);
        this.isRepeatButtonVisible.setValue(Boolean.FALSE);
        this.isBufferingVisible.setValue(Boolean.FALSE);
        this.isPlayButtonVisible.setValue(Boolean.FALSE);
        this.isPauseButtonVisible.setValue(Boolean.FALSE);
        this.isExtraButtonVisible.setValue(Boolean.FALSE);
        this.isStartScreenVisible.setValue(Boolean.FALSE);
    }

    /**
     * True for BUFFERING, ERROR, PAUSED or COMPLETE state, or when playerStateHolder.B is set, and
     * only while not suppressed; for example, PLAYING with B false yields false.
     */
    public final boolean shouldShowControls() {
        PlayerState state = this.playerStateHolder.b;
        return (state == PlayerState.BUFFERING || state == PlayerState.ERROR || this.playerStateHolder.B || state == PlayerState.PAUSED || state == PlayerState.COMPLETE) && !isVisibilitySuppressed();
    }

    /**
     * Either the holder's w flag or the inherited i flag suppresses visibility; callers combine
     * the result with their own conditions before passing it to s0.
     */
    public final boolean isVisibilitySuppressed() {
        return this.playerStateHolder.w || this.i;
    }

    @Override
    public void onPlaylistComplete(PlaylistCompleteEvent playlistCompleteEvent) {
        // Shows only the repeat button, with title and description per the config; clearing
        // awaitingInteraction keeps a later visibility change from starting playback.
        this.awaitingInteraction = false;
        s0(!isVisibilitySuppressed());
        this.isRepeatButtonVisible.setValue(Boolean.TRUE);
        this.isPlayButtonVisible.setValue(Boolean.FALSE);
        this.isPauseButtonVisible.setValue(Boolean.FALSE);
        this.isNextButtonVisible.setValue(Boolean.FALSE);
        this.isRewindButtonVisible.setValue(Boolean.FALSE);
        this.isForwardButtonVisible.setValue(Boolean.FALSE);
        this.isBufferingVisible.setValue(Boolean.FALSE);
        this.isTitleVisible.setValue(this.playerConfig.e());
        this.isDescriptionVisible.setValue(this.playerConfig.d());
        this.isStartScreenVisible.setValue(Boolean.FALSE);
    }

    public final void onVisibilityChanged(boolean visible) {
        // The request is dropped when container g exists and the state is ERROR or COMPLETE or its
        // h or k flag is set; with no container it is always applied.
        com.jwplayer.ui.b_2 container = this.g;
        if (container != null) {
            PlayerState state = this.playerStateHolder.b;
            if (state == PlayerState.ERROR || state == PlayerState.COMPLETE || container.h || container.k) {
                return;
            }
        }
        s0(visible);
        if (visible) {
            t0();
        }
        // The first visibility change after resetToReadyState also starts playback; the flag is
        // cleared before playOnInteraction runs, so it fires once per ready cycle.
        if (this.awaitingInteraction) {
            this.awaitingInteraction = false;
            playOnInteraction();
        }
    }
}
