/*
 * Lists the features that LicenseChecker gates by license edition.
 */
package com.longtailvideo.jwplayer.license.edition;

public enum LicensedFeature {
    SETUP,
    CASTING,
    ADS,
    DRM,
    RECOMMENDATIONS,
    IMA_DAI
}
