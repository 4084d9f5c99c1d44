/*
 * Moves run trend statistics between the local SQLite database and the TrendDataRun data-item
 * model. collectData decides the source: if the cache reports the period as current, getData reads
 * it from the local tables; if a forced refresh is requested, it asks the common service for an
 * HTTP fetch. updateData takes a parsed HTTP response and writes it back. It first writes one
 * summary row in trend_runs, then per-index chart rows keyed by that row's id, and finally records
 * a cache entry for the period so later collectData calls can read locally.
 */
package com.norrono.common.dbhelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrono.common.cache.SHCache;
import com.norrono.common.common.BtLog;
import com.norrono.common.common.GlobalInfo;
import com.norrono.common.dataprovider.DataItemSet;
import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.dataprovider.ICollectData;
import com.norrono.common.dataprovider.TimeObj;
import com.norrono.common.dataprovider.TrendDataRun;
import com.norrono.common.http.HttpDataParserShanghaiTrend;

import java.util.ArrayList;

/**
 * Serves as both the collector and the persister for run trends through the ICollectData contract,
 * and keeps no state between calls apart from the log tag.
 */
public class DBTrendDataRun extends DataItemSet implements ICollectData{

    private static final String DBG_TAG = "DBTrendDataRun";

    public DBTrendDataRun() {
    }

