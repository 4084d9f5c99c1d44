/*
 * Reads the stored trend total for one year, month, week or day from the local SQLite database and
 * fills a TrendDataTotal with the combined bike and run figures. collectData is the entry point.
 * It reads the database through getData only when the run or the bike trend cache reports the
 * period as cached; otherwise it asks the common service for data or reports empty data. getData
 * finds at most one header row per activity in trend_bikes and trend_runs by the ymwd key and
 * reads four chart tables for each header it finds. It then sums the totals and merges the chart
 * lists into the target's data items.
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
import com.norrono.common.dataprovider.TrendDataTotal;

import java.util.ArrayList;

/**
 * Only supports reading: updateData always returns NotSupport.
 */
public class DBTrendDataTotal extends DataItemSet implements ICollectData{
	
	/**
	 * Returns Success after filling aTrendDataBike. Returns DBError if neither a bike nor a run
	 * header row matches the period, and UnknowFail for an unrecognised time tag. The chart lists
	 * in the target are appended to and never cleared, so any entries already in them stay ahead
	 * of the new ones.
	 */
	private EStatusType getData(TimeObj aTimeObj, TrendDataTotal aTrendDataBike) {
		EStatusType retType = EStatusType.Success;
		SHDBHelper aShdbHelper = new SHDBHelper(GlobalInfo.getAppContext());
	 	SQLiteDatabase db = aShdbHelper.getReadableDatabase();
		// Records whether any header row was found. It decides the DBError return and whether the
		// run fat value is averaged with the bike value or taken alone.
		boolean isTupleExist = false;
		long id = -1;
		double totalDistance = 0.0;
		long totalTimeCost = 0;
		long totalCarlorieBurn = 0;
		float totalCalorieInFat = (float) 0.0;
		int totalActivity = 0;
	
		ArrayList<CommDataDouble> distanceDataList_Run = new  ArrayList<CommDataDouble>();
		ArrayList<CommDataDouble> distanceDataList_Bike = new  ArrayList<CommDataDouble>();
		ArrayList<CommDataLong> timeCostDataList_Run = new  ArrayList<CommDataLong>(); 
		ArrayList<CommDataLong> timeCostDataList_Bike = new  ArrayList<CommDataLong>(); 
		ArrayList<CommDataLong> calorieBurnDataList_Run = new  ArrayList<CommDataLong>(); 
		ArrayList<CommDataLong> calorieBurnDataList_Bike = new  ArrayList<CommDataLong>(); 
		ArrayList<CommDataFloat> calorieInFatDataList_Run = new  ArrayList<CommDataFloat>();
		ArrayList<CommDataFloat> calorieInFatDataList_Bike = new  ArrayList<CommDataFloat>();
		
		String ymwd = new String();
		// Builds a ten-digit key of four-digit year, then two digits each for month, week and day,
		// with the fields the tag does not use set to zero. For example, week 7 gives the year
		// followed by "00", "07", "00".
		switch (aTimeObj.getTimeTag()) {
		case Year:
			ymwd = String.format("%04d%02d%02d%02d", aTimeObj.getYear(), 0, 0, 0); 
			break;
		case Month:
			ymwd = String.format("%04d%02d%02d%02d", aTimeObj.getYear(), aTimeObj.getMonth(), 0, 0);
			break;
		case Week:
			ymwd = String.format("%04d%02d%02d%02d", aTimeObj.getYear(), 0, aTimeObj.getWeek(), 0);
			break;
		case Day:
			ymwd = String.format("%04d%02d%02d%02d", aTimeObj.getYear(), aTimeObj.getMonth(), 0, aTimeObj.getDay()); 
			break;
		default:
			return EStatusType.UnknowFail;
		}
		
		/* trend_bike**/
		String sqlCmdStr = "select * from trend_bikes where ymwd=?";
		Cursor cursoTrendBikes = db.rawQuery(sqlCmdStr, new String[]{ymwd});
		// Only the first matching header row is used; any further rows with the same key are
		// ignored.
		if(cursoTrendBikes.moveToNext()) {
			isTupleExist = true;
			id = cursoTrendBikes.getLong(cursoTrendBikes.getColumnIndex("id"));
			totalDistance = cursoTrendBikes.getDouble(cursoTrendBikes.getColumnIndex("distance"));
			totalTimeCost = cursoTrendBikes.getLong(cursoTrendBikes.getColumnIndex("ride_time"));
			totalCarlorieBurn = cursoTrendBikes.getLong(cursoTrendBikes.getColumnIndex("calorie_burn"));
			totalCalorieInFat = cursoTrendBikes.getFloat(cursoTrendBikes.getColumnIndex("calorie_fat"));
			totalActivity = cursoTrendBikes.getInt(cursoTrendBikes.getColumnIndex("activity"));
			// Each chart table is keyed by the header id. Rows are appended in cursor order with
			// their idx kept, and the merge step pairs run and bike entries by list position.
			sqlCmdStr = "select * from trend_bike_distance_tbs where trend_id=?";
			Cursor cursors = db.rawQuery(sqlCmdStr, new String[]{Long.toString(id)});
			while(cursors.moveToNext()) {
				CommDataDouble aDataDouble = new CommDataDouble();
				aDataDouble.m_index = cursors.getInt(cursors.getColumnIndex("idx"));
				aDataDouble.m_value = cursors.getDouble(cursors.getColumnIndex("value"));
				distanceDataList_Bike.add(aDataDouble);
			}
			cursors.close();
			
			sqlCmdStr = "select * from trend_bike_ride_time_tbs where trend_id=?";
			cursors = db.rawQuery(sqlCmdStr, new String[]{Long.toString(id)});
			while(cursors.moveToNext()) {
				CommDataLong aDataLog = new CommDataLong();
				aDataLog.m_index = cursors.getInt(cursors.getColumnIndex("idx"));
				aDataLog.m_value = cursors.getLong(cursors.getColumnIndex("value"));
				timeCostDataList_Bike.add(aDataLog);
			}
			cursors.close();
			
			sqlCmdStr = "select * from trend_bike_calorie_burn_tbs where trend_id=?";
			cursors = db.rawQuery(sqlCmdStr, new String[]{Long.toString(id)});
			while(cursors.moveToNext()) {
				CommDataLong aDataLog = new CommDataLong();
				aDataLog.m_index = cursors.getInt(cursors.getColumnIndex("idx"));
				aDataLog.m_value = cursors.getLong(cursors.getColumnIndex("value"));
				calorieBurnDataList_Bike.add(aDataLog);
			}
			cursors.close();
			
			sqlCmdStr = "select * from trend_bike_calorie_fat_tbs where trend_id=?";
			cursors = db.rawQuery(sqlCmdStr, new String[]{Long.toString(id)});
			while(cursors.moveToNext()) {
				CommDataFloat aDataLog = new CommDataFloat();
				aDataLog.m_index = cursors.getInt(cursors.getColumnIndex("idx"));
				aDataLog.m_value = cursors.getFloat(cursors.getColumnIndex("value"));
				calorieInFatDataList_Bike.add(aDataLog);
			}
			cursors.close();
		}
		cursoTrendBikes.close();
		
		/* trend_runs**/
		sqlCmdStr = "select * from trend_runs where ymwd=?";
		Cursor cursorTrendRuns = db.rawQuery(sqlCmdStr, new String[]{ymwd});
		if(cursorTrendRuns.moveToNext()) {
			// Overwrites id with the run header's id. The bike chart tables have already been read
			// by this point, so reusing the variable does not affect them.
			id = cursorTrendRuns.getLong(cursorTrendRuns.getColumnIndex("id")); 
			// Run values are added onto the bike totals. For example, a bike distance of 12.5 and
			// a run distance of 5.0 give 17.5, and with no bike row the run values stand alone.
			totalDistance += cursorTrendRuns.getDouble(cursorTrendRuns.getColumnIndex("distance"));
			totalTimeCost += cursorTrendRuns.getLong(cursorTrendRuns.getColumnIndex("run_time"));
			totalCarlorieBurn += cursorTrendRuns.getLong(cursorTrendRuns.getColumnIndex("calorie_burn"));
			totalActivity += cursorTrendRuns.getInt(cursorTrendRuns.getColumnIndex("activity"));
			
			// Fat is averaged rather than summed when both headers exist: bike 10.0 and run 20.0
			// give 15.0. With only a run row, its value is taken as is and the flag is set.
			if(isTupleExist) {
				totalCalorieInFat += cursorTrendRuns.getFloat(cursorTrendRuns.getColumnIndex("calorie_fat"));
				totalCalorieInFat /= 2;
			}else {
				totalCalorieInFat = cursorTrendRuns.getFloat(cursorTrendRuns.getColumnIndex("calorie_fat"));
				isTupleExist = true;
			}
			
			sqlCmdStr = "select * from trend_run_distance_tbs where trend_id=?";
			Cursor cursors = db.rawQuery(sqlCmdStr, new String[]{Long.toString(id)});
			while(cursors.moveToNext()) {
				CommDataDouble aDataDouble = new CommDataDouble();
				aDataDouble.m_index = cursors.getInt(cursors.getColumnIndex("idx"));
				aDataDouble.m_value = cursors.getDouble(cursors.getColumnIndex("value"));
				distanceDataList_Run.add(aDataDouble);
			}
			cursors.close();
			
			sqlCmdStr = "select * from trend_run_run_time_tbs where trend_id=?";
			cursors = db.rawQuery(sqlCmdStr, new String[]{Long.toString(id)});
			while(cursors.moveToNext()) {
				CommDataLong aDataLog = new CommDataLong();
				aDataLog.m_index = cursors.getInt(cursors.getColumnIndex("idx"));
				aDataLog.m_value = cursors.getLong(cursors.getColumnIndex("value"));
				timeCostDataList_Run.add(aDataLog);
			}
			cursors.close();
			
			sqlCmdStr = "select * from trend_run_calorie_burn_tbs where trend_id=?";
			cursors = db.rawQuery(sqlCmdStr, new String[]{Long.toString(id)});
			while(cursors.moveToNext()) {
				CommDataLong aDataLog = new CommDataLong();
				aDataLog.m_index = cursors.getInt(cursors.getColumnIndex("idx"));
				aDataLog.m_value = cursors.getLong(cursors.getColumnIndex("value"));
				calorieBurnDataList_Run.add(aDataLog);
			}
			cursors.close();
			
			sqlCmdStr = "select * from trend_run_calorie_fat_tbs where trend_id=?";
			cursors = db.rawQuery(sqlCmdStr, new String[]{Long.toString(id)});
			while(cursors.moveToNext()) {
				CommDataFloat aDataLog = new CommDataFloat();
				aDataLog.m_index = cursors.getInt(cursors.getColumnIndex("idx"));
				aDataLog.m_value = cursors.getFloat(cursors.getColumnIndex("value"));
				calorieInFatDataList_Run.add(aDataLog);
			}
			cursors.close();
		}
		cursorTrendRuns.close();
		
		// With no header for either activity, the target is left untouched and the call reports
		// DBError.
		if(isTupleExist == false) {
			db.close();
			return EStatusType.DBError;
		}

		/* fill data**/
		DIDistance aDIDistance  = (DIDistance)aTrendDataBike.getDataItem(TrendDataTotal.TrendTotalDataItemType.Distance);
		aDIDistance.setValue(totalDistance);
		
		DITimeCost aDITimeCost = (DITimeCost)aTrendDataBike.getDataItem(TrendDataTotal.TrendTotalDataItemType.TimeCost);
		aDITimeCost.setValue(totalTimeCost);
		
		DICalorieBurn aDICalorieBurn = (DICalorieBurn)aTrendDataBike.getDataItem(TrendDataTotal.TrendTotalDataItemType.CalorieBurn);
		aDICalorieBurn.setValue(totalCarlorieBurn);

		DICalorieInFat aDICalorieInFat = (DICalorieInFat)aTrendDataBike.getDataItem(TrendDataTotal.TrendTotalDataItemType.CalorieInFat);
		aDICalorieInFat.setValue(totalCalorieInFat);
		
		DIIntObj aDIIntObj = (DIIntObj)aTrendDataBike.getDataItem(TrendDataTotal.TrendTotalDataItemType.Activity);
		aDIIntObj.setValue(totalActivity);
		
		DICommDataListDouble aDICommDataListDouble = (DICommDataListDouble)aTrendDataBike.getDataItem(TrendDataTotal.TrendTotalDataItemType.DistanceDataList);
		ArrayList<CommDataDouble> distanceDataList = (ArrayList<CommDataDouble>)aDICommDataListDouble.getValue();
		// If only one activity has entries, its entry objects themselves are added. If both have
		// entries, the loop runs over the run list's length, keeps the run idx and adds the bike
		// value at the same position, so the bike list must be at least as long as the run list.
		// If both are empty, nothing is added.
		if(distanceDataList_Run.size() > 0 && distanceDataList_Bike.size() == 0) {
			for(CommDataDouble aData : distanceDataList_Run) {
				distanceDataList.add(aData);
			}
		}else if(distanceDataList_Run.size() == 0 && distanceDataList_Bike.size() > 0) {
			for(CommDataDouble aData : distanceDataList_Bike) {
				distanceDataList.add(aData);
			}
		}else if(distanceDataList_Run.size() > 0 && distanceDataList_Bike.size() > 0) {
			for(int i=0; i<distanceDataList_Run.size(); i++) {
				CommDataDouble aDataLog = new CommDataDouble();
				aDataLog.m_index = distanceDataList_Run.get(i).m_index;
				aDataLog.m_value = distanceDataList_Run.get(i).m_value + distanceDataList_Bike.get(i).m_value;
				distanceDataList.add(aDataLog);
			}
		}
		
		// Same merge rule as distance: copy the only non-empty list, or sum values position by
		// position when both have entries.
		DICommDataListLong aDICommDataListLong =(DICommDataListLong)aTrendDataBike.getDataItem(TrendDataTotal.TrendTotalDataItemType.TimeCostDataList);
		ArrayList<CommDataLong> timeCostDataList = (ArrayList<CommDataLong>)aDICommDataListLong.getValue();
		if(timeCostDataList_Run.size() > 0 && timeCostDataList_Bike.size() == 0) {
			for(CommDataLong aData : timeCostDataList_Run) {
				timeCostDataList.add(aData);
			}
		}else if(timeCostDataList_Run.size() == 0 && timeCostDataList_Bike.size() > 0) {
			for(CommDataLong aData : timeCostDataList_Bike) {
				timeCostDataList.add(aData);
			}
		}else if(timeCostDataList_Run.size() > 0 && timeCostDataList_Bike.size() > 0) {
			for(int i=0; i<timeCostDataList_Run.size(); i++) {
				CommDataLong aDataLog = new CommDataLong();
				aDataLog.m_index = timeCostDataList_Run.get(i).m_index;
				aDataLog.m_value = timeCostDataList_Run.get(i).m_value + timeCostDataList_Bike.get(i).m_value;
				timeCostDataList.add(aDataLog);
			}
		}
		
		// Same merge rule again, summing calorie-burn values by position.
		DICommDataListLong aDICommDataListLong_calorieBurn = (DICommDataListLong)aTrendDataBike.getDataItem(TrendDataTotal.TrendTotalDataItemType.CalorieBurnDataList);
		ArrayList<CommDataLong> calorieBurnDataList = (ArrayList<CommDataLong>)aDICommDataListLong_calorieBurn.getValue();
		if(calorieBurnDataList_Run.size() > 0 && calorieBurnDataList_Bike.size() == 0) {
			for(CommDataLong aData : calorieBurnDataList_Run) {
				calorieBurnDataList.add(aData);
			}
		}else if(calorieBurnDataList_Run.size() == 0 && calorieBurnDataList_Bike.size() > 0) {
			for(CommDataLong aData : calorieBurnDataList_Bike) {
				calorieBurnDataList.add(aData);
			}
		}else if(calorieBurnDataList_Run.size() > 0 && calorieBurnDataList_Bike.size() > 0) {
			for(int i=0; i<calorieBurnDataList_Run.size(); i++) {
				CommDataLong aDataLog = new CommDataLong();
				aDataLog.m_index = calorieBurnDataList_Run.get(i).m_index;
				aDataLog.m_value = calorieBurnDataList_Run.get(i).m_value + calorieBurnDataList_Bike.get(i).m_value;
				calorieBurnDataList.add(aDataLog);
			}
		} 
		
		DICommDataListFloat aDICommDataListFloat_calorieFat = (DICommDataListFloat)aTrendDataBike.getDataItem(TrendDataTotal.TrendTotalDataItemType.CalorieInFatDataList);
		ArrayList<CommDataFloat> calorieInFatDataList = (ArrayList<CommDataFloat>)aDICommDataListFloat_calorieFat.getValue();
		if(calorieInFatDataList_Run.size() > 0 && calorieInFatDataList_Bike.size() == 0) {
			for(CommDataFloat aData : calorieInFatDataList_Run) {
				calorieInFatDataList.add(aData);
			}
		}else if(calorieInFatDataList_Run.size() == 0 && calorieInFatDataList_Bike.size() > 0) {
			for(CommDataFloat aData : calorieInFatDataList_Bike) {
				calorieInFatDataList.add(aData);
			}
		}else if(calorieInFatDataList_Run.size() > 0 && calorieInFatDataList_Bike.size() > 0) {
			for(int i=0; i<calorieInFatDataList_Run.size(); i++) {
				CommDataFloat aDataLog = new CommDataFloat();
				aDataLog.m_index = calorieInFatDataList_Run.get(i).m_index;
				// Per-entry fat is averaged, matching how the fat total is averaged. For example,
				// run 4.0 and bike 6.0 give 5.0.
				aDataLog.m_value = (calorieInFatDataList_Run.get(i).m_value + calorieInFatDataList_Bike.get(i).m_value) / 2;
				calorieInFatDataList.add(aDataLog);
			}
		}
			
		db.close();
		return retType;
	}

