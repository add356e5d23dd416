/*
 * Tracks whether the app is visible and stamps a last-update time that is pushed to every active
 * ad session. initialize registers the lifecycle monitor with a context, makes this object its
 * listener and starts it, and it runs once because it sets isAppForeground. After that, each
 * change from hidden to visible calls markUpdated, which records the current time and passes a
 * copy of it to each active session's onAppStateUpdated.
 */
package com.iab.omid.library.jwplayer.state;

import android.content.Context;

import androidx.annotation.NonNull;

import com.iab.omid.library.jwplayer.adsession.AdSession;
import com.iab.omid.library.jwplayer.publisher.AdSessionImpl;
import com.iab.omid.library.jwplayer.stats.SessionStats;

import java.util.Collections;
import java.util.Date;

public final class AppState implements AppVisibilityMonitor.VisibilityListener {
  private static AppState instance = new AppState(new AppVisibilityMonitor());

  protected SessionStats stats = new SessionStats();

  public boolean isAppVisible;
  public boolean isAppForeground;

  public AppVisibilityMonitor lifecycleMonitor;
  private Date lastUpdate;

  public static AppState getInstance() {
    return instance;
  }

  private void notifySessions() {
    // Sessions are told only after initialize has run and a time has been recorded.
    if (isAppForeground && lastUpdate != null) {
      for (AdSession session : Collections.unmodifiableCollection(SessionRegistry.getInstance().activeSessions)) {
        AdSessionImpl adSession = session.sessionImpl;
        Date lastUpdate = getLastUpdate();
        adSession.onAppStateUpdated(lastUpdate);
      }
    }
  }

  public final void markUpdated() {
    Date now = new Date();
    // A time that is not later than the stored one, as when two calls fall in the same
    // millisecond, is dropped, and no session is notified.
    if (lastUpdate == null || now.after(lastUpdate)) {
      lastUpdate = now;
      notifySessions();
    }
  }

  @Override
  public final void onVisibilityChanged(boolean isVisible) {
    if (!isAppVisible && isVisible) {
      markUpdated();
    }

    isAppVisible = isVisible;
  }

  private void initialize(@NonNull Context context) {
    if (!isAppForeground) {
      lifecycleMonitor.register(context);
      lifecycleMonitor.listener = this;
      lifecycleMonitor.start();

      isAppVisible = lifecycleMonitor.isInForeground();
      isAppForeground = true;
    }
  }

  private AppState(AppVisibilityMonitor lifecycleMonitor) {
    this.lifecycleMonitor = lifecycleMonitor;
  }

  public final Date getLastUpdate() {
    // Returns a copy, so callers cannot change the stored time.
    return this.lastUpdate != null ? (Date) this.lastUpdate.clone() : null;
  }
}
