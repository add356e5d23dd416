/*
 * Lets the IMA SDK drive ad playback through the player's PlaybackController. loadAd stops
 * whatever player is active, creates a new PlayerInstance for the processed ad URL and registers
 * this object as its listener. Player state changes are then turned into IMA callbacks (play,
 * resume, pause, ended, error), and an AdPositionWorker runs only while the ad is ready and
 * playing. State shared across these calls: mediaPlayer, currentUrl, currentAdMedia, adActive and
 * mWasPaused. loadAd is expected before playAd, and stopAd or release reset everything through
 * destroy. The constructor subscribes to lifecycle pause and resume events so playback can restart
 * when the host returns.
 */
package com.jwplayer.ima;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;

import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.jwplayer.ads.playback.AdPlaybackController;
import com.jwplayer.ads.playback.AdPlayerLifecycle;
import com.jwplayer.ads.playback.UrlProcessor;
import com.jwplayer.ads.progress.AdPositionWorker;
import com.jwplayer.lifecycle.LifecycleEvent;
import com.jwplayer.lifecycle.LifecycleEventDispatcher;
import com.jwplayer.lifecycle.PauseListener;
import com.jwplayer.lifecycle.ResumeListener;
import com.longtailvideo.jwplayer.bridge.PlayerController;
import com.longtailvideo.jwplayer.bridge.PlayerFacade;
import com.longtailvideo.jwplayer.listeners.VideoListener;
import com.longtailvideo.jwplayer.player.PlaybackController;
import com.longtailvideo.jwplayer.player.PlayerInstance;

import java.util.ArrayList;
import java.util.List;

public class ImaVideoAdPlayer implements com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer, AdPlayerLifecycle, ResumeListener, PauseListener, VideoListener {
    /**
     * Every IMA notification goes to each registered callback in the order they were added.
     * ArrayList allows duplicates, so a callback added twice is notified twice, and removeCallback
     * drops only one occurrence.
     */
    public final List<VideoAdPlayerCallback> callbacks = new ArrayList<>(1);
    public final LifecycleEventDispatcher lifecycleDispatcher;
    public final PlayerController analytics;
    public final PlayerFacade settingsProvider;
    public final PlaybackController playerController;
    public final UrlProcessor urlProcessor;

    public AdPositionWorker positionWorker;
    public PlayerInstance mediaPlayer;
    /**
     * Starts empty, so the first loadAd with a non-empty URL counts as new media. pauseAd does
     * nothing while it is empty.
     */
    public String currentUrl = "";

    public AdMediaInfo currentAdMedia;

    public AdPlaybackController mediaPlayerHolder;

    /**
     * A value of -1 means unknown. getAdProgress updates adPosition, and loadAd passes it as the
     * start position to createPlayer, so a reload before destroy resumes from the last polled
     * position.
     */
    public long adPosition = -1;
    public long adDuration = -1;
    /**
     * Gates every callback notification: events arriving while it is false are not forwarded to
     * IMA.
     */
    public boolean adActive;
    public AdBreakHandler adHandler;
    /**
     * Set by loadAd when the processed URL differs from the previous one. The next READY with
     * playWhenReady then reports onPlay instead of onResume and clears the flag.
     */
    public boolean mWasPaused = false;

    public ImaVideoAdPlayer(LifecycleEventDispatcher lifecycleDispatcher, PlaybackController playerController, PlayerController analytics,
                     PlayerFacade settingsProvider, AdPlaybackController mediaPlayerHolder, UrlProcessor urlProcessor) {
        this.lifecycleDispatcher = lifecycleDispatcher;
        this.analytics = analytics;
        this.settingsProvider = settingsProvider;
        this.playerController = playerController;
        this.mediaPlayerHolder = mediaPlayerHolder;
        this.urlProcessor = urlProcessor;

        lifecycleDispatcher.addObserver(LifecycleEvent.ON_PAUSE, this);
        lifecycleDispatcher.addObserver(LifecycleEvent.ON_RESUME, this);
    }

