package com.calteren.wamiAPP.utils;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import settings.General;

/**
 * Date and time in the city's time zone (General.getCurrentTimeZone()). getInstance fixes the zone
 * and must run once before the static getters; days of the week count from 0 (Sunday) to 6,
 * months from 1.
 */
public class DateTimeUtils {

	public static final int SPRING = 0;
	public static final int SUMMER = 1;
	public static final int AUTUMN = 2;
	public static final int WINTER = 3;

	private static DateTimeUtils instance;
	private static TimeZone timeZone = TimeZone.getDefault();

	private DateTimeUtils() {
	}

	public static DateTimeUtils getInstance(Context context) {
		if (instance == null) {
			timeZone = TimeZone.getTimeZone(((General) context.getApplicationContext()).getCurrentTimeZone());
			instance = new DateTimeUtils();
		}
		return instance;
	}

	public static Calendar getCalendar(Context context) {
		getInstance(context);
		return Calendar.getInstance(timeZone);
	}

	/**
	 * Today in the city at 00:00:00.000 of the device's own zone, the zone date strings are parsed
	 * in.
	 */
	public static Date getCurrentDate(Context context) {
		Calendar city = getCalendar(context);
		Calendar today = Calendar.getInstance();
		today.clear();
		today.set(city.get(Calendar.YEAR), city.get(Calendar.MONTH), city.get(Calendar.DAY_OF_MONTH));
		return today.getTime();
	}

	private static Calendar now() {
		return Calendar.getInstance(timeZone);
	}

	public static int getCurrentHours() {
		return now().get(Calendar.HOUR_OF_DAY);
	}

	public static int getCurrentMinutes() {
		return now().get(Calendar.MINUTE);
	}

	public static int getCurrentDayOfWeek() {
		return now().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	public static int getCurrentDay() {
		return now().get(Calendar.DAY_OF_MONTH);
	}

	public static int getCurrentMonth() {
		return now().get(Calendar.MONTH) + 1;
	}

	public static int getCurrentYear() {
		return now().get(Calendar.YEAR);
	}

	/**
	 * The astronomical season of today (SPRING from 21 March in the north), shifted by two
	 * seasons in the southern hemisphere.
	 */
	public int getCurrentSeason(Context context) {
		Calendar c = getCalendar(context);
		int dayOfYear = (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
		int season;
		if (dayOfYear >= 321 && dayOfYear < 621)
			season = SPRING;
		else if (dayOfYear >= 621 && dayOfYear < 923)
			season = SUMMER;
		else if (dayOfYear >= 923 && dayOfYear < 1221)
			season = AUTUMN;
		else
			season = WINTER;
		if (((General) context.getApplicationContext()).getEmisphere() == General.Emisphere.SOUTH_EMISPHERE)
			season = (season + 2) % 4;
		return season;
	}
}
