/*
 * Runs when the "login" choice of Utils.showAuthorizationDialog shows an interstitial. The
 * LoginActivity intent is started once the ad is dismissed or fails to show, so the login screen
 * opens either way. An ad impression makes the analytics manager suppress its next screen report.
 */
package pt.iol.tviplayer.android.utils;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import pt.iol.tviplayer.android.TVIPlayerApp;

class LoginAdCallback extends FullScreenContentCallback {
    public final Context context;
    public final Intent intent;

    LoginAdCallback(Context context, Intent intent) {
        super();
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();
        this.context.startActivity(this.intent);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
        super.onAdFailedToShowFullScreenContent(adError);
        this.context.startActivity(this.intent);
    }

    @Override
    public void onAdImpression() {
        super.onAdImpression();
        TVIPlayerApp.getInstance().getAnalyticsManager().suppressNextScreen();
    }
}
