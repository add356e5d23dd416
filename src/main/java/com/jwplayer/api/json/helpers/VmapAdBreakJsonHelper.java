/*
 * Converts JSON ad-break entries into VmapAdBreak objects. When an entry carries an embedded
 * "vmap" string, VmapInfoParser parses it.
 */
package com.jwplayer.api.json.helpers;

import com.jwplayer.pub.api.media.ads.VmapAdBreak;
import com.jwplayer.pub.api.media.ads.VmapInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VmapAdBreakJsonHelper {

  /**
   * An element that is not an object, or that fails to parse, is logged and skipped. So
   * [{"type":"pre"}, 5] yields a one-element list.
   */
  public final List<VmapAdBreak> parseAdBreaks(JSONArray adBreaksJson) {
    List<VmapAdBreak> list = new ArrayList<>();
    for (int i = 0; i < adBreaksJson.length(); i++) {
      try {
        JSONObject adBreak = adBreaksJson.getJSONObject(i);
        list.add(parseAdBreak(adBreak));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return list;
  }

  public static VmapAdBreak parseAdBreak(JSONObject json) throws JSONException {
    // optString with a null fallback leaves a missing type or offset as null rather than an empty
    // string.
    String type = json.optString("type", null);
    String offset = json.optString("offset", null);
    VmapInfo vmapInfo = null;
    // vmapInfo stays null when the entry has no "vmap" key.
    if (json.has("vmap")) {
      VmapInfoParser parser = new VmapInfoParser();
      vmapInfo = parser.parse(json.getString("vmap"));
    }
    return new VmapAdBreak(type, offset, vmapInfo);
  }
}
