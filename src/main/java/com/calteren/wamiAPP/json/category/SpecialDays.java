/*
 * Models a special day and owns the SpecialDays table, which lists the dates of each item; the
 * slots of a date live in the OpeningHours table under the same item id and date string. Inserting
 * therefore takes two steps, this class's row and OpeningHours' slots, and reading joins them back
 * by running one slot query per date.
 */
package com.calteren.wamiAPP.json.category;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Parcel;
import android.os.Parcelable;

import com.calteren.wamiAPP.db.CategoryDBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A day with its own opening hours; its date reads "year/month/day" with the month unpadded and
 * the day on two digits, e.g. "2015/8/05".
 */
public class SpecialDays implements Parcelable {

	public static final String TABLE_NAME = "SpecialDays";
	private static final String ITEM_ID = "item_id";
	private static final String DATE = "date";

	/**
	 * Kept as text and never parsed here; it is the key that matches the slot rows, so both tables
	 * must hold the very same string.
	 */
	private String date;
	private List<OpeningHours> opening_hours;

	public SpecialDays() {
	}

	private SpecialDays(Parcel in) {
		date = in.readString();
		opening_hours = in.createTypedArrayList(OpeningHours.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(date);
		dest.writeTypedList(opening_hours);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<SpecialDays> CREATOR = new Parcelable.Creator<SpecialDays>() {
		@Override
		public SpecialDays createFromParcel(Parcel in) {
			return new SpecialDays(in);
		}

		@Override
		public SpecialDays[] newArray(int size) {
			return new SpecialDays[size];
		}
	};

	public String getDate() {
		return date;
	}

	public List<OpeningHours> getOpeningHours() {
		return opening_hours;
	}

	public static String getSQLCreation() {
		// VARCHAR(10) fits the longest form of the date, a four-digit year, two-digit month and
		// day and two slashes; SQLite does not enforce the length.
		return "CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, " + ITEM_ID + " INTEGER, "
				+ DATE + " VARCHAR(10));";
	}

	public static void addIndexToDB(SQLiteDatabase db) {
		db.execSQL("CREATE INDEX special_days_item_index ON " + TABLE_NAME + "(" + ITEM_ID + ");");
	}

	public static SQLiteStatement getInsertSQLiteStatement() {
		return CategoryDBManager.compileDbStatement("INSERT INTO " + TABLE_NAME + " (" + ITEM_ID + ", " + DATE
				+ ") VALUES (?, ?)");
	}

	/**
	 * Inserts the special days of the item, if any.
	 */
	public static void executeSQLiteStatement(ItemChildren ic, SQLiteStatement stmt) {
		// Writes only the dates; the slots go through OpeningHours.executeSQLiteStatement with a
		// separate statement.
		if (ic.hasSpecialDays())
			for (SpecialDays sd : ic.getSpecialDays())
				OpeningHours.executeInsert(stmt, ic.getId(), sd.date);
	}

	/**
	 * The special days of the item with their slots.
	 */
	public static List<SpecialDays> getSpecialDaysOfItemChildren(Context context, int itemId) {
		ArrayList<SpecialDays> list = new ArrayList<SpecialDays>();
		CategoryDBManager.openReadableDB(context);
		Cursor c = CategoryDBManager.rawQuery("SELECT " + DATE + " FROM " + TABLE_NAME + " WHERE " + ITEM_ID
				+ " = ? ORDER BY id", new String[]{"" + itemId});
		while (c.moveToNext()) {
			SpecialDays sd = new SpecialDays();
			sd.date = c.getString(0);
			// Each date runs its own slot query, sorted by opening time; a date with no slots gets
			// an empty list.
			sd.opening_hours = OpeningHours.getOpeningHoursOfSpecialDay(itemId, sd.date);
			list.add(sd);
		}
		c.close();
		return list;
	}

	@Override
	public String toString() {
		return "SpecialDays [date=" + date + ", opening_hours=" + opening_hours + "]";
	}
}
