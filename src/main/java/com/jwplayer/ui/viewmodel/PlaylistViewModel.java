/*
 * View model for the playlist and the related-content overlay. It listens for playlist, play,
 * viewable and fullscreen events and for related-feed callbacks, and publishes the playlist,
 * current index, title, description, next-up and fullscreen state as LiveData. Related items
 * arrive through onFeedItems and onItemsChanged into playlistItems. When the playlist completes,
 * onPlaylistComplete reads the related config's onComplete mode and either starts a one-second
 * countdown on the main-looper handler or plays related item 0 at once. setEnabled pauses the
 * player while the overlay is enabled and resumes it afterwards; attach must run before any event
 * arrives and detach before release.
 */
package com.jwplayer.ui.viewmodel;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.jwplayer.pub.api.PlayerState;
import com.jwplayer.pub.api.configuration.PlayerConfig;
import com.jwplayer.pub.api.configuration.RelatedConfig;
import com.jwplayer.pub.api.events.FullscreenEvent;
import com.jwplayer.pub.api.events.PlayEvent;
import com.jwplayer.pub.api.events.PlaylistCompleteEvent;
import com.jwplayer.pub.api.events.PlaylistEvent;
import com.jwplayer.pub.api.events.PlaylistItemEvent;
import com.jwplayer.pub.api.events.ViewableEvent;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents;
import com.jwplayer.pub.api.media.playlists.PlaylistItem;
import com.jwplayer.ui.ComponentToggler;
import com.jwplayer.webbridge.PlayerControls;
import com.longtailvideo.jwplayer.bridge.PlayerFacade;
import com.longtailvideo.jwplayer.bridge.PlayerStateHolder;
import com.longtailvideo.jwplayer.bridge.WebPlayerBridge;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.ControlsEventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.FullscreenEventBus;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.PlayEventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.PlaylistEventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.ViewEventBus;
import com.longtailvideo.jwplayer.bridge.events.types.FullscreenEventType;
import com.longtailvideo.jwplayer.bridge.events.types.PlayEventType;
import com.longtailvideo.jwplayer.events.types.PlaylistEventType;
import com.longtailvideo.jwplayer.events.types.ViewableEventType;
import com.longtailvideo.jwplayer.player.PlaylistNavigator;
import com.longtailvideo.jwplayer.related.RelatedController;
import com.longtailvideo.jwplayer.related.events.DiscoveryPlaylistEvent;
import com.longtailvideo.jwplayer.related.events.ItemListEvent;
import com.longtailvideo.jwplayer.utils.ValueUtils;
import com.longtailvideo.jwplayer.utils.localization.LocalizedStrings;

import java.util.ArrayList;
import java.util.List;

public class PlaylistViewModel extends com.jwplayer.ui.viewmodel.ControlsBoundComponent implements VideoPlayerEvents.OnFullscreenListener, VideoPlayerEvents.OnPlayListener, VideoPlayerEvents.OnPlaylistCompleteListener, VideoPlayerEvents.OnPlaylistItemListener, VideoPlayerEvents.OnPlaylistListener, VideoPlayerEvents.OnViewableListener, RelatedController.FeedObserver {

    public final int noIndex;
    public final int firstIndex;

    public LocalizedStrings resourceStrings;
    public PlaylistEventDispatcher playlistEvents;
    public ViewEventBus viewableEvents;
    public PlayEventDispatcher playEvents;
    public FullscreenEventBus fullscreenEvents;

    public int playlistOffset;
    /**
     * Seconds left in the next-up countdown. countdownRunnable lowers it by one per tick until 0,
     * and playItem passes it on to loadPlaylistItem.
     */
    public int secondsRemaining;
    /**
     * Position in the related list that was last selected or played. It is -1 until set, and
     * onItemsChanged clamps it into the new list's range.
     */
    public int currentIndex;
    public boolean isViewable;
    /**
     * Null until a playlist completes with a related config. It is then true for the onComplete
     * modes autoplay and show, and it changes how setEnabled toggles components only once it is
     * non-null.
     */
    public Boolean autoAdvance;

