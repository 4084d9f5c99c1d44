/*
 * Collects pending goal and track changes from the local SQLite database, writes them as the
 * "Data" JSON body of a statistics upload, then reads the server's reply and passes it on for
 * local database updates. uploadPrepare must run first: it fills the goal and track list fields
 * that uploadData later serializes, and it queues track photos on the m_fileList of the owning
 * HttpDataParser's command object. The reply is read through the JsonReader taken from that same
 * HttpDataParser. Nested inner parsers fill the m_modify lists, and procStatisticUpCB then clears
 * the local modification records and forwards this object to DBStatisticDataShanghai.
 */
package com.norrono.common.http;

import android.database.sqlite.SQLiteDatabase;
import android.util.JsonReader;
import android.util.JsonWriter;
import android.util.Pair;

import com.norrono.common.common.CommonLib;
import com.norrono.common.common.GlobalInfo;
import com.norrono.common.dataprovider.DataItemSet;
import com.norrono.common.dataprovider.DataProvideOperator;
import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.dataprovider.GoalDataBike;
import com.norrono.common.dataprovider.GoalDataRun;
import com.norrono.common.dataprovider.ICollectData;
import com.norrono.common.dataprovider.IUploadData;
import com.norrono.common.dataprovider.StatisticDataShanghai;
import com.norrono.common.dataprovider.TrackDataBike;
import com.norrono.common.dataprovider.TrackDataMulti;
import com.norrono.common.dataprovider.TrackDataRun;
import com.norrono.common.dbhelper.DBModifyManager;
import com.norrono.common.dbhelper.DBStatisticDataShanghai;
import com.norrono.common.dbhelper.SHDBHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements both the upload side (uploadData) and the reply side (parsing), so one instance
 * carries its list fields from preparing a request through to handling the response to it.
 */
public class HttpDataParserShanghaiStatisticUp implements IHttpCommandParser, IUploadData {

    /**
     * Owning parser; its m_parserCmdObj collects the photo files to send and is later handed to
     * the database updater together with this object.
     */
    HttpDataParser m_httpDataParser;
    /**
     * Reader of the server reply, copied once from m_httpDataParser in the second constructor;
     * every inner parser reads from this one stream, so each must consume exactly the values it
     * starts.
     */
    JsonReader m_jsonReader;
    /**
     * Set to this only by the constructor that takes an HttpDataParser, and passed to
     * procStatisticUpCB once parsing is done.
     */
    HttpDataParserShanghaiStatisticUp m_instance = null;
    /**
     * Set to true by uploadPrepare whenever a dev-track type is requested; nothing in this class
     * sets it back to false.
     */
    public boolean m_isFromDevTrack = false;

    /**
     * Builds its own HttpDataParser from null and leaves m_jsonReader and m_instance unset, so
     * parsing a reply needs the other constructor.
     */
    public HttpDataParserShanghaiStatisticUp() {
        m_httpDataParser = new HttpDataParser(null);
    }

    /**
     * The given parser must already hold its JsonReader, because the reference is copied here once
     * rather than looked up on each use.
     */
    public HttpDataParserShanghaiStatisticUp(HttpDataParser httpDataParser) {
        m_httpDataParser = httpDataParser;
        m_jsonReader = m_httpDataParser.m_jsonReader;
        m_instance = this;
    }

    /**
     * One comment on a track as sent in the upload; the constructor defaults keep every field
     * non-null until the values from the track's comment list are copied in.
     */
    public static class CommentObj {
        public CommentObj() {
            m_owner = new String("");
            m_date = new Date();
            m_context = new String("");
        }

        public String m_owner;
        public Date m_date;
        public String m_context;
    }

    /**
     * One track change to upload. For act 1 m_ID is 0 and m_LID holds the local ID; for other acts
     * m_ID holds the link ID and m_LID is 0.
     */
    public static class TrackContentObj {

        public TrackContentObj() {
            m_ID = 0;
            m_LID = 0;
            m_subType = 0;
            m_vehicleID = 0;
            m_PhotoID = "";
            m_name = "";
            m_act = 0;
            m_modifyTime = 0;
            m_commObjList = new ArrayList<CommentObj>();
        }

        public long m_ID;     // ID of uploading track
        public long m_LID;     // Local DB ID
        /**
         * Chooses the one detail generateUploadData_TrackInfo writes: 4 the name, 1 the photo ID,
         * 2 the vehicle ID, 3 the comments; the 0 left on act-3 entries writes no detail.
         */
        public int m_subType;
        /**
         * Taken from the shoes item for run tracks and from the bike item for bike and multi
         * tracks.
         */
        public long m_vehicleID;
        public String m_PhotoID;
        public String m_name;
        /**
         * Copied from the modification record; act 1 is the new-item case that sends the local ID,
         * and act-3 entries skip the content lookup.
         */
        public int m_act;
        /**
         * Milliseconds, since it is wrapped in new Date(long) whenever it is written.
         */
        public long m_modifyTime;
        public List<CommentObj> m_commObjList;
    }

    /**
     * Null when the type was not requested on this instance or had no pending records; a list can
     * still be empty when every non-act-3 record failed its lookup. uploadData writes the Goals
     * section when either goal list is non-null.
     */
    public List<HttpDataParserShanghaiCommObj.HttpDPShStatisticGoalObj> m_runGoalList = null;
    public List<HttpDataParserShanghaiCommObj.HttpDPShStatisticGoalObj> m_bikeGoalList = null;
    /**
     * Same null and empty rules as the goal lists; a dev-track request writes into the same field
     * as the stored-track request of that sport.
     */
    public List<TrackContentObj> m_runTrackList = null;
    public List<TrackContentObj> m_bikeTrackList = null;
    public List<TrackContentObj> m_multiTrackList = null;

    /**
     * One entry of the server reply, pairing an ID with a local ID and a type code; the inner
     * Modify parsers store these in the lists below.
     */
    public class HttpDPShStatisticModifyIDObj {
        public long m_ID;
        public long m_LID;
        public int m_type;
    }

    /**
     * Filled from the reply by the inner Modify parsers; each parser's constructor replaces its
     * list, so if the reply repeats a key only the last array read is kept.
     */
    public List<HttpDPShStatisticModifyIDObj> m_modifyGoalsRun = null;
    public List<HttpDPShStatisticModifyIDObj> m_modifyGoalsBike = null;
    public List<HttpDPShStatisticModifyIDObj> m_modifyTracksRun = null;
    public List<HttpDPShStatisticModifyIDObj> m_modifyTracksBike = null;
    public List<HttpDPShStatisticModifyIDObj> m_modifyTracksMulti = null;

