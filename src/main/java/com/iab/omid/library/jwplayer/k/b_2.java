/*
 * Wraps an existing WebViewClient and hands each WebView callback to it unchanged, with a URL
 * check on navigation. Both shouldOverrideUrlLoading overloads first pass the URL to a_2.a. When
 * that returns true, they return true themselves, so the WebView cancels the load and the wrapped
 * client never sees it. Every other override passes its arguments straight through and returns the
 * wrapped client's result, so behaviour otherwise matches the wrapped client. The wrapped client
 * is fixed at construction and shared by all callbacks.
 */
package com.iab.omid.library.jwplayer.k;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

// Forwards every callback to the wrapped client, except URLs the filter blocks.
public final class b_2 extends WebViewClient {
    /**
     * The client that receives every forwarded callback; it is set once in the constructor and
     * never replaced.
     */
    private final WebViewClient a;

    /**
     * clientToWrap is annotated non-null, and every override dereferences it, so with null each
     * callback would throw a NullPointerException.
     */
    public b_2(@NonNull WebViewClient clientToWrap) {
        a = clientToWrap;
    }

    /**
     * Request-object form of the intercept hook, available from API 21. It does no filtering, so
     * whatever response or null the wrapped client returns reaches the WebView unchanged.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return a.shouldInterceptRequest(view, request);
    }

    /**
     * Request-object form, available from API 24. The URL is turned into a string so the same
     * a_2.a check as the string overload applies. Returning true tells the WebView not to load the
     * URL, and the wrapped client is then skipped.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (a_2.a(request.getUrl().toString())) {
            return true;
        }

        return a.shouldOverrideUrlLoading(view, request);
    }

    /**
     * Older string form of the intercept hook; like the newer form, it is passed through without
     * the URL check.
     */
    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return a.shouldInterceptRequest(view, url);
    }

    /**
     * String form for older platforms; it applies the same check, so a blocked URL is stopped
     * whichever overload the WebView calls.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (a_2.a(url)) {
            return true;
        }

        return a.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public final void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        a.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public final void onFormResubmission(WebView view, Message dontResend, Message resend) {
        a.onFormResubmission(view, dontResend, resend);
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        a.onLoadResource(view, url);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public final void onPageCommitVisible(WebView view, String url) {
        a.onPageCommitVisible(view, url);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        a.onPageFinished(view, url);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        a.onPageStarted(view, url, favicon);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public final void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        a.onReceivedClientCertRequest(view, request);
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        a.onReceivedError(view, errorCode, description, failingUrl);
    }

    /**
     * Both error overloads forward independently, so the wrapped client sees whichever one the
     * WebView invokes.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        a.onReceivedError(view, request, error);
    }

    @Override
    public final void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        a.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        a.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public final void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        a.onReceivedLoginRequest(view, realm, account, args);
    }

    /**
     * The SslErrorHandler goes to the wrapped client untouched, so whether the load proceeds or is
     * cancelled is decided entirely there.
     */
    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        a.onReceivedSslError(view, handler, error);
    }

    /**
     * Returns the wrapped client's answer, so its decision about a lost render process stands.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        return a.onRenderProcessGone(view, detail);
    }

    @RequiresApi(api = Build.VERSION_CODES.O_MR1)
    @Override
    public final void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse callback) {
        a.onSafeBrowsingHit(view, request, threatType, callback);
    }

    @Override
    public final void onScaleChanged(WebView view, float oldScale, float newScale) {
        a.onScaleChanged(view, oldScale, newScale);
    }

    @Override
    public final void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        a.onUnhandledKeyEvent(view, event);
    }

    @Override
    public final boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        return a.shouldOverrideKeyEvent(view, event);
    }
}
