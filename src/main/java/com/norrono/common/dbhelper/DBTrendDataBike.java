/*
 * Caches cycling trend statistics in SQLite and serves them back into a TrendDataBike for one
 * year, month, week or day period. collectData decides the source: it reads the database through
 * getData when SHCache reports the period as cached, and otherwise may start an HTTP request and
 * return at once. updateData stores a parsed response: it writes one trend_bikes summary row keyed
 * by period, then per-metric child rows keyed by that row's id, and finally records the period in
 * the cache. Both paths locate a period by a ymwd key built from year, month, week and day, where
 * parts the period does not use are zero.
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
import com.norrono.common.dataprovider.TrendDataBike;
import com.norrono.common.http.HttpDataParserShanghaiTrend;

import java.util.ArrayList;

/**
 * Acts as the ICollectData source for bike trends, reading and writing through its own SHDBHelper
 * connections rather than holding one open between calls.
 */
public class DBTrendDataBike extends DataItemSet implements ICollectData {
	private static final String DBG_TAG = "DBTrendDataBike";

	/**
	 * Fills trendData from the stored summary row for timetag and its per-metric lists; returns
	 * Success when that row exists and DBError when it does not.
	 */
	private EStatusType getData(TimeObj timetag, TrendDataBike trendData) {
    	SHDBHelper sqhelp;
    	SQLiteDatabase db;
    	
    	// Open database
    	sqhelp = new SHDBHelper(GlobalInfo.getAppContext());
    	// A new helper and connection are made on each call; the connection is closed before the
    	// method returns normally.
    	db = sqhelp.getReadableDatabase();
    	
    	// Read trend_bike
    	String cmd = new String();

    	// The key is four year digits followed by two digits each for month, week and day. For
    	// example, a Week tag with week 7 gives the year digits, then "00", "07", "00".
    	String ymmwdd;
    	switch(timetag.getTimeTag()) {
    		case Year:
    			// Year periods keep month, week and day at zero so they cannot collide with month,
    			// week or day keys of the same year.
    			ymmwdd = String.format("%04d%02d%02d%02d", timetag.getYear(), 0, 0, 0);
    			break;
    		case Month:
    			ymmwdd = String.format("%04d%02d%02d%02d", timetag.getYear(), timetag.getMonth(), 0, 0);
    			break;
    		case Week:
    			ymmwdd = String.format("%04d%02d%02d%02d", timetag.getYear(), 0, timetag.getWeek(), 0);
    			break;
    		case Day:
    			// Day periods carry the month but leave the week part at zero, matching the Day
    			// case that updateData derives when week is zero and day is not.
    			ymmwdd = String.format("%04d%02d%02d%02d", timetag.getYear(), timetag.getMonth(), 0, timetag.getDay());
    			break;
    		// Any other tag returns before a query is run.
    		default :
        		return EStatusType.UnknowFail;
    	}
    	
    	boolean isTupleExist = false;
    	cmd = "select * from trend_bikes where ymwd=?";
    	
		Cursor csr_trend_bikes;
		// The key is bound as a string parameter rather than built into the SQL text.
		csr_trend_bikes = db.rawQuery(cmd, new String[]{ymmwdd});
		long trend_id = -1;

		Cursor csr;
		// Only the first matching row is read; updateData deletes any row with the same key before
		// inserting, so at most one is expected.
		if(csr_trend_bikes.moveToNext()) {
			isTupleExist = true;
	    	// The summary row's id links it to every child table queried below through their
	    	// trend_id column.
	    	trend_id = csr_trend_bikes.getLong(csr_trend_bikes.getColumnIndex("id"));
	    	
			long trendRideTime = csr_trend_bikes.getLong(csr_trend_bikes.getColumnIndex("ride_time"));
			double trendDistance = csr_trend_bikes.getDouble(csr_trend_bikes.getColumnIndex("distance"));
			float trendAvgSpeed = csr_trend_bikes.getFloat(csr_trend_bikes.getColumnIndex("avg_speed"));
			int trendAvgCadence = csr_trend_bikes.getInt(csr_trend_bikes.getColumnIndex("avg_cadence"));
			int trendAvgHr = csr_trend_bikes.getInt(csr_trend_bikes.getColumnIndex("avg_hr"));
			long trendCalorie = csr_trend_bikes.getLong(csr_trend_bikes.getColumnIndex("calorie_burn"));
			float trendCalorieFat = csr_trend_bikes.getFloat(csr_trend_bikes.getColumnIndex("calorie_fat"));
			float trendUphillDistance = csr_trend_bikes.getFloat(csr_trend_bikes.getColumnIndex("uphill_distance"));
			float trendAltitude = csr_trend_bikes.getFloat(csr_trend_bikes.getColumnIndex("altitude"));
			float trendAvgPower = csr_trend_bikes.getFloat(csr_trend_bikes.getColumnIndex("avg_power"));
			int trendActivity = csr_trend_bikes.getInt(csr_trend_bikes.getColumnIndex("activity"));

			// Each getDataItem result is cast to the concrete item type for that slot; a slot
			// holding another type would throw ClassCastException here.
			DataItemSet.DITimeCost diTimeCost = (DataItemSet.DITimeCost) trendData.getDataItem(TrendDataBike.TrendBikeDataItemType.TimeCost);
			diTimeCost.setValue(trendRideTime);
			DataItemSet.DIDistance diDistance = (DataItemSet.DIDistance) trendData.getDataItem(TrendDataBike.TrendBikeDataItemType.Distance);
			diDistance.setValue(trendDistance);
			DataItemSet.DIAverageSpeed diAverageSpeed = (DataItemSet.DIAverageSpeed) trendData.getDataItem(TrendDataBike.TrendBikeDataItemType.AverageSpeed);
			diAverageSpeed.setValue(trendAvgSpeed);
			DataItemSet.DIAverageCadence diAverageCadence = (DataItemSet.DIAverageCadence) trendData.getDataItem(TrendDataBike.TrendBikeDataItemType.AverageCadence);
			diAverageCadence.setValue(trendAvgCadence);
			DataItemSet.DIAverageHR diAverageHR = (DataItemSet.DIAverageHR) trendData.getDataItem(TrendDataBike.TrendBikeDataItemType.AverageHR);
			diAverageHR.setValue(trendAvgHr);
			DataItemSet.DICalorieBurn diCalorieBurn = (DataItemSet.DICalorieBurn) trendData.getDataItem(TrendDataBike.TrendBikeDataItemType.CalorieBurn);
			diCalorieBurn.setValue(trendCalorie);
			DataItemSet.DICalorieInFat diCalorieInFat = (DataItemSet.DICalorieInFat) trendData.getDataItem(TrendDataBike.TrendBikeDataItemType.CalorieInFat);
			diCalorieInFat.setValue(trendCalorieFat);
			DataItemSet.DIUphillDistance diUphillDistance = (DataItemSet.DIUphillDistance) trendData.getDataItem(TrendDataBike.TrendBikeDataItemType.UphillDistance);
			diUphillDistance.setValue(trendUphillDistance);
			DataItemSet.DIAltitudeGain diAltitudeGain = (DataItemSet.DIAltitudeGain) trendData.getDataItem(TrendDataBike.TrendBikeDataItemType.AltitudeGain);
			diAltitudeGain.setValue(trendAltitude);
			DataItemSet.DIAveragePower diAveragePower = (DataItemSet.DIAveragePower) trendData.getDataItem(TrendDataBike.TrendBikeDataItemType.AveragePower);
			diAveragePower.setValue(trendAvgPower);
			DataItemSet.DIIntObj diActivity = (DataItemSet.DIIntObj) trendData.getDataItem(TrendDataBike.TrendBikeDataItemType.Activity);
			diActivity.setValue(trendActivity);
			
			// Each child table holds one chart series as idx/value rows. Rows are appended to the
			// list object the item already holds, in cursor order, and nothing here clears it
			// first.
			@SuppressWarnings("unchecked")
			ArrayList<DataItemSet.CommDataLong> arList = (ArrayList<DataItemSet.CommDataLong>)((DataItemSet.DICommDataListLong)trendData.getDataItem(TrendDataBike.TrendBikeDataItemType.TimeCostDataList)).getValue();
			// Each child cursor is closed before csr is reused for the next table.
			cmd = "select * from trend_bike_ride_time_tbs where trend_id=?";
			csr = db.rawQuery(cmd, new String[]{Long.toString(trend_id)});
			while(csr.moveToNext()) {
				DataItemSet.CommDataLong dataLog = new DataItemSet.CommDataLong();
				dataLog.m_index = csr.getInt(csr.getColumnIndex("idx"));
				dataLog.m_value = csr.getLong(csr.getColumnIndex("value"));
				arList.add(dataLog);
			}
			csr.close();

			@SuppressWarnings("unchecked")
			ArrayList<DataItemSet.CommDataDouble> arList2 = (ArrayList<DataItemSet.CommDataDouble>)((DataItemSet.DICommDataListDouble)trendData.getDataItem(TrendDataBike.TrendBikeDataItemType.DistanceDataList)).getValue();
			cmd = "select * from trend_bike_distance_tbs where trend_id=?";
			csr = db.rawQuery(cmd, new String[]{Long.toString(trend_id)});
			while(csr.moveToNext()) {
				DataItemSet.CommDataDouble dataLog = new DataItemSet.CommDataDouble();
				dataLog.m_index = csr.getInt(csr.getColumnIndex("idx"));
				dataLog.m_value = csr.getDouble(csr.getColumnIndex("value"));
				arList2.add(dataLog);
			}
			csr.close();

			@SuppressWarnings("unchecked")
			ArrayList<DataItemSet.CommDataLong> arList3 = (ArrayList<DataItemSet.CommDataLong>)((DataItemSet.DICommDataListLong)trendData.getDataItem(TrendDataBike.TrendBikeDataItemType.CalorieBurnDataList)).getValue();
			cmd = "select * from trend_bike_calorie_burn_tbs where trend_id=?";
			csr = db.rawQuery(cmd, new String[]{Long.toString(trend_id)});
			while(csr.moveToNext()) {
				DataItemSet.CommDataLong dataLog = new DataItemSet.CommDataLong();
				dataLog.m_index = csr.getInt(csr.getColumnIndex("idx"));
				dataLog.m_value = csr.getLong(csr.getColumnIndex("value"));
				arList3.add(dataLog);
			}
			csr.close();
			
			@SuppressWarnings("unchecked")
			ArrayList<DataItemSet.CommDataFloat> arList4 = (ArrayList<DataItemSet.CommDataFloat>)((DataItemSet.DICommDataListFloat)trendData.getDataItem(TrendDataBike.TrendBikeDataItemType.CalorieInFatDataList)).getValue();
			cmd = "select * from trend_bike_calorie_fat_tbs where trend_id=?";
			csr = db.rawQuery(cmd, new String[]{Long.toString(trend_id)});
			while(csr.moveToNext()) {
				DataItemSet.CommDataFloat dataLog = new DataItemSet.CommDataFloat();
				dataLog.m_index = csr.getInt(csr.getColumnIndex("idx"));
				dataLog.m_value = csr.getFloat(csr.getColumnIndex("value"));
				arList4.add(dataLog);
			}
			csr.close();
			
			@SuppressWarnings("unchecked")
			ArrayList<DataItemSet.CommDataInt> arList5 = (ArrayList<DataItemSet.CommDataInt>)((DataItemSet.DICommDataListInt)trendData.getDataItem(TrendDataBike.TrendBikeDataItemType.AverageHRDataList)).getValue();
			cmd = "select * from trend_bike_avg_hr_tbs where trend_id=?";
			csr = db.rawQuery(cmd, new String[]{Long.toString(trend_id)});
			while(csr.moveToNext()) {
				DataItemSet.CommDataInt dataLog = new DataItemSet.CommDataInt();
				dataLog.m_index = csr.getInt(csr.getColumnIndex("idx"));
				dataLog.m_value = csr.getInt(csr.getColumnIndex("value"));
				arList5.add(dataLog);
			}
			csr.close();

			@SuppressWarnings("unchecked")
			ArrayList<DataItemSet.CommDataFloat> arList6 = (ArrayList<DataItemSet.CommDataFloat>)((DataItemSet.DICommDataListFloat)trendData.getDataItem(TrendDataBike.TrendBikeDataItemType.AverageSpeedDataList)).getValue();
			cmd = "select * from trend_bike_avg_speed_tbs where trend_id=?";
			csr = db.rawQuery(cmd, new String[]{Long.toString(trend_id)});
			while(csr.moveToNext()) {
				DataItemSet.CommDataFloat dataLog = new DataItemSet.CommDataFloat();
				dataLog.m_index = csr.getInt(csr.getColumnIndex("idx"));
				dataLog.m_value = csr.getFloat(csr.getColumnIndex("value"));
				arList6.add(dataLog);
			}
			csr.close();

			@SuppressWarnings("unchecked")
			ArrayList<DataItemSet.CommDataFloat> arList7 = (ArrayList<DataItemSet.CommDataFloat>)((DataItemSet.DICommDataListFloat)trendData.getDataItem(TrendDataBike.TrendBikeDataItemType.AveragePowerDataList)).getValue();
			cmd = "select * from trend_bike_avg_power_tbs where trend_id=?";
			csr = db.rawQuery(cmd, new String[]{Long.toString(trend_id)});
			while(csr.moveToNext()) {
				DataItemSet.CommDataFloat dataLog = new DataItemSet.CommDataFloat();
				dataLog.m_index = csr.getInt(csr.getColumnIndex("idx"));
				dataLog.m_value = csr.getFloat(csr.getColumnIndex("value"));
				arList7.add(dataLog);
			}
			csr.close();

			@SuppressWarnings("unchecked")
			ArrayList<DataItemSet.CommDataFloat> arList8 = (ArrayList<DataItemSet.CommDataFloat>)((DataItemSet.DICommDataListFloat)trendData.getDataItem(TrendDataBike.TrendBikeDataItemType.UphillDistanceDataList)).getValue();
			cmd = "select * from trend_bike_uphill_distance_tbs where trend_id=?";
			csr = db.rawQuery(cmd, new String[]{Long.toString(trend_id)});
			while(csr.moveToNext()) {
				DataItemSet.CommDataFloat dataLog = new DataItemSet.CommDataFloat();
				dataLog.m_index = csr.getInt(csr.getColumnIndex("idx"));
				dataLog.m_value = csr.getFloat(csr.getColumnIndex("value"));
				arList8.add(dataLog);
			}
			csr.close();

			@SuppressWarnings("unchecked")
			ArrayList<DataItemSet.CommDataInt> arList9 = (ArrayList<DataItemSet.CommDataInt>)((DataItemSet.DICommDataListInt)trendData.getDataItem(TrendDataBike.TrendBikeDataItemType.AltitudeGainDataList)).getValue();
			cmd = "select * from trend_bike_altitude_tbs where trend_id=?";
			csr = db.rawQuery(cmd, new String[]{Long.toString(trend_id)});
			while(csr.moveToNext()) {
				DataItemSet.CommDataInt dataLog = new DataItemSet.CommDataInt();
				dataLog.m_index = csr.getInt(csr.getColumnIndex("idx"));
				dataLog.m_value = csr.getInt(csr.getColumnIndex("value"));
				arList9.add(dataLog);
			}
			csr.close();

			@SuppressWarnings("unchecked")
			ArrayList<DataItemSet.CommDataInt> arList10 = (ArrayList<DataItemSet.CommDataInt>)((DataItemSet.DICommDataListInt)trendData.getDataItem(TrendDataBike.TrendBikeDataItemType.AverageCadenceDataList)).getValue();
			cmd = "select * from trend_bike_avg_cadence_tbs where trend_id=?";
			csr = db.rawQuery(cmd, new String[]{Long.toString(trend_id)});
			while(csr.moveToNext()) {
				DataItemSet.CommDataInt dataLog = new DataItemSet.CommDataInt();
				dataLog.m_index = csr.getInt(csr.getColumnIndex("idx"));
				dataLog.m_value = csr.getInt(csr.getColumnIndex("value"));
				arList10.add(dataLog);
			}
			csr.close();
			
		} 
		// Closed whether or not a summary row was found.
		csr_trend_bikes.close();
    	
    	db.close();
    	
    	// A missing summary row is reported as DBError, not EmptyData, even though the query
    	// itself succeeded.
    	return (isTupleExist == false) ? EStatusType.DBError : EStatusType.Success; 
	}
	
