/*
 * Stores and loads a bike track in SQLite as one summary row in dev_bike_tracks, one row per lap
 * in dev_bike_track_lap_tables and one row per comment in dev_bike_track_comments, all joined by
 * track_id. updateData passes a TrackDataBike to setData, which first calls deleteTrack for that
 * ID and then inserts the summary, the laps and the comments in that order. collectData passes a
 * track ID to getData, which reads the same tables back into the caller's TrackDataBike and looks
 * up the bike's details in bike_bikes. Each call opens its own database through SHDBHelper and
 * closes it before returning.
 */
package com.norrono.common.dbhelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrono.common.common.BtLog;
import com.norrono.common.common.GlobalInfo;
import com.norrono.common.dataprovider.DataItemSet.BikeInfo;
import com.norrono.common.dataprovider.DataItemSet.BikeLap;
import com.norrono.common.dataprovider.DataItemSet.Comment;
import com.norrono.common.dataprovider.DataItemSet.DIAltitudeGain;
import com.norrono.common.dataprovider.DataItemSet.DIAverageCadence;
import com.norrono.common.dataprovider.DataItemSet.DIAverageHR;
import com.norrono.common.dataprovider.DataItemSet.DIAveragePower;
import com.norrono.common.dataprovider.DataItemSet.DIAverageSpeed;
import com.norrono.common.dataprovider.DataItemSet.DIBike;
import com.norrono.common.dataprovider.DataItemSet.DICalorieBurn;
import com.norrono.common.dataprovider.DataItemSet.DICalorieInFat;
import com.norrono.common.dataprovider.DataItemSet.DICommentList;
import com.norrono.common.dataprovider.DataItemSet.DIDate;
import com.norrono.common.dataprovider.DataItemSet.DIDistance;
import com.norrono.common.dataprovider.DataItemSet.DIItemID;
import com.norrono.common.dataprovider.DataItemSet.DILapList;
import com.norrono.common.dataprovider.DataItemSet.DIName;
import com.norrono.common.dataprovider.DataItemSet.DITimeCost;
import com.norrono.common.dataprovider.DataItemSet.ILap;
import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.dataprovider.IDObj;
import com.norrono.common.dataprovider.TrackDataBike;
import com.norrono.common.dataprovider.TrackDataBike.TrackBikeDataItemType;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Points the inherited track fields at the bike tables and columns. The column names set in the
 * constructor must match the literal names used in the inserts and queries below, because the two
 * are mixed.
 */
public class DBDevTrackDataBike extends DBDevTrackDataBase {

    private final String DBG_TAG = "DBDevTrackDataBike";

    /**
     * Some columns are written through these fields and others through literals such as
     * "record_time", while getData reads every column by its literal name. Renaming a column
     * therefore means changing both places.
     */
    public DBDevTrackDataBike() {
	m_DBTables_ActivityType = 1;
	m_DBTracks_tableName = "dev_bike_tracks";
	m_DBTracks_name = "name";
	m_DBTracks_trackID = "track_id";
	m_DBTracks_photoID = "photo_id";
	m_DBTracks_vehicheID = "bike_id";
	m_DBTracksComments_tableName = "dev_bike_track_comments";
	m_DBTracksComments_trackID = "track_id";
	m_DBTracksComments_comments = "comments";
	m_DBTracksComments_name = "name";
	m_DBTracksComments_time = "time";
    }

    @Override
    public EStatusType collectData(Object obj1st, Object obj2nd) {
	return getData((IDObj) obj1st, (TrackDataBike) obj2nd);
    }

    @Override
    public EStatusType updateData(Object obj1st, Object obj2nd) {
	return setData((TrackDataBike) obj2nd);
    }

    /**
     * Writes the track row first, then its laps and comments, all keyed by the same track ID. The
     * first failing step's status is returned and the steps after it are skipped.
     */
    private EStatusType setData(TrackDataBike aTrackDataBike) {
	SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
	SQLiteDatabase db = helper.getWritableDatabase();

	// Read here for the delete. Each helper reads the ID again from the same item, so every row it
	// writes carries this ID.
	long trackID = ((DIItemID) aTrackDataBike.getDataItem(TrackBikeDataItemType.TrackID)).getValue();

	// Replace any stored copy of this track
	deleteTrack(trackID);

	// The summary row goes in first. Each insert stands on its own, so rows written by steps
	// before a failing step stay in the database.
	EStatusType ret = setData_DevBikeTracks(aTrackDataBike, db);
	if (ret == EStatusType.Success) {
	    ret = setData_DevBikeTrackLapTables(aTrackDataBike, db);
	}
	if (ret == EStatusType.Success) {
	    ret = setData_DevBikeTrackComments(aTrackDataBike, db);
	}

	// Reached whether the steps succeed or one returns a failure status.
	db.close();
	return ret;
    }

