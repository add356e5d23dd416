/*
 * Runs JavaScript in the player WebView on the main thread, holding scripts in a queue until the
 * player is ready and dropping any that need features the license edition lacks. dispatchInternal
 * decides between queueing and running, and WebPlayerBridge.onReady flushes the queue once ready
 * is set.
 */
package com.longtailvideo.jwplayer.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.longtailvideo.jwplayer.bridge.webview.GuardedWebView;
import com.longtailvideo.jwplayer.license.LicenseInfo;
import com.longtailvideo.jwplayer.license.edition.Edition;
import com.longtailvideo.jwplayer.license.edition.LicenseChecker;
import com.longtailvideo.jwplayer.license.edition.LicensedFeature;
import com.longtailvideo.jwplayer.utils.WebViewScriptHelper;

public final class WebViewScriptRunner extends JsCallSender {
    public final Context context;
    public final WebView webView;
    public final Handler handler;
    public boolean ready;
    public final EventRegistry jsQueue;
    public LicenseInfo licenseInfo;

    public WebViewScriptRunner(Context context, GuardedWebView webView) {
        this.context = context;
        this.webView = webView;
        // Evaluation is posted to the main looper, so scripts reach the WebView on the UI thread
        // from whichever thread dispatches them.
        handler = new Handler(Looper.getMainLooper());
        jsQueue = new EventRegistry(this);
    }

    @Override
    public final void dispatchInternal(String script, boolean replace, boolean queueIfNotReady, LicensedFeature... features) {
        // Only callers that pass queueIfNotReady true are held back; others skip the ready check.
        if (!this.ready && queueIfNotReady) {
            jsQueue.entries.add(new EventDescriptor(script, replace, features));
        } else {
            // licenseInfo must be set before this branch runs. INVALID and FREE editions skip the
            // feature checks entirely, and for other editions a single failing feature drops the
            // whole script without queueing it.
            Edition edition  = licenseInfo.edition;
            if (edition != Edition.INVALID && edition != Edition.FREE) {
                for (LicensedFeature feature : features) {
                    if (!LicenseChecker.checkFeatureEdition(context, feature, edition)) {
                        return;
                    }
                }
            }
            handler.post(() -> evaluateOnWebView(replace, script));
        }
    }

    // The replace flag does not change how the script is evaluated
    public final void evaluateOnWebView(boolean replace, String script) {
        WebViewScriptHelper.evaluateScript(webView, script);
    }

    /**
     * Used by WebPlayerBridge.runScript while licenseInfo is null.
     */
    public final void enqueueScript(String script, LicensedFeature... requiredFeatures) {
        jsQueue.setEvent(script, requiredFeatures);
    }

}