    public final PlayerControls listener;

    /**
     * Player state captured when the overlay is enabled, so that disabling it resumes playback
     * only if the player was playing at that moment.
     */
    public PlayerState state;
    public PlaylistNavigator player;
    public PlayerFacade playerState;
    public WebPlayerBridge overlay;
    public RelatedController overlayController;
    /**
     * Sent with click and shown reports to the related controller; attach replaces it with a new
     * empty list.
     */
    public List relatedItems;
    /**
     * Components that setEnabled switches on or off through ComponentToggler.
     */
    public List relatedItemsList;
    public MutableLiveData configPlaylist;
    public MutableLiveData playlistItems;
    public Runnable countdownRunnable;
    public MutableLiveData currentItemLive;
    public Handler handler;
    /**
     * Configured autoplay timer in seconds, or 0 when the mode does not auto-advance.
     * startCountdown shows next-up only when this is positive.
     */
    public int relatedCountdown;
    public MutableLiveData isPlaylistComplete;
    public MutableLiveData isFullscreen;
    public MutableLiveData nextUpVisible;
    public MutableLiveData titleText;
    public MutableLiveData descriptionText;
    public MutableLiveData nextUpEnabled;

    public String defaultTitle;
    public String titleFormat;

    public PlaylistViewModel(LocalizedStrings resourceStrings, ControlsEventDispatcher dispatcher, PlaylistEventDispatcher playlistEventDispatcher, ViewEventBus viewEventBus, PlayEventDispatcher playEventDispatcher, FullscreenEventBus fullscreenEventBus, WebPlayerBridge playerBridge, PlaylistNavigator playlistNavigator, PlayerStateHolder playerFacade, List list, RelatedController relatedController, PlayerControls playerEventEmitter) {
        super(dispatcher);
        this.noIndex = -1;
        this.firstIndex = 1;
        this.playlistOffset = 0;
        this.secondsRemaining = 0;
        this.currentIndex = -1;
        this.isViewable = false;
        this.autoAdvance = null;
        // Each tick runs on the handler. While seconds remain, it refreshes the title, decrements
        // and reposts itself one second later. Starting from 5, the runs at 0 to 4 seconds show 5
        // down to 1, and the run at 5 seconds takes the zero branch. That branch reports next-up,
        // plays related item 0 if the list is non-empty, and hides next-up.
        this.countdownRunnable = new Runnable() {
            @Override
            public final void run() {
                int p0 = PlaylistViewModel.this.secondsRemaining;
                if (p0 > 0) {
                    PlaylistViewModel.this.updateCountdownText();

                    int i = PlaylistViewModel.this.secondsRemaining - 1;

                    PlaylistViewModel.this.secondsRemaining = i;

                    PlaylistViewModel.this.handler.postDelayed(this, 1000);
                } else {
                    // A timer of 0, or null, makes showNextUpOverlay track the reason nextup; any
                    // other value tracks overlay.
                    int num = ValueUtils.intOrDefault(PlaylistViewModel.this.overlayController.relatedConfig.getAutoplayTimer(), 0);

                    List value = (List) PlaylistViewModel.this.playlistItems.getValue();
                    if (value != null && value.size() > 0) {
                        PlaylistViewModel.this.showNextUpOverlay(num);

                        PlaylistViewModel.this.playFirstItem();
                    }

                    PlaylistViewModel.this.hideNextUp();
                }
            }
        };

        this.relatedItems = new ArrayList();
        this.configPlaylist = new MutableLiveData();
        this.playlistItems = new MutableLiveData();
        this.currentItemLive = new MutableLiveData();
        this.relatedCountdown = 0;
        this.isPlaylistComplete = new MutableLiveData();
        this.isFullscreen = new MutableLiveData();
        this.nextUpVisible = new MutableLiveData();
        this.titleText = new MutableLiveData();
        this.descriptionText = new MutableLiveData();
        // Starts at false so observers have a value before attach.
        this.nextUpEnabled = new MutableLiveData(false);

        this.resourceStrings = resourceStrings;
        this.playlistEvents = playlistEventDispatcher;
        this.viewableEvents = viewEventBus;
        this.playEvents = playEventDispatcher;
        this.fullscreenEvents = fullscreenEventBus;
        this.overlay = playerBridge;
        this.player = playlistNavigator;
        this.playerState = playerFacade;
        this.relatedItemsList = list;
        this.overlayController = relatedController;

        this.handler = new Handler(Looper.getMainLooper());
        this.listener = playerEventEmitter;
    }

