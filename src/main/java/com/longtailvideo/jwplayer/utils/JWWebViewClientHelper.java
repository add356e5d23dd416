/*
 * Provides a static hook that receives a URL string and returns nothing.
 */
package com.longtailvideo.jwplayer.utils;

public abstract class JWWebViewClientHelper {
    public static void handleUrl(String url) {
    }
}
