/*
 * Stores and loads multi-activity track records in the app's SQLite database. Each track has one
 * summary row in dev_multi_tracks, plus any number of rows in dev_multi_track_comments that share
 * its track_id. updateData hands a TrackDataMulti to setData, which calls the inherited
 * deleteTrack for that ID and then inserts the summary row and, only if that succeeds, the comment
 * rows. collectData hands an IDObj and a TrackDataMulti to getData, which reads the summary row by
 * ID and writes each column back into the object's data items. It looks up bike and shoe IDs in
 * the bike_bikes and run_shoes tables. Each of setData and getData opens and closes its own
 * connection through SHDBHelper.
 */
package com.norrono.common.dbhelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrono.common.common.BtLog;
import com.norrono.common.common.GlobalInfo;
import com.norrono.common.dataprovider.DataItemSet;
import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.dataprovider.IDObj;
import com.norrono.common.dataprovider.TrackDataMulti;

import java.util.Date;
import java.util.List;

public class DBDevTrackDataMulti extends DBDevTrackDataBase {
    private final String DBG_TAG = "DBDevTrackDataMulti";

    /**
     * Fills the table and column-name fields inherited from DBDevTrackDataBase. getData builds its
     * first query from m_DBTracks_tableName and m_DBTracks_trackID. The other statements in this
     * class use literal names that match these values.
     */
    public DBDevTrackDataMulti() {
        //tables
        m_DBTables_ActivityType = 9;
        //table "dev_multi_tracks"
        m_DBTracks_tableName = "dev_multi_tracks";
        m_DBTracks_name = "name";
        m_DBTracks_trackID = "track_id";
        m_DBTracks_photoID = "photo_id";
        // The vehicle column is named bike_id, the same column setData_DevMultiTracks fills with
        // the bike's m_ID.
        m_DBTracks_vehicheID = "bike_id";
        //table "dev_multi_track_comments"
        m_DBTracksComments_tableName = "dev_multi_track_comments";
        m_DBTracksComments_trackID = "track_id";
        m_DBTracksComments_comments = "comments";
        m_DBTracksComments_name = "name";
        m_DBTracksComments_time = "time";
    }

    /**
     * Both arguments are cast unchecked, so a caller passing anything other than an IDObj and a
     * TrackDataMulti gets a ClassCastException rather than a status.
     */
    @Override
    public EStatusType collectData(Object objDesc, Object obj) {
        IDObj aIDObj = (IDObj)objDesc;
        TrackDataMulti aTrackDataMulti = (TrackDataMulti)obj;
        return getData(aIDObj, aTrackDataMulti);
    }

    /**
     * objDesc is not used; the track ID to save under is taken from the TrackDataMulti itself.
     */
    @Override
    public EStatusType updateData(Object objDesc, Object obj) {
        TrackDataMulti aTrackDataMulti = (TrackDataMulti)obj;
        return setData(aTrackDataMulti);
    }

    /**
     * Returns Success only when the summary row and every comment row were inserted; the first
     * failed insert ends the save with DBError. The writable connection is closed on both status
     * paths.
     */
    private EStatusType setData(TrackDataMulti obj) {
        TrackDataMulti.TrackMultiDataItemType aTrackMultiDataItemType;

        SHDBHelper mHelper = new SHDBHelper(GlobalInfo.getAppContext());
        SQLiteDatabase db = mHelper.getWritableDatabase();

        long selTrackID;
        aTrackMultiDataItemType = TrackDataMulti.TrackMultiDataItemType.TrackID;
        DataItemSet.DIItemID aTrackIDDI = (DataItemSet.DIItemID)obj.getDataItem(aTrackMultiDataItemType);
        // The same ID is read again inside each insert helper, so all rows written here carry this
        // value.
        selTrackID = aTrackIDDI.getValue();
        // deleteTrack runs before either insert and is given only the ID, not this db handle.
        deleteTrack(selTrackID);

        EStatusType status = setData_DevMultiTracks(obj, db);
        // Comment rows are written only after the summary row is in place, so a failed summary
        // insert means no comments are written by this call.
        if (EStatusType.Success == status) {
            status = setData_DevMultiTrackComments(obj, db);
        }

        db.close();
        return status;
    }

