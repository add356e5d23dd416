/*
 * A mutable single boolean flag, false until something sets it.
 */
package com.longtailvideo.jwplayer.bridge;

public final class StateFlag {
  public boolean enabled;
}
