// Stand-in for Google Mobile Ads (com.google.android.gms.ads.admanager): no ad service is rebuilt here.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.os.Bundle;

/**
 * A banner request. No request is sent, so the builder keeps nothing.
 */
public class AdManagerAdRequest {

    /**
     * No device is a test device here.
     */
    public boolean isTestDevice(Context context) {
        return false;
    }

    public static class Builder {

        public Builder setContentUrl(String contentUrl) {
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public Builder addCustomTargeting(String key, String value) {
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
