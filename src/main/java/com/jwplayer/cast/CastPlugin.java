/*
 * Connects Cast framework sessions and media routes to the player's JavaScript in a WebView. The
 * constructor posts its own registration as the NativeCastPlugin JavaScript interface, subscribes
 * to player setup and lifecycle events, and builds a session listener. That listener runs script
 * calls such as startCasting() through the messenger and keeps the casting flag in step. Methods
 * called from JavaScript run on a WebView thread, so they either post work to the handler or block
 * on MainThreadRunner to read Cast state there. The route callback is added when a session starts
 * and removed when it ends or on destroy.
 */
package com.jwplayer.cast;

import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.jwplayer.playerevents.PlayerConfigEvent;
import com.jwplayer.events.player.core.PlayerEventListeners.OnPlayerConfigListener;
import com.jwplayer.lifecycle.LifecycleEvent;
import com.jwplayer.lifecycle.LifecycleEventDispatcher;
import com.jwplayer.lifecycle.OnDestroyHandler;
import com.jwplayer.lifecycle.OnPauseHandler;
import com.jwplayer.lifecycle.OnResumeHandler;
import com.jwplayer.lifecycle.OnStopHandler;
import com.longtailvideo.jwplayer.events.player.dispatchers.PlayerEventDispatcher;
import com.longtailvideo.jwplayer.events.types.PlayerEventType;
import com.longtailvideo.jwplayer.bridge.senders.WarningEventSender;
import com.longtailvideo.jwplayer.utils.MainThreadRunner;

public final class CastPlugin implements OnPlayerConfigListener, OnDestroyHandler, OnPauseHandler, OnResumeHandler, OnStopHandler {

  public final String startErrorMessage = "Failed to start cast session";
  public final String resumeErrorMessage = "Failed to resume cast session";
  public final String mediaErrorMessage = "Could not cast the chosen media file";
  public final String playbackErrorMessage = "Encountered error with cast playback";

  public CastContext castContext;
  public final MediaRouter mediaRouter;
  public com.jwplayer.cast.CastMessenger scriptRunner;
  public Handler handler;
  public final WarningEventSender errorReporter;
  public final SessionManagerListener sessionListener;
  public Cast.Listener volumeListener;
  /**
   * Set true on session start or resume, and false on end or on start or resume failure.
   * onPlayerConfig reads it to replay startCasting().
   */
  public boolean casting = false;

  public final MediaRouter.Callback routeCallback = new MediaRouter.Callback() {
    @Override
    public final void onRouteUnselected(MediaRouter mediaRouter, MediaRouter.RouteInfo routeInfo, int i) {
      // Passing true to endCurrentSession asks the Cast framework to stop casting on the receiver
      // as well, not just to disconnect.
      getCastContext(CastPlugin.this).getSessionManager().endCurrentSession(true);
    }
  };

