/*
 * Holds one process-wide instance that stores a context. setContext keeps the application context
 * of what it is given, or null when given null, so no activity is held.
 */
package com.iab.omid.library.jwplayer.state;

import android.annotation.SuppressLint;
import android.content.Context;

public final class AppContextHolder {

  @SuppressLint("StaticFieldLeak")
  private static AppContextHolder instance = new AppContextHolder();
  public Context context;

  public static AppContextHolder getInstance() {
    return instance;
  }

  private Context getContext() {
    return this.context;
  }

  private void setContext(Context context) {
    this.context = context != null ? context.getApplicationContext() : null;
  }

  private AppContextHolder() {
  }
}
