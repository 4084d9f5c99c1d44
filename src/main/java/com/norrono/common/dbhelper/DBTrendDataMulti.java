/*
 * Reads and stores multi-activity trend summaries in a local SQLite database, keyed by a combined
 * year, month, week and day value. collectData chooses between the local copy and the network: it
 * reads the database only when the caller allows local data and SHCache reports the period as
 * stored. Otherwise a forced request asks the common service for the trend over HTTP. updateData
 * writes a parsed HTTP response as one trend_multi row plus exercise-time and distance chart rows
 * linked by that row's id, then records a cache entry for the period. getData and updateData each
 * open and close their own database handle.
 */
package com.norrono.common.dbhelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrono.common.cache.SHCache;
import com.norrono.common.common.BtLog;
import com.norrono.common.common.GlobalInfo;
import com.norrono.common.dataprovider.DataItemSet;
import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.dataprovider.ICollectData;
import com.norrono.common.dataprovider.TimeObj;
import com.norrono.common.dataprovider.TrendDataMulti;
import com.norrono.common.http.HttpDataParserShanghaiTrend;

import java.util.ArrayList;

public class DBTrendDataMulti extends DataItemSet implements ICollectData{

	private static final String DBG_TAG = "DBTrendDataMulti";
	/**
	 * Fills the caller's TrendDataMulti in place and reports the outcome as a status. A missing
	 * row and a database problem both return DBError, so callers cannot tell them apart.
	 */
	private EStatusType getData(TimeObj timeObj, TrendDataMulti data)
	{
		TrendDataMulti          aTrendData = (TrendDataMulti)data;
		boolean                 isTupleExist = false;
		SHDBHelper shDBHelper = new SHDBHelper(GlobalInfo.getAppContext());
		SQLiteDatabase db = shDBHelper.getReadableDatabase();
		String                  sqlCmdStr = new String();
		Long                    trackID = null;
		
		String ymwd;
		// The key is a four-digit year followed by two-digit month, week and day fields, with zero
		// in every field the tag does not use. For example, a Day key has 00 in the week field,
		// and a Week key has 00 in both the month and day fields.
		switch(timeObj.getTimeTag())
		{
			case Year:
				ymwd = String.format("%04d%02d%02d%02d", timeObj.getYear(), 0, 0, 0);
				break;
			case Month:
				ymwd = String.format("%04d%02d%02d%02d", timeObj.getYear(), timeObj.getMonth(), 0, 0);
				break;
			case Week:
				ymwd = String.format("%04d%02d%02d%02d", timeObj.getYear(), 0, timeObj.getWeek(), 0);
				break;
			case Day:
				ymwd = String.format("%04d%02d%02d%02d", timeObj.getYear(), timeObj.getMonth(), 0, timeObj.getDay());
				break;
			default:
				return EStatusType.UnknowFail;
		}
		
		//Query Trend_multi only
		Cursor cursoTrendMulti;
		// The key is passed as a bound argument instead of being spliced into the SQL text.
		sqlCmdStr = "select * from trend_multi where ymwd=?";
		cursoTrendMulti = db.rawQuery(
										sqlCmdStr, 
										new String[] {ymwd});
		// Only the first matching row is read; any further rows with the same key are ignored.
		if (cursoTrendMulti.moveToNext())
		{
			isTupleExist = true;
			
			//Set trend_multi data items
			trackID        = cursoTrendMulti.getLong(cursoTrendMulti.getColumnIndex("id"));
			long timeCost  = cursoTrendMulti.getLong(cursoTrendMulti.getColumnIndex("exercise_time"));
			double distance = cursoTrendMulti.getDouble(cursoTrendMulti.getColumnIndex("distance"));
			long calorieBurn = cursoTrendMulti.getLong(cursoTrendMulti.getColumnIndex("calorie_burn"));
			float calorieInFat = cursoTrendMulti.getFloat(cursoTrendMulti.getColumnIndex("calorie_fat"));
			int  activity = cursoTrendMulti.getInt(cursoTrendMulti.getColumnIndex("activity"));
			
			((DITimeCost) aTrendData.getDataItem(TrendDataMulti.TrendMultiDataItemType.TimeCost)).setValue(timeCost);
			((DIDistance) aTrendData.getDataItem(TrendDataMulti.TrendMultiDataItemType.Distance)).setValue(distance);
			((DICalorieBurn) aTrendData.getDataItem(TrendDataMulti.TrendMultiDataItemType.CalorieBurn)).setValue(calorieBurn);
			((DICalorieInFat) aTrendData.getDataItem(TrendDataMulti.TrendMultiDataItemType.CalorieInFat)).setValue(calorieInFat);
    		((DIIntObj) aTrendData.getDataItem(TrendDataMulti.TrendMultiDataItemType.Activity)).setValue(activity);
    		
    		//Get trend Data List [exercise time]
    		ArrayList<CommDataLong> timeCostDataList = (ArrayList<CommDataLong>) ((DICommDataListLong) aTrendData.getDataItem(TrendDataMulti.TrendMultiDataItemType.TimeCostDataList)).getValue();
    		// One cursor variable serves both chart queries, and each cursor is closed before the
    		// variable is reused.
    		Cursor                  cursors;
    		sqlCmdStr = "select * from trend_multi_exercise_time_tbs where trend_id=?";
    		cursors =  db.rawQuery(
											sqlCmdStr, 
											new String[] {Long.toString(trackID)});
    		// Rows are appended to the list held by the data item, and the list is not cleared
    		// first.
    		while(cursors.moveToNext())
    		{
    			CommDataLong aDataLog = new CommDataLong();
    			// idx carries each point's position in the chart, so order does not depend on the
    			// order in which rows are returned.
    			aDataLog.m_index = cursors.getInt(cursors.getColumnIndex("idx"));
    			aDataLog.m_value = cursors.getLong(cursors.getColumnIndex("value"));
    			timeCostDataList.add(aDataLog);
    		}
    		cursors.close();
    		
    		//Get trend Data List [distance]
    		ArrayList<CommDataDouble> distanceDataList = (ArrayList<CommDataDouble>) ((DICommDataListDouble) aTrendData.getDataItem(TrendDataMulti.TrendMultiDataItemType.DistanceDataList)).getValue();
    		sqlCmdStr = "select * from trend_multi_distance_tbs where trend_id=?";
    		cursors =  db.rawQuery(
											sqlCmdStr,
											new String[] {Long.toString(trackID)});
    		while(cursors.moveToNext())
    		{
    			CommDataDouble aDataDouble = new CommDataDouble();
    			aDataDouble.m_index = cursors.getInt(cursors.getColumnIndex("idx"));
    			aDataDouble.m_value = cursors.getDouble(cursors.getColumnIndex("value"));
    			distanceDataList.add(aDataDouble);
    		}
    		cursors.close();

		}
		cursoTrendMulti.close();
		
		db.close();
		
		// Success is reported only when the summary row was found; empty chart tables still count
		// as success.
		return (isTupleExist == false) ? EStatusType.DBError : EStatusType.Success;
	}

