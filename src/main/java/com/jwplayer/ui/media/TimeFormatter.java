/*
 * Turns a count of seconds into a clock string and into a worded duration. formatDuration reuses
 * formatClock by splitting its fields back out. It then picks singular or plural unit words from
 * PlayerLocalization.
 */
package com.jwplayer.ui.media;

import com.longtailvideo.jwplayer.utils.localization.PlayerLocalization;

import java.util.concurrent.TimeUnit;

public abstract class TimeFormatter {

    public static String formatClock(double value) {
        TimeUnit timeUnit = TimeUnit.SECONDS;
        // The fraction is truncated. For example 3725.9 gives sec 3725, hours 1, minutes 62 - 60 =
        // 2 and seconds 3725 - 120 - 3600 = 5, so "01:02:05"; 65 gives "01:05".
        long sec = (long) value;
        long hours = timeUnit.toHours(sec);
        long minutes = timeUnit.toMinutes(sec) - (hours * 60);
        long seconds = sec - (60 * minutes) - (hours * 3600);
        String result;
        if (hours == 0) {
            result = String.format("%02d:%02d", minutes, seconds);
        } else {
            result = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
        return result;
    }

    public static String formatDuration(int value, String formatter, PlayerLocalization localization) {
        String clock = formatClock(value);
        // Two fields mean the clock had no hours part, and three mean it did.
        int numUnits = clock.split(":").length;
        boolean hasHours = numUnits == 3;
        int hours = hasHours ? Integer.parseInt(clock.split(":")[0]) : 0;
        int minutes = Integer.parseInt(hasHours ? clock.split(":")[1] : clock.split(":")[0]);
        int seconds = Integer.parseInt(hasHours ? clock.split(":")[2] : clock.split(":")[1]);

        StringBuilder duration = new StringBuilder();

        // Zero units are left out, so 0 yields only " " plus formatter. Each unit is padded with a
        // space on both sides, so 61 gives " 1 <minute>  1 <second>  " followed by formatter.
        if (hours > 0) {
            String localizedHours = hours == 1 ? localization.getHour() : localization.getHours();
            duration.append(String.format(" %1$d %2$s ", hours, localizedHours));
        }

        if (minutes > 0) {
            String localizedMinutes = minutes == 1 ? localization.getMinute() : localization.getMinutes();
            duration.append(String.format(" %1$d %2$s ", minutes, localizedMinutes));
        }

        if (seconds > 0) {
            String localizedSeconds = seconds == 1 ? localization.getSecond() : localization.getSeconds();
            duration.append(String.format(" %1$d %2$s ", seconds, localizedSeconds));
        }

        duration.append(" ").append(formatter);

        return duration.toString();
    }
}
