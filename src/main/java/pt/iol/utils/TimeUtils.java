/*
 * Portuguese-locale formatting helpers: relative day labels ("Hoje", "Ontem" or a capitalized day
 * and month) and h:mm:ss or m:ss durations.
 */
package pt.iol.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class TimeUtils {

	public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", new Locale("PT"));

	public static SimpleDateFormat dayMonthFormat = new SimpleDateFormat("d MMM", new Locale("PT"));

	public static String capitalize(String s) {
		StringBuilder builder = new StringBuilder(s.toLowerCase(new Locale("PT")));
		// Everything is lowercased first and then only the first char is uppercased; an empty
		// string makes charAt(0) throw.
		builder.setCharAt(0, Character.toUpperCase(builder.charAt(0)));
		return builder.toString();
	}

	public static String formatRelativeDate(long millis) {
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(millis);

		Calendar now = Calendar.getInstance();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);

		// Matching year and day-of-year, not elapsed millis, makes any time earlier today count as
		// today, and the calendar-day shift for yesterday handles year boundaries.
		if(now.get(Calendar.YEAR) == time.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR)) {
			return "Hoje";
		}
		else if(yesterday.get(Calendar.YEAR) == time.get(Calendar.YEAR)
				&& yesterday.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR)) {
			return "Ontem";
		} else {
			return TimeUtils.capitalize(TimeUtils.dayMonthFormat.format(new Date(millis)));
		}
	}

	/**
	 * Zero yields null, not "0:00"; 3725 gives 1 h, 2 min, 5 s, so "1:02:05", and 125 gives
	 * "2:05".
	 */
	public static String formatDuration(int secs) {
		if(secs == 0) {
			return null;
		}

		int hours = secs / 3600;
		int mins = (secs % 3600) / 60;
		int seconds = secs % 60;

		if(hours > 0)
			return hours + String.format(new Locale("pt"), ":%02d:%02d", mins, seconds);
		else
			return mins + String.format(new Locale("pt"), ":%02d", seconds);
	}

}
