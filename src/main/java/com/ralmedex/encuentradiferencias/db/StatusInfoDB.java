package com.ralmedex.encuentradiferencias.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Stored scores of the stages; open() before the queries and close() after them.
 */
public class StatusInfoDB {
	private final DBHelper dbHelper;
	/**
	 * Null until open(); every query goes through it.
	 */
	SQLiteDatabase database;

	public StatusInfoDB(Context context) {
		dbHelper = new DBHelper(context);
	}

	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		// Close the cursors first; this closes the database they read from.
		dbHelper.close();
	}

	/** The stage's score row (updateDate, duration, errors), if any, with the cursor on it. */
	public Cursor getScore(int stage) {
		return query(DBHelper.TABLE_SCORE, "stage", stage);
	}

	Cursor query(String table, String keyColumn, int key) {
		Cursor cursor = database.query(table, null, keyColumn + " = ?", new String[] { String.valueOf(key) },
				null, null, null);
		// Returns false on no rows; callers check getCount before reading.
		cursor.moveToFirst();
		return cursor;
	}
}
