/*
 * Keeps an in-memory map from each download's request id to the latest Download reported by the
 * DownloadManager. It registers as a listener and fills the map from the download index when
 * constructed. After that, listener callbacks update or remove single entries, and getDownload
 * rereads the whole index before every lookup.
 */
package com.longtailvideo.jwplayer.offline.cache;

import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadCursor;
import androidx.media3.exoplayer.offline.DownloadManager;

import java.io.IOException;
import java.util.HashMap;

public final class DownloadRegistry implements DownloadManager.Listener {

    public final DownloadManager downloadManager;
    public final HashMap<String, Download> downloadsById;

    public DownloadRegistry(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;

        this.downloadsById = new HashMap<>();

        this.downloadManager.addListener(this);
        reloadDownloads();
    }

    public final Download getDownload(String id) {
        this.reloadDownloads();

        // Returns null for an id that is not known.
        return this.downloadsById.get(id);
    }

    /**
     * Only adds or overwrites entries and never clears the map, so an entry leaves only through
     * onDownloadRemoved. An IOException while reading the index is swallowed and leaves the map as
     * it was.
     */
    public final void reloadDownloads() {
        try {
            DownloadCursor downloads = downloadManager.getDownloadIndex().getDownloads();
            try {
                while (downloads.moveToNext()) {
                    Download download = downloads.getDownload();
                    downloadsById.put(download.request.id, download);
                }
            } finally {
                // Closes the cursor even if reading a row throws.
                downloads.close();
            }
        } catch (IOException ignored) {
        }
    }

    @Override
    public final void onDownloadChanged(DownloadManager downloadManager, Download download, Exception error) {
        this.downloadsById.put(download.request.id, download);
    }

    @Override
    public final void onDownloadRemoved(DownloadManager downloadManager, Download download) {
        this.downloadsById.remove(download.request.id);
    }
}
