/*
 * Keeps three change-log tables (goal_modify, track_modify, static_modify), each row holding an
 * activity type, a link id, an action code and a modify time in milliseconds. The code's comments
 * give the action codes as 1 add, 2 update and 3 delete. The update and delete methods first look
 * up a row by link id and type (plus sub type for tracks), then either rewrite that row or insert
 * a new one through the Ex insert methods. Overloads that take an SQLiteDatabase use the caller's
 * database and leave it open, while the no-argument overloads open their own SHDBHelper database
 * and close it. Callers can list pending changes, clear the tables, test whether any change
 * exists, or compare a time with the stored last sync time.
 */
package com.norrono.common.dbhelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrono.common.common.BtLog;
import com.norrono.common.common.CommonLib;
import com.norrono.common.common.GlobalInfo;
import com.norrono.common.dataprovider.EStatusType;

import java.util.ArrayList;
import java.util.List;

/**
 * This class handles DB read/write of modified record table.
 *
 */
public class DBModifyManager {

	private static final String DBG_TAG = "DBModifyManager";

	// Data type
	public static class GoalModifyData {
		public int type;			// Activity type
		public long linkID;			// Goal table link id
		public int act;				// Modify action
		public long modifyTime;		// Modify time in unix time milliseconds
	}

	/**
	 * One track_modify row as returned by getTrackModifyList; subType is also part of the lookup
	 * key in updateTrackModifyRecord.
	 */
	public static class TrackModifyData {
		public int type;			// Activity type
		public long linkID;			// Track table link id
		public int act;				// Modify action
		public int subType;			// Sub type
		public long modifyTime;		// Modify time in unix time milliseconds
	}

	/**
	 * Inserts a goal_modify row with the given action and the current time, without looking for an
	 * existing row, so callers that want one row per goal and type should use the update and
	 * delete methods. Returns DBError only when insert reports -1.
	 */
	public static EStatusType addNewGoalModifyRecordEx(long goalID,
		int activityType, int actionType, SQLiteDatabase db) {

		EStatusType status;
		long ret;

		ContentValues values = new ContentValues();
		values.put("type", activityType);
		values.put("link_id", goalID);
		values.put("act", actionType);
		values.put("modify_time", CommonLib.getCurrentTimeMs());
		ret = db.insert("goal_modify", null, values);
		if (ret == -1) {
			// ret is the new row id, -1 on error
			BtLog.logD(DBG_TAG, "ret[-1] - goal_modify");
			status = EStatusType.DBError;
		} else {
			status = EStatusType.Success;
		}

		return status;
	}

	public static EStatusType addNewGoalModifyRecord(long goalID,
		int activityType, SQLiteDatabase db) {

		// action 1: add
		return addNewGoalModifyRecordEx(goalID, activityType, 1, db);
	}

	/**
	 * Marks a goal as updated. If a row exists with act 3, nothing is written and DBError is
	 * returned. If a row exists with another act, only its time is refreshed, so a row with act 1
	 * keeps act 1. If no row exists, a row with act 2 is inserted.
	 */
	public static EStatusType updateGoalModifyRecord(long goalID,
		int activityType, SQLiteDatabase db) {

		EStatusType status = EStatusType.Success;

		String[] whereClauseArg = {Long.toString(goalID), Integer.toString(activityType)};
		String whereClause = "link_id=? and type=?";

		String SQLCMD = "select * from goal_modify where " + whereClause;
		Cursor data = db.rawQuery(SQLCMD, whereClauseArg);

		// Only the first matching row is inspected, but the update below rewrites every row that
		// matches link id and type.
		if (data.moveToNext()) {
			// Find the tuple exists, check modification action (3: delete)
			if (data.getInt(data.getColumnIndex("act")) == 3) {
				// This tuple was deleted before.  Do nothing.
				status = EStatusType.DBError;
			} else {
				// Just update the modification time
				ContentValues values = new ContentValues();
				values.put("modify_time", CommonLib.getCurrentTimeMs());

				// The affected-row count is not checked, so this branch always reports Success.
				db.update("goal_modify", values, whereClause, whereClauseArg);
			}

		} else {
			// No record yet.  Append an update record (action 2).
			status = addNewGoalModifyRecordEx(goalID, activityType, 2, db);
		}
		// Closes the cursor on every path; the database belongs to the caller and stays open.
		data.close();

		return status;
	}

