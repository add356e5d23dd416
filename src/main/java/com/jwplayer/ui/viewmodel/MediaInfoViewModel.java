/*
 * Keeps the current playlist item's title, description and poster URL as LiveData for the view,
 * and turns player, ad, cast and playlist events into the component's enabled state through the
 * inherited setEnabled. attach reads autostart and the two display flags from PlayerConfig and
 * seeds empty strings. It then registers this object for nine event types across six dispatchers.
 * detach removes the same nine registrations, and release nulls the dispatcher and bridge
 * references, so attach or detach after release would dereference null fields. The buffer, play,
 * before-play and cast handlers share isPlaybackHeld, which enables the component only while the
 * bridge reports cast readiness or a cast session is active.
 */
package com.jwplayer.ui.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.jwplayer.pub.api.PlayerState;
import com.jwplayer.pub.api.configuration.PlayerConfig;
import com.jwplayer.pub.api.events.BeforePlayEvent;
import com.jwplayer.pub.api.events.BufferEvent;
import com.jwplayer.pub.api.events.CastEvent;
import com.jwplayer.pub.api.events.FullscreenEvent;
import com.jwplayer.pub.api.events.PlayEvent;
import com.jwplayer.pub.api.events.PlaylistCompleteEvent;
import com.jwplayer.pub.api.events.PlaylistItemEvent;
import com.jwplayer.pub.api.events.ReadyEvent;
import com.jwplayer.pub.api.events.SetupErrorEvent;
import com.jwplayer.pub.api.events.listeners.AdvertisingEvents;
import com.jwplayer.pub.api.events.listeners.CastingEvents;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.bridge.WebPlayerBridge;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.CastEventBus;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.ComponentContext;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.EventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.FullscreenEventBus;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.MediaEventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.PlayerEventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.PlaylistEventDispatcher;
import com.longtailvideo.jwplayer.events.types.AdEventType;
import com.longtailvideo.jwplayer.events.types.CastEventType;
import com.longtailvideo.jwplayer.bridge.events.types.MediaEventType;
import com.longtailvideo.jwplayer.events.types.PlayerEventType;
import com.longtailvideo.jwplayer.events.types.PlaylistEventType;
import com.longtailvideo.jwplayer.events.types.UiEventType;
import com.longtailvideo.jwplayer.utils.ValueDefaults;

/**
 * Holds the title, description and poster of the current item and the visibility of their views.
 */
