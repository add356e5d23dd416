/*
 * Builds JSON payloads for feed analytics and player notices and forwards each one by name to the
 * MediaPlayer it holds. Every send method fills a JSONObject, passes it through addRelatedFile,
 * which adds the feed URL when given and always adds onclick "play", and then triggers the named
 * event with the resulting string. A JSONException is printed and the partly filled object is
 * still sent.
 */
package com.longtailvideo.jwplayer.related;

import com.jwplayer.api.json.helpers.PlaylistItemJsonHelper;
import com.jwplayer.api.json.helpers.PlaylistItemJsonHelperFactory;
import com.jwplayer.pub.api.media.playlists.PlaylistItem;
import com.longtailvideo.jwplayer.player.MediaPlayer;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class RelatedEvents {

    /**
     * Events go to this player; the constructor takes the web view bridge that turns them into
     * script calls.
     */
    public MediaPlayer player;

    public RelatedEvents(RelatedPlayerBridge player) {
        this.player = player;
    }

    /**
     * Reports a click on a feed item, together with the page, the items on screen and the showing
     * id.
     */
    public final void sendFeedClick(String reason, String mode, String ui, int page, List<PlaylistItem> itemsShown, PlaylistItem target, boolean viewable, JSONObject feedData, String relatedFile, String feedShownId) {
        int index;
        JSONObject data = new JSONObject();
        PlaylistItemJsonHelper helper = PlaylistItemJsonHelperFactory.create();

        try {
            data.put("mode", mode);
            data.put("feedData", feedData);
            data.put("feedShownId", feedShownId);
            data.put("itemsShown", helper.listToJson(itemsShown));
            data.put("page", page);
            data.put("reason", reason);
            data.put("ui", ui);
            data.put("viewable", viewable);
            data.put("target", helper.toJson(target));
            // Position is 1-based: a target first in itemsShown gives 1, and a target not in the
            // list gives 0.
            index = itemsShown.indexOf(target) + 1;
            data.put("index", index);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        player.triggerEvent("feedClick", addRelatedFile(data, relatedFile));
    }

    /**
     * Reports a showing of the feed; autoTimer goes out unchanged with the other fields.
     */
    public final void sendFeedShown(String reason, String mode, String ui, int page, List<PlaylistItem> itemsShown, boolean viewable, JSONObject feedData, String relatedFile, String feedShownId, int autoTimer) {
        JSONObject data = new JSONObject();
        PlaylistItemJsonHelper helper = PlaylistItemJsonHelperFactory.create();

        try {
            data.put("mode", mode);
            data.put("feedData", feedData);
            data.put("feedShownId", feedShownId);
            data.put("itemsShown", helper.listToJson(itemsShown));
            data.put("page", page);
            data.put("reason", reason);
            data.put("autoTimer", autoTimer);
            data.put("ui", ui);
            data.put("viewable", viewable);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        player.triggerEvent("feedShown", addRelatedFile(data, relatedFile));
    }

    /**
     * Target is optional here and the key is left out when it is null.
     */
    public final void sendFeedAutoAdvance(String mode, String ui, List<PlaylistItem> itemsShown, PlaylistItem target, JSONObject feedData, String relatedFile, String feedShownId) {
        JSONObject data = new JSONObject();
        PlaylistItemJsonHelper helper = PlaylistItemJsonHelperFactory.create();

        try {
            data.put("mode", mode);
            data.put("feedData", feedData);
            data.put("feedShownId", feedShownId);
            data.put("itemsShown", helper.listToJson(itemsShown));
            data.put("ui", ui);
            if (target != null) {
                data.put("target", helper.toJson(target));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        player.triggerEvent("feedAutoAdvance", addRelatedFile(data, relatedFile));
    }

    /**
     * Sent as "open" or "close"; a close carries only visible, method, relatedFile and onclick,
     * while an open adds the feed URL, items, autoplay flag and feed data.
     */
    public final void sendFeedVisibility(String method, List<PlaylistItem> items, JSONObject feedData, String relatedFile, boolean visible, boolean autoplay) {
        JSONObject data = new JSONObject();

        try {
            data.put("visible", visible);
            data.put("method", method);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (visible) {
            PlaylistItemJsonHelper helper = PlaylistItemJsonHelperFactory.create();

            try {
                data.put("feed", relatedFile);
                data.put("items", helper.listToJson(items));
                data.put("autoplay", autoplay);
                data.put("feedData", feedData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String json = addRelatedFile(data, relatedFile);
        player.triggerEvent((visible ? "open" : "close"), json);
    }

    /**
     * Mutates data in place and returns its string form, which the player uses as the event
     * argument.
     */
    public static String addRelatedFile(JSONObject data, String relatedFile) {
        try {
            if (relatedFile != null) {
                data.put("relatedFile", relatedFile);
            }

            data.put("onclick", "play");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data.toString();
    }

    /**
     * Sends a play notice that always has auto set to true and method "manual", together with the
     * timer and the item position.
     */
    public final void sendPlayEvent(int timer, PlaylistItem target, int position, JSONObject feedData, String relatedFile) {
        PlaylistItemJsonHelper playlistItemJsonHelper = PlaylistItemJsonHelperFactory.create();
        JSONObject data = new JSONObject();

        try {
            data.put("item", playlistItemJsonHelper.toJson(target));
            data.put("feedData", feedData);
            data.put("auto", true);
            data.put("autoplaytimer", timer);
            data.put("position", position);
            data.put("method", "manual");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.player.triggerEvent("play", addRelatedFile(data, relatedFile));
    }

    /**
     * Tells the player that the related feature is ready; init calls this first.
     */
    public final void notifyPlayerReady() {
        this.player.notifyReady();
    }

}
