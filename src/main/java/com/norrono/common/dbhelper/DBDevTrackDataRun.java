/*
 * Stores and loads a run track in SQLite: one row in dev_run_tracks, one row per lap in
 * dev_run_track_lap_tables and one row per comment in dev_run_track_comments, all keyed by the
 * track ID. updateData leads to setData, which calls deleteTrack for the ID and then inserts the
 * three parts in that order on one writable connection, folding their results into a single
 * status. collectData leads to getData, which reads the track row and, only if it exists, the
 * matching shoe, laps and comments back into the caller's TrackDataRun. Each path opens its own
 * SHDBHelper connection and closes it before returning.
 */
package com.norrono.common.dbhelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrono.common.common.BtLog;
import com.norrono.common.common.GlobalInfo;
import com.norrono.common.dataprovider.DataItemSet.Comment;
import com.norrono.common.dataprovider.DataItemSet.DIAverageHR;
import com.norrono.common.dataprovider.DataItemSet.DIAveragePace;
import com.norrono.common.dataprovider.DataItemSet.DICalorieBurn;
import com.norrono.common.dataprovider.DataItemSet.DICalorieInFat;
import com.norrono.common.dataprovider.DataItemSet.DICommentList;
import com.norrono.common.dataprovider.DataItemSet.DIDate;
import com.norrono.common.dataprovider.DataItemSet.DIDistance;
import com.norrono.common.dataprovider.DataItemSet.DIItemID;
import com.norrono.common.dataprovider.DataItemSet.DILapList;
import com.norrono.common.dataprovider.DataItemSet.DIName;
import com.norrono.common.dataprovider.DataItemSet.DIShoes;
import com.norrono.common.dataprovider.DataItemSet.DIStrideLengh;
import com.norrono.common.dataprovider.DataItemSet.DIStrideRate;
import com.norrono.common.dataprovider.DataItemSet.DITimeCost;
import com.norrono.common.dataprovider.DataItemSet.ILap;
import com.norrono.common.dataprovider.DataItemSet.RunLap;
import com.norrono.common.dataprovider.DataItemSet.ShoeInfo;
import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.dataprovider.IDObj;
import com.norrono.common.dataprovider.TrackDataRun;
import com.norrono.common.dataprovider.TrackDataRun.TrackRunDataItemType;

import java.util.Date;
import java.util.List;

public class DBDevTrackDataRun extends DBDevTrackDataBase{
	
	private final String DBG_TAG = "DBDevTrackDataRun";
	
	/**
	 * Fills the table and column names inherited from DBDevTrackDataBase with the run values, with
	 * activity type 0 matching the run code in DBDevTrackManager. setData and getData use these
	 * fields for the track and comment tables, but they write the lap table name and most column
	 * names inline, so a rename must change both places.
	 */
	public DBDevTrackDataRun()
	{
		//dev_run_tracks
		m_DBTables_ActivityType = 0;
		m_DBTracks_tableName = "dev_run_tracks";
		m_DBTracks_name = "name";
		m_DBTracks_trackID = "track_id";
		m_DBTracks_photoID = "photo_id";
		// The inherited vehicle column holds the shoe ID for runs: setData writes ShoeInfo.m_ID
		// here, and getData uses it to look up run_shoes.
		m_DBTracks_vehicheID = "shoes_id";
		
		//dev_run_track_comments
		m_DBTracksComments_tableName = "dev_run_track_comments";
		m_DBTracksComments_trackID = "track_id";
		m_DBTracksComments_comments = "comments";
		m_DBTracksComments_name = "name";
		m_DBTracksComments_time = "time";
	}
	
	/**
	 * condition must be an IDObj whose m_ID is the track to load, and item must be the
	 * TrackDataRun to fill; any other type throws ClassCastException before any database work.
	 */
	public EStatusType collectData(Object condition, Object item) 
	{
		return getData((IDObj)condition, (TrackDataRun)item);		
	}
	
