package com.jwplayer.api.json.helpers;

/**
 * JSON form of an ad schedule's breaks. The IMA configs here carry no schedule, so there is
 * nothing to write.
 */
public final class AdBreakJsonHelper {
}
