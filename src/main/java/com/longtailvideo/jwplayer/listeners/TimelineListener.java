/*
 * Callback that receives a changed Media3 Timeline together with its manifest object and an int
 * reason.
 */
package com.longtailvideo.jwplayer.listeners;

import androidx.media3.common.Timeline;

public interface TimelineListener {
    void onTimelineChanged(Timeline timeline, Object manifest, int reason);
}
