/*
 * Holds a Context weakly so it can still be garbage-collected; get() returns null once it has
 * been.
 */
package com.longtailvideo.jwplayer.context;

import android.content.Context;

import java.lang.ref.WeakReference;

public final class WeakContextHolder {
  public final WeakReference<Context> contextRef;

  public WeakContextHolder(Context context) {
    this.contextRef = new WeakReference<>(context);
  }
}
