/*
 * Foreground monitor for ad sessions. It treats the app as visible when any active session's view
 * has window focus. On each visibility change it sends setState with "foregrounded" or
 * "backgrounded" through JsBridge to the web view of every registered session that is active.
 */
package com.iab.omid.library.jwplayer.state;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebView;

import com.iab.omid.library.jwplayer.adsession.AdSession;
import com.iab.omid.library.jwplayer.publisher.AdSessionImpl;

import java.util.Collections;

public final class ForegroundTracker extends AppVisibilityMonitor {
  @SuppressLint("StaticFieldLeak")
  private static ForegroundTracker instance = new ForegroundTracker();

  @Override
  public final boolean isVisible() {
    for (AdSession session : Collections.unmodifiableCollection(SessionRegistry.getInstance().activeSessions)) {
      View adView = session.getView();
      if (adView != null && adView.hasWindowFocus()) {
        return true;
      }
    }

    return false;
  }

  @Override
  public final void onVisibilityChange(boolean newVisibility) {
    // Walks all registered sessions, not only activeSessions, and filters them with isActive.
    for (AdSession session : Collections.unmodifiableCollection(SessionRegistry.getInstance().adSessions)) {
      AdSessionImpl adSession = session.sessionImpl;
      if (adSession.isActive()) {
        WebView adWebView = adSession.getWebView();
        String newState = newVisibility ? "foregrounded" : "backgrounded";
        JsBridge.getInstance().execute(adWebView, "setState", newState, adSession.stats);
      }
    }
  }

  private ForegroundTracker() {
  }

  public static ForegroundTracker getInstance() {
    return instance;
  }
}