public class MediaInfoViewModel extends ControlsBoundComponent
        implements VideoPlayerEvents.OnPlaylistItemListener, VideoPlayerEvents.OnReadyListener,
        VideoPlayerEvents.OnSetupErrorListener, VideoPlayerEvents.OnPlayListener,
        VideoPlayerEvents.OnFullscreenListener, VideoPlayerEvents.OnPlaylistCompleteListener,
        VideoPlayerEvents.OnBufferListener, AdvertisingEvents.OnBeforePlayListener,
        CastingEvents.OnCastListener {
    /**
     * Copied from the config in attach; onReady enables the component only when this is false.
     */
    public boolean autoStart;
    /**
     * Last isActive value seen in onCastChanged; isPlaybackHeld reads it together with the
     * bridge's cast readiness.
     */
    public boolean casting = false;
    public MutableLiveData<String> title = new MutableLiveData<>();
    /**
     * Seeded in attach from getDisplayTitle, then overwritten by onFullscreen with the inverse of
     * the fullscreen flag.
     */
    public MutableLiveData<Boolean> showControls = new MutableLiveData<>();
    public MutableLiveData<String> description = new MutableLiveData<>();
    /**
     * Seeded in attach from getDisplayDescription, then overwritten by onFullscreen with the
     * inverse of the fullscreen flag.
     */
    public MutableLiveData<Boolean> showFullscreenControls = new MutableLiveData<>();
    public MutableLiveData<String> posterUrl = new MutableLiveData<>();

    /**
     * Kept as fields so detach can unregister from the same instances; release sets every one of
     * them to null.
     */
    public MediaEventDispatcher mediaEvents;
    public PlaylistEventDispatcher playlistEvents;
    public EventDispatcher adEvents;
    public PlayerEventDispatcher readyEvents;
    public FullscreenEventBus fullscreenEvents;
    public CastEventBus castEvents;
    public WebPlayerBridge playerModel;

    /**
     * Only stores references; no listener is registered until attach runs.
     */
    public MediaInfoViewModel(WebPlayerBridge playerModel,
                       MediaEventDispatcher mediaEvents,
                       PlaylistEventDispatcher playlistEvents,
                       PlayerEventDispatcher readyEvents,
                       ComponentContext controlsContext,
                       EventDispatcher adEvents,
                       FullscreenEventBus fullscreenEvents,
                       CastEventBus castEvents) {
        super(controlsContext);
        this.mediaEvents = mediaEvents;
        this.playlistEvents = playlistEvents;
        this.adEvents = adEvents;
        this.readyEvents = readyEvents;
        this.fullscreenEvents = fullscreenEvents;
        this.castEvents = castEvents;
        this.playerModel = playerModel;
    }

    @Override
    public void onPlaylistItem(PlaylistItemEvent event) {
        String title = ValueDefaults.orEmpty(event.getPlaylistItem().getTitle());
        String description = ValueDefaults.orEmpty(event.getPlaylistItem().getDescription());
        String imageUrl = ValueDefaults.orEmpty(event.getPlaylistItem().getImage());

        // Protocol-relative image URLs get an https scheme
        if (imageUrl.startsWith("//")) {
            // Only a value starting with two slashes gets the prefix; one already starting with a
            // scheme is left unchanged.
            imageUrl = "https:" + imageUrl;
        }

        // LiveData.setValue must be called on the main thread, so these event callbacks are
        // expected to arrive there.
        this.title.setValue(title);
        this.description.setValue(description);
        this.posterUrl.setValue(imageUrl);
    }

    @Override
    public void onBuffer(BufferEvent event) {
        // Local buffering with no cast session and no cast readiness disables the info view.
        setEnabled(isPlaybackHeld());
    }

    @Override
    public void onReady(ReadyEvent event) {
        // With autostart off the info stays visible after the player is ready; with autostart on
        // it starts hidden.
        setEnabled(!autoStart);
    }

    @Override
    public void onSetupError(SetupErrorEvent event) {
        // A setup failure always hides the info.
        setEnabled(false);
    }

    @Override
    public void onPlay(PlayEvent event) {
        // Same rule as buffering: enabled only while isPlaybackHeld is true.
        setEnabled(isPlaybackHeld());
    }

    @Override
    public void onBeforePlay(BeforePlayEvent event) {
        // Evaluated before playback begins, so the info is hidden before the first frame unless
        // casting holds playback.
        setEnabled(isPlaybackHeld());
    }

    @Override
    public void onCastChanged(CastEvent event) {
        // Special case: a cast session ending while the player is paused re-enables the info
        // regardless of cast readiness. Otherwise the new cast state is stored first, because
        // isPlaybackHeld reads it. Example: casting true, event inactive, state PLAYING takes the
        // else branch, sets casting false, and enables only if isCastReady is true.
        if (casting && !event.isActive() && playerModel.model.state == PlayerState.PAUSED) {
            setEnabled(true);
            // isActive is false on this path, so this clears casting.
            casting = event.isActive();
        } else {
            this.casting = event.isActive();
            setEnabled(isPlaybackHeld());
        }
    }

    @Override
    public void onFullscreen(FullscreenEvent event) {
        // Entering fullscreen sets both flags to false and leaving sets both to true, replacing
        // the values seeded from the config.
        showControls.setValue(!event.getFullscreen());
        showFullscreenControls.setValue(!event.getFullscreen());
    }

    private boolean isPlaybackHeld() {
        // True if either source reports casting, so the info stays enabled while playback runs on
        // a cast device.
        return playerModel.isCastReady() || this.casting;
    }

    @Override
    public void onPlaylistComplete(PlaylistCompleteEvent event) {
        // Reaching the end of the playlist always hides the info.
        setEnabled(false);
    }

    public LiveData<String> getTitle() {
        return title;
    }

    public LiveData<Boolean> getShowControls() {
        return showControls;
    }

    public LiveData<String> getDescription() {
        return description;
    }

    public LiveData<Boolean> getShowFullscreenControls() {
        return showFullscreenControls;
    }

    public LiveData<String> getPosterUrl() {
        return posterUrl;
    }

    @Override
    public void attach(PlayerConfig playerConfig) {
        super.attach(playerConfig);
        // Read before the listeners below are registered, so onReady never sees a stale value.
        this.autoStart = playerConfig.getAutostart();
        // Default the title to show nothing immediately
        title.setValue("");
        description.setValue("");
        posterUrl.setValue("");
        // The defaults are set before registration, so the first events that arrive overwrite
        // them.
        showControls.setValue(playerConfig.getDisplayTitle());
        showFullscreenControls.setValue(playerConfig.getDisplayDescription());
        playlistEvents.addListener(PlaylistEventType.PLAYLIST_ITEM, this);
        playlistEvents.addListener(PlaylistEventType.PLAYLIST_COMPLETE, this);
        mediaEvents.addListener(MediaEventType.PLAY, this);
        mediaEvents.addListener(MediaEventType.BUFFER, this);
        readyEvents.addListener(PlayerEventType.READY, this);
        readyEvents.addListener(PlayerEventType.SETUP_ERROR, this);
        adEvents.addListener(AdEventType.BEFORE_PLAY, this);
        fullscreenEvents.addListener(UiEventType.FULLSCREEN, this);
        castEvents.addListener(CastEventType.CAST, this);
    }

    @Override
    public void detach() {
        // Removes the same nine registrations that attach added.
        super.detach();
        mediaEvents.removeListener(MediaEventType.PLAY, this);
        playlistEvents.removeListener(PlaylistEventType.PLAYLIST_ITEM, this);
        playlistEvents.removeListener(PlaylistEventType.PLAYLIST_COMPLETE, this);
        readyEvents.removeListener(PlayerEventType.READY, this);
        readyEvents.removeListener(PlayerEventType.SETUP_ERROR, this);
        adEvents.removeListener(AdEventType.BEFORE_PLAY, this);
        mediaEvents.removeListener(MediaEventType.BUFFER, this);
        fullscreenEvents.removeListener(UiEventType.FULLSCREEN, this);
        castEvents.removeListener(CastEventType.CAST, this);
    }

    @Override
    public void release() {
        // Must come after detach, which still needs these references to unregister.
        super.release();
        mediaEvents = null;
        playlistEvents = null;
        adEvents = null;
        readyEvents = null;
        fullscreenEvents = null;
        castEvents = null;
        playerModel = null;
    }
}
