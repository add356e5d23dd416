/*
 * Builds the player's UI view models, registers each under a UiGroup key in one shared map, and
 * then routes configuration, fullscreen and playlist actions to them through that map. The
 * constructor stores its collaborators and runs initComponents on the main looper, either at once
 * or by posting it to the given handler, so the map can still be empty right after construction on
 * another thread. Callback objects created during initialization look components up in the map
 * each time they are called, which lets them reach groups that are added later in the same method.
 * updateConfig and setFullscreen later walk the map to attach config or enable submenus, and
 * togglePlaylist flips the playlist view model.
 */
package com.jwplayer.ui;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.jwplayer.pub.api.UiGroup;
import com.jwplayer.pub.api.UiState;
import com.jwplayer.pub.api.configuration.PlayerConfig;
import com.jwplayer.pub.ui.viewmodels.ChaptersViewModel;
import com.jwplayer.thumbnails.ThumbnailPreviewLoader;
import com.jwplayer.ui.media.MediaUiState;
import com.jwplayer.ui.media.UiGroups;
import com.jwplayer.ui.media.chapters.ChapterViewModel;
import com.jwplayer.ui.state.ConnectionState;
import com.jwplayer.ui.state.UiStateTracker;
import com.jwplayer.ui.viewmodel.AdControlsViewModel;
import com.jwplayer.ui.viewmodel.AdLogoViewModel;
import com.jwplayer.ui.viewmodel.AdPresenter;
import com.jwplayer.ui.viewmodel.AudioTracksMenu;
import com.jwplayer.ui.viewmodel.CaptionsMenu;
import com.jwplayer.ui.viewmodel.CastViewModel;
import com.jwplayer.ui.viewmodel.ControlBarViewModel;
import com.jwplayer.ui.viewmodel.ControlsBoundComponent;
import com.jwplayer.ui.viewmodel.CountdownViewModel;
import com.jwplayer.ui.viewmodel.ErrorViewModel;
import com.jwplayer.ui.viewmodel.FullscreenChaptersViewModel;
import com.jwplayer.ui.viewmodel.MediaInfoViewModel;
import com.jwplayer.ui.viewmodel.NextUpViewModel;
import com.jwplayer.ui.viewmodel.PlaybackRateViewModel;
import com.jwplayer.ui.viewmodel.PlaybackViewModel;
import com.jwplayer.ui.viewmodel.PlayerUiViewModel;
import com.jwplayer.ui.viewmodel.PlaylistViewModel;
import com.jwplayer.ui.viewmodel.QualityMenuViewModel;
import com.jwplayer.ui.viewmodel.SubmenuBase;
import com.jwplayer.webbridge.AdClickThroughHandler;
import com.jwplayer.webbridge.AudioTrackController;
import com.jwplayer.webbridge.InstreamAdBridge;
import com.jwplayer.webbridge.PlayerControls;
import com.jwplayer.webbridge.QualityController;
import com.jwplayer.webbridge.SubtitlesTrackSelector;
import com.longtailvideo.jwplayer.bridge.StateFlag;
import com.longtailvideo.jwplayer.bridge.WebPlayerBridge;
import com.longtailvideo.jwplayer.bridge.senders.ControlsEventSender;
import com.longtailvideo.jwplayer.events.model.common.CastSupport;
import com.longtailvideo.jwplayer.events.model.json.ComponentEvents.ComponentParams;
import com.longtailvideo.jwplayer.player.PlaylistController;
import com.longtailvideo.jwplayer.player.internal.PlaylistControllerImpl;
import com.longtailvideo.jwplayer.related.RelatedController;
import com.longtailvideo.jwplayer.utils.AmazonDeviceHelper;
import com.longtailvideo.jwplayer.utils.ValueDefaults;
import com.longtailvideo.jwplayer.utils.localization.DefaultPlayerLocalization;
import com.longtailvideo.jwplayer.utils.localization.PlayerLocalization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Creates and holds the UI components for each UiGroup and passes
 * configuration and fullscreen changes on to them.
 */

