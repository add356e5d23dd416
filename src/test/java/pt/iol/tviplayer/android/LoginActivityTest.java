/*
 * Drives the login screen and the registration screen against the per-test backend, checking the
 * dialogs shown and the server's state. A fresh LoginActivity is built before each test. The
 * provider test calls the activity's provider callbacks directly, as the comment in it notes.
 * `message()` and `answer()` from AccountSteps wait for and dismiss each dialog in turn, so a
 * second `message()` only returns once a new dialog is showing.
 */
package pt.iol.tviplayer.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static pt.iol.tviplayer.android.AccountSteps.*;

import android.content.pm.ActivityInfo;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pt.iol.iolservice2.android.Backend;
import pt.iol.iolservice2.android.UserService;
import pt.iol.iolservice2.android.model.User;
import pt.iol.iolservice2.android.retrofit.client.APIClient;
import pt.iol.tviplayer.android.utils.RegisterCheckButton;
import pt.iol.tviplayer.android.utils.Utils;

/** The login screen: e-mail and password, Google, Facebook and registration. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule public Backend backend = new Backend();

    private LoginActivity login;

    /**
     * Built before every test, so no state from one test's login screen carries into the next.
     */
    @Before
    public void open() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void wrongPasswordShowsTheServerErrorAndTheRightOneOpensTheProfilePicker() throws Exception {
        type(login.findViewById(R.id.ap_login_email), "ana@example.com");
        type(login.findViewById(R.id.ap_login_pass), "errada");
        login.findViewById(R.id.ap_btlogin).performClick();
        // The dialog shows the server's error text unchanged, and a failed login leaves no current
        // user.
        assertEquals("Bad credentials", message());
        assertNull(UserService.getCurrentUser());

        // A second login screen is built by `login`, which waits for the main screen to start.
        MainSmartphone main = login("ana@example.com", "segredo1");
        assertEquals("Ana", UserService.getCurrentUser().getFirstName());
        // the login's start brings the main screen already open forward, so one picker shows
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, main.getPackageManager().getActivityInfo(main.getComponentName(), 0).launchMode);
        MultiProfileActivity picker = next(main, MultiProfileActivity.class);
        // Row 1 is the second profile; choosing it stores profile "2002" as current and finishes
        // the picker.
        tap(picker.recyclerView, 1);
        assertEquals("2002", Utils.getCurrentProfile(main).getId());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void googleAndFacebookTokensGoThroughTheVerifiedCheck() {
        login.findViewById(R.id.sign_in_button).performClick();
        // The sign-in button starts its flow for result under request code 124.
        assertEquals(124, shadowOf(login).getNextStartedActivityForResult().requestCode);
        // On this host Google's sign-in gives no token and Facebook's button stops (no app id); their callbacks go on so:
        login.loginWithProvider("google-id-token", "google-oauth-token", "google", User.TipoLogin.GOOGLEPLUS);
        // Both provider tokens end in the not-verified error. POSITIVE dismisses the first dialog,
        // so the next `message()` waits for the one the second attempt shows.
        assertEquals(login.getString(R.string.erronoregistoverified), message());
        answer(POSITIVE);
        login.loginWithToken("facebook-access-token", "facebook", User.TipoLogin.FACEBOOK);
        assertEquals(login.getString(R.string.erronoregistoverified), message());
        assertNull(UserService.getCurrentUser());
    }

    @Test
    public void registerNeedsTheEmailThenCreatesTheAccount() {
        login.findViewById(R.id.ap_btregisto).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register.findViewById(R.id.apr_first_name), "Eva");
        type(register.findViewById(R.id.apr_last_name), "Lopes");
        type(register.findViewById(R.id.apr_pass), "segredo9");
        ((RegisterCheckButton) register.findViewById(R.id.apldp_sexof)).container.performClick();
        tick(register.findViewById(R.id.apr_aceito1));
        tick(register.findViewById(R.id.apr_aceito2)); // data processing, not marketing
        register.findViewById(R.id.apr_btregistar).performClick();
        // With no e-mail, registering only reveals the inline e-mail hint and opens no dialog, so
        // no request is made.
        assertEquals(View.VISIBLE, register.findViewById(R.id.apr_emailinfo).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        type(register.findViewById(R.id.apr_email), "eva@example.com");
        register.findViewById(R.id.apr_btregistar).performClick();
        assertEquals(register.getString(R.string.mensagemdeok), message());
        // NEUTRAL closes the success dialog, which finishes the registration screen.
        answer(NEUTRAL);
        assertTrue(register.isFinishing());
        // The new account is checked straight on the backend. It has the marketing consent
        // (`allowComMCD`) set and no third-party consent.
        String token = Backend.login("eva@example.com", "segredo9").getAccessToken();
        User eva = Backend.body(cb -> APIClient.INSTANCE.getUser2(token, cb));
        assertNotNull(eva.getAllowComMCD());
        assertNull(eva.getAllowComThirdparty());
    }
}
