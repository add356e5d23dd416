/*
 * Turns Java-side results into JavaScript calls on the web player and sends each one through the
 * JsCallSender given at construction.
 */
package com.longtailvideo.jwplayer.bridge;

import com.jwplayer.api.json.helpers.CueJsonHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsResultHandler implements MediaCallback {

    public final JsCallSender jsExecutor;

    public JsResultHandler(WebViewScriptRunner webViewScriptRunner) {
        jsExecutor = webViewScriptRunner;
    }

    /**
     * The same cue JSON goes out twice: as a literal argument to playerInstance.setCues, then
     * encoded as a quoted string literal for WebResultHandler.getCues.
     */
    @Override
    public final void sendItems(List list) {
        JSONArray array = new CueJsonHelper().listToJson(list);
        String cue = "setCues(" + array.toString() + ");";
        // execute adds the playerInstance. prefix, so a list of two cues is sent as
        // playerInstance.setCues([{...},{...}]);.
        execute(cue);
        String apiCall = "WebResultHandler.getCues(" + JSONObject.quote(array.toString()) + ")";
        jsExecutor.dispatch(apiCall);
    }

    @Override
    public final void sendMessage(String message) {
        String jsCall;
        // A non-null message is inserted unquoted, so it must already be a JavaScript expression;
        // null resolves the promise with no value.
        if (message != null) {
            jsCall = "resolvePromiseWithReplacement(" + message + ")";
        } else {
            jsCall = "resolvePromise()";
        }

        jsExecutor.dispatch(jsCall);
    }

    @Override
    public final void sendToggle(String key, boolean value) {
        // The boolean prints as true or false, so sendToggle("fullscreen", true) sends
        // playerInstance.set('fullscreen', true);.
        String toggle = String.format("playerInstance.set('%s', %s);", key, value);
        jsExecutor.dispatch(toggle);
    }

    public final void execute(String apiCall) {
        jsExecutor.dispatch(String.format("playerInstance.%s", apiCall));
    }
}
