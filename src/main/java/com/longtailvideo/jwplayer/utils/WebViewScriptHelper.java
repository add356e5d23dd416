/*
 * Runs a script in the WebView and discards its result by passing no callback.
 */
package com.longtailvideo.jwplayer.utils;

import android.webkit.WebView;

public abstract class WebViewScriptHelper {
    public static void evaluateScript(WebView webView, String script) {
        webView.evaluateJavascript(script, null);
    }
}