    /**
     * Copies each summary data item into one ContentValues row. Every item is cast to its expected
     * type, so an item of another type throws ClassCastException here instead of producing
     * DBError.
     */
    private EStatusType setData_DevBikeTracks(TrackDataBike aTrackDataBike, SQLiteDatabase db) {
	EStatusType ret = EStatusType.Success;

	long trackID = ((DIItemID) aTrackDataBike.getDataItem(TrackBikeDataItemType.TrackID)).getValue();
	long recordTime = ((DIDate) aTrackDataBike.getDataItem(TrackBikeDataItemType.RecordDate)).getValue();
	String name = ((DIName) aTrackDataBike.getDataItem(TrackBikeDataItemType.Name)).getValue();
	String photoID = ((DIName) aTrackDataBike.getDataItem(TrackBikeDataItemType.PhotoID)).getValue();
	double distance = ((DIDistance) aTrackDataBike.getDataItem(TrackBikeDataItemType.Distance)).getValue();
	long timeCost = ((DITimeCost) aTrackDataBike.getDataItem(TrackBikeDataItemType.TimeCost)).getValue();
	int averageHR = ((DIAverageHR) aTrackDataBike.getDataItem(TrackBikeDataItemType.AverageHR)).getValue();
	long carlorieBurn = ((DICalorieBurn) aTrackDataBike.getDataItem(TrackBikeDataItemType.CalorieBurn))
		.getValue();
	float calorieInFat = ((DICalorieInFat) aTrackDataBike.getDataItem(TrackBikeDataItemType.CalorieInFat))
		.getValue();
	int averageCadence = ((DIAverageCadence) aTrackDataBike.getDataItem(TrackBikeDataItemType.AverageCadence))
		.getValue();
	float averageSpeed = ((DIAverageSpeed) aTrackDataBike.getDataItem(TrackBikeDataItemType.AverageSpeed))
		.getValue();
	float averagePower = ((DIAveragePower) aTrackDataBike.getDataItem(TrackBikeDataItemType.AveragePower))
		.getValue();
	float altitudeGain = ((DIAltitudeGain) aTrackDataBike.getDataItem(TrackBikeDataItemType.AltitudeGain))
		.getValue();
	// Only the bike's m_ID is stored. getData looks up the name and distance again in bike_bikes
	// when the track is read.
	long bikeID = ((BikeInfo) ((DIBike) aTrackDataBike.getDataItem(TrackBikeDataItemType.Bike)).getValue()).m_ID;

	ContentValues values = new ContentValues();
	values.put(m_DBTracks_trackID, trackID);
	values.put("record_time", recordTime);
	values.put(m_DBTracks_name, name);
	values.put(m_DBTracks_photoID, photoID);
	values.put("distance", distance);
	values.put("ride_time", timeCost);
	values.put("avg_hr", averageHR);
	values.put("calorie_burn", carlorieBurn);
	values.put("calorie_fat", calorieInFat);
	values.put("avg_cadence", averageCadence);
	values.put("avg_speed", averageSpeed);
	values.put("avg_power", averagePower);
	values.put("avg_alttitude_gain", altitudeGain);
	values.put(m_DBTracks_vehicheID, bikeID);

	long returnValue;
	// SQLiteDatabase.insert returns -1 on failure instead of throwing, and that is the only
	// failure this method reports.
	returnValue = db.insert(m_DBTracks_tableName, null, values);
	if (returnValue == -1) {
	    BtLog.logD(DBG_TAG, "ret[" + returnValue + "] - " + m_DBTracks_tableName);
	    ret = EStatusType.DBError;
	}
	return ret;
    }

