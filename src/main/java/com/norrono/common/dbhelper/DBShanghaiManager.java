/*
 * Deletes fitness records, with the rows that depend on them, from the app's SQLite database, and
 * reports whether given tracks, goals or monthly statistics exist. A caller passes a DBDelRecID
 * and a key to deleteRec, which builds the matching inner action object and forwards the key, an
 * optional open database and the isDelUpLink flag. Each action deletes child rows before the
 * parent row. Month deletions also recurse into the tracks and goals linked to that month.
 * Overloads without a database parameter open a writable connection through SHDBHelper and close
 * it when done. Overloads that take a database leave opening, closing and any transaction to the
 * caller.
 */
package com.norrono.common.dbhelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrono.common.common.GlobalInfo;

import java.io.File;

/**
 * Holds no fields, so each call works only on its arguments and on the database it opens or is
 * given. The inner action classes are non-static, so they need an enclosing instance, which
 * deleteRec supplies when it creates them.
 */
public class DBShanghaiManager
{
    /**
     * Selects which record family deleteRec removes. As the forwarded parameter names and
     * where-clauses show, the key is a ymwd value for month and trend entries, a track id for
     * track entries and a goal id for goal entries.
     */
    public enum DBDelRecID
    {
        /**
         * Neither deleteRec switch has a case for this value, so passing it deletes nothing and
         * returns false.
         */
        DBDelRecID_Non,

        //Statistics
        //Run
        DBDelRecID_StatisticRunMonths,
        DBDelRecID_RunTracks,
        DBDelRecID_GoalRuns,

        //Bike
        DBDelRecID_StatisticBikeMonths,
        DBDelRecID_BikeTracks,
        DBDelRecID_GoalBikes,

        //Multi track
        DBDelRecID_StatisticMultiMonths,
        DBDelRecID_MultiTracks,


        //Trend
        DBDelRecID_TrendRuns,
        DBDelRecID_TrendBikes,
        DBDelRecID_TrendMulti,
        /**
         * This value also has no case in either switch, so it leaves the database untouched and
         * deleteRec returns false.
         */
        DBDelRecID_TrendTotal
    }



    /**
     * Passes isDelUpLink as true, so deleting a track also removes its row in the month link
     * table.
     */
    public boolean deleteRec(DBDelRecID delRecId, long key)
    {
        return deleteRec(delRecId, key, true);
    }
    /**
     * Each branch builds a new action object and calls its connection-opening overload, so each
     * call opens and closes its own database. Every handled branch yields true because the action
     * methods return true unconditionally; an id without a case keeps ret false. A key that
     * matches nothing is not an error: the deletes simply affect no rows. Exceptions from SQLite
     * are not caught here.
     */
    public boolean deleteRec(DBDelRecID delRecId, long key, boolean isDelUpLink)
    {
        boolean ret = false;
        switch(delRecId)
        {
            case DBDelRecID_StatisticRunMonths:
                ret = new StatisticRunDelAction().deleteRecStatisticRunMonths(key, isDelUpLink);
                break;
            case DBDelRecID_RunTracks:
                ret = new StatisticRunDelAction().deleteRecRunTracks(key, isDelUpLink);

                break;
            case DBDelRecID_GoalRuns:
                ret = new StatisticRunDelAction().deleteRecGoalRuns(key, isDelUpLink);
                break;
            case DBDelRecID_StatisticBikeMonths:
                ret = new StatisticBikeDelAction().deleteRecStatisticBikeMonths(key, isDelUpLink);

                break;
            case DBDelRecID_BikeTracks:
                ret = new StatisticBikeDelAction().deleteRecBikeTracks(key, isDelUpLink);
                break;
            case DBDelRecID_GoalBikes:
                ret = new StatisticBikeDelAction().deleteRecGoalBikes(key, isDelUpLink);
                break;
            case DBDelRecID_StatisticMultiMonths:
                ret = new StatisticMultiDelAction().deleteRecStatisticMultiMonths(key, isDelUpLink);
                break;
            case DBDelRecID_MultiTracks:
                ret = new StatisticMultiDelAction().deleteRecMultiTracks(key, isDelUpLink);
                break;

            case DBDelRecID_TrendRuns:
                ret = new TrendRunDelAction().deleteRecTrendRuns(key, isDelUpLink);
                break;
            case DBDelRecID_TrendBikes:
                ret = new TrendBikeDelAction().deleteRecTrendBikes(key, isDelUpLink);
                break;
            case DBDelRecID_TrendMulti:
                ret = new TrendMultiDelAction().deleteRecTrendMulti(key, isDelUpLink);
                break;
        }

        return ret;
    }
    /**
     * Works like the three-argument form but runs on the caller's open database, with isDelUpLink
     * true.
     */
    public boolean deleteRec(DBDelRecID delRecId, long key, SQLiteDatabase db)
    {
        return deleteRec(delRecId, key, db, true);
    }
    /**
     * Mirrors the connection-opening switch but hands db through. Several deletions can therefore
     * share one connection, and they run inside any transaction the caller has begun. This method
     * never closes db.
     */
    public boolean deleteRec(DBDelRecID delRecId, long key, SQLiteDatabase db, boolean isDelUpLink)
    {
        boolean ret = false;
        switch(delRecId)
        {
            case DBDelRecID_StatisticRunMonths:
                ret = new StatisticRunDelAction().deleteRecStatisticRunMonths(key, db, isDelUpLink);
                break;
            case DBDelRecID_RunTracks:
                ret = new StatisticRunDelAction().deleteRecRunTracks(key, db, isDelUpLink);
                break;
            case DBDelRecID_GoalRuns:
                ret = new StatisticRunDelAction().deleteRecGoalRuns(key, db, isDelUpLink);
                break;
            case DBDelRecID_StatisticBikeMonths:
                ret = new StatisticBikeDelAction().deleteRecStatisticBikeMonths(key, db, isDelUpLink);
                break;
            case DBDelRecID_BikeTracks:
                ret = new StatisticBikeDelAction().deleteRecBikeTracks(key, db, isDelUpLink);
                break;
            case DBDelRecID_GoalBikes:
                ret = new StatisticBikeDelAction().deleteRecGoalBikes(key, db, isDelUpLink);
                break;
            case DBDelRecID_StatisticMultiMonths:
                ret = new StatisticMultiDelAction().deleteRecStatisticMultiMonths(key, db, isDelUpLink);
                break;
            case DBDelRecID_MultiTracks:
                ret = new StatisticMultiDelAction().deleteRecMultiTracks(key, db, isDelUpLink);
                break;

            case DBDelRecID_TrendRuns:
                ret = new TrendRunDelAction().deleteRecTrendRuns(key, db, isDelUpLink);
                break;
            case DBDelRecID_TrendBikes:
                ret = new TrendBikeDelAction().deleteRecTrendBikes(key, db, isDelUpLink);
                break;
            case DBDelRecID_TrendMulti:
                ret = new TrendMultiDelAction().deleteRecTrendMulti(key, db, isDelUpLink);
                break;
        }

        return ret;
    }

