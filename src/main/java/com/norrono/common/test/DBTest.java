/*
 * Dumps the rows of many SQLite tables in the app database to the debug log, one table at a time,
 * for inspection during development. The constructor fills a list with one dumper object per
 * table, and dump() walks that list in insertion order, calling each object's own dump(). Each
 * dumper writes a bracketed table-name line, opens its own readable database through a new
 * SHDBHelper built on the application context, and runs a select-all query on one table. It
 * formats every row into a pipe-separated line, logs it under one shared tag, then closes the
 * cursor and the database. Dumpers share no state except that tag and their position in the list.
 */
package com.norrono.common.test;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrono.common.common.BtLog;
import com.norrono.common.common.GlobalInfo;
import com.norrono.common.dbhelper.DBTables;
import com.norrono.common.dbhelper.SHDBHelper;

import java.util.ArrayList;

public class DBTest extends DBTables
{
    /**
     * Tag on every log line written here, including those from the nested dumpers, which read this
     * outer constant directly because they are inner classes.
     */
    private static final String DBG_TAG = "DBTest";

	/**
	 * Holds one dumper per table. Its order is the order in which tables appear in the log, not
	 * the order in which the classes are declared below. It stays null until the constructor runs,
	 * and every entry is added there.
	 */
	ArrayList<IDBTest> m_DBTableArray = null;

	/**
	 * Each "new XxxTest()" below builds an inner-class instance tied to this DBTest, which is what
	 * lets the dumpers reach DBG_TAG. The list groups run tables first, then bike, multi, the
	 * trend tables, the modify and preference tables, and finally the TrendEx tables. To log a
	 * table earlier or later, move its line; to stop dumping it, remove the line.
	 */
	public DBTest()
	{
		m_DBTableArray = new ArrayList<IDBTest>();
		
		m_DBTableArray.add(new CacheTableTest());
		m_DBTableArray.add(new StatisticRunMonthsTest());
		m_DBTableArray.add(new StatisticRunMonthsTracksTest());
		m_DBTableArray.add(new RunTracksTest());
		m_DBTableArray.add(new RunTrackLapTablesTest());
		m_DBTableArray.add(new RunShoesTest());
		m_DBTableArray.add(new RunTrackCommentsTest());
		m_DBTableArray.add(new StatisticRunMonthsGoalsTest());
		m_DBTableArray.add(new GoalRunTest());
		m_DBTableArray.add(new GoalRunTracksTest());
		m_DBTableArray.add(new RunAveragePaceTablesTest());
		m_DBTableArray.add(new DevRunTracksTest());
		m_DBTableArray.add(new DevRunTrackLapTablesTest());
		m_DBTableArray.add(new DevRunTrackCommentsTest());
		
		// Bike tables follow the run tables in the log. The order here matches neither the run
		// group nor the declaration order further down.
		m_DBTableArray.add(new StatisticBikeMonthsTest());
		m_DBTableArray.add(new StatisticBikeMonthsTracksTest());
		m_DBTableArray.add(new BikeTracksTest());
		m_DBTableArray.add(new BikeTrackLapTablesTest());
		m_DBTableArray.add(new BikeBikesTest());
		m_DBTableArray.add(new BikeTrackCommentsTest());
		m_DBTableArray.add(new StatisticBikeMonthsGoalsTest());
		m_DBTableArray.add(new GoalBikeTest());
		m_DBTableArray.add(new GoalBikeTracksTest());
		m_DBTableArray.add(new BikeAverageSpeedTablesTest());
		m_DBTableArray.add(new BikeAverageHRTablesTest());
		m_DBTableArray.add(new BikeAveragePowerTablesTest());
		m_DBTableArray.add(new BikeAverageAltitudeGainTablesTest());
		
		// The dev_ bike tables are dumped after every other bike table, mirroring how the dev_ run
		// tables close the run group above.
		m_DBTableArray.add(new DevBikeTracksTest());
		m_DBTableArray.add(new DevBikeTrackLapTablesTest());
		m_DBTableArray.add(new DevBikeTrackCommentsTest());

        // Multi-activity tables. Their dumpers extend table classes other than CacheTable, but
        // their dump bodies follow the same pattern.
        m_DBTableArray.add(new StatisticMultiMonthsTest());
        m_DBTableArray.add(new StatisticMultiMonthsTracksTest());
        m_DBTableArray.add(new MultiTracksTest());
        m_DBTableArray.add(new MultiTrackCommentsTest());
        m_DBTableArray.add(new DevMultiTracksTest());
        m_DBTableArray.add(new DevMultiTrackCommentsTest());

        // Trend tables for runs. trend_runs comes first, then the per-metric *_tbs tables that
        // each print id|trend_id|idx|value.
        m_DBTableArray.add(new TrendRunsTest());
        m_DBTableArray.add(new TrendRunRunTimeTbsTest());
        m_DBTableArray.add(new TrendRunDistanceTbsTest());
        m_DBTableArray.add(new TrendRunAveragePaceTbsTest());
        m_DBTableArray.add(new TrendRunStrideRateTbsTest());
        m_DBTableArray.add(new TrendRunAverageStrideLenghTbsTest());
        m_DBTableArray.add(new TrendRunAverageHRTbsTest());
        m_DBTableArray.add(new TrendRunCalorieBurnTbsTest());
        m_DBTableArray.add(new TrendRunCalorieFatTbsTest());        
        
        m_DBTableArray.add(new TrendMultiTest());
        m_DBTableArray.add(new TrendMultiExerciseTimeTbsTest());
        m_DBTableArray.add(new TrendMultiDistanceTbsTest());

        m_DBTableArray.add(new TrendBikesTest());
        m_DBTableArray.add(new TrendBikeRideTimeTbsTest());
        m_DBTableArray.add(new TrendBikeDistanceTbsTest());
        m_DBTableArray.add(new TrendBikeAverageSpeedTbsTest());
        m_DBTableArray.add(new TrendBikeAverageCadenceTbsTest());
        m_DBTableArray.add(new TrendBikeAverageHRTbsTest());
        m_DBTableArray.add(new TrendBikeCalorieBurnTbsTest());
        m_DBTableArray.add(new TrendBikeCalorieFatTbsTest());       
        m_DBTableArray.add(new TrendBikeUphillDistanceTbsTest());  
        m_DBTableArray.add(new TrendBikeAltitudeTbsTest());        
        m_DBTableArray.add(new TrendBikeAveragePowerTbsTest());        

        // Modify, preference and account tables. Each dumper here extends its own table class
        // rather than CacheTable.
        m_DBTableArray.add(new GoalModifyTest());
		m_DBTableArray.add(new TrackModifyTest());                		
		m_DBTableArray.add(new StaticModifyTest());             
		m_DBTableArray.add(new PreferenceTest());             
        m_DBTableArray.add(new AccountTracksTest());                		

        // The day, week and month dumpers run the same dump body from TrendExBaseTest; only the
        // table name set in each constructor differs. TrendExBaseTest itself is never added to the
        // list.
        m_DBTableArray.add(new TrendExDayTest());    
        m_DBTableArray.add(new TrendExWeekTest());    
        m_DBTableArray.add(new TrendExMonthTest());    
        m_DBTableArray.add(new TrendEx2IdxTableTest());   
        m_DBTableArray.add(new TrendEx2TablesTest());           
	}
	
	/**
	 * Runs the dumpers strictly in list order on the calling thread and catches nothing. If one
	 * dumper throws, for example because a table or column is absent, the exception leaves this
	 * loop and the tables after it are not logged. An empty list would log nothing.
	 */
	public void dump()
	{
		for(IDBTest aDBTest:m_DBTableArray)
			aDBTest.dump();
	}
	
	/**
	 * Dumps trendex2_tables as id|trendex2_idx_id|time|time2|distance|avg_pace|avg_speed, with the
	 * first four columns read as integers and the last three as doubles.
	 */
	public class TrendEx2TablesTest extends CacheTable implements IDBTest
    {
        public void dump()
        {
            // The bracketed name is logged before the database is opened. If opening or querying
            // fails, this marker is still the last line for that table.
            BtLog.logD(DBG_TAG, "[trendex2_tables]");

            // A new helper is built on every call from the context GlobalInfo supplies, so nothing
            // persists in the dumper between calls and dump() can be called any number of times.
            SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
            // Only reads are performed, so a readable handle is enough for this dumper.
            SQLiteDatabase db = helper.getReadableDatabase();

            String sqlCmdStr = "select * from trendex2_tables";

            // Passing null as the selection arguments is allowed because the SQL string has no ?
            // placeholders.
            Cursor cursor = db.rawQuery(sqlCmdStr, null);

            // The cursor starts before the first row, and moveToNext returns false once it passes
            // the last. A table with no rows therefore logs only the bracketed header.
            while (cursor.moveToNext())
            {
                // Columns are found by name, so their physical order in the table does not matter.
                // A name the table lacks yields index -1, and the getter then fails instead of
                // returning a default. For example, id 5, trendex2_idx_id 2, time 3600, time2 0,
                // distance 10.5, avg_pace 6.2 and avg_speed 9.7 print as
                // 5|2|3600|0|10.500000|6.200000|9.700000. The %f conversions use six decimals and
                // the default locale, so the decimal mark may be a comma.
                String oStr = String.format("%d|%d|%d|%d|%f|%f|%f",
                                           cursor.getLong(cursor.getColumnIndex("id")),
                                           cursor.getLong(cursor.getColumnIndex("trendex2_idx_id")),
                                           cursor.getLong(cursor.getColumnIndex("time")),
                                           cursor.getLong(cursor.getColumnIndex("time2")),
                                           cursor.getDouble(cursor.getColumnIndex("distance")),
                                           cursor.getDouble(cursor.getColumnIndex("avg_pace")),
                                           cursor.getDouble(cursor.getColumnIndex("avg_speed")));

                // One log line per row. Nothing is accumulated, so a large table produces as many
                // log calls as it has rows.
                BtLog.logD(DBG_TAG, oStr);
            }

            // The cursor is closed first because it reads through the database handle closed on
            // the next line.
            cursor.close();
            // Closing here ends only this dumper's handle. The next dumper in the list opens its
            // own through a new helper.
            db.close();
        }
    }
    
    /**
     * Dumps trendex2_idx_table as id|activity_type|start_time|end_time|access_date. All five
     * columns are read as integers.
     */
    public class TrendEx2IdxTableTest extends CacheTable implements IDBTest
    {
        public void dump()
        {
            BtLog.logD(DBG_TAG, "[trendex2_idx_table]");

            SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
            SQLiteDatabase db = helper.getReadableDatabase();

            String sqlCmdStr = "select * from trendex2_idx_table";

            Cursor cursor = db.rawQuery(sqlCmdStr, null);

            while (cursor.moveToNext())
            {
                // Every value here goes through getLong, so a NULL cell prints as 0 and a REAL
                // cell loses its fraction; 12.9 stored in start_time would print as 12. There are
                // five %d conversions for five Long arguments, so adding a column means extending
                // both the format and the argument list together.
                String oStr = String.format("%d|%d|%d|%d|%d",
                                           cursor.getLong(cursor.getColumnIndex("id")),
                                           cursor.getLong(cursor.getColumnIndex("activity_type")),
                                           cursor.getLong(cursor.getColumnIndex("start_time")),                                           
                                           cursor.getLong(cursor.getColumnIndex("end_time")),
                                           cursor.getLong(cursor.getColumnIndex("access_date")));

                BtLog.logD(DBG_TAG, oStr);
            }

            cursor.close();
            db.close();
        }
    }
    
    /**
     * Dumps trend_bike_avg_power_tbs in the four-column id|trend_id|idx|value layout that every
     * *_tbs trend dumper below uses.
     */
    public class TrendBikeAveragePowerTbsTest extends CacheTable implements IDBTest
    {
        public void dump()
        {
            BtLog.logD(DBG_TAG, "[trend_bike_avg_power_tbs]");

            SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
            SQLiteDatabase db = helper.getReadableDatabase();

            String sqlCmdStr = "select * from trend_bike_avg_power_tbs";

            Cursor cursor = db.rawQuery(sqlCmdStr, null);

            while (cursor.moveToNext())
            {
                // Three integer columns and one double. A row with id 1, trend_id 4, idx 0 and
                // value 182.5 logs as 1|4|0|182.500000. A NULL value prints as 0.000000 rather
                // than being skipped.
                String oStr = String.format("%d|%d|%d|%f",
                                           cursor.getLong(cursor.getColumnIndex("id")),
                                           cursor.getLong(cursor.getColumnIndex("trend_id")),
                                           cursor.getLong(cursor.getColumnIndex("idx")),
                                           cursor.getDouble(cursor.getColumnIndex("value")));

                BtLog.logD(DBG_TAG, oStr);
            }

            cursor.close();
            db.close();
        }
    } 
    
