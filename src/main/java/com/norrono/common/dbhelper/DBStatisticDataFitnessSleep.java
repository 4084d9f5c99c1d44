/*
 * Loads one day's sleep summary from the local SQLite database into a StatisticDataFitnessSleep,
 * then adds the manual sleep entries that belong to that day. collectData passes the request
 * through SHCache with the GoalFitness cache type and only then calls getData. getData finds the
 * day row by a ymwd key built from the TimeObj and copies its ten summary columns into the
 * object's data items. It then uses that row's id, rather than the key, to find the child rows in
 * sleep_manuals.
 */
package com.norrono.common.dbhelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrono.common.cache.SHCache;
import com.norrono.common.common.GlobalInfo;
import com.norrono.common.dataprovider.DataItemSet;
import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.dataprovider.ICollectData;
import com.norrono.common.dataprovider.StatisticDataFitnessSleep;
import com.norrono.common.dataprovider.TimeObj;

import java.util.Date;

public class DBStatisticDataFitnessSleep extends DataItemSet implements ICollectData {

	/**
	 * Returns DBError when static_fit_days has no row for the key and Success otherwise, and
	 * closes the database on both paths. The scalar items are overwritten, but the manual sleep
	 * list is appended to without being cleared, so a second call on the same object adds the same
	 * entries again.
	 */
	private EStatusType getData(TimeObj timeObj, StatisticDataFitnessSleep obj) {
		
		// Each call opens its own helper and readable handle and closes the handle before
		// returning.
		SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String ymwd;
		String sqlCmdStr;
		Cursor cursorStaticDataFitnessSleep;

		boolean isTupleExist = false;

		// Day key: year, month, week (always 0), day
		ymwd = String.format("%04d%02d%02d%02d", timeObj.getYear(), timeObj.getMonth(), (0), timeObj.getDay());
		// Worked key: month 11 and day 4 give "11", "00" for the week slot and "04", placed after
		// the four-digit year for a ten-character string.
		sqlCmdStr = "select * from static_fit_days where ymwd=?";
		cursorStaticDataFitnessSleep = db.rawQuery(sqlCmdStr, new String[] { ymwd });
		while (cursorStaticDataFitnessSleep.moveToNext()) {

			// id is the summary row's own key. It is not stored on obj and is used only to link
			// the child rows queried below.
			isTupleExist = true;
			long id = cursorStaticDataFitnessSleep.getLong(cursorStaticDataFitnessSleep.getColumnIndex("id"));
			long sleepTime = cursorStaticDataFitnessSleep.getLong(cursorStaticDataFitnessSleep.getColumnIndex("sleep_time"));
			long lightSleep = cursorStaticDataFitnessSleep.getLong(cursorStaticDataFitnessSleep.getColumnIndex("light_sleep"));
			long deepSleep = cursorStaticDataFitnessSleep.getLong(cursorStaticDataFitnessSleep.getColumnIndex("deep_sleep"));
			long fallAsleep = cursorStaticDataFitnessSleep.getLong(cursorStaticDataFitnessSleep.getColumnIndex("fall_asleep"));
			long inBed = cursorStaticDataFitnessSleep.getLong(cursorStaticDataFitnessSleep.getColumnIndex("in_bed"));
			long awake = cursorStaticDataFitnessSleep.getLong(cursorStaticDataFitnessSleep.getColumnIndex("awake"));
			long wakeUp = cursorStaticDataFitnessSleep.getLong(cursorStaticDataFitnessSleep.getColumnIndex("wake_up"));
			// Efficiency is the one value read as a float, and it is set through DIFloatObj
			// instead of DILongObj.
			float sleepEfficiency = cursorStaticDataFitnessSleep.getFloat(cursorStaticDataFitnessSleep.getColumnIndex("sleep_sfficiency"));
			long dailySleepGoal = cursorStaticDataFitnessSleep.getLong(cursorStaticDataFitnessSleep.getColumnIndex("daily_sleep_goal"));
			long sleepTableID = cursorStaticDataFitnessSleep.getLong(cursorStaticDataFitnessSleep.getColumnIndex("sleep_table_id"));
			
			((DILongObj) obj.getDataItem(StatisticDataFitnessSleep.StaticDataFitnessSleepItemType.SleepTime)).setValue(sleepTime);
			((DILongObj) obj.getDataItem(StatisticDataFitnessSleep.StaticDataFitnessSleepItemType.LightSleep)).setValue(lightSleep);
			((DILongObj) obj.getDataItem(StatisticDataFitnessSleep.StaticDataFitnessSleepItemType.DeepSleep)).setValue(deepSleep);
			((DILongObj) obj.getDataItem(StatisticDataFitnessSleep.StaticDataFitnessSleepItemType.FallAsleep)).setValue(fallAsleep);
			((DILongObj) obj.getDataItem(StatisticDataFitnessSleep.StaticDataFitnessSleepItemType.InBed)).setValue(inBed);
			((DILongObj) obj.getDataItem(StatisticDataFitnessSleep.StaticDataFitnessSleepItemType.Awake)).setValue(awake);
			((DILongObj) obj.getDataItem(StatisticDataFitnessSleep.StaticDataFitnessSleepItemType.WakeUp)).setValue(wakeUp);
			((DIFloatObj) obj.getDataItem(StatisticDataFitnessSleep.StaticDataFitnessSleepItemType.SleepEfficiency)).setValue(sleepEfficiency);
			((DILongObj) obj.getDataItem(StatisticDataFitnessSleep.StaticDataFitnessSleepItemType.DailySleepGoal)).setValue(dailySleepGoal);
			((DILongObj) obj.getDataItem(StatisticDataFitnessSleep.StaticDataFitnessSleepItemType.SleepTableID)).setValue(sleepTableID);

			// Child rows here are matched by day_id, the numeric id of the summary row, passed as
			// a string bind argument, whereas the calorie and water readers match child rows by
			// ymwd.
			sqlCmdStr = "select * from sleep_manuals where day_id=?";
			Cursor cursorSleepManuals = db.rawQuery(sqlCmdStr, new String[] { Long.toString(id) });
			while (cursorSleepManuals.moveToNext()) {
				SleepManualLog sleepManualLog = new SleepManualLog();
				
				sleepManualLog.m_name = cursorSleepManuals.getString(cursorSleepManuals.getColumnIndex("name"));
				// Date(long) reads start_time and end_time as milliseconds since the epoch.
				sleepManualLog.m_startTime = new Date(cursorSleepManuals.getLong(cursorSleepManuals.getColumnIndex("start_time")));
				sleepManualLog.m_endTime = new Date(cursorSleepManuals.getLong(cursorSleepManuals.getColumnIndex("end_time")));
				
				((DISleepManualList)obj.getDataItem(StatisticDataFitnessSleep.StaticDataFitnessSleepItemType.SleepManuelLogList)).getValue().add(sleepManualLog);
			}
			cursorSleepManuals.close();
			
			// Only the first matching summary row is used, so the manual entries are read once per
			// call.
			break;
		}
		// The cursor and database are closed before the status is decided, whether or not a row
		// was found.
		cursorStaticDataFitnessSleep.close();
		db.close();

		if (isTupleExist == false)
			return EStatusType.DBError;
		return EStatusType.Success;
	}

	@Override
	public EStatusType collectData(Object timeObj, Object obj) {
		// The database is read only when SHCache.isCached reports true; otherwise EmptyData is
		// returned and obj is not touched. obj must be a StatisticDataFitnessSleep or the cast throws.
		if(SHCache.isCached(SHCache.CacheType.CacheType_GoalFitness, timeObj, obj, ((StatisticDataFitnessSleep)obj).m_isforce) == true)
			return getData((TimeObj)timeObj, (StatisticDataFitnessSleep)obj);
		else
			return EStatusType.EmptyData;
	}

	@Override
	public EStatusType updateData(Object timeObj, Object obj) {
		return null;
	}
	
}
