/*
 * Models an opening period and owns the OpeningPeriod table, whose rows are keyed by item id and
 * period name. On insert this class writes only the period row; its days go through WeekDays and
 * their slots through OpeningHours, each with its own statement. Reading rebuilds the whole tree:
 * one query for the item's periods, then one per period for its days, then one per day for its
 * slots.
 */
package com.calteren.wamiAPP.json.category;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Parcel;
import android.os.Parcelable;

import com.calteren.wamiAPP.db.CategoryDBManager;
import com.calteren.wamiAPP.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A period of the year with its weekly opening hours, from "start" to "end" ("yyyy-MM-dd", both
 * days included; a missing bound leaves that side open). Its name, unique within the item, ties
 * its days and slots to it in the database.
 */
public class OpeningPeriod implements Parcelable {

	public static final String TABLE_NAME = "OpeningPeriod";
	private static final String ITEM_ID = "item_id";
	private static final String NAME = "name";
	private static final String START = "start_date";
	private static final String END = "end_date";

	private String name;
	private String start;
	private String end;
	private List<WeekDays> week_days;

	public OpeningPeriod() {
	}

	private OpeningPeriod(Parcel in) {
		name = in.readString();
		start = in.readString();
		end = in.readString();
		week_days = in.createTypedArrayList(WeekDays.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(start);
		dest.writeString(end);
		dest.writeTypedList(week_days);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<OpeningPeriod> CREATOR = new Parcelable.Creator<OpeningPeriod>() {
		@Override
		public OpeningPeriod createFromParcel(Parcel in) {
			return new OpeningPeriod(in);
		}

		@Override
		public OpeningPeriod[] newArray(int size) {
			return new OpeningPeriod[size];
		}
	};

	public String getName() {
		return name;
	}

	public List<WeekDays> getWeekDays() {
		return week_days;
	}

	/**
	 * Null and empty lists both give false, and the insert then skips the period's days.
	 */
	public boolean hasWeekDays() {
		return week_days != null && week_days.size() > 0;
	}

	/**
	 * Today, in the city, lies inside the period.
	 */
	public boolean isCurrentPeriod(Context context) {
		DateTimeUtils.getInstance(context);
		// Zero padding makes string order match date order, as month 8 is written 08 and so sorts
		// before 10. A null bound is not compared at all, which leaves that side open, and both
		// bound days count as inside.
		String today = String.format(Locale.US, "%04d-%02d-%02d", DateTimeUtils.getCurrentYear(),
				DateTimeUtils.getCurrentMonth(), DateTimeUtils.getCurrentDay());
		return (start == null || start.compareTo(today) <= 0) && (end == null || end.compareTo(today) >= 0);
	}

	public static String getSQLCreation() {
		return "CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, " + ITEM_ID + " INTEGER, "
				+ NAME + " TEXT, " + START + " VARCHAR(10), " + END + " VARCHAR(10));";
	}

	public static void addIndexToDB(SQLiteDatabase db) {
		db.execSQL("CREATE INDEX opening_period_item_index ON " + TABLE_NAME + "(" + ITEM_ID + ");");
	}

	public static SQLiteStatement getInsertSQLiteStatement() {
		return CategoryDBManager.compileDbStatement("INSERT INTO " + TABLE_NAME + " (" + ITEM_ID + ", " + NAME + ", "
				+ START + ", " + END + ") VALUES (?, ?, ?, ?)");
	}

	/**
	 * Inserts the periods of the item.
	 */
	public static void executeSQLiteStatement(ItemChildren ic, SQLiteStatement stmt) {
		// Binds item id, name, start and end in the table's column order; null bounds become NULL
		// and read back as null, keeping that side open.
		if (ic.hasOpeningPeriod())
			for (OpeningPeriod op : ic.getOpeningPeriod())
				OpeningHours.executeInsert(stmt, ic.getId(), op.name, op.start, op.end);
	}

	/**
	 * The periods of the item with their days and slots.
	 */
	public static List<OpeningPeriod> getOpeningPeriodOfItemChildren(Context context, int itemId) {
		ArrayList<OpeningPeriod> list = new ArrayList<OpeningPeriod>();
		// Opens the database for reading before the nested queries in WeekDays and OpeningHours,
		// which do not open it themselves.
		CategoryDBManager.openReadableDB(context);
		// ORDER BY id returns the periods in insert order, the order they had in the item.
		Cursor c = CategoryDBManager.rawQuery("SELECT " + NAME + ", " + START + ", " + END + " FROM " + TABLE_NAME
				+ " WHERE " + ITEM_ID + " = ? ORDER BY id", new String[]{"" + itemId});
		while (c.moveToNext()) {
			OpeningPeriod op = new OpeningPeriod();
			op.name = c.getString(0);
			op.start = c.getString(1);
			op.end = c.getString(2);
			// Days are matched by item id and period name, so two periods of one item sharing a
			// name would each get the days of both.
			op.week_days = WeekDays.getWeekDaysOfPeriod(itemId, op.name);
			list.add(op);
		}
		c.close();
		return list;
	}

	@Override
	public String toString() {
		return "OpeningPeriod [name=" + name + ", start=" + start + ", end=" + end + ", week_days=" + week_days + "]";
	}
}
