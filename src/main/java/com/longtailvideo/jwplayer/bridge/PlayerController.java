/*
 * Contract for pausing with a reason, sending playlist items, exposing the script bridge and
 * releasing.
 */
package com.longtailvideo.jwplayer.bridge;

import com.jwplayer.pub.api.PauseReason;

import java.util.List;

public interface PlayerController {
    void pauseWithReason(PauseReason reason);

    void sendItems(List items);

    ScriptBridge getScriptBridge();

    void release();
}
