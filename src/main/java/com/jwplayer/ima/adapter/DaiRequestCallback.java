/*
 * Reports a stream request result back to the web player by calling its DAI plugin's
 * finishedDaiRequest with the URL, the DAI flag and a format name.
 */
package com.jwplayer.ima.adapter;

import androidx.annotation.NonNull;

import org.json.JSONObject;

final class DaiRequestCallback implements ImaDaiController.StreamCallback {
    @NonNull
    private final DaiJsBridge bridge;

    DaiRequestCallback(@NonNull DaiJsBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onStreamResult(@NonNull DaiStreamResult result) {
        // 0 = ism, 1 = mpd, 2 = hls, anything else = other
        int format = result.streamFormat;
        // Example: the error fallback passes the content URL, false and -1, giving
        // finishedDaiRequest("<url>", false, 'other'); quote escapes the URL as a JSON string, and
        // a null URL becomes "null".
        bridge.javascriptEvaluator
                .dispatch("playerInstance.plugins.daiPluginSdk" +
                        ".finishedDaiRequest(" +
                        JSONObject.quote(String.valueOf(result.streamUrl)) + ", " + result.isDaiStream + ", '" +
                        (format != 0 ? format != 1 ? format != 2 ? "other" : "hls" : "mpd" : "ism") + "');");
    }
}
