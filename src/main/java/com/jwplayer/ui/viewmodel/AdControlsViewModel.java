/*
 * Keeps three LiveData flags for the ad controls (visibility, whether an ad break is active, and
 * whether content is playing) and rewrites them from playlist-item, ad-break start and end,
 * before-play and play events. The constructor registers all five listeners at once and release
 * removes the same five, so the instance reacts to events from construction until it is released.
 * The view can also set visibility directly through setVisible and report a display click through
 * the controls event sender.
 */
package com.jwplayer.ui.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.jwplayer.pub.api.events.AdBreakEndEvent;
import com.jwplayer.pub.api.events.AdBreakStartEvent;
import com.jwplayer.pub.api.events.BeforePlayEvent;
import com.jwplayer.pub.api.events.PlayEvent;
import com.jwplayer.pub.api.events.PlaylistItemEvent;
import com.jwplayer.pub.api.events.listeners.AdvertisingEvents$OnAdBreakEndListener;
import com.jwplayer.pub.api.events.listeners.AdvertisingEvents$OnAdBreakStartListener;
import com.jwplayer.pub.api.events.listeners.AdvertisingEvents$OnBeforePlayListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnPlayListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnPlaylistItemListener;
import com.longtailvideo.jwplayer.bridge.senders.ControlsEventSender;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.ComponentContext;
import com.longtailvideo.jwplayer.core.events.bus.EventDispatcher;
import com.longtailvideo.jwplayer.core.events.bus.PlaylistEventDispatcher;
import com.longtailvideo.jwplayer.core.events.bus.VideoEventDispatcher;
import com.longtailvideo.jwplayer.events.types.AdEventType;
import com.longtailvideo.jwplayer.events.types.PlaylistEventType;
import com.longtailvideo.jwplayer.core.events.types.VideoEventType;

public class AdControlsViewModel extends ControlsBoundComponent
    implements AdvertisingEvents$OnAdBreakEndListener,
        AdvertisingEvents$OnAdBreakStartListener,
        AdvertisingEvents$OnBeforePlayListener,
        VideoPlayerEvents$OnPlayListener,
        VideoPlayerEvents$OnPlaylistItemListener {
  /**
   * A {@link MutableLiveData} which is 'True' when the AdControls should be visible and 'False'
   * when it shouldn't.
   */
  public MutableLiveData visibility;
  /** A {@link MutableLiveData} which is 'True' when an ad break is active. */
  public MutableLiveData adBreakActive;
  /** A {@link MutableLiveData} which is 'True' when the video is playing. */
  public MutableLiveData playing;

  /**
   * Last value passed to setVisible; the ad-break handlers change the visibility LiveData but
   * leave this field as it was.
   */
  public boolean visible = true;
  public final PlaylistEventDispatcher playlistEvents;
  /**
   * Not final because release clears it after unsubscribing.
   */
  public EventDispatcher adEvents;
  public final ControlsEventSender controlsEventSender;
  public final VideoEventDispatcher playerEvents;

  public AdControlsViewModel(
      ComponentContext componentContext,
      ControlsEventSender controlsEventSender,
      PlaylistEventDispatcher playlistItemEventBus,
      EventDispatcher adsEventBus,
      VideoEventDispatcher playerEventsEventBus) {
    super(componentContext);
    this.controlsEventSender = controlsEventSender;
    this.playlistEvents = playlistItemEventBus;
    this.adEvents = adsEventBus;
    this.playerEvents = playerEventsEventBus;

    // Starts visible, with no ad break and not playing, while the component itself starts
    // disabled.
    this.visibility = new MutableLiveData<Boolean>();
    ((MutableLiveData) this.visibility).setValue(true);

    this.setEnabled(false);

    this.playing = new MutableLiveData(false);

    this.adBreakActive = new MutableLiveData();
    ((MutableLiveData) this.adBreakActive).setValue(false);

    // Subscribing in the constructor means events arrive as soon as the object exists and keep
    // arriving until release.
    playlistItemEventBus.addListener(PlaylistEventType.PLAYLIST_ITEM, this);
    this.adEvents.addListener(AdEventType.AD_BREAK_START, this);
    this.adEvents.addListener(AdEventType.AD_BREAK_END, this);
    this.adEvents.addListener(AdEventType.BEFORE_PLAY, this);
    this.playerEvents.addListener(VideoEventType.PLAY, this);
  }

  /**
   * A new playlist item clears the ad-break flag and marks playback as running, but leaves
   * visibility untouched.
   */
  @Override
  public void onPlaylistItem(PlaylistItemEvent event) {
    ((MutableLiveData) this.adBreakActive).setValue(false);
    ((MutableLiveData) this.playing).setValue(true);
  }

  /**
   * Function invoked when an ad break is started.
   *
   * @param e Ad break start event.
   */
  @Override
  public void onAdBreakStart(AdBreakStartEvent e) {
    ((MutableLiveData) this.visibility).setValue(true);
    ((MutableLiveData) this.adBreakActive).setValue(true);
    ((MutableLiveData) this.playing).setValue(false);
  }

  /**
   * Function invoked when an ad break is ended.
   *
   * @param e Ad break end event.
   */
  @Override
  public void onAdBreakEnd(AdBreakEndEvent e) {
    ((MutableLiveData) this.visibility).setValue(false);
    ((MutableLiveData) this.adBreakActive).setValue(false);
    ((MutableLiveData) this.playing).setValue(true);
  }

  /**
   * Together with onBeforePlay, a before-play event followed by a play event makes playing go
   * false and then true.
   */
  @Override
  public void onPlay(PlayEvent e) {
    ((MutableLiveData) this.playing).setValue(true);
  }

  @Override
  public final void release() {
    super.release();

    // Unsubscribe from all event handling.
    this.playlistEvents.removeListener(PlaylistEventType.PLAYLIST_ITEM, this);
    // These removals must run before adEvents is cleared below, since they dereference it; each
    // one mirrors a registration from the constructor.
    this.adEvents.removeListener(AdEventType.AD_BREAK_START, this);
    this.adEvents.removeListener(AdEventType.AD_BREAK_END, this);
    this.adEvents.removeListener(AdEventType.BEFORE_PLAY, this);
    this.playerEvents.removeListener(VideoEventType.PLAY, this);

    this.adEvents = null;
  }

  @Override
  public void onBeforePlay(BeforePlayEvent e) {
    ((MutableLiveData) this.playing).setValue(false);
  }

  public LiveData getAdBreakActive() {
    return this.adBreakActive;
  }

  /**
   * Forwards a click with the event name displayClick and an empty JSON object as its payload.
   */
  public void sendDisplayClick() {
    this.controlsEventSender.sendEvent("displayClick", "{}");
  }

  public LiveData getVisibility() {
    return this.visibility;
  }

  /**
   * Updates both the field and the LiveData; a later ad break start or end overwrites the LiveData
   * again, with true at start and false at end.
   */
  public void setVisible(boolean visible) {
    this.visible = visible;
    ((MutableLiveData) this.visibility).setValue(visible);
  }
}
