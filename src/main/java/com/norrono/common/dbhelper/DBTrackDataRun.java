/*
 * Stores and loads running tracks in the app's local SQLite database for the track data provider.
 * collectData uses the force flags and SHCache to choose one of three paths: read a stored track
 * through getData, start an HTTP request through the common service, or report that no data is
 * available. getData fills a TrackDataRun from one run_tracks row, then adds its shoe, laps and
 * comments. updateData takes a parsed HTTP track response, rewrites each track's rows through
 * updateData_RunTrackItem, downloads any missing track and photo files, and marks the track as
 * cached. The setters change one run_tracks row or its comments and log the kind of change through
 * DBModifyManager, each opening and closing its own database connection.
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
import com.norrono.common.dataprovider.TrackDataRun;
import com.norrono.common.dataprovider.TrackManager;
import com.norrono.common.http.HttpDataParserShanghaiTrack;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts both as the ICollectData collector for run-track items and as the IDBTrackManager used to
 * edit stored run tracks.
 */
public class DBTrackDataRun extends DataItemSet implements ICollectData, IDBTrackManager {
    /**
     * Tag for the debug log lines written when an insert fails.
     */
    private final static String DBG_TAG = "DBTrackDataRun";

    ///////////////////////////////////////////////////////////////////////////
    //  Description:
    //      Load a run track with its shoes, laps and comments from DB
    //  Parameters:
    //      obj : IDObj of the track
    //      data: TrackDataRun to fill
    //  Return:
    //      [Success] - Track found in DB
    //      [DBError] - Track not found
    /////////////////////////////////////////////////////////////////////////////
    private EStatusType getData(IDObj obj, TrackDataRun data) {
        // This connection serves the track, shoe, lap and comment queries, and is closed only
        // after every cursor has been closed.
        SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        boolean isTupleExist = false;
        String sqlCmdStr = "select * from run_tracks where track_id=?";
        // The track ID is bound as a parameter instead of being joined into the SQL text. If
        // several rows match, only the first one is used.
        Cursor cursorRunTracks = db.rawQuery(sqlCmdStr, new String[]{Long.toString(obj.m_ID)});
        // When no row matches, isTupleExist stays false, data is left unchanged, and the method
        // returns DBError.
        if (cursorRunTracks.moveToNext()) {
            long trackID;
            long recordTime;
            String trackName;
            String photoID;
            double distance;
            long runTime;
            float averagePace;
            int aveHR;
            long calorieBurn;
            float calorieInFat;
            int strideRate;
            float strideLength;
            long shoesID;

            isTupleExist = true;

            trackID = cursorRunTracks.getLong(cursorRunTracks.getColumnIndex("track_id"));
            recordTime = cursorRunTracks.getLong(cursorRunTracks.getColumnIndex("record_time"));
            trackName = cursorRunTracks.getString(cursorRunTracks.getColumnIndex("name"));
            photoID = cursorRunTracks.getString(cursorRunTracks.getColumnIndex("photo_id"));
            distance = cursorRunTracks.getDouble(cursorRunTracks.getColumnIndex("distance"));
            runTime = cursorRunTracks.getLong(cursorRunTracks.getColumnIndex("run_time"));
            averagePace = cursorRunTracks.getFloat(cursorRunTracks.getColumnIndex("avg_pace"));
            aveHR = cursorRunTracks.getInt(cursorRunTracks.getColumnIndex("avg_hr"));
            calorieBurn = cursorRunTracks.getLong(cursorRunTracks.getColumnIndex("calorie_burn"));
            calorieInFat = cursorRunTracks.getFloat(cursorRunTracks.getColumnIndex("calorie_fat"));
            strideRate = cursorRunTracks.getInt(cursorRunTracks.getColumnIndex("stride_rate"));
            strideLength = cursorRunTracks.getFloat(cursorRunTracks.getColumnIndex("stride_length"));
            // The shoe ID is not stored as an item. It is only used as the key for the run_shoes
            // lookup below.
            shoesID = cursorRunTracks.getLong(cursorRunTracks.getColumnIndex("shoes_id"));

            ((DIItemID)data.getDataItem(TrackDataRun.TrackRunDataItemType.TrackID)).setValue(trackID);
            ((DIDate)data.getDataItem(TrackDataRun.TrackRunDataItemType.RecordDate)).setValue(recordTime);
            ((DIName)data.getDataItem(TrackDataRun.TrackRunDataItemType.Name)).setValue(trackName);
            ((DIName)data.getDataItem(TrackDataRun.TrackRunDataItemType.PhotoID)).setValue(photoID);
            ((DIDistance)data.getDataItem(TrackDataRun.TrackRunDataItemType.Distance)).setValue(distance);
            ((DITimeCost)data.getDataItem(TrackDataRun.TrackRunDataItemType.TimeCost)).setValue(runTime);
            ((DIAveragePace)data.getDataItem(TrackDataRun.TrackRunDataItemType.AveragePace)).setValue(averagePace);
            ((DIAverageHR)data.getDataItem(TrackDataRun.TrackRunDataItemType.AverageHR)).setValue(aveHR);
            ((DICalorieBurn)data.getDataItem(TrackDataRun.TrackRunDataItemType.CalorieBurn)).setValue(calorieBurn);
            ((DICalorieInFat)data.getDataItem(TrackDataRun.TrackRunDataItemType.CalorieInFat)).setValue(calorieInFat);
            ((DIStrideRate)data.getDataItem(TrackDataRun.TrackRunDataItemType.StrideRate)).setValue(strideRate);
            ((DIStrideLengh)data.getDataItem(TrackDataRun.TrackRunDataItemType.StrideLength)).setValue(strideLength);

            // A fresh ShoeInfo is built on every load, so shoe data from an earlier load is never
            // reused.
            ShoeInfo aShoesInfo = new ShoeInfo();
            sqlCmdStr = "select * from run_shoes where shoes_id=?";
            Cursor cursorRunShoes = db.rawQuery(sqlCmdStr, new String[]{Long.toString(shoesID)});
            // When the shoe ID has no run_shoes row, the ID is kept with a fixed name and the
            // distance keeps ShoeInfo's default value.
            if (cursorRunShoes.moveToNext()) {
                aShoesInfo.m_ID = cursorRunShoes.getLong(cursorRunShoes.getColumnIndex("shoes_id"));
                aShoesInfo.m_name = cursorRunShoes.getString(cursorRunShoes.getColumnIndex("name"));
                aShoesInfo.m_distance = cursorRunShoes.getDouble(cursorRunShoes.getColumnIndex("distance"));
            } else {
                // hard coded
                aShoesInfo.m_ID = shoesID;
                aShoesInfo.m_name = "NorronoShoes";
            }
            // The shoe cursor is closed before the lap query opens the next cursor on the same
            // connection.
            cursorRunShoes.close();
            ((DIShoes)data.getDataItem(TrackDataRun.TrackRunDataItemType.Shoes)).setValue(aShoesInfo);

            /* clear existing table data */
            ((DILapList)data.getDataItem(TrackDataRun.TrackRunDataItemType.LapsTable)).getValue().clear();
            // The trackID read from the row equals obj.m_ID, because the row was matched on that
            // ID.
            sqlCmdStr = "select * from run_track_lap_tables where track_id=?";
            Cursor cursorRunTrackLapTables = db.rawQuery(sqlCmdStr, new String[]{Long.toString(trackID)});
            // Each row becomes one RunLap, appended in the order SQLite returns the rows. The
            // query has no ORDER BY, so lap order follows storage order rather than lap_no.
            while (cursorRunTrackLapTables.moveToNext()) {
                RunLap aRunLap = new RunLap();
                aRunLap.m_lapNo = cursorRunTrackLapTables.getInt(cursorRunTrackLapTables.getColumnIndex("lap_no"));
                aRunLap.m_distance = cursorRunTrackLapTables.getDouble(cursorRunTrackLapTables.getColumnIndex("distance"));
                aRunLap.m_time = cursorRunTrackLapTables.getLong(cursorRunTrackLapTables.getColumnIndex("run_time"));
                aRunLap.m_calorieBurn = cursorRunTrackLapTables.getLong(cursorRunTrackLapTables.getColumnIndex("calorie_burn"));
                aRunLap.m_averagePace = cursorRunTrackLapTables.getFloat(cursorRunTrackLapTables.getColumnIndex("avg_pace"));
                aRunLap.m_averageStrideRate = cursorRunTrackLapTables.getFloat(cursorRunTrackLapTables.getColumnIndex("avg_stride_rate"));
                aRunLap.m_strideLength = cursorRunTrackLapTables.getLong(cursorRunTrackLapTables.getColumnIndex("avg_stride_length"));
                aRunLap.m_averageHr = cursorRunTrackLapTables.getFloat(cursorRunTrackLapTables.getColumnIndex("avg_hr"));
                ((DILapList)data.getDataItem(TrackDataRun.TrackRunDataItemType.LapsTable)).getValue().add(aRunLap);
            }
            // An empty lap table leaves an empty list, because the list was cleared above.
            cursorRunTrackLapTables.close();

            /* clear existing comment data */
            ((DICommentList)data.getDataItem(TrackDataRun.TrackRunDataItemType.Comments)).getValue().clear();
            // Comments are cleared and reloaded the same way as laps, so loading twice does not
            // duplicate entries.
            sqlCmdStr = "select * from run_track_comments where track_id=?";
            Cursor cursorRunTrackComments = db.rawQuery(sqlCmdStr, new String[]{Long.toString(trackID)});
            while (cursorRunTrackComments.moveToNext()) {
                Comment aComment = new Comment();
                aComment.m_name =  cursorRunTrackComments.getString(cursorRunTrackComments.getColumnIndex("name"));
                // Comment times are stored as epoch milliseconds. A comment saved without a date
                // was stored as 0 and comes back as the epoch Date.
                aComment.m_time =  new Date(cursorRunTrackComments.getLong(cursorRunTrackComments.getColumnIndex("time")));
                aComment.m_comment =  cursorRunTrackComments.getString(cursorRunTrackComments.getColumnIndex("comments"));
                ((DICommentList)data.getDataItem(TrackDataRun.TrackRunDataItemType.Comments)).getValue().add(aComment);
            }
            cursorRunTrackComments.close();
        }
        // The track cursor and the connection are closed on both the found and the not-found
        // paths.
        cursorRunTracks.close();
        db.close();
        // The only possible results are Success or DBError. Any other failure throws instead.
        return (isTupleExist == false) ? EStatusType.DBError : EStatusType.Success;
    }

