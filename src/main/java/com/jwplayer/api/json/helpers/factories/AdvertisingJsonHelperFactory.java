/*
 * Builds an AdvertisingJsonHelper wired with new DAI-settings, SDK-settings, ad-break and ad-rules
 * helpers. Each create() call returns a separate set that shares no instances with earlier calls.
 */
package com.jwplayer.api.json.helpers.factories;

import com.jwplayer.api.json.helpers.AdBreakJsonHelper;
import com.jwplayer.api.json.helpers.AdRulesJsonHelper;
import com.jwplayer.api.json.helpers.AdvertisingJsonHelper;
import com.jwplayer.api.json.helpers.ImaDaiSettingsJsonHelper;
import com.jwplayer.api.json.helpers.ImaSdkSettingsJsonHelper;

public abstract class AdvertisingJsonHelperFactory {

  public static AdvertisingJsonHelper create() {
    return new AdvertisingJsonHelper(
        new ImaDaiSettingsJsonHelper(),
        new ImaSdkSettingsJsonHelper(),
        new AdBreakJsonHelper(),
        new AdRulesJsonHelper()
    );
  }

}
