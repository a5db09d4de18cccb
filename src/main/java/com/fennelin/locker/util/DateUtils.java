/*
 * Small date helpers: current hour and day of year from the default calendar, and formatting or
 * parsing with a pattern.
 */
package com.fennelin.locker.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具：当前小时与一年中的第几天按本地时区计算。
 */
public class DateUtils {

	public static int getHourOfDay() {
		// Range 0 to 23, on the 24-hour clock.
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	public static int getDayOfYear() {
		// Counts from 1 for the first day of the year.
		return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * 0 表示未设置，得到空串。
	 */
	public static String formatDateMillis(long millis, String pattern) {
		return millis == 0 ? "" : new SimpleDateFormat(pattern).format(new Date(millis));
	}

	/**
	 * 无法解析时返回 0。
	 */
	public static long parseDate(String date, String pattern) {
		try {
			// A new formatter on each call, so no SimpleDateFormat instance is shared between
			// threads.
			return new SimpleDateFormat(pattern).parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
