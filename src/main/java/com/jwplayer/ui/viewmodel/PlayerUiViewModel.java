/*
 * Drives a settings menu over four group components: it watches each group's enabled and selected
 * LiveData, summarises which groups are enabled, and opens or closes the menu through setEnabled.
 * attach subscribes to playlist and fullscreen events, resets the LiveData and posts observeGroups
 * to the handler, so the group observers are registered later on that handler's thread; detach
 * cancels that post and removes every listener and observer. Opening the menu pauses a playing
 * player, and closing it resumes playback if the player was playing when it opened, except in
 * fullscreen.
 */
package com.jwplayer.ui.viewmodel;

import android.os.Handler;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.jwplayer.pub.api.PlayerState;
import com.jwplayer.pub.api.UiGroup;
import com.jwplayer.pub.api.configuration.PlayerConfig;
import com.jwplayer.pub.api.events.FullscreenEvent;
import com.jwplayer.pub.api.events.PlaylistItemEvent;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnFullscreenListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents$OnPlaylistItemListener;
import com.jwplayer.pub.api.media.adaptive.QualityLevel;
import com.jwplayer.ui.CastControls;
import com.jwplayer.ui.CastView;
import com.jwplayer.ui.UiGroupComponent;
import com.jwplayer.webbridge.PlayerControls;
import com.longtailvideo.jwplayer.bridge.PlayerFacade;
import com.longtailvideo.jwplayer.bridge.PlayerStateHolder;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.ComponentContext;
import com.longtailvideo.jwplayer.core.events.bus.FullscreenEventBus;
import com.longtailvideo.jwplayer.core.events.bus.PlaylistEventDispatcher;
import com.longtailvideo.jwplayer.events.types.PlaylistEventType;
import com.longtailvideo.jwplayer.events.types.UiEventType;
import com.longtailvideo.jwplayer.utils.ValueDefaults;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PlayerUiViewModel extends ControlsBoundComponent
    implements VideoPlayerEvents$OnFullscreenListener, VideoPlayerEvents$OnPlaylistItemListener {
  /**
   * Map from each group's UiGroup to its enabled flag, rebuilt by updateGroups; groups whose
   * enabled value is still null are left out.
   */
  public MutableLiveData groupStates;
  public MutableLiveData anyGroupActive;
  /** True while the player is in fullscreen. */
  public MutableLiveData fullscreen;

  public MutableLiveData menuOpen;
  public MutableLiveData qualityLevel;
  public MutableLiveData label;
  /**
   * Written only by selectGroup; updateGroups computes a local of the same name but never stores
   * it here.
   */
  public MutableLiveData selectedGroup;
  public AudioTracksMenu secondGroup;
  public QualityMenuViewModel firstGroup;
  public CaptionsMenu thirdGroup;
  public PlaybackRateViewModel fourthGroup;
  /**
   * The eight observers are created in observeGroups and kept so detach can remove the very same
   * instances.
   */
  public Observer secondGroupEnabledObserver;
  public Observer firstGroupEnabledObserver;
  public Observer fourthGroupEnabledObserver;
  public Observer thirdGroupEnabledObserver;
  public Observer fourthGroupStateObserver;
  public Observer firstGroupStateObserver;
  public Observer secondGroupStateObserver;
  public Observer thirdGroupStateObserver;

  public PlaylistEventDispatcher playlistEvents;
  public FullscreenEventBus fullscreenEvents;
  public PlayerFacade stateSource;
  public final PlayerControls playbackController;
  public List controlViews;
  public CastView uiController;
  /**
   * State captured at attach and each time the menu is enabled; closing the menu resumes playback
   * only if this snapshot is PLAYING.
   */
  public PlayerState playerState;

  /**
   * Last visibility pushed to the control views, so CastControls.setVisibility is called only when
   * it changes.
   */
  public boolean lastVisible = false;
  public Handler handler;
  /**
   * A single Runnable instance, so handler.removeCallbacks in detach can cancel the post made in
   * attach.
   */
  private final Runnable observeGroupsTask = () -> this.observeGroups();

  public PlayerUiViewModel(
      ComponentContext uiComponentCommonContext,
      PlaylistEventDispatcher playlistItemEventBus,
      FullscreenEventBus fullscreenHandlerEventBus,
      QualityMenuViewModel firstGroupViewModel,
      CaptionsMenu thirdGroup,
      AudioTracksMenu audioTracksMenu,
      PlaybackRateViewModel fourthGroup,
      Handler mainHandler,
      PlayerControls playbackController,
      PlayerStateHolder playerState,
      List controlViews,
      CastView uiController) {
    // Only stores collaborators and creates empty LiveData; no listeners or observers are
    // registered until attach.
    super(uiComponentCommonContext);

    this.playlistEvents = playlistItemEventBus;
    this.fullscreenEvents = fullscreenHandlerEventBus;
    this.playbackController = playbackController;
    this.stateSource = playerState;
    this.controlViews = controlViews;
    this.uiController = uiController;
    this.handler = mainHandler;
    this.firstGroup = firstGroupViewModel;
    this.thirdGroup = thirdGroup;
    this.secondGroup = audioTracksMenu;
    this.fourthGroup = fourthGroup;
    this.groupStates = new MutableLiveData();
    this.anyGroupActive = new MutableLiveData();
    this.fullscreen = new MutableLiveData();
    this.menuOpen = new MutableLiveData();
    this.qualityLevel = new MutableLiveData();
    this.label = new MutableLiveData();
    this.selectedGroup = new MutableLiveData();
  }

  private void onThirdGroupStateChanged(Object state) {
    this.menuOpen.setValue(true);
    this.setEnabled(false);
  }

  /**
   * observeForever is not tied to a lifecycle, so these observers stay registered until detach
   * removes them; it must be called on the main thread, and this method runs from the handler
   * passed in as mainHandler. If a group's LiveData already holds a value, it is delivered at
   * once, so updateGroups and the selection handlers can run during registration.
   */
  private void observeGroups() {
    this.firstGroupEnabledObserver = e -> this.onFirstGroupEnabledChanged(e);
    this.secondGroupEnabledObserver = e -> this.onSecondGroupEnabledChanged(e);
    this.fourthGroupEnabledObserver = e -> this.onFourthGroupEnabledChanged(e);
    this.thirdGroupEnabledObserver = e -> this.onThirdGroupEnabledChanged(e);
    this.firstGroupStateObserver = e -> this.onFirstGroupQualityChanged(e);
    this.secondGroupStateObserver = e -> this.onSecondGroupStateChanged(e);
    this.fourthGroupStateObserver = e -> this.onFourthGroupLabelChanged(e);
    this.thirdGroupStateObserver = e -> this.onThirdGroupStateChanged(e);

    this.firstGroup
        .getStateLive()
        .observeForever(this.firstGroupEnabledObserver);
    this.secondGroup.getStateLive().observeForever(this.secondGroupEnabledObserver);
    this.fourthGroup.getStateLive().observeForever(this.fourthGroupEnabledObserver);
    this.thirdGroup.getStateLive().observeForever(this.thirdGroupEnabledObserver);
    this.firstGroup
        .getSelectedLive()
        .observeForever(this.firstGroupStateObserver);
    this.secondGroup.getSelectedLive().observeForever(this.secondGroupStateObserver);
    this.fourthGroup.getSelectedLive().observeForever(this.fourthGroupStateObserver);
    this.thirdGroup.getSelectedLive().observeForever(this.thirdGroupStateObserver);
  }

  /**
   * Walks the groups in the order first, second, third, fourth. Example: states null, false, true,
   * true give the map {second=false, third=true, fourth=true} without the first group; the local
   * selection is the third group and anyGroupActive becomes true. If every state is null or false,
   * anyGroupActive is false and the menu is closed.
   */
  private void updateGroups() {
    HashMap<UiGroup, Boolean> groupStateMap = new HashMap();
    UiGroup selectedGroup = null;
    Iterator groups =
        Arrays.asList(
            this.firstGroup, this.secondGroup, this.thirdGroup, this.fourthGroup)
            .iterator();

    while (groups.hasNext()) {
      UiGroupComponent group = (UiGroupComponent) groups.next();
      Boolean isEnabled = (Boolean) group.getStateLive().getValue();
      if (isEnabled != null) {
        groupStateMap.put(group.getUiGroup(), isEnabled);
        if (isEnabled && selectedGroup == null) {
          selectedGroup = group.getUiGroup();
        }
      }
    }

    this.anyGroupActive.setValue(selectedGroup != null);
    this.groupStates.setValue(groupStateMap);
    if (selectedGroup == null) {
      this.setEnabled(false);
    }
  }

  /**
   * When a new item is entered into the Playlist the menu should close.
   *
   * @param e playlist item event.
   */
  @Override
  public void onPlaylistItem(PlaylistItemEvent e) {
    this.setEnabled(false);
  }

  /**
   * Each selection handler stores the new value where it carries one, sets menuOpen to true and
   * then closes the menu through setEnabled(false).
   */
  public final void onFourthGroupLabelChanged(Object state) {
    this.label.setValue((String) state);
    this.menuOpen.setValue(true);
    this.setEnabled(false);
  }

  public final void onSecondGroupStateChanged(Object state) {
    this.menuOpen.setValue(true);
    this.setEnabled(false);
  }

  public final void onFirstGroupQualityChanged(Object quality) {
    this.qualityLevel.setValue((QualityLevel) quality);
    this.menuOpen.setValue(true);
    this.setEnabled(false);
  }

  /**
   * All four enabled observers ignore the value they receive and recompute everything in
   * updateGroups.
   */
  public final void onThirdGroupEnabledChanged(Object state) {
    this.updateGroups();
  }

  public final void onFourthGroupEnabledChanged(Object state) {
    this.updateGroups();
  }

  public final void onSecondGroupEnabledChanged(Object state) {
    this.updateGroups();
  }

  public LiveData getLabel() {
    return this.label;
  }

  public LiveData getQualityLevel() {
    return this.qualityLevel;
  }

  public LiveData getAnyGroupActive() {
    return this.anyGroupActive;
  }

  public LiveData getSelectedGroup() {
    return this.selectedGroup;
  }

  public LiveData getGroupStates() {
    return this.groupStates;
  }

  public final void onFirstGroupEnabledChanged(Object state) {
    this.updateGroups();
  }

  public LiveData getFullscreen() {
    return this.fullscreen;
  }

  public void selectGroup(UiGroup group) {
    this.selectedGroup.setValue(group);
  }

  /**
   * View only.
   *
   * @param open Indicates if one of the settings options is open.
   */
  public void setMenuOpen(boolean open) {
    this.menuOpen.setValue(open);
  }

  /**
   * View only. Controls the visibility of the selection menu.
   *
   * @return Live Data
   */
  public LiveData getMenuOpen() {
    return this.menuOpen;
  }

  /**
   * Drops the references to the event sources and the player state.
   */
  @Override
  public final void release() {
    super.release();

    // attach and detach dereference these references, so detach must run before release.
    this.playlistEvents = null;
    this.fullscreenEvents = null;
    this.stateSource = null;
  }

  /**
   * Subscribes to playlist and fullscreen events, resets the menu state and starts observing the
   * groups on the main thread.
   *
   * @param playerConfig player configuration.
   */
  @Override
  public final void attach(PlayerConfig playerConfig) {
    super.attach(playerConfig);

    this.playlistEvents.addListener(PlaylistEventType.PLAYLIST_ITEM, this);
    this.fullscreenEvents.addListener(UiEventType.FULLSCREEN, this);

    // fullscreen is reset to false here whatever the player's actual mode, and stays so until the
    // next fullscreen event.
    this.anyGroupActive.setValue(false);
    this.fullscreen.setValue(false);
    this.menuOpen.setValue(false);
    this.qualityLevel.setValue(null);
    this.label.setValue("");
    this.playerState = this.stateSource.getState();
    // Posting defers observer registration; until the task runs, group changes do not reach
    // updateGroups.
    this.handler.post(this.observeGroupsTask);
  }

  /**
   * Unsubscribe from events and clear LiveData observers.
   */
  @Override
  public final void detach() {
    super.detach();

    this.playlistEvents.removeListener(PlaylistEventType.PLAYLIST_ITEM, this);
    this.fullscreenEvents.removeListener(UiEventType.FULLSCREEN, this);
    // Cancels the post if observeGroups has not run yet.
    this.handler.removeCallbacks(this.observeGroupsTask);

    this.firstGroup
        .getStateLive()
        .removeObserver(this.firstGroupEnabledObserver);
    this.secondGroup.getStateLive().removeObserver(this.secondGroupEnabledObserver);
    this.fourthGroup.getStateLive().removeObserver(this.fourthGroupEnabledObserver);
    this.thirdGroup.getStateLive().removeObserver(this.thirdGroupEnabledObserver);
    this.firstGroup
        .getSelectedLive()
        .removeObserver(this.firstGroupStateObserver);
    this.secondGroup.getSelectedLive().removeObserver(this.secondGroupStateObserver);
    this.fourthGroup.getSelectedLive().removeObserver(this.fourthGroupStateObserver);
    this.thirdGroup.getSelectedLive().removeObserver(this.thirdGroupStateObserver);
  }

  /**
   * Applies a new enabled state: updates the control views, pauses playback while enabled and
   * resumes it when disabled if it was playing before, unless the player is in fullscreen.
   *
   * @param enabled the new enabled state.
   */
  @Override
  public void setEnabled(Boolean enabled) {
    // A null current or new value counts as false, and nothing happens unless the value actually
    // changes; for example, calling with false while already closed does nothing.
    boolean lastEnabled =
        ValueDefaults.orDefaultBoolean((Boolean) this.getEnabled().getValue(), false);
    boolean currentEnabled = ValueDefaults.orDefaultBoolean(enabled, false);

    if (lastEnabled != currentEnabled) {
      super.setEnabled(currentEnabled);
      boolean fullscreen =
          ValueDefaults.orDefaultBoolean((Boolean) this.getFullscreen().getValue(), false);

      // Example: opening while fullscreen is true gives visible false, so the control views stay
      // hidden.
      boolean visible = enabled && !fullscreen;
      if (visible != this.lastVisible) {
        CastControls.setVisibility(this.controlViews, visible);
      }

      // The pause and resume decisions below use the fullscreen value read after the views were
      // updated.
      boolean fullscreenAfterVisibilityUpdate =
          ValueDefaults.orDefaultBoolean((Boolean) this.getFullscreen().getValue(), false);

      if (enabled) {
        // Taken before any pause, so it records the state the player had when the menu opened.
        // Example: open while PLAYING records PLAYING and pauses, and closing then calls play;
        // open while PAUSED neither pauses nor plays on close.
        this.playerState = this.stateSource.getState();
      }

      if (enabled && this.stateSource.getState() == PlayerState.PLAYING && !fullscreenAfterVisibilityUpdate) {
        this.playbackController.pause();
      }

      if ((!enabled) && this.playerState == PlayerState.PLAYING && !fullscreenAfterVisibilityUpdate) {
        this.playbackController.play();
      }

      // Receives the normalized flag, so a null argument reaches it as false.
      this.uiController.setMenuEnabled(currentEnabled);
      this.lastVisible = visible;
    }
  }

  /**
   * Update the state of the fullscreen LiveData object.
   *
   * @param e fullscreen event.
   */
  @Override
  public void onFullscreen(FullscreenEvent e) {
    // Leaving fullscreen closes the menu before fullscreen is set to false, so inside setEnabled
    // fullscreen still reads true: visible stays false and playback is not resumed.
    if (!e.getFullscreen()) {
      this.setEnabled(false);
    }

    this.fullscreen.setValue(e.getFullscreen());
  }
}
