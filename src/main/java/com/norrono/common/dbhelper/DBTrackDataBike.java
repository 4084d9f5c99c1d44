/*
 * Keeps bike ride tracks in a local SQLite store and rebuilds them from it. Server results are
 * written by updateData: for each track it replaces the bike_tracks row and its lap and comment
 * rows, fetches missing track and photo files, then marks the track as cached. collectData reads a
 * track from the database only when the cache check passes, and otherwise either asks the common
 * service to fetch it or reports no data. The remaining methods edit single columns or the comment
 * rows of a stored track and record each successful edit through DBModifyManager.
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
import com.norrono.common.dataprovider.TrackDataBike;
import com.norrono.common.dataprovider.TrackManager;
import com.norrono.common.http.HttpDataParserShanghaiTrack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBTrackDataBike extends DataItemSet implements ICollectData,IDBTrackManager
{
	 /**
	  * Tag passed to BtLog when an insert returns -1.
	  */
	 private static final String DBG_TAG = "DBTrackDataBike";

	/**
	 * Returns true only when fileName, once resolved, lies strictly inside folder. A null name or
	 * an IOException while resolving gives false.
	 */
	private static boolean isInFolder(String folder, String fileName)
	{
		if (fileName == null)
		{
			return false;
		}
		try
		{
			// Canonical paths resolve ".." segments and symbolic links. For example, folder
			// "/data/photos" with name "../x.jpg" becomes "/data/x.jpg", which fails both prefix
			// tests.
			File base = new File(folder).getCanonicalFile();
			String filePath = new File(base, fileName).getCanonicalPath();
			// The separator is appended so that a sibling such as "/data/photos2/a" does not match
			// base "/data/photos". The second branch covers a base that already ends in a
			// separator, such as the root "/", and excludes the base itself.
			return filePath.startsWith(base.getPath() + File.separator)
					|| (base.getPath().endsWith(File.separator) && filePath.startsWith(base.getPath()) && !filePath.equals(base.getPath()));
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	/**
	 * Fills obj from the bike_tracks row whose track_id equals idObj.m_ID. It also fills the bike,
	 * lap list and comment list from three further queries. It returns Success if a row was found
	 * and DBError otherwise, in which case obj is left untouched.
	 */
	private EStatusType getData(IDObj idObj,TrackDataBike obj)
	{
		// A new helper and connection are opened per call and closed before returning, so no
		// connection is shared between calls.
		SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
		boolean isTupleExist = false;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sqlCmdStr="select * from bike_tracks where track_id=?";
		// The id is bound as a string argument rather than concatenated into the SQL.
		Cursor cursorBikeTracks = db.rawQuery(sqlCmdStr, new String[]{Long.toString(idObj.m_ID)});
		// Although written as a loop, only the first matching row is used because of the break at
		// the end of the body.
		while(cursorBikeTracks.moveToNext()){
			isTupleExist=true;
			long   trackID =cursorBikeTracks.getLong(cursorBikeTracks.getColumnIndex("track_id"));
			long   recordTime =cursorBikeTracks.getLong(cursorBikeTracks.getColumnIndex("record_time"));
			String name =cursorBikeTracks.getString(cursorBikeTracks.getColumnIndex("name"));
			String photoID =cursorBikeTracks.getString(cursorBikeTracks.getColumnIndex("photo_id"));
			double distance =cursorBikeTracks.getDouble(cursorBikeTracks.getColumnIndex("distance"));
			long   timeCost =cursorBikeTracks.getLong(cursorBikeTracks.getColumnIndex("ride_time"));
			long   carlorieBurn =cursorBikeTracks.getLong(cursorBikeTracks.getColumnIndex("calorie_burn"));
			float  calorieInFat =cursorBikeTracks.getFloat(cursorBikeTracks.getColumnIndex("calorie_fat"));
			int    averageCadence =cursorBikeTracks.getInt(cursorBikeTracks.getColumnIndex("avg_cadence"));
			float  averageSpeed =cursorBikeTracks.getFloat(cursorBikeTracks.getColumnIndex("avg_speed"));
			int    averageHR =cursorBikeTracks.getInt(cursorBikeTracks.getColumnIndex("avg_hr"));
			float  averagePower =cursorBikeTracks.getFloat(cursorBikeTracks.getColumnIndex("avg_power"));
			float  altitudeGain =cursorBikeTracks.getFloat(cursorBikeTracks.getColumnIndex("avg_alttitude_gain"));
			long   BikeID =cursorBikeTracks.getLong(cursorBikeTracks.getColumnIndex("bike_id"));
			((DIItemID)obj.getDataItem(TrackDataBike.TrackBikeDataItemType.TrackID)).setValue(trackID);
			((DIDate)obj.getDataItem(TrackDataBike.TrackBikeDataItemType.RecordDate)).setValue(recordTime);
			((DIName)obj.getDataItem(TrackDataBike.TrackBikeDataItemType.Name)).setValue(name);
			((DIName)obj.getDataItem(TrackDataBike.TrackBikeDataItemType.PhotoID)).setValue(photoID);
			((DIDistance)obj.getDataItem(TrackDataBike.TrackBikeDataItemType.Distance)).setValue(distance);
			((DITimeCost)obj.getDataItem(TrackDataBike.TrackBikeDataItemType.TimeCost)).setValue(timeCost);
			((DICalorieBurn)obj.getDataItem(TrackDataBike.TrackBikeDataItemType.CalorieBurn)).setValue(carlorieBurn);
			((DICalorieInFat)obj.getDataItem(TrackDataBike.TrackBikeDataItemType.CalorieInFat)).setValue(calorieInFat);
			((DIAverageCadence)obj.getDataItem(TrackDataBike.TrackBikeDataItemType.AverageCadence)).setValue(averageCadence);
			((DIAverageSpeed)obj.getDataItem(TrackDataBike.TrackBikeDataItemType.AverageSpeed)).setValue(averageSpeed);
			((DIAverageHR)obj.getDataItem(TrackDataBike.TrackBikeDataItemType.AverageHR)).setValue(averageHR);
			((DIAveragePower)obj.getDataItem(TrackDataBike.TrackBikeDataItemType.AveragePower)).setValue(averagePower);
			((DIAltitudeGain)obj.getDataItem(TrackDataBike.TrackBikeDataItemType.AltitudeGain)).setValue(altitudeGain);
			//get bike info
			
			DataItemSet.BikeInfo aBikeInfo = new DataItemSet.BikeInfo();
			// Looks up the bike by the bike_id stored on the track row, not by the requested track
			// id.
			sqlCmdStr="select * from bike_bikes where bike_id=?";
			Cursor cursorBikeShoes = db.rawQuery(sqlCmdStr, new String[]{Long.toString(BikeID)});
			// Only the first bike row is read.
			if(cursorBikeShoes.moveToNext())
			{
				aBikeInfo.m_ID = cursorBikeShoes.getLong(cursorBikeShoes.getColumnIndex("bike_id"));
				aBikeInfo.m_name = cursorBikeShoes.getString(cursorBikeShoes.getColumnIndex("name"));
				aBikeInfo.m_distance = cursorBikeShoes.getDouble(cursorBikeShoes.getColumnIndex("distance"));
			}
			else
			{
				// With no bike row, for example track 42 pointing at bike 7, the info keeps id 7
				// and a fixed default name. Its distance stays at whatever BikeInfo's constructor
				// sets.
				aBikeInfo.m_ID = BikeID;
				aBikeInfo.m_name = "NorronoBike";
			}
			cursorBikeShoes.close();
			((DIBike)obj.getDataItem(TrackDataBike.TrackBikeDataItemType.Bike)).setValue(aBikeInfo);
			
			
			((DILapList)obj.getDataItem(TrackDataBike.TrackBikeDataItemType.LapsTable)).getValue().clear();
			// The lap list was cleared just above, so repeated calls on the same obj do not
			// accumulate laps. Rows are appended in the order the query returns them.
			sqlCmdStr = "select * from bike_track_lap_tables where track_id=?";
			Cursor cursorBikeTrackLapTables = db.rawQuery(sqlCmdStr,new String[]{Long.toString(trackID)}); 
			while(cursorBikeTrackLapTables.moveToNext())
			{
				 BikeLap aBikeLap = new BikeLap();
				 aBikeLap.m_lapNo  = cursorBikeTrackLapTables.getInt(cursorBikeTrackLapTables.getColumnIndex("lap_no"));
				 aBikeLap.m_distance  = cursorBikeTrackLapTables.getDouble(cursorBikeTrackLapTables.getColumnIndex("distance"));
				 aBikeLap.m_time  = cursorBikeTrackLapTables.getLong(cursorBikeTrackLapTables.getColumnIndex("ride_time"));
				 aBikeLap.m_calorieBurn = cursorBikeTrackLapTables.getLong(cursorBikeTrackLapTables.getColumnIndex("calorie_burn"));
				 aBikeLap.m_averageSpeed =  cursorBikeTrackLapTables.getFloat(cursorBikeTrackLapTables.getColumnIndex("avg_speed"));
				 aBikeLap.m_averageCadence =  cursorBikeTrackLapTables.getFloat(cursorBikeTrackLapTables.getColumnIndex("avg_cadence"));
				 aBikeLap.m_averagePower = cursorBikeTrackLapTables.getLong(cursorBikeTrackLapTables.getColumnIndex("avg_power"));
				 aBikeLap.m_averageHr = cursorBikeTrackLapTables.getFloat(cursorBikeTrackLapTables.getColumnIndex("avg_hr"));
				 ((DILapList)obj.getDataItem(TrackDataBike.TrackBikeDataItemType.LapsTable)).getValue().add(aBikeLap);
			}
			cursorBikeTrackLapTables.close();
			//get comments
			((DICommentList)obj.getDataItem(TrackDataBike.TrackBikeDataItemType.Comments)).getValue().clear();
			// Comments are cleared and refilled the same way as laps, and the stored millisecond
			// time becomes a Date.
			sqlCmdStr = "select * from bike_track_comments where track_id=?";
			Cursor cursorBikeTrackComments = db.rawQuery(sqlCmdStr,new String[]{Long.toString(trackID)}); 
			while(cursorBikeTrackComments.moveToNext())
			{
				Comment aComment = new Comment();
				aComment.m_name = cursorBikeTrackComments.getString(cursorBikeTrackComments.getColumnIndex("name"));
				aComment.m_time = new Date(cursorBikeTrackComments.getLong(cursorBikeTrackComments.getColumnIndex("time")));
				aComment.m_comment = cursorBikeTrackComments.getString(cursorBikeTrackComments.getColumnIndex("comments"));
				((DICommentList)obj.getDataItem(TrackDataBike.TrackBikeDataItemType.Comments)).getValue().add(aComment);
			}
			cursorBikeTrackComments.close();
				// Stops after the first track row, which is why isTupleExist alone decides the
				// status.
				break;
			
		}
		cursorBikeTracks.close();
		db.close();
		// An empty result reports DBError rather than EmptyData.
		return !isTupleExist?EStatusType.DBError:EStatusType.Success;
	}
	
	

	/**
	 * Chooses between the local database and a server request. It reads locally when
	 * m_isForceSkipLocal is false and SHCache reports the track cached, where m_isforce is passed
	 * to that check. Otherwise m_isforce decides: it triggers a request through the common service
	 * and returns ActRequestData without filling data, or returns CommServiceError when no service
	 * is available. Without m_isforce the result is EmptyData.
	 */
	@Override
	public EStatusType collectData(Object obj, Object data) {
		EStatusType retStatus = EStatusType.Success;
		if (!((TrackDataBike)data).m_isForceSkipLocal && SHCache.isCached (SHCache.CacheType.CacheType_TrackBike , obj, data,((TrackDataBike)data).m_isforce))
		{
			retStatus = getData ((IDObj)obj, (TrackDataBike)data);
		}
		else
		{
			if (((TrackDataBike)data).m_isforce)
			{
				if (GlobalInfo.isCommonService())
				{
					// The request is started here; this method does not wait for the result.
					GlobalInfo.getCommonService().HttpGetShanghaiTrack ((IDObj)obj, 1);
					retStatus = EStatusType.ActRequestData;
				}
				else
				{
					retStatus = EStatusType.CommServiceError;
				}
			}
			else 
			{
				retStatus = EStatusType.EmptyData;
			}
		}
		return retStatus;
	}
	
	/**
	 * Inserts one bike_tracks row from a parsed server track. An insert that returns -1 is logged
	 * and reported as DBError.
	 */
	private EStatusType updateData_BikeTracks (HttpDataParserShanghaiTrack dataParser,HttpDataParserShanghaiTrack.HttpDPShBikeTrack aTrack ,SQLiteDatabase db)
	{
		EStatusType opStatus = EStatusType.Success;
		ContentValues values4BikeTracks = new ContentValues();
		values4BikeTracks.put("track_id", aTrack.m_ID);
		long time = 0;
		// Any exception from getTime, such as a null record date, stores 0 as the record time.
		try
		{
			time = aTrack.m_recordDate.getTime();
		}
		catch (Exception e)
		{
			time = 0;
		}
		values4BikeTracks.put("record_time", time);
		values4BikeTracks.put("name", aTrack.m_trackName);
		values4BikeTracks.put("photo_id", aTrack.m_photoID);
		values4BikeTracks.put("distance", aTrack.m_distance);
		values4BikeTracks.put("ride_time", aTrack.m_timeCost);
		values4BikeTracks.put("avg_hr", aTrack.m_averageHR);
		values4BikeTracks.put("calorie_burn", aTrack.m_calorie);
		values4BikeTracks.put("calorie_fat", aTrack.m_calorieInFat);
		values4BikeTracks.put("avg_cadence", aTrack.m_averageCadence);
		values4BikeTracks.put("avg_speed", aTrack.m_averageSpeed);
		values4BikeTracks.put("avg_power", aTrack.m_averagePower);
		values4BikeTracks.put("avg_alttitude_gain", aTrack.m_altitude);
		values4BikeTracks.put("bike_id", aTrack.m_bikeID);
		long ret = db.insert("bike_tracks", null, values4BikeTracks);
		if(ret == -1)
		{
			BtLog.logD(DBG_TAG, "ret[" + ret + "] - bike_tracks");
			opStatus=EStatusType.DBError;
		}
		return opStatus;
	}
	
	/**
	 * Inserts one bike_track_lap_tables row per parsed lap, keyed by the track id. An empty lap
	 * list returns Success.
	 */
	private EStatusType updateData_BikeTrackLapTables(
			HttpDataParserShanghaiTrack dataParser,HttpDataParserShanghaiTrack.HttpDPShBikeTrack aTrack
			,SQLiteDatabase db) {
		EStatusType opStatus = EStatusType.Success;
		ArrayList<HttpDataParserShanghaiTrack.HttpDPShBikeLapObj> lapInfoObjList=aTrack.m_lapInfo.m_lapInfoList;
		for(HttpDataParserShanghaiTrack.HttpDPShBikeLapObj aLap : lapInfoObjList)
		{	 			 				 
			ContentValues values4LapTables= new ContentValues();
    		values4LapTables.put("track_id", aTrack.m_ID);
    		values4LapTables.put("lap_no", aLap.m_lapNo);
    		values4LapTables.put("distance", aLap.m_distance);
    		values4LapTables.put("ride_time", aLap.m_timeCost);
    		values4LapTables.put("calorie_burn", aLap.m_calorie);
    		values4LapTables.put("avg_speed", aLap.m_averageSpeed);
    		values4LapTables.put("avg_cadence", aLap.m_averageCadence);
    		values4LapTables.put("avg_power", aLap.m_averagePower);
    		values4LapTables.put("avg_hr", aLap.m_averageHR);    		
    		long ret = db.insert("bike_track_lap_tables", null, values4LapTables);
    		// On the first failed insert the loop stops, and laps already inserted for this track
    		// remain.
    		if(ret == -1)
    		{	
    			BtLog.logD(DBG_TAG, "ret[" + ret + "] - bike_track_lap_tables");
    			opStatus=EStatusType.DBError;
    			break;
    		}    					
		}
		return opStatus;
	}	

	/**
	 * Inserts one bike_track_comments row per parsed comment. A comment whose date cannot be read
	 * gets time 0, and the first failed insert stops the loop with DBError.
	 */
	private EStatusType updateData_BikeTrackComments(
			HttpDataParserShanghaiTrack dataParser,HttpDataParserShanghaiTrack.HttpDPShBikeTrack aTrack
			,SQLiteDatabase db) {
		EStatusType opStatus = EStatusType.Success;
		ArrayList<HttpDataParserShanghaiTrack.HttpDPShCommObj> commentsRecList = aTrack.m_comments.m_commentList;
		for(HttpDataParserShanghaiTrack.HttpDPShCommObj aComment : commentsRecList)
		{
			ContentValues values4Comments=new ContentValues();
			values4Comments.put("track_id", aTrack.m_ID);
			values4Comments.put("comments", aComment.m_context);
			values4Comments.put("name", aComment.m_owner);
			long time = 0;
			try
			{
				time = aComment.m_date.getTime();
			}
			catch (Exception e)
			{
				time = 0;
			}
			values4Comments.put("time", time);
			long ret = db.insert("bike_track_comments", null, values4Comments);
			if(ret == -1)
    		{	
    			BtLog.logD(DBG_TAG, "ret[" + ret + "] - bike_track_comments");
    			opStatus=EStatusType.DBError;
    			break;
    		}  
		}
		return opStatus;
	}
	
	/**
	 * Replaces one track in the database: any existing rows for its id are deleted first, so
	 * running the update twice does not duplicate rows. Then the three tables are written in
	 * order.
	 */
	private EStatusType updateData_BikeTrackItem (HttpDataParserShanghaiTrack dataParser,HttpDataParserShanghaiTrack.HttpDPShBikeTrack aTrack,SQLiteDatabase db)
	{
		EStatusType opStatus = EStatusType.Success;
		//process track delete
		if (new DBShanghaiManager().isTrackBikeExist (aTrack.m_ID, db))
		{
			// Deletion must come before the inserts below, because the new bike_tracks row reuses
			// the same track_id.
			new DBShanghaiManager().deleteRec (DBShanghaiManager.DBDelRecID.DBDelRecID_BikeTracks, aTrack.m_ID, db,false);
		}
		// later tables are only written when the earlier inserts succeeded
		if(updateData_BikeTracks (dataParser, aTrack, db) == EStatusType.Success
				&& updateData_BikeTrackLapTables (dataParser, aTrack, db) == EStatusType.Success
				&& updateData_BikeTrackComments (dataParser, aTrack, db) == EStatusType.Success)
		{
			opStatus=EStatusType.Success;
		}
		else
		{
			opStatus=EStatusType.DBError;
		}
		return opStatus;
	}

	/**
	 * Applies a parsed server response. Tracks are processed in list order and processing stops at
	 * the first one whose database write or file download fails. That status is returned, and
	 * earlier tracks stay written and cached.
	 */
	@Override
	public EStatusType updateData(Object obj, Object data) {
		 HttpDataParserShanghaiTrack dataParser =(HttpDataParserShanghaiTrack)data;
	   	 ArrayList<HttpDataParserShanghaiTrack.HttpDPShBikeTrack> m_trackList = dataParser.m_statisticTrack.m_bikeObj.m_trackItem.m_trackList;
	   	 EStatusType opStatus = EStatusType.Success;
	   	 SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
	   	 // A single writable connection is shared by every track's delete and inserts. It is
	   	 // closed after the loop, including when the loop exits through a break.
	   	 SQLiteDatabase db = dbHelper.getWritableDatabase();
	   	 for(HttpDataParserShanghaiTrack.HttpDPShBikeTrack aTrack : m_trackList)
	   	 {
	   		 opStatus = updateData_BikeTrackItem(dataParser,aTrack, db);
				if(opStatus != EStatusType.Success)
				{
					break;
				}
				// The track file is downloaded only when a URL is given and no file named after
				// the track id and extension exists in the track folder. An existing file is never
				// refreshed.
				if(!aTrack.m_trackUrl.isEmpty ())
				{				
					if(!CommonLib.isFileExist(GlobalInfo.getTrackPath()+aTrack.m_ID+GlobalInfo.getTrackFileExt()))
					{
						opStatus = GlobalInfo.getCommonService().HttpDownloadFile(aTrack.m_trackUrl,
							GlobalInfo.getTrackPath(),Long.toString(aTrack.m_ID)+GlobalInfo.getTrackFileExt());
						if(opStatus != EStatusType.Success)
						{
							break;
						}
					}				
				}
				// The photo is downloaded only when its id resolves inside the photo folder.
				// Otherwise the download is skipped silently and the track still counts as
				// successful.
				if(!aTrack.m_photoUrl.isEmpty() && isInFolder(GlobalInfo.getPhotoPath(), aTrack.m_photoID))
				{
					if(!CommonLib.isFileExist (GlobalInfo.getPhotoPath()+aTrack.m_photoID))
					{
						opStatus =	GlobalInfo.getCommonService().HttpDownloadFile(aTrack.m_photoUrl,
							GlobalInfo.getPhotoPath(), aTrack.m_photoID);
						if(opStatus != EStatusType.Success)
						{
							break;
						}
					}

				}																			
				// The cache record is written only after all steps for this track succeed, since
				// every failure breaks out before reaching it. This record is what lets
				// collectData later read the track locally.
				IDObj idObj = new IDObj(aTrack.m_ID);
				DBCache dbCache = new DBCache();
				dbCache.insertCacheRecord(SHCache.CacheType.CacheType_TrackBike, idObj, null, true );
			
	   	 }
	   	db.close();
		return opStatus;
	}

	/**
	 * Always returns false regardless of trackID.
	 */
	@Override
	public boolean isTrackExist(long trackID) {
		return false;
	}

	/**
	 * Sets the name column of the track's bike_tracks row. When no row matches, the update count
	 * is 0 and TrackNotExist is returned without writing a modify record.
	 */
	@Override
	public TrackManager.TrackManagerStatus setName(long trackID, String name) {
		SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", name);
		TrackManager.TrackManagerStatus ret = TrackManager.TrackManagerStatus.Success;
		String where = "track_id=?";
		String [] args = {Long.toString(trackID)};

		if(db.update("bike_tracks", values, where, args) > 0)
		{
			// The modify record is written on the same connection before it is closed. Each setter
			// passes its own code here: 4 for name, 1 for photo, 2 for vehicle and 3 for comments.
			DBModifyManager.updateTrackModifyRecord(trackID, 1, 4,db);
			ret = TrackManager.TrackManagerStatus.Success;
		}
		else
		{
			ret = TrackManager.TrackManagerStatus.TrackNotExist;
		}
		db.close();
		return ret;
	}

	/**
	 * Stores only the photo id in the track row; no photo file is fetched or checked.
	 */
	@Override
	public TrackManager.TrackManagerStatus setPhoto(long trackID, String photoID) {
		SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("photo_id", photoID);
		TrackManager.TrackManagerStatus ret = TrackManager.TrackManagerStatus.Success;
		String where = "track_id=?";
		String [] args = {Long.toString(trackID)};

		if(db.update("bike_tracks", values, where, args) > 0)
		{
			DBModifyManager.updateTrackModifyRecord(trackID, 1, 1,db);
			ret = TrackManager.TrackManagerStatus.Success;
		}
		else
		{
			ret = TrackManager.TrackManagerStatus.TrackNotExist;
		}
		db.close();
		return ret;
	}

	/**
	 * Changes which bike the track refers to. The given vehicleID is not checked against
	 * bike_bikes, and getData falls back to a default bike when it finds no match.
	 */
	@Override
	public TrackManager.TrackManagerStatus setVehicle(long trackID, long vehicleID) {
		SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("bike_id", vehicleID);
		TrackManager.TrackManagerStatus ret = TrackManager.TrackManagerStatus.Success;
		String where = "track_id=?";
		String [] args = {Long.toString(trackID)};

		if(db.update("bike_tracks", values, where, args) > 0)
		{
				DBModifyManager.updateTrackModifyRecord(trackID, 1, 2,db);
				ret = TrackManager.TrackManagerStatus.Success;
		}
		else
		{
			ret = TrackManager.TrackManagerStatus.TrackNotExist;
		}
		db.close();
		return ret;
	}

	/**
	 * Adds the given comments to an existing track, first deleting all of its current comments
	 * when isForceClear is set. TrackNotExist is returned when no bike_tracks row exists for
	 * trackID.
	 */
	@Override
	public TrackManager.TrackManagerStatus setComments(long trackID,
			DICommentList commentList, boolean isForceClear) {
		List<Comment> aCommentsList = ((DICommentList)commentList).getValue();
		SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String where = "track_id=?";
	    	String [] args = {Long.toString(trackID)};
		String command = "select * from bike_tracks where "+where;
		Cursor dbCursor ;
		dbCursor = db.rawQuery(command, args);
		TrackManager.TrackManagerStatus ret;
		// The existence check reads only whether a first row is present.
		if(dbCursor.moveToNext())
		{
			// The clear runs before any insert. With isForceClear and an empty list, the track
			// ends with no comments and the call still returns Success.
			if (isForceClear)
			{
				String where_cl = "track_id=?";
		    	String [] args_cl = {Long.toString(trackID)};
				db.delete("bike_track_comments", where_cl, args_cl);
			}
			ret = TrackManager.TrackManagerStatus.Success;
			// Each comment becomes its own row. A null or unreadable time is stored as 0, matching
			// what getData turns back into a Date.
			for(Comment aComment : aCommentsList)
			{
				ContentValues values = new ContentValues();
				values.put("track_id", trackID);
				values.put("comments", aComment.m_comment);
				values.put("name", aComment.m_name);
				long time = 0;
				try
				{
					time = aComment.m_time.getTime();
				}
				catch (Exception e)
				{
					time = 0;
				}
				values.put("time", time);
				long opret = db.insert("bike_track_comments", null, values);
				// A failed insert stops the loop; comments inserted earlier in this call, and the
				// deletion above, are not undone.
				if(opret == -1)
		    	{	
		    		BtLog.logD(DBG_TAG, "ret[" + opret + "] - bike_track_comments");
		    		ret = TrackManager.TrackManagerStatus.DBError;
					break;
		    	}
			}
			// The modify record is written only when every insert succeeded, including when the
			// list is empty.
			if (ret == TrackManager.TrackManagerStatus.Success)
			{
				DBModifyManager.updateTrackModifyRecord(trackID, 1, 3,db);
			}
		}
		else
		{
			ret =TrackManager.TrackManagerStatus.TrackNotExist;
		}
		
		dbCursor.close();
		db.close();
		return ret;
	}

}
