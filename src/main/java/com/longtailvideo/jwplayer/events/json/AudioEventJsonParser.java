/*
 * Converts the two audio-track events from JSON into AudioTracksEvent and AudioTrackChangedEvent;
 * every field is optional, and any other audio event type yields null.
 */
package com.longtailvideo.jwplayer.events.json;

import com.jwplayer.api.json.helpers.AudioTrackJsonHelper;
import com.jwplayer.pub.api.events.AudioTrackChangedEvent;
import com.jwplayer.pub.api.events.AudioTracksEvent;
import com.jwplayer.pub.api.events.Event;
import com.longtailvideo.jwplayer.events.types.AudioEventType;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AudioEventJsonParser extends EventJsonParser<AudioEventType> {
    public static final AudioTrackJsonHelper audioTrackHelper = new AudioTrackJsonHelper();

    @Override
    public final Event parseEvent(Enum pEventType, JSONObject pJson) throws JSONException {
        AudioEventType eType = (AudioEventType) pEventType;
        switch (eType) {
            case AUDIO_TRACKS:
                JSONArray tracks = pJson.optJSONArray("tracks");
                // "tracks" is optional, so the shared helper is passed null when the payload has
                // no track list.
                List audioTracks = audioTrackHelper.listFromJson(tracks);
                // -1 signals an unknown current track in the list event, while the change event
                // below defaults to track 0.
                int currentTrack = pJson.optInt("currentTrack", -1);
                return new AudioTracksEvent(getPlayer(), audioTracks, currentTrack);
            case AUDIO_TRACK_CHANGED:
                int i = pJson.optInt("currentTrack", 0);
                return new AudioTrackChangedEvent(getPlayer(), i);
        }
        return null;
    }
}
