/*
 * Mirrors the audio tracks of the current item and the selected track in inherited LiveData, and
 * shows the menu only when there is more than one track. attach subscribes this instance to
 * track-list, track-changed and playlist-item events, and detach removes those subscriptions.
 * release nulls the dispatchers and controller, so attach, detach or selectAudioTrack after
 * release would throw a NullPointerException. Selecting a track maps it back to its list index and
 * hands that index to the track controller.
 */
package com.jwplayer.ui.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.jwplayer.pub.api.UiGroup;
import com.jwplayer.pub.api.configuration.PlayerConfig;
import com.jwplayer.pub.api.events.AudioTrackChangedEvent;
import com.jwplayer.pub.api.events.AudioTracksEvent;
import com.jwplayer.pub.api.events.PlaylistItemEvent;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents;
import com.jwplayer.pub.api.media.audio.AudioTrack;
import com.jwplayer.ui.CastView;
import com.jwplayer.webbridge.AudioTrackController;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.AudioTrackEventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.ComponentContext;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.PlaylistEventDispatcher;
import com.longtailvideo.jwplayer.events.types.AudioEventType;
import com.longtailvideo.jwplayer.events.types.PlaylistEventType;

import java.util.List;

/**
 * View model that handles the data and states of the audio tracks menu.
 */
public class AudioTracksMenu extends ListMenuViewModel<AudioTrack> implements VideoPlayerEvents.OnAudioTrackChangedListener,
        VideoPlayerEvents.OnAudioTracksListener, VideoPlayerEvents.OnPlaylistItemListener {

    /**
     * This flag, not inherited visibility, is what getVisible exposes, so every visibility change
     * in this class goes through it.
     */
    public MutableLiveData<Boolean> menuVisible = new MutableLiveData<>();
    public AudioTrackEventDispatcher audioEvents;
    public PlaylistEventDispatcher playlistEvents;
    public AudioTrackController trackSelector;

    public AudioTracksMenu(AudioTrackEventDispatcher audioEvents,
                           PlaylistEventDispatcher playlistEvents, ComponentContext eventDispatcher,
                           CastView registry, AudioTrackController trackSelector) {
        super(eventDispatcher, UiGroup.SETTINGS_AUDIOTRACKS_SUBMENU, registry);
        this.audioEvents = audioEvents;
        this.playlistEvents = playlistEvents;
        this.trackSelector = trackSelector;
    }

    @Override
    public final void release() {
        super.release();
        audioEvents = null;
        playlistEvents = null;
        trackSelector = null;
    }

    @Override
    public final void attach(PlayerConfig config) {
        super.attach(config);

        audioEvents.addListener(AudioEventType.AUDIO_TRACKS, this);
        audioEvents.addListener(AudioEventType.AUDIO_TRACK_CHANGED, this);
        playlistEvents.addListener(PlaylistEventType.PLAYLIST_ITEM, this);
        // Starts hidden until a track list arrives.
        menuVisible.setValue(false);
    }

    @Override
    public final void detach() {
        super.detach();

        audioEvents.removeListener(AudioEventType.AUDIO_TRACK_CHANGED, this);
        audioEvents.removeListener(AudioEventType.AUDIO_TRACKS, this);
        playlistEvents.removeListener(PlaylistEventType.PLAYLIST_ITEM, this);
    }

    @Override
    public void onPlaylistItem(PlaylistItemEvent e) {
        // Clears tracks left over from the previous item; the menu stays hidden until the next
        // track list event.
        itemsLive.setValue(null);
        selectedLive.setValue(null);
        menuVisible.setValue(false);
    }

    @Override
    public void onAudioTrackChanged(AudioTrackChangedEvent e) {
        int index = e.getCurrentTrackIndex();
        List<AudioTrack> tracks = itemsLive.getValue();

        AudioTrack track = null;
        // An index outside the list, or no list yet, leaves track null; with two tracks, index 2
        // resolves to null.
        if (tracks != null && index < tracks.size() && index >= 0) {
            track = tracks.get(index);
        }

        // Visible only when the new index resolved to a track and there are at least two tracks,
        // so a bad index hides the menu.
        menuVisible.setValue(track != null && hasMultipleTracks());
        selectedLive.setValue(track);
    }

    @Override
    public void onAudioTracks(AudioTracksEvent e) {
        itemsLive.setValue(e.getAudioTracks());

        // With three tracks, index 1 selects the second track, while -1 or 3 clears the selection.
        if (e.getCurrentTrackIndex() >= 0 && e.getCurrentTrackIndex() < e.getAudioTracks().size()) {
            // Only a current index within the event's own track list selects a track.
            selectedLive.setValue(e.getAudioTracks().get(e.getCurrentTrackIndex()));
        } else {
            selectedLive.setValue(null);
        }

        // Visibility here depends only on the track count, not on whether a track was selected.
        this.menuVisible.setValue(hasMultipleTracks());
    }

    @Override
    public LiveData<Boolean> getVisible() {
        return menuVisible;
    }

    public void selectAudioTrack(final AudioTrack track) {
        // The base selection handler runs even if the track is not in the current list.
        super.onItemSelected(track);
        List<AudioTrack> tracks = itemsLive.getValue();
        Integer i = null;

        // indexOf uses equals and returns the first match; an absent track or a null list sends
        // nothing to the controller.
        if (tracks != null && tracks.contains(track)) {
            i = tracks.indexOf(track);
        }
        if (i != null) {
            trackSelector.setAudioTrack(i);
        }
    }

    private boolean hasMultipleTracks() {
        // More than one track is needed, so a single track never shows the menu.
        return itemsLive.getValue() != null && itemsLive.getValue().size() > 1;
    }
}