    public LiveData getCurrentItemLive() {
        return this.currentItemLive;
    }

    public LiveData getPlaylistCompleteLive() {
        return this.isPlaylistComplete;
    }

    public LiveData getTitleLive() {
        return this.titleText;
    }

    public LiveData getDescriptionLive() {
        return this.descriptionText;
    }

    public LiveData getConfigPlaylistLive() {
        return this.configPlaylist;
    }

    public LiveData getPlaylistItemsLive() {
        return this.playlistItems;
    }

    public LiveData getNextUpEnabledLive() {
        return this.nextUpEnabled;
    }

    public LiveData getNextUpVisibleLive() {
        return this.nextUpVisible;
    }

    public LiveData getFullscreenLive() {
        return this.isFullscreen;
    }

    public Integer getRelatedCountdown() {
        return this.relatedCountdown;
    }

    public Integer getRemainingSeconds() {
        return this.secondsRemaining;
    }

    /**
     * Reports a click on the item together with the current offset, the related list and the
     * viewability flag.
     */
    public void notifyOverlayItem(PlaylistItem item) {
        this.overlayController.reportClick("overlay", this.playlistOffset, this.relatedItems, item, this.isViewable);
    }

    /**
     * Out-of-range or missing lists are ignored only at the top end, so callers must pass a
     * non-negative index.
     */
    public void selectItem(int index) {
        if (this.playlistItems.getValue() == null || index >= ((List) this.playlistItems.getValue()).size()) {
            return;
        }

        // The unboxing needs isPlaylistComplete to be set, which attach does. Before completion,
        // the related controller is asked to refresh first.
        if (!((Boolean) this.isPlaylistComplete.getValue())) {
            this.overlayController.refresh();
        }
        this.currentIndex = index;
        this.currentItemLive.setValue(index);
        this.playItem(index);
    }

    /**
     * Before completion, the index is a position in the main playlist and goes to the navigator,
     * which also disables an enabled overlay with reason play. After completion, it is a position
     * in the related list and is loaded through playItem.
     */
    public void playItemAt(int index) {
        if (!((Boolean) this.isPlaylistComplete.getValue())) {
            this.player.playAt(index);
            this.notifyPlayback("play");

            return;
        }

        this.playItem(index);
    }

    /**
     * titleFormat must hold one integer placeholder. With 3 seconds left, a format such as "Next
     * in %d" becomes "Next in 3". At 0, the format string is shown as it is.
     */
    private void updateCountdownText() {
        String str = this.titleFormat;
        if (this.secondsRemaining > 0) {
            str = String.format(str, this.secondsRemaining);
        }

        this.titleText.setValue(str);
    }

    /**
     * Next-up is marked visible only for a positive relatedCountdown. Removing callbacks first
     * keeps a single chain of posts, and calling run() directly makes the first tick happen now
     * rather than a second later.
     */
    public void startCountdown() {
        this.nextUpVisible.setValue(this.relatedCountdown > 0);
        this.updateCountdownText();

        this.handler.removeCallbacks(this.countdownRunnable);
        this.countdownRunnable.run();
    }

