package pt.iol.tviplayer.android;

import android.content.ComponentName;
import android.content.Intent;

import java.lang.reflect.Field;

import com.google.firebase.provider.FirebaseInitProvider;
import com.google.firebase.sessions.SessionLifecycleService;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import pt.iol.iolservice2.android.UserService;

/**
 * The app as Robolectric hosts it. A device starts the manifest's content providers before the
 * application and binds the services the libraries declare; Robolectric does neither, so this
 * starts Firebase's provider and binds its session service as the device would.
 * Robolectric keeps the classes from test to test where a device starts a fresh process, so the
 * process-wide state is emptied here.
 */
public class TestTVIPlayerApp extends TVIPlayerApp {

    @Override
    public void onCreate() {
        // Earlier tests' screens, never destroyed, stay subscribed to the default EventBus and
        // would answer this test's events (reloading this test's home while it is tapped).
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Intent session = new Intent(this, SessionLifecycleService.class);
        Shadows.shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, SessionLifecycleService.class),
                Robolectric.setupService(SessionLifecycleService.class).onBind(session));
        Robolectric.setupContentProvider(FirebaseInitProvider.class, getPackageName() + ".firebaseinitprovider");
        // The service library's static session, and the context (an earlier test's screen) that
        // it would read the saved user from.
        UserService.currentUser = null;
        UserService.appContext = null;
        super.onCreate();
    }
}
