/*
 * Callback for video playback errors, readiness, play-when-ready and state changes, and video size
 * updates.
 */
package com.longtailvideo.jwplayer.listeners;

import androidx.media3.common.VideoSize;

public interface VideoListener {
    void onError(Exception exception);

    void onPlaybackReady();

    void onPlayerStateChanged(boolean playWhenReady, int playbackState);

    void onVideoSizeChanged(VideoSize videoSize);
}