    /**
     * Returns true when at least one row of tableName has track_id equal to id; only the first
     * cursor step is checked. tableName is joined into the SQL text, so it must be a literal table
     * name like the three the public wrappers pass. The id travels as a bound argument. The cursor
     * is closed before returning, and db stays open.
     */
    private boolean isTrackRecExist(long id, String tableName, SQLiteDatabase db)
    {
        boolean isTrackExist = false;
        String sqlCmdStr = null;
        sqlCmdStr = "select id from " + tableName + " where track_id=?";
        Cursor cursors = null;
        cursors = db.rawQuery(sqlCmdStr, new String[]{Long.toString(id)});
        if (cursors.moveToNext() == true)
        {
            isTrackExist =true;
        }
        cursors.close();
        return isTrackExist;
    }

    /**
     * Checks run_tracks for the track id; the bike and multi variants below differ only in the
     * table name.
     */
    public boolean isTrackRunExist(long id, SQLiteDatabase db)
    {
        boolean ret = false;
        ret = isTrackRecExist(id, "run_tracks", db);
        return ret;
    }
    public boolean isTrackBikeExist(long id, SQLiteDatabase db)
    {
        boolean ret = false;
        ret = isTrackRecExist(id, "bike_tracks", db);
        return ret;
    }
    public boolean isTrackMultiExist(long id, SQLiteDatabase db)
    {
        boolean ret = false;
        ret = isTrackRecExist(id, "multi_tracks", db);
        return ret;
    }

    /**
     * Matches goal_runs on its goal_id column, not its id column; one matching row is enough to
     * return true.
     */
    public boolean isGoalRunExist(long id, SQLiteDatabase db)
    {
        boolean ret = false;
        String sqlCmdStr = "select id from goal_runs where goal_id=?";
        Cursor cursors = db.rawQuery(sqlCmdStr, new String[]{Long.toString(id)});
        if (cursors.moveToNext() == true)
        {
            ret = true;
        }
        cursors.close();
        return ret;
    }
    public boolean isGoalBikeExist(long id, SQLiteDatabase db)
    {
        boolean ret = false;
        String sqlCmdStr = "select id from goal_bikes where goal_id=?";
        Cursor cursors = db.rawQuery(sqlCmdStr, new String[]{Long.toString(id)});
        if (cursors.moveToNext() == true)
        {
            ret = true;
        }
        cursors.close();
        return ret;
    }

    /**
     * Matches the id against the ymwd column, so callers pass the same key deleteRec takes for
     * DBDelRecID_StatisticRunMonths, not the month row's id.
     */
    public boolean isStatisticRunMonthExist(long id, SQLiteDatabase db)
    {
        boolean ret = false;
        String sqlCmdStr = "select id from statistic_run_months where ymwd=?";
        Cursor cursors = db.rawQuery(sqlCmdStr, new String[]{Long.toString(id)});
        if (cursors.moveToNext() == true)
        {
            ret = true;
        }
        cursors.close();
        return ret;
    }

