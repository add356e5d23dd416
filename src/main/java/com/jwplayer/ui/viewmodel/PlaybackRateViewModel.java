/*
 * Feeds the settings submenu with the configured playback rates as strings, tracks the selected
 * rate and decides whether the rate menu icon is shown. loadRates runs on attach and on each new
 * playlist item. It sorts the config's rate array, publishes one string per rate, selects the
 * bridge model's current rate and sets multipleRatesEnabled. That flag gates every later
 * visibility update from rate changes and time events. selectRate forwards the chosen string,
 * parsed as a float, to PlayerControls.
 */
package com.jwplayer.ui.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.jwplayer.webbridge.PlayerControls;
import com.jwplayer.pub.api.UiGroup;
import com.jwplayer.pub.api.configuration.PlayerConfig;
import com.jwplayer.pub.api.events.PlaybackRateChangedEvent;
import com.jwplayer.pub.api.events.PlaylistItemEvent;
import com.jwplayer.pub.api.events.TimeEvent;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents;
import com.jwplayer.ui.CastView;
import com.longtailvideo.jwplayer.bridge.WebPlayerBridge;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.ComponentContext;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.MediaEventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.PlaybackEventBus;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.PlaylistEventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.types.MediaEventType;
import com.longtailvideo.jwplayer.bridge.events.types.PlaybackEventType;
import com.longtailvideo.jwplayer.events.types.PlaylistEventType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the configured playback rates for the settings menu and applies the selected one.
 */
public class PlaybackRateViewModel extends ListMenuViewModel<String> implements VideoPlayerEvents.OnPlaybackRateChangedListener, VideoPlayerEvents.OnPlaylistItemListener, VideoPlayerEvents.OnTimeListener {
    public MutableLiveData<Boolean> rateMenuVisible;
    /**
     * Reset to 0.0 for each item, so the first time event of a new item always re-evaluates
     * visibility.
     */
    public double lastDuration;
    /**
     * True only with more than one rate and the UI config allowing the menu.
     */
    public boolean multipleRatesEnabled;
    public WebPlayerBridge playerModel;
    public final PlayerControls playbackController;
    public MediaEventDispatcher mediaEvents;
    public PlaylistEventDispatcher playlistEvents;
    public PlaybackEventBus playbackEvents;

    public PlaybackRateViewModel(WebPlayerBridge playerModel,
                          PlayerControls playbackController,
                          MediaEventDispatcher mediaEvents,
                          PlaylistEventDispatcher playlistEvents,
                          PlaybackEventBus playbackEvents,
                          ComponentContext controlsContext,
                          CastView castView) {
        super(controlsContext, UiGroup.SETTINGS_PLAYBACK_SUBMENU, castView);
        this.playerModel = playerModel;
        this.playbackController = playbackController;
        this.rateMenuVisible = new MutableLiveData<>();
        this.lastDuration = 0.0;
        this.multipleRatesEnabled = false;
        this.mediaEvents = mediaEvents;
        this.playlistEvents = playlistEvents;
        this.playbackEvents = playbackEvents;
    }

    @Override
    public void onPlaybackRateChanged(PlaybackRateChangedEvent event) {
        // String.valueOf(double) gives the same form as the list entries (1.5 becomes "1.5", 1
        // becomes "1.0"), so the selection matches an item.
        selectedLive.setValue(String.valueOf(event.getPlaybackRate()));
        rateMenuVisible.setValue(multipleRatesEnabled);
    }

    @Override
    public void onPlaylistItem(PlaylistItemEvent event) {
        // Hidden first; loadRates then re-shows the icon according to the new item's config.
        rateMenuVisible.setValue(false);
        lastDuration = 0.0;
        loadRates(playerModel.model.config);
    }

    @Override
    public void onTime(TimeEvent event) {
        double duration = event.getDuration();
        // An unchanged duration returns early, so LiveData changes only when the duration does.
        if (duration == lastDuration) {
            return;
        }
        lastDuration = duration;
        // A duration of -1 hides the icon even when several rates exist.
        rateMenuVisible.setValue(duration != -1 && multipleRatesEnabled);
    }

    @Override
    public void attach(PlayerConfig playerConfig) {
        super.attach(playerConfig);
        rateMenuVisible.setValue(false);
        mediaEvents.addListener(MediaEventType.PLAYBACK_RATE_CHANGED, this);
        playlistEvents.addListener(PlaylistEventType.PLAYLIST_ITEM, this);
        playbackEvents.addListener(PlaybackEventType.TIME, this);
        // Uses the config passed to attach; later items read the bridge model's config instead.
        loadRates(playerConfig);
    }

    private void loadRates(PlayerConfig config) {
        // Load rates from config
        List<String> items =  new ArrayList<>();
        // sort rates
        Arrays.sort(config.getPlaybackRates());

        // Each rate becomes a string, for example 0.5 becomes "0.5" and 2 becomes "2.0".
        for (double rate: config.getPlaybackRates()) {
            items.add(String.valueOf(rate));
        }

        itemsLive.setValue(items);
        selectedLive.setValue(String.valueOf(playerModel.model.playbackRate));

        // Example: rates {1.0} give false; {0.5, 1.0, 2.0} with the menu enabled give true.
        multipleRatesEnabled = items.size() > 1 && config.getUiConfig().isPlaybackRatesMenuDisplayed();

        rateMenuVisible.setValue(multipleRatesEnabled);
    }

    @Override
    public void detach() {
        super.detach();
        // Removes the same three registrations that attach added.
        mediaEvents.removeListener(MediaEventType.PLAYBACK_RATE_CHANGED, this);
        playbackEvents.removeListener(PlaybackEventType.TIME, this);
        playlistEvents.removeListener(PlaylistEventType.PLAYLIST_ITEM, this);
    }

    @Override
    public void release() {
        super.release();
        playlistEvents = null;
        playbackEvents = null;
        mediaEvents = null;
        playerModel = null;
    }

    @Override
    public LiveData<Boolean> isMenuIconVisible() {
        return rateMenuVisible;
    }

    public void selectRate(String rate) {
        // The parent handler runs even for null; only a non-null rate is parsed, so "1.5" becomes
        // 1.5f.
        super.onItemSelected(rate);
        if (rate != null) {
            playbackController.setPlaybackRate(Float.parseFloat(rate));
            selectedLive.setValue(rate);
        }
    }
}
