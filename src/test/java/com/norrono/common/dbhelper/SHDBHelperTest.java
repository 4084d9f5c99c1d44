/*
 * Checks the SQLite schema that SHDBHelper builds. Every table named in DBTables' CREATE strings
 * must exist in a new database. Two helpers opened at once must not close each other's connection.
 * A trend row must keep its stored value. Each test opens the database through a new helper on the
 * application context and closes it at the end.
 */
package com.norrono.common.dbhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrono.common.common.GlobalInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class SHDBHelperTest {

	/**
	 * Reads sqlite_master for the names of all tables in the open database; a set is returned, so
	 * order does not matter.
	 */
	private static Set<String> tables(SQLiteDatabase db) {
		Set<String> names = new HashSet<String>();
		Cursor c = db.rawQuery("select name from sqlite_master where type='table'", null);
		while (c.moveToNext())
			names.add(c.getString(0));
		c.close();
		return names;
	}

	@Test
	public void newDatabaseHoldsEveryListedTable() {
		Set<String> listed = new HashSet<String>();
		// Captures the table name between "CREATE TABLE IF NOT EXISTS " and the opening
		// parenthesis; a string without that shape fails the assertTrue below, with the string as
		// its message.
		Pattern name = Pattern.compile("CREATE TABLE IF NOT EXISTS (\\w+)\\(");
		for (String createStr : new DBTables().getCreateTablesStrList()) {
			Matcher m = name.matcher(createStr);
			assertTrue(createStr, m.find());
			listed.add(m.group(1));
		}
		// Sixty-nine distinct names; two CREATE strings for the same table would count once and
		// fail this check.
		assertEquals(69, listed.size());

		SQLiteDatabase db = new SHDBHelper(GlobalInfo.getAppContext()).getReadableDatabase();
		Set<String> present = tables(db);
		db.close();
		// containsAll rather than equality, since the database may also hold tables outside the
		// list.
		assertTrue(present.containsAll(listed));
	}

	@Test
	public void helpersNestWithoutClosingEachOther() {
		SQLiteDatabase outer = new SHDBHelper(GlobalInfo.getAppContext()).getWritableDatabase();
		// The inner helper is closed before the outer connection queries; the count below only
		// succeeds if that close left the outer connection usable.
		SQLiteDatabase inner = new SHDBHelper(GlobalInfo.getAppContext()).getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("track_id", 7);
		cv.put("lap_no", 1);
		inner.insert("run_track_lap_tables", null, cv);
		cv.put("lap_no", 2);
		inner.insert("run_track_lap_tables", null, cv);
		inner.close();

		// Two laps of one track both stay: no index tail of the CREATE strings was run.
		Cursor c = outer.rawQuery("select count(*) from run_track_lap_tables where track_id=?", new String[] {"7"});
		c.moveToNext();
		assertEquals(2, c.getInt(0));
		c.close();
		outer.close();
	}

	@Test
	public void trendChartRowsKeepTheirValues() {
		SQLiteDatabase db = new SHDBHelper(GlobalInfo.getAppContext()).getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("trend_id", 3);
		cv.put("value", 4.25);
		db.insert("trend_run_avg_pace_tbs", null, cv);
		Cursor c = db.rawQuery("select * from trend_run_avg_pace_tbs where trend_id=?", new String[] {"3"});
		assertTrue(c.moveToNext());
		assertEquals(4.25, c.getDouble(c.getColumnIndex("value")), 1e-9);
		// idx is not among the inserted values, so this reads what the table filled in for it.
		assertEquals(0, c.getInt(c.getColumnIndex("idx")));
		c.close();
		db.close();
	}
}
