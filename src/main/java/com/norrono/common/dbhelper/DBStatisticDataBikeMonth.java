/*
 * Reads and writes one month of bike statistics in the local SQLite database, converting between
 * database rows and a StatisticDataBike item set. collectData either fills the caller's object
 * from the database, through getData, or asks the common service to fetch the month from the
 * server. updateData takes a parsed server response, deletes any stored month with the same ymwd
 * key and rebuilds it with the updateData_* steps in a fixed order, passing row and table ids
 * between them through a shared Long array. addNewGoal links one goal to the month of its start
 * date and creates a zero-filled month row first if none exists.
 */
package com.norrono.common.dbhelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrono.common.cache.SHCache;
import com.norrono.common.common.BtLog;
import com.norrono.common.common.CommonLib;
import com.norrono.common.common.GlobalInfo;
import com.norrono.common.dataprovider.DataItemSet;
import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.dataprovider.ICollectData;
import com.norrono.common.dataprovider.StatisticDataBike;
import com.norrono.common.dataprovider.TimeObj;
import com.norrono.common.http.HttpDataParserShanghaiCommObj;
import com.norrono.common.http.HttpDataParserShanghaiStatistic;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Each method opens its own SQLiteDatabase through SHDBHelper, or uses the one passed in, so the
 * class keeps no state between calls beyond the log tag.
 */
public class DBStatisticDataBikeMonth extends DataItemSet implements ICollectData {
	private static final String DBG_TAG = "DBStatisticDataBikeMonth";
	
	/**
	 * Reads the goal target column chosen by target_type from a cursor already on a goal_bikes
	 * row. Types 0, 1, 2, 4 and 5 each map to one column, and any other value, such as 3, returns
	 * 0. Integer columns are widened to double.
	 */
	private double getGoalTargetValueByActiveType(int target_type, Cursor cursorGoalBike) {
		double ret = 0;
		
		switch(target_type) {
			case 0:
				ret = cursorGoalBike.getDouble(cursorGoalBike.getColumnIndex("distance"));
				break;
			case 1:
				ret = cursorGoalBike.getLong(cursorGoalBike.getColumnIndex("calorie_burn"));
				break;
			case 2:
				ret = cursorGoalBike.getLong(cursorGoalBike.getColumnIndex("ride_time"));
				break;
			case 4:
				ret = cursorGoalBike.getFloat(cursorGoalBike.getColumnIndex("avg_speed"));
				break;
			case 5:
				ret = cursorGoalBike.getFloat(cursorGoalBike.getColumnIndex("avg_hr"));
				break;
		}
		
		return ret;
	}
	
