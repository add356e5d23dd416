package pt.iol.tviplayer.android.programas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import pt.iol.iolservice2.android.model.tvi.CanalEmissao;
import pt.iol.tviplayer.android.MainActivity;
import pt.iol.tviplayer.android.MainSmartphone;
import pt.iol.tviplayer.android.R;

/** Steps of the program screens' tests: run the app until something holds, open the main screen. */
final class Steps {

    /** Runs the main looper in small steps until the condition holds (10 s at most). */
    static void until(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); LockSupport.parkNanos(5_000_000)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The main screen, once its menu lists the channels. */
    static MainSmartphone main() {
        MainSmartphone main = Robolectric.buildActivity(MainSmartphone.class).setup().get();
        until(() -> menuEntry(main, "CNN") != null);
        return main;
    }

    /** The main menu's entry of a channel. */
    static View menuEntry(Activity main, String channel) {
        ViewGroup menu = main.findViewById(R.id.menu_layout);
        for (int i = 0; i < menu.getChildCount(); i++) {
            Object tag = menu.getChildAt(i).getTag();
            if (tag instanceof CanalEmissao && channel.equals(((CanalEmissao) tag).getIdCanal())) return menu.getChildAt(i);
        }
        return null;
    }

    /** The fragment the main screen shows, once it is one of the type. */
    static <F extends Fragment> F shown(MainActivity main, Class<F> type) {
        until(() -> type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.frame)));
        return type.cast(main.getSupportFragmentManager().findFragmentById(R.id.frame));
    }

    /** The next of the app's activities started from a screen. */
    static Intent next(Activity from) {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }
}
