/*
 * Runs the in-app subscription store screen: it loads a web page, shows three plan buttons with
 * their prices, and drives one subscribe/cancel button. When the view is created, Play Billing
 * connects, loads the three products, then refreshes the session; that path goes through
 * queryActivePurchases and fetchUserSubscriptions, and either shows the current plan, finishes a
 * pending purchase, or falls back to refreshSubscriptionState. A purchase runs from a plan button
 * through the country check and the creation of a backend subscription record into the billing
 * flow, then onPurchasesUpdated and consumePurchase. Shared fields such as user, purchases,
 * purchaseToken, currentSubscriptionId and progressDialog carry state between these asynchronous
 * callbacks, and each step is logged to the backend.
 */
package pt.iol.tviplayer.android.store;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.chartbeat.androidsdk.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import pt.iol.iolservice2.android.UserService;
import pt.iol.iolservice2.android.model.User;
import pt.iol.iolservice2.android.model.store.GoogleSubscription;
import pt.iol.iolservice2.android.model.store.LogUserSubscription;
import pt.iol.iolservice2.android.model.store.ProductSubscription;
import pt.iol.iolservice2.android.retrofit.client.APIClient;
import pt.iol.iolservice2.android.retrofit.client.AuthAPIClient;
import pt.iol.iolservice2.android.retrofit.models.responses.LoginResponseModel;
import pt.iol.iolservice2.android.retrofit.models.responses.UserSubscriptionResponseModel;
import pt.iol.tviplayer.android.LoginActivity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.TVIPlayerApp;
import pt.iol.tviplayer.android.analytics.AnalyticsConstants;
import pt.iol.tviplayer.android.analytics.AnalyticsManager;
import pt.iol.tviplayer.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tviplayer.android.utils.CancelSubscriptionDialog;
import pt.iol.tviplayer.android.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment passes itself as three listeners: the purchases-updated listener given to the
 * billing client builder, the connection listener given to startConnection, and the listener for
 * the product details query. So onPurchasesUpdated,
 * onBillingSetupFinished/onBillingServiceDisconnected and onProductDetailsResponse are the billing
 * entry points.
 */
public class StoreFragmentTablet extends Fragment implements PurchasesUpdatedListener, BillingClientStateListener, ProductDetailsResponseListener {

    public AnalyticsManager analyticsManager;

    /**
     * Starts as the user cached in UserService and is replaced by the user fetched after a token
     * refresh. In refreshSubscriptionState, a null value selects the login prompt instead of the
     * backend subscription check.
     */
    public User user;

    public View rootView;
    /**
     * Stays null when Play services are unavailable or when the builder throws. Most billing paths
     * check for null and either skip their work or fall back to fetchUserSubscriptions(false).
     */
    public BillingClient billingClient;
    /**
     * One shared progress dialog. Several paths create a new one and overwrite this reference, and
     * many callbacks dismiss whatever the field holds at that moment, so only the most recently
     * created dialog can be dismissed through it.
     */
    public ProgressDialog progressDialog;
    /**
     * Subscription purchases that are PURCHASED but not yet acknowledged, collected by
     * queryActivePurchases. confirmUserSubscription and createUserSubscription read only element
     * 0, and the list is replaced with an empty one after a successful confirmation.
     */
    public List<Purchase> purchases = new ArrayList<>();
    /**
     * Id of the backend subscription record created before the billing flow is launched.
     * consumePurchase confirms a purchase only when it is non-null, and onPurchasesUpdated asks
     * the backend to abort this record when the flow does not end with OK.
     */
    public String currentSubscriptionId;
    /**
     * Purchase token attached to every backend log entry (null is logged as an empty string). It
     * is set from the first pending purchase or from the purchase being consumed, and set to an
     * empty string by updateSubscriptionUi.
     */
    public String purchaseToken = null;
    public Typeface typeface;

    public TextView selectPlanTitle;
    public TextView selectPlanDescription;

    public TextView recommendedLabel;

    public TextView yearlyTitle;
    public TextView yearlyPrice;
    public TextView yearlyOldPrice;
    public TextView yearlyPromo;
    public TextView yearlyButtonText;

    public TextView quarterlyTitle;
    public TextView quarterlyPrice;
    public TextView quarterlyOldPrice;
    public TextView quarterlyButtonText;

    public TextView monthlyTitle;
    public TextView monthlyPrice;
    public TextView monthlyButtonText;

    public RelativeLayout subscribeButtonLayout;
    public TextView subscribeButton;

    /**
     * Set by fetchUserSubscriptions when any returned subscription was paid by APPLE_PAY.
     * updateSubscriptionUi then hides the subscribe button entirely instead of offering
     * cancellation.
     */
    public boolean isApplePay = false;

    public WebView webView;

    /**
     * The three product details are filled only by onProductDetailsResponse.
     * checkUserSubscriptions reads them for displayed prices (with fixed text when null), and
     * checkUserAllowSubscription picks one of them to launch the billing flow.
     */
    public ProductDetails yearlyProductDetails;
    public ProductDetails quarterlyProductDetails;
    public ProductDetails monthlyProductDetails;

    public ScrollView plansScrollView;

    public RelativeLayout yearlyButton;
    public RelativeLayout quarterlyButton;
    public RelativeLayout monthlyButton;

