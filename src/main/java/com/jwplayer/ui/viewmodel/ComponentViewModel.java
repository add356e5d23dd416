/*
 * Base view model that adds a UiStateTracker to the presenter, exposes the tracker's state as
 * LiveData, and drops the tracker on release.
 */
package com.jwplayer.ui.viewmodel;

import androidx.lifecycle.LiveData;

import com.jwplayer.ui.CastView;
import com.jwplayer.ui.state.UiStateTracker;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.ControlsEventDispatcher;

public abstract class ComponentViewModel extends com.jwplayer.ui.viewmodel.ViewPresenter {

    public UiStateTracker component;

    public ComponentViewModel(ControlsEventDispatcher dispatcher, CastView view, UiStateTracker component) {
        super(dispatcher, view);

        this.component = component;
    }

    @Override
    public void release() {
        super.release();

        this.component = null;
    }

    /**
     * Only valid between construction and release, because release sets component to null and this
     * lookup would then throw.
     */
    public LiveData getStateLive() {
        return this.component.state;
    }
}