    /**
     * Uses the same ymwd match as the run check, against statistic_bike_months.
     */
    public boolean isStatisticBikeMonthExist(long id, SQLiteDatabase db)
    {
        boolean ret = false;
        String sqlCmdStr = "select id from statistic_bike_months where ymwd=?";
        Cursor cursors = db.rawQuery(sqlCmdStr, new String[]{Long.toString(id)});
        if (cursors.moveToNext() == true)
        {
            ret = true;
        }
        cursors.close();
        return ret;
    }

    /**
     * Uses the same ymwd match, against statistic_multi_months.
     */
    public boolean isStatisticMultiMonthExist(long id, SQLiteDatabase db)
    {
        boolean ret = false;
        String sqlCmdStr = "select id from statistic_multi_months where ymwd=?";
        Cursor cursors = db.rawQuery(sqlCmdStr, new String[]{Long.toString(id)});
        if (cursors.moveToNext() == true)
        {
            ret = true;
        }
        cursors.close();
        return ret;
    }

    /**
     * Gives the size in bytes of the file at db.getPath(), as reported by File.length, which
     * returns 0 when no file exists at that path.
     */
    public long getDatabaseSize(SQLiteDatabase db)
    {
        File dbFile = new File(db.getPath());
        return dbFile.length();
    }
    /**
     * Opens a readable connection only to learn the file path, then closes it after measuring.
     */
    public long getDatabaseSize() //Byte
    {
        SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        long size = getDatabaseSize(db);
        db.close();
        return size;
    }

    /**---------------------------------------------------------------------*
     *Statistic Run Operation
     ---------------------------------------------------------------------**/
    public class StatisticRunDelAction
    {
        /**
         * Opens a writable connection, runs the full month cascade on it and closes it. The result
         * passed back is the cascade's, which is always true.
         */
        public boolean deleteRecStatisticRunMonths(long ymwd, boolean isDelUpLink)
        {
            boolean ret = false;
            SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ret = deleteRecStatisticRunMonths(ymwd, db, isDelUpLink);
            db.close();
            return ret;
        }
        /**
         * Reads the month's row id first because the track and goal link tables are keyed by
         * month_id, not ymwd; once the month row is deleted, that id can no longer be found. Only
         * the first row with this ymwd drives the cascade, but the final delete removes every row
         * with that ymwd. Example: key 42 finds month id 7, so the tracks and goals linked to 7
         * are deleted, then their link rows, then the month row. isDelUpLink is not read here.
         */
        public boolean deleteRecStatisticRunMonths(long ymwd, SQLiteDatabase db, boolean isDelUpLink)
        {
            String sqlCmdStr;

            sqlCmdStr = "select id from statistic_run_months where ymwd=?";
            Cursor cursors = db.rawQuery(sqlCmdStr, new String[]{Long.toString(ymwd)});
            if(cursors.moveToNext()== true)
            {
                long monthID = cursors.getLong(cursors.getColumnIndex("id"));
                deleteRecStatisticRunMonthsTracks(monthID, db);
                deleteRecStatisticRunMonthsGoals(monthID, db);
            }
            cursors.close();

            // Runs even when no month row was found, in which case it removes nothing; the method
            // still returns true.
            db.delete("statistic_run_months", "ymwd=?", new String[]{Long.toString(ymwd)});

            return true;
        }

        /**
         * Deletes each track linked to the month, then drops all remaining link rows for the month
         * in a single statement.
         */
        private boolean deleteRecStatisticRunMonthsTracks(long monthID, SQLiteDatabase db)
        {

            String sqlCmdStr = "select track_id from statistic_run_months_tracks where month_id=?";
            Cursor cursors = db.rawQuery(sqlCmdStr, new String[]{Long.toString(monthID)});
            while(cursors.moveToNext()== true)
            {
                long trackID = cursors.getLong(cursors.getColumnIndex("track_id"));
                // Passing true also removes this track's row in statistic_run_months_tracks by
                // track_id, before the month-wide delete below.
                deleteRecRunTracks(trackID, db, true);
            }
            cursors.close();

            db.delete("statistic_run_months_tracks", "month_id=?", new String[]{Long.toString(monthID)});
            return true;
        }

        /**
         * Removes one track's link rows across all months, matched by track_id; used when a track
         * is deleted with isDelUpLink true.
         */
        private boolean deleteRecStatisticRunMonthsTracks2(long trackID, SQLiteDatabase db)
        {
            db.delete("statistic_run_months_tracks", "track_id=?", new String[]{Long.toString(trackID)});
            return true;
        }

