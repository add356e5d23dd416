/*
 * Emits TIME events to every bus in eventBuses, built from the ExoPlaybackHandler's position and
 * duration converted from milliseconds to seconds. A self-repeating Handler loop drives this:
 * scheduleTick dispatches and re-posts itself every 50 ms, and scheduleSlowTick every 500 ms. Each
 * run first cancels both pending runnables, so at most one of them stays queued. A VAST ad-break
 * start cancels the loop and sets vastActive, which makes both schedulers return early until the
 * break ends or the setup event clears it. playbackHandler must be assigned before any tick runs,
 * because dispatchTime reads its exoPlayer field directly.
 */
package com.longtailvideo.jwplayer.bridge;

import android.os.Handler;

import com.jwplayer.playerevents.PlayerConfigEvent;
import com.jwplayer.core.setup.events.PlayerConfigEvents$OnPlayerConfigListener;
import com.jwplayer.pub.api.events.AdBreakEndEvent;
import com.jwplayer.pub.api.events.AdBreakStartEvent;
import com.jwplayer.pub.api.events.ErrorEvent;
import com.jwplayer.pub.api.events.TimeEvent;
import com.jwplayer.pub.api.events.listeners.AdvertisingEvents$OnAdBreakEndListener;
import com.jwplayer.pub.api.events.listeners.AdvertisingEvents$OnAdBreakStartListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnErrorListener;
import com.jwplayer.pub.api.media.ads.AdClient;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.EventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.PlaybackEventBus;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.PlaybackStateEventBus;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.PlayerEventDispatcher;
import com.longtailvideo.jwplayer.events.types.AdEventType;
import com.longtailvideo.jwplayer.bridge.events.types.PlaybackStateEventType;
import com.longtailvideo.jwplayer.events.types.PlayerEventType;
import com.longtailvideo.jwplayer.bridge.events.types.TimeEventType;
import com.longtailvideo.jwplayer.exoplayer.playback.ExoPlaybackHandler;

/**
 * Periodically dispatches {@code TIME} events to every time event bus,
 * suspended while a VAST ad break is running.
 */
public final class TimeProgressTicker implements
        PlayerConfigEvents$OnPlayerConfigListener,
        AdvertisingEvents$OnAdBreakEndListener,
        AdvertisingEvents$OnAdBreakStartListener,
        VideoPlayerEvents$OnErrorListener {

    public final long tickIntervalMs = 50L;
    public final long slowTickIntervalMs = 500L;
    public final PlaybackEventBus[] eventBuses;
    public final Handler handler;
    public final EventDispatcher dispatcher;
    public final PlaybackStateEventBus eventBus;
    public final PlayerEventDispatcher playerEventDispatcher;
    /**
     * Kept as fields so cancel() passes the same Runnable instances to removeCallbacks; a fresh
     * method reference need not match the one that was posted.
     */
    public final Runnable tickRunnable = this::scheduleTick;
    public final Runnable slowTickRunnable = this::scheduleSlowTick;
    public ExoPlaybackHandler playbackHandler;
    /**
     * Checked at the top of both schedulers; while it is true, this class dispatches no TIME
     * events.
     */
    public boolean vastActive = false;

    public TimeProgressTicker(
            Handler handler,
            PlaybackEventBus[] eventBuses,
            EventDispatcher eventDispatcher,
            PlaybackStateEventBus eventBus,
            PlayerEventDispatcher playerEventDispatcher
    ) {
        this.eventBuses = eventBuses;
        this.handler = handler;
        this.dispatcher = eventDispatcher;
        this.eventBus = eventBus;
        this.playerEventDispatcher = playerEventDispatcher;
        eventDispatcher.addListener(AdEventType.AD_BREAK_START, this);
        eventDispatcher.addListener(AdEventType.AD_BREAK_END, this);
        eventBus.addListener(PlaybackStateEventType.ERROR, this);
        playerEventDispatcher.addListener(PlayerEventType.SETUP, this); // Resets vastActive on setup
    }

    @Override
    public void onAdBreakStart(AdBreakStartEvent event) {
        // Only VAST breaks stop the loop; breaks from other ad clients leave ticking running.
        if (event.b() == AdClient.VAST) {
            this.cancel();
            this.vastActive = true;
        }
    }

    @Override
    public void onAdBreakEnd(AdBreakEndEvent event) {
        if (event.b() == AdClient.VAST) {
            this.vastActive = false;
            // Ticking resumes automatically only for audio files; otherwise the loop stays stopped
            // until scheduleTick or scheduleSlowTick is called again.
            var playback_handler = this.playbackHandler;
            if (playback_handler != null && playback_handler.isAudioFile()) {
                this.scheduleTick();
            }
        }
    }

    @Override
    public void onError(ErrorEvent event) {
        // Errors stop the loop but leave vastActive unchanged, so an error during a VAST break
        // keeps the gate closed.
        this.cancel();
    }

    @Override
    public void onPlayerConfig(PlayerConfigEvent event) {
        // Only clears the gate; it does not restart ticking.
        this.vastActive = false;
    }

    public void cancel() {
        this.handler.removeCallbacks(this.tickRunnable);
        this.handler.removeCallbacks(this.slowTickRunnable);
    }

    public void scheduleTick() {
        if (vastActive) {
            return;
        }
        this.cancel();
        this.dispatchTime();
        this.handler.postDelayed(this.tickRunnable, tickIntervalMs);
    }

    public void scheduleSlowTick() {
        if (vastActive) {
            return;
        }
        this.cancel();
        this.dispatchTime();
        this.handler.postDelayed(this.slowTickRunnable, slowTickIntervalMs);
    }

    public void dispatchTime() {
        ExoPlaybackHandler playback = this.playbackHandler;
        TimeEvent timeEvent;
        // With no ExoPlayer instance no event is built and nothing is dispatched.
        if (playback.exoPlayer == null) {
            timeEvent = null;
        } else {
            // Example: positionMs 1500 and durationMs 60000 become 1.5 and 60.0 seconds in the
            // event.
            long positionMs = playback.getPositionMs();
            long durationMs = playback.getDurationMs();
            timeEvent = new TimeEvent(playback.player, positionMs / 1000.0, durationMs / 1000.0);
        }
        if (timeEvent != null) {
            PlaybackEventBus[] buses = this.eventBuses;
            // Every bus receives the same TimeEvent instance.
            for (PlaybackEventBus bus : buses) {
                bus.dispatchEvent(TimeEventType.TIME, timeEvent);
            }
        }
    }
}
