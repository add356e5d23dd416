/*
 * Tests the personal-area screen against the per-test backend. Each test signs in through
 * AccountSteps, opens the account screen from the main menu, and drives its fields, boxes and
 * buttons. It then checks the dialog that answers and what the server now holds for the user. The
 * `main` field is set by `open` or `signIn` before any view lookup. `serverUser` reads the access
 * token that sign-in stored in the app's preferences, so it is only meaningful after a sign-in.
 */
package pt.iol.tviplayer.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static pt.iol.tviplayer.android.AccountSteps.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.iol.iolservice2.android.Backend;
import pt.iol.iolservice2.android.UserService;
import pt.iol.iolservice2.android.model.User;
import pt.iol.iolservice2.android.retrofit.client.APIClient;
import pt.iol.iolservice2.android.retrofit.client.AuthAPIClient;
import pt.iol.tviplayer.android.utils.AreaPessoalEditText;
import pt.iol.tviplayer.android.utils.Utils;

/** The personal area, opened from the main menu's "my account". */
@RunWith(RobolectricTestRunner.class)
public class AreaPessoalFragmentTest {

    /**
     * A fresh backend for each test, seeded with the accounts used here: one that can be deleted,
     * and one whose deletion is refused because it holds an active subscription.
     */
    @Rule public Backend backend = new Backend();

    private MainSmartphone main;

    /**
     * Signs in, choosing the first profile if the picker appears, then taps "my account". It waits
     * for the first-name field because the fragment is added only after looper work; looking it up
     * straight away would give null.
     */
    private void open(String email, String password) {
        main = signIn(email, password);
        main.findViewById(R.id.menu_myaccount).performClick();
        until(() -> main.findViewById(R.id.apldp_first_name) != null);
    }

    /**
     * Reads the user back from the server with the stored token (empty if none), so assertions see
     * what was saved rather than the screen's own copy.
     */
    private User serverUser() {
        return Backend.body(cb -> APIClient.INSTANCE.getUser2(Utils.getPreferences(main).getString("accessToken", ""), cb));
    }

    @Test
    public void dataConsentsAndAPickedPhotoAreSaved() throws Exception {
        open("ana@example.com", "segredo1");
        AreaPessoalEditText firstName = main.findViewById(R.id.apldp_first_name);
        assertEquals("Ana", firstName.getText().toString());
        assertEquals("ana@example.com", ((TextView) main.findViewById(R.id.apldp_email)).getText().toString());
        // Only the leading day of the seeded birth date is checked, so the assertion holds
        // whatever month format the screen uses.
        assertTrue(((TextView) main.findViewById(R.id.apldp_datanascimento_text)).getText().toString().startsWith("12 "));
        firstName.getEditText().requestFocus();
        type(firstName, "Anita");
        tick(main.findViewById(R.id.apr_aceito1));

        // Granting the image permission first means the tap on the photo circle starts the picker
        // rather than a permission request, so the next activity started for result is the picker.
        shadowOf(main.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        main.findViewById(R.id.apl_circulo).performClick();
        // An 8×8 PNG in the cache directory stands as the picked image.
        File photo = new File(main.getCacheDir(), "foto.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the picker's own request with RESULT_OK and the file's Uri, as a gallery would.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));

        main.findViewById(R.id.apr_btconfirm).performClick();
        // `message()` waits for a shown, non-progress dialog, so the update has been answered
        // before the server is read.
        assertEquals(main.getString(R.string.profile_update), message());
        User saved = serverUser();
        assertEquals("Anita", saved.getFirstName());
        // A non-null value records the first consent box ticked above.
        assertNotNull(saved.getAllowComMCD());
        assertNotNull(saved.getProfilePicture());

        // Dismisses the dialog, unticks the box and saves again. No dialog is awaited this time,
        // so `until` polls the server until the consent field is cleared.
        answer(POSITIVE);
        tick(main.findViewById(R.id.apr_aceito1)); // withdrawn
        main.findViewById(R.id.apr_btconfirm).performClick();
        until(() -> serverUser().getAllowComMCD() == null);
    }

    @Test
    public void newsletterChoiceIsSavedWhenLeavingTheSettingsTab() {
        open("ana@example.com", "segredo1");
        // Ticking the newsletter box and then switching to the profile tab leaves an unsaved
        // change. The screen asks whether to save it, and POSITIVE saves it into the current user.
        main.findViewById(R.id.ap_definicoes).performClick();
        until(() -> main.findViewById(R.id.apln_checkNewsletter) != null);
        tick(main.findViewById(R.id.apln_checkNewsletter));
        main.findViewById(R.id.ap_perfil).performClick();
        assertEquals(main.getString(R.string.dialog_guardar), message());
        answer(POSITIVE);
        assertTrue(UserService.getCurrentUser().hasNewsletter());
    }

    @Test
    public void deletingEndsAtLoginButIsRefusedWhileSubscribed() {
        open("ana@example.com", "segredo1");
        // After the confirmed deletion the app returns to login with no current user. Logging in
        // again with the same credentials now gets HTTP 400.
        main.findViewById(R.id.aplc_delete).performClick();
        answer(POSITIVE);
        next(main, LoginActivity.class);
        assertNull(UserService.getCurrentUser());
        assertEquals(400, Backend.call(cb -> AuthAPIClient.INSTANCE.login2("ana@example.com", "segredo1", cb)).code());

        open("rui@example.com", "segredo2");
        main.findViewById(R.id.aplc_delete).performClick();
        answer(POSITIVE);
        // Polls because the latest dialog may first be another one; the wait ends once the refusal
        // text shows, and the server still holds the user.
        until(() -> message().contains("subscrição ativa"));
        assertEquals("Rui", serverUser().getFirstName());
    }

    @Test
    public void logoutAsksThenClearsTheSession() {
        open("ana@example.com", "segredo1");
        main.findViewById(R.id.apl_logoutbt).performClick();
        assertEquals(main.getString(R.string.dialog_logout), message());
        answer(POSITIVE);
        next(main, LoginActivity.class);
        assertTrue(Utils.getPreferences(main).getString("refreshToken", "").isEmpty());
    }

    @Test
    public void theTabletsPersonalAreaAlsoAsksBeforeLogout() {
        main = signIn("ana@example.com", "segredo1");
        // The tablet fragment is shown directly inside the phone's main screen, to check that its
        // logout button also prompts.
        main.showFragment(new AreaPessoalTabletFragment());
        until(() -> main.findViewById(R.id.apl_logoutbt) != null);
        main.findViewById(R.id.apl_logoutbt).performClick();
        assertEquals(main.getString(R.string.dialog_logout), message());
    }

    @Test
    public void aRefusedTokenRefreshLeadsToLogin() {
        main = signIn("ana@example.com", "segredo1");
        // With a refresh token the backend refuses, opening the account screen fails to refresh
        // the session. The app then falls back to login and clears the current user.
        Utils.getPreferences(main).edit().putString("refreshToken", "revogado").commit();
        main.findViewById(R.id.menu_myaccount).performClick();
        next(main, LoginActivity.class);
        assertNull(UserService.getCurrentUser());
    }
}