    @Override
    public EStatusType collectData(Object obj, Object data) {
        // Cases: with m_isForceSkipLocal false and the track cached, getData runs. With it not
        // cached and m_isforce true, an HTTP request starts. With it not cached and m_isforce
        // false, the result is EmptyData.
        EStatusType ret = EStatusType.Success;

        // m_isForceSkipLocal skips the cache check completely. With it set and m_isforce false,
        // the result is EmptyData even if the track is stored locally.
        if (((TrackDataRun)data).m_isForceSkipLocal ||
            (!SHCache.isCached(SHCache.CacheType.CacheType_TrackRun, obj, data, ((TrackDataRun) data).m_isforce))) {
            if (((TrackDataRun)data).m_isforce){
                // INTERNET COMMANDS HERE
                if (GlobalInfo.isCommonService()) {
                    // This call only starts the request. data is not filled here, and the caller
                    // gets ActRequestData instead of track values.
                    GlobalInfo.getCommonService().HttpGetShanghaiTrack((IDObj) obj, 0);
                    ret = EStatusType.ActRequestData;
                } else {
                    // With no common service available, nothing is requested and CommServiceError
                    // is returned.
                    ret = EStatusType.CommServiceError;
                }
            } else {
                ret = EStatusType.EmptyData;
            }
        } else {
            // getData's status is passed through, so a track marked as cached but missing from
            // run_tracks yields DBError.
            ret = getData((IDObj)obj, (TrackDataRun)data);
        }

        return ret;
    }

