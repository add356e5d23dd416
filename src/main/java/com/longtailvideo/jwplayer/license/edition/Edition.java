/*
 * Lists the license editions that LicenseChecker tests features and expiration against.
 */
package com.longtailvideo.jwplayer.license.edition;

public enum Edition {
    INVALID,
    FREE,
    PREMIUM,
    PLATINUM,
    ENTERPRISE,
    DEVELOPER,
    UNLIMITED,
    TRIAL,
    LEGACY_ADS
}
