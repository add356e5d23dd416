package pt.iol.tviplayer.android.videos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static pt.iol.tviplayer.android.AccountSteps.started;
import static pt.iol.tviplayer.android.AccountSteps.until;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

import pt.iol.iolservice2.android.new_models.Multimedia;
import pt.iol.tviplayer.android.MainSmartphone;
import pt.iol.tviplayer.android.PlayerActivity;
import pt.iol.tviplayer.android.ProgramActivity;

/** Steps shared by the content tests: the main screen as the app opens it, what a screen shows, taps, what a tap opens. */
public final class ContentSteps {

    private ContentSteps() {
    }

    /** The main screen, once its home shows the rails. */
    public static MainSmartphone home() {
        MainSmartphone main = Robolectric.buildActivity(MainSmartphone.class).setup().get();
        until(() -> texts(main).contains("Novelas e séries"));
        return main;
    }

    /** The texts shown, in order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        for (TextView v : shown(activity.getWindow().getDecorView(), new ArrayList<>())) out.add(v.getText().toString());
        return out;
    }

    /** The first text shown that reads text, one inside the window if there is one. */
    public static View withText(Activity activity, String text) {
        List<TextView> found = shown(activity.getWindow().getDecorView(), new ArrayList<>());
        found.removeIf(v -> !text.contentEquals(v.getText()));
        if (found.isEmpty()) throw new AssertionError("no " + text + " in " + texts(activity));
        for (View v : found) if (v.getGlobalVisibleRect(new Rect())) return v;
        return found.get(0);
    }

    private static List<TextView> shown(View v, List<TextView> out) {
        if (v.isShown() && v instanceof TextView && ((TextView) v).getText().length() > 0) out.add((TextView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) shown(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** A finger tap on the middle of the view (scrolled into the window first), as the user taps. */
    public static void tap(View v) {
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The next screen that from opens (after the access check, if any), which must be the one given. */
    public static Intent opens(Activity from, Class<?> screen) {
        Intent intent = started(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The id of the video that from opens in the player. */
    public static String playerVideo(Activity from) {
        return ((Multimedia) opens(from, PlayerActivity.class).getSerializableExtra("EPISODIO")).getId();
    }

    /** The id of the program whose page from opens. */
    public static String programPage(Activity from) {
        return opens(from, ProgramActivity.class).getStringExtra("PROGRAM_ID");
    }
}