    /**
     * Dumps trend_bike_altitude_tbs, the per-index series behind the altitude column printed by
     * TrendBikesTest, using the same id|trend_id|idx|value layout.
     */
    public class TrendBikeAltitudeTbsTest extends CacheTable implements IDBTest
    {
        public void dump()
        {
            BtLog.logD(DBG_TAG, "[trend_bike_altitude_tbs]");

            SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
            SQLiteDatabase db = helper.getReadableDatabase();

            String sqlCmdStr = "select * from trend_bike_altitude_tbs";

            Cursor cursor = db.rawQuery(sqlCmdStr, null);

            while (cursor.moveToNext())
            {
                // The value is read with getDouble even where the whole-number altitude column in
                // trend_bikes is read with getLong, so a stored 350 prints here as 350.000000.
                String oStr = String.format("%d|%d|%d|%f",
                                           cursor.getLong(cursor.getColumnIndex("id")),
                                           cursor.getLong(cursor.getColumnIndex("trend_id")),
                                           cursor.getLong(cursor.getColumnIndex("idx")),
                                           cursor.getDouble(cursor.getColumnIndex("value")));

                BtLog.logD(DBG_TAG, oStr);
            }

            cursor.close();
            db.close();
        }
    } 
    
    /**
     * Dumps trend_bike_uphill_distance_tbs using the same four-column layout as the other bike
     * trend series.
     */
    public class TrendBikeUphillDistanceTbsTest extends CacheTable implements IDBTest
    {
        public void dump()
        {
            BtLog.logD(DBG_TAG, "[trend_bike_uphill_distance_tbs]");

            SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
            SQLiteDatabase db = helper.getReadableDatabase();

            String sqlCmdStr = "select * from trend_bike_uphill_distance_tbs";

            Cursor cursor = db.rawQuery(sqlCmdStr, null);

            while (cursor.moveToNext())
            {
                // Rows come out in whatever order SQLite returns them, because the query has no
                // ORDER BY. idx values therefore need not appear in ascending order in the log.
                String oStr = String.format("%d|%d|%d|%f",
                                           cursor.getLong(cursor.getColumnIndex("id")),
                                           cursor.getLong(cursor.getColumnIndex("trend_id")),
                                           cursor.getLong(cursor.getColumnIndex("idx")),
                                           cursor.getDouble(cursor.getColumnIndex("value")));

                BtLog.logD(DBG_TAG, oStr);
            }

            cursor.close();
            db.close();
        }
    } 
 
    /**
     * Dumps trend_bike_calorie_fat_tbs. The layout matches the other bike trend series, with value
     * printed as a six-decimal double.
     */
    public class TrendBikeCalorieFatTbsTest extends CacheTable implements IDBTest
    {
        public void dump()
        {
            BtLog.logD(DBG_TAG, "[trend_bike_calorie_fat_tbs]");

            SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
            SQLiteDatabase db = helper.getReadableDatabase();

            String sqlCmdStr = "select * from trend_bike_calorie_fat_tbs";

            Cursor cursor = db.rawQuery(sqlCmdStr, null);

            while (cursor.moveToNext())
            {
                // A value of 0.25 prints as 0.250000. Values smaller than 0.0000005 round to
                // 0.000000 under %f.
                String oStr = String.format("%d|%d|%d|%f",
                                           cursor.getLong(cursor.getColumnIndex("id")),
                                           cursor.getLong(cursor.getColumnIndex("trend_id")),
                                           cursor.getLong(cursor.getColumnIndex("idx")),
                                           cursor.getDouble(cursor.getColumnIndex("value")));

                BtLog.logD(DBG_TAG, oStr);
            }

            cursor.close();
            db.close();
        }
    }    
     
    /**
     * Dumps trend_bike_calorie_burn_tbs. calorie_burn is read as a long in trend_bikes, but the
     * series value here is read as a double.
     */
    public class TrendBikeCalorieBurnTbsTest extends CacheTable implements IDBTest
    {
        public void dump()
        {
            BtLog.logD(DBG_TAG, "[trend_bike_calorie_burn_tbs]");

            SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
            SQLiteDatabase db = helper.getReadableDatabase();

            String sqlCmdStr = "select * from trend_bike_calorie_burn_tbs";

            Cursor cursor = db.rawQuery(sqlCmdStr, null);

            while (cursor.moveToNext())
            {
                // The format has four conversions for four arguments; %d requires an integral
                // argument and %f a floating one. Swapping a getLong for a getDouble without
                // changing its conversion makes String.format throw.
                String oStr = String.format("%d|%d|%d|%f",
                                           cursor.getLong(cursor.getColumnIndex("id")),
                                           cursor.getLong(cursor.getColumnIndex("trend_id")),
                                           cursor.getLong(cursor.getColumnIndex("idx")),
                                           cursor.getDouble(cursor.getColumnIndex("value")));

                BtLog.logD(DBG_TAG, oStr);
            }

            cursor.close();
            db.close();
        }
    }
    
    /**
     * Dumps trend_bike_avg_hr_tbs, the series counterpart of the avg_hr column of trend_bikes.
     */
    public class TrendBikeAverageHRTbsTest extends CacheTable implements IDBTest
    {
        public void dump()
        {
            BtLog.logD(DBG_TAG, "[trend_bike_avg_hr_tbs]");

            SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
            SQLiteDatabase db = helper.getReadableDatabase();

            String sqlCmdStr = "select * from trend_bike_avg_hr_tbs";

            Cursor cursor = db.rawQuery(sqlCmdStr, null);

            while (cursor.moveToNext())
            {
                // A heart-rate value of 141 stored as an integer still prints as 141.000000,
                // because getDouble converts it before formatting.
                String oStr = String.format("%d|%d|%d|%f",
                                           cursor.getLong(cursor.getColumnIndex("id")),
                                           cursor.getLong(cursor.getColumnIndex("trend_id")),
                                           cursor.getLong(cursor.getColumnIndex("idx")),
                                           cursor.getDouble(cursor.getColumnIndex("value")));

                BtLog.logD(DBG_TAG, oStr);
            }

            cursor.close();
            db.close();
        }
    }
    
    /**
     * Dumps trend_bike_avg_cadence_tbs in the shared id|trend_id|idx|value layout.
     */
    public class TrendBikeAverageCadenceTbsTest extends CacheTable implements IDBTest
    {
        public void dump()
        {
            BtLog.logD(DBG_TAG, "[trend_bike_avg_cadence_tbs]");

            SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
            SQLiteDatabase db = helper.getReadableDatabase();

            String sqlCmdStr = "select * from trend_bike_avg_cadence_tbs";

            Cursor cursor = db.rawQuery(sqlCmdStr, null);

            while (cursor.moveToNext())
            {
                // If the table has no value column, getColumnIndex returns -1 and getDouble fails
                // on the first row. An empty table never reaches this line, so it would pass
                // silently.
                String oStr = String.format("%d|%d|%d|%f",
                                           cursor.getLong(cursor.getColumnIndex("id")),
                                           cursor.getLong(cursor.getColumnIndex("trend_id")),
                                           cursor.getLong(cursor.getColumnIndex("idx")),
                                           cursor.getDouble(cursor.getColumnIndex("value")));

                BtLog.logD(DBG_TAG, oStr);
            }

            cursor.close();
            db.close();
        }
    }
           
    /**
     * Dumps trend_bike_avg_speed_tbs in the shared four-column layout.
     */
    public class TrendBikeAverageSpeedTbsTest extends CacheTable implements IDBTest
    {
        public void dump()
        {
            BtLog.logD(DBG_TAG, "[trend_bike_avg_speed_tbs]");

            SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
            SQLiteDatabase db = helper.getReadableDatabase();

            String sqlCmdStr = "select * from trend_bike_avg_speed_tbs";

            Cursor cursor = db.rawQuery(sqlCmdStr, null);

            while (cursor.moveToNext())
            {
                // trend_id and idx are read as longs. A negative stored idx such as -1 prints as
                // -1, because %d keeps the sign.
                String oStr = String.format("%d|%d|%d|%f",
                                           cursor.getLong(cursor.getColumnIndex("id")),
                                           cursor.getLong(cursor.getColumnIndex("trend_id")),
                                           cursor.getLong(cursor.getColumnIndex("idx")),
                                           cursor.getDouble(cursor.getColumnIndex("value")));

                BtLog.logD(DBG_TAG, oStr);
            }

            cursor.close();
            db.close();
        }
    }

    /**
     * Dumps trend_bike_distance_tbs, the series counterpart of the distance column of trend_bikes.
     */
    public class TrendBikeDistanceTbsTest extends CacheTable implements IDBTest
    {
        public void dump()
        {
            BtLog.logD(DBG_TAG, "[trend_bike_distance_tbs]");

            SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
            SQLiteDatabase db = helper.getReadableDatabase();

            String sqlCmdStr = "select * from trend_bike_distance_tbs";

            Cursor cursor = db.rawQuery(sqlCmdStr, null);

            while (cursor.moveToNext())
            {
                // A distance of 42.195 prints as 42.195000. A value with more than six decimals is
                // rounded, so 1.0000005 prints as 1.000001 in the default rounding mode.
                String oStr = String.format("%d|%d|%d|%f",
                                           cursor.getLong(cursor.getColumnIndex("id")),
                                           cursor.getLong(cursor.getColumnIndex("trend_id")),
                                           cursor.getLong(cursor.getColumnIndex("idx")),
                                           cursor.getDouble(cursor.getColumnIndex("value")));

                BtLog.logD(DBG_TAG, oStr);
            }

            cursor.close();
            db.close();
        }
    }

    /**
     * Dumps trend_bike_ride_time_tbs. Its value column is read as a double like the other series.
     */
    public class TrendBikeRideTimeTbsTest extends CacheTable implements IDBTest
    {
        public void dump()
        {
            BtLog.logD(DBG_TAG, "[trend_bike_ride_time_tbs]");

            SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
            SQLiteDatabase db = helper.getReadableDatabase();

            String sqlCmdStr = "select * from trend_bike_ride_time_tbs";

            Cursor cursor = db.rawQuery(sqlCmdStr, null);

            while (cursor.moveToNext())
            {
                // A ride time of 5400 prints as 5400.000000, since the series value goes through
                // getDouble regardless of how it is stored.
                String oStr = String.format("%d|%d|%d|%f",
                                           cursor.getLong(cursor.getColumnIndex("id")),
                                           cursor.getLong(cursor.getColumnIndex("trend_id")),
                                           cursor.getLong(cursor.getColumnIndex("idx")),
                                           cursor.getDouble(cursor.getColumnIndex("value")));

                BtLog.logD(DBG_TAG, oStr);
            }

            cursor.close();
            db.close();
        }
    }

    /**
     * Dumps trend_bikes, the per-period summary row, as eleven pipe-separated values in the order
     * of the argument list.
     */
    public class TrendBikesTest extends CacheTable implements IDBTest
    {
        public void dump()
        {
            BtLog.logD(DBG_TAG, "[trend_bikes]");

            SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
            SQLiteDatabase db = helper.getReadableDatabase();

            String sqlCmdStr = "select * from trend_bikes";

            Cursor cursor = db.rawQuery(sqlCmdStr, null);

            while (cursor.moveToNext())
            {
                // Formats must line up with types one for one: distance, avg_speed, avg_cadence,
                // calorie_fat and avg_power are doubles, while ymwd, avg_hr, calorie_burn,
                // uphill_distance and altitude are longs. For example, an altitude of 350.8 stored
                // as REAL would print as 350, because getLong drops the fraction. There are eleven
                // conversions and eleven arguments.
                String oStr = String.format("%d|%d|%f|%f|%f|%d|%d|%f|%d|%d|%f",
                                           cursor.getLong(cursor.getColumnIndex("id")),
                                           cursor.getLong(cursor.getColumnIndex("ymwd")),
                                           cursor.getDouble(cursor.getColumnIndex("distance")),
                                           cursor.getDouble(cursor.getColumnIndex("avg_speed")),
                                           cursor.getDouble(cursor.getColumnIndex("avg_cadence")),
                                           cursor.getLong(cursor.getColumnIndex("avg_hr")),
                                           cursor.getLong(cursor.getColumnIndex("calorie_burn")),
                                           cursor.getDouble(cursor.getColumnIndex("calorie_fat")),
                                           cursor.getLong(cursor.getColumnIndex("uphill_distance")),
                                           cursor.getLong(cursor.getColumnIndex("altitude")),
                                           cursor.getDouble(cursor.getColumnIndex("avg_power")));

                BtLog.logD(DBG_TAG, oStr);
            }

            cursor.close();
            db.close();
        }
    }
    
    /**
     * Dumps trend_run_calorie_fat_tbs, starting the per-metric run series in the
     * id|trend_id|idx|value layout.
     */
    public class TrendRunCalorieFatTbsTest extends CacheTable implements IDBTest
    {
        public void dump()
        {
            BtLog.logD(DBG_TAG, "[trend_run_calorie_fat_tbs]");

            SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
            SQLiteDatabase db = helper.getReadableDatabase();

            String sqlCmdStr = "select * from trend_run_calorie_fat_tbs";

            Cursor cursor = db.rawQuery(sqlCmdStr, null);

            while (cursor.moveToNext())
            {
                // Same layout as the bike series. A value of 12.5 prints as 12.500000, and a NULL
                // value prints as 0.000000.
                String oStr = String.format("%d|%d|%d|%f",
                                           cursor.getLong(cursor.getColumnIndex("id")),
                                           cursor.getLong(cursor.getColumnIndex("trend_id")),
                                           cursor.getLong(cursor.getColumnIndex("idx")),
                                           cursor.getDouble(cursor.getColumnIndex("value")));

                BtLog.logD(DBG_TAG, oStr);
            }

            cursor.close();
            db.close();
        }
    }    
     
