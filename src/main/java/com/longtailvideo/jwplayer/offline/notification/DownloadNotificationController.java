/*
 * Posts a system notification when a download completes or fails. It registers itself as a
 * DownloadManager listener in its constructor. For those two states it builds the notification
 * with DownloadNotificationHelper, using the icon and content intent from OfflineNotificationUtil.
 * Every other state returns early without touching notifications.
 */
package com.longtailvideo.jwplayer.offline.notification;

import android.app.Notification;
import android.content.Context;

import androidx.media3.common.util.NotificationUtil;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.offline.DownloadNotificationHelper;

import com.jwplayer.pub.api.offline.OfflineNotificationUtil;

public final class DownloadNotificationController implements DownloadManager.Listener {

    public final Context appContext;
    public final DownloadNotificationHelper notificationHelper;
    public final DownloadManager downloadManager;

    public DownloadNotificationController(Context appContext, DownloadNotificationHelper notificationHelper, DownloadManager downloadManager) {
        // Keeps the application context so this long-lived listener holds on to the app rather
        // than a passed Activity or Service.
        this.appContext = appContext.getApplicationContext();
        this.notificationHelper = notificationHelper;
        this.downloadManager = downloadManager;

        this.downloadManager.addListener(this);
    }

    @Override
    public final void onDownloadChanged(DownloadManager downloadManager, Download download, Exception error) {
        Notification notification;
        switch (download.state) {
            case Download.STATE_COMPLETED:
                // Passes null for the message text.
                notification = this.notificationHelper.buildDownloadCompletedNotification(this.appContext, OfflineNotificationUtil.getDownloadCompletedIcon(), OfflineNotificationUtil.getContentIntent(), null);
                break;
            case Download.STATE_FAILED:
                notification = this.notificationHelper.buildDownloadFailedNotification(this.appContext, OfflineNotificationUtil.getDownloadFailedIcon(), OfflineNotificationUtil.getContentIntent(), null);
                break;
            case Download.STATE_DOWNLOADING:
            case Download.STATE_QUEUED:
            case Download.STATE_REMOVING:
            case Download.STATE_RESTARTING:
            case Download.STATE_STOPPED:
            default:
                return;
        }

        // Posts under the id from getNotificationId; a new notification with the same id replaces
        // the earlier one rather than stacking beside it.
        NotificationUtil.setNotification(this.appContext, OfflineNotificationUtil.getNotificationId(), notification);
    }
}
