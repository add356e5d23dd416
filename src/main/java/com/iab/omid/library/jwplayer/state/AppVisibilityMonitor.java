/*
 * Follows activity lifecycle callbacks to decide whether the app is in the foreground. An activity
 * start marks the app as foreground. An activity stop asks the process importance, or the
 * subclass's isVisible, whether it still is. register hooks the callbacks only when given an
 * Application, and start sets isRegistered and takes a first reading. Changes reach
 * onVisibilityChange and the listener only while isRegistered is true.
 */
package com.iab.omid.library.jwplayer.state;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

public class AppVisibilityMonitor implements Application.ActivityLifecycleCallbacks {
  public boolean isRegistered;

  protected boolean isForeground;

  public VisibilityListener listener;

  public boolean isVisible() {
    return false;
  }

  public void onVisibilityChange(boolean newVisibility) {
  }

  private boolean checkForeground() {
    ActivityManager.RunningAppProcessInfo info = getProcessInfo();
    boolean foreground = info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    // Even when the process is not at foreground importance, a true result from a subclass's
    // isVisible counts as foreground.
    return foreground || isVisible();
  }

  private void clearState() {
    isRegistered = false;
    listener = null;
  }

  private void setListener(VisibilityListener listener) {
    this.listener = listener;
  }

  @VisibleForTesting
  private static ActivityManager.RunningAppProcessInfo getProcessInfo() {
    ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
    // getMyMemoryState fills in the importance of the calling process.
    ActivityManager.getMyMemoryState(processInfo);
    return processInfo;
  }

  @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

  }

  @Override public void onActivityStarted(Activity activity) {
    setForeground(true);
  }

  @Override public void onActivityResumed(Activity activity) {

  }

  @Override public void onActivityPaused(Activity activity) {

  }

  @Override public void onActivityStopped(Activity activity) {
    setForeground(checkForeground());
  }

  @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

  }

  @Override public void onActivityDestroyed(Activity activity) {

  }

  private void setForeground(boolean foreground) {
    // Only real changes are reported, so starting more activities while already in the foreground
    // sends nothing.
    if (isForeground != foreground) {
      isForeground = foreground;

      // The state is still updated when not registered, but no one is told.
      if (isRegistered) {
        onVisibilityChange(foreground);
        if (listener != null) {
          listener.onVisibilityChanged(foreground);
        }
      }
    }
  }

  public final boolean isInForeground() {
    return isForeground;
  }

  public final void register(@NonNull Context context) {
    boolean isApplication = context instanceof Application;
    // Any other kind of context is ignored, and then no lifecycle callbacks arrive.
    if (isApplication) {
      ((Application)context).registerActivityLifecycleCallbacks(this);
    }
  }

  public final void start() {
    isRegistered = true;
    // Set directly rather than through setForeground, so the listener is not called here; only
    // onVisibilityChange gets the first reading.
    isForeground = checkForeground();
    onVisibilityChange(isForeground);
  }

  public interface VisibilityListener {
    void onVisibilityChanged(boolean isVisible);
  }
}
