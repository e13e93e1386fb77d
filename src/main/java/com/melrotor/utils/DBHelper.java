/*
 * Opens the version 1 database with empty create and upgrade hooks, so tables exist only once
 * other code creates them; isTableExist asks sqlite_master whether a table is there.
 */
package com.melrotor.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database file. The favorite table's schema belongs to DBManager.initDB.
 */
public class DBHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "huyuwang.db";

	public DBHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public boolean isTableExist(String tableName) {
		// Counts tables of exactly that name, passed as a bound argument; the finally block closes
		// the cursor even if reading throws.
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[]{tableName});
		try {
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			cursor.close();
		}
	}
}