  public CastPlugin(CastContext castContext, MediaRouter mediaRouter, com.jwplayer.cast.CastMessenger castMessenger, Handler handler, LifecycleEventDispatcher lifecycleEventDispatcher, PlayerEventDispatcher playerEventDispatcher, WarningEventSender warningEventSender, final WebView webView) {
    this.castContext = castContext;
    this.mediaRouter = mediaRouter;
    this.scriptRunner = castMessenger;
    this.handler = handler;
    this.errorReporter = warningEventSender;
    // Deferred to the handler's thread instead of running inline in the constructor, so the
    // WebView is touched only from that thread.
    handler.post(new Runnable() {
      public final void run() {
        CastPlugin.this.registerJavascriptInterface(webView);
      }
    });
    this.volumeListener = new Cast.Listener() {
      @Override
      public final void onVolumeChanged() {
        // The volume callback does not touch the script directly; it posts sendVolumeChanged to
        // the handler.
        CastPlugin.notifyVolumeChanged(CastPlugin.this);
      }
    };
    // Lets a player setup that happens while a session is live tell the new page to cast again
    // through onPlayerConfig.
    playerEventDispatcher.addListener(PlayerEventType.SETUP, this);
    // Not registered with the session manager here. JavaScript adds it through
    // addSessionManagerListener, and onDestroy removes it.
    this.sessionListener = new SessionManagerListener<CastSession>() {
      @Override
      public final void onSessionEnded(CastSession castSession, int i) {
        // Teardown order: the page is told first, then route-callback removal is posted, the flag
        // is cleared, and the volume listener added in onSessionStarted is detached.
        getScriptRunner(CastPlugin.this).execute("stopCasting();");
        CastPlugin.removeRouteCallbackLater(CastPlugin.this);
        setCasting(CastPlugin.this, false);
        castSession.removeCastListener(getVolumeListener(CastPlugin.this));
        // Codes 2104 and 2003 are reported as a media failure. Codes 0 and 8 send no warning. Every
        // other code is reported as a playback error.
        if (i == 2104 || i == 2003) {
          getErrorReporter(CastPlugin.this).sendWarning("Could not cast the chosen media file", i);
        } else if (i != 8 && i != 0) {
          getErrorReporter(CastPlugin.this).sendWarning("Encountered error with cast playback", i);
        }
      }

      @Override
      public final void onSessionEnding(CastSession castSession) {
      }

      @Override
      public final void onSessionResumeFailed(CastSession castSession, int i) {
        setCasting(CastPlugin.this, false);
        // The error code from the Cast framework is passed through unchanged as the warning code.
        getErrorReporter(CastPlugin.this).sendWarning("Failed to resume cast session", i);
      }

      @Override
      public final void onSessionResumed(CastSession castSession, boolean z) {
        getScriptRunner(CastPlugin.this).execute("resumeCasting();");
        setCasting(CastPlugin.this, true);
      }

      @Override
      public final void onSessionResuming(CastSession castSession, String str) {
      }

      @Override
      public final void onSessionStartFailed(CastSession castSession, int i) {
        setCasting(CastPlugin.this, false);
        getErrorReporter(CastPlugin.this).sendWarning("Failed to start cast session", i);
      }

      @Override
      public final void onSessionStarted(CastSession castSession, String str) {
        getScriptRunner(CastPlugin.this).execute("startCasting();");
        setCasting(CastPlugin.this, true);
        // Only sessions started while this listener is registered get the volume listener
        // attached.
        castSession.addCastListener(getVolumeListener(CastPlugin.this));
      }

      @Override
      public final void onSessionStarting(CastSession castSession) {
        // Queues route-callback registration on the handler so that unselecting the route later
        // ends the session.
        CastPlugin.onSessionStartingAsync(CastPlugin.this);
      }

      @Override
      public final void onSessionSuspended(CastSession castSession, int i) {
      }
    };
    // Covers a session that was already connected before this plugin existed, so the page resumes
    // casting without any session event.
    if (hasActiveSession()) {
      this.scriptRunner.execute("resumeCasting();");
    }
    // Resume, pause, stop and destroy all arrive on this object; the first three become
    // onBackgrounded script calls.
    lifecycleEventDispatcher.addObserver(LifecycleEvent.ON_RESUME, this);
    lifecycleEventDispatcher.addObserver(LifecycleEvent.ON_PAUSE, this);
    lifecycleEventDispatcher.addObserver(LifecycleEvent.ON_STOP, this);
    lifecycleEventDispatcher.addObserver(LifecycleEvent.ON_DESTROY, this);
  }

  /**
   * True only for a non-null session that is not disconnected. getCurrentSession already returns
   * null when the session manager is missing.
   */
  public final boolean hasActiveSession() {
    Session currentSession = getCurrentSession();
    if (currentSession != null && !currentSession.isDisconnected()) {
      return true;
    }
    return false;
  }

  @Override
  public final void onPlayerConfig(PlayerConfigEvent playerConfigEvent) {
    // Without this replay, a player set up mid-session would never receive startCasting().
    if (this.casting) {
      this.scriptRunner.execute("startCasting();");
    }
  }

  public final CastSession getCurrentSession() {
    // Guards against a missing session manager, so callers see null rather than an exception.
    if (this.castContext.getSessionManager() == null) {
      return null;
    }
    return this.castContext.getSessionManager().getCurrentCastSession();
  }

  private void removeSessionListener() {
    this.castContext.getSessionManager().removeSessionManagerListener(this.sessionListener, CastSession.class);
  }

  private void addSessionListener() {
    // Removing first means repeated calls from JavaScript leave exactly one registration.
    this.castContext.getSessionManager().removeSessionManagerListener(this.sessionListener, CastSession.class);
    this.castContext.getSessionManager().addSessionManagerListener(this.sessionListener, CastSession.class);
  }

  @Override
  public final void onResume() {
    // Only resume reports false; pause and stop both report true.
    postBackgrounded(false);
  }

  @Override
  public final void onPause() {
    postBackgrounded(true);
  }

  @Override
  public final void onBackground() {
    postBackgrounded(true);
  }

  @Override
  public final void onDestroy() {
    // The session listener and the route callback are removed here. The web view interface
    // remains.
    this.castContext.getSessionManager().removeSessionManagerListener(this.sessionListener, CastSession.class);
    removeRouteCallback();
  }

  private void removeRouteCallback() {
    this.mediaRouter.removeCallback(this.routeCallback);
  }

  /**
   * With a session volume of 0.5, the script run is triggerVolumeChanged(0.5); the value is
   * appended as a double.
   */
  private void sendVolumeChanged() {
    StringBuilder sb = new StringBuilder("triggerVolumeChanged(");
    sb.append(getCurrentSession().getVolume());
    sb.append(");");
    this.scriptRunner.execute(sb.toString());
  }

