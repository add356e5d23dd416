/*
 * A CountDownTimer with a span of Long.MAX_VALUE and a 500 ms tick interval that holds one
 * Download. The listener argument is accepted but not stored. onFinish also drops the download
 * reference.
 */
package com.longtailvideo.jwplayer.offline.cache.task;

import android.os.CountDownTimer;

import androidx.media3.exoplayer.offline.Download;

import com.jwplayer.pub.api.offline.MediaDownloadResultListener;

public final class DownloadPollTimer extends CountDownTimer {
    public Download activeDownload;

    public DownloadPollTimer(Download download, MediaDownloadResultListener listener) {
        super(Long.MAX_VALUE, 500);

        this.activeDownload = download;
    }

    @Override
    public final void onFinish() {
        this.activeDownload = null;
    }

    // Stops on the first tick and releases the download
    @Override
    public final void onTick(long millisUntilFinished) {
        this.cancel();
        this.activeDownload = null;
    }
}