    /**
     * Looks up the trend_runs summary row for the period in timeObj and copies its columns into
     * obj's scalar data items. It then uses the row's id to load each chart table into obj's list
     * items. It returns DBError when no summary row exists, and UnknowFail for an unsupported time
     * tag.
     */
    private EStatusType getData(TimeObj timeObj, TrendDataRun obj) {
        SHDBHelper dbh = new SHDBHelper(GlobalInfo.getAppContext());
        SQLiteDatabase db = dbh.getReadableDatabase();
        String cmd = new String();
        String ymwd;

        // Builds the ten-digit ymwd key as year, month, week and day, with each part not used by
        // the tag set to 00. For a Week tag with week 5, the key is the four-digit year followed
        // by 00, 05 and 00.
        switch (timeObj.getTimeTag()) {
            case Year:
                ymwd = String.format("%04d%02d%02d%02d", timeObj.getYear(), 0, 0, 0);
                break;
            case Month:
                ymwd = String.format("%04d%02d%02d%02d", timeObj.getYear(), timeObj.getMonth(), 0, 0);
                break;
            case Week:
                ymwd = String.format("%04d%02d%02d%02d", timeObj.getYear(), 0, timeObj.getWeek(), 0);
                break;
            case Day:
                // Day keys carry month and day but always put 00 in the week slot, so a day row
                // never collides with a week row of the same year.
                ymwd = String.format("%04d%02d%02d%02d", timeObj.getYear(), timeObj.getMonth(), 0, timeObj.getDay());
                break;
            default:
                // Returning here skips opening any cursor, but the database opened above stays
                // open on this path.
                return EStatusType.UnknowFail;
        }

        boolean isTupleExist = false;
        // The key is bound as a parameter, so its digits are matched as text against the ymwd
        // column.
        cmd = "select * from trend_runs where ymwd=?";

        Cursor cursorTrendRuns = db.rawQuery(cmd, new String[]{ymwd});
        // Only the first matching row is read; any further rows with the same key are ignored.
        if(cursorTrendRuns.moveToNext()) {
            isTupleExist = true;

            // The summary row id is the foreign key (trend_id) that ties every chart table below
            // to this period.
            long trackID = cursorTrendRuns.getLong(cursorTrendRuns.getColumnIndex("id"));

            long runTime = cursorTrendRuns.getLong(cursorTrendRuns.getColumnIndex("run_time"));
            double distance = cursorTrendRuns.getDouble(cursorTrendRuns.getColumnIndex("distance"));
            float averagePace = cursorTrendRuns.getFloat(cursorTrendRuns.getColumnIndex("avg_pace"));
            int averageHR = cursorTrendRuns.getInt(cursorTrendRuns.getColumnIndex("avg_hr"));
            long carlorieBurn = cursorTrendRuns.getLong(cursorTrendRuns.getColumnIndex("calorie_burn"));
            float calorieInFat = cursorTrendRuns.getFloat(cursorTrendRuns.getColumnIndex("calorie_fat"));
            int strideRate = cursorTrendRuns.getInt(cursorTrendRuns.getColumnIndex("avg_stride_rate"));
            float averageStrideLengh = cursorTrendRuns.getFloat(cursorTrendRuns.getColumnIndex("avg_stride_lengh"));

            ((DIDistance) obj.getDataItem(TrendDataRun.TrendRunDataItemType.Distance)).setValue(distance);
            ((DICalorieBurn) obj.getDataItem(TrendDataRun.TrendRunDataItemType.CalorieBurn)).setValue(carlorieBurn);
            ((DICalorieInFat) obj.getDataItem(TrendDataRun.TrendRunDataItemType.CalorieInFat)).setValue(calorieInFat);
            ((DIAveragePace) obj.getDataItem(TrendDataRun.TrendRunDataItemType.AveragePace)).setValue(averagePace);
            ((DITimeCost) obj.getDataItem(TrendDataRun.TrendRunDataItemType.TimeCost)).setValue(runTime);
            ((DIAverageHR) obj.getDataItem(TrendDataRun.TrendRunDataItemType.AverageHR)).setValue(averageHR);
            ((DIStrideRate) obj.getDataItem(TrendDataRun.TrendRunDataItemType.AverageStrideRate)).setValue(strideRate);
            ((DIStrideLengh) obj.getDataItem(TrendDataRun.TrendRunDataItemType.AverageStrideLength)).setValue(averageStrideLengh);

            ((DIIntObj) obj.getDataItem(TrendDataRun.TrendRunDataItemType.Activity)).setValue(cursorTrendRuns.getInt(cursorTrendRuns.getColumnIndex("activity")));

            // The list comes from obj and rows are appended to it; nothing in this method empties
            // it first, so existing entries stay ahead of the loaded ones.
            ArrayList<CommDataLong> timeCostDataList = (ArrayList<CommDataLong>) ((DICommDataListLong)obj.getDataItem(TrendDataRun.TrendRunDataItemType.TimeCostDataList)).getValue();
            cmd = "select * from trend_run_run_time_tbs where trend_id=?";
            Cursor cursors = db.rawQuery(cmd, new String[]{Long.toString(trackID)});
            while (cursors.moveToNext()) {
                CommDataLong aDataLog = new CommDataLong();
                aDataLog.m_index = cursors.getInt(cursors.getColumnIndex("idx"));
                aDataLog.m_value = cursors.getLong(cursors.getColumnIndex("value"));
                timeCostDataList.add(aDataLog);
            }
            cursors.close();

            // Each chart table follows the same pattern: query by trend_id, build one entry per
            // row from its idx and value columns, append the entry, then close the cursor before
            // the next query reuses the variable.
            ArrayList<CommDataDouble> distanceDataList = (ArrayList<CommDataDouble>) ((DICommDataListDouble)obj.getDataItem(TrendDataRun.TrendRunDataItemType.DistanceDataList)).getValue();

            cmd = "select * from trend_run_distance_tbs where trend_id=?";
            cursors = db.rawQuery(cmd, new String[]{Long.toString(trackID)});
            while (cursors.moveToNext()) {
                CommDataDouble aDataDouble = new CommDataDouble();
                aDataDouble.m_index = cursors.getInt(cursors.getColumnIndex("idx"));
                aDataDouble.m_value = cursors.getDouble(cursors.getColumnIndex("value"));
                distanceDataList.add(aDataDouble);
            }
            cursors.close();

            ArrayList<CommDataLong> calorieBurnDataList = (ArrayList<CommDataLong>) ((DICommDataListLong)obj.getDataItem(TrendDataRun.TrendRunDataItemType.CalorieBurnDataList)).getValue();

            cmd = "select * from trend_run_calorie_burn_tbs where trend_id=?";
            cursors = db.rawQuery(cmd, new String[]{Long.toString(trackID)});
            while (cursors.moveToNext()) {
                CommDataLong aDataLog = new CommDataLong();
                aDataLog.m_index = cursors.getInt(cursors.getColumnIndex("idx"));
                aDataLog.m_value = cursors.getLong(cursors.getColumnIndex("value"));
                calorieBurnDataList.add(aDataLog);
            }
            cursors.close();

            ArrayList<CommDataFloat> calorieBurnInFatDataList = (ArrayList<CommDataFloat>) ((DICommDataListFloat)obj.getDataItem(TrendDataRun.TrendRunDataItemType.CalorieInFatDataList)).getValue();

            cmd = "select * from trend_run_calorie_fat_tbs where trend_id=?";
            cursors = db.rawQuery(cmd, new String[]{Long.toString(trackID)});
            while (cursors.moveToNext()) {
                CommDataFloat aDataLog = new CommDataFloat();
                aDataLog.m_index = cursors.getInt(cursors.getColumnIndex("idx"));
                aDataLog.m_value = cursors.getFloat(cursors.getColumnIndex("value"));
                calorieBurnInFatDataList.add(aDataLog);
            }
            cursors.close();

            ArrayList<CommDataFloat> averagePaceDataList = (ArrayList<CommDataFloat>) ((DICommDataListFloat)obj.getDataItem(TrendDataRun.TrendRunDataItemType.AveragePaceDataList)).getValue();

            cmd = "select * from trend_run_avg_pace_tbs where trend_id=?";
            cursors = db.rawQuery(cmd, new String[]{Long.toString(trackID)});
            while (cursors.moveToNext()) {
                CommDataFloat aDataLog = new CommDataFloat();
                aDataLog.m_index = cursors.getInt(cursors.getColumnIndex("idx"));
                aDataLog.m_value = cursors.getFloat(cursors.getColumnIndex("value"));
                averagePaceDataList.add(aDataLog);
            }
            cursors.close();


            ArrayList<CommDataFloat> averageStrideLengthDataList = (ArrayList<CommDataFloat>) ((DICommDataListFloat)obj.getDataItem(TrendDataRun.TrendRunDataItemType.AverageStrideLengthDataList)).getValue();

            cmd = "select * from trend_run_avg_stride_lengh_tbs where trend_id=?";
            cursors = db.rawQuery(cmd, new String[]{Long.toString(trackID)});
            while (cursors.moveToNext()) {
                CommDataFloat aDataLog = new CommDataFloat();
                aDataLog.m_index = cursors.getInt(cursors.getColumnIndex("idx"));
                aDataLog.m_value = cursors.getFloat(cursors.getColumnIndex("value"));
                averageStrideLengthDataList.add(aDataLog);
            }
            cursors.close();


            // Heart-rate and stride-rate values are read as int, matching the CommDataInt lists
            // that hold them.
            ArrayList<CommDataInt> averageHrDataList = (ArrayList<CommDataInt>) ((DICommDataListInt)obj.getDataItem(TrendDataRun.TrendRunDataItemType.AverageHRDataList)).getValue();

            cmd = "select * from trend_run_avg_hr_tbs where trend_id=?";
            cursors = db.rawQuery(cmd, new String[]{Long.toString(trackID)});
            while (cursors.moveToNext()) {
                CommDataInt aDataLog = new CommDataInt();
                aDataLog.m_index = cursors.getInt(cursors.getColumnIndex("idx"));
                aDataLog.m_value = cursors.getInt(cursors.getColumnIndex("value"));
                averageHrDataList.add(aDataLog);
            }
            cursors.close();

            ArrayList<CommDataInt> averageStrideRateDataList = (ArrayList<CommDataInt>) ((DICommDataListInt)obj.getDataItem(TrendDataRun.TrendRunDataItemType.AverageStrideRateDataList)).getValue();

            cmd = "select * from trend_run_stride_rate_tbs where trend_id=?";
            cursors = db.rawQuery(cmd, new String[]{Long.toString(trackID)});
            while (cursors.moveToNext()) {
                CommDataInt aDataLog = new CommDataInt();
                aDataLog.m_index = cursors.getInt(cursors.getColumnIndex("idx"));
                aDataLog.m_value = cursors.getInt(cursors.getColumnIndex("value"));
                averageStrideRateDataList.add(aDataLog);
            }
            cursors.close();
        }
        // The summary cursor and the database are closed on both the found and not-found paths
        // before the status is chosen.
        cursorTrendRuns.close();
        db.close();

        // A missing summary row is reported as DBError, not EmptyData, so callers cannot tell it
        // apart from a read failure by status alone.
        if(!isTupleExist) {
            return EStatusType.DBError;
        }

        return EStatusType.Success;
    }

