/*
 * Models a content source and owns the Sources table, one row per source keyed by item id. An
 * item's sources are inserted with one reused statement through the package's shared binder and
 * read back in insert order into a new list; the has... checks treat null and empty text alike.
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
 * A source of a page's content: an icon (a file under icon/) and the link it opens.
 */
public class Source implements Parcelable {

	public static final String TABLE_NAME = "Sources";
	private static final String ITEM_ID = "item_id";
	private static final String SRC = "src";
	private static final String LINK = "link";

	private String src;
	private String link;

	public Source() {
	}

	private Source(Parcel in) {
		src = in.readString();
		link = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(src);
		dest.writeString(link);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Source> CREATOR = new Parcelable.Creator<Source>() {
		@Override
		public Source createFromParcel(Parcel in) {
			return new Source(in);
		}

		@Override
		public Source[] newArray(int size) {
			return new Source[size];
		}
	};

	public String getSrc() {
		return src;
	}

	/**
	 * Null and empty both give false; getSrc itself returns whatever is stored.
	 */
	public boolean hasSrc() {
		return src != null && src.length() > 0;
	}

	public String getLink() {
		return link;
	}

	public boolean hasLink() {
		return link != null && link.length() > 0;
	}

	public static String getSQLCreation() {
		return "CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, " + ITEM_ID + " INTEGER, "
				+ SRC + " TEXT, " + LINK + " TEXT);";
	}

	public static void addIndexToDB(SQLiteDatabase db) {
		db.execSQL("CREATE INDEX sources_item_index ON " + TABLE_NAME + "(" + ITEM_ID + ");");
	}

	public static SQLiteStatement getInsertSQLiteStatement() {
		return CategoryDBManager.compileDbStatement("INSERT INTO " + TABLE_NAME + " (" + ITEM_ID + ", " + SRC + ", "
				+ LINK + ") VALUES (?, ?, ?)");
	}

	/**
	 * Inserts the sources of the item, if any.
	 */
	public static void executeSQLiteStatement(ItemChildren ic, SQLiteStatement stmt) {
		// An item without sources writes no rows; each row binds item id, src and link in that
		// order, matching the three placeholders.
		if (ic.hasSources())
			for (Source s : ic.getSources())
				OpeningHours.executeInsert(stmt, ic.getId(), s.src, s.link);
	}

	public static List<Source> getSourcesOfItemChildren(Context context, int itemId) {
		ArrayList<Source> list = new ArrayList<Source>();
		// Opens the database before querying; an item with no rows gives an empty list, never
		// null.
		CategoryDBManager.openReadableDB(context);
		Cursor c = CategoryDBManager.rawQuery("SELECT " + SRC + ", " + LINK + " FROM " + TABLE_NAME + " WHERE "
				+ ITEM_ID + " = ? ORDER BY id", new String[]{"" + itemId});
		while (c.moveToNext()) {
			Source s = new Source();
			// Fields are set directly since the class has no setters; a NULL column reads back as
			// null.
			s.src = c.getString(0);
			s.link = c.getString(1);
			list.add(s);
		}
		c.close();
		return list;
	}

	@Override
	public String toString() {
		return "Source [src=" + src + ", link=" + link + "]";
	}
}
