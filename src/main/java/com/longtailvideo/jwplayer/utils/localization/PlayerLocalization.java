package com.longtailvideo.jwplayer.utils.localization;

/**
 * The words the player shows in the user's language; here the time units of a spoken duration.
 */
public interface PlayerLocalization {
    String getHour();

    String getHours();

    String getMinute();

    String getMinutes();

    String getSecond();

    String getSeconds();
}
