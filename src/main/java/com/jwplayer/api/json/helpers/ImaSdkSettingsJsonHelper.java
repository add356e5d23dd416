/*
 * Turns the nine IMA SDK settings of an AdConfig into a flat JSON object and back, using one key
 * per field named after the field. AdvertisingJsonHelper nests this object under "adConfig".
 */
package com.jwplayer.api.json.helpers;

import com.jwplayer.api.configuration.ads.ima.AdConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes an AdConfig as JSON and reads it back. A missing string field reads as null.
 */
public final class ImaSdkSettingsJsonHelper {

    /**
     * org.json's put drops a key whose value is null, so a null string field is left out of the
     * object; parseJson then reads that missing key back as null.
     */
    public final JSONObject toJson(AdConfig adConfig) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("sessionId", adConfig.sessionId);
        json.put("ppid", adConfig.ppid);
        json.put("maxRedirects", adConfig.maxRedirects);
        json.put("language", adConfig.language);
        json.put("restrictToCustomPlayer", adConfig.restrictToCustomPlayer);
        json.put("playerType", adConfig.playerType);
        json.put("playerVersion", adConfig.playerVersion);
        json.put("autoPlayAdBreaks", adConfig.autoPlayAdBreaks);
        json.put("debugMode", adConfig.debugMode);
        return json;
    }

    /**
     * The int and the three booleans are read with getInt and getBoolean, so an object that lacks
     * any of them throws JSONException instead of taking a default.
     */
    public final AdConfig parseJson(JSONObject json) throws JSONException {
        return new AdConfig(json.optString("sessionId", null), json.optString("ppid", null),
                json.getInt("maxRedirects"), json.optString("language", null),
                json.getBoolean("restrictToCustomPlayer"), json.optString("playerType", null),
                json.optString("playerVersion", null), json.getBoolean("autoPlayAdBreaks"),
                json.getBoolean("debugMode"));
    }
}
