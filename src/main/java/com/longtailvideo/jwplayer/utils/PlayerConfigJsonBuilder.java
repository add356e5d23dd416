/*
 * Builds the player configuration JSON string from the player config, adding language, an intl
 * object built from the context holder, analytics data and a plugins object. The helper converts
 * the config twice, once for the top-level object and once for the ad plugin entries. A
 * JSONException stops the additions partway, and the partly built config is still returned.
 */
package com.longtailvideo.jwplayer.utils;

import com.jwplayer.api.json.helpers.AnalyticsJsonHelper;
import com.jwplayer.api.json.helpers.IntlJsonHelper;
import com.jwplayer.api.json.helpers.PlayerConfigJsonHelper;
import com.jwplayer.pub.api.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.analytics.AnalyticsConfig;
import com.longtailvideo.jwplayer.context.WeakContextHolder;
import com.longtailvideo.jwplayer.utils.localization.PlayerLocalization;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PlayerConfigJsonBuilder {
    public static String buildPlayerConfigJson(PlayerConfig playerConfig, AnalyticsConfig analyticsConfig, WeakContextHolder contextHolder, PlayerLocalization localization, PlayerConfigJsonHelper playerConfigJsonHelper, boolean shouldUseAds, boolean shouldUseCasting) {
        JSONObject playerConfigJSON = playerConfigJsonHelper.toPlayerJson(playerConfig);
        JSONObject pluginsJSON = new JSONObject();
        try {
            JSONObject pluginConfigJSON = playerConfigJsonHelper.toPlayerJson(playerConfig);
            // The internal and related entries are always added as empty objects; casting is added
            // only when shouldUseCasting is set.
            pluginsJSON.put("internal", new JSONObject());
            pluginsJSON.put("related", new JSONObject());
            if (shouldUseAds) {
                // Both ad plugin keys receive the same converted config object.
                pluginsJSON.put("daiPluginSdk", pluginConfigJSON);
                pluginsJSON.put("imaPluginSdk", pluginConfigJSON);
            }

            if (shouldUseCasting) {
                pluginsJSON.put("casting", new JSONObject());
            }

            playerConfigJSON.put("language", localization.getLanguage());
            playerConfigJSON.put("intl", new IntlJsonHelper().toIntlJson(contextHolder));
            new AnalyticsJsonHelper();
            playerConfigJSON.put("analytics", AnalyticsJsonHelper.toAnalyticsJson(analyticsConfig));

            // Plugins are attached last, so after an earlier JSONException the result has no
            // plugins key at all.
            playerConfigJSON.put("plugins", pluginsJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return playerConfigJSON.toString();
    }
}