    /**
     * Dumps trend_run_calorie_burn_tbs in the shared four-column layout.
     */
    public class TrendRunCalorieBurnTbsTest extends CacheTable implements IDBTest
    {
        public void dump()
        {
            BtLog.logD(DBG_TAG, "[trend_run_calorie_burn_tbs]");

            SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
            SQLiteDatabase db = helper.getReadableDatabase();

            String sqlCmdStr = "select * from trend_run_calorie_burn_tbs";

            Cursor cursor = db.rawQuery(sqlCmdStr, null);

            while (cursor.moveToNext())
            {
                // The column names id, trend_id, idx and value must match the table exactly,
                // including case as SQLite reports it. getColumnIndex does not correct spelling.
                String oStr = String.format("%d|%d|%d|%f",
                                           cursor.getLong(cursor.getColumnIndex("id")),
                                           cursor.getLong(cursor.getColumnIndex("trend_id")),
                                           cursor.getLong(cursor.getColumnIndex("idx")),
                                           cursor.getDouble(cursor.getColumnIndex("value")));

                BtLog.logD(DBG_TAG, oStr);
            }

            cursor.close();
            db.close();
        }
    }
    
    /**
     * Dumps trend_run_avg_hr_tbs, the series counterpart of the avg_hr column of trend_runs.
     */
    public class TrendRunAverageHRTbsTest extends CacheTable implements IDBTest
    {
        public void dump()
        {
            BtLog.logD(DBG_TAG, "[trend_run_avg_hr_tbs]");

            SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
            SQLiteDatabase db = helper.getReadableDatabase();

            String sqlCmdStr = "select * from trend_run_avg_hr_tbs";

            Cursor cursor = db.rawQuery(sqlCmdStr, null);

            while (cursor.moveToNext())
            {
                // With idx 3 and value 152 the line ends in |3|152.000000. The first two fields
                // give the row's own id and the trend_id it carries.
                String oStr = String.format("%d|%d|%d|%f",
                                           cursor.getLong(cursor.getColumnIndex("id")),
                                           cursor.getLong(cursor.getColumnIndex("trend_id")),
                                           cursor.getLong(cursor.getColumnIndex("idx")),
                                           cursor.getDouble(cursor.getColumnIndex("value")));

                BtLog.logD(DBG_TAG, oStr);
            }

            cursor.close();
            db.close();
        }
    }
    
    /**
     * Dumps trend_run_avg_stride_lengh_tbs. The table name is spelled exactly as the database uses
     * it, so renaming the string alone would make rawQuery fail on a missing table.
     */
    public class TrendRunAverageStrideLenghTbsTest extends CacheTable implements IDBTest
    {
        public void dump()
        {
            BtLog.logD(DBG_TAG, "[trend_run_avg_stride_lengh_tbs]");

            SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
            SQLiteDatabase db = helper.getReadableDatabase();

            String sqlCmdStr = "select * from trend_run_avg_stride_lengh_tbs";

            Cursor cursor = db.rawQuery(sqlCmdStr, null);

            while (cursor.moveToNext())
            {
                // Uses the same four-column layout as the other run series.
                String oStr = String.format("%d|%d|%d|%f",
                                           cursor.getLong(cursor.getColumnIndex("id")),
                                           cursor.getLong(cursor.getColumnIndex("trend_id")),
                                           cursor.getLong(cursor.getColumnIndex("idx")),
                                           cursor.getDouble(cursor.getColumnIndex("value")));

                BtLog.logD(DBG_TAG, oStr);
            }

            cursor.close();
            db.close();
        }
    }
        
    /**
     * Dumps trend_run_stride_rate_tbs in the shared id|trend_id|idx|value layout.
     */
    public class TrendRunStrideRateTbsTest extends CacheTable implements IDBTest
    {
        public void dump()
        {
            BtLog.logD(DBG_TAG, "[trend_run_stride_rate_tbs]");

            SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
            SQLiteDatabase db = helper.getReadableDatabase();

            String sqlCmdStr = "select * from trend_run_stride_rate_tbs";

            Cursor cursor = db.rawQuery(sqlCmdStr, null);

            while (cursor.moveToNext())
            {
                // A stride rate of 170 prints as 170.000000; the value is formatted as a double
                // here even though trend_runs reads avg_stride_rate as a long.
                String oStr = String.format("%d|%d|%d|%f",
                                           cursor.getLong(cursor.getColumnIndex("id")),
                                           cursor.getLong(cursor.getColumnIndex("trend_id")),
                                           cursor.getLong(cursor.getColumnIndex("idx")),
                                           cursor.getDouble(cursor.getColumnIndex("value")));

                BtLog.logD(DBG_TAG, oStr);
            }

            cursor.close();
            db.close();
        }
    }

    /**
     * Dumps trend_run_avg_pace_tbs, the series counterpart of the avg_pace column of trend_runs.
     */
    public class TrendRunAveragePaceTbsTest extends CacheTable implements IDBTest
    {
        public void dump()
        {
            BtLog.logD(DBG_TAG, "[trend_run_avg_pace_tbs]");

            SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
            SQLiteDatabase db = helper.getReadableDatabase();

            String sqlCmdStr = "select * from trend_run_avg_pace_tbs";

            Cursor cursor = db.rawQuery(sqlCmdStr, null);

            while (cursor.moveToNext())
            {
                // A pace of 5.75 prints as 5.750000. Any unit conversion belongs elsewhere; this
                // line prints the stored number unchanged.
                String oStr = String.format("%d|%d|%d|%f",
                                           cursor.getLong(cursor.getColumnIndex("id")),
                                           cursor.getLong(cursor.getColumnIndex("trend_id")),
                                           cursor.getLong(cursor.getColumnIndex("idx")),
                                           cursor.getDouble(cursor.getColumnIndex("value")));

                BtLog.logD(DBG_TAG, oStr);
            }

            cursor.close();
            db.close();
        }
    }

    /**
     * Dumps trend_run_distance_tbs in the shared four-column layout.
     */
    public class TrendRunDistanceTbsTest extends CacheTable implements IDBTest
    {
        public void dump()
        {
            BtLog.logD(DBG_TAG, "[trend_run_distance_tbs]");

            SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
            SQLiteDatabase db = helper.getReadableDatabase();

            String sqlCmdStr = "select * from trend_run_distance_tbs";

            Cursor cursor = db.rawQuery(sqlCmdStr, null);

            while (cursor.moveToNext())
            {
                // A table holding rows for several trend_id values prints them interleaved in
                // query order, with no grouping by trend.
                String oStr = String.format("%d|%d|%d|%f",
                                           cursor.getLong(cursor.getColumnIndex("id")),
                                           cursor.getLong(cursor.getColumnIndex("trend_id")),
                                           cursor.getLong(cursor.getColumnIndex("idx")),
                                           cursor.getDouble(cursor.getColumnIndex("value")));

                BtLog.logD(DBG_TAG, oStr);
            }

            cursor.close();
            db.close();
        }
    }

    /**
     * Dumps trend_run_run_time_tbs, the series counterpart of the run_time column of trend_runs.
     */
    public class TrendRunRunTimeTbsTest extends CacheTable implements IDBTest
    {
        public void dump()
        {
            BtLog.logD(DBG_TAG, "[trend_run_run_time_tbs]");

            SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
            SQLiteDatabase db = helper.getReadableDatabase();

            String sqlCmdStr = "select * from trend_run_run_time_tbs";

            Cursor cursor = db.rawQuery(sqlCmdStr, null);

            while (cursor.moveToNext())
            {
                // A run time of 1800 prints as 1800.000000 here, while the same quantity in
                // trend_runs prints as 1800 through getLong.
                String oStr = String.format("%d|%d|%d|%f",
                                           cursor.getLong(cursor.getColumnIndex("id")),
                                           cursor.getLong(cursor.getColumnIndex("trend_id")),
                                           cursor.getLong(cursor.getColumnIndex("idx")),
                                           cursor.getDouble(cursor.getColumnIndex("value")));

                BtLog.logD(DBG_TAG, oStr);
            }

            cursor.close();
            db.close();
        }
    }

    /**
     * Dumps trend_runs as ten values: id, ymwd, run_time, distance, avg_pace, avg_stride_rate,
     * avg_stride_lengh, avg_hr, calorie_burn and calorie_fat.
     */
    public class TrendRunsTest extends CacheTable implements IDBTest
    {
        public void dump()
        {
            BtLog.logD(DBG_TAG, "[trend_runs]");

            SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
            SQLiteDatabase db = helper.getReadableDatabase();

            String sqlCmdStr = "select * from trend_runs";

            Cursor cursor = db.rawQuery(sqlCmdStr, null);

            while (cursor.moveToNext())
            {
                // The column name avg_stride_lengh must keep exactly this spelling to match the
                // table; otherwise getColumnIndex returns -1 and the getter fails. For example, a
                // row 2|201|1800|5.0|6.0|170|1.1|150|300|40.0 prints as
                // 2|201|1800|5.000000|6.000000|170|1.100000|150|300|40.000000.
                String oStr = String.format("%d|%d|%d|%f|%f|%d|%f|%d|%d|%f",
                                           cursor.getLong(cursor.getColumnIndex("id")),
                                           cursor.getLong(cursor.getColumnIndex("ymwd")),
                                           cursor.getLong(cursor.getColumnIndex("run_time")),
                                           cursor.getDouble(cursor.getColumnIndex("distance")),
                                           cursor.getDouble(cursor.getColumnIndex("avg_pace")),
                                           cursor.getLong(cursor.getColumnIndex("avg_stride_rate")),
                                           cursor.getDouble(cursor.getColumnIndex("avg_stride_lengh")),
                                           cursor.getLong(cursor.getColumnIndex("avg_hr")),
                                           cursor.getLong(cursor.getColumnIndex("calorie_burn")),
                                           cursor.getDouble(cursor.getColumnIndex("calorie_fat")));

                BtLog.logD(DBG_TAG, oStr);
            }

            cursor.close();
            db.close();
        }
    }
    
    /**
     * Dumps trend_multi_distance_tbs, the distance series for the multi-activity trend, in the
     * id|trend_id|idx|value layout.
     */
    public class TrendMultiDistanceTbsTest extends CacheTable implements IDBTest
    {
        public void dump()
        {
            BtLog.logD(DBG_TAG, "[trend_multi_distance_tbs]");

            SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
            SQLiteDatabase db = helper.getReadableDatabase();

            String sqlCmdStr = "select * from trend_multi_distance_tbs";

            Cursor cursor = db.rawQuery(sqlCmdStr, null);

            while (cursor.moveToNext())
            {
                // A value of 3.2 prints as 3.200000. As with the other series, idx is printed as
                // stored and the rows are not sorted.
                String oStr = String.format("%d|%d|%d|%f",
                                           cursor.getLong(cursor.getColumnIndex("id")),
                                           cursor.getLong(cursor.getColumnIndex("trend_id")),
                                           cursor.getLong(cursor.getColumnIndex("idx")),
                                           cursor.getDouble(cursor.getColumnIndex("value")));

                BtLog.logD(DBG_TAG, oStr);
            }

            cursor.close();
            db.close();
        }
    }
      
    /**
     * Dumps trend_multi_exercise_time_tbs in the same four-column layout.
     */
    public class TrendMultiExerciseTimeTbsTest extends CacheTable implements IDBTest
    {
        public void dump()
        {
            BtLog.logD(DBG_TAG, "[trend_multi_exercise_time_tbs]");

            SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
            SQLiteDatabase db = helper.getReadableDatabase();

            String sqlCmdStr = "select * from trend_multi_exercise_time_tbs";

            Cursor cursor = db.rawQuery(sqlCmdStr, null);

            while (cursor.moveToNext())
            {
                // An exercise time of 600 prints as 600.000000, because the value goes through
                // getDouble.
                String oStr = String.format("%d|%d|%d|%f",
                                           cursor.getLong(cursor.getColumnIndex("id")),
                                           cursor.getLong(cursor.getColumnIndex("trend_id")),
                                           cursor.getLong(cursor.getColumnIndex("idx")),
                                           cursor.getDouble(cursor.getColumnIndex("value")));

                BtLog.logD(DBG_TAG, oStr);
            }

            cursor.close();
            db.close();
        }
    }
        
    /**
     * Dumps trend_multi as id|ymwd|exercise_time|distance|calorie_burn|calorie_fat, the
     * multi-activity counterpart of trend_runs and trend_bikes.
     */
    public class TrendMultiTest extends CacheTable implements IDBTest
    {
        public void dump()
        {
            BtLog.logD(DBG_TAG, "[trend_multi]");

            SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
            SQLiteDatabase db = helper.getReadableDatabase();

            String sqlCmdStr = "select * from trend_multi";

            Cursor cursor = db.rawQuery(sqlCmdStr, null);

            while (cursor.moveToNext())
            {
                // Six conversions for six arguments, alternating integer and double reads. A row
                // 1|7|600|2.5|90|10.0 prints as 1|7|600|2.500000|90|10.000000.
                String oStr = String.format("%d|%d|%d|%f|%d|%f",
                                           cursor.getLong(cursor.getColumnIndex("id")),
                                           cursor.getLong(cursor.getColumnIndex("ymwd")),
                                           cursor.getLong(cursor.getColumnIndex("exercise_time")),
                                           cursor.getDouble(cursor.getColumnIndex("distance")),
                                           cursor.getLong(cursor.getColumnIndex("calorie_burn")),
                                           cursor.getDouble(cursor.getColumnIndex("calorie_fat")));
                                           
                BtLog.logD(DBG_TAG, oStr);
            }

            cursor.close();
            db.close();
        }
    }
    