  @JavascriptInterface
  public final boolean isAvailable() {
    // The Boolean computed on the handler's thread is handed back to the waiting JavaScript
    // thread, then unboxed.
    return ((Boolean) new MainThreadRunner<>(this.handler, () -> isCastAvailable()).executeOnMainThread()).booleanValue();
  }

  @JavascriptInterface
  public final boolean isActive() {
    return ((Boolean) new MainThreadRunner<>(this.handler, () -> isSessionActive()).executeOnMainThread()).booleanValue();
  }

  @JavascriptInterface
  public final String getDeviceName() {
    return (String) new MainThreadRunner<>(this.handler, () -> getFriendlyName()).executeOnMainThread();
  }

  @JavascriptInterface
  public final void removeSessionManagerListener() {
    // Returns to JavaScript before the listener is actually removed; the removal happens when the
    // handler runs the task.
    this.handler.post(new Runnable() {
      public final void run() {
        CastPlugin.this.removeSessionListener();
      }
    });
  }

  @JavascriptInterface
  public final void addSessionManagerListener() {
    this.handler.post(new Runnable() {
      public final void run() {
        CastPlugin.this.addSessionListener();
      }
    });
  }

  @JavascriptInterface
  public final String getMediaClientCurrentItemJsonString() {
    // Result may be null, which JavaScript receives when no current item is loaded.
    return (String) new MainThreadRunner<>(this.handler, () -> getCurrentItemJson()).executeOnMainThread();
  }

  public final Boolean isCastAvailable() {
    // Every cast state except 1 counts as available.
    return Boolean.valueOf(this.castContext.getCastState() != 1);
  }

  public final Boolean isSessionActive() {
    Session currentSession = getCurrentSession();
    if (currentSession == null || currentSession.isDisconnected()) {
      return Boolean.valueOf(false);
    }
    return Boolean.valueOf(true);
  }

  public final String getFriendlyName() {
    CastSession currentSession = getCurrentSession();
    if (currentSession == null) {
      // Returns an empty string, never null, when there is no session or no device, so the
      // JavaScript side always gets a string.
      return "";
    }
    CastDevice castDevice = currentSession.getCastDevice();
    return castDevice == null ? "" : castDevice.getFriendlyName();
  }

  public final String getCurrentItemJson() {
    CastSession currentSession = getCurrentSession();
    // Each link of the chain is checked before the item is read. If any is missing, the method
    // returns null instead of JSON text.
    if (!(currentSession == null || currentSession.getRemoteMediaClient() == null || currentSession.getRemoteMediaClient().getCurrentItem() == null)) {
      return currentSession.getRemoteMediaClient().getCurrentItem().toJson().toString();
    }
    return null;
  }

  private void postBackgrounded(final boolean z) {
    this.handler.post(new Runnable() {
      public final void run() {
        // For example, postBackgrounded(true) runs onBackgrounded(true); in the page.
        CastPlugin.this.notifyBackgrounded(z);
      }
    });
  }

  private void notifyBackgrounded(boolean z) {
    StringBuilder sb = new StringBuilder("onBackgrounded(");
    sb.append(z);
    sb.append(");");
    this.scriptRunner.execute(sb.toString());
  }

  private void registerJavascriptInterface(WebView webView) {
    // Page scripts see this object under the name NativeCastPlugin, with only the
    // @JavascriptInterface methods callable.
    webView.addJavascriptInterface(this, "NativeCastPlugin");
  }

  public final void registerRouteCallback() {
    // Removed before adding, so repeated session starts keep a single callback. The selector
    // matches routes with the remote playback control category.
    this.mediaRouter.removeCallback(this.routeCallback);
    MediaRouteSelector build = new MediaRouteSelector.Builder().addControlCategory("android.media.intent.category.REMOTE_PLAYBACK").build();
    this.mediaRouter.addCallback(build, this.routeCallback);
  }

  /**
   * These static accessors let the anonymous listeners reach the plugin's state through an
   * explicit instance.
   */
  public static CastContext getCastContext(CastPlugin plugin) {
    return plugin.castContext;
  }

  public static boolean setCasting(CastPlugin plugin, boolean casting) {
    plugin.casting = casting;
    // Returns the value just stored, not the previous one.
    return casting;
  }

  public static void notifyVolumeChanged(CastPlugin plugin) {
    plugin.handler.post(() -> plugin.sendVolumeChanged());
  }

  public static void onSessionStartingAsync(CastPlugin plugin) {
    plugin.handler.post(() -> plugin.registerRouteCallback());
  }

  public static com.jwplayer.cast.CastMessenger getScriptRunner(CastPlugin plugin) {
    return plugin.scriptRunner;
  }

  public static Cast.Listener getVolumeListener(CastPlugin plugin) {
    return plugin.volumeListener;
  }

  public static WarningEventSender getErrorReporter(CastPlugin plugin) {
    return plugin.errorReporter;
  }

  public static void removeRouteCallbackLater(CastPlugin plugin) {
    plugin.handler.post(() -> plugin.removeRouteCallback());
  }
}