	@Override
	public EStatusType collectData(Object keyObj, Object data) {
		EStatusType       ret = EStatusType.Success;
		TrendDataMulti    aTrendData = (TrendDataMulti)data;
		
		// Both conditions are needed for a local read; m_isforce is also passed to the cache check
		// and can affect its answer.
		if ((aTrendData.m_isForceSkipLocal == false) &&
			(SHCache.isCached(
									SHCache.CacheType.CacheType_TrendMulti,
									keyObj,
									data,
									aTrendData.m_isforce) == true))
		{
			ret = getData((TimeObj)keyObj, aTrendData);
		}
		else
		{
			// When the local copy cannot be used, only a forced request goes to the network;
			// otherwise EmptyData is returned without any request.
			if (aTrendData.m_isforce == true)
			{
				if (GlobalInfo.isCommonService())
				{
					// The HTTP request is started here, but its result is not written into data by
					// this call.
					GlobalInfo.getCommonService().HttpGetShanghaiTrend((TimeObj)keyObj);
					ret = EStatusType.ActRequestData; 
				}
				else
				{
					ret = EStatusType.CommServiceError;
				}
				
			}
			else
			{
				ret = EStatusType.EmptyData;
			}
		}
		
		return ret;
	}
	
	/**
	 * Inserts one summary row and returns its new row id through id[0], because the return value
	 * is already used for the status.
	 */
	private EStatusType updateData_TrendMulti(
											HttpDataParserShanghaiTrend             dataParser,
											HttpDataParserShanghaiTrend.HttpDPShStatisticMultiObj dataInfo,
											SQLiteDatabase db,
											Long[] id)
	{
		EStatusType ret = EStatusType.Success;
		ContentValues values = new ContentValues();
		int                 year;
		int                 month;
		int                 week;
		int                 day;
		Long
		yyyymmwwdd; 
		
		
		// Any statistic part missing from the response becomes 0, matching the zero fields used
		// when building keys in getData.
		year = (dataParser.m_StatisticYear == null) ? 0 : dataParser.m_StatisticYear.m_year;
		month = (dataParser.m_StatisticMonth == null) ? 0 : dataParser.m_StatisticMonth.m_month;
		week = (dataParser.m_StatisticWeek == null) ? 0 : dataParser.m_StatisticWeek.m_week;
		day = (dataParser.m_StatisticDay == null) ? 0 : dataParser.m_StatisticDay.m_day;
		yyyymmwwdd = DBCommUtility.DBUlToYyyymmdd(year, month, week, day);
		
		values.put("ymwd", yyyymmwwdd);
		values.put("exercise_time", dataInfo.m_trendObj.m_timeCost);
		values.put("distance", dataInfo.m_trendObj.m_distance);
		values.put("calorie_burn", dataInfo.m_trendObj.m_calorie);
		values.put("calorie_fat", dataInfo.m_trendObj.m_calorieInFat);
		values.put("activity", dataInfo.m_trendObj.m_activity);
		
		// SQLiteDatabase.insert returns -1 when the row cannot be written; that is the only case
		// treated as a failure here.
		id[0] = db.insert("trend_multi", null, values);
		if (id[0] == -1)
		{
			BtLog.logD(DBG_TAG, "ret[" + id[0] + "] - trend_multi");
			ret = EStatusType.DBError;
		}
		
		return ret;
	}
	