	/**
	 * Fills data from the statistic_bike_months row whose ymwd key matches tObj, then rebuilds its
	 * track list, goal list and the four per-metric value lists from the linked tables. It returns
	 * Success only when the month row exists; otherwise data is left untouched and DBError is
	 * returned.
	 */
	private EStatusType getData(TimeObj tObj, StatisticDataBike data) {
		EStatusType status = EStatusType.DBError;
		SHDBHelper mHelper = new SHDBHelper(GlobalInfo.getAppContext());
		SQLiteDatabase db = mHelper.getReadableDatabase();
		// Set only when the month row is found, and it alone decides the returned status, since
		// the nested queries do not report failure.
		boolean bNoError = false;

		//statistic_bike_months
		String ymwd = String.format("%04d%02d%02d%02d", tObj.getYear(), tObj.getMonth(), 0, tObj.getDay());
		// The key is built as a zero-padded four-digit year, two-digit month, a fixed "00" slot
		// and a two-digit day, giving a ten-character string that is bound as the query parameter.
		String sqlCmdStr = "select * from statistic_bike_months where ymwd=?";
		Cursor cursorStatisticBikeMonths = db.rawQuery(sqlCmdStr, new String[] { ymwd });
		// Only the first matching row is used; any further rows with the same ymwd are ignored.
		if(cursorStatisticBikeMonths.moveToNext()){
			bNoError = true;

			//Fetch information of statistic_bike_months
			long monthID = cursorStatisticBikeMonths.getLong(cursorStatisticBikeMonths.getColumnIndex("id"));
			double distance = cursorStatisticBikeMonths.getDouble(cursorStatisticBikeMonths.getColumnIndex("distance"));
			long timeCost = cursorStatisticBikeMonths.getLong(cursorStatisticBikeMonths.getColumnIndex("ride_time"));
			long carlorieBurn = cursorStatisticBikeMonths.getLong(cursorStatisticBikeMonths.getColumnIndex("calorie_burn"));
			float calorieInFat = cursorStatisticBikeMonths.getFloat(cursorStatisticBikeMonths.getColumnIndex("calorie_fat"));
			float averageSpeed = cursorStatisticBikeMonths.getFloat(cursorStatisticBikeMonths.getColumnIndex("avg_speed"));
			int averageCadence = cursorStatisticBikeMonths.getInt(cursorStatisticBikeMonths.getColumnIndex("avg_cadence"));
			float uphillDistance = cursorStatisticBikeMonths.getFloat(cursorStatisticBikeMonths.getColumnIndex("uphill_distance"));
			int averageHR = cursorStatisticBikeMonths.getInt(cursorStatisticBikeMonths.getColumnIndex("avg_hr"));
			float averagePower = cursorStatisticBikeMonths.getFloat(cursorStatisticBikeMonths.getColumnIndex("avg_power"));
			float altitudeGain = cursorStatisticBikeMonths.getFloat(cursorStatisticBikeMonths.getColumnIndex("attitude_gain"));
			
			// These four ids are group keys, each shared by all rows of one per-metric value table
			// for this month, not row ids.
			long averageSpeedID = cursorStatisticBikeMonths.getLong(cursorStatisticBikeMonths.getColumnIndex("avg_speed_tb_id"));
			long averageHRID = cursorStatisticBikeMonths.getLong(cursorStatisticBikeMonths.getColumnIndex("avg_hr_tb_id"));
			long averagePowerID = cursorStatisticBikeMonths.getLong(cursorStatisticBikeMonths.getColumnIndex("avg_power_tb_id"));
			long altitudeGainID = cursorStatisticBikeMonths.getLong(cursorStatisticBikeMonths.getColumnIndex("alt_gain_tb_id"));
			
			//Set information of statistic_bike_months
			DIDistance disDistance = (DIDistance)data.getDataItem(StatisticDataBike.BikeDataItemType.Distance);
			disDistance.setValue(distance);

			DITimeCost disTimeCost = (DITimeCost)data.getDataItem(StatisticDataBike.BikeDataItemType.TimeCost);
			disTimeCost.setValue(timeCost);
			
			DICalorieBurn disCalorieBurn = (DICalorieBurn)data.getDataItem(StatisticDataBike.BikeDataItemType.CalorieBurn);
			disCalorieBurn.setValue(carlorieBurn);
			
			DICalorieInFat disCalorieInFat = (DICalorieInFat)data.getDataItem(StatisticDataBike.BikeDataItemType.CalorieInFat);
			disCalorieInFat.setValue(calorieInFat);
			
			DIAverageCadence disAverageCadence = (DIAverageCadence)data.getDataItem(StatisticDataBike.BikeDataItemType.AverageCadence);
			disAverageCadence.setValue(averageCadence);
			
			DIUphillDistance disUphillDistance = (DIUphillDistance)data.getDataItem(StatisticDataBike.BikeDataItemType.UphillDistance);
			disUphillDistance.setValue(uphillDistance);
			
			DIAverageSpeed disAverageSpeed = (DIAverageSpeed)data.getDataItem(StatisticDataBike.BikeDataItemType.AverageSpeed);
			disAverageSpeed.setValue(averageSpeed);

			DIAverageHR disAverageHR = (DIAverageHR)data.getDataItem(StatisticDataBike.BikeDataItemType.AverageHR);
			disAverageHR.setValue(averageHR);
			
			DIAveragePower disAveragePower = (DIAveragePower)data.getDataItem(StatisticDataBike.BikeDataItemType.AveragePower);
			disAveragePower.setValue(averagePower);
			
			DIAltitudeGain disAltitudeGain = (DIAltitudeGain)data.getDataItem(StatisticDataBike.BikeDataItemType.AltitudeGain);
			disAltitudeGain.setValue(altitudeGain);

			DIItemID disAverageSpeedID = (DIItemID)data.getDataItem(StatisticDataBike.BikeDataItemType.AverageSpeedID);
			disAverageSpeedID.setValue(averageSpeedID);
			
			DIItemID disAverageHRID = (DIItemID)data.getDataItem(StatisticDataBike.BikeDataItemType.AverageHRID);
			disAverageHRID.setValue(averageHRID);
			
			DIItemID disAveragePowerID = (DIItemID)data.getDataItem(StatisticDataBike.BikeDataItemType.AveragePowerID);
			disAveragePowerID.setValue(averagePowerID);
			
			DIItemID disAltitudeGainID = (DIItemID)data.getDataItem(StatisticDataBike.BikeDataItemType.AltitudeGainID);
			disAltitudeGainID.setValue(altitudeGainID);

			//Reset the object of /bike/months/tracks/
			DataItemSet.DITimesList timeList = (DataItemSet.DITimesList)data.getDataItem(StatisticDataBike.BikeDataItemType.TimesList);
			// The lists are cleared before being refilled so a reused StatisticDataBike does not
			// keep tracks or goals from an earlier read.
			timeList.getValue().clear();

			//Reset the object of /bike/months/goals/
			DataItemSet.DIGoalsList goalList = (DataItemSet.DIGoalsList)data.getDataItem(StatisticDataBike.BikeDataItemType.GoalsList);
			goalList.getValue().clear();
			
			//statistic_bike_months_tracks
			sqlCmdStr = "select * from statistic_bike_months_tracks where month_id=?";
			// Link rows join the month's own id to track ids; track details are then looked up one
			// by one in bike_tracks.
			Cursor cursorStatisticBikeMonthsTracks = db.rawQuery(sqlCmdStr, new String[] { Long.toString(monthID) });
			// Counts link rows, not tracks found, so a link whose track_id has no bike_tracks row
			// still adds one to TimesCount but no entry to the list.
			int trackCount = 0;
			while(cursorStatisticBikeMonthsTracks.moveToNext()) {
				trackCount += 1;
				
				long trackID = cursorStatisticBikeMonthsTracks.getLong(cursorStatisticBikeMonthsTracks.getColumnIndex("track_id"));
				
				//Set information of statistic_bike_months_tracks
				//bike_tracks
				sqlCmdStr = "select * from bike_tracks where track_id=?";
				Cursor cursorBikeTracks = db.rawQuery(sqlCmdStr, new String[] { Long.toString(trackID) });
				if(cursorBikeTracks.moveToNext()) {
					DataItemSet.TimesCount trackListData = new DataItemSet.TimesCount();
					
					trackListData.m_ID = trackID;
					trackListData.m_distance = cursorBikeTracks.getDouble(cursorBikeTracks.getColumnIndex("distance"));
					trackListData.m_name = cursorBikeTracks.getString(cursorBikeTracks.getColumnIndex("name"));
					trackListData.m_time = cursorBikeTracks.getLong(cursorBikeTracks.getColumnIndex("ride_time"));
					// record_time holds epoch milliseconds, stored as 0 when the source date was
					// missing, which gives the epoch start here.
					trackListData.m_date = new Date(cursorBikeTracks.getLong(cursorBikeTracks.getColumnIndex("record_time")));
					trackListData.m_photoID = cursorBikeTracks.getString(cursorBikeTracks.getColumnIndex("photo_id"));

					// The list is fetched again from data, which is the same item cleared above,
					// so entries accumulate in link-row order.
					List<DataItemSet.TimesCount> listDatas = ((DITimesList)data.getDataItem(StatisticDataBike.BikeDataItemType.TimesList)).getValue();
					listDatas.add(trackListData);
				}
				cursorBikeTracks.close();
			}
			cursorStatisticBikeMonthsTracks.close();

			DITimesCount timeCount = (DITimesCount)data.getDataItem(StatisticDataBike.BikeDataItemType.TimesCount);
			timeCount.setValue(trackCount);
			
			//statistic_bike_months_goals
			sqlCmdStr = "select * from statistic_bike_months_goals where month_id=?";
			Cursor cursorStatisticBikeMonthsGoals = db.rawQuery(sqlCmdStr, new String[] { Long.toString(monthID) });
			// As with tracks, goalCount counts link rows, so it can exceed the number of GoalInfo
			// entries added when a goal_bikes row is missing.
			int goalCount = 0;
			while(cursorStatisticBikeMonthsGoals.moveToNext()) {
				goalCount += 1;
				
				long goalID = cursorStatisticBikeMonthsGoals.getLong(cursorStatisticBikeMonthsGoals.getColumnIndex("goal_id"));
				
				//Set information of statistic_bike_months_goals
				//goal_bikes
				sqlCmdStr = "select * from goal_bikes where goal_id=?";
				Cursor cursorGoalBike = db.rawQuery(sqlCmdStr, new String[] { Long.toString(goalID) });
				// Only the first goal_bikes row for a goal_id is read.
				if(cursorGoalBike.moveToNext()) {
					DataItemSet.GoalInfo goalListData = new DataItemSet.GoalInfo();
					
					goalListData.m_ID = goalID;
					goalListData.m_goalType = cursorGoalBike.getInt(cursorGoalBike.getColumnIndex("active_type"));
					goalListData.m_name = cursorGoalBike.getString(cursorGoalBike.getColumnIndex("name"));
					goalListData.m_achieveRate = cursorGoalBike.getFloat(cursorGoalBike.getColumnIndex("achieveRate"));
					goalListData.m_targetValue = cursorGoalBike.getFloat(cursorGoalBike.getColumnIndex("target"));
					goalListData.m_duration = cursorGoalBike.getInt(cursorGoalBike.getColumnIndex("duration"));
					goalListData.m_startDate = new Date(cursorGoalBike.getLong(cursorGoalBike.getColumnIndex("start_time")));
					goalListData.m_endDate = new Date(cursorGoalBike.getLong(cursorGoalBike.getColumnIndex("end_time")));
					goalListData.m_flag = cursorGoalBike.getInt(cursorGoalBike.getColumnIndex("flag"));

					List<DataItemSet.GoalInfo> listDatas = ((DIGoalsList)data.getDataItem(StatisticDataBike.BikeDataItemType.GoalsList)).getValue();
					listDatas.add(goalListData);
				}
				cursorGoalBike.close();
			}
			cursorStatisticBikeMonthsGoals.close();
			
			DIGoalsCount goalCountDi = (DIGoalsCount)data.getDataItem(StatisticDataBike.BikeDataItemType.GoalsCount);
			goalCountDi.setValue(goalCount);
			
			//bike_avg_speed_tables
			List<DataItemSet.CommDataFloat> averageSpeedData = ((DICommDataListFloat)data.getDataItem(StatisticDataBike.BikeDataItemType.AverageSpeedData)).getValue();
			// Each per-metric list is cleared and refilled from all rows that share the group id
			// read from the month row; a group id of 0 leaves the list empty if no rows carry it.
			averageSpeedData.clear();
			sqlCmdStr = "select * from bike_avg_speed_tables where avg_speed_tb_id=?";
			Cursor cursorBikeAverageSpeedTables = db.rawQuery(sqlCmdStr, new String[] { Long.toString(averageSpeedID) });
			while(cursorBikeAverageSpeedTables.moveToNext()) {
				DataItemSet.CommDataFloat aData = new DataItemSet.CommDataFloat();
				
				aData.m_index = cursorBikeAverageSpeedTables.getInt(cursorBikeAverageSpeedTables.getColumnIndex("idx"));
				aData.m_value = cursorBikeAverageSpeedTables.getFloat(cursorBikeAverageSpeedTables.getColumnIndex("value"));

				averageSpeedData.add(aData);
			}
			cursorBikeAverageSpeedTables.close();

			//bike_avg_power_tables
			List<DataItemSet.CommDataFloat> averagePowerData = ((DICommDataListFloat)data.getDataItem(StatisticDataBike.BikeDataItemType.AveragePowerData)).getValue();
			averagePowerData.clear();
			sqlCmdStr = "select * from bike_avg_power_tables where avg_power_tb_id=?";
			Cursor cursorBikeAveragePowerTables = db.rawQuery(sqlCmdStr, new String[] { Long.toString(averagePowerID) });
			while(cursorBikeAveragePowerTables.moveToNext()) {
				DataItemSet.CommDataFloat aData = new DataItemSet.CommDataFloat();
				
				aData.m_index = cursorBikeAveragePowerTables.getInt(cursorBikeAveragePowerTables.getColumnIndex("idx"));
				aData.m_value = cursorBikeAveragePowerTables.getFloat(cursorBikeAveragePowerTables.getColumnIndex("value"));

				averagePowerData.add(aData);
			}
			cursorBikeAveragePowerTables.close();
			
			//bike_avg_alt_gain_tables
			List<DataItemSet.CommDataFloat> altitudeGainData = ((DICommDataListFloat)data.getDataItem(StatisticDataBike.BikeDataItemType.AltitudeGainData)).getValue();
			altitudeGainData.clear();
			sqlCmdStr = "select * from bike_avg_alt_gain_tables where avg_alt_gain_tb_id=?";
			Cursor cursorBikeAverageAltitudeGainTables = db.rawQuery(sqlCmdStr, new String[] { Long.toString(altitudeGainID) });
			while(cursorBikeAverageAltitudeGainTables.moveToNext()) {
				DataItemSet.CommDataFloat aData = new DataItemSet.CommDataFloat();
				
				aData.m_index = cursorBikeAverageAltitudeGainTables.getInt(cursorBikeAverageAltitudeGainTables.getColumnIndex("idx"));
				aData.m_value = cursorBikeAverageAltitudeGainTables.getFloat(cursorBikeAverageAltitudeGainTables.getColumnIndex("value"));

				altitudeGainData.add(aData);
			}
			cursorBikeAverageAltitudeGainTables.close();

			//bike_avg_hr_tables
			List<DataItemSet.CommDataInt> averageHRData = ((DICommDataListInt)data.getDataItem(StatisticDataBike.BikeDataItemType.AverageHRData)).getValue();
			averageHRData.clear();
			sqlCmdStr = "select * from bike_avg_hr_tables where avg_hr_tb_id=?";
			Cursor cursorBikeAverageHRTables = db.rawQuery(sqlCmdStr, new String[] { Long.toString(averageHRID) });
			// Heart-rate values are read as int, unlike the speed, power and altitude lists, which
			// use float.
			while(cursorBikeAverageHRTables.moveToNext()) {
				DataItemSet.CommDataInt aData = new DataItemSet.CommDataInt();
				
				aData.m_index = cursorBikeAverageHRTables.getInt(cursorBikeAverageHRTables.getColumnIndex("idx"));
				aData.m_value = cursorBikeAverageHRTables.getInt(cursorBikeAverageHRTables.getColumnIndex("value"));

				averageHRData.add(aData);
			}
			cursorBikeAverageHRTables.close();
		}
		// The month cursor and database are closed on both the found and not-found paths.
		cursorStatisticBikeMonths.close();
		db.close();

		status = bNoError ? EStatusType.Success : EStatusType.DBError;

		return status;
	}
	
