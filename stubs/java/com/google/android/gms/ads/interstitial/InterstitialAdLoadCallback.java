// Stand-in for Google Mobile Ads (com.google.android.gms.ads.interstitial): no ad service is rebuilt here.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

/**
 * The outcome of {@link InterstitialAd#load}.
 */
public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
