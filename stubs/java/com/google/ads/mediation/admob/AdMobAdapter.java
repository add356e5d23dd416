// Stand-in for the Google Mobile Ads AdMob adapter: only its class is named, as the key of request extras.
package com.google.ads.mediation.admob;

/**
 * The adapter whose class keys the network extras of an ad request.
 */
public final class AdMobAdapter {
}
