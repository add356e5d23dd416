/*
 * Runs the subscription store screen. It loads three Play Billing subscription products, refreshes
 * the signed-in user's tokens, matches the backend's subscription records against purchases Play
 * reports as unacknowledged, and then shows either plan prices or a cancel option next to an
 * embedded web page. Each asynchronous callback calls the next step: billing setup, product
 * details, session refresh, purchase query, backend lookup, then confirmation or a fresh status
 * check. A plan tap creates a backend record, keeps its id in a field and launches the billing
 * flow, whose result returns through onPurchasesUpdated.
 */
package pt.iol.tviplayer.android.store;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.BulletSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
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
import pt.iol.tviplayer.android.utils.EdgeToEdgeUtils;
import pt.iol.tviplayer.android.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is the billing client's purchase listener, connection listener and product-details
 * listener. The three overridden callbacks below therefore receive Play Billing results directly
 * and pass each one to the next step of the load or purchase chain.
 */
public class StoreFragment extends Fragment implements PurchasesUpdatedListener, BillingClientStateListener, ProductDetailsResponseListener {
    private View rootView;
    private TextView subscribeButton;
    private RelativeLayout subscribeButtonLayout;
    private WebView webView;

    /**
     * Signed-in user for this screen. refreshUserSession reads it from UserService, and a
     * successful getUser2 response replaces it with the response body. A null user sends
     * recheckSubscriptions to the login prompt. fetchUserSubscriptions and checkUserSubscriptions
     * read its id without a null check, so they expect it to be set.
     */
    private User user;
    /**
     * Null when Google Play services are unavailable or the builder did not run, and then every
     * billing query is skipped. loadUnconfirmedPurchases goes straight to the backend,
     * checkUserSubscriptions leaves the subscribe button disabled and checkActivePurchase does
     * nothing. onDestroy ends the connection.
     */
    private BillingClient billingClient;
    private AnalyticsManager analyticsManager;
    private Typeface typeface;
    /**
     * Loading dialog. onCreateView, checkUserSubscriptions, handlePurchase and startPurchase each
     * assign a new instance. The error, login and result paths dismiss whichever instance the
     * field holds at that moment.
     */
    private ProgressDialog progressDialog;
    /**
     * Raw list holding Purchase objects, hence the casts wherever it is read.
     * loadUnconfirmedPurchases rebuilds it from purchases that Play reports as PURCHASED but not
     * acknowledged. confirmPurchasedSubscription and createUserSubscription3 read its first entry
     * for the token and product id, and it is replaced by an empty list after a successful
     * confirmation.
     */
    private List unconfirmedPurchases = new ArrayList<>();
    /**
     * Purchase token that logEvent attaches to every backend log entry. It is set from the first
     * unconfirmed purchase or from the purchase being handled. logEvent turns null into an empty
     * string, and updateSubscriptionUi clears it to an empty string.
     */
    private String pendingPurchaseToken = null;

    /**
     * Backend subscription id returned by createProductSubscription2, stored by startPurchase and
     * createUserSubscription3. handlePurchase needs it non-null to confirm a purchase.
     * onPurchasesUpdated sends it to abortProductSubscription2 when a billing flow does not end in
     * purchases.
     */
    private String currentSubscriptionId;

    /**
     * Set in processSubscriptionsResponse when any backend subscription in the response names
     * APPLE_PAY as its payment method, and once true it stays true for the rest of that pass. It
     * is passed to updateSubscriptionUi, where true hides the subscribe button layout instead of
     * offering cancellation.
     */
    private boolean isApplePay = false;


    /**
     * Plan list. handlePurchase and a confirmation response hide it, and checkActivePurchase is
     * the only code here that makes it visible, doing so only when Play reports no unacknowledged
     * purchase.
     */
    public ScrollView plansScrollView;

    private TextView selectPlanHeader,
            selectPlanTitle,
            selectPlanDescription;

    private RelativeLayout yearlyButton;
    private TextView recommendedLabel,
            yearlyTitle,
            yearlyOldPrice,
            yearlyPrice,
            yearlyPromo,
            yearlyButtonText;

    /**
     * Filled by onProductDetailsResponse from the _12m product id. It is read for the displayed
     * price and for launching that plan's billing flow. While it is null, checkUserSubscriptions
     * shows fixed price text instead.
     */
    private ProductDetails yearlyProduct;

    private RelativeLayout trimestralButton;
    private TextView trimestralTitle,
            trimestralOldPrice,
            trimestralPrice,
            trimestralButtonText;

    /**
     * Filled by onProductDetailsResponse from the _3m product id. Like the other two product
     * fields it is cleared and refilled on every successful details response.
     */
    private ProductDetails trimestralProduct;

    private RelativeLayout monthlyButton;
    private TextView monthlyTitle,
            monthlyPrice,
            monthlyButtonText;

    /**
     * Filled from the product id without a suffix. Besides its own price, it supplies the currency
     * code that decides whether all three prices are shown with a decimal comma.
     */
    private ProductDetails monthlyProduct;

