package com.norrono.common.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database, norrono_db, and creates every table that DBTables lists. Each
 * instance is its own helper with its own connection: callers open one inside another.
 */
public class SHDBHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "norrono_db";
	private static final int DB_VERSION = 1;

	public SHDBHelper(Context context){
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Only the CREATE TABLE part of each entry runs: every index tail reuses one index name.
		for(String createStr : new DBTables().getCreateTablesStrList())
			db.execSQL(createStr.split(";")[0]);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