	/**
	 * condition is ignored; the track ID comes from the item's TrackID data item.
	 */
	public EStatusType updateData(Object condition, Object item) {
		return setData((TrackDataRun)item);
	}
		
	/**
	 * Returns Success only if all three insert stages succeed; any failed stage gives DBError. The
	 * lap and comment stages still run after a failed track row, so they can be written without
	 * it.
	 */
	private EStatusType setData(TrackDataRun obj)
	{
		SHDBHelper dbhelper = new SHDBHelper(GlobalInfo.getAppContext());
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		
		// Read here only to pass to deleteTrack; each setData_ helper reads it again from obj.
		long trackID = ((DIItemID)obj.getDataItem(TrackRunDataItemType.TrackID)).getValue();
		
		//---------------------------------
		// new data for overwrite
		//---------------------------------
		deleteTrack(trackID);

		
		//---------------------------------
		// dev_run_tracks
		//---------------------------------
		EStatusType ret = setData_DevRunTracks(obj, db);
		
		//---------------------------------
		// dev_run_track_lap_tables
		//---------------------------------
		if(setData_DevRunTrackLapTables(obj, db) != EStatusType.Success)
			ret = EStatusType.DBError;
		
		//---------------------------------
		// dev_run_track_comments
		//---------------------------------	
		if(setData_DevRunTrackComments(obj, db) != EStatusType.Success)
			ret = EStatusType.DBError;
		
		// Closed only after all three stages, because they share this one connection and none of
		// the helpers closes db itself.
		db.close();
		
		return ret;
	}
	
