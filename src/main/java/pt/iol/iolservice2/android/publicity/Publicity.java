/*
 * Wraps Google Mobile Ads for the app: banners are built by loadAdView, and a single interstitial
 * is kept in static fields. The constructor stores the Context and the Publicity_ preferences in
 * statics, so an instance must exist before static methods such as loadInterstitial run, and the
 * latest instance's context replaces any earlier one. Each banner's load outcome is written to
 * preferences under its size key, while the interstitial's state lives in interstitialReady,
 * adLoadFailed and adCounter. Callers raise adCounter, and once it reaches 8,
 * showInterstitialIfDue hands over to showInterstitial. The load and show paths do nothing, or
 * return null, when UserService.isAdFree() is true.
 */
package pt.iol.iolservice2.android.publicity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import pt.iol.iolservice2.android.UserService;

/**
 * Add-ons <br>
 * Google for Mobile Ads SDK <br>
 */

public class Publicity {


    public static final AdSize BANNER_SIZE = AdSize.BANNER;
    /**
     * Custom 728x90 size used by loadTabletBanner.
     */
    public static final AdSize TABLET_SIZE = new AdSize(728, 90);
    public static final AdSize MEDIUM_RECTANGLE_SIZE = AdSize.MEDIUM_RECTANGLE;
    public static Context context;
    public static SharedPreferences prefs;
    /**
     * Events counted since the last interstitial was shown; incrementAdCounter raises it and
     * showInterstitial resets it to 0 after showing.
     */
    public static int adCounter = 0;
    public static InterstitialAd interstitialAd;
    // fica true quando um pedido de interstitial termina, com ou sem sucesso
    public static boolean adLoadFailed = false;
    /**
     * Set true by onAdLoaded and back to false at each loadInterstitial call or failure;
     * showInterstitial reads it to decide whether interstitialAd may be shown.
     */
    public static boolean interstitialReady = false;
    /**
     * Single static listener shared by all instances and notified on banner and interstitial
     * loads; it may be null.
     */
    public static PublicityListener listener;

    /**
     * Construtora; guarda o contexto e as preferencias da publicidade
     *
     * @param ctx   Context
     */
    public Publicity(Context ctx) {

        context = ctx;

        // Mode 0 is Context.MODE_PRIVATE; saveFlag writes every banner flag into this file.
        prefs = ctx.getSharedPreferences("Publicity_", 0);

    }

    /**
     * Static bridges to the instance methods; loadAdView's anonymous AdListener calls logMessage
     * through them.
     */
    public static void saveFlagFor(Publicity publicity, String key, boolean flag) {
        publicity.saveFlag(key, flag);
    }

    public static void logMessage(Publicity publicity, String text) {
        publicity.log(text);
    }

    /**
     * These setters store the value in the shared static field and return it unchanged.
     */
    public static InterstitialAd setInterstitialAd(InterstitialAd ad) {
        interstitialAd = ad;
        return ad;
    }

    public static boolean setAdLoadFailed(boolean value) {
        adLoadFailed = value;
        return value;
    }

    public static boolean setInterstitialReady(boolean value) {
        interstitialReady = value;
        return value;
    }

    /**
     * Carregar um banner
     *
     * @param section    seccao do caminho da tag
     * @param subsection subseccao do caminho da tag
     * @param bannerID  true para BANNER, false para BANNER2
     * @return AdManagerAdView
     */
    public AdManagerAdView loadBanner(String section, String subsection, boolean bannerID, String contentUrl) {
        // bannerID true selects the BANNER ad unit and false selects BANNER2; the preference key
        // is always BANNER.
        String path = PublicityTags.bannerPath(section, subsection, bannerID);
        return loadAdView(BANNER_SIZE, path, "BANNER", contentUrl);
    }

    /**
     * Carregar um banner de tablet (728x90)
     *
     * @param  section    seccao do caminho da tag
     * @param  subsection subseccao do caminho da tag
     * @param  bannerID  true para BANNER, false para BANNER2
     * @return AdManagerAdView
     */
    public AdManagerAdView loadTabletBanner(String section, String subsection, boolean bannerID, String contentUrl) {
        // Uses the same ad unit path as loadBanner, so only the size and the TABLET preference key
        // differ.
        String path = PublicityTags.bannerPath(section, subsection, bannerID);
        return loadAdView(TABLET_SIZE, path, "TABLET", contentUrl);
    }


