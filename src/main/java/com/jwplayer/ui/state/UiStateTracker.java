/*
 * Keeps one LiveData UI state and an ad-break flag up to date from player, playback, playlist and
 * ad events. The constructor subscribes this single instance to four dispatchers, and each
 * callback writes a fixed value, so the latest event decides the state whatever it was before. The
 * state is UNSET until the first event arrives. Ad break start touches only the flag, while ad
 * break end both clears the flag and forces PLAYING.
 */
package com.jwplayer.ui.state;

import androidx.lifecycle.MutableLiveData;

import com.jwplayer.playerevents.api.config.ConfigEvents;
import com.jwplayer.playerevents.PlayerConfigEvent;
import com.jwplayer.pub.api.UiState;
import com.jwplayer.pub.api.events.AdBreakEndEvent;
import com.jwplayer.pub.api.events.AdBreakStartEvent;
import com.jwplayer.pub.api.events.BufferEvent;
import com.jwplayer.pub.api.events.ErrorEvent;
import com.jwplayer.pub.api.events.IdleEvent;
import com.jwplayer.pub.api.events.PauseEvent;
import com.jwplayer.pub.api.events.PlayEvent;
import com.jwplayer.pub.api.events.PlaylistCompleteEvent;
import com.jwplayer.pub.api.events.PlaylistItemEvent;
import com.jwplayer.pub.api.events.SetupErrorEvent;
import com.jwplayer.pub.api.events.listeners.AdvertisingEvents;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.EventBus;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.EventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.PlayerEventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.PlaylistEventDispatcher;
import com.longtailvideo.jwplayer.events.types.AdEventType;
import com.longtailvideo.jwplayer.bridge.events.types.PlaybackEventType;
import com.longtailvideo.jwplayer.events.types.PlayerEventType;
import com.longtailvideo.jwplayer.events.types.PlaylistEventType;

/**
 * Tracks player events important to UI state and provides state signals to be consumed by UI
 * components.
 */
public final class UiStateTracker implements ConfigEvents.OnPlayerConfigListener,
        AdvertisingEvents.OnAdBreakEndListener, AdvertisingEvents.OnAdBreakStartListener,
        VideoPlayerEvents.OnBufferListener, VideoPlayerEvents.OnErrorListener, VideoPlayerEvents.OnIdleListener, VideoPlayerEvents.OnPauseListener,
        VideoPlayerEvents.OnPlayListener, VideoPlayerEvents.OnPlaylistCompleteListener, VideoPlayerEvents.OnPlaylistItemListener, VideoPlayerEvents.OnSetupErrorListener {

    /**
     * The {@code adBreakActive} flag is set at ad break start and reset at config, playlistItem
     * and ad break end.
     */
    public MutableLiveData<UiState> state;
    /**
     * Plain field, not LiveData, so changes to it notify no observers and readers must poll it.
     */
    public boolean adBreakActive;

    public UiStateTracker(PlayerEventDispatcher playerEvents, EventBus eventBus, PlaylistEventDispatcher playlistEvents,
                          EventDispatcher adEvents) {
        // LiveData setValue must run on the main thread, so this constructor and every callback
        // below are expected to run there.
        state = new MutableLiveData<>();
        // UNSET gives observers a defined value before any player event has been received.
        state.setValue(UiState.UNSET);

        // Every registration passes this same instance, so one object serves all event types and
        // the dispatcher picks the callback.
        playerEvents.addListener(PlayerEventType.SETUP_ERROR, this);
        playerEvents.addListener(PlayerEventType.SETUP, this);

        // Playback events map one to one onto states: ERROR, PLAYING, PAUSED, IDLE and LOADING.
        eventBus.addListener(PlaybackEventType.ERROR, this);
        eventBus.addListener(PlaybackEventType.PLAY, this);
        eventBus.addListener(PlaybackEventType.PAUSE, this);
        eventBus.addListener(PlaybackEventType.IDLE, this);
        eventBus.addListener(PlaybackEventType.BUFFER, this);

        playlistEvents.addListener(PlaylistEventType.PLAYLIST_ITEM, this);
        playlistEvents.addListener(PlaylistEventType.PLAYLIST_COMPLETE, this);

        adEvents.addListener(AdEventType.AD_BREAK_START, this);
        adEvents.addListener(AdEventType.AD_BREAK_END, this);
    }

    @Override
    public void onSetupError(SetupErrorEvent e) {
        // Setup errors and playback errors both end in ERROR, so observers cannot tell them apart
        // from the state alone.
        state.setValue(UiState.ERROR);
    }

    /**
     * Resets the state to idle.
     *
     * @param config Not used
     */
    @Override
    public void onPlayerConfig(PlayerConfigEvent config) {
        // Resets the flag as well as the state, so a reconfigured player starts from IDLE with no
        // ad break even if the previous content was mid-break.
        state.setValue(UiState.IDLE);
        adBreakActive = false;
    }

    @Override
    public void onIdle(IdleEvent e) {
        state.setValue(UiState.IDLE);
    }

    @Override
    public void onError(ErrorEvent e) {
        state.setValue(UiState.ERROR);
    }

    @Override
    public void onPlay(PlayEvent e) {
        state.setValue(UiState.PLAYING);
    }

    @Override
    public void onPause(PauseEvent e) {
        state.setValue(UiState.PAUSED);
    }

    @Override
    public void onBuffer(BufferEvent e) {
        // LOADING lasts until a later play, pause, idle or error event replaces it.
        state.setValue(UiState.LOADING);
    }

    @Override
    public void onAdBreakStart(AdBreakStartEvent adBreakStartEvent) {
        // The state is left unchanged here, so observers keep seeing whatever state was current
        // when the break began.
        adBreakActive = true;
    }

    @Override
    public void onAdBreakEnd(AdBreakEndEvent adBreakEndEvent) {
        adBreakActive = false;
        // Forces PLAYING whatever happened during the break; for example, a pause during the ad
        // followed by break end leaves PLAYING.
        state.setValue(UiState.PLAYING);
    }

    @Override
    public void onPlaylistComplete(PlaylistCompleteEvent e) {
        // COMPLETE stays until a later event such as play or idle overwrites it.
        state.setValue(UiState.COMPLETE);
    }

    @Override
    public void onPlaylistItem(PlaylistItemEvent e) {
        // Only the flag is cleared; the UI state keeps its previous value across the item change.
        adBreakActive = false;
    }

}