	/**
	 * Every data item read here must be present with the cast type, or the cast throws before
	 * anything is inserted; the shoe item's value must be a ShoeInfo, and its m_ID goes into the
	 * shoes column.
	 */
	private EStatusType setData_DevRunTracks(TrackDataRun obj,  SQLiteDatabase db)
	{	
		long  trackID 	= ((DIItemID)obj.getDataItem(TrackRunDataItemType.TrackID)).getValue();
		long recordTime	= ((DIDate)obj.getDataItem(TrackRunDataItemType.RecordDate)).getValue();
		String name     = ((DIName)obj.getDataItem(TrackRunDataItemType.Name)).getValue();
		String photoID	= ((DIName)obj.getDataItem(TrackRunDataItemType.PhotoID)).getValue();
		double  distance= ((DIDistance)obj.getDataItem(TrackRunDataItemType.Distance)).getValue();
		long  runTime	= ((DITimeCost)obj.getDataItem(TrackRunDataItemType.TimeCost)).getValue();
		float averagePace = ((DIAveragePace)obj.getDataItem(TrackRunDataItemType.AveragePace)).getValue();
		int averageHR  	= ((DIAverageHR)obj.getDataItem(TrackRunDataItemType.AverageHR)).getValue();
		long carCal		= ((DICalorieBurn)obj.getDataItem(TrackRunDataItemType.CalorieBurn)).getValue();
		float calorieInFat = ((DICalorieInFat)obj.getDataItem(TrackRunDataItemType.CalorieInFat)).getValue();
		int  strideRate = ((DIStrideRate)obj.getDataItem(TrackRunDataItemType.StrideRate)).getValue();
		float  strideLen= ((DIStrideLengh)obj.getDataItem(TrackRunDataItemType.StrideLength)).getValue();
		long shoesID    = ((ShoeInfo)((DIShoes)obj.getDataItem(TrackRunDataItemType.Shoes)).getValue()).m_ID;
		
		// inset data to database
		ContentValues values = new ContentValues();
		values.put(m_DBTracks_trackID, trackID);
		// Apart from the inherited name fields, the columns are fixed literals that getData reads
		// back, so both methods must change together.
		values.put("record_time", recordTime);
		values.put(m_DBTracks_name, name);
		values.put(m_DBTracks_photoID, photoID);
		values.put("distance", distance);
		values.put("run_time", runTime);
		values.put("avg_pace", averagePace);
		values.put("avg_hr", averageHR);		
		values.put("calorie_burn", carCal);		
		values.put("stride_rate", strideRate);
		values.put("stride_length", strideLen);	
		values.put("calorie_fat", calorieInFat);			
		values.put(m_DBTracks_vehicheID, shoesID);
		
		EStatusType ret = EStatusType.Success;
		
		// SQLiteDatabase.insert returns the new row ID, or -1 on error, which is the only failure
		// signal checked.
		long id = db.insert(m_DBTracks_tableName, null, values);
		
		if(id==-1)
		{
			BtLog.logD(DBG_TAG, "ret["+id+"] - "+m_DBTracks_tableName);
			ret = EStatusType.DBError;
		}		
				
		return ret;
	}	
	
	
	/**
	 * Writes one row per lap, each tagged with the track ID; an empty lap list inserts nothing and
	 * returns Success.
	 */
	private EStatusType setData_DevRunTrackLapTables(TrackDataRun obj, SQLiteDatabase db)
	{
		long  trackID = ((DIItemID)obj.getDataItem(TrackRunDataItemType.TrackID)).getValue();
		List<ILap> lapObj = (List<ILap>)((DILapList)obj.getDataItem(TrackRunDataItemType.LapsTable)).getValue();
		EStatusType ret = EStatusType.Success;
		long id = 0;
		
		for(ILap aLapIF : lapObj)
		{
			// Every element must be a RunLap; any other ILap implementation throws
			// ClassCastException here.
			RunLap aLap = (RunLap) aLapIF;
			
			// inset data to database
			ContentValues values = new ContentValues();
			values.put("track_id", trackID);
			values.put("lap_no", aLap.m_lapNo);
			values.put("distance", aLap.m_distance);
			values.put("run_time", aLap.m_time);
			values.put("calorie_burn", aLap.m_calorieBurn);	
			values.put("avg_pace", aLap.m_averagePace);	
			values.put("avg_stride_rate", aLap.m_averageStrideRate);
			values.put("avg_stride_length", aLap.m_strideLength);			
			values.put("avg_hr", aLap.m_averageHr);			

			id = db.insert("dev_run_track_lap_tables", null, values);
			
			if(id==-1)
			{
				BtLog.logD(DBG_TAG, "ret["+id+"] - dev_run_track_lap_tables");
				ret = EStatusType.DBError;
				// Stops at the first failed insert, so later laps are not attempted, while rows
				// already inserted stay.
				break;
			}								
		}
		
		
		return ret;
	}		
	
	
	/**
	 * Writes one row per comment under the track ID; like the lap stage, it returns Success for an
	 * empty list and stops at the first failed insert.
	 */
	private EStatusType setData_DevRunTrackComments(TrackDataRun obj,  SQLiteDatabase db)
	{
		long  trackID = ((DIItemID)obj.getDataItem(TrackRunDataItemType.TrackID)).getValue();
		List<Comment> CommentList = (List<Comment>)((DICommentList)obj.getDataItem(TrackRunDataItemType.Comments)).getValue();
		EStatusType ret = EStatusType.Success;
		long id = 0;
		
		for(Comment aComment : CommentList)
		{
			// inset data to database
			ContentValues values = new ContentValues();
			values.put(m_DBTracksComments_trackID, trackID);
			values.put(m_DBTracksComments_comments, aComment.m_comment);
			values.put(m_DBTracksComments_name, aComment.m_name);
			long dateInMillisec = 0;
			// A comment with a null m_time throws NullPointerException here, which is swallowed so
			// that the row is still written with time 0.
			try {
				dateInMillisec = aComment.m_time.getTime();;
			} catch (Exception e) {
			}
			values.put(m_DBTracksComments_time, dateInMillisec);
			
			id = db.insert(m_DBTracksComments_tableName, null, values);
			
			if(id==-1)
			{
				BtLog.logD(DBG_TAG, "ret["+id+"] - "+m_DBTracksComments_tableName);
				ret = EStatusType.DBError;
				break;
			}
		}
		
		return ret;
	}	
	