    /**
     * Points the shared TrendExBaseTest dump at trendex_months. The constructor body runs after
     * the base class's field initializer, so this assignment is the value dump() sees.
     */
    public class TrendExMonthTest extends TrendExBaseTest
    {
        public TrendExMonthTest()
        {
            m_tableName = "trendex_months";
        }
    }
    
    /**
     * Same as TrendExMonthTest, but for trendex_weeks.
     */
    public class TrendExWeekTest extends TrendExBaseTest
    {
        public TrendExWeekTest()
        {
            m_tableName = "trendex_weeks";
        }
    }
    
    /**
     * Same as TrendExMonthTest, but for trendex_days.
     */
    public class TrendExDayTest extends TrendExBaseTest
    {
        public TrendExDayTest()
        {
            m_tableName = "trendex_days";
        }
    }
    
    /**
     * Shared dumper for the day, week and month TrendEx tables. The table name goes into both the
     * bracketed header and the SQL, and every table it is pointed at must have all eight columns
     * read below.
     */
    public class TrendExBaseTest extends CacheTable implements IDBTest
    {
        /**
         * Set by each subclass constructor before dump() can run. It is concatenated into the SQL
         * text, so it must be a valid table name.
         */
        String m_tableName = "";
        
        public void dump()
        {
            BtLog.logD(DBG_TAG, "[" + m_tableName + "]");

            SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
            SQLiteDatabase db = helper.getReadableDatabase();

            // Built by string concatenation because the table name cannot be passed as a bound
            // query argument.
            String sqlCmdStr = "select * from " + m_tableName;

            Cursor cursor = db.rawQuery(sqlCmdStr, null);

            while (cursor.moveToNext())
            {
                // Eight values per row: id, time_stamp, activity_type, time and time2 as integers,
                // then distance, avg_pace and avg_speed as doubles. For example,
                // 3|1000|1|1200|0|4.0|5.0|12.0 prints as
                // 3|1000|1|1200|0|4.000000|5.000000|12.000000.
                String oStr = String.format("%d|%d|%d|%d|%d|%f|%f|%f",
                                           cursor.getLong(cursor.getColumnIndex("id")),
                                           cursor.getLong(cursor.getColumnIndex("time_stamp")),
                                           cursor.getLong(cursor.getColumnIndex("activity_type")),
                                           cursor.getLong(cursor.getColumnIndex("time")),
                                           cursor.getLong(cursor.getColumnIndex("time2")),
                                           cursor.getDouble(cursor.getColumnIndex("distance")),
                                           cursor.getDouble(cursor.getColumnIndex("avg_pace")),
                                           cursor.getDouble(cursor.getColumnIndex("avg_speed")));
                                           
                BtLog.logD(DBG_TAG, oStr);
            }

            cursor.close();
            db.close();
        }
    }
    
	/**
	 * Dumps bike_avg_alt_gain_tables as id|avg_alt_gain_tb_id|idx|value. The same
	 * avg_alt_gain_tb_id column name also appears in the goal_bikes dump.
	 */
	public class BikeAverageAltitudeGainTablesTest extends CacheTable implements IDBTest
	{
		public void dump()
		{
			BtLog.logD(DBG_TAG, "[bike_avg_alt_gain_tables]");
	        
	        SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
	        SQLiteDatabase db = helper.getReadableDatabase();
	        
	        String sqlCmdStr = "select * from bike_avg_alt_gain_tables";

	        Cursor cursor = db.rawQuery(sqlCmdStr, null);

	        while (cursor.moveToNext())
	        {
	        	// Three integer reads and one double. With avg_alt_gain_tb_id 9, idx 2 and value
	        	// 14.5 the line ends in |9|2|14.500000.
	        	String oStr = String.format("%d|%d|%d|%f",
	        			                   cursor.getLong(cursor.getColumnIndex("id")),
	        			                   cursor.getLong(cursor.getColumnIndex("avg_alt_gain_tb_id")),
	        			                   cursor.getLong(cursor.getColumnIndex("idx")),
	        			                   cursor.getDouble(cursor.getColumnIndex("value")));
	        	
	        	BtLog.logD(DBG_TAG, oStr);
	        }
	        
	        cursor.close();
	        db.close();
		}
	}
	
	/**
	 * Dumps bike_avg_power_tables with an avg_power_tb_id column. The goal_bikes and
	 * statistic_bike_months dumps print a column of the same name.
	 */
	public class BikeAveragePowerTablesTest extends CacheTable implements IDBTest
	{
		public void dump()
		{
			BtLog.logD(DBG_TAG, "[bike_avg_power_tables]");
	        
	        SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
	        SQLiteDatabase db = helper.getReadableDatabase();
	        
	        String sqlCmdStr = "select * from bike_avg_power_tables";

	        Cursor cursor = db.rawQuery(sqlCmdStr, null);

	        while (cursor.moveToNext())
	        {
	        	// The second column is read by the name avg_power_tb_id, not trend_id, so this
	        	// dumper cannot be swapped for one of the trend series dumpers without changing
	        	// that name.
	        	String oStr = String.format("%d|%d|%d|%f",
	        			                   cursor.getLong(cursor.getColumnIndex("id")),
	        			                   cursor.getLong(cursor.getColumnIndex("avg_power_tb_id")),
	        			                   cursor.getLong(cursor.getColumnIndex("idx")),
	        			                   cursor.getDouble(cursor.getColumnIndex("value")));
	        	
	        	BtLog.logD(DBG_TAG, oStr);
	        }
	        
	        cursor.close();
	        db.close();
		}
	}
	
	/**
	 * Dumps bike_avg_hr_tables keyed by avg_hr_tb_id, in the same four-column shape.
	 */
	public class BikeAverageHRTablesTest extends CacheTable implements IDBTest
	{
		public void dump()
		{
			BtLog.logD(DBG_TAG, "[bike_avg_hr_tables]");
	        
	        SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
	        SQLiteDatabase db = helper.getReadableDatabase();
	        
	        String sqlCmdStr = "select * from bike_avg_hr_tables";

	        Cursor cursor = db.rawQuery(sqlCmdStr, null);

	        while (cursor.moveToNext())
	        {
	        	// A value of 148 prints as 148.000000. NULL in avg_hr_tb_id prints as 0.
	        	String oStr = String.format("%d|%d|%d|%f",
	        			                   cursor.getLong(cursor.getColumnIndex("id")),
	        			                   cursor.getLong(cursor.getColumnIndex("avg_hr_tb_id")),
	        			                   cursor.getLong(cursor.getColumnIndex("idx")),
	        			                   cursor.getDouble(cursor.getColumnIndex("value")));
	        	
	        	BtLog.logD(DBG_TAG, oStr);
	        }
	        
	        cursor.close();
	        db.close();
		}
	}
	
	/**
	 * Dumps bike_avg_speed_tables keyed by avg_speed_tb_id.
	 */
	public class BikeAverageSpeedTablesTest extends CacheTable implements IDBTest
	{
		public void dump()
		{
			BtLog.logD(DBG_TAG, "[bike_avg_speed_tables]");
	        
	        SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
	        SQLiteDatabase db = helper.getReadableDatabase();
	        
	        String sqlCmdStr = "select * from bike_avg_speed_tables";

	        Cursor cursor = db.rawQuery(sqlCmdStr, null);

	        while (cursor.moveToNext())
	        {
	        	// Rows are logged in query order without sorting on avg_speed_tb_id or idx, so
	        	// entries for different ids may interleave.
	        	String oStr = String.format("%d|%d|%d|%f",
	        			                   cursor.getLong(cursor.getColumnIndex("id")),
	        			                   cursor.getLong(cursor.getColumnIndex("avg_speed_tb_id")),
	        			                   cursor.getLong(cursor.getColumnIndex("idx")),
	        			                   cursor.getDouble(cursor.getColumnIndex("value")));
	        	
	        	BtLog.logD(DBG_TAG, oStr);
	        }
	        
	        cursor.close();
	        db.close();
		}
	}
	
	/**
	 * Dumps goal_bike_tracks as id|goal_id|track_id.
	 */
	public class GoalBikeTracksTest extends CacheTable implements IDBTest
	{
		public void dump()
		{
			BtLog.logD(DBG_TAG, "[goal_bike_tracks]");
	        
	        SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
	        SQLiteDatabase db = helper.getReadableDatabase();
	        
	        String sqlCmdStr = "select * from goal_bike_tracks";

	        Cursor cursor = db.rawQuery(sqlCmdStr, null);

	        while (cursor.moveToNext())
	        {
	        	// Three integer columns and no doubles, so every field prints without decimals;
	        	// for example, 1|3|17.
	        	String oStr = String.format("%d|%d|%d",
	        			                   cursor.getLong(cursor.getColumnIndex("id")),
	        			                   cursor.getLong(cursor.getColumnIndex("goal_id")),
	        			                   cursor.getLong(cursor.getColumnIndex("track_id")));
	        	BtLog.logD(DBG_TAG, oStr);
	        }
	        
	        cursor.close();
	        db.close();
		}
	}
	
	/**
	 * Dumps goal_bikes. Unlike most dumpers, it logs a column legend before the rows.
	 */
	public class GoalBikeTest extends CacheTable implements IDBTest
	{
		public void dump()
		{
			BtLog.logD(DBG_TAG, "[goal_bikes]");
	        
	        SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
	        SQLiteDatabase db = helper.getReadableDatabase();
	        
            // The legend is a fixed string, not read from the table. Its labels are camelCase,
            // such as averageAttitudeGain for avg_alttitude_gain, and they follow the argument
            // order of the row format below, so both must be edited together.
            BtLog.logD(DBG_TAG, "id|goalID|distance|rideTime|calorieBurn|calorieInFat|averageSpeed|averageHR|averagePower|averageAttitudeGain|name|startTime|endTime|activeType|duration|target|targetI|averageSpeedID|averageHRID|averagePowerID|averageAttitudeGainID|achieveRate");
	        
	        String sqlCmdStr = "select * from goal_bikes";

	        Cursor cursor = db.rawQuery(sqlCmdStr, null);
	        while (cursor.moveToNext())
	        {	        	
	        	// Twenty-two conversions for twenty-two arguments. name is the only %s and prints
	        	// "null" when NULL. achieveRate is read as a double here, so 0.5 prints as
	        	// 0.500000, whereas goal_runs reads its achieveRate as a long.
	        	String oStr = String.format("%d|%d|%f|%d|%d|%f|%f|%d|%f|%f|%s|%d|%d|%d|%d|%f|%f|%d|%d|%d|%d|%f",
	        			                   cursor.getLong(cursor.getColumnIndex("id")),
	        			                   cursor.getLong(cursor.getColumnIndex("goal_id")),
	        			                   cursor.getDouble(cursor.getColumnIndex("distance")),
	        			                   cursor.getLong(cursor.getColumnIndex("ride_time")),
	        			                   cursor.getLong(cursor.getColumnIndex("calorie_burn")),
	        			                   cursor.getDouble(cursor.getColumnIndex("calorie_fat")),
	        			                   cursor.getDouble(cursor.getColumnIndex("avg_speed")),
	        			                   cursor.getLong(cursor.getColumnIndex("avg_hr")),
	        			                   cursor.getDouble(cursor.getColumnIndex("avg_power")),
	        			                   cursor.getDouble(cursor.getColumnIndex("avg_alttitude_gain")),
	        			                   cursor.getString(cursor.getColumnIndex("name")),
	        			                   cursor.getLong(cursor.getColumnIndex("start_time")),
	        			                   cursor.getLong(cursor.getColumnIndex("end_time")),
	        			                   cursor.getLong(cursor.getColumnIndex("active_type")),
	        			                   cursor.getLong(cursor.getColumnIndex("duration")),
	        			                   cursor.getDouble(cursor.getColumnIndex("target")),
	        			                   cursor.getDouble(cursor.getColumnIndex("target_i")),
	        			                   cursor.getLong(cursor.getColumnIndex("avg_speed_tb_id")),
	        			                   cursor.getLong(cursor.getColumnIndex("avg_hr_tb_id")),
	        			                   cursor.getLong(cursor.getColumnIndex("avg_power_tb_id")),
	        			                   cursor.getLong(cursor.getColumnIndex("avg_alt_gain_tb_id")),
	        			                   cursor.getDouble(cursor.getColumnIndex("achieveRate")));
	        	
	        	BtLog.logD(DBG_TAG, oStr);
	        }
	        
	        cursor.close();
	        db.close();
		}
	}
	
	/**
	 * Dumps statistic_bike_months_goals as id|month_id|goal_id.
	 */
	public class StatisticBikeMonthsGoalsTest extends CacheTable implements IDBTest
	{
		public void dump()
		{
			BtLog.logD(DBG_TAG, "[statistic_bike_months_goals]");
	        
	        SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
	        SQLiteDatabase db = helper.getReadableDatabase();
	        
	        String sqlCmdStr = "select * from statistic_bike_months_goals";

	        Cursor cursor = db.rawQuery(sqlCmdStr, null);

	        while (cursor.moveToNext())
	        {
	        	// All three values are longs. A NULL goal_id prints as 0, so the log cannot tell
	        	// NULL from a stored zero.
	        	String oStr = String.format("%d|%d|%d",
	        			                   cursor.getLong(cursor.getColumnIndex("id")),
	        			                   cursor.getLong(cursor.getColumnIndex("month_id")),
	        			                   cursor.getLong(cursor.getColumnIndex("goal_id")));
	        	
	        	BtLog.logD(DBG_TAG, oStr);
	        }
	        
	        cursor.close();
	        db.close();
		}
	}
	
