// Stand-in for the Gemius SDK (com.gemius.sdk): what it is given is kept in memory, nothing is sent.
package com.gemius.sdk;

import com.gemius.sdk.usertracking.DataProcessingConsentSource;
import com.gemius.sdk.utils.Duration;

/**
 * Global settings, kept as given.
 */
public final class Config {

    public static String appName;
    public static String appVersion;
    public static DataProcessingConsentSource dataProcessingConsentSource;
    public static Duration cmpTimeout;
    public static boolean loggingEnabled;

    private Config() {
    }

    public static void setAppInfo(String name, String version) {
        appName = name;
        appVersion = version;
    }

    public static void setDataProcessingConsentSource(DataProcessingConsentSource source) {
        dataProcessingConsentSource = source;
    }

    public static void setCmpTimeout(Duration timeout) {
        cmpTimeout = timeout;
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }
}