    /**
     * Turns every pending run goal record into an upload object. Returns null when there are no
     * records; records whose goal cannot be loaded are skipped, so the result can be shorter than
     * the record list or empty.
     */
    private List<HttpDataParserShanghaiCommObj.HttpDPShStatisticGoalObj> uploadPrepare_RunGoal(SQLiteDatabase db) {
        // The first argument selects the record set: 0 here for run goals, 1 in the bike version.
        List<DBModifyManager.GoalModifyData> dataList = DBModifyManager.getGoalModifyList(0, db);
        if (dataList.size() == 0)
            return null;

        List<HttpDataParserShanghaiCommObj.HttpDPShStatisticGoalObj> goalList = new ArrayList<HttpDataParserShanghaiCommObj.HttpDPShStatisticGoalObj>();
        for (DBModifyManager.GoalModifyData aGoalModifyData : dataList) {
            // m_target is created for every goal, act 3 included, because
            // generateUploadData_GoalInfo_Target reads it for each goal it writes.
            HttpDataParserShanghaiCommObj.HttpDPShStatisticGoalObj goalData = new HttpDataParserShanghaiCommObj().new HttpDPShStatisticGoalObj(null);
            goalData.m_target = new HttpDataParserShanghaiCommObj().new HttpDPShStatisticTargetObj(null);
            // Act-3 records send only link ID, act and modify time and are added without loading
            // the goal, so they are never dropped by a failed lookup.
            if (aGoalModifyData.act == 3) {
                goalData.m_ID = aGoalModifyData.linkID;
                goalData.m_act = aGoalModifyData.act;
                goalData.m_modifyTime = aGoalModifyData.modifyTime;
            } else {
                // Act 1 sends the link ID as the local ID with a zero server ID, any other act
                // sends it as the server ID; e.g. act 1 with link 42 gives ID 0, LID 42, while act
                // 2 with link 42 gives ID 42, LID 0.
                if (aGoalModifyData.act == 1) {
                    goalData.m_ID = 0;
                    goalData.m_LID = aGoalModifyData.linkID;
                } else {
                    goalData.m_ID = aGoalModifyData.linkID;
                    goalData.m_LID = 0;
                }
                goalData.m_act = aGoalModifyData.act;
                goalData.m_modifyTime = aGoalModifyData.modifyTime;

                GoalDataRun data = new GoalDataRun();
                EStatusType ret = DataProvideOperator.getGoal(DataProvideOperator.DPActiveType.DPAT_Run
                        , aGoalModifyData.linkID, data, false);
                // continue skips the add at the end of the loop, so a goal that cannot be loaded
                // is left out of the upload entirely.
                if (ret != EStatusType.Success) {
                    continue;
                }
                // The cast assumes the loaded goal holds a GoalInfo item; its fields fill both the
                // goal and its target.
                DataItemSet.GoalInfo aGoalInfo = (DataItemSet.GoalInfo) data.getDataItem(GoalDataRun.GoalRunDataItemType.GoalInfo);
                goalData.m_acheiveRate = aGoalInfo.m_achieveRate;
                goalData.m_flag = aGoalInfo.m_flag;
                goalData.m_name = aGoalInfo.m_name;
                goalData.m_target.m_duration = aGoalInfo.m_duration;
                goalData.m_target.m_type = aGoalInfo.m_goalType;
                goalData.m_target.m_value = aGoalInfo.m_targetValue;
                goalData.m_target.m_startDate = aGoalInfo.m_startDate;
                goalData.m_target.m_endDate = aGoalInfo.m_endDate;
            }

            goalList.add(goalData);
        }

        return goalList;
    }

    /**
     * Bike counterpart of uploadPrepare_RunGoal: same act handling and skip rules, but reads
     * record set 1 and loads through DPAT_Bike into a GoalDataBike.
     */
    private List<HttpDataParserShanghaiCommObj.HttpDPShStatisticGoalObj> uploadPrepare_BikeGoal(SQLiteDatabase db) {
        List<DBModifyManager.GoalModifyData> dataList = DBModifyManager.getGoalModifyList(1, db);
        if (dataList.size() == 0)
            return null;

        List<HttpDataParserShanghaiCommObj.HttpDPShStatisticGoalObj> goalList = new ArrayList<HttpDataParserShanghaiCommObj.HttpDPShStatisticGoalObj>();
        for (DBModifyManager.GoalModifyData aGoalModifyData : dataList) {
            HttpDataParserShanghaiCommObj.HttpDPShStatisticGoalObj goalData = new HttpDataParserShanghaiCommObj().new HttpDPShStatisticGoalObj(null);
            goalData.m_target = new HttpDataParserShanghaiCommObj().new HttpDPShStatisticTargetObj(null);

            if (aGoalModifyData.act == 3) {
                goalData.m_ID = aGoalModifyData.linkID;
                goalData.m_act = aGoalModifyData.act;
                goalData.m_modifyTime = aGoalModifyData.modifyTime;
            } else {
                // Same ID placement as for run goals: the local ID for act 1, the server ID for
                // any other act.
                if (aGoalModifyData.act == 1) {
                    goalData.m_ID = 0;
                    goalData.m_LID = aGoalModifyData.linkID;
                } else {
                    goalData.m_ID = aGoalModifyData.linkID;
                    goalData.m_LID = 0;
                }
                goalData.m_act = aGoalModifyData.act;
                goalData.m_modifyTime = aGoalModifyData.modifyTime;

                GoalDataBike data = new GoalDataBike();
                EStatusType ret = DataProvideOperator.getGoal(DataProvideOperator.DPActiveType.DPAT_Bike
                        , aGoalModifyData.linkID, data, false);
                if (ret != EStatusType.Success) {
                    continue;
                }
                DataItemSet.GoalInfo aGoalInfo = (DataItemSet.GoalInfo) data.getDataItem(GoalDataBike.GoalBikeDataItemType.GoalInfo);
                goalData.m_acheiveRate = aGoalInfo.m_achieveRate;
                goalData.m_flag = aGoalInfo.m_flag;
                goalData.m_name = aGoalInfo.m_name;
                goalData.m_target.m_duration = aGoalInfo.m_duration;
                goalData.m_target.m_type = aGoalInfo.m_goalType;
                goalData.m_target.m_value = aGoalInfo.m_targetValue;
                goalData.m_target.m_startDate = aGoalInfo.m_startDate;
                goalData.m_target.m_endDate = aGoalInfo.m_endDate;
            }

            goalList.add(goalData);
        }

        return goalList;
    }

    /**
     * Turns every pending run track record into a TrackContentObj, loading name, photo ID, shoes
     * ID and comments for non-act-3 records and queuing photo files as a side effect. Returns null
     * when there are no records; records whose track cannot be loaded are skipped.
     */
    private List<TrackContentObj> uploadPrepare_RunTrack(SQLiteDatabase db) {
        List<DBModifyManager.TrackModifyData> dataList = DBModifyManager.getTrackModifyList(0, db);
        if (dataList.size() == 0)
            return null;

        List<TrackContentObj> trackList = new ArrayList<TrackContentObj>();
        for (DBModifyManager.TrackModifyData aTrackModifyData : dataList) {
            TrackContentObj aTrackContentObj = new TrackContentObj();
            // Act-3 records keep subType 0, so only their ID and LID reach the JSON.
            if (aTrackModifyData.act == 3) {
                aTrackContentObj.m_ID = aTrackModifyData.linkID;
                aTrackContentObj.m_act = aTrackModifyData.act;
                aTrackContentObj.m_modifyTime = aTrackModifyData.modifyTime;
            } else {
                if (aTrackModifyData.act == 1) {
                    aTrackContentObj.m_ID = 0;
                    aTrackContentObj.m_LID = aTrackModifyData.linkID;
                } else {
                    aTrackContentObj.m_ID = aTrackModifyData.linkID;
                    aTrackContentObj.m_LID = 0;
                }
                aTrackContentObj.m_act = aTrackModifyData.act;
                aTrackContentObj.m_modifyTime = aTrackModifyData.modifyTime;
                // Kept so generateUploadData_TrackInfo writes only the detail that changed.
                aTrackContentObj.m_subType = aTrackModifyData.subType;

                TrackDataRun data = new TrackDataRun();
                EStatusType ret = DataProvideOperator.getTrack(DataProvideOperator.DPActiveType.DPAT_Run
                        , aTrackModifyData.linkID, data, false);
                // A failed lookup skips the record before the photo check below, so no photo is
                // queued for a track that is not sent.
                if (ret != EStatusType.Success) {
                    continue;
                }
                aTrackContentObj.m_name = ((DataItemSet.DIName) data.getDataItem(TrackDataRun.TrackRunDataItemType.Name)).getValue();
                aTrackContentObj.m_PhotoID = ((DataItemSet.DIName) data.getDataItem(TrackDataRun.TrackRunDataItemType.PhotoID)).getValue();
                // Run tracks take the vehicle ID from the shoes item.
                aTrackContentObj.m_vehicleID = ((DataItemSet.DIShoes) data.getDataItem(TrackDataRun.TrackRunDataItemType.Shoes)).getValue().m_ID;
                DataItemSet.DICommentList aComm = (DataItemSet.DICommentList) data.getDataItem(TrackDataRun.TrackRunDataItemType.Comments);
                // Copies every stored comment; they are only written when the record's subType is
                // 3.
                for (DataItemSet.Comment comm : aComm.getValue()) {
                    CommentObj aCommentObj = new CommentObj();
                    aCommentObj.m_owner = comm.m_name;
                    aCommentObj.m_context = comm.m_comment;
                    aCommentObj.m_date = comm.m_time;
                    aTrackContentObj.m_commObjList.add(aCommentObj);
                }

                // New tracks and photo changes also upload the photo file
                if (aTrackModifyData.act == 1
                        || aTrackModifyData.subType == 1) {
                    // An empty photo ID queues nothing. The key is the link ID as text, which is
                    // the local ID for act 1 and the server ID otherwise; e.g. link 42 with photo
                    // ID p1 adds the pair ("42", photo path + "p1").
                    if (!aTrackContentObj.m_PhotoID.isEmpty()) {
                        // The file list is created on first use and lives on the shared command
                        // object, so photos from run, bike and multi tracks collect in one list.
                        if (m_httpDataParser.m_parserCmdObj.m_fileList == null) {
                            m_httpDataParser.m_parserCmdObj.m_fileList = new ArrayList<Pair<String, String>>();
                        }
                        m_httpDataParser.m_parserCmdObj.m_fileList.add(
                                new Pair<String, String>(Long.toString(aTrackModifyData.linkID)
                                        , GlobalInfo.getPhotoPath() + aTrackContentObj.m_PhotoID));
                    }
                }
            }

            trackList.add(aTrackContentObj);
        }

        return trackList;
    }

