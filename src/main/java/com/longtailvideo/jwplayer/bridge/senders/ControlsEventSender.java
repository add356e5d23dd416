/*
 * Tells the web player whether controls are enabled. sendControls builds {"controls": enabled},
 * trigger wraps it as an event call, and evaluate prefixes "playerInstance." before handing the
 * script to the dispatcher.
 */
package com.longtailvideo.jwplayer.bridge.senders;

import com.longtailvideo.jwplayer.bridge.JsCallSender;
import com.longtailvideo.jwplayer.bridge.WebViewScriptRunner;

import org.json.JSONException;
import org.json.JSONObject;

public final class ControlsEventSender {

    public final JsCallSender bridge;

    public ControlsEventSender(WebViewScriptRunner singleThreadedWebViewScriptRunnerDispatcher) {
        this.bridge = singleThreadedWebViewScriptRunnerDispatcher;
    }

    public final void evaluate(final String command) {
        bridge.dispatch(String.format("playerInstance.%s", command));
    }

    public final void trigger(final String event, final String data) {
        this.evaluate(String.format("trigger('%s', %s);", event, data));
    }

    /**
     * Example: false dispatches playerInstance.trigger('controls', {"controls":false});.
     */
    public final void sendControls(boolean enabled) {
        JSONObject data = new JSONObject();

        try {
            data.put("controls", enabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trigger("controls", data.toString());
    }
}
