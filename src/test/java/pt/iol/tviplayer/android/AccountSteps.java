package pt.iol.tviplayer.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import pt.iol.tviplayer.android.utils.AreaPessoalCheckBox;
import pt.iol.tviplayer.android.utils.AreaPessoalEditText;
import pt.iol.tviplayer.android.utils.Utils;

/** Steps of the account tests: run the app until something shows, tap, answer dialogs, log in. */
public final class AccountSteps {

    /** Dialog buttons, as the platform's and AppCompat's dialogs name them. */
    public static final int POSITIVE = android.R.id.button1, NEGATIVE = android.R.id.button2, NEUTRAL = android.R.id.button3;

    /** Runs the main looper in small steps until the condition holds (20 s at most). */
    public static void until(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 20_000; !done.getAsBoolean(); LockSupport.parkNanos(10_000_000)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The next started activity, if any, passing over the host's permission requests. */
    public static Intent pending(Activity any) {
        Intent next = shadowOf(any).peekNextStartedActivity();
        if (next == null || !"android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) return next;
        shadowOf(any).getNextStartedActivity();
        return pending(any);
    }

    public static Intent started(Activity any) {
        until(() -> pending(any) != null);
        return shadowOf(any).getNextStartedActivity();
    }

    /** The next started activity, of that type, created and resumed. */
    public static <A extends Activity> A next(Activity any, Class<A> type) {
        Intent next = started(any);
        if (!type.getName().equals(next.getComponent().getClassName())) throw new AssertionError(next);
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The latest dialog, once one is showing that is not a progress dialog. */
    public static Dialog dialog() {
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return ShadowDialog.getLatestDialog();
    }

    public static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    public static void answer(int button) {
        dialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    public static void type(View field, String text) {
        ((AreaPessoalEditText) field).getEditText().setText(text);
    }

    public static void tick(View box) {
        ((AreaPessoalCheckBox) box).rootView.performClick();
    }

    /** A row of the list, once laid out. */
    public static View row(RecyclerView list, int position) {
        until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void tap(RecyclerView list, int position) {
        row(list, position).performClick();
    }

    /** Logs in on the login screen, accepting the terms (first box) if asked; answers the main screen. */
    public static MainSmartphone login(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login.findViewById(R.id.ap_login_email), email);
        type(login.findViewById(R.id.ap_login_pass), password);
        login.findViewById(R.id.ap_btlogin).performClick();
        until(() -> pending(login) != null || ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.apr_aceito1) != null);
        if (pending(login) == null) {
            tick(dialog().findViewById(R.id.apr_aceito1));
            answer(NEGATIVE);
        }
        return next(login, MainSmartphone.class);
    }

    /** Logs in and, if the main screen asks who is watching, chooses the first profile. */
    public static MainSmartphone signIn(String email, String password) {
        MainSmartphone main = login(email, password);
        until(() -> !Utils.getPreferences(main).getString("currentProfile", "").isEmpty() || pending(main) != null);
        if (pending(main) != null) tap(next(main, MultiProfileActivity.class).recyclerView, 0);
        return main;
    }
}
