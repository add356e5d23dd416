// Stand-in for Google Mobile Ads (com.google.android.gms.ads): no ad service is rebuilt here.
package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * An ad request. No request is sent, so the builder keeps nothing.
 */
public class AdRequest {

    public static class Builder {

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public Builder addCustomTargeting(String key, String value) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