    /**
     * Picks the data source for a TimeObj period (obj) and a TrendDataRun target (data). It
     * returns Success or a local-read status when cached, ActRequestData when an HTTP request was
     * started, CommServiceError when no service exists, and EmptyData otherwise.
     */
    @Override
    public EStatusType collectData(Object obj, Object data) {
        EStatusType status = EStatusType.Success;

        // m_isForceSkipLocal bypasses the cache check entirely. m_isforce is also passed to
        // SHCache.isCached, so a forced request can change whether the cache counts as current.
        if(!((TrendDataRun) data).m_isForceSkipLocal && SHCache.isCached(SHCache.CacheType.CacheType_TrendRun, obj, data, ((TrendDataRun) data).m_isforce)) {
            // Get local data when cache is updated.
            status = getData((TimeObj)obj, (TrendDataRun) data);

        } else if(((TrendDataRun) data).m_isforce){
            // The fetch is only started here; the returned status tells the caller the data is not
            // yet filled in.
            if(GlobalInfo.isCommonService()) {
                GlobalInfo.getCommonService().HttpGetShanghaiTrend((TimeObj) obj);
                status = EStatusType.ActRequestData;
            } else {
                status = EStatusType.CommServiceError;
            }
        } else {
            // Reached when the cache is not current and no force flag is set, so nothing is loaded
            // or requested.
            status = EStatusType.EmptyData;
        }

        return status;

    }

