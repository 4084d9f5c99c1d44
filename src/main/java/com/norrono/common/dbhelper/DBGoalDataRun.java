/*
 * Stores run goals in a local SQLite database and reads them back: goal rows live in goal_runs,
 * goal-to-track links in goal_run_tracks, and per-track details in run_tracks. collectData either
 * loads the stored goal into a GoalDataRun handler through getData, when SHCache reports it
 * cached, or asks the common service for an HTTP fetch. updateData writes parsed HTTP goals into
 * the three tables and adds a cache record for each one. createGoal and updateGoal write goal_runs
 * and then a matching DBModifyManager record, deleteGoal goes only through DBModifyManager, and
 * getUnfinishGoal lists goals whose flag is 0. Each method that opens a database through
 * SHDBHelper closes it before returning.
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
import com.norrono.common.dataprovider.GoalDataRun;
import com.norrono.common.dataprovider.ICollectData;
import com.norrono.common.dataprovider.IDObj;
import com.norrono.common.http.HttpDataParserShanghaiGoal;
import com.norrono.common.http.HttpDataParserShanghaiGoal.HttpDPShRunGoal;
import com.norrono.common.http.HttpDataParserShanghaiGoal.HttpDPShStatisticTrackObj;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBGoalDataRun extends DataItemSet implements
                                              ICollectData {
    /**
     * Tag for the BtLog debug lines written when an insert returns -1.
     */
    private final String DBG_TAG = "DBGoalDataRun";

    /**
     * Chooses one of three outcomes. If the goal is cached and local reads are not skipped, the
     * handler is filled from the database. Otherwise, if m_isforce is set, an HTTP request is
     * issued. Otherwise EmptyData is returned and nothing is loaded or requested.
     */
    @Override
    public EStatusType collectData(Object dataKeyObj, Object keepHandler) {
        GoalDataRun handler = null;
        EStatusType eStatus = EStatusType.EmptyData;
        boolean isCached = false;
        boolean isRequestHttp = false;

        // keepHandler must be a GoalDataRun, or this cast throws ClassCastException; a null
        // handler fails on the next line.
        handler = (GoalDataRun) keepHandler;

        // With m_isForceSkipLocal set, the cache is never consulted, so the result depends only on
        // m_isforce: the HTTP branch when it is true, and EmptyData when it is false.
        if (!handler.m_isForceSkipLocal && SHCache.isCached(SHCache.CacheType.CacheType_GoalRun,
                                                            dataKeyObj,
                                                            keepHandler,
                                                            ((GoalDataRun) keepHandler).m_isforce)) {
            isCached = true;
            isRequestHttp = false;
        } else if (((GoalDataRun) keepHandler).m_isforce) {
            isCached = false;
            isRequestHttp = true;
        } else {
            return EStatusType.EmptyData;
        }

        if (isCached) {
            eStatus = getData((IDObj) dataKeyObj, handler);
        } else {
            if (isRequestHttp) {
                if (GlobalInfo.isCommonService()) {
                    // This call only starts the request, and the handler is not filled here.
                    // ActRequestData tells the caller that data was requested rather than loaded.
                    GlobalInfo.getCommonService().HttpGetShanghaiGoal((IDObj) dataKeyObj, 0);
                    eStatus = EStatusType.ActRequestData;
                } else {
                    // No common service is available, so no request is made.
                    eStatus = EStatusType.CommServiceError;
                }
            } else {
                eStatus = EStatusType.EmptyData;
            }
        }

        return eStatus;
    }

    /**
     * Reads the goal_runs row for idObj.m_ID into the handler's data items. It then follows each
     * goal_run_tracks link to its run_tracks row and appends those tracks to the handler's
     * TimesList. Returns DBError when no goal row exists and Success otherwise.
     */
    private EStatusType getData(IDObj idObj, GoalDataRun keepHandler) {
        SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        boolean isTupleExist = false;
        String sqlCmdStr = "";
        EStatusType eStatus = EStatusType.Success;

        sqlCmdStr = "select * from goal_runs where goal_id=?";
        Cursor cursorGoalRun = db.rawQuery(sqlCmdStr, new String[] {
            Long.toString(idObj.m_ID)
        });
        // Only the first matching row is read; goal_id is expected to identify one goal.
        if (cursorGoalRun.moveToNext()) {
            isTupleExist = true;
            // get value
            long goalID = cursorGoalRun.getLong(cursorGoalRun.getColumnIndex("goal_id"));
            double distance = cursorGoalRun.getDouble(cursorGoalRun.getColumnIndex("distance"));
            long timeCost = cursorGoalRun.getLong(cursorGoalRun.getColumnIndex("run_time"));
            long carlorieBurn = cursorGoalRun.getLong(cursorGoalRun.getColumnIndex("calorie_burn"));
            float calorieInFat = cursorGoalRun.getFloat(cursorGoalRun.getColumnIndex("calorie_fat"));
            float averagePace = cursorGoalRun.getFloat(cursorGoalRun.getColumnIndex("avg_pace"));
            String name = cursorGoalRun.getString(cursorGoalRun.getColumnIndex("name"));
            int goalType = cursorGoalRun.getInt(cursorGoalRun.getColumnIndex("active_type"));
            float achieveRate = cursorGoalRun.getFloat(cursorGoalRun.getColumnIndex("achieveRate"));
            double targetValue = cursorGoalRun.getDouble(cursorGoalRun.getColumnIndex("target"));
            double targetValueI = cursorGoalRun.getDouble(cursorGoalRun.getColumnIndex("target_i"));
            int duration = cursorGoalRun.getInt(cursorGoalRun.getColumnIndex("duration"));
            // Times are stored as epoch milliseconds. A stored 0, which the writers use when a
            // date was missing, comes back as the epoch Date.
            Date startTime = new Date(cursorGoalRun.getLong(cursorGoalRun.getColumnIndex("start_time")));
            Date endTime = new Date(cursorGoalRun.getLong(cursorGoalRun.getColumnIndex("end_time")));
            int flag = cursorGoalRun.getInt(cursorGoalRun.getColumnIndex("flag"));
            // set value
            DIDistance dataDistance = (DIDistance) keepHandler.getDataItem(GoalDataRun.GoalRunDataItemType.Distance);
            dataDistance.setValue(distance);
            DITimeCost dataTimeCost = (DITimeCost) keepHandler.getDataItem(GoalDataRun.GoalRunDataItemType.TimeCost);
            dataTimeCost.setValue(timeCost);
            DICalorieBurn dataCalorieBurn = (DICalorieBurn) keepHandler.getDataItem(GoalDataRun.GoalRunDataItemType.CalorieBurn);
            dataCalorieBurn.setValue(carlorieBurn);
            DICalorieInFat dataCalorieInFat = (DICalorieInFat) keepHandler.getDataItem(GoalDataRun.GoalRunDataItemType.CalorieInFat);
            dataCalorieInFat.setValue(calorieInFat);
            DIAveragePace dataAvaragePace = (DIAveragePace) keepHandler.getDataItem(GoalDataRun.GoalRunDataItemType.AveragePace);
            dataAvaragePace.setValue(averagePace);
            GoalInfo dataGoalInfo = (GoalInfo) keepHandler.getDataItem(GoalDataRun.GoalRunDataItemType.GoalInfo);
            dataGoalInfo.m_name = name;
            dataGoalInfo.m_ID = goalID;
            dataGoalInfo.m_achieveRate = achieveRate;
            dataGoalInfo.m_goalType = goalType;
            dataGoalInfo.m_duration = duration;
            dataGoalInfo.m_endDate = endTime;
            dataGoalInfo.m_startDate = startTime;
            dataGoalInfo.m_targetValue = targetValue;
            dataGoalInfo.m_targetValueI = targetValueI;
            dataGoalInfo.m_flag = flag;
            // get tracks
            sqlCmdStr = "select * from goal_run_tracks where goal_id=?";
            Cursor cursorGoalRunTracks = db.rawQuery(sqlCmdStr, new String[] {
                Long.toString(goalID)
            });
            int trackCount = 0;
            while (cursorGoalRunTracks.moveToNext()) {
                // trackCount counts link rows, not tracks found in run_tracks. For example, three
                // links with only two matching run_tracks rows give a count of 3 but add two
                // entries to the list.
                trackCount++;
                long trackID = cursorGoalRunTracks.getLong(cursorGoalRunTracks.getColumnIndex("track_id"));
                // get data in run_tracks tables
                sqlCmdStr = "select * from run_tracks where track_id=?";
                Cursor cursorRunTracks = db.rawQuery(sqlCmdStr, new String[] {
                    Long.toString(trackID)
                });
                if (cursorRunTracks.moveToNext()) {
                    TimesCount trackListData = new TimesCount();
                    // get value
                    trackListData.m_ID = trackID;
                    trackListData.m_distance = cursorRunTracks.getDouble(cursorRunTracks.getColumnIndex("distance"));
                    trackListData.m_name = cursorRunTracks.getString(cursorRunTracks.getColumnIndex("name"));
                    trackListData.m_time = cursorRunTracks.getLong(cursorRunTracks.getColumnIndex("run_time"));
                    trackListData.m_date = new Date(cursorRunTracks.getLong(cursorRunTracks.getColumnIndex("record_time")));
                    trackListData.m_photoID = cursorRunTracks.getString(cursorRunTracks.getColumnIndex("photo_id"));

                    // set value
                    DITimesList dataTrackList = (DITimesList) keepHandler.getDataItem(GoalDataRun.GoalRunDataItemType.TimesList);
                    List<TimesCount> listTrack = dataTrackList.getValue();
                    listTrack.add(trackListData);
                }
                cursorRunTracks.close();
            }
            cursorGoalRunTracks.close();
            // update track size
            DITimesCount dataTrackCount = (DITimesCount) keepHandler.getDataItem(GoalDataRun.GoalRunDataItemType.TimesCount);
            dataTrackCount.setValue(trackCount);
        }
        cursorGoalRun.close();
        // The database is closed only after every cursor opened on it has been closed.
        db.close();

        // A missing goal row is reported as DBError, not EmptyData.
        if (!isTupleExist) {
            return EStatusType.DBError;
        }

        return eStatus;
    }

    /**
     * obj must be an HttpDataParserShanghaiGoal. Each goal in its run list is rewritten across the
     * three tables and then recorded in the cache. The loop stops at the first failure, so goals
     * processed before it stay written and cached, while the failing goal gets no cache record.
     */
    @Override
    public EStatusType updateData(Object dataKeyObj, Object obj) {
        EStatusType eStatus = EStatusType.Success;
        HttpDataParserShanghaiGoal dataCache = null;

        dataCache = (HttpDataParserShanghaiGoal) obj;
        // Every object along this chain must be non-null. An empty goal list writes nothing and
        // returns Success.
        ArrayList<HttpDPShRunGoal> goalList = dataCache.m_statisticGoal.m_runObj.m_goalItem.m_goalList;

        SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        for (HttpDPShRunGoal aGoal : goalList) {
            eStatus = updateData_RunGoalItem(dataCache, aGoal, db);
            if (eStatus != EStatusType.Success) {
                break;
            }
            IDObj idObj = new IDObj(aGoal.m_goalObj.m_ID);
            DBCache dbCache = new DBCache();
            // The cache record is added only after all three tables are written for this goal, so
            // collectData treats the goal as cached only once its rows exist.
            dbCache.insertCacheRecord(SHCache.CacheType.CacheType_GoalRun, idObj, null, true);
        }

        db.close();
        return eStatus;
    }

    /**
     * Writes one goal in a fixed order: goal_runs, then goal_run_tracks, then run_tracks. Any step
     * that does not return Success turns into DBError, and the later steps are skipped.
     */
    private EStatusType updateData_RunGoalItem(HttpDataParserShanghaiGoal dataCache,
            HttpDPShRunGoal aGoal, SQLiteDatabase db) {
        // Deleting the existing goal_runs row first means the insert below writes a fresh row for
        // this goal_id instead of adding a second one. A null m_goalObj skips the delete, and
        // updateData_GoalRuns then returns DataObjNull, which the caller sees as DBError.
        if (aGoal.m_goalObj != null && new DBShanghaiManager().isGoalRunExist(aGoal.m_goalObj.m_ID, db)) {
            new DBShanghaiManager().deleteRec(DBShanghaiManager.DBDelRecID.DBDelRecID_GoalRuns,
                                              aGoal.m_goalObj.m_ID,
                                              db);
        }
        if (updateData_GoalRuns(dataCache, aGoal, db) != EStatusType.Success) {
            return EStatusType.DBError;
        }
        if (updateData_GoalRunTracks(dataCache, aGoal, db) != EStatusType.Success) {
            return EStatusType.DBError;
        }
        if (updateData_RunTracks(dataCache, aGoal, db) != EStatusType.Success) {
            return EStatusType.DBError;
        }
        return EStatusType.Success;
    }

    /**
     * Builds a goal_runs row from the HTTP goal and its target. Returns DataObjNull without
     * writing if m_goalObj is null.
     */
    private EStatusType updateData_GoalRuns(HttpDataParserShanghaiGoal dataCache,
            HttpDPShRunGoal aGoal, SQLiteDatabase db) {
        if (aGoal.m_goalObj == null) {
            return EStatusType.DataObjNull;
        }

        ContentValues values = new ContentValues();
        values.put("goal_id", aGoal.m_goalObj.m_ID);
        values.put("distance", aGoal.m_distance);
        values.put("run_time", aGoal.m_timeCost);
        values.put("calorie_burn", aGoal.m_calorie);
        values.put("calorie_fat", aGoal.m_calorieInFat);
        values.put("avg_pace", aGoal.m_averagePace);
        values.put("name", aGoal.m_goalObj.m_name);
        long dateTime = 0;
        // A null m_target or a null date ends in the catch, leaving 0 stored as the time.
        try {
            dateTime = aGoal.m_goalObj.m_target.m_startDate.getTime();
        } catch (Exception e) {
        }
        values.put("start_time", dateTime);
        dateTime = 0;
        try {
            dateTime = aGoal.m_goalObj.m_target.m_endDate.getTime();
        } catch (Exception e) {
        }
        values.put("end_time", dateTime);
        // Without a target, these four columns are left out of the insert and take whatever the
        // table supplies for omitted columns.
        if (aGoal.m_goalObj.m_target != null) {
            values.put("active_type", aGoal.m_goalObj.m_target.m_type);
            values.put("target", aGoal.m_goalObj.m_target.m_value);
            values.put("target_i", aGoal.m_goalObj.m_target.m_valueI);
            values.put("duration", aGoal.m_goalObj.m_target.m_duration);
        }
        values.put("achieveRate", aGoal.m_goalObj.m_acheiveRate);
        values.put("flag", aGoal.m_goalObj.m_flag);

        // SQLiteDatabase.insert returns -1 on failure; the failure is logged and reported as
        // DBError.
        long ret = db.insert("goal_runs", null, values);
        if (ret == -1) {
            BtLog.logD(DBG_TAG, "ret[" + ret + "] - goal_runs");
            return EStatusType.DBError;
        }
        return EStatusType.Success;
    }

    /**
     * Inserts one goal_id/track_id link per track. m_goalObj is non-null here, because
     * updateData_GoalRuns would otherwise have returned DataObjNull first. m_tracks and its list
     * must be non-null. A failed insert returns at once, and links inserted before it stay in the
     * table.
     */
    private EStatusType updateData_GoalRunTracks(HttpDataParserShanghaiGoal dataCache,
            HttpDPShRunGoal aGoal, SQLiteDatabase db) {
        ContentValues values = new ContentValues();

        for (HttpDPShStatisticTrackObj aTrackObj : aGoal.m_tracks.m_trackList) {
            // One ContentValues is reused across tracks, and clearing it keeps each insert to just
            // the columns put below.
            values.clear();
            values.put("goal_id", aGoal.m_goalObj.m_ID);
            values.put("track_id", aTrackObj.m_ID);
            long ret = db.insert("goal_run_tracks", null, values);
            if (ret == -1) {
                BtLog.logD(DBG_TAG, "ret[" + ret + "] - goal_run_tracks");
                return EStatusType.DBError;
            }
        }

        return EStatusType.Success;
    }

    /**
     * Inserts track details into run_tracks for tracks not already stored. A track that already
     * exists is skipped, so any new server values for it are not written.
     */
    public EStatusType updateData_RunTracks(HttpDataParserShanghaiGoal dataCache,
            HttpDPShRunGoal aGoal, SQLiteDatabase db) {
        ContentValues values = new ContentValues();

        for (HttpDPShStatisticTrackObj aTrackObj : aGoal.m_tracks.m_trackList) {
            if (new DBShanghaiManager().isTrackRunExist(aTrackObj.m_ID, db)) {
                continue;
            }
            values.clear();
            values.put("track_id", aTrackObj.m_ID);
            long dateTime = 0;
            try {
                // A null m_date leaves 0 as record_time.
                dateTime = aTrackObj.m_date.getTime();
            } catch (Exception e) {
            }
            values.put("record_time", dateTime);
            values.put("name", aTrackObj.m_name);
            values.put("distance", aTrackObj.m_distance);
            values.put("run_time", aTrackObj.m_timeCost);
            values.put("photo_id", aTrackObj.m_photoID);

            long ret = db.insert("run_tracks", null, values);
            if (ret == -1) {
                BtLog.logD(DBG_TAG, "ret[" + ret + "] - run_tracks");
                return EStatusType.DBError;
            }
        }

        return EStatusType.Success;
    }

    /**
     * Inserts a new goal keyed by the current time in milliseconds and returns that id, or -1. For
     * example, a second call within the same millisecond finds the id already present and returns
     * -1. The row starts with zero progress and flag 0. If adding the modify record fails, the row
     * is deleted again, so the goal is cached only when both writes succeed.
     */
    public long createGoal(GoalInfo dataObj) {
        if (null == dataObj) {
            return -1;
        }
        SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long goalID = CommonLib.getCurrentTimeMs();

        if (new DBShanghaiManager().isGoalRunExist(goalID, db)) {
            db.close();
            return -1;
        }

        ContentValues values = new ContentValues();
        values.put("goal_id", goalID);
        // Progress columns start at zero for a new goal.
        values.put("distance", 0);
        values.put("run_time", 0);
        values.put("calorie_burn", 0);
        values.put("calorie_fat", 0);
        values.put("avg_pace", 0);
        values.put("name", dataObj.m_name);
        long dateTime = 0;
        try {
            dateTime = dataObj.m_startDate.getTime();
        } catch (Exception e) {
        }
        values.put("start_time", dateTime);
        dateTime = 0;
        try {
            dateTime = dataObj.m_endDate.getTime();
        } catch (Exception e) {
        }
        values.put("end_time", dateTime);
        values.put("active_type", dataObj.m_goalType);
        values.put("target", dataObj.m_targetValue);
        values.put("target_i", dataObj.m_targetValueI);
        values.put("duration", dataObj.m_duration);
        values.put("achieveRate", 0);
        // Flag 0 is the value getUnfinishGoal selects, so a new goal is listed as unfinished.
        values.put("flag", 0);

        long ret = db.insert("goal_runs", null, values);
        if (ret == -1) {
            BtLog.logD(DBG_TAG, "ret[" + ret + "] - goal_runs");
            goalID = -1;
        } else {
            IDObj idObj = new IDObj(goalID);
            DBCache dbCache = new DBCache();
            // The goal_runs row is already inserted at this point; the modify record is added
            // second, and the row is removed if this fails.
            if (DBModifyManager.addNewGoalModifyRecord(goalID,
                                                       0,
                                                       db) == EStatusType.Success) {
                dbCache.insertCacheRecord(SHCache.CacheType.CacheType_GoalRun, idObj, null, true);
            } else {
                new DBShanghaiManager().deleteRec(DBShanghaiManager.DBDelRecID.DBDelRecID_GoalRuns,
                                                  goalID,
                                                  db);
                goalID = -1;
            }
        }
        db.close();
        return goalID;
    }

    /**
     * Rewrites a goal's settings by goal_id. Returns false when dataObj is null or either date is
     * missing. The distance, run_time, calorie and pace columns are not included, so their stored
     * values are kept.
     */
    public boolean updateGoal(GoalInfo dataObj) {
        if (null == dataObj) {
            return false;
        }

        SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("name", dataObj.m_name);
        long startDteTime = 0;
        try {
            startDteTime = dataObj.m_startDate.getTime();
        } catch (Exception e) {
        }
        values.put("start_time", startDteTime);
        long endDteTime = 0;
        try {
            endDteTime = dataObj.m_endDate.getTime();
        } catch (Exception e) {
        }
        values.put("end_time", endDteTime);
        // For example, a null m_endDate leaves endDteTime at 0, so the method returns false and no
        // row is changed. A date set exactly to the epoch is rejected the same way.
        if (startDteTime == 0 || endDteTime == 0) {
            db.close();
            return false;
        }
        values.put("active_type", dataObj.m_goalType);
        values.put("target", dataObj.m_targetValue);
        values.put("target_i", dataObj.m_targetValueI);
        values.put("duration", dataObj.m_duration);
        values.put("achieveRate", dataObj.m_achieveRate);
        values.put("flag", dataObj.m_flag);

        String selectCondition = "goal_id=?";
        String[] selectArgs = {
            Long.toString(dataObj.m_ID)
        };

        // The row count from db.update is not consulted; the result depends only on the modify
        // record below.
        db.update("goal_runs", values, selectCondition, selectArgs);

        boolean ret = false;
        if (DBModifyManager.updateGoalModifyRecord(dataObj.m_ID,
                                                   0,
                                                   db) == EStatusType.Success) {
            ret = true;
        }
        db.close();
        return ret;
    }

    /**
     * Only the DBModifyManager delete record is written here, and goal_runs is not touched by this
     * method. Returns true when that call reports Success.
     */
    public boolean deleteGoal(long goalID) {
        SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        boolean ret = false;
        if (DBModifyManager.deleteGoalModifyRecord(goalID,
                                                   0,
                                                   db) == EStatusType.Success) {
            ret = true;
        }
        db.close();
        return ret;
    }

    /**
     * Returns the ids of goals whose flag is 0, including goals made by createGoal, or an empty
     * list when there are none.
     */
    public List<Long> getUnfinishGoal() {
        List<Long> goalsList = new ArrayList<Long>();

        SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sqlCmdStr = "select goal_id from goal_runs where flag=?";
        Cursor cursors = db.rawQuery(sqlCmdStr, new String[] {
            Integer.toString(0)
        });
        while (cursors.moveToNext()) {
            long goalID = cursors.getLong(cursors.getColumnIndex("goal_id"));

            // set value
            goalsList.add(goalID);
        }
        cursors.close();
        db.close();

        return goalsList;
    }
}