        /**
         * Deletes one track on a connection it opens and closes itself; always returns true.
         */
        public boolean deleteRecRunTracks(long trackID, boolean isDelUpLink)
        {
            SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            deleteRecRunTracks(trackID, db, isDelUpLink);
            db.close();
            return true;
        }
        /**
         * Deletes a track's laps and comments before the track row, then its cache rows. With
         * isDelUpLink true, the track's rows in statistic_run_months_tracks are removed as well.
         * With false, those link rows stay.
         */
        public boolean deleteRecRunTracks(long trackID, SQLiteDatabase db, boolean isDelUpLink)
        {
            deleteRecRunTrackLapTables(trackID, db);
            deleteRecRunTrackComments(trackID, db);
            if(isDelUpLink == true)
            {
                deleteRecStatisticRunMonthsTracks2(trackID, db);
            }
            db.delete("run_tracks", "track_id=?", new String[]{Long.toString(trackID)});

            //Cache
            String selectCondition = "key=? and item_type=?";
            // Cache rows are matched on the track id as key together with the literal item type 5;
            // the bike track deletion uses 6.
            String[] selectArgs = new String[]{Long.toString(trackID), Integer.toString(5) };
            String sqlCmdStr = "select * from cache_table where " + selectCondition;
            Cursor dbCursor = db.rawQuery(sqlCmdStr, selectArgs);
            // The cursor serves only as a presence check. The delete then uses the same condition
            // and arguments, so every matching cache row is removed, not just the first.
            if (dbCursor.moveToNext() == true)
            {
                db.delete("cache_table", selectCondition, selectArgs);
            }
            dbCursor.close();
            return true;
        }

        private boolean deleteRecRunTrackLapTables(long trackID, SQLiteDatabase db)
        {
            db.delete("run_track_lap_tables", "track_id=?", new String[]{Long.toString(trackID)});
            return true;
        }
        private boolean deleteRecRunTrackComments(long trackID, SQLiteDatabase db)
        {
            db.delete("run_track_comments", "track_id=?", new String[]{Long.toString(trackID)});
            return true;
        }
        /**
         * Deletes each goal linked to the month through deleteRecGoalRuns, which removes that
         * goal's link rows by goal_id. The month_id delete afterwards clears any link rows that
         * remain.
         */
        private boolean deleteRecStatisticRunMonthsGoals(long monthID, SQLiteDatabase db)
        {
            String sqlCmdStr = "select goal_id from statistic_run_months_goals where month_id=?";
            Cursor cursors = db.rawQuery(sqlCmdStr, new String[]{Long.toString(monthID)});
            while(cursors.moveToNext()== true)
            {
                long goalID = cursors.getLong(cursors.getColumnIndex("goal_id"));
                deleteRecGoalRuns(goalID, db, true);
            }
            cursors.close();

            db.delete("statistic_run_months_goals", "month_id=?", new String[]{Long.toString(monthID)});
            return true;
        }

        /**
         * Removes one goal's link rows across all months, matched by goal_id.
         */
        private boolean deleteRecStatisticRunMonthsGoals2(long goalD, SQLiteDatabase db)
        {
            db.delete("statistic_run_months_goals", "goal_id=?", new String[]{Long.toString(goalD)});
            return true;
        }

        /**
         * Deletes one goal on a connection it opens and closes itself; always returns true.
         */
        public boolean deleteRecGoalRuns(long goalID, boolean isDelUpLink)
        {
            SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            deleteRecGoalRuns(goalID, db, isDelUpLink);
            db.close();
            return true;
        }
        /**
         * Clears goal_run_tracks and the month link rows before deleting the goal row. isDelUpLink
         * is not read, so the month link rows are removed whatever value the caller passes.
         */
        public boolean deleteRecGoalRuns(long goalID, SQLiteDatabase db, boolean isDelUpLink)
        {
            deleteRecGoalRunTracks(goalID, db);
            deleteRecStatisticRunMonthsGoals2(goalID, db);
            db.delete("goal_runs", "goal_id=?", new String[]{Long.toString(goalID)});
            return true;
        }

        private boolean deleteRecGoalRunTracks(long goalID, SQLiteDatabase db)
        {
            db.delete("goal_run_tracks", "goal_id=?", new String[]{Long.toString(goalID)});
            return true;
        }
    }

