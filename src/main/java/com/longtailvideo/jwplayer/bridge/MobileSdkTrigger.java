/*
 * Builds jwplayer.mobileSdk.trigger calls with one to five arguments and sends them through the
 * JsCallSender, while getCallbacks exposes the JsResultHandler for result calls. Each argument is
 * inserted verbatim into the script, so callers pass values that are already JavaScript literals,
 * with strings carrying their own quotes.
 */
package com.longtailvideo.jwplayer.bridge;

public final class MobileSdkTrigger implements ScriptBridge {
    public static final String[] commands = {"open", "close", "play"};
    public final JsCallSender jsExecutor;
    public final MediaCallback resultHandler;

    public MobileSdkTrigger(WebViewScriptRunner jsExecutor, JsResultHandler resultHandler) {
        this.jsExecutor = jsExecutor;
        this.resultHandler = resultHandler;
    }

    @Override
    public final MediaCallback getCallbacks() {
        return resultHandler;
    }

    @Override
    public final void invokeWithArg(String key, String arg1, String arg2) {
        // With key "'play'" and args "1" and "true" the script is
        // jwplayer.mobileSdk.trigger('play', 1, true);.
        String jsCall = String.format("jwplayer.mobileSdk.trigger(%s, %s, %s);", key, arg1, arg2);
        this.jsExecutor.dispatch(jsCall);
    }

    @Override
    public final void invokeQuality(String key, String arg1, String arg2, String arg3, String arg4) {
        String jsCall = String.format("jwplayer.mobileSdk.trigger(%s, %s, %s, %s, %s);", key, arg1, arg2, arg3, arg4);
        this.jsExecutor.dispatch(jsCall);
    }

    @Override
    public final void invokeArray(String key, String arg1, String arg2, String arg3) {
        String jsCall = String.format("jwplayer.mobileSdk.trigger(%s, %s, %s, %s);", key, arg1, arg2, arg3);
        this.jsExecutor.dispatch(jsCall);
    }

    @Override
    public final void invokeSingle(String key) {
        // Only trigger a state change when the previous state was not buffering
        String callback = "jwplayer.mobileSdk.trigger('stateChange', '%s', 'states.' + oldState.toUpperCase());";
        // The callback's %s passes through this first format untouched because it is inserted as
        // an argument, and the next format fills it with key; key "idle" gives
        // trigger('stateChange', 'idle', 'states.' + oldState.toUpperCase()) inside the guard.
        String jsCall = String.format("if (oldState !== 'buffering') { %s }", callback);
        jsCall = String.format(jsCall, key);
        this.jsExecutor.dispatch(jsCall);
    }

    @Override
    public final void invokeBasic(String key, String arg) {
        String jsCall = String.format("jwplayer.mobileSdk.trigger(%s, %s);", key, arg);
        this.jsExecutor.dispatch(jsCall);
    }
}
