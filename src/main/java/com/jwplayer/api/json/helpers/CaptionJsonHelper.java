package com.jwplayer.api.json.helpers;

import com.jwplayer.pub.api.media.captions.Caption;
import com.jwplayer.pub.api.media.captions.CaptionType;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a caption as JSON ("file", "label", "kind" in lower case, "default") and reads it back.
 * A missing file or label reads as null, a missing kind as captions.
 */
public final class CaptionJsonHelper {

    public final JSONObject toJson(Caption caption) {
        JSONObject json = new JSONObject();
        try {
            json.put("file", caption.getFile());
            json.put("label", caption.getLabel());
            json.put("kind", caption.getKind().name().toLowerCase(Locale.US));
            json.put("default", caption.isDefault());
        } catch (JSONException e) {
            // Only a null key or a non-finite number makes put throw, and neither is written here.
            throw new IllegalStateException(e);
        }
        return json;
    }

    public final JSONArray listToJson(List captions) {
        JSONArray array = new JSONArray();
        for (Object caption : captions) {
            array.put(toJson((Caption) caption));
        }
        return array;
    }

    public final Caption parseJson(String text) throws JSONException {
        return parseJson(new JSONObject(text));
    }

    /**
     * Throws JSONException for a kind that is not a caption type.
     */
    public final Caption parseJson(JSONObject json) throws JSONException {
        Caption.Builder builder = new Caption.Builder()
                .file(json.optString("file", null))
                .label(json.optString("label", null))
                .isDefault(json.optBoolean("default", false));
        if (json.has("kind")) {
            try {
                builder.kind(CaptionType.valueOf(json.getString("kind").toUpperCase(Locale.US)));
            } catch (IllegalArgumentException e) {
                throw new JSONException("Unknown caption kind: " + json.getString("kind"));
            }
        }
        return builder.build();
    }
}
