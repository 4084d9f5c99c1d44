/*
 * Uploads selected sport statistics through the common service and writes new goal and track IDs
 * back into the local SQLite database. uploadStatisticData needs a non-empty m_acts list and
 * stores its argument in m_param. It then passes this object to
 * HttpDataParserShanghaiStatisticUp.uploadPrepare, and the prepare status decides between an early
 * error code and the request itself. updateData takes a parser holding per-category lists of ID
 * pairs, where m_LID is the local ID and m_ID the new one. For each non-null list it deletes the
 * matching modify records and then rewrites the ID in every table that refers to it.
 */
package com.norrono.common.dbhelper;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.norrono.common.common.GlobalInfo;
import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.dataprovider.ICollectData;
import com.norrono.common.dataprovider.StatisticDataShanghai;
import com.norrono.common.http.HttpCmdDefinition;
import com.norrono.common.http.HttpDataParserShanghaiStatisticUp;
import com.norrono.common.http.HttpDataParserShanghaiStatisticUp.HttpDPShStatisticModifyIDObj;

import java.io.IOException;
import java.util.List;

/**
 * Through the ICollectData method updateData, ID pairs from a parser are written back to the
 * database; uploadStatisticData is the entry point for sending.
 */
public class DBStatisticDataShanghai implements ICollectData {
	
	/**
	 * Element type of m_acts; no code in this class branches on the individual values.
	 */
	public enum DBStatisticDataType{
		DBStatisticDataType_RunGoal,       //运动目标
		DBStatisticDataType_BikeGoal,      //自行车目标
		DBStatisticDataType_RunTrack,      //跑步记录
		DBStatisticDataType_BikeTrack,     //自行车记录
		DBStatisticDataType_MultiTrack,    //多运动记录
		DBStatisticDataType_DevRunTrack,    //设备跑步记录
		DBStatisticDataType_DevBikeTrack,   //设备自行车记录
		DBStatisticDataType_DevMultiTrack   //设备多运动记录
	}
	
	/**
	 * Null or empty makes uploadStatisticData return DataObjNull before anything else happens. The
	 * constructor stores the caller's list itself, not a copy, so later changes to that list are
	 * seen here.
	 */
	public List<DBStatisticDataType> m_acts = null;  
	public String m_jsonData = "";
	/**
	 * Assigned before uploadPrepare runs, so the parser already sees it on this object. When null,
	 * the upload uses the two-argument service call; otherwise it must be a
	 * StatisticDataShanghaiParamObj or the cast in the upload throws ClassCastException.
	 */
	public Object m_param = null;
	
// init ***********************************************
	
	public DBStatisticDataShanghai() {
	}
	public DBStatisticDataShanghai(List<DBStatisticDataType> dataType) {
		m_acts = dataType; 
	}
	 
	
//  public *********************************************
	
	//外部接口，上传数据
	public EStatusType uploadStatisticData(Object param) throws IOException{
    	// Checks run in a fixed order and each failure has its own code: empty selection, then the
    	// parser's prepare result, then service availability. The request is sent only after all
    	// three pass.
    	EStatusType status = EStatusType.Success;

    	if (m_acts == null || m_acts.size() == 0){
			return EStatusType.DataObjNull;
    	}
    	m_param = param;
	
		//上传数据前，分析数据
		HttpDataParserShanghaiStatisticUp httpParser = new HttpDataParserShanghaiStatisticUp();
		// HttpParserStatus_Empty maps to EmptyData and any other status except
		// HttpParserStatus_Successful maps to JsonDataError.
		HttpCmdDefinition.HttpMngStatus prepareStatus = httpParser.uploadPrepare(this);
		if (HttpCmdDefinition.HttpMngStatus.HttpParserStatus_Empty == prepareStatus){
    		return EStatusType.EmptyData; 
		}
		else if(HttpCmdDefinition.HttpMngStatus.HttpParserStatus_Successful != prepareStatus){
    		return EStatusType.JsonDataError; 
		}
		
		//发送上传请求
		if (!GlobalInfo.isCommonService()) {
			return EStatusType.CommServiceError;
		}
		
		if (m_param == null){
			// The service's return value is dropped here, so the caller gets ActUploadData rather
			// than the service status; the value 7 is passed unchanged in both branches.
			GlobalInfo.getCommonService().HttpUploadShanghaiStatistic(httpParser, 7);
			status = EStatusType.ActUploadData;
		}
		else{
			// With a parameter object, its isAutoCreateThread flag is forwarded and the service's
			// own status becomes the result.
			status = GlobalInfo.getCommonService().HttpUploadShanghaiStatistic(httpParser, 7, ((StatisticDataShanghai.StatisticDataShanghaiParamObj)m_param).isAutoCreateThread);
		}
		
		return status;
	}
	
// impl ICollectData
	@Override
	public EStatusType collectData(Object dataSender, Object param) {
		return null;
	}

