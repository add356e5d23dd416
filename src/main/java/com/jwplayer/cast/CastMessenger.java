/*
 * Sends commands to the web player's casting plugin by dispatching script text prefixed with
 * "playerInstance.plugins.casting.".
 */
package com.jwplayer.cast;

import com.jwplayer.pub.api.PlayerState;
import com.longtailvideo.jwplayer.bridge.JsCallSender;
import com.longtailvideo.jwplayer.bridge.WebViewScriptRunner;

import java.util.Locale;

public final class CastMessenger {
    public final JsCallSender bridge;

    public CastMessenger(WebViewScriptRunner webViewScriptRunner) {
        this.bridge = webViewScriptRunner;
    }

    public final void execute(String str) {
        this.bridge.dispatch("playerInstance.plugins.casting.".concat(String.valueOf(str)));
    }

    public final void setState2(PlayerState state) {
        // The enum name is lowercased with Locale.US, so PLAYING sends setState('playing');.
        execute("setState('" + state.name().toLowerCase(Locale.US) + "');");
    }
}
