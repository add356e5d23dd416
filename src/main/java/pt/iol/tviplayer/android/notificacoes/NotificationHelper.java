/*
 * Context wrapper that makes sure a "misc" notification channel exists. It is used through
 * setup(context) or the constructor, both of which call createMiscChannel. On API 26+ the channel
 * is registered once, with default importance, public lockscreen visibility, lights, vibration and
 * a sound from a raw resource. On older releases nothing is registered. The NotificationManager is
 * fetched lazily and cached in a field that every method shares.
 */
package pt.iol.tviplayer.android.notificacoes;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import java.util.List;

import pt.iol.tviplayer.android.R;

public class NotificationHelper extends ContextWrapper {

    public NotificationManager notificationManager;

    /**
     * The instance is discarded, and only the channel registration done in the constructor
     * matters.
     */
    public static void setup(Context context) {
        new NotificationHelper(context);
    }

    public NotificationHelper(Context context)   {
        super(context);
        createMiscChannel(context);
    }

    /**
     * Does a linear scan of the registered channels by id, returning false when there are none.
     * getNotificationChannels needs API 26, and here it is only reached from inside the version
     * check in createMiscChannel.
     */
    public final boolean hasChannel(String channelID) {
        List<NotificationChannel> channels = getNotificationManager().getNotificationChannels();
        if (channels != null && !channels.isEmpty()) {
            for (NotificationChannel channel : channels) {
                if (channelID.equals(channel.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The hasChannel check keeps an existing "misc" channel from being rebuilt on each call, so
     * settings already stored for it stay in place.
     */
    public final void createMiscChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!hasChannel("misc")) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;

                NotificationChannel mChannel = new NotificationChannel("misc", context.getString(R.string.noti_channel_misc), importance);
                mChannel.setLightColor(this.getColor(R.color.apptheme_color));
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                mChannel.enableLights(true);
                mChannel.enableVibration(true);
                Uri sound = null;
                try {                 
                    // Builds an android.resource URI from the package name and the raw resource
                    // id. If building it throws, sound stays null and the channel keeps the system
                    // default sound.
                    sound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"+getApplicationContext().getPackageName()+"/" + R.raw.pushnatal);
                } catch (Exception e) {

                }
                if (sound != null) {
                    mChannel.setSound(sound, new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build());
                }
                getNotificationManager().createNotificationChannel(mChannel);
            }
        }
    }

    /**
     * Creates the manager on first use and returns the same instance afterwards.
     */
    public final NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }
}