	/**
	 * obj is expected to be a TimeObj and data a TrendDataBike; other types throw
	 * ClassCastException at the casts.
	 */
	@Override
	public EStatusType collectData(Object obj, Object data) {
    	// m_isForceSkipLocal bypasses the local database entirely, even when the period is cached.
    	if(((TrendDataBike)data).m_isForceSkipLocal == false) {
        	SHCache.CacheType chType = SHCache.CacheType.CacheType_TrendBike ;
        	// The m_isforce flag is passed to the cache check as well, so it can influence whether
        	// the period counts as cached.
        	boolean isCached = SHCache.isCached(chType, obj, data, ((TrendDataBike)data).m_isforce);
        	if(isCached) {
        		// A cache hit still returns DBError from getData if the summary row is absent.
        		return getData((TimeObj) obj, (TrendDataBike)data);
        	}
    	}
		
    	// Without m_isforce, a cache miss ends here with EmptyData and no network request is made.
    	if(((TrendDataBike)data).m_isforce == false) {
    		return EStatusType.EmptyData;
    	}
		
    	if(!GlobalInfo.isCommonService()) {
    		return EStatusType.CommServiceError;
    	}
    	
    	// Make HTTP request
    	GlobalInfo.getCommonService().HttpGetShanghaiTrend((TimeObj)obj);
    	
    	// ActRequestData tells the caller that data was requested rather than returned.
    	return EStatusType.ActRequestData;
	}
	
