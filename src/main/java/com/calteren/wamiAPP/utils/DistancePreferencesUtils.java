/*
 * Stores the chosen unit by its enum name under distance_unit in the app's settings preferences,
 * and formats distances given in metres in that unit.
 */
package com.calteren.wamiAPP.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

import settings.General;

/**
 * The unit distances are shown in, kept in the app settings; kilometres unless the user chose
 * miles.
 */
public class DistancePreferencesUtils {

	public enum DistanceUnit {
		KILOMETRES_UNIT, MILES_UNIT
	}

	private static final String DISTANCE_UNIT = "distance_unit";
	private static final float METRES_IN_A_MILE = 1609.344f;

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(((General) context.getApplicationContext()).getAppSettings(), Context.MODE_PRIVATE);
	}

	public static DistanceUnit getDistanceUnit(Context context) {
		// A stored name that matches no enum constant falls back to kilometres instead of
		// throwing.
		try {
			return DistanceUnit.valueOf(getPreferences(context).getString(DISTANCE_UNIT, DistanceUnit.KILOMETRES_UNIT.name()));
		} catch (IllegalArgumentException e) {
			return DistanceUnit.KILOMETRES_UNIT;
		}
	}

	public static void setDistanceUnit(Context context, DistanceUnit unit) {
		// commit writes synchronously, so a getDistanceUnit call right after it already sees the
		// new unit.
		getPreferences(context).edit().putString(DISTANCE_UNIT, unit.name()).commit();
	}

	/**
	 * For example 850 m, 2.4 km or 1.5 mi; null for a negative (unknown) distance.
	 */
	public static String getPreferredDistanceString(Context context, float metres) {
		if (metres < 0)
			return null;
		// Miles always print with one decimal, so 1609.344 m gives "1.0 mi". Kilometres switch to
		// whole metres below 1000, so 850.4 gives "850 m" and 2400 gives "2.4 km". Locale.US keeps
		// the decimal point a dot.
		if (getDistanceUnit(context) == DistanceUnit.MILES_UNIT)
			return String.format(Locale.US, "%.1f mi", metres / METRES_IN_A_MILE);
		if (metres < 1000)
			return String.format(Locale.US, "%d m", Math.round(metres));
		return String.format(Locale.US, "%.1f km", metres / 1000);
	}
}
