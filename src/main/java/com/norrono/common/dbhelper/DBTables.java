/*
 * Builds the SQL text that creates every table of a local workout database, and holds the table
 * and column names that callers can use to query it. Each nested class stands for one table. Its
 * static String constants are column names, and its getCreateTableStr returns the create
 * statement, which is usually followed by a unique index on the table's key columns. The
 * constructor creates the table classes one after another and appends each statement to a list, in
 * a fixed order, and getCreateTablesStrList hands out that list. The dev run and bike tables reuse
 * their parent's schema and override only getTableName.
 */
package com.norrono.common.dbhelper;

import java.util.ArrayList;

/**
 * The nested table classes are inner classes, not static ones, so each one needs an enclosing
 * DBTables instance. The constructor can call new on them directly because it already runs inside
 * such an instance. Their static fields are compile-time String constants, which is why an inner
 * class may declare them.
 */
public class DBTables {
	/**
	 * Layout version of the tables below, kept as a decimal string rather than an integer.
	 */
	public static final String DB_FORMAT_VERSION = "0.8";
	
	/**
	 * Activity kind codes. Multi is 9, not 2, so code that turns these into array slots or loop
	 * bounds cannot assume the values are 0, 1 and 2.
	 */
	public static final int DB_TYPE_RUN = 0;
	public static final int DB_TYPE_BIKE = 1;
	public static final int DB_TYPE_MULTI = 9;
	
	/**
	 * Item-type codes named for preference entries. When they are written to
	 * preference_table.item_type, that table's replace-on-conflict key keeps at most one row per
	 * code, so a second write of code 1 overwrites the first.
	 */
	public static final int DB_PREFERENCE_DB_VERSION = 0;
	public static final int DB_PREFERENCE_TYPE_LAST_SYNC_TIME = 1;
	
	/**
	 * Change action codes from 0 to 3, where 0 means no action. The act columns of the modify
	 * tables are INTEGER, so these codes are stored there as plain numbers.
	 */
	public static final int DB_MODIFY_ACTION_NON = 0;
	public static final int DB_MODIFY_ACTION_NEW = 1;
	public static final int DB_MODIFY_ACTION_MODIFY = 2;
	public static final int DB_MODIFY_ACTION_DELETE = 3;
	
	/**
	 * Four distinct codes, from 0 to 3, for the kind of static item that a change concerns. Adding
	 * a kind means choosing an unused number.
	 */
	public static final int DB_MODIFY_STATIC_TYPE_SHOES = 0;
	public static final int DB_MODIFY_STATIC_TYPE_BIKE = 1;
	public static final int DB_MODIFY_STATIC_TYPE_PROFILE = 2;
	public static final int DB_MODIFY_STATIC_TYPE_UNITS = 3;
	
	/**
	 * Track detail codes from 0 to 4. When stored in track_modify.sub_type they are part of that
	 * table's unique key, so each detail of one track keeps its own change row.
	 */
	public static final int DB_MODIFY_TRACK_SUBTYPE_NON = 0;
	public static final int DB_MODIFY_TRACK_SUBTYPE_PHOTO = 1;
	public static final int DB_MODIFY_TRACK_SUBTYPE_VEHICLE = 2;
	public static final int DB_MODIFY_TRACK_SUBTYPE_COMMENT = 3;
	public static final int DB_MODIFY_TRACK_SUBTYPE_NAME = 4;
	
	/**
	 * Create statements, in the order the constructor appends them. The constructor fills this
	 * list once, and no other code here changes it afterwards.
	 */
	ArrayList<String> m_createTablesStrArray = null;
	ArrayList<String> m_createIndexStrArray = null;
	
	/**
	 * Creates each table class only to call getCreateTableStr on it, keeps the returned string and
	 * drops the object. It appends 69 statements, grouped as run, bike, multi, trend and
	 * bookkeeping tables. A table class that is not added here gets no create statement in the
	 * list.
	 */
	protected DBTables(){
		
		m_createTablesStrArray = new ArrayList<String>();
		
		// Run group: monthly totals, month-to-track links, tracks and laps, shoes, comments,
		// month-to-goal links, goals, goal-to-track links and the pace value table.
		m_createTablesStrArray.add(new StatisticRunMonths().getCreateTableStr());
		m_createTablesStrArray.add(new StatisticRunMonthsTracks().getCreateTableStr());
		
		m_createTablesStrArray.add(new RunTracks().getCreateTableStr());
		m_createTablesStrArray.add(new RunTrackLapTables().getCreateTableStr());
		
		m_createTablesStrArray.add(new RunShoes().getCreateTableStr());
		m_createTablesStrArray.add(new RunTrackComments().getCreateTableStr());
		
		m_createTablesStrArray.add(new StatisticRunMonthsGoals().getCreateTableStr());
		m_createTablesStrArray.add(new GoalRun().getCreateTableStr());
		m_createTablesStrArray.add(new GoalRunTracks().getCreateTableStr());
		m_createTablesStrArray.add(new RunAveragePaceTables().getCreateTableStr());
		
		//Dev
		m_createTablesStrArray.add(new DevRunTracks().getCreateTableStr());
		m_createTablesStrArray.add(new DevRunTrackLapTables().getCreateTableStr());
		m_createTablesStrArray.add(new DevRunTrackComments().getCreateTableStr());
		
		//_________________________________________________________________________________________________________________________________________
		
		m_createTablesStrArray.add(new StatisticBikeMonths().getCreateTableStr());
		m_createTablesStrArray.add(new StatisticBikeMonthsTracks().getCreateTableStr());
		
		m_createTablesStrArray.add(new BikeTracks().getCreateTableStr());
		m_createTablesStrArray.add(new BikeTrackLapTables().getCreateTableStr());
		
		m_createTablesStrArray.add(new BikeBikes().getCreateTableStr());
		m_createTablesStrArray.add(new BikeTrackComments().getCreateTableStr());
		
		m_createTablesStrArray.add(new StatisticBikeMonthsGoals().getCreateTableStr());
		m_createTablesStrArray.add(new GoalBike().getCreateTableStr());
		m_createTablesStrArray.add(new GoalBikeTracks().getCreateTableStr());
		
		m_createTablesStrArray.add(new BikeAverageSpeedTables().getCreateTableStr());
		m_createTablesStrArray.add(new BikeAverageHRTables().getCreateTableStr());
		m_createTablesStrArray.add(new BikeAveragePowerTables().getCreateTableStr());
		m_createTablesStrArray.add(new BikeAverageAltitudeGainTables().getCreateTableStr());
		
		//Dev
		m_createTablesStrArray.add(new DevBikeTracks().getCreateTableStr());
		m_createTablesStrArray.add(new DevBikeTrackLapTables().getCreateTableStr());
		m_createTablesStrArray.add(new DevBikeTrackComments().getCreateTableStr());
		
		//_________________________________________________________________________________________________________________________________________
		
		m_createTablesStrArray.add(new StatisticMultiMonths().getCreateTableStr());
		m_createTablesStrArray.add(new StatisticMultiMonthsTracks().getCreateTableStr());

		m_createTablesStrArray.add(new MultiTracks().getCreateTableStr());
		m_createTablesStrArray.add(new MultiTrackComments().getCreateTableStr());
		
		//Dev
		m_createTablesStrArray.add(new DevMultiTracks().getCreateTableStr());
		m_createTablesStrArray.add(new DevMultiTrackComments().getCreateTableStr());
		
		//_________________________________________________________________________________________________________________________________________
		
		m_createTablesStrArray.add(new TrendRuns().getCreateTableStr());
		m_createTablesStrArray.add(new TrendRunRunTimeTbs(TrendRunRunTimeTbs.tableName).getCreateTableStr());
		m_createTablesStrArray.add(new TrendRunDistanceTbs(TrendRunDistanceTbs.tableName).getCreateTableStr());
		m_createTablesStrArray.add(new TrendRunAveragePaceTbs(TrendRunAveragePaceTbs.tableName).getCreateTableStr());
		m_createTablesStrArray.add(new TrendRunStrideRateTbs(TrendRunStrideRateTbs.tableName).getCreateTableStr());
		m_createTablesStrArray.add(new TrendRunAverageStrideLenghTbs(TrendRunAverageStrideLenghTbs.tableName).getCreateTableStr());
		m_createTablesStrArray.add(new TrendRunAverageHRTbs(TrendRunAverageHRTbs.tableName).getCreateTableStr());
		m_createTablesStrArray.add(new TrendRunCalorieBurnTbs(TrendRunCalorieBurnTbs.tableName).getCreateTableStr());
		m_createTablesStrArray.add(new TrendRunCalorieFatTbs(TrendRunCalorieFatTbs.tableName).getCreateTableStr());
		
		m_createTablesStrArray.add(new TrendBikes().getCreateTableStr());
		m_createTablesStrArray.add(new TrendBikeRideTimeTbs(TrendBikeRideTimeTbs.tableName).getCreateTableStr());
		m_createTablesStrArray.add(new TrendBikeDistanceTbs(TrendBikeDistanceTbs.tableName).getCreateTableStr());
		m_createTablesStrArray.add(new TrendBikeAverageSpeedTbs(TrendBikeAverageSpeedTbs.tableName).getCreateTableStr());
		m_createTablesStrArray.add(new TrendBikeAverageCadenceTbs(TrendBikeAverageCadenceTbs.tableName).getCreateTableStr());
		m_createTablesStrArray.add(new TrendBikeAverageHRTbs(TrendBikeAverageHRTbs.tableName).getCreateTableStr());
		m_createTablesStrArray.add(new TrendBikeCalorieBurnTbs(TrendBikeCalorieBurnTbs.tableName).getCreateTableStr());
		m_createTablesStrArray.add(new TrendBikeCalorieFatTbs(TrendBikeCalorieFatTbs.tableName).getCreateTableStr());
		m_createTablesStrArray.add(new TrendBikeUphillDistanceTbs(TrendBikeUphillDistanceTbs.tableName).getCreateTableStr());
		m_createTablesStrArray.add(new TrendBikeAltitudeTbs(TrendBikeAltitudeTbs.tableName).getCreateTableStr());
		m_createTablesStrArray.add(new TrendBikeAveragePowerTbs(TrendBikeAveragePowerTbs.tableName).getCreateTableStr());

		m_createTablesStrArray.add(new TrendMulti().getCreateTableStr());
		m_createTablesStrArray.add(new TrendMultiExerciseTimeTbs(TrendMultiExerciseTimeTbs.tableName).getCreateTableStr());
		m_createTablesStrArray.add(new TrendMultiDistanceTbs(TrendMultiDistanceTbs.tableName).getCreateTableStr());

		
		//_________________________________________________________________________________________________________________________________________
		
		m_createTablesStrArray.add(new TrendExDays(TrendExDays.tableName).getCreateTableStr());
		m_createTablesStrArray.add(new TrendExWeeks(TrendExWeeks.tableName).getCreateTableStr());
		m_createTablesStrArray.add(new TrendExMonths(TrendExMonths.tableName).getCreateTableStr());
		
		m_createTablesStrArray.add(new TrendEx2IdxTable().getCreateTableStr());
		m_createTablesStrArray.add(new TrendEx2Tables().getCreateTableStr());
		
		// Bookkeeping tables: cache entries, the goal, track and static change logs, preferences
		// and account track mappings.
		m_createTablesStrArray.add(new CacheTable().getCreateTableStr());
		m_createTablesStrArray.add(new GoalModify().getCreateTableStr());
		
		m_createTablesStrArray.add(new TrackModify().getCreateTableStr());
		m_createTablesStrArray.add(new StaticModify().getCreateTableStr());

		m_createTablesStrArray.add(new Preference().getCreateTableStr());
		
		// Last entry of the list. A new table class needs its own add call here, or its statement
		// is never produced.
		m_createTablesStrArray.add(new AccountTracks().getCreateTableStr());
	}
	
