/*
 * Decides which licensed features a player setup needs and whether a license edition permits them.
 * A static table built at class load maps each feature to its allowed editions. isEditionAllowed
 * scans that table, checkFeatureEdition also logs an error when it refuses, and logEditionWarnings
 * reports edition and expiration problems. requiredFeatures reads a PlayerConfig's global and
 * per-item settings and lists ADS, DRM and IMA_DAI where they are needed, so callers can check
 * each one.
 */
package com.longtailvideo.jwplayer.license.edition;

import android.content.Context;
import android.util.Log;

import com.jwplayer.api.configuration.ads.ima.ImaDaiAdConfig;
import com.jwplayer.pub.api.configuration.PlayerConfig;
import com.jwplayer.pub.api.configuration.ads.AdvertisingConfig;
import com.jwplayer.pub.api.media.playlists.PlaylistItem;
import pt.iol.tviplayer.android.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public abstract class LicenseChecker {
    /**
     * Raw map from LicensedFeature to Edition[]. The static block fills it once and only
     * isEditionAllowed reads it.
     */
    public static final HashMap editionsByFeature = new HashMap();

    static {
        for (LicensedFeature licensedFeature : LicensedFeature.values()) {
            // All six features share the same five editions, so INVALID, FREE, PREMIUM and
            // PLATINUM are refused for every feature, SETUP included.
            switch (licensedFeature) {
                case SETUP:
                case DRM:
                case RECOMMENDATIONS:
                case IMA_DAI:
                case CASTING:
                case ADS:
                    editionsByFeature.put(licensedFeature, new Edition[]{Edition.ENTERPRISE, Edition.UNLIMITED, Edition.LEGACY_ADS, Edition.TRIAL, Edition.DEVELOPER});
                    break;
            }
        }
    }

    public static void logEditionWarnings(Context context, Edition edition, long expiration) {
        if (!isEditionAllowed(LicensedFeature.SETUP, edition)) {
            Log.e("LICENSE ERROR", context.getString(R.string.license_edition_not_valid_for_player, edition));
        }
        // INVALID with a positive expiration is reported as expired. Any other edition except
        // TRIAL or DEVELOPER that has a positive expiration is reported as carrying one. An
        // expiration of zero or less logs neither.
        if (edition == Edition.INVALID && expiration > 0) {
            Log.e("LICENSE ERROR", context.getString(R.string.license_has_expired));
        } else if (edition != Edition.TRIAL && edition != Edition.DEVELOPER && expiration > 0) {
            Log.e("LICENSE ERROR", context.getString(R.string.license_contains_expiration));
        }
    }

    public static boolean checkFeatureEdition(Context context, LicensedFeature licensedFeature, Edition edition) {
        boolean isEditionAllowed = isEditionAllowed(licensedFeature, edition);
        if (!isEditionAllowed) {
            Log.e("LICENSE ERROR", context.getString(R.string.invalid_key_edition, edition));
        }
        return isEditionAllowed;
    }

    public static boolean isEditionAllowed(LicensedFeature licensedFeature, Edition edition) {
        // Linear scan over at most five editions; the static block puts every LicensedFeature in
        // the map.
        for (Edition allowedEdition : (Edition[]) editionsByFeature.get(licensedFeature)) {
            if (allowedEdition == edition) {
                return true;
            }
        }
        return false;
    }

    public static LicensedFeature[] requiredFeatures(PlayerConfig playerConfig) {
        List<LicensedFeature> features = new LinkedList<>();
        AdvertisingConfig advertisingConfig = playerConfig.getAdvertisingConfig();
        List<PlaylistItem> playlistItems = playerConfig.getPlaylist();
        // Ads are needed when configured globally or on any playlist item
        boolean hasAds = advertisingConfig != null;
        // Items are scanned only when no global config exists, and the first item with an ad
        // schedule or an advertising config is enough.
        if (!hasAds && playlistItems != null) {
            for (PlaylistItem item : playlistItems) {
                if (item.getAdSchedule() != null || item.getAdvertisingConfig() != null) {
                    hasAds = true;
                    break;
                }
            }
        }
        if (hasAds) {
            features.add(LicensedFeature.ADS);
        }
        // DRM is added at most once, on the first item that has a DRM callback.
        List<PlaylistItem> drmItems = playerConfig.getPlaylist();
        if (drmItems != null) {
            for (PlaylistItem item : drmItems) {
                if (item.getDrmCallback() != null) {
                    features.add(LicensedFeature.DRM);
                    break;
                }
            }
        }
        // A global ImaDaiAdConfig requires IMA_DAI; otherwise any item with DAI settings does. For
        // example, a global ImaDaiAdConfig plus one item with a DRM callback yields [ADS, DRM,
        // IMA_DAI].
        if (playerConfig.getAdvertisingConfig() != null && playerConfig.getAdvertisingConfig() instanceof ImaDaiAdConfig) {
            features.add(LicensedFeature.IMA_DAI);
        } else if (playerConfig.getPlaylist() != null) {
            for (PlaylistItem item : playerConfig.getPlaylist()) {
                if (item.getImaDaiSettings() != null) {
                    features.add(LicensedFeature.IMA_DAI);
                    break;
                }
            }
        }
        // The order is ADS, DRM, IMA_DAI, each at most once, and SETUP never appears. The array is
        // empty when nothing applies.
        return features.toArray(new LicensedFeature[features.size()]);
    }
}