	/**
	 * Fills obj from the row whose track ID equals ID.m_ID and returns Success, or returns DBError
	 * with obj unchanged when no such row exists.
	 */
	private EStatusType getData(IDObj ID, TrackDataRun obj)
	{
		SHDBHelper dbhelper = new SHDBHelper(GlobalInfo.getAppContext());
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		Cursor cursor;
		String sqlCmdStr;
		boolean isTupleExist = false;
	
	
		//---------------------------------
		// dev_run_tracks
		//---------------------------------
		sqlCmdStr = "select * from "+m_DBTracks_tableName+" where "+m_DBTracks_trackID+"=?";
		cursor = db.rawQuery(sqlCmdStr, new String[]{Long.toString(ID.m_ID)});
		// Only the first matching row is used, and the shoe, lap and comment queries run only
		// inside this branch.
		if(cursor.moveToNext())
    	{
			isTupleExist = true;
	    	// Table
			long  trackID 	= cursor.getLong(cursor.getColumnIndex("track_id"));
			long recordTime	= cursor.getLong(cursor.getColumnIndex("record_time"));
			String name     = cursor.getString(cursor.getColumnIndex(m_DBTracks_name));
			String photoID	= cursor.getString(cursor.getColumnIndex(m_DBTracks_photoID));
			double  distance= cursor.getDouble(cursor.getColumnIndex("distance"));
			long  runTime	= cursor.getLong(cursor.getColumnIndex("run_time"));
			float averagePace = cursor.getFloat(cursor.getColumnIndex("avg_pace"));
			int averageHR  	= cursor.getInt(cursor.getColumnIndex("avg_hr"));
			long carCal		= cursor.getLong(cursor.getColumnIndex("calorie_burn"));
			float calorieInFat = cursor.getFloat(cursor.getColumnIndex("calorie_fat"));
			int  strideRate = cursor.getInt(cursor.getColumnIndex("stride_rate"));
			float  strideLen= cursor.getFloat(cursor.getColumnIndex("stride_length"));	
			long shoesID    = cursor.getLong(cursor.getColumnIndex(m_DBTracks_vehicheID));
			     		    		
			((DIItemID)obj.getDataItem(TrackRunDataItemType.TrackID)).setValue(trackID);
			((DIDate)obj.getDataItem(TrackRunDataItemType.RecordDate)).setValue(recordTime);
			((DIName)obj.getDataItem(TrackRunDataItemType.Name)).setValue(name);
			((DIName)obj.getDataItem(TrackRunDataItemType.PhotoID)).setValue(photoID);
			((DIDistance)obj.getDataItem(TrackRunDataItemType.Distance)).setValue(distance);
			((DITimeCost)obj.getDataItem(TrackRunDataItemType.TimeCost)).setValue(runTime);
			((DIAveragePace)obj.getDataItem(TrackRunDataItemType.AveragePace)).setValue(averagePace);
			((DIAverageHR)obj.getDataItem(TrackRunDataItemType.AverageHR)).setValue(averageHR);
			((DICalorieBurn)obj.getDataItem(TrackRunDataItemType.CalorieBurn)).setValue(carCal);
			((DICalorieInFat)obj.getDataItem(TrackRunDataItemType.CalorieInFat)).setValue(calorieInFat);
			((DIStrideRate)obj.getDataItem(TrackRunDataItemType.StrideRate)).setValue(strideRate);
			((DIStrideLengh)obj.getDataItem(TrackRunDataItemType.StrideLength)).setValue(strideLen);
			
			//---------------------------------
			// Shoes
			//---------------------------------			
			//check from run_shoes
			ShoeInfo aShoesInfo = new ShoeInfo();
			// If run_shoes has no row for the stored ID, the shoe keeps that ID and gets the fixed
			// name ExampleShoes, with its distance left at whatever new ShoeInfo() sets.
			sqlCmdStr = "select * from run_shoes where shoes_id=?";
			Cursor shoesCursor = db.rawQuery(sqlCmdStr, new String[]{Long.toString(shoesID)});
			if(shoesCursor.moveToNext())
			{
				aShoesInfo.m_ID = shoesCursor.getLong(shoesCursor.getColumnIndex("shoes_id"));
				aShoesInfo.m_name = shoesCursor.getString(shoesCursor.getColumnIndex("name"));
				aShoesInfo.m_distance = shoesCursor.getDouble(shoesCursor.getColumnIndex("distance"));		
			}
			else
			{
				aShoesInfo.m_ID = shoesID;
				aShoesInfo.m_name = "ExampleShoes";
			}
			
			shoesCursor.close();
			
			((DIShoes)obj.getDataItem(TrackRunDataItemType.Shoes)).setValue(aShoesInfo);
		
			//---------------------------------
			// dev_run_track_lap_tables
			//---------------------------------
			((DILapList)obj.getDataItem(TrackRunDataItemType.LapsTable)).getValue().clear();
			// The list was cleared just above, so laps already held in obj are replaced, not
			// appended to; with no ORDER BY, rows come back in whatever order SQLite returns them.
			sqlCmdStr = "select * from dev_run_track_lap_tables where track_id=?";
			Cursor lapCursor = db.rawQuery(sqlCmdStr, new String[]{Long.toString(trackID)});
			while(lapCursor.moveToNext())
	    	{
				RunLap aLap = new RunLap();
				aLap.m_lapNo = lapCursor.getInt(lapCursor.getColumnIndex("lap_no"));
				aLap.m_distance = lapCursor.getDouble(lapCursor.getColumnIndex("distance"));
				aLap.m_time = lapCursor.getLong(lapCursor.getColumnIndex("run_time"));
				aLap.m_calorieBurn = lapCursor.getLong(lapCursor.getColumnIndex("calorie_burn"));
				aLap.m_averagePace = lapCursor.getFloat(lapCursor.getColumnIndex("avg_pace"));
				aLap.m_averageStrideRate = lapCursor.getFloat(lapCursor.getColumnIndex("avg_stride_rate"));
				aLap.m_strideLength = lapCursor.getLong(lapCursor.getColumnIndex("avg_stride_length"));
				aLap.m_averageHr = lapCursor.getFloat(lapCursor.getColumnIndex("avg_hr"));		
			     		    		
				((List<ILap>)((DILapList)obj.getDataItem(TrackRunDataItemType.LapsTable)).getValue()).add(aLap);
			}
			lapCursor.close();		
			
			//---------------------------------
			// dev_run_track_comments
			//---------------------------------
			((DICommentList)obj.getDataItem(TrackRunDataItemType.Comments)).getValue().clear();
			// Cleared first for the same reason as the laps.
			sqlCmdStr = "select * from dev_run_track_comments where track_id=?";
			Cursor commentCursor = db.rawQuery(sqlCmdStr, new String[]{Long.toString(trackID)});
			while(commentCursor.moveToNext())
	    	{
				Comment aComment = new Comment();
				aComment.m_name = commentCursor.getString(commentCursor.getColumnIndex(m_DBTracksComments_name));
				// The stored millisecond count is turned back into a Date, so a comment saved with
				// a null time comes back as Date(0), not null.
				aComment.m_time = new Date(commentCursor.getLong(commentCursor.getColumnIndex(m_DBTracksComments_time)));
				aComment.m_comment = commentCursor.getString(commentCursor.getColumnIndex(m_DBTracksComments_comments));
			     		    		
				((List<Comment>)((DICommentList)obj.getDataItem(TrackRunDataItemType.Comments)).getValue()).add(aComment);
			}
			commentCursor.close();	
		}
		// The main cursor is closed whether or not a row was found; the inner cursors were closed
		// inside the branch.
		cursor.close();	
		     	
		db.close();
		
		return isTupleExist==true? EStatusType.Success : EStatusType.DBError;
	}

}
