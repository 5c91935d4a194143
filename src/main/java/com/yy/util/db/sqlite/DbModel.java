/*
 * Copies one cursor row into a map from column name to text, read back through getInt.
 */
package com.yy.util.db.sqlite;

import android.database.Cursor;

import java.util.HashMap;

/** findDbModelBySQL的一行结果，按列名取值 */
public class DbModel {
	private final HashMap<String, String> values = new HashMap<>();

	public DbModel(Cursor cursor) {
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			values.put(cursor.getColumnName(i), cursor.getString(i));
		}
	}

	public int getInt(String column) {
		String value = values.get(column);
		// A missing or NULL column gives 0; text that is not an integer throws
		// NumberFormatException.
		return value == null ? 0 : Integer.parseInt(value);
	}
}