    private EStatusType setData_DevBikeTrackLapTables(TrackDataBike aTrackDataBike, SQLiteDatabase db) {
	EStatusType ret = EStatusType.Success;

	long trackID = ((DIItemID) aTrackDataBike.getDataItem(TrackBikeDataItemType.TrackID)).getValue();
	// An empty lap list writes no rows and still returns Success.
	List<ILap> lapObjList = ((DILapList) aTrackDataBike.getDataItem(TrackBikeDataItemType.LapsTable)).getValue();
	for (Iterator<ILap> iLap = lapObjList.iterator(); iLap.hasNext();) {
	    BikeLap aLap = (BikeLap) iLap.next();
	    ContentValues values = new ContentValues();
	    values.put(m_DBTracks_trackID, trackID);
	    values.put("lap_no", aLap.m_lapNo);
	    values.put("distance", aLap.m_distance);
	    values.put("ride_time", aLap.m_time);
	    values.put("calorie_burn", aLap.m_calorieBurn);
	    values.put("avg_speed", aLap.m_averageSpeed);
	    values.put("avg_cadence", aLap.m_averageCadence);
	    values.put("avg_power", aLap.m_averagePower);
	    values.put("avg_hr", aLap.m_averageHr);

	    // The loop stops at the first failed lap and keeps the laps already inserted. For example,
	    // a failure on the third of five laps leaves two lap rows.
	    long returnValue = db.insert("dev_bike_track_lap_tables", null, values);
	    if (returnValue == -1) {
		BtLog.logD(DBG_TAG, "ret[" + returnValue + "] - " + "dev_bike_track_lap_tables");
		ret = EStatusType.DBError;
		break;
	    }
	}

	return ret;
    }

    private EStatusType setData_DevBikeTrackComments(TrackDataBike aTrackDataBike, SQLiteDatabase db) {
	EStatusType ret = EStatusType.Success;

	long trackID = ((DIItemID) aTrackDataBike.getDataItem(TrackBikeDataItemType.TrackID)).getValue();
	List<Comment> CommentList = ((DICommentList) aTrackDataBike.getDataItem(TrackBikeDataItemType.Comments))
		.getValue();
	// Works like the lap loop: an empty list returns Success, and the first failed insert ends the
	// loop with DBError.
	for (Iterator<Comment> iComment = CommentList.iterator(); iComment.hasNext();) {
	    Comment aComment = (Comment) iComment.next();
	    ContentValues values = new ContentValues();
	    values.put(m_DBTracksComments_trackID, trackID);
	    values.put(m_DBTracksComments_comments, aComment.m_comment);
	    values.put(m_DBTracksComments_name, aComment.m_name);
	    long dateTime = 0;
	    // A comment with a null m_time throws here and is stored with time 0. getData reads that
	    // back as new Date(0), the epoch.
	    try {
		dateTime = aComment.m_time.getTime();
	    } catch (Exception e) {
		dateTime = 0;
	    }
	    values.put(m_DBTracksComments_time, dateTime);
	    long returnValue = db.insert("dev_bike_track_comments", null, values);
	    if (returnValue == -1) {
		BtLog.logD(DBG_TAG, "ret[" + returnValue + "] - " + "dev_bike_track_comments");
		ret = EStatusType.DBError;
		break;
	    }
	}

	return ret;
    }

