/*
 * Signs in an account that has a subscription, waits for the store's button to offer cancelling,
 * and goes through the cancel dialog. Confirming with no reason chosen does nothing; choosing the
 * second option and confirming cancels the subscription. The test then checks the toast, the
 * button returning to plan selection, the app's subscribed flag, and the server's record, which
 * now reads CANCELLED.
 */
package pt.iol.tviplayer.android.utils;

import static org.junit.Assert.*;
import static pt.iol.tviplayer.android.AccountSteps.until;

import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import pt.iol.iolservice2.android.Backend;
import pt.iol.iolservice2.android.UserService;
import pt.iol.iolservice2.android.model.store.GoogleSubscription;
import pt.iol.iolservice2.android.retrofit.client.APIClient;
import pt.iol.tviplayer.android.AccountSteps;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.store.StoreActivity;

@RunWith(RobolectricTestRunner.class)
public class CancelSubscriptionDialogTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void aSubscriberCancelsWithAReasonFromTheStore() {
        AccountSteps.login("rui@example.com", "segredo2");
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        TextView button = store.findViewById(R.id.subscribeButton);
        // The label changes only after the subscription loads, so the click is made once the
        // button offers cancelling.
        until(() -> button.getText().toString().equals(store.getString(R.string.cancel_subscription)));
        button.performClick();
        CancelSubscriptionDialog[] dialog = new CancelSubscriptionDialog[1];
        // The dialog fragment is found by its tag, and its view is also awaited so the lookups
        // below cannot hit a null view.
        until(() -> (dialog[0] = (CancelSubscriptionDialog) store.getSupportFragmentManager().findFragmentByTag("DIALOG_FRAGMENT_TAG")) != null
                && dialog[0].getView() != null);
        TextView confirm = dialog[0].getView().findViewById(R.id.cancelSubConfirm);
        assertFalse(confirm.performClick()); // no reason chosen yet
        ((RadioButton) dialog[0].getView().findViewById(R.id.cancelSubOption2)).setChecked(true);
        // Checking the option first is what lets this confirm go through.
        confirm.performClick();

        until(() -> store.getString(R.string.dialog_sub_cancel).equals(ShadowToast.getTextOfLatestToast()));
        // The toast and the label change happen asynchronously, so each is polled instead of
        // asserted at once.
        until(() -> button.getText().toString().equals(store.getString(R.string.select_plan)));
        assertFalse(UserService.isSubscribed());
        String token = Utils.getPreferences(store).getString("accessToken", "");
        List<GoogleSubscription> subs = Backend.body(cb -> APIClient.INSTANCE.getUserSubscriptions2(token, "1002", cb));
        // get(0) requires at least one record on the server; an empty list would throw here.
        assertEquals("CANCELLED", subs.get(0).getStatus());
    }
}