	/**
	 * Chooses between a local read and a server request. The cache check is consulted only when
	 * m_isForceSkipLocal is false; if it reports the month cached, getData fills data now.
	 * Otherwise a forced request goes to the common service and returns ActRequestData without
	 * filling data, a missing service returns CommServiceError, and a request that is not forced
	 * returns EmptyData.
	 */
	@Override
	public EStatusType collectData(Object arg1, Object arg2) {
		EStatusType status = EStatusType.ActRequestData;
		// arg1 must be a TimeObj and arg2 a StatisticDataBike, or the casts throw
		// ClassCastException.
		TimeObj tObj = (TimeObj)arg1;
		StatisticDataBike data = (StatisticDataBike)arg2;
		
		// m_isforce is passed to the cache check as well, so the same flag both influences the
		// cache answer and selects the server path below.
		if(data.m_isForceSkipLocal == false && SHCache.isCached(SHCache.CacheType.CacheType_StatisticBike, arg1, arg2, data.m_isforce) == true) {
			status = getData(tObj, data);
		} else {
			if(data.m_isforce == true) {
				if(GlobalInfo.isCommonService() == true) {
					// The result of this request is not read here; data is not touched on this
					// path.
					GlobalInfo.getCommonService().HttpGetShanghaiStatistic(tObj);
					status = EStatusType.ActRequestData;
				} else
					status = EStatusType.CommServiceError;
			} else {
				status = EStatusType.EmptyData;
			}
		}

		return status;
	}