    /**
     * Bike version of uploadPrepare_RunTrack, reading record set 1 and taking the vehicle ID from
     * the bike item.
     */
    private List<TrackContentObj> uploadPrepare_BikeTrack(SQLiteDatabase db) {
        List<DBModifyManager.TrackModifyData> dataList = DBModifyManager.getTrackModifyList(1, db);
        if (dataList.size() == 0)
            return null;

        List<TrackContentObj> trackList = new ArrayList<TrackContentObj>();
        for (DBModifyManager.TrackModifyData aTrackModifyData : dataList) {
            TrackContentObj aTrackContentObj = new TrackContentObj();
            // Same act handling as the run version: act-3 records carry only ID, act and modify
            // time.
            if (aTrackModifyData.act == 3) {
                aTrackContentObj.m_ID = aTrackModifyData.linkID;
                aTrackContentObj.m_act = aTrackModifyData.act;
                aTrackContentObj.m_modifyTime = aTrackModifyData.modifyTime;
            } else {
                if (aTrackModifyData.act == 1) {
                    aTrackContentObj.m_ID = 0;
                    aTrackContentObj.m_LID = aTrackModifyData.linkID;
                } else {
                    aTrackContentObj.m_ID = aTrackModifyData.linkID;
                    aTrackContentObj.m_LID = 0;
                }
                aTrackContentObj.m_act = aTrackModifyData.act;
                aTrackContentObj.m_modifyTime = aTrackModifyData.modifyTime;
                aTrackContentObj.m_subType = aTrackModifyData.subType;

                TrackDataBike data = new TrackDataBike();
                EStatusType ret = DataProvideOperator.getTrack(DataProvideOperator.DPActiveType.DPAT_Bike
                        , aTrackModifyData.linkID, data, false);
                if (ret != EStatusType.Success) {
                    continue;
                }
                aTrackContentObj.m_name = ((DataItemSet.DIName) data.getDataItem(TrackDataBike.TrackBikeDataItemType.Name)).getValue();
                aTrackContentObj.m_PhotoID = ((DataItemSet.DIName) data.getDataItem(TrackDataBike.TrackBikeDataItemType.PhotoID)).getValue();
                aTrackContentObj.m_vehicleID = ((DataItemSet.DIBike) data.getDataItem(TrackDataBike.TrackBikeDataItemType.Bike)).getValue().m_ID;
                DataItemSet.DICommentList aComm = (DataItemSet.DICommentList) data.getDataItem(TrackDataBike.TrackBikeDataItemType.Comments);
                for (DataItemSet.Comment comm : aComm.getValue()) {
                    CommentObj aCommentObj = new CommentObj();
                    aCommentObj.m_owner = comm.m_name;
                    aCommentObj.m_context = comm.m_comment;
                    aCommentObj.m_date = comm.m_time;
                    aTrackContentObj.m_commObjList.add(aCommentObj);
                }
                // Same rule as for run tracks: the photo goes with new tracks and with photo
                // changes.
                if (aTrackModifyData.act == 1
                        || aTrackModifyData.subType == 1) {
                    if (!aTrackContentObj.m_PhotoID.isEmpty()) {
                        if (m_httpDataParser.m_parserCmdObj.m_fileList == null) {
                            m_httpDataParser.m_parserCmdObj.m_fileList = new ArrayList<Pair<String, String>>();
                        }
                        m_httpDataParser.m_parserCmdObj.m_fileList.add(
                                new Pair<String, String>(Long.toString(aTrackModifyData.linkID)
                                        , GlobalInfo.getPhotoPath() + aTrackContentObj.m_PhotoID));
                    }
                }
            }

            trackList.add(aTrackContentObj);
        }

        return trackList;
    }

    /**
     * Multi-track version, reading record set 9; the vehicle ID comes from the bike item, as for
     * bike tracks.
     */
    private List<TrackContentObj> uploadPrepare_MultiTrack(SQLiteDatabase db) {
        List<DBModifyManager.TrackModifyData> dataList = DBModifyManager.getTrackModifyList(9, db);
        if (dataList.size() == 0)
            return null;

        List<TrackContentObj> trackList = new ArrayList<TrackContentObj>();
        for (DBModifyManager.TrackModifyData aTrackModifyData : dataList) {
            TrackContentObj aTrackContentObj = new TrackContentObj();
            // Act-3 records bypass the lookup, exactly as in the run and bike versions.
            if (aTrackModifyData.act == 3) {
                aTrackContentObj.m_ID = aTrackModifyData.linkID;
                aTrackContentObj.m_act = aTrackModifyData.act;
                aTrackContentObj.m_modifyTime = aTrackModifyData.modifyTime;
            } else {
                if (aTrackModifyData.act == 1) {
                    aTrackContentObj.m_ID = 0;
                    aTrackContentObj.m_LID = aTrackModifyData.linkID;
                } else {
                    aTrackContentObj.m_ID = aTrackModifyData.linkID;
                    aTrackContentObj.m_LID = 0;
                }
                aTrackContentObj.m_act = aTrackModifyData.act;
                aTrackContentObj.m_modifyTime = aTrackModifyData.modifyTime;
                aTrackContentObj.m_subType = aTrackModifyData.subType;

                TrackDataMulti data = new TrackDataMulti();
                EStatusType ret = DataProvideOperator.getTrack(DataProvideOperator.DPActiveType.DPAT_Multi
                        , aTrackModifyData.linkID, data, false);
                if (ret != EStatusType.Success) {
                    continue;
                }
                aTrackContentObj.m_name = ((DataItemSet.DIName) data.getDataItem(TrackDataMulti.TrackMultiDataItemType.Name)).getValue();
                aTrackContentObj.m_PhotoID = ((DataItemSet.DIName) data.getDataItem(TrackDataMulti.TrackMultiDataItemType.PhotoID)).getValue();
                aTrackContentObj.m_vehicleID = ((DataItemSet.DIBike) data.getDataItem(TrackDataMulti.TrackMultiDataItemType.Bike)).getValue().m_ID;
                DataItemSet.DICommentList aComm = (DataItemSet.DICommentList) data.getDataItem(TrackDataMulti.TrackMultiDataItemType.Comments);
                for (DataItemSet.Comment comm : aComm.getValue()) {
                    CommentObj aCommentObj = new CommentObj();
                    aCommentObj.m_owner = comm.m_name;
                    aCommentObj.m_context = comm.m_comment;
                    aCommentObj.m_date = comm.m_time;
                    aTrackContentObj.m_commObjList.add(aCommentObj);
                }
                if (aTrackModifyData.act == 1
                        || aTrackModifyData.subType == 1) {
                    if (!aTrackContentObj.m_PhotoID.isEmpty()) {
                        if (m_httpDataParser.m_parserCmdObj.m_fileList == null) {
                            m_httpDataParser.m_parserCmdObj.m_fileList = new ArrayList<Pair<String, String>>();
                        }
                        m_httpDataParser.m_parserCmdObj.m_fileList.add(
                                new Pair<String, String>(Long.toString(aTrackModifyData.linkID)
                                        , GlobalInfo.getPhotoPath() + aTrackContentObj.m_PhotoID));
                    }
                }
            }

            trackList.add(aTrackContentObj);
        }

        return trackList;
    }

