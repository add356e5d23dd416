/*
 * Turns incoming push data messages into system notifications that open MainActivity, and keeps
 * the latest push token in the default SharedPreferences under "registrationId". onMessageReceived
 * passes the data map to handleData, which checks the required keys and picks one of two intents:
 * a URL intent via handleUrlNotification, or a channel intent built from the type fields. Both
 * paths end in showNotification. It fills in a missing title or body, creates the "misc" channel
 * on Android O and later, and posts the notification tagged with notiId under a clock-derived id.
 */
package pt.iol.tviplayer.android.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import pt.iol.tviplayer.android.MainActivity;
import pt.iol.tviplayer.android.R;

import timber.log.Timber;

public class AppFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Payload keys read by handleData; TYPE_URL is compared ignoring case, so a type of "URL" also
     * takes the url branch.
     */
    private static final String KEY_NOTI_ID = "notiId";
    private static final String KEY_TITLE = "title";
    private static final String KEY_BODY = "body";
    private static final String KEY_TYPE = "type";
    private static final String KEY_TARGET = "target";
    private static final String KEY_TYPE_ID = "type_id";
    private static final String TYPE_URL = "url";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Only the data payload is read here; any title or body in the message's notification part
        // is not used.
        Map<String, String> data = message.getData();
        if (data != null) {
            handleData(data);
        }
    }

    @Override
    public void onNewToken(String token) {
        // A null or empty token is skipped, so a previously stored value stays; apply() writes
        // asynchronously, and any exception while editing is swallowed.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            if (token != null && !token.isEmpty()) {
                pref.edit().putString("registrationId", token).apply();
            }
        }catch (Exception ignored){

        }
    }

    /**
     * notiId must be non-null because its hashCode is taken below; callers in this class pass a
     * non-empty one. The given intent is modified in place.
     */
    public final void showNotification(String notiId, String title, String body, Intent intent) {
        // NEW_TASK is needed to start an activity from a service context; CLEAR_TASK removes the
        // existing task, so MainActivity starts afresh with this intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        final int targetVersion = Build.VERSION.SDK_INT;

        // A request code of its own per notification, from its id (the clock repeats within a
        // millisecond): with a shared one, Android would hand back the first notification's
        // PendingIntent, extras included.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notiId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // TextUtils.isEmpty treats null as empty. For example, title "" with body "Hi" gives the
        // app name over "Hi"; title "Goal" with body null gives the app name over "Goal"; both
        // empty gives the app name over ""; both set are kept as they are.
        if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(body)) {
            title = getString(R.string.app_name);
        } else if (!TextUtils.isEmpty(title) && TextUtils.isEmpty(body)) {
            body = title;
            title = getString(R.string.app_name);
        } else if (TextUtils.isEmpty(title) && TextUtils.isEmpty(body)) {
            title = getString(R.string.app_name);
            body = "";
        }

        NotificationCompat.Builder notificationBuilder;
        // From O onward a notification needs a channel id, here "misc", which matches the channel
        // created below; older versions use the builder without a channel.
        if (targetVersion >= Build.VERSION_CODES.O) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "misc");
        } else {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
        }

        notificationBuilder
                .setSmallIcon(R.drawable.ic_notification)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent)
                .setContentText(body);

        Uri sound = null;
        try {
            sound = Uri.parse(
                    ContentResolver.SCHEME_ANDROID_RESOURCE +
                            "://" +
                            getApplicationContext().getPackageName() +
                            "/" +
                            R.raw.default_chanel_sound
            );
        } catch (Exception ignored) {
            //ignored
        }

        NotificationManager notificationManager;

        // Creating a channel that already exists only updates its name and description; sound,
        // lights and vibration keep the values from its first creation. Below O the sound is set
        // on each notification instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notificationManager = getSystemService(NotificationManager.class);
            NotificationChannel channel = new NotificationChannel(
                    "misc",
                    "Notifica\u00e7\u00f5es",
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            channel.setDescription("Notifica\u00e7\u00f5es");
            channel.enableLights(true);
            channel.enableVibration(true);
            if(sound != null){
                channel.setSound(sound, new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build());
            }
            notificationManager.createNotificationChannel(channel);
        } else {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (sound != null) {
                notificationBuilder.setSound(sound);
            }
        }

        try {
            // The pair (notiId tag, id) identifies the notification, so two posts with the same
            // notiId in different milliseconds appear separately. A failure is reported to
            // Crashlytics instead of crashing the service.
            notificationManager.notify(notiId, notificationId(), notificationBuilder.build());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public final int notificationId() {
        // The cast keeps only the low 32 bits of the epoch milliseconds, so the value can be
        // negative and repeats after 2^32 ms, about 49.7 days.
        return (int) System.currentTimeMillis();
    }

    public final void handleData(Map<String, String> data) {
        String notiId = data.get(KEY_NOTI_ID);
        String title = data.get(KEY_TITLE);
        String body = data.get(KEY_BODY);
        String type = data.get(KEY_TYPE);

        // Messages without a non-empty notiId, a non-null title (an empty one is allowed) and a
        // non-empty type are dropped silently; body may be missing.
        if (notiId != null && !notiId.isEmpty() && title != null && !TextUtils.isEmpty(type)) {
            if (TYPE_URL.equalsIgnoreCase(type)) {
                String target = data.get(KEY_TARGET);
                if (!TextUtils.isEmpty(target)) {
                    handleUrlNotification(notiId, target, title, body);
                } else {
                    Timber.w("Notification of type url received without url extra");
                }

            } else {
                // A missing type_id passes null as the channel name; the last argument is always
                // an empty string on this path.
                String channelName = data.get(KEY_TYPE_ID);
                Intent intent = MainActivity.createNotificationIntent(this, notiId, channelName, type, "");
                showNotification(notiId, title, body, intent);
            }
        }
    }

    public final void handleUrlNotification(String notiId, String target, String title, String body) {
        // An exception while building the URL intent is logged and no notification is shown.
        if (target != null && title != null) {
            try {
                Intent intent = MainActivity.createNotificationUrlIntent(this, notiId, target);
                showNotification(notiId, title, body, intent);
            } catch (Exception e) {
                Timber.e("Error parsing Uri: %s", e.getMessage());
            }
        }
    }
}
