/*
 * Immutable holder for the data source factory, renderers factory and RecordKey used for offline
 * work.
 */
package com.longtailvideo.jwplayer.offline.cache.config;

import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.RenderersFactory;

import com.longtailvideo.jwplayer.offline.model.RecordKey;

public final class OfflineDependencies {

    public final RenderersFactory renderersFactory;
    public final DataSource.Factory dataSourceFactory;
    public final RecordKey recordKeys;

    /**
     * The arguments come as data source factory then renderers factory, the reverse of the field
     * order.
     */
    public OfflineDependencies(DataSource.Factory dataSourceFactory, RenderersFactory renderersFactory, RecordKey recordKeys) {
        this.dataSourceFactory = dataSourceFactory;
        this.renderersFactory = renderersFactory;
        this.recordKeys = recordKeys;
    }
}