public final class UiComponentManager {
    public final PlayerLocalization utilsContext;
    /**
     * Raw map from UiGroup to the component built for it. It is filled only by initComponents and
     * read by getComponent, the callbacks and the config and fullscreen paths; a group with no
     * entry yields null from get.
     */
    public HashMap componentsByGroup;
    public UiStateTracker uiModel;
    public ComponentParams playerParams;
    public ComponentParams secondaryParams;
    public WebPlayerBridge playerState;
    public final PlayerControls eventDispatcher;
    public PlaylistController player;
    public Handler handler;
    /**
     * Shared flag holder passed to most view models. updateConfig clears its audio and scrubber
     * flags, and showControlsForState notifies it when controls appear during playback.
     */
    public CastView uiFlags;
    /**
     * Same list object the caller passed in; initComponents appends the control bar view model to
     * it, so the caller sees that component in its own list.
     */
    public List components;
    public final SubtitlesTrackSelector captionsSource;
    public CastContext castContext;
    public SessionManager castSessionManager;
    public ThumbnailPreviewLoader castingCore;
    public ChapterViewModel castingModel;
    public MediaRouter mediaRouter;
    public InstreamAdBridge audioTracks;
    public AdClickThroughHandler qualityModel;
    public final StateFlag lifecycleState;
    public CastSupport castSupport;
    public final RelatedController settings;
    public final AudioTrackController audioOptions;
    public final QualityController qualityOptions;
    public final ControlsEventSender fullscreenHandler;

    public UiComponentManager(DefaultPlayerLocalization context,
                              UiStateTracker uiModel,
                              ComponentParams playerParams,
                              ComponentParams secondaryParams,
                              WebPlayerBridge playerState,
                              PlayerControls eventDispatcher,
                              Handler handler,
                              CastView uiFlags,
                              ArrayList components,
                              ThumbnailPreviewLoader castingCore,
                              MediaRouter mediaRouter,
                              SessionManager castSessionManager,
                              CastContext castContext,
                              CastSupport castSupport,
                              ChapterViewModel castingModel,
                              PlaylistControllerImpl player,
                              QualityController qualityOptions,
                              AudioTrackController audioOptions,
                              ControlsEventSender fullscreenHandler,
                              SubtitlesTrackSelector captionsSource,
                              RelatedController settings,
                              InstreamAdBridge audioTracks,
                              AdClickThroughHandler qualityModel,
                              StateFlag lifecycleState) {


        // The map is created before initComponents runs or is posted, so getComponent never sees a
        // null map, only possibly an empty one.
        this.componentsByGroup = new HashMap();
        this.utilsContext = context;
        this.uiModel = uiModel;
        this.playerParams = playerParams;
        this.secondaryParams = secondaryParams;
        this.playerState = playerState;
        this.eventDispatcher = eventDispatcher;
        this.player = player;
        this.handler = handler;
        this.uiFlags = uiFlags;
        this.components = components;
        this.castSessionManager = castSessionManager;
        this.castContext = castContext;
        this.castSupport = castSupport;
        this.castingModel = castingModel;
        this.qualityOptions = qualityOptions;
        this.audioOptions = audioOptions;
        this.fullscreenHandler = fullscreenHandler;
        this.captionsSource = captionsSource;
        this.settings = settings;

        this.castingCore = castingCore;
        this.mediaRouter = mediaRouter;
        this.audioTracks = audioTracks;
        this.qualityModel = qualityModel;
        this.lifecycleState = lifecycleState;

        // Components are built on the main thread: directly when the constructor already runs on
        // the main looper, otherwise by posting initComponents to handler. A thread with no looper
        // gets null here and takes the posting path.
        Looper looper = Looper.myLooper();
        if (looper != null && looper == Looper.getMainLooper()) {
            initComponents();
        } else {
            handler.post(UiComponentManager.this::initComponents);
        }
    }

    /**
     * Returns the component registered for group, or null when none was registered or when
     * initComponents has not run yet.
     */
    public final ControlsBoundComponent getComponent(UiGroup group) {
        return (ControlsBoundComponent) (componentsByGroup.containsKey(group) ? componentsByGroup.get(group) : null);
    }

