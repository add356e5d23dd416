// Stand-in for the Gemius SDK (com.gemius.sdk): what it is given is kept in memory, nothing is sent.
package com.gemius.sdk;

import android.content.Context;

/**
 * Records that the SDK was started.
 */
public final class GemiusSdk {

    public static boolean initialized;

    private GemiusSdk() {
    }

    public static void init(Context context) {
        initialized = true;
    }
}
