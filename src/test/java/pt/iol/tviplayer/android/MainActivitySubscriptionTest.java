/*
 * Tests the main screen's premium check and its reconciliation of Play purchases with the backend.
 * The `PlayServices` shadow makes Play services report as available. One test confirms a
 * subscription on the server and checks that the next main screen turns banner ads off. The other
 * two inject `PaidStore` as the billing client. That store reports one unacknowledged purchase
 * until it is acknowledged, and the tests check that the server ends with exactly one active
 * subscription for it. `reconcile` runs with or without a subscription already created on the
 * server.
 */
package pt.iol.tviplayer.android;

import static org.junit.Assert.*;
import static pt.iol.tviplayer.android.AccountSteps.until;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.*;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import pt.iol.iolservice2.android.Backend;
import pt.iol.iolservice2.android.UserService;
import pt.iol.iolservice2.android.model.store.GoogleSubscription;
import pt.iol.iolservice2.android.model.store.ProductSubscription;
import pt.iol.iolservice2.android.retrofit.client.APIClient;
import pt.iol.iolservice2.android.retrofit.models.responses.UserSubscriptionResponseModel;
import pt.iol.tviplayer.android.utils.Utils;

/** The main screen's premium check and purchase reconciliation, on a device with Play services. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivitySubscriptionTest.PlayServices.class, instrumentedPackages = "com.google.android.gms.common")
public class MainActivitySubscriptionTest {

    /**
     * A fresh backend per test holds the accounts and subscriptions these tests read back.
     */
    @Rule
    public final Backend backend = new Backend();

    /** The device has Play services (their Billing still reaches no store here). */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        /**
         * Returning 0 is the availability library's success code, so the app takes its
         * Play-services path.
         */
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return 0;
        }
    }

    @Test
    public void aSubscriptionActiveOnTheServerTurnsTheAdsOff() {
        MainSmartphone main = AccountSteps.signIn("ana@example.com", "segredo1");
        SharedPreferences sp = Utils.getPreferences(main);
        // Consent is set so that, before the subscription, the banner below is created and not
        // refused.
        sp.edit().putBoolean("consent", true).commit();
        assertNotNull(main.createBannerAd("programas", "listagem", true, -1, ""));
        // Creates a product subscription on the server and confirms it with a store subscription,
        // which makes it active for this user.
        String token = sp.getString("accessToken", ""), id = create(token);
        Backend.body(cb -> APIClient.INSTANCE.confirmUserSubscription2(id, token, new GoogleSubscription("tviplayerinternacional", "web-1"), cb));
        // Zeroing the timestamp makes the next main screen run the premium check rather than skip
        // it as recently done.
        sp.edit().putLong("lastPremiumCheckedTs", 0).commit();

        // This second main screen performs the check. Once `isSubscribed` holds, banners are
        // refused and the saved user file records the subscription.
        Robolectric.buildActivity(MainSmartphone.class).setup();
        until(UserService::isSubscribed);
        assertNull(main.createBannerAd("programas", "listagem", true, -1, ""));
        assertTrue(UserService.loadUserFromFile().getIsSubscribed());
    }

    @Test
    public void aPurchaseThatBillingReportsIsCreatedConfirmedAndAcknowledged() {
        // No server subscription exists beforehand, so reconciliation must create, confirm and
        // acknowledge one.
        reconcile(token -> { });
    }

    @Test
    public void aCreatedSubscriptionIsConfirmedInsteadOfASecondOne() {
        // A subscription is already created on the server, and the single-subscription assertion
        // shows that reconciliation confirmed it rather than adding a second.
        reconcile(MainActivitySubscriptionTest::create);
    }

    /** Logs ana in; the main screen then resumes, twice, with a Play purchase not yet acknowledged. */
    private void reconcile(Consumer<String> before) {
        SharedPreferences sp = Utils.getPreferences(AccountSteps.login("ana@example.com", "segredo1"));
        before.accept(sp.getString("accessToken", ""));
        PaidStore store = new PaidStore();
        // The billing client is replaced after `create` and before `start`, so the resume's
        // purchase query reaches `PaidStore`.
        ActivityController<MainSmartphone> c = Robolectric.buildActivity(MainSmartphone.class).create();
        c.get().billingClient = store;
        c.start().postCreate(null).resume().visible();
        // The first resume queries the unacknowledged purchase, reconciles it with the server and
        // acknowledges it.
        until(() -> store.acknowledged.contains("tok-1"));
        // On the second resume the store reports the purchase as acknowledged. The client must
        // still be the injected one and the server must still hold one subscription.
        c.pause().resume();
        assertSame(store, c.get().billingClient);
        String token = sp.getString("accessToken", "");
        // "1001" is the product id that `create` uses.
        List<GoogleSubscription> subs = Backend.body(cb -> APIClient.INSTANCE.getUserSubscriptions2(token, "1001", cb));
        assertEquals(1, subs.size());
        assertEquals("tok-1", subs.get(0).getToken());
        assertEquals("ACTIVE", subs.get(0).getStatus());
    }

    private static String create(String token) {
        // Creates a product subscription for the user and returns its server id, which
        // confirmation needs.
        return Backend.<UserSubscriptionResponseModel>body(cb -> APIClient.INSTANCE.createProductSubscription2(token,
                new ProductSubscription("tviplayerinternacional", "1001"), cb)).getId();
    }

    /** Test only: a Billing client whose store reports one paid purchase until it is acknowledged. */
    static class PaidStore extends BillingClient {
        /**
         * Tokens acknowledged so far. While it is empty the reported purchase says
         * `acknowledged:false`; after any acknowledgement it says true.
         */
        final List<String> acknowledged = new ArrayList<>();
        final BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();

        /**
         * Connects at once with OK, so the app's setup callback runs synchronously.
         */
        @Override public void startConnection(BillingClientStateListener l) { l.onBillingSetupFinished(ok); }
        @Override public void queryPurchasesAsync(QueryPurchasesParams p, PurchasesResponseListener l) {
            try {
                // The purchase is parsed from JSON, whose parser declares `JSONException`; a parse
                // failure fails the test.
                l.onQueryPurchasesResponse(ok, List.of(new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"tviplayerinternacional\","
                        + "\"purchaseState\":0,\"purchaseToken\":\"tok-1\",\"acknowledged\":" + !acknowledged.isEmpty() + "}", "")));
            } catch (org.json.JSONException e) {
                throw new AssertionError(e);
            }
        }
        /**
         * Records the token, then reports success synchronously, which is what the test's `until`
         * waits on.
         */
        @Override public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) {
            acknowledged.add(p.getPurchaseToken());
            l.onAcknowledgePurchaseResponse(ok);
        }
        /**
         * Always ready and connected, so the app never waits to reconnect.
         */
        @Override public int getConnectionState() { return ConnectionState.CONNECTED; }
        @Override public boolean isReady() { return true; }
        @Override public void endConnection() { }
        @Override public BillingResult isFeatureSupported(String f) { return ok; }
        @Override public BillingResult launchBillingFlow(Activity a, BillingFlowParams p) { return ok; }
        @Override public BillingResult showAlternativeBillingOnlyInformationDialog(Activity a, AlternativeBillingOnlyInformationDialogListener l) { return ok; }
        @Override public BillingResult showExternalOfferInformationDialog(Activity a, ExternalOfferInformationDialogListener l) { return ok; }
        @Override public BillingResult showInAppMessages(Activity a, InAppMessageParams p, InAppMessageResponseListener l) { return ok; }
        /**
         * The remaining operations are not used by the flows under test: they return OK or never
         * call back.
         */
        @Override public void consumeAsync(ConsumeParams p, ConsumeResponseListener l) { }
        @Override public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener l) { }
        @Override public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener l) { }
        @Override public void getBillingConfigAsync(GetBillingConfigParams p, BillingConfigResponseListener l) { }
        @Override public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener l) { }
        @Override public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener l) { }
        @Override public void queryProductDetailsAsync(QueryProductDetailsParams p, ProductDetailsResponseListener l) { }
    }
}