	/**
	 * Dumps dev_bike_track_comments as id|track_id|name|comments|time.
	 */
	public class DevBikeTrackCommentsTest extends CacheTable implements IDBTest
	{
		public void dump()
		{
			BtLog.logD(DBG_TAG, "[dev_bike_track_comments]");
	        
	        SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
	        SQLiteDatabase db = helper.getReadableDatabase();
	        
	        String sqlCmdStr = "select * from dev_bike_track_comments";

	        Cursor cursor = db.rawQuery(sqlCmdStr, null);

	        while (cursor.moveToNext())
	        {
	        	// name and comments are printed with %s. A NULL prints as "null", and a comment
	        	// containing a pipe or a line break makes the line hard to split back into five
	        	// fields.
	        	String oStr = String.format("%d|%d|%s|%s|%d",
	        			                   cursor.getLong(cursor.getColumnIndex("id")),
	        			                   cursor.getLong(cursor.getColumnIndex("track_id")),
	        			                   cursor.getString(cursor.getColumnIndex("name")),
	        			                   cursor.getString(cursor.getColumnIndex("comments")),
	        			                   cursor.getLong(cursor.getColumnIndex("time")));
	        	
	        	BtLog.logD(DBG_TAG, oStr);
	        }
	        
	        cursor.close();
	        db.close();
		}
	}
	
	/**
	 * Dumps bike_track_comments with the same five columns as the dev_ variant above.
	 */
	public class BikeTrackCommentsTest extends CacheTable implements IDBTest
	{
		public void dump()
		{
			BtLog.logD(DBG_TAG, "[bike_track_comments]");
	        
	        SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
	        SQLiteDatabase db = helper.getReadableDatabase();
	        
	        String sqlCmdStr = "select * from bike_track_comments";

	        Cursor cursor = db.rawQuery(sqlCmdStr, null);

	        while (cursor.moveToNext())
	        {
	        	// The text fields appear between the two integer fields. A row
	        	// 4|12|Ride|Windy|1000 keeps exactly that order in the log.
	        	String oStr = String.format("%d|%d|%s|%s|%d",
	        			                   cursor.getLong(cursor.getColumnIndex("id")),
	        			                   cursor.getLong(cursor.getColumnIndex("track_id")),
	        			                   cursor.getString(cursor.getColumnIndex("name")),
	        			                   cursor.getString(cursor.getColumnIndex("comments")),
	        			                   cursor.getLong(cursor.getColumnIndex("time")));
	        	
	        	BtLog.logD(DBG_TAG, oStr);
	        }
	        
	        cursor.close();
	        db.close();
		}
	}
	
	/**
	 * Dumps bike_bikes as id|bike_id|name|distance|retired|modify_time.
	 */
	public class BikeBikesTest extends CacheTable implements IDBTest
	{
		public void dump()
		{
			BtLog.logD(DBG_TAG, "[bike_bikes]");
	        
	        SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
	        SQLiteDatabase db = helper.getReadableDatabase();
	        
	        String sqlCmdStr = "select * from bike_bikes";

	        Cursor cursor = db.rawQuery(sqlCmdStr, null);

	        while (cursor.moveToNext())
	        {
	        	// retired is read as a long, so a stored 1 or 0 prints as 1 or 0. distance is the
	        	// only double, so a bike with 1520.4 prints as 1520.400000.
	        	String oStr = String.format("%d|%d|%s|%f|%d|%d",
	        			                   cursor.getLong(cursor.getColumnIndex("id")),
	        			                   cursor.getLong(cursor.getColumnIndex("bike_id")),
	        			                   cursor.getString(cursor.getColumnIndex("name")),
	        			                   cursor.getDouble(cursor.getColumnIndex("distance")),
	        			                   cursor.getLong(cursor.getColumnIndex("retired")),
	        			                   cursor.getLong(cursor.getColumnIndex("modify_time")));
	        	
	        	BtLog.logD(DBG_TAG, oStr);
	        }
	        
	        cursor.close();
	        db.close();
		}
	}
	
	/**
	 * Dumps dev_bike_track_lap_tables, one line per lap, in the same column order as
	 * bike_track_lap_tables.
	 */
	public class DevBikeTrackLapTablesTest extends CacheTable implements IDBTest
	{
		public void dump()
		{
			BtLog.logD(DBG_TAG, "[dev_bike_track_lap_tables]");
	        
	        SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
	        SQLiteDatabase db = helper.getReadableDatabase();
	        
	        String sqlCmdStr = "select * from dev_bike_track_lap_tables";

	        Cursor cursor = db.rawQuery(sqlCmdStr, null);

	        while (cursor.moveToNext())
	        {
	        	// Ten values: id, track_id, lap_no, distance, ride_time, calorie_burn, avg_speed,
	        	// avg_cadence, avg_power, avg_hr. Cadence is read as a long here, so 85.6 stored
	        	// as REAL prints as 85.
	        	String oStr = String.format("%d|%d|%d|%f|%d|%d|%f|%d|%f|%d",
	        			                   cursor.getLong(cursor.getColumnIndex("id")),
	        			                   cursor.getLong(cursor.getColumnIndex("track_id")),
	        			                   cursor.getLong(cursor.getColumnIndex("lap_no")),
	        			                   cursor.getDouble(cursor.getColumnIndex("distance")),
	        			                   cursor.getLong(cursor.getColumnIndex("ride_time")),
	        			                   cursor.getLong(cursor.getColumnIndex("calorie_burn")),
	        			                   cursor.getDouble(cursor.getColumnIndex("avg_speed")),
	        			                   cursor.getLong(cursor.getColumnIndex("avg_cadence")),
	        			                   cursor.getDouble(cursor.getColumnIndex("avg_power")),
	        			                   cursor.getLong(cursor.getColumnIndex("avg_hr")));
	        	
	        	BtLog.logD(DBG_TAG, oStr);
	        }
	        
	        cursor.close();
	        db.close();
		}
	}
	
	/**
	 * Dumps bike_track_lap_tables with the same ten columns as the dev_ variant.
	 */
	public class BikeTrackLapTablesTest extends CacheTable implements IDBTest
	{
		public void dump()
		{
			BtLog.logD(DBG_TAG, "[bike_track_lap_tables]");
	        
	        SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
	        SQLiteDatabase db = helper.getReadableDatabase();
	        
	        String sqlCmdStr = "select * from bike_track_lap_tables";

	        Cursor cursor = db.rawQuery(sqlCmdStr, null);

	        while (cursor.moveToNext())
	        {
	        	// A lap 1|8|2|5.0|600|90|30.0|88|200.0|140 prints as
	        	// 1|8|2|5.000000|600|90|30.000000|88|200.000000|140.
	        	String oStr = String.format("%d|%d|%d|%f|%d|%d|%f|%d|%f|%d",
	        			                   cursor.getLong(cursor.getColumnIndex("id")),
	        			                   cursor.getLong(cursor.getColumnIndex("track_id")),
	        			                   cursor.getLong(cursor.getColumnIndex("lap_no")),
	        			                   cursor.getDouble(cursor.getColumnIndex("distance")),
	        			                   cursor.getLong(cursor.getColumnIndex("ride_time")),
	        			                   cursor.getLong(cursor.getColumnIndex("calorie_burn")),
	        			                   cursor.getDouble(cursor.getColumnIndex("avg_speed")),
	        			                   cursor.getLong(cursor.getColumnIndex("avg_cadence")),
	        			                   cursor.getDouble(cursor.getColumnIndex("avg_power")),
	        			                   cursor.getLong(cursor.getColumnIndex("avg_hr")));
	        	
	        	BtLog.logD(DBG_TAG, oStr);
	        }
	        
	        cursor.close();
	        db.close();
		}
	}
	
	/**
	 * Dumps dev_bike_tracks, whose column order matches bike_tracks below.
	 */
	public class DevBikeTracksTest extends CacheTable implements IDBTest
	{
		public void dump()
		{
			BtLog.logD(DBG_TAG, "[dev_bike_tracks]");
	        
	        SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
	        SQLiteDatabase db = helper.getReadableDatabase();
	        
	        String sqlCmdStr = "select * from dev_bike_tracks";

	        Cursor cursor = db.rawQuery(sqlCmdStr, null);

	        while (cursor.moveToNext())
	        {
	        	// Fifteen values with name as the only string. avg_alttitude_gain is spelled as
	        	// the table spells it. bike_id and avg_cadence are read as longs.
	        	String oStr = String.format("%d|%d|%d|%s|%d|%f|%d|%d|%f|%d|%f|%f|%f|%d|%d",
	        			                   cursor.getLong(cursor.getColumnIndex("id")),
	        			                   cursor.getLong(cursor.getColumnIndex("track_id")),	        			                   
	        			                   cursor.getLong(cursor.getColumnIndex("record_time")),
	        			                   cursor.getString(cursor.getColumnIndex("name")),
	        			                   cursor.getLong(cursor.getColumnIndex("photo_id")),
	        			                   cursor.getDouble(cursor.getColumnIndex("distance")),
	        			                   cursor.getLong(cursor.getColumnIndex("ride_time")),
	        			                   cursor.getLong(cursor.getColumnIndex("calorie_burn")),
	        			                   cursor.getDouble(cursor.getColumnIndex("calorie_fat")),
	        			                   cursor.getLong(cursor.getColumnIndex("avg_hr")),
	        			                   cursor.getDouble(cursor.getColumnIndex("avg_speed")),
	        			                   cursor.getDouble(cursor.getColumnIndex("avg_power")),
	        			                   cursor.getDouble(cursor.getColumnIndex("avg_alttitude_gain")),
	        			                   cursor.getLong(cursor.getColumnIndex("bike_id")),
	        			                   cursor.getLong(cursor.getColumnIndex("avg_cadence")));
	        	
	        	BtLog.logD(DBG_TAG, oStr);
	        }
	        
	        cursor.close();
	        db.close();
		}
	}
	
	/**
	 * Dumps bike_tracks, one line per recorded ride.
	 */
	public class BikeTracksTest extends CacheTable implements IDBTest
	{
		public void dump()
		{
			BtLog.logD(DBG_TAG, "[bike_tracks]");
	        
	        SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
	        SQLiteDatabase db = helper.getReadableDatabase();
	        
	        String sqlCmdStr = "select * from bike_tracks";

	        Cursor cursor = db.rawQuery(sqlCmdStr, null);

	        while (cursor.moveToNext())
	        {
	        	// There are fifteen conversions for fifteen arguments. Inserting a column in the
	        	// middle of the argument list means inserting its conversion at the same position
	        	// in the format, or later fields print under the wrong types or String.format
	        	// throws.
	        	String oStr = String.format("%d|%d|%d|%s|%d|%f|%d|%d|%f|%d|%f|%f|%f|%d|%d",
	        			                   cursor.getLong(cursor.getColumnIndex("id")),
	        			                   cursor.getLong(cursor.getColumnIndex("track_id")),	        			                   
	        			                   cursor.getLong(cursor.getColumnIndex("record_time")),
	        			                   cursor.getString(cursor.getColumnIndex("name")),
	        			                   cursor.getLong(cursor.getColumnIndex("photo_id")),
	        			                   cursor.getDouble(cursor.getColumnIndex("distance")),
	        			                   cursor.getLong(cursor.getColumnIndex("ride_time")),
	        			                   cursor.getLong(cursor.getColumnIndex("calorie_burn")),
	        			                   cursor.getDouble(cursor.getColumnIndex("calorie_fat")),
	        			                   cursor.getLong(cursor.getColumnIndex("avg_hr")),
	        			                   cursor.getDouble(cursor.getColumnIndex("avg_speed")),
	        			                   cursor.getDouble(cursor.getColumnIndex("avg_power")),
	        			                   cursor.getDouble(cursor.getColumnIndex("avg_alttitude_gain")),
	        			                   cursor.getLong(cursor.getColumnIndex("bike_id")),
	        			                   cursor.getLong(cursor.getColumnIndex("avg_cadence")));
	        	
	        	BtLog.logD(DBG_TAG, oStr);
	        }
	        
	        cursor.close();
	        db.close();
		}
	}
	
	/**
	 * Dumps statistic_bike_months_tracks as id|month_id|track_id.
	 */
	public class StatisticBikeMonthsTracksTest extends CacheTable implements IDBTest
	{
		public void dump()
		{
			BtLog.logD(DBG_TAG, "[statistic_bike_months_tracks]");
	        
	        SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
	        SQLiteDatabase db = helper.getReadableDatabase();
	        
	        String sqlCmdStr = "select * from statistic_bike_months_tracks";

	        Cursor cursor = db.rawQuery(sqlCmdStr, null);

	        while (cursor.moveToNext())
	        {
	        	// Same three-long layout as the run and multi month-track dumpers; for example,
	        	// 6|2|19.
	        	String oStr = String.format("%d|%d|%d",
	        			                   cursor.getLong(cursor.getColumnIndex("id")),
	        			                   cursor.getLong(cursor.getColumnIndex("month_id")),
	        			                   cursor.getLong(cursor.getColumnIndex("track_id")));
	        	
	        	BtLog.logD(DBG_TAG, oStr);
	        }
	        
	        cursor.close();
	        db.close();
		}
	}
	