    /**
     * Builds every view model and fills componentsByGroup. Order matters wherever one object is
     * passed into another's constructor: adControls must exist before the playback and control bar
     * models, the settings submenus before the settings menu, and the control bar before the
     * playlist and cast models that receive it in their lists.
     */
    public final void initComponents() {
        // Only handed to the control bar further down.
        MediaUiState mediaInfoModel = new MediaUiState();
        // Registered under PLAYER_CONTROLS_CONTAINER and also passed into the center controls and
        // the control bar.
        AdControlsViewModel adControls = new AdControlsViewModel(playerParams.componentContext, fullscreenHandler, playerParams.playerEvents, playerParams.adEvents, playerParams.stateEvents);
        componentsByGroup.put(UiGroup.PLAYER_CONTROLS_CONTAINER, adControls);
        NextUpViewModel nextUp = new NextUpViewModel(playerParams.componentContext, playerParams.playerEvents, playerParams.playbackEvents, playerParams.playlistEvents, playerParams.adEvents, playerState, player, settings, eventDispatcher, playerParams.stateEvents);
        componentsByGroup.put(UiGroup.NEXT_UP, nextUp);
        CountdownViewModel sideSeek = new CountdownViewModel(
                eventDispatcher,
                uiFlags,
                playerParams.componentContext
        );
        componentsByGroup.put(UiGroup.SIDE_SEEK, sideSeek);

        // uiFlags fills two parameters here with the same object.
        AdLogoViewModel adLogo = new AdLogoViewModel(uiModel, uiFlags, uiFlags, playerParams.componentContext, playerParams.adEvents, playerState.uiConfig);
        componentsByGroup.put(UiGroup.LOGO_VIEW, adLogo);
        componentsByGroup.put(UiGroup.ERROR, new ErrorViewModel(playerParams.errorEvents, playerParams.componentContext, playerParams.stateEvents, playerParams.playerEvents));
        componentsByGroup.put(UiGroup.OVERLAY, new MediaInfoViewModel(playerState, playerParams.stateEvents, playerParams.playerEvents, playerParams.errorEvents, playerParams.componentContext, playerParams.adEvents, playerParams.fullscreenEvents, playerParams.mediaEvents));
        // These casting callbacks are created before the CASTING_MENU entry exists, so each method
        // looks the cast model up on every call. While it is absent they return fresh LiveData
        // holding DISCONNECTED, an empty name or false, and dismissal does nothing.
        CastingCallbacks uiCastingCallbacks = new CastingCallbacks() {
            @Override
            public LiveData getCastState() {
                CastViewModel cast = (CastViewModel) componentsByGroup.get(UiGroup.CASTING_MENU);
                return cast != null ? cast.getConnectionState() : new MutableLiveData<>(ConnectionState.DISCONNECTED);
            }
            @Override
            public LiveData getCastDeviceName() {
                CastViewModel cast = (CastViewModel) componentsByGroup.get(UiGroup.CASTING_MENU);
                return cast != null ? cast.getDeviceName() : new MutableLiveData<>("");
            }
            @Override
            public void dismissCastingMenu() {
                CastViewModel cast = (CastViewModel) componentsByGroup.get(UiGroup.CASTING_MENU);
                if (cast != null) {
                    cast.disconnect();
                }
            }
            @Override
            public void showCastingMenu() {
                // The lookup happens now, but enabling is posted to handler; a missing cast model
                // makes the posted task a no-op.
                final ControlsBoundComponent cast = (ControlsBoundComponent) componentsByGroup.get(UiGroup.CASTING_MENU);
                handler.post(() -> {
                    if (cast != null) {
                        cast.setEnabled(true);
                    }
                });
            }

            @Override
            public LiveData getCastingAvailable() {
                CastViewModel cast = (CastViewModel) componentsByGroup.get(UiGroup.CASTING_MENU);
                return cast != null ? cast.getCastEnabled() : new MutableLiveData<>(false);
            }
        };
        // Receives adControls and the casting callbacks; the same object is also put into
        // additionalComponents, viewSvc and listenerList below.
        PlaybackViewModel centerControls = new PlaybackViewModel(uiModel, playerState, eventDispatcher, player, playerParams.errorEvents, playerParams.componentContext, playerParams.stateEvents, playerParams.playerEvents, playerParams.playbackEvents, playerParams.adEvents, playerParams.fullscreenEvents, playerParams.mediaEvents, uiFlags, uiFlags, adControls, playerState.uiConfig, uiCastingCallbacks);
        componentsByGroup.put(UiGroup.CENTER_CONTROLS, centerControls);
        ArrayList framelessView = new ArrayList();
        framelessView.add(nextUp);
        CaptionsMenu captionsMenu = new CaptionsMenu(playerParams.captionsEvents, playerParams.playerEvents, playerParams.componentContext, uiFlags, captionsSource);
        componentsByGroup.put(UiGroup.SETTINGS_CAPTIONS_SUBMENU, captionsMenu);
        QualityMenuViewModel qualityMenu = new QualityMenuViewModel(utilsContext, playerParams.qualityEvents, playerParams.playerEvents, playerParams.componentContext, uiFlags, qualityOptions);
        componentsByGroup.put(UiGroup.SETTINGS_QUALITY_SUBMENU, qualityMenu);
        AudioTracksMenu audioMenu = new AudioTracksMenu(playerParams.audioTrackEvents, playerParams.playerEvents, playerParams.componentContext, uiFlags, audioOptions);
        componentsByGroup.put(UiGroup.SETTINGS_AUDIOTRACKS_SUBMENU, audioMenu);
        PlaybackRateViewModel playbackSubmenu = new PlaybackRateViewModel(playerState, eventDispatcher, playerParams.stateEvents, playerParams.playerEvents, playerParams.playbackEvents, playerParams.componentContext, uiFlags);
        componentsByGroup.put(UiGroup.SETTINGS_PLAYBACK_SUBMENU, playbackSubmenu);
        // Passed to the settings menu model below and holds only the center controls.
        List additionalComponents = new ArrayList();
        additionalComponents.add(centerControls);
        PlayerUiViewModel settingsMenuViewModel = new PlayerUiViewModel(playerParams.componentContext, playerParams.playerEvents, playerParams.fullscreenEvents, qualityMenu, captionsMenu, audioMenu, playbackSubmenu, handler, eventDispatcher, playerState.uiConfig, additionalComponents, uiFlags);
        componentsByGroup.put(UiGroup.SETTINGS_MENU, settingsMenuViewModel);
        // Each method reads SETTINGS_MENU from the map when called; the three that change
        // visibility post the change to handler rather than applying it at once.
        SettingsMenuCallbacks settingsMenuCallbacks = new SettingsMenuCallbacks() {
            @Override
            public void setSettingsVisible(boolean visible) {
                final ControlsBoundComponent cast = (ControlsBoundComponent) componentsByGroup.get(UiGroup.SETTINGS_MENU);
                handler.post(() -> {
                    if (cast != null) {
                        cast.setEnabled(visible);
                    }
                });
            }

            @Override
            public void showPlaybackSubmenu() {
                final ControlsBoundComponent cast = (ControlsBoundComponent) componentsByGroup.get(UiGroup.SETTINGS_MENU);
                // Enabling the menu and selecting the playback submenu run in one posted task, so
                // the menu opens already set to that submenu. The cast relies on the SETTINGS_MENU
                // entry being the PlayerUiViewModel stored above.
                handler.post(() -> {
                    if (cast != null) {
                        cast.setEnabled(true);
                        ((PlayerUiViewModel) cast).setSelectedGroup(UiGroup.SETTINGS_PLAYBACK_SUBMENU);
                    }
                });
            }

            @Override
            public boolean isSettingsVisible() {
                ControlsBoundComponent cast = (ControlsBoundComponent) componentsByGroup.get(UiGroup.SETTINGS_MENU);
                // An enabled LiveData with no value yet counts as hidden, as does a missing menu.
                return cast != null && ValueDefaults.orDefaultBoolean(cast.getEnabled().getValue(), false);
            }

            @Override
            public void showCaptionsSubmenu() {
                final ControlsBoundComponent cast = (ControlsBoundComponent) componentsByGroup.get(UiGroup.SETTINGS_MENU);
                handler.post(() -> {
                    if (cast != null) {
                        cast.setEnabled(true);
                        ((PlayerUiViewModel) cast).setSelectedGroup(UiGroup.SETTINGS_CAPTIONS_SUBMENU);
                    }
                });
            }
        };
        // Method reference to togglePlaylist, handed to the control bar.
        PlaylistToggle playlistToggle = UiComponentManager.this::togglePlaylist;
        FullscreenChaptersViewModel fullscreenChapters = new FullscreenChaptersViewModel(playerParams.componentContext, playerParams.fullscreenEvents, castingModel, castingCore, eventDispatcher);
        // Each method reads the CHAPTERS entry through getComponent when called; without one they
        // return LiveData holding an empty title, false, or no value, and reset does nothing.
        ChaptersCallbacks chaptersVisibilityCallbacks = new ChaptersCallbacks() {
            @Override
            public LiveData getChapterTitles() {
                ChaptersViewModel chapters = (ChaptersViewModel) getComponent(UiGroup.CHAPTERS);
                return chapters != null ? chapters.getChapterTitle() : new MutableLiveData<>("");
            }

            @Override
            public LiveData getChaptersVisible() {
                ChaptersViewModel chapters = (ChaptersViewModel) getComponent(UiGroup.CHAPTERS);
                return chapters != null ? chapters.getChaptersVisible() : new MutableLiveData<>(false);
            }

            @Override
            public void resetChapters() {
                ChaptersViewModel chapters = (ChaptersViewModel) getComponent(UiGroup.CHAPTERS);
                if (chapters != null) {
                    chapters.resetChapters();
                }
            }

            @Override
            public LiveData getChapterList() {
                ChaptersViewModel chapters = (ChaptersViewModel) getComponent(UiGroup.CHAPTERS);
                return chapters != null ? chapters.getChapterList() : new MutableLiveData<>();
            }
        };
        // The fullscreen chapters model is registered as CHAPTERS after the callbacks that read
        // that key were created.
        componentsByGroup.put(UiGroup.CHAPTERS, fullscreenChapters);
        // Takes the most dependencies: the settings callbacks and menu, the playlist toggle, the
        // chapter callbacks, adControls and mediaInfoModel all feed into it.
        ControlBarViewModel controlBar = new ControlBarViewModel(handler, uiModel, playerState, eventDispatcher, player, settings, playerParams.errorEvents, playerParams.stateEvents, playerParams.playerEvents, playerParams.seekEvents, playerParams.fullscreenEvents, playerParams.playbackEvents, playerParams.captionsEvents, playerParams.controlBarEvents, playerParams.componentContext, fullscreenHandler, playerParams.adEvents, playlistToggle, settingsMenuCallbacks, settingsMenuViewModel, uiFlags, uiFlags, castingCore, adControls, castSupport, playerState.uiConfig, chaptersVisibilityCallbacks, captionsSource, mediaInfoModel);
        components.add(controlBar);
        componentsByGroup.put(UiGroup.CONTROLBAR, controlBar);
        // Components handed to the playlist model: control bar, center controls and next-up.
        ArrayList viewSvc = new ArrayList();
        viewSvc.add(controlBar);
        viewSvc.add(centerControls);
        viewSvc.add(nextUp);
        // modelLookup and mapKey are plain aliases; the effect is a PLAYLIST entry in
        // componentsByGroup.
        HashMap modelLookup = componentsByGroup;
        UiGroup mapKey = UiGroup.PLAYLIST;
        PlaylistViewModel modelValue = new PlaylistViewModel(utilsContext, playerParams.componentContext, playerParams.playerEvents, playerParams.playlistEvents, playerParams.stateEvents, playerParams.fullscreenEvents, playerState, player, playerState.uiConfig, viewSvc, settings, eventDispatcher);
        modelLookup.put(mapKey, modelValue);
        // Control bar and center controls, handed to the cast model.
        ArrayList listenerList = new ArrayList();
        listenerList.add(controlBar);
        listenerList.add(centerControls);
        // Once this entry is stored, the casting callbacks find a model instead of returning
        // fallbacks.
        CastViewModel castingUi = new CastViewModel(playerParams.componentContext, eventDispatcher, playerState.uiConfig, listenerList, uiFlags, mediaRouter, castSessionManager, castContext, playerParams.stateEvents, lifecycleState);
        componentsByGroup.put(UiGroup.CASTING_MENU, castingUi);
        // A new AmazonDeviceHelper is made on each call of initComponents.
        AdPresenter adUi = new AdPresenter(utilsContext, playerParams.componentContext, playerParams.adEvents, playerParams.fullscreenEvents, playerParams.componentContext, audioTracks, qualityModel, playerState, uiFlags, new AmazonDeviceHelper());
        componentsByGroup.put(UiGroup.ADS_CONTROL, adUi);
    }

