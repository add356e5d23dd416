// Stand-in for the player SDK's public API (com.jwplayer.pub): a player that decodes nothing. No
// ad is loaded or played.
package com.jwplayer.pub.api.configuration.ads.ima;

import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.jwplayer.pub.api.configuration.ads.AdvertisingConfig;
import com.jwplayer.pub.api.media.ads.AdClient;

import java.util.List;

/**
 * Ads through the IMA client: the companion slots and the IMA SDK's settings.
 */
public class ImaAdvertisingConfig extends AdvertisingConfig {

    private final List companions;
    private final ImaSdkSettings imaSdkSettings;

    private ImaAdvertisingConfig(Builder builder) {
        super(builder);
        this.companions = builder.companions;
        this.imaSdkSettings = builder.imaSdkSettings;
    }

    public List getCompanions() {
        return companions;
    }

    public ImaSdkSettings getImaSdkSettings() {
        return imaSdkSettings;
    }

    public static class Builder extends AdvertisingConfig.Builder {
        private List companions;
        private ImaSdkSettings imaSdkSettings;

        public Builder() {
            setAdClient(AdClient.IMA);
        }

        public Builder companions(List companions) {
            this.companions = companions;
            return this;
        }

        public Builder imaSdkSettings(ImaSdkSettings imaSdkSettings) {
            this.imaSdkSettings = imaSdkSettings;
            return this;
        }

        public ImaAdvertisingConfig build() {
            return new ImaAdvertisingConfig(this);
        }

        @Override
        public AdvertisingConfig buildConfig() {
            return build();
        }
    }
}