    ///////////////////////////////////////////////////////////////////////////
    //  Description:
    //      Insert a track into RUN_TRACKS
    //  Return:
    //      [Success]
    //      [DBError] - Insert failed
    /////////////////////////////////////////////////////////////////////////////
    private EStatusType updateData_RunTracks(HttpDataParserShanghaiTrack dataParser,
                                             HttpDataParserShanghaiTrack.HttpDPShRunTrack aTrack,
                                             SQLiteDatabase db){
        // Builds one run_tracks row from the parsed track. The column names must match the ones
        // getData reads back.
        EStatusType ret = EStatusType.Success;
        ContentValues values = new ContentValues();

        values.put("track_id", aTrack.m_ID);
        // A null record date throws inside the try, and 0 is stored instead, so one bad date does
        // not stop the sync.
        long dateTime = 0;
        try {
            dateTime = aTrack.m_recordDate.getTime();
        } catch (Exception e) {
            //NOT HANDLE
        }
        values.put("record_time", dateTime);
        values.put("name", aTrack.m_trackName);
        values.put("photo_id", aTrack.m_photoID);
        values.put("distance", aTrack.m_distance);
        values.put("run_time", aTrack.m_timeCost);
        values.put("avg_pace", aTrack.m_averagePace);
        values.put("avg_hr", aTrack.m_averageHR);
        values.put("calorie_burn", aTrack.m_calorie);
        values.put("stride_rate", aTrack.m_averageStrideRate);
        values.put("stride_length", aTrack.m_averageStrideLength);
        values.put("calorie_fat", aTrack.m_calorieInFat);
        values.put("shoes_id", aTrack.m_shoesID);

        // SQLiteDatabase.insert returns -1 on failure instead of throwing. That result is the only
        // failure reported here.
        long id = db.insert("run_tracks", null, values);
        if (id == -1) {
            BtLog.logD(DBG_TAG,"ret[" + id + "] - run_tracks");
            ret = EStatusType.DBError;
        }

        return ret;
    }

