// Stand-in for the Gemius SDK (com.gemius.sdk): what it is given is kept in memory, nothing is sent.
package com.gemius.sdk.audience;

/**
 * Audience settings, kept as given.
 */
public final class AudienceConfig {

    private static final AudienceConfig SINGLETON = new AudienceConfig();

    public String hitCollectorHost;
    public String scriptIdentifier;

    public static AudienceConfig getSingleton() {
        return SINGLETON;
    }

    public void setHitCollectorHost(String host) {
        hitCollectorHost = host;
    }

    public void setScriptIdentifier(String identifier) {
        scriptIdentifier = identifier;
    }
}
