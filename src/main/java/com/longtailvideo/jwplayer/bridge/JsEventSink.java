/*
 * Events the player pushes toward the script side, each addressed by player id. JsEventBridge
 * implements every method by formatting its arguments and calling a ScriptBridge.
 */
package com.longtailvideo.jwplayer.bridge;

import com.jwplayer.pub.api.errors.ExceptionKey;
import com.jwplayer.pub.api.media.adaptive.QualityLevel;

import org.json.JSONArray;

public interface JsEventSink {
  
  /**
   * Unlike the two list methods below, this method takes no index, and JsEventBridge sends 0 for
   * it.
   */
  void sendQualityLevels(String playerId, JSONArray qualityLevels);
  
  void sendStartTimers(String playerId);
  
  void sendItemLoaded(String playerId);
  
  void sendSeeking(String playerId);
  
  void sendVisualQuality(String playerId, boolean isAuto, QualityLevel level, String label);
  
  void sendMetadata(String playerId, String metaDataJsonString);
  
  void sendSeekableRangeChanged(String playerId, double start, double end);
  
  void sendState(String playerId, PlaybackState playbackState);
  
  void sendAudioTracks(String playerId, JSONArray audioTracks, int index);
  
  void sendQualityChanged(String playerId, JSONArray qualityLevels, int index);
  
  void sendVolume(String playerId, float volume);
  
  /**
   * The key is sent by its name, and code and subCode go out as separate values.
   */
  void sendError(String playerId, ExceptionKey key, int code, int subCode);
  
  void sendPlaybackRateChanged(String playerId, float playbackRate);
  
  void sendSeeked(String playerId, double offset);
  
}