    /**
     * Reads ten data items from obj, casting each to the type its slot is expected to hold, and
     * inserts them as one dev_multi_tracks row. Bike and shoes are stored only by their m_ID; the
     * gear's name and distance are looked up again on load.
     */
    private EStatusType setData_DevMultiTracks(TrackDataMulti obj, SQLiteDatabase db) {
        /* table dev_multi_tracks */
        /* (1)get data */
        TrackDataMulti.TrackMultiDataItemType aTrackMultiDataItemType;
        long trackID;
        aTrackMultiDataItemType = TrackDataMulti.TrackMultiDataItemType.TrackID;
        DataItemSet.DIItemID aTrackIDDI = (DataItemSet.DIItemID)obj.getDataItem(aTrackMultiDataItemType); trackID = aTrackIDDI.getValue();
        long recordDate;
        aTrackMultiDataItemType = TrackDataMulti.TrackMultiDataItemType.RecordDate;
        DataItemSet.DIDate aRecordDateDI = (DataItemSet.DIDate)obj.getDataItem(aTrackMultiDataItemType); recordDate = aRecordDateDI.getValue();
        String name;
        aTrackMultiDataItemType = TrackDataMulti.TrackMultiDataItemType.Name;
        DataItemSet.DIName aNameDI = (DataItemSet.DIName)obj.getDataItem(aTrackMultiDataItemType); name = aNameDI.getValue();
        String photoID;
        aTrackMultiDataItemType = TrackDataMulti.TrackMultiDataItemType.PhotoID;
        DataItemSet.DIName aPhotoIDDI = (DataItemSet.DIName)obj.getDataItem(aTrackMultiDataItemType); photoID = aPhotoIDDI.getValue();
        double distance;
        aTrackMultiDataItemType = TrackDataMulti.TrackMultiDataItemType.Distance;
        DataItemSet.DIDistance aDistanceDI = (DataItemSet.DIDistance)obj.getDataItem(aTrackMultiDataItemType); distance = aDistanceDI.getValue();
        long timeCost;
        aTrackMultiDataItemType = TrackDataMulti.TrackMultiDataItemType.TimeCost;
        DataItemSet.DITimeCost aTimeCostDI = (DataItemSet.DITimeCost)obj.getDataItem(aTrackMultiDataItemType); timeCost = aTimeCostDI.getValue();
        long carlorieBurn;
        aTrackMultiDataItemType = TrackDataMulti.TrackMultiDataItemType.CalorieBurn;
        DataItemSet.DICalorieBurn aCarlorieBurnDI = (DataItemSet.DICalorieBurn)obj.getDataItem(aTrackMultiDataItemType); carlorieBurn = aCarlorieBurnDI.getValue();
        float calorieInFat;
        aTrackMultiDataItemType = TrackDataMulti.TrackMultiDataItemType.CalorieInFat;
        DataItemSet.DICalorieInFat aCalorieInFatDI = (DataItemSet.DICalorieInFat)obj.getDataItem(aTrackMultiDataItemType); calorieInFat = aCalorieInFatDI.getValue();
        long BikeID;
        aTrackMultiDataItemType = TrackDataMulti.TrackMultiDataItemType.Bike;
        DataItemSet.DIBike aBikeDI = (DataItemSet.DIBike)obj.getDataItem(aTrackMultiDataItemType);
        // getValue returns the whole BikeInfo, but only its m_ID is persisted, in bike_id; the
        // shoes item below is handled the same way.
        DataItemSet.BikeInfo aBikeInfo = (DataItemSet.BikeInfo)aBikeDI.getValue(); BikeID = aBikeInfo.m_ID;
        long ShoeID;
        aTrackMultiDataItemType = TrackDataMulti.TrackMultiDataItemType.Shoes;
        DataItemSet.DIShoes aShoesDI = (DataItemSet.DIShoes)obj.getDataItem(aTrackMultiDataItemType);
        DataItemSet.ShoeInfo aShoeInfo = (DataItemSet.ShoeInfo)aShoesDI.getValue(); ShoeID = aShoeInfo.m_ID;
        /* (2)set data */
        ContentValues values = new ContentValues();
        values.put("track_id", trackID);
        values.put("record_time", recordDate);
        values.put("name", name);
        values.put("photo_id", photoID);
        values.put("distance", distance);
        values.put("exercise_time", timeCost);
        values.put("calorie_burn", carlorieBurn);
        values.put("calorie_fat", calorieInFat);
        values.put("bike_id", BikeID);
        values.put("shoes_id", ShoeID);
        // SQLiteDatabase.insert returns the new row ID, or -1 on error, so -1 is the only value
        // treated as failure.
        long ret = db.insert("dev_multi_tracks", null, values);
        if(-1 == ret) {
            BtLog.logD(DBG_TAG, "ret[" + ret + "]" + " - " + "dev_multi_tracks");
            return EStatusType.DBError;
        }
        return EStatusType.Success;
    }