	/**
	 * Passing m_isForceSkipLocal skips the cache check entirely. Otherwise, a cached run or bike
	 * trend for the period is enough to read the local database.
	 */
	@Override
	public EStatusType collectData(Object aTimeObj, Object aTrendDataTotal) {
		TrendDataTotal aTrendDataBike = (TrendDataTotal)aTrendDataTotal;
		
		if(!aTrendDataBike.m_isForceSkipLocal) {
			if(SHCache.isCached(SHCache.CacheType.CacheType_TrendRun, aTimeObj, aTrendDataTotal, aTrendDataBike.m_isforce) || 
					SHCache.isCached(SHCache.CacheType.CacheType_TrendBike, aTimeObj, aTrendDataTotal, aTrendDataBike.m_isforce)) {
				return getData((TimeObj)aTimeObj, (TrendDataTotal)aTrendDataTotal);
			}
		}
		
		// With m_isforce, the call issues the common service's trend request for the period. It
		// returns ActRequestData after that call instead of reading the database, or
		// CommServiceError when no common service is available.
		if(aTrendDataBike.m_isforce) {
			if(GlobalInfo.isCommonService()) {
				GlobalInfo.getCommonService().HttpGetShanghaiTrend((TimeObj)aTimeObj);
				return EStatusType.ActRequestData;
			}else {
				return EStatusType.CommServiceError;
			}
		}else {
			// When the data is not cached and not forced, no request is made and EmptyData is
			// returned.
			return EStatusType.EmptyData;
		}
	}

	@Override
	public EStatusType updateData(Object aTimeObj, Object aTrendDataTotal) {
		return EStatusType.NotSupport;
	}

}
