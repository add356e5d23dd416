/*
 * Callbacks through which a loader returns a parsed feed: its feed data first, then its items.
 */
package com.longtailvideo.jwplayer.related;

import com.jwplayer.pub.api.media.playlists.PlaylistItem;

import java.util.List;

import org.json.JSONObject;

public interface RelatedListener {
    void onFeedLoaded(List<PlaylistItem> playlistItem);

    void onFeedData(JSONObject feedData);
}