	/**
	 * Marks a goal as deleted. A row that already has act 3 is left alone and Success is returned.
	 * Any other row is switched to act 3 with a fresh time, so an add followed by a delete ends as
	 * a single delete row. If no row exists, a row with act 3 is inserted.
	 */
	public static EStatusType deleteGoalModifyRecord(long goalID,
		int activityType, SQLiteDatabase db) {

		EStatusType status = EStatusType.Success;

		String[] whereClauseArg = {Long.toString(goalID), Integer.toString(activityType)};
		String whereClause = "link_id=? and type=?";

		String SQLCMD = "select * from goal_modify where " + whereClause;
		Cursor data = db.rawQuery(SQLCMD, whereClauseArg);

		if (data.moveToNext()) {
			// Find the tuple exists, check modification action (3: delete)
			if (data.getInt(data.getColumnIndex("act")) == 3) {
				// This tuple was deleted before, do nothing.
				status = EStatusType.Success;
			} else {
				// Update to delete action and modification time
				ContentValues values = new ContentValues();
				values.put("modify_time", CommonLib.getCurrentTimeMs());
				values.put("act", 3);

				db.update("goal_modify", values, whereClause, whereClauseArg);
			}

		} else {
			// This goal is newly deleted.  Append a new record.
			status = addNewGoalModifyRecordEx(goalID, activityType, 3, db);
		}
		data.close();

		return status;
	}

	/**
	 * Same as addNewGoalModifyRecordEx but writes to track_modify and also stores sub_type.
	 */
	public static EStatusType addNewTrackModifyRecordEx(long trackID,
		int activityType, int actionType, int subType, SQLiteDatabase db) {

		EStatusType status;
		long ret;

		ContentValues values = new ContentValues();
		values.put("type", activityType);
		values.put("link_id", trackID);
		values.put("act", actionType);
		values.put("sub_type", subType);
		values.put("modify_time", CommonLib.getCurrentTimeMs());
		ret = db.insert("track_modify", null, values);
		if (ret == -1) {
			// ret is the new row id, -1 on error
			BtLog.logD(DBG_TAG, "ret[-1] - track_modify");
			status = EStatusType.DBError;
		} else {
			status = EStatusType.Success;
		}

		return status;
	}

	public static EStatusType addNewTrackModifyRecord(long trackID,
		int activityType, int subType, SQLiteDatabase db) {

		// action 1: add
		return addNewTrackModifyRecordEx(trackID, activityType,
			1, subType, db);
	}

	/**
	 * Same flow as updateGoalModifyRecord, but sub_type is part of the key. The same track with
	 * two sub types is therefore logged as two separate rows.
	 */
	public static EStatusType updateTrackModifyRecord(long trackID,
		int activityType, int subType, SQLiteDatabase db) {

		EStatusType status = EStatusType.Success;
		String[] whereClauseArg = {Long.toString(trackID), Integer.toString(activityType),
								   Integer.toString(subType)};
		String whereClause = "link_id=? and type=? and sub_type=?";

		String SQLCMD = "select * from track_modify where " + whereClause;
		Cursor data = db.rawQuery(SQLCMD, whereClauseArg);

		if (data.moveToNext()) {
			// Find the tuple exists, check modification action (3: delete)
			if (data.getInt(data.getColumnIndex("act")) == 3) {
				// This tuple was deleted before.  Do nothing.
				status = EStatusType.DBError;
			} else {
				// Just update the modification time
				ContentValues values = new ContentValues();
				values.put("modify_time", CommonLib.getCurrentTimeMs());
				db.update("track_modify", values, whereClause, whereClauseArg);
			}

		} else {
			// No record yet.  Append an update record (action 2).
			status = addNewTrackModifyRecordEx(trackID, activityType,
				2, subType, db);
		}
		data.close();

		return status;
	}

