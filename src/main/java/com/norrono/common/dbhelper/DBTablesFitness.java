/*
 * Defines fitness tables of the SQLite database as nested classes, each holding its table name and
 * column names as string constants. Classes implementing IDBTable build a CREATE TABLE IF NOT
 * EXISTS statement from those constants in getCreateTableStr, so running it against an existing
 * table changes nothing. The trend chart classes instead extend TDBTrendChartTable with Integer or
 * Float and add only a table name and a constructor that hands its string to the superclass. All
 * nested classes are non-static inner classes, so creating one needs an enclosing DBTablesFitness
 * instance, while their constants can be read without one.
 */
package com.norrono.common.dbhelper;

public class DBTablesFitness {

	/* table item */ 
	class FoodLogs implements IDBTable{
		/**
		 * ymwd has no UNIQUE constraint here, so many rows can share one ymwd value, unlike the
		 * per-day tables further down.
		 */
		public final static String tableName     = "food_logs";
		public final static String id            = "id";
		public final static String ymwd          = "ymwd";		
		public final static String timeTag       = "time_tag";	
		public final static String name          = "name";
		public final static String foodType      = "food_type";
		public final static String calorie       = "calorie";
		public final static String photoID       = "photo_id";
		
		@Override
		public String getCreateTableStr() {
	        // For this table the result is CREATE TABLE IF NOT EXISTS food_logs(id INTEGER PRIMARY
	        // KEY AUTOINCREMENT,ymwd INTEGER,time_tag INTEGER,name TEXT,food_type INTEGER,calorie
	        // INTEGER,photo_id INTEGER). Every column piece but the last ends in a comma, so a
	        // column added before the closing parenthesis needs a comma on the piece before it.
	        String  s = "CREATE TABLE IF NOT EXISTS "
		            + tableName+"("
		            + id       + " INTEGER PRIMARY KEY AUTOINCREMENT,"
		            + ymwd       + " INTEGER,"
		            + timeTag       + " INTEGER,"
		            + name       + " TEXT,"
		            + foodType    + " INTEGER,"
		            + calorie   + " INTEGER,"
		            + photoID   + " INTEGER"
		            +")";
			return s;
		}
	};
	
	/**
	 * distance is REAL while the other values are INTEGER, and ymwd is not unique.
	 */
	class ExecDailyGoal implements IDBTable{
		public final static String tableName     = "exec_daily_goal";
		public final static String id            = "id";
		public final static String ymwd          = "ymwd";		
		public final static String step       = "step";	
		public final static String distance         = "distance";
		public final static String calorieBurn         = "calorie_burn";
		public final static String ActiveTime          = "active_time";
		@Override
		public String getCreateTableStr() {
	        // The statement is rebuilt from the constants on each call; changing a constant's
	        // string alters newly created tables only, since IF NOT EXISTS leaves an existing
	        // table untouched.
	        String  s = "CREATE TABLE IF NOT EXISTS "
		            + tableName+"("
		            + id       + " INTEGER PRIMARY KEY AUTOINCREMENT,"
		            + ymwd       + " INTEGER,"		           
		            + step       + " INTEGER,"
		            + distance    + " REAL,"
		            + calorieBurn   + " INTEGER,"		             
		            + ActiveTime   + " INTEGER"		             
		            +")";
			return s;
		}
	}
	
	/**
	 * start_time and end_time use NUMERIC affinity, so SQLite stores text that reads as a number
	 * as an integer or real value.
	 */
	class ExecManuals implements IDBTable{
		public final static String tableName     = "exec_manuals";
		public final static String id            = "id";
		public final static String ymwd          = "ymwd";		
		public final static String name       = "name";	
		public final static String execType         = "exec_type";
		public final static String startTime         = "start_time";
		public final static String endTime          = "end_time";
		public final static String calorieBurn          = "calorie_burn";		
		@Override
		public String getCreateTableStr() {
	        String  s = "CREATE TABLE IF NOT EXISTS "
		            + tableName+"("
		            + id       + " INTEGER PRIMARY KEY AUTOINCREMENT,"
		            + ymwd       + " INTEGER,"		           
		            + name       + " TEXT,"
		            + execType    + " INTEGER,"
		            + startTime   + " NUMERIC,"	
		            + endTime   + " NUMERIC,"	
		            + calorieBurn   + " INTEGER"		             
		            +")";
			return s;
		}
	}
	