	/**
	 * Returns the list itself, not a copy, so anything a caller adds or removes is seen by every
	 * later caller of the same DBTables instance.
	 */
	public ArrayList<String> getCreateTablesStrList(){
		return m_createTablesStrArray;
	}
	
	//__________________________________________________________________________________________Preference
	public class Preference implements IDBTable{
		public static final String id = "id";
		public static final String itemType = "item_type";
		public static final String data = "data";
		public static final String tableName = "preference_table";
		
		@Override
		public String getCreateTableStr() {
			// The table-level UNIQUE with ON CONFLICT REPLACE makes an insert with an existing
			// item_type delete the old row and insert the new one. Because id is AUTOINCREMENT and
			// not given, writing type 1 twice leaves a single row, and that row has the newer,
			// larger id. The unique index comes after the semicolon, in the same string.
			return "CREATE TABLE IF NOT EXISTS "+tableName+"("+
	                id+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
					itemType+" INTEGER,"+
					data+" STRING,"+
					"UNIQUE("+itemType+") ON CONFLICT REPLACE"+
	                ");"+
	                "CREATE UNIQUE INDEX idx_UNIQUE ON "+tableName+"("+itemType+");";
		}
	}
	//__________________________________________________________________________________________Preference
	//__________________________________________________________________________________________AccountTracks
	public class AccountTracks implements IDBTable{
		public static final String id = "id";
		public static final String trackID = "track_id";
		public static final String type = "type";
		public static final String trackIDMap = "track_id_map";
		public static final String tableName = "account_tracks";
		
		@Override
		public String getCreateTableStr() {
			// Same replace-on-conflict rule as the preference table, keyed by track_id: saving a
			// mapping for track 42 again deletes the earlier row for 42 and inserts the new one.
			return "CREATE TABLE IF NOT EXISTS "+tableName+"("+
	                id+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
					trackID+" INTEGER,"+
					type+" INTEGER,"+ //BIKE RUN
					trackIDMap+" STRING,"+
					"UNIQUE("+trackID+") ON CONFLICT REPLACE"+
	                ");"+
	                "CREATE UNIQUE INDEX idx_UNIQUE ON "+tableName+"("+trackID+");";
		}
	}
	//__________________________________________________________________________________________AccountTracks
	
	//__________________________________________________________________________________________Track Modify
	public class TrackModify implements IDBTable{
		public static final String id = "id";
		public static final String type = "type";
		public static final String linkID = "link_id";
		public static final String act = "act";
		public static final String subType = "sub_type"; //photo vehicle comments
		public static final String modifyTime = "modify_time";
		public static final String tableName = "track_modify";
		
		@Override
		public String getCreateTableStr() {
			// The key is the triple (type, link_id, sub_type), with replace on conflict. For
			// example, rows (0, 42, 1) and (0, 42, 4) can both exist. Writing (0, 42, 1) again
			// replaces the first row, so only the latest act and modify_time per track detail
			// survive.
			return "CREATE TABLE IF NOT EXISTS "+tableName+"("+
	                id+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
					type+" INTEGER,"+ //MOdify.type
					linkID+" INTEGER,"+ //TRack InfoID
					act+" INTEGER,"+ //delete new modify(photo UI com..)
					subType+" INTEGER,"+
					modifyTime+" NUMERRIC,"+
					"UNIQUE("+type+","+linkID+","+subType+") ON CONFLICT REPLACE"+
	                ");"+
	                "CREATE UNIQUE INDEX idx_UNIQUE ON "+tableName+"("+type+","+linkID+","+subType+");";
		}
	}
	//__________________________________________________________________________________________Track Modify
	
	//__________________________________________________________________________________________Static Modify
	public class StaticModify implements IDBTable{
		public static final String id = "id";
		public static final String type = "type";
		public static final String linkID = "link_id";
		public static final String act = "act";
		public static final String modifyTime = "modify_time";
		public static final String tableName = "static_modify";
		
		@Override
		public String getCreateTableStr() {
			// Replace on conflict over (type, link_id): a later change to the same item overwrites
			// the earlier row, so act holds only the most recent action for that item.
			return "CREATE TABLE IF NOT EXISTS "+tableName+"("+
	                id+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
					type+" INTEGER,"+ //MOdify.type
					linkID+" INTEGER,"+
					act+" INTEGER,"+ //delete new modify
					modifyTime+" NUMERRIC,"+
					"UNIQUE("+type+","+linkID+") ON CONFLICT REPLACE"+
	                ");"+
	                "CREATE UNIQUE INDEX idx_UNIQUE ON "+tableName+"("+type+","+linkID+");";
		}
	}
	//__________________________________________________________________________________________Static Modify
	
	//__________________________________________________________________________________________Goal Modify
	public class GoalModify implements IDBTable{
		public static final String id = "id";
		public static final String type = "type";
		public static final String linkID = "link_id";
		public static final String act = "act";
		public static final String modifyTime = "modify_time";
		public static final String tableName = "goal_modify";
		
		@Override
		public String getCreateTableStr() {
			return "CREATE TABLE IF NOT EXISTS "+tableName+"("+
	                id+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
					type+" INTEGER,"+ //MOdify.type
					linkID+" INTEGER,"+
					act+" INTEGER,"+ //delete new modify
					modifyTime+" NUMERRIC,"+
					"UNIQUE("+type+","+linkID+") ON CONFLICT REPLACE"+
	                ");"+
	                "CREATE UNIQUE INDEX idx_UNIQUE ON "+tableName+"("+type+","+linkID+");";
		}
	}
	//__________________________________________________________________________________________Goal Modify
	//__________________________________________________________________________________________Cache table
	public class CacheTable implements IDBTable{
		public static final String id = "id";
		public static final String itemType = "item_type";
		public static final String key = "key";
		public static final String accessDate = "access_date";
		public static final String tableName = "cache_table";
		
