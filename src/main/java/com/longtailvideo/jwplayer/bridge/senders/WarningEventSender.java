/*
 * Reports warnings to the web player as a "warning" event whose payload carries the message and
 * numeric code. It uses the same trigger-then-evaluate path into the script dispatcher as the
 * other senders.
 */
package com.longtailvideo.jwplayer.bridge.senders;

import com.longtailvideo.jwplayer.bridge.JsCallSender;
import com.longtailvideo.jwplayer.bridge.WebViewScriptRunner;

import org.json.JSONException;
import org.json.JSONObject;

public final class WarningEventSender {

    public final JsCallSender bridge;

    public WarningEventSender(WebViewScriptRunner singleThreadedWebViewScriptRunnerDispatcher) {
        this.bridge = singleThreadedWebViewScriptRunnerDispatcher;
    }

    public final void evaluate(final String command) {
        bridge.dispatch(String.format("playerInstance.%s", command));
    }

    /**
     * Example: ("Slow", 5) sends {"message":"Slow","code":5}. JSONObject escapes double quotes in
     * the message, so the payload stays a valid object literal inside the script.
     */
    public final void sendWarning(String message, int code) {
        JSONObject data = new JSONObject();
        try {
            data.put("message", message);
            data.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trigger("warning", data.toString());
    }

    public final void trigger(final String eventName, final String eventData) {
        this.evaluate(String.format("trigger('%s', %s);", eventName, eventData));
    }

}
