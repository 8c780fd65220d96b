/*
 * Formats and parses dates with a new SimpleDateFormat built on each call, using the device's
 * default locale and time zone.
 */
package com.valnenix.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	public static String formatDateToStr(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/** null when the text does not match the pattern. */
	public static Date parseStrToDate(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}
}