	/**
	 * Inserts the month's heart-rate values into bike_avg_hr_tables under one new group id and
	 * leaves that id in IDs[1] for updateData_StatisticBikeMonths to store. The database is owned
	 * by the caller, who also closes it.
	 */
	public EStatusType updateData_BikeAverageHR(HttpDataParserShanghaiStatistic dataParser, HttpDataParserShanghaiStatistic.HttpDPShStatisticBikeObj dataInfo, SQLiteDatabase db, Long[] IDs) {
		EStatusType status = EStatusType.Success;
		ContentValues values = new ContentValues();
		String sqlCmdStr;
		long ret;
		
		// Default group id for the case where the query yields no row to read.
		IDs[1] = 1L;
		sqlCmdStr = "select max(avg_hr_tb_id) from bike_avg_hr_tables";
		Cursor result = db.rawQuery(sqlCmdStr, null);
		// The aggregate query returns a single row, and the break keeps only that one; the new id
		// is one above the current largest, so a largest of 7 gives 8, shared by every value
		// inserted below.
		while(result.moveToNext()){
			IDs[1] = result.getLong(0) + 1L;
			break;
		}
		result.close();

		ArrayList<Integer> dataList = dataInfo.m_averageHRDataList;
		// An empty list inserts nothing and stores id 0 on the month row, which matches no rows.
		// The loop stops at the first failed insert and returns DBError; rows inserted before it
		// stay.
		if(dataList.isEmpty()) {
			IDs[1] = 0L;
		}
		// Values are inserted in list order under the same id, with no index column set here.
		for (Integer aData:dataList) {
			values.clear();
			values.put("avg_hr_tb_id", IDs[1]);
			values.put("value", aData);
			ret = db.insert("bike_avg_hr_tables", null, values);
			if(ret == -1L) {
				status = EStatusType.DBError;
				BtLog.logD(DBG_TAG, "ret[" + ret + "] - bike_avg_hr_tables");
				break;
			}
		}

		return status;
	}
	
