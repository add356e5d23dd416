/*
 * Generic form of the senders' event path. trigger turns a name and a JavaScript data expression
 * into playerInstance.trigger('name', data); and dispatches it through the script runner, so
 * callers must pass data already serialized.
 */
package com.longtailvideo.jwplayer.bridge.senders;

import com.longtailvideo.jwplayer.bridge.JsCallSender;
import com.longtailvideo.jwplayer.bridge.WebViewScriptRunner;

public final class JsTrigger {
    public final JsCallSender bridge;

    public JsTrigger(WebViewScriptRunner singleThreadedWebViewScriptRunnerDispatcher) {
        this.bridge = singleThreadedWebViewScriptRunnerDispatcher;
    }

    public final void evaluate(final String command) {
        this.bridge.dispatch(String.format("playerInstance.%s", command));
    }

    public final void trigger(String eventName, String eventData) {
        this.evaluate(String.format("trigger('%s', %s);", eventName, eventData));
    }
}
