/*
 * Singleton that keeps two lists: adSessions holds every added session, and activeSessions holds
 * those that were activated. Activating the first active session starts the foreground monitor,
 * Tracker2 and the volume observer. Removing the last active session stops them all again, so
 * tracking runs only while at least one session is active. Both of these steps need
 * SessionManager2's volumeObserver to exist already.
 */
package com.iab.omid.library.jwplayer.state;

import android.provider.Settings;

import com.iab.omid.library.jwplayer.adsession.AdSession;
import com.iab.omid.library.jwplayer.audio.VolumeObserver;
import com.iab.omid.library.jwplayer.tracking.Tracker2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public final class SessionRegistry {

  private static SessionRegistry instance = new SessionRegistry();

  public final ArrayList<AdSession> adSessions = new ArrayList<>();
  public final ArrayList<AdSession> activeSessions = new ArrayList<>();

  public static SessionRegistry getInstance() {
    return instance;
  }

  private Collection<AdSession> getAllSessions() {
    return Collections.unmodifiableCollection(this.adSessions);
  }

  public final boolean hasActiveSessions() {
    return this.activeSessions.size() > 0;
  }

  private void addSession(AdSession adSession) {
    this.adSessions.add(adSession);
  }

  private void removeSession(AdSession adSession) {
    // Read before removal so the change from some active sessions to none can be detected;
    // removing an inactive session while others are active never stops tracking.
    boolean currentlyActive = hasActiveSessions();
    this.adSessions.remove(adSession);
    this.activeSessions.remove(adSession);

    if (currentlyActive && !hasActiveSessions()) {
      // the last active session is gone: stop visibility, tracker and volume updates
      SessionManager2 manager = SessionManager2.getInstance();
      Tracker2 tracker = Tracker2.getInstance();
      Tracker2.stop();
      tracker.entries.clear();
      Tracker2.handler.post(new Tracker2.TrackerTask(tracker));
      AppVisibilityMonitor monitor = ForegroundTracker.getInstance();
      monitor.isRegistered = false;
      monitor.listener = null;
      VolumeObserver volumeObserver = manager.volumeObserver;
      volumeObserver.context.getContentResolver().unregisterContentObserver(volumeObserver);
    }
  }

  private void activateSession(AdSession adSession) {
    boolean currentlyActive = hasActiveSessions();
    // ArrayList allows duplicates, so activating a session twice adds two entries, and each
    // removeSession call takes out only one of them.
    this.activeSessions.add(adSession);
    if (!currentlyActive) {
      // the first active session: start visibility, tracker and volume updates
      SessionManager2 manager = SessionManager2.getInstance();
      ForegroundTracker.getInstance().listener = manager;
      ForegroundTracker.getInstance().start();
      Tracker2.getInstance();
      Tracker2.start();
      VolumeObserver volumeObserver = manager.volumeObserver;
      // The volume is read once first, so sessions get a current value before any settings change.
      volumeObserver.updateVolume();
      volumeObserver.context.getContentResolver().registerContentObserver(
          Settings.System.CONTENT_URI,
          true,
          volumeObserver);
    }
  }

  private SessionRegistry() {
  }

  private Collection<AdSession> getActiveSessions() {
    return Collections.unmodifiableCollection(this.activeSessions);
  }
}