	/**
	 * Same pattern as updateData_BikeAverageHR for speed values, using slot IDs[2] and
	 * bike_avg_speed_tables: new id is the current maximum plus one, an empty list stores 0, and
	 * the first failed insert stops the loop with DBError.
	 */
	public EStatusType updateData_BikeAverageSpeed(HttpDataParserShanghaiStatistic dataParser, HttpDataParserShanghaiStatistic.HttpDPShStatisticBikeObj dataInfo, SQLiteDatabase db, Long[] IDs) {
		EStatusType status = EStatusType.Success;
		ContentValues values = new ContentValues();
		String sqlCmdStr;
		long ret;
		
		// Slot 2 of the shared array is read back by updateData_StatisticBikeMonths as
		// avg_speed_tb_id.
		IDs[2] = 1L;
		sqlCmdStr = "select max(avg_speed_tb_id) from bike_avg_speed_tables";
		Cursor result = db.rawQuery(sqlCmdStr, null);
		while(result.moveToNext()){
			IDs[2] = result.getLong(0) + 1L;
			break;
		}
		result.close();

		ArrayList<Float> dataList = dataInfo.m_averageSpeedDataList;
		if(dataList.isEmpty()) {
			IDs[2] = 0L;
		}
		for (Float aData:dataList) {
			values.clear();
			values.put("avg_speed_tb_id", IDs[2]);
			values.put("value", aData);
			ret = db.insert("bike_avg_speed_tables", null, values);
			if(ret == -1L) {
				status = EStatusType.DBError;
				BtLog.logD(DBG_TAG, "ret[" + ret + "] - bike_avg_speed_tables");
				break;
			}
		}

		return status;
	}
	
	/**
	 * Same pattern for power values, using slot IDs[3] and bike_avg_power_tables; with an empty
	 * power list the slot is set to 0 and nothing is inserted.
	 */
	public EStatusType updateData_BikeAveragePower(HttpDataParserShanghaiStatistic dataParser, HttpDataParserShanghaiStatistic.HttpDPShStatisticBikeObj dataInfo, SQLiteDatabase db, Long[] IDs) {
		EStatusType status = EStatusType.Success;
		ContentValues values = new ContentValues();
		String sqlCmdStr;
		long ret;

		IDs[3] = 1L;
		sqlCmdStr = "select max(avg_power_tb_id) from bike_avg_power_tables";
		Cursor result = db.rawQuery(sqlCmdStr, null);
		while(result.moveToNext()){
			IDs[3] = result.getLong(0) + 1L;
			break;
		}
		result.close();

		ArrayList<Float> dataList = dataInfo.m_averagePowerDataList;
		if(dataList.isEmpty()) {
			IDs[3] = 0L;
		}
		for (Float aData:dataList) {
			values.clear();
			values.put("avg_power_tb_id", IDs[3]);
			values.put("value", aData);
			ret = db.insert("bike_avg_power_tables", null, values);
			if(ret == -1L) {
				status = EStatusType.DBError;
				BtLog.logD(DBG_TAG, "ret[" + ret + "] - bike_avg_power_tables");
				break;
			}
		}

		return status;
	}
	
	/**
	 * Same pattern for altitude values, using slot IDs[4] and bike_avg_alt_gain_tables, whose
	 * group column is avg_alt_gain_tb_id; the month row stores the id under alt_gain_tb_id.
	 */
	public EStatusType updateData_BikeAverageAltitudeGain(HttpDataParserShanghaiStatistic dataParser, HttpDataParserShanghaiStatistic.HttpDPShStatisticBikeObj dataInfo, SQLiteDatabase db, Long[] IDs) {
		EStatusType status = EStatusType.Success;
		ContentValues values = new ContentValues();
		String sqlCmdStr;
		long ret;

		IDs[4] = 1L;
		sqlCmdStr = "select max(avg_alt_gain_tb_id) from bike_avg_alt_gain_tables";
		Cursor result = db.rawQuery(sqlCmdStr, null);
		while(result.moveToNext()){
			IDs[4] = result.getLong(0) + 1L;
			break;
		}
		result.close();
		
		ArrayList<Float> dataList = dataInfo.m_averageAltitudeDataList;
		if(dataList.isEmpty()) {
			IDs[4] = 0L;
		}
		for (Float aData:dataList) {
			values.clear();
			values.put("avg_alt_gain_tb_id", IDs[4]);
			values.put("value", aData);
			ret = db.insert("bike_avg_alt_gain_tables", null, values);
			if(ret == -1L) {
				status = EStatusType.DBError;
				BtLog.logD(DBG_TAG, "ret[" + ret + "] - bike_avg_alt_gain_tables");
				break;
			}
		}

		return status;
	}
	
	/**
	 * Inserts the month summary row, including the four group ids left in IDs[1] to IDs[4] by the
	 * earlier steps, so it must run after them. The new row id is written to IDs[0], where the
	 * track and goal link steps read it as monthID.
	 */
	public EStatusType updateData_StatisticBikeMonths(HttpDataParserShanghaiStatistic dataParser, HttpDataParserShanghaiStatistic.HttpDPShStatisticBikeObj dataInfo, SQLiteDatabase db, Long[] IDs) {
		EStatusType status = EStatusType.Success;
		ContentValues values = new ContentValues();

		// Built from the parser's year and month with 0 for the remaining two parts, the same call
		// updateData uses to find and delete the old month.
		Long yyyymmwwdd = DBCommUtility.DBUlToYyyymmdd(dataParser.m_StatisticYear.m_year, dataParser.m_StatisticMonth.m_month, 0, 0);
		values.put("ymwd", yyyymmwwdd);
		
		values.put("distance", dataInfo.m_distance);
		values.put("ride_time", dataInfo.m_timeCost);
		values.put("calorie_burn", dataInfo.m_calorie);
		values.put("calorie_fat", dataInfo.m_calorieInFat);
		values.put("avg_cadence", dataInfo.m_averageCadence);
		values.put("uphill_distance", dataInfo.m_uphillDistance);
		values.put("avg_speed", dataInfo.m_averageSpeed);
		values.put("avg_hr", dataInfo.m_averageHR);
		values.put("avg_power", dataInfo.m_averagePower);
		// The column is spelled attitude_gain, and getData reads it back under that same name.
		values.put("attitude_gain", dataInfo.m_altitude);

		values.put("avg_hr_tb_id", IDs[1]);
		values.put("avg_speed_tb_id", IDs[2]);
		values.put("avg_power_tb_id", IDs[3]);
		values.put("alt_gain_tb_id", IDs[4]);

		// On failure IDs[0] holds -1, and updateData does not run the later steps because the
		// status is no longer Success.
		IDs[0] = db.insert("statistic_bike_months", null, values);
		if (IDs[0] == -1L){
			status = EStatusType.DBError;
			BtLog.logD(DBG_TAG, "ret[" + IDs[0] + "] - statistic_bike_months");
		}
		
		return status;
	}