    /**
     * Removing the pending tick stops the countdown. The title goes back to the default only when
     * a related config exists.
     */
    public void hideNextUp() {
        this.nextUpVisible.setValue(false);
        this.handler.removeCallbacks(this.countdownRunnable);

        if (this.overlayController.relatedConfig != null) {
            this.titleText.setValue(this.defaultTitle);
        }
    }

    /**
     * Leaves fullscreen through the player bridge when one is set; release clears it.
     */
    public void hideOverlay() {
        if (this.overlay != null) {
            this.overlay.setFullscreen(false);
        }
    }

    public void onInteraction() {
        this.notifyPlayback("interaction");
    }

    /**
     * Strings, the completion flag and the next-up flag are set before listeners register, so
     * handlers that unbox isPlaylistComplete or read titleFormat find them set.
     */
    @Override
    public final void attach(PlayerConfig playerConfig) {
        super.attach(playerConfig);

        this.defaultTitle = this.resourceStrings.getDefaultTitle();
        this.titleFormat = this.resourceStrings.getTitleFormat();

        this.state = PlayerState.IDLE;
        this.isPlaylistComplete.setValue(false);
        this.nextUpVisible.setValue(false);

        this.overlayController.addObserver(this);

        this.playlistEvents.addListener(PlaylistEventType.PLAYLIST_ITEM, this);
        this.playlistEvents.addListener(PlaylistEventType.PLAYLIST_COMPLETE, this);
        this.playlistEvents.addListener(PlaylistEventType.PLAYLIST, this);
        this.viewableEvents.addListener(ViewableEventType.VIEWABLE, this);
        this.fullscreenEvents.addListener(FullscreenEventType.FULLSCREEN, this);
        this.playEvents.addListener(PlayEventType.PLAY, this);

        // The value -1 marks that there is no config playlist. Otherwise the configured start
        // index is published as the current item.
        int startIdx = -1;

        List<PlaylistItem> configPlaylist = playerConfig.getPlaylist();

        if (configPlaylist != null && configPlaylist.size() > 0) {
            this.configPlaylist.setValue(configPlaylist);
            startIdx = playerConfig.getPlaylistIndex();
        } else {
            this.configPlaylist.setValue(null);
        }

        this.currentItemLive.setValue(startIdx);
        this.relatedItems = new ArrayList();
        this.descriptionText.setValue("");
        this.nextUpEnabled.setValue(false);
    }

    @Override
    public void onFullscreen(FullscreenEvent fullscreenEvent) {
        this.isFullscreen.setValue(fullscreenEvent.getFullscreen());
    }

    @Override
    public void onPlay(PlayEvent playEvent) {
        this.onInteraction();
    }

    /**
     * A new playlist clears completion, so playItemAt goes back to using the navigator. It also
     * clears the description shown for related items.
     */
    @Override
    public void onPlaylist(PlaylistEvent playlistEvent) {
        this.isPlaylistComplete.setValue(false);
        this.descriptionText.setValue("");
        this.configPlaylist.setValue(playlistEvent.getPlaylist());
    }