	/**
	 * Returns every goal_modify row of the given activity type in cursor order. The result is an
	 * empty list, not null, when there are no rows.
	 */
	public static List<GoalModifyData> getGoalModifyList(int activityType, SQLiteDatabase db) {

		List<GoalModifyData> dataList = new ArrayList<GoalModifyData>();

		String[] whereClauseArg = {Integer.toString(activityType)};
		String whereClause = "type=?";

		String SQLCMD = "select * from goal_modify where " + whereClause;
		Cursor data = db.rawQuery(SQLCMD, whereClauseArg);

		while (data.moveToNext()) {
			GoalModifyData aGoalModifyData = new GoalModifyData();

			aGoalModifyData.type = data.getInt(data.getColumnIndex("type"));
			aGoalModifyData.linkID = data.getLong(data.getColumnIndex("link_id"));
			aGoalModifyData.act = data.getInt(data.getColumnIndex("act"));
			aGoalModifyData.modifyTime = data.getLong(data.getColumnIndex("modify_time"));

			dataList.add(aGoalModifyData);
		}
		data.close();

		return dataList;
	}

	/**
	 * Track counterpart of getGoalModifyList, also copying sub_type; the result is empty when no
	 * rows match.
	 */
	public static List<TrackModifyData> getTrackModifyList(int activityType, SQLiteDatabase db) {

		List<TrackModifyData> dataList = new ArrayList<TrackModifyData>();

		String[] whereClauseArg = {Integer.toString(activityType)};
		String whereClause = "type=?";

		String SQLCMD = "select * from track_modify where " + whereClause;
		Cursor data = db.rawQuery(SQLCMD, whereClauseArg);

		while (data.moveToNext()) {
			TrackModifyData aTrackModifyData = new TrackModifyData();

			aTrackModifyData.type = data.getInt(data.getColumnIndex("type"));
			aTrackModifyData.linkID = data.getLong(data.getColumnIndex("link_id"));
			aTrackModifyData.act = data.getInt(data.getColumnIndex("act"));
			aTrackModifyData.subType = data.getInt(data.getColumnIndex("sub_type"));
			aTrackModifyData.modifyTime = data.getLong(data.getColumnIndex("modify_time"));

			dataList.add(aTrackModifyData);
		}
		data.close();

		return dataList;
	}

	/**
	 * Unlike the goal and track methods, an existing row only gets a new modify_time and keeps its
	 * stored act, so the act argument matters only when a new row is inserted.
	 */
	public static EStatusType staticModifyUpdate(int type, long id, int act, SQLiteDatabase db) {

		EStatusType status = EStatusType.Success;
		long ret;

		ContentValues values = new ContentValues();
		long millinSeconds = CommonLib.getCurrentTimeMs();

		String[] whereClauseArg = {Long.toString(id), Integer.toString(type)};
		String whereClause = "link_id=? and type=?";

		String SQLCMD = "select * from static_modify where " + whereClause;
		Cursor data = db.rawQuery(SQLCMD, whereClauseArg);

		// Only the presence of a row is checked; its act value is never read.
		if (data.moveToNext()) {
			// Record exist, only update modify_time
			values.put("modify_time", millinSeconds);
			db.update("static_modify", values, whereClause, whereClauseArg);

		} else {
			// Record does not exist, insert new record
			values.put("type", type);
			values.put("link_id", id);
			values.put("act", act);
			values.put("modify_time", millinSeconds);
			ret = db.insert("static_modify", null, values);
			if (ret == -1) {
				// ret is the new row id, -1 on error
				data.close();
				BtLog.logD(DBG_TAG, "ret[-1] - static_modify");
				status = EStatusType.DBError;
				return status;
			}
		}
		data.close();

		return status;
	}

	/**
	 * Opens its own writable database, delegates to the overload above, and closes the database
	 * before passing the status back.
	 */
	public static EStatusType staticModifyUpdate(int type, long id, int act) {
		EStatusType status = EStatusType.Success;

		SHDBHelper dao = new SHDBHelper(GlobalInfo.getAppContext());
		SQLiteDatabase db = dao.getWritableDatabase();

		status = staticModifyUpdate(type, id, act, db);

		db.close();

		return status;
	}

	/**
	 * Deletes every row regardless of type or link id.
	 */
	public static void clearAllGoalModifyRecord(SQLiteDatabase db) {

		String deleteAllCmd = "delete from goal_modify";
		db.execSQL(deleteAllCmd);
	}

