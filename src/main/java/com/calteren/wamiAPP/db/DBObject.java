package com.calteren.wamiAPP.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

/**
 * Base of the objects kept in the category database. It holds no fields, so Gson sees none.
 */
public abstract class DBObject {

	public DBObject() {
	}

	protected abstract ContentValues fromDBObjectToContentValues();

	protected abstract boolean deleteObject(Context context);

	public abstract boolean update(Context context);

	public abstract boolean updateOnAlreadyOpenedDB(Context context);

	/**
	 * Binds the value at pos, or NULL when the value is null.
	 */
	protected static void bindValue(int pos, String value, SQLiteStatement stmt) {
		if (value == null)
			stmt.bindNull(pos);
		else
			stmt.bindString(pos, value);
	}

	/**
	 * The cell's text, or null for a NULL cell or a missing column (index -1).
	 */
	protected static String getPossibleValueFromField(Cursor c, int col) {
		if (col < 0 || c.isNull(col))
			return null;
		return c.getString(col);
	}
}
