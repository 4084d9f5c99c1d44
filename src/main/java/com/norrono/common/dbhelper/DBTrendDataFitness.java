/*
 * Loads one fitness trend record from the local SQLite database into a caller-supplied
 * TrendDataFitness object. collectData first consults SHCache and only reaches getData when
 * isCached returns true. getData then turns the request's time granularity into a ten-digit key
 * and reads the matching trend_fit row. It copies that row's summary columns into the object's
 * data items and uses the row id to read ten per-metric detail tables into lists held by the same
 * object. Each getData call opens and closes its own SHDBHelper, so no database handle is kept
 * between calls.
 */
package com.norrono.common.dbhelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrono.common.cache.SHCache;
import com.norrono.common.common.GlobalInfo;
import com.norrono.common.dataprovider.DataItemSet;
import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.dataprovider.ICollectData;
import com.norrono.common.dataprovider.TimeObj;
import com.norrono.common.dataprovider.TrendDataFitness;

import java.util.ArrayList;

/**
 * Works as an ICollectData source, reading only and keeping no fields of its own.
 */
public class DBTrendDataFitness extends DataItemSet implements ICollectData{
	public DBTrendDataFitness(){
		super();
	}
	
	/**
	 * Writes into the items already held by outTrendDataFitness rather than returning new objects.
	 * It returns Success when a row matches the key, DBError when none does, and UnknowFail for a
	 * time tag outside Year, Month, Week and Day. Detail entries are appended to the lists the
	 * object returns, and nothing here clears those lists first.
	 */
	private EStatusType getData(TimeObj inRequestTimeObj, TrendDataFitness outTrendDataFitness){
		SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sqlCmdStr = new String();
		String timeKey;
		// The key is always year (4 digits), month, week and day (2 digits each), with the fields
		// a granularity does not use set to 0. For example, month 7 gives yyyy070000, week 12
		// gives yyyy001200, and day 5 of month 7 gives yyyy070005.
		switch (inRequestTimeObj.getTimeTag()) {
			case Year:
				timeKey = String.format("%04d%02d%02d%02d", inRequestTimeObj.getYear(), 0, 0, 0);
				break;
				
			case Month:
				timeKey = String.format("%04d%02d%02d%02d", inRequestTimeObj.getYear(), inRequestTimeObj.getMonth(), 0, 0);	
				break;
				
			case Week:
				timeKey = String.format("%04d%02d%02d%02d", inRequestTimeObj.getYear(), 0, inRequestTimeObj.getWeek(), 0);
				break;
				
			case Day:
				timeKey = String.format("%04d%02d%02d%02d", inRequestTimeObj.getYear(), inRequestTimeObj.getMonth(), 0, inRequestTimeObj.getDay());
				break;
	
			// The database was already opened above, so the helper has to be closed on this early
			// return too.
			default:
				dbHelper.close();
				return EStatusType.UnknowFail;
		}
		
		// Decides the final status: it stays false when no trend_fit row matches, and the method
		// then skips all detail reads.
		boolean isTupleExist = false;
		
		sqlCmdStr = "select * from trend_fit where ymwd=?";
		// The key is bound as a query argument rather than joined into the SQL text. The single
		// moveToNext in an if means only the first matching row is used, and any further rows with
		// the same key are ignored.
		Cursor cursorTrendFit  = db.rawQuery(sqlCmdStr, new String[]{timeKey});
		if(cursorTrendFit.moveToNext()){
			isTupleExist = true;
			// This id links the summary row to the detail tables through their trend_id column.
			long id = cursorTrendFit.getLong(cursorTrendFit.getColumnIndex("id"));
			long sleepTime = cursorTrendFit.getLong(cursorTrendFit.getColumnIndex("sleep_time"));
			long lightSleep = cursorTrendFit.getLong(cursorTrendFit.getColumnIndex("light_sleep"));
			long deepSleep = cursorTrendFit.getLong(cursorTrendFit.getColumnIndex("deep_sleep"));
			long steps = cursorTrendFit.getLong(cursorTrendFit.getColumnIndex("steps"));
			long activeTime = cursorTrendFit.getLong(cursorTrendFit.getColumnIndex("active_time"));
			long execriseTime = cursorTrendFit.getLong(cursorTrendFit.getColumnIndex("execrise_time"));
			float distance = cursorTrendFit.getFloat(cursorTrendFit.getColumnIndex("distance"));
			long calorieBurn = cursorTrendFit.getLong(cursorTrendFit.getColumnIndex("calorie_burn"));
			long calorieConsume = cursorTrendFit.getLong(cursorTrendFit.getColumnIndex("calorie_consume"));
			float weight = cursorTrendFit.getFloat(cursorTrendFit.getColumnIndex("weight"));
			
			((DILongObj)outTrendDataFitness.getDataItem(TrendDataFitness.TrendDataFitnessDataItemType.SleepTime)).setValue(sleepTime);
			((DILongObj)outTrendDataFitness.getDataItem(TrendDataFitness.TrendDataFitnessDataItemType.DeepSleep)).setValue(deepSleep);
			((DILongObj)outTrendDataFitness.getDataItem(TrendDataFitness.TrendDataFitnessDataItemType.LightSleep)).setValue(lightSleep);
			((DILongObj)outTrendDataFitness.getDataItem(TrendDataFitness.TrendDataFitnessDataItemType.Steps)).setValue(steps);
			((DILongObj)outTrendDataFitness.getDataItem(TrendDataFitness.TrendDataFitnessDataItemType.ActiveTime)).setValue(activeTime);
			((DILongObj)outTrendDataFitness.getDataItem(TrendDataFitness.TrendDataFitnessDataItemType.ExerciseTime)).setValue(execriseTime);
			
			((DIFloatObj)outTrendDataFitness.getDataItem(TrendDataFitness.TrendDataFitnessDataItemType.Distance)).setValue(distance);
			((DILongObj)outTrendDataFitness.getDataItem(TrendDataFitness.TrendDataFitnessDataItemType.CalorieBurn)).setValue(calorieBurn);
			((DILongObj)outTrendDataFitness.getDataItem(TrendDataFitness.TrendDataFitnessDataItemType.CalorieConsume)).setValue(calorieConsume);
			((DIFloatObj)outTrendDataFitness.getDataItem(TrendDataFitness.TrendDataFitnessDataItemType.Weight)).setValue(weight);

			// sleep time
			ArrayList<CommDataLong> sleepTimeDataList = (ArrayList)((DICommDataListLong)outTrendDataFitness.getDataItem(TrendDataFitness.TrendDataFitnessDataItemType.SleepTimeDataList)).getValue();
			// Each detail row becomes one index/value pair taken from the idx and value columns.
			// With no ORDER BY, the list order is whatever order SQLite returns, so consumers that
			// care should go by m_index.
			sqlCmdStr = "select * from trend_fit_sleep_time_tbs where trend_id=?";
			Cursor cursors = db.rawQuery(sqlCmdStr, new String[]{Long.toString(id)});
			while(cursors.moveToNext()){
				CommDataLong aDataLog = new CommDataLong();
				aDataLog.m_index = cursors.getInt(cursors.getColumnIndex("idx"));
				aDataLog.m_value = cursors.getLong(cursors.getColumnIndex("value"));
				sleepTimeDataList.add(aDataLog);
			}
			// Each detail cursor is closed before the variable is reassigned to the next query;
			// without this, every earlier cursor would stay open until the helper is closed.
			cursors.close();

			// deep sleep
			ArrayList<CommDataLong> deepSleepDataList = (ArrayList)((DICommDataListLong)outTrendDataFitness.getDataItem(TrendDataFitness.TrendDataFitnessDataItemType.DeepSleepDataList)).getValue();
			sqlCmdStr = "select * from trend_fit_deep_sleep_tbs where trend_id=?";
			cursors = db.rawQuery(sqlCmdStr, new String[]{Long.toString(id)});
			while(cursors.moveToNext()){
				CommDataLong aDataLog = new CommDataLong();
				aDataLog.m_index = cursors.getInt(cursors.getColumnIndex("idx"));
				aDataLog.m_value = cursors.getLong(cursors.getColumnIndex("value"));
				deepSleepDataList.add(aDataLog);
			}
			cursors.close();

			// light sleep
			ArrayList<CommDataLong> lightSleepDataList = (ArrayList)((DICommDataListLong)outTrendDataFitness.getDataItem(TrendDataFitness.TrendDataFitnessDataItemType.LightSleepDataList)).getValue();
			// The table names in these queries must match the stored schema character for
			// character, because a wrong name makes rawQuery throw instead of returning an empty
			// result.
			sqlCmdStr = "select * from trend_fit_ligh_sleep_tbs where trend_id=?";
			cursors = db.rawQuery(sqlCmdStr, new String[]{Long.toString(id)});
			while(cursors.moveToNext()){
				CommDataLong aDataLog = new CommDataLong();
				aDataLog.m_index = cursors.getInt(cursors.getColumnIndex("idx"));
				aDataLog.m_value = cursors.getLong(cursors.getColumnIndex("value"));
				lightSleepDataList.add(aDataLog);
			}
			cursors.close();
			
			// steps
			ArrayList<CommDataLong> stepsDataList = (ArrayList)((DICommDataListLong)outTrendDataFitness.getDataItem(TrendDataFitness.TrendDataFitnessDataItemType.StepsDataList)).getValue();
			sqlCmdStr = "select * from trend_fit_steps_tbs where trend_id=?";
			cursors = db.rawQuery(sqlCmdStr, new String[]{Long.toString(id)});
			while(cursors.moveToNext()){
				CommDataLong aDataLog = new CommDataLong();
				aDataLog.m_index = cursors.getInt(cursors.getColumnIndex("idx"));
				aDataLog.m_value = cursors.getLong(cursors.getColumnIndex("value"));
				stepsDataList.add(aDataLog);
			}
			cursors.close();
			
			// active time
			ArrayList<CommDataLong> activeTimeDataList = (ArrayList)((DICommDataListLong)outTrendDataFitness.getDataItem(TrendDataFitness.TrendDataFitnessDataItemType.ActiveTimeDataList)).getValue();
			sqlCmdStr = "select * from trend_fit_active_time_tbs where trend_id=?";
			cursors = db.rawQuery(sqlCmdStr, new String[]{Long.toString(id)});
			while(cursors.moveToNext()){
				CommDataLong aDataLog = new CommDataLong();
				aDataLog.m_index = cursors.getInt(cursors.getColumnIndex("idx"));
				aDataLog.m_value = cursors.getLong(cursors.getColumnIndex("value"));
				activeTimeDataList.add(aDataLog);
			}
			cursors.close();
			
			// execrise time
			ArrayList<CommDataLong> exerciseTimeDataList = (ArrayList)((DICommDataListLong)outTrendDataFitness.getDataItem(TrendDataFitness.TrendDataFitnessDataItemType.ExerciseTimeDataList)).getValue();
			// As with the summary column read earlier, this table name uses the schema's own
			// spelling, which differs from the ExerciseTime item names in TrendDataFitness.
			sqlCmdStr = "select * from trend_fit_execrise_time_tbs where trend_id=?";
			cursors = db.rawQuery(sqlCmdStr, new String[]{Long.toString(id)});
			while(cursors.moveToNext()){
				CommDataLong aDataLog = new CommDataLong();
				aDataLog.m_index = cursors.getInt(cursors.getColumnIndex("idx"));
				aDataLog.m_value = cursors.getLong(cursors.getColumnIndex("value"));
				exerciseTimeDataList.add(aDataLog);
			}
			cursors.close();
			
			// distance
			ArrayList<CommDataFloat> distanceDataList = (ArrayList)((DICommDataListFloat)outTrendDataFitness.getDataItem(TrendDataFitness.TrendDataFitnessDataItemType.DistanceDataList)).getValue();
			// Distance and weight details are read with getFloat into CommDataFloat. All other
			// metrics use getLong into CommDataLong, matching the DIFloatObj and DILongObj casts
			// of the summary values.
			sqlCmdStr = "select * from trend_fit_distance_tbs where trend_id=?";
			cursors = db.rawQuery(sqlCmdStr, new String[]{Long.toString(id)});
			while(cursors.moveToNext()){
				CommDataFloat aDataLog = new CommDataFloat();
				aDataLog.m_index = cursors.getInt(cursors.getColumnIndex("idx"));
				aDataLog.m_value = cursors.getFloat(cursors.getColumnIndex("value"));
				distanceDataList.add(aDataLog);
			}
			cursors.close();
			
			// calorie burn
			ArrayList<CommDataLong> calorieBurnDataList = (ArrayList)((DICommDataListLong)outTrendDataFitness.getDataItem(TrendDataFitness.TrendDataFitnessDataItemType.CalorieBurnDataList)).getValue();
			sqlCmdStr = "select * from trend_fit_calorie_burn_tbs where trend_id=?";
			cursors = db.rawQuery(sqlCmdStr, new String[]{Long.toString(id)});
			while(cursors.moveToNext()){
				CommDataLong aDataLog = new CommDataLong();
				aDataLog.m_index = cursors.getInt(cursors.getColumnIndex("idx"));
				aDataLog.m_value = cursors.getLong(cursors.getColumnIndex("value"));
				calorieBurnDataList.add(aDataLog);
			}
			cursors.close();
			
			// calorie consume
			ArrayList<CommDataLong> calorieConsumeDataList = (ArrayList)((DICommDataListLong)outTrendDataFitness.getDataItem(TrendDataFitness.TrendDataFitnessDataItemType.CalorieConsumeDataList)).getValue();
			// This table name differs in spelling from the calorie_consume summary column and must
			// stay as the schema has it.
			sqlCmdStr = "select * from trend_fit_calorie_comsune_tbs where trend_id=?";
			cursors = db.rawQuery(sqlCmdStr, new String[]{Long.toString(id)});
			while(cursors.moveToNext()){
				CommDataLong aDataLog = new CommDataLong();
				aDataLog.m_index = cursors.getInt(cursors.getColumnIndex("idx"));
				aDataLog.m_value = cursors.getLong(cursors.getColumnIndex("value"));
				calorieConsumeDataList.add(aDataLog);
			}
			cursors.close();
			
			// weight
			ArrayList<CommDataFloat> weightDataList = (ArrayList)((DICommDataListFloat)outTrendDataFitness.getDataItem(TrendDataFitness.TrendDataFitnessDataItemType.WeightDataList)).getValue();
			sqlCmdStr = "select * from trend_fit_weight_tbs where trend_id=?";
			cursors = db.rawQuery(sqlCmdStr, new String[]{Long.toString(id)});
			while(cursors.moveToNext()){
				CommDataFloat aDataLog = new CommDataFloat();
				aDataLog.m_index = cursors.getInt(cursors.getColumnIndex("idx"));
				aDataLog.m_value = cursors.getFloat(cursors.getColumnIndex("value"));
				weightDataList.add(aDataLog);
			}
			cursors.close();
		}
		// The summary cursor is closed on both paths, after every detail cursor has been read and
		// closed.
		cursorTrendFit.close();
		// Closing the helper releases the readable database opened at the start of this method.
		dbHelper.close();
	
		// A missing trend row is reported as DBError, not as EmptyData; callers can tell it apart
		// from an EmptyData result, which comes from collectData when the cache check returns
		// false.
		return(!isTupleExist ? EStatusType.DBError : EStatusType.Success);
	}
	
	/**
	 * Both arguments arrive as Object and are cast without checks, so a wrong type throws
	 * ClassCastException. The cast of outTrendData happens before the cache check because its
	 * m_isforce flag is passed to SHCache.isCached. When isCached returns false, the database is
	 * never touched and EmptyData is returned. Otherwise the result is whatever getData returns.
	 */
	@Override
	public EStatusType collectData(Object inRequestTimeObj,Object outTrendData){
		if(!SHCache.isCached(SHCache.CacheType.CacheType_TrendFitness, inRequestTimeObj, outTrendData, ((TrendDataFitness)outTrendData).m_isforce)) 
			return(EStatusType.EmptyData);
		return(getData((TimeObj)inRequestTimeObj, (TrendDataFitness)outTrendData));
	}
	
	@Override
	public EStatusType updateData(Object inRequestTimeObj,Object outTrendData){
		return(null);
	}
}
