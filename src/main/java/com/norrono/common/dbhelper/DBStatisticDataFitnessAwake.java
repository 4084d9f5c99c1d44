/*
 * Builds one day's awake statistics. A single day row from static_awake_days is copied into the
 * typed data items of a StatisticDataFitnessAwake, then that day's exercise goal and manual
 * exercise logs are added from exec_daily_goal and exec_manuals. All three queries share one ymwd
 * key string. collectData is the entry point and runs the read only when the SHCache check passes.
 * The result is Success when the day row exists, DBError when it does not, and EmptyData when the
 * cache check fails.
 */
package com.norrono.common.dbhelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrono.common.cache.SHCache;
import com.norrono.common.common.GlobalInfo;
import com.norrono.common.dataprovider.DataItemSet;
import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.dataprovider.ICollectData;
import com.norrono.common.dataprovider.StatisticDataFitnessAwake;
import com.norrono.common.dataprovider.TimeObj;

import java.util.Date;
import java.util.List;

/**
 * Loads one day's awake statistics, with that day's exercise goal and manual exercise logs, into a
 * StatisticDataFitnessAwake.
 */
public class DBStatisticDataFitnessAwake extends DataItemSet implements ICollectData {

	/**
	 * Opens its own readable database and closes it after every cursor is done. The key is a
	 * four-digit year, two-digit month, a fixed "00" week field and a two-digit day.
	 */
	private EStatusType getData(TimeObj timeObj, StatisticDataFitnessAwake obj) {
		EStatusType status = EStatusType.Success;
		boolean isTupleExist = false;

		SHDBHelper myDBOpenHelper = new SHDBHelper(GlobalInfo.getAppContext());
		SQLiteDatabase db = myDBOpenHelper.getReadableDatabase();

		// Week field is always 0 for day records
		String ymwd = String.format("%04d%02d%02d%02d", timeObj.getYear(), timeObj.getMonth(),
			0, timeObj.getDay());

		String SQLCMD = "select * from static_awake_days where ymwd=?";
		Cursor cursorStaticDataFitnessAwake = db.rawQuery(SQLCMD, new String[] {ymwd});

		// Only the first day row is used. The goal and manual-log queries run only inside this
		// branch, so a day with logs but no summary row still returns DBError and loads nothing.
		if (cursorStaticDataFitnessAwake.moveToNext()) {
			isTupleExist = true;
			long totalStep = cursorStaticDataFitnessAwake.getLong(cursorStaticDataFitnessAwake.getColumnIndex("total_step"));
			float distance = cursorStaticDataFitnessAwake.getFloat(cursorStaticDataFitnessAwake.getColumnIndex("distance"));
			long activeTime = cursorStaticDataFitnessAwake.getLong(cursorStaticDataFitnessAwake.getColumnIndex("active_time"));
			long longestActTime = cursorStaticDataFitnessAwake.getLong(cursorStaticDataFitnessAwake.getColumnIndex("longest_act_time"));
			long longestIdleTime = cursorStaticDataFitnessAwake.getLong(cursorStaticDataFitnessAwake.getColumnIndex("longest_idle_time"));
			long awakeTableID = cursorStaticDataFitnessAwake.getLong(cursorStaticDataFitnessAwake.getColumnIndex("awake_table_id"));

			((DILongObj)obj.getDataItem(StatisticDataFitnessAwake.StaticDataFitnessAwakeItemType.TotalSteps)).setValue(totalStep);
			((DIFloatObj)obj.getDataItem(StatisticDataFitnessAwake.StaticDataFitnessAwakeItemType.Distance)).setValue(distance);
			((DILongObj)obj.getDataItem(StatisticDataFitnessAwake.StaticDataFitnessAwakeItemType.ActiveTime)).setValue(activeTime);
			((DILongObj)obj.getDataItem(StatisticDataFitnessAwake.StaticDataFitnessAwakeItemType.LongestActivityTime)).setValue(longestActTime);
			((DILongObj)obj.getDataItem(StatisticDataFitnessAwake.StaticDataFitnessAwakeItemType.LongestIdleTime)).setValue(longestIdleTime);
			((DILongObj)obj.getDataItem(StatisticDataFitnessAwake.StaticDataFitnessAwakeItemType.AwakeTableID)).setValue(awakeTableID);

			SQLCMD = "select * from exec_daily_goal where ymwd=?";
			Cursor cursorExecDailyGoal = db.rawQuery(SQLCMD, new String[] {ymwd});

			// When the day has no goal row, the DailyExerciseGoal item keeps whatever value it
			// already held.
			if (cursorExecDailyGoal.moveToNext()) {
				ExerciseDailyGoal tempExerciseDailyGoal = new ExerciseDailyGoal();
				tempExerciseDailyGoal.m_steps = cursorExecDailyGoal.getLong(cursorExecDailyGoal.getColumnIndex("step"));
				tempExerciseDailyGoal.m_distance = cursorExecDailyGoal.getFloat(cursorExecDailyGoal.getColumnIndex("distance"));
				tempExerciseDailyGoal.m_calorieBurn = cursorExecDailyGoal.getLong(cursorExecDailyGoal.getColumnIndex("calorie_burn"));
				tempExerciseDailyGoal.m_activeTime = cursorExecDailyGoal.getLong(cursorExecDailyGoal.getColumnIndex("active_time"));

				DIExerciseDailyGoal diExerciseDailyGoal = (DIExerciseDailyGoal)obj.getDataItem(StatisticDataFitnessAwake.StaticDataFitnessAwakeItemType.DailyExerciseGoal);
				diExerciseDailyGoal.setValue(tempExerciseDailyGoal);
			}
			cursorExecDailyGoal.close();

			SQLCMD = "select * from exec_manuals where ymwd=?";
			Cursor cursorExecManuals = db.rawQuery(SQLCMD, new String[] {ymwd});

			// Each manual log is appended to the list the item already holds; this method does not
			// clear that list first.
			while (cursorExecManuals.moveToNext()) {
				ExerciseManualLog exerciseManualLog = new ExerciseManualLog();
				exerciseManualLog.m_name = cursorExecManuals.getString(cursorExecManuals.getColumnIndex("name"));
				exerciseManualLog.m_exerciseType = cursorExecManuals.getInt(cursorExecManuals.getColumnIndex("exec_type"));
				exerciseManualLog.m_calorieBurn = cursorExecManuals.getLong(cursorExecManuals.getColumnIndex("calorie_burn"));
				// start_time and end_time are read as millisecond values and wrapped in Date
				// objects.
				exerciseManualLog.m_startTime = new Date(cursorExecManuals.getLong(cursorExecManuals.getColumnIndex("start_time")));
				exerciseManualLog.m_endTime = new Date(cursorExecManuals.getLong(cursorExecManuals.getColumnIndex("end_time")));

				DIExerciseManualList manualList = (DIExerciseManualList)obj.getDataItem(StatisticDataFitnessAwake.StaticDataFitnessAwakeItemType.ExerciseManualLogList);
				((List) manualList.getValue()).add(exerciseManualLog);
			}
			cursorExecManuals.close();
		}
		cursorStaticDataFitnessAwake.close();
		db.close();

		// The status depends only on whether the day row was found, not on the goal or manual-log
		// queries.
		if (!isTupleExist) {
			status = EStatusType.DBError;
		}

		return status;
	}

	@Override
	public EStatusType collectData(Object primaryKey, Object obj) {
		// EmptyData is returned without touching the database when SHCache.isCached returns false
		// for the goal-fitness cache with the object's m_isforce flag.
		EStatusType status = EStatusType.EmptyData;

		// obj must be a StatisticDataFitnessAwake and primaryKey a TimeObj, or the casts throw
		// ClassCastException.
		if (SHCache.isCached(SHCache.CacheType.CacheType_GoalFitness, primaryKey, obj, ((StatisticDataFitnessAwake)obj).m_isforce)) {
			status = getData((TimeObj)primaryKey, (StatisticDataFitnessAwake)obj);
		}

		return status;
	}

	/**
	 * Returns null rather than an EStatusType, so callers must check for null before using the
	 * result.
	 */
	@Override
	public EStatusType updateData(Object primaryKey, Object obj) {
		return null;
	}
}