	/**
	 * Adds one link row per track in the response, joining monthID to the track's server id; IDs
	 * is only used to hold each insert result, so the caller passes a throwaway array.
	 */
	public EStatusType updateData_StatisticBikeMonthsTracks(HttpDataParserShanghaiStatistic dataParser, HttpDataParserShanghaiStatistic.HttpDPShStatisticBikeObj dataInfo, SQLiteDatabase db, Long monthID, Long[] IDs) {
		EStatusType status = EStatusType.Success;
		ContentValues values = new ContentValues();

		ArrayList<HttpDataParserShanghaiStatistic.HttpDPShStatisticTrackObj> trackList = dataInfo.m_tracks.m_trackList;
		// An empty track list inserts nothing and returns Success.
		for (HttpDataParserShanghaiStatistic.HttpDPShStatisticTrackObj aTrackObj:trackList)
		{
			values.clear();
			values.put("month_id", monthID);
			values.put("track_id", aTrackObj.m_ID);
			IDs[0] = db.insert("statistic_bike_months_tracks", null, values);
			if (IDs[0] == -1L){
				status = EStatusType.DBError;
				BtLog.logD(DBG_TAG, "ret[" + IDs[0] + "] - statistic_bike_months_tracks");
				break;
			}
		}
		return status;
	}
	
	/**
	 * Adds a bike_tracks row for each track not already stored, so a track shared by several
	 * months is kept once; existing tracks are left as they are, not updated. Link rows are
	 * written separately by updateData_StatisticBikeMonthsTracks.
	 */
	public EStatusType updateData_BikeTracks(HttpDataParserShanghaiStatistic dataParser, HttpDataParserShanghaiStatistic.HttpDPShStatisticBikeObj dataInfo, SQLiteDatabase db, Long tmpID, Long[] IDs) {
		EStatusType status = EStatusType.Success;
		ContentValues values = new ContentValues();
		boolean isExist;

		ArrayList<HttpDataParserShanghaiStatistic.HttpDPShStatisticTrackObj> trackList = dataInfo.m_tracks.m_trackList;
		for (HttpDataParserShanghaiStatistic.HttpDPShStatisticTrackObj aTrackObj:trackList)
		{
			// The existence check runs against the same database handle, so tracks inserted
			// earlier in this loop are also seen.
			isExist = new DBShanghaiManager().isTrackBikeExist(aTrackObj.m_ID, db);
			if(isExist == false) {
				//download the photo of this track from server.
				if(!aTrackObj.m_photoUrl.isEmpty()) {
					// The photo is requested only when a URL is given and no file named by the
					// photo id exists in the photo folder; the download result does not affect the
					// returned status.
					if(!CommonLib.isFileExist(GlobalInfo.getPhotoPath() + aTrackObj.m_photoID)) {
						GlobalInfo.getCommonService().HttpDownloadFile(aTrackObj.m_photoUrl, GlobalInfo.getPhotoPath(), aTrackObj.m_photoID);
					}
				}

				values.clear();
				values.put("track_id", aTrackObj.m_ID);
				long dataTime = 0;
				// A missing date throws here and leaves record_time at 0 instead of failing the
				// insert.
				try {dataTime = aTrackObj.m_date.getTime();} catch (Exception e) {}
				values.put("record_time", dataTime);
				values.put("name", aTrackObj.m_name);
				values.put("distance", aTrackObj.m_distance);
				values.put("ride_time", aTrackObj.m_timeCost);
				values.put("photo_id", aTrackObj.m_photoID);

				// The first failed insert stops the loop; tracks after it are neither checked nor
				// stored.
				IDs[0] = db.insert("bike_tracks", null, values);
				if (IDs[0] == -1L){
					status = EStatusType.DBError;
					BtLog.logD(DBG_TAG, "ret[" + IDs[0] + "] - bike_tracks");
					break;
				}
			}
		}
		return status;
	}
	
	/**
	 * Adds one link row per goal in the response, joining monthID to the goal's server id, in the
	 * same way as the track links; an empty list returns Success.
	 */
	public EStatusType updateData_StatisticBikeMonthsGoals(HttpDataParserShanghaiStatistic dataParser, HttpDataParserShanghaiStatistic.HttpDPShStatisticBikeObj dataInfo, SQLiteDatabase db, Long monthID, Long[] IDs) {
		EStatusType status = EStatusType.Success;
		ContentValues values = new ContentValues();

		ArrayList<HttpDataParserShanghaiCommObj.HttpDPShStatisticGoalObj> goalList = dataInfo.m_goals.m_goalList;
		for (HttpDataParserShanghaiCommObj.HttpDPShStatisticGoalObj aGoalObj:goalList)
		{
			values.clear();
			values.put("month_id", monthID);
			values.put("goal_id", aGoalObj.m_ID);
			IDs[0] = db.insert("statistic_bike_months_goals", null, values);
			if (IDs[0] == -1L){
				status = EStatusType.DBError;
				BtLog.logD(DBG_TAG, "ret[" + IDs[0] + "] - statistic_bike_months_goals");
				break;
			}
		}
		return status;
	}
	