    /**
     * Inserts one row per comment, each tagged with the track's ID; an empty comment list inserts
     * nothing and still returns Success.
     */
    private EStatusType setData_DevMultiTrackComments(TrackDataMulti obj, SQLiteDatabase db) {
        /* table dev_multi_track_comments */
        /* (1)get data */
        TrackDataMulti.TrackMultiDataItemType aTrackMultiDataItemType;
        long trackID;
        aTrackMultiDataItemType = TrackDataMulti.TrackMultiDataItemType.TrackID;
        DataItemSet.DIItemID aTrackIDDI = (DataItemSet.DIItemID)obj.getDataItem(aTrackMultiDataItemType); trackID = aTrackIDDI.getValue();
        List<DataItemSet.Comment> CommentList;
        aTrackMultiDataItemType = TrackDataMulti.TrackMultiDataItemType.Comments;
        DataItemSet.DICommentList aCommentsListDI = (DataItemSet.DICommentList)obj.getDataItem(aTrackMultiDataItemType); CommentList = aCommentsListDI.getValue();
        /* (2)set data */
        for(DataItemSet.Comment aComment : CommentList) {
            ContentValues values = new ContentValues();
            values.put("track_id", trackID);
            values.put("comments", aComment.m_comment);
            values.put("name", aComment.m_name);
            // A comment whose m_time is null throws inside the try, which is swallowed, so time
            // stays 0. getData then rebuilds it as new Date(0), the epoch.
            long time = 0;try{time =
                    aComment.m_time.getTime();} catch(Exception e){}values.put("time", time);
            // Each insert stands alone: if one fails, DBError is returned at once and comments
            // inserted earlier in the loop stay in the table.
            long ret = db.insert("dev_multi_track_comments", null, values);
            if (-1 == ret) {
                BtLog.logD(DBG_TAG, "ret[" + ret + "]" + " - " + "dev_multi_track_comments");
                return EStatusType.DBError;
            }

        }
        return EStatusType.Success;
    }

