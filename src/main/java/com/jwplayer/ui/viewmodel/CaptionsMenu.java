/*
 * Mirrors the caption tracks of the current item in inherited LiveData and shows the submenu only
 * when more than one track remains after filtering. The list event keeps only tracks typed
 * CAPTIONS, and every index from the list and changed events is looked up in that filtered list,
 * not in the event's own list. attach subscribes to captions and playlist-item events, and detach
 * unsubscribes and clears items and selection. Selecting a caption passes its index in the
 * filtered list to the subtitles selector.
 */
package com.jwplayer.ui.viewmodel;

import androidx.lifecycle.LiveData;

import com.jwplayer.pub.api.UiGroup;
import com.jwplayer.pub.api.configuration.PlayerConfig;
import com.jwplayer.pub.api.events.CaptionsChangedEvent;
import com.jwplayer.pub.api.events.CaptionsListEvent;
import com.jwplayer.pub.api.events.PlaylistItemEvent;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents;
import com.jwplayer.pub.api.media.captions.Caption;
import com.jwplayer.pub.api.media.captions.CaptionType;
import com.jwplayer.ui.CastView;
import com.jwplayer.webbridge.SubtitlesTrackSelector;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.CaptionsEventDispatcher;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.ComponentContext;
import com.longtailvideo.jwplayer.bridge.events.dispatchers.PlaylistEventDispatcher;
import com.longtailvideo.jwplayer.events.types.CaptionsEventType;
import com.longtailvideo.jwplayer.events.types.PlaylistEventType;

import java.util.ArrayList;
import java.util.List;

/**
 * The class handles all updates to the captions submenu, including responding
 * to select events to update the current selection.
 */
public class CaptionsMenu extends ListMenuViewModel<Caption> implements VideoPlayerEvents.OnCaptionsChangedListener, VideoPlayerEvents.OnCaptionsListListener, VideoPlayerEvents.OnPlaylistItemListener {

    public CaptionsEventDispatcher captionEvents;
    public PlaylistEventDispatcher playlistEvents;
    public SubtitlesTrackSelector captionSelector;

    public CaptionsMenu(CaptionsEventDispatcher captionEvents, PlaylistEventDispatcher playlistEvents, ComponentContext eventDispatcher,
                        CastView uiRegistry,
                        SubtitlesTrackSelector captionSelector) {
        super(eventDispatcher, UiGroup.SETTINGS_CAPTIONS_SUBMENU, uiRegistry);
        this.captionEvents = captionEvents;
        this.playlistEvents = playlistEvents;
        this.captionSelector = captionSelector;
    }

    @Override
    public final void release() {
        super.release();
        playlistEvents = null;
        captionEvents = null;
        captionSelector = null;
    }

    @Override
    public final void attach(PlayerConfig config) {
        super.attach(config);
        captionEvents.addListener(CaptionsEventType.CAPTIONS_CHANGED, this);
        captionEvents.addListener(CaptionsEventType.CAPTIONS_LIST, this);
        playlistEvents.addListener(PlaylistEventType.PLAYLIST_ITEM, this);
        // Hidden until a captions list arrives.
        visibleLive.setValue(false);
    }

    @Override
    public final void detach() {
        super.detach();
        playlistEvents.removeListener(PlaylistEventType.PLAYLIST_ITEM, this);
        captionEvents.removeListener(CaptionsEventType.CAPTIONS_CHANGED, this);
        captionEvents.removeListener(CaptionsEventType.CAPTIONS_LIST, this);
        // Unlike the playlist-item handler, detach leaves visibility as it is and clears only
        // items and selection.
        itemsLive.setValue(null);
        selectedLive.setValue(null);
    }

    @Override
    public void onPlaylistItem(PlaylistItemEvent e) {
        // Drops the previous item's captions and hides the menu until the next list event.
        itemsLive.setValue(null);
        selectedLive.setValue(null);
        visibleLive.setValue(false);
    }

    @Override
    public void onCaptionsChanged(CaptionsChangedEvent e) {
        int index = e.getCurrentTrackIndex();
        // An out-of-range index or missing list leaves the current selection unchanged rather than
        // clearing it.
        if (itemsLive.getValue() != null && index >= 0 && index < itemsLive.getValue().size()) {
            selectedLive.setValue(itemsLive.getValue().get(index));
        }
    }

    @Override
    public LiveData<Boolean> getVisible() {
        return visibleLive;
    }

    @Override
    public void onCaptionsList(CaptionsListEvent e) {
        List<Caption> captions = new ArrayList<>();
        // keep only the captions tracks of the event
        for (Caption caption : e.getCaptions()) {
            // Other caption types are dropped; with an event list of [other, A, B] the filtered
            // list is [A, B].
            if (caption.getType() == CaptionType.CAPTIONS) {
                captions.add(caption);
            }
        }
        itemsLive.setValue(captions);

        // set visibility according to number of caption tracks available
        boolean visibility = captions.size() > 1;
        // With one caption track or none, the menu stays hidden.
        visibleLive.setValue(visibility);

        // The index is applied to the filtered list; in the [other, A, B] example, index 1 selects
        // B.
        int index = e.getCurrentTrackIndex();
        // set selection to selected track
        if (captions.size() > 0 && index >= 0 && index < captions.size()) {
            Caption selected = captions.get(index);
            selectedLive.setValue(selected);
        } else {
            selectedLive.setValue(null);
        }
    }

    public void selectCaption(final Caption caption) {
        // The base selection handler runs even when the caption is null or the list is missing.
        super.onItemSelected(caption);
        List<Caption> items = itemsLive.getValue();

        // A caption not in the list gives indexOf -1, which the clamp turns into 0, so the first
        // track is selected.
        if (caption != null && items != null) {
            // find the index of the Caption item
            int tempIndex = items.indexOf(caption);

            // Make sure we're not going negative
            captionSelector.selectSubtitlesTrack(Math.max(0, tempIndex));
        }
    }
}