	/**
	 * ymwd is UNIQUE, so a second insert with the same ymwd fails with a constraint error unless
	 * the caller picks a conflict strategy such as replace.
	 */
	class StaticCalorieDays implements IDBTable{
		public final static String tableName     = "static_calorie_days";
		public final static String id            = "id";
		public final static String ymwd          = "ymwd";		
		public final static String totalCalorieBurn       = "total_calorie_burn";	
		public final static String activeBurn         = "active_burn";
		public final static String resting_burn          = "resting_burn";
		public final static String calorieEaten          = "calorie_eaten";
		@Override
		public String getCreateTableStr() {
	        String  s = "CREATE TABLE IF NOT EXISTS "
		            + tableName+"("
		            + id       + " INTEGER PRIMARY KEY AUTOINCREMENT,"
		            + ymwd       + " INTEGER UNIQUE,"		           
		            + totalCalorieBurn       + " INTEGER,"
		            + activeBurn    + " INTEGER,"
		            + resting_burn   + " INTEGER,"	
		            + calorieEaten   + " INTEGER"		             
		            +")";
			return s;
		}
	};
	
	/**
	 * One row per ymwd value; water_table_id is a plain INTEGER column with no foreign key
	 * declared.
	 */
	class StaticWaterComsuptDays implements IDBTable{
		public final static String tableName     = "static_water_comsupt_days";
		public final static String id            = "id";
		public final static String ymwd          = "ymwd";		
		public final static String totalWater       = "total_water";	
		public final static String waterTableID         = "water_table_id";

		@Override
		public String getCreateTableStr() {
	        String  s = "CREATE TABLE IF NOT EXISTS "
		            + tableName+"("
		            + id       + " INTEGER PRIMARY KEY AUTOINCREMENT,"
		            + ymwd       + " INTEGER UNIQUE,"		           
		            + totalWater       + " INTEGER,"
		            + waterTableID      + " INTEGER"
		            +")";
			return s;
		}
	};
	
	/**
	 * ymwd is not unique here, so several rows can share one value.
	 */
	class WaterLogs implements IDBTable{
		public final static String tableName     = "water_logs";
		public final static String id            = "id";
		public final static String ymwd          = "ymwd";		
		public final static String name       = "name";	
		/**
		 * The column string is water_consupt, which differs from the constant name, so SQL should
		 * be built from the constant.
		 */
		public final static String waterComsupt         = "water_consupt";

		@Override
		public String getCreateTableStr() {
	        String  s = "CREATE TABLE IF NOT EXISTS "
		            + tableName+"("
		            + id       + " INTEGER PRIMARY KEY AUTOINCREMENT,"
		            + ymwd       + " INTEGER,"		           
		            + name       + " TEXT,"
		            + waterComsupt   + " INTEGER"
		            +")";
			return s;
		}
	};
	
	/**
	 * Unique on ymwd; distance is REAL and the rest INTEGER, with awake_table_id a plain integer
	 * column.
	 */
	class StaticAwakeDays implements IDBTable{
		public final static String tableName     = "static_awake_days";
		public final static String id            = "id";
		public final static String ymwd          = "ymwd";		
		public final static String totalStep       = "total_step";	
		public final static String distance         = "distance";
		public final static String activeTime          = "active_time";
		public final static String longestActTime          = "longest_act_time";
		public final static String longestIdleTime          = "longest_idle_time";
		public final static String awakeTableID          = "awake_table_id";
		@Override
		public String getCreateTableStr() {
	        String  s = "CREATE TABLE IF NOT EXISTS "
		            + tableName+"("
		            + id       + " INTEGER PRIMARY KEY AUTOINCREMENT,"
		            + ymwd       + " INTEGER UNIQUE,"		           
		            + totalStep       + " INTEGER,"
		            + distance    + " REAL,"
		            + activeTime   + " INTEGER,"	
		            + longestActTime   + " INTEGER,"	
		            + longestIdleTime   + " INTEGER,"
		            + awakeTableID   + " INTEGER"
		            +")";
			return s;
		}
	};
	
