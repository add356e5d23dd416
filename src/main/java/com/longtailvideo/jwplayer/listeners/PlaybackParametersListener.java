/*
 * Callback given the new Media3 PlaybackParameters whenever they change.
 */
package com.longtailvideo.jwplayer.listeners;

import androidx.media3.common.PlaybackParameters;

public interface PlaybackParametersListener {
    void onPlaybackParametersChanged(PlaybackParameters playbackParameters);
}
