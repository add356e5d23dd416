/*
 * Playback states. toString lowercases each name under Locale.US, so BUFFERING always gives
 * "buffering".
 */
package com.longtailvideo.jwplayer.bridge;

import java.util.Locale;

public enum PlaybackState {
  PLAYING,
  PAUSED,
  LOADING,
  BUFFERING,
  READY,
  COMPLETE;

  @Override
  public final String toString() {
    return super.toString().toLowerCase(Locale.US);
  }
  
}
