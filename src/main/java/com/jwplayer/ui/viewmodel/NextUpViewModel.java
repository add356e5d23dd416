/*
 * Decides when the next-up card is shown and what it shows, using either the loaded playlist or a
 * separate list delivered by RelatedController through the ItemObserver callbacks. Each time event
 * stores duration and position, publishes the remaining whole seconds and runs
 * updateNextUpVisibility. That method compares the position with a configured offset, or with a
 * percentage of the duration, and enables the component unless it is dismissed, suspended or
 * inside an ad break. onPlaylistItem selects the next item by index and needs a playlist already
 * delivered by onPlaylist. playNextUp starts that item through either the playback or the playlist
 * controller.
 */
package com.jwplayer.ui.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.jwplayer.webbridge.PlayerControls;
import com.jwplayer.pub.api.configuration.PlayerConfig;
import com.jwplayer.pub.api.events.AdBreakEndEvent;
import com.jwplayer.pub.api.events.AdBreakStartEvent;
import com.jwplayer.pub.api.events.ErrorEvent;
import com.jwplayer.pub.api.events.PlaylistEvent;
import com.jwplayer.pub.api.events.PlaylistItemEvent;
import com.jwplayer.pub.api.events.SeekEvent;
import com.jwplayer.pub.api.events.TimeEvent;
import com.jwplayer.pub.api.events.ViewableEvent;
import com.jwplayer.pub.api.events.listeners.AdvertisingEvents;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents;
import com.jwplayer.pub.api.media.playlists.PlaylistItem;
import com.jwplayer.ui.UiComponent;
import com.longtailvideo.jwplayer.bridge.WebPlayerBridge;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.ComponentContext;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.EventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.MediaEventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.PlaybackEventBus;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.PlaylistEventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.ViewEventBus;
import com.longtailvideo.jwplayer.events.types.AdEventType;
import com.longtailvideo.jwplayer.bridge.events.types.MediaEventType;
import com.longtailvideo.jwplayer.bridge.events.types.PlaybackEventType;
import com.longtailvideo.jwplayer.events.types.PlaylistEventType;
import com.longtailvideo.jwplayer.events.types.ViewableEventType;
import com.longtailvideo.jwplayer.player.PlaylistController;
import com.longtailvideo.jwplayer.related.RelatedController;
import com.longtailvideo.jwplayer.related.events.DiscoveryPlaylistEvent;
import com.longtailvideo.jwplayer.related.events.ItemListEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Decides when the next up item is shown and exposes its image, title and the remaining seconds.
 */
public class NextUpViewModel extends ControlsBoundComponent implements AdvertisingEvents.OnAdBreakEndListener, AdvertisingEvents.OnAdBreakStartListener, VideoPlayerEvents.OnErrorListener, VideoPlayerEvents.OnPlaylistItemListener, VideoPlayerEvents.OnPlaylistListener, VideoPlayerEvents.OnSeekListener, VideoPlayerEvents.OnTimeListener, VideoPlayerEvents.OnViewableListener, UiComponent, RelatedController.ItemObserver {

    /**
     * Image, title and remaining seconds are published as LiveData; the getters below expose them
     * read-only.
     */
    public MutableLiveData<String> nextImage;
    public MutableLiveData<String> nextTitle;
    public MutableLiveData<Integer> remainingSeconds;
    /**
     * Whole seconds left in the current item, computed in updateNextUpVisibility and passed to
     * loadPlaylistItem and reportShown.
     */
    public int remainingTime;

    public PlaylistEventDispatcher playlistEvents;
    public PlaybackEventBus playbackEvents;
    public EventDispatcher adEvents;
    public MediaEventDispatcher errorEvents;
    public ViewEventBus viewEvents;
    public WebPlayerBridge playerModel;
    public PlaylistController playlistController;
    public RelatedController eventTracker;
    public PlayerControls playbackController;

    /**
     * Positive means seconds after the start; zero or negative means seconds before the end.
     * Example: offset -10 with duration 200 shows the card from position 190.
     */
    public int offset;
    /**
     * When non-zero, it replaces offset on each visibility check.
     */
    public int offsetPercentage;
    /**
     * -1 until the first time event; updateNextUpVisibility keeps visibility false while duration
     * is negative.
     */
    public double duration = -1;
    public double position = -1;

    public List playlist;
    /**
     * Index of the item after the current one in the playlist, or an index into nextUpItems when
     * that list is in use.
     */
    public int currentIndex;
    public PlaylistItem nextItem;

    /**
     * Once set by dismiss, updateNextUpVisibility skips all of its work.
     */
    public boolean dismissed;
    public boolean suspended;
    public boolean inAdBreak;
    public boolean viewable = false;
    /**
     * Set by onItemsChanged and cleared by onPlaylist and attach; selects the list that playNextUp
     * and getUpcomingItems read.
     */
    public boolean hasNextUpList = false;

    public List<PlaylistItem> nextUpItems = new ArrayList<>();

