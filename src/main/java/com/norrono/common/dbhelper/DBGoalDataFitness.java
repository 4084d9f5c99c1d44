/*
 * Loads one day's fitness goal figures from the goal_fit_days table into a GoalDataFitness.
 * collectData first asks SHCache.isCached and queries the database only when it returns true;
 * otherwise it returns EmptyData. getData builds the day key, reads the first matching row and
 * copies its eight columns into the item's data items.
 */
package com.norrono.common.dbhelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrono.common.cache.SHCache;
import com.norrono.common.common.GlobalInfo;
import com.norrono.common.dataprovider.DataItemSet;
import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.dataprovider.GoalDataFitness;
import com.norrono.common.dataprovider.GoalDataFitness.GoalDataFitnessItemType;
import com.norrono.common.dataprovider.GoalDataRun;
import com.norrono.common.dataprovider.ICollectData;
import com.norrono.common.dataprovider.TimeObj;

public class DBGoalDataFitness extends DataItemSet implements ICollectData
{
	
	public DBGoalDataFitness()
	{
				
	}
	
	/**
	 * condition must be a TimeObj naming the day; both arguments and the item's m_isforce flag are
	 * passed to the cache check.
	 */
	public EStatusType collectData(Object condition, Object item) 
	{
		return SHCache.isCached(SHCache.CacheType.CacheType_GoalFitness, condition, item, ((GoalDataRun)item).m_isforce)?  getData((TimeObj)condition, (GoalDataFitness)item) : EStatusType.EmptyData;
	}
	
	public  EStatusType updateData(Object condition, Object item) {
		return null;
	}
	
	/**
	 * Returns Success after copying the row, or DBError with obj unchanged when no row matches the
	 * key; the connection is closed either way.
	 */
	private EStatusType getData(TimeObj target, GoalDataFitness obj)
	{
		SHDBHelper dbhelper = new SHDBHelper(GlobalInfo.getAppContext());
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		Cursor cursor;
		String sqlCmdStr;
		boolean isTupleExist = false;
		
	
	
		//----------------------------
		// Goal Fitness
		//----------------------------------
		String ymwd = String.format("%04d%02d%02d%02d", 
				target.getYear(), target.getMonth(), 0, target.getDay());
		

		// The key is a ten-character string: a four-digit year, a two-digit month, a fixed 00 in
		// the week slot, then a two-digit day, each zero-padded by the format, so stored keys must
		// follow the same layout.
		sqlCmdStr = "select * from goal_fit_days where ymwd=?";
		cursor = db.rawQuery(sqlCmdStr, new String[]{ymwd});
		// Only the first matching row is read.
		if(cursor.moveToNext())
    	{
			isTupleExist = true;			
	    	// Table
			long sleepTime	= cursor.getLong(cursor.getColumnIndex("sleep_time"));
			float sleepAcheiveRate = cursor.getFloat(cursor.getColumnIndex("sleep_acheive_rate"));	
			long steps 	= cursor.getLong(cursor.getColumnIndex("steps"));
			float stepsAchieve_rate = cursor.getFloat(cursor.getColumnIndex("steps_achieve_rate"));
			long calorieBurn = cursor.getLong(cursor.getColumnIndex("calorie_burn"));
			long calorieRemained = cursor.getLong(cursor.getColumnIndex("calorie_remained"));
			long waterConsume = cursor.getLong(cursor.getColumnIndex("water_consume"));
			float calorieAchieveRate = cursor.getFloat(cursor.getColumnIndex("calorie_acheive_rate"));

			
			((DILongObj)obj.getDataItem(GoalDataFitnessItemType.SleepTime)).setValue(sleepTime);
			((DIFloatObj)obj.getDataItem(GoalDataFitnessItemType.SleepAchieveRate)).setValue(sleepAcheiveRate);
			((DILongObj)obj.getDataItem(GoalDataFitnessItemType.Steps)).setValue(steps);
			((DIFloatObj)obj.getDataItem(GoalDataFitnessItemType.StepsAchieveRate)).setValue(stepsAchieve_rate);
			((DILongObj)obj.getDataItem(GoalDataFitnessItemType.CalorieBurn)).setValue(calorieBurn);
			((DILongObj)obj.getDataItem(GoalDataFitnessItemType.CalorieRemained)).setValue(calorieRemained);
			((DILongObj)obj.getDataItem(GoalDataFitnessItemType.WaterConsume)).setValue(waterConsume);
			((DIFloatObj)obj.getDataItem(GoalDataFitnessItemType.CalorieBurnAcheiveRate)).setValue(calorieAchieveRate);
		}
		cursor.close();
		db.close();
		
		return isTupleExist==true? EStatusType.Success : EStatusType.DBError;
	}
	

}