		@Override
		public String getCreateTableStr() {
			// Writing an existing (item_type, key) pair replaces its row, so access_date ends up
			// as the value of the latest write, and the row receives a new id.
			return "CREATE TABLE IF NOT EXISTS "+tableName+"("+
	                id+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
					itemType+" INTEGER,"+
					key+" INTEGER,"+
					accessDate+" NUMERRIC,"+
					"UNIQUE("+itemType+","+key+") ON CONFLICT REPLACE"+
	                ");"+
	                "CREATE UNIQUE INDEX idx_UNIQUE ON "+tableName+"("+itemType+","+key+");";
		}
	}
	//__________________________________________________________________________________________Cache table
	//__________________________________________________________________________________________Trend Ex2

	public class TrendEx2Tables implements IDBTable{
		public static final String id = "id";
		public static final String trendEx2IdxID = "trendex2_idx_id";
		public static final String time = "time";
		public static final String time2 = "time2";
		public static final String distance = "distance";
		public static final String averagePace = "avg_pace"; //s/km
		public static final String averageSpeed = "avg_speed"; //km/h
		public static final String tableName = "trendex2_tables";
		
		public final String _CREATE_PREFIX_STR = "CREATE TABLE IF NOT EXISTS ";
		public final String _SPACE = " ";
		
		@Override
		public String getCreateTableStr() {
			// The unique index is on trendex2_idx_id alone and has no conflict clause. Each index
			// row therefore has at most one value row here, and a second insert for the same id
			// fails.
			return "CREATE TABLE IF NOT EXISTS "+tableName+"("+
	                id+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
	                trendEx2IdxID+" INTEGER,"+
					time+" INTEGER,"+
					time2+" INTEGER,"+
					distance+" REAL,"+
					averagePace+" REAL,"+
					averageSpeed+" REAL"+
	                ");"+
	                
	                "CREATE UNIQUE INDEX idx_UNIQUE ON "+tableName+"("+trendEx2IdxID+");";
		}
	}
	
	/**
	 * Index rows for the second trend store: activity type, a start and end time, and an access
	 * date.
	 */
	public class TrendEx2IdxTable implements IDBTable{
		public static final String id = "id";
		public static final String activityType = "activity_type";
		public static final String startTime = "start_time";
		public static final String endTime = "end_time";
		public static final String accessDate = "access_date";
		public static final String tableName = "trendex2_idx_table";
		
		@Override
		public String getCreateTableStr() {
			// This statement creates no unique index and has no trailing semicolon, so id is the
			// only key and equal ranges may be stored more than once.
			return "CREATE TABLE IF NOT EXISTS "+tableName+"("+
	                id+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
					activityType+" INTEGER,"+
					startTime+" INTEGER,"+
					endTime+" INTEGER,"+
					accessDate+" NUMERRIC"+
	                ")";
		}
	}
	//__________________________________________________________________________________________Trend Ex2
	
	//__________________________________________________________________________________________Trend Ex
	public class TDBTrendExBase implements IDBTable{
		public static final String id = "id";
		public static final String timeStamp = "time_stamp";
		public static final String activityType = "activity_type";
		public static final String time = "time";
		public static final String time2 = "time2";
		public static final String distance = "distance";
		public static final String averagePace = "avg_pace"; //s/km
		public static final String averageSpeed = "avg_speed"; //km/h
		/**
		 * Set once by the constructor and read by getCreateTableStr. A null argument would yield
		 * the text null as the table name, through string concatenation.
		 */
		public final String m_tableName;
		
		public final String _CREATE_PREFIX_STR = "CREATE TABLE IF NOT EXISTS ";
		public final String _SPACE = " ";
		
		TDBTrendExBase(String tableName){
			m_tableName = tableName;
		}
		
		@Override
		public String getCreateTableStr() {
			// Uses _CREATE_PREFIX_STR where the other classes use a literal, giving the same text.
			// No index is created, so several rows may share a time_stamp and activity_type.
			return _CREATE_PREFIX_STR+m_tableName+"("+
	                id+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
					timeStamp+" INTEGER,"+
					activityType+" INTEGER,"+
					time+" INTEGER,"+
					time2+" INTEGER,"+
					distance+" REAL,"+
					averagePace+" REAL,"+
					averageSpeed+" REAL"+
	                ")";
		}
	}
	/**
	 * Month variant. DBTables passes TrendExMonths.tableName to it, and the base class stores the
	 * name for building the statement.
	 */
	public class TrendExMonths extends TDBTrendExBase{
		public static final String tableName = "trendex_months";
		
		TrendExMonths(String tableName){
			super(tableName);
		}
	}
	
	/**
	 * Week variant, built in the same way with TrendExWeeks.tableName.
	 */
	public class TrendExWeeks extends TDBTrendExBase{
		public static final String tableName = "trendex_weeks";
		
		TrendExWeeks(String tableName){
			super(tableName);
		}
	}
	
	/**
	 * Day variant, built in the same way with TrendExDays.tableName.
	 */
	public class TrendExDays extends TDBTrendExBase{
		public static final String tableName = "trendex_days";
		
		TrendExDays(String tableName){
			super(tableName);
		}
	}
	//__________________________________________________________________________________________Trend Ex
	
	//__________________________________________________________________________________________Trend Run
	public class TrendRuns implements IDBTable{
		public static final String id = "id";
		public static final String ymwd = "ymwd";
		public static final String runTime = "run_time";
		
		public static final String distance = "distance";
		public static final String averagePace = "avg_pace"; //s/km
		public static final String averageStrideRate = "avg_stride_rate"; //step
		public static final String averageStrideLengh = "avg_stride_lengh";
		
		public static final String averageHR = "avg_hr";
		public static final String calorieBurn = "calorie_burn";
		public static final String calorieInFat = "calorie_fat";
		
		public static final String activity = "activity";
		public static final String tableName = "trend_runs";
		
		@Override
		public String getCreateTableStr() {
			// The unique index on ymwd has no conflict clause, so a plain insert for a ymwd
			// already present fails. Rewriting a period takes an UPDATE or an insert that names
			// its own conflict action.
			return "CREATE TABLE IF NOT EXISTS "+tableName+"("+
	                id+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
					ymwd+" INTEGER,"+
					runTime+" INTEGER,"+
					distance+" REAL,"+
					averagePace+" REAL,"+
					averageStrideRate+" INTEGER,"+
					averageStrideLengh+" REAL,"+
					averageHR+" INTEGER,"+
					calorieBurn+" INTEGER,"+
					calorieInFat+" REAL,"+
					activity+" INTEGER"+
	                ");"+
					
	                "CREATE UNIQUE INDEX idx_UNIQUE ON "+tableName+"("+ymwd+");";
		}
	}
	
	/**
	 * Integer is the type argument chosen for run time. The constructor forwards the name it
	 * receives to TDBTrendChartTable unchanged.
	 */
	public class TrendRunRunTimeTbs extends TDBTrendChartTable<Integer>{
		public static final String tableName = "trend_run_run_time_tbs";
		
		TrendRunRunTimeTbs(String tableName){
			super(tableName);
		}
	}
	
	/**
	 * Distance uses Double as its type argument; otherwise this class is built like the other run
	 * metric classes.
	 */
	public class TrendRunDistanceTbs extends TDBTrendChartTable<Double>{
		public static final String tableName = "trend_run_distance_tbs";
		
		TrendRunDistanceTbs(String tableName){
			super(tableName);
		}
	}
	
	/**
	 * Pace uses Float as its type argument, while trend_runs stores avg_pace as REAL.
	 */
	public class TrendRunAveragePaceTbs extends TDBTrendChartTable<Float>{
		public static final String tableName = "trend_run_avg_pace_tbs";
		
		TrendRunAveragePaceTbs(String tableName){
			super(tableName);
		}
	}
	
	/**
	 * Stride rate uses Integer, matching the INTEGER avg_stride_rate column of trend_runs.
	 */
	public class TrendRunStrideRateTbs extends TDBTrendChartTable<Integer>{
		public static final String tableName = "trend_run_stride_rate_tbs";
		
		TrendRunStrideRateTbs(String tableName){
			super(tableName);
		}
	}
	
	/**
	 * Stride length uses Float, matching the REAL column of trend_runs.
	 */
	public class TrendRunAverageStrideLenghTbs extends TDBTrendChartTable<Float>{
		public static final String tableName = "trend_run_avg_stride_lengh_tbs";
		
		TrendRunAverageStrideLenghTbs(String tableName){
			super(tableName);
		}
	}
	
	/**
	 * Heart rate uses Integer, matching avg_hr in trend_runs.
	 */
	public class TrendRunAverageHRTbs extends TDBTrendChartTable<Integer>{
		public static final String tableName = "trend_run_avg_hr_tbs";
		
		TrendRunAverageHRTbs(String tableName){
			super(tableName);
		}
	}
	
	/**
	 * Calorie burn uses Integer, matching the INTEGER calorie_burn column.
	 */
	public class TrendRunCalorieBurnTbs extends TDBTrendChartTable<Integer>{
		public static final String tableName = "trend_run_calorie_burn_tbs";
		
		TrendRunCalorieBurnTbs(String tableName){
			super(tableName);
		}
	}
	
	/**
	 * Fat calories use Integer as the type argument, while trend_runs declares calorie_fat REAL.
	 */
	public class TrendRunCalorieFatTbs extends TDBTrendChartTable<Integer>{
		public static final String tableName = "trend_run_calorie_fat_tbs";
		
