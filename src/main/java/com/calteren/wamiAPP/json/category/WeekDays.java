/*
 * Models one week day of a period and owns the WeekDays table, whose rows are keyed by item id,
 * period name and day number. Its slots are stored in the OpeningHours table under the same three
 * values. compareTo reports days with matching slot lists as equal and otherwise orders them by
 * day number.
 */
package com.calteren.wamiAPP.json.category;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Parcel;
import android.os.Parcelable;

import com.calteren.wamiAPP.db.CategoryDBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A day of the week of an opening period, 0 (Sunday) to 6 (Saturday), with its slots.
 */
public class WeekDays implements Parcelable, Comparable<WeekDays> {

	public static final String TABLE_NAME = "WeekDays";
	private static final String ITEM_ID = "item_id";
	private static final String PERIOD_NAME = "period_name";
	private static final String WEEK_DAY = "week_day";

	private int week_day;
	private List<OpeningHours> opening_hours;

	public WeekDays() {
	}

	private WeekDays(int weekDay, List<OpeningHours> openingHours) {
		this.week_day = weekDay;
		this.opening_hours = openingHours;
	}

	private WeekDays(Parcel in) {
		week_day = in.readInt();
		opening_hours = in.createTypedArrayList(OpeningHours.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(week_day);
		dest.writeTypedList(opening_hours);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<WeekDays> CREATOR = new Parcelable.Creator<WeekDays>() {
		@Override
		public WeekDays createFromParcel(Parcel in) {
			return new WeekDays(in);
		}

		@Override
		public WeekDays[] newArray(int size) {
			return new WeekDays[size];
		}
	};

	public int getWeekDay() {
		return week_day;
	}

	public List<OpeningHours> getOpeningHours() {
		return opening_hours;
	}

	public boolean hasOpeningHours() {
		return opening_hours != null && opening_hours.size() > 0;
	}

	/**
	 * 0 when both days have the same slots, otherwise the order of the days.
	 */
	@Override
	public int compareTo(WeekDays other) {
		// Compares the lists by their text: OpeningHours prints "opening-closing", so a Monday and
		// a Tuesday both [09:00-13:00] give 0, while a Monday and a Saturday with different slots
		// give -1. Two null lists both print "null" and also give 0.
		if (String.valueOf(opening_hours).equals(String.valueOf(other.opening_hours)))
			return 0;
		return week_day < other.week_day ? -1 : 1;
	}

	public static String getSQLCreation() {
		return "CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, " + ITEM_ID + " INTEGER, "
				+ PERIOD_NAME + " TEXT, " + WEEK_DAY + " INTEGER);";
	}

	public static void addIndexToDB(SQLiteDatabase db) {
		db.execSQL("CREATE INDEX week_days_item_index ON " + TABLE_NAME + "(" + ITEM_ID + ");");
	}

	public static SQLiteStatement getInsertSQLiteStatement() {
		return CategoryDBManager.compileDbStatement("INSERT INTO " + TABLE_NAME + " (" + ITEM_ID + ", " + PERIOD_NAME
				+ ", " + WEEK_DAY + ") VALUES (?, ?, ?)");
	}

	/**
	 * Inserts the days of the period.
	 */
	public static void executeSQLiteStatement(OpeningPeriod period, int itemId, SQLiteStatement stmt) {
		// Writes only the day rows; the slots are inserted through
		// OpeningHours.executeSQLiteStatement with the period name, which must match the one bound
		// here.
		if (period.hasWeekDays())
			for (WeekDays wd : period.getWeekDays())
				OpeningHours.executeInsert(stmt, itemId, period.getName(), wd.week_day);
	}

	static ArrayList<WeekDays> getWeekDaysOfPeriod(int itemId, String periodName) {
		ArrayList<WeekDays> list = new ArrayList<WeekDays>();
		// Sorted by day number, 0 to 6; the database must already be open, as OpeningPeriod's
		// reader ensures.
		Cursor c = CategoryDBManager.rawQuery("SELECT " + WEEK_DAY + " FROM " + TABLE_NAME + " WHERE " + ITEM_ID
				+ " = ? AND " + PERIOD_NAME + " = ? ORDER BY " + WEEK_DAY, new String[]{"" + itemId, periodName});
		while (c.moveToNext())
			list.add(new WeekDays(c.getInt(0), OpeningHours.getOpeningHoursOfWeekDay(itemId, periodName, c.getInt(0))));
		c.close();
		return list;
	}

	@Override
	public String toString() {
		return week_day + ": " + opening_hours;
	}
}