	/**
	 * Uses day_id instead of ymwd, with no UNIQUE constraint, so several entries can carry the
	 * same day_id; start and end times use NUMERIC affinity as in exec_manuals.
	 */
	class SleepManuals implements IDBTable{
		public final static String tableName     = "sleep_manuals";
		public final static String id            = "id";
		public final static String dayID          = "day_id";		
		public final static String name       = "name";	
		public final static String startTime         = "start_time";
		public final static String endTime          = "end_time";
		@Override
		public String getCreateTableStr() {
	        String  s = "CREATE TABLE IF NOT EXISTS "
		            + tableName+"("
		            + id       + " INTEGER PRIMARY KEY AUTOINCREMENT,"
		            + dayID       + " INTEGER,"		           
		            + name       + " TEXT,"
		            + startTime    + " NUMERIC,"
		            + endTime   + " NUMERIC"		             
		            +")";
			return s;
		}
	};
	
	/**
	 * Unique on ymwd; sleep_sfficiency is the only REAL column, the other measures are INTEGER.
	 */
	class StaticFitDays implements IDBTable{
		public final static String tableName     			= "static_fit_days";
		public final static String id            			= "id";
		public final static String ymwd          			= "ymwd";		
		public final static String sleepTime       			= "sleep_time";	
		public final static String lightSleep       	 	= "light_sleep";
		public final static String deepSleep          		= "deep_sleep";
		public final static String fallAsleep          		= "fall_asleep";
		public final static String inBed       	 			= "in_bed";
		public final static String awake       	 			= "awake";	
		public final static String wakeUp       	 		= "wake_up";
		/**
		 * The column string is sleep_sfficiency; hand-written SQL must use that exact string.
		 */
		public final static String sleepEfficiency       	= "sleep_sfficiency";
		public final static String dailySleepGoal       	= "daily_sleep_goal";
		public final static String sleepTableID       	 	= "sleep_table_id";
		@Override
		public String getCreateTableStr() {
	        String  s = "CREATE TABLE IF NOT EXISTS "
		            + tableName+"("
		            + id       	 + " INTEGER PRIMARY KEY AUTOINCREMENT,"
		            + ymwd       + " INTEGER UNIQUE,"		           
		            + sleepTime  + " INTEGER,"
		            + lightSleep + " INTEGER,"
		            + deepSleep	 + " INTEGER,"	
		            + fallAsleep + " INTEGER,"	
		            + inBed  	 + " INTEGER,"
		            + awake  	 + " INTEGER,"
		            + wakeUp     + " INTEGER,"
		            + sleepEfficiency + " REAL,"
		            + dailySleepGoal + " INTEGER,"
		            + sleepTableID   + " INTEGER"
		            +")";
			return s;
		}
	};  
	
	/**
	 * Unique on ymwd; the three rate columns are REAL and the other values INTEGER.
	 */
	class GoalFitDays implements IDBTable{
		public final static String tableName     			= "goal_fit_days";
		public final static String id            			= "id";
		public final static String ymwd          			= "ymwd";		
		public final static String sleepTime       			= "sleep_time";	
		/**
		 * The sleep and calorie rate columns are spelled acheive while steps_achieve_rate is not,
		 * so these constants are the reliable way to name them.
		 */
		public final static String sleepAchieveRate       	= "sleep_acheive_rate";
		public final static String steps          			= "steps";
		public final static String stepsAchieveRate       	= "steps_achieve_rate";
		public final static String calorieBurn       	 	= "calorie_burn";
		public final static String calorieAchieveRate       = "calorie_acheive_rate";	
		public final static String calorieRemained       	= "calorie_remained";
		public final static String waterConsume       	 	= "water_consume";
		@Override
		public String getCreateTableStr() {
	        String  s = "CREATE TABLE IF NOT EXISTS "
		            + tableName+"("
		            + id       	 + " INTEGER PRIMARY KEY AUTOINCREMENT,"
		            + ymwd       + " INTEGER UNIQUE,"		           
		            + sleepTime  + " INTEGER,"
		            + sleepAchieveRate	 + " REAL,"
		            + steps	 + " INTEGER,"	
		            + stepsAchieveRate + " REAL,"	
		            + calorieBurn  	 + " INTEGER,"
		            + calorieAchieveRate  	 + " REAL,"
		            + calorieRemained     + " INTEGER,"
		            + waterConsume 		  + " INTEGER"
		            +")";
			return s;
		}
	}; 
	
// table item more than day 
	class TrendFit implements IDBTable{
		/**
		 * Unique on ymwd like the per-day tables; distance and weight are REAL, the rest INTEGER.
		 */
		public final static String tableName     			= "trend_fit";
		public final static String id            			= "id";
		public final static String ymwd          			= "ymwd";		
		public final static String sleepTime       			= "sleep_time";	
		public final static String lightSleep       		= "light_sleep";
		public final static String deepSleep          		= "deep_sleep";
		public final static String steps          			= "steps";
		public final static String activeTime         		= "active_time";
		public final static String execriseTime          	= "execrise_time";
		public final static String distance          		= "distance";
		public final static String calorieBurn				= "calorie_burn";
		public final static String calorieConsume			= "calorie_consume";
		public final static String weight					= "weight";
	
