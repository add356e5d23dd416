/*
 * Loads typefaces from app assets by file name and caches each one in a shared table, so later
 * requests for the same name return the same Typeface. The lookup and insert run under one lock,
 * so two threads do not both create it.
 */
package pt.iol.tviplayer.android.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public abstract class FontManager {
    public static final Hashtable<String, Typeface> fontCache = new Hashtable<>();

    public static Typeface loadTypeface(String name,Context context) {
        synchronized (fontCache) {
            if (!fontCache.containsKey(name)) {
                Typeface t =  Typeface.createFromAsset(context.getAssets(), name);
                fontCache.put(name, t);
            }
            return fontCache.get(name);
        }
    }
}
