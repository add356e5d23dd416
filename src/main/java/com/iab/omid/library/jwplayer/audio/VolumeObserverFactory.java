/*
 * Builds a VolumeObserver from a handler, a context, an app state factory and a session manager,
 * passing each straight to its constructor.
 */
package com.iab.omid.library.jwplayer.audio;

import android.content.Context;
import android.os.Handler;

import com.iab.omid.library.jwplayer.state.SessionManager2;

public final class VolumeObserverFactory {
  private static com.iab.omid.library.jwplayer.audio.VolumeObserver create(Handler handler, Context context, AppStateFactory appState, SessionManager2 manager) {
    return new VolumeObserver(
        handler,
        context,
        appState,
        manager);
  }
}
