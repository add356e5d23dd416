// Stand-in for the player SDK's public API (com.jwplayer.pub): a player that decodes nothing.
package com.jwplayer.pub.api.fullscreen;

import android.view.ViewGroup;

/**
 * Told by the player when fullscreen is asked for or left; the app's handler lays the screen out.
 */
public interface FullscreenHandler {

    void onFullscreenRequested();

    void onFullscreenExitRequested();

    void onAllowRotationChanged(boolean allowed);

    void setUseFullscreenLayoutFlags(boolean flags);

    void updateLayoutParams(ViewGroup.LayoutParams params);

    /**
     * Told whether the player's own controls are on; a handler that lays out no controls of its
     * own leaves it.
     */
    default void setControlsEnabled(boolean enabled) {
    }
}
