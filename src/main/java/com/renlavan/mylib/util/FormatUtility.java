package com.renlavan.mylib.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the times the server sends for display.
 */
public class FormatUtility {

	/**
	 * A server time (see ParseUtility.parseTime) as the day alone, "yyyy-MM-dd"; "" when there is
	 * none, and the text itself when it is no time.
	 */
	public static String stringtoDateStringInDay(String time) {
		return dateFormat(time, "yyyy-MM-dd");
	}

	/**
	 * A server time (milliseconds or date text) in the given pattern; "" when there is none, and
	 * the text itself when it is no time.
	 */
	public static String dateFormat(String time, String pattern) {
		if (time == null || time.trim().length() == 0) {
			return "";
		}
		Date date = ParseUtility.parseTime(time);
		if (date == null) {
			return time;
		}
		return dateFormat(date, pattern);
	}

	public static String dateFormat(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	public static String dateFormat(long time, String pattern) {
		return dateFormat(new Date(time), pattern);
	}
}