		TrendRunCalorieFatTbs(String tableName){
			super(tableName);
		}
	}
	//__________________________________________________________________________________________Trend Run
	
	//__________________________________________________________________________________________Trend Bike
	public class TrendBikes implements IDBTable{
		public static final String id = "id";
		public static final String ymwd = "ymwd";
		
		public static final String rideTime = "ride_time";
		public static final String distance = "distance";
		public static final String averageSpeed = "avg_speed";
		public static final String averageCadence = "avg_cadence";
		public static final String averageHR = "avg_hr";
		public static final String calorieBurn = "calorie_burn";
		public static final String calorieInFat = "calorie_fat";
		public static final String uphillDistance = "uphill_distance";
		public static final String altitude = "altitude";
		public static final String averagePower = "avg_power";
		public static final String activity = "activity";
		public static final String tableName = "trend_bikes";
		
		@Override
		public String getCreateTableStr() {
			// As with trend_runs, the unique ymwd index has no conflict clause, so a duplicate
			// ymwd insert fails rather than replacing the row.
			return "CREATE TABLE IF NOT EXISTS "+tableName+"("+
	                id+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
	                ymwd+" INTEGER,"+
					rideTime+" INTEGER,"+
					distance+" REAL,"+
					averageSpeed+" REAL,"+
					averageCadence+" REAL,"+
					averageHR+" INTEGER,"+
					calorieBurn+" INTEGER,"+
					calorieInFat+" REAL,"+
					uphillDistance+" REAL,"+
					altitude+" INTEGER,"+
					averagePower+" REAL,"+
					activity+" INTEGER"+
	                ");"+
	                
	                "CREATE UNIQUE INDEX idx_UNIQUE ON "+tableName+"("+ymwd+");";
		}
	}
	/**
	 * Ride time uses Integer, matching the INTEGER ride_time column of trend_bikes.
	 */
	public class TrendBikeRideTimeTbs extends TDBTrendChartTable<Integer>{
		public static final String tableName = "trend_bike_ride_time_tbs";
		
		TrendBikeRideTimeTbs(String tableName){
			super(tableName);
		}
	}
	
	/**
	 * Distance uses Double, like the run and multi distance classes.
	 */
	public class TrendBikeDistanceTbs extends TDBTrendChartTable<Double>{
		public static final String tableName = "trend_bike_distance_tbs";
		
		TrendBikeDistanceTbs(String tableName){
			super(tableName);
		}
	}
	
	/**
	 * Average speed uses Float, matching the REAL avg_speed column.
	 */
	public class TrendBikeAverageSpeedTbs extends TDBTrendChartTable<Float>{
		public static final String tableName = "trend_bike_avg_speed_tbs";
		
		TrendBikeAverageSpeedTbs(String tableName){
			super(tableName);
		}
	}
	
	/**
	 * Cadence uses Float, matching the REAL avg_cadence column of trend_bikes.
	 */
	public class TrendBikeAverageCadenceTbs extends TDBTrendChartTable<Float>{
		public static final String tableName = "trend_bike_avg_cadence_tbs";
		
		TrendBikeAverageCadenceTbs(String tableName){
			super(tableName);
		}
	}
	
	public class TrendBikeAverageHRTbs extends TDBTrendChartTable<Integer>{
		public static final String tableName = "trend_bike_avg_hr_tbs";
		
		TrendBikeAverageHRTbs(String tableName){
			super(tableName);
		}
	}
	
	/**
	 * Calorie burn uses Integer, as in the run trend.
	 */
	public class TrendBikeCalorieBurnTbs extends TDBTrendChartTable<Integer>{
		public static final String tableName = "trend_bike_calorie_burn_tbs";
		
		TrendBikeCalorieBurnTbs(String tableName){
			super(tableName);
		}
	}
	
	public class TrendBikeCalorieFatTbs extends TDBTrendChartTable<Integer>{
		public static final String tableName = "trend_bike_calorie_fat_tbs";
		
		TrendBikeCalorieFatTbs(String tableName){
			super(tableName);
		}
	}
	
	/**
	 * Uphill distance uses Integer as the type argument, and the constructor passes its own
	 * constant up unchanged.
	 */
	public class TrendBikeUphillDistanceTbs extends TDBTrendChartTable<Integer>{
		public static final String tableName = "trend_bike_uphill_distance_tbs";
		
		TrendBikeUphillDistanceTbs(String tableName){
			super(tableName);
		}
	}
	
	/**
	 * Altitude uses Integer, matching the INTEGER altitude column of trend_bikes.
	 */
	public class TrendBikeAltitudeTbs extends TDBTrendChartTable<Integer>{
		public static final String tableName = "trend_bike_altitude_tbs";
		
		TrendBikeAltitudeTbs(String tableName){
			super(tableName);
		}
	}
	
	/**
	 * Power uses Float, matching the REAL avg_power column.
	 */
	public class TrendBikeAveragePowerTbs extends TDBTrendChartTable<Float>{
		public static final String tableName = "trend_bike_avg_power_tbs";
		
		TrendBikeAveragePowerTbs(String tableName){
			super(tableName);
		}
	}
	//__________________________________________________________________________________________Trend Bike
	
	//__________________________________________________________________________________________Trend Multi
	public class TrendMulti implements IDBTable{
		public static final String id = "id";
		public static final String ymwd = "ymwd";
		public static final String exerciseTime = "exercise_time";
		public static final String distance = "distance";
		public static final String calorieBurn = "calorie_burn";
		public static final String calorieInFat = "calorie_fat";
		public static final String activity = "activity";
		public static final String tableName = "trend_multi";
		
		@Override
		public String getCreateTableStr() {
			// The unique index on ymwd has no conflict clause, so each period has at most one row
			// and a second plain insert for it fails.
			return "CREATE TABLE IF NOT EXISTS "+tableName+"("+
	                id+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
	                ymwd+" INTEGER,"+
					exerciseTime+" INTEGER,"+
					distance+" REAL,"+
					calorieBurn+" INTEGER,"+
					calorieInFat+" REAL,"+
					activity+" INTEGER"+
	                ");"+
	                
	                "CREATE UNIQUE INDEX idx_UNIQUE ON "+tableName+"("+ymwd+");";
		}
	}
	
	/**
	 * Exercise time uses Integer, matching the INTEGER exercise_time column of trend_multi.
	 */
	public class TrendMultiExerciseTimeTbs extends TDBTrendChartTable<Integer>{
		public static final String tableName = "trend_multi_exercise_time_tbs";
		
		TrendMultiExerciseTimeTbs(String tableName){
			super(tableName);
		}
	}
	
	/**
	 * Distance uses Double, the same as the run and bike distance classes.
	 */
	public class TrendMultiDistanceTbs extends TDBTrendChartTable<Double>{
		public static final String tableName = "trend_multi_distance_tbs";
		
		TrendMultiDistanceTbs(String tableName){
			super(tableName);
		}
	}
	//__________________________________________________________________________________________Trend Multi
	
	//__________________________________________________________________________________________Multi Tracks
	public class DevMultiTracks implements IDBTable{
		public static final String id = "id";
		public static final String trackID = "track_id";
		public static final String type = "type"; //run lap bike ...
		public static final String recordTime = "record_time";
		
		public static final String name = "name";
		public static final String photoID = "photo_id";
		public static final String distance = "distance";
		public static final String exerciseTime = "exercise_time";
		
		public static final String calorieBurn = "calorie_burn";
		public static final String calorieInFat = "calorie_fat";
		
		public static final String bikeID = "bike_id";
		public static final String shoesID = "shoes_id";
		
		public static final String tableName = "dev_multi_tracks";
		
		/**
		 * getCreateTableStr reads the name through this method, so a subclass overriding it gets
		 * this schema under its own name.
		 */
		protected String getTableName(){
			return tableName;
		}
		
		@Override
		public String getCreateTableStr() {
			// track_id is UNIQUE in its column definition and again through the index, so a second
			// row for the same track_id fails the insert.
			return "CREATE TABLE IF NOT EXISTS "+getTableName()+"("+
	                id+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
	                trackID+" INTEGER UNIQUE,"+
	                type+" INTEGER,"+
					recordTime+" NUMERIC,"+
					name+" TEXT,"+
					photoID+" INTEGER,"+
					distance+" REAL,"+
					exerciseTime+" INTEGER,"+
					calorieBurn+" INTEGER,"+
					calorieInFat+" REAL,"+
					bikeID+" INTEGER,"+
					shoesID+" INTEGER"+
	                ");"+
	                
	                "CREATE UNIQUE INDEX idx_UNIQUE ON "+getTableName()+"("+trackID+");";
		}
	}
	
	/**
	 * Multi-activity tracks: one row per track_id, with type, record time, name, photo, distance,
	 * time, calories and optional bike and shoes links.
	 */
	public class MultiTracks implements IDBTable{
		public static final String id = "id";
		public static final String trackID = "track_id";
		public static final String type = "type"; //run lap bike ...
		public static final String recordTime = "record_time";
		
