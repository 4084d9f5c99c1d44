/*
 * Stores bike goals in the local SQLite database and reads them back into a GoalDataBike.
 * collectData picks the source: a cached goal is loaded through getData, which reads the
 * goal_bikes row, its linked tracks and four per-goal value series, while an uncached goal either
 * triggers an HTTP request or yields EmptyData. updateData writes a parsed server response goal by
 * goal: first the four series, so their newly allocated table ids can go into the goal_bikes row,
 * then the goal row, its track links and any tracks not yet stored, and finally a cache record for
 * the goal. createGoal, updateGoal, deleteGoal and getUnfinishGoal handle goals edited on the
 * device, and each of them that reaches the database opens and closes its own connection.
 */
package com.norrono.common.dbhelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrono.common.cache.SHCache;
import com.norrono.common.cache.SHCache.CacheType;
import com.norrono.common.common.BtLog;
import com.norrono.common.common.CommonLib;
import com.norrono.common.common.GlobalInfo;
import com.norrono.common.dataprovider.DataItemSet;
import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.dataprovider.GoalDataBike;
import com.norrono.common.dataprovider.GoalDataBike.GoalBikeDataItemType;
import com.norrono.common.dataprovider.ICollectData;
import com.norrono.common.dataprovider.IDObj;
import com.norrono.common.dbhelper.DBShanghaiManager.DBDelRecID;
import com.norrono.common.http.HttpDataParserShanghaiGoal;
import com.norrono.common.http.HttpDataParserShanghaiGoal.HttpDPShBikeGoal;
import com.norrono.common.http.HttpDataParserShanghaiGoal.HttpDPShStatisticTrackObj;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the ICollectData collector for bike goals. Both interface methods take Object parameters
 * and cast them to the expected types, so passing the wrong type fails with ClassCastException.
 */
