/*
 * Runs the profile screens against the backend replacement, signed in to an account that starts
 * with two server profiles. Each test reaches the profiles screen through the main screen's header
 * menu, then opens one cell's form. Every change is checked against a fresh profile list fetched
 * from the server, not against the screen. Robolectric does not pass activity results between
 * activities by itself, so save() and the avatar step hand each result back by hand. PIN entry is
 * driven by filling the digit fields one by one.
 */
package pt.iol.tviplayer.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static pt.iol.tviplayer.android.AccountSteps.*;

import android.app.Activity;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pt.iol.iolservice2.android.Backend;
import pt.iol.iolservice2.android.retrofit.client.APIMultiProfileClient;
import pt.iol.iolservice2.android.retrofit.models.responses.MultiProfilesResponse;
import pt.iol.tviplayer.android.utils.Utils;

/** Profiles, managed from the main screen's profile menu and switched there behind the parental PIN. */
@RunWith(RobolectricTestRunner.class)
public class MultiProfileActivityTest {

    @Rule public Backend backend = new Backend();

    private MainSmartphone main;
    private MultiProfileActivity manage;

    /**
     * Runs before each test. It signs in, opens the manage entry of the profile menu, and keeps
     * the profiles screen that this opens. form() and save() then work on that screen.
     */
    @Before
    public void manageAnasProfiles() {
        main = signIn("ana@example.com", "segredo1");
        main.findViewById(R.id.profiles_menu_manage).performClick();
        manage = next(main, MultiProfileActivity.class);
    }

    private List<MultiProfilesResponse> serverProfiles() {
        // The access token that sign-in saved becomes the bearer header. If no token is saved, the
        // header is just "Bearer ".
        String bearer = "Bearer " + Utils.getPreferences(main).getString("accessToken", "");
        return Backend.body(cb -> APIMultiProfileClient.getInstance().getAllProfiles2(bearer, cb));
    }

    /**
     * With two server profiles the screen shows three cells, so cells 0 and 1 are the profiles and
     * cell 2 is the add cell. After a third profile exists, there are still three cells.
     */
    private CreateProfileActivity form(int cell) {
        tap(manage.recyclerView, cell);
        return next(manage, CreateProfileActivity.class);
    }

    /** Saves the form and hands its result back to the profiles screen. */
    private void save(CreateProfileActivity form) {
        form.confirmButton.performClick();
        // The result is only ready once the form is finishing.
        until(form::isFinishing);
        // Delivers the form's result code to the request the profiles screen started, with no
        // data. The last step waits until the screen's list matches the server's count, which
        // means a new fetch on every poll.
        shadowOf(manage).receiveResult(shadowOf(manage).getNextStartedActivityForResult().intent, shadowOf(form).getResultCode(), null);
        until(() -> manage.profiles.size() == serverProfiles().size());
    }

    /** The header's profile menu, once it lists count profiles. */
    private RecyclerView menu(int count) {
        // Reloads the main screen's profiles first, so profiles made through the manage screen
        // appear in the header menu.
        main.loadProfiles();
        main.findViewById(R.id.button_fotoperfil).performClick();
        RecyclerView menu = main.findViewById(R.id.profiles_menu_list);
        until(() -> menu.getAdapter().getItemCount() == count);
        return menu;
    }

    private static void digits(String pin, EditText... fields) {
        // Field i gets character i % 4 of pin, so eight fields with "1234" get 1,2,3,4 then
        // 1,2,3,4 again, which makes the PIN and its confirmation match. Three fields with "234"
        // get 2,3,4. The pin needs at least as many characters as the first four fields use.
        for (int i = 0; i < fields.length; i++) fields[i].setText(pin.substring(i % 4, i % 4 + 1));
    }