		@Override
		public String getCreateTableStr() {
			String  s = "CREATE TABLE IF NOT EXISTS "
		            + tableName+"("
		            + id       	 + " INTEGER PRIMARY KEY AUTOINCREMENT,"
		            + ymwd       + " INTEGER UNIQUE,"		           
		            + sleepTime  + " INTEGER,"
		            + lightSleep + " INTEGER,"
		            + deepSleep	 + " INTEGER,"	
		            + steps	 	 + " INTEGER,"	
		            + activeTime + " INTEGER,"
		            + execriseTime  + " INTEGER,"
		            + distance	 + " REAL,"
		            + calorieBurn	 + " INTEGER,"
		            + calorieConsume + " INTEGER,"
		            + weight    	 + " REAL"
		            +")";
			return s;
		}
	}; 
	
	/**
	 * Trend table types declare no columns or create statement of their own; they differ only in
	 * table name and in the type argument given to TDBTrendChartTable.
	 */
	class TrendFitSleepTimeTables extends TDBTrendChartTable<Integer> {
		public final static String tableName     	= "trend_fit_sleep_time_tbs";
		/**
		 * Package-private; the string goes unchanged to the TDBTrendChartTable constructor.
		 */
		TrendFitSleepTimeTables(String value) {
			super(value);
		}
	}; 
	
	class TrendFitDeepSleepTables extends TDBTrendChartTable<Integer> {
		public final static String tableName     	= "trend_fit_deep_sleep_tbs";
		TrendFitDeepSleepTables(String value) {
			super(value);
		}
	}; 
	
	class TrendFitLighSleepTables extends TDBTrendChartTable<Integer> {
		public final static String tableName     	= "trend_fit_ligh_sleep_tbs";
		TrendFitLighSleepTables(String value) {
			super(value);
		}
	}; 

	class TrendFitStepsTables extends TDBTrendChartTable<Integer> {
		public final static String tableName     	= "trend_fit_steps_tbs";
		TrendFitStepsTables(String value) {
			super(value);
		}
	}; 
	
	class TrendFitActiveTimeTables extends TDBTrendChartTable<Integer> {
		public final static String tableName     	= "trend_fit_active_time_tbs";
		TrendFitActiveTimeTables(String value) {
			super(value);
		}
	}; 
	
	class TrendFitExecriseTimeTables extends TDBTrendChartTable<Integer> {
		public final static String tableName     	= "trend_fit_execrise_time_tbs";
		TrendFitExecriseTimeTables(String value) {
			super(value);
		}
	};
	
	class TrendFitCalorieBurnTables extends TDBTrendChartTable<Integer> {
		public final static String tableName     	= "trend_fit_calorie_burn_tbs";
		TrendFitCalorieBurnTables(String value) {
			super(value);
		}
	}; 
	
	class TrendFitCalorieComsuneTables extends TDBTrendChartTable<Integer> {
		public final static String tableName     	= "trend_fit_calorie_comsune_tbs";
		TrendFitCalorieComsuneTables(String value) {
			super(value);
		}
	}; 
	
	/**
	 * Distance and weight trend tables use Float, matching the REAL distance and weight columns of
	 * trend_fit; the other trend tables use Integer.
	 */
	class TrendFitDistanceTables extends TDBTrendChartTable<Float> {
		public final static String tableName     	= "trend_fit_distance_tbs";
		TrendFitDistanceTables(String value) {
			super(value);
		}
	}; 
	
	class TrendFitWeightTables extends TDBTrendChartTable<Float> {
		public final static String tableName     	= "trend_fit_weight_tbs";
		TrendFitWeightTables(String value) {
			super(value);
		}
	}; 
}
