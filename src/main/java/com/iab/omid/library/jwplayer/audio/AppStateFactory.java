package com.iab.omid.library.jwplayer.audio;

/**
 * The app state a volume observer is made with; it holds nothing yet.
 */
public final class AppStateFactory {
}
