/*
 * Opens or creates sign.db when constructed and keeps one writable handle for its whole life. add
 * writes rows and query reads them all back as sqlit objects. closeDB must be the last call,
 * because the final handle is never reopened.
 */
package com.valnenix.signcalendar;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The sign-ins kept on the device, in SQLite.
 */
public class DBManager {

	private final SQLiteDatabase db;

	public DBManager(Context context) {
		db = new SQLiteOpenHelper(context, "sign.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE sign (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, flag TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	/**
	 * All rows go in one transaction. If any insert throws, endTransaction runs without
	 * setTransactionSuccessful and none of the list is kept. A date that is already stored is
	 * added again as a separate row.
	 */
	public void add(List<sqlit> signs) {
		db.beginTransaction();
		try {
			for (sqlit sign : signs) {
				db.execSQL("INSERT INTO sign (date, flag) VALUES (?, ?)", new Object[] { sign.getDate(), sign.getFlag() });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public List<sqlit> query() {
		List<sqlit> signs = new ArrayList<sqlit>();
		// The query gives no order and leaves out _id. Column 0 is the date and column 1 the flag,
		// matching the argument order of the sqlit constructor.
		Cursor c = db.rawQuery("SELECT date, flag FROM sign", null);
		while (c.moveToNext()) {
			signs.add(new sqlit(c.getString(0), c.getString(1)));
		}
		c.close();
		return signs;
	}

	public void closeDB() {
		db.close();
	}
}
