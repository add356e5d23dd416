/*
 * Checks once per process whether Cast can be used, and caches the answer in a static field shared
 * by all instances.
 */
package com.jwplayer.cast;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

public final class CastAvailability {
    public static Boolean cachedAvailability;

    public final boolean isCastAvailable(Context context) {
        Boolean bool = cachedAvailability;
        if (bool != null) {
            return bool.booleanValue();
        }
        // A Play Services result of 0 counts as available. If the check or getSharedInstance
        // throws a RuntimeException, false is cached, so later calls never retry.
        try {
            boolean z = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context) == 0;
            CastContext.getSharedInstance(context);
            cachedAvailability = Boolean.valueOf(z);
            return z;
        } catch (RuntimeException unused) {
            Log.w("JW Player", "Cast API not available");
            cachedAvailability = Boolean.FALSE;
            return false;
        }
    }
}