	@Override
	public EStatusType updateData(Object param, Object modifyData) {
		// modifyData must be a HttpDataParserShanghaiStatisticUp and param is not read. A new
		// helper and writable database are opened on every call, shared by all helper methods
		// below, and closed once after the last category.
		HttpDataParserShanghaiStatisticUp dataParser = (HttpDataParserShanghaiStatisticUp)modifyData;

		SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		//要修改数据库，首先要删除修改请求、
		
		//修改运动目标数据
		if (dataParser.m_modifyGoalsRun != null){
			// For each category the pending modify records are deleted first, keyed by the local
			// ID, and only then are the IDs rewritten. Sport type 0 is passed for run, 1 for
			// bike and 9 for multi-sport tracks.
			updateData_GoalModifyDelete(dataParser.m_modifyGoalsRun, 0, db);
			updateData_GoalIDModify_Run(dataParser.m_modifyGoalsRun, db);
		}
		//修改自行车目标数据
		if (dataParser.m_modifyGoalsBike != null){
			updateData_GoalModifyDelete(dataParser.m_modifyGoalsBike, 1, db);
			updateData_GoalIDModify_Bike(dataParser.m_modifyGoalsBike, db);
		}
		//修改跑步记录ID数据
		if (dataParser.m_modifyTracksRun != null){
			updateData_TrackModifyDelete(dataParser.m_modifyTracksRun, 0, db);
			updateData_TrackIDModify_Run(dataParser.m_modifyTracksRun, db);
		}
		//修改自行车记录ID数据
		if (dataParser.m_modifyTracksBike != null){
			updateData_TrackModifyDelete(dataParser.m_modifyTracksBike, 1, db);
			updateData_TrackIDModify_Bike(dataParser.m_modifyTracksBike, db);
		}
		//修改多运动记录ID数据
		if (dataParser.m_modifyTracksMulti != null){
			updateData_TrackModifyDelete(dataParser.m_modifyTracksMulti, 9, db);
			updateData_TrackIDModify_Multi(dataParser.m_modifyTracksMulti, db);
		}
		
		db.close();
		
		// Success is returned whatever number of rows matched, including when every list is null.
		return EStatusType.Success;
	}
	
	
//  private *********************************************

	//修改运动目标的ID
	private EStatusType updateData_GoalIDModify_Run(List<HttpDPShStatisticModifyIDObj> modifyGoalsRun, SQLiteDatabase db){

		// Pairs with equal IDs are skipped. Example: m_LID 12 and m_ID 305 set goal_id 12 to 305
		// in goal_runs, statistic_run_months_goals and goal_run_tracks, then set key to 305 in
		// cache_table where key is 12 and item_type is 3.
		for (HttpDPShStatisticModifyIDObj modifyObj : modifyGoalsRun) {
			
			//ID 相等时，不需要修改，直接跳过
			if (modifyObj.m_ID == modifyObj.m_LID){
				continue;
			}

			ContentValues values = new ContentValues();
			
			//注意，一共需要修改4张表的Goal Id
			
			//修改表goal_runs
			values.put("goal_id", modifyObj.m_ID);
			String where = "goal_id=?";
			// This array is reused by the next two updates, so all three goal tables match on
			// m_LID.
			String[] whereValues = { Long.toString(modifyObj.m_LID) };
			db.update("goal_runs", values, where, whereValues);

			//修改表statistic_run_months_goals
			values.clear();
			values.put("goal_id", modifyObj.m_ID);
			where = "goal_id=?";
			db.update("statistic_run_months_goals", values, where, whereValues);
			
			//修改表goal_run_tracks
			values.clear();
			values.put("goal_id", modifyObj.m_ID);
			where = "goal_id=?";
			db.update("goal_run_tracks", values, where, whereValues);
		
			//修改表cache_table
			values.clear();
			values.put("key", modifyObj.m_ID);
			where = "key=? and item_type=?";
			// cache_table also filters on item_type, so rows of other kinds with the same key keep
			// their key.
			whereValues = new String[] { Long.toString(modifyObj.m_LID), Integer.toString(3) };
			db.update("cache_table", values, where, whereValues);
			
		}
		
		return EStatusType.Success;
	}
	
