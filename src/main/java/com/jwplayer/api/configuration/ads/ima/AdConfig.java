package com.jwplayer.api.configuration.ads.ima;

/**
 * The IMA SDK settings an IMA advertising config carries, copied out of the SDK's own settings
 * object so that they can be written to JSON and read back.
 */
public final class AdConfig {
    public final String sessionId;
    public final String ppid;
    public final int maxRedirects;
    public final String language;
    public final boolean restrictToCustomPlayer;
    public final String playerType;
    public final String playerVersion;
    public final boolean autoPlayAdBreaks;
    public final boolean debugMode;

    public AdConfig(String sessionId, String ppid, int maxRedirects, String language, boolean restrictToCustomPlayer,
                    String playerType, String playerVersion, boolean autoPlayAdBreaks, boolean debugMode) {
        this.sessionId = sessionId;
        this.ppid = ppid;
        this.maxRedirects = maxRedirects;
        this.language = language;
        this.restrictToCustomPlayer = restrictToCustomPlayer;
        this.playerType = playerType;
        this.playerVersion = playerVersion;
        this.autoPlayAdBreaks = autoPlayAdBreaks;
        this.debugMode = debugMode;
    }
}
