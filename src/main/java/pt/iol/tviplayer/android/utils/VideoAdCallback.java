/*
 * Attached to the interstitial shown before an on-demand video. When the ad is dismissed or fails
 * to show, it closes the access check's progress dialog if the activity is still alive, then
 * starts the player intent built by VideoPlaybackCallback. Unlike Utils.startActivitySafely, it
 * does not finish a PlayerMobileActivity caller. An ad impression makes the analytics manager
 * suppress its next screen report.
 */
package pt.iol.tviplayer.android.utils;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import pt.iol.tviplayer.android.TVIPlayerApp;

class VideoAdCallback extends FullScreenContentCallback {
    public final VideoPlaybackCallback outer;
    public final Intent intent;

    VideoAdCallback(VideoPlaybackCallback outer, Intent intent) {
        super();
        this.outer = outer;
        this.intent = intent;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();
        // The context is cast to Activity, and the dialog is touched only while that activity is
        // alive and the dialog still shows.
        if(outer.owner.dialog != null && !((Activity)outer.owner.context).isDestroyed() && outer.owner.dialog.isShowing())
            outer.owner.dialog.dismiss();
        outer.owner.context.startActivity(this.intent);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
        super.onAdFailedToShowFullScreenContent(adError);
        if(outer.owner.dialog != null && !((Activity)outer.owner.context).isDestroyed() && outer.owner.dialog.isShowing())
            outer.owner.dialog.dismiss();
        outer.owner.context.startActivity(this.intent);
    }

    @Override
    public void onAdImpression() {
        super.onAdImpression();
        TVIPlayerApp.getInstance().getAnalyticsManager().suppressNextScreen();
    }
}
