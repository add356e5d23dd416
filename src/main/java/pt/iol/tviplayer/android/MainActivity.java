/*
 * Runs the shared main screen that the concrete activities extend. On create it sets the layout,
 * preloads an interstitial ad, asks non-subscribers for ad consent, wires the action-bar buttons
 * and routes launch extras from notifications. On each resume it loads the user's profiles,
 * redraws the avatar and, when Google Play services are present, starts the billing check. That
 * check runs as one chain: initBillingClient collects unacknowledged subscription purchases into
 * pendingPurchases, refreshSession renews tokens and the user, loadUserSubscriptions decides
 * whether to create or confirm a backend subscription, and confirmUserSubscription3 acknowledges
 * the purchases. The steps share the fields user, pendingPurchases and purchaseToken and the
 * stored preference keys accessToken, refreshToken, currentProfile, consent and consentDate.
 */
package pt.iol.tviplayer.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.bumptech.glide.Glide;
import com.chartbeat.androidsdk.Tracker;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.iol.iolservice2.android.UserService;
import pt.iol.iolservice2.android.model.User;
import pt.iol.iolservice2.android.model.store.GoogleSubscription;
import pt.iol.iolservice2.android.model.store.LogUserSubscription;
import pt.iol.iolservice2.android.model.store.ProductSubscription;
import pt.iol.iolservice2.android.new_models.HomePageContentElem;
import pt.iol.iolservice2.android.new_models.LiveItem;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.iolservice2.android.retrofit.client.APIClient;
import pt.iol.iolservice2.android.retrofit.client.APIMultiProfileClient;
import pt.iol.iolservice2.android.retrofit.client.APITVIPlayerV2;
import pt.iol.iolservice2.android.retrofit.client.AuthAPIClient;
import pt.iol.iolservice2.android.retrofit.interceptors.BackendUrlInterceptor;
import pt.iol.iolservice2.android.retrofit.models.responses.LoginResponseModel;
import pt.iol.iolservice2.android.retrofit.models.responses.MultiProfilesResponse;
import pt.iol.iolservice2.android.retrofit.models.responses.UserSubscriptionResponseModel;
import pt.iol.tviplayer.android.analytics.AnalyticsConstants;
import pt.iol.tviplayer.android.events.CalledCAVEvent;
import pt.iol.tviplayer.android.events.ChangedProfileEvent;
import pt.iol.tviplayer.android.events.ConsentReceivedEvent;
import pt.iol.tviplayer.android.events.InterstitialCounterIncremented;
import pt.iol.tviplayer.android.events.UserInfoUpdateEvent;
import pt.iol.tviplayer.android.listeners.AfterChangesListener;
import pt.iol.tviplayer.android.menus.MenuPrincipal;
import pt.iol.tviplayer.android.menus.MenuProfiles;
import pt.iol.tviplayer.android.notificacoes.NotificationActivity;
import pt.iol.tviplayer.android.pesquisa.PesquisaSmartphone;
import pt.iol.tviplayer.android.utils.Activities;
import pt.iol.tviplayer.android.utils.Constants;
import pt.iol.tviplayer.android.utils.EdgeToEdgeUtils;
import pt.iol.tviplayer.android.utils.Utils;
import pt.iol.tviplayer.android.videos.PopularesOuUltimasSmartphone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Subclasses supply the drawer, menu, profile and TV-menu openers and onSubscriptionReady; this
 * class is the action listener for both the main menu and the profiles menu.
 */
public abstract class MainActivity extends NotificationActivity  implements MenuPrincipal.MenuActionsListener, MenuProfiles.MenuActionsListener {

    /**
     * Set in setupListeners from the layout, so it is available from onCreate onward.
     */
    public DrawerLayout drawerLayout;

    /**
     * True on both tablet sizes: either the tablet_full or the tablet_seven resource flag;
     * computed in onCreate after setupListeners.
     */
    public boolean isTablet=false;
    /**
     * Only the tablet_full resource flag; isTablet also includes it.
     */
    public boolean isTabletFull=false;

    public TextView titleText;

    public MenuPrincipal mainMenu;
    public MenuProfiles profilesMenu;
    public AreaPessoalFragment areaPessoalFragment;
    public AreaPessoalTabletFragment areaPessoalTabletFragment;
    /**
     * Copied from UserService only in refreshSession and replaced by the getUser2 reply; until
     * refreshSession runs it is null, so createUserSubscription2 and confirmUserSubscription3 do
     * nothing before then. loadUserSubscriptions is reached only after refreshSession has set it.
     */
    public User user;
    /**
     * Built lazily by initBillingClient and reused; confirmUserSubscription3 acknowledges
     * purchases through it, which the chain reaches only after the client connected.
     */
    public BillingClient billingClient;
    public boolean firstRun=true;
    /**
     * Assigned in requestConsent; showConsentForm reads it, so requestConsent has to run first.
     */
    public ConsentInformation consentInformation;
    /**
     * Overlay that covers the screen while consent is being resolved; looked up again each time it
     * is shown.
     */
    public View blockView;
    /**
     * Made visible in onCreate and hidden once profile loading finishes on any path. loadProfiles
     * and resetProfile call it without a null check, so the layout must contain blockViewProfiles.
     */
    public View profilesBlockView;
    /**
     * Purchased subscription purchases not yet acknowledged, from the last billing query. Only
     * element 0 supplies the product id and token sent to the backend; after a successful
     * confirmation every element is acknowledged and the list is emptied.
     */
    public List<Purchase> pendingPurchases = new ArrayList<>();
    /**
     * Token of the first pending purchase, added to every subscription log entry; logged as an
     * empty string while null.
     */
    public String purchaseToken = null;


