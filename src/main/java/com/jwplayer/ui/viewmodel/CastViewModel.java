/*
 * Maintains LiveData for a cast UI: connection state, connected device name, the list of Cast
 * routes, and a flag raised on play. Cast session events go through a session listener that
 * updates the device name and connection state. A media router callback rebuilds the route list
 * whenever routes are added, changed or removed. setEnabled ties these together: enabling starts
 * an active route scan and pauses local playback while no device is connected, and disabling stops
 * the scan and resumes playback that was running when cast was enabled. setup and teardown add and
 * remove PLAY and IDLE listeners on the event bus, and destroy removes the router and session
 * hooks before dropping its references.
 */
package com.jwplayer.ui.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.jwplayer.pub.api.PlayerState;
import com.jwplayer.pub.api.configuration.PlayerConfig;
import com.jwplayer.pub.api.events.IdleEvent;
import com.jwplayer.pub.api.events.PlayEvent;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents;
import com.jwplayer.ui.CastControls;
import com.jwplayer.ui.CastView;
import com.jwplayer.ui.state.ConnectionState;
import com.jwplayer.webbridge.PlayerControls;
import com.longtailvideo.jwplayer.bridge.PlayerFacade;
import com.longtailvideo.jwplayer.bridge.PlayerStateHolder;
import com.longtailvideo.jwplayer.bridge.StateFlag;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.ComponentContext;
import com.longtailvideo.jwplayer.bridge.events.core.PlayerEventBus;
import com.longtailvideo.jwplayer.bridge.events.types.PlayerEventType;
import com.longtailvideo.jwplayer.utils.OptionalModule;
import com.longtailvideo.jwplayer.utils.ValueDefaults;

import java.util.ArrayList;
import java.util.List;

/**
 * The view model of the cast view. Connects player state, Cast events and the UI.
 */

public class CastViewModel extends ControlsBoundComponent implements VideoPlayerEvents.OnIdleListener, VideoPlayerEvents.OnPlayListener {
    /**
     * Observed by the UI and written by the session listener and by disconnect; it holds no value
     * (null) until the first session event or disconnect.
     */
    public final MutableLiveData<ConnectionState> connectionState;
    public final MutableLiveData<String> deviceName;
    public final MutableLiveData<Boolean> castEnabled;
    /**
     * Null until refreshRoutes first runs; after that, a list, possibly empty, of routes that
     * carry a CastDevice.
     */
    public final MutableLiveData<List<MediaRouter.RouteInfo>> routes;
    public final PlayerControls playbackController;
    public PlayerFacade playerStateSource;
    public PlayerEventBus eventListeners;
    public List controlViews;
    public CastView castView;
    public MediaRouter mediaRouter;
    public SessionManager sessionManager;
    public CastContext castContext;
    public MediaRouter.Callback routerCallback;
    public SessionManagerListener sessionListener;
    public MediaRouteSelector routeSelector;
    /**
     * Player state captured by setEnabled(true); selectRoute reads it, and setEnabled(false) uses
     * it to decide whether to resume playback before clearing it.
     */
    public PlayerState playerState;
    /**
     * Shared flag object whose wasPlaying field selectRoute writes before selecting a route.
     */
    public final StateFlag castConfig;