    /**
     * Entry point of the load flow after billing setup, or directly when Play services are
     * missing. With no cached user it goes straight to refreshSubscriptionState, which shows the
     * login prompt. Otherwise it exchanges the stored refresh token for new tokens, fetches the
     * user and continues to queryActivePurchases. Any token refresh failure logs the user out and
     * goes to refreshSubscriptionState.
     */
    private void refreshUserSession() {
        // Recover cached user
        user = UserService.getCurrentUser();
        if (user == null) {
            refreshSubscriptionState();
        } else {
            if (getContext() != null) {
                SharedPreferences preferences = Utils.getPreferences(getContext());
                String refreshToken = preferences.getString("refreshToken","");
                // The refresh token is read with an empty-string default, so a missing token is
                // still sent and is handled by the refresh response or failure branch below.
                AuthAPIClient.INSTANCE.refreshToken(refreshToken, new Callback<LoginResponseModel>() {
                    @Override
                    public void onResponse(Call<LoginResponseModel> call, Response<LoginResponseModel> response) {
                        if (response.isSuccessful()) {
                            LoginResponseModel loginResponseModel = response.body();
                            // A successful HTTP response can still carry an error flag or no body;
                            // both are treated like a failed refresh.
                            if (loginResponseModel == null || loginResponseModel.isError()) {
                                UserService.logout(getContext());
                                refreshSubscriptionState();
                            } else {
                                // Both tokens are written with commit, which writes synchronously,
                                // so later steps that read "accessToken" from preferences, such as
                                // fetchUserSubscriptions and logSubscriptionEvent, see the new
                                // value.
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("accessToken", loginResponseModel.getAccessToken());
                                editor.putString("refreshToken", loginResponseModel.getRefreshToken());
                                editor.commit();
                                APIClient.INSTANCE.getUser(loginResponseModel.getAccessToken(), new Callback<User>() {
                                    @Override
                                    public void onResponse(Call<User> call, Response<User> response) {
                                        // When the user fetch is unsuccessful, the field keeps the
                                        // cached user, and the flow still continues to
                                        // queryActivePurchases.
                                        if (response.isSuccessful()) {
                                            User user = response.body();
                                            StoreFragmentTablet.this.user = user;
                                        }
                                        queryActivePurchases();
                                    }

                                    @Override
                                    public void onFailure(Call<User> call, Throwable t) {
                                        UserService.logout(getContext());
                                        refreshSubscriptionState();
                                    }
                                });
                            }
                        } else {
                            UserService.logout(getContext());
                            refreshSubscriptionState();
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginResponseModel> call, Throwable t) {
                        UserService.logout(getContext());
                        refreshSubscriptionState();
                    }
                });
            }
        }
    }

    /**
     * Loads the user's backend subscriptions and decides the next step. The flag says whether Play
     * holds paid but unacknowledged purchases. Without the flag, an active plan is shown and
     * anything else goes to refreshSubscriptionState. With the flag and no active plan, a CREATED
     * record is confirmed, or a new record is created first. For example, the list [ACTIVE paid by
     * GOOGLE_PAY, CREATED with null payBy] with the flag set shows the active plan and does not
     * confirm the CREATED one.
     */
    private void fetchUserSubscriptions(boolean isPendingGooglePlaySubscription) {
        if (getContext() != null) {
            SharedPreferences preferences = Utils.getPreferences(getContext());
            String accessToken = preferences.getString("accessToken","");
            APIClient.INSTANCE.getUserSubscriptions(accessToken, user.getId(), new Callback<List<GoogleSubscription>>() {
                @Override
                public void onResponse(Call<List<GoogleSubscription>> call, Response<List<GoogleSubscription>> response) {
                    logSubscriptionEvent("2_3 APIClient.INSTANCE.getUserSubscriptions onResponse - response.isSuccessful() = " + response.isSuccessful() + " _ response.body() != null = " + (response.body() != null) + " _ response.code() = " + response.code() );
                    if (response.isSuccessful() && response.body() != null) {
                        // Reset before scanning so that a value from an earlier call cannot carry
                        // over into this result.
                        isApplePay = false;
                        // An empty list still reaches the decision below, with both candidates
                        // null. Only the web page is reloaded here, without a refresh token.
                        if (response.body().isEmpty()) {
                            webView.loadUrl("https://streaming.example/app/subscricao?app=ANDROID");
                        }
                        GoogleSubscription activeSubscription = null;
                        GoogleSubscription pendingSubscription = null;
                        for (GoogleSubscription subscription : response.body()) {
                            if (subscription != null) {
                                // Once any subscription is APPLE_PAY the flag stays true for the
                                // rest of the loop; later entries cannot clear it.
                                if (!isApplePay) {
                                    isApplePay = "APPLE_PAY".equals(subscription.getPayBy());
                                }
                                // SUSPENDED counts as active. When several entries match, the last
                                // one in the list wins, and its status alone decides the CANCELLED
                                // button state.
                                if (subscription.isActive() || "SUSPENDED".equals(subscription.getStatus())) {
                                    activeSubscription = subscription;
                                } else if ("CREATED".equals(subscription.getStatus())) {
                                    // Only CREATED records with a null, empty or GOOGLE_PAY
                                    // payment method are candidates for confirmation; CREATED
                                    // records paid by other methods are ignored. Again the last
                                    // match wins.
                                    if (subscription.getPayBy() == null || (subscription.getPayBy() != null && subscription.getPayBy().isEmpty())|| (subscription.getPayBy() != null && "GOOGLE_PAY".equals(subscription.getPayBy()))) {
                                        pendingSubscription = subscription;
                                    }
                                }
                            }
                        }
                        logSubscriptionEvent("2_4 isApplePay = " + isApplePay +  " _ activeSubscription = " + (activeSubscription != null) + " _ createdSubscription = " + (pendingSubscription != null));

                        // No unacknowledged paid Google Play purchases
                        if (!isPendingGooglePlaySubscription) {
                            // Check if user has an active plan
                            if (activeSubscription != null) {
                                // The second argument is true only for the exact status
                                // "CANCELLED", which shows the disabled cancelled label instead of
                                // a cancel button.
                                updateSubscriptionUi(isApplePay,"CANCELLED".equals(activeSubscription.getStatus()));
                            }
                            // No active plan
                            else {
                                refreshSubscriptionState();
                            }
                        }
                        // There are unacknowledged paid Google Play purchases
                        else {
                            // No active plan: confirm the created subscription or create a new one
                            if (activeSubscription == null) {
                                // Reuses a record left in CREATED state instead of creating a
                                // duplicate. The confirmation uses the first entry of the
                                // purchases list.
                                if (pendingSubscription != null) {
                                    confirmUserSubscription(false, pendingSubscription.getId());
                                } else {
                                    createUserSubscription();
                                }
                            }
                            // There is already an active plan
                            else {
                                updateSubscriptionUi(isApplePay,"CANCELLED".equals(activeSubscription.getStatus()));
                            }
                        }
                    } else {
                        // An unsuccessful response or an empty body falls back the same way as a
                        // network failure.
                        refreshSubscriptionState();
                    }
                }

                @Override
                public void onFailure(Call<List<GoogleSubscription>> call, Throwable t) {
                    logSubscriptionEvent("2_3 APIClient.INSTANCE.getUserSubscriptions onFailure - " + t.getMessage());
                    refreshSubscriptionState();
                }
            });
        } else {
            // Without a context no request is sent. refreshSubscriptionState itself does nothing
            // when the fragment is detached.
            refreshSubscriptionState();
        }
    }

    /**
     * Rebuilds the purchases list from Play and passes fetchUserSubscriptions whether it is
     * non-empty. If the query result is not OK, the list stays empty and the flow continues as if
     * there were no pending purchases. With no billing client the flag is always false.
     */
    private void queryActivePurchases() {
        if (billingClient != null) {
            // A new list is assigned before the query, so entries from an earlier call are dropped
            // even if this query fails.
            purchases = new ArrayList<>();
            QueryPurchasesParams queryPurchasesParams =
                    QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build();
            billingClient.queryPurchasesAsync(
                    queryPurchasesParams,
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                for (Purchase purchase : list) {
                                    // Only purchases that are paid (PURCHASED) and still
                                    // unacknowledged count. PENDING purchases and purchases
                                    // already acknowledged are skipped.
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                                        purchases.add(purchase);
                                    }
                                }
                            }
                            if (purchases != null && !purchases.isEmpty()) {
                                // Only the first pending purchase's token is kept, for logging. It
                                // matches the purchase that confirmUserSubscription and
                                // createUserSubscription read.
                                purchaseToken = purchases.get(0).getPurchaseToken();
                            }
                            logSubscriptionEvent("1_2 notConfirmedPaidSubscriptions.size() = " + purchases.size());
                            // If there are pending purchases with payment done, confirm them with the backend
                            fetchUserSubscriptions(!purchases.isEmpty());
                        }
                    }
            );
        } else {
            fetchUserSubscriptions( false);
        }
    }

    /**
     * Asks the backend whether the user is active or suspended and records the answer in
     * UserService. True shows the subscribed UI. False fills the plan prices and enables the
     * select-plan button. The progress dialog created here is dismissed only in the response
     * branch while the fragment is attached.
     */
    private void checkUserSubscriptions() {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Aguarde...");
        progressDialog.show();
        if (getContext() != null) {
            SharedPreferences preferences = Utils.getPreferences(getContext());
            String accessToken = preferences.getString("accessToken","");
            preferences.edit().putLong("lastPremiumCheckedTs", new Date().getTime());
                // Reads user.getId(), so callers must have a non-null user;
                // refreshSubscriptionState calls this only in that case.
                APIClient.INSTANCE.checkIfActiveOrSuspended(user.getId(), accessToken, new Callback<Boolean>() {
                    @Override
                    public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                        if (isAdded() && getContext() != null) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            if (response.isSuccessful() && response.body() != null) {
                                // The subscribed flag is stored before the UI branch, whichever
                                // way the answer goes.
                                UserService.setSubscribed(response.body());
                                if (response.body()) {
                                    updateSubscriptionUi(isApplePay, false);
                                } else {
                                    // UI changes are posted to the activity's UI thread because
                                    // this runs inside a network callback.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            subscribeButtonLayout.setVisibility(View.VISIBLE);

                                            // The currency of the monthly product's last pricing
                                            // phase decides, for all three prices, whether dots
                                            // become commas. It defaults to EUR when the monthly
                                            // details are missing.
                                            String currencyCode = "EUR";
                                            if (monthlyProductDetails != null) {
                                                currencyCode = getLastPricingPhase(monthlyProductDetails).getPriceCurrencyCode();
                                            }

                                            if (yearlyProductDetails != null) {
                                                String yearlyPriceText = getLastPricingPhase(yearlyProductDetails).getFormattedPrice();
                                                // replace swaps every dot, not just the decimal one.
                                                // For example, a formatted price "€4.99" with
                                                // currency EUR becomes "€4,99"; with any other
                                                // currency the text is shown unchanged.
                                                if (yearlyPriceText.contains(".") && currencyCode.equals("EUR")) {
                                                    yearlyPriceText = yearlyPriceText.replace(".", ",");
                                                }

                                                yearlyPrice.setText(yearlyPriceText);
                                            } else {
                                                // Fixed display text used only when the product
                                                // details were not loaded.
                                                yearlyPrice.setText("42,99€");
                                            }

                                            // The struck-through old price is fixed text, not read
                                            // from the billing product. OR-ing the flag keeps the
                                            // view's existing paint flags.
                                            yearlyOldPrice.setText("59,88€");
                                            yearlyOldPrice.setPaintFlags(yearlyOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                                            if (quarterlyProductDetails != null) {
                                                String quarterlyPriceText = getLastPricingPhase(quarterlyProductDetails).getFormattedPrice();
                                                if (quarterlyPriceText.contains(".") && currencyCode.equals("EUR")) {
                                                    quarterlyPriceText = quarterlyPriceText.replace(".", ",");
                                                }

                                                quarterlyPrice.setText(quarterlyPriceText);
                                            } else {
                                                quarterlyPrice.setText("13,99€");
                                            }

                                            quarterlyOldPrice.setText("14,97€");
                                            quarterlyOldPrice.setPaintFlags(quarterlyOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                                            if (monthlyProductDetails != null) {
                                                String monthlyPriceText = getLastPricingPhase(monthlyProductDetails).getFormattedPrice();
                                                if (monthlyPriceText.contains(".") && currencyCode.equals("EUR")) {
                                                    monthlyPriceText = monthlyPriceText.replace(".", ",");
                                                }

                                                monthlyPrice.setText(monthlyPriceText);
                                            } else {
                                                monthlyPrice.setText("4,99€");
                                            }

                                            subscribeButton.setText(getResources().getString(R.string.select_plan));

                                            // The button is enabled only when a billing client
                                            // exists; otherwise it keeps the disabled state set in
                                            // onCreateView. A click does not buy anything
                                            // directly: it runs checkPendingPurchases, which
                                            // reveals the plan list.
                                            if (billingClient != null) {
                                                subscribeButton.setAlpha(1f);
                                                subscribeButton.setClickable(true);
                                                subscribeButton.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        checkPendingPurchases();
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Boolean> call, Throwable t) {
                        logSubscriptionEvent("7_1 checkUserSubscriptions checkSubs onFailure = " + t.getMessage());
                    }
                });
        }
    }

    /**
     * Confirms a backend subscription record with the first pending Play purchase, then
     * acknowledges all pending purchases. It requires a context, a user, an id and a non-empty
     * purchases list; otherwise it falls back to refreshSubscriptionState. The sku is the
     * purchase's first product id, or an empty string when it has none.
     */
    private void confirmUserSubscription(boolean isPaidPurchaseNotConsumed, String subscriptionId) {
        if (getContext() != null && user != null && subscriptionId != null && purchases != null && !purchases.isEmpty()) {
            SharedPreferences preferences = Utils.getPreferences(getContext());
            String accessToken = preferences.getString("accessToken","");
            // Purchase token
            String googlePlayToken = purchases.get(0).getPurchaseToken();
            String sku = "";
            if (purchases.get(0) != null && !purchases.get(0).getProducts().isEmpty()) {
                sku = purchases.get(0).getProducts().get(0);
            }
            GoogleSubscription googleSubscription = new GoogleSubscription(sku, googlePlayToken);
            logSubscriptionEvent("4_2 confirmUserSubscription() subscriptionId = " +  subscriptionId + " _ sku = " + sku);
            APIClient.INSTANCE.confirmUserSubscription(subscriptionId, accessToken, googleSubscription, new Callback<UserSubscriptionResponseModel>() {
                @Override
                public void onResponse(Call<UserSubscriptionResponseModel> call, Response<UserSubscriptionResponseModel> response) {
                    logSubscriptionEvent("4_3 confirmUserSubscription onResponse response.isSuccessful() = " + response.isSuccessful() + " _ confirmUserSubscription onResponse response.code() = " + response.code());
                    // The plan list is hidden as soon as the backend answers, whether the
                    // confirmation succeeded or not.
                    plansScrollView.setVisibility(View.GONE);
                    if (response.isSuccessful()) {
                        // Acknowledge the Google Play purchases
                        for (Purchase purchase : purchases) {
                            if (billingClient != null) {
                                AcknowledgePurchaseParams acknowledgePurchaseParams =
                                        AcknowledgePurchaseParams.newBuilder()
                                                .setPurchaseToken(purchase.getPurchaseToken())
                                                .build();
                                billingClient.acknowledgePurchase(
                                        acknowledgePurchaseParams,
                                        new AcknowledgePurchaseResponseListener() {
                                            @Override
                                            public void onAcknowledgePurchaseResponse(BillingResult BillingResult) {}
                                        });

                                // Runs once per acknowledged purchase. updateSubscriptionUi below
                                // also calls refreshUserStatus again.
                                refreshUserStatus();
                            }
                        }
                        // Clearing the list stops later calls from confirming the same purchases a
                        // second time.
                        purchases = new ArrayList<>();
                        // Passes false for Apple Pay and cancelled, so the cancel-subscription
                        // button is shown.
                        updateSubscriptionUi(false, false);
                    }
                    else {
                        refreshSubscriptionState();
                    }
                }

                @Override
                public void onFailure(Call<UserSubscriptionResponseModel> call, Throwable t) {
                    logSubscriptionEvent("4_3 confirmUserSubscription onFailure = " + t.getMessage());
                    refreshSubscriptionState();
                }
            });
        } else {
            refreshSubscriptionState();
        }
    }

    /**
     * Creates a backend subscription record for a paid Play purchase that has no CREATED record,
     * then confirms it through confirmUserSubscription. The product id comes from the first
     * pending purchase, or stays null when the list is empty. Any failure or missing id falls back
     * to refreshSubscriptionState.
     */
    private void createUserSubscription() {
        logSubscriptionEvent("5_1 createUserSubscription() currentUser != null = " + (user != null));
        if (user != null) {
            SharedPreferences preferences = Utils.getPreferences(getContext());
            String accessToken = preferences.getString("accessToken","");
            ProductSubscription productSubscription = new ProductSubscription();
            String sku = null;
            if (purchases != null && !purchases.isEmpty() && purchases.get(0) != null && !purchases.get(0).getProducts().isEmpty()) {
                sku = purchases.get(0).getProducts().get(0);
            }
            productSubscription.setSubscriptionId(sku);
            productSubscription.setUserId(user.getId());
            APIClient.INSTANCE.createProductSubscription(accessToken, productSubscription, new Callback<UserSubscriptionResponseModel>() {
                @Override
                public void onResponse(Call<UserSubscriptionResponseModel> call, Response<UserSubscriptionResponseModel> response) {
                    logSubscriptionEvent("5_2 createProductSubscription onResponse response.isSuccessful() = " + response.isSuccessful() + " _ createProductSubscription onResponse response.code() = " + response.code());
                    // A response counts only if it has a non-empty id; that id becomes
                    // currentSubscriptionId and is the record that gets confirmed.
                    if (response.isSuccessful() && response.body() != null && response.body().getId() != null && !response.body().getId().isEmpty()) {
                        if (getContext() != null) {
                            logSubscriptionEvent("5_3 createProductSubscription onResponse response.body().getId() = " + response.body().getId());
                            currentSubscriptionId = response.body().getId();
                            confirmUserSubscription(false, currentSubscriptionId);
                        }
                    } else {
                        if (getContext() != null) {
                            logSubscriptionEvent("5_3 createProductSubscription onResponse body null? = " + response.body());
                            if (response.body() != null) {
                                logSubscriptionEvent("5_4 createProductSubscription onResponse body getId = " + response.body().getId());
                            }
                            refreshSubscriptionState();
                        }
                    }
                }

                @Override
                public void onFailure(Call<UserSubscriptionResponseModel> call, Throwable t) {
                    logSubscriptionEvent("5_2 createProductSubscription onFailure - " + t.getMessage());
                    refreshSubscriptionState();
                }
            });
        } else {
            refreshSubscriptionState();
        }
    }

    /**
     * Run from the select-plan button. If Play reports any paid but unacknowledged subscription
     * purchase, it shows the generic error and keeps the plan list hidden; otherwise it reveals
     * the plan list. A non-OK query result leaves the screen unchanged.
     */
    private void checkPendingPurchases() {
        if (billingClient != null) {
            QueryPurchasesParams queryPurchasesParams =
                    QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build();
            billingClient.queryPurchasesAsync(
                    queryPurchasesParams,
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                boolean activateSubscription = false;
                                for (Purchase purchase : list) {
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                                        activateSubscription = true;
                                        break;
                                    }
                                }
                                // Copied to a final local so the Runnable below can capture it.
                                final boolean hasActiveSubscription = activateSubscription;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (hasActiveSubscription) {
                                            showGenericError();
                                        } else {
                                            plansScrollView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            }
                        }
                    }
            );
        }
    }

    /**
     * Refreshes the tokens and the stored subscribed flag, and sets the analytics user status.
     * PAID is set when the backend says active or suspended; LOGIN when it says no, when the check
     * fails or when the user is gone; ANONIMO when the token refresh fails. It does nothing
     * without a cached user and a context.
     */
    public void refreshUserStatus() {
        if (UserService.getCurrentUser() != null && getContext() != null) {
            SharedPreferences preferences = Utils.getPreferences(getContext());
            // The check time is stamped and committed before the network calls, so it is recorded
            // even if they fail.
            preferences.edit().putLong("lastPremiumCheckedTs", new Date().getTime()).commit();
            String refreshToken = preferences.getString("refreshToken","");
            AuthAPIClient.INSTANCE.refreshToken(refreshToken, new Callback<LoginResponseModel>() {
                @Override
                public void onResponse(Call<LoginResponseModel> call, Response<LoginResponseModel> response) {
                    if (response.isSuccessful()) {
                        LoginResponseModel loginResponseModel = response.body();
                        if (loginResponseModel == null || loginResponseModel.isError()) {
                            if (getActivity() != null) {
                                ((TVIPlayerApp) getActivity().getApplication()).getFirebaseAnalyticsManager().setUserProperty("statusUtilizador", AnalyticsConstants.UserStatusType.ANONIMO.getValue());
                            }
                            UserService.setSubscribed(false);
                        } else {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("accessToken", loginResponseModel.getAccessToken());
                            editor.putString("refreshToken", loginResponseModel.getRefreshToken());
                            editor.commit();
                            if (UserService.getCurrentUser() != null) {
                                APIClient.INSTANCE.checkIfActiveOrSuspended(UserService.getCurrentUser().getId(), loginResponseModel.getAccessToken(), new Callback<Boolean>() {
                                    @Override
                                    public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                                        if (response.isSuccessful() && response.body() != null) {
                                            // The cached user is checked again because it may have
                                            // changed while the request was running.
                                            if(UserService.getCurrentUser() != null) {
                                                if (getActivity() != null) {
                                                    if (response.body()) {
                                                        ((TVIPlayerApp) getActivity().getApplication()).getFirebaseAnalyticsManager().setUserProperty("statusUtilizador", AnalyticsConstants.UserStatusType.PAID.getValue());
                                                    } else {
                                                        ((TVIPlayerApp) getActivity().getApplication()).getFirebaseAnalyticsManager().setUserProperty("statusUtilizador", AnalyticsConstants.UserStatusType.LOGIN.getValue());
                                                    }
                                                }
                                                UserService.setSubscribed(response.body());
                                            } else {
                                                if (getActivity() != null) {
                                                    ((TVIPlayerApp) getActivity().getApplication()).getFirebaseAnalyticsManager().setUserProperty("statusUtilizador", AnalyticsConstants.UserStatusType.LOGIN.getValue());
                                                }
                                                UserService.setSubscribed(false);
                                            }
                                        } else {
                                            if (getActivity() != null) {
                                                ((TVIPlayerApp) getActivity().getApplication()).getFirebaseAnalyticsManager().setUserProperty("statusUtilizador", AnalyticsConstants.UserStatusType.LOGIN.getValue());
                                            }
                                            UserService.setSubscribed(false);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<Boolean> call, Throwable t) {
                                        if (getActivity() != null) {
                                            ((TVIPlayerApp) getActivity().getApplication()).getFirebaseAnalyticsManager().setUserProperty("statusUtilizador", AnalyticsConstants.UserStatusType.LOGIN.getValue());
                                        }
                                        UserService.setSubscribed(false);
                                    }
                                });
                            } else {
                                if (getActivity() != null) {
                                    ((TVIPlayerApp) getActivity().getApplication()).getFirebaseAnalyticsManager().setUserProperty("statusUtilizador", AnalyticsConstants.UserStatusType.LOGIN.getValue());
                                }
                                UserService.setSubscribed(false);
                            }
                        }
                    } else {
                        if (getActivity() != null) {
                            ((TVIPlayerApp) getActivity().getApplication()).getFirebaseAnalyticsManager().setUserProperty("statusUtilizador", AnalyticsConstants.UserStatusType.ANONIMO.getValue());
                        }
                        UserService.setSubscribed(false);
                    }
                }

                @Override
                public void onFailure(Call<LoginResponseModel> call, Throwable t) {
                    if (getActivity() != null) {
                        ((TVIPlayerApp) getActivity().getApplication()).getFirebaseAnalyticsManager().setUserProperty("statusUtilizador", AnalyticsConstants.UserStatusType.ANONIMO.getValue());
                    }
                    UserService.setSubscribed(false);
                }
            });
        }

    }

    /**
     * Builds the billing client with this fragment as the purchases listener and starts the
     * connection, which leads to onBillingSetupFinished. If an IllegalStateException is thrown it
     * is swallowed, and no further load step starts from this method.
     */
    public void initBillingClient() {
        if (getContext() != null) {
            try {
                billingClient = BillingClient.newBuilder(getContext())
                        .enablePendingPurchases(PendingPurchasesParams.newBuilder().b().c().build())
                        .setListener(this)
                        .build();
                billingClient.startConnection(this);
            } catch (IllegalStateException ex) {}
        }
    }

    /**
     * Once the connection succeeds, requests details for the three subscription products; their
     * ids match the ids sent by the plan buttons. Any non-OK setup result shows the generic error
     * dialog.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            List<QueryProductDetailsParams.Product> productDetailsList = new ArrayList<>();
            productDetailsList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("tviplayerinternacional_12m")
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build());
            productDetailsList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("tviplayerinternacional_3m")
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build());
            productDetailsList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("tviplayerinternacional")
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build());

            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(productDetailsList)
                            .build();

            // Checked because the query runs in a callback that is separate from the code that
            // assigned the client.
            if (billingClient != null) {
                billingClient.queryProductDetailsAsync(queryProductDetailsParams, this);
            }
        } else {
            showGenericError();
        }
    }

    /**
     * A lost connection is only written to the Android log; nothing here reconnects or changes the
     * UI.
     */
    @Override
    public void onBillingServiceDisconnected() {
        Log.e("APP", "onBillingServiceDisconnected");
    }

    /**
     * Result of a billing flow launched in checkUserAllowSubscription. The parameter hides the
     * purchases field, so this method never touches the pending list. On OK, each non-null
     * purchase is consumed and confirmed with the backend under currentSubscriptionId. Any other
     * code, user cancellation included, aborts that backend record when both an access token and
     * an id exist, and then logs the code.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            logSubscriptionEvent("6_2 onPurchasesUpdated() purchases.size() = " + purchases.size());
            // Consume each purchase and confirm it with the backend
            for (Purchase purchase : purchases) {
                if (purchase != null) {
                    consumePurchase(purchase, true);
                }
            }
        } else {
            String accessToken = null;
            if (getContext() != null) {
                SharedPreferences preferences = Utils.getPreferences(getContext());
                accessToken = preferences.getString("accessToken","");
            }
            if (accessToken != null && !accessToken.isEmpty() && currentSubscriptionId != null && !currentSubscriptionId.isEmpty()) {
                // Abort subscription
                ProductSubscription productSubscription = new ProductSubscription(currentSubscriptionId);
                APIClient.INSTANCE.abortProductSubscription(accessToken, productSubscription, new Callback<UserSubscriptionResponseModel>() {
                    @Override
                    public void onResponse(Call<UserSubscriptionResponseModel> call, Response<UserSubscriptionResponseModel> response) {
                        logSubscriptionEvent("6_4 abortProductSubscription() onResponse response.isSuccessful() = " + response.isSuccessful() + " _ onResponse response.code() = " + response.code());
                    }

                    @Override
                    public void onFailure(Call<UserSubscriptionResponseModel> call, Throwable t) {
                        logSubscriptionEvent("6_4 abortProductSubscription() onFailure = " + t.getMessage());
                    }
                });
            }
            logBillingError(result.getResponseCode());
        }
    }

    /**
     * Stores the three products by id, after clearing any earlier values. Only when all three are
     * present does the load flow continue to refreshUserSession; a missing product, an empty list
     * or a non-OK result shows the generic error instead. For example, if only the 12m and 3m
     * products come back, the monthly field stays null and the session is never refreshed from
     * here.
     */
    @Override
    public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !queryProductDetailsResult.getProductDetailsList().isEmpty()) {
            yearlyProductDetails = null;
            quarterlyProductDetails = null;
            monthlyProductDetails = null;

            for (ProductDetails productDetails : queryProductDetailsResult.getProductDetailsList()) {
                String productId = productDetails.getProductId();

                if ("tviplayerinternacional_12m".equals(productId)) {
                    yearlyProductDetails = productDetails;
                } else if ("tviplayerinternacional_3m".equals(productId)) {
                    quarterlyProductDetails = productDetails;
                } else if ("tviplayerinternacional".equals(productId)) {
                    monthlyProductDetails = productDetails;
                }
            }

            if (yearlyProductDetails == null || quarterlyProductDetails == null || monthlyProductDetails == null) {
                showGenericError();
            } else {
                refreshUserSession();
            }
        } else {
            logBillingError(billingResult.getResponseCode());
            showGenericError();
        }
    }

    /**
     * Returns the last pricing phase of the first subscription offer. For example, for an offer
     * whose phases are an intro price followed by the regular recurring price, it returns the
     * recurring one. It requires at least one offer and one phase, since get on an empty list
     * throws.
     */
    private ProductDetails.PricingPhase getLastPricingPhase(ProductDetails productDetails) {
        ProductDetails.SubscriptionOfferDetails offerDetails = productDetails.getSubscriptionOfferDetails().get(0);
        List<ProductDetails.PricingPhase> pricingPhases = offerDetails.getPricingPhases().getPricingPhaseList();
        return pricingPhases.get(pricingPhases.size() - 1);
    }

    /**
     * Handles one purchase returned by the billing flow: it hides the plans, records the token for
     * logs, shows a progress dialog when loadProfile is true and consumes the purchase. The
     * consume callback does not read its result code; it confirms the purchase with the backend
     * when both a user and currentSubscriptionId exist, then acknowledges it and shows the
     * subscribed UI. Without them it only dismisses the dialog.
     */
    private void consumePurchase(Purchase purchase, boolean loadProfile) {

        plansScrollView.setVisibility(View.GONE);

        purchaseToken = purchase.getPurchaseToken();
        logSubscriptionEvent("9_1 purchase.isAcknowledged() = " + purchase.isAcknowledged());
        if (isAdded() && getContext() != null) {
            if (progressDialog != null) {
                // Any earlier dialog is dismissed before a new one is created, because the field
                // is about to be overwritten and would otherwise lose the reference.
                progressDialog.dismiss();
            }
            if (loadProfile) {
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage("Aguarde...");
                progressDialog.show();
            }
            if (billingClient != null) {
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.consumeAsync(
                        consumeParams,
                        new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String s) {
                                // The access token is read inside the callback, so it reflects any
                                // token refresh that happened while consumption was running.
                                SharedPreferences preferences = Utils.getPreferences(getContext());
                                String accessToken = preferences.getString("accessToken","");
                                if (user != null && currentSubscriptionId != null) {
                                    String googlePlayToken = purchase.getPurchaseToken();
                                    String subscriptionId = "";
                                    // The purchase's first product id is sent to the backend as
                                    // the subscription id, or an empty string when the purchase
                                    // lists none.
                                    if (purchase.getProducts() != null && !purchase.getProducts().isEmpty()) {
                                        subscriptionId = purchase.getProducts().get(0);
                                    }
                                    logSubscriptionEvent("9_2 currentSubscriptionId = " + currentSubscriptionId + " _ subscriptionId = " + subscriptionId);
                                    GoogleSubscription googleSubscription = new GoogleSubscription(subscriptionId, googlePlayToken);
                                    APIClient.INSTANCE.confirmUserSubscription(currentSubscriptionId, accessToken, googleSubscription, new Callback<UserSubscriptionResponseModel>() {
                                        @Override
                                        public void onResponse(Call<UserSubscriptionResponseModel> call, Response<UserSubscriptionResponseModel> response) {
                                            if (isAdded() && getContext() != null) {
                                                logSubscriptionEvent("9_3 confirmUserSubscription onResponse = " + response.isSuccessful());
                                                if (progressDialog != null) {
                                                    progressDialog.dismiss();
                                                }
                                                if (response.isSuccessful()) {
                                                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                                                            AcknowledgePurchaseParams.newBuilder()
                                                                    .setPurchaseToken(purchase.getPurchaseToken())
                                                                    .build();
                                                    // Acknowledged only after the backend confirmed it,
                                                    // and the acknowledgement result is ignored.
                                                    billingClient.acknowledgePurchase(
                                                            acknowledgePurchaseParams,
                                                            new AcknowledgePurchaseResponseListener() {
                                                                @Override
                                                                public void onAcknowledgePurchaseResponse(BillingResult BillingResult) {}
                                                            });
                                                    refreshUserStatus();
                                                    // Success and error dialogs appear only when the
                                                    // caller asked for loadProfile; onPurchasesUpdated
                                                    // always passes true.
                                                    if (loadProfile) {
                                                        Utils.showOkDialog(getActivity(), R.string.store_sub_success, null);
                                                    }
                                                    logSubscriptionEvent("9_4 store_sub_success");
                                                    updateSubscriptionUi(false, false);
                                                } else {
                                                    if (loadProfile) {
                                                        Utils.showOkDialog(getActivity(), R.string.generic_error_message, null);
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<UserSubscriptionResponseModel> call, Throwable t) {
                                            logSubscriptionEvent("9_3 confirmUserSubscription onFailure = " + t.getMessage());
                                            if (isAdded() && getContext() != null) {
                                                if (progressDialog != null) {
                                                    progressDialog.dismiss();
                                                }
                                                if (loadProfile) {
                                                    Utils.showOkDialog(getActivity(), R.string.generic_error_message, null);
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    if (isAdded() && getContext() != null && progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * Sends one step description to the backend log, prefixed with the app's version name in
     * parentheses, together with purchaseToken and the current time. The user id comes from
     * UserService, not from the user field. Nothing is sent without a context or a non-empty user
     * id, and the response is ignored.
     */
    private void logSubscriptionEvent(String description) {
        String token = purchaseToken;
        if (token == null) {
            token = "";
        }
        User user = UserService.getCurrentUser();
        String userId = "";
        if (user != null) {
            userId = user.getId();
        }
        if (getContext() != null && userId != null && !userId.isEmpty()) {
            SharedPreferences preferences = Utils.getPreferences(getContext());
            String accessToken = preferences.getString("accessToken","");
            Date date = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            String utcDate = formatter.format(date);
            String appVersionName = "";
            // Any failure to read the package info leaves the version name empty, giving the
            // prefix "(v ) ".
            try {
                appVersionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            } catch (Exception exc) {}

            LogUserSubscription userSubscription = new LogUserSubscription(userId, "(v " + appVersionName + ") " + description, token, utcDate);
            APIClient.INSTANCE.createUserSubscriptionLog(accessToken, userSubscription, new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {}

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {}
            });
        }
    }

    /**
     * Logs a readable description for known billing error codes. Codes not listed, OK among them,
     * are not logged.
     */
    private void logBillingError(int code) {
        switch (code) {
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                logSubscriptionEvent("6_0 Error: onSkuDetailsResponse BILLING_UNAVAILABLE = Billing API version is not supported for the type requested.");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                logSubscriptionEvent("6_0 Error: onSkuDetailsResponse DEVELOPER_ERROR = Invalid arguments provided to the API.");
                break;
            case BillingClient.BillingResponseCode.ERROR:
                logSubscriptionEvent("6_0 Error: onSkuDetailsResponse ERROR = Fatal error during the API action.");
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                logSubscriptionEvent("6_0 Error: onSkuDetailsResponse FEATURE_NOT_SUPPORTED = Requested feature is not supported by Play Store on the current device.");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                logSubscriptionEvent("6_0 Error: onSkuDetailsResponse ITEM_ALREADY_OWNED = Failure to purchase since item is already owned.");
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                logSubscriptionEvent("6_0 Error: onSkuDetailsResponse ITEM_NOT_OWNED = Failure to consume since item is not owned.");
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                logSubscriptionEvent("6_0 Error: onSkuDetailsResponse ITEM_UNAVAILABLE = Requested product is not available for purchase.");
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                logSubscriptionEvent("6_0 Error: onSkuDetailsResponse SERVICE_DISCONNECTED = Play Store service is not connected now - potentially transient state.");
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                logSubscriptionEvent("6_0 Error: onSkuDetailsResponse SERVICE_UNAVAILABLE = Network connection is down.");
                break;
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                logSubscriptionEvent("6_0 Error: onSkuDetailsResponse SERVICE_TIMEOUT = The request has reached the maximum timeout before Google Play responds.");
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                logSubscriptionEvent("6_0 Error: onSkuDetailsResponse USER_CANCELED = User pressed back or canceled a dialog.");
                break;
        }
    }

    /**
     * Shows the subscribed state. It clears purchaseToken, refreshes the user status, reloads the
     * web page (with the refresh token as a query parameter when one is stored) and sets the
     * button: hidden for Apple Pay, disabled for a cancelled plan, and otherwise a cancel button
     * that opens CancelSubscriptionDialog.
     */
    private void updateSubscriptionUi(boolean isApplePay, boolean isCanceled) {
        // Cleared before the attachment check, so it happens even when the fragment is detached
        // and nothing else runs.
        purchaseToken = "";
        if (isAdded() && getContext() != null) {

            this.refreshUserStatus();

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            SharedPreferences preferences = Utils.getPreferences(getContext());
            String refreshToken = preferences.getString("refreshToken","");
            if (refreshToken != null && !refreshToken.isEmpty()) {
                // The refresh token is appended to the query as is, without URL encoding.
                webView.loadUrl("https://streaming.example/app/subscricao?app=ANDROID&refreshToken=" + refreshToken);
            } else {
                webView.loadUrl("https://streaming.example/app/subscricao?app=ANDROID");
            }
            if (isApplePay) {
                subscribeButtonLayout.setVisibility(View.GONE);
            } else {
                subscribeButtonLayout.setVisibility(View.VISIBLE);
                if (isCanceled) { //subscription in CANCELED status
                    subscribeButton.setText(getResources().getString(R.string.canceled_subscription));
                    subscribeButton.setAlpha(0.3f);
                    subscribeButton.setClickable(false);
                    subscribeButton.setOnClickListener(null);
                } else {    //subscription in any status != CANCELED. Show cancel subscription button
                    subscribeButton.setText(getResources().getString(R.string.cancel_subscription));
                    subscribeButton.setAlpha(1f);
                    subscribeButton.setClickable(true);
                    // Any earlier listener, such as the select-plan handler, is replaced, so a
                    // click now opens the cancellation dialog.
                    subscribeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CancelSubscriptionDialog dialog = new CancelSubscriptionDialog();
                            if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        if (isAdded() && getContext() != null) {
                                            SharedPreferences preferences = Utils.getPreferences(getContext());
                                            // The "fromCancelSubDialog" preference decides whether
                                            // the subscription list is fetched again after the
                                            // dialog closes. It is always reset to false
                                            // afterwards, so a later dismissal does not refetch
                                            // unless the flag is set again.
                                            if (preferences.getBoolean("fromCancelSubDialog",false)) {
                                                if (progressDialog != null) {
                                                    progressDialog.dismiss();
                                                }
                                                // Passing false means pending Play purchases are not
                                                // considered; the result only updates the UI or
                                                // falls back to refreshSubscriptionState.
                                                fetchUserSubscriptions(false);
                                            }
                                            SharedPreferences.Editor editor = preferences.edit();
                                            editor.putBoolean("fromCancelSubDialog", false);
                                            editor.commit();
                                        }
                                    }
                                });
                                dialog.show(getActivity().getSupportFragmentManager(), "DIALOG_FRAGMENT_TAG");
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Used when there is no user. It enables the button; a click opens a dialog whose positive
     * action logs out and opens LoginActivity. Any exception, such as a null activity, is caught
     * and only logged.
     */
    private void showLoginPrompt() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    subscribeButtonLayout.setVisibility(View.VISIBLE);
                    subscribeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getActivity() != null) {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(R.string.subscribe)
                                        .setMessage(R.string.store_login)
                                        .setPositiveButton(R.string.vod_not_authorized_login_btn, (dialog, which) -> {
                                            // Logs out before opening the login screen, so the new
                                            // login starts from a cleared session.
                                            UserService.logout(getActivity());
                                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                                            getActivity().startActivity(intent);
                                        })
                                        .setNegativeButton(R.string.vod_not_authorized_cancel_btn, (dialog, which) -> dialog.dismiss())
                                        .show();
                            }
                        }
                    });
                    subscribeButton.setText(getResources().getString(R.string.select_plan));
                    subscribeButton.setAlpha(1f);
                    subscribeButton.setClickable(true);
                    subscribeButton.setVisibility(View.VISIBLE);
                }
            });
        }
        catch (Exception ex) {
            Log.d("debug", ex.getMessage());
        }
    }

    /**
     * Dismisses the shared progress dialog and shows the store error alert, but only while the
     * fragment is attached and has a context.
     */
    private void showGenericError() {
        if (isAdded() && getContext() != null) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.generic_error_title)
                    .setMessage(R.string.store_generic_error)
                    .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                    .show();
        }
    }

    /**
     * Starts a purchase for one product id. Without Play services it opens the web subscription
     * page in an external app instead. With them, it looks up the user's country and passes it to
     * checkUserAllowSubscription. An empty body, an unreadable body, a non-200 response or a
     * failure all fall back to "pt".
     */
    private void checkCountryAndSubscribe(String productId) {
        if (getActivity() != null) {
            int isGoogleServiceActive = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext());
            boolean isAvailable = false;
            if (isGoogleServiceActive == ConnectionResult.SUCCESS) {
                isAvailable = true;
            }
            SharedPreferences preferences = Utils.getPreferences(getContext());
            // The access token is read once here and reused by the later allow-check and
            // record-creation calls, even after a token refresh elsewhere.
            String accessToken = preferences.getString("accessToken","");
            if (isAvailable) {
                APIClient.INSTANCE.getCountry(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        logSubscriptionEvent("7_2 checkUserSubscriptions getCountry onResponse response.code() = " + response.code());
                        if (response.isSuccessful() && response.body() != null && response.code() == 200) {
                            try {
                                // ResponseBody.string reads the whole body and can throw
                                // IOException, which is handled by the same "pt" fallback.
                                String countrycode = response.body().string();
                                if (countrycode != null && !countrycode.isEmpty()) {
                                    checkUserAllowSubscription(productId,accessToken,countrycode);
                                }
                                else{
                                    checkUserAllowSubscription(productId,accessToken,"pt");
                                }
                            } catch (IOException e) {
                                checkUserAllowSubscription(productId,accessToken,"pt");
                            }
                        }
                        else{
                            checkUserAllowSubscription(productId,accessToken,"pt");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        logSubscriptionEvent("7_2 checkUserSubscriptions getCountry onFailure = " + t.getMessage());
                        checkUserAllowSubscription(productId,accessToken,"pt");
                    }

                });
            }
            else {
                // Any exception from starting the activity, such as no app able to handle the
                // link, is swallowed.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://streaming.example/subscricao"));
                    startActivity(intent);
                }
                catch (Exception ex) {}
            }
        }
    }

    /**
     * Common fallback for many failure paths. It dismisses the progress dialog, then shows the
     * login prompt when there is no user or runs the backend subscription check. It does nothing
     * once the fragment is detached.
     */
    private void refreshSubscriptionState() {
        if (isAdded() && getContext() != null) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (user == null) {
                showLoginPrompt();
            } else {
                checkUserSubscriptions();
            }
        }
    }

    /**
     * Asks the backend whether the country allows subscribing. If it does, it creates a backend
     * subscription record, keeps its id in currentSubscriptionId and launches the Play billing
     * flow for the matching product. A false answer shows the country message, and other failures
     * show the generic error.
     */
    private void checkUserAllowSubscription(String productId, String accessToken, String countryCode) {
        if (getContext() != null) {
            // A new progress dialog replaces the field; each branch below dismisses it before
            // showing a message.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage("Aguarde...");
            progressDialog.show();
            APIClient.INSTANCE.getUserAllowSubscription(accessToken, countryCode, new Callback<Boolean>() {
                @Override
                public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        if (getContext() != null) {
                            if (response.body()) {
                                if (user != null) {
                                    // The record is created before the billing flow so that
                                    // onPurchasesUpdated can confirm it, or abort it when the flow
                                    // fails.
                                    ProductSubscription productSubscription = new ProductSubscription(productId, user.getId());
                                    APIClient.INSTANCE.createProductSubscription(accessToken, productSubscription, new Callback<UserSubscriptionResponseModel>() {
                                        @Override
                                        public void onResponse(Call<UserSubscriptionResponseModel> call, Response<UserSubscriptionResponseModel> response) {
                                            if (isAdded() && getContext() != null) {
                                                if (progressDialog != null) {
                                                    progressDialog.dismiss();
                                                }
                                                if (response.isSuccessful() && response.body() != null && response.body().getId() != null && !response.body().getId().isEmpty()) {
                                                    if (getContext() != null) {
                                                        currentSubscriptionId = response.body().getId();
                                                        logSubscriptionEvent("8_4 createProductSubscription currentSubscriptionId = " + currentSubscriptionId);
                                                        ProductDetails selectedProductDetails = null;
                                                        // Maps the button's product id to the details loaded
                                                        // in onProductDetailsResponse. An unknown id, or
                                                        // details that were never loaded, leaves the value
                                                        // null and leads to the error dialog.
                                                        switch (productId) {
                                                            case "tviplayerinternacional_12m":
                                                                selectedProductDetails = yearlyProductDetails;
                                                                break;
                                                            case "tviplayerinternacional_3m":
                                                                selectedProductDetails = quarterlyProductDetails;
                                                                break;
                                                            case "tviplayerinternacional":
                                                                selectedProductDetails = monthlyProductDetails;
                                                                break;
                                                        }

                                                        if (selectedProductDetails != null) {
                                                            if (billingClient != null) {
                                                                // The user id for the billing parameters comes from
                                                                // UserService and is an empty string when there is
                                                                // no cached user.
                                                                User user = UserService.getCurrentUser();
                                                                String userId = "";
                                                                if (user != null) {
                                                                    userId = user.getId();
                                                                }

                                                                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                                                        Collections.singletonList(
                                                                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                                                                        .setProductDetails(selectedProductDetails)
                                                                                        .setOfferToken(selectedProductDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                                                                                        .build()
                                                                        );

                                                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                                        .setProductDetailsParamsList(productDetailsParamsList)
                                                                        .b(userId)
                                                                        .build();

                                                                // The purchase result is not returned here; it
                                                                // arrives in onPurchasesUpdated.
                                                                billingClient.launchBillingFlow(getActivity(), billingFlowParams);
                                                            }
                                                        } else {
                                                            if (getContext() != null) {
                                                                new AlertDialog.Builder(getContext())
                                                                        .setTitle(R.string.generic_error_title)
                                                                        .setMessage(R.string.generic_error_message)
                                                                        .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                                                                        .show();
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    if (getContext() != null) {
                                                        logSubscriptionEvent("8_4 createProductSubscription  response.code() = " + response.code());
                                                        new AlertDialog.Builder(getContext())
                                                                .setTitle(R.string.generic_error_title)
                                                                .setMessage(R.string.generic_error_message)
                                                                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                                                                .show();
                                                    }
                                                }
                                            }
                                        }



                                        @Override
                                        public void onFailure(Call<UserSubscriptionResponseModel> call, Throwable t) {
                                            if (isAdded() && getContext() != null) {
                                                logSubscriptionEvent("8_4 createProductSubscription onFailure = " + t.getMessage());
                                                if (progressDialog != null) {
                                                    progressDialog.dismiss();
                                                }
                                                new AlertDialog.Builder(getContext())
                                                        .setTitle(R.string.generic_error_title)
                                                        .setMessage(R.string.generic_error_message)
                                                        .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                                                        .show();
                                            }
                                        }
                                    });
                                } else {
                                    if (isAdded() && getContext() != null) {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                        new AlertDialog.Builder(getContext())
                                                .setTitle(R.string.generic_error_title)
                                                .setMessage(R.string.generic_error_message)
                                                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                                                .show();
                                    }
                                }
                            } else {
                                if (isAdded() && getContext() != null) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    new AlertDialog.Builder(getContext())
                                            .setTitle(R.string.generic_error_title)
                                            .setMessage(R.string.subscription_country_message)
                                            .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                                            .show();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<Boolean> call, Throwable t) {
                    logSubscriptionEvent("8_2 getUserAllowSubscription onFailure = " + t.getMessage());
                    if (isAdded() && getContext() != null) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        new AlertDialog.Builder(getContext())
                                .setTitle(R.string.generic_error_title)
                                .setMessage(R.string.generic_error_message)
                                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                                .show();
                    }
                }
            });
        }
    }


    /**
     * Inflates the layout, binds the views and fonts, shows a progress dialog and a disabled
     * button, and wires the three plan buttons to their product ids. It then starts either billing
     * setup or the session refresh directly, and loads the web page.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.store_fragment_tablet, container, false);
        subscribeButtonLayout = rootView.findViewById(R.id.subscribeButtonLayout);
        subscribeButton = rootView.findViewById(R.id.subscribeButton);
        webView = rootView.findViewById(R.id.subscribeWebview);
        plansScrollView = rootView.findViewById(R.id.subscribePlansLayout);

        selectPlanTitle = rootView.findViewById(R.id.selectPlanTitle);
        selectPlanDescription = rootView.findViewById(R.id.selectPlanDescription);

        yearlyButton = rootView.findViewById(R.id.subscribeYearlyButton);
        recommendedLabel = rootView.findViewById(R.id.subscribeRecommendedLayout);
        yearlyTitle = rootView.findViewById(R.id.subscribeYearlyTitle);
        yearlyOldPrice = rootView.findViewById(R.id.subscribeYearlyOldPrice);
        yearlyPrice = rootView.findViewById(R.id.subscribeYearlyPrice);
        yearlyPromo = rootView.findViewById(R.id.subscribeYearlyPromo);
        yearlyButtonText = rootView.findViewById(R.id.subscribeYearlyButtonText);

        quarterlyButton = rootView.findViewById(R.id.subscribeTrimestralButton);
        quarterlyTitle = rootView.findViewById(R.id.subscribeTrimestralTitle);
        quarterlyOldPrice = rootView.findViewById(R.id.subscribeTrimestralOldPrice);
        quarterlyPrice = rootView.findViewById(R.id.subscribeTrimestralPrice);
        quarterlyButtonText = rootView.findViewById(R.id.subscribeTrimestralButtonText);

        monthlyButton = rootView.findViewById(R.id.subscribeMonthlyButton);
        monthlyTitle = rootView.findViewById(R.id.subscribeMonthlyTitle);
        monthlyPrice = rootView.findViewById(R.id.subscribeMonthlyPrice);
        monthlyButtonText = rootView.findViewById(R.id.subscribeMonthlyButtonText);



        analyticsManager = TVIPlayerApp.getInstance().getAnalyticsManager();
        typeface = Utils.getLightFont(getContext());

        // This dialog stays on screen until one of the load-flow callbacks dismisses it.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Aguarde...");
        progressDialog.show();

        subscribeButtonLayout.setVisibility(View.VISIBLE);
        subscribeButton.setTypeface(Utils.getBoldFont(getContext()));
        subscribeButton.setText(R.string.select_plan);
        // The button stays dimmed and unclickable until the load flow decides between select plan,
        // login prompt, cancel and cancelled.
        subscribeButton.setAlpha(0.3f);
        subscribeButton.setClickable(false);
        subscribeButton.setOnClickListener(null);

        selectPlanTitle.setTypeface(Utils.getSemiBoldFont(getContext()));
        selectPlanDescription.setTypeface(Utils.getSemiBoldFont(getContext()));

        recommendedLabel.setTypeface(Utils.getLightFont(getContext()));
        yearlyTitle.setTypeface(Utils.getSemiBoldFont(getContext()));
        yearlyOldPrice.setTypeface(Utils.getLightFont(getContext()));
        yearlyPrice.setTypeface(Utils.getSemiBoldFont(getContext()));
        yearlyPromo.setTypeface(Utils.getLightFont(getContext()));
        yearlyButtonText.setTypeface(Utils.getSemiBoldFont(getContext()));

        quarterlyTitle.setTypeface(Utils.getSemiBoldFont(getContext()));
        quarterlyOldPrice.setTypeface(Utils.getLightFont(getContext()));
        quarterlyPrice.setTypeface(Utils.getSemiBoldFont(getContext()));
        quarterlyButtonText.setTypeface(Utils.getSemiBoldFont(getContext()));

        monthlyTitle.setTypeface(Utils.getSemiBoldFont(getContext()));
        monthlyPrice.setTypeface(Utils.getSemiBoldFont(getContext()));
        monthlyButtonText.setTypeface(Utils.getSemiBoldFont(getContext()));


        // The three ids passed by the plan buttons must match the ids requested in
        // onBillingSetupFinished and mapped in onProductDetailsResponse and
        // checkUserAllowSubscription.
        yearlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCountryAndSubscribe("tviplayerinternacional_12m");
            }
        });

        quarterlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCountryAndSubscribe("tviplayerinternacional_3m");
            }
        });

        monthlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCountryAndSubscribe("tviplayerinternacional");
            }
        });

        // Without Play services no billing client is built, so billingClient stays null and the
        // load flow skips the pending-purchase check.
        int isGoogleServiceActive = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext());
        if (isGoogleServiceActive == ConnectionResult.SUCCESS) {
            initBillingClient();
        } else {
            refreshUserSession();
        }

        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl("https://streaming.example/app/subscricao?app=ANDROID");

            // Every link followed in the page is loaded into the same WebView instead of an
            // external browser; returning true marks the navigation as handled.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading (WebView view, WebResourceRequest request){
                    view.loadUrl(request.getUrl().toString());
                    return true;
                }
            });
        }
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Each time the screen resumes it reports the store screen to the analytics manager, to
     * Firebase, to the imported Tracker (only when there is an activity and base context), and as
     * an ad tracking ping.
     */
    @Override
    public void onResume() {
        super.onResume();
        analyticsManager.trackScreen(AnalyticsConstants.Screen.STORE);
        TVIPlayerApp.getInstance().getFirebaseAnalyticsManager().logEvent(new FirebaseAnalyticsEvent(AnalyticsConstants.Screen.STORE.getValue(), FirebaseAnalyticsEvent.ContentType.INFO.getValue()));

        if (getActivity() != null && getActivity().getBaseContext() != null) {
            Tracker.trackView(getActivity().getBaseContext(), AnalyticsConstants.Screen.STORE.getValue(), AnalyticsConstants.Screen.STORE.getValue());
        }

        TVIPlayerApp.getInstance().sendAdTrackingPing(AnalyticsConstants.Screen.STORE.getValue());
    }
}
