/*
 * Models one opening slot and also owns the OpeningHours table, which stores the slots of both
 * week days and special days of every item. A week-day row has its period name and week day set
 * and a special-day row its special date, the other columns being NULL, and the readers select on
 * those columns. Times are parsed from "HH:MM" text into minutes of the day and checked against
 * DateTimeUtils' current time. executeInsert is the shared binder the other tables of the package
 * use for their inserts.
 */
package com.calteren.wamiAPP.json.category;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Parcel;
import android.os.Parcelable;

import com.calteren.wamiAPP.db.CategoryDBManager;
import com.calteren.wamiAPP.utils.DateTimeUtils;

import java.util.ArrayList;

/**
 * One opening slot of a day, "HH:MM" to "HH:MM"; a closing time of 23:59 means until midnight.
 * The slots of a week day carry its period's name and the day, those of a special day its date.
 */
public class OpeningHours implements Parcelable {

	public static final String TABLE_NAME = "OpeningHours";
	private static final String ITEM_ID = "item_id";
	private static final String PERIOD_NAME = "period_name";
	private static final String WEEK_DAY = "week_day";
	private static final String SPECIAL_DATE = "special_date";
	private static final String OPENING_TIME = "opening_time";
	private static final String CLOSING_TIME = "closing_time";

	private String opening_time;
	private String closing_time;

	public OpeningHours() {
	}

	public OpeningHours(String openingTime, String closingTime) {
		this.opening_time = openingTime;
		this.closing_time = closingTime;
	}

