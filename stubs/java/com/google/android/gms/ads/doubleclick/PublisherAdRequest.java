// Stand-in for Google Mobile Ads (com.google.android.gms.ads.doubleclick, older API): no ad service is rebuilt here.
package com.google.android.gms.ads.doubleclick;

/**
 * A banner request of the older API. No request is sent, so the builder keeps nothing.
 */
public class PublisherAdRequest {

    public static class Builder {

        public Builder setContentUrl(String contentUrl) {
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
