/*
 * Formats epoch milliseconds into fixed patterns and builds day lists for date ranges. Every
 * format goes through dateToString, which makes a new formatter on each call.
 */
package com.brarorio.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import android.content.Context;

import com.brarorio.huizhang.R;

/**
 * Date formatting in the device's time zone.
 */
public class DateUtils {

	public static long getNowLong() {
		return System.currentTimeMillis();
	}

	public static String dateToString(Date date, String pattern) {
		// A new SimpleDateFormat each time, since one instance keeps state and must not be shared
		// across threads. Locale.CHINA fixes the digits and symbols whatever the device locale is.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	public static String getyyyyMMddHHmmss(long time) {
		return dateToString(new Date(time), "yyyy-MM-dd HH:mm:ss");
	}

	public static String getyyyyMMdd(long time) {
		return dateToString(new Date(time), "yyyy-MM-dd");
	}

	public static String getMMddHHmm(long time) {
		return dateToString(new Date(time), "MM-dd HH:mm");
	}

	/** For example "2015-06-01 周一". */
	public static String getyyyyMMddWeek(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		// Takes the app context from AppUtils because no Context is passed in.
		return getyyyyMMdd(time) + " " + getWeek(com.brarorio.huizhang.common.AppUtils.getAppContext(), c);
	}

	/** The weekday's short name. */
	public static String getWeek(Context context, Calendar c) {
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so index 0 of week_array must hold Sunday's name.
		return context.getResources().getStringArray(R.array.week_array)[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** Every day from start to end, both included, as "yyyy-MM-dd". */
	public static ArrayList<String> getDatesBetween2Date(long start, long end) {
		ArrayList<String> dates = new ArrayList<String>();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(start);
		// start is moved back to midnight, so every step lands on a day boundary and the end test
		// counts whole days.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// A do-while, so the start day is always in the list, even when end comes before start.
		do {
			dates.add(dateToString(c.getTime(), "yyyy-MM-dd"));
			c.add(Calendar.DAY_OF_YEAR, 1);
		} while (c.getTimeInMillis() <= end);
		return dates;
	}
}
