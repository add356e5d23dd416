// Stand-in for Google Mobile Ads (com.google.android.gms.ads): no ad service is rebuilt here.
package com.google.android.gms.ads;

/**
 * Events of an ad shown over the whole screen; every method does nothing until overridden.
 */
public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdImpression() {
    }
}
