/*
 * Last step of live access: it receives the live item details that
 * AccessCallback.requestAuthorization asked for. A 200 answer with a non-empty stream URL becomes
 * a PlayerActivity intent. When ads are enabled and an interstitial is due and ready, the ad is
 * shown first and LiveAdCallback starts the player once it ends; otherwise the player starts at
 * once. A missing URL, another status or a failed call closes the progress dialog and shows the
 * "generic" authorization dialog.
 */
package pt.iol.tviplayer.android.utils;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import pt.iol.iolservice2.android.new_models.LiveItem;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tviplayer.android.PlayerActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class LiveAccessCallback implements Callback<LiveItem> {

    public final AccessCallback owner;

    LiveAccessCallback(AccessCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(Call<LiveItem> call, Throwable t) {
        if(owner.context != null) {
            if(owner.dialog != null && !((Activity)owner.context).isDestroyed() && owner.dialog.isShowing())
                owner.dialog.dismiss();
            Utils.showAuthorizationDialog(owner.context, "generic");
        }
    }

    @Override
    public void onResponse(Call<LiveItem> call, Response<LiveItem> response) {
        // Finishing happens before the response is examined, so it applies to every response
        // outcome, not only to a successful launch.
        if (owner.finishActivity) {
            ((Activity)owner.context).finish();
        }
        if (response.body() != null && response.code() == 200) {
            if (response.body().getUrl() != null && !response.body().getUrl().isEmpty()) {
                final LiveItem channel = response.body();
                final Intent intent = new Intent(owner.context, PlayerActivity.class);
                // Live launches use CLASSE 1 and put the item under CANALEMISSAO. The on-demand
                // path in VideoPlaybackCallback uses 0 and EPISODIO.
                intent.putExtra("CLASSE", 1);
                intent.putExtra("CANALEMISSAO", channel);
                if (owner.showAd) {
                    // Each ad-enabled launch increments the shared ad counter before Publicity
                    // decides whether an interstitial is due.
                    Publicity.incrementAdCounter();
                    boolean shouldShowAd = Publicity.shouldShowInterstitial(owner.context);
                    if (shouldShowAd) {
                        InterstitialAd ad = Publicity.getInterstitialIfReady();
                        if (ad != null) {
                            final boolean canShowAd = Publicity.isInterstitialReady();
                            if (canShowAd) {
                                // The callback is attached before showing, so the player starts
                                // when the ad is dismissed or fails to show. The counter is then
                                // reset and the next interstitial is requested.
                                ad.setFullScreenContentCallback(new LiveAdCallback(this, intent));
                                Publicity.showInterstitial((Activity) owner.context);
                                Publicity.resetAdCounter();
                                Publicity.loadInterstitial("hp", "hp");
                            } else {
                                // An ad object that is not ready yet is skipped. A new load is
                                // requested only when the previous one failed, and the player
                                // starts without the ad.
                                boolean adFailed = Publicity.isAdLoadFailed();
                                if (adFailed) {
                                    Publicity.loadInterstitial("hp", "hp");
                                }
                                owner.context.startActivity(intent);
                            }
                        } else {
                            owner.context.startActivity(intent);
                        }
                    } else {
                        owner.context.startActivity(intent);
                    }
                } else {
                    owner.context.startActivity(intent);
                }
            } else if (owner.context != null) {
                if(owner.dialog != null && !((Activity)owner.context).isDestroyed() && owner.dialog.isShowing())
                    owner.dialog.dismiss();
                Utils.showAuthorizationDialog(owner.context, "generic");
            }
        } else {
            if (owner.context != null) {
                if(owner.dialog != null && !((Activity)owner.context).isDestroyed() && owner.dialog.isShowing())
                    owner.dialog.dismiss();
                Utils.showAuthorizationDialog(owner.context, "generic");
            }
        }
    }
}
