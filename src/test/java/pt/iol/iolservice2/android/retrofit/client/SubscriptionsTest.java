/*
 * Runs a purchase cycle for an account that starts with no subscription, using the access token
 * from @Before and the user id "1001". Subscription ids come from createProductSubscription2 and
 * must be created before they can be confirmed, aborted or cancelled. The state is checked through
 * checkIfActiveOrSuspended2 after each change.
 */
package pt.iol.iolservice2.android.retrofit.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pt.iol.iolservice2.android.Backend.body;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.iol.iolservice2.android.Backend;
import pt.iol.iolservice2.android.model.store.GoogleSubscription;
import pt.iol.iolservice2.android.model.store.ProductSubscription;
import pt.iol.iolservice2.android.retrofit.models.responses.UserSubscriptionResponseModel;

/**
 * The purchase cycle and the subscription state of a user without a subscription.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsTest {

    private static final APIClient API = APIClient.INSTANCE;

    @Rule
    public final Backend backend = new Backend();

    /**
     * A raw access token, with no "Bearer " prefix, which is how these APIClient calls take it.
     */
    private String token;

    @Before
    public void login() {
        token = Backend.login("ana@example.com", "segredo1").getAccessToken();
    }

    @Test
    public void purchaseCycleSwitchesTheSubscribedState() {
        // The purchase cycle starts only after the server says this user may subscribe in the "pt"
        // region.
        assertTrue(Backend.<Boolean>body(cb -> API.getUserAllowSubscription2(token, "pt", cb)));
        // The first subscription is aborted, so only the second one can be the active one.
        String aborted = create();
        body(cb -> API.abortProductSubscription2(token, new ProductSubscription(aborted), cb));

        String id = create();
        // Confirming needs the subscription id and a purchase token.
        body(cb -> API.confirmUserSubscription2(id, token, new GoogleSubscription("tviplayer_mensal", "purchase-1"), cb));
        assertTrue(active());
        List<GoogleSubscription> visible = body(cb -> API.getUserSubscriptions2(token, "1001", cb));
        // The user's list keeps the aborted entry, first, next to the confirmed one.
        assertEquals("ABORTED", visible.get(0).getStatus());
        assertEquals("purchase-1", visible.get(1).getToken());
        assertTrue(visible.get(1).isActive());

        // A cancel with a reason switches the state back to inactive.
        body(cb -> API.cancelUserSubscription2(token, id, "preço", cb));
        assertFalse(active());
    }

    @Test
    public void confirmationWithoutAPurchaseTokenLeavesItInactive() throws Exception {
        String id = create();
        // Without a purchase token the confirmation answers 400, and the subscription stays
        // inactive.
        Backend.error(400, cb -> API.confirmUserSubscription2(id, token, new GoogleSubscription("tviplayer_mensal", null), cb));
        assertFalse(active());
    }

    /**
     * Creates a subscription to the monthly product for user 1001 and returns its id.
     */
    private String create() {
        return Backend.<UserSubscriptionResponseModel>body(cb -> API.createProductSubscription2(token,
                new ProductSubscription("tviplayer_mensal", "1001"), cb)).getId();
    }

    /**
     * This call takes the user id before the token, the reverse of the order used in the other
     * calls here.
     */
    private boolean active() {
        return Backend.<Boolean>body(cb -> API.checkIfActiveOrSuspended2("1001", token, cb));
    }
}
