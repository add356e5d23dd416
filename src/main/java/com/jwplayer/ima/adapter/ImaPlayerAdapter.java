/*
 * Adapts the player to the IMA SDK's VideoStreamPlayer interface, so IMA can hand over a stream
 * URL, pause, resume and seek playback, and poll content progress. The constructor subscribes to
 * player attachment, PLAY and PLAYLIST_ITEM events, which keep the shared playing flag and
 * playerState current. loadUrl answers a single pending StreamCallback with a StreamRequest and
 * records the stream type that getContentProgress later reads. Timed ID3 and emsg metadata from
 * the player is passed as text to every registered IMA callback. setCallback must run before
 * loadUrl, and restartPlayback needs both setPlayer and onPlayerAttached to have run first.
 */
package com.jwplayer.ima.adapter;

import android.net.Uri;

import androidx.media3.common.Metadata;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.extractor.metadata.emsg.EventMessage;
import androidx.media3.extractor.metadata.id3.TextInformationFrame;

import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer;
import com.jwplayer.pub.api.events.PlayEvent;
import com.jwplayer.pub.api.events.PlaylistItemEvent;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents;
import com.jwplayer.webbridge.PlayerControls;
import com.jwplayer.webbridge.core.PlayerCore;
import com.longtailvideo.jwplayer.events.bus.dispatchers.EventDispatcher;
import com.longtailvideo.jwplayer.events.bus.types.EventType;
import com.longtailvideo.jwplayer.events.types.PlaylistEventType;
import com.longtailvideo.jwplayer.exoplayer.playback.PlaybackApi;
import com.longtailvideo.jwplayer.listeners.PlayerListener;
import com.longtailvideo.jwplayer.media.mime.MimeTypeResolver;
import com.longtailvideo.jwplayer.player.PlaybackState;
import com.longtailvideo.jwplayer.player.PlayerInstance;

import java.util.List;

public class ImaPlayerAdapter implements Player.Listener, VideoStreamPlayer, PlayerCore.OnPlayerAttachedListener, VideoPlayerEvents.OnPlayListener, VideoPlayerEvents.OnPlaylistItemListener, PlayerListener {
    /**
     * Raw list shared with the caller; addCallback and removeCallback change it, and onMetadata
     * reads its elements as VideoStreamPlayerCallback.
     */
    public final List callbacks;
    public final DaiStreamLoader.LogSink logger;
    public final PlayerControls playbackController;
    public final PlayerCore playerCore;
    public PlayerInstance player;
    public PlaybackState playerState;
    /**
     * True from a PLAY event until the next playlist item; while false, getContentProgress reports
     * the time as not ready.
     */
    public boolean playing;
    /**
     * Used once: the next loadUrl answers it and then clears it.
     */
    public DaiStreamLoader.StreamCallback pendingCallback;
    public Timeline.Period period  = new Timeline.Period();
    /**
     * Replaced in loadUrl by the type inferred from the stream URL's MIME type; getContentProgress
     * branches on it.
     */
    public int streamType = 3;

    public ImaPlayerAdapter(List videoStreamPlayerCallbacks, DaiStreamLoader.LogSink logSink, PlayerCore playerCore,
                            EventDispatcher playlistEvents,
                            EventDispatcher playerEvents,
                            PlayerControls playerControls) {
        playing = false;
        logger = logSink;
        callbacks = videoStreamPlayerCallbacks;
        this.playerCore = playerCore;
        this.playbackController = playerControls;

        // Registering here means attachment, play and item events update this adapter from
        // construction onward.
        playerCore.addPlayerAttachedListener(this);
        playlistEvents.addListener(PlaylistEventType.PLAYLIST_ITEM, this);
        playerEvents.addListener(EventType.PLAY, this);
    }

    // forwards the message to the log sink, if one is set
    private void log(String message) {
        if(logger != null) {
            logger.log(message);
        }
    }

    // Listener Methods
    @Override
    public void onAdPeriodStarted() {
        log("Ad Period Started\n");
    }

    @Override
    public void onAdPeriodEnded() {
        log("Ad Period Ended\n");
    }

    @Override
    public void onAdBreakStarted() {
        log("Ad Break Started\n");
    }

    @Override
    public void onAdBreakEnded() {
        log("Ad Break Ended\n");
    }