    public CastViewModel(ComponentContext componentContext,
                         PlayerControls playbackController,
                         PlayerStateHolder playerStateSource,
                         List controlViews,
                         CastView castView,
                         MediaRouter mediaRouter,
                         SessionManager sessionManager,
                         CastContext castContext,
                         PlayerEventBus eventListeners,
                         StateFlag castConfig) {
        super(componentContext);
        this.playbackController = playbackController;
        this.playerStateSource = playerStateSource;
        this.controlViews = controlViews;
        this.castView = castView;
        this.mediaRouter = mediaRouter;
        this.sessionManager = sessionManager;
        this.castContext = castContext;
        this.eventListeners = eventListeners;
        this.castConfig = castConfig;

        // Setup Cast callbacks when it's available. Otherwise, they will never be used.
        if (OptionalModule.CHROMECAST.isModuleAvailable()) {
            sessionListener = new SessionManagerListener<CastSession>() {
                @Override
                public void onSessionEnded(CastSession castSession, int error) {
                    // The final value is DISCONNECTED, because onDisconnected sets it again after
                    // clearing the device name.
                    connectionState.setValue(ConnectionState.DISCONNECTED);
                    onDisconnected();
                }

                @Override
                public void onSessionEnding(CastSession castSession) {
                    // No op
                }

                @Override
                public void onSessionResumeFailed(CastSession castSession, int error) {
                    // Observers see ERROR set first; onDisconnected then clears the name and
                    // overwrites the state with DISCONNECTED.
                    connectionState.setValue(ConnectionState.ERROR);
                    onDisconnected();
                }

                @Override
                public void onSessionResumed(CastSession castSession, boolean wasSuspended) {
                    // Resume and start are handled the same way: the device name comes from the
                    // session and the state becomes CONNECTED.
                    onConnected(castSession);
                }

                @Override
                public void onSessionResuming(CastSession castSession, String s) {
                    onConnecting(castSession);
                }

                @Override
                public void onSessionStartFailed(CastSession castSession, int error) {
                    connectionState.setValue(ConnectionState.ERROR);
                    onDisconnected();
                }

                @Override
                public void onSessionStarted(CastSession castSession, String s) {
                    onConnected(castSession);
                }

                @Override
                public void onSessionStarting(CastSession castSession) {
                    onConnecting(castSession);
                }

                @Override
                public void onSessionSuspended(CastSession castSession, int error) {
                    // No op
                }

                public void onDisconnected() {
                    updateDeviceName(null);
                    connectionState.setValue(ConnectionState.DISCONNECTED);
                }

                public void onConnecting(CastSession castSession) {
                    updateDeviceName(castSession.getCastDevice());
                    connectionState.setValue(ConnectionState.CONNECTING);
                }

                public void onConnected(CastSession castSession) {
                    updateDeviceName(castSession.getCastDevice());
                    connectionState.setValue(ConnectionState.CONNECTED);
                }

                // A null device, as passed by onDisconnected, publishes a null name.
                public void updateDeviceName(CastDevice castDevice) {
                    String name = null;

                    if (castDevice != null) {
                        name = castDevice.getFriendlyName();
                    }
                    deviceName.setValue(name);
                }
            };

            // Each add, change or remove rebuilds the whole filtered list instead of editing it by
            // the one route reported.
            routerCallback = new MediaRouter.Callback() {
                @Override
                public void onRouteAdded(final MediaRouter router, final MediaRouter.RouteInfo info) {
                    super.onRouteAdded(router, info);
                    refreshRoutes(CastViewModel.this);
                }

                @Override
                public void onRouteChanged(final MediaRouter router, final MediaRouter.RouteInfo info) {
                    super.onRouteChanged(router, info);
                    refreshRoutes(CastViewModel.this);
                }

                @Override
                public void onRouteRemoved(final MediaRouter router, final MediaRouter.RouteInfo info) {
                    super.onRouteRemoved(router, info);
                    refreshRoutes(CastViewModel.this);
                }
            };

            //get the mediarouteselector used when registering the mediarouter callbacks
            if (castContext != null) {
                // The Cast context's merged selector is used when present; otherwise the selector
                // matches only the remote playback control category.
                routeSelector = castContext.getMergedSelector();
            } else {
                routeSelector = new MediaRouteSelector.Builder()
                        .addControlCategory("android.media.intent.category.REMOTE_PLAYBACK")
                        .build();
            }
        }

        // Initialize live data.
        castEnabled = new MutableLiveData<>();
        routes = new MutableLiveData<>();
        deviceName = new MutableLiveData<>();
        connectionState = new MutableLiveData<>();

        routes.setValue(null);
        deviceName.setValue(null);

        // Registration and the replay of an existing session come after the LiveData is created,
        // because the listener's callbacks write connectionState and deviceName.
        if (isCastReady() && OptionalModule.CHROMECAST.isModuleAvailable()) {
            // A session may already be connected to a cast device
            sessionManager.addSessionManagerListener(sessionListener, CastSession.class);
            CastSession currentCastSession = sessionManager.getCurrentCastSession();

            if (currentCastSession != null && currentCastSession.isConnected()) {
                // Replays an already connected session as a start, so the UI shows CONNECTED and
                // the device name without waiting for a new session event.
                sessionListener.onSessionStarted(currentCastSession, currentCastSession.getSessionId());
            }
        }
    }

    /**
     * The cast connection state.
     */
    public LiveData<ConnectionState> getConnectionState() {
        return connectionState;
    }

    /**
     * The name of the connected cast device.
     */
    public LiveData<String> getDeviceName() {
        return deviceName;
    }

    /**
     * Set to true on play once the cast components are available.
     */
    public LiveData<Boolean> getCastEnabled() {
        return castEnabled;
    }

    /**
     * The cast routes that can be connected to.
     */
    public LiveData<List<MediaRouter.RouteInfo>> getRoutes() {
        return routes;
    }

    /**
     * Indicates whether or not the various cast components can be used.
     */
    private boolean isCastReady() {
        // Both the router and the session manager must be present; destroy nulls them, so this
        // returns false after destroy.
        return mediaRouter != null && sessionManager != null;
    }

    /**
     * Used for selecting a route and connecting to a Cast device.
     *
     * @param route the route info to select
     */
    public void selectRoute(MediaRouter.RouteInfo route) {
        if (isCastReady()) {
            // Uses the state stored by the last setEnabled(true); if cast was never enabled,
            // playerState is null and wasPlaying becomes false.
            castConfig.wasPlaying = playerState == PlayerState.PLAYING;
            mediaRouter.selectRoute(route);
            // Selecting a route closes the cast UI: setEnabled(false) removes the router callback
            // and, if the stored state was PLAYING, clears it and calls play.
            setEnabled(false);
        }
    }