	//修改自行车目标的ID
	private EStatusType updateData_GoalIDModify_Bike(List<HttpDPShStatisticModifyIDObj> modifyGoalsBike, SQLiteDatabase db){

		// Same steps as the run goal version, on the bike tables and with cache item_type 4.
		for (HttpDPShStatisticModifyIDObj modifyObj : modifyGoalsBike) {
			
			//ID 相等时，不需要修改，直接跳过
			if (modifyObj.m_ID == modifyObj.m_LID){
				continue;
			}

			ContentValues values = new ContentValues();
			
			//注意，一共需要修改4张表的Goal Id
			
			//修改表goal_bikes
			values.put("goal_id", modifyObj.m_ID);
			String where = "goal_id=?";
			String[] whereValues = { Long.toString(modifyObj.m_LID) };
			db.update("goal_bikes", values, where, whereValues);

			//修改表statistic_bike_months_goals
			values.clear();
			values.put("goal_id", modifyObj.m_ID);
			where = "goal_id=?";
			db.update("statistic_bike_months_goals", values, where, whereValues);
			
			//修改表goal_bike_tracks
			values.clear();
			values.put("goal_id", modifyObj.m_ID);
			where = "goal_id=?";
			db.update("goal_bike_tracks", values, where, whereValues);
		
			//修改表cache_table
			values.clear();
			values.put("key", modifyObj.m_ID);
			where = "key=? and item_type=?";
			whereValues = new String[] { Long.toString(modifyObj.m_LID), Integer.toString(4) };
			db.update("cache_table", values, where, whereValues);
			
		}
		
		return EStatusType.Success;
	}
	
	//修改跑步记录的ID
	private EStatusType updateData_TrackIDModify_Run(List<HttpDPShStatisticModifyIDObj> modifyTracksRun, SQLiteDatabase db){

		// The whereValues array holds m_LID for the five track tables and is replaced only for the
		// cache update, which uses item_type 5.
		for (HttpDPShStatisticModifyIDObj modifyObj : modifyTracksRun) {
			
			//ID 相等时，不需要修改，直接跳过
			if (modifyObj.m_ID == modifyObj.m_LID){
				continue;
			}

			ContentValues values = new ContentValues();
			
			//注意，一共需要修改6张表的tracks Id
			
			//修改表run_tracks
			values.put("track_id", modifyObj.m_ID);
			String where = "track_id=?";
			String[] whereValues = { Long.toString(modifyObj.m_LID) };
			db.update("run_tracks", values, where, whereValues);

			//修改表statistic_run_months_tracks
			values.clear();
			values.put("track_id", modifyObj.m_ID);
			where = "track_id=?";
			db.update("statistic_run_months_tracks", values, where, whereValues);
			
			//修改表run_track_lap_tables
			values.clear();
			values.put("track_id", modifyObj.m_ID);
			where = "track_id=?";
			db.update("run_track_lap_tables", values, where, whereValues);
		
			//修改表run_track_comments
			values.clear();
			values.put("track_id", modifyObj.m_ID);
			where = "track_id=?";
			db.update("run_track_comments", values, where, whereValues);
		
			//修改表goal_run_tracks
			values.clear();
			values.put("track_id", modifyObj.m_ID);
			where = "track_id=?";
			// Here goal_run_tracks changes on its track_id column, while the run goal rewrite
			// changes its goal_id column.
			db.update("goal_run_tracks", values, where, whereValues);
			
			//修改表cache_table
			values.clear();
			values.put("key", modifyObj.m_ID);
			where = "key=? and item_type=?";
			whereValues = new String[] { Long.toString(modifyObj.m_LID), Integer.toString(5) };
			db.update("cache_table", values, where, whereValues);
			
		}
		
		return EStatusType.Success;
	}
	
