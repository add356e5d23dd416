package pt.iol.tviplayer.android;

import android.content.ComponentName;
import android.content.Intent;

import com.google.firebase.provider.FirebaseInitProvider;
import com.google.firebase.sessions.SessionLifecycleService;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import pt.iol.iolservice2.android.UserService;

/**
 * The app as Robolectric hosts it. A device starts the manifest's content providers before the
 * application and binds the services the libraries declare; Robolectric does neither, so this
 * starts Firebase's provider and binds its session service as the device would.
 */
public class TestTVIPlayerApp extends TVIPlayerApp {

    @Override
    public void onCreate() {
        Intent session = new Intent(this, SessionLifecycleService.class);
        Shadows.shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, SessionLifecycleService.class),
                Robolectric.setupService(SessionLifecycleService.class).onBind(session));
        Robolectric.setupContentProvider(FirebaseInitProvider.class, getPackageName() + ".firebaseinitprovider");
        // A device starts the app in a fresh process; Robolectric keeps the classes, so the
        // service library's static session is emptied here.
        UserService.currentUser = null;
        super.onCreate();
    }
}
