/*
 * Base for presenters that hold a ControlsView, forward show and hide requests to it and drop it
 * on release.
 */
package com.jwplayer.ui.viewmodel;

import com.jwplayer.ui.CastView;
import com.jwplayer.ui.ControlsView;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.ComponentContext;

public abstract class ViewPresenter extends ControlsBoundComponent {
    public ControlsView view;

    public ViewPresenter(ComponentContext context, CastView controlsView) {
        super(context);
        this.view = controlsView;
    }

    /**
     * show and hide dereference view, so neither may be called after release.
     */
    public final void show() {
        this.view.showControls();
    }

    public final void hide() {
        this.view.hideControls();
    }

    @Override
    public void release() {
        super.release();
        this.view = null;
    }
}
