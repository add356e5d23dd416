/*
 * Builds an ImaSdkSettings object through the given SDK factory, or returns null when no ad
 * configuration is given. Ad breaks are set to autoplay whatever the configuration says. Language,
 * redirect limit, player type, player version and PPID are copied from the configuration.
 */
package com.jwplayer.ima;

import androidx.annotation.Nullable;

import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.jwplayer.api.configuration.ads.ima.AdConfig;

public abstract class ImaSdkSettingsFactory {
    @Nullable
    public static ImaSdkSettings createSettings(ImaSdkFactory sdkFactory, @Nullable AdConfig config) {
        if (config == null) {
            return null;
        }
        ImaSdkSettings settings = sdkFactory.createImaSdkSettings();
        settings.setAutoPlayAdBreaks(true);
        settings.setLanguage(config.language);
        settings.setMaxRedirects(config.maxRedirects);
        settings.setPlayerType(config.playerType);
        settings.setPlayerVersion(config.playerVersion);
        settings.setPpid(config.ppid);
        return settings;
    }
}