public class DBGoalDataBike extends DataItemSet implements ICollectData{
    private final String DBG_TAG = "DBGoalDataBike";
    /**
     * Fills obj from the goal whose goal_id equals idObj.m_ID. It returns DBError when no such row
     * exists and Success otherwise. Only the first matching goal_bikes row is read, and the track
     * and series lookups run only inside that branch, so a missing goal leaves obj untouched.
     */
    private EStatusType getData(IDObj idObj, GoalDataBike obj){
        boolean isTupleExist = false;
		// One readable connection serves every query below and is closed at the end whether or not
		// the goal was found.
		SHDBHelper dbHelper = new SHDBHelper( GlobalInfo.getAppContext() );
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		String sqlCmdStr = String.format("select * from goal_bikes where goal_id=?");
		Cursor cursorGoalBike = db.rawQuery(sqlCmdStr, new String[]{Long.toString(idObj.m_ID)});		
        if(cursorGoalBike.moveToNext()){
			isTupleExist = true;
			//=============================================//
			//======= Fill Data ===========================//
			//=============================================//
			long goalID = cursorGoalBike.getLong(cursorGoalBike.getColumnIndex("goal_id"));
			double distance = cursorGoalBike.getDouble(cursorGoalBike.getColumnIndex("distance"));
			long timeCost = cursorGoalBike.getLong(cursorGoalBike.getColumnIndex("ride_time"));
			long carlorieBurn = cursorGoalBike.getLong(cursorGoalBike.getColumnIndex("calorie_burn"));
			float calorieInFat = cursorGoalBike.getFloat(cursorGoalBike.getColumnIndex("calorie_fat"));
			int averageCadence = cursorGoalBike.getInt(cursorGoalBike.getColumnIndex("avg_cadence"));
			float averageSpeed = cursorGoalBike.getFloat(cursorGoalBike.getColumnIndex("avg_speed"));
			int averageHR = cursorGoalBike.getInt(cursorGoalBike.getColumnIndex("avg_hr"));
			float averagePower = cursorGoalBike.getFloat(cursorGoalBike.getColumnIndex("avg_power"));
			float altitudeGain = cursorGoalBike.getFloat(cursorGoalBike.getColumnIndex("avg_alttitude_gain"));
			// These four values are keys into the per-series tables, not measurements. Each series
			// is read further down by selecting every row that carries its key.
			long averageSpeedID = cursorGoalBike.getLong(cursorGoalBike.getColumnIndex("avg_speed_tb_id"));
			long averageHRID = cursorGoalBike.getLong(cursorGoalBike.getColumnIndex("avg_hr_tb_id"));
			long averagePowerID = cursorGoalBike.getLong(cursorGoalBike.getColumnIndex("avg_power_tb_id"));
			long altitudeGainID = cursorGoalBike.getLong(cursorGoalBike.getColumnIndex("avg_alt_gain_tb_id"));
			String name = cursorGoalBike.getString(cursorGoalBike.getColumnIndex("name"));
			int goalType = cursorGoalBike.getInt(cursorGoalBike.getColumnIndex("active_type"));
			float achieveRate = cursorGoalBike.getFloat(cursorGoalBike.getColumnIndex("achieveRate"));
			double targetValue = cursorGoalBike.getDouble(cursorGoalBike.getColumnIndex("target"));
			double targetValueI = cursorGoalBike.getDouble(cursorGoalBike.getColumnIndex("target_i"));
			int duration = cursorGoalBike.getInt(cursorGoalBike.getColumnIndex("duration"));
			// Times are stored as milliseconds since the epoch. A stored 0, as written for a
			// missing date, comes back as the epoch date rather than null.
			Date startTime = new Date(cursorGoalBike.getLong(cursorGoalBike.getColumnIndex("start_time")));
			Date endTime = new Date(cursorGoalBike.getLong(cursorGoalBike.getColumnIndex("end_time")));
			int flag = cursorGoalBike.getInt(cursorGoalBike.getColumnIndex("flag"));
            
			((DIDistance) ((DIDistance) obj.getDataItem(GoalBikeDataItemType.Distance))).setValue(distance);
			((DITimeCost) ((DITimeCost) obj.getDataItem(GoalBikeDataItemType.TimeCost))).setValue(timeCost);
			((DICalorieBurn) ((DICalorieBurn) obj.getDataItem(GoalBikeDataItemType.CalorieBurn))).setValue(carlorieBurn);
			((DICalorieInFat) ((DICalorieInFat) obj.getDataItem(GoalBikeDataItemType.CalorieInFat))).setValue(calorieInFat);
			((DIAverageCadence) ((DIAverageCadence) obj.getDataItem(GoalBikeDataItemType.AverageCadence))).setValue(averageCadence);
			((DIAverageSpeed) ((DIAverageSpeed) obj.getDataItem(GoalBikeDataItemType.AverageSpeed))).setValue(averageSpeed);
			((DIAverageHR) ((DIAverageHR) obj.getDataItem(GoalBikeDataItemType.AverageHR))).setValue(averageHR);
			((DIAveragePower) ((DIAveragePower) obj.getDataItem(GoalBikeDataItemType.AveragePower))).setValue(averagePower);
			((DIAltitudeGain) ((DIAltitudeGain) obj.getDataItem(GoalBikeDataItemType.AltitudeGain))).setValue(altitudeGain);
            
			// GoalInfo receives the identifying and target columns, while the statistics above go
			// into their own data items.
			GoalInfo goalInfo = (GoalInfo) ((GoalInfo) obj.getDataItem(GoalBikeDataItemType.GoalInfo));
			goalInfo.m_name = name;
			goalInfo.m_ID = goalID;
			goalInfo.m_achieveRate = achieveRate;
			goalInfo.m_goalType = goalType;
			goalInfo.m_duration = duration;
			goalInfo.m_endDate = endTime;
			goalInfo.m_startDate = startTime;
			goalInfo.m_targetValue = targetValue;
			goalInfo.m_targetValueI = targetValueI;
			goalInfo.m_flag = flag;
			
			// Tracks are reached in two steps: goal_bike_tracks maps the goal to track ids, and
			// each id is then looked up in bike_tracks, which holds the track details.
			sqlCmdStr = String.format("select * from goal_bike_tracks where goal_id=?");
			Cursor cursorGoalBikeTracks = db.rawQuery(sqlCmdStr, new String[]{Long.toString(goalID)});
			// trackCount counts link rows, not found tracks. A link whose bike_tracks row is
			// missing still adds one to TimesCount but adds nothing to TimesList; for example,
			// three links with two stored tracks give a count of 3 and two list entries.
			int trackCount = 0;
	        while(cursorGoalBikeTracks.moveToNext()){
	        	trackCount++;
	        	long trackID = cursorGoalBikeTracks.getLong(cursorGoalBikeTracks.getColumnIndex("track_id"));
	 	        	   
	 	        sqlCmdStr = String.format("select * from bike_tracks where track_id=?");
	 	        // Each link runs its own query, and that cursor is closed inside the loop before
	 	        // the next link is read.
	 	        Cursor cursorBikeTracks = db.rawQuery(sqlCmdStr, new String[]{Long.toString(trackID)});
	 	        if(cursorBikeTracks.moveToNext()){
	 	        	// Entries are appended to the list obj already holds. Nothing in this method
	 	        	// clears it, and the same holds for the four series lists below.
	 	        	TimesCount trackListData = new TimesCount();
	 	        	trackListData.m_ID = trackID;
	 	        	trackListData.m_distance = cursorBikeTracks.getDouble(cursorBikeTracks.getColumnIndex("distance"));
	 	        	trackListData.m_name = cursorBikeTracks.getString(cursorBikeTracks.getColumnIndex("name"));
	 	        	trackListData.m_time = cursorBikeTracks.getLong(cursorBikeTracks.getColumnIndex("ride_time"));
	 	        	trackListData.m_date = new Date( cursorBikeTracks.getLong(cursorBikeTracks.getColumnIndex("record_time")) );
	 	        	trackListData.m_photoID = cursorBikeTracks.getString(cursorBikeTracks.getColumnIndex("photo_id"));
	 	        	
	 	        	((List<TimesCount>)((DITimesList) ((DITimesList) obj.getDataItem(GoalBikeDataItemType.TimesList))).getValue()).add(trackListData);
	 	        }
	 	        cursorBikeTracks.close();
	        }
	        cursorGoalBikeTracks.close();
	        
	        ((DITimesCount) ((DITimesCount) obj.getDataItem(GoalBikeDataItemType.TimesCount))).setValue(trackCount);
	        
	        // Each series is read as idx/value pairs in cursor order, since the query has no ORDER
	        // BY, and appended to the matching list item.
	        List<CommDataFloat> averageSpeedData = ((List<CommDataFloat>)((DICommDataListFloat) ((DICommDataListFloat) obj.getDataItem(GoalBikeDataItemType.AverageSpeedData))).getValue());
        	sqlCmdStr = String.format("select * from bike_avg_speed_tables where avg_speed_tb_id=?");
	        Cursor cursorBikeAverageSpeedTables = db.rawQuery(sqlCmdStr, new String[]{Long.toString(averageSpeedID)});
	        while(cursorBikeAverageSpeedTables.moveToNext()){
	        	CommDataFloat aData = new CommDataFloat();
	        	aData.m_index = cursorBikeAverageSpeedTables.getInt(cursorBikeAverageSpeedTables.getColumnIndex("idx"));
	        	aData.m_value = cursorBikeAverageSpeedTables.getFloat(cursorBikeAverageSpeedTables.getColumnIndex("value"));
	        	averageSpeedData.add(aData);
	        }
	        cursorBikeAverageSpeedTables.close();
            
	        List<CommDataFloat> averagePowerData = ((List<CommDataFloat>)((DICommDataListFloat) ((DICommDataListFloat) obj.getDataItem(GoalBikeDataItemType.AveragePowerData))).getValue());
        	sqlCmdStr = String.format("select * from bike_avg_power_tables where avg_power_tb_id=?");
	        Cursor cursorBikeAveragePowerTables = db.rawQuery(sqlCmdStr, new String[]{Long.toString(averagePowerID)});
	        while(cursorBikeAveragePowerTables.moveToNext()){
	        	CommDataFloat aData = new CommDataFloat();
	        	aData.m_index = cursorBikeAveragePowerTables.getInt(cursorBikeAveragePowerTables.getColumnIndex("idx"));
	        	aData.m_value = cursorBikeAveragePowerTables.getFloat(cursorBikeAveragePowerTables.getColumnIndex("value"));
	        	averagePowerData.add(aData);
	        }
	        cursorBikeAveragePowerTables.close();
            
	        List<CommDataFloat> altitudeGainData = ((List<CommDataFloat>)((DICommDataListFloat) ((DICommDataListFloat) obj.getDataItem(GoalBikeDataItemType.AltitudeGainData))).getValue());
        	sqlCmdStr = String.format("select * from bike_avg_alt_gain_tables where avg_alt_gain_tb_id=?");
	        Cursor cursorBikeAverageAltitudeGainTables = db.rawQuery(sqlCmdStr, new String[]{Long.toString(altitudeGainID)});
	        while(cursorBikeAverageAltitudeGainTables.moveToNext()){
	        	CommDataFloat aData = new CommDataFloat();
	        	aData.m_index = cursorBikeAverageAltitudeGainTables.getInt(cursorBikeAverageAltitudeGainTables.getColumnIndex("idx"));
	        	aData.m_value = cursorBikeAverageAltitudeGainTables.getFloat(cursorBikeAverageAltitudeGainTables.getColumnIndex("value"));
	        	altitudeGainData.add(aData);
	        }
	        cursorBikeAverageAltitudeGainTables.close();
            
	        // Heart rate is the only series read as integers into CommDataInt; the other three use
	        // CommDataFloat.
	        List<CommDataInt> averageHRData = ((List<CommDataInt>)((DICommDataListInt) ((DICommDataListInt) obj.getDataItem(GoalBikeDataItemType.AverageHRData))).getValue());
        	sqlCmdStr = String.format("select * from bike_avg_hr_tables where avg_hr_tb_id=?");
	        Cursor cursorBikeAverageHRTables = db.rawQuery(sqlCmdStr, new String[]{Long.toString(averageHRID)});
	        while(cursorBikeAverageHRTables.moveToNext()){
	        	CommDataInt aData = new CommDataInt();
	        	aData.m_index = cursorBikeAverageHRTables.getInt(cursorBikeAverageHRTables.getColumnIndex("idx"));
	        	aData.m_value = cursorBikeAverageHRTables.getInt(cursorBikeAverageHRTables.getColumnIndex("value"));
	        	averageHRData.add(aData);
	        }
	        cursorBikeAverageHRTables.close();
		}

		// Reached on both the found and not-found paths, so the goal cursor and the connection are
		// always released before returning.
		cursorGoalBike.close();
		db.close();

		return (isTupleExist == false)? EStatusType.DBError : EStatusType.Success;
    }