    /**---------------------------------------------------------------------*
     *Statistic Bike Operation
     ---------------------------------------------------------------------**/
    public class StatisticBikeDelAction
    {
        /**
         * Opens a writable connection, runs the bike month cascade and closes the connection,
         * passing back the cascade's true.
         */
        public boolean deleteRecStatisticBikeMonths(long ymwd, boolean isDelUpLink)
        {
            boolean ret = false;
            SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ret = deleteRecStatisticBikeMonths(ymwd, db, isDelUpLink);
            db.close();
            return ret;
        }
        /**
         * Selects the whole month row rather than only id, because it also needs four column
         * values. These are ids that key rows in the bike average speed, heart-rate, power and
         * altitude-gain tables. Tracks and goals are cleared first. The cursor stays on the month
         * row throughout, so those four ids can still be read afterwards. The month row is deleted
         * last, matched by ymwd, even when no row was found.
         */
        public boolean deleteRecStatisticBikeMonths(long ymwd, SQLiteDatabase db, boolean isDelUpLink)
        {
            Cursor cursors = null;
            String sqlCmdStr = null;



            sqlCmdStr = "select * from statistic_bike_months where ymwd=?";
            cursors = db.rawQuery(sqlCmdStr, new String[]{Long.toString(ymwd)});
            if (cursors.moveToNext() == true)
            {
                long monthID = cursors.getLong(cursors.getColumnIndex("id"));
                long averageSpeedTableId, averageHRTableId,
                        averagePowerTableId, altitudeGainTableId;


                deleteRecStatisticBikeMonthsTracks(monthID, db);
                deleteRecStatisticBikeMonthsGoals(monthID, db);

                // Each id read from the month row selects the rows to delete in the matching bike
                // average table.
                averageSpeedTableId   = cursors.getLong(cursors.getColumnIndex("avg_speed_tb_id"));
                deleteRecBikeAverageSpeedTables(averageSpeedTableId, db);

                averageHRTableId      = cursors.getLong(cursors.getColumnIndex("avg_hr_tb_id"));
                deleteRecBikeAverageHRTables(averageHRTableId, db);

                averagePowerTableId   = cursors.getLong(cursors.getColumnIndex("avg_power_tb_id"));
                deleteRecBikeAveragePowerTables(averagePowerTableId, db);

                // The month row supplies this id from alt_gain_tb_id, and the helper matches
                // bike_avg_alt_gain_tables on avg_alt_gain_tb_id.
                altitudeGainTableId   = cursors.getLong(cursors.getColumnIndex("alt_gain_tb_id"));
                deleteRecBikeAverageAltitudeGainTables(altitudeGainTableId, db);
            }
            cursors.close();

            db.delete("statistic_bike_months", "ymwd=?", new String[]{Long.toString(ymwd)});

            return true;
        }

        /**
         * Deletes each bike track linked to the month with link removal on, then drops all of the
         * month's remaining link rows.
         */
        private boolean deleteRecStatisticBikeMonthsTracks(long monthID, SQLiteDatabase db)
        {

            String sqlCmdStr = "select track_id from statistic_bike_months_tracks where month_id=?";
            Cursor cursors = db.rawQuery(sqlCmdStr, new String[]{Long.toString(monthID)});
            while(cursors.moveToNext()== true)
            {
                long trackID = cursors.getLong(cursors.getColumnIndex("track_id"));
                deleteRecBikeTracks(trackID, db, true);
            }
            cursors.close();

            db.delete("statistic_bike_months_tracks", "month_id=?", new String[]{Long.toString(monthID)});
            return true;
        }

        /**
         * Removes one bike track's month link rows, matched by track_id across all months.
         */
        private boolean deleteRecStatisticBikeMonthsTracks2(long trackID, SQLiteDatabase db)
        {
            db.delete("statistic_bike_months_tracks", "track_id=?", new String[]{Long.toString(trackID)});
            return true;
        }

        public boolean deleteRecBikeTracks(long trackID, boolean isDelUpLink)
        {
            SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if(isDelUpLink == true)
            {
                deleteRecBikeTracks(trackID, db, isDelUpLink);
            }
            db.close();
            return true;
        }
        /**
         * Deletes in the same order as the run track deletion: laps, comments, the optional month
         * link, the track row, then cache rows with key equal to the track id and item type 6.
         */
        public boolean deleteRecBikeTracks(long trackID, SQLiteDatabase db, boolean isDelUpLink)
        {
            deleteRecBikeTrackLapTables(trackID, db);
            deleteRecBikeTrackComments(trackID, db);
            if(isDelUpLink == true)
            {
                deleteRecStatisticBikeMonthsTracks2(trackID, db);
            }
            db.delete("bike_tracks", "track_id=?", new String[]{Long.toString(trackID)});

            //Cache
            String selectCondition = "key=? and item_type=?";
            String[] selectArgs = new String[]{Long.toString(trackID), Integer.toString(6) };
            String sqlCmdStr = "select * from cache_table where " + selectCondition;
            Cursor dbCursor = db.rawQuery(sqlCmdStr, selectArgs);
            if (dbCursor.moveToNext() == true)
            {
                db.delete("cache_table", selectCondition, selectArgs);
            }
            dbCursor.close();
            return true;
        }

        private boolean deleteRecBikeTrackLapTables(long trackID, SQLiteDatabase db)
        {
            db.delete("bike_track_lap_tables", "track_id=?", new String[]{Long.toString(trackID)});
            return true;
        }
        private boolean deleteRecBikeTrackComments(long trackID, SQLiteDatabase db)
        {
            db.delete("bike_track_comments", "track_id=?", new String[]{Long.toString(trackID)});
            return true;
        }

