/*
 * Creates a new AppStateFactory on each call to createAppState.
 */
package com.iab.omid.library.jwplayer.audio;

public final class VolumeStateFactory {
  private static com.iab.omid.library.jwplayer.audio.AppStateFactory createAppState() {
    return new AppStateFactory();
  }
}
