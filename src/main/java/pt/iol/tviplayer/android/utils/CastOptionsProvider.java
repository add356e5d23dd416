/*
 * Supplies the Cast framework's options: the receiver application id plus a media notification
 * with skip-next, play/pause and stop-casting buttons. The array {1, 2} picks list positions 1 and
 * 2, play/pause and stop casting, for the notification's compact view.
 */
package pt.iol.tviplayer.android.utils;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.Arrays;
import java.util.List;

/**
 * Options provider for the CastContext.
 */
public class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {

        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setActions(
                        Arrays.asList(MediaIntentReceiver.ACTION_SKIP_NEXT,
                                MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK,
                                MediaIntentReceiver.ACTION_STOP_CASTING), new int[]{1, 2}).build();

        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions).build();

        CastOptions castOptions = new CastOptions.Builder()
                .setReceiverApplicationId("CC1AD845")
                .setCastMediaOptions(mediaOptions)
                .build();

        return castOptions;
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Returning null adds no session providers beyond the default Cast one.
        return null;
    }
}
