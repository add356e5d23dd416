/*
 * Tracks whether the player is fullscreen and forwards changes to an attached FullscreenHandler.
 * setFullscreen and applyLayoutParams do nothing while no handler is attached, so
 * setFullscreenHandler must come first. setFullscreen records the new state at once but posts the
 * handler callback to mainHandler, so onFullscreenRequested or onFullscreenExitRequested runs
 * later on that handler's thread.
 */
package com.longtailvideo.jwplayer.fullscreen;

import android.os.Handler;
import android.view.ViewGroup;

import com.jwplayer.pub.api.fullscreen.FullscreenHandler;

public final class FullscreenController {
    public boolean controlsEnabled = true;
    public Handler mainHandler;
    public boolean fullscreen = false;
    public FullscreenHandler fullscreenHandler;
    public boolean layoutPending = false;
    public boolean orientationEnabled = true;

    public FullscreenController(Handler handler) {
        this.mainHandler = handler;
    }

    public final void applyLayoutParams(ViewGroup.LayoutParams params) {
        if (this.fullscreenHandler != null) {
            this.fullscreenHandler.updateLayoutParams(params);
        }
    }

    public final void setFullscreenHandler(FullscreenHandler fullscreenHandler) {
        this.fullscreenHandler = fullscreenHandler;
        // Pushes the current controlsEnabled value so a newly attached handler starts in step with
        // this controller.
        this.fullscreenHandler.setControlsEnabled(this.controlsEnabled);
    }

    public final void setFullscreen(boolean isFullScreen) {
        // Repeating the current state is ignored, so calling setFullscreen(true) twice posts only
        // one request.
        if (this.fullscreenHandler != null && isFullScreen != this.fullscreen) {
            this.fullscreen = isFullScreen;
            this.mainHandler.post(() -> this.dispatchFullscreen(isFullScreen));
        }
    }

    public final void dispatchFullscreen(boolean isFullScreen) {
        if (isFullScreen) {
            this.fullscreenHandler.onFullscreenRequested();
        } else {
            this.fullscreenHandler.onFullscreenExitRequested();
        }

    }
}
