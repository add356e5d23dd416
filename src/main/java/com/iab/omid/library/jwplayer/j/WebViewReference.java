/*
 * Holds a WebView weakly, so keeping this reference does not stop the view from being garbage
 * collected.
 */
package com.iab.omid.library.jwplayer.j;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

public final class WebViewReference extends WeakReference<WebView> {
    public WebViewReference(WebView webView) {
        super(webView);
    }
}