        /**
         * Deletes each goal linked to the bike month, then clears the month's remaining goal link
         * rows by month_id.
         */
        private boolean deleteRecStatisticBikeMonthsGoals(long monthID, SQLiteDatabase db)
        {
            String sqlCmdStr = "select goal_id from statistic_bike_months_goals where month_id=?";
            Cursor cursors = db.rawQuery(sqlCmdStr, new String[]{Long.toString(monthID)});
            while(cursors.moveToNext()== true)
            {
                long goalID = cursors.getLong(cursors.getColumnIndex("goal_id"));
                deleteRecGoalBikes(goalID, db,true);
            }
            cursors.close();

            db.delete("statistic_bike_months_goals", "month_id=?", new String[]{Long.toString(monthID)});
            return true;
        }

        /**
         * Removes one bike goal's month link rows, matched by goal_id.
         */
        private boolean deleteRecStatisticBikeMonthsGoals2(long goalD, SQLiteDatabase db)
        {
            db.delete("statistic_bike_months_goals", "goal_id=?", new String[]{Long.toString(goalD)});
            return true;
        }

        /**
         * Deletes one bike goal on a connection it opens and closes itself; always returns true.
         */
        public boolean deleteRecGoalBikes(long goalID, boolean isDelUpLink)
        {
            SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            deleteRecGoalBikes(goalID,db, isDelUpLink);
            db.close();

            return true;
        }
        /**
         * Removes the goal's rows in goal_bike_tracks and its month link rows first. Those deletes
         * touch other tables, so the goal row is still there to be read. The full goal row then
         * supplies the ids of its four average tables, which are deleted, and the goal row goes
         * last. If no goal row exists, only the link deletes take effect. isDelUpLink is not read.
         */
        public boolean deleteRecGoalBikes(long goalID, SQLiteDatabase db, boolean isDelUpLink)
        {
            Cursor cursors = null;
            String sqlCmdStr = "";

            deleteRecGoalBikeTracks(goalID, db);
            deleteRecStatisticBikeMonthsGoals2(goalID, db);


            sqlCmdStr = "select * from goal_bikes where goal_id=?";
            cursors = db.rawQuery(sqlCmdStr, new String[]{Long.toString(goalID)});
            if (cursors.moveToNext() == true)
            {
                long averageSpeedTableId, averageHRTableId,
                        averagePowerTableId, altitudeGainTableId;


                averageSpeedTableId   = cursors.getLong(cursors.getColumnIndex("avg_speed_tb_id"));
                deleteRecBikeAverageSpeedTables(averageSpeedTableId, db);

                averageHRTableId      = cursors.getLong(cursors.getColumnIndex("avg_hr_tb_id"));
                deleteRecBikeAverageHRTables(averageHRTableId, db);

                averagePowerTableId   = cursors.getLong(cursors.getColumnIndex("avg_power_tb_id"));
                deleteRecBikeAveragePowerTables(averagePowerTableId, db);

                // The goal row stores this id under avg_alt_gain_tb_id, a different column name
                // from the month row's alt_gain_tb_id.
                altitudeGainTableId   = cursors.getLong(cursors.getColumnIndex("avg_alt_gain_tb_id"));
                deleteRecBikeAverageAltitudeGainTables(altitudeGainTableId, db);
            }
            cursors.close();

            db.delete("goal_bikes", "goal_id=?", new String[]{Long.toString(goalID)});
            return true;
        }

        private boolean deleteRecGoalBikeTracks(long goalID, SQLiteDatabase db)
        {
            db.delete("goal_bike_tracks", "goal_id=?", new String[]{Long.toString(goalID)});
            return true;
        }

        /**
         * Shared by month and goal deletion. Each caller passes an id read from its own row, and
         * every row carrying that id is removed.
         */
        private boolean deleteRecBikeAverageSpeedTables(long averageSpeedTablesID, SQLiteDatabase db)
        {
            db.delete("bike_avg_speed_tables", "avg_speed_tb_id=?", new String[]{Long.toString(averageSpeedTablesID)});
            return true;
        }
        private boolean deleteRecBikeAverageHRTables(long averageHRTablesID, SQLiteDatabase db)
        {
            db.delete("bike_avg_hr_tables", "avg_hr_tb_id=?", new String[]{Long.toString(averageHRTablesID)});
            return true;
        }
        private boolean deleteRecBikeAveragePowerTables(long averagePowerTablesID, SQLiteDatabase db)
        {
            db.delete("bike_avg_power_tables", "avg_power_tb_id=?", new String[]{Long.toString(averagePowerTablesID)});
            return true;
        }
        private boolean deleteRecBikeAverageAltitudeGainTables(long averageAltitudeGainTablesID, SQLiteDatabase db)
        {
            db.delete("bike_avg_alt_gain_tables", "avg_alt_gain_tb_id=?", new String[]{Long.toString(averageAltitudeGainTablesID)});
            return true;
        }
    }