	/**
	 * When m_isForceSkipLocal is set or SHCache reports the goal uncached, this method either asks
	 * the common service for the goal (only with m_isforce) or returns EmptyData. Otherwise it
	 * loads the goal from SQLite through getData. ActRequestData means a request was issued and
	 * dataOut has not been filled.
	 */
	@Override
	public EStatusType collectData(Object dataIn, Object dataOut) {		
		EStatusType ret;
		//取得資料的方式：
		//1）尚未cache：下APreq，取得資料
		//2）已有cache：由sql中取得資料
		if(((GoalDataBike)dataOut).m_isForceSkipLocal || 
		    !SHCache.isCached(CacheType.CacheType_GoalBike, dataIn, dataOut, ((GoalDataBike)dataOut).m_isforce) )
		{
	    	// A remote request needs both m_isforce and an available common service. If the
	    	// service is unavailable, the result is CommServiceError and no request is made.
	    	if(((GoalDataBike)dataOut).m_isforce == true)
	    	{        		
				if(GlobalInfo.isCommonService()){
					// The method returns ActRequestData right after this call, without reading or
					// filling dataOut.
					GlobalInfo.getCommonService().HttpGetShanghaiGoal((IDObj)dataIn, 1);
					ret = EStatusType.ActRequestData;
				}
				else{
					ret = EStatusType.CommServiceError;
				}
	    	}
	    	else
	    	{
	        	// Without m_isforce nothing is fetched, so an uncached goal ends here instead of
	        	// starting a request.
	        	ret = EStatusType.EmptyData;
	    	}
		}
	    else
	    {
	    	ret = getData((IDObj)dataIn, (GoalDataBike)dataOut);
	    }
		return ret;
	}	

