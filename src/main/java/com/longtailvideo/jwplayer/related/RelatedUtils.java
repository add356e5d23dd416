/*
 * Static helpers for ids and feed URLs used by the related controller.
 */
package com.longtailvideo.jwplayer.related;

import java.util.UUID;

public abstract class RelatedUtils {
    public static String generateId() {
        // Yields 12 hex characters: a random UUID with its dashes removed, cut to its first 12.
        return UUID.randomUUID().toString().replaceAll("-", "").substring(0, 12);
    }

    public static String withScheme(String url) {
        return url.startsWith("//") ? "https:" + url : url;
    }

    public static boolean isXmlUrl(String url) {
        String extension = null;
        if (url.contains(".")) {
            // Takes everything from the last dot on: "feed.xml" gives ".xml" and "feed.xml?x=1"
            // gives ".xml?x=1", both true; "feed.json" is false, as is a URL without a dot.
            extension = url.substring(url.lastIndexOf("."));
        }
        return (url.contains(".") && extension.contains(".xml"));
    }
}