    /**
     * Builds one synthetic change record for the track named in dataObj's parameter, dated now,
     * for the dev-track upload path that does not read pending records.
     */
    private DBModifyManager.TrackModifyData newTrackModifyDataForTrackItemEx(int type, int subType
            , DBStatisticDataShanghai dataObj) {

        DBModifyManager.TrackModifyData aTrackModifyData = new DBModifyManager.TrackModifyData();
        aTrackModifyData.type = type;
        // dataObj.m_param must be a StatisticDataShanghaiParamObj for dev-track requests, or this
        // cast throws ClassCastException.
        StatisticDataShanghai.StatisticDataShanghaiParamObj trackInfo =
                (StatisticDataShanghai.StatisticDataShanghaiParamObj) dataObj.m_param;
        aTrackModifyData.linkID = trackInfo.trackID;
        // Act is fixed at 2, so the upload sends trackID as the server ID with LID 0.
        aTrackModifyData.act = 2;
        aTrackModifyData.subType = subType;
        aTrackModifyData.modifyTime = CommonLib.getCurrentTimeMs();

        return aTrackModifyData;
    }

    /**
     * Adds four records for the same track, one per detail subType in the order 4, 1, 2, 3, so a
     * dev-track upload sends name, photo ID, vehicle ID and comments as four separate entries.
     */
    private void newTrackModifyDataListForTrackEx(int type
            , DBStatisticDataShanghai dataObj, List<DBModifyManager.TrackModifyData> data) {
        DBModifyManager.TrackModifyData aTrackModifyData = newTrackModifyDataForTrackItemEx(type
                , 4, dataObj);
        data.add(aTrackModifyData);
        aTrackModifyData = newTrackModifyDataForTrackItemEx(type
                , 1, dataObj);
        data.add(aTrackModifyData);
        aTrackModifyData = newTrackModifyDataForTrackItemEx(type
                , 2, dataObj);
        data.add(aTrackModifyData);
        aTrackModifyData = newTrackModifyDataForTrackItemEx(type
                , 3, dataObj);
        data.add(aTrackModifyData);
    }

    /**
     * Uploads one dev run track: the four synthetic records go through UPDevTrackRun, which loads
     * the content with getDevTrack.
     */
    private List<TrackContentObj> uploadPrepare_RunTrackEx(SQLiteDatabase db, DBStatisticDataShanghai dataObj) {
        List<DBModifyManager.TrackModifyData> data = new ArrayList<DBModifyManager.TrackModifyData>();
        newTrackModifyDataListForTrackEx(0, dataObj, data);
        return new UPDevTrackRun(db).uploadPrepare_tracks(data);
    }

    /**
     * Bike version, loading through UPDevTrackBike with type 1 records.
     */
    private List<TrackContentObj> uploadPrepare_BikeTrackEx(SQLiteDatabase db, DBStatisticDataShanghai dataObj) {
        List<DBModifyManager.TrackModifyData> data = new ArrayList<DBModifyManager.TrackModifyData>();
        newTrackModifyDataListForTrackEx(1, dataObj, data);
        return new UPDevTrackBike(db).uploadPrepare_tracks(data);
    }

    /**
     * Multi version, loading through UPDevTrackMulti with type 9 records.
     */
    private List<TrackContentObj> uploadPrepare_MultiTrackEx(SQLiteDatabase db, DBStatisticDataShanghai dataObj) {
        List<DBModifyManager.TrackModifyData> data = new ArrayList<DBModifyManager.TrackModifyData>();
        newTrackModifyDataListForTrackEx(9, dataObj, data);
        return new UPDevTrackMulti(db).uploadPrepare_tracks(data);
    }

    /**
     * Fills the upload lists for each type named in dataObj.m_acts, in that order, over one
     * database handle that is closed afterwards. Returns Successful when any list has entries and
     * Empty otherwise; e.g. m_acts holding only RunGoal with no pending run goal records leaves
     * m_runGoalList null and gives Empty.
     */
    public HttpCmdDefinition.HttpMngStatus uploadPrepare(DBStatisticDataShanghai dataObj) throws IOException {
        SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
        // Opened once and shared by every prepare method called below.
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        for (DBStatisticDataShanghai.DBStatisticDataType type : dataObj.m_acts) {
            switch (type) {
                case DBStatisticDataType_RunGoal:
                    // Fields for types not named in m_acts keep their current value, which is null
                    // on a fresh instance.
                    m_runGoalList = uploadPrepare_RunGoal(db);
                    break;
                case DBStatisticDataType_BikeGoal:
                    m_bikeGoalList = uploadPrepare_BikeGoal(db);
                    break;
                case DBStatisticDataType_RunTrack:
                    m_runTrackList = uploadPrepare_RunTrack(db);
                    break;
                case DBStatisticDataType_BikeTrack:
                    m_bikeTrackList = uploadPrepare_BikeTrack(db);
                    break;
                case DBStatisticDataType_MultiTrack:
                    m_multiTrackList = uploadPrepare_MultiTrack(db);
                    break;
                case DBStatisticDataType_DevRunTrack:
                    // Dev types write into the same fields as stored tracks, so if m_acts holds
                    // both RunTrack and DevRunTrack the later one wins.
                    m_isFromDevTrack = true;
                    m_runTrackList = uploadPrepare_RunTrackEx(db, dataObj);
                    break;
                case DBStatisticDataType_DevBikeTrack:
                    m_isFromDevTrack = true;
                    m_bikeTrackList = uploadPrepare_BikeTrackEx(db, dataObj);
                    break;
                case DBStatisticDataType_DevMultiTrack:
                    m_isFromDevTrack = true;
                    m_multiTrackList = uploadPrepare_MultiTrackEx(db, dataObj);
                    break;
                default:
                    break;
            }
        }
        // The lists built above hold values copied into new objects, so they remain usable after
        // the close.
        db.close();

        // Null and empty lists both count as nothing to send, so a type whose records were all
        // skipped gives Empty unless another list has entries.
        if ((m_runGoalList != null && m_runGoalList.size() != 0)
                || (m_bikeGoalList != null && m_bikeGoalList.size() != 0)
                || (m_runTrackList != null && m_runTrackList.size() != 0)
                || (m_multiTrackList != null && m_multiTrackList.size() != 0)
                || (m_bikeTrackList != null && m_bikeTrackList.size() != 0)) {
            return HttpCmdDefinition.HttpMngStatus.HttpParserStatus_Successful;
        }
        return HttpCmdDefinition.HttpMngStatus.HttpParserStatus_Empty;
    }