    @Test
    public void aProfileIsCreatedWithItsAvatarUpToTheLimitOfThree() {
        assertEquals(3, manage.adapter.getItemCount());
        CreateProfileActivity form = form(2);
        form.findViewById(R.id.profile_container).performClick();
        AvatarSelectionActivity avatars = next(form, AvatarSelectionActivity.class);
        // Picking grid cell 5 is what makes the stored avatar "5".
        tap(avatars.findViewById(R.id.avatarGrid), 5);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(avatars).getResultIntent());
        form.nameEdit.setText("Avó");
        save(form);
        // The count stays at three because the add cell gives way to the new profile.
        assertEquals(3, manage.adapter.getItemCount());
        assertEquals("5", serverProfiles().get(2).getAvatar());
    }

    @Test
    public void aProfileIsRenamedAndAParentalOneFreedThenDeleted() {
        CreateProfileActivity form = form(0);
        form.nameEdit.setText("Ana Maria");
        save(form);
        assertEquals("Ana Maria", serverProfiles().get(0).getName());

        CreateProfileActivity free = form(1);
        // Turning the switch off leaves the profile with an empty parental code.
        free.parentalControlSwitch.setChecked(false);
        save(free);
        assertTrue(serverProfiles().get(1).getPc().isEmpty());

        CreateProfileActivity kids = form(1);
        until(() -> kids.deleteProfileContainer.isShown());
        kids.findViewById(R.id.delete_btn).performClick();
        // Confirms the delete dialog; the server then holds only the first profile.
        answer(POSITIVE);
        until(kids::isFinishing);
        assertEquals(1, serverProfiles().size());
    }

    @Test
    public void leavingAParentalProfileNeedsItsPinWhichCanBeRecovered() {
        CreateProfileActivity form = form(2);
        form.nameEdit.setText("Kids");
        form.parentalControlSwitch.setChecked(true);
        // This touch target is what makes the stored code "AP12".
        form.findViewById(R.id.touch_ap12).performClick();
        digits("1234", form.pinField1, form.pinField2, form.pinField3, form.pinField4,
                form.confirmPinField1, form.confirmPinField2, form.confirmPinField3, form.confirmPinField4);
        save(form);
        assertEquals("AP12", serverProfiles().get(2).getPc());

        RecyclerView menu = menu(3);
        // Switching into the parental profile asks for no PIN; leaving it does.
        tap(menu, 2);
        assertEquals("Kids", Utils.getCurrentProfile(main).getName());
        tap(menu, 0);
        PinVerificationActivity pin = next(main, PinVerificationActivity.class);
        digits("9999", pin.firstDigitField, pin.secondDigitField, pin.thirdDigitField, pin.fourthDigitField);
        assertEquals(main.getString(R.string.pin_incorrect_default), message());
        // The wrong PIN shows the default error. Dismissing it keeps the parental profile current.
        answer(NEUTRAL);
        assertEquals("Kids", Utils.getCurrentProfile(main).getName());
        digits("1234", pin.firstDigitField, pin.secondDigitField, pin.thirdDigitField, pin.fourthDigitField);
        assertEquals("Ana", Utils.getCurrentProfile(main).getName());

        tap(menu, 2);
        tap(menu, 0);
        PinVerificationActivity forgot = next(main, PinVerificationActivity.class);
        forgot.recoverPinButton.performClick();
        // Recovery is done when the button's text turns to the success string; the stored PIN of
        // the third profile is then empty.
        until(() -> forgot.recoverPinButton.getText().toString().equals(main.getString(R.string.pin_recovery_success_tv)));
        assertTrue(serverProfiles().get(2).getPct().isEmpty());
    }

    @Test
    public void aDigitTypedBesideTheMaskCountsAsThatDigit() {
        MultiProfilesResponse ana = Utils.getCurrentProfile(main);
        // Saves a PIN of 1234 in the current profile. commit writes synchronously, so the activity
        // built next reads it at creation.
        ana.setPct(Utils.encodeDigits("1234"));
        Utils.getPreferences(main).edit().putString("currentProfile", new Gson().toJson(ana)).commit();
        PinVerificationActivity pin = Robolectric.buildActivity(PinVerificationActivity.class).setup().get();
        pin.firstDigitField.setText("5");
        // The first field now holds "51". The activity can only finish on a match with 1234, so
        // the digit typed beside the mask is the one that counts.
        pin.firstDigitField.append("1");
        digits("234", pin.secondDigitField, pin.thirdDigitField, pin.fourthDigitField);
        assertTrue(pin.isFinishing());
    }
}
