// Stand-in for Google Mobile Ads (com.google.android.gms.ads.admanager): no ad service is rebuilt here.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;

/**
 * A banner view that shows nothing: every load ends with "no fill", reported on the main looper
 * to the listener set at that time.
 */
public class AdManagerAdView extends FrameLayout {

    protected AdListener adListener;
    private AdSize[] adSizes = {AdSize.BANNER};
    private String adUnitId;

    public AdManagerAdView(Context context) {
        super(context);
    }

    public AdManagerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
    }

    /**
     * The first of the sizes set.
     */
    public AdSize getAdSize() {
        return adSizes[0];
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdManagerAdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(new LoadAdError(3, "No fill for " + adUnitId));
            }
        });
    }

    /**
     * Drops the listener, so a load still posted reports to no one.
     */
    public void destroy() {
        adListener = null;
    }
}