    /**
     * Replaces the trend_runs summary row for the parsed period and returns its new row id through
     * id[0], a one-element array used as an out parameter. It returns DBError if the insert fails.
     */
    private EStatusType updateData_TrendRuns(HttpDataParserShanghaiTrend dataParser, HttpDataParserShanghaiTrend.HttpDPShStatisticRunObj dataInfo, SQLiteDatabase db, Long[] id) {
        ContentValues values = new ContentValues();
        Long ymwd;
        int year, month, week, day;
        EStatusType status = EStatusType.Success;
        // A section missing from the parser contributes 0, which matches the zeroed unused slots
        // in the keys that getData builds.
        year = (dataParser.m_StatisticYear == null) ? 0 : dataParser.m_StatisticYear.m_year;
        month = (dataParser.m_StatisticMonth == null) ? 0 : dataParser.m_StatisticMonth.m_month;
        week = (dataParser.m_StatisticWeek == null) ? 0 : dataParser.m_StatisticWeek.m_week;
        day = (dataParser.m_StatisticDay == null) ? 0 : dataParser.m_StatisticDay.m_day;

        // The key for the delete and insert comes from DBCommUtility, so it must produce the same
        // form that getData formats for reads to find the row.
        ymwd = DBCommUtility.DBUlToYyyymmdd(year, month, week, day);

        values.put("ymwd", ymwd);
        values.put("run_time", dataInfo.m_trendObj.m_timeCost);
        values.put("distance", dataInfo.m_trendObj.m_distance);
        values.put("avg_pace", dataInfo.m_trendObj.m_averagePace);
        values.put("avg_stride_rate", dataInfo.m_trendObj.m_averageStrideRate);
        values.put("avg_hr", dataInfo.m_trendObj.m_averageHR);
        values.put("calorie_burn", dataInfo.m_trendObj.m_calorie);
        values.put("calorie_fat", dataInfo.m_trendObj.m_calorieInFat);
        values.put("avg_stride_lengh", dataInfo.m_trendObj.m_averageStrideLength);
        values.put("activity", dataInfo.m_trendObj.m_activity);
        // Deleting before inserting keeps at most one summary row per ymwd key, so getData's
        // single-row read sees the latest data.
        db.delete("trend_runs", "ymwd=?", new String[]{Long.toString(ymwd)});
        // SQLiteDatabase.insert returns the new row id, or -1 on error; the chart tables depend on
        // this id.
        id[0] = db.insert("trend_runs", null, values);

        if(id[0] == -1) {
            status = EStatusType.DBError;
            BtLog.logD(DBG_TAG, "ret["+id[0]+"] - trend_runs");
        }
        return status;
    }