		public static final String name = "name";
		public static final String photoID = "photo_id";
		public static final String distance = "distance";
		public static final String exerciseTime = "exercise_time";
		
		public static final String calorieBurn = "calorie_burn";
		public static final String calorieInFat = "calorie_fat";
		
		public static final String bikeID = "bike_id";
		public static final String shoesID = "shoes_id";
		
		public static final String tableName = "multi_tracks";

		protected String getTableName(){
			return tableName;
		}
		
		@Override
		public String getCreateTableStr() {
			// The same layout and key as dev_multi_tracks, written out in full again.
			return "CREATE TABLE IF NOT EXISTS "+getTableName()+"("+
	                id+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
	                trackID+" INTEGER UNIQUE,"+
	                type+" INTEGER,"+
					recordTime+" NUMERIC,"+
					name+" TEXT,"+
					photoID+" INTEGER,"+
					distance+" REAL,"+
					exerciseTime+" INTEGER,"+
					calorieBurn+" INTEGER,"+
					calorieInFat+" REAL,"+
					bikeID+" INTEGER,"+
					shoesID+" INTEGER"+
	                ");"+
	                
	                "CREATE UNIQUE INDEX idx_UNIQUE ON "+getTableName()+"("+trackID+");";
		}
	}
	
	/**
	 * Links month rows to multi track rows through month_id and track_id.
	 */
	public class StatisticMultiMonthsTracks implements IDBTable{
		public static final String id = "id";
		public static final String monthID = "month_id";
		public static final String trackID = "track_id";
		public static final String tableName = "statistic_multi_months_tracks";
		
		@Override
		public String getCreateTableStr() {
			// The unique index covers month_id alone, so each month_id can appear in at most one
			// row of this table.
			return "CREATE TABLE IF NOT EXISTS "+tableName+"("+
	                id+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
					monthID+" INTEGER,"+
					trackID+" INTEGER"+
	                ");"+
	                
	                "CREATE UNIQUE INDEX idx_UNIQUE ON "+tableName+"("+monthID+");";
		}
	}
	
	/**
	 * Monthly multi totals: distance, exercise time and calories for each ymwd value.
	 */
	public class StatisticMultiMonths implements IDBTable{
		public static final String id = "id";
		public static final String ymwd = "ymwd"; //y yyy mm mmmm
		public static final String distance = "distance";
		public static final String exerciseTime = "exercise_time";
		public static final String calorieBurn = "calorie_burn";
		public static final String calorieInFat = "calorie_fat";
		public static final String tableName = "statistic_multi_months";
		
		@Override
		public String getCreateTableStr() {
			// ymwd is unique both in its column definition and through the index, so a second row
			// for the same month fails the insert.
			return "CREATE TABLE IF NOT EXISTS "+tableName+"("+
	                id+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
					ymwd+" INTEGER UNIQUE,"+
					distance+" REAL,"+
					exerciseTime+" INTEGER,"+
					calorieBurn+" INTEGER,"+
					calorieInFat+" REAL"+
	                ");"+
	                
	                "CREATE UNIQUE INDEX idx_UNIQUE ON "+tableName+"("+ymwd+");";
		}
	}
	
	/**
	 * Comments on dev multi tracks, with columns identical to multi_track_comments.
	 */
	public class DevMultiTrackComments implements IDBTable{
		public static final String id = "id";
		public static final String trackID = "track_id";
		public static final String name = "name";
		public static final String comments = "comments";
		public static final String time = "time";
		public static final String tableName = "dev_multi_track_comments";
		
		protected String getTableName(){
			return tableName;
		}
		
		@Override
		public String getCreateTableStr() {
			// The unique index on track_id allows one comment row per track.
			return "CREATE TABLE IF NOT EXISTS "+getTableName()+"("+
	                id+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
					trackID+" INTEGER,"+
					name+" TEXT,"+
					comments+" TEXT,"+
					time+" NUMERIC"+
	                ");"+
	                
	                "CREATE UNIQUE INDEX idx_UNIQUE ON "+getTableName()+"("+trackID+");";
		}
	}
	
	/**
	 * Comments on multi tracks: a name, the comment text and a time for each track_id.
	 */
	public class MultiTrackComments implements IDBTable{
		public static final String id = "id";
		public static final String trackID = "track_id";
		public static final String name = "name";
		public static final String comments = "comments";
		public static final String time = "time";
		public static final String tableName = "multi_track_comments";
		
		protected String getTableName(){
			return tableName;
		}
		
		@Override
		public String getCreateTableStr() {
			// The unique index on track_id has no conflict clause, so storing a second comment for
			// the same track fails unless the existing row is updated.
			return "CREATE TABLE IF NOT EXISTS "+getTableName()+"("+
	                id+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
					trackID+" INTEGER,"+
					name+" TEXT,"+
					comments+" TEXT,"+
					time+" NUMERIC"+
	                ");"+
	                
	                "CREATE UNIQUE INDEX idx_UNIQUE ON "+getTableName()+"("+trackID+");";
		}
	}
	//__________________________________________________________________________________________Multi Tracks
	
	//__________________________________________________________________________________________Bike Tracks
	public class DevBikeTracks extends BikeTracks{
		public static final String tableName = "dev_bike_tracks";
		
		public DevBikeTracks(){
			super();
		}
		
		/**
		 * This override is needed because static fields are hidden, not overridden. Without it the
		 * inherited getCreateTableStr would call BikeTracks.getTableName and build bike_tracks a
		 * second time.
		 */
		protected String getTableName(){
			return tableName;
		}
	}
	
	/**
	 * Bike rides, one row per track_id, holding distance, ride time, calories, averages and the
	 * bike used.
	 */
	public class BikeTracks implements IDBTable{
		public static final String id = "id";
		public static final String trackID = "track_id";
		public static final String recordTime = "record_time";
		
		public static final String name = "name";
		public static final String photoID = "photo_id";
		public static final String distance = "distance";
		public static final String rideTime = "ride_time";
		
		public static final String calorieBurn = "calorie_burn";
		public static final String calorieInFat = "calorie_fat";
		public static final String averageHR = "avg_hr";
		public static final String averageSpeed = "avg_speed";
		public static final String averagePower = "avg_power";
		public static final String averageAttitudeGain = "avg_alttitude_gain";
		public static final String averageCadence = "avg_cadence";
		
		public static final String bikeID = "bike_id";
		public static final String tableName = "bike_tracks";
		
		protected String getTableName(){
			return tableName;
		}
		
		@Override
		public String getCreateTableStr() {
			// The name comes from getTableName so that subclasses get their own table. Column
			// order follows this string, not the field order, so avg_cadence is the last column.
			return "CREATE TABLE IF NOT EXISTS "+getTableName()+"("+
	                id+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
	                trackID+" INTEGER UNIQUE,"+
					recordTime+" NUMERIC,"+
					name+" TEXT,"+
					photoID+" INTEGER,"+
					distance+" REAL,"+
					rideTime+" INTEGER,"+
					calorieBurn+" INTEGER,"+
					calorieInFat+" REAL,"+
					averageHR+" INTEGER,"+
					averageSpeed+" REAL,"+
					averagePower+" REAL,"+
					averageAttitudeGain+" REAL,"+
					bikeID+" INTEGER,"+
					averageCadence+" INTEGER"+
	                ");"+
	                
	                "CREATE UNIQUE INDEX idx_UNIQUE ON "+getTableName()+"("+trackID+");";
		}
	}
	
	/**
	 * Lap table for dev bike tracks, with the same columns as bike_track_lap_tables.
	 */
	public class DevBikeTrackLapTables extends BikeTrackLapTables{
		public static final String tableName = "dev_bike_track_lap_tables";
		
		public DevBikeTrackLapTables(){
			super();
		}
		
		/**
		 * The override gives the inherited builder the dev name. Without it the statement would
		 * name bike_track_lap_tables.
		 */
		protected String getTableName(){
			return tableName;
		}
	}
	
	/**
	 * Per-lap bike figures: distance, ride time, calories, speed, cadence, power and heart rate
	 * for each lap of a track.
	 */
	public class BikeTrackLapTables implements IDBTable{
		public static final String id = "id";
		public static final String trackID = "track_id";
		public static final String lapNo = "lap_no";
		
		public static final String distance = "distance";
		public static final String rideTime = "ride_time";
		public static final String calorieBurn = "calorie_burn";
		public static final String averageSpeed = "avg_speed";
		public static final String averageCadence = "avg_cadence";
		public static final String averagePower = "avg_power";
		public static final String averageHR = "avg_hr";
		
		public static final String tableName = "bike_track_lap_tables";
		
		protected String getTableName(){
			return tableName;
		}
		
