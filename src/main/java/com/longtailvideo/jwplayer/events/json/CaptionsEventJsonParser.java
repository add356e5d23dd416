/*
 * Builds the captions list and captions-changed events from JSON, returning null for any other
 * captions event type.
 */
package com.longtailvideo.jwplayer.events.json;

import com.jwplayer.api.json.helpers.CaptionJsonHelper;
import com.jwplayer.pub.api.events.CaptionsChangedEvent;
import com.jwplayer.pub.api.events.CaptionsListEvent;
import com.jwplayer.pub.api.events.Event;
import com.longtailvideo.jwplayer.events.types.CaptionsEventType;

import java.util.List;

import org.json.JSONObject;

public final class CaptionsEventJsonParser extends EventJsonParser<CaptionsEventType> {
    @Override
    public final Event parseEvent(Enum pEventType, JSONObject pJson) {
        CaptionsEventType eType = (CaptionsEventType) pEventType;
        CaptionJsonHelper
                captionsHelper;
        switch (eType) {
            case CAPTIONS_LIST:
                captionsHelper = new CaptionJsonHelper();
                // The helper receives the whole payload as text, not just a tracks array, and a
                // new helper is created on each call.
                List captions = captionsHelper.listFromJson(pJson.toString());
                // The list event defaults the selected track to -1, while CAPTIONS_CHANGED
                // defaults it to 0.
                int track = pJson.optInt("track", -1);
                return new CaptionsListEvent(getPlayer(), captions, track);
            case CAPTIONS_CHANGED:
                int currentTrack = pJson.optInt("track", 0);
                return new CaptionsChangedEvent(getPlayer(), currentTrack);
        }
        return null;
    }
}
