/*
 * Reads and writes monthly running statistics in the app's SQLite database. collectData either
 * fills a StatisticDataRun from local tables through getData, when SHCache reports the month as
 * cached, or asks the common service to fetch it over HTTP. updateData writes a parsed HTTP month
 * response in five ordered steps: the statistic_run_months row, the track and goal link rows keyed
 * by that row's id, and the run_tracks and goal_runs detail rows, then records the month in the
 * cache. addNewGoal links one goal to the month row of its start date, creating an empty month row
 * when none exists yet.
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
import com.norrono.common.dataprovider.StatisticDataRun;
import com.norrono.common.dataprovider.StatisticDataRun.RunDataItemType;
import com.norrono.common.dataprovider.TimeObj;
import com.norrono.common.http.HttpDataParserShanghaiCommObj.HttpDPShStatisticGoalObj;
import com.norrono.common.http.HttpDataParserShanghaiStatistic;
import com.norrono.common.http.HttpDataParserShanghaiStatistic.HttpDPShStatisticMonthInfo;
import com.norrono.common.http.HttpDataParserShanghaiStatistic.HttpDPShStatisticRunObj;
import com.norrono.common.http.HttpDataParserShanghaiStatistic.HttpDPShStatisticTrackObj;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Acts both as a data item set and as the ICollectData source for monthly run statistics; it keeps
 * no instance state, so every method opens, or is handed, its own database connection.
 */