	/**
	 * Inserts the goal_bikes row for aGoal, taking the series ids from id[1] to id[4] as set by
	 * the four series writers, so it must run after them. It returns DataObjNull when the goal
	 * object is absent, DBError when the insert fails, and Success otherwise; id[0] is never read.
	 */
	private EStatusType updateData_GoalBikes(HttpDataParserShanghaiGoal dataParser, 
            						  HttpDataParserShanghaiGoal.HttpDPShBikeGoal aGoal,
            						  SQLiteDatabase db, Long id[])
    {

    	EStatusType ret;
    	if(aGoal.m_goalObj == null)
    	{
        	ret = EStatusType.DataObjNull;
    	}
    	else
    	{
    		ContentValues values = new ContentValues();
    		values.put("goal_id", aGoal.m_goalObj.m_ID);
    		values.put("distance",aGoal.m_distance);
    		values.put("ride_time",aGoal.m_timeCost);
    		values.put("calorie_burn",aGoal.m_calorie);
    		values.put("calorie_fat",aGoal.m_calorieInFat);
    		values.put("avg_cadence",aGoal.m_averageCadence);
    		values.put("avg_speed",aGoal.m_averageSpeed);
    		values.put("avg_hr",aGoal.m_averageHR);
    		values.put("avg_power",aGoal.m_averagePower);
    		values.put("avg_alttitude_gain",aGoal.m_altitude);  
    		values.put("name",aGoal.m_goalObj.m_name);
    		
    		// A null date, or any exception while reading it, is stored as 0 instead of aborting
    		// the insert.
    		long dateTime = 0;
    		try{
        		dateTime = aGoal.m_goalObj.m_target.m_startDate.getTime();    			
    		}catch(Exception e){}
    		values.put("start_time",dateTime);
    		// Reset before the end date is read, so a failed end-date read stores 0 rather than
    		// the start time.
    		dateTime = 0;
    		try{
    			dateTime = aGoal.m_goalObj.m_target.m_endDate.getTime();    			
    		}catch(Exception e){}
    		values.put("end_time",dateTime);
    		
    		values.put("active_type",aGoal.m_goalObj.m_target.m_type);
    		values.put("target",aGoal.m_goalObj.m_target.m_value);
    		values.put("target_i",aGoal.m_goalObj.m_target.m_valueI);
    		values.put("duration",aGoal.m_goalObj.m_target.m_duration);
    		values.put("achieveRate",aGoal.m_goalObj.m_acheiveRate);
    		values.put("flag",aGoal.m_goalObj.m_flag);
    		// getData later selects each series by exactly these values, so they must be the ids
    		// the series writers just used for their rows.
    		values.put("avg_hr_tb_id",id[1]);
    		values.put("avg_speed_tb_id",id[2]);
    		values.put("avg_power_tb_id",id[3]);
    		values.put("avg_alt_gain_tb_id",id[4]);

    		// SQLiteDatabase.insert returns -1 on failure, which is the only failure signal
    		// checked here.
    		long tmpID = db.insert("goal_bikes", null, values);   
    		if(tmpID == -1){
    			BtLog.logD("DBGoalDataBike", "ret["+tmpID+"] - " + "goal_bikes");
    			ret = EStatusType.DBError;
    		}
    		else
    			ret = EStatusType.Success;
    	}
    	return ret;
    }

    /**
     * Writes one goal_bike_tracks link per track, in list order. An empty track list writes
     * nothing and returns Success. The first failed insert stops the loop with DBError, and links
     * already written stay in place.
     */
    private EStatusType updateData_GoalBikeTracks(HttpDataParserShanghaiGoal dataParser, 
            						  HttpDataParserShanghaiGoal.HttpDPShBikeGoal aGoal,
            						  SQLiteDatabase db)
    {
    	EStatusType ret = EStatusType.Success;    	
		ContentValues values = new ContentValues();
    	ArrayList<HttpDPShStatisticTrackObj> trackList = aGoal.m_tracks.m_trackList;
    	for (HttpDPShStatisticTrackObj aTrackObj : trackList)
        {   
    		// One ContentValues is reused for every row and cleared first, so each insert carries
    		// only this track's columns.
    		values.clear();
    		values.put("goal_id",aGoal.m_goalObj.m_ID);
    		values.put("track_id", aTrackObj.m_ID);
    		long id = db.insert("goal_bike_tracks", null, values); 
    		if(id == -1){
    			BtLog.logD("DBGoalDataBike", "ret["+id+"] - " + "goal_bike_tracks");
    			ret = EStatusType.DBError;
    			break;
    		}
    		ret = EStatusType.Success;
        }
    	return ret;
    }

