/*
 * Empty class with no members; the factory only stores instances.
 */
package com.longtailvideo.jwplayer.fullscreen;

public final class FullscreenLayoutKey {
}
