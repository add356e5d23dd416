/*
 * Starts the backend replacement and publishes its URL in the backend.url property before any
 * activity is built. It then builds the chosen activity and follows each activity it starts by
 * building that next one in turn. The last activity reached is measured, its visible texts are
 * printed, and its window is drawn into a bitmap saved as PNG. The property is cleared and the
 * server stopped whether or not this succeeds.
 */
package pt.iol.tviplayer.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/**
 * Starts the app under Robolectric against the backend replacement: the launcher activity of the
 * manifest (or -Dstart.activity=CLASS), through the splash to the main screen; prints the visible
 * texts and writes target/start/NAME.png. Not a unit test (no *Test name); run it with
 *   mvn -B test -Dtest=StartApp [-Dstart.activity=pt.iol.tviplayer.android.store.StoreActivity]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start();
        System.setProperty("backend.url", server.url());
        try {
            Context app = RuntimeEnvironment.getApplication();
            String name = System.getProperty("start.activity", "");
            // An empty property means the package's launcher intent; otherwise the named class is
            // targeted directly.
            Intent intent = name.isEmpty()
                    ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                    : new Intent().setClassName(app, name);
            // asSubclass throws if the named class is not an Activity.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
            Activity shown = activity;
            // the splash hands on to the main screen after its app-control check and 800 ms
            for (int i = 0; i < 40; i++) {
                // Forty rounds of 250 ms make ten seconds of looper time. The real 50 ms sleep
                // each round gives background threads time to post their replies.
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                Thread.sleep(50);
                // Reading the next started intent also removes it. A started intent without a
                // component is skipped.
                Intent next = Shadows.shadowOf(shown).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    Class<? extends Activity> nextCls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    shown = Robolectric.buildActivity(nextCls, next).setup().visible().get();
                }
            }
            // The qualifiers give a screen of 411×891 dp at xxhdpi, three pixels per dp, which is
            // 1233×2673 px.
            View root = shown.getWindow().getDecorView();
            System.out.println("started " + shown.getClass().getName() + " (" + root.getWidth() + "x" + root.getHeight() + " px, os.arch " + System.getProperty("os.arch") + ")");
            print(root);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            // Native graphics mode is what makes this drawing produce real pixels.
            root.draw(new Canvas(bitmap));
            File png = new File("target/start/" + shown.getClass().getSimpleName() + ".png");
            // Creates the folder on the first run.
            png.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value of 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            // Clearing the property and stopping the server keeps later tests in the same JVM off
            // this server.
            System.clearProperty("backend.url");
            server.stop();
        }
    }

    private static void print(View v) {
        // A view that is not shown hides its whole subtree, so the walk stops there.
        if (!v.isShown()) return;
        // Buttons and edit fields are TextViews too, so their texts are printed as well, in
        // depth-first order.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
