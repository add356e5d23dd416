/*
 * Runs the splash screen once for each outcome of its app-control check: no status set, server
 * unreachable, WARNING and BLOCKED. The status and message are set on the backend replacement
 * before the splash is built. The checks then look at the dialog the splash shows and at the
 * activity it starts. They also check whether the splash is finishing.
 */
package pt.iol.tviplayer.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pt.iol.tviplayer.android.AccountSteps.until;
import static pt.iol.tviplayer.android.MainSmartphoneTest.started;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import pt.iol.iolservice2.android.Backend;
import pt.iol.tviplayer.android.utils.Utils;

/**
 * The app-control gate of the splash screen, for each status the server gives, and without one.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashscreenTest {

    @Rule
    public Backend backend = new Backend();

    private static Splashscreen splash() {
        // setup() takes the activity through create, start and resume, so the check has begun by
        // return.
        return Robolectric.buildActivity(Splashscreen.class).setup().get();
    }

    private AlertDialog dialog() {
        // Waits for a dialog and returns the newest one.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // Idles the main looper so work posted by the click has run before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void runningOpensTheMainScreenWithThePremiumCheckDue() {
        Splashscreen splash = splash();
        started(splash, MainSmartphone.class);
        assertTrue(splash.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // An unset timestamp reads as 0, which gives an age of decades. Either way, more than 99
        // days means the premium check is due.
        long age = System.currentTimeMillis() - Utils.getPreferences(splash).getLong("lastPremiumCheckedTs", 0);
        assertTrue(age > TimeUnit.DAYS.toMillis(99));
    }

    @Test
    public void anUnreachableServerLetsTheAppStart() {
        // With the server stopped before the splash is built, the main screen still opens.
        backend.server.stop();
        started(splash(), MainSmartphone.class);
    }

    @Test
    public void warningLetsTheUserGoToTheStoreOrEnter() {
        backend.server.setAppStatus("WARNING", "Há uma versão nova");
        Splashscreen splash = splash();
        AlertDialog d = dialog();
        assertEquals("Há uma versão nova", shadowOf(d).getMessage());
        click(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=pt.iol.tviplayer.android", shadowOf(splash).getNextStartedActivity().getDataString());
        assertTrue(splash.isFinishing());

        Splashscreen enter = splash();
        // Until the second splash shows its own dialog, the newest dialog is still the first one,
        // and its buttons would be clicked instead.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != d);
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        started(enter, MainSmartphone.class);
    }

    @Test
    public void blockedNeverReachesTheMainScreen() {
        backend.server.setAppStatus("BLOCKED", "Versão bloqueada");
        Splashscreen splash = splash();
        AlertDialog d = dialog();
        assertEquals("Versão bloqueada", shadowOf(d).getMessage());
        assertFalse(shadowOf(d).isCancelable());
        // Only the negative button is shown, and it leads to the store.
        assertFalse(d.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
        click(d, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(splash).getNextStartedActivity().getDataString().startsWith("market://"));
        assertTrue(splash.isFinishing());
        // After the store intent nothing else is started, so the main screen never opens.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