    /**
     * Persists a parsed HTTP trend response (data); obj is not used. The summary row is written
     * first because every chart table needs its id. Any failed step returns DBError at once, and
     * the finally block still closes the database.
     */
    @Override
    public EStatusType updateData(Object obj, Object data) {
        HttpDataParserShanghaiTrend dataParser = (HttpDataParserShanghaiTrend)data;
        HttpDataParserShanghaiTrend.HttpDPShStatisticTrendBase dataInfo = dataParser.m_trendInfo;
        HttpDataParserShanghaiTrend.HttpDPShStatisticRunObj dataObj = dataInfo.m_runObj;

        SHDBHelper dbh = new SHDBHelper(GlobalInfo.getAppContext());
        SQLiteDatabase db = dbh.getWritableDatabase();
        int year, month, week, day;

        try {
            EStatusType status;
            // Starts at 0 and is overwritten by updateData_TrendRuns before any chart table uses
            // it.
            Long id[]={0L};

            status = updateData_TrendRuns(dataParser, dataObj, db, id);
            if(status != EStatusType.Success)
                return EStatusType.DBError;

            DBTrendDataUtility dataUtility = new DBTrendDataUtility();

            // Each chart call writes one metric list under trend_id id[0] into the table that
            // getData reads the same metric from; table names must match on both sides.
            status = dataUtility.updateChartTableDataLong("trend_run_run_time_tbs", id[0], dataObj.m_trendObj.m_timeCostDataList, db);
            if(status != EStatusType.Success)
                return EStatusType.DBError;

            status = dataUtility.updateChartTableDataDouble("trend_run_distance_tbs", id[0], dataObj.m_trendObj.m_distanceDataList, db);
            if(status != EStatusType.Success)
                return EStatusType.DBError;

            status = dataUtility.updateChartTableDataFloat("trend_run_avg_pace_tbs", id[0], dataObj.m_trendObj.m_averagePaceDataList, db);
            if(status != EStatusType.Success)
                return EStatusType.DBError;

            status = dataUtility.updateChartTableDataInteger("trend_run_stride_rate_tbs", id[0], dataObj.m_trendObj.m_averageStrideRateDataList, db);
            if(status != EStatusType.Success)
                return EStatusType.DBError;

            status = dataUtility.updateChartTableDataFloat("trend_run_avg_stride_lengh_tbs", id[0], dataObj.m_trendObj.m_averageStrideLengthDataList, db);
            if(status != EStatusType.Success)
                return EStatusType.DBError;

            status = dataUtility.updateChartTableDataInteger("trend_run_avg_hr_tbs", id[0], dataObj.m_trendObj.m_averageHRDataList, db);
            if(status != EStatusType.Success)
                return EStatusType.DBError;

            status = dataUtility.updateChartTableDataLong("trend_run_calorie_burn_tbs", id[0], dataObj.m_trendObj.m_calorieDataList, db);
            if(status != EStatusType.Success)
                return EStatusType.DBError;

            status = dataUtility.updateChartTableDataFloat("trend_run_calorie_fat_tbs", id[0], dataObj.m_trendObj.m_calorieInFatDataList, db);
            if(status != EStatusType.Success)
                return EStatusType.DBError;

            // The period parts are recomputed with the same null-to-0 rule as in
            // updateData_TrendRuns so the cache record names the same period as the stored row.
            year = (dataParser.m_StatisticYear == null) ? 0 : dataParser.m_StatisticYear.m_year;
            month = (dataParser.m_StatisticMonth == null) ? 0 : dataParser.m_StatisticMonth.m_month;
            week = (dataParser.m_StatisticWeek == null) ? 0 : dataParser.m_StatisticWeek.m_week;
            day = (dataParser.m_StatisticDay == null) ? 0 : dataParser.m_StatisticDay.m_day;
            TimeObj.TimeTag timeTag = TimeObj.TimeTag.Day;

            // The tag is derived from which parts are zero. Month and week both 0 means Year. Week
            // and day both 0 means Month. Only day 0 means Week. Anything else means Day.
            if (month == 0 && week == 0) {
                // For example, year Y with month 0, week 0 and day 0 gives Year. Month 3, week 0
                // and day 0 gives Month. Month 0, week 5 and day 0 gives Week. Month 3, week 0 and
                // day 12 gives Day.
                timeTag = TimeObj.TimeTag.Year;
            } else if (week == 0 && day == 0) {
                timeTag = TimeObj.TimeTag.Month;
            } else if (day == 0) {
                timeTag = TimeObj.TimeTag.Week;
            } else {
                timeTag = TimeObj.TimeTag.Day;
            }

            // This is the TimeObj that later collectData calls will pass to SHCache.isCached for
            // this period.
            TimeObj tObj = new TimeObj(timeTag, year, month, week, day);
            DBCache dbc = new DBCache();
            // The cache record is written only after the summary row and all eight chart tables
            // have succeeded; an early DBError return skips it.
            dbc.insertCacheRecord(SHCache.CacheType.CacheType_TrendRun, tObj, null, true);
        } finally {
            // Closes the writable database on every path, including the early DBError returns
            // inside the try block.
            db.close();
        }
        return EStatusType.Success;
    }
}