	/**
	 * Dumps statistic_bike_months as sixteen values per month row.
	 */
	public class StatisticBikeMonthsTest extends CacheTable implements IDBTest
	{
		public void dump()
		{
			BtLog.logD(DBG_TAG, "[statistic_bike_months]");
	        
	        SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
	        SQLiteDatabase db = helper.getReadableDatabase();
	        
	        String sqlCmdStr = "select * from statistic_bike_months";

	        Cursor cursor = db.rawQuery(sqlCmdStr, null);

	        while (cursor.moveToNext())
	        {
	        	// uphill_distance is read with getDouble here, so 120.5 prints as 120.500000;
	        	// avg_cadence is read with getLong. The four *_tb_id columns sit between
	        	// attitude_gain and avg_cadence in the output, and the second of them reads the
	        	// name alt_gain_tb_id.
	        	String oStr = String.format("%d|%d|%f|%d|%d|%f|%f|%d|%f|%f|%d|%d|%d|%d|%d|%f",
	        			                   cursor.getLong(cursor.getColumnIndex("id")),
	        			                   cursor.getLong(cursor.getColumnIndex("ymwd")),
	        			                   cursor.getDouble(cursor.getColumnIndex("distance")),
	        			                   cursor.getLong(cursor.getColumnIndex("ride_time")),
	        			                   cursor.getLong(cursor.getColumnIndex("calorie_burn")),
	        			                   cursor.getDouble(cursor.getColumnIndex("calorie_fat")),
	        			                   cursor.getDouble(cursor.getColumnIndex("avg_speed")),
	        			                   cursor.getLong(cursor.getColumnIndex("avg_hr")),
	        			                   cursor.getDouble(cursor.getColumnIndex("avg_power")),
	        			                   cursor.getDouble(cursor.getColumnIndex("attitude_gain")),
	        			                   cursor.getLong(cursor.getColumnIndex("avg_speed_tb_id")),
	        			                   cursor.getLong(cursor.getColumnIndex("avg_hr_tb_id")),
	        			                   cursor.getLong(cursor.getColumnIndex("avg_power_tb_id")),
	        			                   cursor.getLong(cursor.getColumnIndex("alt_gain_tb_id")),
	        			                   cursor.getLong(cursor.getColumnIndex("avg_cadence")),
	        			                   cursor.getDouble(cursor.getColumnIndex("uphill_distance")));
	        	
	        	BtLog.logD(DBG_TAG, oStr);
	        }
	        
	        cursor.close();
	        db.close();
		}
	}
	
	/**
	 * Dumps run_avg_pace_tables keyed by run_avg_pace_tb_id, in the id|key|idx|value shape.
	 */
	public class RunAveragePaceTablesTest extends CacheTable implements IDBTest
	{
		public void dump()
		{
			BtLog.logD(DBG_TAG, "[run_avg_pace_tables]");
	        
	        SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
	        SQLiteDatabase db = helper.getReadableDatabase();
	        
	        String sqlCmdStr = "select * from run_avg_pace_tables";

	        Cursor cursor = db.rawQuery(sqlCmdStr, null);

	        while (cursor.moveToNext())
	        {
	        	// A value of 5.3 at idx 0 for key 2 ends the line in |2|0|5.300000.
	        	String oStr = String.format("%d|%d|%d|%f",
	        			                   cursor.getLong(cursor.getColumnIndex("id")),
	        			                   cursor.getLong(cursor.getColumnIndex("run_avg_pace_tb_id")),
	        			                   cursor.getLong(cursor.getColumnIndex("idx")),
	        			                   cursor.getDouble(cursor.getColumnIndex("value")));
	        	
	        	BtLog.logD(DBG_TAG, oStr);
	        }
	        
	        cursor.close();
	        db.close();
		}
	}
	
	/**
	 * Dumps goal_run_tracks as id|goal_id|track_id.
	 */
	public class GoalRunTracksTest extends CacheTable implements IDBTest
	{
		public void dump()
		{
			BtLog.logD(DBG_TAG, "[goal_run_tracks]");
	        
	        SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
	        SQLiteDatabase db = helper.getReadableDatabase();
	        
	        String sqlCmdStr = "select * from goal_run_tracks";

	        Cursor cursor = db.rawQuery(sqlCmdStr, null);

	        while (cursor.moveToNext())
	        {
	        	// All integer fields. A goal with three linked tracks shows as three lines sharing
	        	// the same goal_id.
	        	String oStr = String.format("%d|%d|%d",
	        			                   cursor.getLong(cursor.getColumnIndex("id")),
	        			                   cursor.getLong(cursor.getColumnIndex("goal_id")),
	        			                   cursor.getLong(cursor.getColumnIndex("track_id")));
	        	BtLog.logD(DBG_TAG, oStr);
	        }
	        
	        cursor.close();
	        db.close();
		}
	}
	
	/**
	 * Dumps goal_runs, preceded by a fixed column legend like goal_bikes.
	 */
	public class GoalRunTest extends CacheTable implements IDBTest
	{
		public void dump()
		{
			BtLog.logD(DBG_TAG, "[goal_runs]");
	        
	        SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
	        SQLiteDatabase db = helper.getReadableDatabase();
	        
            // The legend's labels follow the row format's argument order (achieveRate, then
            // target, then targetI). Reordering one without the other makes the log misleading.
            BtLog.logD(DBG_TAG, "id|goalID|distance|runTime|calorie|calorieInFat|averagePace|averagePaceTableID|name|startTime|endTime|activeType|duration|achieveRate|target|targetI");
            
	        String sqlCmdStr = "select * from goal_runs";

	        Cursor cursor = db.rawQuery(sqlCmdStr, null);
	        while (cursor.moveToNext())
	        {	        	
	        	// Sixteen values. achieveRate is read with getLong here, so a stored 0.75 prints
	        	// as 0. target and target_i are doubles.
	        	String oStr = String.format("%d|%d|%f|%d|%d|%f|%f|%d|%s|%d|%d|%d|%d|%d|%f|%f",
	        			                   cursor.getLong(cursor.getColumnIndex("id")),
	        			                   cursor.getLong(cursor.getColumnIndex("goal_id")),
	        			                   cursor.getDouble(cursor.getColumnIndex("distance")),
	        			                   cursor.getLong(cursor.getColumnIndex("run_time")),
	        			                   cursor.getLong(cursor.getColumnIndex("calorie_burn")),
	        			                   cursor.getDouble(cursor.getColumnIndex("calorie_fat")),
	        			                   cursor.getDouble(cursor.getColumnIndex("avg_pace")),
	        			                   cursor.getLong(cursor.getColumnIndex("avg_pace_tb_id")),
	        			                   cursor.getString(cursor.getColumnIndex("name")),
	        			                   cursor.getLong(cursor.getColumnIndex("start_time")),
	        			                   cursor.getLong(cursor.getColumnIndex("end_time")),
	        			                   cursor.getLong(cursor.getColumnIndex("active_type")),
	        			                   cursor.getLong(cursor.getColumnIndex("duration")),
	        			                   cursor.getLong(cursor.getColumnIndex("achieveRate")),
	        			                   cursor.getDouble(cursor.getColumnIndex("target")),
	        			                   cursor.getDouble(cursor.getColumnIndex("target_i")));
	        	
	        	BtLog.logD(DBG_TAG, oStr);
	        }
	        
	        cursor.close();
	        db.close();
		}
	}
	
	/**
	 * Dumps statistic_run_months_goals as id|month_id|goal_id.
	 */
	public class StatisticRunMonthsGoalsTest extends CacheTable implements IDBTest
	{
		public void dump()
		{
			BtLog.logD(DBG_TAG, "[statistic_run_months_goals]");
	        
	        SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
	        SQLiteDatabase db = helper.getReadableDatabase();
	        
	        String sqlCmdStr = "select * from statistic_run_months_goals";

	        Cursor cursor = db.rawQuery(sqlCmdStr, null);

	        while (cursor.moveToNext())
	        {
	        	// Three longs; for example, 1|12|4.
	        	String oStr = String.format("%d|%d|%d",
	        			                   cursor.getLong(cursor.getColumnIndex("id")),
	        			                   cursor.getLong(cursor.getColumnIndex("month_id")),
	        			                   cursor.getLong(cursor.getColumnIndex("goal_id")));
	        	
	        	BtLog.logD(DBG_TAG, oStr);
	        }
	        
	        cursor.close();
	        db.close();
		}
	}
	
	/**
	 * Dumps dev_run_track_comments with the same five columns as the other comment tables.
	 */
	public class DevRunTrackCommentsTest extends CacheTable implements IDBTest
	{
		public void dump()
		{
			BtLog.logD(DBG_TAG, "[dev_run_track_comments]");
	        
	        SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
	        SQLiteDatabase db = helper.getReadableDatabase();
	        
	        String sqlCmdStr = "select * from dev_run_track_comments";

	        Cursor cursor = db.rawQuery(sqlCmdStr, null);

	        while (cursor.moveToNext())
	        {
	        	// time is read as a long, so a stored value such as 1700000000000 prints in full
	        	// without grouping separators.
	        	String oStr = String.format("%d|%d|%s|%s|%d",
	        			                   cursor.getLong(cursor.getColumnIndex("id")),
	        			                   cursor.getLong(cursor.getColumnIndex("track_id")),
	        			                   cursor.getString(cursor.getColumnIndex("name")),
	        			                   cursor.getString(cursor.getColumnIndex("comments")),
	        			                   cursor.getLong(cursor.getColumnIndex("time")));
	        	
	        	BtLog.logD(DBG_TAG, oStr);
	        }
	        
	        cursor.close();
	        db.close();
		}
	}
	
	/**
	 * Dumps run_track_comments.
	 */
	public class RunTrackCommentsTest extends CacheTable implements IDBTest
	{
		public void dump()
		{
			BtLog.logD(DBG_TAG, "[run_track_comments]");
	        
	        SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
	        SQLiteDatabase db = helper.getReadableDatabase();
	        
	        String sqlCmdStr = "select * from run_track_comments";

	        Cursor cursor = db.rawQuery(sqlCmdStr, null);

	        while (cursor.moveToNext())
	        {
	        	// An empty comments string prints as nothing between two pipes, as in
	        	// 2|5|Run||1000, while NULL prints as null.
	        	String oStr = String.format("%d|%d|%s|%s|%d",
	        			                   cursor.getLong(cursor.getColumnIndex("id")),
	        			                   cursor.getLong(cursor.getColumnIndex("track_id")),
	        			                   cursor.getString(cursor.getColumnIndex("name")),
	        			                   cursor.getString(cursor.getColumnIndex("comments")),
	        			                   cursor.getLong(cursor.getColumnIndex("time")));
	        	
	        	BtLog.logD(DBG_TAG, oStr);
	        }
	        
	        cursor.close();
	        db.close();
		}
	}
			
	/**
	 * Dumps run_shoes as id|shoes_id|name|distance|retired|modify_time, matching the bike_bikes
	 * layout with shoes_id in place of bike_id.
	 */
	public class RunShoesTest extends CacheTable implements IDBTest
	{
		public void dump()
		{
			BtLog.logD(DBG_TAG, "[run_shoes]");
	        
	        SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
	        SQLiteDatabase db = helper.getReadableDatabase();
	        
	        String sqlCmdStr = "select * from run_shoes";

	        Cursor cursor = db.rawQuery(sqlCmdStr, null);

	        while (cursor.moveToNext())
	        {
	        	// distance is the only double. A pair of shoes at 312.75 prints as 312.750000.
	        	String oStr = String.format("%d|%d|%s|%f|%d|%d",
	        			                   cursor.getLong(cursor.getColumnIndex("id")),
	        			                   cursor.getLong(cursor.getColumnIndex("shoes_id")),
	        			                   cursor.getString(cursor.getColumnIndex("name")),
	        			                   cursor.getDouble(cursor.getColumnIndex("distance")),
	        			                   cursor.getLong(cursor.getColumnIndex("retired")),
	        			                   cursor.getLong(cursor.getColumnIndex("modify_time")));
	        	
	        	BtLog.logD(DBG_TAG, oStr);
	        }
	        
	        cursor.close();
	        db.close();
		}
	}
		
