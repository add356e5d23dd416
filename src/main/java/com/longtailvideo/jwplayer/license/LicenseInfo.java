/*
 * Immutable holder that pairs a license edition with its key and expiration value, all set once by
 * the constructor.
 */
package com.longtailvideo.jwplayer.license;

import com.longtailvideo.jwplayer.license.edition.Edition;

public final class LicenseInfo {
    public final Edition edition;
    public final String key;
    public final long expiration;

    public LicenseInfo(Edition edition, String key, long expiration) {
        this.edition = edition;
        this.key = key;
        this.expiration = expiration;
    }
}
