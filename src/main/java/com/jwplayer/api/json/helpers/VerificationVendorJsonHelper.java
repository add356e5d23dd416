/*
 * Turns one ad-verification JSON object into a VerificationVendor. It returns null when the input
 * is null or when any required key is missing or has the wrong JSON type.
 */
package com.jwplayer.api.json.helpers;

import com.jwplayer.pub.api.configuration.ads.VerificationVendor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VerificationVendorJsonHelper {

  public static VerificationVendor parse(JSONObject verificationVendorJson) {
    if (verificationVendorJson == null) {
      return null;
    }

    // These are declared outside the try block so the constructor call after the catch can still
    // use them.
    String vendorKey = null;
    String javascriptUrl = null;
    String parameters = null;
    List<String> verificationNotExecutedUrls = new ArrayList<>();

    try {
      // Each getString/getJSONObject call throws when its key is missing, and the catch turns that
      // into a null result. So "vendor", "verificationParameters", "trackers" and
      // "javaScriptResource.url" are all required.
      vendorKey = verificationVendorJson.getString("vendor");
      parameters = verificationVendorJson.getString("verificationParameters");
      JSONObject trackers = verificationVendorJson.getJSONObject("trackers");
      // The "verificationNotExecuted" key is optional. Without it the loop runs zero times and the
      // vendor gets an empty list, not null.
      JSONArray verificationNotExecutedJsonArray = new JSONArray();
      if (trackers.has("verificationNotExecuted")) {
        verificationNotExecutedJsonArray =
            trackers.getJSONArray("verificationNotExecuted");
      }

      for (int i = 0; i < verificationNotExecutedJsonArray.length(); i++) {
        // Each element must be a JSON string. Any other value makes the cast throw
        // ClassCastException, which is not a JSONException and so is not handled here.
        verificationNotExecutedUrls.add((String) verificationNotExecutedJsonArray.get(i));
      }

      javascriptUrl = verificationVendorJson.getJSONObject("javaScriptResource").getString("url");
    } catch (JSONException e) {
      return null;
    }

    return new VerificationVendor(vendorKey, javascriptUrl, verificationNotExecutedUrls,
        parameters);
  }
}