	/**
	 * Adds a goal_bikes row for each goal not already stored, keyed by the goal's server id; goals
	 * that already exist keep their stored values.
	 */
	public EStatusType updateData_GoalBike(HttpDataParserShanghaiStatistic dataParser, HttpDataParserShanghaiStatistic.HttpDPShStatisticBikeObj dataInfo, SQLiteDatabase db, Long tmpID, Long[] IDs) {
		EStatusType status = EStatusType.Success;
		ContentValues values = new ContentValues();
		boolean isExist;

		ArrayList<HttpDataParserShanghaiCommObj.HttpDPShStatisticGoalObj> goalList = dataInfo.m_goals.m_goalList;
		for (HttpDataParserShanghaiCommObj.HttpDPShStatisticGoalObj aGoalObj:goalList)
		{
			isExist = new DBShanghaiManager().isGoalBikeExist(aGoalObj.m_ID, db);
			if(isExist == false) {
				values.clear();
				values.put("goal_id", aGoalObj.m_ID);
				values.put("name", aGoalObj.m_name);
				values.put("achieveRate", aGoalObj.m_acheiveRate);
				values.put("active_type", aGoalObj.m_target.m_type);
				values.put("target", aGoalObj.m_target.m_value);

				// Both the target value and target_i are stored, while getData reads back only
				// target.
				values.put("target_i", aGoalObj.m_target.m_valueI);
				values.put("flag", aGoalObj.m_flag);

				long dataTime = 0;
				// Missing start or end dates are stored as 0 instead of stopping the insert.
				try { dataTime = aGoalObj.m_target.m_startDate.getTime(); } catch (Exception e){}
				values.put("start_time", dataTime);

				dataTime = 0;
				try { dataTime = aGoalObj.m_target.m_endDate.getTime(); } catch (Exception e){}
				values.put("end_time", dataTime);
				values.put("duration", aGoalObj.m_target.m_duration);
				
				IDs[0] = db.insert("goal_bikes", null, values);
				if (IDs[0] == -1L){
					status = EStatusType.DBError;
					BtLog.logD(DBG_TAG, "ret[" + IDs[0] + "] - goal_bikes");
					break;
				}
			}
		}
		return status;
	}
	
	/**
	 * Replaces the stored month described by the parsed response in arg2; arg1 is not read. Steps
	 * run in order and each runs only if all earlier ones returned Success: the four value tables,
	 * the month row, track links, tracks, goal links and goals. There is no transaction, so a
	 * failure leaves the rows already written, and the cache record is written only when every
	 * step succeeds.
	 */
	@Override
	public EStatusType updateData(Object arg1, Object arg2) {
		EStatusType status = EStatusType.Success;
		HttpDataParserShanghaiStatistic dataParser = (HttpDataParserShanghaiStatistic)arg2;
		HttpDataParserShanghaiStatistic.HttpDPShStatisticMonthInfo dataInfo = (HttpDataParserShanghaiStatistic.HttpDPShStatisticMonthInfo)(dataParser.m_StatisticMonthInfo);
		HttpDataParserShanghaiStatistic.HttpDPShStatisticBikeObj bikeObj = dataInfo.m_bikeObj;
		
		SHDBHelper mHelper = new SHDBHelper(GlobalInfo.getAppContext());
		SQLiteDatabase db = mHelper.getWritableDatabase();

		//Remove all records for this Bike Month object
		Long yyyymmwwdd = DBCommUtility.DBUlToYyyymmdd(dataParser.m_StatisticYear.m_year, dataParser.m_StatisticMonth.m_month, 0, 0);
		// Deleting first keeps a single month row per key, since the month summary is inserted
		// unconditionally below.
		if(new DBShanghaiManager().isStatisticBikeMonthExist(yyyymmwwdd, db) == true) {
			new DBShanghaiManager().deleteRec(DBShanghaiManager.DBDelRecID.DBDelRecID_StatisticBikeMonths, yyyymmwwdd.longValue(), db);
		}
		
		//Insert new records for this Bike object
		Long[] IDs = new Long[] { 0L, 0L, 0L, 0L, 0L, };
		// The value tables come first because the month row stores their group ids.
		status = updateData_BikeAverageHR(dataParser, bikeObj, db, IDs);
		if(status == EStatusType.Success) {
			status = updateData_BikeAverageSpeed(dataParser, bikeObj, db, IDs);
		}

		if(status == EStatusType.Success) {
			status = updateData_BikeAveragePower(dataParser, bikeObj, db, IDs);
		}
		
		if(status == EStatusType.Success) {
			status = updateData_BikeAverageAltitudeGain(dataParser, bikeObj, db, IDs);
		}

		if(status == EStatusType.Success) {
			status = updateData_StatisticBikeMonths(dataParser, bikeObj, db, IDs);
		}
		
		// A fresh one-slot array is used for each link or detail step so their insert results
		// never overwrite IDs[0], which the link steps still need.
		Long[] IDsTmp = new Long[] { 0L };
		if(status == EStatusType.Success) {
			status = updateData_StatisticBikeMonthsTracks(dataParser, bikeObj, db, IDs[0], IDsTmp);
		}
		
		IDsTmp = new Long[] { 0L };
		if(status == EStatusType.Success) {
			// tmpID is passed as 0; the tracks themselves are stored independently of the month
			// row.
			status = updateData_BikeTracks(dataParser, bikeObj, db, 0L, IDsTmp);
		}
		
		IDsTmp = new Long[] { 0L };
		if(status == EStatusType.Success) {
			status = updateData_StatisticBikeMonthsGoals(dataParser, bikeObj, db, IDs[0], IDsTmp);
		}
		
		IDsTmp = new Long[] { 0L };
		if(status == EStatusType.Success) {
			status = updateData_GoalBike(dataParser, bikeObj, db, 0L, IDsTmp);
		}
		
		// Closed before the cache record is written, which DBCache handles on its own.
		db.close();
		
		// Marks the month as cached so later collectData calls can read it locally; the week and
		// day parts are 0, as for the stored key.
		if(status == EStatusType.Success) {
			TimeObj tObj = new TimeObj(TimeObj.TimeTag.Month, dataParser.m_StatisticYear.m_year, dataParser.m_StatisticMonth.m_month, 0, 0);
			new DBCache().insertCacheRecord(SHCache.CacheType.CacheType_StatisticBike, tObj, null, true);
		}

		return status;
	}