    /**
     * Replaces the summary row for the parser's period and returns its new row id through id[0], a
     * one-element array used as an out-parameter.
     */
    private EStatusType updateData_TrendBikes(HttpDataParserShanghaiTrend dataParser, HttpDataParserShanghaiTrend.HttpDPShStatisticBikeObj dataInfo, SQLiteDatabase db, Long[] id) {
    	ContentValues values;
    	values = new ContentValues();
    	
		// A missing year, month, week or day section in the parser counts as zero, which is how
		// the unused key parts stay zero.
		int year = (dataParser.m_StatisticYear == null)? 0 : dataParser.m_StatisticYear.m_year;
		int month = (dataParser.m_StatisticMonth == null)? 0 : dataParser.m_StatisticMonth.m_month;
		int week = (dataParser.m_StatisticWeek == null)? 0 : dataParser.m_StatisticWeek.m_week;
		int day = (dataParser.m_StatisticDay == null)? 0 : dataParser.m_StatisticDay.m_day;
		Long ymmwdd = DBCommUtility.DBUlToYyyymmdd(year, month, week, day);
    	values.put("ymwd", ymmwdd);
    	values.put("ride_time", dataInfo.m_trendObj.m_timeCost);
    	values.put("distance", dataInfo.m_trendObj.m_distance);
    	values.put("avg_speed", dataInfo.m_trendObj.m_averageSpeed);
    	values.put("avg_cadence", dataInfo.m_trendObj.m_averageCadence);
    	values.put("avg_hr", dataInfo.m_trendObj.m_averageHR);
    	values.put("calorie_burn", dataInfo.m_trendObj.m_calorie);
    	values.put("calorie_fat", dataInfo.m_trendObj.m_calorieInFat);
    	values.put("uphill_distance", dataInfo.m_trendObj.m_uphillDistance);
    	values.put("altitude", dataInfo.m_trendObj.m_altitude);
    	values.put("avg_power", dataInfo.m_trendObj.m_averagePower);
    	values.put("activity", dataInfo.m_trendObj.m_activity);

    	// Deleting by key first keeps a single summary row per period. Child rows that reference
    	// the old id are not touched here.
    	db.delete("trend_bikes", "ymwd=?", new String[]{Long.toString(ymmwdd)});
    	// SQLiteDatabase.insert returns -1 on failure, which is logged and mapped to DBError; on
    	// success the new row id becomes the trend_id for the child tables.
    	id[0] = db.insert("trend_bikes", null, values);
    	if (id[0] == -1) {
			BtLog.logD(DBG_TAG, "ret["+id[0]+"] - trend_bikes"); 
  			return EStatusType.DBError;
    	}
    	
    	return EStatusType.Success;
    }

