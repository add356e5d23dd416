/*
 * Links an interstitial shown before a live channel to the player launch. The intent built by
 * LiveAccessCallback is started through its owner's context when the ad is dismissed or fails to
 * show, so the user reaches the player either way. An ad impression asks the analytics manager to
 * suppress its next screen report.
 */
package pt.iol.tviplayer.android.utils;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import pt.iol.tviplayer.android.TVIPlayerApp;

class LiveAdCallback extends FullScreenContentCallback {
    public final LiveAccessCallback outer;
    public final Intent intent;

    LiveAdCallback(LiveAccessCallback outer, Intent intent) {
        super();
        this.outer = outer;
        this.intent = intent;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();
        outer.owner.context.startActivity(this.intent);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
        super.onAdFailedToShowFullScreenContent(adError);
        outer.owner.context.startActivity(this.intent);
    }

    @Override
    public void onAdImpression() {
        super.onAdImpression();
        TVIPlayerApp.getInstance().getAnalyticsManager().suppressNextScreen();
    }
}
