/*
 * Declares the playback commands used over the web bridge. It extends the ad-break start/end and
 * playlist-item listeners, so every implementation also receives those events, which
 * JsPlayerControls uses to gate seeking.
 */
package com.jwplayer.webbridge;

import com.jwplayer.pub.api.PauseReason;
import com.jwplayer.pub.api.PlayReason;
import com.jwplayer.pub.api.events.listeners.AdvertisingEvents;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents;
import com.jwplayer.pub.api.media.playlists.PlaylistItem;

public interface PlayerControls
    extends AdvertisingEvents.OnAdBreakEndListener, AdvertisingEvents.OnAdBreakStartListener,
    VideoPlayerEvents.OnPlaylistItemListener {

  void playWithReason(PlayReason reason);

  /**
   * In JsPlayerControls, index becomes the related controller's item index, and reason is an
   * ordinal passed to analytics.
   */
  void loadPlaylistItem(PlaylistItem item, int index, int reason);

  void play();

  void setPlaybackRate(float playbackRate);

  void pause();

  void stop();

  void rewind();

  void fastForward();

  void seek(double seconds);

  void pauseWithReason(PauseReason reason);
}
