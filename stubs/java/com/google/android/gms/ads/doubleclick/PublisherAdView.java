// Stand-in for Google Mobile Ads (com.google.android.gms.ads.doubleclick, older API): no ad service is rebuilt here.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.google.android.gms.ads.admanager.AdManagerAdView;

/**
 * The older banner view: shows nothing, and every load ends with the older "no fill" event (code
 * 3), reported on the main looper.
 */
public class PublisherAdView extends AdManagerAdView {

    public PublisherAdView(Context context) {
        super(context);
    }

    public PublisherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(PublisherAdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(3);
            }
        });
    }
}