    /**
     * Builds a launcher intent for MainSmartphone and adds only the non-empty ids as extras;
     * onCreate reads them back. For example tipoNotif "tv.Programa" with idNotif "42" makes
     * onCreate call openProgram("42").
     */
    public static Intent createNotificationIntent(Context context, String notifId, String idNotif, String tipoNotif, String programaId) {
        boolean isTablet = context.getResources().getBoolean(R.bool.tablet_full) || context.getResources().getBoolean(R.bool.tablet_seven);

        Intent intent = new Intent(context, MainSmartphone.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        if (!TextUtils.isEmpty(idNotif)) {
            intent.putExtra("ID_NOTIF", idNotif);
        }
        if (!TextUtils.isEmpty(tipoNotif)) {
            intent.putExtra("TIPO_NOTIF", tipoNotif);
        }
        if (!TextUtils.isEmpty(programaId)) {
            intent.putExtra("PROGRAMA_ID", programaId);
        }
        if (!TextUtils.isEmpty(notifId)) {
            intent.putExtra("NOTIF_ID", notifId);
        }
        return intent;
    }

    /**
     * Variant for notifications that carry a link: onCreate opens NOTIF_URL in a viewer and then
     * skips type-based routing.
     */
    public static Intent createNotificationUrlIntent(Context context, String notifId, String notifUrl) {
        boolean isTablet = context.getResources().getBoolean(R.bool.tablet_full) || context.getResources().getBoolean(R.bool.tablet_seven);

        Intent intent = new Intent(context, MainSmartphone.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        if (!TextUtils.isEmpty(notifUrl)) {
            intent.putExtra("NOTIF_URL", notifUrl);
        }
        if (!TextUtils.isEmpty(notifId)) {
            intent.putExtra("NOTIF_ID", notifId);
        }
        return intent;
    }


    /**
     * Profiles load before the avatar is drawn and before billing starts; loadProfiles may itself
     * redraw the avatar once the server replies.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadProfiles();
        updateProfileAvatar();

        // This listener replaces the one set in setupListeners. Without a saved current profile it
        // opens the login screen instead of the profiles panel.
        final RoundedImageView profileImageView = findViewById(R.id.button_fotoperfil);
        if (profileImageView != null) {
            profileImageView.setOnClickListener(v -> {

                String currentprofile = Utils.getPreferences(this).getString("currentProfile", "");

                if (!currentprofile.isEmpty()) {
                    openProfiles();
                } else {
                    Intent i = new Intent(this, LoginActivity.class);
                    startActivity(i);
                }
            });
        }

        // Billing runs only when Play services report SUCCESS; startBillingCheck uses the same
        // gate after consent.
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if(result == ConnectionResult.SUCCESS)
        {
            initBillingClient();
        }

        // Subscribes to the app's push topic on every resume.
        FirebaseMessaging.getInstance().subscribeToTopic("tviplayer_app");

    }
    /**
     * Sets UserService.setSubscribed and the statusUtilizador analytics property. It refreshes the
     * session tokens, then asks the backend whether the user is active: true gives PAID, false or
     * an error gives LOGIN, and a failed refresh or no current user gives ANONIMO. Calls within
     * PREMIUM_CHECK_INTERVAL of the last recorded check return at once.
     */
    public void checkPremiumStatus() {
        SharedPreferences sp = Utils.getPreferences(this);
        if (sp != null) {
            long now = new Date().getTime();
            // A never-stored timestamp reads as 0, so the elapsed time equals the current epoch
            // time, far above the interval, and the first check always proceeds.
            long elapsedMillis = now - sp.getLong("lastPremiumCheckedTs", 0);
            if (elapsedMillis < Constants.Subscription.PREMIUM_CHECK_INTERVAL) {
                // wait
                return;
            }
        }

        // Without a current user the method falls through to the anonymous result at the end.
        if(UserService.getCurrentUser()!=null)
        {

            if (UserService.getCurrentUser().getId() != null && !UserService.getCurrentUser().getId().isEmpty()) {
                ((TVIPlayerApp) getApplication()).getFirebaseAnalyticsManager().setUserId(UserService.getCurrentUser().getId());
            }
            String refreshToken = "";
            if (sp != null) {
                // The timestamp is written before the request goes out, so a failing request still
                // counts toward the throttle. It is written only when a user exists, so anonymous
                // calls are never throttled.
                sp.edit().putLong("lastPremiumCheckedTs", new Date().getTime()).commit();
                refreshToken = sp.getString("refreshToken", "");
            }

            // The refresh rotates both tokens; an empty stored refresh token is still sent.
            AuthAPIClient.INSTANCE.refreshToken2(refreshToken,new Callback<LoginResponseModel>() {
                @Override
                public void onFailure(Call<LoginResponseModel> call, Throwable t) {
                    ((TVIPlayerApp)getApplication()).getFirebaseAnalyticsManager().setUserProperty("statusUtilizador",AnalyticsConstants.UserStatusType.ANONIMO.getLabel());
                    UserService.setSubscribed(false);
                }

                @Override
                public void onResponse(Call<LoginResponseModel> call, Response<LoginResponseModel> response) {
                    if (response.isSuccessful()) {
                        LoginResponseModel t = response.body();
                        if (t != null && !t.isError()) {
                            // commit writes synchronously, so later readers of accessToken see the
                            // new token at once.
                            sp.edit().putString("accessToken", t.getAccessToken()).putString("refreshToken", t.getRefreshToken()).commit();
                            if(UserService.getCurrentUser()!=null) {
                                // Uses the access token just issued, not the one previously
                                // stored.
                                APIClient.INSTANCE.checkIfActiveOrSuspended2(UserService.getCurrentUser().getId(), t.getAccessToken(), new Callback<Boolean>() {
                                    @Override
                                    public void onFailure(Call<Boolean> call, Throwable t) {
                                        ((TVIPlayerApp)getApplication()).getFirebaseAnalyticsManager().setUserProperty("statusUtilizador",AnalyticsConstants.UserStatusType.LOGIN.getLabel());
                                        UserService.setSubscribed(false);
                                    }

                                    @Override
                                    public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                                        // A successful reply with a null body counts as not
                                        // subscribed, the same as an HTTP error.
                                        if (response.isSuccessful() && response.body() != null) {
                                            if(response.body()) {
                                                ((TVIPlayerApp)getApplication()).getFirebaseAnalyticsManager().setUserProperty("statusUtilizador",AnalyticsConstants.UserStatusType.PAID.getLabel());
                                            } else {
                                                ((TVIPlayerApp)getApplication()).getFirebaseAnalyticsManager().setUserProperty("statusUtilizador",AnalyticsConstants.UserStatusType.LOGIN.getLabel());
                                            }
                                            UserService.setSubscribed(response.body());
                                        } else {
                                            ((TVIPlayerApp)getApplication()).getFirebaseAnalyticsManager().setUserProperty("statusUtilizador",AnalyticsConstants.UserStatusType.LOGIN.getLabel());
                                            UserService.setSubscribed(false);
                                        }
                                    }
                                });
                            }
                            else {
                                ((TVIPlayerApp)getApplication()).getFirebaseAnalyticsManager().setUserProperty("statusUtilizador",AnalyticsConstants.UserStatusType.LOGIN.getLabel());
                                UserService.setSubscribed(false);
                            }
                        }
                        else {
                            ((TVIPlayerApp)getApplication()).getFirebaseAnalyticsManager().setUserProperty("statusUtilizador",AnalyticsConstants.UserStatusType.ANONIMO.getLabel());
                            UserService.setSubscribed(false);
                        }
                    }
                    else {
                        ((TVIPlayerApp)getApplication()).getFirebaseAnalyticsManager().setUserProperty("statusUtilizador",AnalyticsConstants.UserStatusType.ANONIMO.getLabel());
                        UserService.setSubscribed(false);
                    }
                }
            });
            // Returning keeps the anonymous fallback below from overwriting the asynchronous
            // result.
            return;
        }
        ((TVIPlayerApp)getApplication()).getFirebaseAnalyticsManager().setUserProperty("statusUtilizador",AnalyticsConstants.UserStatusType.ANONIMO.getLabel());
        // Reached only when no current user exists.
        UserService.setSubscribed(false);
    }


    /**
     * Fetches the user's backend subscriptions and acts only when none is active. With no pending
     * CREATED one it creates a new subscription; otherwise it confirms the existing one. When an
     * active subscription exists nothing further happens here. Reached from refreshSession, which
     * sets user first.
     */
    public final void loadUserSubscriptions() {

        String accessToken = Utils.getPreferences(this).getString("accessToken", "");

        // Uses the stored access token that refreshSession has just renewed.
        APIClient.INSTANCE.getUserSubscriptions2(accessToken, user.getId(), new Callback<List<GoogleSubscription>>() {
            @Override
            public void onFailure(Call<List<GoogleSubscription>> call, Throwable t) {

                logSubscriptionEvent("MAIN 2_2 APIClient.INSTANCE.getUserSubscriptions onFailure - " + t.getMessage());
            }

            @Override
            public void onResponse(Call<List<GoogleSubscription>> call, Response<List<GoogleSubscription>> response) {
                if (response.isSuccessful() && response.body() != null) {

                    GoogleSubscription activeSubscription = null;
                    GoogleSubscription createdSubscription = null;
                    // The last matching entry of each kind wins; with two active entries only the
                    // second is kept, though only whether one exists matters below.
                    for (GoogleSubscription sub: response.body()) {
                        if (sub != null) {
                            if (sub.isActive()) {
                                activeSubscription = sub;
                            }
                            else if ("CREATED".equals(sub.getStatus()) && (sub.getPayBy() ==null
                                    || (sub.getPayBy() != null && sub.getPayBy().isEmpty()) || (sub.getPayBy() != null && "GOOGLE_PAY".equals(sub.getPayBy())))) {
                                createdSubscription = sub;
                            }
                        }
                    }
                    // The log records only whether each kind was found, not which entry.
                    logSubscriptionEvent("MAIN 2_3 activeSubscription = " + (activeSubscription != null) + " _ createdSubscription = " + (createdSubscription != null) );
                    // Without an active subscription, create one or confirm the one already created
                    if (activeSubscription == null) {
                        if (createdSubscription == null) {
                            createUserSubscription2();
                        }
                        else {
                            confirmUserSubscription3(false, createdSubscription.getId());
                        }
                    }

                }
            }
        });
    }


    /**
     * Subclass hooks: openMenu is reached from the menu button, openProfiles from the avatar,
     * openTvMenu from the TV button, and onSubscriptionReady from openMyList.
     */
    public abstract void openMenu();
    public abstract void setMenuLocked(boolean locked);
    public abstract void openProfiles();
    public abstract void openTvMenu();
    public abstract void onSubscriptionReady();


    /**
     * Runs only with a logged-in user. The client is built on the first call and reused after.
     * Purchase updates passed to the listener are ignored; pending purchases are only found by the
     * query made after the connection succeeds. An IllegalStateException while building or
     * connecting is swallowed.
     */
    public final void initBillingClient() {

        // Anonymous users get no billing client; the chain resumes on a later resume or consent
        // event once someone is logged in.
        if (UserService.getCurrentUser() != null) {
            try {
                // Built once and reused: each resume or consent only queries again.
                if (billingClient == null) {
                billingClient = BillingClient.newBuilder(this)
                        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().enablePrepaidPlans().build())
                        .setListener(new PurchasesUpdatedListener() {
                            @Override
                            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

                            }
                        }).build();
                }

                // startConnection is called on every invocation even when the client already
                // exists, so each resume runs a fresh purchase query.
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {

                        // Only subscription purchases are queried; one-time products are not
                        // checked here.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build();
                            billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                                        // The list is replaced, not appended to, so repeated
                                        // queries never duplicate entries. Only purchases in
                                        // PURCHASED state that are not yet acknowledged are kept.
                                        pendingPurchases = new ArrayList<>();
                                        for (Purchase purchase : list) {
                                            if ((purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) && !purchase.isAcknowledged()) {
                                                pendingPurchases.add(purchase);
                                            }
                                        }

                                        logSubscriptionEvent("MAIN 0_5 notConfirmedPaidSubscriptions.size() = " + pendingPurchases.size() );
                                        // The first pending purchase's token is kept for logging
                                        // before the backend chain starts.
                                        if (pendingPurchases != null && !pendingPurchases.isEmpty()) {
                                            purchaseToken = pendingPurchases.get(0).getPurchaseToken();
                                        }

                                        // Only a non-empty pending list starts the session refresh
                                        // that leads to subscription creation or confirmation.
                                        if (pendingPurchases != null && !pendingPurchases.isEmpty()) {
                                            refreshSession();
                                        }


                                    }
                                }
                            });
                        }
                        else {
                            // A failed setup is only logged; no retry is scheduled here.
                            logSubscriptionEvent("MAIN 0_2 BillingClient.BillingResponseCode. -> NOT OK");
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {

                    }
                });
            }
            catch (IllegalStateException ise) {

            }
        }


    }


    /**
     * Reads the stored access token (held in the variable refreshToken) and the saved profile
     * JSON, then takes one of three paths. With no token or no current user, the session data is
     * cleared and the state set to anonymous. With a session but no saved profile, the server list
     * decides. With a saved profile, that profile is checked against the server list.
     */
    public final void loadProfiles() {

        SharedPreferences sp = Utils.getPreferences(this);
        String refreshToken = sp.getString("accessToken", "");
        String currentprofileString = sp.getString("currentProfile", "");

        MultiProfilesResponse currentprofile = null;

        if(!currentprofileString.isEmpty()) {
            // The saved profile is the JSON written by Utils.saveCurrentProfile; it is decoded
            // only when present.
            currentprofile = new Gson().fromJson(currentprofileString, MultiProfilesResponse.class);
        }


        // A session needs both a stored token and a current user in UserService.
        if(TextUtils.isEmpty(refreshToken) || UserService.getCurrentUser() == null) {
            //sem sessão

            if(!currentprofileString.isEmpty()) {

                // Removes the saved profile whenever one exists, so the avatar falls back to the
                // empty icon.
                SharedPreferences.Editor editor = sp.edit();
                editor.remove("currentProfile");
                editor.apply();

            }

            // A token without a current user is stale, so both tokens go as well.
            if(!TextUtils.isEmpty(refreshToken)) {

                SharedPreferences.Editor editor = sp.edit();
                editor.remove("currentProfile");
                editor.remove("accessToken");
                editor.remove("refreshToken");
                editor.apply();

            }

            ((TVIPlayerApp)getApplication()).getFirebaseAnalyticsManager().setUserProperty("statusUtilizador",AnalyticsConstants.UserStatusType.ANONIMO.getLabel());
            // Hides the profile overlay and redraws the avatar; checkPremiumStatus then sets the
            // anonymous status because there is no user.
            profilesBlockView.setVisibility(View.GONE);
            updateProfileAvatar();
            checkPremiumStatus();

            return;
        }

        // with session, so check profiles

        if (!TextUtils.isEmpty(refreshToken) && TextUtils.isEmpty(currentprofileString)) {

            // In this path the saved profile string is empty, so this captured value is always
            // null and the failure handler below always resets the profile.
            final MultiProfilesResponse finalcurrentprofile = currentprofile;

            // The profiles endpoint takes the access token as a Bearer header.
            APIMultiProfileClient.getInstance().getAllProfiles2("Bearer " + refreshToken, new Callback<List<MultiProfilesResponse>>() {
                @Override
                public void onResponse(Call<List<MultiProfilesResponse>> call, Response<List<MultiProfilesResponse>> response) {
                    if (response.isSuccessful() && response.body() != null) {

                        List<MultiProfilesResponse> profiles = response.body();

                        // The profiles menu exists only after addProfilesMenu ran; otherwise the
                        // list is not shown there.
                        if (profilesMenu != null) {
                            profilesMenu.setProfiles(profiles);
                        }

                        profilesBlockView.setVisibility(View.GONE);

                        // An empty list has no user id to report.
                        if (!profiles.isEmpty())
                        ((TVIPlayerApp) getApplication()).getFirebaseAnalyticsManager().setUserId(profiles.get(0).getUserId());

                        // if there is more than 1 profile launch activity
                        if (profiles.size() > 1) {
                            // More than one profile opens the picker with request code 1;
                            // onActivityResult stores the choice. An empty list saves nothing and
                            // only hides the overlay.
                            Intent intent = new Intent(MainActivity.this, MultiProfileActivity.class);
                            intent.putParcelableArrayListExtra("profiles", new ArrayList<>(profiles));
                            intent.putExtra("NO_PROFILE", true);
                            startActivityForResult(intent, 1);
                        } else if (profiles.size() == 1) {
                            // A single profile is chosen automatically without showing the picker.
                            Utils.saveCurrentProfile(profiles.get(0), MainActivity.this);
                            updateProfileAvatar();
                            checkPremiumStatus();
                        }
                    } else {
                        ((TVIPlayerApp) getApplication()).getFirebaseAnalyticsManager().setUserProperty("statusUtilizador", AnalyticsConstants.UserStatusType.ANONIMO.getLabel());
                        profilesBlockView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<List<MultiProfilesResponse>> call, Throwable t) {
                    Log.e("MainActivity", "Error getting profiles: " + t.getMessage());
                    profilesBlockView.setVisibility(View.GONE);
                    // Never true here, as noted above, so a failed request leads to resetProfile.
                    if (finalcurrentprofile != null) {
                        Utils.saveCurrentProfile(finalcurrentprofile, MainActivity.this);
                        updateProfileAvatar();
                        checkPremiumStatus();
                    } else {
                        resetProfile(MainActivity.this);
                    }
                }
            });

        }
        else if (!TextUtils.isEmpty(refreshToken) && !TextUtils.isEmpty(currentprofileString)) {

            // In this path the saved profile decoded above is non-null and is checked against the
            // server list.
            final MultiProfilesResponse finalcurrentprofile = currentprofile;

            APIMultiProfileClient.getInstance().getAllProfiles2("Bearer " + refreshToken, new Callback<List<MultiProfilesResponse>>() {
                @Override
                public void onResponse(Call<List<MultiProfilesResponse>> call, Response<List<MultiProfilesResponse>> response) {
                    if (response.isSuccessful() && response.body() != null) {

                        List<MultiProfilesResponse> profiles = response.body();

                        if (profilesMenu != null) {
                            profilesMenu.setProfiles(profiles);
                        }

                        // An empty list has no user id to report.
                        if (!profiles.isEmpty())
                        ((TVIPlayerApp) getApplication()).getFirebaseAnalyticsManager().setUserId(profiles.get(0).getUserId());

                        // if there is more than 1 profile launch activity
                        if (profiles.size() > 1) {

                            // verify if the saved profile is still one of the user's profiles
                            for(MultiProfilesResponse profile: profiles) {
                                // Matches by id; for a saved id "b" and server profiles a, b, c,
                                // the fresh copy of b is saved and the method returns without
                                // opening the picker.
                                if(finalcurrentprofile != null && profile.getId().equals(finalcurrentprofile.getId())) {

                                    profilesBlockView.setVisibility(View.GONE);
                                    // if exists, save and update
                                    Utils.saveCurrentProfile(profile, MainActivity.this);
                                    checkPremiumStatus();
                                    updateProfileAvatar();
                                    return;
                                }
                            }

                            // if not exists remove from prefs
                            profilesBlockView.setVisibility(View.GONE);
                            // The saved profile no longer belongs to the user, so it is removed
                            // before the picker opens.
                            sp.edit().remove("currentProfile").apply();

                            // Open MultiProfileActivity for profile selection
                            Intent intent = new Intent(MainActivity.this, MultiProfileActivity.class);
                            intent.putParcelableArrayListExtra("profiles", new ArrayList<>(profiles));
                            intent.putExtra("NO_PROFILE", true);
                            startActivityForResult(intent, 1);

                        } else if (profiles.size() == 1) {
                            // A single server profile replaces the saved one whatever its id.
                            profilesBlockView.setVisibility(View.GONE);
                            Utils.saveCurrentProfile(profiles.get(0), MainActivity.this);
                            updateProfileAvatar();
                            checkPremiumStatus();
                        } else {
                            // An empty server list keeps the saved profile and only hides the
                            // overlay.
                            profilesBlockView.setVisibility(View.GONE);
                        }
                    } else {
                        ((TVIPlayerApp) getApplication()).getFirebaseAnalyticsManager().setUserProperty("statusUtilizador", AnalyticsConstants.UserStatusType.ANONIMO.getLabel());
                        profilesBlockView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<List<MultiProfilesResponse>> call, Throwable t) {
                    Log.e("MainActivity", "Error getting profiles: " + t.getMessage());
                    profilesBlockView.setVisibility(View.GONE);
                    // On a network failure the saved profile is written back, so the user stays on
                    // it while offline.
                    if (finalcurrentprofile != null) {
                        Utils.saveCurrentProfile(finalcurrentprofile, MainActivity.this);
                        updateProfileAvatar();
                        checkPremiumStatus();
                    } else {
                        resetProfile(MainActivity.this);
                    }
                }
            });

        }
        else {
            profilesBlockView.setVisibility(View.GONE);
            checkPremiumStatus();
        }



    }


    /**
     * Registration on start and removal on stop mean the subscribers receive events only while the
     * activity is visible; sticky events posted in between arrive on the next register.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy(){

        // Cancels the requests this screen still has pending in its request queue before the
        // activity goes away.
        getVolleyService().cancelAll();

        Activities.clearActivities();
        super.onDestroy();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Reports each touch to the analytics tracker.
        Tracker.userInteracted();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Focus returns after dialogs and other windows, so the system bar icon style is
            // applied again.
            EdgeToEdgeUtils.setLightSystemBarIcons(getWindow(), false, false);
        }
    }

    /**
     * Every fragment gets the result first, since the activity receives results for requests its
     * fragments start. Request code 1 is then the profile picker.
     */
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);

        // Handle results for all fragments
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, responseCode, data);
                }
            }
        }

        // Profile selection from MultiProfileActivity
        if (requestCode == 1 && responseCode == RESULT_OK && data != null) {
            // The chosen profile is only saved here; the following onResume runs loadProfiles,
            // which validates it against the server, and redraws the avatar.
            MultiProfilesResponse selectedProfile = data.getParcelableExtra("currentProfile");
            if (selectedProfile != null) {
                Utils.saveCurrentProfile(selectedProfile,MainActivity.this);
            }
        }
    }

    /**
     * The sticky event is removed so it is handled once rather than again on every registration.
     */
    @Subscribe(sticky = true)
    public void onCalledCAVEvent(CalledCAVEvent event){

        if (event != null) {
            EventBus.getDefault().removeStickyEvent(event);
        }

        updateProfileAvatar();

    }

    /**
     * Syncs the user's list for the new profile and sets the changed_profile flag in preferences
     * before redrawing the avatar.
     */
    @Subscribe(sticky = true)
    public void onChangedProfileEvent(ChangedProfileEvent event){

        if (event != null) {
            EventBus.getDefault().removeStickyEvent(event);
        }

        Utils.syncMyList(MainActivity.this);

        SharedPreferences.Editor editor = Utils.getPreferences(this).edit();
        editor.putBoolean("changed_profile",true);
        editor.apply();

        updateProfileAvatar();

    }

    /**
     * The layout has to be set first because setupListeners and the consent overlay look up its
     * views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        profilesBlockView = findViewById(R.id.blockViewProfiles);

        if (profilesBlockView != null) {
            // The profile overlay stays up until loadProfiles, run from onResume, settles.
            profilesBlockView.setVisibility(View.VISIBLE);
        }

        setupListeners();
        // Preloads an ad so openSearch can show it when due.
        Publicity.loadInterstitial("hp","hp");

        // Subscribers skip the ad consent flow entirely.
        if(!UserService.isSubscribed()) {
            requestConsent();
        }

        isTabletFull = getResources().getBoolean(R.bool.tablet_full);
        isTablet = isTabletFull || getResources().getBoolean(R.bool.tablet_seven);

        titleText = (TextView) findViewById(R.id.titulo);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {

            // OPEN_MY_LIST is checked independently of the notification extras below.
            if(bundle.getBoolean("OPEN_MY_LIST",false)) {
                openMyList();
            }

            String tipoNotif = bundle.getString("TIPO_NOTIF");
            String idNotif = bundle.getString("ID_NOTIF");
            String programaId = bundle.getString("PROGRAMA_ID");
            String notifId = bundle.getString("NOTIF_ID");
            String notifUrl = bundle.getString("NOTIF_URL");

            // A notification id triggers a fire-and-forget conversion ping; the reply is never
            // read.
            if(notifId != null) {
                // The backend setting applies to this request too.
                OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new BackendUrlInterceptor()).build();
                String url = "https://services.example/notification-producer/v1/conversion?target=android&id=" + notifId;

                Request request = new Request.Builder()
                        .url(url)
                        .build();

                client.newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        // Silently handle failure
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                        // The body is not used; closing the response releases its connection.
                        response.close();
                    }
                });
            }

            // A link takes precedence over typed routing. A failure to open it, such as no app
            // able to view the link, is ignored.
            if(notifUrl != null) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(notifUrl));
                    startActivity(intent);
                } catch (Exception e) {

                }
            }
            else if(tipoNotif != null && idNotif != null) {
                // Three types are recognised; any other value, or a missing id, opens nothing.
                if(tipoNotif.equals("Multimedia")) {
                    openMultimedia(idNotif, programaId);
                } else if(tipoNotif.equals("tv.Programa")) {
                    openProgram(idNotif);
                } else if(tipoNotif.equals("tv.CanalEmissao")) {
                    this.openLiveChannel(idNotif);
                }
            }
        }

        // Runs from onCreate, which the permission launcher registration requires.
        this.requestNotificationPermission();

    }

    /**
     * Each counter increment gives Publicity a chance to show an interstitial if one is due.
     */
    @Override
    @Subscribe
    public void onInterstitialCounterIncremented(InterstitialCounterIncremented payload) {
        Publicity.showInterstitialIfDue(this);
    }

    /**
     * All three action-bar buttons are wrapped the same way. When a personal-area fragment is
     * shown, its unsaved-changes check runs first. A false result means nothing is pending and the
     * action runs at once; a true result leaves the action to the callback.
     */
    private void setupListeners() {
        if (findButton(R.id.buttonMenu) != null) {
            findButton(R.id.buttonMenu).setOnClickListener(v -> {
                // Check for unsaved changes before opening menu
                if (areaPessoalFragment != null) {
                    if (!areaPessoalFragment.handleUnsavedChanges(new AfterChangesListener() {
                        @Override
                        public void afterChanges() {
                            openMenu();
                        }
                    })) {
                        openMenu();
                    }
                } else if (areaPessoalTabletFragment != null) {
                    if (!areaPessoalTabletFragment.checkUnsavedChanges(new AfterChangesListener() {
                        @Override
                        public void afterChanges() {
                            openMenu();
                        }
                    })) {
                        openMenu();
                    }
                } else {
                    openMenu();
                }
            });
        }
        if (findButton(R.id.buttonPesquisar) != null) {
            findButton(R.id.buttonPesquisar).setOnClickListener(v -> {
                // Check for unsaved changes before opening search
                if (areaPessoalFragment != null) {
                    if (!areaPessoalFragment.handleUnsavedChanges(() -> openSearch())) {
                        openSearch();
                    }
                } else if (areaPessoalTabletFragment != null) {
                    if (!areaPessoalTabletFragment.checkUnsavedChanges(() -> openSearch())) {
                        openSearch();
                    }
                } else {
                    openSearch();
                }
            });
        }
        if (findButton(R.id.buttonMenuTV) != null) {
            findButton(R.id.buttonMenuTV).setOnClickListener(v -> {
                // Check for unsaved changes before opening TV menu
                if (areaPessoalFragment != null) {
                    if (!areaPessoalFragment.handleUnsavedChanges(() -> openTvMenu())) {
                        openTvMenu();
                    }
                } else if (areaPessoalTabletFragment != null) {
                    if (!areaPessoalTabletFragment.checkUnsavedChanges(() -> openTvMenu())) {
                        openTvMenu();
                    }
                } else {
                    openTvMenu();
                }
            });
        }
        if (findImageView(R.id.imageViewLogo) != null) {
            findImageView(R.id.imageViewLogo).setOnClickListener(v -> {
                // The logo returns to the Populares section unless that fragment is already in the
                // frame.
                if (!(getSupportFragmentManager().findFragmentById(R.id.frame) instanceof PopularesOuUltimasSmartphone)) {
                    if (mainMenu != null) {
                        mainMenu.selectPopulares();
                    }
                }
            });
        }

        // Apply window insets padding to action bar for edge-to-edge support
        if (findViewById(R.id.myactionbar) != null) {
            // Pads the action bar and the title below the status bar because the window draws edge
            // to edge.
            EdgeToEdgeUtils.applyStatusBarPadding(findViewById(R.id.myactionbar), false);
        }
        if (findViewById(R.id.mainTitle) != null) {
            EdgeToEdgeUtils.applyStatusBarPadding(findViewById(R.id.mainTitle), false);
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);

        // Cast and used without a null check, so the layout must contain button_fotoperfil. It
        // starts hidden; updateProfileAvatar makes it visible again. The click listener set here
        // is replaced in onResume.
        RoundedImageView profileImageView = (RoundedImageView) findViewById(R.id.button_fotoperfil);
        profileImageView.setVisibility(View.GONE);

        Utils.getPreferences(this);

        updateProfileAvatar();
        profileImageView.setOnClickListener(v -> {
            openProfiles();
        });
    }

    /**
     * Requires addMainMenu to have run, since mainMenu is used without a null check.
     */
    public void updateMainMenu() {
        mainMenu.updateProfilePhoto();
    }

    /**
     * Creates a new menu fragment on each call and replaces whatever the container held.
     */
    public void addMainMenu(int container) {
        mainMenu = new MenuPrincipal();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(container, mainMenu);
        ft.commit();
    }

    /**
     * Same as addMainMenu; loadProfiles pushes server profiles into this instance once it exists.
     */
    public void addProfilesMenu(int container) {
        profilesMenu = new MenuProfiles();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(container, profilesMenu);
        ft.commit();
    }

    /**
     * Requires the layout to contain myactionbar; there is no null check.
     */
    public void hideActionBar() {
        findViewById(R.id.myactionbar).setVisibility(View.GONE);
    }

    public void showActionBar() {
        findViewById(R.id.myactionbar).setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing when the layout has no mainTitle view.
     */
    public void setTitleHidden(boolean hidden) {
        if (findViewById(R.id.mainTitle) != null) {
            if (hidden) {
                findViewById(R.id.mainTitle).setVisibility(View.GONE);
            } else {
                findViewById(R.id.mainTitle).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Like updateMainMenu, this needs mainMenu already added.
     */
    public void reloadMainMenu() {
        mainMenu.updateUserName();
    }

    /**
     * Does nothing before the main menu exists; otherwise selects the my-account entry.
     */
    public void closeMainMenu() {
        if(mainMenu != null)
            mainMenu.selectMyAccount();
    }

    /**
     * Clearing the personal-area references stops the menu buttons from running unsaved-changes
     * checks once another fragment is shown. Only one of the two is cleared per call, and its
     * onDestroy is called directly before the replacement.
     */
    public void showFragment2(Fragment fragment) {
        // Clean up personal profile fragments when switching to other fragments
        if (areaPessoalFragment != null) {
            areaPessoalFragment.onDestroy();
            areaPessoalFragment = null;
        } else if (areaPessoalTabletFragment != null) {
            areaPessoalTabletFragment.onDestroy();
            areaPessoalTabletFragment = null;
        }
        
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame, fragment);
        ft.commit();
    }

    /**
     * Keeping the reference turns on the unsaved-changes checks in setupListeners; only the phone
     * fragment is set here.
     */
    public void showAreaPessoal()
    {
        areaPessoalFragment = new AreaPessoalFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame, areaPessoalFragment);
        ft.commit();
    }

    /**
     * Shows the user's list, the same way the list-limit dialog does from this screen.
     */
    public void openMyList() {
        showFragment2(new MyListFragment());
        onSubscriptionReady();
    }

    /**
     * Delegates with fixed flags to the shared program launcher.
     */
    public final void openProgram(String id) {
        Utils.openProgramActivity(this,id,true,false,null);
    }

    /**
     * Access to the video is checked before anything plays.
     */
    public final void openMultimedia(String id, String videoProgramaId) {
        Utils.checkVodAccess(this,id, videoProgramaId, true, false, false);
    }

    /**
     * Shows a blocking, non-cancelable progress dialog and loads the list of live channels. When a
     * channel with the given id is found, it runs the access check for it. The dialog is dismissed
     * on every path: a match, no match, a bad response or a failure.
     */
    public final void openLiveChannel(String id) {

        final ProgressDialog progressDialog = ProgressDialog.show(this, null, "A validar acesso ao conteúdo", true, false);

        APITVIPlayerV2.INSTANCE.loadLives(new Callback<HomePageContentElem>() {
            @Override
            public void onResponse(Call<HomePageContentElem> call, Response<HomePageContentElem> response) {
                if (response.body() != null && response.code() == 200) {

                    HomePageContentElem homePageContentElem = response.body();

                    // The elems field is parsed again as a list of LiveItem with a TypeToken.
                    List<LiveItem> channels = new GsonBuilder().create().fromJson(homePageContentElem.getElems(), new TypeToken<List<LiveItem>>(){}.getType());

                    for (LiveItem channel : channels) {
                        if (channel.getId().equals(id)) {

                            progressDialog.dismiss();
                            Utils.checkAccess(MainActivity.this,channel.getId());
                            return;
                        }
                    }
                }
                // No matching channel or a non-200 reply just closes the dialog.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<HomePageContentElem> call, Throwable t) {
                progressDialog.dismiss();
            }
        });
    }


    /**
     * Sends a subscription log entry to the backend only for a user with a non-empty id. The
     * message is prefixed with "(v " plus the app's version name plus ") ", which is empty when
     * the lookup fails, and is sent with the purchase token and a formatted timestamp. The reply
     * and any failure are ignored.
     */
    public final void logSubscriptionEvent(String messageType) {

        String purchasetokenvar = "";
        if(purchaseToken != null)
            purchasetokenvar = purchaseToken;

        User user = UserService.getCurrentUser();

        String userId = "";

        if(user != null)
            userId = user.getId();

        if(userId != null && !userId.isEmpty()) {

            SharedPreferences sp = Utils.getPreferences(this);

            String accessToken = sp.getString("accessToken", "");

            // The pattern writes Z as literal text; the time itself is formatted in the device's
            // default time zone.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            Date now = new Date();

            String version = "";

            try {
                version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            } catch(Exception e) {

            }

            LogUserSubscription body = new LogUserSubscription(userId, "(v " + version + ") " + messageType, purchasetokenvar, formatter.format(now));

            APIClient.INSTANCE.createUserSubscriptionLog2(accessToken, body, new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        }



    }

    /**
     * Creates a backend subscription for the first pending purchase's first product, or with a
     * null product id when there is none. When the reply carries a non-empty id, it goes straight
     * to confirmUserSubscription3.
     */
    public final void createUserSubscription2() {

        logSubscriptionEvent("MAIN 5_1 createUserSubscription() currentUser != null = " + (user != null) );

        if (user != null) {

            SharedPreferences sp = Utils.getPreferences(this);

            String accessToken = sp.getString("accessToken", "");

            ProductSubscription pre = new ProductSubscription();
            // Each check guards the next: an empty list, a null first purchase or an empty product
            // list all give null.
            pre.setSubscriptionId(pendingPurchases != null && !pendingPurchases.isEmpty() && pendingPurchases.get(0) != null && !pendingPurchases.get(0).getProducts().isEmpty() ? pendingPurchases.get(0).getProducts().get(0) : null);
            pre.setUserId(user.getId());

            APIClient.INSTANCE.createProductSubscription2(accessToken, pre, new Callback<UserSubscriptionResponseModel>() {
                @Override
                public void onResponse(Call<UserSubscriptionResponseModel> call, Response<UserSubscriptionResponseModel> response) {

                    logSubscriptionEvent("MAIN 5_2 createProductSubscription onResponse response.isSuccessful() = " + response.isSuccessful() + " _ response.code() = " + response.code());

                    if (response.isSuccessful() && response.body() != null && response.body().getId() != null && !response.body().getId().isEmpty()) {

                        logSubscriptionEvent("MAIN 5_3 createProductSubscription onResponse response.body().getId() = " + response.body().getId());

                        String subscriptionId = response.body().getId();
                        confirmUserSubscription3(false, subscriptionId);
                    } else {
                        logSubscriptionEvent("MAIN 5_3 createProductSubscription onResponse body null? = " + response.body());
                    }
                }

                @Override
                public void onFailure(Call<UserSubscriptionResponseModel> call, Throwable t) {

                    logSubscriptionEvent("MAIN 5_2 createProductSubscription onFailure - " + t.getMessage());
                }
            });
        }

    }

    /**
     * Sends the first pending purchase's product and token to the backend under the given
     * subscription id. It does nothing without a user, an id or a non-empty pending list. The
     * inactive argument is not read here.
     */
    public final void confirmUserSubscription3(boolean inactive,String subscriptionId) {

        logSubscriptionEvent("MAIN 4_1 confirmUserSubscription()");

        if (user != null && subscriptionId != null && pendingPurchases!= null && !pendingPurchases.isEmpty()) {

            final SharedPreferences sp = Utils.getPreferences(this);

            String accessToken = sp.getString("accessToken", "");

            String token = pendingPurchases.get(0).getPurchaseToken();
            // Kept so that later log entries carry the token being confirmed.
            purchaseToken = token;
            // An empty string is sent when the purchase lists no product.
            String product = pendingPurchases.get(0) != null && pendingPurchases.get(0).getProducts() != null && !pendingPurchases.get(0).getProducts().isEmpty() ? pendingPurchases.get(0).getProducts().get(0) : "";
            GoogleSubscription enviar = new GoogleSubscription(product,token);

            logSubscriptionEvent("MAIN 4_2 confirmUserSubscription() subscriptionId = " + subscriptionId + " _ token = " + token + " _  sku = " + product);

            APIClient.INSTANCE.confirmUserSubscription2(subscriptionId, accessToken, enviar, new Callback<UserSubscriptionResponseModel>() {
                @Override
                public void onResponse(Call<UserSubscriptionResponseModel> call, Response<UserSubscriptionResponseModel> response) {

                    logSubscriptionEvent("MAIN 4_3 confirmUserSubscription onResponse response.isSuccessful() = " + response.isSuccessful() + " _ response.code() = " + response.code());

                    // Only a successful confirmation leads to acknowledging the purchases;
                    // failures are only logged.
                    if (response.isSuccessful()) {

                        for(Purchase p: pendingPurchases) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(p.getPurchaseToken()).build();

                            // Each pending purchase is acknowledged, not just the first one sent
                            // to the backend; acknowledgement results are ignored.
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                                }
                            });

                            // Runs once per purchase, but the first call records the check time,
                            // so with a current user the later calls inside the interval return at
                            // once.
                            checkPremiumStatus();
                        }


                        // A new empty list, so later confirmations do nothing until the next
                        // billing query fills it.
                        pendingPurchases = new ArrayList<>();

                    }
                }

                @Override
                public void onFailure(Call<UserSubscriptionResponseModel> call, Throwable t) {

                    logSubscriptionEvent("MAIN 4_3 confirmUserSubscription onFailure = " + t.getMessage());

                }
            });

        }
    }

    /**
     * Renews both tokens, reloads the user and then runs loadUserSubscriptions. A failed refresh,
     * an error reply or a failed user request logs the user out. An unsuccessful user reply still
     * continues with the user read from UserService.
     */
    public final void refreshSession() {

        // Taken from UserService first, so a missing current user stops the chain here.
        user = UserService.getCurrentUser(); // Update local user object

        // Update user
        if (user != null ) {

            final SharedPreferences sp = Utils.getPreferences(this);

            String refreshToken = sp.getString("refreshToken", "");

            AuthAPIClient.INSTANCE.refreshToken2(refreshToken,new Callback<LoginResponseModel>() {

                @Override
                public void onFailure(Call<LoginResponseModel> call, Throwable t) {
                    logSubscriptionEvent("MAIN 9_1 APIClient.INSTANCE.refreshToken onFailure - " + t.getMessage());

                    UserService.logout(MainActivity.this);
                }

                @Override
                public void onResponse(Call<LoginResponseModel> call, Response<LoginResponseModel> response) {


                    if (response.isSuccessful()) {
                        LoginResponseModel t = response.body();
                        if (t != null && !t.isError()) {
                            // Written synchronously because getUser2 and the subscription calls
                            // read the new token at once.
                            sp.edit().putString("accessToken", t.getAccessToken()).putString("refreshToken", t.getRefreshToken()).commit();

                            APIClient.INSTANCE.getUser2(t.getAccessToken(), new Callback<User>() {
                                @Override
                                public void onResponse(Call<User> call, Response<User> response) {

                                    if (response.isSuccessful()) {

                                        user = response.body();

                                        UserService.updateUser(user);

                                    }

                                    // Runs after both a successful and an unsuccessful user reply.
                                    loadUserSubscriptions();

                                }

                                @Override
                                public void onFailure(Call<User> call, Throwable t) {


                                    UserService.logout(MainActivity.this);


                                }
                            });
                        }
                        else {
                            UserService.logout(MainActivity.this);
                        }
                    }
                    else {
                        UserService.logout(MainActivity.this);
                    }
                }
            });
        }

    }

    /**
     * Marks the status anonymous, stores a blank profile object instead of removing the key, hides
     * the profile overlay and redraws the avatar.
     */
    public final void resetProfile(Context c) {

        ((TVIPlayerApp)getApplication()).getFirebaseAnalyticsManager().setUserProperty("statusUtilizador",AnalyticsConstants.UserStatusType.ANONIMO.getLabel());
        Utils.saveCurrentProfile(new MultiProfilesResponse(), c);
        profilesBlockView.setVisibility(View.GONE);
        MainActivity.this.updateProfileAvatar();

    }

    /**
     * Posts UserInfoUpdateEvent first, even when the avatar view is missing. It then resets the
     * button to the empty icon and lays out the action bar. With a saved profile it draws a 32 dp
     * circular avatar loaded by Glide; otherwise it shows a 24 dp plain icon.
     */
    public final void updateProfileAvatar() {

        EventBus.getDefault().post(new UserInfoUpdateEvent());
        RoundedImageView profileImageView = (RoundedImageView) findViewById(R.id.button_fotoperfil);
        if (profileImageView == null) {
            return;
        }

        // Always show the profile button
        profileImageView.setVisibility(View.VISIBLE);


        // Always set a default profile icon first to prevent resetting
        profileImageView.setImageResource(R.drawable.empty_profile);

        SharedPreferences sp = Utils.getPreferences(this);

        String currentprofilestring = sp.getString("currentProfile", "");

        MultiProfilesResponse profile = null;

        if(!currentprofilestring.isEmpty()) {
            // Decodes the same JSON that loadProfiles reads; an empty string means no profile.
            profile = new Gson().fromJson(currentprofilestring, MultiProfilesResponse.class);
        }

        ViewGroup.LayoutParams layoutParams = profileImageView.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) layoutParams;

            rlParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // Margins are raw pixels, not dp: 16 px to the right.
            rlParams.setMargins(0, 0, 16, 0); // Minimal margin

            profileImageView.setLayoutParams(rlParams);
        }

        // Adjust pesquisa button position
        Button pesquisaButton = (Button) findViewById(R.id.buttonPesquisar);
        if (pesquisaButton != null) {
            // The cast assumes the search button sits in a RelativeLayout.
            RelativeLayout.LayoutParams pesquisaParams = (RelativeLayout.LayoutParams) pesquisaButton.getLayoutParams();
            // The search button is anchored to the left of the avatar instead of the parent's
            // right edge, so the two never overlap.
            pesquisaParams.addRule(RelativeLayout.LEFT_OF, R.id.button_fotoperfil);
            pesquisaParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            pesquisaParams.setMargins(0, 0, 16, 0);
            pesquisaButton.setLayoutParams(pesquisaParams);
        }

        // Glide rejects a destroyed activity, so the image load is skipped after destruction.
        if (profile != null && !isDestroyed()) {

            int sizeInDp = 32;
            ViewGroup.LayoutParams params = profileImageView.getLayoutParams();
            // At density 2.0, 32 dp gives 64 px and the corner radius below is 32 px, a full
            // circle.
            int sizeInPixels = (int) (sizeInDp * getResources().getDisplayMetrics().density);
            params.width = sizeInPixels;
            params.height = sizeInPixels;
            profileImageView.setLayoutParams(params);

            profileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            profileImageView.setCornerRadius(sizeInPixels / 2.0f);
            profileImageView.setBorderWidth(0f);
            profileImageView.mutateBackground(true);
            profileImageView.setOval(true);
            profileImageView.setBackgroundResource(R.drawable.cinza_preto);
            profileImageView.setPadding(0, 0, 0, 0);

            // Load profile image
            Glide.with(this)
                    .load("http://cdn.example/img/avatar/" + profile.getAvatar() + ".png")
                    .circleCrop()
                    .placeholder(R.drawable.default_profile_image)
                    .into(profileImageView);
        } else {
            int sizeInDp = 24;
            ViewGroup.LayoutParams params = profileImageView.getLayoutParams();
            // At density 2.0, 24 dp gives 48 px, and the padding below is 2 raw pixels.
            int sizeInPixels = (int) (sizeInDp * getResources().getDisplayMetrics().density);
            params.width = sizeInPixels;
            params.height = sizeInPixels;
            profileImageView.setLayoutParams(params);

            profileImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            profileImageView.setCornerRadius(0f);
            profileImageView.setBorderWidth(0f);
            profileImageView.setOval(false);
            profileImageView.setBackground(null);
            profileImageView.setPadding(2, 2, 2, 2);
        }

    }

    /**
     * Every call counts toward the ad counter. When an interstitial is due and ready, search opens
     * only after the ad is dismissed or fails to show. In every other case it opens at once, and a
     * failed ad load is retried.
     */
    public final void openSearch() {

        final Intent searchIntent = new Intent(this, PesquisaSmartphone.class);

        Publicity.incrementAdCounter();
        
        if (Publicity.shouldShowInterstitial(this)) {
            InterstitialAd interstitialAd = Publicity.getInterstitialIfReady();

            if (interstitialAd != null) {

                if (Publicity.isInterstitialReady()) {

                    // The callback is set before showing, so search opens on dismissal or on a
                    // show failure.
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            
                            // Open search after ad is dismissed
                            startActivity(searchIntent);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError error) {
                            super.onAdFailedToShowFullScreenContent(error);
                            
                            // Open search even if ad fails to show
                            startActivity(searchIntent);
                        }

                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();
                            // An ad impression marks the next screen for suppression in the
                            // analytics manager.
                            TVIPlayerApp.getInstance().getAnalyticsManager().suppressNextScreen();
                        }
                    });

                    // Show interstitial
                    Publicity.showInterstitial(this);
                    // The counter restarts only when an ad was actually shown.
                    Publicity.resetAdCounter();

                    // Load new interstitial AFTER showing the current one
                    Publicity.loadInterstitial("hp","hp");
                } else {
                    // Ad not ready: reload it if loading failed and open search

                    if (Publicity.isAdLoadFailed()) {
                        Publicity.loadInterstitial("hp","hp");
                    }
                    
                    // Open search activity
                    startActivity(searchIntent);
                }
            }
            else {
                // Open search activity
                startActivity(searchIntent);
            }
        }
        else {
            // Open search activity
            startActivity(searchIntent);
        }
    }

    /**
     * Runs only for non-subscribers and needs consentInformation from requestConsent. It covers
     * the screen while the form loads when consent is forced or not stored. The form is shown when
     * forced or when the status is REQUIRED, and on dismissal the method runs again with force
     * off. When the status is OBTAINED it stores the consent, starts billing and posts
     * ConsentReceivedEvent.
     */
    public void showConsentForm(boolean forceConsent) {

        boolean consent = false;

        SharedPreferences sp = Utils.getPreferences(this);

        if (sp != null) {
            consent = sp.getBoolean("consent", false);
        }

        if(!UserService.isSubscribed()) {

            if(forceConsent || !consent) {
                blockView = findViewById(R.id.blockView);
                if (blockView != null) {
                    blockView.setVisibility(View.VISIBLE);
                }
            }

            UserMessagingPlatform.loadConsentForm(this,
                    consentForm -> {

                        if (blockView != null) {
                            blockView.setVisibility(View.GONE);
                        }
                        // A forced call shows the form even when consent was already obtained.
                        if (forceConsent || consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {

                            consentForm.show(this,
                                    new ConsentForm.OnConsentFormDismissedListener(){
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {
                                            // Consent form dismissed, check status and proceed
                                            showConsentForm(false);
                                        }
                                    }
                            );

                        }
                        else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {

                            // Consent already obtained, proceed with functionality
                            SharedPreferences.Editor editor = Utils.getPreferences(this).edit();
                            // Resetting consentDate here starts a new three-month validity window
                            // for requestConsent.
                            editor.putLong("consentDate",new Date().getTime());
                            editor.putBoolean("consent",true);
                            editor.commit();

                            startBillingCheck();
                            EventBus.getDefault().post(new ConsentReceivedEvent());
                        }
                    },
                    formError -> {

                        // A load error only removes the overlay; consent stays unstored and is
                        // requested again on the next launch.
                        if (blockView != null) {
                            blockView.setVisibility(View.GONE);
                        }

                    }
            );

        }
    }

    /**
     * Treats stored consent as valid for three months. Consent stored four months ago is at or
     * before the cutoff, so it expires: the date is reset to now, consent is set false, and the
     * form is forced. On the next launch that fresh date is no longer expired, so an OBTAINED
     * status is accepted without the form.
     */
    public void requestConsent() {

        boolean consent = false; // User consent
        boolean consentexpired = false;

        // Create a ConsentRequestParameters object.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);

        SharedPreferences sp = Utils.getPreferences(this);

        long consentdate = -1;

        if (sp != null) {
            consent = sp.getBoolean("consent", false);
            consentdate = sp.getLong("consentDate",-1);
        }

        //VALIDITY CHECK

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());


        long todayinmillis = calendar.getTimeInMillis();

        // Calendar subtracts whole months, so the cutoff is the same day three months back.
        calendar.add(Calendar.MONTH, -3);

        long threemonthsinmillis = calendar.getTimeInMillis();

        // -1 means no consent was ever stored, which is handled like an expired one.
        if (consentdate == -1 || consentdate <= threemonthsinmillis) {

            // set consent to false, so a new one will be requested
            consent = false;
            consentexpired = true;

            if (sp != null) {
                sp.edit().putLong("consentDate",todayinmillis).putBoolean("consent",consent).commit();
            }
        }

        // Stored consent that is valid skips both blocks below.
        if(!consent) {

            // Not expired and already obtained: ads may be requested now
            if (!consentexpired && consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {

                blockView = findViewById(R.id.blockView);
                if(blockView != null)
                    blockView.setVisibility(View.GONE);

                if(sp != null) {

                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("consent", true);
                    editor.putLong("consentDate", new Date().getTime());
                    editor.commit();
                }

                consent = true;
                startBillingCheck();
                // Fire an event so these APIs are refreshed on
                // consent change
                EventBus.getDefault().post(new ConsentReceivedEvent());

            } else {
                // Otherwise the overlay stays up until the consent update completes.
                blockView = findViewById(R.id.blockView);
                if(blockView != null)
                    blockView.setVisibility(View.VISIBLE);
            }

        }

        // consent is true here if the status was accepted just above, so the update request runs
        // only while consent is still missing.
        if (!consent) {

            final boolean forceConsent = consentexpired;

            consentInformation.requestConsentInfoUpdate(
                    this,
                    params,
                    () -> {

                        // A forced run ignores a stored OBTAINED status, so the user is asked
                        // again.
                        if (!forceConsent && consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {

                            // Consent already obtained, proceed with functionality
                            SharedPreferences.Editor editor = Utils.getPreferences(this).edit();
                            editor.putLong("consentDate",new Date().getTime());
                            editor.putBoolean("consent",true);
                            editor.commit();

                            startBillingCheck();
                            EventBus.getDefault().post(new ConsentReceivedEvent());
                        }

                        if(blockView != null)
                            blockView.setVisibility(View.GONE);

                        // The form is offered whenever one is available; showConsentForm then
                        // decides from the status and the force flag.
                        if (consentInformation.isConsentFormAvailable()) {

                            showConsentForm(forceConsent);

                        }

                    },
                    formError -> {

                        // Consent gathering failed.
                        if(blockView != null)
                            blockView.setVisibility(View.GONE);
                    });
        }
    }

    /**
     * Called after consent is obtained; billing needs Play services, the same as in onResume.
     */
    public final void startBillingCheck() {


        // ver se temos Play Services instalados...
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if(result == ConnectionResult.SUCCESS) {

            initBillingClient();
        }

    }


    /**
     * Asks for notification permission only on Android 13 and later, and at most once. The shown
     * flag is stored as soon as the prompt launches, whatever the user answers, and the result is
     * ignored. It must run during onCreate, since registering a result launcher fails once the
     * activity has started.
     */
    public void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int permissionCheck = ContextCompat.checkSelfPermission(
                    this,
                    android.Manifest.permission.POST_NOTIFICATIONS);

            SharedPreferences sp = Utils.getPreferences(this);

            boolean shownAlready = sp.getBoolean("isPushConsentShown", false);


            // A granted permission or an earlier prompt both skip the request.
            if (permissionCheck == PackageManager.PERMISSION_GRANTED || shownAlready) {

                // do nothing
            }
            else {

                ActivityResultLauncher<String> requestPermissionLauncher =
                        registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {

                        });


                requestPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);


                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("isPushConsentShown",true);
                editor.apply();
            }
        }
    }


}
