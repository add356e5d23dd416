/*
 * Feeds four data messages straight into the messaging service, one per content kind (video,
 * program, channel, link), and checks the notifications it posts. Each notification must use the
 * "misc" channel and have its own tap intent, and launching the main screen with that intent must
 * forward to the matching content. The main screen may first ask for notification permission, so
 * opened() skips that request and keeps the next started activity instead. The test ends by
 * polling, through the shared until helper, until a topic subscription appears in the preferences
 * Firebase's app uses.
 */
package pt.iol.tviplayer.android.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static pt.iol.tviplayer.android.AccountSteps.until;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.iol.iolservice2.android.Backend;
import pt.iol.iolservice2.android.new_models.LiveItem;
import pt.iol.iolservice2.android.new_models.Multimedia;
import pt.iol.tviplayer.android.MainSmartphone;

@RunWith(RobolectricTestRunner.class)
public class AppFirebaseMessagingServiceTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void dataMessagesShowNotificationsThatOpenTheirContentThroughTheMainScreen() {
        // setupService creates the service and runs its onCreate, so onMessageReceived below is
        // called on a live instance.
        AppFirebaseMessagingService service = Robolectric.setupService(AppFirebaseMessagingService.class);
        // Each message carries its own id, which comes back as NOTIF_ID in the tap intent and keys
        // the results map; content messages pass their id under type_id, the link passes it under
        // target.
        send(service, "n1", "Multimedia", "type_id", "v101");
        send(service, "n2", "tv.Programa", "type_id", "p1");
        send(service, "n3", "tv.CanalEmissao", "type_id", "TVI");
        send(service, "n4", "url", "target", "https://tvi.example/x");

        Context app = RuntimeEnvironment.getApplication();
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Exactly four different tap intents are required; if two notifications shared one intent,
        // or one replaced another, the count would drop below four.
        assertEquals(4, shown.stream().map(n -> n.contentIntent).distinct().count());
        Map<String, Intent> opened = new HashMap<>();
        for (Notification n : shown) {
            assertEquals("misc", n.getChannelId());
            // getSavedIntent gives back the Intent wrapped by the PendingIntent, so it can launch
            // the main screen directly instead of sending the PendingIntent.
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            // Every tap gets a fresh main screen, so one tap's forwarding never mixes with
            // another's.
            opened.put(tap.getStringExtra("NOTIF_ID"), opened(Robolectric.buildActivity(MainSmartphone.class, tap).setup().get()));
        }
        assertEquals("v101", ((Multimedia) opened.get("n1").getSerializableExtra("EPISODIO")).getId());
        assertEquals("p1", opened.get("n2").getStringExtra("PROGRAM_ID"));
        assertEquals("TVI", ((LiveItem) opened.get("n3").getSerializableExtra("CANALEMISSAO")).getId());
        assertEquals(Uri.parse("https://tvi.example/x"), opened.get("n4").getData());
        // the resume's topic subscription, queued where Firebase's app keeps it
        SharedPreferences topics = FirebaseApp.getInstance().getApplicationContext().getSharedPreferences("com.google.android.gms.appid", 0);
        // The default "" keeps the loop polling while the key is still missing; the queue is
        // written after the messages are handled, so it is checked last.
        until(() -> topics.getString("topic_operation_queue", "").contains("S!tviplayer_app"));
    }

    /**
     * The title reuses the id, so every field the notification needs is filled.
     */
    private static void send(AppFirebaseMessagingService service, String id, String type, String key, String value) {
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com").addData("notiId", id).addData("title", id)
                .addData("type", type).addData(key, value).build());
    }

    /** What the main screen opens, past the notification permission prompt. */
    private static Intent opened(Activity main) {
        // A one-element array lets the lambda keep the intent it took, since captured locals must
        // be effectively final.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so a permission request is
        // dropped and the next poll sees what follows it.
        until(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null
                && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(next[0].getAction()));
        return next[0];
    }
}
