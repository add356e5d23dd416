/*
 * Replaces null values with defaults (zero, a given fallback, an empty string or false) and turns
 * HTML markup into plain text.
 */
package com.longtailvideo.jwplayer.utils;

import android.text.Html;

import androidx.lifecycle.LiveData;

public abstract class ValueDefaults {
    public static double orZeroDouble(Double value) {
        return value != null ? value : 0.0D;
    }

    public static int orDefaultInt(Integer value, int defaultValue) {
        return value != null ? value : defaultValue;
    }

    public static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public static boolean getLiveBoolean(LiveData value) {
        if (value.getValue() != null) {
            // The LiveData must hold Booleans; any other value type throws ClassCastException
            // here.
            return (Boolean) value.getValue();
        }
        return false;
    }

    public static boolean orDefaultBoolean(Boolean value, boolean defaultValue) {
        return value != null ? value : defaultValue;
    }

    public static String stripHtml(String value) {
        // Html.fromHtml drops tags and decodes entities, e.g. "<b>a&amp;b</b>" becomes "a&b".
        return value == null ? "" : Html.fromHtml(value).toString();
    }
}
