/*
 * Lazily created singleton that links the foreground monitor, Tracker2 and the volume observer to
 * the ad sessions. As the monitor's listener, it starts Tracker2 when the app comes to the
 * foreground and stops it when the app goes to the background. As the volume listener, it stores
 * the latest volume and passes it to every active session's setVolume. createVolumeObserver must
 * run before startTracking or stopTracking, since both use volumeObserver.
 */
package com.iab.omid.library.jwplayer.state;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;

import com.iab.omid.library.jwplayer.adsession.AdSession;
import com.iab.omid.library.jwplayer.audio.AppStateFactory;
import com.iab.omid.library.jwplayer.audio.VolumeListener;
import com.iab.omid.library.jwplayer.audio.VolumeObserver;
import com.iab.omid.library.jwplayer.audio.VolumeObserverFactory;
import com.iab.omid.library.jwplayer.audio.VolumeStateFactory;
import com.iab.omid.library.jwplayer.tracking.Tracker2;
import com.iab.omid.library.jwplayer.tracking.Tracker2.TrackerTask;

import java.util.Collections;

public final class SessionManager2 implements VolumeListener, AppVisibilityMonitor.VisibilityListener {
  private static SessionManager2 instance;
  public final VolumeStateFactory stateFactory;
  public final VolumeObserverFactory observerFactory;
  public VolumeObserver volumeObserver;
  private SessionRegistry volumeListener;
  public float volume = 0.0f;

  public static SessionManager2 getInstance() {
    if (instance == null) {
      VolumeStateFactory stateFactory = new VolumeStateFactory();
      VolumeObserverFactory observerFactory = new VolumeObserverFactory();
      instance = new SessionManager2(observerFactory, stateFactory);
    }

    return instance;
  }

  private void startTracking() {
    ForegroundTracker tracker = ForegroundTracker.getInstance();
    tracker.listener = this;
    // start passes its first reading only to onVisibilityChange; the listener set above hears only
    // later changes.
    tracker.start();

    Tracker2.getInstance();
    Tracker2.start();

    VolumeObserver volumeObserver = this.volumeObserver;

    // Reads the current volume once before registering, so sessions get a value without waiting
    // for a settings change.
    volumeObserver.updateVolume();

    volumeObserver.context.getContentResolver().registerContentObserver(
        Settings.System.CONTENT_URI,
        true,
        volumeObserver);
  }

  private void stopTracking() {
    Tracker2 localTracker = Tracker2.getInstance();
    Tracker2.stop();
    localTracker.entries.clear();
    Tracker2.handler.post(new TrackerTask(localTracker));

    ForegroundTracker tracker = ForegroundTracker.getInstance();
    // Clearing isRegistered and the listener stops visibility reports but leaves the lifecycle
    // callbacks registered.
    tracker.isRegistered = false;
    tracker.listener = null;
    this.volumeObserver.context.getContentResolver().unregisterContentObserver(this.volumeObserver);
  }

  private void createVolumeObserver(Context context) {
    AppStateFactory state = new AppStateFactory();
    // new Handler() binds to the calling thread's looper, so that thread must have one, and volume
    // callbacks run on it.
    Handler handler = new Handler();
    this.volumeObserver = new VolumeObserver(handler, context, state, this);
  }

  @Override
  public final void onVisibilityChanged(boolean isAppForeground) {
    if (isAppForeground) {
      Tracker2.getInstance();
      Tracker2.start();
      return;
    }
    Tracker2.getInstance();
    Tracker2.stop();
  }

  @Override
  public final void onVolumeChanged(float value) {
    // Stored before the sessions are updated, so getVolume already returns the new value while
    // they are told.
    this.volume = value;

    SessionRegistry volumeListener = getVolumeListener();

    for (AdSession session : Collections.unmodifiableCollection(volumeListener.activeSessions)) {
      session.sessionImpl.setVolume(value);
    }
  }

  private SessionRegistry getVolumeListener() {
    if (this.volumeListener == null) {
      this.volumeListener = SessionRegistry.getInstance();
    }

    return this.volumeListener;
  }

  private float getVolume() {
    return this.volume;
  }

  private SessionManager2(VolumeObserverFactory observerFactory, VolumeStateFactory stateFactory) {
    this.observerFactory = observerFactory;
    this.stateFactory = stateFactory;
  }
}