    /**
     * Acts only when a related config exists and related items are loaded. Mode autoplay enables
     * next-up and auto-advance, none enables next-up only, show enables auto-advance only, and any
     * other mode enables neither. With autoplay and a 5-second timer, a 5-second countdown then
     * plays item 0. With none and the same timer, the countdown is 0, so the first tick plays item
     * 0 at once.
     */
    @Override
    public void onPlaylistComplete(PlaylistCompleteEvent playlistCompleteEvent) {
        RelatedConfig config = null;
        if(this.overlayController.relatedConfig != null) {
            config = this.overlayController.relatedConfig;
        }
        boolean hasPlaylistItems = this.playlistItems.getValue() != null && ((List) this.playlistItems.getValue()).size() > 0;

        if (config != null && hasPlaylistItems) {
            this.isPlaylistComplete.setValue(true);
            // After completion, indices refer to the related list, so the selection restarts at
            // its first entry.
            this.currentIndex = 0;
            this.currentItemLive.setValue(0);

            final String mode = config.getOnComplete();
            boolean nextUpShown = mode.equals("autoplay") || mode.equals("none");

            this.nextUpEnabled.setValue(nextUpShown);

            this.autoAdvance = mode.equals("autoplay") || mode.equals("show");

            // Nothing starts while the related controller is still pending. In that case only the
            // completion report below can run.
            if (nextUpShown && !overlayController.pending) {
                if(ValueUtils.intOrDefault(config.getAutoplayTimer(), 0) > 0) {
                    this.relatedCountdown = this.autoAdvance ? config.getAutoplayTimer() : 0;
                    this.secondsRemaining = this.relatedCountdown;
                    this.startCountdown();
                } else {
                    // Forcing auto-advance off here also skips the completion report below,
                    // because the item is played straight away.
                    this.autoAdvance = false;
                    this.showNextUpOverlay(ValueUtils.intOrDefault(config.getAutoplayTimer(), 0));

                    List list = (List) this.playlistItems.getValue();
                    if (list != null && list.size() > 0) {
                        playFirstItem();
                    }
                }
            }

            // Completion is reported even if countdown is active
            if (this.autoAdvance) {
                // Enables the overlay, which pauses the player through setEnabled, and reports it
                // shown with reason complete.
                this.showCompleteOverlay("complete", "complete");
            }
        }
    }

    /**
     * Requires a loaded related list and an index inside it. It reports the click, disables an
     * enabled overlay with reason play, publishes the index, and asks the controls emitter to load
     * the item with the remaining countdown seconds.
     */
    private void playItem(int index) {
        PlaylistItem item = (PlaylistItem) ((List) this.playlistItems.getValue()).get(index);
        this.notifyOverlayItem(item);
        this.notifyPlayback("play");
        this.currentIndex = index;
        this.currentItemLive.setValue(index);

        listener.loadPlaylistItem(item, index, secondsRemaining);
    }

    /**
     * After completion, the published index stays the related-list position, because the event's
     * index refers to the main playlist. Every new item disables the overlay, resets the title and
     * hides next-up.
     */
    @Override
    public void onPlaylistItem(PlaylistItemEvent event) {
        if (Boolean.TRUE.equals(this.isPlaylistComplete.getValue())) {
            this.currentItemLive.setValue(this.currentIndex);
        } else {
            this.currentItemLive.setValue(event.getIndex());
        }

        this.setEnabled(false);
        this.titleText.setValue(this.defaultTitle);
        this.hideNextUp();
    }

    /**
     * Acts only while the overlay is enabled, so repeated play or interaction events disable it
     * and report once.
     */
    public final void notifyPlayback(final String reason) {
        boolean e = (Boolean) this.getEnabled().getValue();

        if (e) {
            this.setEnabled(false);
            this.overlayController.reportAutoAdvance(false, reason);
        }
    }

    /**
     * Enables the overlay if it is not already enabled. It then always reports auto-advance and a
     * shown event carrying the current countdown seconds.
     */
    public final void showCompleteOverlay(String reason, String reportedReason) {
        boolean e = (Boolean) this.getEnabled().getValue();

        if (!e) {
            this.setEnabled(true);
        }

        this.overlayController.reportAutoAdvance(true, reason);
        this.overlayController.reportShown(reportedReason, "overlay", playlistOffset, relatedItems, isViewable, secondsRemaining);
    }

    /**
     * The argument is the autoplay timer, not a list position. A value of 0 tracks reason nextup
     * and anything else tracks overlay, using the controller's analytics and feed fields.
     */
    public final void showNextUpOverlay(int index) {
        String reason = index == 0 ? "nextup" : "overlay";

        RelatedController controller = this.overlayController;
        controller.tracker.trackShown(controller.analyticsSession, reason, controller.feedId, controller.feedInstanceId, controller.feedShownId, controller.feedItems, controller.currentItem);
    }

    public void playFirstItem() {
        playItem(0);
    }