    ///////////////////////////////////////////////////////////////////////////
    //  Description:
    //      Insert the laps of a track into RUN_TRACK_LAP_TABLES
    //  Return:
    //      [Success]
    //      [DBError] - Insert failed
    ///////////////////////////////////////////////////////////////////////////
    private EStatusType updateData_RunTrackLapTables(HttpDataParserShanghaiTrack dataParser,
                                                 HttpDataParserShanghaiTrack.HttpDPShRunTrack aTrack,
                                                 SQLiteDatabase db){
        EStatusType ret = EStatusType.Success;
        // An empty lap list inserts nothing and returns Success.
        ArrayList<HttpDataParserShanghaiTrack.HttpDPShRunLapObj> lapObjList = aTrack.m_lapInfo.m_lapInfoList;

        // Every lap row carries the parent track_id, which is how getData finds the laps again.
        for(HttpDataParserShanghaiTrack.HttpDPShRunLapObj aLap : lapObjList) {
            ContentValues values = new ContentValues();
            values.put("track_id", aTrack.m_ID);
            values.put("lap_no", aLap.m_lapNo);
            values.put("distance", aLap.m_distance);
            values.put("run_time", aLap.m_timeCost);
            values.put("calorie_burn", aLap.m_calorie);
            values.put("avg_pace", aLap.m_averagePace);
            values.put("avg_stride_rate", aLap.m_averageStrideRate);
            values.put("avg_stride_length", aLap.m_averageStrideLength);
            values.put("avg_hr", aLap.m_averageHR);

            long id = db.insert("run_track_lap_tables", null, values);
            if (id == -1) {
                BtLog.logD(DBG_TAG,"ret[" + id + "] - run_track_lap_tables");
                ret = EStatusType.DBError;
                // The loop stops at the first failed insert. Laps inserted before it stay in the
                // table, since no transaction wraps these inserts.
                break;
            }
        }

        return ret;
    }