    private void maybeResumePlayback() {
        // Playback restarts only when a lifecycle exists and is RESUMED, or the player is
        // fullscreen. adActive is set even when no media player exists yet.
        if (lifecycleDispatcher.getLifecycle() != null && (lifecycleDispatcher.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED || settingsProvider.isFullscreen())) {
            adActive = true;
            if (mediaPlayer != null) {
                mediaPlayer.setPlaying(true);
            }
        }
    }

    @Override
    public void addCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
        callbacks.add(videoAdPlayerCallback);
    }

    public final void cancelPositionWorker() {
        if (positionWorker != null) {
            positionWorker.cancel();
            // Nulling the field makes the next READY-and-playing state build a fresh worker
            // instead of restarting a cancelled one.
            positionWorker = null;
        }
    }

    @Override
    public void onRelease() {
        release();
    }

    public void destroy() {
        cancelPositionWorker();
        // Stops playback only if the controller's active player is still this ad's instance, so a
        // player created afterwards by someone else is left running. The reset below makes the
        // next loadAd start at position -1 and treat any URL as new.
        if (mediaPlayer != null && playerController.getActivePlayer() == mediaPlayer) {
            // Only release loaded player if it's the media player attached.
            playerController.stopPlayback(true);
            mediaPlayer = null;
        }
        adPosition = -1;
        adDuration = -1;
        adActive = false;
        currentUrl = "";
    }

    /**
     * @param mute true to mute the player, false to unmute
     */
    public void applyMuteState(boolean mute) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(mute ? 0.0f : 1.0f);
            // Converts mute to IMA's 0–100 scale: muted gives 0, unmuted gives 100, while the
            // player itself takes 0.0 or 1.0.
            final int volume = (mute ? 0 : 1) * 100;
            if (adActive) {
                for (VideoAdPlayerCallback callback : callbacks) {
                    callback.onVolumeChanged(currentAdMedia, volume);
                }
            }
        }
    }

    @Override
    public void onPlaybackReady() {

    }

    @Override
    public VideoProgressUpdate getAdProgress() {
        final VideoProgressUpdate adProgress;
        // A duration of -1 means the player does not know it yet, so VIDEO_TIME_NOT_READY is
        // returned. For example, position 5000 and duration 15000 yield VideoProgressUpdate(5000,
        // 15000). Callbacks receive the result on every poll, including not-ready ones.
        if (adActive && mediaPlayer != null && mediaPlayer.getDuration() != -1) {
            adPosition = mediaPlayer.getPosition();
            adDuration = mediaPlayer.getDuration();
            adProgress = new VideoProgressUpdate(adPosition, adDuration);
        } else {
            adProgress = VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        }

        for (VideoAdPlayerCallback callback : callbacks) {
            callback.onAdProgress(currentAdMedia, adProgress);
        }
        return adProgress;
    }

    @Override
    public int getVolume() {
        float volume = mediaPlayer != null ? mediaPlayer.getVolume() : 0;
        // Scales the 0.0–1.0 player volume to a percentage, so 0.5 gives 50; with no player it
        // reports 0.
        return (int) (volume * 100);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                cancelPositionWorker();
                break;
            case Player.STATE_READY:
                if (playWhenReady) {
                    // mWasPaused tells new media apart from the same media resuming; only new
                    // media is counted by analytics.trackPlay.
                    if (mWasPaused) {
                        mWasPaused = false;
                        // New ad media started playing
                        if (adActive) {
                            for (VideoAdPlayerCallback callback : callbacks) {
                                callback.onPlay(currentAdMedia);
                            }
                            analytics.trackPlay();
                        }
                    } else {
                        // Same ad media resumed
                        if (adActive) {
                            for (VideoAdPlayerCallback callback : callbacks) {
                                callback.onResume(currentAdMedia);
                            }
                        }
                    }

                    if (positionWorker == null) {
                        Log.e("IMADBG", "creating position worker with mMediaPlayer = " + this.mediaPlayer);
                        // The worker keeps the adHandler it is given here, so a later setAdHandler
                        // reaches it only after the worker is cancelled and recreated.
                        positionWorker = new AdPositionWorker(mediaPlayer, adHandler);
                    }
                    positionWorker.start();
                } else {
                    // If stopped, stop the position worker, post pause ad event
                    if (adActive) {
                        for (VideoAdPlayerCallback callback : callbacks) {
                            callback.onPause(currentAdMedia);
                        }
                    }
                    cancelPositionWorker();
                }
                break;
            case Player.STATE_ENDED:
                cancelPositionWorker();
                if (adActive) {
                    for (VideoAdPlayerCallback callback : callbacks) {
                        callback.onEnded(currentAdMedia);
                    }
                }
                break;
            default:
        }
    }

    public void resumeFromLifecycle() {
        // Unlike onResume, this skips the adActive check and relies on maybeResumePlayback alone.
        maybeResumePlayback();
    }

    @Override
    public void onPause() {
    }

    public void setAdHandler(AdBreakHandler adHandler) {
        this.adHandler = adHandler;
    }

    @Override
    public void loadAd(
        AdMediaInfo adMediaInfo,
        AdPodInfo adPodInfo
    ) {
        String url = adMediaInfo.getUrl();
        // The URL is processed before it is compared, so the new-media check uses the processed
        // form.
        url = urlProcessor.process(url);
        currentAdMedia = adMediaInfo;
        adActive = false;
        // For example, loading the same URL twice leaves mWasPaused false, so the next READY
        // reports onResume rather than onPlay.
        mWasPaused = !url.equals(currentUrl);
        currentUrl = url;

        // Now that we need to load the ad, get control of the core player
        adActive = true;
        if (playerController.getActivePlayer() != null) {
            // The active player must be stopped before createPlayer, because only one player is
            // controlled at a time.
            playerController.stopPlayback(true);
        }

        PlayerInstance instance = playerController.createPlayer(currentUrl, false, adPosition, false, -1, null, 1f, null, false);
        mediaPlayer = instance;

        // createPlayer may return null; mediaPlayer is then null and the later player calls do
        // nothing.
        if (instance != null) {
            // adActive is already true here, so callbacks also receive onVolumeChanged with the
            // initial mute state.
            this.applyMuteState(settingsProvider.isMuted());
            instance.getEvents().addListener(this);
        }
    }

    @Override
    public void onError(Exception e) {
        e.printStackTrace();
        if (adActive) {
            for (VideoAdPlayerCallback callback : callbacks) {
                callback.onError(currentAdMedia);
            }
        }
    }

    @Override
    public void onResume() {
        // Lifecycle resumes are ignored unless an ad is in progress.
        if (!adActive) return;
        maybeResumePlayback();
    }

    @Override
    public void pauseAd(AdMediaInfo adMediaInfo) {
        // A null argument keeps the previously known ad media.
        if (adMediaInfo != null) {
            currentAdMedia = adMediaInfo;
        }

        // Stop only needed if media player isn't null
        if (mediaPlayer != null && currentUrl != null && !currentUrl.isEmpty()) {
            // Only pause if the current chunk of content is the same as the one the stop method is called on.
            String currentUrl = playerController.getCurrentUrl();
            // The field is compared with the controller's current URL (the local shadows the
            // field). If they differ, the active playback belongs to other content and is not
            // paused.
            if (TextUtils.equals(this.currentUrl, currentUrl)) {
                mediaPlayer.setPlaying(false);
            }
        }
    }

    @Override
    public void playAd(AdMediaInfo adMediaInfo) {
        adActive = true;
        currentAdMedia = adMediaInfo;
        maybeResumePlayback();
        // adActive is set before maybeResumePlayback, so IMA callbacks fire as soon as the player
        // reports state, and the holder is attached afterwards.
        mediaPlayerHolder.attach(this);
    }

    @Override
    public void release() {
        // Unlike stopAd, release also clears the ad media and the new-media flag before destroy
        // resets the rest.
        currentAdMedia = null;
        mWasPaused = false;
        destroy();
    }

    @Override
    public void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
        callbacks.remove(videoAdPlayerCallback);
    }

    @Override
    public void stopAd(AdMediaInfo adMediaInfo) {
        // The given media stays current after destroy, so it is the one passed to any later error
        // or progress callbacks.
        currentAdMedia = adMediaInfo;
        destroy();
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {

    }
}