    public NextUpViewModel(ComponentContext context,
                    PlaylistEventDispatcher playlistEvents,
                    PlaybackEventBus playbackEvents,
                    ViewEventBus viewEvents,
                    EventDispatcher adEvents,
                    WebPlayerBridge playerModel,
                    PlaylistController playlistController,
                    RelatedController eventTracker,
                    PlayerControls playbackController,
                    MediaEventDispatcher errorEvents) {
        super(context);
        this.playlistEvents = playlistEvents;
        this.playbackEvents = playbackEvents;
        this.viewEvents = viewEvents;
        this.adEvents = adEvents;
        this.playerModel = playerModel;
        this.playlistController = playlistController;
        this.eventTracker = eventTracker;
        this.playbackController = playbackController;
        this.nextImage = new MutableLiveData<>();
        this.nextTitle = new MutableLiveData<>();
        this.remainingSeconds = new MutableLiveData<>();
        this.errorEvents = errorEvents;
    }

    @Override
    public void onTime(TimeEvent event) {
        // The raw values are stored so setSuspended and onAdBreakEnd can re-evaluate visibility
        // without waiting for the next tick.
        duration = event.getDuration();
        position = event.getPosition();

        updateNextUpVisibility(event.getPosition());

        // Truncates toward zero: duration 120.9 and position 118.2 give 2.
        int remainingSecondsInPlaylist = (int) (duration - position);

        remainingSeconds.setValue(remainingSecondsInPlaylist);
        // At zero seconds left the card is hidden, since the item is ending.
        if (remainingSecondsInPlaylist == 0) {
            setEnabled(false);
        }
    }

    @Override
    public void onPlaylistItem(PlaylistItemEvent event) {
        // Each new item resets the tracker's pending flag.
        eventTracker.pending = false;

        // Unsubscribe from time events
        playbackEvents.removeListener(PlaybackEventType.TIME, this);
        // Resubscribe to time events
        playbackEvents.addListener(PlaybackEventType.TIME, this);

        // Hide the NextUp until the new item is evaluated
        setEnabled(false);

        // Points past the current item. Example: item index 2 in a three-item playlist gives 3,
        // which equals the size, so nextItem becomes null. The code then falls back to
        // nextUpItems[3] if that list holds more than three entries.
        currentIndex = event.getIndex() + 1;

        // Try to get the next item from the playlist
        nextItem = currentIndex == playlist.size() ? null : (PlaylistItem) playlist.get(currentIndex);
        if (nextItem == null && nextUpItems.size() > 0) {
            nextItem = (currentIndex >= nextUpItems.size()) ? null : nextUpItems.get(currentIndex);
        }

        // A null item publishes null image and title, clearing the card.
        setNextUpItem(nextItem);
    }

    public void playNextUp() {
        PlaylistItem clickedItem;
        // The related list path loads the item directly and passes remainingTime; the playlist
        // path plays by index. Both report the click first.
        if (hasNextUpList && nextUpItems.size() > 0) {
            clickedItem = nextUpItems.get(currentIndex);
            eventTracker.reportClick("nextup", currentIndex, getUpcomingItems(), clickedItem, viewable);
            playbackController.loadPlaylistItem(clickedItem, currentIndex, remainingTime);
        } else {
            clickedItem = (PlaylistItem) playlist.get(currentIndex);
            eventTracker.reportClick("nextup", currentIndex, getUpcomingItems(), clickedItem, viewable);
            playlistController.playItem(currentIndex);
        }

        // The card is hidden after a click so it is not shown again for the item being replaced.
        setEnabled(false);
    }

    private void updateNextUpVisibility(double position) {
        // Only need to do these calculations if a next up is available and not dismissed.
        if (nextItem != null && !dismissed) {
            boolean visibility = false;

            // Only compute the visibility once the duration is known
            if (!(duration < 0)) {
                // The int cast binds to duration first: duration 200.7 and 90 percent give 200 *
                // 90 / 100 = 180.
                if (offsetPercentage != 0) {
                    offset = (int) duration * offsetPercentage / 100;
                }

                // A positive offset shows NextUp that many seconds after the video begins, otherwise it is shown that many seconds before the end.
                visibility = offset > 0 ? position >= offset : position >= duration + offset;
            }
            // Computed even when duration is still -1; position -1 then gives 0, which keeps the
            // card hidden below.
            remainingTime = (int) (duration - position);

            // If the state of NextUp visibility has changed:
            if (!suspended && visibility != getEnabled().getValue()) {
                // A true visibility can still disable the card when no time is left or an ad break
                // is running.
                setEnabled(visibility && remainingTime != 0 && !inAdBreak);

                // Report that the next up item was shown
                if (visibility && remainingTime != 0 && !inAdBreak && hasNextUpList) {
                    eventTracker.reportShown("time", "nextup", currentIndex, getUpcomingItems(), viewable, remainingTime);
                }
            }
        }
    }

    @Override
    public void onViewable(ViewableEvent event) {
        // Stored for the viewable argument of the click and shown reports.
        viewable = event.getViewable();
    }