    /**
     * 將goal的track存入bike_tracks, 已存在的track略過
     * */
    public EStatusType updateData_BikeTracks(HttpDataParserShanghaiGoal dataParser, 
            						  HttpDataParserShanghaiGoal.HttpDPShBikeGoal aGoal,
            						  SQLiteDatabase db)
    {
    	EStatusType ret = EStatusType.Success;    	
		ContentValues values = new ContentValues();
    	ArrayList<HttpDPShStatisticTrackObj> trackList = aGoal.m_tracks.m_trackList;
		DBShanghaiManager dbSSMgr = new DBShanghaiManager();
    	for (HttpDPShStatisticTrackObj aTrackObj : trackList)
        {
    		// The existence check runs per track against this same connection, so a track shared
    		// by several goals is stored once in bike_tracks while each goal still gets its own
    		// link row.
    		if(dbSSMgr.isTrackBikeExist(aTrackObj.m_ID, db))
    		{
    			//已保存至DB,略過
    		}else{ //尚未保存至DB
        		values.clear();
        		
    			//保存至shanghai DB
        		values.put("track_id",aTrackObj.m_ID);
        		// record_time falls back to 0 when the track has no date, and getData then shows
        		// the epoch date for that track.
        		long dateTime = 0;
        		try{
        			dateTime = aTrackObj.m_date.getTime();    			
        		}catch(Exception e){}        		
        		values.put("record_time", dateTime);
        		values.put("name", aTrackObj.m_name);
        		values.put("distance",aTrackObj.m_distance);
        		values.put("ride_time", aTrackObj.m_timeCost);
        		values.put("photo_id",aTrackObj.m_photoID);
        		long id = db.insert("bike_tracks", null, values); 
        		
        		// A failed insert stops the loop, so tracks after it are neither checked nor
        		// stored, and the DBError makes updateData_BikeGoalItem report failure.
        		if(id == -1){
        			BtLog.logD("DBGoalDataBike", "ret["+id+"] - " + "bike_tracks");
        			ret = EStatusType.DBError;
        			break;
        		}
        		ret = EStatusType.Success;	
    		}
        }
    	return ret;
    }

    /**
     * Allocates a new avg_hr_tb_id one past the largest in bike_avg_hr_tables, stores it in id[1],
     * and inserts one row per heart-rate value under that id. id[1] is set before any insert, so
     * the caller holds the allocated id even when an insert fails part way.
     */
    public EStatusType updateData_BikeAverageHR(HttpDataParserShanghaiGoal dataParser, 
            						  HttpDataParserShanghaiGoal.HttpDPShBikeGoal dataInfo,
            						  SQLiteDatabase db, Long id[])
    {
    	EStatusType ret = EStatusType.Success;
		ContentValues values = new ContentValues();
		// The preset 1 survives only if the max query yields no row. Otherwise the id becomes the
		// current maximum plus one; for example, a highest stored id of 7 gives 8.
		id[1] = 1L;
		String sqlCmdStr = String.format("select max(avg_hr_tb_id) from bike_avg_hr_tables");
        Cursor cursors;
        cursors = db.rawQuery(sqlCmdStr, null);
        while(cursors.moveToNext()){
      	  id[1] = cursors.getLong(0)+1;
        }
        cursors.close();
        ArrayList<Integer> dataList = dataInfo.m_averageHRDataList;
    	// An empty data list writes no rows, returns Success and gives the goal row id 0, which
    	// matches no rows, so the next allocation cannot lend it another series.
        if (dataList.isEmpty())
            id[1] = 0L;
    	// Rows are written in list order, each with only the series id and the value. A failed
    	// insert ends the loop with DBError, and rows already inserted stay.
    	for (Integer aData : dataList)
        {
    		values.clear();
    		values.put("avg_hr_tb_id",id[1]);

    		values.put("value", aData);
    		long tmpID = db.insert("bike_avg_hr_tables", null, values); 
    		if(tmpID == -1){
    			BtLog.logD("DBGoalDataBike", "ret["+tmpID+"] - " + "bike_avg_hr_tables");
    			ret = EStatusType.DBError;
    			break;
    		}
    		ret = EStatusType.Success;
        }
    	return ret;
    }