	//修改自行车记录的ID
	private EStatusType updateData_TrackIDModify_Bike(List<HttpDPShStatisticModifyIDObj> modifyTracksBike, SQLiteDatabase db){

		// Same steps as the run track version, on the bike tables and with cache item_type 6.
		for (HttpDPShStatisticModifyIDObj modifyObj : modifyTracksBike) {
			
			//ID 相等时，不需要修改，直接跳过
			if (modifyObj.m_ID == modifyObj.m_LID){
				continue;
			}

			ContentValues values = new ContentValues();
			
			//注意，一共需要修改6张表的tracks Id
			
			//修改表bike_tracks
			values.put("track_id", modifyObj.m_ID);
			String where = "track_id=?";
			String[] whereValues = { Long.toString(modifyObj.m_LID) };
			db.update("bike_tracks", values, where, whereValues);

			//修改表statistic_bike_months_tracks
			values.clear();
			values.put("track_id", modifyObj.m_ID);
			where = "track_id=?";
			db.update("statistic_bike_months_tracks", values, where, whereValues);
			
			//修改表bike_track_lap_tables
			values.clear();
			values.put("track_id", modifyObj.m_ID);
			where = "track_id=?";
			db.update("bike_track_lap_tables", values, where, whereValues);
		
			//修改表bike_track_comments
			values.clear();
			values.put("track_id", modifyObj.m_ID);
			where = "track_id=?";
			db.update("bike_track_comments", values, where, whereValues);
		
			//修改表goal_bike_tracks
			values.clear();
			values.put("track_id", modifyObj.m_ID);
			where = "track_id=?";
			db.update("goal_bike_tracks", values, where, whereValues);
			
			//修改表cache_table
			values.clear();
			values.put("key", modifyObj.m_ID);
			where = "key=? and item_type=?";
			whereValues = new String[] { Long.toString(modifyObj.m_LID), Integer.toString(6) };
			db.update("cache_table", values, where, whereValues);
			
		}
		
		return EStatusType.Success;
	}
	
	//修改多运动记录的ID
	private EStatusType updateData_TrackIDModify_Multi(List<HttpDPShStatisticModifyIDObj> modifyTracksMulti, SQLiteDatabase db){

		// Only three track tables plus cache_table with item_type 10 are changed for multi-sport
		// tracks.
		for (HttpDPShStatisticModifyIDObj modifyObj : modifyTracksMulti) {
			
			//ID 相等时，不需要修改，直接跳过
			if (modifyObj.m_ID == modifyObj.m_LID){
				continue;
			}

			ContentValues values = new ContentValues();

			//修改表multi_tracks
			values.put("track_id", modifyObj.m_ID);
			String where = "track_id=?";
			String[] whereValues = { Long.toString(modifyObj.m_LID) };
			db.update("multi_tracks", values, where, whereValues);

			//修改表statistic_multi_months_tracks
			values.clear();
			values.put("track_id", modifyObj.m_ID);
			where = "track_id=?";
			db.update("statistic_multi_months_tracks", values, where, whereValues);
			
			//修改表multi_track_comments
			values.clear();
			values.put("track_id", modifyObj.m_ID);
			where = "track_id=?";
			db.update("multi_track_comments", values, where, whereValues);
		
			//修改表cache_table
			values.clear();
			values.put("key", modifyObj.m_ID);
			where = "key=? and item_type=?";
			whereValues = new String[] { Long.toString(modifyObj.m_LID), Integer.toString(10) };
			db.update("cache_table", values, where, whereValues);
			
		}
		
		return EStatusType.Success;
	}
	
	//删除运动目标的修改请求
	private EStatusType updateData_GoalModifyDelete(List<HttpDPShStatisticModifyIDObj> modifyGoalsRun, int sportType, SQLiteDatabase db){

		// Deletes goal_modify rows whose link_id is the local ID and whose type is the given sport
		// type. This happens for every pair, equal IDs included, unlike the rewrite loops, which
		// skip equal pairs.
		for (HttpDPShStatisticModifyIDObj modifyObj : modifyGoalsRun) {
			
			//ID 相等时，仍然需要删除数据库修改记录
			if (modifyObj.m_ID != modifyObj.m_LID){
			}
			
			//删除修改记录
			String where = "link_id=? and type=?";
			String[] whereValues = { Long.toString(modifyObj.m_LID), Integer.toString(sportType) };
			db.delete("goal_modify", where, whereValues);
		}
		
		return EStatusType.Success;
	}
	
	//删除运动记录的修改请求
	private EStatusType updateData_TrackModifyDelete(List<HttpDPShStatisticModifyIDObj> modifyTracksRun, int sportType, SQLiteDatabase db){

		// Same as the goal version but on track_modify, keyed by m_LID and the passed sport type.
		for (HttpDPShStatisticModifyIDObj modifyObj : modifyTracksRun) {
			
			//ID 相等时，仍然需要删除数据库修改记录
			if (modifyObj.m_ID != modifyObj.m_LID){
			}
			
			//删除修改记录
			String where = "link_id=? and type=?";
			String[] whereValues = { Long.toString(modifyObj.m_LID), Integer.toString(sportType) };
			db.delete("track_modify", where, whereValues);
		}
		
		return EStatusType.Success;
	}
}
