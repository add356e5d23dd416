/*
 * Callbacks that take a message string, a raw item list and a named on/off toggle.
 */
package com.longtailvideo.jwplayer.bridge;

import java.util.List;

public interface MediaCallback {
  void sendMessage(String reasonToClose);
  void sendItems(List items);
  void sendToggle(String method, boolean state);
}
