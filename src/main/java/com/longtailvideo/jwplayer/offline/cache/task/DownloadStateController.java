/*
 * Listens to a DownloadManager and records in the active flag and a DownloadPollTimer whether a
 * download is running. It registers in the constructor, so it sees every state change from then
 * on. Entering the downloading state sets active and starts a new timer; completed and the other
 * listed states cancel the current timer, if there is one, and clear active. The factories, record
 * key, dependencies, JSON helper and record pair are only stored.
 */
package com.longtailvideo.jwplayer.offline.cache.task;

import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.RenderersFactory;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadManager;

import com.google.common.collect.ImmutableList;
import com.jwplayer.api.json.helpers.PlaylistItemJsonHelper;
import com.longtailvideo.jwplayer.offline.cache.config.OfflineDependencies;
import com.longtailvideo.jwplayer.offline.model.RecordKey;
import com.longtailvideo.jwplayer.offline.model.RecordPair;

public final class DownloadStateController implements DownloadManager.Listener {

    public static final ImmutableList<Integer> ACTIVE_STATES =
            ImmutableList.of(Download.STATE_DOWNLOADING, Download.STATE_STOPPED);

    public final RenderersFactory renderersFactory;
    public final DataSource.Factory dataSourceFactory;
    public final RecordKey recordKeys;
    public final OfflineDependencies dependencies;
    public final DownloadManager downloadManager;
    public final PlaylistItemJsonHelper jsonHelper;
    public final RecordPair recordPair;

    /**
     * Holds the timer created by the most recent downloading callback; it is null until the first
     * one arrives.
     */
    public DownloadPollTimer pollTimer;
    /**
     * Reflects the state in the latest callback for any download, not per download. For example,
     * if A is downloading and then B completes, active becomes false.
     */
    public boolean active;

    public DownloadStateController(RenderersFactory renderersFactory, DataSource.Factory dataSourceFactory, RecordKey recordKeys, OfflineDependencies dependencies, DownloadManager downloadManager, PlaylistItemJsonHelper jsonHelper, RecordPair recordPair) {
        this.renderersFactory = renderersFactory;
        this.dataSourceFactory = dataSourceFactory;
        this.recordKeys = recordKeys;
        this.dependencies = dependencies;
        this.downloadManager = downloadManager;
        this.jsonHelper = jsonHelper;
        this.recordPair = recordPair;

        this.downloadManager.addListener(this);
    }

    @Override
    public final void onDownloadChanged(DownloadManager downloadManager, Download download, Exception error) {
        switch (download.state) {
            case Download.STATE_DOWNLOADING:
                this.active = true;
                this.pollTimer = new DownloadPollTimer(download, null);
                this.pollTimer.start();

                break;
            case Download.STATE_COMPLETED:
                String key = download.request.id;
                if (this.pollTimer != null) {
                    this.pollTimer.cancel();
                }

                this.active = false;
                break;
            case Download.STATE_QUEUED:
            // These states all stop the timer and clear active in the same way.
            case Download.STATE_FAILED:
            case Download.STATE_STOPPED:
            case Download.STATE_REMOVING:
            case Download.STATE_RESTARTING:
                if (this.pollTimer != null) {
                    this.pollTimer.cancel();
                }

                this.active = false;
                break;
            // Any state value not listed leaves both active and the timer unchanged.
            default:
                break;
        }
    }
}