    @Override
    public void onError(ErrorEvent event) {
        // Disables only when currently enabled, avoiding a redundant LiveData update.
        if (getEnabled().getValue()) {
            setEnabled(false);
        }
    }

    @Override
    public void setSuspended(boolean suspended) {
        // Resuming recomputes from the last stored position instead of waiting for the next time
        // event.
        this.suspended = suspended;
        if (suspended) {
            setEnabled(false);
        } else {
            updateNextUpVisibility(position);
        }
    }

    @Override
    public void detach() {
        // Also removes the TIME registration, which is added in onPlaylistItem rather than in
        // attach.
        super.detach();
        eventTracker.removeObserver(this);
        playlistEvents.removeListener(PlaylistEventType.PLAYLIST, this);
        playlistEvents.removeListener(PlaylistEventType.PLAYLIST_ITEM, this);
        playbackEvents.removeListener(PlaybackEventType.SEEK, this);
        playbackEvents.removeListener(PlaybackEventType.TIME, this);
        viewEvents.removeListener(ViewableEventType.VIEWABLE, this);
        errorEvents.removeListener(MediaEventType.ERROR, this);
        adEvents.removeListener(AdEventType.AD_BREAK_START, this);
        adEvents.removeListener(AdEventType.AD_BREAK_END, this);
    }

    @Override
    public void onSeek(SeekEvent event) {
        // A seek hides the card; the next time event enables it again if the new position is past
        // the threshold, because enabled is then false while visibility is true.
        setEnabled(false);
    }

    @Override
    public void onAdBreakStart(AdBreakStartEvent event) {
        // The flag blocks re-enabling until the break ends, when visibility is recomputed from the
        // stored position.
        inAdBreak = true;
        setEnabled(false);
    }

    @Override
    public void onAdBreakEnd(AdBreakEndEvent event) {
        inAdBreak = false;
        updateNextUpVisibility(position);
    }

    @Override
    public void release() {
        super.release();
        playlistEvents = null;
        playbackEvents = null;
        viewEvents = null;
        playerModel = null;
        playlistController = null;
        eventTracker = null;
        playbackController = null;
        errorEvents = null;
        adEvents = null;
    }

    /**
     * Called when an internal playlist is loaded
     */
    @Override
    public void onPlaylist(PlaylistEvent event) {
        // A new playlist switches back from any related list; the raw list is stored as given.
        hasNextUpList = false;
        playlist = event.getPlaylist();
    }

    @Override
    public void onItemChanged(DiscoveryPlaylistEvent event) {
        // Only republishes image and title; nextItem and currentIndex are left unchanged.
        setNextUpItem(event.item);
    }

    @Override
    public void onItemsChanged(ItemListEvent event) {
        // An empty list still switches to the related path but keeps the previous nextItem and
        // currentIndex.
        hasNextUpList = true;
        nextUpItems = event.items;
        if (nextUpItems.size() > 0) {
            currentIndex = 0;
            nextItem = nextUpItems.get(0);
        }
    }

    @Override
    public void attach(PlayerConfig playerConfig) {
        super.attach(playerConfig);
        hasNextUpList = false;
        eventTracker.pending = false;
        eventTracker.addObserver(this);
        // Both offsets are read once per attach and used by every visibility check.
        offset = playerConfig.getNextUpOffset();
        offsetPercentage = playerConfig.getNextUpOffsetPercentage();
        playlistEvents.addListener(PlaylistEventType.PLAYLIST, this);
        playlistEvents.addListener(PlaylistEventType.PLAYLIST_ITEM, this);
        errorEvents.addListener(MediaEventType.ERROR, this);
        playbackEvents.addListener(PlaybackEventType.SEEK, this);
        viewEvents.addListener(ViewableEventType.VIEWABLE, this);
        adEvents.addListener(AdEventType.AD_BREAK_START, this);
        adEvents.addListener(AdEventType.AD_BREAK_END, this);
    }

    public void dismiss() {
        setEnabled(false);
        // Hides first, then blocks later visibility checks.
        dismissed = true;
    }

    public LiveData<Integer> getRemainingSeconds() {
        return remainingSeconds;
    }

    public LiveData<String> getNextImage() {
        return nextImage;
    }

    public LiveData<String> getNextTitle() {
        return nextTitle;
    }

    public boolean isUsingNextUpList() {
        return hasNextUpList;
    }

    public List getUpcomingItems() {
        // Returns a one-element view at currentIndex, so currentIndex must be below the list size.
        // Example: index 3 on a three-item list makes subList(3, 4) throw
        // IndexOutOfBoundsException.
        return hasNextUpList ? nextUpItems.subList(currentIndex, currentIndex + 1) :
                playlist.subList(currentIndex, currentIndex + 1);
    }

    public void setNextUpItem(PlaylistItem nextItem) {
        // Stays null when no item is given, so the view clears both fields.
        String nextImage = null;
        String nextTitle = null;

        if (nextItem != null) {
            nextImage = nextItem.getImage();
            nextTitle = nextItem.getTitle();
        }
        this.nextImage.setValue(nextImage);
        this.nextTitle.setValue(nextTitle);
    }
}
