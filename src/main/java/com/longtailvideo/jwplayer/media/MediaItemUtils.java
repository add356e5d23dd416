/*
 * Builds Media3 playback inputs from player data. toMediaItem turns a PlaylistItem into a
 * MediaItem with its URI, title, id, resolved MIME type and optional Widevine DRM, and the item
 * itself as tag. createDataSourceFactory builds an HTTP stack with fixed timeouts, a user agent
 * from the app's version and optional request headers. Its listener forwards transfer events to a
 * bandwidth meter and passes each started URI to JWWebViewClientHelper.
 * createAssetDataSourceFactory reads bundled assets, and the user agent helpers supply the header
 * text.
 */
package com.longtailvideo.jwplayer.media;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.datasource.AssetDataSource;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.DefaultDataSourceFactory;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.TransferListener;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;

import com.jwplayer.pub.api.media.playlists.MediaSource;
import com.jwplayer.pub.api.media.playlists.PlaylistItem;
import com.longtailvideo.jwplayer.media.mime.MimeTypeResolver;
import com.longtailvideo.jwplayer.utils.JWWebViewClientHelper;

import java.util.Map;
import java.util.Objects;

public abstract class MediaItemUtils {
    public static MediaItem toMediaItem(PlaylistItem playlistItem) {
        if (playlistItem == null) {
            return null;
        }
        // The item's own file wins; otherwise the first source's file is played.
        String file = playlistItem.getFile() == null ? ((MediaSource) playlistItem.getSources().get(0)).getFile() : playlistItem.getFile();
        MediaItem.Builder builder = new MediaItem.Builder().setMediaMetadata(new MediaMetadata.Builder().setTitle(playlistItem.getTitle()).build()).setMediaId(playlistItem.getMediaId()).setUri(file);
        // The tag lets whoever handles the MediaItem get back the original PlaylistItem.
        builder.setTag(playlistItem);
        builder.setMimeType(MimeTypeResolver.getMimeType(Uri.parse(file)));
        if (playlistItem.getDrmConfig() != null) {
            // DRM is always configured as Widevine, with the license URI taken from the item's DRM
            // config.
            builder.setDrmConfiguration(new MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID).setLicenseUri(playlistItem.getDrmConfig().getLicenseUri()).build());
        }
        return builder.build();
    }

    public static DataSource.Factory createDataSourceFactory(Context context, Map map, final DefaultBandwidthMeter bandwidthMeter, boolean allowCrossProtocolRedirects) {
        DefaultDataSourceFactory defaultDataSourceFactory;
        String userAgent = getUserAgent(context);
        // Each callback checks the meter for null, so a null meter is allowed and transfers simply
        // go unmeasured. Connect and read timeouts are both 8000 ms, which is 8 seconds.
        final DefaultHttpDataSource.Factory factory = new DefaultHttpDataSource.Factory().setUserAgent(userAgent).setTransferListener(new TransferListener() {
            @Override // androidx.media3.datasource.TransferListener
            public void onBytesTransferred(DataSource dataSource, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
                DefaultBandwidthMeter defaultBandwidthMeter = bandwidthMeter;
                if (defaultBandwidthMeter != null) {
                    defaultBandwidthMeter.onBytesTransferred(dataSource, dataSpec, isNetwork, bytesTransferred);
                }
            }

            @Override // androidx.media3.datasource.TransferListener
            public void onTransferEnd(DataSource dataSource, DataSpec dataSpec, boolean isNetwork) {
                DefaultBandwidthMeter defaultBandwidthMeter = bandwidthMeter;
                if (defaultBandwidthMeter != null) {
                    defaultBandwidthMeter.onTransferEnd(dataSource, dataSpec, isNetwork);
                }
            }

            @Override // androidx.media3.datasource.TransferListener
            public void onTransferInitializing(DataSource dataSource, DataSpec dataSpec, boolean isNetwork) {
                DefaultBandwidthMeter defaultBandwidthMeter = bandwidthMeter;
                if (defaultBandwidthMeter != null) {
                    defaultBandwidthMeter.onTransferInitializing(dataSource, dataSpec, isNetwork);
                }
            }

            @Override // androidx.media3.datasource.TransferListener
            public void onTransferStart(DataSource dataSource, DataSpec dataSpec, boolean isNetwork) {
                DefaultBandwidthMeter defaultBandwidthMeter = bandwidthMeter;
                if (defaultBandwidthMeter != null) {
                    defaultBandwidthMeter.onTransferStart(dataSource, dataSpec, isNetwork);
                }
                Objects.toString(dataSpec.uri);
                // Each transfer start hands its URI string to JWWebViewClientHelper after the
                // meter has been notified.
                JWWebViewClientHelper.handleUrl(String.valueOf(dataSpec.uri));
            }
        }).setConnectTimeoutMs(8000).setReadTimeoutMs(8000).setAllowCrossProtocolRedirects(allowCrossProtocolRedirects);
        if (map != null) {
            // Map entries become default headers on every HTTP request; a null map adds none.
            factory.setDefaultRequestProperties(map);
        }
        // No second transfer listener is passed because the HTTP factory's listener already meters
        // transfers. The Media3 wrapper sends HTTP URIs to that factory and other schemes such as
        // file or asset to their own sources.
        defaultDataSourceFactory = new DefaultDataSourceFactory(context, (TransferListener) null, factory);
        return defaultDataSourceFactory;
    }

    public static DataSource.Factory createAssetDataSourceFactory(final Context context) {
        return new DataSource.Factory() {
            @Override // androidx.media3.datasource.DataSource.Factory
            public final DataSource createDataSource() {
                // Each call creates a new AssetDataSource bound to the captured context.
                return new AssetDataSource(context);
            }
        };
    }

    public static String buildUserAgent(String appName, String appVersion) {
        // For example, name "App", version "2.0" and Android release "14" give "App/2.0
        // (Linux;Android 14) AndroidXMedia3/1.4.1".
        return String.format("%s/%s (Linux;Android %s) %s", appName, appVersion, Build.VERSION.RELEASE, "AndroidXMedia3/1.4.1");
    }

    public static boolean isAssetUri(Uri uri) {
        // The prefix is the same one withAssetUri adds to relative caption paths.
        return uri.toString().startsWith("asset:///");
    }

    public static String getUserAgent(Context context) {
        return buildUserAgent("ExoPlayerDemo", getAppVersion(context));
    }

    public static String getAppVersion(Context context) {
        try {
            // Returns the installed package's versionName; if the package can't be found, "?" is
            // returned and appears in the user agent.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "?";
        }
    }
}
