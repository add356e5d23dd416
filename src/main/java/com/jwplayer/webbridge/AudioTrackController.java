/*
 * Switches the web player's audio track by dispatching a JavaScript call through the script
 * bridge. The index is first checked against the track list held by PlayerStateHolder.
 */
package com.jwplayer.webbridge;

import com.longtailvideo.jwplayer.bridge.JsCallSender;
import com.longtailvideo.jwplayer.bridge.PlayerStateHolder;
import com.longtailvideo.jwplayer.bridge.WebViewScriptRunner;

import java.util.List;

public final class AudioTrackController {

  public final JsCallSender bridge;
  public final PlayerStateHolder model;

  public AudioTrackController(WebViewScriptRunner bridge,
                              PlayerStateHolder model) {
    this.bridge = bridge;
    this.model = model;
  }

  public final void setAudioTrack(int trackIndex) {
    List<?> audioTracks = model.audioTracks;
    // Out-of-range indexes, or a missing track list, are dropped silently. With 3 tracks, index 2
    // is sent but 3 or -1 is ignored.
    if (trackIndex < 0 || audioTracks == null || trackIndex >= audioTracks.size()) {
      return;
    }
    evaluate(String.format("setCurrentAudioTrack(%s);", trackIndex));
  }

  public final void evaluate(String call) {
    // Adds the playerInstance prefix, so "setCurrentAudioTrack(1);" becomes
    // "playerInstance.setCurrentAudioTrack(1);".
    bridge.dispatch(String.format("playerInstance.%s", call));
  }
}