    /**
     * Uses the same allocation as the heart-rate writer, but for bike_avg_speed_tables and slot
     * id[2], with float values. An empty list likewise ends with id[2] set to 0.
     */
    public EStatusType updateData_BikeAverageSpeed(HttpDataParserShanghaiGoal dataParser, 
            						  HttpDataParserShanghaiGoal.HttpDPShBikeGoal dataInfo,
            						  SQLiteDatabase db, Long id[])
    {
    	EStatusType ret = EStatusType.Success;
		ContentValues values = new ContentValues();
		id[2] = 1L;
		String sqlCmdStr = String.format("select max(avg_speed_tb_id) from bike_avg_speed_tables");
        Cursor cursors;
        cursors = db.rawQuery(sqlCmdStr, null);
        while(cursors.moveToNext()){
        	id[2] = cursors.getLong(0)+1;
        }
        cursors.close();
        ArrayList<Float> dataList = dataInfo.m_averageSpeedDataList;
        if (dataList.isEmpty())
            id[2] = 0L;
    	for (Float aData : dataList)
        {
    		values.clear();
    		values.put("avg_speed_tb_id",id[2]);

    		values.put("value", aData);
    		long tmpID = db.insert("bike_avg_speed_tables", null, values); 
    		if(tmpID == -1){
    			BtLog.logD("DBGoalDataBike", "ret["+tmpID+"] - " + "bike_avg_speed_tables");
    			ret = EStatusType.DBError;
    			break;
    		}
    		ret = EStatusType.Success;
        }
    	return ret;
    }

    /**
     * Writes the power series under slot id[3] in bike_avg_power_tables, one row per float in
     * m_averagePowerDataList. Allocation, empty-list and failure handling match the speed writer.
     */
    public EStatusType updateData_BikeAveragePower(HttpDataParserShanghaiGoal dataParser, 
            						  HttpDataParserShanghaiGoal.HttpDPShBikeGoal dataInfo,
            						  SQLiteDatabase db, Long id[])
    {
    	EStatusType ret = EStatusType.Success;
		ContentValues values = new ContentValues();
		id[3] = 1L;
		// The maximum is read at call time on the same connection, so goals written one after
		// another by updateData get consecutive ids. For example, the first goal gets 5 and the
		// next gets 6, provided the first goal's series was not empty.
		String sqlCmdStr = String.format("select max(avg_power_tb_id) from bike_avg_power_tables");
        Cursor cursors;
        cursors = db.rawQuery(sqlCmdStr, null);
        while(cursors.moveToNext()){
            id[3] = cursors.getLong(0)+1;
        }
        cursors.close();        
        ArrayList<Float> dataList = dataInfo.m_averagePowerDataList;
        if (dataList.isEmpty())
            id[3] = 0L;
    	for (Float aData : dataList)
        {
    		values.clear();
    		values.put("avg_power_tb_id",id[3]);

    		values.put("value", aData);
    		long tmpID = db.insert("bike_avg_power_tables", null, values); 
    		if(tmpID == -1){
    			BtLog.logD("DBGoalDataBike", "ret["+tmpID+"] - " + "bike_avg_power_tables");
    			ret = EStatusType.DBError;
    			break;
    		}
    		ret = EStatusType.Success;
        }
    	return ret;
    }

    /**
     * Writes the altitude-gain series under slot id[4], taking values from m_altitudeDataList and
     * storing them in bike_avg_alt_gain_tables; otherwise it behaves like the other series
     * writers.
     */
    public EStatusType updateData_BikeAverageAltitudeGain(HttpDataParserShanghaiGoal dataParser, 
            						  HttpDataParserShanghaiGoal.HttpDPShBikeGoal dataInfo,
            						  SQLiteDatabase db, Long id[])
    {
    	EStatusType ret = EStatusType.Success;
		ContentValues values = new ContentValues();
		id[4] = 1L;
		String sqlCmdStr = String.format("select max(avg_alt_gain_tb_id) from bike_avg_alt_gain_tables");
        Cursor cursors;
        cursors = db.rawQuery(sqlCmdStr, null);
        while (cursors.moveToNext()) {
        	id[4] = cursors.getLong(0)+1;
        }
        cursors.close();         	
        ArrayList<Float> dataList = dataInfo.m_altitudeDataList;
        if (dataList.isEmpty())
            id[4] = 0L;
    	for (Float aData : dataList)
        {
    		values.clear();
    		values.put("avg_alt_gain_tb_id",id[4]);

    		values.put("value", aData);
    		long tmpID = db.insert("bike_avg_alt_gain_tables", null, values); 
    		if(tmpID == -1){
    			BtLog.logD("DBGoalDataBike", "ret["+tmpID+"] - " + "bike_avg_alt_gain_tables");
    			ret = EStatusType.DBError;
    			break;
    		}
    		ret = EStatusType.Success;
        }
    	return ret;
    }

    
    /**
     * Replaces one server goal in the database. An existing row with the same goal id is deleted
     * first. Then the four series, the goal row, its track links and any new tracks are written,
     * in that order, because the series fill id[] for the goal row. Any step that does not return
     * Success ends the method with DBError. No transaction wraps these steps, so rows from earlier
     * steps remain.
     */
    private EStatusType updateData_BikeGoalItem(HttpDataParserShanghaiGoal dataParser, 
    										 			HttpDataParserShanghaiGoal.HttpDPShBikeGoal aGoal,
    										 			SQLiteDatabase db)
	{		    	
    	// Deleting first keeps a second goal_bikes row with this goal_id from being added by the
    	// insert below.
    	if(new DBShanghaiManager().isGoalBikeExist(aGoal.m_goalObj.m_ID, db)){
			//delete 再insert
			new DBShanghaiManager().deleteRec(DBDelRecID.DBDelRecID_GoalBikes, aGoal.m_goalObj.m_ID, db);
    	}
    	
    	EStatusType ret;      	
    	Long id[] = {0L,0L,0L,0L,0L};   //[1]avg_hr_tb_id, [2]avg_speed_tb_id, [3]avg_power_tb_id, [4]avg_alt_gain_tb_id

    	ret = updateData_BikeAverageHR(dataParser, aGoal, db, id);
    	if(ret != EStatusType.Success)
    	{
        	return EStatusType.DBError;
    	}  
    	

    	ret = updateData_BikeAverageSpeed(dataParser, aGoal, db, id);
    	if(ret != EStatusType.Success)
    	{
            return EStatusType.DBError;
    	}  
    	
    	ret = updateData_BikeAveragePower(dataParser, aGoal, db, id);
    	if(ret != EStatusType.Success)
    	{
        	return EStatusType.DBError;
    	}  
    	

    	ret = updateData_BikeAverageAltitudeGain(dataParser, aGoal, db, id);
    	if(ret != EStatusType.Success)
    	{
        	return EStatusType.DBError;
    	}  

    	// Runs after all four series writers, so id[1] to id[4] already hold their allocated ids.
    	ret = updateData_GoalBikes(dataParser, aGoal, db, id);
    	if(ret != EStatusType.Success)
    	{
        	// A DataObjNull from updateData_GoalBikes is also reported as DBError, so callers of
        	// this method only ever see Success or DBError.
        	return EStatusType.DBError;
    	}
    	
    	ret = updateData_GoalBikeTracks(dataParser, aGoal, db);
    	if(ret != EStatusType.Success)
    	{
        	return EStatusType.DBError;
    	}
    	ret = updateData_BikeTracks(dataParser, aGoal, db);
    	if(ret != EStatusType.Success)
    	{
        	return EStatusType.DBError;
    	}

    	return ret;
	}
    
