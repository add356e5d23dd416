/*
 * Resolves a MediaType from a URL's file extension or from a type name, matching enum names
 * case-insensitively and mapping the two HLS playlist names to HLS.
 */
package com.longtailvideo.jwplayer.utils;

import com.jwplayer.pub.api.media.playlists.MediaType;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class MediaTypeResolver {
    public static MediaType getMediaTypeFromUrl(String url) {
        Matcher matcher = Pattern.compile(".+\\.([a-zA-Z0-9_]+)[\\?|#]?.*$").matcher(url);
        return matcher.find() ? getMediaTypeByName(matcher.group(1).toUpperCase(Locale.US)) : null;
    }

    public static MediaType getMediaTypeByName(String name) {
        if (!"m3u8".equalsIgnoreCase(name) && !"application/x-mpegurl".equalsIgnoreCase(name)) {
            MediaType[] types = MediaType.values();

            for (MediaType type : types) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }

            return null;
        } else {
            return MediaType.HLS;
        }
    }
}
