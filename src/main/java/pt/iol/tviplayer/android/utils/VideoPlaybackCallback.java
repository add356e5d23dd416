/*
 * Receives the on-demand video details requested by VideoAccessCallback and opens the player. A
 * successful 200 answer with a body becomes a PlayerActivity intent carrying the video and the
 * autoPlay and fullScreen flags. When ads are wanted and an interstitial is due and ready, the ad
 * is shown first with a VideoAdCallback. Otherwise Utils.startActivitySafely closes the progress
 * dialog, finishes a PlayerMobileActivity caller and starts the player. Any other answer or a
 * failed call closes the dialog and shows the "generic" authorization dialog.
 */
package pt.iol.tviplayer.android.utils;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import pt.iol.iolservice2.android.new_models.Multimedia;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tviplayer.android.PlayerActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class VideoPlaybackCallback implements Callback<Multimedia> {
    public final VideoAccessCallback owner;

    VideoPlaybackCallback(VideoAccessCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(Call<Multimedia> call, Throwable t) {
        if(owner.dialog != null && owner.context != null && !((Activity)owner.context).isDestroyed() && owner.dialog.isShowing())
            owner.dialog.dismiss();
        // When the context is null, showAuthorizationDialog returns without showing anything.
        Utils.showAuthorizationDialog(owner.context, "generic");
    }

    @Override
    public void onResponse(Call<Multimedia> call, Response<Multimedia> response) {
        if (response.isSuccessful() && response.body() != null && response.code() == 200) {
            final Intent intent = new Intent(owner.context, PlayerActivity.class);
            // On-demand launches use CLASSE 0 with the video under EPISODIO. The live path uses 1
            // and CANALEMISSAO.
            intent.putExtra("CLASSE", 0);
            intent.putExtra("EPISODIO", response.body());
            intent.putExtra("AUTO_PLAY", owner.autoPlay);
            intent.putExtra("IS_FULLSCREEN", owner.fullScreen);
            if(owner.showAd) {
                // The shared ad counter grows on each ad-enabled launch before Publicity decides
                // whether an interstitial is due.
                Publicity.incrementAdCounter();
                boolean shouldShowAd = Publicity.shouldShowInterstitial(owner.context);
                if (shouldShowAd) {
                    InterstitialAd ad = Publicity.getInterstitialIfReady();
                    if (ad != null) {
                        final boolean canShowAd = Publicity.isInterstitialReady();
                        if (canShowAd) {
                            // The progress dialog stays on screen while the ad shows.
                            // VideoAdCallback closes it and starts the player when the ad ends or
                            // fails.
                            ad.setFullScreenContentCallback(new VideoAdCallback(this, intent));
                            Publicity.showInterstitial((Activity) owner.context);
                            Publicity.resetAdCounter();
                            Publicity.loadInterstitial("hp", "hp");
                        } else {
                            // An ad that is not ready is skipped. A fresh load is requested only
                            // after a failed one, and the player opens without the ad.
                            boolean adFailed = Publicity.isAdLoadFailed();
                            if (adFailed) {
                                Publicity.loadInterstitial("hp", "hp");
                            }
                            if(owner.dialog != null && !((Activity)owner.context).isDestroyed() && owner.dialog.isShowing())
                                owner.dialog.dismiss();
                            Utils.startActivitySafely(owner.context, intent, owner.dialog);
                        }
                    } else {
                        Utils.startActivitySafely(owner.context, intent, owner.dialog);
                    }
                } else {
                    Utils.startActivitySafely(owner.context, intent, owner.dialog);
                }
            } else {
                Utils.startActivitySafely(owner.context, intent, owner.dialog);
            }
        } else {
            if(owner.dialog != null && !((Activity)owner.context).isDestroyed() && owner.dialog.isShowing())
                owner.dialog.dismiss();
            Utils.showAuthorizationDialog(owner.context, "generic");
        }
    }
}
