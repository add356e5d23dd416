/*
 * Gathers the offline download collaborators behind the OfflineDownloadManager interface:
 * dependencies, state controller, registry, JSON helper and notification controller. It only
 * stores the five references it is given and adds no behaviour of its own.
 */
package com.longtailvideo.jwplayer.offline;

import com.jwplayer.api.json.helpers.PlaylistItemJsonHelper;
import com.jwplayer.pub.api.offline.OfflineDownloadManager;
import com.longtailvideo.jwplayer.offline.cache.DownloadRegistry;
import com.longtailvideo.jwplayer.offline.cache.config.OfflineDependencies;
import com.longtailvideo.jwplayer.offline.cache.task.DownloadStateController;
import com.longtailvideo.jwplayer.offline.notification.DownloadNotificationController;

public final class OfflineDownloadManagerImpl implements OfflineDownloadManager {

    public final OfflineDependencies dependencies;
    public final DownloadStateController stateController;
    public final DownloadRegistry registry;
    public final PlaylistItemJsonHelper jsonHelper;
    public final DownloadNotificationController notificationController;

    /**
     * The registry, state controller and notification controller each register with their
     * DownloadManager when they are built, so they are already listening before this object
     * exists.
     */
    public OfflineDownloadManagerImpl(OfflineDependencies dependencies, DownloadStateController stateController, DownloadRegistry registry, PlaylistItemJsonHelper jsonHelper, DownloadNotificationController notificationController) {
        this.dependencies = dependencies;
        this.stateController = stateController;
        this.registry = registry;
        this.jsonHelper = jsonHelper;
        this.notificationController = notificationController;
    }
}
