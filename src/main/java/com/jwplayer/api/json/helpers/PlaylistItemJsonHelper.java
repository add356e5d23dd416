/*
 * Writes playlist items as JSON objects for the web player. An item's captions go to the shared
 * CaptionJsonHelper, which returns them as an array stored under "tracks". listToJson calls toJson
 * on each item of a list and keeps the list's order.
 */
package com.jwplayer.api.json.helpers;

import com.jwplayer.pub.api.media.playlists.PlaylistItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes playlist items as JSON for the web player: "file", "title", "mediaId", "duration" and
 * the text tracks under "tracks". Empty values are left out.
 */
public final class PlaylistItemJsonHelper {
    public final CaptionJsonHelper captionHelper;

    public PlaylistItemJsonHelper(CaptionJsonHelper captionHelper) {
        this.captionHelper = captionHelper;
    }

    /**
     * A null file, title or media id is dropped by put. Duration is written only when it is above
     * zero, so an item with a duration of 0 has no "duration" key.
     */
    public final JSONObject toJson(PlaylistItem item) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("file", item.getFile());
        json.put("title", item.getTitle());
        json.put("mediaId", item.getMediaId());
        if (item.getDuration() > 0) {
            json.put("duration", item.getDuration());
        }
        if (item.getCaptions() != null && !item.getCaptions().isEmpty()) {
            json.put("tracks", captionHelper.listToJson(item.getCaptions()));
        }
        return json;
    }

    /**
     * Every element must be a PlaylistItem, or the cast throws ClassCastException.
     */
    public final JSONArray listToJson(List items) throws JSONException {
        JSONArray array = new JSONArray();
        for (Object item : items) {
            array.put(toJson((PlaylistItem) item));
        }
        return array;
    }
}
