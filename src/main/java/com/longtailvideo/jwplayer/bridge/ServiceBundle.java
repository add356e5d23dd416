/*
 * Groups one web player's bridge, loader, core and JS controls into one holder whose fields are
 * fixed at construction.
 */
package com.longtailvideo.jwplayer.bridge;

import com.jwplayer.webbridge.DefaultJsPlayerControls;
import com.jwplayer.webbridge.JsPlayerControls;
import com.jwplayer.webbridge.WebPlayerLoader;
import com.jwplayer.webbridge.core.DefaultPlayerCore;
import com.jwplayer.webbridge.core.PlayerCore;

/**
 * Holds the services that belong to one web player instance.
 */
public final class ServiceBundle {

    public final WebPlayerBridge webPlayerBridge;
    public final WebPlayerLoader webPlayerLoader;
    public final PlayerCore playerCore;
    public final JsPlayerControls jsPlayerControls;

    /**
     * Takes the default implementations, but stores the core and controls under their interface
     * types, so readers depend only on PlayerCore and JsPlayerControls.
     */
    public ServiceBundle(
            WebPlayerBridge webPlayerBridge,
            WebPlayerLoader webPlayerLoader,
            DefaultPlayerCore playerCore,
            DefaultJsPlayerControls jsPlayerControls
    ) {
        this.webPlayerBridge = webPlayerBridge;
        this.webPlayerLoader = webPlayerLoader;
        this.playerCore = playerCore;
        this.jsPlayerControls = jsPlayerControls;
    }
}