    /**
     * Clears the audio and scrubber flags on the calling thread, then applies config to the
     * components: directly on the main looper, otherwise through a posted postConfig. On the
     * posted path the flags are already cleared before any attach runs.
     */
    public final void updateConfig(PlayerConfig config) {
        // reset both flags before the new configuration is applied
        uiFlags.audioFlag = false;
        uiFlags.scrubberFlag = false;
        Looper looper = Looper.myLooper();
        if (looper != null && looper == Looper.getMainLooper()) {
            this.applyConfig(config);
        } else {
            handler.post(() -> {
                this.postConfig(config);
            });
        }
    }

    public final void applyConfig(PlayerConfig config) {

        // Visits every UiGroup constant, skips those listed in UiGroups.uiGroups and any group
        // with no registered component, and calls attach on the rest.
        for(UiGroup group : UiGroup.values()) {
            if (!UiGroups.uiGroups.contains(group)) {
                ControlsBoundComponent component = (ControlsBoundComponent) componentsByGroup.get(group);
                if (component != null) {
                    component.attach(config);
                }
            }
        }
    }

    /**
     * Always forwards the flag to fullscreenHandler; only entering fullscreen (true) also re-shows
     * controls, while leaving fullscreen does nothing more.
     */
    public final void setFullscreen ( boolean fullscreen)
    {
        this.fullscreenHandler.sendControls(fullscreen);
        if (fullscreen) {
            this.showControlsForState();
        }
    }