    /**
     * Carregar o interstitial
     *
     * @param section    seccao do caminho da tag
     * @param subsection subseccao do caminho da tag
     */
    public static void loadInterstitial(String section, String subsection) {
        // For ad-free users no request is made and the interstitial state is left as it was.
        if (!UserService.isAdFree()) {
            String publicityTag = PublicityTags.interstitialPath(section, subsection);
            AdRequest.Builder builder = new AdRequest.Builder();

            String consentString = getConsentString(context);

            // The stored additional-consent string is sent twice, as AdMob network extras and as
            // custom targeting, and only when it is non-empty.
            if (consentString != null && !consentString.isEmpty()) {
                Bundle extras = new Bundle();
                extras.putString("IABTCF_AddtlConsent", consentString);
                builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                builder.addCustomTargeting("IABTCF_AddtlConsent", consentString);
            }

            AdRequest adRequest = builder.build();
            // Both flags are cleared before the request, so once an ad object exists,
            // showInterstitial neither shows the old ad nor retries while this load is pending.
            interstitialReady = false;
            adLoadFailed = false;
            InterstitialAd.load(
                    context,
                    publicityTag,
                    adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            // The newly loaded ad replaces any previous one; the listener is
                            // called before interstitialReady turns true.
                            interstitialAd = ad;
                            if (listener != null)
                                listener.onInterstitialLoaded();

                            interstitialReady = true;
                            adLoadFailed = true;
                            Log.i("Publicity_", "interstitial onAdLoaded");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            adLoadFailed = true;
                            interstitialReady = false;
                            Log.i("Publicity_", "interstitial onAdFailedToLoad");
                        }
                    });
        }
    }

    public static void showInterstitialIfDue(Activity activity) {
        Log.d("interstitials", "verificar se é para mostrar ad");
        // Uses the same threshold as shouldShowInterstitial: with adCounter at 7 nothing happens,
        // and at 8 showInterstitial decides whether to show an ad or load one.
        if (adCounter >= 8 && !UserService.isAdFree()) {
            showInterstitial(activity);
        }
    }

    public static boolean shouldShowInterstitial(Context context) {
        Log.d("interstitials", "verificar se é para mostrar ad");
        // Has no side effects; returns true only when at least 8 events have been counted and the
        // user is not ad-free.
        if (!(adCounter >= 8)) return false;
        return !UserService.isAdFree();
    }

    public static String getConsentString(Context a) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(a);

        // Reads the default preferences, not the Publicity_ file, and returns "" when the key was
        // never stored.
        return preferences.getString("IABTCF_AddtlConsent", "");
    }

    public static InterstitialAd getInterstitialIfReady() {
        // Returns the last loaded ad without consulting interstitialReady, after switching on
        // immersive mode; returns null for ad-free users or before any load.
        if (!UserService.isAdFree() && interstitialAd != null) {
            interstitialAd.setImmersiveMode(true);
            return interstitialAd;
        }
        return null;
    }

    public static PublicityListener getListener() {
        return listener;
    }

    public static void incrementAdCounter() {
        adCounter++;
    }

    public static boolean isAdLoadFailed() {
        return adLoadFailed;
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }


    public static void resetAdCounter() {
        adCounter = 0;
    }

    /**
     * Mostrar o interstitial se estiver pronto; caso contrario pedir um novo
     */
    public static void showInterstitial(Activity activity) {
        // Handles three cases. If no ad has ever been loaded, it starts a first load. If an ad is
        // ready, it shows it, resets the counter and preloads the next one. If the last load
        // failed, it retries. While a load is still pending it does nothing.
        if (UserService.isAdFree())
            return;
        if (interstitialAd == null) {
            loadInterstitial("hp", "hp");
        } else if (interstitialReady) {
            interstitialAd.setImmersiveMode(true);
            interstitialAd.show(activity);
            resetAdCounter();
            // Preloading right after the show also clears interstitialReady, so the same ad is not
            // shown twice.
            loadInterstitial("hp", "hp");
        } else if (adLoadFailed) {
            loadInterstitial("hp", "hp");
        }

    }

    public final void log(String text) {
        Log.i("Publicity_", text);
    }

    public AdManagerAdView loadAdView(AdSize adSize, String path, final String prefsKey, String contentUrl) {
        // Returns null for ad-free users, so callers must handle a null view.
        if (!UserService.isAdFree()) {
            final AdManagerAdView adView = new AdManagerAdView(context);

            adView.setAdSizes(adSize);
            adView.setAdUnitId(path);
            log(" ------------ ENTROU NOS ADS ------------ ");

            // escondido ate o anuncio carregar
            adView.setVisibility(View.GONE);
            // The flag is reset before the request so an earlier success does not linger;
            // onAdLoaded sets it back to true.
            saveFlag(prefsKey, false);

            log("W: " + adView.getAdSize().getWidth() + " H: " + adView.getAdSize().getHeight());

            AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();


            // contentUrl is optional; when null or empty it is left out of the request.
            if (contentUrl != null && !contentUrl.isEmpty()) {
                builder.setContentUrl(contentUrl);
            }

            String consentString = getConsentString(context);

            if (consentString != null && !consentString.isEmpty()) {
                Bundle extras = new Bundle();
                extras.putString("IABTCF_AddtlConsent", consentString);

                builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                builder.addCustomTargeting("IABTCF_AddtlConsent", consentString);
            }

            AdManagerAdRequest adRequest = builder.build();

            AdListener adListener = new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    adView.setVisibility(View.VISIBLE);

                    // Marks this size key as loaded in preferences; for example, a BANNER load
                    // stores Publicity_BANNER as true.
                    saveFlag(prefsKey, true);

                    if (getListener() != null)
                        getListener().onBannerLoaded();

                    logMessage(Publicity.this,"ADS onAdLoaded");
                }

                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                    super.onAdFailedToLoad(errorCode);

                    // On failure the view stays GONE and the flag stays false.
                    saveFlag(prefsKey, false);
                    logMessage(Publicity.this,"ADS onAdFailedToLoad");
                }
            };

            log("TestDevice: " + adRequest.isTestDevice(context));
            adView.loadAd(adRequest);
            adView.setAdListener(adListener);

            return adView;
        } else
            return null;
    }

    public final void saveFlag(String key, boolean flag) {
        // Keys are prefixed, so saveFlag("TABLET", true) stores Publicity_TABLET; commit writes
        // synchronously on the calling thread.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("Publicity_" + key, flag);
        editor.commit();
    }

    /**
     * This instance method writes the static field, so the last listener set replaces any earlier
     * one for every instance.
     */
    public void setListener(PublicityListener listener) {
        Publicity.listener = listener;
    }

    /**
     * Callbacks fired from the load callbacks above: onBannerLoaded from loadAdView,
     * onInterstitialLoaded from loadInterstitial.
     */
    public interface PublicityListener {
        void onBannerLoaded();

        void onInterstitialLoaded();
    }
}
