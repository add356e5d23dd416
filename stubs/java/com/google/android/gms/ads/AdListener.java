// Stand-in for Google Mobile Ads (com.google.android.gms.ads): no ad service is rebuilt here.
package com.google.android.gms.ads;

/**
 * Banner events; every method does nothing until overridden. The stand-in views only ever call
 * the failure methods.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    /**
     * The older form of the failure event, with the error code only.
     */
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdImpression() {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }
}
