/*
 * Builds an ExtensibleFullscreenHandler for a player view from three delegates: a system UI
 * delegate bound to the dialog's window, a device orientation delegate and a layout delegate
 * chosen by where the view sits in the hierarchy. It first looks for a RecyclerView ancestor, then
 * a ListView ancestor, and otherwise falls back to a dialog-based layout. It also ties the
 * dialog's dismissal to the host's ON_DESTROY event. Of the constructor arguments, only
 * layoutConfig is read here.
 */
package com.longtailvideo.jwplayer.fullscreen;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.ViewParent;
import android.widget.ListView;

import androidx.lifecycle.Lifecycle;

import com.jwplayer.init.config.LayoutConfig;
import com.jwplayer.lifecycle.LifecycleEvent;
import com.jwplayer.lifecycle.LifecycleEventDispatcher;
import com.jwplayer.pub.api.fullscreen.ExtensibleFullscreenHandler;
import com.jwplayer.pub.api.fullscreen.FullscreenDialog;
import com.jwplayer.pub.api.fullscreen.delegates.DeviceOrientationDelegate;
import com.jwplayer.pub.api.fullscreen.delegates.DialogLayoutDelegate;
import com.jwplayer.pub.api.fullscreen.delegates.LayoutDelegate;
import com.jwplayer.pub.api.fullscreen.delegates.ListViewLayoutDelegate;
import com.jwplayer.pub.api.fullscreen.delegates.RecyclerViewLayoutDelegate;
import com.jwplayer.pub.api.fullscreen.delegates.SystemUiDelegate;
import com.jwplayer.pub.view.JWPlayerView;
import com.longtailvideo.jwplayer.utils.ReflectionHelper;

public final class FullscreenHandlerFactory {
    public final FullscreenLayoutKey layoutKey;
    public final FullscreenObserverKey observerKey;
    public final FullscreenStateKey stateKey;
    public final LayoutConfig layoutConfig;

    public FullscreenHandlerFactory(FullscreenLayoutKey layoutKey, FullscreenObserverKey observerKey, FullscreenStateKey stateKey, LayoutConfig config) {
        this.layoutKey = layoutKey;
        this.observerKey = observerKey;
        this.stateKey = stateKey;
        this.layoutConfig = config;
    }

    public final ExtensibleFullscreenHandler createFullscreenHandler(Activity activity, Handler mainHandler, Lifecycle lifecycle, JWPlayerView view, FullscreenDialog dialog, final LifecycleEventDispatcher lifecycleEventDispatcher) {
        // Works on the dialog's decor view, so the dialog must already have a window when this
        // runs.
        SystemUiDelegate fullscreenDelegate = new SystemUiDelegate(activity, lifecycle, mainHandler, dialog.getWindow().getDecorView());
        DeviceOrientationDelegate orientationDelegate = new DeviceOrientationDelegate(activity, lifecycle, mainHandler);

        // Dismiss the dialog when the host is destroyed
        final Dialog spiedDialog = dialog;
        // Each call adds one more observer, bound to this specific dialog.
        lifecycleEventDispatcher.addObserver(LifecycleEvent.ON_DESTROY, spiedDialog::dismiss);

        ViewParent parent = view.getParent();
        // The class is looked up by name, and the null check below skips the RecyclerView search
        // whenever no class comes back.
        Class<?> recyclerClass = ReflectionHelper.loadFirstAvailableClass("androidx.recyclerview.widget.RecyclerView", "androidx.recyclerview.widget.RecyclerView");

        // 0 means dialog layout, 1 ListView and 2 RecyclerView, matching the switch below.
        int layoutType = 0;

        if (recyclerClass != null) {
            // Walks up the ancestors and stops at the first RecyclerView found.
            while (parent != null) {
                if (recyclerClass.isInstance(parent)) {
                    layoutType = 2;
                    break;
                }

                parent = parent.getParent();
            }
        }

        // The RecyclerView check wins: a view inside a ListView that sits inside a RecyclerView
        // still gets type 2.
        if (layoutType == 0) {
            // Do the same thing to ListView
            ViewParent parentView = view.getParent();

            while (parentView != null) {
                if (parentView instanceof ListView) {
                    layoutType = 1;
                    break;
                }

                parentView = parentView.getParent();
            }
        }

        final Object layoutDelegate;
        switch (layoutType) {
            case 0:
                // Used when the view is not inside either kind of scrolling list.
                layoutDelegate = new DialogLayoutDelegate(view, dialog, layoutConfig);
                break;
            case 1:
                layoutDelegate = new ListViewLayoutDelegate(view, dialog);
                break;
            case 2:
                layoutDelegate = new RecyclerViewLayoutDelegate(view, mainHandler, dialog);
                break;
            default:
                layoutDelegate = null;
        }

        // The cast is needed because layoutDelegate is declared as Object.
        return new ExtensibleFullscreenHandler((LayoutDelegate) layoutDelegate, orientationDelegate, fullscreenDelegate);
    }
}