	@Override
	public EStatusType updateData(Object keyObj, Object data) {
		HttpDataParserShanghaiTrend dataParser = (HttpDataParserShanghaiTrend)data;
		HttpDataParserShanghaiTrend.HttpDPShStatisticTrendBase dataInfo = dataParser.m_trendInfo;
		HttpDataParserShanghaiTrend.HttpDPShStatisticMultiObj multiObj = dataInfo.m_multiObj;
		SHDBHelper shDBHelper = new SHDBHelper(GlobalInfo.getAppContext());
		SQLiteDatabase db = shDBHelper.getWritableDatabase();
		
		try
		{
			// A one-element array lets updateData_TrendMulti hand the generated row id back to
			// this method.
			Long[] trendID = new Long[1];
			trendID[0] =  0l;
			// Each early return still passes through the finally block, so the database handle is
			// closed.
			if (updateData_TrendMulti(dataParser, multiObj, db, trendID) != EStatusType.Success)
			{
				return EStatusType.DBError;
			}
			
			DBTrendDataUtility dBTrendDataUtility = new DBTrendDataUtility();
			if (dBTrendDataUtility.updateChartTableDataLong("trend_multi_exercise_time_tbs", trendID[0], multiObj.m_trendObj.m_timeCostDataList, db) != EStatusType.Success)
			{
				return EStatusType.DBError;
			}
			
			if (dBTrendDataUtility.updateChartTableDataDouble("trend_multi_distance_tbs", trendID[0], multiObj.m_trendObj.m_distanceDataList, db) != EStatusType.Success)
			{
				return EStatusType.DBError;
			}
			
			int                 year;
			int                 month;
			int                 week;
			int                 day;
			TimeObj.TimeTag       timeTag;
			
			
			// These values repeat the derivation in updateData_TrendMulti so that the cache key
			// uses the same parts as the stored row.
			year = (dataParser.m_StatisticYear == null) ? 0 : dataParser.m_StatisticYear.m_year;
			month = (dataParser.m_StatisticMonth == null) ? 0 : dataParser.m_StatisticMonth.m_month;
			week = (dataParser.m_StatisticWeek == null) ? 0 : dataParser.m_StatisticWeek.m_week;
			day = (dataParser.m_StatisticDay == null) ? 0 : dataParser.m_StatisticDay.m_day;
			
			
			// The tag is chosen from which parts are non-zero. Zero month and week mean Year, zero week
			// and day mean Month, and a zero day alone means Week.
			if ((month == 0) && (week == 0))
			{
				timeTag = TimeObj.TimeTag.Year;
			}
			else if ((week == 0) && (day == 0))
			{
				timeTag = TimeObj.TimeTag.Month;
			}
			else if (day == 0)
			{
				timeTag = TimeObj.TimeTag.Week;
			}
			else
			{
				timeTag = TimeObj.TimeTag.Day;
			}
			
			// Example: month 3, week 0 and day 15 fail the Year, Month and Week tests, so the tag
			// is Day. With month 0 and week 0, the tag is Year even if day is non-zero.
			TimeObj tObj = new TimeObj(timeTag, year, month, week, day);
			
			DBCache dbCache = new DBCache();
			// Recording the period here lets later collectData calls for a matching key read the
			// database instead of requesting it again.
			dbCache.insertCacheRecord(SHCache.CacheType.CacheType_TrendMulti, tObj, null, true);
			
		}
		finally
		{
			db.close();
		}
		
		// Success is returned only after the summary row, both chart tables and the cache record
		// have all been written.
		return EStatusType.Success;
	}
}