    /**
     * Writes "Goals" as an object with a RunObj and a BikeObj array, each present only when its
     * list is non-null; obj is the writer uploadData passes, positioned inside the Data object.
     */
    private boolean generateUploadData_GoalsObj(Object obj, Object data) throws IOException {
        JsonWriter writer = (JsonWriter) obj;

        // The name must come before beginObject, as JsonWriter expects inside an enclosing object.
        writer.name("Goals");
        writer.beginObject();
        // Run Goals
        if (m_runGoalList != null) {
            writer.name("RunObj");
            generateUploadData_Goal(m_runGoalList, writer);
        }
        // Bike Goals
        if (m_bikeGoalList != null) {
            writer.name("BikeObj");
            generateUploadData_Goal(m_bikeGoalList, writer);
        }

        writer.endObject();

        return true;
    }

    /**
     * An empty list writes an empty array and returns false, so the name written by the caller
     * always has a value.
     */
    private boolean generateUploadData_Goal(List<HttpDataParserShanghaiCommObj.HttpDPShStatisticGoalObj> goalList
            , JsonWriter writer) throws IOException {
        writer.beginArray();
        if (goalList.size() <= 0) {
            writer.endArray();
            return false;
        }

        // Each goal becomes one object; the flag returned for each is ignored.
        for (HttpDataParserShanghaiCommObj.HttpDPShStatisticGoalObj aHttpDPShStatisticGoalObj : goalList) {
            generateUploadData_GoalInfo(aHttpDPShStatisticGoalObj, writer);
        }
        writer.endArray();

        return true;
    }

    /**
     * Writes one goal object; ModifyTime is converted from milliseconds through a Date, while the
     * target's start and end go through HttpUlConvertToJSonDateSecBase instead.
     */
    private boolean generateUploadData_GoalInfo(HttpDataParserShanghaiCommObj.HttpDPShStatisticGoalObj goalObj
            , JsonWriter writer) throws IOException {
        writer.beginObject();
        // For act 1 ID is 0 and LID holds the local ID; for other non-act-3 goals LID is 0.
        writer.name("ID").value(goalObj.m_ID);
        writer.name("LID").value(goalObj.m_LID);
        writer.name("Name").value(goalObj.m_name);
        writer.name("Rate").value(goalObj.m_acheiveRate);
        writer.name("Flag").value(goalObj.m_flag);
        writer.name("Act").value(goalObj.m_act);
        writer.name("ModifyTime")
                .value(HttpCommUtility.HttpUlConvertToJSonDate(new Date(goalObj.m_modifyTime)));

        // Prepare Target
        generateUploadData_GoalInfo_Target(goalObj, writer);
        writer.endObject();

        return true;
    }

    /**
     * Target is written for every goal, including act-3 entries, whose target keeps the values of
     * a newly made HttpDPShStatisticTargetObj.
     */
    private boolean generateUploadData_GoalInfo_Target(HttpDataParserShanghaiCommObj.HttpDPShStatisticGoalObj goalObj
            , JsonWriter writer) throws IOException {
        // Prepare Target
        writer.name("Target");
        writer.beginObject();
        writer.name("Type").value(goalObj.m_target.m_type);
        writer.name("Value").value(goalObj.m_target.m_value);
        writer.name("Start").
                value(HttpCommUtility.HttpUlConvertToJSonDateSecBase(goalObj.m_target.m_startDate));
        writer.name("End").
                value(HttpCommUtility.HttpUlConvertToJSonDateSecBase(goalObj.m_target.m_endDate));
        writer.name("Duration").value(goalObj.m_target.m_duration);
        writer.endObject();

        return true;
    }

    /**
     * Writes "Tracks" with RunObj, BikeObj and MultiObj arrays for the non-null lists; an empty
     * list still produces an empty array.
     */
    private boolean generateUploadData_TracksObj(Object obj, Object data) throws IOException {
        JsonWriter writer = (JsonWriter) obj;

        writer.name("Tracks");
        writer.beginObject();

        // Run Tracks
        if (m_runTrackList != null) {
            writer.name("RunObj");
            generateUploadData_Track(m_runTrackList, writer);
        }
        // Bike Tracks
        if (m_bikeTrackList != null) {
            writer.name("BikeObj");
            generateUploadData_Track(m_bikeTrackList, writer);
        }
        // Multi Tracks
        if (m_multiTrackList != null) {
            writer.name("MultiObj");
            generateUploadData_Track(m_multiTrackList, writer);
        }

        writer.endObject();

        return true;
    }

    /**
     * Returns false for an empty list but still writes [] so the name written by the caller has a
     * value.
     */
    private boolean generateUploadData_Track(List<TrackContentObj> trackList
            , JsonWriter writer) throws IOException {
        boolean status = true;

        writer.beginArray();
        if (trackList.size() > 0) {
            for (TrackContentObj aTrackContentObj : trackList) {
                generateUploadData_TrackInfo(aTrackContentObj, writer);
            }
        } else {
            status = false;
        }
        writer.endArray();

        return status;
    }

    /**
     * Every entry writes ID and LID, then the one detail chosen by m_subType with its ModifyTime;
     * e.g. subType 2 with vehicle 7 gives ID, LID, "VehicleID": 7 and ModifyTime. Other subTypes,
     * including 0 on act-3 entries, add nothing more.
     */
    private boolean generateUploadData_TrackInfo(TrackContentObj trackObj, JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("ID").value(trackObj.m_ID);
        writer.name("LID").value(trackObj.m_LID);

        if (trackObj.m_subType == 4) {
            writer.name("Name").value(trackObj.m_name);
            writer.name("ModifyTime")
                    .value(HttpCommUtility.HttpUlConvertToJSonDate(new Date(trackObj.m_modifyTime)));
        }
        else if (trackObj.m_subType == 1) {
            writer.name("PhotoID").value(trackObj.m_PhotoID);
            writer.name("ModifyTime")
                    .value(HttpCommUtility.HttpUlConvertToJSonDate(new Date(trackObj.m_modifyTime)));
        }
        else if (trackObj.m_subType == 2) {
            writer.name("VehicleID").value(trackObj.m_vehicleID);
            writer.name("ModifyTime")
                    .value(HttpCommUtility.HttpUlConvertToJSonDate(new Date(trackObj.m_modifyTime)));
        }
        else if (trackObj.m_subType == 3) {
            // Comments carry their ModifyTime inside each comment rather than at entry level; with
            // no comments the entry keeps just ID and LID.
            generateUploadData_TrackInfo_Comment(trackObj, writer);
        }

        writer.endObject();

        return true;
    }

    /**
     * Returns false and writes nothing when there are no comments, so no "Comments" name is left
     * without a value.
     */
    private boolean generateUploadData_TrackInfo_Comment(TrackContentObj trackObj, JsonWriter writer) throws IOException {

        if (trackObj.m_commObjList.size() <= 0)
            return false;

        writer.name("Comments");
        writer.beginArray();

        for (CommentObj aCommentObj : trackObj.m_commObjList) {
            writer.beginObject();
            writer.name("Owner").value(aCommentObj.m_owner);
            writer.name("Date").value(
                    HttpCommUtility.HttpUlConvertToJSonDate(aCommentObj.m_date));
            writer.name("Comment").value(aCommentObj.m_context);
            // Every comment gets the track record's modify time, not its own date.
            writer.name("ModifyTime")
                    .value(HttpCommUtility.HttpUlConvertToJSonDate(new Date(trackObj.m_modifyTime)));
            writer.endObject();
        }

        writer.endArray();

        return true;
    }

