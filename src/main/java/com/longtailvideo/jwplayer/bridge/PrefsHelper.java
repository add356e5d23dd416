/*
 * Static string read and write on the app-private shared preferences file "jw-prefs". getPref
 * gives an empty string for a missing key. setPref saves with apply, which writes to disk
 * asynchronously.
 */
package com.longtailvideo.jwplayer.bridge;

import android.content.Context;

public abstract class PrefsHelper {
  
  public static String getPref(Context context,
                               String key) {
    return context.getSharedPreferences("jw-prefs",
                                        Context.MODE_PRIVATE).getString(key, "");
  }
  
  public static void setPref(Context context,
                             String key,
                             String value) {
    context.getSharedPreferences("jw-prefs",
                                 Context.MODE_PRIVATE).edit().putString(key, value).apply();
  }
}