	/**
	 * Opens its own database, empties goal_modify and closes it.
	 */
	public static void clearAllGoalModifyRecord() {

		SHDBHelper dao = new SHDBHelper(GlobalInfo.getAppContext());
		SQLiteDatabase db = dao.getWritableDatabase();

		clearAllGoalModifyRecord(db);

		db.close();
	}

	public static void clearAllTrackModifyRecord(SQLiteDatabase db) {

		String deleteAllCmd = "delete from track_modify";
		db.execSQL(deleteAllCmd);
	}

	/**
	 * Opens its own database, empties track_modify and closes it.
	 */
	public static void clearAllTrackModifyRecord() {

		SHDBHelper dao = new SHDBHelper(GlobalInfo.getAppContext());
		SQLiteDatabase db = dao.getWritableDatabase();

		clearAllTrackModifyRecord(db);

		db.close();
	}

	public static void clearAllStaticModifyRecord(SQLiteDatabase db) {

		String deleteAllCmd = "delete from static_modify";
		db.execSQL(deleteAllCmd);
	}

	/**
	 * Opens its own database, empties static_modify and closes it.
	 */
	public static void clearAllStaticModifyRecord() {

		SHDBHelper dao = new SHDBHelper(GlobalInfo.getAppContext());
		SQLiteDatabase db = dao.getWritableDatabase();

		clearAllStaticModifyRecord(db);

		db.close();
	}

	/**
	 * Reads the preference_table row with item_type 1 and parses its data column as a millisecond
	 * value. It returns modifyTimeMs minus that value: with modify 5000 and last sync 3000 the
	 * result is 2000, and a positive result means the change came after the sync. With no such
	 * row, last sync counts as 0, so modifyTimeMs is returned unchanged.
	 */
	public static long getLastSyncTimeDiffMs(long modifyTimeMs, SQLiteDatabase db) {

		long lastSyncTimeMs = 0;
		// item type 1 holds the last sync time
		String[] whereClauseArg = {Integer.toString(1)};
		String whereClause = "item_type=?";

		String SQLCMD = "select * from preference_table where " + whereClause;
		Cursor data = db.rawQuery(SQLCMD, whereClauseArg);

		if (data.moveToNext()) {
			String value = data.getString(data.getColumnIndex("data"));
			// Long.parseLong throws NumberFormatException if the stored text is not a whole
			// number.
			lastSyncTimeMs = Long.parseLong(value);
		}
		data.close();

		return (modifyTimeMs - lastSyncTimeMs);
	}

	/**
	 * Opens its own database for the lookup and closes it before returning the difference.
	 */
	public static long getLastSyncTimeDiffMs(long modifyTimeMs) {

		long timeDiff;

		SHDBHelper dao = new SHDBHelper(GlobalInfo.getAppContext());
		SQLiteDatabase db = dao.getWritableDatabase();

		timeDiff = getLastSyncTimeDiffMs(modifyTimeMs, db);

		db.close();

		return timeDiff;
	}

	/**
	 * "select 1" returns one row per table row, so getCount gives the number of rows and any count
	 * above zero means the table has data.
	 */
	private static boolean isTableEmpty(String tableName, SQLiteDatabase db) {

		boolean bEmpty = true;
		int count = 0;

		String SQLCMD = "select 1 from " + tableName;
		Cursor cursors = db.rawQuery(SQLCMD, new String[0]);

		count = cursors.getCount();
		if (count > 0) {
			bEmpty = false;
		}
		cursors.close();

		return bEmpty;
	}

	/**
	 * Returns true if any of the three change tables has at least one row. All three are checked
	 * before the database is closed.
	 */
	public static boolean isModifiedDataExist() {
		boolean bExist = false;
		SQLiteDatabase db = null;

		SHDBHelper myDBOpenHelper = new SHDBHelper(GlobalInfo.getAppContext());
		db = myDBOpenHelper.getReadableDatabase();

		if (!isTableEmpty("goal_modify", db)) {
			bExist = true;
		}
		if (!isTableEmpty("track_modify", db)) {
			bExist = true;
		}
		if (!isTableEmpty("static_modify", db)) {
			bExist = true;
		}

		db.close();

		return bExist;
	}
}
