/*
 * Edits and removes stored tracks for one activity's tables: renaming, setting photo or vehicle,
 * writing comments, checking existence and deleting a track together with its comments. Table and
 * column names sit in protected fields that a concrete subclass fills, and every statement is
 * built from them. Each method opens its own database through SHDBHelper, runs its statements and
 * closes it before returning, so no connection is shared between calls. Row counts and insert
 * results are mapped to TrackManager status values.
 */
package com.norrono.common.dbhelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrono.common.common.BtLog;
import com.norrono.common.common.GlobalInfo;
import com.norrono.common.dataprovider.DataItemSet;
import com.norrono.common.dataprovider.ICollectData;
import com.norrono.common.dataprovider.TrackManager;

import java.util.List;

public abstract class DBDevTrackDataBase extends DataItemSet implements ICollectData, IDBTrackManager {

    private final String DBG_TAG = "DBDevTrackDataBase";

    protected int   m_DBTables_ActivityType;
    /**
     * These names are not assigned here, so a subclass must set them before any method is called,
     * or the SQL is built from null.
     */
    protected String m_DBTracks_tableName;
    protected String m_DBTracks_trackID;
    protected String m_DBTracks_name;
    protected String m_DBTracks_photoID;
    protected String m_DBTracks_vehicheID;
    protected String m_DBTracksComments_tableName;
    protected String m_DBTracksComments_trackID;
    protected String m_DBTracksComments_comments;
    protected String m_DBTracksComments_name;
    protected String m_DBTracksComments_time;

    @Override
    public TrackManager.TrackManagerStatus setName(long trackID, String name) {
        // A fresh helper and database are opened per call and closed before return; the update
        // runs on the handle from getReadableDatabase.
        SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        ContentValues values = new ContentValues();
        values.put(m_DBTracks_name, name);
        String selectString = m_DBTracks_trackID + "=?";
        String[] selectStringArgs = {Long.toString(trackID)};
        // Updates every row with this track ID. The changed-row count decides the status, so a
        // missing track gives TrackNotExist rather than an error.
        int count = db.update(m_DBTracks_tableName,
                values,
                selectString,
                selectStringArgs);

        TrackManager.TrackManagerStatus retValue = TrackManager.TrackManagerStatus.TrackNotExist;
        if (count > 0)
            retValue = TrackManager.TrackManagerStatus.Success;
        db.close();

        return  retValue;
    }

    @Override
    public TrackManager.TrackManagerStatus setPhoto(long trackID, String photoID) {
        SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put(m_DBTracks_photoID, photoID);
        String selectString = m_DBTracks_trackID + "=?";
        String[] selectStringArgs = {Long.toString(trackID)};
        int count = db.update(m_DBTracks_tableName,
                values,
                selectString,
                selectStringArgs);

        // The initial Success is always overwritten by the branch below.
        TrackManager.TrackManagerStatus ret = TrackManager.TrackManagerStatus.Success;
        if (count > 0)
            ret = TrackManager.TrackManagerStatus.Success;
        else
            ret = TrackManager.TrackManagerStatus.TrackNotExist;
        db.close();

        return  ret;
    }

    @Override
    public TrackManager.TrackManagerStatus setVehicle(long trackID, long vehicleID) {
        SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put(m_DBTracks_vehicheID, vehicleID);
        String selectString = m_DBTracks_trackID + "=?";
        String[] selectStringArgs = {Long.toString(trackID)};
        int count = db.update(m_DBTracks_tableName,
                values,
                selectString,
                selectStringArgs);

        TrackManager.TrackManagerStatus ret = TrackManager.TrackManagerStatus.Success;
        if (count > 0)
            ret = TrackManager.TrackManagerStatus.Success;
        else
            ret = TrackManager.TrackManagerStatus.TrackNotExist;
        db.close();

        return  ret;
    }

    @Override
    public TrackManager.TrackManagerStatus setComments(long trackID, DICommentList commentList, boolean isForceClear) {
        // The element type is not checked by this cast; a wrong type surfaces only when the loop
        // reads an element.
        List<Comment> aCommentsList = (List<Comment>) commentList.getValue();

        SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ContentValues values = new ContentValues();

        String selectString = m_DBTracks_trackID + "=?";
        String[] selectStringArgs = {Long.toString(trackID)};
        String sqlCmdStr = "select * from " + m_DBTracks_tableName
                + " where " + selectString;

        Cursor DBCursor = null;
        // The track must exist before comments are written; if it does not, nothing changes and
        // TrackNotExist is returned.
        DBCursor = db.rawQuery(sqlCmdStr, selectStringArgs);

        TrackManager.TrackManagerStatus retValue = TrackManager.TrackManagerStatus.Success;

        if (DBCursor.moveToNext()) {
            // With isForceClear, all stored comments of the track are removed first, so the list
            // replaces them; without it, the list is appended.
            if (isForceClear) {
                selectString = m_DBTracksComments_trackID + "=?";
                String[] selectStringArgs2 = {Long.toString(trackID)};
                db.delete(m_DBTracksComments_tableName, selectString, selectStringArgs2);
            }

            long ret = 0;

            for (Comment comment : aCommentsList) {
                values.clear();
                values.put(m_DBTracksComments_trackID, trackID);
                values.put(m_DBTracksComments_comments, comment.m_comment);
                values.put(m_DBTracksComments_name, comment.m_name);
                // A null time throws inside the try and leaves 0 stored as the time.
                long lTime = 0;
                try {
                    lTime = (comment.m_time).getTime();
                } catch (Exception e) {}
                values.put(m_DBTracksComments_time, lTime);
                ret = db.insert(m_DBTracksComments_tableName, null, values);
                // The loop stops at the first failed insert and returns DBError. Comments inserted
                // before it remain, since no transaction wraps the loop. An empty list returns
                // Success.
                if (ret != -1)
                    retValue = TrackManager.TrackManagerStatus.Success;
                else {
                    retValue = TrackManager.TrackManagerStatus.DBError;
                    BtLog.logD(DBG_TAG, "ret[" + ret + "]" + " - " + m_DBTracksComments_tableName);
                    break;
                }
            }
            // The cursor and database are closed on both branches before returning.
            DBCursor.close();
            db.close();


        }
        else {
            DBCursor.close();
            db.close();

            retValue = TrackManager.TrackManagerStatus.TrackNotExist;
        }


        return  retValue;
    }

    @Override
    public boolean isTrackExist(long trackID) {
        SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        boolean retValue = false;
        String sqlCmdStr = "select 1 from " + m_DBTracks_tableName
                + " where " + m_DBTracks_trackID + "=?";

        Cursor DBCursor = null;
        DBCursor = db.rawQuery(sqlCmdStr, new String[]{Long.toString(trackID)});

        // Any matching row counts; selecting the constant 1 avoids reading columns.
        if (DBCursor.getCount() > 0) {
            retValue = true;
        }
        DBCursor.close();
        db.close();

        return retValue;
    }

    /**
     * Removes the track row, then its comments, each matched by track ID. Returns true whether or
     * not any row existed.
     */
    public boolean deleteTrack(long trackID){
        boolean retValue = true;
        SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String selectString = m_DBTracks_trackID + "=?";
        String[] selectStringArgs = {Long.toString(trackID)};
        db.delete(m_DBTracks_tableName, selectString, selectStringArgs);


        selectString = m_DBTracksComments_trackID + "=?";
        String[] selectStringArgs2 = {Long.toString(trackID)};
        db.delete(m_DBTracksComments_tableName, selectString, selectStringArgs2);
        db.close();


        return retValue;
    }


}