	private OpeningHours(Parcel in) {
		opening_time = in.readString();
		closing_time = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(opening_time);
		dest.writeString(closing_time);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<OpeningHours> CREATOR = new Parcelable.Creator<OpeningHours>() {
		@Override
		public OpeningHours createFromParcel(Parcel in) {
			return new OpeningHours(in);
		}

		@Override
		public OpeningHours[] newArray(int size) {
			return new OpeningHours[size];
		}
	};

	public String getOpeningTime() {
		return opening_time;
	}

	public String getClosingTime() {
		return closing_time;
	}

	public void setClosingTime(String closingTime) {
		this.closing_time = closingTime;
	}

	/**
	 * Splits on ':' and parses one side: part("09:30", 0) is 9 and part("09:30", 1) is 30; a time
	 * without a colon or with non-digits throws.
	 */
	private static int part(String time, int index) {
		return Integer.parseInt(time.split(":")[index].trim());
	}

	public int getOpeningHour() {
		return part(opening_time, 0);
	}

	public int getOpeningMinute() {
		return part(opening_time, 1);
	}

	public int getClosingHour() {
		return part(closing_time, 0);
	}

	public int getClosingMinute() {
		return part(closing_time, 1);
	}

	/**
	 * Minutes since midnight, so 14:05 gives 845; getInstance(context) runs before the static
	 * getters are read.
	 */
	private static int now(Context context) {
		DateTimeUtils.getInstance(context);
		return DateTimeUtils.getCurrentHours() * 60 + DateTimeUtils.getCurrentMinutes();
	}

	/**
	 * The city's clock is inside the slot; a slot closing at 23:59 lasts to midnight.
	 */
	public boolean isInOpeningHours(Context context) {
		// Example, slot 09:00-13:00: open is 540 and close 780, so 12:59 (779) is inside and 13:00
		// (780) is not. With a 23:59 close, 23:59 (1439) still counts, because the extra test
		// makes that last minute inside.
		int now = now(context);
		int open = getOpeningHour() * 60 + getOpeningMinute();
		int close = getClosingHour() * 60 + getClosingMinute();
		return now >= open && (now < close || (close == 23 * 60 + 59));
	}

	/**
	 * The slot starts later today.
	 */
	public boolean isComing(Context context) {
		// False once the opening minute is reached, even if the slot is already over.
		return now(context) < getOpeningHour() * 60 + getOpeningMinute();
	}

	public static String getSQLCreation() {
		return "CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, " + ITEM_ID + " INTEGER, "
				+ PERIOD_NAME + " TEXT, " + WEEK_DAY + " INTEGER, " + SPECIAL_DATE + " TEXT, "
				+ OPENING_TIME + " VARCHAR(5), " + CLOSING_TIME + " VARCHAR(5));";
	}

	public static void addIndexToDB(SQLiteDatabase db) {
		db.execSQL("CREATE INDEX opening_hours_item_index ON " + TABLE_NAME + "(" + ITEM_ID + ");");
	}

	public static SQLiteStatement getInsertSQLiteStatement() {
		return CategoryDBManager.compileDbStatement("INSERT INTO " + TABLE_NAME + " (" + ITEM_ID + ", " + PERIOD_NAME
				+ ", " + WEEK_DAY + ", " + SPECIAL_DATE + ", " + OPENING_TIME + ", " + CLOSING_TIME + ") VALUES (?, ?, ?, ?, ?, ?)");
	}

	/**
	 * Inserts the slots of a special day.
	 */
	public static void executeSQLiteStatement(SpecialDays specialDay, int itemId, SQLiteStatement stmt) {
		// The period name and week day are bound as NULL, which is what separates special-day rows
		// from week-day rows.
		if (specialDay.getOpeningHours() != null)
			for (OpeningHours oh : specialDay.getOpeningHours())
				executeInsert(stmt, itemId, null, null, specialDay.getDate(), oh.opening_time, oh.closing_time);
	}

	/**
	 * Inserts the slots of a week day of the named period.
	 */
	public static void executeSQLiteStatement(WeekDays weekDay, String periodName, int itemId, SQLiteStatement stmt) {
		if (weekDay.hasOpeningHours())
			for (OpeningHours oh : weekDay.getOpeningHours())
				executeInsert(stmt, itemId, periodName, weekDay.getWeekDay(), null, oh.opening_time, oh.closing_time);
	}

	/**
	 * Binds the values in order (a null as NULL) and runs the insert; shared by this package's
	 * tables.
	 */
	static void executeInsert(SQLiteStatement stmt, Object... values) {
		// SQLite parameters count from 1, hence i + 1; values must come in the order of the
		// statement's columns and match its number of placeholders. The compiled statement is
		// reused for every row, each call overwriting the earlier bindings.
		for (int i = 0; i < values.length; i++)
			DatabaseUtils.bindObjectToProgram(stmt, i + 1, values[i]);
		stmt.executeInsert();
	}

	static ArrayList<OpeningHours> getOpeningHoursOfWeekDay(int itemId, String periodName, int weekDay) {
		return query(ITEM_ID + " = ? AND " + PERIOD_NAME + " = ? AND " + WEEK_DAY + " = ?",
				new String[]{"" + itemId, periodName, "" + weekDay});
	}

	static ArrayList<OpeningHours> getOpeningHoursOfSpecialDay(int itemId, String date) {
		return query(ITEM_ID + " = ? AND " + SPECIAL_DATE + " = ?", new String[]{"" + itemId, date});
	}

	private static ArrayList<OpeningHours> query(String where, String[] args) {
		ArrayList<OpeningHours> list = new ArrayList<OpeningHours>();
		// ORDER BY opening_time sorts text, which gives time order only for zero-padded "HH:MM"
		// values. The database is not opened here; the public readers in this package call
		// openReadableDB before this is reached.
		Cursor c = CategoryDBManager.rawQuery("SELECT " + OPENING_TIME + ", " + CLOSING_TIME + " FROM " + TABLE_NAME
				+ " WHERE " + where + " ORDER BY " + OPENING_TIME, args);
		while (c.moveToNext())
			list.add(new OpeningHours(c.getString(0), c.getString(1)));
		c.close();
		return list;
	}

	@Override
	public String toString() {
		return opening_time + "-" + closing_time;
	}

}
