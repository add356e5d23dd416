/*
 * Points the host Activity's hardware volume keys at the music stream while playback runs, then
 * hands them back on pause or completion. The before-play hook comes from the ad event dispatcher,
 * while pause and complete come from the second bus. With a context that is not an Activity, every
 * callback does nothing.
 */
package com.longtailvideo.jwplayer.bridge;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import com.jwplayer.pub.api.events.BeforePlayEvent;
import com.jwplayer.pub.api.events.CompleteEvent;
import com.jwplayer.pub.api.events.PauseEvent;
import com.jwplayer.pub.api.events.listeners.AdvertisingEvents;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.EventBus2;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.EventDispatcher;
import com.longtailvideo.jwplayer.events.types.AdEventType;
import com.longtailvideo.jwplayer.events.types.EventType2;

public final class VolumeStreamController implements AdvertisingEvents.OnBeforePlayListener,
                                                     VideoPlayerEvents.OnCompleteListener,
                                                     VideoPlayerEvents.OnPauseListener {
  public Context context;
  
  public VolumeStreamController(Context context,
                                EventBus2 abstractEventDispatcher,
                                EventDispatcher eventDispatcher) {
    // Assigned before registration, so the field is already set by the time this object is handed
    // to either dispatcher.
    this.context = context;
    
    eventDispatcher.addListener(AdEventType.BEFORE_PLAY, this);
    abstractEventDispatcher.addListener(EventType2.COMPLETE, this);
    abstractEventDispatcher.addListener(EventType2.PAUSE, this);
  }
  
  // Integer.MIN_VALUE hands volume key handling back to the default stream
  private void resetVolumeStream() {
    // Only an Activity can choose its volume control stream, so other contexts are skipped.
    if (this.context instanceof Activity) {
      ((Activity) this.context).setVolumeControlStream(Integer.MIN_VALUE);
    }
  }

  @Override
  public final void onPause(PauseEvent pauseEvent) {
    resetVolumeStream();
  }
  
  @Override
  public final void onBeforePlay(BeforePlayEvent beforePlayEvent) {
    // STREAM_MUSIC makes the hardware volume keys adjust media volume while playback runs.
    if (this.context instanceof Activity) {
      ((Activity) this.context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
  }
  
  @Override
  public final void onComplete(CompleteEvent completeEvent) {
    resetVolumeStream();
  }
}
