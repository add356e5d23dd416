/*
 * Builds an IMA AdsLoader from the given SDK factory, settings and display container, and attaches
 * the supplied error and ads-loaded listeners before returning it.
 */
package com.jwplayer.ima.factory;

import android.content.Context;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;

/**
 * Static class that creates AdsLoaders
 */
public class AdsLoaderFactory {
    public static AdsLoader createLoader(ImaSdkFactory sdkFactory, AdDisplayContainer displayContainer,
                                         Context context, ImaSdkSettings adsLoaderSettings,
                                         AdErrorEvent.AdErrorListener adErrorListener, AdsLoader.AdsLoadedListener adsLoadedListener) {

        // Both listeners are attached before the loader is handed back, so callers receive a
        // loader that already reports results.
        AdsLoader loader = sdkFactory.createAdsLoader(context, adsLoaderSettings, displayContainer);
        loader.addAdErrorListener(adErrorListener);
        loader.addAdsLoadedListener(adsLoadedListener);
        return loader;
    }
}