    @Override
    public void onPlaylistItem(PlaylistItemEvent playlistItemEvent) {
        // Resetting here keeps a new item from reporting progress before its own PLAY event
        // arrives.
        playing = false;
    }

    @Override
    public void onPlayerAttached(PlaybackApi playerApi) {
        playerState = playerApi.getState();
        playerState.addPlayerListener(this);
    }

    @Override
    public void onPlay(PlayEvent playEvent) {
        playing = true;
    }


    // VideoStreamPlayer Adapter Interface
    @Override
    public VideoProgressUpdate getContentProgress() {
        if (player == null || !playing) {
            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        } else {
            long position = player.getCurrentPosition();
            if (streamType == 2) {
                // offset the position by the current period's start within the window
                position = player.getCurrentPosition();
                Timeline timeline = player.getCurrentTimeline();
                if (!timeline.isEmpty()) {
                    // The shared period object is filled by getPeriod on each call. For example, a
                    // position of 95000 ms with the period starting 60000 ms into the window
                    // reports 35000 ms.
                    position -= timeline.getPeriod(player.getCurrentPeriodIndex(), period).getPositionInWindowMs();
                }
            }

            return new VideoProgressUpdate(position, player.getDuration());
        }
    }

    /**
     * Expects onPlayerAttached and setPlayer to have already set playerState and player.
     */
    public void restartPlayback() {
        playerState.refresh();
        player.setPlayWhenReady(true);
    }

    @Override
    public void setPlayer(PlayerInstance player) {
        player.addListener(this);
        this.player = player;
    }

    public void setCallback(DaiStreamLoader.StreamCallback cb) {
        this.pendingCallback = cb;
    }

    @Override
    public void loadUrl(String videoUrl, List subtitles) {
        // Without a pending callback the URL is ignored. After one answer the callback is cleared,
        // so later calls do nothing until setCallback runs again. Subtitles are not used.
        if (this.pendingCallback != null) {
            Uri uri = Uri.parse(videoUrl);
            streamType = MimeTypeResolver.toStreamType(MimeTypeResolver.inferMimeType(uri));
            StreamRequest sr = new StreamRequest(videoUrl, true, streamType);
            this.pendingCallback.onStreamResult(sr);
            this.pendingCallback = null;
        }
    }

    @Override
    public void addCallback(VideoStreamPlayerCallback videoStreamPlayerCallback) {
        this.callbacks.add(videoStreamPlayerCallback);
    }

    @Override
    public void onMetadata(Metadata metadata) {
        for (int i = 0; i < metadata.length(); i++) {
            Metadata.Entry entry = metadata.get(i);
            if (entry instanceof TextInformationFrame) {
                TextInformationFrame id3Frame = (TextInformationFrame) entry;
                // Only user-defined TXXX text frames are forwarded; other ID3 text frames are
                // skipped.
                if ("TXXX".equals(id3Frame.id)) {
                    for (VideoStreamPlayerCallback cb : (List<VideoStreamPlayerCallback>) this.callbacks) {
                        cb.onUserTextReceived(id3Frame.value);
                    }
                }
            } else if (entry instanceof EventMessage) {
                EventMessage emsgFrame = (EventMessage) entry;
                // Decodes the emsg payload bytes using the platform default charset.
                String cueText = new String(emsgFrame.messageData);
                for (VideoStreamPlayerCallback cb : (List<VideoStreamPlayerCallback>) this.callbacks) {
                    cb.onUserTextReceived(cueText);
                }
            }
        }
    }

    public void registerWithAds() {
        playerCore.registerAdsListener(this);
    }

    @Override
    public void pause() {
        playbackController.pause();
    }

    @Override
    public void removeCallback(VideoStreamPlayerCallback videoStreamPlayerCallback) {
        callbacks.remove(videoStreamPlayerCallback);
    }

    @Override
    public void resume() {
        playbackController.play();
        // playerState is null until onPlayerAttached has run, so the refresh is skipped before
        // then.
        if (playerState != null) {
            playerState.refresh();
        }
    }

    @Override
    public void seek(long pos) {
        // time is in milliseconds, but the playback controller's seek takes seconds as double
        playbackController.seek(pos / 1000.0);
        log("seek");
    }

    @Override
    public int getVolume() {
        // Always reports full volume, whatever the player's actual level is.
        return 100;
    }
}
