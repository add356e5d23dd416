package com.jwplayer.api.json.helpers;

/**
 * JSON form of the ad rules. The IMA configs here carry no rules, so there is nothing to write.
 */
public final class AdRulesJsonHelper {
}