    /**
     * Disconnects from any connected Cast device.
     */
    public void disconnect() {
        if (isCastReady()) {
            mediaRouter.unselect(MediaRouter.UNSELECT_REASON_DISCONNECTED);
            // State and name are set here directly instead of waiting for a session callback.
            connectionState.setValue(ConnectionState.DISCONNECTED);
            deviceName.setValue(null);

            setEnabled(false);
        }
    }

    /**
     * Used to update the list of cast routes with the routes that are Cast devices.
     */
    public static void refreshRoutes(CastViewModel instance) {
        // Static and taking the instance, so the router callback can call it with
        // CastViewModel.this.
        if (instance.isCastReady()) {
            List<MediaRouter.RouteInfo> routesList = instance.mediaRouter.getRoutes();
            List<MediaRouter.RouteInfo> filtered = new ArrayList<>();

            for (MediaRouter.RouteInfo route : routesList) {
                // Only routes whose extras hold a CastDevice are kept, and the contains check
                // drops repeats by equals; for example, routes [A cast, B non-cast, A] give [A].
                if (CastDevice.getFromBundle(route.getExtras()) != null) {
                    if (!filtered.contains(route)) {
                        filtered.add(route);
                    }
                }
            }

            // An empty list is published when no route qualifies, unlike the initial null.
            instance.routes.setValue(filtered);
        }
    }

    /**
     * Enables or disables cast.
     *
     * @param enabled If true, enables cast. If false or null, disables cast
     *                and resumes playback if it was playing when cast was enabled.
     */
    @Override
    public void setEnabled(Boolean enabled) {
        // Example: the player is PLAYING and not connected. Enabling stores PLAYING and pauses;
        // disabling later finds PLAYING, clears it and calls play. If a device is already
        // CONNECTED, enabling stores PLAYING without pausing, and disabling still calls play.
        if (isCastReady()) {
            boolean castEnabled = ValueDefaults.orDefault(enabled, false);
            if (castEnabled) {
                if (isCastReady()) {
                    // The active scan discovers routes while the cast UI is open, and the callback
                    // keeps routes current.
                    mediaRouter.addCallback(routeSelector, routerCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
                }
            } else {
                mediaRouter.removeCallback(routerCallback);
            }

            // Propagate the enabled state to the control views
            super.setEnabled(castEnabled);
            CastControls.setEnabled(controlViews, castEnabled);
            // Read before the pause decision, so a connected device stops local playback from
            // being paused.
            ConnectionState castConnectionState = connectionState.getValue();

            if (castEnabled) {
                // Remember the player state when cast is enabled
                playerState = playerStateSource.getState();

                if (playerStateSource.getState() == PlayerState.PLAYING && castConnectionState != ConnectionState.CONNECTED) {
                    // If player is not connected to a Cast device, pause local playback while connecting
                    playbackController.pause();
                }
            }

            // Only a stored PLAYING state resumes playback; clearing it first means a second
            // disable does not call play again.
            if (!castEnabled && playerState == PlayerState.PLAYING) {
                // Reset the stored state before resuming playback
                playerState = null;
                playbackController.play();
            }

            // Config the cast view
            castView.updateEnabled(castEnabled);
        } else {
            // Without the cast components, cast stays disabled.
            super.setEnabled(false);
            CastControls.setEnabled(controlViews, false);
            castView.updateEnabled(false);
        }
    }

    //region Cast event callbacks

    @Override
    public void onPlay(PlayEvent event) {
        if (isCastReady()) {
            // Raised only when cast components exist, and never reset to false in this class.
            castEnabled.setValue(true);
        }
    }

    /**
     * IDLE is registered in setup, so this method receives those events but takes no action.
     */
    @Override
    public void onIdle(IdleEvent event) {
        // Intentionally empty
    }

    //endregion

    //region Component methods

    @Override
    public final void setup(PlayerConfig config) {
        super.setup(config);
        // Registers this object for IDLE and PLAY; teardown removes the same two registrations.
        eventListeners.addListener(PlayerEventType.IDLE, this);
        eventListeners.addListener(PlayerEventType.PLAY, this);
    }

    @Override
    public final void teardown() {
        super.teardown();
        eventListeners.removeListener(PlayerEventType.IDLE, this);
        eventListeners.removeListener(PlayerEventType.PLAY, this);
    }

    @Override
    public final void destroy() {
        super.destroy();
        playerStateSource = null;
        eventListeners = null;
        castView = null;

        // Clears the list object passed to the constructor, so any other holder of that list also
        // sees it empty.
        controlViews.clear();
        controlViews = null;

        // Callbacks are removed before mediaRouter and sessionManager are nulled; in the reverse
        // order isCastReady would return false, and the router callback and session listener would
        // stay registered.
        if (isCastReady()) {
            mediaRouter.removeCallback(routerCallback);
            sessionManager.removeSessionManagerListener(sessionListener, CastSession.class);
        }

        mediaRouter = null;
        sessionManager = null;
        routeSelector = null;
        routerCallback = null;
        sessionListener = null;
    }

    //endregion
}
