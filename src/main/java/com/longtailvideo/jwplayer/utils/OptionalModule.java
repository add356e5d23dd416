/*
 * Lists optional modules and checks, through ReflectionHelper, whether each one's indicator class
 * can be found on the classpath. A positive result is cached in loaded, while a negative result is
 * checked again on every call.
 */
package com.longtailvideo.jwplayer.utils;

public enum OptionalModule {
    IMA("IMA advertising", "jwplayer-ima", "com.jwplayer.modules.ImaModuleIndicator"),
    CHROMECAST("Chromecast", "jwplayer-chromecast", "com.jwplayer.modules.ChromecastModuleIndicator");

    private static final String MODULE_MISSING_MESSAGE = "You must include the %s module in your application's dependencies in order to use %s.";
    private final String displayName;
    private final String artifactId;
    private final String indicatorClassName;
    private boolean loaded;

    OptionalModule(String displayName, String artifactId, String indicatorClassName) {
        this.displayName = displayName;
        this.artifactId = artifactId;
        this.indicatorClassName = indicatorClassName;
    }

    public final boolean isModuleAvailable() {
        if (!loaded) {
            loaded = ReflectionHelper.isClassAvailable(indicatorClassName);
        }

        return loaded;
    }
}
