/*
 * Builds the version string from a fixed prefix, a plus sign and the build version.
 */
package com.longtailvideo.jwplayer.utils;

import com.longtailvideo.jwplayer.JWPlayerBuildInfo;

public abstract class VersionInfo {
    public static String getVersionString() {
        return "4.24.1+" + JWPlayerBuildInfo.version;
    }
}
