/*
 * Converts the public IMA advertising settings on a PlayerConfig into internal ad config objects.
 * convertAdConfig checks which of two IMA config types the player's advertising config is and
 * builds the matching internal config with a builder. It attaches session settings that
 * toSessionSettings copies from the ImaSdkSettings. The result is a copy of the input PlayerConfig
 * with only the advertising config replaced, and any other advertising config passes through
 * unchanged.
 */
package com.longtailvideo.jwplayer.ads;

import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.jwplayer.api.configuration.ads.ima.AdConfig;
import com.jwplayer.api.configuration.ads.ima.ImaAdConfig;
import com.jwplayer.api.configuration.ads.ima.ImaTagAdConfig;
import com.jwplayer.pub.api.configuration.PlayerConfig;
import com.jwplayer.pub.api.configuration.ads.ima.ImaAdvertisingConfig;
import com.jwplayer.pub.api.configuration.ads.ima.ImaVmapAdvertisingConfig;

public abstract class ImaConfigConverter {
    /**
     * Copies each ImaSdkSettings value into the AdConfig constructor in order; a null settings
     * object gives a null session config instead of an exception.
     */
    public static AdConfig toSessionSettings(ImaSdkSettings imaSdkSettings) {
        if (imaSdkSettings == null) {
            return null;
        }
        return new AdConfig(imaSdkSettings.getSessionId(), imaSdkSettings.getPpid(), imaSdkSettings.getMaxRedirects(), imaSdkSettings.getLanguage(), imaSdkSettings.doesRestrictToCustomPlayer(), imaSdkSettings.getPlayerType(), imaSdkSettings.getPlayerVersion(), imaSdkSettings.getAutoPlayAdBreaks(), imaSdkSettings.isDebugMode());
    }

    public static PlayerConfig convertAdConfig(PlayerConfig playerConfig) {
        // For this type only the companion settings and the session settings carry over, and the
        // method returns straight away.
        if (playerConfig.getAdvertisingConfig() instanceof ImaAdvertisingConfig) {
            ImaAdvertisingConfig imaAdvertisingConfig = (ImaAdvertisingConfig) playerConfig.getAdvertisingConfig();
            ImaAdConfig.ImaAdConfigBuilder builder = new ImaAdConfig.ImaAdConfigBuilder();
            builder.companions = imaAdvertisingConfig.getCompanions();
            return new PlayerConfig.Builder(playerConfig).advertisingConfig(builder.withAdConfig(toSessionSettings(imaAdvertisingConfig.getImaSdkSettings())).build()).build();
        }
        if (playerConfig.getAdvertisingConfig() instanceof ImaVmapAdvertisingConfig) {
            ImaVmapAdvertisingConfig imaVmapAdvertisingConfig = (ImaVmapAdvertisingConfig) playerConfig.getAdvertisingConfig();
            ImaTagAdConfig.ImaTagAdConfigBuilder builder2 = new ImaTagAdConfig.ImaTagAdConfigBuilder();
            builder2.adTagUrl = imaVmapAdvertisingConfig.getAdTagUrl();
            // Unlike the branch above, this one reassigns playerConfig and falls through to the
            // shared return.
            playerConfig = new PlayerConfig.Builder(playerConfig).advertisingConfig(builder2.withAdConfig(toSessionSettings(imaVmapAdvertisingConfig.getImaSdkSettings())).build()).build();
        }
        return playerConfig;
    }
}
