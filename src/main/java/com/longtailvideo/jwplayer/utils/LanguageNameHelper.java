/*
 * Maps a language code to its English display name, retrying with the code's first two and then
 * first three characters, and falls back to the raw code or to the given default.
 */
package com.longtailvideo.jwplayer.utils;

import java.util.Locale;

public abstract class LanguageNameHelper {
    public static String getLanguageDisplayName(String languageCode, String defaultValue) {
        String displayLangName;
        boolean validLangName;
        if (languageCode != null) {
            Locale localeInfo = new Locale(languageCode);
            displayLangName = localeInfo.getDisplayLanguage(Locale.ENGLISH);
            validLangName = !displayLangName.isEmpty();
            // Each retry runs only while no non-empty name has been found, so the full code wins
            // over its two-letter prefix, and that prefix over the three-letter one.
            if (!validLangName && languageCode.length() >= 2) {
                displayLangName = new Locale(languageCode.substring(0, 2)).getDisplayLanguage(Locale.ENGLISH);
                validLangName = !displayLangName.isEmpty();
            }

            if (!validLangName && languageCode.length() >= 3) {
                displayLangName = new Locale(languageCode.substring(0, 3)).getDisplayLanguage(Locale.ENGLISH);
                validLangName = !displayLangName.isEmpty();
            }

            if (validLangName) {
                return displayLangName;
            }

            // An empty code, like a null one, ends at defaultValue.
            if (!languageCode.isEmpty()) {
                return languageCode;
            }
        }

        return defaultValue;
    }
}
