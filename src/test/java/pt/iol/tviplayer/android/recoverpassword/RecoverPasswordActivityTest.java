/*
 * Types an e-mail on the login screen, opens password recovery from there, and checks that the
 * address is carried over. A known address then gets the success message. After the field is
 * changed to an unknown address, the mail error appears, and its positive answer opens
 * registration.
 */
package pt.iol.tviplayer.android.recoverpassword;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static pt.iol.tviplayer.android.AccountSteps.*;

import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pt.iol.iolservice2.android.Backend;
import pt.iol.tviplayer.android.LoginActivity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.RegisterActivity;

/** Password recovery, opened from the login screen with the e-mail typed there. */
@RunWith(RobolectricTestRunner.class)
public class RecoverPasswordActivityTest {

    @Rule public Backend backend = new Backend();

    @Test
    public void knownEmailIsSentAndAnUnknownOneOffersToRegister() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login.findViewById(R.id.ap_login_email), "ana@example.com");
        login.findViewById(R.id.ap_recuperarpassword).performClick();
        // next() serves twice: here to reach the recovery screen, and at the end as the check that
        // registration opens.
        RecoverPasswordActivity recover = next(login, RecoverPasswordActivity.class);
        TextView email = recover.findViewById(R.id.activity_recover_password_email_edittext);
        assertEquals("ana@example.com", email.getText().toString());
        recover.findViewById(R.id.activity_recover_password_send_button).performClick();
        assertEquals(recover.getString(R.string.recover_password_success_message), message());
        // The dialog is answered so the second send starts with no dialog left open.
        answer(POSITIVE);

        // The same screen and field are reused, so only the address differs between the two sends.
        email.setText("ninguem@example.com");
        recover.findViewById(R.id.activity_recover_password_send_button).performClick();
        assertEquals(recover.getString(R.string.login_mail_error_message), message());
        answer(POSITIVE);
        // Opening RegisterActivity follows from the positive answer to the mail error, not from
        // the send itself.
        next(recover, RegisterActivity.class);
    }
}