    ///////////////////////////////////////////////////////////////////////////
    //  Description:
    //      Insert the comments of a track into RUN_TRACK_COMMENTS
    //  Return:
    //      [Success]
    //      [DBError] - Insert failed
    //////////////////////////////////////////////////////////////////////////
    private EStatusType updateData_RunTrackComments(HttpDataParserShanghaiTrack dataParser,
                                                 HttpDataParserShanghaiTrack.HttpDPShRunTrack aTrack,
                                                 SQLiteDatabase db){
        EStatusType ret = EStatusType.Success;
        // An empty comment list inserts nothing and returns Success.
        ArrayList<HttpDataParserShanghaiTrack.HttpDPShCommObj> commentsList = aTrack.m_comments.m_commentList;

        for(HttpDataParserShanghaiTrack.HttpDPShCommObj comment : commentsList) {
            ContentValues values = new ContentValues();
            values.put("track_id", aTrack.m_ID);
            values.put("comments", comment.m_context);
            values.put("name", comment.m_owner);
            // A missing comment date is stored as 0, which getData later turns into the epoch
            // Date.
            long dateTime = 0;
            try {
                dateTime = comment.m_date.getTime();
            } catch (Exception e) {
                //NOT HANDLE
            }
            values.put("time", dateTime);

            long id = db.insert("run_track_comments", null, values);
            if (id == -1) {
                BtLog.logD(DBG_TAG,"ret[" + id + "] - run_track_comments");
                ret = EStatusType.DBError;
                // As with laps, comments inserted before the failure stay in the table.
                break;
            }
        }

        return ret;
    }

    ///////////////////////////////////////////////////////////////////////////
    //  Description:
    //      Replace an existing track, then insert the track, its laps and comments
    //  Return:
    //      [Success]
    ///////////////////////////////////////////////////////////////////////////
    private EStatusType updateData_RunTrackItem(HttpDataParserShanghaiTrack dataParser,
                                                HttpDataParserShanghaiTrack.HttpDPShRunTrack aTrack,
                                                SQLiteDatabase db){
        // The result starts as DBError and changes only when all three insert stages succeed.
        EStatusType ret = EStatusType.DBError;

        // An existing record with this ID is deleted first, so that re-syncing a track replaces it
        // instead of adding a second copy.
        if (new DBShanghaiManager().isTrackRunExist(aTrack.m_ID, db)) {
            new DBShanghaiManager().deleteRec(DBShanghaiManager.DBDelRecID.DBDelRecID_RunTracks,
                    aTrack.m_ID, db, false);
        }

        // The && short-circuits: if the track row fails, laps and comments are not attempted, and
        // if the laps fail, comments are skipped.
        if (((updateData_RunTracks(dataParser, aTrack, db) == EStatusType.Success) &&
             (updateData_RunTrackLapTables(dataParser, aTrack, db) == EStatusType.Success) &&
             (updateData_RunTrackComments(dataParser, aTrack, db) == EStatusType.Success))) {
            ret = EStatusType.Success;
        }

        return ret;
    }
    //////////////////////////////////////////////////////////////////////
    //  Description:
    //    Update data to DB - RUN_TRACKS
    //  Parameters:
    //    obj: Reserved
    //    data: HttpDataParserShanghaiTrack
    //  Return:
    //      [Success]
    //////////////////////////////////////////////////////////////////////
    @Override
    public EStatusType updateData(Object obj, Object data) {
        // data must be an HttpDataParserShanghaiTrack. Any other type throws ClassCastException
        // here.
        HttpDataParserShanghaiTrack dataParser = (HttpDataParserShanghaiTrack)data;
        ArrayList<HttpDataParserShanghaiTrack.HttpDPShRunTrack> trackList = dataParser.m_statisticTrack.m_runObj.m_trackItem.m_trackList;

        // An empty track list leaves ret as Success, opens the database and closes it again with
        // no changes.
        EStatusType ret = EStatusType.Success;
        SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
        // One writable connection is shared by every track in the list and is closed once at the
        // end.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        for(HttpDataParserShanghaiTrack.HttpDPShRunTrack aTrack : trackList) {
            // Processing stops at the first track whose rows fail. Tracks before it remain stored
            // and cached.
            ret = updateData_RunTrackItem(dataParser, aTrack, db);
            if (ret != EStatusType.Success) break;

            // The track file is downloaded only when a URL was given and no local copy exists. For
            // ID 42 the path checked is getTrackPath() + "42" + getTrackFileExt().
            if (!aTrack.m_trackUrl.isEmpty()) {
                // Check local file cache
                if (!CommonLib.isFileExist(GlobalInfo.getTrackPath() +
                        aTrack.m_ID + GlobalInfo.getTrackFileExt())) {
                    ret = GlobalInfo.getCommonService().HttpDownloadFile(
                            aTrack.m_trackUrl,
                            GlobalInfo.getTrackPath(),
                            Long.toString(aTrack.m_ID) + GlobalInfo.getTrackFileExt());
                    // A failed download ends the loop after this track's rows were written but
                    // before its cache record is made.
                    if (ret != EStatusType.Success) {
                        break;
                    }
                }
            }

            if (!aTrack.m_photoUrl.isEmpty()) {
                // Check local file cache
                if (!CommonLib.isFileExist(GlobalInfo.getPhotoPath() + aTrack.m_photoID)) {
                    ret = GlobalInfo.getCommonService().HttpDownloadFile(
                            aTrack.m_photoUrl,
                            GlobalInfo.getPhotoPath(),
                            aTrack.m_photoID);
                    // A failed photo download also leaves the track's rows stored with no cache
                    // record.
                    if (ret != EStatusType.Success) {
                        break;
                    }
                }
            }

            long id = aTrack.m_ID;

            // The cache record is written only after the rows and both downloads succeed, so a
            // track is never marked cached partway through.
            IDObj idObj = new IDObj(id);
            new DBCache().insertCacheRecord(SHCache.CacheType.CacheType_TrackRun, idObj, null, true);

        }

