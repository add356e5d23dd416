/*
 * Shows the latest error: video error and setup error events copy the event's message and code
 * into LiveData and enable the component. A new playlist item disables it and writes the no-error
 * pair, an empty message and code -1. attach subscribes to the three event sources and writes that
 * same pair, detach removes the listeners, and release drops the dispatcher references, so detach
 * has to come before release.
 */
package com.jwplayer.ui.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.jwplayer.pub.api.configuration.PlayerConfig;
import com.jwplayer.pub.api.events.ErrorEvent;
import com.jwplayer.pub.api.events.PlaylistItemEvent;
import com.jwplayer.pub.api.events.SetupErrorEvent;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnErrorListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnPlaylistItemListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnSetupErrorListener;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.ComponentContext;
import com.longtailvideo.jwplayer.core.events.bus.PlayerEventDispatcher;
import com.longtailvideo.jwplayer.core.events.bus.PlaylistEventDispatcher;
import com.longtailvideo.jwplayer.core.events.bus.VideoEventDispatcher;
import com.longtailvideo.jwplayer.events.types.PlayerEventType;
import com.longtailvideo.jwplayer.events.types.PlaylistEventType;
import com.longtailvideo.jwplayer.core.events.types.VideoEventType;

public class ErrorViewModel extends ControlsBoundComponent
    implements VideoPlayerEvents$OnErrorListener,
        VideoPlayerEvents$OnPlaylistItemListener,
        VideoPlayerEvents$OnSetupErrorListener {
  /**
   * All three dispatchers are nulled in release; attach and detach dereference them, so both must
   * run before release.
   */
  public VideoEventDispatcher errorEvents;
  public PlaylistEventDispatcher playlistEvents;
  public PlayerEventDispatcher setupEvents;

  /** A {@link MutableLiveData} which is the error message that should be displayed. */
  public MutableLiveData message;

  /** A {@link MutableLiveData} which is the value of the error code. */
  public MutableLiveData errorCode;

  public ErrorViewModel(
      PlayerEventDispatcher setupEvents,
      ComponentContext componentContext,
      VideoEventDispatcher errorEvents,
      PlaylistEventDispatcher playlistEvents) {
    super(componentContext);
    this.errorEvents = errorEvents;
    this.playlistEvents = playlistEvents;
    this.setupEvents = setupEvents;

    // Both hold no value until attach writes the empty message and -1.
    this.message = new MutableLiveData();
    this.errorCode = new MutableLiveData();
  }

  @Override
  public void onPlaylistItem(PlaylistItemEvent event) {
    // Disables first, then resets to the same values attach writes, so a stale error is hidden
    // when the next item loads.
    this.setEnabled(false);
    ((MutableLiveData) this.message).setValue("");
    ((MutableLiveData) this.errorCode).setValue(-1);
  }

  @Override
  public final void release() {
    super.release();
    this.errorEvents = null;
    this.playlistEvents = null;
    this.setupEvents = null;
  }

  /** Subscribe to callback events. */
  @Override
  public final void attach(PlayerConfig playerConfig) {
    // Listeners are added only here, so errors raised before attach are not shown.
    super.attach(playerConfig);

    this.setupEvents.addListener(PlayerEventType.SETUP_ERROR, this);
    this.errorEvents.addListener(VideoEventType.ERROR, this);
    this.playlistEvents.addListener(PlaylistEventType.PLAYLIST_ITEM, this);

    ((MutableLiveData) this.message).setValue("");
    ((MutableLiveData) this.errorCode).setValue(-1);
  }

  /**
   * Display an error and Set ErrorControl visibility true.
   *
   * @param e error event.
   */
  @Override
  public void onError(ErrorEvent e) {
    ((MutableLiveData) this.message).setValue(e.getMessage());
    ((MutableLiveData) this.errorCode).setValue(e.getErrorCode());
    // Message and code are written before enabling, so anything reacting to the enabled change
    // reads the new error.
    setEnabled(true);
  }

  /** Unsubscribe from callback events. */
  @Override
  public final void detach() {
    super.detach();

    // Removes exactly the three registrations made in attach.
    this.setupEvents.removeListener(PlayerEventType.SETUP_ERROR, this);
    this.errorEvents.removeListener(VideoEventType.ERROR, this);
    this.playlistEvents.removeListener(PlaylistEventType.PLAYLIST_ITEM, this);
  }

  /**
   * @param e setup error event.
   */
  @Override
  public void onSetupError(SetupErrorEvent e) {
    ((MutableLiveData) this.message).setValue(e.getMessage());
    ((MutableLiveData) this.errorCode).setValue(e.getErrorCode());
    // Same order as onError: text and code first, then enable.
    setEnabled(true);
  }

  /** Returns a read-only {@link LiveData} for error code that should be displayed. */
  public LiveData getErrorCode() {
    // The mutable field is returned typed as LiveData, so callers get only the read-only
    // interface.
    return this.errorCode;
  }

  /** Returns a read-only {@link LiveData} for error message that should be displayed. */
  public LiveData getMessage() {
    return this.message;
  }
}
