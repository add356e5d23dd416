/*
 * Sends script calls. Each trigger method takes a function name and a player id plus zero to three
 * preformatted argument strings. sendCommand sends a whole command, and getCallbacks exposes the
 * MediaCallback.
 */
package com.longtailvideo.jwplayer.bridge;

public interface ScriptBridge {

  MediaCallback getCallbacks();

  void triggerEvent(String functionName,
         String playerId);

  void triggerEventWithArg(String functionName,
         String playerId,
         String value);

  void triggerEventWithThreeArgs(String functionName,
         String playerId,
         String value,
         String qualityLevel,
         String label);

  void triggerEventWithTwoArgs(String functionName,
         String playerId,
         String value,
         String rangeStart);

  void sendCommand(String command);
  
}