public class DBStatisticDataRunMonth extends DataItemSet 
                               implements ICollectData {
    private static final String DBG_TAG = "DBStatisticDataRunMonth";
    
    /**
     * Picks the month column that matches a goal's active type: 0 is distance, 1 is calorie burn,
     * 2 is run time and 3 is average pace. Long columns are widened to double, and any other type
     * falls through the switch and returns 0.0.
     */
    private double getGoalTargetValueByActiveType(int activeType, Cursor cursor) {
        double retValue = 0.0f;
        
        switch (activeType) {
        case 0:
            retValue = cursor.getDouble(cursor.getColumnIndex("distance"));
            break;

        case 1:
            retValue = cursor.getLong(cursor.getColumnIndex("calorie_burn"));
            break;

        case 2:
            retValue = cursor.getLong(cursor.getColumnIndex("run_time"));
            break;

        case 3:
            retValue = cursor.getFloat(cursor.getColumnIndex("avg_pace"));
            break;
        }
        
        return retValue;
    }
    
    /**
     * Loads the month row whose ymwd matches timeObj into obj, then loads that month's linked
     * tracks and goals through the link tables. It returns Success only when a month row was
     * found; otherwise it returns DBError and leaves obj unchanged.
     */
    private EStatusType getData(TimeObj timeObj, StatisticDataRun obj)
    {
        SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        boolean isTupleExist = false;

        // Builds the lookup key as a zero-padded string: four digits of year, two of month, a
        // literal "00" for the week field, then two digits of day.
        String ymwd = String.format("%04d%02d%02d%02d", timeObj.getYear(), timeObj.getMonth(), 0, timeObj.getDay());
        String sqlCmdStr = "select * from statistic_run_months where ymwd=?";
        Cursor cursorStatisticRunMonths = db.rawQuery(sqlCmdStr, new String[] {ymwd});

        // The labeled do-while(false) runs its body at most once; breaking out jumps to the close
        // calls below instead of returning with the cursor and database still open.
        leaveloop : 
            do {
                double  dist;
                long    carlorieBurn;
                float   calorieInFat;
                float   averagePace;
                int     averageHR;
                int     strideRate;
                float   averageStrideLengh;
                long    timeCost;

                // Only the first matching row is read, so any further rows with the same ymwd are
                // ignored.
                if (!cursorStatisticRunMonths.moveToNext()) {
                    break leaveloop;
                }
                isTupleExist = true;

                dist = cursorStatisticRunMonths.getDouble(cursorStatisticRunMonths.getColumnIndex("distance"));
                carlorieBurn = cursorStatisticRunMonths.getLong(cursorStatisticRunMonths.getColumnIndex("calorie_burn"));
                calorieInFat = cursorStatisticRunMonths.getFloat(cursorStatisticRunMonths.getColumnIndex("calorie_fat"));
                averagePace = cursorStatisticRunMonths.getFloat(cursorStatisticRunMonths.getColumnIndex("avg_pace"));
                averageHR = cursorStatisticRunMonths.getInt(cursorStatisticRunMonths.getColumnIndex("avg_hr"));
                strideRate = cursorStatisticRunMonths.getInt(cursorStatisticRunMonths.getColumnIndex("stride_rate"));
                averageStrideLengh = cursorStatisticRunMonths.getFloat(cursorStatisticRunMonths.getColumnIndex("stride_length"));
                timeCost = cursorStatisticRunMonths.getLong(cursorStatisticRunMonths.getColumnIndex("run_time"));

                // The row id is the key the link tables use. The scalar items below are
                // overwritten, while both lists are cleared before refilling so that reading into
                // the same obj again does not duplicate entries.
                long monthID = cursorStatisticRunMonths.getLong(cursorStatisticRunMonths.getColumnIndex("id"));
                
                ((DIDistance)obj.getDataItem(RunDataItemType.Distance)).setValue(dist);
                ((DICalorieBurn)obj.getDataItem(RunDataItemType.CalorieBurn)).setValue(carlorieBurn);
                ((DICalorieInFat)obj.getDataItem(RunDataItemType.CalorieInFat)).setValue(calorieInFat);
                ((DIAveragePace)obj.getDataItem(RunDataItemType.AveragePace)).setValue(averagePace);
                ((DIAverageHR)obj.getDataItem(RunDataItemType.AverageHR)).setValue(averageHR);
                ((DIStrideRate)obj.getDataItem(RunDataItemType.AverageStrideRate)).setValue(strideRate);
                ((DIStrideLengh)obj.getDataItem(RunDataItemType.AverageStrideLength)).setValue(averageStrideLengh);
                ((DITimeCost)obj.getDataItem(RunDataItemType.TimeCost)).setValue(timeCost);
                ((DITimesList)obj.getDataItem(RunDataItemType.TimesList)).getValue().clear();
                ((DIGoalsList)obj.getDataItem(RunDataItemType.GoalsList)).getValue().clear();

                sqlCmdStr = "select * from statistic_run_months_tracks where month_id=?";
                Cursor cursorStatisticRunMonthsTracks = db.rawQuery(sqlCmdStr, new String[] {Long.toString(monthID)});
                // trackCount counts link rows, not rows found in run_tracks, so TimesCount can be
                // larger than the TimesList size when a linked track has no detail row.
                int trackCount = 0;
                while (cursorStatisticRunMonthsTracks.moveToNext()) {
                    trackCount++;
                    
                    long trackID = cursorStatisticRunMonthsTracks.getLong(cursorStatisticRunMonthsTracks.getColumnIndex("track_id"));
                    sqlCmdStr = "select * from run_tracks where track_id=?";
                    // One query runs per linked track. Its cursor is closed on every iteration,
                    // whether or not a row matched.
                    Cursor cursorRunTracks = db.rawQuery(sqlCmdStr, new String[] {Long.toString(trackID)});
                    if (cursorRunTracks.moveToNext()) {
                        TimesCount trackListData = new TimesCount();
                        
                        trackListData.m_ID = trackID;
                        trackListData.m_distance = cursorRunTracks.getDouble(cursorRunTracks.getColumnIndex("distance"));
                        trackListData.m_name = cursorRunTracks.getString(cursorRunTracks.getColumnIndex("name"));
                        trackListData.m_time = cursorRunTracks.getLong(cursorRunTracks.getColumnIndex("run_time"));
                        // record_time holds epoch milliseconds; a stored 0 becomes the epoch
                        // start.
                        trackListData.m_date = new Date(cursorRunTracks.getLong(cursorRunTracks.getColumnIndex("record_time")));
                        trackListData.m_photoID = cursorRunTracks.getString(cursorRunTracks.getColumnIndex("photo_id"));
                        
                        ((DITimesList)obj.getDataItem(RunDataItemType.TimesList)).getValue().add(trackListData);
                    }
                    cursorRunTracks.close();
                }
                cursorStatisticRunMonthsTracks.close();
                ((DITimesCount)obj.getDataItem(RunDataItemType.TimesCount)).setValue(trackCount);
                
                sqlCmdStr = "select * from statistic_run_months_goals where month_id=?";
                Cursor cursorStatisticRunMonthsGoals = db.rawQuery(sqlCmdStr, new String[] {Long.toString(monthID)});
                // Mirrors the track loop: goalCount counts link rows, and goals with no goal_runs
                // row are counted but not added to the list.
                int goalCount = 0;
                while (cursorStatisticRunMonthsGoals.moveToNext()) {
                    goalCount++;
                    
                    long goalID = cursorStatisticRunMonthsGoals.getLong(cursorStatisticRunMonthsGoals.getColumnIndex("goal_id"));
                    sqlCmdStr = "select * from goal_runs where goal_id=?";
                    Cursor cursorGoalRun = db.rawQuery(sqlCmdStr, new String[] {Long.toString(goalID)});
                    if (cursorGoalRun.moveToNext()) {
                        GoalInfo goalListData = new GoalInfo();
                        
                        goalListData.m_ID = goalID;
                        goalListData.m_goalType = cursorGoalRun.getInt(cursorGoalRun.getColumnIndex("active_type"));
                        goalListData.m_name = cursorGoalRun.getString(cursorGoalRun.getColumnIndex("name"));
                        goalListData.m_achieveRate = cursorGoalRun.getFloat(cursorGoalRun.getColumnIndex("achieveRate"));
                        goalListData.m_targetValue = cursorGoalRun.getFloat(cursorGoalRun.getColumnIndex("target"));
                        goalListData.m_duration = cursorGoalRun.getInt(cursorGoalRun.getColumnIndex("duration"));
                        goalListData.m_startDate = new Date(cursorGoalRun.getLong(cursorGoalRun.getColumnIndex("start_time")));
                        goalListData.m_endDate = new Date(cursorGoalRun.getLong(cursorGoalRun.getColumnIndex("end_time")));
                        goalListData.m_flag = cursorGoalRun.getInt(cursorGoalRun.getColumnIndex("flag"));
                        
                        ((DIGoalsList)obj.getDataItem(RunDataItemType.GoalsList)).getValue().add(goalListData);
                    }
                    cursorGoalRun.close();
                }
                cursorStatisticRunMonthsGoals.close();
                ((DIGoalsCount)obj.getDataItem(RunDataItemType.GoalsCount)).setValue(goalCount);
            } while (false);
        
        // Both closes run after the loop whether or not a month row was found.
        cursorStatisticRunMonths.close();
        db.close();
        
        return isTupleExist ? EStatusType.Success : EStatusType.DBError;
    }
    
    /**
     * Step 1 reads the local tables only when local data is not forcibly skipped and SHCache
     * reports the month as cached. Otherwise, a forced request is sent to the common service and
     * the method returns ActRequestData without filling outObj; an unforced request returns
     * EmptyData. timeObj must be a TimeObj and outObj a StatisticDataRun.
     */
    @Override
    public EStatusType collectData(Object timeObj, Object outObj) {
        EStatusType statusType = EStatusType.Success;
        
        leaveLoop:
            do
            {
                //  Step 1: Check if we have cached already.
                if (((StatisticDataRun)outObj).m_isForceSkipLocal == false
                        && SHCache.isCached(
                                 SHCache.CacheType.CacheType_StatisticRun,
                                 timeObj,
                                 outObj,
                                 ((StatisticDataRun)outObj).m_isforce)) {
                    // A cache hit can still yield DBError when getData finds no month row.
                    statusType = getData((TimeObj)timeObj, (StatisticDataRun)outObj);
                    break leaveLoop;
                }
                
                //  Step 2: Check if we need to call HTTP to update the database 
                //          or not.
                if (((StatisticDataRun)outObj).m_isforce) {
                    // The HTTP request is issued only when the common service is available;
                    // otherwise CommServiceError is reported.
                    if (GlobalInfo.isCommonService() == true) {
                        GlobalInfo.getCommonService().HttpGetShanghaiStatistic((TimeObj)timeObj);
                        // ActRequestData signals that a request was started; outObj holds no new
                        // data yet.
                        statusType = EStatusType.ActRequestData;
                    }
                    else {
                        statusType = EStatusType.CommServiceError;
                    }
                }
                else {
                    statusType = EStatusType.EmptyData;
                }
            } while(false);
        
        return statusType;
    }
    
    /**
     * Inserts one month row from the response totals and writes the new row id into id[0], a
     * one-element array used as an out parameter. The ymwd key comes from the parser's year and
     * month with zero week and day, and avg_pace_tb_id is always stored as 0.
     */
    public EStatusType updateData_StatisticRunMonths(HttpDataParserShanghaiStatistic dataParser,
                                                      HttpDPShStatisticRunObj dataInfo,
                                                      SQLiteDatabase db, Long[] id) {
        ContentValues values = new ContentValues();
        Long yyyymmwwdd = 0L;

        yyyymmwwdd = DBCommUtility.DBUlToYyyymmdd(dataParser.m_StatisticYear.m_year,
                dataParser.m_StatisticMonth.m_month,
                0,
                0);
        values.put("ymwd", yyyymmwwdd);
        values.put("distance", dataInfo.m_distance);
        values.put("run_time", dataInfo.m_timeCost);
        values.put("calorie_burn", dataInfo.m_calorie);
        values.put("calorie_fat", dataInfo.m_calorieInFat);
        values.put("avg_pace", dataInfo.m_averagePace);
        values.put("stride_rate", dataInfo.m_averageStrideRate);
        values.put("avg_hr", dataInfo.m_averageHR);
        values.put("stride_length", dataInfo.m_averageStrideLength);
        values.put("avg_pace_tb_id", 0);

        // SQLiteDatabase.insert returns -1 on failure, which is logged and mapped to DBError; the
        // caller then skips later steps.
        id[0] = db.insert("statistic_run_months", null, values);
        if (id[0] == -1) {
            BtLog.logD(DBG_TAG, "ret["
                    + id[0]
                    + "] - statistic_run_months");
            return EStatusType.DBError;
        }
        
        return EStatusType.Success;
    }
    
    /**
     * Inserts one link row per track in the response, pairing monthID with the track id. id[0]
     * ends up holding the id of the last link row inserted. The loop stops at the first failed
     * insert, leaving earlier link rows in place. An empty track list returns Success with id[0]
     * unchanged.
     */
    public EStatusType updateData_StatisticRunMonthsTracks(HttpDataParserShanghaiStatistic dataParser,
                                                            HttpDPShStatisticRunObj dataInfo,
                                                            SQLiteDatabase db,
                                                            Long monthID,
                                                            Long[] id) {
        ContentValues values = new ContentValues();
        ArrayList<HttpDPShStatisticTrackObj> trackList = dataInfo.m_tracks.m_trackList;
        
        for (HttpDPShStatisticTrackObj aTrackObj : trackList) {
            // values is reused across iterations, so it is cleared to start each row from only
            // these two columns.
            values.clear();
            
            values.put("month_id", monthID);
            values.put("track_id", aTrackObj.m_ID);

            id[0] = db.insert("statistic_run_months_tracks", null, values);
            if (id[0] == -1) {
                BtLog.logD(DBG_TAG, "ret["
                        + id[0]
                        + "] - statistic_run_months_tracks");
                return EStatusType.DBError;
            }
        }

        return EStatusType.Success;
    }
    
    /**
     * Inserts detail rows into run_tracks for tracks not already stored, since a track row can be
     * shared and is checked by id first. Before each insert it asks the common service to download
     * the track photo when a photo URL is present and no file with the photo id exists under the
     * photo path. The row is inserted whether or not the photo has arrived. It stops at the first
     * failed insert.
     */
    public EStatusType updateData_RunTracks(HttpDataParserShanghaiStatistic dataParser,
                                             HttpDPShStatisticRunObj dataInfo,
                                             SQLiteDatabase db, Long tmpID, Long[] id) {
        ContentValues values = new ContentValues();
        ArrayList<HttpDPShStatisticTrackObj> trackList = dataInfo.m_tracks.m_trackList;
        
        for (HttpDPShStatisticTrackObj aTrackObj : trackList) {
            // A new DBShanghaiManager is created for each track purely to run the existence check
            // against the same db.
            if (new DBShanghaiManager().isTrackRunExist(aTrackObj.m_ID, db)) {
                continue;
            }
            
            if (aTrackObj.m_photoUrl.isEmpty() == false &&
                    CommonLib.isFileExist(GlobalInfo.getPhotoPath() + aTrackObj.m_photoID) == false) {
                GlobalInfo.getCommonService().HttpDownloadFile(
                        aTrackObj.m_photoUrl,
                        GlobalInfo.getPhotoPath(),
                        aTrackObj.m_photoID);
            }
            
            values.clear();
            
            values.put("track_id", aTrackObj.m_ID);
            
            // Any exception while reading the date, including a null date, stores 0 as record_time
            // rather than aborting the track.
            long dateTime = 0;
            try {
                dateTime = aTrackObj.m_date.getTime();
            } catch (Exception e) {
                dateTime = 0;
            }
            values.put("record_time", dateTime);
            
            values.put("name", aTrackObj.m_name);
            values.put("distance", aTrackObj.m_distance);
            values.put("run_time", aTrackObj.m_timeCost);
            values.put("photo_id", aTrackObj.m_photoID);

            id[0] = db.insert("run_tracks", null, values);
            if (id[0] == -1) {
                BtLog.logD(DBG_TAG, "ret["
                        + id[0]
                        + "] - run_tracks");
                return EStatusType.DBError;
            }
        }
        
        return EStatusType.Success;
    }
    
    /**
     * Inserts one link row per goal, pairing monthID with the goal id. It behaves the same as the
     * track link step: it stops at the first failed insert, leaves id[0] holding the last inserted
     * id, and returns Success for an empty list.
     */
    public EStatusType updateData_StatisticRunMonthsGoals(HttpDataParserShanghaiStatistic dataParser,
                                                           HttpDPShStatisticRunObj dataInfo,
                                                           SQLiteDatabase db,
                                                           Long monthID,
                                                           Long[] id) {
        ContentValues values = new ContentValues();
        ArrayList<HttpDPShStatisticGoalObj> goalList = dataInfo.m_goals.m_goalList;
        
        for (HttpDPShStatisticGoalObj aGoalObj : goalList) {
            values.clear();
            
            values.put("month_id", monthID);
            values.put("goal_id", aGoalObj.m_ID);

            id[0] = db.insert("statistic_run_months_goals", null, values);
            if (id[0] == -1) {
                BtLog.logD(DBG_TAG, "ret["
                        + id[0]
                        + "] - statistic_run_months_goals");
                return EStatusType.DBError;
            }
        }

        return EStatusType.Success;
    }
    
    /**
     * Inserts goal_runs rows for goals not already stored, copying the name, achieve rate, target
     * type, both target values, flag, start and end times and duration. It skips goals that
     * already exist by id and stops at the first failed insert.
     */
    public EStatusType updateData_GoalRun(HttpDataParserShanghaiStatistic dataParser,
                                           HttpDPShStatisticRunObj dataInfo,
                                           SQLiteDatabase db, Long tmpID, Long[] id) {
        ContentValues values = new ContentValues();
        ArrayList<HttpDPShStatisticGoalObj> goalList = dataInfo.m_goals.m_goalList;
        
        for (HttpDPShStatisticGoalObj aGoalObj : goalList) {
            if (new DBShanghaiManager().isGoalRunExist(aGoalObj.m_ID, db)) {
                continue;
            }
            
            values.clear();
            
            values.put("goal_id", aGoalObj.m_ID);
            values.put("name", aGoalObj.m_name);
            values.put("achieveRate", aGoalObj.m_acheiveRate);
            values.put("active_type", aGoalObj.m_target.m_type);
            values.put("target", aGoalObj.m_target.m_value);
            values.put("target_i", aGoalObj.m_target.m_valueI);
            values.put("flag", aGoalObj.m_flag);
            
            // Each date is read in its own try so that a missing start date does not zero the end
            // date. dateTime is overwritten by the second try, so a failure there stores 0 for
            // end_time only.
            long dateTime = 0;
            try {
                dateTime = aGoalObj.m_target.m_startDate.getTime();
            } catch (Exception e) {
                dateTime = 0;
            }
            values.put("start_time", dateTime);
            
            try {
                dateTime = aGoalObj.m_target.m_endDate.getTime();
            } catch (Exception e) {
                dateTime = 0;
            }
            values.put("end_time", dateTime);
            
            values.put("duration", aGoalObj.m_target.m_duration);
            
            id[0] = db.insert("goal_runs", null, values);
            if (id[0] == -1) {
                BtLog.logD(DBG_TAG, "ret["
                        + id[0]
                        + "] - goal_runs");
                return EStatusType.DBError;
            }
        }
        
        return EStatusType.Success;
    }

    /**
     * Rebuilds one month from an HTTP statistics response. inObj must be a
     * HttpDataParserShanghaiStatistic whose month info holds the run object. Any existing month
     * row for the same key is deleted first, then the five steps run in order, each one only while
     * every earlier step returned Success. Rows written by earlier steps stay if a later step
     * fails. The cache record is added only after all five steps succeed.
     */
    @Override
    public EStatusType updateData(Object timeObj, Object inObj) {
        EStatusType status = EStatusType.Success;
        HttpDataParserShanghaiStatistic dataParser = (HttpDataParserShanghaiStatistic)inObj;
        HttpDPShStatisticMonthInfo dataInfo = (HttpDPShStatisticMonthInfo)dataParser.m_StatisticMonthInfo;
        HttpDPShStatisticRunObj runObj = dataInfo.m_runObj;
        SQLiteDatabase db = new SHDBHelper(GlobalInfo.getAppContext()).getWritableDatabase();
        
        Long yyyymmwwdd = DBCommUtility.DBUlToYyyymmdd(
                dataParser.m_StatisticYear.m_year,
                dataParser.m_StatisticMonth.m_month,
                0,
                0);
        
        // Deletion goes through DBShanghaiManager with the month key, so re-fetching a month
        // replaces its stored data instead of adding a second month row.
        if(new DBShanghaiManager().isStatisticRunMonthExist(yyyymmwwdd, db)) {
            //  clean and reset all
            new DBShanghaiManager().deleteRec(DBShanghaiManager.DBDelRecID.DBDelRecID_StatisticRunMonths, yyyymmwwdd.longValue(), db);
        }
        
        /*  Basic Process
         *      --> 1. statistic_run_months
         *      --> 2. statistic_run_months_tracks
         *      --> 3. run_tracks
         *      --> 4. statistic_run_months_goals
         *      --> 5. goal_runs
         */
        
        //  Step 1: statistic_run_months
        Long[] statisticRunMonthsID = new Long[1];
        // The month row id written here is the monthID that steps 2 and 4 link their rows to,
        // which is why step 1 must run first.
        statisticRunMonthsID[0] = 0L;
        status = updateData_StatisticRunMonths(dataParser, runObj, db, statisticRunMonthsID);
        
        //  Step 2: statistic_run_months_tracks
        Long[] trackID = new Long[1];
        trackID[0] = 0L;
        if(status == EStatusType.Success)
            status = updateData_StatisticRunMonthsTracks(dataParser, runObj, db, statisticRunMonthsID[0], trackID);
        
        //  Step 3: run_tracks
        Long[] runTrackID = new Long[1];
        runTrackID[0] = 0L;
        // runTrackID[0] is still 0 at this point, so the tmpID argument is 0.
        if(status == EStatusType.Success)
            status = updateData_RunTracks(dataParser, runObj, db, runTrackID[0], runTrackID);
        
        //  Step 4: statistic_run_months_goals
        Long[] goalID = new Long[1];
        goalID[0] = 0L;
        if(status == EStatusType.Success)
            status = updateData_StatisticRunMonthsGoals(dataParser, runObj, db, statisticRunMonthsID[0], goalID);
        
        //  Step 5: goal_runs
        Long[] runGoalID = new Long[1];
        runGoalID[0] = 0L;
        if(status == EStatusType.Success)
            status = updateData_GoalRun(dataParser, runObj, db, runGoalID[0], runGoalID);

        // The connection is closed before the cache record is written, because DBCache handles its
        // own storage.
        db.close();
        
        //  Update Cache Info
        if(status == EStatusType.Success) {
            // The cache entry is keyed by a month-tagged TimeObj with week and day set to 0,
            // matching how collectData checks SHCache for this cache type.
            TimeObj tObj = new TimeObj(TimeObj.TimeTag.Month,
                    dataParser.m_StatisticYear.m_year,
                    dataParser.m_StatisticMonth.m_month,
                    0, 0);
            new DBCache().insertCacheRecord(
                    SHCache.CacheType.CacheType_StatisticRun,
                    tObj,
                    null, true);
        }
        
        return status;
    }
    
    //////////////////////////////////////////////////////////////////////////////////
    /*
     * private function of add GoalInfo process 
     */
    private EStatusType insertNewStatisticRunMonthsGoals(long monthID, long goalID,
            SQLiteDatabase db) {
        // Inserts a single link between a month row and a goal, logging and returning DBError when
        // the insert returns -1.
        ContentValues values = new ContentValues();
        
        values.put("month_id", monthID);
        values.put("goal_id", goalID);

        if (db.insert("statistic_run_months_goals", null, values) == -1) {
            BtLog.logD(DBG_TAG, "ret["
                    + -1
                    + "] - statistic_run_months_goals");
            return EStatusType.DBError;
        }
        
        return EStatusType.Success;
    }
    
    /**
     * Creates a month row with every statistic set to 0 and writes its id into id[0]. addNewGoal
     * uses it so a goal can be linked to a month that has no fetched statistics yet.
     */
    public EStatusType insertNewStatisticRunMonths(long ymwd, SQLiteDatabase db, Long[] id) {
        ContentValues values = new ContentValues();

        values.put("ymwd", ymwd);
        values.put("distance", 0);
        values.put("run_time", 0);
        values.put("calorie_burn", 0);
        values.put("calorie_fat", 0);
        values.put("avg_pace", 0);
        values.put("avg_hr", 0);
        values.put("stride_rate", 0);
        values.put("stride_length", 0);
        values.put("avg_pace_tb_id", 0);

        id[0] = db.insert("statistic_run_months", null, values);
        if (id[0] == -1) {
            BtLog.logD(DBG_TAG, "ret["
                    + id[0]
                    + "] - statistic_run_months");
            return EStatusType.DBError;
        }
        
        return EStatusType.Success;
    }

    /*
     * public function for use
     */    
    public EStatusType addNewGoal(long goalID, GoalInfo goalInfo) {
        // Links goalID to the month containing goalInfo's start date. A null goalInfo returns
        // DataObjNull before any database is opened. When the month row exists, the link is
        // attached to the first matching row. Otherwise, a zeroed month row is created, linked,
        // and recorded in the cache. Only the link row is written here; no goal_runs row is
        // inserted by this method.
        SQLiteDatabase db = null;
        long ymwd = 0L;
        EStatusType status = EStatusType.Success;
        
        if (goalInfo == null)
            return EStatusType.DataObjNull;
        
        db = new SHDBHelper(GlobalInfo.getAppContext()).getWritableDatabase();
        
        leaveLoop:
            do {
                // The month key is derived from the goal's start date with the month tag, so goals
                // are filed under the month they start in.
                ymwd = DBCommUtility.DBUlToYyyymmdd(goalInfo.m_startDate, TimeObj.TimeTag.Month);
                
                //  There is monthly data already in DB
                if(new DBShanghaiManager().isStatisticRunMonthExist(ymwd, db)) {
                    String sqlCmdStr = "select * from statistic_run_months where ymwd=?";
                    Cursor cursorStatisticRunMonths = db.rawQuery(sqlCmdStr, new String[] {Long.toString(ymwd)});
                    // The existence check passed, but the row is read again to get its id; if the
                    // read finds nothing, the result is DBError.
                    if (cursorStatisticRunMonths.moveToNext()) {
                        //  Get the id
                        long monthID = cursorStatisticRunMonths.getLong(cursorStatisticRunMonths.getColumnIndex("id"));
                        if(insertNewStatisticRunMonthsGoals(monthID, goalID, db) != EStatusType.Success) {
                            status = EStatusType.DBError;
                        }
                    }
                    else {
                        status = EStatusType.DBError;
                    }
                    
                    cursorStatisticRunMonths.close();
                }
                else {
                    //  Insert a new monthly record
                    Long[] id = new Long[1];
                    id[0] = 0L;
                    if(insertNewStatisticRunMonths(ymwd, db, id) == EStatusType.Success) {
                        if (insertNewStatisticRunMonthsGoals(id[0], goalID, db) == EStatusType.Success) {
                            Calendar calendar = Calendar.getInstance();
                            // Year and month are taken in GMT+0, so a start time near a month
                            // boundary is filed under its UTC month. Calendar.MONTH is zero-based;
                            // for example, a raw value of 0 becomes month 1 in the TimeObj.
                            calendar.setTimeZone(TimeZone.getTimeZone("GMT+0"));
                            calendar.setTimeInMillis(goalInfo.m_startDate.getTime());
                            
                            //  Update Cache Info
                            TimeObj tObj = new TimeObj(TimeObj.TimeTag.Month,
                                    calendar.get(Calendar.YEAR),
                                    calendar.get(Calendar.MONTH) + 1,
                                    0, 0);
                            // Marking the new month as cached lets collectData read the zeroed row
                            // locally instead of reporting EmptyData. This happens only in the
                            // new-month branch.
                            new DBCache().insertCacheRecord(
                                    SHCache.CacheType.CacheType_StatisticRun,
                                    tObj,
                                    null, true);
                        }
                        else {
                            status = EStatusType.DBError;
                            break leaveLoop;
                        }
                    }
                    else {
                        status = EStatusType.DBError;
                        break leaveLoop;
                    }
                }
            } while (false);
        
        // Every branch falls through to this close, including the early breaks from the labeled
        // loop.
        db.close();
        
        return status;
    }
}