		@Override
		public String getCreateTableStr() {
			// The unique key is the pair (track_id, lap_no). Laps 1 and 2 of track 42 can both
			// exist, but a second lap 1 for track 42 fails the insert.
			return "CREATE TABLE IF NOT EXISTS "+getTableName()+"("+
	                id+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
					trackID+" INTEGER,"+
					lapNo+" INTEGER,"+
					distance+" REAL,"+
					rideTime+" INTEGER,"+
					calorieBurn+" INTEGER,"+
					averageSpeed+" REAL,"+
					averageCadence+" INTEGER,"+
					averagePower+" REAL,"+
					averageHR+" INTEGER"+
	                ");"+
	                
	                "CREATE UNIQUE INDEX idx_UNIQUE ON "+getTableName()+"("+trackID+","+lapNo+");";
		}
	}
	
	/**
	 * Comment table for dev bike tracks, reusing the bike_track_comments columns.
	 */
	public class DevBikeTrackComments extends BikeTrackComments{
		public static final String tableName = "dev_bike_track_comments";
		
		public DevBikeTrackComments(){
			super();
		}
		
		/**
		 * Without this override the inherited statement would create bike_track_comments instead
		 * of the dev table.
		 */
		protected String getTableName(){
			return tableName;
		}
	}
	
	/**
	 * Comments on bike tracks, keyed by track_id.
	 */
	public class BikeTrackComments implements IDBTable{
		public static final String id = "id";
		public static final String trackID = "track_id";
		public static final String name = "name";
		public static final String comments = "comments";
		public static final String time = "time";
		public static final String tableName = "bike_track_comments";
		
		protected String getTableName(){
			return tableName;
		}
		
		@Override
		public String getCreateTableStr() {
			// The unique index is on track_id only, so there is one comment row per track.
			return "CREATE TABLE IF NOT EXISTS "+getTableName()+"("+
	                id+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
					trackID+" INTEGER,"+
					name+" TEXT,"+
					comments+" TEXT,"+
					time+" NUMERIC"+
	                ");"+
	                
	                "CREATE UNIQUE INDEX idx_UNIQUE ON "+getTableName()+"("+trackID+");";
		}
	}
	
	/**
	 * Bikes, keyed by bike_id, with a name, a distance total, a retired value and a modify time.
	 */
	public class BikeBikes implements IDBTable{
		public static final String id = "id";
		public static final String bikeID = "bike_id";
		public static final String name = "name";
		public static final String distance = "distance";
		public static final String retired = "retired";
		public static final String modifyTime = "modify_time";
		public static final String tableName = "bike_bikes";
		
		@Override
		public String getCreateTableStr() {
			// bike_id is unique both in its column definition and through the index, so adding a
			// bike with an existing id fails.
			return "CREATE TABLE IF NOT EXISTS "+tableName+"("+
	                id+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
					bikeID+" INTEGER UNIQUE,"+
					name+" TEXT,"+
					distance+" REAL,"+
					retired+" NUMERIC,"+
					modifyTime+" NUMERRIC"+
	                ");"+
	                
	                "CREATE UNIQUE INDEX idx_UNIQUE ON "+tableName+"("+bikeID+");";
		}
	}
	
	/**
	 * Links bike month rows to bike tracks, in the same way as the multi version.
	 */
	public class StatisticBikeMonthsTracks implements IDBTable{
		public static final String id = "id";
		public static final String monthID = "month_id";
		public static final String trackID = "track_id";
		public static final String tableName = "statistic_bike_months_tracks";
		
		@Override
		public String getCreateTableStr() {
			// The unique index is on month_id alone, so each month_id appears in at most one row.
			return "CREATE TABLE IF NOT EXISTS "+tableName+"("+
	                id+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
					monthID+" INTEGER,"+
					trackID+" INTEGER"+
	                ");"+
	                
	                "CREATE UNIQUE INDEX idx_UNIQUE ON "+tableName+"("+monthID+");";
		}
	}
	
	/**
	 * Value series for speed: each avg_speed_tb_id groups numbered points (idx) with their values.
	 * The id column has the same name as GoalBike.averageSpeedID and
	 * StatisticBikeMonths.averageSpeedTableId, so those rows can be joined on it.
	 */
	public class BikeAverageSpeedTables implements IDBTable{
		public static final String id = "id";
		public static final String averageSpeedTableID = "avg_speed_tb_id";
		public static final String index = "idx";
		public static final String value = "value";
		public static final String tableName = "bike_avg_speed_tables";
		
		@Override
		public String getCreateTableStr() {
			// The unique key is (avg_speed_tb_id, idx). Series 7 may hold idx 0, 1 and 2, but a
			// second idx 0 for series 7 fails.
			return "CREATE TABLE IF NOT EXISTS "+tableName+"("+
	                id+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
					averageSpeedTableID+" INTEGER,"+
					index+" INTEGER,"+
					value+" REAL"+
	                ");"+
	                
	                "CREATE UNIQUE INDEX idx_UNIQUE ON "+tableName+"("+averageSpeedTableID+","+index+");";
		}
	}
	
	/**
	 * Heart-rate value series, the same shape as the speed series but with INTEGER values. Its id
	 * column name matches the avg_hr_tb_id columns of the goal and monthly bike tables.
	 */
	public class BikeAverageHRTables implements IDBTable{
		public static final String id = "id";
		public static final String averageHRTableID = "avg_hr_tb_id";
		public static final String index = "idx";
		public static final String value = "value";
		public static final String tableName = "bike_avg_hr_tables";
		
		@Override
		public String getCreateTableStr() {
			// The unique index is built on the series id alone, with idx left out of it.
			return "CREATE TABLE IF NOT EXISTS "+tableName+"("+
	                id+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
					averageHRTableID+" INTEGER,"+
					index+" INTEGER,"+
					value+" INTEGER"+
	                ");"+
	                
	                "CREATE UNIQUE INDEX idx_UNIQUE ON "+tableName+"("+averageHRTableID+");";
		}
	}
	
	/**
	 * Power value series with REAL values. The id column avg_power_tb_id matches the goal and
	 * monthly power id columns.
	 */
	public class BikeAveragePowerTables implements IDBTable{
		public static final String id = "id";
		public static final String averagePowerTableID = "avg_power_tb_id";
		public static final String index = "idx";
		public static final String value = "value";
		public static final String tableName = "bike_avg_power_tables";
		
		@Override
		public String getCreateTableStr() {
			return "CREATE TABLE IF NOT EXISTS "+tableName+"("+
	                id+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
					averagePowerTableID+" INTEGER,"+
					index+" INTEGER,"+
					value+" REAL"+
	                ");"+
	                
	                "CREATE UNIQUE INDEX idx_UNIQUE ON "+tableName+"("+averagePowerTableID+");";
		}
	}
	
	/**
	 * Altitude-gain value series with REAL values. Its id column has the same name as
	 * GoalBike.averageAttitudeGainID.
	 */
	public class BikeAverageAltitudeGainTables implements IDBTable{
		public static final String id = "id";
		public static final String averageAltitudeGainTableID = "avg_alt_gain_tb_id";
		public static final String index = "idx";
		public static final String value = "value";
		public static final String tableName = "bike_avg_alt_gain_tables";
		
		@Override
		public String getCreateTableStr() {
			return "CREATE TABLE IF NOT EXISTS "+tableName+"("+
	                id+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
					averageAltitudeGainTableID+" INTEGER,"+
					index+" INTEGER,"+
					value+" REAL"+
	                ");"+
	                
	                "CREATE UNIQUE INDEX idx_UNIQUE ON "+tableName+"("+averageAltitudeGainTableID+");";
		}
	}
	//__________________________________________________________________________________________Bike Tracks
	
	//__________________________________________________________________________________________Run Tracks
	public class DevRunTracks extends RunTracks{
		public static final String tableName = "dev_run_tracks";
		
		public DevRunTracks(){
			super();
		}
		
		/**
		 * Static tableName fields are hidden, not overridden, so this method is what makes the
		 * inherited statement use the dev name.
		 */
		protected String getTableName(){
			return tableName;
		}
	}
	
	/**
	 * Runs, one row per track_id, holding distance, run time, pace, heart rate, calories, stride
	 * figures and the shoes used.
	 */
	public class RunTracks implements IDBTable{
		public static final String id = "id";
		public static final String trackID = "track_id";
		public static final String recordTime = "record_time";
		
		public static final String name = "name";
		public static final String photoID = "photo_id";
		public static final String distance = "distance";
		public static final String runTime = "run_time";
		
		public static final String averagePace = "avg_pace";
		public static final String averageHR = "avg_hr";
		public static final String calorieBurn = "calorie_burn";
		public static final String calorieInFat = "calorie_fat";
		
		public static final String strideRate = "stride_rate";
		public static final String strideLength = "stride_length";
		
		public static final String shoesID = "shoes_id";
		public static final String tableName = "run_tracks";
		
		protected String getTableName(){
			return tableName;
		}
		
