package com.ralmedex.encuentradiferencias.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The game's database: a lock row per level (the row of level n opens level n + 1 when locked is
 * not 1) and a score row per stage.
 */
public class DBHelper extends SQLiteOpenHelper {
	static final String TABLE_LOCK = "lockinfo";
	static final String TABLE_SCORE = "score";

	public DBHelper(Context context) {
		// Version 1 with an empty onUpgrade: raising the version alone changes no table.
		super(context, "diferencias.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_LOCK
				+ " (previousLevel INTEGER, level INTEGER PRIMARY KEY, locked INTEGER)");
		db.execSQL("CREATE TABLE " + TABLE_SCORE
				+ " (stage INTEGER PRIMARY KEY, updateDate TEXT, duration INTEGER, errors INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Writes the stage's score, replacing the one stored before. */
	public static void setScore(Context context, int stage, String updateDate, int duration, int errors) {
		DBHelper dbHelper = new DBHelper(context);
		ContentValues values = new ContentValues();
		values.put("stage", stage);
		values.put("updateDate", updateDate);
		values.put("duration", duration);
		values.put("errors", errors);
		// REPLACE swaps the whole row, so every column is put above, not just the changed ones.
		dbHelper.getWritableDatabase().insertWithOnConflict(TABLE_SCORE, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
		dbHelper.close();
	}
}
