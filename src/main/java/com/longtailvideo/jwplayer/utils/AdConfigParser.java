/*
 * Converts fields of an ad JSON object into ad enums, with defaults for empty fields and, for the
 * companion type, for names that are not constants. Every key is read with optString, so a missing
 * key becomes an empty string instead of an error.
 */
package com.longtailvideo.jwplayer.utils;

import android.text.TextUtils;

import com.jwplayer.pub.api.media.ads.AdClient;
import com.jwplayer.pub.api.media.ads.AdCompanionType;
import com.jwplayer.pub.api.media.ads.AdPosition;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdConfigParser {
    public static final AdClient DEFAULT_CLIENT = AdClient.VAST;
    public static final AdPosition DEFAULT_POSITION;
    public static final AdCompanionType DEFAULT_COMPANION_TYPE;

    public static AdClient parseAdClient(JSONObject jsonObject) {
        String clientString = jsonObject.optString("client");
        return TextUtils.isEmpty(clientString) ? DEFAULT_CLIENT : AdClient.fromString(clientString);
    }

    public static Integer getOptionalInt(JSONObject jsonObject, String key) throws JSONException {
        // A non-Integer value yields null instead of failing, e.g. the string "5" gives null; a
        // missing key still makes get throw JSONException.
        return jsonObject.get(key) instanceof Integer ? jsonObject.getInt(key) : null;
    }

    public static AdPosition parseAdPosition(JSONObject jsonObject) {
        String offsetString = jsonObject.optString("adposition");
        if (offsetString.isEmpty()) {
            offsetString = jsonObject.optString("offset");
        }

        // Preroll is chosen only when neither key yields text and adposition is absent; an
        // adposition key that is present but empty falls to DEFAULT_POSITION.
        if (offsetString.isEmpty() && !jsonObject.has("adposition")) {
            return AdPosition.PRE;
        } else {
            return offsetString.isEmpty() ? DEFAULT_POSITION : AdPosition.fromString(offsetString);
        }
    }

    public static AdCompanionType parseCompanionType(JSONObject jsonObject) {
        String typeString = jsonObject.optString("type");

        try {
            // Upper-casing with Locale.US maps "html" to HTML on any device locale; an empty or
            // unknown name throws and falls back to the default.
            return AdCompanionType.valueOf(typeString.toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return DEFAULT_COMPANION_TYPE;
        }
    }

    static {
        DEFAULT_POSITION = AdPosition.UNKNOWN;
        DEFAULT_COMPANION_TYPE = AdCompanionType.HTML;
    }
}