	//Insert a new 'statistic_bike_months_goals' record into database
	private EStatusType insertNewStatisticBikeMonthsGoals(long monthID, long goalID, SQLiteDatabase db) {
		// Used by addNewGoal for both an existing month and a newly created one; returns DBError
		// when SQLite rejects the insert.
		EStatusType status = EStatusType.Success;
		ContentValues values = new ContentValues();

		values.put("month_id", monthID);
		values.put("goal_id", goalID);
		long ret = db.insert("statistic_bike_months_goals", null, values);
		if(ret == -1L) {
			status = EStatusType.DBError;
			BtLog.logD(DBG_TAG, "ret[" + ret + "] - statistic_bike_months_goals");
		}

		return status;
	}
	
	//Insert a new 'statistic_bike_months' record into database
	public EStatusType insertNewStatisticBikeMonths(long ymwd, SQLiteDatabase db, Long[] IDs) {
		// Creates a month row with every total at 0, used when a goal is added for a month the
		// database does not yet hold.
		EStatusType status = EStatusType.Success;
		ContentValues values = new ContentValues();

		values.put("ymwd", ymwd);
		values.put("distance", 0);
		values.put("ride_time", 0);
		values.put("calorie_burn", 0);
		values.put("calorie_fat", 0);
		values.put("avg_cadence", 0);
		values.put("uphill_distance", 0);
		values.put("avg_speed", 0);
		values.put("avg_hr", 0);
		values.put("avg_power", 0);
		values.put("attitude_gain", 0);
		// The group ids are 0, the same value the update methods store when a metric list is
		// empty.
		values.put("avg_speed_tb_id", 0);
		values.put("avg_hr_tb_id", 0);
		values.put("avg_power_tb_id", 0);
		values.put("alt_gain_tb_id", 0);

		// The new row id is returned through IDs[0], or -1 on failure, so the caller can link the
		// goal to it.
		IDs[0] = db.insert("statistic_bike_months", null, values);
		if (IDs[0] == -1L){
			status = EStatusType.DBError;
			BtLog.logD(DBG_TAG, "ret[" + IDs[0] + "] - statistic_bike_months");
		}

		return status;
	}

	/* Add a new Goal object.
	 * 
	 * 1.Insert to the 'statistic_bike_months_goals' table.
	 * 2.If not exist, Insert to the 'statistic_bike_months' table.
	 */
	public EStatusType addNewGoal(long goalID, DataItemSet.GoalInfo goalInfo) {
		// A null goalInfo returns DataObjNull without opening the database.
		EStatusType status = EStatusType.DataObjNull;
		
		if(goalInfo != null) {
			SHDBHelper mHelper = new SHDBHelper(GlobalInfo.getAppContext());
			SQLiteDatabase db = mHelper.getWritableDatabase();

			status = EStatusType.Success;

			// The month key is taken from the goal's start date, so a goal is filed under the
			// month in which it starts.
			long ymwd = DBCommUtility.DBUlToYyyymmdd(goalInfo.m_startDate, TimeObj.TimeTag.Month);
			if(new DBShanghaiManager().isStatisticBikeMonthExist(ymwd, db) == true) {
				String sqlCmdStr = "select * from statistic_bike_months where ymwd=?";
				Cursor cursorStatisticBikeMonths = db.rawQuery(sqlCmdStr, new String[] { Long.toString(ymwd) });
				// The existence check and this query are separate, so a row that vanishes between
				// them is reported as DBError.
				if(cursorStatisticBikeMonths.moveToNext()){
					long monthID = cursorStatisticBikeMonths.getLong(cursorStatisticBikeMonths.getColumnIndex("id"));
					if(insertNewStatisticBikeMonthsGoals(monthID, goalID, db) != EStatusType.Success) {
						status = EStatusType.DBError;
					}
				} else {
					status = EStatusType.DBError;
				}
				cursorStatisticBikeMonths.close();
			} else {
				// The month row is created first because the goal link needs its row id.
				Long[] IDs = new Long[] { 0L };
				if(insertNewStatisticBikeMonths(ymwd, db, IDs) == EStatusType.Success) {
					// A cache record is written only on this new-month path; when the month
					// already existed its cache state is left as it is.
					if(insertNewStatisticBikeMonthsGoals(IDs[0], goalID, db) == EStatusType.Success) {
						//Throw the notification for updating local cached data 
						Calendar dateTmp = Calendar.getInstance();
						// The start date is read in GMT+0 so the year and month match a UTC
						// calendar whatever the device time zone.
						dateTmp.setTimeZone(TimeZone.getTimeZone("GMT+0"));
						dateTmp.setTimeInMillis(goalInfo.m_startDate.getTime());
						int year = dateTmp.get(Calendar.YEAR);
						// Calendar.MONTH is zero-based, so adding 1 turns a raw value of 0 into
						// month 1 for the TimeObj.
						int month = dateTmp.get(Calendar.MONTH) + 1;
						int week = 0;
						int day = 0;
						TimeObj tObj = new TimeObj(TimeObj.TimeTag.Month, year, month, week, day);
						new DBCache().insertCacheRecord(SHCache.CacheType.CacheType_StatisticBike, tObj, null, true);
					} else {
						status = EStatusType.DBError;
					}
				} else {
					status = EStatusType.DBError;
				}
			}

			db.close();
		}
		
		return status;
	}

}