    private TextView infoText;
    private TextView termsText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.store_fragment, container, false);

        // Find UI elements
        subscribeButtonLayout = rootView.findViewById(R.id.subscribeButtonLayout);
        subscribeButton = rootView.findViewById(R.id.subscribeButton);
        webView = rootView.findViewById(R.id.subscribeWebview);

        EdgeToEdgeUtils.applyBottomNavPadding(subscribeButtonLayout, false);

        plansScrollView = rootView.findViewById(R.id.subscribePlansLayout);
        EdgeToEdgeUtils.applyNavAndStatusPadding(plansScrollView, false);
        selectPlanHeader = rootView.findViewById(R.id.selectPlanHeader);
        selectPlanTitle = rootView.findViewById(R.id.selectPlanTitle);
        selectPlanDescription = rootView.findViewById(R.id.selectPlanDescription);
        yearlyButton = rootView.findViewById(R.id.subscribeYearlyButton);
        recommendedLabel = rootView.findViewById(R.id.subscribeRecommendedLayout);
        yearlyTitle = rootView.findViewById(R.id.subscribeYearlyTitle);
        yearlyOldPrice = rootView.findViewById(R.id.subscribeYearlyOldPrice);
        yearlyPrice = rootView.findViewById(R.id.subscribeYearlyPrice);
        yearlyPromo = rootView.findViewById(R.id.subscribeYearlyPromo);
        yearlyButtonText = rootView.findViewById(R.id.subscribeYearlyButtonText);
        trimestralButton = rootView.findViewById(R.id.subscribeTrimestralButton);
        trimestralTitle = rootView.findViewById(R.id.subscribeTrimestralTitle);
        trimestralOldPrice = rootView.findViewById(R.id.subscribeTrimestralOldPrice);
        trimestralPrice = rootView.findViewById(R.id.subscribeTrimestralPrice);
        trimestralButtonText = rootView.findViewById(R.id.subscribeTrimestralButtonText);
        monthlyButton = rootView.findViewById(R.id.subscribeMonthlyButton);
        monthlyTitle = rootView.findViewById(R.id.subscribeMonthlyTitle);
        monthlyPrice = rootView.findViewById(R.id.subscribeMonthlyPrice);
        monthlyButtonText = rootView.findViewById(R.id.subscribeMonthlyButtonText);
        infoText = rootView.findViewById(R.id.subscribe_info);
        termsText = rootView.findViewById(R.id.subscribe_terms);

        // Converts the FAQ string resource from HTML into styled text so spans can be added on top
        // of the formatting it already carries.
        String targetText = getString(R.string.faq_text);
        Spanned spanned = Html.fromHtml(targetText);
        SpannableString faqText = new SpannableString(spanned);
        // Tapping the span sends an ACTION_VIEW intent for the FAQ page, so the system picks which
        // app opens it.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://streaming.example/subscricao/perguntas-frequentes"));
                startActivity(intent);
            }
        };
        // The resource text must contain this exact phrase. Otherwise indexOf returns -1 and
        // setSpan rejects the negative start with an exception while the view is being created.
        String substringToFind ="perguntas frequentes";
        int firstIndex = faqText.toString().indexOf(substringToFind);

        // Both spans cover the same end-exclusive range. The phrase has 20 characters, so if it is
        // found at index 20 the click and colour spans cover indices 20 to 39.
        faqText.setSpan(clickableSpan, firstIndex, firstIndex + substringToFind.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        faqText.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.azul)),
                firstIndex, firstIndex + substringToFind.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        termsText.setText(faqText);
        // LinkMovementMethod routes touches on the TextView to the ClickableSpan. Without it the
        // span is coloured but tapping it does nothing.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());

        analyticsManager = TVIPlayerApp.getInstance().getAnalyticsManager();

        typeface = Utils.getLightFont(getContext());
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Aguarde...");
        // The dialog stays up across the asynchronous load chain. It is dismissed by the first of
        // recheckSubscriptions, showErrorDialog, updateSubscriptionUi or handlePurchase that the
        // chain reaches.
        progressDialog.show();

        subscribeButtonLayout.setVisibility(View.VISIBLE);
        subscribeButton.setTypeface(Utils.getBoldFont(getContext()));
        subscribeButton.setText(R.string.select_plan);
        // The button starts dimmed, unclickable and without a listener. showLoginDialog,
        // checkUserSubscriptions or updateSubscriptionUi later give it its real text, opacity and
        // action once the user's status is known.
        subscribeButton.setAlpha(0.3f);
        subscribeButton.setClickable(false);
        subscribeButton.setOnClickListener(null);

        selectPlanHeader.setTypeface(Utils.getBoldFont(getContext()));
        selectPlanTitle.setTypeface(Utils.getSemiBoldFont(getContext()));
        selectPlanDescription.setTypeface(Utils.getSemiBoldFont(getContext()));
        selectPlanHeader.setText(R.string.select_plan_header);
        selectPlanTitle.setText(R.string.select_plan_title);
        selectPlanDescription.setText(R.string.select_plan_desc);

        recommendedLabel.setTypeface(Utils.getBoldFont(getContext()));
        yearlyTitle.setTypeface(Utils.getSemiBoldFont(getContext()));
        yearlyOldPrice.setTypeface(Utils.getLightFont(getContext()));
        yearlyPrice.setTypeface(Utils.getSemiBoldFont(getContext()));
        yearlyPromo.setTypeface(Utils.getLightFont(getContext()));
        yearlyButtonText.setTypeface(Utils.getBoldFont(getContext()));

        infoText.setTypeface(Utils.getLightFont(getContext()));
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String[] bulletPoints = new String[] {
                getString(R.string.select_plan_info_bullet_1),
                getString(R.string.select_plan_info_bullet_2),
                getString(R.string.select_plan_info_bullet_3)
        };
        // Each bullet is appended with two newlines, and the spans cover only the text, not the
        // newlines. For a first bullet of 10 characters, start is 0, the length becomes 12 and the
        // spans cover 0 to 10. The second bullet then starts at 12.
        for (String point : bulletPoints) {
            int start = builder.length();
            builder.append(point).append("\n\n");
            // BulletSpan takes the gap between the bullet and the text. LeadingMarginSpan.Standard
            // indents every line of the span by the same amount, so wrapped lines of a long bullet
            // line up with its first line.
            builder.setSpan(new BulletSpan(15), start, builder.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new LeadingMarginSpan.Standard(40), start, builder.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        infoText.setText(builder);

        trimestralTitle.setTypeface(Utils.getSemiBoldFont(getContext()));
        trimestralOldPrice.setTypeface(Utils.getLightFont(getContext()));
        trimestralPrice.setTypeface(Utils.getSemiBoldFont(getContext()));
        trimestralButtonText.setTypeface(Utils.getBoldFont(getContext()));
        monthlyTitle.setTypeface(Utils.getSemiBoldFont(getContext()));
        monthlyPrice.setTypeface(Utils.getSemiBoldFont(getContext()));
        monthlyButtonText.setTypeface(Utils.getBoldFont(getContext()));

        // Each plan button starts checkout with its own product id. These literals must match the
        // ids queried in onBillingSetupFinished and matched in onProductDetailsResponse and
        // startPurchase, or the tapped plan finds no product details.
        yearlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCheckout("tviplayerinternacional_12m");
            }
        });

        trimestralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCheckout("tviplayerinternacional_3m");
            }
        });

        monthlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCheckout("tviplayerinternacional");
            }
        });

        // Chooses the load path. With Play services, product details are fetched first and the
        // session refresh starts only after all three products arrive. Without them, billingClient
        // stays null and the session refresh starts at once, so prices fall back to fixed text.
        boolean googlePlayIsAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext()) == ConnectionResult.SUCCESS;
        if (googlePlayIsAvailable) {
            initBillingClient();
        }
        else{
            refreshUserSession();
        }

        // DOM storage and JavaScript are enabled for the subscription page loaded here.
        // processSubscriptionsResponse reloads it on an empty subscription list, and
        // updateSubscriptionUi reloads it with the refresh token when one is stored.
        if (webView != null) {
            EdgeToEdgeUtils.applyHorizontalMargins(webView, true, true);
            WebSettings webSettings = webView.getSettings();
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            webView.loadUrl("https://streaming.example/app/subscricao?app=ANDROID");
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Loads every requested link inside this same WebView and returns true, so
                    // navigation is not handed to another app.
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
        // The connection made in initBillingClient is released with the screen.
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reports the store screen to the app's analytics manager, a Firebase page
        // view, the Chartbeat Tracker and the ad tracking ping. The Tracker call needs the
        // activity's base context, so it is skipped when the fragment has no activity.
        analyticsManager.trackScreen(AnalyticsConstants.Screen.STORE);
        TVIPlayerApp.getInstance().getFirebaseAnalyticsManager().logPageview(new FirebaseAnalyticsEvent(AnalyticsConstants.Screen.STORE.getLabel(), FirebaseAnalyticsEvent.ContentType.INFO.getLabel()));
        if (getActivity() != null && getActivity().getBaseContext() != null) {
            Tracker.trackView(getActivity().getBaseContext(), AnalyticsConstants.Screen.STORE.getLabel(), AnalyticsConstants.Screen.STORE.getLabel());
        }
        TVIPlayerApp.getInstance().sendAdTrackingPing(AnalyticsConstants.Screen.STORE.getLabel());
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Only logs the disconnect. Nothing here starts a new connection, so later calls use the
        // client as it is.
        Log.e("APP", "onBillingServiceDisconnected");
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Once the connection is up, requests all three subscription products in a single query.
        // Any other setup result shows the generic store error, and the load chain stops there.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("tviplayerinternacional_12m")
                            .setProductType("subs")
                            .build()
            );

            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("tviplayerinternacional_3m")
                            .setProductType("subs")
                            .build()
            );

            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("tviplayerinternacional")
                            .setProductType("subs")
                            .build()
            );

            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();

            // The fragment is passed as the listener, so the result arrives in
            // onProductDetailsResponse.
            if (billingClient != null) {
                billingClient.queryProductDetailsAsync(queryProductDetailsParams, this);
            }

        } else {
            showErrorDialog();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A successful update passes each non-null purchase to handlePurchase with isRestoration
        // true, which shows a loading dialog and result dialogs. Any other outcome goes to the
        // else branch, including a cancelled flow or OK with a null list.
        if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                && (purchases != null)) {

            logEvent("6_2 onPurchasesUpdated() purchases.size() = " + purchases.size());

            for (Purchase purchase : purchases) {
                if (purchase != null) {
                    handlePurchase(purchase, true);
                }
            }
        } else {
            // The access token defaults to an empty string, so it is null only when the fragment
            // has no context. In both of those cases the abort call below is skipped.
            String accessToken = null;
            if (getContext() != null) {
                SharedPreferences preferences = Utils.getPreferences(getContext());
                accessToken = preferences.getString("accessToken", "");
            }

            // Handle any other error codes.
            if (accessToken != null && !accessToken.isEmpty() && currentSubscriptionId != null && !currentSubscriptionId.isEmpty()) {
                ProductSubscription productSubscription = new ProductSubscription(currentSubscriptionId);
                APIClient.INSTANCE.abortProductSubscription2(accessToken, productSubscription, new Callback<UserSubscriptionResponseModel>() {
                    @Override
                    public void onFailure(Call<UserSubscriptionResponseModel> call, Throwable t) {
                        logEvent("6_4 abortProductSubscription() onFailure = " + t.getMessage());
                    }

                    @Override
                    public void onResponse(Call<UserSubscriptionResponseModel> call, Response<UserSubscriptionResponseModel> response) {
                        logEvent("6_4 abortProductSubscription() onResponse response.isSuccessful() = " + response.isSuccessful() + " _ onResponse response.code() = " + response.code());

                    }
                });
            }

            // Adds a readable description of the failing response code to the backend log. Codes
            // the switch does not list write nothing.
            logBillingResponseCode(billingResult.getResponseCode());
        }

    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result) {
        // Needs an OK result and a non-empty list. The three fields are cleared first, so a
        // product missing from this response cannot keep a value from an earlier one. Ids other
        // than the three are ignored.
        if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) && (!result.getProductDetailsList().isEmpty())) {
            yearlyProduct = null;
            trimestralProduct = null;
            monthlyProduct = null;

            for (ProductDetails pd : result.getProductDetailsList()) {
                String id = pd.getProductId();
                if ("tviplayerinternacional_12m".equals(id)) {
                    yearlyProduct = pd;
                } else if ("tviplayerinternacional_3m".equals(id)) {
                    trimestralProduct = pd;
                } else if ("tviplayerinternacional".equals(id)) {
                    monthlyProduct = pd;
                }
            }

            // All three products must be present to continue to the session refresh. If any one is
            // missing the chain ends at the error dialog, and the plan prices and checkout for the
            // found products are never reached.
            if (yearlyProduct != null && trimestralProduct != null && monthlyProduct != null) {
                refreshUserSession();
            }
            else {
                showErrorDialog();
            }


        } else {

            logBillingResponseCode(billingResult.getResponseCode());
            showErrorDialog();
        }
    }

    /**
     * This fragment is handed to both the builder and startConnection(). It implements
     * PurchasesUpdatedListener and BillingClientStateListener, whose callbacks carry the load on.
     */
    public void initBillingClient() {
        if (getContext() != null) {
            try {
                // Pending purchases are enabled for one-time products and prepaid plans. Because
                // the fragment is set as the purchase listener, the outcome of every
                // launchBillingFlow call comes back to onPurchasesUpdated.
                this.billingClient = BillingClient
                        .newBuilder(getContext())
                        .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                                .enableOneTimeProducts()
                                .enablePrepaidPlans()
                                .build())
                        .setListener(this)
                        .build();

                // The connection result arrives in onBillingSetupFinished. An
                // IllegalStateException from building or connecting is swallowed, and then no
                // later step of the load chain runs.
                billingClient.startConnection(this);
            } catch (IllegalStateException e) {
                // Do nothing...
            }
        }

    }

    /**
     * Works out the user's subscribed flag and the statusUtilizador analytics property again from
     * the backend. It records the check time, refreshes the token pair, saves the new tokens and
     * then calls checkIfActiveOrSuspended2. A token failure or error body sets ANONIMO. A missing
     * user, a failed check or a false answer sets LOGIN. A true answer sets PAID. Every path
     * except PAID sets subscribed to false.
     */
    public void checkPremiumStatus() {
        if (UserService.getCurrentUser() != null && getContext() != null) {
            SharedPreferences preferences = Utils.getPreferences(getContext());
            // commit writes synchronously, so the timestamp is stored before the token request
            // starts.
            preferences.edit().putLong("lastPremiumCheckedTs", new Date().getTime()).commit();
            String refreshToken = preferences.getString("refreshToken", "");
            AuthAPIClient.INSTANCE.refreshToken2(refreshToken, new Callback<LoginResponseModel>() {
                @Override
                public void onFailure(Call<LoginResponseModel> call, Throwable t) {
                    // Obtain the FirebaseAnalytics instance.
                    if (getActivity() != null) {
                        TVIPlayerApp application = (TVIPlayerApp) getActivity().getApplication();
                        application.getFirebaseAnalyticsManager().setUserProperty("statusUtilizador", AnalyticsConstants.UserStatusType.ANONIMO.getLabel());
                    }
                    UserService.setSubscribed(false);
                }

                @Override
                public void onResponse(Call<LoginResponseModel> call, Response<LoginResponseModel> response) {
                    if (response.isSuccessful()) {
                        LoginResponseModel loginResponse = response.body();
                        if (loginResponse != null && !loginResponse.isError()) {
                            // The new access token is passed straight from the response to the
                            // status check. Both tokens are also saved so that later calls reading
                            // preferences use the refreshed pair.
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("accessToken", loginResponse.getAccessToken());
                            editor.putString("refreshToken", loginResponse.getRefreshToken());
                            editor.commit();

                            if (UserService.getCurrentUser() != null) {
                                APIClient.INSTANCE.checkIfActiveOrSuspended2(UserService.getCurrentUser().getId(), loginResponse.getAccessToken(), new Callback<Boolean>() {
                                    @Override
                                    public void onFailure(Call<Boolean> call, Throwable t) {
                                        // Obtain the FirebaseAnalytics instance.
                                        if (getActivity() != null) {
                                            TVIPlayerApp application = (TVIPlayerApp) getActivity().getApplication();
                                            application.getFirebaseAnalyticsManager().setUserProperty("statusUtilizador", AnalyticsConstants.UserStatusType.LOGIN.getLabel());
                                        }
                                        UserService.setSubscribed(false);
                                    }

                                    @Override
                                    public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                                        // The analytics property is written only while an activity
                                        // is attached. The subscribed flag below is written
                                        // whether or not one is.
                                        if (response.isSuccessful() && response.body() != null) {
                                            // Obtain the FirebaseAnalytics instance.
                                            if (getActivity() != null) {
                                                TVIPlayerApp application = (TVIPlayerApp) getActivity().getApplication();
                                                if (response.body()) {
                                                    application.getFirebaseAnalyticsManager().setUserProperty("statusUtilizador", AnalyticsConstants.UserStatusType.PAID.getLabel());
                                                } else {
                                                    application.getFirebaseAnalyticsManager().setUserProperty("statusUtilizador", AnalyticsConstants.UserStatusType.LOGIN.getLabel());
                                                }
                                            }

                                            // The current user is checked again after the request,
                                            // so a result that arrives when no user is signed in
                                            // is stored as not subscribed.
                                            if (UserService.getCurrentUser() != null) {
                                                UserService.setSubscribed(response.body());
                                            } else {
                                                UserService.setSubscribed(false);
                                            }

                                        } else {
                                            if (getActivity() != null) {
                                                TVIPlayerApp application = (TVIPlayerApp) getActivity().getApplication();
                                                application.getFirebaseAnalyticsManager().setUserProperty("statusUtilizador", AnalyticsConstants.UserStatusType.LOGIN.getLabel());
                                            }
                                            UserService.setSubscribed(false);
                                        }

                                    }
                                });
                            }
                            else {
                                if (getActivity() != null) {
                                    TVIPlayerApp application = (TVIPlayerApp) getActivity().getApplication();
                                    application.getFirebaseAnalyticsManager().setUserProperty("statusUtilizador", AnalyticsConstants.UserStatusType.LOGIN.getLabel());
                                }
                                UserService.setSubscribed(false);
                            }

                        } else {
                            if (getActivity() != null) {
                                TVIPlayerApp application = (TVIPlayerApp) getActivity().getApplication();
                                application.getFirebaseAnalyticsManager().setUserProperty("statusUtilizador", AnalyticsConstants.UserStatusType.ANONIMO.getLabel());
                            }
                            UserService.setSubscribed(false);
                        }

                    } else {
                        if (getActivity() != null) {
                            TVIPlayerApp application = (TVIPlayerApp) getActivity().getApplication();
                            application.getFirebaseAnalyticsManager().setUserProperty("statusUtilizador", AnalyticsConstants.UserStatusType.ANONIMO.getLabel());
                        }
                        UserService.setSubscribed(false);
                    }

                }
            });
        }
    }

    /**
     * Asks Play for the user's subscription purchases, keeps those that are PURCHASED but not
     * acknowledged, and tells fetchUserSubscriptions whether any exist. Without a billing client
     * it goes straight on with false.
     */
    private void loadUnconfirmedPurchases() {
        if (billingClient != null) {

            // Rebuilt on each call so entries from an earlier query do not carry over. A non-OK
            // query leaves it empty, which counts as no unconfirmed purchases.
            unconfirmedPurchases = new ArrayList<>();

            QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build();

            billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                        for (Purchase purchase : purchases) {
                            // Collects PURCHASED entries that are not acknowledged.
                            // checkActivePurchase applies the same test before opening the plans.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                if (!purchase.isAcknowledged()) {
                                    unconfirmedPurchases.add(purchase);
                                }
                            }
                        }

                    }

                    if (unconfirmedPurchases != null && !unconfirmedPurchases.isEmpty()) {
                        // The first unconfirmed purchase's token goes into pendingPurchaseToken,
                        // so this log entry and later ones carry it.
                        pendingPurchaseToken = ((Purchase) unconfirmedPurchases.get(0)).getPurchaseToken();
                    }

                    logEvent("1_2 notConfirmedPaidSubscriptions.size() = " + unconfirmedPurchases.size());

                    fetchUserSubscriptions(!unconfirmedPurchases.isEmpty());
                }
            });

        } else {
            fetchUserSubscriptions(false);
        }
    }

    /**
     * Loads the user's subscription records from the backend with the stored access token and the
     * user's id, so user must already be set. A failed call or a missing context falls back to
     * recheckSubscriptions. A response with any status goes to processSubscriptionsResponse.
     */
    private void fetchUserSubscriptions(boolean hasUnconfirmedPurchases) {
        if (getContext() != null) {
            SharedPreferences preferences = Utils.getPreferences(getContext());
            String accessToken = preferences.getString("accessToken", "");
            APIClient.INSTANCE.getUserSubscriptions2(accessToken, user.getId(), new Callback<List<GoogleSubscription>>() {
                @Override
                public void onFailure(Call<List<GoogleSubscription>> call, Throwable t) {
                    logEvent("2_3 APIClient.INSTANCE.getUserSubscriptions onFailure - " + t.getMessage());
                    recheckSubscriptions();
                }

                @Override
                public void onResponse(Call<List<GoogleSubscription>> call, Response<List<GoogleSubscription>> response) {
                    processSubscriptionsResponse(hasUnconfirmedPurchases, response);
                }
            });
        } else {
            recheckSubscriptions();
        }
    }

    /**
     * Refreshes the token pair, then reloads the user before looking at purchases. Any failure on
     * the way logs the user out and falls back to recheckSubscriptions: a network error, an
     * unsuccessful response, or a null or error body. The field still holds the user read here, so
     * that fallback runs checkUserSubscriptions, not the login prompt.
     */
    private void refreshUserSession() {

        user = UserService.getCurrentUser();

        if (user != null) {
            if (getContext() != null) {
                SharedPreferences preferences = Utils.getPreferences(getContext());
                String refreshToken = preferences.getString("refreshToken", "");
                AuthAPIClient.INSTANCE.refreshToken2(refreshToken, new Callback<LoginResponseModel>() {
                    @Override
                    public void onFailure(Call<LoginResponseModel> call, Throwable t) {
                        UserService.logout(getContext());
                        recheckSubscriptions();
                    }

                    @Override
                    public void onResponse(Call<LoginResponseModel> call, Response<LoginResponseModel> response) {
                        if (response.isSuccessful()) {
                            LoginResponseModel loginResponse = response.body();
                            if (loginResponse != null && !loginResponse.isError()) {
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("accessToken", loginResponse.getAccessToken());
                                editor.putString("refreshToken", loginResponse.getRefreshToken());
                                editor.commit();

                                APIClient.INSTANCE.getUser2(loginResponse.getAccessToken(), new Callback<User>() {
                                    @Override
                                    public void onFailure(Call<User> call, Throwable t) {
                                        UserService.logout(getContext());
                                        recheckSubscriptions();
                                    }

                                    @Override
                                    public void onResponse(Call<User> call, Response<User> response) {
                                        // An unsuccessful response keeps the user read from
                                        // UserService. The purchase query runs in either case.
                                        if (response.isSuccessful()) {
                                            user = response.body();
                                        }

                                        loadUnconfirmedPurchases();
                                    }

                                });

                            } else {
                                UserService.logout(getContext());
                                recheckSubscriptions();
                            }
                        } else {
                            UserService.logout(getContext());
                            recheckSubscriptions();
                        }
                    }

                });
            }
        } else {
            recheckSubscriptions();
        }
    }

    /**
     * Sends a diagnostic entry to the backend subscription log with the user id, the message, the
     * current pendingPurchaseToken and a timestamp. The message is prefixed with "(v ", the app's
     * version name and ") ". Nothing is sent without a context or a non-empty user id, and the
     * outcome of the call is ignored.
     */
    private void logEvent(String message) {

        // A null token becomes an empty string, so the entry built below carries a non-null token.
        if (pendingPurchaseToken == null) {
            pendingPurchaseToken = "";
        }

        String userId = "";
        User user = UserService.getCurrentUser();
        if (user != null) {
            userId = user.getId();
        }

        if (getContext() != null) {
            if (userId != null && !userId.isEmpty()) {

                SharedPreferences preferences = Utils.getPreferences(getContext());
                String accessToken = preferences.getString("accessToken", "");

                Date currentDate = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                String formattedDate = sdf.format(currentDate);

                String versionName = "";
                try {
                    // If the package info cannot be read, the version name stays empty and the
                    // prefix becomes "(v ) ".
                    PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                    versionName = packageInfo.versionName;
                } catch (Exception e) {
                    // do nothing
                }

                String msg = "(v " + versionName + ") " + message;

                LogUserSubscription log = new LogUserSubscription(
                        userId,
                        msg,
                        pendingPurchaseToken,
                        formattedDate
                );

                APIClient.INSTANCE.createUserSubscriptionLog2(accessToken, log, new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // do nothing
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // do nothing
                    }
                });
            }
        }
    }

    /**
     * Reduces the backend list to an active record, a CREATED record and the payment flag, then
     * picks the next step from these and hasUnconfirmedPurchases. An unsuccessful response or a
     * null body falls back to recheckSubscriptions.
     */
    private void processSubscriptionsResponse(boolean hasUnconfirmedPurchases, Response<List<GoogleSubscription>> response) {

        logEvent("2_3 APIClient.INSTANCE.getUserSubscriptions onResponse - response.isSuccessful() = " + response.isSuccessful() + " _ response.body() != null = " + (response.body() != null) + " _ response.code() = " + response.code());

        if (response.isSuccessful() && response.body() != null) {
            GoogleSubscription activeSubscription = null;
            GoogleSubscription createdSubscription = null;

            isApplePay = false;

            // An empty list reloads the subscription page without the refresh token. The loop
            // below then finds nothing, so the decision continues to record creation or
            // recheckSubscriptions.
            if (response.body().isEmpty()) {
                webView.loadUrl("https://streaming.example/app/subscricao?app=ANDROID");
            }

            for (GoogleSubscription subscription : response.body()) {
                if (subscription != null) {

                    // The flag latches: after one APPLE_PAY entry, later entries cannot reset it
                    // within this pass.
                    if (!isApplePay) {
                        isApplePay = "APPLE_PAY".equals(subscription.getPayBy());
                    }

                    // Later matches overwrite earlier ones, so when several entries are active or
                    // SUSPENDED the last one in the list wins. CREATED entries work the same way.
                    if (subscription.isActive() || "SUSPENDED".equals(subscription.getStatus())) {
                        activeSubscription = subscription;
                    } else if ("CREATED".equals(subscription.getStatus())) {

                        // A CREATED entry counts only when its payment method is null, empty or
                        // GOOGLE_PAY. A record marked for another payment method is therefore not
                        // confirmed with a Play purchase.
                        if ((subscription.getPayBy() == null)
                                ||
                                (subscription.getPayBy() != null && subscription.getPayBy().isEmpty())
                                ||
                                (subscription.getPayBy() != null && "GOOGLE_PAY".equals(subscription.getPayBy()))) {
                            createdSubscription = subscription;
                        }
                    }
                }
            }

            logEvent("2_4 isApplePay = " + isApplePay + " _ activeSubscription = " + (activeSubscription != null) + " _ createdSubscription = " + (createdSubscription != null));


            // With an unacknowledged Play purchase and no active record, the purchase is attached
            // to the CREATED record if one exists, otherwise a new record is created for it. An
            // active record goes straight to the subscribed UI, with true as the second argument
            // when its status is CANCELLED. Without unconfirmed purchases, no active record means
            // a fresh status check.
            if (hasUnconfirmedPurchases) {
                if (activeSubscription == null) {
                    if (createdSubscription != null) {
                        confirmPurchasedSubscription(false, createdSubscription.getId());
                    } else {
                        createUserSubscription3();
                    }
                } else {
                    // ACTIVE SUBSCRIPTION
                    updateSubscriptionUi(isApplePay, "CANCELLED".equals(activeSubscription.getStatus()));
                }
            } else {
                if (activeSubscription == null) {
                    recheckSubscriptions();
                } else {
                    updateSubscriptionUi(isApplePay, "CANCELLED".equals(activeSubscription.getStatus()));
                }
            }
        } else {
            recheckSubscriptions();
        }
    }

    /**
     * Confirms the first unconfirmed Play purchase against the given backend subscription id. Each
     * missing precondition falls back to recheckSubscriptions: no context, no user, no id or an
     * empty unconfirmed list.
     */
    private void confirmPurchasedSubscription(boolean isRestoration, String subscriptionId) {
        if (getContext() != null) {
            if (user != null) {
                if (subscriptionId != null) {

                    if (unconfirmedPurchases != null && !unconfirmedPurchases.isEmpty()) {
                        SharedPreferences preferences = Utils.getPreferences(getContext());
                        String accessToken = preferences.getString("accessToken", "");
                        // Only the first purchase's token and product are sent to the backend.
                        // After a successful response, every entry in the list is acknowledged
                        // with Play.
                        String purchaseToken = ((Purchase) unconfirmedPurchases.get(0)).getPurchaseToken();

                        String sku = "";

                        // sku stays an empty string when the first purchase's product list is empty.
                        if (unconfirmedPurchases.get(0) != null && !((Purchase) unconfirmedPurchases.get(0)).getProducts().isEmpty()) {
                            sku = ((Purchase) unconfirmedPurchases.get(0)).getProducts().get(0);
                        }

                        GoogleSubscription googleSubscription = new GoogleSubscription(sku, purchaseToken);

                        logEvent("4_2 confirmUserSubscription() subscriptionId = " + subscriptionId + " _ sku = " + sku);

                        APIClient.INSTANCE.confirmUserSubscription2(subscriptionId, accessToken, googleSubscription, new Callback<UserSubscriptionResponseModel>() {
                            @Override
                            public void onFailure(Call<UserSubscriptionResponseModel> call, Throwable t) {
                                logEvent("4_3 confirmUserSubscription onFailure = " + t.getMessage());
                                recheckSubscriptions();
                            }

                            @Override
                            public void onResponse(Call<UserSubscriptionResponseModel> call, Response<UserSubscriptionResponseModel> response) {
                                logEvent("4_3 confirmUserSubscription onResponse response.isSuccessful() = " + response.isSuccessful() + " _ confirmUserSubscription onResponse response.code() = " + response.code());

                                // hides subscription plans
                                plansScrollView.setVisibility(View.GONE);

                                if (response.isSuccessful()) {

                                    // Each purchase is acknowledged and checkPremiumStatus runs
                                    // once per purchase, so two unconfirmed purchases give two
                                    // status refreshes. The acknowledge callbacks do nothing with
                                    // their results.
                                    for (Purchase purchase : (List<Purchase>) unconfirmedPurchases) {

                                        // If the client is valid
                                        if (billingClient != null) {
                                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                                    AcknowledgePurchaseParams.newBuilder()
                                                            .setPurchaseToken(purchase.getPurchaseToken())
                                                            .build();
                                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                                @Override
                                                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                                }
                                            });

                                            checkPremiumStatus();
                                        }
                                    }

                                    // The list is emptied so a later pass does not confirm the
                                    // same purchases again, and the screen switches to the
                                    // subscribed state with the cancel option.
                                    unconfirmedPurchases = new ArrayList<>();

                                    updateSubscriptionUi(false, false);
                                } else {
                                    recheckSubscriptions();
                                }
                            }
                        });
                    } else {
                        recheckSubscriptions();
                    }
                } else {
                    recheckSubscriptions();
                }
            } else {
                recheckSubscriptions();
            }
        } else {
            recheckSubscriptions();
        }
    }

    /**
     * Creates a backend record for a Play purchase that has none, then confirms the purchase
     * against the returned id. A failure or a missing id falls back to recheckSubscriptions, but
     * only while the fragment has a context.
     */
    private void createUserSubscription3() {
        logEvent("5_1 createUserSubscription() currentUser != null = " + (user != null));

        if (user != null) {
            SharedPreferences preferences = Utils.getPreferences(getContext());
            String accessToken = preferences.getString("accessToken", "");

            ProductSubscription productSubscription = new ProductSubscription();

            String subId = null;

            // subId stays null when there is no unconfirmed purchase or its product list is empty. The
            // backend then receives a ProductSubscription with a null subscription id.
            if (unconfirmedPurchases != null && !unconfirmedPurchases.isEmpty() && unconfirmedPurchases.get(0) != null && !((Purchase)unconfirmedPurchases.get(0)).getProducts().isEmpty()) {
                subId = ((Purchase)unconfirmedPurchases.get(0)).getProducts().get(0);
            }

            productSubscription.setSubscriptionId(subId);

            productSubscription.setUserId(user.getId());


            APIClient.INSTANCE.createProductSubscription2(accessToken, productSubscription, new Callback<UserSubscriptionResponseModel>() {
                @Override
                public void onFailure(Call<UserSubscriptionResponseModel> call, Throwable t) {
                    logEvent("5_2 createProductSubscription onFailure - " + t.getMessage());
                    recheckSubscriptions();
                }

                @Override
                public void onResponse(Call<UserSubscriptionResponseModel> call, Response<UserSubscriptionResponseModel> response) {
                    logEvent("5_2 createProductSubscription onResponse response.isSuccessful() = " + response.isSuccessful() + " _ createProductSubscription onResponse response.code() = " + response.code());

                    if (response.isSuccessful() && response.body() != null && response.body().getId() != null && !response.body().getId().isEmpty() && getContext() != null) {
                        logEvent("5_3 createProductSubscription onResponse response.body().getId() = " + response.body().getId());
                        // The returned id becomes currentSubscriptionId, so a later handlePurchase
                        // or abort refers to this record.
                        currentSubscriptionId = response.body().getId();
                        confirmPurchasedSubscription(false, currentSubscriptionId);
                    } else {
                        if (getContext() != null) {
                            logEvent("5_3 createProductSubscription onResponse body null? = " + response.body());
                            if (response.body() != null) {
                                logEvent("5_4 createProductSubscription onResponse body getId = " + response.body().getId());
                            }
                            recheckSubscriptions();
                        }
                    }
                }
            });
        } else {
            recheckSubscriptions();
        }
    }

    /**
     * Common fallback after a failed or inconclusive step. It stops if the fragment is detached
     * and otherwise dismisses the loading dialog. It then asks the backend for the user's status,
     * or, with no user, prepares the login prompt.
     */
    private void recheckSubscriptions() {

        if (!isAdded() || getContext() == null) {
            return;
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (user != null) {
            checkUserSubscriptions();
        } else {
            showLoginDialog();
        }
    }

    /**
     * Posts to the UI thread because it is reached from network callbacks. Enables the subscribe
     * button so that a tap asks the user to log in, and accepting logs out the current session and
     * opens LoginActivity. Any exception is caught and logged, for example when no activity is
     * attached, and the button keeps its earlier state.
     */
    private void showLoginDialog() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    subscribeButtonLayout.setVisibility(View.VISIBLE);
                    subscribeButton.setOnClickListener(v -> {
                        if (getActivity() != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.subscribe)
                                    .setMessage(R.string.store_login)
                                    .setPositiveButton(R.string.vod_not_authorized_login_btn, (dialog, id) -> {
                                        UserService.logout(getActivity());
                                        Intent i = new Intent(getActivity(), LoginActivity.class);

                                        if (!getActivity().getResources().getBoolean(R.bool.tablet_full)) {
                                            getActivity().getResources().getBoolean(R.bool.tablet_seven);
                                        }
                                        getActivity().startActivity(i);
                                    })
                                    .setNegativeButton(R.string.vod_not_authorized_cancel_btn, (dialog, which) -> dialog.dismiss())
                                    .show();
                        }
                    });
                    subscribeButton.setText(getResources().getString(R.string.select_plan));
                    subscribeButton.setAlpha(1.0f);
                    subscribeButton.setClickable(true);
                    subscribeButton.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            Log.d("debug", e.getMessage());
        }
    }

    /**
     * Shows a new loading dialog, records the check time and asks checkIfActiveOrSuspended2 about
     * the user. True switches to the subscribed UI. False fills in the three plan prices and, when
     * billing is available, lets the subscribe button open the plan list. A failed call is only
     * logged.
     */
    private void checkUserSubscriptions() {

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Aguarde...");
        progressDialog.show();

        if (getContext() != null) {
            SharedPreferences preferences = Utils.getPreferences(getContext());
            String accessToken = preferences.getString("accessToken", "");
            preferences.edit().putLong("lastPremiumCheckedTs", new Date().getTime()).commit();
            APIClient.INSTANCE.checkIfActiveOrSuspended2(user.getId(), accessToken, new Callback<Boolean>() {
                @Override
                public void onFailure(Call<Boolean> call, Throwable t) {
                    logEvent("7_1 checkUserSubscriptions checkSubs onFailure = " + t.getMessage());
                }

                @Override
                public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                    // The answer can arrive after the fragment has left its activity. Returning
                    // here keeps the code below from touching the views and resources of a
                    // detached fragment.
                    if (!isAdded() || getContext() == null) {
                        return;
                    }

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    if (response.isSuccessful() && response.body() != null) {
                        // The backend answer is stored as the subscribed flag in both branches.
                        UserService.setSubscribed(response.body());
                        if (response.body()) {
                            // USER IS ACTIVE OR SUSPENDED

                            updateSubscriptionUi(isApplePay, false);

                        } else {
                            // USER IS NOT ACTIVE OR SUSPENDED
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {

                                    subscribeButtonLayout.setVisibility(View.VISIBLE);

                                    String currency;

                                    // The monthly product's currency decides the comma rule for
                                    // all three prices. Without that product the currency defaults
                                    // to EUR, and the fixed fallback texts below already use
                                    // commas.
                                    if (monthlyProduct != null) {
                                        ProductDetails.PricingPhase pricingPhase = extractLastPricingPhase(monthlyProduct);
                                        currency = pricingPhase.getPriceCurrencyCode();
                                    }
                                    else
                                    {
                                        currency = "EUR";
                                    }

                                    if (yearlyProduct != null) {
                                        ProductDetails.PricingPhase pricingPhase = extractLastPricingPhase(yearlyProduct);
                                        String priceFormatted = pricingPhase.getFormattedPrice();
                                        // For EUR, a dot in the formatted price is replaced by a
                                        // comma, so 4.99 becomes 4,99. Prices in any other
                                        // currency keep the format Play gave them.
                                        if (priceFormatted.contains(".") && currency.equals("EUR")) {
                                            priceFormatted = priceFormatted.replace(".", ",");
                                        }
                                        yearlyPrice.setText(priceFormatted);
                                    }
                                    else
                                    {
                                        // Without product details, fixed price text stands in for
                                        // the Play price.
                                        yearlyPrice.setText("42,99€");
                                    }

                                    yearlyOldPrice.setText("59,88€");
                                    yearlyOldPrice.setPaintFlags(trimestralOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                                    if (trimestralProduct != null) {
                                        ProductDetails.PricingPhase pricingPhase = extractLastPricingPhase(trimestralProduct);
                                        String priceFormatted = pricingPhase.getFormattedPrice();
                                        if (priceFormatted.contains(".") && currency.equals("EUR")) {
                                            priceFormatted = priceFormatted.replace(".", ",");
                                        }
                                        trimestralPrice.setText(priceFormatted);
                                    }
                                    else
                                    {
                                        trimestralPrice.setText("13,99€");
                                    }
                                    trimestralOldPrice.setText("14,97€");
                                    // OR-ing in the strike-through flag keeps the paint flags the
                                    // view already has, such as antialiasing, while crossing out
                                    // the old price.
                                    trimestralOldPrice.setPaintFlags(trimestralOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                                    if (monthlyProduct != null) {
                                        ProductDetails.PricingPhase pricingPhase = extractLastPricingPhase(monthlyProduct);
                                        String priceFormatted = pricingPhase.getFormattedPrice();
                                        if (priceFormatted.contains(".") && currency.equals("EUR")) {
                                            priceFormatted = priceFormatted.replace(".", ",");
                                        }
                                        monthlyPrice.setText(priceFormatted);
                                    }
                                    else
                                    {
                                        monthlyPrice.setText("4,99€");
                                    }

                                    subscribeButton.setText(getResources().getString(R.string.select_plan));

                                    // Without a billing client the button keeps the dimmed,
                                    // unclickable state from onCreateView, because
                                    // checkActivePurchase would have no client to query.
                                    if (billingClient != null) {
                                        subscribeButton.setAlpha(1.0f);
                                        subscribeButton.setClickable(true);
                                        subscribeButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                checkActivePurchase();
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                }
            });

        }
    }

    private ProductDetails.PricingPhase extractLastPricingPhase(ProductDetails pd) {

        // Uses the first offer and the last pricing phase in it. The offer list and the phase list must
        // both be non-empty, or get() throws.
        ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails = pd.getSubscriptionOfferDetails().get(0);

        List<ProductDetails.PricingPhase> phases = subscriptionOfferDetails.getPricingPhases().getPricingPhaseList();

        // For an offer whose phase list holds an introductory phase and then a recurring one, the
        // size is 2 and index 1 is returned, so the price shown comes from the final phase.
        return phases.get(phases.size() - 1);
    }

    /**
     * Runs when the enabled subscribe button is tapped. It queries Play for subscription purchases
     * and shows the plan list only if none is PURCHASED and unacknowledged. A non-OK query changes
     * nothing on screen.
     */
    private void checkActivePurchase() {

        if (billingClient != null) {
            QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build();

            billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {

                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        boolean hasPurchases = false;

                        // A PURCHASED entry that is not acknowledged is the kind
                        // loadUnconfirmedPurchases collects. Finding one shows the error dialog
                        // instead of the plans.
                        for (Purchase purchase : purchases) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                if (!purchase.isAcknowledged()) {
                                    hasPurchases = true;
                                    break;
                                }
                            }
                        }

                        boolean finalHasPurchases = hasPurchases;
                        // The view change is posted with runOnUiThread, and getActivity() must be
                        // non-null when the result arrives.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                if (finalHasPurchases) {
                                    showErrorDialog();
                                } else {
                                    plansScrollView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }

                }
            });
        }
    }

    /**
     * Stops if detached. Otherwise it dismisses the loading dialog and shows the generic store
     * error with a single OK button. No later step of the chain is started from here.
     */
    private void showErrorDialog() {

        if (!isAdded() || getContext() == null) {
            return;
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog
                .setTitle(R.string.generic_error_title)
                .setMessage(R.string.store_generic_error)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss()).show();
    }

    /**
     * Maps a billing response code to a fixed description in the backend log. Codes the switch
     * does not list, OK among them, write nothing. For example, USER_CANCELED passed from
     * onPurchasesUpdated logs the 6_0 USER_CANCELED line.
     */
    private void logBillingResponseCode(int code) {
        switch (code) {
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                logEvent("6_0 Error: onSkuDetailsResponse SERVICE_TIMEOUT = The request has reached the maximum timeout before Google Play responds.");
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                logEvent("6_0 Error: onSkuDetailsResponse FEATURE_NOT_SUPPORTED = Requested feature is not supported by Play Store on the current device.");
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                logEvent("6_0 Error: onSkuDetailsResponse SERVICE_DISCONNECTED = Play Store service is not connected now - potentially transient state.");
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                logEvent("6_0 Error: onSkuDetailsResponse USER_CANCELED = User pressed back or canceled a dialog.");
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                logEvent("6_0 Error: onSkuDetailsResponse SERVICE_UNAVAILABLE = Network connection is down.");
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                logEvent("6_0 Error: onSkuDetailsResponse BILLING_UNAVAILABLE = Billing API version is not supported for the type requested.");
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                logEvent("6_0 Error: onSkuDetailsResponse ITEM_UNAVAILABLE = Requested product is not available for purchase.");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                logEvent("6_0 Error: onSkuDetailsResponse DEVELOPER_ERROR = Invalid arguments provided to the API.");
                break;
            case BillingClient.BillingResponseCode.ERROR:
                logEvent("6_0 Error: onSkuDetailsResponse ERROR = Fatal error during the API action.");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                logEvent("6_0 Error: onSkuDetailsResponse ITEM_ALREADY_OWNED = Failure to purchase since item is already owned.");
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                logEvent("6_0 Error: onSkuDetailsResponse ITEM_NOT_OWNED = Failure to consume since item is not owned.");
                break;
            default:
                break;
        }
    }

    /**
     * Handles a purchase returned by the billing flow. It records the token for logs, consumes the
     * purchase with Play, confirms it with the backend against currentSubscriptionId, and
     * acknowledges it once the backend accepts. isRestoration true adds a loading dialog and
     * success or error dialogs.
     */
    private void handlePurchase(Purchase purchase, boolean isRestoration) {

        // hides subscription plans
        plansScrollView.setVisibility(View.GONE);

        // Set before logging, so this entry and later ones carry the purchase's token.
        pendingPurchaseToken = purchase.getPurchaseToken();

        logEvent("9_1 purchase.isAcknowledged() = " + purchase.isAcknowledged());

        // The plans are hidden and the first log entry is sent before this check. Everything after
        // it needs an attached fragment with a context.
        if (!isAdded() || getContext() == null) {
            return;
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (isRestoration) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage("Aguarde...");
            progressDialog.show();
        }

        if (billingClient != null) {
            // If the client is valid
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            // The backend confirmation starts from the consume callback whatever its result. It
            // needs both a user and currentSubscriptionId; otherwise the callback only dismisses
            // the loading dialog.
            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String outToken) {
                    SharedPreferences preferences = Utils.getPreferences(getContext());
                    String accessToken = preferences.getString("accessToken", "");
                    if (user != null && currentSubscriptionId != null) {

                        String purchaseToken = purchase.getPurchaseToken();

                        String subscriptionId = "";

                        // The first product id is sent along with the token. An empty product list
                        // sends an empty string.
                        if (purchase.getProducts() != null && !purchase.getProducts().isEmpty()) {
                            subscriptionId = purchase.getProducts().get(0);
                        }

                        logEvent("9_2 currentSubscriptionId = " + currentSubscriptionId + " _ subscriptionId = " + subscriptionId);

                        GoogleSubscription googleSubscription = new GoogleSubscription(subscriptionId, purchaseToken);

                        APIClient.INSTANCE.confirmUserSubscription2(currentSubscriptionId, accessToken, googleSubscription, new Callback<UserSubscriptionResponseModel>() {
                            @Override
                            public void onFailure(Call<UserSubscriptionResponseModel> call, Throwable t) {
                                logEvent("9_3 confirmUserSubscription onFailure = " + t.getMessage());
                                if (!isAdded() || getContext() == null) {
                                    return;
                                }

                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }

                                if (isRestoration) {
                                    Utils.showOkDialog(getActivity(), R.string.generic_error_message, null);
                                }
                            }

                            @Override
                            public void onResponse(Call<UserSubscriptionResponseModel> call, Response<UserSubscriptionResponseModel> response) {

                                if (!isAdded() || getContext() == null) {
                                    return;
                                }

                                logEvent("9_3 confirmUserSubscription onResponse = " + response.isSuccessful());

                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }

                                // Only after the backend accepts the purchase is it acknowledged
                                // with Play, the premium status refreshed and the screen switched
                                // to the subscribed state. A rejection shows an error dialog only
                                // when isRestoration is true.
                                if (response.isSuccessful()) {

                                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                                            AcknowledgePurchaseParams.newBuilder()
                                                    .setPurchaseToken(purchase.getPurchaseToken())
                                                    .build();
                                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                        @Override
                                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                        }
                                    });

                                    checkPremiumStatus();

                                    if (isRestoration) {
                                        Utils.showOkDialog(getActivity(), R.string.store_sub_success, null);
                                    }

                                    logEvent("9_4 store_sub_success");

                                    updateSubscriptionUi(false, false);

                                } else {
                                    if (isRestoration) {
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

    /**
     * Shows the subscribed state. The second parameter, isRestoration, picks the button: true
     * shows the cancelled text on a disabled button, and false offers cancellation through
     * CancelSubscriptionDialog. isApplePay true hides the button layout instead. The pending token
     * is cleared first, even when the fragment turns out to be detached.
     */
    private void updateSubscriptionUi(boolean isApplePay, boolean isRestoration) {
        pendingPurchaseToken = "";

        if (!isAdded() || getContext() == null) {
            return;
        }

        // Starts a background refresh of the stored premium flag and analytics status before the
        // screen changes.
        checkPremiumStatus();

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        SharedPreferences preferences = Utils.getPreferences(getContext());
        String refreshToken = preferences.getString("refreshToken", "");
        // With a stored refresh token the page is loaded with that token added as a query
        // parameter; otherwise the plain page is loaded.
        if (refreshToken != null && !refreshToken.isEmpty()) {
            webView.loadUrl("https://streaming.example/app/subscricao?app=ANDROID&refreshToken=" + refreshToken);
        }
        else
        {
            webView.loadUrl("https://streaming.example/app/subscricao?app=ANDROID");
        }

        if (!isApplePay) {

            subscribeButtonLayout.setVisibility(View.VISIBLE);

            if (isRestoration) {
                subscribeButton.setText(getResources().getString(R.string.canceled_subscription));
                subscribeButton.setAlpha(0.3f);
                subscribeButton.setClickable(false);
                subscribeButton.setOnClickListener(null);
            }
            else
            {
                // Subscription is not cancelled, show the option to cancel it
                subscribeButton.setText(getResources().getString(R.string.cancel_subscription));
                subscribeButton.setAlpha(1.0f);
                subscribeButton.setClickable(true);
                subscribeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        CancelSubscriptionDialog cancel = new CancelSubscriptionDialog();

                        if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                            // On dismiss, the stored fromCancelSubDialog flag decides what
                            // happens. True dismisses the loading dialog and reruns
                            // fetchUserSubscriptions(false), which then leads either to the
                            // subscribed UI or to recheckSubscriptions. The flag is reset to false
                            // after every dismiss, so the next dismiss starts from false.
                            cancel.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (!isAdded() || getContext() == null) {
                                        return;
                                    }

                                    SharedPreferences preferences = Utils.getPreferences(getContext());
                                    boolean fromCancelSubDialog = preferences.getBoolean("fromCancelSubDialog", false);

                                    if (fromCancelSubDialog) {

                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }

                                        fetchUserSubscriptions(false);
                                    }
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putBoolean("fromCancelSubDialog", false);
                                    editor.commit();
                                }
                            });

                            cancel.show(getActivity().getSupportFragmentManager(), "DIALOG_FRAGMENT_TAG");
                        }
                    }
                });
            }

        } else {
            subscribeButtonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Starts a plan purchase. With Play services it first asks the backend for the country and
     * passes it to startPurchase. A failed call, a non-200 response, an unreadable body or an
     * empty body all use "pt". Without Play services the web subscription page opens in an
     * external app.
     */
    private void startCheckout(String productId) {
        if (getActivity() != null) {

            boolean googlePlayIsAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext()) == ConnectionResult.SUCCESS;

            SharedPreferences preferences = Utils.getPreferences(getContext());
            String accessToken = preferences.getString("accessToken", "");

            if (googlePlayIsAvailable) {

                APIClient.INSTANCE.getCountry2(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        logEvent("7_2 checkUserSubscriptions getCountry onFailure = " + t.getMessage());
                        startPurchase(productId, accessToken, "pt");
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        logEvent("7_2 checkUserSubscriptions getCountry onResponse response.code() = " + response.code());

                        if (response.isSuccessful() && response.body() != null && response.code() == 200) {
                            String country = null;
                            try {
                                // string() reads the whole body. On a read failure it falls back
                                // to "pt" and returns, so startPurchase is not also called below.
                                country = response.body().string();
                            } catch (IOException e) {
                                startPurchase(productId, accessToken, "pt");
                                return;
                            }

                            if (country != null && !country.isEmpty()) {
                                startPurchase(productId, accessToken, country);
                            } else {
                                startPurchase(productId, accessToken, "pt");
                            }
                        } else {
                            startPurchase(productId, accessToken, "pt");
                        }
                    }
                });
            } else {
                try {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://streaming.example/subscricao")));
                } catch (Exception e) {
                    // ignore when no activity can open the link
                }
            }
        }
    }

    /**
     * Purchase chain for one plan. It asks whether the user may subscribe from this country,
     * creates a backend record for the product, stores its id in currentSubscriptionId and then
     * launches the Play billing flow. A false allow answer shows the country message. A missing
     * user, a failed call or a missing id shows the generic error.
     */
    private void startPurchase(String productId, String accessToken, String country) {
        if (getContext() != null) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage("Aguarde...");
            progressDialog.show();

            // The dialog shown just above stays up until one of the branches below dismisses it.
            APIClient.INSTANCE.getUserAllowSubscription2(accessToken, country, new Callback<Boolean>() {
                @Override
                public void onFailure(Call<Boolean> call, Throwable t) {
                    logEvent("8_2 getUserAllowSubscription onFailure = " + t.getMessage());

                    if (!isAdded() || getContext() == null) {
                        return;
                    }

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                    alertDialog
                            .setTitle(R.string.generic_error_title)
                            .setMessage(R.string.generic_error_message)
                            .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss()).show();
                }

                @Override
                public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                    if (response.isSuccessful() && response.body() != null && getContext() != null) {
                        if (response.body()) {
                            if (user != null) {
                                ProductSubscription productSubscription = new ProductSubscription(productId, user.getId());

                                APIClient.INSTANCE.createProductSubscription2(accessToken, productSubscription, new Callback<UserSubscriptionResponseModel>() {
                                    @Override
                                    public void onFailure(Call<UserSubscriptionResponseModel> call, Throwable t) {

                                        if (!isAdded() || getContext() == null) {
                                            return;
                                        }

                                        logEvent("8_4 createProductSubscription onFailure = " + t.getMessage());

                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }

                                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                                        alertDialog
                                                .setTitle(R.string.generic_error_title)
                                                .setMessage(R.string.generic_error_message)
                                                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss()).show();
                                    }

                                    @Override
                                    public void onResponse(Call<UserSubscriptionResponseModel> call, Response<UserSubscriptionResponseModel> response) {
                                        if (!isAdded() || getContext() == null) {
                                            return;
                                        }

                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }

                                        if (response.isSuccessful() && response.body() != null && response.body().getId() != null && !response.body().getId().isEmpty() && getContext() != null) {
                                            currentSubscriptionId = response.body().getId();

                                            logEvent("8_4 createProductSubscription currentSubscriptionId = " + currentSubscriptionId);

                                            ProductDetails product = null;

                                            // Maps the tapped product id back to the details
                                            // loaded in onProductDetailsResponse. An unknown id
                                            // leaves product null, which shows the generic error.
                                            switch (productId) {
                                                case "tviplayerinternacional_12m":
                                                    product = yearlyProduct;
                                                    break;
                                                case "tviplayerinternacional_3m":
                                                    product = trimestralProduct;
                                                    break;
                                                case "tviplayerinternacional":
                                                    product = monthlyProduct;
                                                    break;
                                            }

                                            Log.d("STAR_BILLING", "Product " + product);
                                            Log.d("STAR_BILLING", "Billing " + billingClient);

                                            if (product != null) {

                                                Log.d("STAR_BILLING", "Product " + product.toString());

                                                // The purchase result is delivered to
                                                // onPurchasesUpdated, where currentSubscriptionId
                                                // set above is used to confirm the purchase or abort
                                                // the record.
                                                if (billingClient != null) {

                                                    Log.d("STAR_BILLING", "Billing " + billingClient.toString());

                                                    User user = UserService.getCurrentUser();
                                                    String userId = "";
                                                    if (user != null) {
                                                        userId = user.getId();
                                                    }


                                                    // Uses the first offer's token, the same offer whose
                                                    // last pricing phase is shown as the plan's price.
                                                    ProductDetails.SubscriptionOfferDetails offerDetails = product.getSubscriptionOfferDetails().get(0);

                                                    BillingFlowParams.ProductDetailsParams productDetailsParams =
                                                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                                                    .setProductDetails(product)
                                                                    .setOfferToken(offerDetails.getOfferToken())
                                                                    .build();

                                                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                            .setProductDetailsParamsList(Collections.singletonList(productDetailsParams))
                                                            .setObfuscatedAccountId(userId)
                                                            .build();

                                                    // Launch the billing flow
                                                    billingClient.launchBillingFlow(getActivity(), billingFlowParams);
                                                }
                                            } else {
                                                if (getContext() != null) {
                                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                                                    alertDialog
                                                            .setTitle(R.string.generic_error_title)
                                                            .setMessage(R.string.generic_error_message)
                                                            .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss()).show();
                                                }
                                            }
                                        } else {
                                            if (getContext() != null) {
                                                logEvent("8_4 createProductSubscription  response.code() = " + response.code());
                                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                                                alertDialog
                                                        .setTitle(R.string.generic_error_title)
                                                        .setMessage(R.string.generic_error_message)
                                                        .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss()).show();
                                            }
                                        }
                                    }
                                });
                            } else {
                                if (!isAdded() || getContext() == null) {
                                    return;
                                }

                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                                alertDialog
                                        .setTitle(R.string.generic_error_title)
                                        .setMessage(R.string.generic_error_message)
                                        .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss()).show();
                            }
                        } else {
                            if (!isAdded() || getContext() == null) {
                                return;
                            }

                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            // A false allow answer shows the country-specific message instead of
                            // the generic error.
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                            alertDialog
                                    .setTitle(R.string.generic_error_title)
                                    .setMessage(R.string.subscription_country_message)
                                    .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss()).show();
                        }
                    }
                }
            });
        }
    }
}
