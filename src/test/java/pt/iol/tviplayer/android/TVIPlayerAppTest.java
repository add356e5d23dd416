/*
 * Checks the application's start-up and its continue-watching sync. Start-up sets up the analytics
 * libraries' static settings, a notification channel and the syncing flag. Pending progress is
 * saved in preferences and uploaded on a five-minute timer, and the server's reply is stored in
 * its place. The sync service schedules its next step at least a minute after the current one.
 */
package pt.iol.tviplayer.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pt.iol.tviplayer.android.AccountSteps.until;

import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;

import com.chartbeat.androidsdk.Tracker;
import com.gemius.sdk.Config;
import com.gemius.sdk.audience.AudienceConfig;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import pt.iol.iolservice2.android.Backend;
import pt.iol.iolservice2.android.retrofit.models.responses.SyncVideoProgressBody;
import pt.iol.iolservice2.android.retrofit.models.responses.VideoProgressInfoDTO;
import pt.iol.iolservice2.android.retrofit.models.responses.VideoProgressResponse;
import pt.iol.tviplayer.android.utils.Utils;

/**
 * The application: its start and its continue-watching sync timer, and the sync service.
 */
@RunWith(RobolectricTestRunner.class)
public class TVIPlayerAppTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void startSetsUpAnalyticsAndTheNotificationChannel() {
        // Robolectric has already created the application before the test runs, so this only
        // fetches it.
        TVIPlayerApp app = TVIPlayerApp.getInstance();
        assertEquals(app.getString(R.string.app_name), Config.appName);
        assertEquals("YOUR_GEMIUS_SCRIPT_IDENTIFIER", AudienceConfig.getSingleton().scriptIdentifier);
        assertEquals("media.example", Tracker.domain);
        assertNotNull(app.getAnalyticsManager());
        assertNotNull(app.getFirebaseAnalyticsManager());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("misc"));
        assertTrue(app.isSyncing);
    }

    @Test
    public void pendingProgressIsUploadedEveryFiveMinutes() {
        TVIPlayerApp app = TVIPlayerApp.getInstance();
        // Idles first so the tasks posted at start-up run before preferences are seeded.
        shadowOf(Looper.getMainLooper()).idle();
        VideoProgressInfoDTO seen = new VideoProgressInfoDTO(System.currentTimeMillis(), "O regresso", null, 125, "v101", 0.1, null, 1,
                "Amor à Vista", 1250, null);
        SharedPreferences prefs = Utils.getPreferences(app);
        // Logging in against the backend replacement gives a real token, so the upload is
        // authorised.
        prefs.edit().putString("accessToken", Backend.login("ana@example.com", "segredo1").getAccessToken())
                .putString("_tviplayer_pcav", new Gson().toJson(List.of(new SyncVideoProgressBody("2001", new VideoProgressInfoDTO[] {seen}))))
                .commit();
        // After four minutes of looper time the pending list is still there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertTrue(prefs.contains("_tviplayer_pcav"));
        // One more minute makes five. The timer then uploads the list, drops the pending key and
        // stores the reply under _tviplayer_cav, for profile 2001 and video v101.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        until(() -> !prefs.contains("_tviplayer_pcav"));
        VideoProgressResponse stored = new Gson().fromJson(prefs.getString("_tviplayer_cav", ""), VideoProgressResponse.class);
        assertEquals("2001", stored.getPerfilId());
        assertEquals("v101", stored.getVideos().get(0).getId());
    }

    @Test
    public void theSyncServiceWaitsBetweenItsSteps() {
        shadowOf(Looper.getMainLooper()).idle();
        ServiceController<SyncService> service = Robolectric.buildService(SyncService.class).create();
        try {
            service.get().startSync();
            // Runs the first sync step; the step after it must be scheduled at least 60 000 ms
            // later.
            shadowOf(Looper.getMainLooper()).runOneTask();
            assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() >= SystemClock.uptimeMillis() + 60_000);
        } finally {
            // The service is destroyed even when the assertion fails.
            service.destroy();
        }
    }
}