		@Override
		public String getCreateTableStr() {
			// track_id is unique twice over, in its column definition and through the index, so
			// saving a run whose track_id already exists fails unless the row is updated.
			return "CREATE TABLE IF NOT EXISTS "+getTableName()+"("+
	                id+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
	                trackID+" INTEGER UNIQUE,"+
					recordTime+" NUMERIC,"+
					name+" TEXT,"+
					photoID+" INTEGER,"+
					distance+" REAL,"+
					runTime+" INTEGER,"+
					averagePace+" REAL,"+
					averageHR+" INTEGER,"+
					calorieBurn+" INTEGER,"+
					calorieInFat+" REAL,"+
					strideRate+" INTEGER,"+
					strideLength+" REAL,"+
					shoesID+" INTEGER"+
	                ");"+
	                
	                "CREATE UNIQUE INDEX idx_UNIQUE ON "+getTableName()+"("+trackID+");";
		}
	}
	
	/**
	 * Dev copy of the run lap table, with the same columns.
	 */
	public class DevRunTrackLapTables extends RunTrackLapTables{
		public static final String tableName = "dev_run_track_lap_tables";
		
		public DevRunTrackLapTables(){
			super();
		}
		
		/**
		 * The override supplies the dev name to the inherited builder.
		 */
		protected String getTableName(){
			return tableName;
		}
	}
	
	/**
	 * Per-lap run figures: distance, time, calories, pace, stride and heart rate.
	 */
	public class RunTrackLapTables implements IDBTable{
		public static final String id = "id";
		public static final String trackID = "track_id";
		public static final String lapNo = "lap_no";
		
		public static final String distance = "distance";
		public static final String runTime = "run_time";
		public static final String calorieBurn = "calorie_burn";
		public static final String averagePace = "avg_pace";
		public static final String averageStrideRate = "avg_stride_rate";
		public static final String averageStrideLength = "avg_stride_length";
		public static final String averageHR = "avg_hr";
		
		public static final String tableName = "run_track_lap_tables";
		
		protected String getTableName(){
			return tableName;
		}
		
		@Override
		public String getCreateTableStr() {
			// The unique key is the pair (track_id, lap_no), giving one row per lap of each track,
			// the same as the bike lap table.
			return "CREATE TABLE IF NOT EXISTS "+getTableName()+"("+
	                id+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
					trackID+" INTEGER,"+
					lapNo+" INTEGER,"+
					distance+" REAL,"+
					runTime+" INTEGER,"+
					calorieBurn+" INTEGER,"+
					averagePace+" REAL,"+
					averageStrideRate+" INTEGER,"+
					averageStrideLength+" REAL,"+
					averageHR+" INTEGER"+
	                ");"+
	                
	                "CREATE UNIQUE INDEX idx_UNIQUE ON "+getTableName()+"("+trackID+","+lapNo+");";
		}
	}
	
	public class RunTrackLapTableValues implements IDBTable{
		public static final String id = "id";
		public static final String lapID = "lap_id";
		public static final String type = "type";
		public static final String value = "value";
		public static final String tableName = "run_track_lap_table_values";
	
		@Override
		public String getCreateTableStr() {
			return "CREATE TABLE IF NOT EXISTS "+tableName+"("+
	                id+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
					lapID+" INTEGER,"+
					type+" INTEGER,"+
					value+" REAL"+
	                ")";
		}
	}
	
	/**
	 * Dev copy of the run comment table.
	 */
	public class DevRunTrackComments extends RunTrackComments{
		public static final String tableName = "dev_run_track_comments";
		
		public DevRunTrackComments(){
			super();
		}
		
		/**
		 * Needed so that the inherited builder writes dev_run_track_comments rather than
		 * run_track_comments.
		 */
		protected String getTableName(){
			return tableName;
		}
	}
	
	/**
	 * Comments on runs: a name, the text and a time for each track.
	 */
	public class RunTrackComments implements IDBTable{
		public static final String id = "id";
		public static final String trackID = "track_id";
		public static final String name = "name";
		public static final String comments = "comments";
		public static final String time = "time";
		public static final String tableName = "run_track_comments";
		
		protected String getTableName(){
			return tableName;
		}
		
		@Override
		public String getCreateTableStr() {
			// The unique index on track_id allows one comment row per run.
			return "CREATE TABLE IF NOT EXISTS "+getTableName()+"("+
	                id+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
					trackID+" INTEGER,"+
					name+" TEXT,"+
					comments+" TEXT,"+
					time+" NUMERIC"+
	                ");"+
	                
	                "CREATE UNIQUE INDEX idx_UNIQUE ON "+getTableName()+"("+trackID+");";
		}
	}

	/**
	 * Running shoes keyed by shoes_id, with the same columns as bike_bikes.
	 */
	public class RunShoes implements IDBTable{
		public static final String id = "id";
		public static final String shoesID = "shoes_id";
		public static final String name = "name";
		public static final String distance = "distance";
		public static final String retired = "retired";
		public static final String modifyTime = "modify_time";
		public static final String tableName = "run_shoes";
		
		@Override
		public String getCreateTableStr() {
			// shoes_id is unique in its column definition and through the index, so a duplicate id
			// fails the insert.
			return "CREATE TABLE IF NOT EXISTS "+tableName+"("+
	                id+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
					shoesID+" INTEGER UNIQUE,"+
					name+" TEXT,"+
					distance+" REAL,"+
					retired+" NUMERIC,"+
					modifyTime+" NUMERRIC"+
	                ");"+
	                
	                "CREATE UNIQUE INDEX idx_UNIQUE ON "+tableName+"("+shoesID+");";
		}
	}
	
	/**
	 * Links run months to run tracks. Because the key is the pair, a month can list many tracks,
	 * and each month and track pair is stored once.
	 */
	public class StatisticRunMonthsTracks implements IDBTable{
		public static final String id = "id";
		public static final String monthID = "month_id";
		public static final String trackID = "track_id";
		public static final String tableName = "statistic_run_months_tracks";
		
		@Override
		public String getCreateTableStr() {
			// Unlike the bike and multi link tables, the unique index here covers both columns,
			// month_id and track_id.
			return "CREATE TABLE IF NOT EXISTS "+tableName+"("+
	                id+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
					monthID+" INTEGER,"+
					trackID+" INTEGER"+
	                ");"+
	                
	                "CREATE UNIQUE INDEX idx_UNIQUE ON "+tableName+"("+monthID+","+trackID+");";
		}
	}
	
	/**
	 * Pace value series keyed by run_avg_pace_tb_id and idx, the run counterpart of the bike value
	 * tables.
	 */
	public class RunAveragePaceTables implements IDBTable{
		public static final String id = "id";
		public static final String runAveragePaceTableID = "run_avg_pace_tb_id";
		public static final String index = "idx";
		public static final String value = "value";
		public static final String tableName = "run_avg_pace_tables";
		
		@Override
		public String getCreateTableStr() {
			// No index is created, so nothing stops two rows with the same series id and idx.
			return "CREATE TABLE IF NOT EXISTS "+tableName+"("+
	                id+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
					runAveragePaceTableID+" INTEGER,"+
					index+" INTEGER,"+
					value+" REAL"+
	                ")";
		}
	}
	//__________________________________________________________________________________________Run Tracks

	//__________________________________________________________________________________________Bike Goal
	public class GoalBike implements IDBTable{
		public static final String id = "id";
		public static final String goalID = "goal_id";
		public static final String distance = "distance";
		public static final String rideTime = "ride_time";
		public static final String calorieBurn = "calorie_burn";
		public static final String calorieInFat = "calorie_fat";
		public static final String averageSpeed = "avg_speed";
		public static final String averageCadence = "avg_cadence";
		public static final String averageHR = "avg_hr";
		public static final String averagePower = "avg_power";
		public static final String averageAttitudeGain = "avg_alttitude_gain";
		public static final String name = "name";
		public static final String startTime = "start_time";
		public static final String endTime = "end_time";
		public static final String activeType = "active_type";
		public static final String duration = "duration";
		public static final String target = "target";
		public static final String targetI = "target_i";
		public static final String averageSpeedID = "avg_speed_tb_id";
		public static final String averageHRID = "avg_hr_tb_id";
		public static final String averagePowerID = "avg_power_tb_id";
		public static final String averageAttitudeGainID = "avg_alt_gain_tb_id";
		public static final String achieveRate = "achieveRate";
		public static final String flag = "flag";
		public static final String tableName = "goal_bikes";
		
		@Override
		public String getCreateTableStr() {
			// Column order differs from field order: avg_cadence is added last, as INTEGER.
			// goal_id is unique both in its column definition and through the index.
			return "CREATE TABLE IF NOT EXISTS "+tableName+"("+
	                id+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
					goalID+" INTEGER UNIQUE,"+
					distance+" REAL,"+
					rideTime+" INTEGER,"+
					calorieBurn+" INTEGER,"+
					calorieInFat+" REAL,"+
					averageSpeed+" REAL,"+
					averageHR+" INTEGER,"+
					averagePower+" REAL,"+
					averageAttitudeGain+" REAL,"+
					name+" TEXT,"+
					startTime+" NUMERIC,"+
					endTime+" NUMERIC,"+
					activeType+" INTEGER,"+
					duration+" INTEGER,"+
					target+" REAL,"+
					targetI+" REAL,"+
					averageSpeedID+" INTEGER,"+
					averageHRID+" INTEGER,"+
					averagePowerID+" INTEGER,"+
					averageAttitudeGainID+" INTEGER,"+
					achieveRate+" REAL,"+
					flag+" INTEGER,"+
					averageCadence+" INTEGER"+
	                ");"+
	                
	                "CREATE UNIQUE INDEX idx_UNIQUE ON "+tableName+"("+goalID+");";
		}
	}
	
