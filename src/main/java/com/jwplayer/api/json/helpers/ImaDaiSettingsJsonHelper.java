package com.jwplayer.api.json.helpers;

/**
 * JSON form of the DAI stream settings. The settings hold no values here, so there is nothing to
 * write.
 */
public final class ImaDaiSettingsJsonHelper {
}
