package com.renlavan.mylib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the times the server sends: milliseconds since 1970, or a date text such as
 * "2015-03-01 10:20:30", "2015-03-01T10:20:30+0800" or "2015-03-01".
 */
public class ParseUtility {

	private static final String[] FORMATS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ssZ",
			"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	/**
	 * The time, or null when the text is null, empty or not a time.
	 */
	public static Date parseTime(String time) {
		if (time == null) {
			return null;
		}
		time = time.trim();
		if (time.length() == 0 || "null".equals(time)) {
			return null;
		}
		if (time.matches("\\d{9,}")) {
			try {
				return new Date(Long.parseLong(time));
			} catch (NumberFormatException e) {
				return null;
			}
		}
		for (String format : FORMATS) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
				sdf.setLenient(false);
				return sdf.parse(time);
			} catch (ParseException e) {
				// try the next format
			}
		}
		return null;
	}
}