    /**
     * Loads the summary row that matches iDObj.m_ID, then the bike, the laps and the comments into
     * aTrackDataBike's items. Only the first matching row is used. If no row matches, no item
     * changes and the method returns DBError.
     */
    private EStatusType getData(IDObj iDObj, TrackDataBike aTrackDataBike) {
	EStatusType ret = EStatusType.Success;
	SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
	SQLiteDatabase db = helper.getReadableDatabase();

	boolean isDataExist = false;
	// The ID is bound as a query argument and not joined into the SQL text.
	String sqlCmdStr = "select * from " + m_DBTracks_tableName + " where " + m_DBTracks_trackID + "=?";
	Cursor cursorBikeTracks = db.rawQuery(sqlCmdStr, new String[] { Long.toString(iDObj.m_ID) });
	if (cursorBikeTracks.moveToNext()) {
	    isDataExist = true;

	    long trackID = cursorBikeTracks.getLong(cursorBikeTracks.getColumnIndex("track_id"));
	    long recordTime = cursorBikeTracks.getLong(cursorBikeTracks.getColumnIndex("record_time"));
	    String name = cursorBikeTracks.getString(cursorBikeTracks.getColumnIndex("name"));
	    String photoID = cursorBikeTracks.getString(cursorBikeTracks.getColumnIndex("photo_id"));
	    double distance = cursorBikeTracks.getDouble(cursorBikeTracks.getColumnIndex("distance"));
	    long timeCost = cursorBikeTracks.getLong(cursorBikeTracks.getColumnIndex("ride_time"));
	    long carlorieBurn = cursorBikeTracks.getLong(cursorBikeTracks.getColumnIndex("calorie_burn"));
	    float calorieInFat = cursorBikeTracks.getFloat(cursorBikeTracks.getColumnIndex("calorie_fat"));
	    int averageCadence = cursorBikeTracks.getInt(cursorBikeTracks.getColumnIndex("avg_cadence"));
	    float averageSpeed = cursorBikeTracks.getFloat(cursorBikeTracks.getColumnIndex("avg_speed"));
	    int averageHR = cursorBikeTracks.getInt(cursorBikeTracks.getColumnIndex("avg_hr"));
	    float averagePower = cursorBikeTracks.getFloat(cursorBikeTracks.getColumnIndex("avg_power"));
	    float altitudeGain = cursorBikeTracks.getFloat(cursorBikeTracks.getColumnIndex("avg_alttitude_gain"));
	    // Kept only to look up the bike. The data item receives a BikeInfo rebuilt from
	    // bike_bikes, not this raw value.
	    long BikeID = cursorBikeTracks.getLong(cursorBikeTracks.getColumnIndex("bike_id"));

	    ((DIItemID) aTrackDataBike.getDataItem(TrackBikeDataItemType.TrackID)).setValue(trackID);
	    ((DIDate) aTrackDataBike.getDataItem(TrackBikeDataItemType.RecordDate)).setValue(recordTime);
	    ((DIName) aTrackDataBike.getDataItem(TrackBikeDataItemType.Name)).setValue(name);
	    ((DIName) aTrackDataBike.getDataItem(TrackBikeDataItemType.PhotoID)).setValue(photoID);
	    ((DIDistance) aTrackDataBike.getDataItem(TrackBikeDataItemType.Distance)).setValue(distance);
	    ((DITimeCost) aTrackDataBike.getDataItem(TrackBikeDataItemType.TimeCost)).setValue(timeCost);
	    ((DICalorieBurn) aTrackDataBike.getDataItem(TrackBikeDataItemType.CalorieBurn)).setValue(carlorieBurn);
	    ((DICalorieInFat) aTrackDataBike.getDataItem(TrackBikeDataItemType.CalorieInFat))
		    .setValue(calorieInFat);
	    ((DIAverageCadence) aTrackDataBike.getDataItem(TrackBikeDataItemType.AverageCadence))
		    .setValue(averageCadence);
	    ((DIAverageSpeed) aTrackDataBike.getDataItem(TrackBikeDataItemType.AverageSpeed)).setValue(averageSpeed);
	    ((DIAverageHR) aTrackDataBike.getDataItem(TrackBikeDataItemType.AverageHR)).setValue(averageHR);
	    ((DIAveragePower) aTrackDataBike.getDataItem(TrackBikeDataItemType.AveragePower))
		    .setValue(averagePower);
	    ((DIAltitudeGain) aTrackDataBike.getDataItem(TrackBikeDataItemType.AltitudeGain))
		    .setValue(altitudeGain);

	    BikeInfo aBikeInfo = new BikeInfo();
	    sqlCmdStr = "select * from bike_bikes where bike_id=?";
	    // The bike row supplies the name and distance that setData_DevBikeTracks did not store
	    // with the track.
	    Cursor cursorBikeShoes = db.rawQuery(sqlCmdStr, new String[] { Long.toString(BikeID) });
	    if (cursorBikeShoes.moveToNext()) {
		aBikeInfo.m_ID = cursorBikeShoes.getLong(cursorBikeShoes.getColumnIndex("bike_id"));
		aBikeInfo.m_name = cursorBikeShoes.getString(cursorBikeShoes.getColumnIndex("name"));
		aBikeInfo.m_distance = cursorBikeShoes.getDouble(cursorBikeShoes.getColumnIndex("distance"));
	    } else {
		// Bike no longer stored: fall back to a default entry
		aBikeInfo.m_ID = BikeID;
		// A fixed default name is used, and m_distance keeps whatever value new BikeInfo() gives
		// it.
		aBikeInfo.m_name = "NorronoBike";
	    }
	    cursorBikeShoes.close();
	    ((DIBike) aTrackDataBike.getDataItem(TrackBikeDataItemType.Bike)).setValue(aBikeInfo);

	    ((DILapList) aTrackDataBike.getDataItem(TrackBikeDataItemType.LapsTable)).getValue().clear();
	    // The lap list was cleared just above, so reading into a reused TrackDataBike replaces its
	    // laps instead of appending to them.
	    sqlCmdStr = "select * from dev_bike_track_lap_tables where track_id=?";
	    // Uses the track_id from the stored row. It equals iDObj.m_ID because the row matched that
	    // ID.
	    Cursor cursorBikeTrackLapTables = db.rawQuery(sqlCmdStr, new String[] { Long.toString(trackID) });
	    while (cursorBikeTrackLapTables.moveToNext()) {
		BikeLap aBikeLap = new BikeLap();

		// No ORDER BY is given, so laps are added in the order SQLite returns them and are not
		// sorted by lap_no.
		aBikeLap.m_lapNo = cursorBikeTrackLapTables.getInt(cursorBikeTrackLapTables.getColumnIndex("lap_no"));
		aBikeLap.m_distance = cursorBikeTrackLapTables.getDouble(cursorBikeTrackLapTables
			.getColumnIndex("distance"));
		aBikeLap.m_time = cursorBikeTrackLapTables.getLong(cursorBikeTrackLapTables.getColumnIndex("ride_time"));
		aBikeLap.m_calorieBurn = cursorBikeTrackLapTables.getLong(cursorBikeTrackLapTables
			.getColumnIndex("calorie_burn"));
		aBikeLap.m_averageSpeed = cursorBikeTrackLapTables.getFloat(cursorBikeTrackLapTables
			.getColumnIndex("avg_speed"));
		aBikeLap.m_averageCadence = cursorBikeTrackLapTables.getFloat(cursorBikeTrackLapTables
			.getColumnIndex("avg_cadence"));
		aBikeLap.m_averagePower = cursorBikeTrackLapTables.getLong(cursorBikeTrackLapTables
			.getColumnIndex("avg_power"));
		aBikeLap.m_averageHr = cursorBikeTrackLapTables.getFloat(cursorBikeTrackLapTables
			.getColumnIndex("avg_hr"));

		((DILapList) aTrackDataBike.getDataItem(TrackBikeDataItemType.LapsTable)).getValue()
			.add(aBikeLap);
	    }
	    cursorBikeTrackLapTables.close();

	    ((DICommentList) aTrackDataBike.getDataItem(TrackBikeDataItemType.Comments)).getValue().clear();
	    // The comment list was cleared just above, for the same reason as the laps.
	    sqlCmdStr = "select * from dev_bike_track_comments where track_id=?";
	    Cursor cursorBikeTrackComments = db.rawQuery(sqlCmdStr, new String[] { Long.toString(trackID) });
	    while (cursorBikeTrackComments.moveToNext()) {
		Comment aComment = new Comment();

		aComment.m_name = cursorBikeTrackComments.getString(cursorBikeTrackComments
			.getColumnIndex("name"));
		// The stored milliseconds are turned back into a Date, matching the getTime() value
		// written by setData_DevBikeTrackComments.
		aComment.m_time = new Date(cursorBikeTrackComments.getLong(cursorBikeTrackComments
			.getColumnIndex("time")));
		aComment.m_comment = cursorBikeTrackComments.getString(cursorBikeTrackComments
			.getColumnIndex("comments"));

		((DICommentList) aTrackDataBike.getDataItem(TrackBikeDataItemType.Comments)).getValue().add(aComment);
	    }
	    cursorBikeTrackComments.close();
	}
	cursorBikeTracks.close();

	// Closed only after every nested cursor has been read and closed, because all of them use this
	// connection.
	db.close();

	// The status is set after the cursor and the database are closed, so a missing track still
	// releases both.
	if (!isDataExist) {
	    ret = EStatusType.DBError;
	}

	return ret;
    }
}
