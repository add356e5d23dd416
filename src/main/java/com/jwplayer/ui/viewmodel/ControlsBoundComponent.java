package com.jwplayer.ui.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.longtailvideo.jwplayer.bridge.events.dispatchers.ComponentContext;
import com.longtailvideo.jwplayer.bridge.events.types.EventType;
import com.longtailvideo.jwplayer.utils.ValueDefaults;
import com.jwplayer.pub.api.configuration.PlayerConfig;
import com.jwplayer.pub.api.events.ControlsEvent;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents;

/**
 * Base class for a view model for a UI element that follows and obeys the controls.
 *
 * <p>Attachment to a player should be done via explicit calls to {@link #attach}.  {@link
 * #detach} should also be called explicitly when detaching from the player.
 */
public abstract class ControlsBoundComponent implements VideoPlayerEvents.OnControlsListener {
    public MutableLiveData<Boolean> enabled, visible;
    public boolean registered;
    public ComponentContext eventDispatcher;

    public ControlsBoundComponent(ComponentContext eventDispatcher) {
        this.eventDispatcher = eventDispatcher;
        // Both signals start false rather than null.
        enabled = new MutableLiveData<>(false);
        visible = new MutableLiveData<>(false);
    }

    public void attach(PlayerConfig config) {
        // Attaching twice detaches first, so the controls listener is never added twice.
        if (registered) {
            detach();
        }
        // Every attach starts disabled and visible. Enabling is left to later calls.
        setEnabled(false);
        eventDispatcher.addListener(EventType.CONTROLS, this);
        setVisible(true);
        registered = true;
    }

    public void detach() {
        eventDispatcher.removeListener(EventType.CONTROLS, this);
        registered = false;
    }

    public void release() {
        detach();
        // After release, any further attach or detach throws a NullPointerException.
        eventDispatcher = null;
    }

    @Override
    public void onControls(ControlsEvent e) {
        setVisible(e.getControls());
    }

    public void setVisible(Boolean visible) {
        this.visible.setValue(visible);
    }

    public LiveData<Boolean> getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        // Skips the update when a non-null stored value already equals the request, with a null
        // request treated as false. Stored false and setEnabled(null) posts nothing, stored true
        // and setEnabled(false) posts false, and a stored null always takes the new value.
        if (!(ValueDefaults.getLiveBoolean(this.enabled) == ValueDefaults.orDefaultBoolean(enabled, false)
                && this.enabled.getValue() != null)) {
            this.enabled.setValue(enabled);
        }
    }
}