	/**
	 * Writes every bike goal from the parsed HTTP response passed as dataOut, using one writable
	 * connection for all of them; dataIn is not read. Goals are handled in list order, and the
	 * first failure stops the loop and returns that status, so later goals are skipped. An empty
	 * goal list returns Success.
	 */
	@Override
	public EStatusType updateData(Object dataIn, Object dataOut) {		
		HttpDataParserShanghaiGoal dataParser = (HttpDataParserShanghaiGoal)dataOut;
		ArrayList<HttpDPShBikeGoal> goalList = dataParser.m_statisticGoal.m_bikeObj.m_goalItem.m_goalList;
    	EStatusType ret = EStatusType.Success;
    	
        SHDBHelper dbHelper = new SHDBHelper( GlobalInfo.getAppContext() );
		SQLiteDatabase db = dbHelper.getWritableDatabase();
    	for (HttpDataParserShanghaiGoal.HttpDPShBikeGoal aGoal : goalList)
        {
    		ret = updateData_BikeGoalItem(dataParser, aGoal, db);
    		if(ret != EStatusType.Success)
    		{
    			break;
    		}
    		
    		IDObj idObj = new IDObj(aGoal.m_goalObj.m_ID);
    		DBCache dbCache = new DBCache();
    		// A cache record is added only for goals whose rows were all written. It goes through
    		// a separate DBCache object rather than db.
    		dbCache.insertCacheRecord(CacheType.CacheType_GoalBike, idObj, null, true);
        }    	
        // Closed once after the loop, including when the loop broke on a failure.
        db.close();
		return ret;
	}
	
	/**
	 * Creates a device-side goal from goalInfo and returns its new id. It returns -1 when goalInfo
	 * is null, the id is already taken, the insert fails, or the modification record cannot be
	 * added.
	 */
	public long createGoal(DataItemSet.GoalInfo goalInfo)
	{
		long retID = -1;
		
		if(goalInfo == null)
		{
			
		}
		else
		{
	    	SHDBHelper dbHelper = new SHDBHelper( GlobalInfo.getAppContext() );
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// The id is the current time in milliseconds, so a second goal created within the same
			// millisecond finds the id taken and returns -1 instead of inserting.
			long newGoalID = CommonLib.getCurrentTimeMs();
			
			if(new DBShanghaiManager().isGoalBikeExist(newGoalID, db)){
				db.close();
				return retID;
			}
			
    		ContentValues values = new ContentValues();
    		values.put("goal_id", newGoalID);
    		// All statistics and series ids start at 0, so getData returns zero values and empty
    		// series for a freshly created goal.
    		values.put("distance",0);
    		values.put("ride_time",0);
    		values.put("calorie_burn",0);
    		values.put("calorie_fat",0);
    		values.put("avg_cadence",0);
    		values.put("avg_speed",0);
    		values.put("avg_hr",0);
    		values.put("avg_power",0);
    		values.put("avg_alttitude_gain",0);  
    		values.put("avg_speed_tb_id",0);
    		values.put("avg_hr_tb_id",0);
    		values.put("avg_power_tb_id",0);
    		values.put("avg_alt_gain_tb_id",0);
    		values.put("name",goalInfo.m_name);
    		
    		long dateTime = 0;
    		try{
        		dateTime = goalInfo.m_startDate.getTime();    			
    		}catch(Exception e){}
    		values.put("start_time",dateTime);
    		dateTime = 0;
    		try{
    			dateTime = goalInfo.m_endDate.getTime();    			
    		}catch(Exception e){}
    		values.put("end_time",dateTime);
    		
    		values.put("active_type",goalInfo.m_goalType);
    		values.put("target",goalInfo.m_targetValue);
    		values.put("target_i",goalInfo.m_targetValueI);
    		values.put("duration",goalInfo.m_duration);
    		// achieveRate and flag start at 0. flag 0 is what getUnfinishGoal selects, so a new
    		// goal appears in that list.
    		values.put("achieveRate",0);
    		values.put("flag",0);

    		long tmpID = db.insert("goal_bikes", null, values);   
    		if(tmpID == -1){
    			BtLog.logD("DBGoalDataBike", "ret["+tmpID+"] - " + "goal_bikes");
    		}
    		else
    		{
    			//先行cache create 
    			IDObj idObj = new IDObj(newGoalID);
	    		DBCache dbCache = new DBCache();
	    		// The cache record is written before the modification record. If
	    		// addNewGoalModifyRecord fails, the goal row and cache record remain while the
	    		// method returns -1.
	    		dbCache.insertCacheRecord(CacheType.CacheType_GoalBike, idObj, null, true);   			
    			
    			if(DBModifyManager.addNewGoalModifyRecord(newGoalID, 1, db) == EStatusType.Success )
    			{
    				retID = newGoalID;
    			}
    		}
	    	db.close();
		}				
		return retID;
	}
	

