/*
 * Loads one day's calorie summary from the local SQLite database into a statistics object, along
 * with that day's manual exercise entries and food entries. collectData is the entry point: it
 * asks SHCache, with the GoalFitness cache type, whether to read, and only then calls getData.
 * getData opens a readable database and looks up the day table by a ymwd day key. When it finds a
 * row, it runs two child queries keyed by the same string and closes each cursor before the next.
 */
package com.norrono.common.dbhelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrono.common.cache.SHCache;
import com.norrono.common.common.GlobalInfo;
import com.norrono.common.dataprovider.DataItemSet;
import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.dataprovider.ICollectData;
import com.norrono.common.dataprovider.StatisticDataFitnessCalorie;
import com.norrono.common.dataprovider.StatisticDataRun;
import com.norrono.common.dataprovider.TimeObj;

import java.util.Date;

public class DBStatisticDataFitnessCalorie extends DataItemSet implements ICollectData {
	
	/**
	 * Returns DBError when no static_calorie_days row matches the key and Success otherwise, and
	 * closes the cursor and database on both paths. The four numeric items are overwritten, while
	 * the two log lists are only appended to, so any entries already in them stay.
	 */
	private EStatusType getData(TimeObj timeObj, StatisticDataRun obj) {

		// A new helper and database handle are made on every call and closed at the end, so
		// nothing stays open between calls.
		SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String ymwd;
		String sqlCmdStr;
		Cursor cursorStaticDataFitnessCalorie;
		
		boolean isTupleExist = false;

		// Day key: year, month, week (always 0), day
		ymwd = String.format("%04d%02d%02d%02d", timeObj.getYear(), timeObj.getMonth(), (0), timeObj.getDay());
		// Worked key: month 3 and day 9 format as "03" and "09", and the week slot as "00", so the
		// four-digit year is followed by "030009" for a fixed ten-character string.
		sqlCmdStr = "select * from static_calorie_days where ymwd=?";
		cursorStaticDataFitnessCalorie = db.rawQuery(sqlCmdStr, new String[] { ymwd });
		while (cursorStaticDataFitnessCalorie.moveToNext()) {

			// The flag separates a missing day (DBError) from a found one, and the break at the
			// end of the loop means only the first matching row is read even if several share the
			// key.
			isTupleExist = true;
			long totalCalorieBurn = cursorStaticDataFitnessCalorie.getLong(cursorStaticDataFitnessCalorie.getColumnIndex("total_calorie_burn"));
			long activeBurn = cursorStaticDataFitnessCalorie.getLong(cursorStaticDataFitnessCalorie.getColumnIndex("active_burn"));
			long restingBurn = cursorStaticDataFitnessCalorie.getLong(cursorStaticDataFitnessCalorie.getColumnIndex("resting_burn"));
			long calorieEaten = cursorStaticDataFitnessCalorie.getLong(cursorStaticDataFitnessCalorie.getColumnIndex("calorie_eaten"));

			((DILongObj) obj.getDataItem(StatisticDataFitnessCalorie.StaticDataFitnessCalorieItemType.TotalCalorieBurn)).setValue(totalCalorieBurn);
			((DILongObj) obj.getDataItem(StatisticDataFitnessCalorie.StaticDataFitnessCalorieItemType.ActiveBurn)).setValue(activeBurn);
			((DILongObj) obj.getDataItem(StatisticDataFitnessCalorie.StaticDataFitnessCalorieItemType.RestingBurn)).setValue(restingBurn);
			((DILongObj) obj.getDataItem(StatisticDataFitnessCalorie.StaticDataFitnessCalorieItemType.CalorieEaten)).setValue(calorieEaten);
			
			// Exercise entries are queried only after a summary row is found, and they are matched
			// by the same ymwd string rather than by a row id.
			sqlCmdStr = "select * from exec_manuals where ymwd=?";
			Cursor cursorExecManuals = db.rawQuery(sqlCmdStr, new String[] { ymwd });
			while (cursorExecManuals.moveToNext()) {
				ExerciseManualLog exerciseManualLog = new ExerciseManualLog();
				
				exerciseManualLog.m_name = cursorExecManuals.getString(cursorExecManuals.getColumnIndex("name"));
				exerciseManualLog.m_exerciseType = cursorExecManuals.getInt(cursorExecManuals.getColumnIndex("exec_type"));
				exerciseManualLog.m_calorieBurn = cursorExecManuals.getLong(cursorExecManuals.getColumnIndex("calorie_burn"));
				// Date(long) treats the stored start_time and end_time values as milliseconds
				// since the epoch.
				exerciseManualLog.m_startTime = new Date(cursorExecManuals.getLong(cursorExecManuals.getColumnIndex("start_time")));
				exerciseManualLog.m_endTime = new Date(cursorExecManuals.getLong(cursorExecManuals.getColumnIndex("end_time")));
				
				((DIExerciseManualList)obj.getDataItem(StatisticDataFitnessCalorie.StaticDataFitnessCalorieItemType.ExerciseManualLogList)).getValue().add(exerciseManualLog);

			}
			cursorExecManuals.close();
			
			// Food entries follow the same pattern, and their calorie column is stored in the
			// m_calorieBurn field.
			sqlCmdStr = "select * from food_logs where ymwd=?";
			Cursor cursorFoodLogs = db.rawQuery(sqlCmdStr, new String[] { ymwd });
			while (cursorFoodLogs.moveToNext()) {
				FoodManualLog foodManualLog = new FoodManualLog();
				
				foodManualLog.m_name = cursorFoodLogs.getString(cursorFoodLogs.getColumnIndex("name"));
				foodManualLog.m_timeTag = cursorFoodLogs.getInt(cursorFoodLogs.getColumnIndex("time_tag"));
				foodManualLog.m_calorieBurn = cursorFoodLogs.getLong(cursorFoodLogs.getColumnIndex("calorie"));
				foodManualLog.m_photoID = cursorFoodLogs.getLong(cursorFoodLogs.getColumnIndex("photo_id"));
				
				((DIFoodManualList)obj.getDataItem(StatisticDataFitnessCalorie.StaticDataFitnessCalorieItemType.FoodManualLogList)).getValue().add(foodManualLog);
			}
			cursorFoodLogs.close();
			
			break;
		}
		cursorStaticDataFitnessCalorie.close();
		db.close();

		if(isTupleExist == false)
			return EStatusType.DBError;
		return EStatusType.Success;
	}

	@Override
	public EStatusType collectData(Object timeObj, Object obj) {
		// SHCache.isCached decides from the cache type, the time, the target object and its
		// m_isforce flag whether the database is read. When it reports false, EmptyData is
		// returned and obj is left as it was. timeObj must be a TimeObj and obj a
		// StatisticDataRun, or the casts throw.
		if(SHCache.isCached(SHCache.CacheType.CacheType_GoalFitness, timeObj, obj, ((StatisticDataRun)obj).m_isforce) == true)
			return getData((TimeObj)timeObj, (StatisticDataRun)obj);
		else
			return EStatusType.EmptyData;
	}
	
	@Override
	public EStatusType updateData(Object timeObj, Object obj) {
		return null;
	}
	
}