    /**
     * Writes the "Data" object into the caller's writer, which must already be inside an open JSON
     * object so a name can be written. Goals and Tracks appear only if some list of that kind is
     * non-null. IOExceptions are printed, not rethrown, and Success is returned in every case.
     */
    @Override
    public EStatusType uploadData(Object obj, Object data) {
        JsonWriter writer = (JsonWriter) obj;
        try {
            writer.name("Data");
            writer.beginObject();
            // Goals Obj
            if (m_runGoalList != null || m_bikeGoalList != null) {
                // Caught separately, so a failure while writing Goals still lets the Tracks
                // section be attempted.
                try {
                    generateUploadData_GoalsObj(obj, data);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Track Obj
            if (m_runTrackList != null || m_bikeTrackList != null
                    || m_multiTrackList != null) {
                try {
                    generateUploadData_TracksObj(obj, data);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            writer.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return EStatusType.Success;
    }

    /**
     * Clears every goal and track modification record, then lets DBStatisticDataShanghai apply the
     * command object and the parsed reply held in dataParser. Returns DBFail when that update
     * fails and Successful otherwise; the clearing runs first and does not depend on the update
     * result.
     */
    public HttpCmdDefinition.HttpMngStatus procStatisticUpCB(HttpDataParserShanghaiStatisticUp dataParser) {
        HttpCmdDefinition.HttpMngStatus status = HttpCmdDefinition.HttpMngStatus.HttpParserStatus_Successful;

        DBModifyManager.clearAllGoalModifyRecord();
        DBModifyManager.clearAllTrackModifyRecord();

        ICollectData dataDBUpdater = new DBStatisticDataShanghai();
        // dataParser carries the m_modify lists read from the reply.
        if (dataDBUpdater.updateData(m_httpDataParser.m_parserCmdObj, dataParser) != EStatusType.Success) {
            status = HttpCmdDefinition.HttpMngStatus.HttpParserStatus_DBFail;
        }

        return status;
    }

    /**
     * Reads one object with ID, LID and Type into its own inherited fields, skipping any other
     * key; a missing key leaves its field at 0. Extending HttpDPShStatisticModifyIDObj lets
     * callers store the parser itself in the m_modify lists.
     */
    public class HttpDPShStatisticModifyIDParser extends HttpDPShStatisticModifyIDObj implements IHttpDataParser {

        HttpDPShStatisticModifyIDParser() {
            m_ID = 0;
            m_LID = 0;
            m_type = 0;
        }

        @Override
        public HttpCmdDefinition.HttpMngStatus parsing() throws IOException {
            HttpCmdDefinition.HttpMngStatus status = HttpCmdDefinition.HttpMngStatus.HttpParserStatus_Successful;

            // skipValue on unknown keys keeps the shared reader aligned for the next name.
            m_jsonReader.beginObject();
            while (m_jsonReader.hasNext()) {
                String tag = m_jsonReader.nextName();
                if (tag.equals("ID"))
                    m_ID = m_jsonReader.nextLong();
                else if (tag.equals("LID"))
                    m_LID = m_jsonReader.nextLong();
                else if (tag.equals("Type"))
                    m_type = m_jsonReader.nextInt();
                else
                    m_jsonReader.skipValue();
            }
            m_jsonReader.endObject();

            return status;
        }
    }

    /**
     * Reads the MultiObj array of the reply's Tracks into m_modifyTracksMulti; constructing it
     * replaces that list with a new empty one.
     */
    public class HttpDPShStatisticModifyTracksMulti implements IHttpDataParser {

        HttpDPShStatisticModifyTracksMulti() {
            m_modifyTracksMulti = new ArrayList<HttpDPShStatisticModifyIDObj>();
        }

        @Override
        public HttpCmdDefinition.HttpMngStatus parsing() throws IOException {
            HttpCmdDefinition.HttpMngStatus status = HttpCmdDefinition.HttpMngStatus.HttpParserStatus_Successful;

            m_jsonReader.beginArray();
            while (m_jsonReader.hasNext()) {
                // A fresh parser per element, so each stored entry keeps its own values.
                HttpDPShStatisticModifyIDParser aIDDataObj = new HttpDPShStatisticModifyIDParser();
                aIDDataObj.parsing();
                m_modifyTracksMulti.add(aIDDataObj);
            }
            m_jsonReader.endArray();

            return status;
        }
    }

    /**
     * Reads the BikeObj array of the reply's Tracks into m_modifyTracksBike, replacing that list
     * on construction.
     */
    public class HttpDPShStatisticModifyTracksBike implements IHttpDataParser {

        HttpDPShStatisticModifyTracksBike() {
            m_modifyTracksBike = new ArrayList<HttpDPShStatisticModifyIDObj>();
        }

        @Override
        public HttpCmdDefinition.HttpMngStatus parsing() throws IOException {
            HttpCmdDefinition.HttpMngStatus status = HttpCmdDefinition.HttpMngStatus.HttpParserStatus_Successful;

            m_jsonReader.beginArray();
            while (m_jsonReader.hasNext()) {
                HttpDPShStatisticModifyIDParser aIDDataObj = new HttpDPShStatisticModifyIDParser();
                aIDDataObj.parsing();
                m_modifyTracksBike.add(aIDDataObj);
            }
            m_jsonReader.endArray();

            return status;
        }
    }

    /**
     * Reads the RunObj array of the reply's Tracks into m_modifyTracksRun, replacing that list on
     * construction.
     */
    public class HttpDPShStatisticModifyTracksRun implements IHttpDataParser {

        HttpDPShStatisticModifyTracksRun() {
            m_modifyTracksRun = new ArrayList<HttpDPShStatisticModifyIDObj>();
        }

        @Override
        public HttpCmdDefinition.HttpMngStatus parsing() throws IOException {
            HttpCmdDefinition.HttpMngStatus status = HttpCmdDefinition.HttpMngStatus.HttpParserStatus_Successful;

            m_jsonReader.beginArray();
            while (m_jsonReader.hasNext()) {
                HttpDPShStatisticModifyIDParser aIDDataObj = new HttpDPShStatisticModifyIDParser();
                aIDDataObj.parsing();
                m_modifyTracksRun.add(aIDDataObj);
            }
            m_jsonReader.endArray();

            return status;
        }
    }

    /**
     * Dispatches each key of the reply's Tracks object to the matching array parser, mirroring the
     * names uploadData writes; unknown keys are skipped so the reader stays in step.
     */
    public class HttpDPShStatisticModifyTracks implements IHttpDataParser {

        @Override
        public HttpCmdDefinition.HttpMngStatus parsing() throws IOException {
            HttpCmdDefinition.HttpMngStatus status = HttpCmdDefinition.HttpMngStatus.HttpParserStatus_Successful;

            // A track list whose key is absent from the reply keeps its previous value, null on a
            // fresh instance.
            m_jsonReader.beginObject();
            while (m_jsonReader.hasNext()) {
                String tag = m_jsonReader.nextName();
                if (tag.equals("RunObj"))
                    new HttpDPShStatisticModifyTracksRun().parsing();
                else if (tag.equals("BikeObj"))
                    new HttpDPShStatisticModifyTracksBike().parsing();
                else if (tag.equals("MultiObj"))
                    new HttpDPShStatisticModifyTracksMulti().parsing();
                else
                    m_jsonReader.skipValue();
            }
            m_jsonReader.endObject();

            return status;
        }
    }

    /**
     * Reads the BikeObj array of the reply's Goals into m_modifyGoalsBike, replacing that list on
     * construction.
     */
    public class HttpDPShStatisticModifyGoalsBike implements IHttpDataParser {

        HttpDPShStatisticModifyGoalsBike() {
            m_modifyGoalsBike = new ArrayList<HttpDPShStatisticModifyIDObj>();
        }

        @Override
        public HttpCmdDefinition.HttpMngStatus parsing() throws IOException {
            HttpCmdDefinition.HttpMngStatus status = HttpCmdDefinition.HttpMngStatus.HttpParserStatus_Successful;

            m_jsonReader.beginArray();
            while (m_jsonReader.hasNext()) {
                HttpDPShStatisticModifyIDParser aIDDataObj = new HttpDPShStatisticModifyIDParser();
                aIDDataObj.parsing();
                m_modifyGoalsBike.add(aIDDataObj);
            }
            m_jsonReader.endArray();

            return status;
        }
    }

    /**
     * Reads the RunObj array of the reply's Goals into m_modifyGoalsRun, replacing that list on
     * construction.
     */
    public class HttpDPShStatisticModifyGoalsRun implements IHttpDataParser {

        HttpDPShStatisticModifyGoalsRun() {
            m_modifyGoalsRun = new ArrayList<HttpDPShStatisticModifyIDObj>();
        }

        @Override
        public HttpCmdDefinition.HttpMngStatus parsing() throws IOException {
            HttpCmdDefinition.HttpMngStatus status = HttpCmdDefinition.HttpMngStatus.HttpParserStatus_Successful;

            m_jsonReader.beginArray();
            while (m_jsonReader.hasNext()) {
                HttpDPShStatisticModifyIDParser aIDDataObj = new HttpDPShStatisticModifyIDParser();
                aIDDataObj.parsing();
                m_modifyGoalsRun.add(aIDDataObj);
            }
            m_jsonReader.endArray();

            return status;
        }
    }

    /**
     * Dispatches the reply's Goals object to the run and bike array parsers; there is no MultiObj
     * for goals, matching what the upload writes.
     */
    public class HttpDPShStatisticModifyGoals implements IHttpDataParser {

        @Override
        public HttpCmdDefinition.HttpMngStatus parsing() throws IOException {
            HttpCmdDefinition.HttpMngStatus status = HttpCmdDefinition.HttpMngStatus.HttpParserStatus_Successful;

            m_jsonReader.beginObject();
            while (m_jsonReader.hasNext()) {
                String tag = m_jsonReader.nextName();
                if (tag.equals("RunObj"))
                    new HttpDPShStatisticModifyGoalsRun().parsing();
                else if (tag.equals("BikeObj"))
                    new HttpDPShStatisticModifyGoalsBike().parsing();
                else
                    m_jsonReader.skipValue();
            }
            m_jsonReader.endObject();

            return status;
        }
    }

    /**
     * Reads the reply's Data object, handing Goals and Tracks to their parsers and skipping
     * anything else. The returned flag starts true and stays true on every path.
     */
    public boolean parsing_dataObj() throws IOException {
        boolean isNeedDBProc = true;

        m_jsonReader.beginObject();
        while (m_jsonReader.hasNext()) {
            isNeedDBProc = true;
            String tag = m_jsonReader.nextName();
            if (tag.equals("Goals"))
                new HttpDPShStatisticModifyGoals().parsing();
            else if (tag.equals("Tracks"))
                new HttpDPShStatisticModifyTracks().parsing();
            else
                m_jsonReader.skipValue();
        }
        m_jsonReader.endObject();

        return isNeedDBProc;
    }

    /**
     * Reads the remaining fields of an object the caller has already entered, since there is no
     * beginObject here, and parses only the Data field. isNeedDBProc is true on every path, so
     * procStatisticUpCB runs after each completed parse, even when the reply has no Data field.
     */
    @Override
    public HttpCmdDefinition.HttpMngStatus parsing() throws IOException {
        boolean isNeedDBProc = true;

        // Parsing data object
        while (m_jsonReader.hasNext()) {
            isNeedDBProc = true;
            // Any field other than Data is skipped whole, nested values included.
            String theTag = m_jsonReader.nextName();
            if (theTag.equals("Data"))
                isNeedDBProc = parsing_dataObj();
            else
                m_jsonReader.skipValue();
        }

        return isNeedDBProc == true ? procStatisticUpCB(m_instance) : HttpCmdDefinition.HttpMngStatus.HttpParserStatus_Successful;
    }

    /**
     * This command has no parameter section to parse.
     */
    @Override
    public HttpCmdDefinition.HttpMngStatus cmdParamParsing() throws IOException {
        return HttpCmdDefinition.HttpMngStatus.HttpParserStatus_NoFunction;
    }

    /**
     * Multi-track content loader for UPTrackBase: fills name, photo ID, vehicle ID from the bike
     * item and comments, from whichever source the subclass's getTrack reads.
     */
    protected abstract class UPTrackMultiBase extends UPTrackBase {
        public UPTrackMultiBase(SQLiteDatabase db) {
            super(db);
        }

        /**
         * Lets subclasses choose the track source; the loaders in this class pass false as the
         * last argument.
         */
        protected abstract EStatusType getTrack(DataProvideOperator.DPActiveType actType, long localID, Object data, boolean info);

        /**
         * Returns false when the lookup fails, which makes uploadPrepare_tracks drop the record.
         */
        @Override
        protected boolean insertContentData(TrackContentObj aTrackContentObj, long trackID) {
            TrackDataMulti data = new TrackDataMulti();
            EStatusType ret = getTrack(DataProvideOperator.DPActiveType.DPAT_Multi
                    , trackID, data, false);
            if (ret != EStatusType.Success) {
                return false;
            }
            aTrackContentObj.m_name = ((DataItemSet.DIName) data.getDataItem(TrackDataMulti.TrackMultiDataItemType.Name)).getValue();
            aTrackContentObj.m_PhotoID = ((DataItemSet.DIName) data.getDataItem(TrackDataMulti.TrackMultiDataItemType.PhotoID)).getValue();
            aTrackContentObj.m_vehicleID = ((DataItemSet.DIBike) data.getDataItem(TrackDataMulti.TrackMultiDataItemType.Bike)).getValue().m_ID;
            DataItemSet.DICommentList aComm = (DataItemSet.DICommentList) data.getDataItem(TrackDataMulti.TrackMultiDataItemType.Comments);
            for (DataItemSet.Comment comm : aComm.getValue()) {
                CommentObj aCommentObj = new CommentObj();
                aCommentObj.m_owner = comm.m_name;
                aCommentObj.m_context = comm.m_comment;
                aCommentObj.m_date = comm.m_time;
                aTrackContentObj.m_commObjList.add(aCommentObj);
            }

            // Unlike the stored-track path, the photo is queued on every successful call with a
            // non-empty photo ID, whatever the record's act or subType.
            if (!aTrackContentObj.m_PhotoID.isEmpty()) {
                if (m_httpDataParser.m_parserCmdObj.m_fileList == null) {
                    m_httpDataParser.m_parserCmdObj.m_fileList = new ArrayList<Pair<String, String>>();
                }
                m_httpDataParser.m_parserCmdObj.m_fileList.add(
                        new Pair<String, String>(Long.toString(trackID), GlobalInfo.getPhotoPath() + aTrackContentObj.m_PhotoID));
            }

            return true;
        }
    }

    /**
     * Reads multi tracks from the dev track source rather than the stored tracks.
     */
    class UPDevTrackMulti extends UPTrackMultiBase {
        public UPDevTrackMulti(SQLiteDatabase db) {
            super(db);
        }

        @Override
        protected EStatusType getTrack(DataProvideOperator.DPActiveType actType, long localID, Object data, boolean info) {
            // The info argument is not forwarded; getDevTrack always receives false.
            return DataProvideOperator.getDevTrack(actType, localID, data, false);
        }
    }

    /**
     * Run counterpart of UPTrackMultiBase, taking the vehicle ID from the shoes item.
     */
    protected abstract class UPTrackRunBase extends UPTrackBase {
        public UPTrackRunBase(SQLiteDatabase db) {
            super(db);
        }

        protected abstract EStatusType getTrack(DataProvideOperator.DPActiveType actType, long localID, Object data, boolean info);

        @Override
        protected boolean insertContentData(TrackContentObj aTrackContentObj, long trackID) {
            TrackDataRun data = new TrackDataRun();
            EStatusType ret = getTrack(DataProvideOperator.DPActiveType.DPAT_Run
                    , trackID, data, false);
            // A failed lookup returns before any field or photo is set on the entry.
            if (ret != EStatusType.Success) {
                return false;
            }
            aTrackContentObj.m_name = ((DataItemSet.DIName) data.getDataItem(TrackDataRun.TrackRunDataItemType.Name)).getValue();
            aTrackContentObj.m_PhotoID = ((DataItemSet.DIName) data.getDataItem(TrackDataRun.TrackRunDataItemType.PhotoID)).getValue();
            aTrackContentObj.m_vehicleID = ((DataItemSet.DIShoes) data.getDataItem(TrackDataRun.TrackRunDataItemType.Shoes)).getValue().m_ID;
            DataItemSet.DICommentList aComm = (DataItemSet.DICommentList) data.getDataItem(TrackDataRun.TrackRunDataItemType.Comments);
            for (DataItemSet.Comment comm : aComm.getValue()) {
                CommentObj aCommentObj = new CommentObj();
                aCommentObj.m_owner = comm.m_name;
                aCommentObj.m_context = comm.m_comment;
                aCommentObj.m_date = comm.m_time;
                aTrackContentObj.m_commObjList.add(aCommentObj);
            }

            if (!aTrackContentObj.m_PhotoID.isEmpty()) {
                if (m_httpDataParser.m_parserCmdObj.m_fileList == null) {
                    m_httpDataParser.m_parserCmdObj.m_fileList = new ArrayList<Pair<String, String>>();
                }
                m_httpDataParser.m_parserCmdObj.m_fileList.add(
                        new Pair<String, String>(Long.toString(trackID), GlobalInfo.getPhotoPath() + aTrackContentObj.m_PhotoID));
            }

            return true;
        }
    }

    /**
     * Reads run tracks from the dev track source rather than the stored tracks.
     */
    class UPDevTrackRun extends UPTrackRunBase {
        public UPDevTrackRun(SQLiteDatabase db) {
            super(db);
        }

        @Override
        protected EStatusType getTrack(DataProvideOperator.DPActiveType actType, long localID, Object data, boolean info) {
            return DataProvideOperator.getDevTrack(actType, localID, data, false);
        }
    }

    /**
     * Bike counterpart of UPTrackMultiBase, with the vehicle ID from the bike item.
     */
    protected abstract class UPTrackBikeBase extends UPTrackBase {
        public UPTrackBikeBase(SQLiteDatabase db) {
            super(db);
        }

        protected abstract EStatusType getTrack(DataProvideOperator.DPActiveType actType, long localID, Object data, boolean info);

        @Override
        protected boolean insertContentData(TrackContentObj aTrackContentObj, long trackID) {
            TrackDataBike data = new TrackDataBike();
            EStatusType ret = getTrack(DataProvideOperator.DPActiveType.DPAT_Bike
                    , trackID, data, false);
            if (ret != EStatusType.Success) {
                return false;
            }
            aTrackContentObj.m_name = ((DataItemSet.DIName) data.getDataItem(TrackDataBike.TrackBikeDataItemType.Name)).getValue();
            aTrackContentObj.m_PhotoID = ((DataItemSet.DIName) data.getDataItem(TrackDataBike.TrackBikeDataItemType.PhotoID)).getValue();
            aTrackContentObj.m_vehicleID = ((DataItemSet.DIBike) data.getDataItem(TrackDataBike.TrackBikeDataItemType.Bike)).getValue().m_ID;
            DataItemSet.DICommentList aComm = (DataItemSet.DICommentList) data.getDataItem(TrackDataBike.TrackBikeDataItemType.Comments);
            for (DataItemSet.Comment comm : aComm.getValue()) {
                CommentObj aCommentObj = new CommentObj();
                aCommentObj.m_owner = comm.m_name;
                aCommentObj.m_context = comm.m_comment;
                aCommentObj.m_date = comm.m_time;
                aTrackContentObj.m_commObjList.add(aCommentObj);
            }

            if (!aTrackContentObj.m_PhotoID.isEmpty()) {
                if (m_httpDataParser.m_parserCmdObj.m_fileList == null) {
                    m_httpDataParser.m_parserCmdObj.m_fileList = new ArrayList<Pair<String, String>>();
                }
                m_httpDataParser.m_parserCmdObj.m_fileList.add(
                        new Pair<String, String>(Long.toString(trackID), GlobalInfo.getPhotoPath() + aTrackContentObj.m_PhotoID));
            }

            return true;
        }
    }

    /**
     * Reads bike tracks from the dev track source rather than the stored tracks.
     */
    class UPDevTrackBike extends UPTrackBikeBase {
        public UPDevTrackBike(SQLiteDatabase db) {
            super(db);
        }

        @Override
        protected EStatusType getTrack(DataProvideOperator.DPActiveType actType, long localID, Object data, boolean info) {
            return DataProvideOperator.getDevTrack(actType, localID, data, false);
        }
    }

    /**
     * Shared loop for the dev-track path: maps each change record to a TrackContentObj with the
     * same act rules as the stored-track prepare methods and leaves content loading to
     * insertContentData.
     */
    protected abstract class UPTrackBase {
        private SQLiteDatabase m_db = null;

        public UPTrackBase(SQLiteDatabase db) {
            m_db = db;
        }

        protected abstract boolean insertContentData(TrackContentObj aTrackContentObj, long trackID);

        /**
         * Returns null for an empty input list; records whose content cannot be loaded are left
         * out. For the four synthetic act-2 records of one dev track with ID 42 it returns four
         * entries with ID 42, LID 0 and subTypes 4, 1, 2, 3, each loading the same track again.
         */
        public List<TrackContentObj> uploadPrepare_tracks(List<DBModifyManager.TrackModifyData> dataList) {
            if (dataList.size() == 0)
                return null;

            List<TrackContentObj> trackList = new ArrayList<TrackContentObj>();
            for (DBModifyManager.TrackModifyData aTrackModifyData : dataList) {
                TrackContentObj aTrackContentObj = new TrackContentObj();
                // Act-3 records are added without calling insertContentData.
                if (aTrackModifyData.act == 3) {
                    aTrackContentObj.m_ID = aTrackModifyData.linkID;
                    aTrackContentObj.m_act = aTrackModifyData.act;
                    aTrackContentObj.m_modifyTime = aTrackModifyData.modifyTime;
                } else {
                    if (aTrackModifyData.act == 1) {
                        aTrackContentObj.m_ID = 0;
                        aTrackContentObj.m_LID = aTrackModifyData.linkID;
                    } else {
                        aTrackContentObj.m_ID = aTrackModifyData.linkID;
                        aTrackContentObj.m_LID = 0;
                    }
                    aTrackContentObj.m_act = aTrackModifyData.act;
                    aTrackContentObj.m_modifyTime = aTrackModifyData.modifyTime;
                    aTrackContentObj.m_subType = aTrackModifyData.subType;

                    // A false return drops the record before it reaches trackList.
                    if (!insertContentData(aTrackContentObj, aTrackModifyData.linkID)) {
                        continue;
                    }
                }

                trackList.add(aTrackContentObj);
            }

            return trackList;
        }
    }
}