        // ret holds the status of the last step that ran: Success after a full run, or the first
        // failure.
        db.close();
        return ret;
    }

    @Override
    public boolean isTrackExist(long trackID){
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////
    //  Description:
    //      Rename a track and record the change in the modify table
    //  Return:
    //      [Success]
    //      [TrackNotExist]
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public TrackManager.TrackManagerStatus setName(long trackID, String name) {

        // Renaming edits only the name column of the matching run_tracks row.
        SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        TrackManager.TrackManagerStatus ret = TrackManager.TrackManagerStatus.TrackNotExist;

        ContentValues values = new ContentValues();
        values.put("name", name);

        ret = TrackManager.TrackManagerStatus.Success;

        String where = "track_id=?";
        String[] whereValue = {Long.toString(trackID)};

        // update returns the number of rows changed, so 0 means no track has this ID.
        int nAffectRow = db.update("run_tracks", values, where, whereValue);
        if(nAffectRow > 0)
        {
            ret = TrackManager.TrackManagerStatus.Success;

            // Update record to modify table
            DBModifyManager.updateTrackModifyRecord(trackID, 0, 4, db);
        }
        else
        {
            // When no row matched, nothing is written to the modify table.
            ret = TrackManager.TrackManagerStatus.TrackNotExist;
        }

        db.close();
        return ret;
    }

    ///////////////////////////////////////////////////////////////////////////
    //  Description:
    //      Set the photo of a track and record the change in the modify table
    //  Return:
    //      [Success]
    //      [TrackNotExist]
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public TrackManager.TrackManagerStatus setPhoto(long trackID, String photoPath) {

        SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        TrackManager.TrackManagerStatus ret = TrackManager.TrackManagerStatus.TrackNotExist;

        ContentValues values = new ContentValues();
        // photoPath is stored in photo_id, the same column getData reads into the PhotoID item and
        // updateData uses as the photo file name.
        values.put("photo_id", photoPath);

        ret = TrackManager.TrackManagerStatus.Success;

        String where = "track_id=?";
        String[] whereValue = {Long.toString(trackID)};

        // A trackID with no row gives 0 affected rows and TrackNotExist.
        int nAffectRow = db.update("run_tracks", values, where, whereValue);
        if(nAffectRow > 0)
        {
            ret = TrackManager.TrackManagerStatus.Success;

            // Update record to modify table
            DBModifyManager.updateTrackModifyRecord(trackID, 0, 1, db);
        }
        else
        {
            ret = TrackManager.TrackManagerStatus.TrackNotExist;
        }

        db.close();
        return ret;
    }

    ///////////////////////////////////////////////////////////////////////////
    //  Description:
    //      Set the shoes of a track and record the change in the modify table
    //  Return:
    //      [Success]
    //      [TrackNotExist]
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public TrackManager.TrackManagerStatus setVehicle(long trackID, long vehicleID) {

        SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        TrackManager.TrackManagerStatus ret = TrackManager.TrackManagerStatus.TrackNotExist;

        ContentValues values = new ContentValues();
        // vehicleID goes into shoes_id. getData later looks it up in run_shoes and falls back to a
        // fixed shoe name if no row is found.
        values.put("shoes_id", vehicleID);

        ret = TrackManager.TrackManagerStatus.Success;

        String where = "track_id=?";
        String[] whereValue = {Long.toString(trackID)};

        // Same rule as the other setters: the modify record is written only when at least one row
        // changed.
        int nAffectRow = db.update("run_tracks", values, where, whereValue);
        if(nAffectRow > 0)
        {
            ret = TrackManager.TrackManagerStatus.Success;

            // Update record to modify table
            DBModifyManager.updateTrackModifyRecord(trackID, 0, 2, db);
        }
        else
        {
            ret = TrackManager.TrackManagerStatus.TrackNotExist;
        }

        db.close();
        return ret;
    }

    ///////////////////////////////////////////////////////////////////////////
    //  Description:
    //      Add comments to a track, optionally clearing existing ones first
    //  Return:
    //      [Success]
    //      [TrackNotExist]
    //      [DBError] - Insert failed
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public TrackManager.TrackManagerStatus setComments(long trackID, DICommentList item, boolean isClearAll)
    {
        // The items in this list are written as they are. Nothing is checked for duplicates
        // against comments already stored.
        List<Comment> aCommentsList = item.getValue();

        SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        TrackManager.TrackManagerStatus ret = TrackManager.TrackManagerStatus.TrackNotExist;

        //check exist
        String where = "track_id=?";
        String[] whereValue = {Long.toString(trackID)};
        // Unlike the other setters, this one checks that the track exists first, because inserting
        // comments would not reveal a missing track.
        String sqlCmdStr = "select * from run_tracks where " + where;
        Cursor cursorRunTracks = db.rawQuery(sqlCmdStr, whereValue);

        if (cursorRunTracks.moveToNext())
        {
            ret = TrackManager.TrackManagerStatus.Success;

            // When isClearAll is true, all stored comments for the track are deleted before the
            // new ones are inserted. When it is false, the new ones are appended.
            if(isClearAll)
            {
                String where1 = "track_id=?";
                String[] whereValue1 = {Long.toString(trackID)};
                db.delete("run_track_comments", where1, whereValue1);
            }

            // An empty list with isClearAll true removes every comment and still returns Success
            // with a modify record.
            for (final Comment comment : aCommentsList) {
                ContentValues values = new ContentValues();
                values.put("track_id", trackID);
                values.put("comments", comment.m_comment);
                values.put("name", comment.m_name);
                // A comment with no time is stored as 0, matching how the sync path stores missing
                // dates.
                long dateTime = 0;
                try {
                    dateTime = comment.m_time.getTime();
                } catch (Exception e) {
                    //NOT HANDLE
                }
                values.put("time", dateTime);

                long id = db.insert("run_track_comments", null, values);
                // On a failed insert, the loop stops. Rows inserted before it remain, along with
                // any deletion made above, and no modify record is written.
                if (id == -1) {
                    BtLog.logD(DBG_TAG, "ret[" + id + "] - " + "run_track_comments");
                    ret = TrackManager.TrackManagerStatus.DBError;
                    break;
                }
            }

            // The modify record is written only when every insert succeeded.
            if(ret == TrackManager.TrackManagerStatus.Success)
            {// Update record to modify table
                DBModifyManager.updateTrackModifyRecord(trackID, 0, 3, db);
            }
        }
        else
        {
            ret = TrackManager.TrackManagerStatus.TrackNotExist;
        }

        // The existence cursor is closed on both paths before the connection closes.
        cursorRunTracks.close();
        db.close();
        return ret;
    }
}
