/*
 * Watches the web player's console for errors logged while the player is still loading, and turns
 * them into player errors or warnings according to the script that logged them. The constructor
 * registers for the READY event. Once that event arrives, the ready flag stays set and later
 * console errors are ignored. A transparent bitmap replaces the default video poster.
 */
package com.longtailvideo.jwplayer.bridge.webview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.jwplayer.pub.api.events.ReadyEvent;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.bridge.events.dispatch.PlayerEventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.handlers.ErrorReporter;
import com.longtailvideo.jwplayer.events.types.PlayerEventType;

public final class PlayerWebChromeClient extends WebChromeClient implements VideoPlayerEvents.OnReadyListener {
    public final ErrorReporter errorReporter;
    /**
     * Set once by onReady and never cleared, so the error mapping applies only before the first
     * ready event.
     */
    public boolean ready = false;

    public PlayerWebChromeClient(PlayerEventDispatcher playerEventDispatcher, ErrorReporter errorReporter) {
        this.errorReporter = errorReporter;
        playerEventDispatcher.addListener(PlayerEventType.READY, this);
    }

    @Override
    public final void onReady(ReadyEvent event) {
        this.ready = true;
    }

    @Override
    public final Bitmap getDefaultVideoPoster() {
        // The 100 by 100 bitmap is fully transparent, so no placeholder image shows before video
        // frames are drawn.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        return bitmap;
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Despite its name, this holds the source id of the console entry, not its text.
        String message;
        switch (consoleMessage.messageLevel()) {
            case ERROR:
                if (this.ready) {
                    break;
                }

                message = consoleMessage.sourceId();
                // Matching is by substring of the source, and the first matching branch wins. A
                // source that matches none of these names is not reported. Some scripts map to
                // errors and the rest to warnings, each with its own code.
                if (message.contains("html5_provider_mobile.js")) {
                    this.errorReporter.reportError("Sorry, the video player failed to load", 104001);
                } else if (message.contains("casting-provider-sdk.js")) {
                    this.errorReporter.reportWarning("Failed to load a component of the player", 304002);
                } else if (message.contains("casting-plugin-sdk.js")) {
                    this.errorReporter.reportWarning("Failed to load a component of the player", 304003);
                } else if (message.contains("dai-plugin-sdk.js")) {
                    this.errorReporter.reportWarning("Failed to load a component of the player", 304004);
                } else if (message.contains("ima-plugin-sdk.js")) {
                    this.errorReporter.reportWarning("Failed to load a component of the player", 304005);
                } else if (message.contains("related.js")) {
                    this.errorReporter.reportWarning("Failed to load a component of the player", 304006);
                } else if (message.contains("mobile_workarounds.js")) {
                    this.errorReporter.reportWarning("Failed to load a component of the player", 304007);
                } else if (message.contains("native-playlistItem-callback.js")) {
                    this.errorReporter.reportError("Sorry, the video player failed to load", 104009);
                } else if (message.contains("native_provider_pool.js")) {
                    this.errorReporter.reportError("Sorry, the video player failed to load", 104010);
                }
                break;
            default:
        }

        // The message is always passed on to the default handling, whether or not it was reported.
        return super.onConsoleMessage(consoleMessage);
    }
}
