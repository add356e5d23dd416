/*
 * Turns player events into ScriptBridge trigger calls. Every method wraps the event name and
 * player id with quote, then adds its values as strings: text in single quotes, numbers bare, and
 * JSON as its serialized text. The trigger overload is chosen by how many values follow the id.
 * The three list events share sendArrayEvent, which sends the array plus one index.
 */
package com.longtailvideo.jwplayer.bridge;

import com.jwplayer.api.json.helpers.QualityLevelJsonHelper;
import com.jwplayer.pub.api.errors.ExceptionKey;
import com.jwplayer.pub.api.media.adaptive.QualityLevel;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsEventBridge implements JsEventSink {
  /**
   * Used only by sendVisualQuality.
   */
  public final QualityLevelJsonHelper qualityHelper = new QualityLevelJsonHelper();
  public final ScriptBridge bridge;
  
  public JsEventBridge(MobileSdkTrigger trigger) {
    this.bridge = trigger;
  }
  
  /**
   * Puts str between single quotes as given, so quote("seeking") yields 'seeking'. A null str
   * yields 'null' because String.format prints null as the word null.
   */
  public static String quote(String str) {
    return String.format("'%s'", str);
  }
  
  @Override
  public final void sendQualityLevels(String playerId,
                                      JSONArray jSONArray) {
    // Quality level lists always go out with index 0. Quality changes and audio tracks instead
    // carry an index supplied by the caller.
    sendArrayEvent("qualityLevels", playerId, jSONArray, 0);
  }

  @Override
  public final void sendStartTimers(String playerId) {
    this.bridge.triggerEvent(quote("startTimers"), quote(playerId));
  }

  @Override
  public final void sendItemLoaded(String playerId) {
    this.bridge.triggerEvent(quote("itemLoaded"), quote(playerId));
  }

  @Override
  public final void sendSeeking(String playerId) {
    this.bridge.triggerEvent(quote("seeking"), quote(playerId));
  }

  @Override
  public final void sendVisualQuality(String playerId,
                                      boolean isAuto,
                                      QualityLevel level,
                                      String label) {
    // isAuto is sent as the word auto or manual rather than as a boolean.
    String autoStr = isAuto ? "auto" : "manual";
    // JSONObject.quote escapes the label and wraps it in double quotes. A null label first becomes
    // the text null, so it arrives as "null".
    this.bridge.triggerEventWithThreeArgs(quote("visualQuality"),
                  quote(playerId),
                  quote(autoStr),
                  this.qualityHelper.d(level).toString(),
                  JSONObject.quote(String.valueOf(label)));
  }

  @Override
  public final void sendMetadata(String playerId,
                                 String metaDataJson) {
    // metaDataJson is passed unquoted, so the script receives the JSON value itself rather than a
    // string holding it.
    this.bridge.triggerEventWithArg(quote("metadata"), quote(playerId), metaDataJson);
  }

  @Override
  public final void sendSeekableRangeChanged(String playerId,
                                             double duration,
                                             double rangeStart) {
    // Both doubles go out bare through String.valueOf, so 12.5 is sent as 12.5.
    this.bridge.triggerEventWithTwoArgs(quote("seekableRangeChanged"),
                           quote(playerId),
                           String.valueOf(duration),
                           String.valueOf(rangeStart));
  }

  @Override
  public final void sendState(String playerId,
                              PlaybackState playbackState) {
    // The state is sent as its lowercase name, so PAUSED becomes 'paused'.
    this.bridge.triggerEventWithArg(quote("state"),
                           quote(playerId),
                           quote(playbackState.toString()));
  }

  @Override
  public final void sendAudioTracks(String playerId,
                                    JSONArray jSONArray,
                                    int trackId) {
    sendArrayEvent("audioTracks", playerId, jSONArray, trackId);
  }

  @Override
  public final void sendQualityChanged(String playerId,
                                       JSONArray jSONArray,
                                       int qualityLevel) {
    sendArrayEvent("qualityChanged", playerId, jSONArray, qualityLevel);
  }

  @Override
  public final void sendVolume(String playerId,
                               float volumeLevel) {
    // The float goes out bare, so 0.5f is sent as 0.5.
    this.bridge.triggerEventWithArg(quote("volume"),
                           quote(playerId),
                           String.valueOf(volumeLevel));
  }

  @Override
  public final void sendError(String playerId,
                              ExceptionKey exceptionKey,
                              int errorCode,
                              int extraCode) {
    // The key is sent by its enum name in quotes and errorCode as a bare number. extraCode is sent
    // as quoted text, so 7 becomes '7'.
    this.bridge.triggerEventWithThreeArgs(quote("error"),
                           quote(playerId),
                           quote(exceptionKey.name()),
                           String.valueOf(errorCode),
                           quote(String.valueOf(extraCode)));
  }

  @Override
  public final void sendPlaybackRateChanged(String playerId,
                                            float rate) {
    this.bridge.triggerEventWithArg(quote("playbackRateChanged"),
                           quote(playerId),
                           String.valueOf(rate));
  }

  @Override
  public final void sendSeeked(String playerId,
                               double duration) {
    this.bridge.triggerEventWithArg(quote("seeked"),
                           quote(playerId),
                           String.valueOf(duration));
  }
  
  public final void sendArrayEvent(String eventName,
                              String playerId,
                              JSONArray array,
                              int leveId) {
    // The array is serialized with toString and the index is sent as a bare number. For example,
    // index 2 on audioTracks gives the arguments 'audioTracks', the quoted id, the array text and
    // 2.
    this.bridge.triggerEventWithTwoArgs(quote(eventName),
                           quote(playerId),
                           array.toString(),
                           String.valueOf(leveId));
  }
  
}
