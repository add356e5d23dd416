package com.longtailvideo.jwplayer.bridge;

/**
 * Triggers the JS player's {@code viewable} event with a
 * {@code { "viewable": 1 }} or {@code { "viewable": 0 }} payload.
 */
public final class ViewabilityNotifier {

    public final JsCallSender jsCallSender;

    public ViewabilityNotifier(WebViewScriptRunner runner) {
        this.jsCallSender = runner;
    }

    /**
     * Notify the JS player whether the player surface is viewable.
     */
    public void notifyViewable(boolean isViewable) {
        // true becomes 1 and false becomes 0, giving for example { "viewable": 1 }.
        String json = "{ \"viewable\": " + (isViewable ? 1 : 0) + " }";
        jsCallSender.dispatch("playerInstance.trigger('viewable', " + json + ");");
    }
}