    /**
     * Target of the posted task in updateConfig; it does the same as applyConfig.
     */
    public final void postConfig(PlayerConfig config) {
        this.applyConfig(config);
    }

    /**
     * Enables registered submenu components to suit the current UI state. Nothing happens while an
     * ad break is active.
     */
    public final void showControlsForState() {
        UiStateTracker uiModel = this.uiModel;
        if (uiModel.adBreakActive) {
            return;
        }

        UiState activityState = uiModel.state.getValue();
        // PLAYING, PAUSED and LOADING count as active; any other state, or no value yet, counts as
        // inactive.
        boolean isActive = activityState == UiState.PLAYING
                || activityState == UiState.PAUSED
                || activityState == UiState.LOADING;

        for (Object viewService : componentsByGroup.keySet()) {
            ControlsBoundComponent listener = (ControlsBoundComponent) componentsByGroup.get(viewService);
            // Components that are not SubmenuBase are skipped, and a ControlBarViewModel is also
            // skipped while inactive. For example, with the state PAUSED every SubmenuBase is
            // enabled, while with a null state a control bar that is a SubmenuBase stays as it
            // was.
            if ((listener instanceof ControlBarViewModel && !isActive) || !(listener instanceof SubmenuBase)) {
                continue;
            }
            ((SubmenuBase) listener).setEnabled(true);
        }

        // Only PLAYING notifies uiFlags; PAUSED and LOADING enable components without that call.
        if (activityState == UiState.PLAYING) {
            this.uiFlags.onControlsShownWhilePlaying();
        }
    }