	/**
	 * Overwrites the editable columns of the goal_bikes row whose goal_id is goalInfo.m_ID, and
	 * returns true when the modification-record update reports Success. Statistic columns and
	 * series ids are not in values, so they keep their stored contents.
	 */
	public boolean updateGoal(DataItemSet.GoalInfo goalInfo) 
	{
		boolean ret = false;
		
		if(goalInfo == null)
		{
			ret = false;
		}
		else
		{
	    	SHDBHelper dbHelper = new SHDBHelper( GlobalInfo.getAppContext() );
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			
    		ContentValues values = new ContentValues();
    		values.put("name",goalInfo.m_name);
    		
    		long startDteTime = 0;
    		try{
    			startDteTime = goalInfo.m_startDate.getTime();    			
    		}catch(Exception e){}
    		values.put("start_time",startDteTime);
    		long endDteTime = 0;
    		try{
    			endDteTime = goalInfo.m_endDate.getTime();    			
    		}catch(Exception e){}
    		values.put("end_time",endDteTime);
    		
    		// Both dates must be present and non-zero. A null date, turned into 0 above, or a date
    		// exactly at the epoch makes the method return false before anything is written.
    		if(startDteTime == 0 || endDteTime == 0)
    		{
    			db.close();
    			return ret;
    		}
    		
    		values.put("active_type",goalInfo.m_goalType);
    		values.put("target",goalInfo.m_targetValue);
    		values.put("target_i",goalInfo.m_targetValueI);
    		values.put("duration",goalInfo.m_duration);
    		values.put("achieveRate",goalInfo.m_achieveRate);
    		values.put("flag",goalInfo.m_flag);
    		
    		String selectCondition = "goal_id=?";
            String[] selectArgs = {Long.toString(goalInfo.m_ID)};
    		// The count of updated rows is not checked, so an unknown goal id still reaches the
    		// modification record and the result depends only on that call.
    		db.update("goal_bikes", values, selectCondition, selectArgs);
    		
    		if(DBModifyManager.updateGoalModifyRecord(goalInfo.m_ID, 1, db) == EStatusType.Success )
    		{
    			ret = true;
    		}
	    	db.close();
		}
		return ret;	
	}
	

    /**
     * Does not touch goal_bikes itself. It calls DBModifyManager.deleteGoalModifyRecord for goalID
     * with the argument 1 and returns true only when that reports Success.
     */
    public boolean deleteGoal(long goalID)
    {
		boolean ret = false;
    	SHDBHelper dbHelper = new SHDBHelper( GlobalInfo.getAppContext() );
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if(DBModifyManager.deleteGoalModifyRecord(goalID, 1, db) == EStatusType.Success )
		{
			ret = true;
		}
    	db.close();
		return ret;
    }
    
    /**
     * Returns the ids of goals whose flag is 0, in whatever order SQLite yields them since the
     * query has no ORDER BY. An empty result gives an empty list, never null.
     */
    public List<Long> getUnfinishGoal()
    {
    	List<Long> goalsList = new ArrayList<Long>();
		SHDBHelper dbHelper = new SHDBHelper( GlobalInfo.getAppContext() );
		SQLiteDatabase db = dbHelper.getWritableDatabase();		
		String sqlCmdStr = String.format("select goal_id from goal_bikes where flag=?");
        Cursor cursors;
        cursors = db.rawQuery(sqlCmdStr, new String[]{Integer.toString(0)});
        while(cursors.moveToNext()){
        	long goalID = cursors.getLong(cursors.getColumnIndex("goal_id"));
        	goalsList.add(goalID);
        }
        cursors.close();		
        db.close();
        return goalsList;
    }
}
