/*
 * Base for sub-menu view models that register with a UI registry while attached and turn show and
 * hide into enabled state. A suppressed flag forces every enable request to false.
 */
package com.jwplayer.ui.viewmodel;

import com.jwplayer.pub.api.configuration.PlayerConfig;
import com.jwplayer.ui.CastView;
import com.jwplayer.ui.UiComponent;
import com.jwplayer.ui.state.UiStateTracker;
import com.longtailvideo.jwplayer.bridge.PlayerStateHolder;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.ComponentContext;

/**
 * Base class for a sub-menu view model that registers with the UI registry while attached
 * and can be suppressed.
 */
public abstract class SubmenuBase extends ComponentViewModel implements CastView.ControlsListener, UiComponent {

    public final PlayerStateHolder playerState;
    public CastView uiRegistry;
    // While suppressed, the sub-menu stays disabled.
    public boolean suppressed = false;

    public SubmenuBase(ComponentContext eventDispatcher,
                       CastView registry, UiStateTracker stateTracker, CastView registry_outerReference, PlayerStateHolder playerState) {
        super(eventDispatcher, registry, stateTracker);

        // The stored registry is the second registry argument, not the one handed to the
        // superclass.
        this.uiRegistry = registry_outerReference;
        this.playerState = playerState;
    }

    @Override
    public final void show() {
        setEnabled(true);
    }

    @Override
    public void hide() {
        setEnabled(false);
    }

    @Override
    public void release() {
        super.release();
        // On TV the registry reference is kept after release.
        if (!playerState.isTv) {
            uiRegistry = null;
        }
    }

    @Override
    public void attach(PlayerConfig config) {
        super.attach(config);
        // Registers after the superclass attach has run, and detach unregisters after the
        // superclass detach.
        uiRegistry.register(this);
    }

    @Override
    public void detach() {
        super.detach();
        uiRegistry.unregister(this);
    }

    @Override
    public void setEnabled(Boolean enabled) {
        // The argument is unboxed, so it must not be null; show while suppressed sets false.
        super.setEnabled(enabled && !suppressed);
    }

    @Override
    public void setSuppressed(boolean suppressed) {
        // Only records the flag; the enabled value changes at the next setEnabled, show or hide
        // call.
        this.suppressed = suppressed;
    }
}
