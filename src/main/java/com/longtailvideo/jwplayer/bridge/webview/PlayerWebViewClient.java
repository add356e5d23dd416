/*
 * Drives the player page inside the WebView. It serves local assets through the asset loader,
 * bootstraps the player script when a page finishes, and sends navigation to an external link
 * handler instead of the WebView. On page finish it first evaluates the setup script and then
 * notifies every registered page listener, starting with the viewability tracker added in the
 * constructor. Listeners therefore see a page where playerInstance already exists.
 */
package com.longtailvideo.jwplayer.bridge.webview;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.webkit.WebViewAssetLoader;

import com.jwplayer.pub.api.events.listeners.ExternalLinkHandler;
import com.longtailvideo.jwplayer.bridge.events.DefaultExternalLinkHandler;
import com.longtailvideo.jwplayer.tracking.ViewabilityTracker;
import com.longtailvideo.jwplayer.utils.JWWebViewClientHelper;
import com.longtailvideo.jwplayer.utils.WebViewScriptHelper;

import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArraySet;

public final class PlayerWebViewClient extends WebViewClient {
    public final WebViewAssetLoader assetLoader;
    public final Context context;
    public ExternalLinkHandler externalLinkHandler;
    /**
     * Iteration in onPageFinished is unaffected by additions from other threads, and adding the
     * same listener twice keeps a single entry.
     */
    public final CopyOnWriteArraySet<PageFinishedListener> pageListeners;
    /**
     * Despite its name, this text is spliced into the setup script as JavaScript statements inside
     * the internal plugin callback, so it must be valid script.
     */
    public String licenseKey;

    public PlayerWebViewClient(Context context, WebViewAssetLoader assetLoader, ViewabilityTracker viewabilityTracker, String licenseKey) {
        this.context = context;
        this.assetLoader = assetLoader;
        this.pageListeners = new CopyOnWriteArraySet<>();
        this.pageListeners.add(viewabilityTracker);
        this.licenseKey = licenseKey;
    }

    public HashSet trackedUrls = new HashSet();

    @Override
    public final void onPageFinished(WebView view, String url) {
        // The script reads the key's edition, token and expiration, turning a null expiration into
        // -1 and any other into milliseconds. It stores these and the web player version through
        // InitializationHandler; for editions free, premium and platinum it replaces jwplayer.key
        // before token and expiration are read. It then creates playerInstance and registers the
        // related plugin. Last, it registers an internal plugin that swaps playerInstance for the
        // internal API before running the injected text.
        String licenseScript = String.format("var licenseInfo = {};" +
                        "licenseInfo.key = new jwplayer.utils.key(jwplayer.key);" +
                        "licenseInfo.edition = licenseInfo.key.edition();" +
                        "if (['free','premium','platinum'].indexOf(licenseInfo.edition) !== -1){" +
                        "   jwplayer.key = 'INVALID_KEY';" +
                        "}" +
                        "licenseInfo.token = licenseInfo.key.token();" +
                        "licenseInfo.expiration = licenseInfo.key.expiration();" +
                        "licenseInfo.expiration = licenseInfo.expiration == null ? -1 : licenseInfo.expiration.getTime();" +
                        "InitializationHandler.storeKeyInformation(licenseInfo.edition, licenseInfo.token, licenseInfo.expiration);" +
                        "InitializationHandler.storeWebplayerVersion(jwplayer.version);" +
                        "var playerInstance = jwplayer(\"container\");" +
                        "Object.assign(RelatedPluginSDK.prototype, playerInstance.Events);" +
                        "playerInstance.registerPlugin('related', '8.0', RelatedPluginSDK);" +
                        "playerInstance.registerPlugin('internal', '8.0', function(internalPlayerApi) {" +
                        "    playerInstance = internalPlayerApi;" +
                        "  %s }" +
                        ");" +
                        "var sharingPlugin = null;" +
                        "var relatedPlugin = null;",
                        licenseKey);
        WebViewScriptHelper.evaluateScript(view, licenseScript);

        // Null entries are skipped; the set can hold one if a null tracker was passed to the
        // constructor.
        for (PageFinishedListener listener : this.pageListeners) {
            if (listener != null) {
                listener.onPageReady(view);
            }
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();

        // Local asset responses take priority, and every request URL is also passed to the helper
        // whether or not an asset matched.
        WebResourceResponse response = this.assetLoader.shouldInterceptRequest(request.getUrl());
        JWWebViewClientHelper.handleUrl(request.getUrl().toString());
        if (response != null) {
            return response;
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Created lazily on the first link, so a handler assigned beforehand is kept.
        if (this.externalLinkHandler == null) {
            this.externalLinkHandler = new DefaultExternalLinkHandler(this.context);
        }

        this.externalLinkHandler.handleLink(url);
        // Returning true means the WebView itself never navigates; every link goes to the handler.
        return true;
    }

    public interface PageFinishedListener {
        void onPageReady(WebView view);
    }
}
