/*
 * Lazily creates shared, process-wide objects for offline media: an HTTP data source factory, a
 * download directory, a database provider, a SimpleCache and a data source factory that reads from
 * the cache. Each getter is static and synchronized on the class. It checks its static field and
 * builds the object only on the first call, so later calls return the same instance whatever
 * Context they pass. getCacheDataSourceFactory depends on getHttpDataSourceFactory and getCache,
 * and getCache in turn depends on getDownloadDirectory and getDatabaseProvider. The renderers
 * factory is the exception: a new one is built on every call.
 */
package com.longtailvideo.jwplayer.offline.cache;

import android.content.Context;

import androidx.media3.database.DatabaseProvider;
import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.cache.Cache;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.NoOpCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.RenderersFactory;

import java.io.File;

public abstract class DownloadCacheProvider {
    public static File downloadDirectory;
    public static Cache cache;
    public static DatabaseProvider databaseProvider;
    public static DataSource.Factory httpDataSourceFactory;
    public static DataSource.Factory cacheDataSourceFactory;

    public static RenderersFactory getRenderersFactory(Context context) {
        // Not cached; extension renderers are turned off.
        return new DefaultRenderersFactory(context.getApplicationContext())
                .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);
    }

    public static synchronized DataSource.Factory getCacheDataSourceFactory(Context context) {
        if (cacheDataSourceFactory != null) {
            return cacheDataSourceFactory;
        }

        // Uses the application context so the cached factory holds on to the app rather than the
        // caller's context.
        Context appContext = context.getApplicationContext();
        DataSource.Factory upstreamFactory = new DefaultDataSource.Factory(appContext, getHttpDataSourceFactory());
        Cache cache = getCache(appContext);

        // Reads come from the cache first and fall through to the upstream source for missing
        // data. The null sink means data fetched through this factory is not written back into the
        // cache, and FLAG_IGNORE_CACHE_ON_ERROR bypasses the cache after a cache read error.
        CacheDataSource.Factory cacheFactory = new CacheDataSource.Factory()
                .setCache(cache)
                .setUpstreamDataSourceFactory(upstreamFactory)
                .setCacheWriteDataSinkFactory(null)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);

        cacheDataSourceFactory = cacheFactory;
        return cacheDataSourceFactory;
    }

    public static synchronized DataSource.Factory getHttpDataSourceFactory() {
        if (httpDataSourceFactory == null) {
            httpDataSourceFactory = new DefaultHttpDataSource.Factory();
        }
        return httpDataSourceFactory;
    }

    public static synchronized Cache getCache(Context context) {
        if (cache != null) {
            return cache;
        }

        // Content goes into a "downloads" subfolder of the directory chosen by
        // getDownloadDirectory.
        File downloadDirectory = new File(getDownloadDirectory(context), "downloads");

        // The no-op evictor never removes anything, so downloaded media stays until it is
        // explicitly removed.
        NoOpCacheEvictor noOpCacheEvictor = new NoOpCacheEvictor();
        DatabaseProvider databaseProvider = getDatabaseProvider(context);

        // The static field keeps a single instance, because Media3 allows only one SimpleCache per
        // folder at a time.
        cache = new SimpleCache(downloadDirectory, noOpCacheEvictor, databaseProvider);
        return cache;
    }

    public static synchronized File getDownloadDirectory(Context context) {
        if (downloadDirectory == null) {
            // getExternalFilesDir returns null when shared storage is unavailable; in that case
            // internal storage is used instead.
            downloadDirectory = context.getExternalFilesDir(null);
            if (downloadDirectory == null) {
                downloadDirectory = context.getFilesDir();
            }
        }
        return downloadDirectory;
    }

    public static synchronized DatabaseProvider getDatabaseProvider(Context context) {
        if (databaseProvider == null) {
            databaseProvider = new StandaloneDatabaseProvider(context);
        }
        return databaseProvider;
    }
}
