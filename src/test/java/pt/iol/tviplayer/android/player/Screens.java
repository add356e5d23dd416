package pt.iol.tviplayer.android.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import pt.iol.iolservice2.android.Backend;
import pt.iol.iolservice2.android.retrofit.client.APIMultiProfileClient;
import pt.iol.iolservice2.android.retrofit.models.responses.LoginResponseModel;
import pt.iol.iolservice2.android.retrofit.models.responses.MultiProfilesResponse;
import pt.iol.tviplayer.android.PlayerActivity;
import pt.iol.tviplayer.android.PlayerMobileActivity;
import pt.iol.tviplayer.android.utils.Utils;

/**
 * Test helper for the player screens: runs the main looper while the backend answers, follows the
 * access check's PlayerActivity to the player it opens, and signs a profile in.
 */
public final class Screens {

    /** Runs the main looper and its clock for ms milliseconds. */
    public static void run(long ms) {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            LockSupport.parkNanos(15_000_000);
        }
    }

    /** Runs the main looper until done holds, for at most 10 s of real time. */
    public static void until(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            run(100);
        }
    }

    /** The message of the dialog that follows the access check's progress dialog. */
    public static String dialogMessage() {
        until(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** An activity to start the access checks from, as the app's screens do. */
    public static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Follows the PlayerActivity that from starts to the player it opens. */
    public static ActivityController<PlayerMobileActivity> player(Activity from) {
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        PlayerActivity trampoline = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        return Robolectric.buildActivity(PlayerMobileActivity.class, shadowOf(trampoline).getNextStartedActivity()).setup();
    }

    /** Stores a password login's tokens as the app's login does; returns the user's profile of that name. */
    public static MultiProfilesResponse logIn(Context c, String email, String password, String profile) {
        LoginResponseModel login = Backend.login(email, password);
        Utils.getPreferences(c).edit().putString("accessToken", login.getAccessToken())
                .putString("refreshToken", login.getRefreshToken()).commit();
        List<MultiProfilesResponse> profiles = Backend.<List<MultiProfilesResponse>>body(
                cb -> APIMultiProfileClient.getInstance().getAllProfiles2("Bearer " + login.getAccessToken(), cb));
        return profiles.stream().filter(p -> profile.equals(p.getName())).findFirst().get();
    }
}