	/**
	 * Dumps dev_run_track_lap_tables, whose ten columns match run_track_lap_tables.
	 */
	public class DevRunTrackLapTablesTest extends CacheTable implements IDBTest
	{
		public void dump()
		{
			BtLog.logD(DBG_TAG, "[dev_run_track_lap_tables]");
	        
	        SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
	        SQLiteDatabase db = helper.getReadableDatabase();
	        
	        String sqlCmdStr = "select * from dev_run_track_lap_tables";

	        Cursor cursor = db.rawQuery(sqlCmdStr, null);

	        while (cursor.moveToNext())
	        {
	        	// The stride length column is read as avg_stride_length here, spelled differently
	        	// from avg_stride_lengh in trend_runs. Each string must match its own table.
	        	String oStr = String.format("%d|%d|%d|%f|%d|%d|%f|%d|%f|%d",
	        			                   cursor.getLong(cursor.getColumnIndex("id")),
	        			                   cursor.getLong(cursor.getColumnIndex("track_id")),
	        			                   cursor.getLong(cursor.getColumnIndex("lap_no")),
	        			                   cursor.getDouble(cursor.getColumnIndex("distance")),
	        			                   cursor.getLong(cursor.getColumnIndex("run_time")),
	        			                   cursor.getLong(cursor.getColumnIndex("calorie_burn")),
	        			                   cursor.getDouble(cursor.getColumnIndex("avg_pace")),
	        			                   cursor.getLong(cursor.getColumnIndex("avg_stride_rate")),
	        			                   cursor.getDouble(cursor.getColumnIndex("avg_stride_length")),
	        			                   cursor.getLong(cursor.getColumnIndex("avg_hr")));
	        	
	        	BtLog.logD(DBG_TAG, oStr);
	        }
	        
	        cursor.close();
	        db.close();
		}
	}
	
	/**
	 * Dumps run_track_lap_tables, one line per lap.
	 */
	public class RunTrackLapTablesTest extends CacheTable implements IDBTest
	{
		public void dump()
		{
			BtLog.logD(DBG_TAG, "[run_track_lap_tables]");
	        
	        SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
	        SQLiteDatabase db = helper.getReadableDatabase();
	        
	        String sqlCmdStr = "select * from run_track_lap_tables";

	        Cursor cursor = db.rawQuery(sqlCmdStr, null);

	        while (cursor.moveToNext())
	        {
	        	// avg_stride_rate is a long and avg_stride_length a double, so 170 and 1.05 print
	        	// as 170 and 1.050000.
	        	String oStr = String.format("%d|%d|%d|%f|%d|%d|%f|%d|%f|%d",
	        			                   cursor.getLong(cursor.getColumnIndex("id")),
	        			                   cursor.getLong(cursor.getColumnIndex("track_id")),
	        			                   cursor.getLong(cursor.getColumnIndex("lap_no")),
	        			                   cursor.getDouble(cursor.getColumnIndex("distance")),
	        			                   cursor.getLong(cursor.getColumnIndex("run_time")),
	        			                   cursor.getLong(cursor.getColumnIndex("calorie_burn")),
	        			                   cursor.getDouble(cursor.getColumnIndex("avg_pace")),
	        			                   cursor.getLong(cursor.getColumnIndex("avg_stride_rate")),
	        			                   cursor.getDouble(cursor.getColumnIndex("avg_stride_length")),
	        			                   cursor.getLong(cursor.getColumnIndex("avg_hr")));
	        	
	        	BtLog.logD(DBG_TAG, oStr);
	        }
	        
	        cursor.close();
	        db.close();
		}
	}
	
	/**
	 * Dumps dev_run_tracks with the same fourteen columns as run_tracks.
	 */
	public class DevRunTracksTest extends CacheTable implements IDBTest
	{
		public void dump()
		{
			BtLog.logD(DBG_TAG, "[dev_run_tracks]");
	        
	        SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
	        SQLiteDatabase db = helper.getReadableDatabase();
	        
	        String sqlCmdStr = "select * from dev_run_tracks";

	        Cursor cursor = db.rawQuery(sqlCmdStr, null);

	        while (cursor.moveToNext())
	        {
	        	// Fourteen values with name as the only %s. stride_rate is read as a long and
	        	// stride_length as a double, and shoes_id comes last.
	        	String oStr = String.format("%d|%d|%d|%s|%d|%f|%d|%f|%d|%d|%f|%d|%f|%d",
	        			                   cursor.getLong(cursor.getColumnIndex("id")),
	        			                   cursor.getLong(cursor.getColumnIndex("track_id")),
	        			                   cursor.getLong(cursor.getColumnIndex("record_time")),
	        			                   cursor.getString(cursor.getColumnIndex("name")),
	        			                   cursor.getLong(cursor.getColumnIndex("photo_id")),
	        			                   cursor.getDouble(cursor.getColumnIndex("distance")),
	        			                   cursor.getLong(cursor.getColumnIndex("run_time")),
	        			                   cursor.getDouble(cursor.getColumnIndex("avg_pace")),
	        			                   cursor.getLong(cursor.getColumnIndex("avg_hr")),
	        			                   cursor.getLong(cursor.getColumnIndex("calorie_burn")),
	        			                   cursor.getDouble(cursor.getColumnIndex("calorie_fat")),
	        			                   cursor.getLong(cursor.getColumnIndex("stride_rate")),
	        			                   cursor.getDouble(cursor.getColumnIndex("stride_length")),
	        			                   cursor.getLong(cursor.getColumnIndex("shoes_id")));
	        	
	        	BtLog.logD(DBG_TAG, oStr);
	        }
	        
	        cursor.close();
	        db.close();
		}
	}

	/**
	 * Dumps run_tracks, one line per recorded run.
	 */
	public class RunTracksTest extends CacheTable implements IDBTest
	{
		public void dump()
		{
			BtLog.logD(DBG_TAG, "[run_tracks]");
	        
	        SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
	        SQLiteDatabase db = helper.getReadableDatabase();
	        
	        String sqlCmdStr = "select * from run_tracks";

	        Cursor cursor = db.rawQuery(sqlCmdStr, null);

	        while (cursor.moveToNext())
	        {
	        	// A run 1|10|1000|Morning|0|5.0|1500|5.0|150|300|35.0|170|1.0|2 prints as
	        	// 1|10|1000|Morning|0|5.000000|1500|5.000000|150|300|35.000000|170|1.000000|2.
	        	String oStr = String.format("%d|%d|%d|%s|%d|%f|%d|%f|%d|%d|%f|%d|%f|%d",
	        			                   cursor.getLong(cursor.getColumnIndex("id")),
	        			                   cursor.getLong(cursor.getColumnIndex("track_id")),
	        			                   cursor.getLong(cursor.getColumnIndex("record_time")),
	        			                   cursor.getString(cursor.getColumnIndex("name")),
	        			                   cursor.getLong(cursor.getColumnIndex("photo_id")),
	        			                   cursor.getDouble(cursor.getColumnIndex("distance")),
	        			                   cursor.getLong(cursor.getColumnIndex("run_time")),
	        			                   cursor.getDouble(cursor.getColumnIndex("avg_pace")),
	        			                   cursor.getLong(cursor.getColumnIndex("avg_hr")),
	        			                   cursor.getLong(cursor.getColumnIndex("calorie_burn")),
	        			                   cursor.getDouble(cursor.getColumnIndex("calorie_fat")),
	        			                   cursor.getLong(cursor.getColumnIndex("stride_rate")),
	        			                   cursor.getDouble(cursor.getColumnIndex("stride_length")),
	        			                   cursor.getLong(cursor.getColumnIndex("shoes_id")));
	        	
	        	BtLog.logD(DBG_TAG, oStr);
	        }
	        
	        cursor.close();
	        db.close();
		}
	}
	
	/**
	 * Dumps statistic_run_months_tracks as id|month_id|track_id.
	 */
	public class StatisticRunMonthsTracksTest extends CacheTable implements IDBTest
	{
		public void dump()
		{
			BtLog.logD(DBG_TAG, "[statistic_run_months_tracks]");
	        
	        SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
	        SQLiteDatabase db = helper.getReadableDatabase();
	        
	        String sqlCmdStr = "select * from statistic_run_months_tracks";

	        Cursor cursor = db.rawQuery(sqlCmdStr, null);

	        while (cursor.moveToNext())
	        {
	        	// Three longs; a month linked to many tracks appears as one line per link.
	        	String oStr = String.format("%d|%d|%d",
	        			                   cursor.getLong(cursor.getColumnIndex("id")),
	        			                   cursor.getLong(cursor.getColumnIndex("month_id")),
	        			                   cursor.getLong(cursor.getColumnIndex("track_id")));
	        	
	        	BtLog.logD(DBG_TAG, oStr);
	        }
	        
	        cursor.close();
	        db.close();
		}
	}	
	
	/**
	 * Dumps statistic_run_months. It is the only dumper that builds its column legend with
	 * String.format from the column names themselves.
	 */
	public class StatisticRunMonthsTest extends CacheTable implements IDBTest
	{
		public void dump()
		{
			BtLog.logD(DBG_TAG, "[statistic_run_months]");
			
			// Eleven %s conversions take eleven literal names in the same order as the row format
			// below, so the legend labels are the actual column names.
			String tStr = String.format("%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s",
                    "id",
                    "ymwd",
                    "distance",
                    "run_time",
                    "calorie_burn",
                    "calorie_fat",
                    "avg_pace",
                    "avg_hr",
                    "stride_rate",
                    "stride_length",
                    "avg_pace_tb_id");
			BtLog.logD(DBG_TAG, tStr);
	        
	        SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
	        SQLiteDatabase db = helper.getReadableDatabase();
	        
	        String sqlCmdStr = "select * from statistic_run_months";

	        Cursor cursor = db.rawQuery(sqlCmdStr, null);

	        while (cursor.moveToNext())
	        {
	        	// Eleven values matching the legend: for example,
	        	// 1|202|40.0|14400|2500|300.0|6.0|150|170|1.0|3 prints with each double given six
	        	// decimals.
	        	String oStr = String.format("%d|%d|%f|%d|%d|%f|%f|%d|%d|%f|%d",
	        			                   cursor.getLong(cursor.getColumnIndex("id")),
	        			                   cursor.getLong(cursor.getColumnIndex("ymwd")),
	        			                   cursor.getDouble(cursor.getColumnIndex("distance")),
	        			                   cursor.getLong(cursor.getColumnIndex("run_time")),
	        			                   cursor.getLong(cursor.getColumnIndex("calorie_burn")),
	        			                   cursor.getDouble(cursor.getColumnIndex("calorie_fat")),
	        			                   cursor.getDouble(cursor.getColumnIndex("avg_pace")),
	        			                   cursor.getLong(cursor.getColumnIndex("avg_hr")),
	        			                   cursor.getLong(cursor.getColumnIndex("stride_rate")),
	        			                   cursor.getDouble(cursor.getColumnIndex("stride_length")),
	        			                   cursor.getLong(cursor.getColumnIndex("avg_pace_tb_id")));
	        	
	        	BtLog.logD(DBG_TAG, oStr);
	        }
	        
	        cursor.close();
	        db.close();
		}		
	}
	
	/**
	 * Dumps cache_table as id|item_type|key|access_date.
	 */
	public class CacheTableTest extends CacheTable implements IDBTest
	{
		public void dump()
		{
			BtLog.logD(DBG_TAG, "[cache_table]");
	        
	        SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
	        SQLiteDatabase db = helper.getReadableDatabase();
	        
	        String sqlCmdStr = "select * from cache_table";

	        Cursor cursor = db.rawQuery(sqlCmdStr, null);

	        while (cursor.moveToNext())
	        {
	        	// key is read with getLong, so it prints as an integer. A non-numeric text key
	        	// would convert to 0 under SQLite's integer conversion.
	        	String oStr = String.format("%d|%d|%d|%d",
	        			                   cursor.getLong(cursor.getColumnIndex("id")),
	        			                   cursor.getLong(cursor.getColumnIndex("item_type")),
	        			                   cursor.getLong(cursor.getColumnIndex("key")),
	        			                   cursor.getLong(cursor.getColumnIndex("access_date")));
	        	
	        	BtLog.logD(DBG_TAG, oStr);
	        }
	        
	        cursor.close();
	        db.close();
		}
	}

	/**
	 * Dumps track_modify. This dumper extends TrackModify instead of CacheTable, but dump() does
	 * not use anything from that superclass.
	 */
	public class TrackModifyTest extends TrackModify implements IDBTest
	{
		public void dump()
		{
			BtLog.logD(DBG_TAG, "[track_modify]");
	        
	        SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
	        SQLiteDatabase db = helper.getReadableDatabase();
	        
	        String sqlCmdStr = "select * from track_modify";

	        Cursor cursor = db.rawQuery(sqlCmdStr, null);

	        while (cursor.moveToNext())
	        {
	        	// Six longs: id, type, link_id, act, sub_type, modify_time; for example,
	        	// 1|2|15|1|0|1000.
	        	String oStr = String.format("%d|%d|%d|%d|%d|%d",
	        			                   cursor.getLong(cursor.getColumnIndex("id")),
	        			                   cursor.getLong(cursor.getColumnIndex("type")),
	        			                   cursor.getLong(cursor.getColumnIndex("link_id")),
	        			                   cursor.getLong(cursor.getColumnIndex("act")),
	        			                   cursor.getLong(cursor.getColumnIndex("sub_type")),
	        			                   cursor.getLong(cursor.getColumnIndex("modify_time")));
	        	
	        	BtLog.logD(DBG_TAG, oStr);
	        }
	        
	        cursor.close();
	        db.close();
		}		
	}

