/*
 * Implements PlayerControls by turning each command into a playerInstance JavaScript statement
 * sent through the script bridge. Rewind, fast-forward and seek read position and duration from
 * PlayerStateHolder, and seeks are dropped while adBreakActive is set by ad-break events. Loading
 * an item also updates the RelatedController's next-item state, notifies its observers and
 * replaces the player config before the load and play statements go out. Rate changes are mirrored
 * to the cast controller when its helper's pauseInternal() returns true.
 */
package com.jwplayer.webbridge;

import com.jwplayer.api.json.helpers.PlaylistItemJsonHelperFactory;
import com.jwplayer.cast.CastDelegate;
import com.jwplayer.pub.api.PauseReason;
import com.jwplayer.pub.api.PlayReason;
import com.jwplayer.pub.api.configuration.PlayerConfig;
import com.jwplayer.pub.api.events.AdBreakEndEvent;
import com.jwplayer.pub.api.events.AdBreakStartEvent;
import com.jwplayer.pub.api.events.PlaylistItemEvent;
import com.jwplayer.pub.api.media.playlists.PlaylistItem;
import com.longtailvideo.jwplayer.bridge.JsCallSender;
import com.longtailvideo.jwplayer.bridge.PlayerFacade;
import com.longtailvideo.jwplayer.bridge.PlayerStateHolder;
import com.longtailvideo.jwplayer.bridge.WebViewScriptRunner;
import com.longtailvideo.jwplayer.related.RelatedController;
import com.longtailvideo.jwplayer.related.events.DiscoveryPlaylistEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class JsPlayerControls implements com.jwplayer.webbridge.PlayerControls {

  public final JsCallSender bridge;
  public final PlayerFacade playbackController;
  public final RelatedController playlistManager;

  public final CastDelegate castController;
  /**
   * Set on break start, and cleared on break end or on a new playlist item. While true, seek,
   * rewind and fastForward send nothing.
   */
  public boolean adBreakActive = false;

  public JsPlayerControls(WebViewScriptRunner bridge,
                          PlayerStateHolder playerStateHolder,
                          CastDelegate castController,
                          RelatedController playlistManager) {
    this.bridge = bridge;
    this.playbackController = playerStateHolder;
    this.castController = castController;

    this.playlistManager = playlistManager;
  }

  @Override
  public final void playWithReason(PlayReason reason) {
    // Lower-casing with Locale.US keeps the result the same on any device locale, so a reason
    // printing as SOME_REASON is sent as 'some_reason'.
    evaluate(String.format("play({'reason':'%s'});", reason.toString().toLowerCase(Locale.US)));
  }

  @Override
  public final void loadPlaylistItem(PlaylistItem item, int shift, int playReasonOrdinal) {
    final RelatedController pm = playlistManager;
    playlistManager.itemLoaded = true;
    // The shift argument is stored as the related controller's item index and is also passed to
    // analytics as the index.
    playlistManager.itemIndex = shift;
    pm.analytics.trackItemLoad(playReasonOrdinal, item, shift, pm.feedId, pm.feedInstanceId);

    List<PlaylistItem> pi = pm.relatedItems;
    // With a non-empty related list, its first item becomes the next item with source "discovery",
    // and every observer receives one DiscoveryPlaylistEvent. With a null or empty list, the next
    // item is left unchanged.
    if (pi != null && !pi.isEmpty()) {
      pm.nextItem = pm.relatedItems.get(0);
      pm.nextItemSource = "discovery";
      DiscoveryPlaylistEvent dpEvent = new DiscoveryPlaylistEvent(pm.nextItem, pm.nextItemSource);
      for (RelatedController.ItemObserver observer : pm.observers) {
        observer.onItemChanged(dpEvent);
      }
    }

    final List<PlaylistItem> items = new ArrayList<PlaylistItem>();
    items.add(item);
    // The new config holds a one-item playlist and keeps the current related config. It is set
    // locally before the JavaScript load runs.
    PlayerConfig config = new PlayerConfig.Builder()
        .playlist(items)
        .relatedConfig(playlistManager.relatedConfig)
        .build();
    playbackController.setConfig(config);
    // The item is serialized to JSON and embedded as the load argument. play() then sends
    // play(true) so the loaded item starts.
    evaluate(String.format("load(%s);", PlaylistItemJsonHelperFactory.create().toJson(item).toString()));
    play();
  }

  @Override
  public final void play() {
    evaluate("play(true);");
  }

  @Override
  public final void setPlaybackRate(float playbackRate) {
    evaluate(String.format("setPlaybackRate(%s);", playbackRate));
    CastDelegate cd = castController;
    // The rate reaches the cast controller only when castController is non-null and its helper's
    // pauseInternal() returns true. The web player always gets it.
    if (cd != null && cd.helper.pauseInternal()) {
      castController.controller.setPlaybackRate(playbackRate);
    }
  }

  @Override
  public final void pause() {
    evaluate("pause(true);");
  }

  @Override
  public final void stop() {
    // Local state is reset before the stop statement is sent.
    playbackController.resetState();
    evaluate("stop();");
  }

  @Override
  public final void rewind() {
    double duration = playbackController.getDuration();
    // Steps back 15 seconds. With a non-negative duration the target is clamped at 0, so position
    // 10 becomes 0 and position 40 becomes 25. With a negative duration, a non-positive target is
    // kept and a positive one is replaced by the duration.
    double seekPos = playbackController.getPosition() - 15.0D;
    if (!(duration < 0.0D)) {
      seekPos = seekPos >= 0.0D ? seekPos : 0.0D;
    } else {
      seekPos = seekPos <= 0.0D ? seekPos : duration;
    }

    this.seek(seekPos);
  }

  @Override
  public final void fastForward() {
    double duration = playbackController.getDuration();
    // Steps forward 15 seconds. The upper bound comes from seek(), so position 50 with duration 60
    // ends up sending 60.
    double seekPos = playbackController.getPosition() + 15.0D;
    if (!(duration < 0.0D)) {
      seekPos = seekPos >= 0.0D ? seekPos : 0.0D;
    } else {
      seekPos = seekPos <= 0.0D ? seekPos : duration;
    }

    this.seek(seekPos);
  }

  @Override
  public final void seek(double seconds) {
    // Every seek path, including rewind and fastForward, passes through this check, so nothing
    // moves during an ad break.
    if (this.adBreakActive) {
      return;
    }

    double duration = playbackController.getDuration();
    // With duration >= 0 the target is capped at it: 120 with duration 90 sends 90. With a
    // negative duration the target is kept no lower than it: -45 with duration -30 sends -30.
    double seekPos = duration >= 0 ? Math.min(seconds, duration) : Math.max(seconds, duration);
    evaluate(String.format("seek(%s);", seekPos));
  }

  @Override
  public final void pauseWithReason(PauseReason reason) {
    evaluate(String.format("pause({'reason':'%s'});", reason.toString().toLowerCase(Locale.US)));
  }

  @Override
  public final void onAdBreakStart(AdBreakStartEvent event) {
    adBreakActive = true;
  }

  @Override
  public final void onAdBreakEnd(AdBreakEndEvent event) {
    adBreakActive = false;
  }

  @Override
  public final void onPlaylistItem(PlaylistItemEvent event) {
    adBreakActive = false;
  }

  private void evaluate(String call) {
    // Adds the playerInstance prefix that every command in this class shares.
    bridge.dispatch(String.format("playerInstance.%s", call));
  }
}
