package com.valmenix.mypillbox.util.normal;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Timestamp helpers in the device time zone. A day timestamp is local 00:00:00.000 and a minute
 * timestamp has its seconds and milliseconds zeroed.
 */
public class TimeUtil {

	/**
	 * Formats with ASCII digits, so "yyyyMMdd" and "HHmm" results parse as numbers and compare as
	 * text.
	 */
	public static String getStringByStamp(long timestamp, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		return format.format(new Date(timestamp));
	}

	private static Calendar getCalendar(long timestamp) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		return calendar;
	}

	private static Calendar getDayCalendar(long timestamp) {
		Calendar calendar = getCalendar(timestamp);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	public static long getDayTimestamp(long timestamp) {
		return getDayCalendar(timestamp).getTimeInMillis();
	}

	/**
	 * Midnight of the given day plus x of the Calendar field; x may be zero or negative.
	 */
	private static long getXTimestamp(long timestamp, int field, int x) {
		Calendar calendar = getDayCalendar(timestamp);
		calendar.add(field, x);
		return calendar.getTimeInMillis();
	}

	public static long getXDayTimestamp(long timestamp, int x) {
		return getXTimestamp(timestamp, Calendar.DAY_OF_MONTH, x);
	}

	public static long getXWeekTimestamp(long timestamp, int x) {
		return getXTimestamp(timestamp, Calendar.WEEK_OF_YEAR, x);
	}

	public static long getXMonthTimestamp(long timestamp, int x) {
		return getXTimestamp(timestamp, Calendar.MONTH, x);
	}

	public static long getXYearTimestamp(long timestamp, int x) {
		return getXTimestamp(timestamp, Calendar.YEAR, x);
	}

	/**
	 * Slot x of the day's 48 half hours, e.g. 17 gives 08:30.
	 */
	public static long getXHalfHourTimestamp(long dayTimestamp, int x) {
		return getTimestamp(dayTimestamp, x / 2, (x % 2) * 30);
	}

	/**
	 * The number of days in the timestamp's month.
	 */
	public static int getDayCount(long timestamp) {
		return getCalendar(timestamp).getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Midnight of the given 1-based day of the timestamp's month.
	 */
	public static long getMonthDay(long timestamp, int day) {
		Calendar calendar = getDayCalendar(timestamp);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		return calendar.getTimeInMillis();
	}

	public static int getYear(long timestamp) {
		return getCalendar(timestamp).get(Calendar.YEAR);
	}

	/**
	 * 0-based, as Calendar.MONTH.
	 */
	public static int getMonth(long timestamp) {
		return getCalendar(timestamp).get(Calendar.MONTH);
	}

	public static int getDay(long timestamp) {
		return getCalendar(timestamp).get(Calendar.DAY_OF_MONTH);
	}

	public static int getHourOfDay(long timestamp) {
		return getCalendar(timestamp).get(Calendar.HOUR_OF_DAY);
	}

	public static int getMinute(long timestamp) {
		return getCalendar(timestamp).get(Calendar.MINUTE);
	}

	/**
	 * Calendar.DAY_OF_WEEK: 1 is Sunday.
	 */
	public static int getWeekDay(long timestamp) {
		return getCalendar(timestamp).get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * The timestamp's date at hour:minute:00.000.
	 */
	public static long getTimestamp(long timestamp, int hour, int minute) {
		Calendar calendar = getDayCalendar(timestamp);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		return calendar.getTimeInMillis();
	}

	/**
	 * Midnight of the given date; month is 0-based.
	 */
	public static long getTimestamp(long timestamp, int year, int month, int day) {
		Calendar calendar = getDayCalendar(timestamp);
		calendar.set(year, month, day);
		return calendar.getTimeInMillis();
	}

	/**
	 * The given date at the timestamp's time of day; month is 0-based.
	 */
	public static long getTimestamp2(long timestamp, int year, int month, int day) {
		Calendar calendar = getCalendar(timestamp);
		calendar.set(year, month, day);
		return calendar.getTimeInMillis();
	}

	public static long getMinuteTimestamp(long timestamp) {
		Calendar calendar = getCalendar(timestamp);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * The start of the next whole minute.
	 */
	public static long getNextMinuteTimestamp(long timestamp) {
		Calendar calendar = getCalendar(getMinuteTimestamp(timestamp));
		calendar.add(Calendar.MINUTE, 1);
		return calendar.getTimeInMillis();
	}
}
