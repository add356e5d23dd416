/*
 * Watches a container's child views and keeps a reference to the WebView added to it, clearing the
 * reference when that view is removed. Creating the tracker installs it as the container's only
 * hierarchy listener, which replaces any listener set before.
 */
package com.jwplayer.ima;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Utility class used to track a WebView instance that may be dynamically added or removed.
 */

public class WebViewTracker implements ViewGroup.OnHierarchyChangeListener {

    public final ViewGroup container;
    public final int layerType;

    public WebView webView;

    public WebViewTracker(ViewGroup container, int layerType) {
        this.container = container;
        this.layerType = layerType;

        container.setOnHierarchyChangeListener(this);
    }

    public final void removeWebView() {
        if (webView != null) {
            // Removing the view makes the container call onChildViewRemoved, which clears the
            // reference.
            container.removeView(webView);
        }
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        if (child instanceof WebView) {
            // When the tracker was built with layer type 16, each added WebView is switched to
            // software rendering before it is tracked.
            if (layerType == 16) {
                child.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            webView = (WebView) child;
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        // Only removing the tracked view clears the field; removing any other child leaves it
        // unchanged.
        if (child == webView) {
            webView = null;
        }
    }

}
