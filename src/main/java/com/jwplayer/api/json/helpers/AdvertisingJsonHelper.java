package com.jwplayer.api.json.helpers;

import com.jwplayer.api.configuration.ads.ima.AdConfig;
import com.jwplayer.api.configuration.ads.ima.BaseAdConfig;
import com.jwplayer.api.configuration.ads.ima.ImaAdConfig;
import com.jwplayer.api.configuration.ads.ima.ImaDaiAdConfig;
import com.jwplayer.api.configuration.ads.ima.ImaTagAdConfig;
import com.jwplayer.pub.api.configuration.ads.AdvertisingConfig;
import com.jwplayer.pub.api.media.ads.AdClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes the IMA advertising configs as JSON and reads them back, as the configs' parcels do.
 * The JSON holds the client, the SDK settings under "adConfig" when there are any, and for a tag
 * config its URL under "tag". An IMA_DAI client reads back as an ImaDaiAdConfig, an IMA client
 * with a "tag" key as an ImaTagAdConfig and any other IMA client as an ImaAdConfig. Companions
 * and DAI settings are not written.
 */
public final class AdvertisingJsonHelper {
    public final ImaDaiSettingsJsonHelper daiSettingsHelper;
    public final ImaSdkSettingsJsonHelper sdkSettingsHelper;
    public final AdBreakJsonHelper adBreakHelper;
    public final AdRulesJsonHelper adRulesHelper;

    public AdvertisingJsonHelper(ImaDaiSettingsJsonHelper daiSettingsHelper, ImaSdkSettingsJsonHelper sdkSettingsHelper,
                                 AdBreakJsonHelper adBreakHelper, AdRulesJsonHelper adRulesHelper) {
        this.daiSettingsHelper = daiSettingsHelper;
        this.sdkSettingsHelper = sdkSettingsHelper;
        this.adBreakHelper = adBreakHelper;
        this.adRulesHelper = adRulesHelper;
    }

    public final JSONObject toJson(AdvertisingConfig config) {
        JSONObject json = new JSONObject();
        try {
            json.put("client", config.getClient().name());
            AdConfig adConfig = null;
            if (config instanceof BaseAdConfig) {
                adConfig = ((BaseAdConfig) config).adConfig;
            } else if (config instanceof ImaDaiAdConfig) {
                adConfig = ((ImaDaiAdConfig) config).adConfig;
            }
            if (adConfig != null) {
                json.put("adConfig", sdkSettingsHelper.toJson(adConfig));
            }
            if (config instanceof ImaTagAdConfig) {
                String adTagUrl = ((ImaTagAdConfig) config).adTagUrl;
                json.put("tag", adTagUrl != null ? adTagUrl : JSONObject.NULL);
            }
        } catch (JSONException e) {
            // Only a null key or a non-finite number makes put throw, and neither is written here.
            throw new IllegalStateException(e);
        }
        return json;
    }

    /**
     * Throws JSONException for text that is not such a JSON object, or for a client other than
     * IMA and IMA_DAI.
     */
    public final AdvertisingConfig parseJson(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        AdClient client;
        try {
            client = AdClient.fromString(json.getString("client"));
        } catch (IllegalArgumentException e) {
            throw new JSONException("Unknown ad client: " + json.getString("client"));
        }
        JSONObject adConfigJson = json.optJSONObject("adConfig");
        AdConfig adConfig = adConfigJson != null ? sdkSettingsHelper.parseJson(adConfigJson) : null;
        if (client == AdClient.IMA_DAI) {
            ImaDaiAdConfig.ImaDaiAdConfigBuilder builder = new ImaDaiAdConfig.ImaDaiAdConfigBuilder();
            builder.adConfig = adConfig;
            return builder.buildConfig();
        }
        if (client != AdClient.IMA) {
            throw new JSONException("Not an IMA advertising config: " + client);
        }
        if (json.has("tag")) {
            ImaTagAdConfig.ImaTagAdConfigBuilder builder = new ImaTagAdConfig.ImaTagAdConfigBuilder();
            builder.adTagUrl = json.isNull("tag") ? null : json.getString("tag");
            return builder.withAdConfig(adConfig).build();
        }
        return new ImaAdConfig.ImaAdConfigBuilder().withAdConfig(adConfig).build();
    }
}