    /**
     * Flips the playlist model's enabled value and returns the new one. Example: enabled true
     * becomes false, notifyPlayback("interaction") is called, and false is returned; enabled false
     * becomes true, the complete overlay is shown, and true is returned. A missing model or an
     * enabled LiveData with no value changes nothing and returns false.
     */
    public final boolean togglePlaylist(){
        PlaylistViewModel listener = (PlaylistViewModel) componentsByGroup.get(UiGroup.PLAYLIST);
        if (listener != null) {
            Boolean currentEnabled = listener.getEnabled().getValue();
            if (currentEnabled != null) {
                boolean newState = !currentEnabled;
                listener.setEnabled(newState);
                if (!currentEnabled){
                    listener.showCompleteOverlay("interaction", "interaction");
                } else {
                    listener.notifyPlayback("interaction");
                }
                return newState;
            }
        }
        return false;
    }

    /**
     * Single-method hook satisfied by togglePlaylist; toggle returns the playlist's new enabled
     * value.
     */
    public interface PlaylistToggle {
        boolean toggle();
    }

    /**
     * Chapter access handed to the control bar; the implementation built in initComponents reads
     * the CHAPTERS entry lazily.
     */
    public interface ChaptersCallbacks {
        LiveData getChapterTitles();
        LiveData getChaptersVisible();
        void resetChapters();
        LiveData getChapterList();
    }

    /**
     * Casting access handed to the center controls; the implementation returns fallback values
     * until CASTING_MENU is registered.
     */
    public interface CastingCallbacks {
        void showCastingMenu();
        LiveData getCastingAvailable();
        LiveData getCastState();
        LiveData getCastDeviceName();
        void dismissCastingMenu();
    }

    /**
     * Settings menu access handed to the control bar. The show and set methods act through posted
     * tasks, so isSettingsVisible may not yet reflect a call made just before.
     */
    public interface SettingsMenuCallbacks {
        void showCaptionsSubmenu();
        void setSettingsVisible(boolean visible);
        void showPlaybackSubmenu();
        boolean isSettingsVisible();
    }
}
