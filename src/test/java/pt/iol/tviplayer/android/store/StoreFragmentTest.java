/*
 * Drives the store screen for a signed-in account in two setups: without Play services, and with
 * the PlayServices shadow so they look present. open() logs in through AccountSteps before the
 * store is built, so the store starts signed in. message() waits until the latest alert dialog is
 * showing and is not a progress dialog, then closes it and returns its text. Each call therefore
 * consumes one dialog, and the calls must follow the order in which the store shows them.
 */
package pt.iol.tviplayer.android.store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static pt.iol.tviplayer.android.AccountSteps.until;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.TextView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import pt.iol.iolservice2.android.Backend;
import pt.iol.iolservice2.android.model.store.GoogleSubscription;
import pt.iol.iolservice2.android.retrofit.client.APIClient;
import pt.iol.tviplayer.android.AccountSteps;
import pt.iol.tviplayer.android.MainActivitySubscriptionTest;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class StoreFragmentTest {

    @Rule
    public final Backend backend = new Backend();

    /** Without Play services the fixed prices are set, but the plans panel stays closed and the plan button dimmed. */
    @Test
    public void nothingIsSoldWithoutPlayServices() {
        StoreActivity store = open();
        // The prices arrive asynchronously, and the monthly one is taken as the sign that all
        // three are set.
        until(() -> !text(store, R.id.subscribeMonthlyPrice).isEmpty());
        // Joining the three with spaces checks every price and its yearly, quarterly, monthly
        // order in one assertion.
        assertEquals("42,99€ 13,99€ 4,99€", text(store, R.id.subscribeYearlyPrice) + " " + text(store, R.id.subscribeTrimestralPrice)
                + " " + text(store, R.id.subscribeMonthlyPrice));
        assertEquals(store.getString(R.string.select_plan), text(store, R.id.subscribeButton));
        // performClick returns false when no click listener is attached, so the plan button takes
        // no action here.
        assertFalse(store.findViewById(R.id.subscribeButton).performClick());
        assertFalse(store.findViewById(R.id.subscribePlansLayout).isShown());
    }

    @Test
    @Config(shadows = MainActivitySubscriptionTest.PlayServices.class, instrumentedPackages = "com.google.android.gms.common")
    public void billingAnswersUnpaidHereAndTheCountryGateHolds() {
        StoreActivity store = open();
        // The first dialog, the generic store error, comes from the billing answer before any
        // click.
        assertEquals(store.getString(R.string.store_generic_error), message());
        // The country is switched between clicks: "es" is stopped by the country gate, while "pt"
        // passes it and reaches the billing error.
        backend.server.setCountry("es");
        store.findViewById(R.id.subscribeYearlyButton).performClick();
        assertEquals(store.getString(R.string.subscription_country_message), message());
        backend.server.setCountry("pt");
        store.findViewById(R.id.subscribeYearlyButton).performClick();
        assertEquals(store.getString(R.string.generic_error_message), message());
        String token = Utils.getPreferences(store).getString("accessToken", "");
        // The token the app saved is used to ask the server directly, and an empty list means no
        // subscription was recorded.
        assertTrue(Backend.<List<GoogleSubscription>>body(cb -> APIClient.INSTANCE.getUserSubscriptions2(token, "1001", cb)).isEmpty());
    }

    private static StoreActivity open() {
        AccountSteps.login("ana@example.com", "segredo1");
        return Robolectric.buildActivity(StoreActivity.class).setup().get();
    }

    /**
     * The cast requires every id passed here to be a TextView.
     */
    private static String text(StoreActivity store, int id) {
        return ((TextView) store.findViewById(id)).getText().toString();
    }

    /** The message of the next dialog the store shows, past its progress dialog; the dialog is closed. */
    private static String message() {
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The shadow still holds the message after dismiss, and closing first keeps this dialog
        // from being returned again.
        d.dismiss();
        return shadowOf(d).getMessage().toString();
    }
}
