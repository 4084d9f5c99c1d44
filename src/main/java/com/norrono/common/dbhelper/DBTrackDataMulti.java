/*
 * Reads and writes multi-sport track records in the local SQLite database: one row per track in
 * multi_tracks, with related rows in bike_bikes, run_shoes and multi_track_comments. collectData
 * decides whether a request can be answered from the database, through getData, or must go to the
 * server. updateData stores tracks the server returned, downloads their track and photo files,
 * then marks each one as cached. The setters change a single column or the comment set of one
 * track and record the change through DBModifyManager. Each public method opens its own connection
 * and closes it before returning; the private helpers use the connection their caller passes in.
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
import com.norrono.common.dataprovider.IDObj;
import com.norrono.common.dataprovider.TrackDataMulti;
import com.norrono.common.dataprovider.TrackDataMulti.TrackMultiDataItemType;
import com.norrono.common.dataprovider.TrackManager.TrackManagerStatus;
import com.norrono.common.http.HttpDataParserShanghaiTrack;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBTrackDataMulti extends DataItemSet implements ICollectData, IDBTrackManager {
	private static final String DBG_TAG = "DBTrackDataMulti";
	
	/**
	 * Fills obj from the multi_tracks row whose track_id equals idObj.m_ID, resolving the bike and
	 * shoes ids to their rows and loading every comment of the track. It returns DBError only when
	 * no track row exists, in which case obj is left untouched; otherwise it returns Success.
	 */
	private EStatusType getData(IDObj idObj, TrackDataMulti obj) {
		SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();		
		
		// Record exist 
		boolean isTupleExist = false;
		
		// *** Search main data in [multi_tracks] table ***
		String sqlCmdStr = "select * from multi_tracks where track_id=?";
		Cursor cursorMultiTracks = db.rawQuery(sqlCmdStr, new String[]{Long.toString(idObj.m_ID)});	
		// Only the first matching row is read, so if several rows share a track_id the rest are
		// ignored.
		if (cursorMultiTracks.moveToNext() == true) {
			isTupleExist = true;
			
			long trackID = cursorMultiTracks.getLong(cursorMultiTracks.getColumnIndex("track_id"));
			long recordTime = cursorMultiTracks.getLong(cursorMultiTracks.getColumnIndex("record_time"));
			String name = cursorMultiTracks.getString(cursorMultiTracks.getColumnIndex("name"));
			String photoID = cursorMultiTracks.getString(cursorMultiTracks.getColumnIndex("photo_id"));
			double distance = cursorMultiTracks.getDouble(cursorMultiTracks.getColumnIndex("distance"));
			long timeCost = cursorMultiTracks.getLong(cursorMultiTracks.getColumnIndex("exercise_time"));
			long carlorieBurn = cursorMultiTracks.getLong(cursorMultiTracks.getColumnIndex("calorie_burn"));
			float calorieInFat = cursorMultiTracks.getFloat(cursorMultiTracks.getColumnIndex("calorie_fat"));
			long BikeID = cursorMultiTracks.getLong(cursorMultiTracks.getColumnIndex("bike_id"));
			long shoesID = cursorMultiTracks.getLong(cursorMultiTracks.getColumnIndex("shoes_id"));
			
			// Format download [TrackMultiDataItemType.TrackID]
			((DIItemID)obj.getDataItem(TrackMultiDataItemType.TrackID)).setValue(
				trackID);	
			
			// Format download [TrackMultiDataItemType.RecordDate]
			((DIDate)obj.getDataItem(TrackMultiDataItemType.RecordDate)).setValue(
					recordTime);
			
			// Format download [TrackMultiDataItemType.Name]
			((DIName)obj.getDataItem(TrackMultiDataItemType.Name)).setValue(
					name);
						
			// Format download [TrackMultiDataItemType.PhotoID]
			((DIName)obj.getDataItem(TrackMultiDataItemType.PhotoID)).setValue(
					photoID);
			
			// Format download [TrackMultiDataItemType.Distance]
			((DIDistance)obj.getDataItem(TrackMultiDataItemType.Distance)).setValue(
					distance);
			
			// Format download [TrackMultiDataItemType.TimeCost]
			((DITimeCost)obj.getDataItem(TrackMultiDataItemType.TimeCost)).setValue(
					timeCost);
			
			// Format download [TrackMultiDataItemType.CalorieBurn]
			((DICalorieBurn)obj.getDataItem(TrackMultiDataItemType.CalorieBurn)).setValue(
					carlorieBurn);
			
			// Format download [TrackMultiDataItemType.CalorieInFat]
			((DICalorieInFat)obj.getDataItem(TrackMultiDataItemType.CalorieInFat)).setValue(
					calorieInFat);
			
			// Format download [TrackMultiDataItemType.Bike]
			BikeInfo aBikeInfo = new BikeInfo();
			// The bike lookup uses the id stored on the track row; any failure to find it still
			// yields a BikeInfo carrying that id.
			sqlCmdStr = "select * from bike_bikes where bike_id=?";
			Cursor cursorBikeShoes = db.rawQuery(sqlCmdStr, new String[]{Long.toString(BikeID)});
			if (cursorBikeShoes.moveToNext()) {
				aBikeInfo.m_ID = cursorBikeShoes.getLong(cursorBikeShoes.getColumnIndex("bike_id"));
				aBikeInfo.m_name = cursorBikeShoes.getString(cursorBikeShoes.getColumnIndex("name"));
				aBikeInfo.m_distance = cursorBikeShoes.getDouble(cursorBikeShoes.getColumnIndex("distance"));
			}
			else {
				aBikeInfo.m_ID = BikeID;
				aBikeInfo.m_name = "NorronoBike";
			}
			cursorBikeShoes.close();
			((DIBike)obj.getDataItem(TrackMultiDataItemType.Bike)).setValue(
					aBikeInfo);
			
			// Format download [TrackMultiDataItemType.Shoes]
			ShoeInfo aShoesInfo = new ShoeInfo();
			sqlCmdStr = "select * from run_shoes where shoes_id=?";
			Cursor cursorRunShoes = db.rawQuery(sqlCmdStr, new String[]{Long.toString(shoesID)});
			if (cursorRunShoes.moveToNext()) {
				aShoesInfo.m_ID = cursorRunShoes.getLong(cursorRunShoes.getColumnIndex("shoes_id"));
				aShoesInfo.m_name = cursorRunShoes.getString(cursorRunShoes.getColumnIndex("name"));
				aShoesInfo.m_distance = cursorRunShoes.getDouble(cursorRunShoes.getColumnIndex("distance"));
			}
			else {
				aShoesInfo.m_ID = shoesID;
				aShoesInfo.m_name = "NorronoShoes";
			}
			cursorRunShoes.close();
			((DIShoes)obj.getDataItem(TrackMultiDataItemType.Shoes)).setValue(
					aShoesInfo);
			
			// Format download [TrackMultiDataItemType.Comments]
			((DICommentList)obj.getDataItem(TrackMultiDataItemType.Comments)).getValue().clear();
			// The comment list was cleared just above, so calling getData twice on the same obj
			// does not append the comments a second time.
			sqlCmdStr = "select * from multi_track_comments where track_id=?";
			Cursor cursorMultiTrackComments = db.rawQuery(sqlCmdStr, new String[]{Long.toString(trackID)});
			while (cursorMultiTrackComments.moveToNext()) {
				Comment aComment = new Comment();
				aComment.m_name = cursorMultiTrackComments.getString(cursorMultiTrackComments.getColumnIndex("name"));
				aComment.m_time = new Date(cursorMultiTrackComments.getLong(cursorMultiTrackComments.getColumnIndex("time")));
				aComment.m_comment = cursorMultiTrackComments.getString(cursorMultiTrackComments.getColumnIndex("comments"));
				((List<Comment>)((DICommentList)obj.getDataItem(TrackMultiDataItemType.Comments)).getValue()).add(aComment);
			}
			cursorMultiTrackComments.close();
		}	
		cursorMultiTracks.close();
		
		// Close database connection
		db.close();		
		
		return (isTupleExist == false) ? EStatusType.DBError : EStatusType.Success;
	}
		
	// *** Implement ICollectData ***
	@Override
	public EStatusType collectData(Object obj, Object data) {
		// Decision trace: with m_isForceSkipLocal false and the cache reporting a hit, the data is
		// read from the database. With a cache miss and m_isforce false, EmptyData is returned.
		// With a cache miss and m_isforce true, a request is sent and ActRequestData is returned,
		// or CommServiceError if the common service is not available.
		EStatusType status;

		// m_isForceSkipLocal bypasses the cache check completely, and m_isforce is also passed to
		// isCached as its last argument.
		if ((((TrackDataMulti)data).m_isForceSkipLocal) ||
			(SHCache.isCached(SHCache.CacheType.CacheType_TrackMulti, obj, 
				data, ((TrackDataMulti)data).m_isforce) == false)) {
			if (((TrackDataMulti)data).m_isforce) {
				if (GlobalInfo.isCommonService()) {
					// Set current activity as runner for sending HTTP request data					
					GlobalInfo.getCommonService().HttpGetShanghaiTrack(
							(IDObj)obj, 9);
					// ActRequestData only means a request was started; obj is not filled here, so
					// the caller has to wait for the server data.
					status = EStatusType.ActRequestData;
				}
				else {
					status = EStatusType.CommServiceError;
				}					
			}
			else {
				// Not allow to internet and local data is not ready
				status = EStatusType.EmptyData;
			}									
		}
		else {
			// *** Local data is ready and then parse from DB directly ***
			status = getData((IDObj)obj, ((TrackDataMulti)data));
		}	

		return status;
	}
	
	/**
	 * Builds one multi_tracks row from the parsed track and inserts it. dataParser is accepted but
	 * not read.
	 */
	private EStatusType updateData_MultiTracks(HttpDataParserShanghaiTrack dataParser, 
			HttpDataParserShanghaiTrack.HttpDPShMultiTrack aTrack,
			SQLiteDatabase db) {		
		// Insert into multi_tracks
		ContentValues values = new ContentValues();
		values.put("track_id", aTrack.m_ID);						
		// If m_recordDate is null, getTime throws, and the stored time falls back to 0.
		try {
			values.put("record_time", aTrack.m_recordDate.getTime());
		} catch (Exception e) {
			values.put("record_time", 0L);
		}			
		values.put("name", aTrack.m_trackName);
		values.put("photo_id", aTrack.m_photoID);
		values.put("distance", aTrack.m_distance);
		values.put("exercise_time", aTrack.m_timeCost);
		values.put("calorie_burn", aTrack.m_calorie);
		values.put("calorie_fat", aTrack.m_calorieInFat);
		values.put("bike_id", aTrack.m_bikeID);
		values.put("shoes_id", aTrack.m_shoesID);
		
		long ret = db.insert("multi_tracks", null, values);
		EStatusType status;
		// SQLiteDatabase.insert returns -1 on failure; this is logged and reported as DBError.
		if (ret == -1) {
			BtLog.logD(DBG_TAG, "ret[" + ret + "] - " + "multi_tracks");
			status = EStatusType.DBError;
		}
		else {
			status = EStatusType.Success;
		}			
		
		return status;
	}
	
	/**
	 * Inserts one multi_track_comments row per parsed comment. It stops at the first failed
	 * insert, so rows inserted before that point stay in the table. An empty comment list inserts
	 * nothing and returns Success.
	 */
	private EStatusType updateData_MultiTrackComments(HttpDataParserShanghaiTrack dataParser, 
			HttpDataParserShanghaiTrack.HttpDPShMultiTrack aTrack,
			SQLiteDatabase db) {	
		EStatusType status = EStatusType.Success;
		ArrayList<HttpDataParserShanghaiTrack.HttpDPShCommObj> commentsList = aTrack.m_comments.m_commentList;
		for (HttpDataParserShanghaiTrack.HttpDPShCommObj comment : commentsList) {
			ContentValues values = new ContentValues();
			values.put("track_id", aTrack.m_ID);
			values.put("comments", comment.m_context);
			values.put("name", comment.m_owner);
			// A missing comment date is stored as time 0, just as a missing track date is.
			try {
				values.put("time", comment.m_date.getTime());
			} catch (Exception e) {
				values.put("time", 0L);
			}								
			
			long ret = db.insert("multi_track_comments", null, values);	
			if (ret == -1) {
				BtLog.logD(DBG_TAG, "ret[" + ret + "] - " + "multi_track_comments");
				status = EStatusType.DBError;
				break;
			}
		}
		
		return status;
	}
	
	/**
	 * Starts from DBError, so any failing step, or a comment failure after the track row was
	 * inserted, is reported as DBError.
	 */
	private EStatusType updateData_MultiTrackItem(HttpDataParserShanghaiTrack dataParser, 
			HttpDataParserShanghaiTrack.HttpDPShMultiTrack aTrack,
			SQLiteDatabase db) {
		EStatusType status = EStatusType.DBError;
		
		// An already stored track is removed through deleteRec before the new insert, so
		// downloading it again replaces the stored copy instead of adding a second row.
		if (new DBShanghaiManager().isTrackMultiExist(aTrack.m_ID, db)) {
			// If this track duplicated, delete it firstly
			new DBShanghaiManager().deleteRec(DBShanghaiManager.DBDelRecID.DBDelRecID_MultiTracks, aTrack.m_ID, db, false);
		}				
		// Comments are only inserted once the track row was inserted
		if ((updateData_MultiTracks(dataParser, aTrack, db) == EStatusType.Success) &&
			(updateData_MultiTrackComments(dataParser, aTrack, db) == EStatusType.Success)) {
			status = EStatusType.Success;
		}
				
		return status;
	}
	
	// *** Implement ICollectData ***
	@Override
	public EStatusType updateData(Object obj, Object data) {		
		// *** Output parsed tracks into database ***
		
		// Get all tracks temporarily record in memory
		HttpDataParserShanghaiTrack dataParser = (HttpDataParserShanghaiTrack)data;
		// The local name has a field-style prefix, but it is only a local alias for the parser's
		// track list.
		ArrayList<HttpDataParserShanghaiTrack.HttpDPShMultiTrack> m_trackList = 
				dataParser.m_statisticTrack.m_multiObj.m_trackItem.m_trackList;
		// With an empty track list the loop does not run, and the method returns Success without
		// writing or marking anything as cached.
		EStatusType status = EStatusType.Success;
		
		// Store in database
		SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		// Update to data base
		for (HttpDataParserShanghaiTrack.HttpDPShMultiTrack aTrack : m_trackList) {
			// Update multi track item (Include track, comments)
			status = updateData_MultiTrackItem(dataParser, aTrack, db);
			// Any failure stops the whole loop: later tracks are skipped, and the failing track
			// gets no cache record. The returned status is the status of the step that failed.
			if (status != EStatusType.Success) {
				break;
			}
			
			// Download track file
			if (aTrack.m_trackUrl.isEmpty() == false) {
				// Check track file exist or not
				if (!CommonLib.isFileExist(GlobalInfo.getTrackPath() + aTrack.m_ID + GlobalInfo.getTrackFileExt())) {
					// Download track file
					status = GlobalInfo.getCommonService().HttpDownloadFile(
						aTrack.m_trackUrl, GlobalInfo.getTrackPath(), Long.toString(aTrack.m_ID) + GlobalInfo.getTrackFileExt());			
					if (status != EStatusType.Success) {
						break;
					}
				}				
			}
			
			// Download photo file
			if (aTrack.m_photoUrl.isEmpty() == false) {
				// Check photo file exist or not
				if (!CommonLib.isFileExist(GlobalInfo.getPhotoPath() + aTrack.m_photoID)) {
					// Download photo file
					status = GlobalInfo.getCommonService().HttpDownloadFile(
						aTrack.m_photoUrl, GlobalInfo.getPhotoPath(), aTrack.m_photoID);			
					if (status != EStatusType.Success) {
						break;
					}
				}				
			}				
			
			// Update multi track cache
			IDObj idObj = new IDObj(aTrack.m_ID);
			// The cache record is written only after the database rows and both file downloads
			// have succeeded, so a later collectData reads locally only for tracks that are
			// complete.
			new DBCache().insertCacheRecord(SHCache.CacheType.CacheType_TrackMulti, idObj, null, true);
		}			
		
		// Close database connection
		db.close();
			
		return status;
	}	

	/**
	 * Sets the name column of one track. When a row is changed, it logs a modification with the
	 * codes 9 and 4; when no row matches, it returns TrackNotExist.
	 */
	@Override
	public TrackManagerStatus setName(long trackID, String name) {		
		// Open database connection
		SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		// Set name
		ContentValues values = new ContentValues();
		values.put("name", name);
		TrackManagerStatus status = TrackManagerStatus.Success;
		
		String selectCondition = "track_id=?";
		String[] selectArgs = {Long.toString(trackID)};
		
		// update returns the number of changed rows, so 0 means no track has this id.
		if (db.update("multi_tracks", values, selectCondition, selectArgs) > 0) {
			// Update track modify record
			DBModifyManager.updateTrackModifyRecord(trackID, 9, 4, db);
			status = TrackManagerStatus.Success;
		}		
		else {
			// ERROR: track is not exists
			status = TrackManagerStatus.TrackNotExist;
		}
					
		// Close database connection
		db.close();
		
		return status;
	}
	
	/**
	 * Same pattern as setName, but for photo_id, and the modification is logged with the codes 9
	 * and 1. Only the stored id changes; no photo file is copied or downloaded here.
	 */
	@Override
	public TrackManagerStatus setPhoto(long trackID, String photoID) {
		// Open database connection
		SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		// Set photo
		ContentValues values = new ContentValues();
		values.put("photo_id", photoID);
		TrackManagerStatus status = TrackManagerStatus.Success;
		
		String selectCondition = "track_id=?";
		String[] selectArgs = {Long.toString(trackID)};
		
		if (db.update("multi_tracks", values, selectCondition, selectArgs) > 0) {
			// Update track modify record
			DBModifyManager.updateTrackModifyRecord(trackID, 9, 1, db);
			status = TrackManagerStatus.Success;
		}		
		else {
			// ERROR: track is not exists
			status = TrackManagerStatus.TrackNotExist;
		}
					
		// Close database connection
		db.close();
		
		return status;
	}

	/**
	 * Same pattern for the bike_id column, logged with the codes 9 and 2. The shoes_id column is
	 * not changed by this setter.
	 */
	@Override
	public TrackManagerStatus setVehicle(long trackID, long vehicleID) {
		// Open database connection
		SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		// Set vehicle
		ContentValues values = new ContentValues();
		values.put("bike_id", vehicleID);
		TrackManagerStatus status = TrackManagerStatus.Success;
		
		String selectCondition = "track_id=?";
		String[] selectArgs = {Long.toString(trackID)};
		
		if (db.update("multi_tracks", values, selectCondition, selectArgs) > 0) {
			// Update track modify record
			DBModifyManager.updateTrackModifyRecord(trackID, 9, 2, db);
			status = TrackManagerStatus.Success;
		}		
		else {
			// ERROR: track is not exists
			status = TrackManagerStatus.TrackNotExist;
		}
					
		// Close database connection
		db.close();
		
		return status;
	}

	/**
	 * Adds the given comments to an existing track. When isForceClear is true, all stored comments
	 * of the track are deleted first, so the list replaces them; otherwise it is added to the
	 * existing ones.
	 */
	@Override
	public TrackManagerStatus setComments(long trackID, DICommentList commentList, boolean isForceClear) {
		List<Comment> aCommentsList = commentList.getValue();
		
		// Open database connection
		SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		// Check track exist or not
		String selectCondition = "track_id=?";
		String[] selectArgs = {Long.toString(trackID)};						
		String sqlCmdStr = "select * from multi_tracks where " + selectCondition;
		// The track row is only checked for existence; its columns are not read.
		Cursor dbCursor = db.rawQuery(sqlCmdStr, selectArgs);
		
		TrackManagerStatus status;
		if (dbCursor.moveToNext()) {
			if (isForceClear) {
				// Delete all comments
				selectCondition = "track_id=?";
				selectArgs = new String[]{Long.toString(trackID)};
				db.delete("multi_track_comments", selectCondition, selectArgs);
			}
			
			// Track is exist
			status = TrackManagerStatus.Success;
			
			// Add comments
			for (Comment comment : aCommentsList) {
				ContentValues values = new ContentValues();
				values.put("track_id", trackID);						
				values.put("comments", comment.m_comment);
				values.put("name", comment.m_name);
				try {
					values.put("time", comment.m_time.getTime());
				} catch (Exception e) {
					values.put("time", 0L);
				}			
				
				long ret = db.insert("multi_track_comments", null, values);
				if (ret == -1) {
					BtLog.logD(DBG_TAG, "ret[" + ret + "] - " + "multi_track_comments");
					// On a failed insert, the comments inserted before it remain. The old comments
					// are already gone if isForceClear was set, and the modification record is not
					// written.
					status = TrackManagerStatus.DBError;
					break;
				}
			}
			
			// The modification with the codes 9 and 3 is logged only when every comment was
			// inserted.
			if (status == TrackManagerStatus.Success) {
				// Update track modify record
				DBModifyManager.updateTrackModifyRecord(trackID, 9, 3, db);
			}						
		}		
		else {
			// ERROR: track is not exists
			status = TrackManagerStatus.TrackNotExist;
		}
		dbCursor.close();
					
		// Close database connection
		db.close();
		
		return status;
	}

	@Override
	public boolean isTrackExist(long trackID) {
		return false;
	}
}