	/**
	 * Dumps static_modify. Like track_modify but without sub_type.
	 */
	public class StaticModifyTest extends StaticModify implements IDBTest
	{
		public void dump()
		{
			BtLog.logD(DBG_TAG, "[static_modify]");
	        
	        SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
	        SQLiteDatabase db = helper.getReadableDatabase();
	        
	        String sqlCmdStr = "select * from static_modify";

	        Cursor cursor = db.rawQuery(sqlCmdStr, null);

	        while (cursor.moveToNext())
	        {
	        	// type and act are read with getInt, which narrows to 32 bits, while the other
	        	// three columns are read as longs. Both kinds of argument satisfy %d.
	        	String oStr = String.format("%d|%d|%d|%d|%d",
	        			                   cursor.getLong(cursor.getColumnIndex("id")),
                                           cursor.getInt(cursor.getColumnIndex("type")),
                                           cursor.getLong(cursor.getColumnIndex("link_id")),
                                           cursor.getInt(cursor.getColumnIndex("act")),
	        			                   cursor.getLong(cursor.getColumnIndex("modify_time")));
	        	
	        	BtLog.logD(DBG_TAG, oStr);
	        }
	        
	        cursor.close();
	        db.close();
		}		
	}	

	/**
	 * Dumps preference_table as id|item_type|data, with data printed as text.
	 */
	public class PreferenceTest extends Preference implements IDBTest
	{
		public void dump()
		{
			BtLog.logD(DBG_TAG, "[preference_table]");
	        
	        SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
	        SQLiteDatabase db = helper.getReadableDatabase();
	        
	        String sqlCmdStr = "select * from preference_table";

	        Cursor cursor = db.rawQuery(sqlCmdStr, null);

	        while (cursor.moveToNext())
	        {
	        	// data is read with getString, so stored numbers print in their text form and NULL
	        	// prints as null. A long data string is logged on one line.
	        	String oStr = String.format("%d|%d|%s",
	        			                   cursor.getLong(cursor.getColumnIndex("id")),
                                           cursor.getInt(cursor.getColumnIndex("item_type")),
	        			                   cursor.getString(cursor.getColumnIndex("data")));
	        	
	        	BtLog.logD(DBG_TAG, oStr);
	        }
	        
	        cursor.close();
	        db.close();
		}		
	}

	/**
	 * Dumps account_tracks as id|track_id|type|track_id_map.
	 */
	public class AccountTracksTest extends AccountTracks implements IDBTest
	{
		public void dump()
		{
			BtLog.logD(DBG_TAG, "[account_tracks]");
	        
	        SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
	        SQLiteDatabase db = helper.getReadableDatabase();
	        
	        String sqlCmdStr = "select * from account_tracks";

	        Cursor cursor = db.rawQuery(sqlCmdStr, null);

	        while (cursor.moveToNext())
	        {
	        	// type is read as a string and printed with %s, while track_id is narrowed to an
	        	// int by getInt. A numeric type such as 1 still prints as 1.
	        	String oStr = String.format("%d|%d|%s|%s",
	        			                   cursor.getLong(cursor.getColumnIndex("id")),
                                           cursor.getInt(cursor.getColumnIndex("track_id")),
                                           cursor.getString(cursor.getColumnIndex("type")),
	        			                   cursor.getString(cursor.getColumnIndex("track_id_map")));
	        	
	        	BtLog.logD(DBG_TAG, oStr);
	        }
	        
	        cursor.close();
	        db.close();
		}		
	}
	
	/**
	 * Dumps goal_modify with the same five columns as static_modify, all read as longs.
	 */
	public class GoalModifyTest extends GoalModify implements IDBTest
	{
		public void dump()
		{
			BtLog.logD(DBG_TAG, "[goal_modify]");
	        
	        SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
	        SQLiteDatabase db = helper.getReadableDatabase();
	        
	        String sqlCmdStr = "select * from goal_modify";

	        Cursor cursor = db.rawQuery(sqlCmdStr, null);

	        while (cursor.moveToNext())
	        {
	        	// For example, 3|1|7|2|1000. type and act are read with getLong here, not getInt
	        	// as in static_modify.
	        	String oStr = String.format("%d|%d|%d|%d|%d",
	        			                   cursor.getLong(cursor.getColumnIndex("id")),
	        			                   cursor.getLong(cursor.getColumnIndex("type")),
	        			                   cursor.getLong(cursor.getColumnIndex("link_id")),
	        			                   cursor.getLong(cursor.getColumnIndex("act")),
	        			                   cursor.getLong(cursor.getColumnIndex("modify_time")));
	        	
	        	BtLog.logD(DBG_TAG, oStr);
	        }
	        
	        cursor.close();
	        db.close();
		}
	}	

	/**
	 * Dumps dev_multi_track_comments, the multi-activity counterpart of the run and bike comment
	 * tables.
	 */
	public class DevMultiTrackCommentsTest extends DevMultiTrackComments implements IDBTest
	{
		public void dump()
		{
			BtLog.logD(DBG_TAG, "[dev_multi_track_comments]");
	        
	        SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
	        SQLiteDatabase db = helper.getReadableDatabase();
	        
	        String sqlCmdStr = "select * from dev_multi_track_comments";

	        Cursor cursor = db.rawQuery(sqlCmdStr, null);

	        while (cursor.moveToNext())
	        {
	        	// Same five-field layout as the other comment dumpers. track_id refers to the
	        	// multi-track id as stored.
	        	String oStr = String.format("%d|%d|%s|%s|%d",
	        			                   cursor.getLong(cursor.getColumnIndex("id")),
	        			                   cursor.getLong(cursor.getColumnIndex("track_id")),
	        			                   cursor.getString(cursor.getColumnIndex("name")),
	        			                   cursor.getString(cursor.getColumnIndex("comments")),
	        			                   cursor.getLong(cursor.getColumnIndex("time")));
	        	
	        	BtLog.logD(DBG_TAG, oStr);
	        }
	        
	        cursor.close();
	        db.close();
		}
	}
	
	/**
	 * Dumps multi_track_comments.
	 */
	public class MultiTrackCommentsTest extends MultiTrackComments implements IDBTest
	{
		public void dump()
		{
			BtLog.logD(DBG_TAG, "[multi_track_comments]");
	        
	        SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
	        SQLiteDatabase db = helper.getReadableDatabase();
	        
	        String sqlCmdStr = "select * from multi_track_comments";

	        Cursor cursor = db.rawQuery(sqlCmdStr, null);

	        while (cursor.moveToNext())
	        {
	        	// NULL name or comments print as null. NULL id or time would print as 0.
	        	String oStr = String.format("%d|%d|%s|%s|%d",
	        			                   cursor.getLong(cursor.getColumnIndex("id")),
	        			                   cursor.getLong(cursor.getColumnIndex("track_id")),
	        			                   cursor.getString(cursor.getColumnIndex("name")),
	        			                   cursor.getString(cursor.getColumnIndex("comments")),
	        			                   cursor.getLong(cursor.getColumnIndex("time")));
	        	
	        	BtLog.logD(DBG_TAG, oStr);
	        }
	        
	        cursor.close();
	        db.close();
		}
	}

	/**
	 * Dumps dev_multi_tracks as twelve values per row, including both bike_id and shoes_id.
	 */
	public class DevMultiTracksTest extends DevMultiTracks implements IDBTest
	{
		public void dump()
		{
			BtLog.logD(DBG_TAG, "[dev_multi_tracks]");
	        
	        SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
	        SQLiteDatabase db = helper.getReadableDatabase();
	        
	        String sqlCmdStr = "select * from dev_multi_tracks";

	        Cursor cursor = db.rawQuery(sqlCmdStr, null);

	        while (cursor.moveToNext())
	        {
	        	// type is read with getInt in this dumper and with getLong in multi_tracks. Both
	        	// print the same way under %d for values within int range.
	        	String oStr = String.format("%d|%d|%d|%d|%s|%d|%f|%d|%d|%f|%d|%d",
	        			                   cursor.getLong(cursor.getColumnIndex("id")),
	        			                   cursor.getLong(cursor.getColumnIndex("track_id")),
                                           cursor.getInt(cursor.getColumnIndex("type")),
	        			                   cursor.getLong(cursor.getColumnIndex("record_time")),
	        			                   cursor.getString(cursor.getColumnIndex("name")),
	        			                   cursor.getLong(cursor.getColumnIndex("photo_id")),
	        			                   cursor.getDouble(cursor.getColumnIndex("distance")),
	        			                   cursor.getLong(cursor.getColumnIndex("exercise_time")),
	        			                   cursor.getLong(cursor.getColumnIndex("calorie_burn")),
	        			                   cursor.getDouble(cursor.getColumnIndex("calorie_fat")),
	        			                   cursor.getLong(cursor.getColumnIndex("bike_id")),
	        			                   cursor.getLong(cursor.getColumnIndex("shoes_id")));
	        	
	        	BtLog.logD(DBG_TAG, oStr);
	        }
	        
	        cursor.close();
	        db.close();
		}
	}
	
	/**
	 * Dumps multi_tracks with the same twelve columns as dev_multi_tracks.
	 */
	public class MultiTracksTest extends MultiTracks implements IDBTest
	{
		public void dump()
		{
			BtLog.logD(DBG_TAG, "[multi_tracks]");
	        
	        SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
	        SQLiteDatabase db = helper.getReadableDatabase();
	        
	        String sqlCmdStr = "select * from multi_tracks";

	        Cursor cursor = db.rawQuery(sqlCmdStr, null);

	        while (cursor.moveToNext())
	        {
	        	// A row 1|9|2|1000|Mixed|0|7.5|3600|400|45.0|3|4 prints with distance and
	        	// calorie_fat shown as 7.500000 and 45.000000.
	        	String oStr = String.format("%d|%d|%d|%d|%s|%d|%f|%d|%d|%f|%d|%d",
	        			                   cursor.getLong(cursor.getColumnIndex("id")),
	        			                   cursor.getLong(cursor.getColumnIndex("track_id")),
	        			                   cursor.getLong(cursor.getColumnIndex("type")),
	        			                   cursor.getLong(cursor.getColumnIndex("record_time")),
	        			                   cursor.getString(cursor.getColumnIndex("name")),
	        			                   cursor.getLong(cursor.getColumnIndex("photo_id")),
	        			                   cursor.getDouble(cursor.getColumnIndex("distance")),
	        			                   cursor.getLong(cursor.getColumnIndex("exercise_time")),
	        			                   cursor.getLong(cursor.getColumnIndex("calorie_burn")),
	        			                   cursor.getDouble(cursor.getColumnIndex("calorie_fat")),
	        			                   cursor.getLong(cursor.getColumnIndex("bike_id")),
	        			                   cursor.getLong(cursor.getColumnIndex("shoes_id")));
	        	
	        	BtLog.logD(DBG_TAG, oStr);
	        }
	        
	        cursor.close();
	        db.close();
		}
	}
	
	/**
	 * Dumps statistic_multi_months_tracks as id|month_id|track_id.
	 */
	public class StatisticMultiMonthsTracksTest extends StatisticMultiMonthsTracks implements IDBTest
	{
		public void dump()
		{
			BtLog.logD(DBG_TAG, "[statistic_multi_months_tracks]");
	        
	        SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
	        SQLiteDatabase db = helper.getReadableDatabase();
	        
	        String sqlCmdStr = "select * from statistic_multi_months_tracks";

	        Cursor cursor = db.rawQuery(sqlCmdStr, null);

	        while (cursor.moveToNext())
	        {
	        	// Three longs; identical in shape to the run and bike month-track dumpers.
	        	String oStr = String.format("%d|%d|%d",
	        			                   cursor.getLong(cursor.getColumnIndex("id")),
	        			                   cursor.getLong(cursor.getColumnIndex("month_id")),
	        			                   cursor.getLong(cursor.getColumnIndex("track_id")));
	        	
	        	BtLog.logD(DBG_TAG, oStr);
	        }
	        
	        cursor.close();
	        db.close();
		}
	}	
	
	/**
	 * Dumps statistic_multi_months as id|ymwd|distance|exercise_time|calorie_burn|calorie_fat.
	 */
	public class StatisticMultiMonthsTest extends StatisticMultiMonths implements IDBTest
	{
		public void dump()
		{
			BtLog.logD(DBG_TAG, "[statistic_multi_months]");
	        
	        SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
	        SQLiteDatabase db = helper.getReadableDatabase();
	        
	        String sqlCmdStr = "select * from statistic_multi_months";

	        Cursor cursor = db.rawQuery(sqlCmdStr, null);

	        while (cursor.moveToNext())
	        {
	        	// Six values with distance and calorie_fat as doubles; for example,
	        	// 1|202|12.0|5400|600|70.0 prints as 1|202|12.000000|5400|600|70.000000.
	        	String oStr = String.format("%d|%d|%f|%d|%d|%f",
	        			                   cursor.getLong(cursor.getColumnIndex("id")),
	        			                   cursor.getLong(cursor.getColumnIndex("ymwd")),
	        			                   cursor.getDouble(cursor.getColumnIndex("distance")),
	        			                   cursor.getLong(cursor.getColumnIndex("exercise_time")),
	        			                   cursor.getLong(cursor.getColumnIndex("calorie_burn")),
	        			                   cursor.getDouble(cursor.getColumnIndex("calorie_fat")));
	        	
	        	BtLog.logD(DBG_TAG, oStr);
	        }
	        
	        cursor.close();
	        db.close();
		}		
	}	
	
	/**
	 * The single contract the list in the constructor relies on. As a member interface it is
	 * implicitly static and visible only within this package, so the dumpers need not share a
	 * superclass.
	 */
	interface IDBTest
	{
		public void dump();
	}
}
