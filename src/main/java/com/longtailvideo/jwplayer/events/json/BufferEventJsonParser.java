/*
 * Maps the single buffer-change payload to a BufferChangeEvent, with every missing number
 * defaulting to zero, and returns null for any other buffer event type.
 */
package com.longtailvideo.jwplayer.events.json;

import com.jwplayer.pub.api.events.BufferChangeEvent;
import com.jwplayer.pub.api.events.Event;
import com.longtailvideo.jwplayer.events.types.BufferEventType;

import org.json.JSONObject;

public final class BufferEventJsonParser extends EventJsonParser<BufferEventType> {
    @Override
    public final Event parseEvent(Enum pEventType, JSONObject pJson) {
        BufferEventType eType = (BufferEventType) pEventType;
        switch (eType) {
            case BUFFER_CHANGE:
                // Percent, position and duration fall back to 0 independently, so a partial
                // payload like {"bufferPercent":40} still yields an event at position 0.0.
                int bufferPercent = pJson.optInt("bufferPercent", 0);
                double position = pJson.optDouble("position", 0.0D);
                double duration = pJson.optDouble("duration", 0.0D);
                return new BufferChangeEvent(getPlayer(), bufferPercent, position, duration);
        }
        return null;
    }
}