    /**---------------------------------------------------------------------*
     *Statistic Multi Track Operation
     ---------------------------------------------------------------------**/
    public class StatisticMultiDelAction
    {
        /**
         * Opens a writable connection, runs the multi month cascade and closes the connection,
         * passing back the cascade's true.
         */
        public boolean deleteRecStatisticMultiMonths(long ymwd, boolean isDelUpLink)
        {
            boolean ret = false;
            SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ret = deleteRecStatisticMultiMonths(ymwd, db, isDelUpLink);
            db.close();
            return ret;
        }
        /**
         * Follows the run month cascade but follows only tracks: no goal or average tables are
         * touched here. The month id is read before the month row is deleted because the link
         * table is keyed by month_id.
         */
        public boolean deleteRecStatisticMultiMonths(long ymwd, SQLiteDatabase db, boolean isDelUpLink)
        {
            Cursor cursors = null;
            String sqlCmdStr = null;

            sqlCmdStr = "select * from statistic_multi_months where ymwd=?";
            cursors = db.rawQuery(sqlCmdStr, new String[]{Long.toString(ymwd)});
            if (cursors.moveToNext() == true)
            {
                long monthID = cursors.getLong(cursors.getColumnIndex("id"));
                deleteRecStatisticMultiMonthsTracks(monthID, db);
            }
            cursors.close();

            db.delete("statistic_multi_months", "ymwd=?", new String[]{Long.toString(ymwd)});

            return true;
        }

        /**
         * Deletes each multi track linked to the month with link removal on, then drops the
         * month's remaining link rows.
         */
        private boolean deleteRecStatisticMultiMonthsTracks(long monthID, SQLiteDatabase db)
        {

            String sqlCmdStr = "select track_id from statistic_multi_months_tracks where month_id=?";
            Cursor cursors = db.rawQuery(sqlCmdStr, new String[]{Long.toString(monthID)});
            while(cursors.moveToNext()== true)
            {
                long trackID = cursors.getLong(cursors.getColumnIndex("track_id"));
                deleteRecMultiTracks(trackID, db, true);
            }
            cursors.close();

            db.delete("statistic_multi_months_tracks", "month_id=?", new String[]{Long.toString(monthID)});
            return true;
        }

        /**
         * Removes one multi track's month link rows, matched by track_id.
         */
        private boolean deleteRecStatisticMultiMonthsTracks2(long trackID, SQLiteDatabase db)
        {
            db.delete("statistic_multi_months_tracks", "track_id=?", new String[]{Long.toString(trackID)});
            return true;
        }

        public boolean deleteRecMultiTracks(long trackID, boolean isDelUpLink)
        {
            SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if(isDelUpLink == true)
            {
                deleteRecMultiTracks(trackID, db, isDelUpLink);
            }
            db.close();
            return true;
        }
        /**
         * Only comments are removed as children here. Unlike run and bike tracks, no lap table or
         * cache row is deleted. With isDelUpLink true, the month link rows go too, and then the
         * track row is deleted.
         */
        public boolean deleteRecMultiTracks(long trackID, SQLiteDatabase db, boolean isDelUpLink)
        {
            deleteRecMultiTrackComments(trackID, db);
            if(isDelUpLink == true)
            {
                deleteRecStatisticMultiMonthsTracks2(trackID, db);
            }
            db.delete("multi_tracks", "track_id=?", new String[]{Long.toString(trackID)});
            return true;
        }
        private boolean deleteRecMultiTrackComments(long trackID, SQLiteDatabase db)
        {
            db.delete("multi_track_comments", "track_id=?", new String[]{Long.toString(trackID)});
            return true;
        }
    }

    /**---------------------------------------------------------------------*
     *Trend Run Operation
     ---------------------------------------------------------------------**/

    public class TrendRunDelAction
    {
        /**
         * Opens a writable connection, deletes the run trend for this ymwd and closes the
         * connection; always returns true.
         */
        public boolean deleteRecTrendRuns(long ymwd, boolean isDelUpLink)
        {
            boolean ret = false;
            SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ret = deleteRecTrendRuns(ymwd, db, isDelUpLink);
            db.close();
            return ret;
        }
        /**
         * Reads the trend row id, deletes the eight per-metric tables keyed by trend_id, then
         * removes the trend row by ymwd. The per-metric rows can only be found through the trend
         * id, so they must go before the trend row. Only the first trend row for the ymwd drives
         * the child deletes. isDelUpLink is not read.
         */
        public boolean deleteRecTrendRuns(long ymwd, SQLiteDatabase db, boolean isDelUpLink)
        {
            Cursor cursors = null;
            String sqlCmdStr = null;

            sqlCmdStr = "select id from trend_runs where ymwd=?";
            cursors = db.rawQuery(sqlCmdStr, new String[]{Long.toString(ymwd)});
            if (cursors.moveToNext() == true)
            {
                long trendID = cursors.getLong(cursors.getColumnIndex("id"));
                db.delete("trend_run_run_time_tbs", "trend_id=?", new String[]{Long.toString(trendID)});
                db.delete("trend_run_distance_tbs", "trend_id=?", new String[]{Long.toString(trendID)});
                db.delete("trend_run_avg_pace_tbs", "trend_id=?", new String[]{Long.toString(trendID)});
                db.delete("trend_run_stride_rate_tbs", "trend_id=?", new String[]{Long.toString(trendID)});
                db.delete("trend_run_avg_stride_lengh_tbs", "trend_id=?", new String[]{Long.toString(trendID)});
                db.delete("trend_run_avg_hr_tbs", "trend_id=?", new String[]{Long.toString(trendID)});
                db.delete("trend_run_calorie_burn_tbs", "trend_id=?", new String[]{Long.toString(trendID)});
                db.delete("trend_run_calorie_fat_tbs", "trend_id=?", new String[]{Long.toString(trendID)});
            }
            cursors.close();

            db.delete("trend_runs", "ymwd=?", new String[]{Long.toString(ymwd)});

            return true;
        }
    }