	/**
	 * Links bike months to bike goals.
	 */
	public class StatisticBikeMonthsGoals implements IDBTable{
		public static final String id = "id";
		public static final String monthID = "month_id";
		public static final String goalID = "goal_id";
		public static final String tableName = "statistic_bike_months_goals";
		
		@Override
		public String getCreateTableStr() {
			// The unique index is on month_id alone, so each month row links to at most one goal
			// here.
			return "CREATE TABLE IF NOT EXISTS "+tableName+"("+
	                id+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
					monthID+" INTEGER,"+
					goalID+" INTEGER"+
	                ");"+
	                
	                "CREATE UNIQUE INDEX idx_UNIQUE ON "+tableName+"("+monthID+");";
		}
	}
	
	/**
	 * Links bike goals to bike tracks.
	 */
	public class GoalBikeTracks implements IDBTable{
		public static final String id = "id";
		public static final String goalID = "goal_id";
		public static final String trackID = "track_id";
		public static final String tableName = "goal_bike_tracks";
		
		@Override
		public String getCreateTableStr() {
			// The unique index covers goal_id only, so each goal appears in at most one row of
			// this table.
			return "CREATE TABLE IF NOT EXISTS "+tableName+"("+
	                id+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
					goalID+" INTEGER,"+
					trackID+" INTEGER"+
	                ");"+
	                
	                "CREATE UNIQUE INDEX idx_UNIQUE ON "+tableName+"("+goalID+");";
		}
	}
	//__________________________________________________________________________________________Bike Goal
	
	//__________________________________________________________________________________________Run Goal
	public class GoalRun implements IDBTable{
		public static final String id = "id";
		public static final String goalID = "goal_id";
		public static final String distance = "distance";
		public static final String runTime = "run_time";
		public static final String calorieBurn = "calorie_burn";
		public static final String calorieInFat = "calorie_fat";
		public static final String averagePace = "avg_pace";
		public static final String name = "name";
		public static final String startTime = "start_time";
		public static final String endTime = "end_time";
		public static final String activeType = "active_type";
		public static final String duration = "duration";
		public static final String target = "target";
		public static final String targetI = "target_i";
		public static final String averagePaceTableID = "avg_pace_tb_id";
		public static final String achieveRate = "achieveRate";
		public static final String flag = "flag";
		public static final String tableName = "goal_runs";
		
		@Override
		public String getCreateTableStr() {
			// avg_pace_tb_id is placed right after avg_pace in the column list. goal_id is unique
			// both in its column definition and through the index.
			return "CREATE TABLE IF NOT EXISTS "+tableName+"("+
	                id+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
					goalID+" INTEGER UNIQUE,"+
					distance+" REAL,"+
					runTime+" INTEGER,"+
					calorieBurn+" INTEGER,"+
					calorieInFat+" REAL,"+
					averagePace+" REAL,"+
					averagePaceTableID+" INTEGER,"+
					name+" TEXT,"+
					startTime+" NUMERIC,"+
					endTime+" NUMERIC,"+
					activeType+" INTEGER,"+
					duration+" INTEGER,"+
					target+" REAL,"+
					targetI+" REAL,"+
					achieveRate+" REAL,"+
					flag+" INTEGER"+
	                ");"+
	                
	                "CREATE UNIQUE INDEX idx_UNIQUE ON "+tableName+"("+goalID+");";
		}
	}
	
	/**
	 * Links run months to run goals, laid out like the bike version.
	 */
	public class StatisticRunMonthsGoals implements IDBTable{
		public static final String id = "id";
		public static final String monthID = "month_id";
		public static final String goalID = "goal_id";
		public static final String tableName = "statistic_run_months_goals";
		
		@Override
		public String getCreateTableStr() {
			// The unique index on month_id alone allows one row per month.
			return "CREATE TABLE IF NOT EXISTS "+tableName+"("+
	                id+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
					monthID+" INTEGER,"+
					goalID+" INTEGER"+
	                ");"+
	                
	                "CREATE UNIQUE INDEX idx_UNIQUE ON "+tableName+"("+monthID+");";
		}
	}
	
	/**
	 * Links run goals to run tracks, one row per goal and track pair.
	 */
	public class GoalRunTracks implements IDBTable{
		public static final String id = "id";
		public static final String goalID = "goal_id";
		public static final String trackID = "track_id";
		public static final String tableName = "goal_run_tracks";
		
		@Override
		public String getCreateTableStr() {
			// The unique key is the pair (goal_id, track_id), so one goal can list many tracks,
			// and the same pair fails on a second insert.
			return "CREATE TABLE IF NOT EXISTS "+tableName+"("+
	                id+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
					goalID+" INTEGER,"+
					trackID+" INTEGER"+
	                ");"+
	                
	                "CREATE UNIQUE INDEX idx_UNIQUE ON "+tableName+"("+goalID+","+trackID+");";
		}
	}
	//__________________________________________________________________________________________Run Goal
	
	//__________________________________________________________________________________________Bike Month
	public class StatisticBikeMonths implements IDBTable{
		public static final String id = "id";
		public static final String ymwd = "ymwd"; //y yyy mm mmmm
		public static final String distance = "distance";
		public static final String rideTime = "ride_time";
		public static final String calorieBurn = "calorie_burn";
		public static final String calorieInFat = "calorie_fat";
		public static final String averageSpeed = "avg_speed";
		public static final String averageHR = "avg_hr";
		public static final String averagePower = "avg_power";
		/**
		 * The column text differs from this field's name, so queries should use the constant
		 * rather than a column name typed by hand.
		 */
		public static final String altitudeGain = "attitude_gain";
		public static final String uphillDistance = "uphill_distance";
		
		public static final String averageSpeedTableId = "avg_speed_tb_id";
		public static final String averageHRTableId = "avg_hr_tb_id";
		public static final String averagePowerTableId = "avg_power_tb_id";
		public static final String altitudeGainTableId = "alt_gain_tb_id";
		
		public static final String averageCadence = "avg_cadence";
		
		public static final String tableName = "statistic_bike_months";
		
		@Override
		public String getCreateTableStr() {
			// uphill_distance is the last column even though its constant is declared earlier.
			// ymwd is unique in its column definition and through the index.
			return "CREATE TABLE IF NOT EXISTS "+tableName+"("+
	                id+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
					ymwd+" INTEGER UNIQUE,"+
					distance+" REAL,"+
					rideTime+" INTEGER,"+
					calorieBurn+" INTEGER,"+
					calorieInFat+" REAL,"+
					averageSpeed+" REAL,"+
					averageHR+" INTEGER,"+
					averagePower+" REAL,"+
					altitudeGain+" REAL,"+
					averageSpeedTableId+" INTEGER,"+
					averageHRTableId+" INTEGER,"+
					averagePowerTableId+" INTEGER,"+
					altitudeGainTableId+" INTEGER,"+
					averageCadence+" INTEGER,"+
					uphillDistance+" REAL"+
	                ");"+
	                
	                "CREATE UNIQUE INDEX idx_UNIQUE ON "+tableName+"("+ymwd+");";
		}
	}
	
	//__________________________________________________________________________________________Bike Month
	
	//__________________________________________________________________________________________Run Month
	public class StatisticRunMonths implements IDBTable{
		public static final String id = "id";
		public static final String ymwd = "ymwd"; //y yyy mm mmmm
		public static final String distance = "distance";
		public static final String runTime = "run_time";
		public static final String calorieBurn = "calorie_burn";
		public static final String calorieInFat = "calorie_fat";
		public static final String averagePace = "avg_pace";
		public static final String averageHR = "avg_hr";
		public static final String strideRate = "stride_rate";
		public static final String strideLength = "stride_length";
		
		public static final String averagePaceTableId = "avg_pace_tb_id";
		
		public static final String tableName = "statistic_run_months";
		
		@Override
		public String getCreateTableStr() {
			// ymwd is unique both in its column definition and through the index, so a second row
			// for the same month fails, and updating that month's figures means changing the
			// existing row.
			return "CREATE TABLE IF NOT EXISTS "+tableName+"("+
	                id+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
					ymwd+" INTEGER UNIQUE,"+
					distance+" REAL,"+
					runTime+" INTEGER,"+
					calorieBurn+" INTEGER,"+
					calorieInFat+" REAL,"+
					averagePace+" REAL,"+
					averageHR+" INTEGER,"+
					strideRate+" INTEGER,"+
					strideLength+" REAL,"+
					averagePaceTableId+" INTEGER"+
	                ");"+
	                
	                "CREATE UNIQUE INDEX idx_UNIQUE ON "+tableName+"("+ymwd+");";
		}
	}
	//__________________________________________________________________________________________Run Month
}
