package com.ralmedex.encuentradiferencias.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Lock rows of the levels, on the open, close and query of StatusInfoDB.
 */
public class LockInfoDB extends StatusInfoDB {

	public LockInfoDB(Context context) {
		super(context);
	}

	/** The level's row, if any, with the cursor on it. */
	public Cursor getLockInfoByLevel(int level) {
		return query(DBHelper.TABLE_LOCK, "level", level);
	}

	public void createLockInfo(int previousLevel, int level, int locked) {
		// level is the primary key, so the insert is refused for a level that has a row; check
		// with getLockInfoByLevel first.
		database.insert(DBHelper.TABLE_LOCK, null, values(previousLevel, level, locked));
	}

	public void updateLockInfo(int previousLevel, int level, int locked) {
		// Matches on level, so only previousLevel and locked actually change.
		database.update(DBHelper.TABLE_LOCK, values(previousLevel, level, locked), "level = ?",
				new String[] { String.valueOf(level) });
	}

	private ContentValues values(int previousLevel, int level, int locked) {
		ContentValues values = new ContentValues();
		values.put("previousLevel", previousLevel);
		values.put("level", level);
		values.put("locked", locked);
		return values;
	}
}