    /**---------------------------------------------------------------------*
     *Trend Bike Operation
     ---------------------------------------------------------------------**/

    public class TrendBikeDelAction
    {
        /**
         * Opens a writable connection, deletes the bike trend for this ymwd and closes the
         * connection; always returns true.
         */
        public boolean deleteRecTrendBikes(long ymwd, boolean isDelUpLink)
        {
            boolean ret = false;
            SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ret = deleteRecTrendBikes(ymwd, db, isDelUpLink);
            db.close();
            return ret;
        }
        /**
         * Follows the same pattern as the run trend, with ten per-metric tables keyed by trend_id
         * deleted before the trend_bikes row.
         */
        public boolean deleteRecTrendBikes(long ymwd, SQLiteDatabase db, boolean isDelUpLink)
        {
            Cursor cursors = null;
            String sqlCmdStr = null;

            sqlCmdStr = "select id from trend_bikes where ymwd=?";
            cursors = db.rawQuery(sqlCmdStr, new String[]{Long.toString(ymwd)});
            if (cursors.moveToNext() == true)
            {
                long trendID = cursors.getLong(cursors.getColumnIndex("id"));
                db.delete("trend_bike_ride_time_tbs", "trend_id=?", new String[]{Long.toString(trendID)});
                db.delete("trend_bike_distance_tbs", "trend_id=?", new String[]{Long.toString(trendID)});
                db.delete("trend_bike_avg_speed_tbs", "trend_id=?", new String[]{Long.toString(trendID)});
                db.delete("trend_bike_avg_cadence_tbs", "trend_id=?", new String[]{Long.toString(trendID)});
                db.delete("trend_bike_avg_hr_tbs", "trend_id=?", new String[]{Long.toString(trendID)});
                db.delete("trend_bike_calorie_burn_tbs", "trend_id=?", new String[]{Long.toString(trendID)});
                db.delete("trend_bike_calorie_fat_tbs", "trend_id=?", new String[]{Long.toString(trendID)});
                db.delete("trend_bike_uphill_distance_tbs", "trend_id=?", new String[]{Long.toString(trendID)});
                db.delete("trend_bike_altitude_tbs", "trend_id=?", new String[]{Long.toString(trendID)});
                db.delete("trend_bike_avg_power_tbs", "trend_id=?", new String[]{Long.toString(trendID)});

            }
            cursors.close();

            db.delete("trend_bikes", "ymwd=?", new String[]{Long.toString(ymwd)});

            return true;
        }
    }


    /**---------------------------------------------------------------------*
     *Trend Multi Operation
     ---------------------------------------------------------------------**/

    public class TrendMultiDelAction
    {
        /**
         * Opens a writable connection, deletes the multi trend for this ymwd and closes the
         * connection; always returns true.
         */
        public boolean deleteRecTrendMulti(long ymwd, boolean isDelUpLink)
        {
            boolean ret = false;
            SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ret = deleteRecTrendMulti(ymwd, db, isDelUpLink);
            db.close();
            return ret;
        }
        /**
         * Follows the same pattern with two per-metric tables, exercise time and distance, which
         * are removed before the trend_multi row.
         */
        public boolean deleteRecTrendMulti(long ymwd, SQLiteDatabase db, boolean isDelUpLink)
        {
            Cursor cursors = null;
            String sqlCmdStr = null;

            sqlCmdStr = "select id from trend_multi where ymwd=?";
            cursors = db.rawQuery(sqlCmdStr, new String[]{Long.toString(ymwd)});
            if (cursors.moveToNext() == true)
            {
                long trendID = cursors.getLong(cursors.getColumnIndex("id"));
                db.delete("trend_multi_exercise_time_tbs", "trend_id=?", new String[]{Long.toString(trendID)});
                db.delete("trend_multi_distance_tbs", "trend_id=?", new String[]{Long.toString(trendID)});
            }
            cursors.close();

            db.delete("trend_multi", "ymwd=?", new String[]{Long.toString(ymwd)});

            return true;
        }
    }

}
