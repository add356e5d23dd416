/*
 * Reports whether Build.MODEL begins with the case-sensitive prefix AFT.
 */
package com.longtailvideo.jwplayer.utils;

import android.os.Build;

public final class AmazonDeviceHelper {
    public static boolean isAmazonFireTv() {
        return Build.MODEL.startsWith("AFT");
    }
}
