// Stand-in for the player SDK's public API (com.jwplayer.pub): a player that decodes nothing. No
// ad is loaded or played.
package com.jwplayer.pub.api.configuration.ads;

import java.util.List;

/**
 * A third-party verification script for an ad: the vendor, the script's URL, the URLs to call
 * when it is not run, and its parameters.
 */
public class VerificationVendor {

    private final String vendorKey;
    private final String resourceUrl;
    private final List<String> trackingUrls;
    private final String verificationParameters;

    public VerificationVendor(String vendorKey, String resourceUrl, List<String> trackingUrls,
                              String verificationParameters) {
        this.vendorKey = vendorKey;
        this.resourceUrl = resourceUrl;
        this.trackingUrls = trackingUrls;
        this.verificationParameters = verificationParameters;
    }
}