    /**
     * Without a config playlist, the overlay and related components stay off whatever is passed.
     * Otherwise null counts as false, and components are shown only while the mode is unknown or
     * does not auto-advance. Enabling stores the player state and pauses. Disabling calls play
     * only if the stored state was PLAYING and the player is not playing now; for example,
     * enabling during PLAYING and then disabling from PAUSED resumes playback.
     */
    @Override
    public void setEnabled(final Boolean b) {
        boolean hasContent = this.configPlaylist.getValue() != null;

        if (hasContent) {
            boolean e = ValueUtils.booleanOrDefault(b, false);

            super.setEnabled(e);

            // Once the completion mode is known, components are toggled only when it does not auto-advance
            boolean toggled = e;
            if (this.autoAdvance != null) {
                toggled = e && !this.autoAdvance;
            }

            ComponentToggler.toggle(relatedItemsList, toggled);

            if (e) {
                this.state = this.playerState.getState();
                this.listener.pause();
            } else if ((this.state == PlayerState.PLAYING) && !(this.playerState.getState() == PlayerState.PLAYING)) {
                this.listener.play();
            }
        } else {
            super.setEnabled(false);
            ComponentToggler.toggle(relatedItemsList, false);
        }
    }

    /**
     * The handler is kept, so pending ticks can still be removed here. Because collaborators
     * become null, detach and the event handlers must run before this.
     */
    @Override
    public final void release() {
        super.release();

        this.playlistEvents = null;
        this.viewableEvents = null;
        this.playEvents = null;
        this.fullscreenEvents = null;
        this.overlay = null;
        this.overlayController = null;
        this.player = null;
        this.playerState = null;
        this.resourceStrings = null;

        this.handler.removeCallbacks(this.countdownRunnable);
    }

    /**
     * Removes the same observer and listeners that attach added. It then clears the related list
     * object in place; no new value is posted, so observers of playlistItems are not notified.
     */
    @Override
    public final void detach() {
        super.detach();

        this.overlayController.removeObserver(this);

        this.playlistEvents.removeListener(PlaylistEventType.PLAYLIST_ITEM, this);
        this.playlistEvents.removeListener(PlaylistEventType.PLAYLIST, this);
        this.playlistEvents.removeListener(PlaylistEventType.PLAYLIST_COMPLETE, this);
        this.viewableEvents.removeListener(ViewableEventType.VIEWABLE, this);
        this.fullscreenEvents.removeListener(FullscreenEventType.FULLSCREEN, this);
        this.playEvents.removeListener(PlayEventType.PLAY, this);

        if (this.playlistItems.getValue() != null) {
            ((List) this.playlistItems.getValue()).clear();
        }
    }

    @Override
    public void onViewable(ViewableEvent event) {
        this.isViewable = event.getViewable();
    }

    @Override
    public final void onFeedItems(ItemListEvent event) {
        this.playlistItems.setValue(event.items);
    }

    /**
     * Marks the playlist complete and next-up enabled, then clamps currentIndex into the new list.
     * With 7 and 3 items it becomes 2, with -1 it becomes 0, and an empty list leaves -1.
     */
    @Override
    public final void onItemsChanged(ItemListEvent event) {
        this.isPlaylistComplete.setValue(true);
        this.nextUpEnabled.setValue(true);

        List list = event.items;
        if (list != null) {
            this.playlistItems.setValue(list);

            if (this.currentIndex < 0) {
                this.currentIndex = 0;
            }

            int size = event.items.size();
            if (this.currentIndex >= size) {
                this.currentIndex = size - 1;
            }

            this.currentItemLive.setValue(this.currentIndex);
        }

        // Keeps the next countdown length in step with the current related config.
        if (this.overlayController.relatedConfig != null) {
            this.relatedCountdown = ValueUtils.intOrDefault(this.overlayController.relatedConfig.getAutoplayTimer(), 0);
        }
    }

    @Override
    public final void onItemChanged(DiscoveryPlaylistEvent event) {
        this.descriptionText.setValue(event.item.getDescription());
    }
}
