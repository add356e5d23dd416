/*
 * Opens the current ad's click-through link in an external activity when play() is called during
 * an ad break, and pauses playback if it was playing. The constructor subscribes the instance to
 * ad, playlist and player dispatchers. Break start/end, playlist-item and setup-error events
 * toggle inAdBreak, and each ad impression replaces the stored URL. play() acts only when both are
 * set: it notifies the web player's instream component, starts a VIEW intent, then pauses.
 */
package com.jwplayer.webbridge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jwplayer.pub.api.PauseReason;
import com.jwplayer.pub.api.PlayerState;
import com.jwplayer.pub.api.events.AdBreakEndEvent;
import com.jwplayer.pub.api.events.AdBreakStartEvent;
import com.jwplayer.pub.api.events.AdImpressionEvent;
import com.jwplayer.pub.api.events.PlaylistItemEvent;
import com.jwplayer.pub.api.events.SetupErrorEvent;
import com.jwplayer.pub.api.events.listeners.AdvertisingEvents$OnAdBreakEndListener;
import com.jwplayer.pub.api.events.listeners.AdvertisingEvents$OnAdBreakStartListener;
import com.jwplayer.pub.api.events.listeners.AdvertisingEvents$OnAdImpressionListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnPlaylistItemListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnSetupErrorListener;
import com.longtailvideo.jwplayer.bridge.PlayerFacade;
import com.longtailvideo.jwplayer.bridge.PlayerStateHolder;
import com.longtailvideo.jwplayer.bridge.WebPlayerBridge;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.EventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.PlayerEventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.PlaylistEventDispatcher;
import com.longtailvideo.jwplayer.events.types.AdEventType;
import com.longtailvideo.jwplayer.events.types.PlayerEventType;
import com.longtailvideo.jwplayer.events.types.PlaylistEventType;
import com.longtailvideo.jwplayer.vast.util.VastUrlUtil;

public final class AdClickThroughHandler
    implements AdvertisingEvents$OnAdBreakEndListener, AdvertisingEvents$OnAdBreakStartListener,
    AdvertisingEvents$OnAdImpressionListener, VideoPlayerEvents$OnPlaylistItemListener,
    VideoPlayerEvents$OnSetupErrorListener {

  public final com.jwplayer.webbridge.PlayerControls player;
  public final Context context;
  public final PlayerFacade playbackController;
  public final WebPlayerBridge stateModel;
  public final com.jwplayer.webbridge.InstreamAdBridge instreamBridge;

  /**
   * Holds the URL from the latest impression. It is not cleared when a break ends, so it stays in
   * use until the next impression replaces it.
   */
  public String clickThroughUrl;
  /**
   * Set only by onAdBreakStart. A break end, a new playlist item or a setup error clears it, so
   * click-throughs stop outside a break.
   */
  public boolean inAdBreak = false;

  public AdClickThroughHandler(
      Context context,
      com.jwplayer.webbridge.PlayerControls player,
      com.jwplayer.webbridge.InstreamAdBridge instreamBridge,
      EventDispatcher eventDispatcher,
      PlaylistEventDispatcher playlistItemEventDispatcher,
      PlayerEventDispatcher playerEventDispatcher,
      PlayerStateHolder stateHolder,
      WebPlayerBridge stateModel) {
    this.context = context;
    this.player = player;
    this.instreamBridge = instreamBridge;
    // The state holder is kept through its PlayerFacade view, which play() uses to read the
    // current PlayerState.
    this.playbackController = stateHolder;
    this.stateModel = stateModel;
    // Registration happens in the constructor, so events reach this instance as soon as it exists.
    eventDispatcher.addListener(AdEventType.AD_IMPRESSION, this);
    eventDispatcher.addListener(AdEventType.AD_BREAK_START, this);
    eventDispatcher.addListener(AdEventType.AD_BREAK_END, this);
    playlistItemEventDispatcher.addListener(PlaylistEventType.PLAYLIST_ITEM, this);
    playerEventDispatcher.addListener(PlayerEventType.SETUP_ERROR, this);
  }

  public final void play() {
    // A call outside a break, or with a null or empty URL, does nothing: no intent and no pause.
    if (!inAdBreak || clickThroughUrl == null || clickThroughUrl.isEmpty()) {
      return;
    }

    // start click through activity
    instreamBridge.clickInstream();
    // The click is reported to the web player before the external activity is launched.
    final String url = VastUrlUtil.prepareUrl(clickThroughUrl);
    final Intent clickThroughIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    // FLAG_ACTIVITY_NEW_TASK is needed because the stored Context may not be an Activity. Android
    // rejects startActivity from a non-Activity context without it.
    clickThroughIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(clickThroughIntent);

    // Only a PLAYING player is paused. For example, a PAUSED or BUFFERING player is left alone and
    // gets no CLICK_THROUGH reason.
    if (playbackController.getState() == PlayerState.PLAYING) {
      // pause the player
      stateModel.pauseReason = PauseReason.CLICK_THROUGH;
      player.pauseWithReason(PauseReason.CLICK_THROUGH);
    }
  }

  @Override
  public final void onAdBreakStart(AdBreakStartEvent event) {
    inAdBreak = true;
  }

  @Override
  public final void onAdBreakEnd(AdBreakEndEvent event) {
    inAdBreak = false;
  }

  @Override
  public final void onAdImpression(AdImpressionEvent event) {
    clickThroughUrl = event.getClickThroughUrl();
  }

  @Override
  public final void onSetupError(SetupErrorEvent event) {
    inAdBreak = false;
  }

  @Override
  public final void onPlaylistItem(PlaylistItemEvent event) {
    inAdBreak = false;
  }
}
