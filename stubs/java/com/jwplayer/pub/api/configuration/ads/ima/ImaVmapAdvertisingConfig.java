// Stand-in for the player SDK's public API (com.jwplayer.pub): a player that decodes nothing. No
// ad is loaded or played.
package com.jwplayer.pub.api.configuration.ads.ima;

import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.jwplayer.pub.api.configuration.ads.AdvertisingConfig;
import com.jwplayer.pub.api.media.ads.AdClient;

/**
 * Ads through the IMA client from one VMAP ad tag, with the IMA SDK's settings.
 */
public class ImaVmapAdvertisingConfig extends AdvertisingConfig {

    private final String adTagUrl;
    private final ImaSdkSettings imaSdkSettings;

    private ImaVmapAdvertisingConfig(Builder builder) {
        super(builder);
        this.adTagUrl = builder.adTagUrl;
        this.imaSdkSettings = builder.imaSdkSettings;
    }

    public String getAdTagUrl() {
        return adTagUrl;
    }

    public ImaSdkSettings getImaSdkSettings() {
        return imaSdkSettings;
    }

    public static class Builder extends AdvertisingConfig.Builder {
        private String adTagUrl;
        private ImaSdkSettings imaSdkSettings;

        public Builder() {
            setAdClient(AdClient.IMA);
        }

        public Builder tag(String adTagUrl) {
            this.adTagUrl = adTagUrl;
            return this;
        }

        public Builder imaSdkSettings(ImaSdkSettings imaSdkSettings) {
            this.imaSdkSettings = imaSdkSettings;
            return this;
        }

        public ImaVmapAdvertisingConfig build() {
            return new ImaVmapAdvertisingConfig(this);
        }

        @Override
        public AdvertisingConfig buildConfig() {
            return build();
        }
    }
}
