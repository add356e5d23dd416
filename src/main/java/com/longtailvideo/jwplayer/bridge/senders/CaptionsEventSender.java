/*
 * Sends caption events into the web player. Each send method builds a small JSON object, trigger
 * wraps it as an event call, and evaluate prefixes "playerInstance." before the shared script
 * runner dispatches it. No state changes after construction.
 */
package com.longtailvideo.jwplayer.bridge.senders;

import com.jwplayer.api.json.helpers.CaptionJsonHelper;
import com.longtailvideo.jwplayer.bridge.JsCallSender;
import com.longtailvideo.jwplayer.bridge.WebViewScriptRunner;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class CaptionsEventSender {

    public final JsCallSender bridge;
    public final CaptionJsonHelper captionJsonHelper;

    public CaptionsEventSender(WebViewScriptRunner singleThreadedWebViewScriptRunnerDispatcher, CaptionJsonHelper captionJsonHelper) {

        this.bridge = singleThreadedWebViewScriptRunnerDispatcher;
        this.captionJsonHelper = captionJsonHelper;
    }

    /**
     * Example: track 2 dispatches playerInstance.trigger('captionsChanged', {"track":2});. If put
     * fails, the exception is printed and the empty object is still sent.
     */
    public final void sendCaptionsChanged(int track) {
        JSONObject data = new JSONObject();

        try {
            data.put("track", track);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.trigger("captionsChanged", data.toString());
    }

    public final void evaluate(final String expr) {
        bridge.dispatch(String.format("playerInstance.%s", expr));
    }

    /**
     * data goes into the script unquoted, so it must already be valid JavaScript such as JSON
     * text, while eventName sits inside single quotes.
     */
    public final void trigger(final String eventName, final String data) {
        this.evaluate(String.format("trigger('%s', %s);", eventName, data));
    }

    /**
     * Serializes the caption list through the helper under "tracks", next to the selected index. A
     * failed put still sends whatever keys were set before it.
     */
    public final void sendCaptionsList(List captions, int track) {

        JSONObject data = new JSONObject();
        try {
            data.put("tracks", captionJsonHelper.listToJson(captions));
            data.put("track", track);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        trigger("captionsList", data.toString());
    }
}
