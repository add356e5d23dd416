/*
 * Runs a background service that, once started, repeats a sync step every five minutes on the main
 * thread until it is stopped or destroyed. Callers start and stop it through the static helpers.
 * On Android O and later it is promoted to the foreground with a low-importance ongoing
 * notification, whose channel is created in onCreate. onCreate also builds the handler and the
 * repeating runnable, and registers on the default EventBus so that a StartSyncingEvent can switch
 * the loop on or off. The isSyncActive flag is shared by the runnable and the start and stop
 * methods, and it decides whether the loop reschedules itself.
 */
package pt.iol.tviplayer.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pt.iol.tviplayer.android.events.StartSyncingEvent;
import pt.iol.tviplayer.android.utils.Utils;

public class SyncService extends Service {

    private static final String CHANNEL_ID = "sync_service_channel";
    private static final int NOTIFICATION_ID = 1001;
    /**
     * 5 * 60 * 1000 gives 300,000 milliseconds, which is five minutes, held as a long for
     * postDelayed.
     */
    private static final long SYNC_INTERVAL = 5 * 60 * 1000L;

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no service
     * instance is alive.
     */
    private static SyncService instance;

    private boolean isSyncActive = false;
    private Handler syncHandler;
    private Runnable syncRunnable;

    public static SyncService getInstance() {
        return instance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        createNotificationChannel();
        // onCreate always runs before onStartCommand, so the handler and runnable already exist
        // when startSync posts through them.
        initSync();

        // The isRegistered check keeps the same instance from being registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Sincronização", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("Sincronização do progresso dos vídeos");

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    private Notification createNotification() {
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("TVI Player")
                .setContentText("A sincronizar vídeos...")
                .setSmallIcon(R.drawable.ic_notification)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOngoing(true)
                .build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A service launched with startForegroundService must call startForeground promptly on
            // O and later, so this uses the same version check as startService.
            startForeground(NOTIFICATION_ID, createNotification());
        }

        startSync();
        // START_STICKY lets the system recreate the service after it is killed, which calls
        // onStartCommand again and restarts the loop.
        return START_STICKY;
    }

    private void initSync() {
        // The handler is bound to the main looper, so every sync step and its rescheduling run on
        // the UI thread.
        syncHandler = new Handler(Looper.getMainLooper());
        syncRunnable = new Runnable() {
            @Override
            public void run() {
                // The flag is checked on every run and the runnable reposts itself only while it
                // is set, so clearing the flag ends the chain.
                if (isSyncActive) {
                    performSync();
                    syncHandler.postDelayed(this, SYNC_INTERVAL);
                }
            }
        };
    }

    private void performSync() {
        Log.d("Sync", "Performing sync...");
        Utils.getPreferences(getInstance()).getString("accessToken", "");
    }

    public void startSync() {
        Log.d("SyncService", "Starting sync");
        // Stopping first removes any pending post, so repeated calls from onStartCommand and
        // events keep a single chain of runnables instead of several in parallel. post then runs
        // the first step at once rather than after five minutes.
        stopSync();
        isSyncActive = true;
        syncHandler.post(syncRunnable);
    }

    public void stopSync() {
        Log.d("SyncService", "Stopping sync");
        isSyncActive = false;
        // The null checks let stopSync run safely even if initSync has not yet set the handler and
        // runnable.
        if (syncHandler != null && syncRunnable != null) {
            syncHandler.removeCallbacks(syncRunnable);
        }
    }

    @Override
    public void onDestroy() {
        stopSync();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Passing true also removes the ongoing notification.
            stopForeground(true);
        }
        // Cleared so that getInstance stops returning a destroyed service.
        instance = null;
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public boolean isSyncEnabled() {
        return isSyncActive;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStartSyncingEvent(StartSyncingEvent event) {
        // true restarts the loop with an immediate step, while false halts the loop but leaves the
        // service running.
        if (event.shouldStartSyncing()) {
            startSync();
        } else {
            stopSync();
        }
    }

    public static void startService(Context context) {
        if (context != null) {
            // On O and later a foreground start is required. An IllegalStateException thrown there
            // is caught and ignored, so the call returns without starting the service.
            if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.O) {
                try {
                    context.startForegroundService(new Intent(context, SyncService.class));
                } catch (IllegalStateException e) {
                }
            } else {
                context.startService(new Intent(context, SyncService.class));
            }
        }
    }

    public static void stopService(Context context) {
        if (context != null) {
            // Stopping the service triggers onDestroy, which halts the loop and removes the
            // foreground notification.
            context.stopService(new Intent(context, SyncService.class));
        }
    }
}