    /**
     * reqData is not used; data must be an HttpDataParserShanghaiTrend whose m_trendInfo and
     * m_bikeObj are non-null, or the lines below throw.
     */
    @Override
	public EStatusType updateData(Object reqData, Object data) {
		HttpDataParserShanghaiTrend dataParser = (HttpDataParserShanghaiTrend)data;
		HttpDataParserShanghaiTrend.HttpDPShStatisticTrendBase dataInfo = dataParser.m_trendInfo;
		HttpDataParserShanghaiTrend.HttpDPShStatisticBikeObj dataInfo1 = dataInfo.m_bikeObj;
		EStatusType ret = EStatusType.Success;
		// Holds the summary row id; it starts at 0 and is overwritten by updateData_TrendBikes
		// before any child table is written.
		Long trendBikesID[] = new Long[1];
		trendBikesID[0] = 0L;
    	SHDBHelper sqhelp;
    	SQLiteDatabase db;

    	// Open database
    	sqhelp = new SHDBHelper(GlobalInfo.getAppContext());
    	// A writable connection is shared by all writes below and closed in the finally block on
    	// every return path.
    	db = sqhelp.getWritableDatabase();

    	try {
		// Steps run in order and stop at the first failure with DBError. No transaction is opened
		// here, so rows already written stay in place when a later step fails.
		ret = updateData_TrendBikes(dataParser, dataInfo1, db, trendBikesID);
		if(ret != EStatusType.Success) {
			ret = EStatusType.DBError;
			return ret;
		}
		
		DBTrendDataUtility dbTrendDataUtility = new DBTrendDataUtility();
		// Each call writes one metric's list into its child table under the new trend_id; the
		// Long, Double, Float and Integer variants match the element type of each list.
		ret = dbTrendDataUtility.updateChartTableDataLong("trend_bike_ride_time_tbs", trendBikesID[0], dataInfo1.m_trendObj.m_timeCostDataList, db);
		if(ret != EStatusType.Success) {
			ret = EStatusType.DBError;
			return ret;
		}
		
		ret = dbTrendDataUtility.updateChartTableDataDouble("trend_bike_distance_tbs", trendBikesID[0], dataInfo1.m_trendObj.m_distanceDataList, db);
		if(ret != EStatusType.Success) {
			ret = EStatusType.DBError;
			return ret;
		}
		
		ret = dbTrendDataUtility.updateChartTableDataFloat("trend_bike_avg_speed_tbs", trendBikesID[0], dataInfo1.m_trendObj.m_averageSpeedDataList, db);
		if(ret != EStatusType.Success) {
			ret = EStatusType.DBError;
			return ret;
		}

		ret = dbTrendDataUtility.updateChartTableDataInteger("trend_bike_avg_cadence_tbs", trendBikesID[0], dataInfo1.m_trendObj.m_averageCadenceDataList, db);
		if(ret != EStatusType.Success) {
			ret = EStatusType.DBError;
			return ret;
		}

		ret = dbTrendDataUtility.updateChartTableDataInteger("trend_bike_avg_hr_tbs", trendBikesID[0], dataInfo1.m_trendObj.m_averageHRDataList, db);
		if(ret != EStatusType.Success) {
			ret = EStatusType.DBError;
			return ret;
		}

		ret = dbTrendDataUtility.updateChartTableDataLong("trend_bike_calorie_burn_tbs", trendBikesID[0], dataInfo1.m_trendObj.m_calorieDataList, db);
		if(ret != EStatusType.Success) {
			ret = EStatusType.DBError;
			return ret;
		}

		ret = dbTrendDataUtility.updateChartTableDataFloat("trend_bike_calorie_fat_tbs", trendBikesID[0], dataInfo1.m_trendObj.m_calorieInFatDataList, db);
		if(ret != EStatusType.Success) {
			ret = EStatusType.DBError;
			return ret;
		}

		ret = dbTrendDataUtility.updateChartTableDataFloat("trend_bike_uphill_distance_tbs", trendBikesID[0], dataInfo1.m_trendObj.m_uphillDistanceDataList, db);
		if(ret != EStatusType.Success) {
			ret = EStatusType.DBError;
			return ret;
		}

		// Altitude values are written here with the float variant.
		ret = dbTrendDataUtility.updateChartTableDataFloat("trend_bike_altitude_tbs", trendBikesID[0], dataInfo1.m_trendObj.m_altitudeDataList, db);
		if(ret != EStatusType.Success) {
			ret = EStatusType.DBError;
			return ret;
		}

		ret = dbTrendDataUtility.updateChartTableDataFloat("trend_bike_avg_power_tbs", trendBikesID[0], dataInfo1.m_trendObj.m_averagePowerDataList, db);
		if(ret != EStatusType.Success) {
			ret = EStatusType.DBError;
			return ret;
		}

		// These zero defaults match the ones used for the ymwd key, so the cache entry and the
		// stored row describe the same period.
		int year = (dataParser.m_StatisticYear == null)? 0 : dataParser.m_StatisticYear.m_year;
		int month = (dataParser.m_StatisticMonth == null)? 0 : dataParser.m_StatisticMonth.m_month;
		int week = (dataParser.m_StatisticWeek == null)? 0 : dataParser.m_StatisticWeek.m_week;
		int day = (dataParser.m_StatisticDay == null)? 0 : dataParser.m_StatisticDay.m_day;
		SHCache.CacheType chType = SHCache.CacheType.CacheType_TrendBike;
		// The granularity comes from which parts are zero. For example, month 3, week 0, day 0
		// gives Month; month 0, week 5, day 0 gives Week; month 3, week 0, day 14 gives Day; month
		// 0 and week 0 give Year whatever the day.
		TimeObj.TimeTag timeTag = ((month==0 && week==0) ? TimeObj.TimeTag.Year : (((week==0 && day==0) ? TimeObj.TimeTag.Month : ((day==0) ? TimeObj.TimeTag.Week : TimeObj.TimeTag.Day))));
    	TimeObj timeObj = new TimeObj(timeTag, year, month, week, day);
    	DBCache dbCache = new DBCache();
    	// The cache record is inserted only after every table write succeeded, so a later
    	// collectData cache hit follows a complete update.
    	dbCache.insertCacheRecord(chType, timeObj, null, true);
    	} finally {
		// Runs on every exit from the try block, including each early DBError return.
		db.close();
    	}

		return EStatusType.Success;
	}
}