    /**
     * Fills obj in place from the row whose track_id equals idObj.m_ID and reports whether such a
     * row was found. The ID is bound as a string parameter. For example, m_ID 42 runs select *
     * from dev_multi_tracks where track_id=? with the argument "42".
     */
    private EStatusType getData(IDObj idObj, TrackDataMulti obj) {
        TrackDataMulti.TrackMultiDataItemType aTrackMultiDataItemType;

        SHDBHelper m_Helper = new SHDBHelper(GlobalInfo.getAppContext());
        SQLiteDatabase db = m_Helper.getReadableDatabase();

        boolean isTupleExist = false;

        /* table dev_multi_tracks */
        String sqlCmdStr = "select * from " + m_DBTracks_tableName + " where " + m_DBTracks_trackID + "=?";
        Cursor cursorMultiTracks = db.rawQuery(sqlCmdStr, new String[]{Long.toString(idObj.m_ID)});
        // Only the first matching row is read. If there is none, obj is left untouched and the
        // method returns DBError.
        if (cursorMultiTracks.moveToNext()) {
            isTupleExist = true;
            /* (1)get data */
            long trackID = cursorMultiTracks.getLong(cursorMultiTracks.getColumnIndex("track_id"));
            long recordDate = cursorMultiTracks.getLong(cursorMultiTracks.getColumnIndex("record_time"));
            String name = cursorMultiTracks.getString(cursorMultiTracks.getColumnIndex("name"));
            String photoID = cursorMultiTracks.getString(cursorMultiTracks.getColumnIndex("photo_id"));
            double distance = cursorMultiTracks.getDouble(cursorMultiTracks.getColumnIndex("distance"));
            long timeCost = cursorMultiTracks.getLong(cursorMultiTracks.getColumnIndex("exercise_time"));
            long carlorieBurn = cursorMultiTracks.getLong(cursorMultiTracks.getColumnIndex("calorie_burn"));
            float calorieInFat = cursorMultiTracks.getFloat(cursorMultiTracks.getColumnIndex("calorie_fat"));
            long BikeID = cursorMultiTracks.getLong(cursorMultiTracks.getColumnIndex("bike_id"));
            long shoesID = cursorMultiTracks.getLong(cursorMultiTracks.getColumnIndex("shoes_id"));
            /* (2)set data */
            aTrackMultiDataItemType = TrackDataMulti.TrackMultiDataItemType.TrackID;
            DataItemSet.DIItemID aTrackIDDI = (DataItemSet.DIItemID)obj.getDataItem(aTrackMultiDataItemType); aTrackIDDI.setValue(trackID);
            aTrackMultiDataItemType = TrackDataMulti.TrackMultiDataItemType.RecordDate;
            DataItemSet.DIDate aRecordDateDI = (DataItemSet.DIDate)obj.getDataItem(aTrackMultiDataItemType); aRecordDateDI.setValue(recordDate);
            aTrackMultiDataItemType = TrackDataMulti.TrackMultiDataItemType.Name;
            DataItemSet.DIName aNameDI = (DataItemSet.DIName)obj.getDataItem(aTrackMultiDataItemType); aNameDI.setValue(name);
            aTrackMultiDataItemType = TrackDataMulti.TrackMultiDataItemType.PhotoID;
            DataItemSet.DIName aPhotoIDDI = (DataItemSet.DIName)obj.getDataItem(aTrackMultiDataItemType); aPhotoIDDI.setValue(photoID);
            aTrackMultiDataItemType = TrackDataMulti.TrackMultiDataItemType.Distance;
            DataItemSet.DIDistance aDistanceDI = (DataItemSet.DIDistance)obj.getDataItem(aTrackMultiDataItemType); aDistanceDI.setValue(distance);
            aTrackMultiDataItemType = TrackDataMulti.TrackMultiDataItemType.TimeCost;
            DataItemSet.DITimeCost aTimeCostDI = (DataItemSet.DITimeCost)obj.getDataItem(aTrackMultiDataItemType); aTimeCostDI.setValue(timeCost);
            aTrackMultiDataItemType = TrackDataMulti.TrackMultiDataItemType.CalorieBurn;
            DataItemSet.DICalorieBurn aCarlorieBurnDI = (DataItemSet.DICalorieBurn)obj.getDataItem(aTrackMultiDataItemType); aCarlorieBurnDI.setValue(carlorieBurn);
            aTrackMultiDataItemType = TrackDataMulti.TrackMultiDataItemType.CalorieInFat;
            DataItemSet.DICalorieInFat aCalInFatDI = (DataItemSet.DICalorieInFat)obj.getDataItem(aTrackMultiDataItemType); aCalInFatDI.setValue(calorieInFat);
            aTrackMultiDataItemType = TrackDataMulti.TrackMultiDataItemType.Bike;
            DataItemSet.DIBike aBikeDI = (DataItemSet.DIBike)obj.getDataItem(aTrackMultiDataItemType);
            // A fresh BikeInfo is built rather than reusing the one already held by the data item,
            // so whatever that item held before is replaced.
            DataItemSet.BikeInfo aBikeInfo = new com.norrono.common.dataprovider.DataItemSet.BikeInfo();
            sqlCmdStr = "select * from bike_bikes where bike_id=?";
            Cursor cursorBikeShoes = db.rawQuery(sqlCmdStr, new String[]{Long.toString(BikeID)});
            // A matching bike_bikes row supplies the ID, name and distance. In the fallback
            // branch, m_distance keeps whatever BikeInfo's constructor set.
            if (cursorBikeShoes.moveToNext()) {
                aBikeInfo.m_ID = cursorBikeShoes.getLong(cursorBikeShoes.getColumnIndex("bike_id"));
                aBikeInfo.m_name = cursorBikeShoes.getString(cursorBikeShoes.getColumnIndex("name"));
                aBikeInfo.m_distance = cursorBikeShoes.getDouble(cursorBikeShoes.getColumnIndex("distance"));
            } else {//no bike found, use the stored ID with a default name
                aBikeInfo.m_ID = BikeID;
                aBikeInfo.m_name = "NorronoBike";
            }
            cursorBikeShoes.close();
            aBikeDI.setValue(aBikeInfo);
            aTrackMultiDataItemType = TrackDataMulti.TrackMultiDataItemType.Shoes;
            DataItemSet.DIShoes aShoesDI = (DataItemSet.DIShoes)obj.getDataItem(aTrackMultiDataItemType);
            DataItemSet.ShoeInfo aShoesInfo = new com.norrono.common.dataprovider.DataItemSet.ShoeInfo();
            // Shoes are resolved the same way through run_shoes, keyed on shoes_id, with their own
            // fixed fallback name.
            sqlCmdStr = "select * from run_shoes where shoes_id=?";
            Cursor cursorRunShoes = db.rawQuery(sqlCmdStr, new String[]{Long.toString(shoesID)});
            if (cursorRunShoes.moveToNext()) {
                aShoesInfo.m_ID = cursorRunShoes.getLong(cursorRunShoes.getColumnIndex("shoes_id"));
                aShoesInfo.m_name = cursorRunShoes.getString(cursorRunShoes.getColumnIndex("name"));
                aShoesInfo.m_distance = cursorRunShoes.getDouble(cursorRunShoes.getColumnIndex("distance"));
            } else {//no shoes found, use the stored ID with a default name
                aShoesInfo.m_ID = shoesID;
                aShoesInfo.m_name = "NorronoShoes";
            }
            cursorRunShoes.close();
            aShoesDI.setValue(aShoesInfo);

            aTrackMultiDataItemType = TrackDataMulti.TrackMultiDataItemType.Comments;
            DataItemSet.DICommentList aCommentsListDI = (DataItemSet.DICommentList)obj.getDataItem(aTrackMultiDataItemType);
            // The list returned by the Comments item is cleared before rows are added, so stale
            // comments are dropped and a track with no stored comments ends with an empty list.
            List<DataItemSet.Comment> lastCommentList = (List<DataItemSet.Comment>)aCommentsListDI.getValue(); lastCommentList.clear();
            /* (2)set data */
            /* table dev_multi_track_comments */
            sqlCmdStr = "select * from dev_multi_track_comments where track_id=?";
            // Comments are queried with the ID read from the row, which equals idObj.m_ID because
            // the row was matched on it.
            Cursor cursorMultiTrackComments = db.rawQuery(sqlCmdStr, new String[]{Long.toString(trackID)});
            while(cursorMultiTrackComments.moveToNext()) {
                /* (1)get data */
                /* (2)set data */
                DataItemSet.Comment aComment = new DataItemSet.Comment();
                aComment.m_name = cursorMultiTrackComments.getString(cursorMultiTrackComments.getColumnIndex("name"));
                // Stored times are milliseconds since the epoch; a stored 0 becomes the epoch
                // date.
                aComment.m_time = new Date(cursorMultiTrackComments.getLong(cursorMultiTrackComments.getColumnIndex("time")));
                aComment.m_comment = cursorMultiTrackComments.getString(cursorMultiTrackComments.getColumnIndex("comments"));
                aTrackMultiDataItemType = TrackDataMulti.TrackMultiDataItemType.Comments;
                // The Comments item is fetched again for each row and the comment is appended to
                // the list it returns, keeping cursor order.
                DataItemSet.DICommentList aCommentsListDI2 = (DataItemSet.DICommentList)obj.getDataItem(aTrackMultiDataItemType);
                List<DataItemSet.Comment> lastCommentList2 = (List<DataItemSet.Comment>)aCommentsListDI2.getValue();
                lastCommentList2.add(aComment);
            }
            cursorMultiTrackComments.close();
        }
        // The inner cursors are closed inside the found branch; the outer cursor and db are closed
        // here whether or not a row matched.
        cursorMultiTracks.close();
        db.close();

        // The flag is set only inside the found branch, so it alone decides the status.
        if(false == isTupleExist) {
            return EStatusType.DBError;
        }else {
            return EStatusType.Success;
        }
    }
}
