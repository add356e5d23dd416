// Stand-in for the player SDK's public API (com.jwplayer.pub): a player that decodes nothing. No
// ad is loaded or played.
package com.jwplayer.pub.api.configuration.ads;

import com.jwplayer.pub.api.media.ads.AdClient;

/**
 * What a player is told about ads: first of all the ad client the config is for.
 */
public abstract class AdvertisingConfig {

    private final AdClient client;

    public AdvertisingConfig(Builder builder) {
        this.client = builder.client;
    }

    public AdClient getClient() {
        return client;
    }

    /**
     * Each kind of advertising config has its own builder.
     */
    public abstract static class Builder {
        private AdClient client;

        public Builder setAdClient(AdClient client) {
            this.client = client;
            return this;
        }

        public abstract AdvertisingConfig buildConfig();
    }
}
