/*
 * Date helpers built on SimpleDateFormat and Calendar for formatting, parsing, weekday names,
 * adding days and counting calendar days between two dates.
 */
package com.vallanor.impay.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

	private static final String[] WEEKS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	public static String getStringByDate(Date date, String pattern) {
		// A new formatter is built per call, so no SimpleDateFormat instance is shared between
		// calls.
		return new SimpleDateFormat(pattern).format(date);
	}

	public static Date parseDate(String date) throws ParseException {
		return parseDate(date, "yyyy-MM-dd");
	}

	public static Date parseDate(String date, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern).parse(date);
	}

	/** 日期（yyyy-MM-dd）是星期几；格式不对时为空串 */
	public static String getWeek(String date) {
		try {
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes
			// WEEKS.
			return WEEKS[getCalendar(parseDate(date)).get(Calendar.DAY_OF_WEEK) - 1];
		} catch (ParseException e) {
			return "";
		}
	}

	public static Calendar getCalendar(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}

	public static Date addDay(Calendar calendar, int days) {
		// Changes the calendar passed in, so the caller's object moves forward too.
		calendar.add(Calendar.DATE, days);
		return calendar.getTime();
	}

	/** 从a到b相隔的天数（按日历日，不计时分秒） */
	public static int getIntervalDays(Date a, Date b) {
		// Rounding absorbs days of 23 or 25 hours around clock changes: 23 hours gives 0.958,
		// which rounds to 1. The result is negative when b is before a.
		return (int) Math.round((startOfDay(b) - startOfDay(a)) / (24 * 3600 * 1000.0));
	}

	private static long startOfDay(Date date) {
		Calendar calendar = getCalendar(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
}
