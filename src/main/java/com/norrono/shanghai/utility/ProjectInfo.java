/*
 * Holds the app-wide integer codes for result states, activity kinds, dashboard items, goals and
 * settings, and maps item codes to display resources. getActivtiyItemInfo turns one item code into
 * a map of drawable and string resource ids, and codes that mean the same measure share one icon,
 * name and unit. getGoalTargetUnit resolves a goal target's unit into text through a Context. Both
 * rely on Helper.getUnitString for unit string ids that depend on the unit type. ActItemInfo holds
 * four values and is built through setActItem on a ProjectInfo instance.
 */
package com.norrono.shanghai.utility;

import android.content.Context;

import com.norrono.shanghai.R;

import java.util.HashMap;

public class ProjectInfo {
	public static final String ACTIVITY_TYPE = "ACTIVITY_TYPE";
	public static final String RESULT_TYPE = "RESULT_TYPE";

	public static final int RESULT_UNKNOW = 0;
	public static final int RESULT_SUCCESS = 1;
	public static final int RESULT_ERROR = 2;
	public static final int RESULT_CONFIRM = 10;
	public static final int RESULT_CANCEL = 11;
	public static final int RESULT_FINISH = 12;
	public static final int RESULT_UPDATE = 13;

	
	public static final int ACT_BIKE  = 1;
	public static final int ACT_RUN   = 2;
	public static final int ACT_MULTISPORT = 3;

	// Trend Info
	public static final int TREND_BIKE = 1;
	public static final int TREND_RUN = 2;
	public static final int TREND_MULTI = 3;
	public static final int TREND_TOTAL = 4;
	
	public static final int TGT_Distance = 0;
	public static final int TGT_Calorie = 1;
	public static final int TGT_Time = 2;
	
	// Activity Info Layer
	public static final int ActTotalTimesCount = 301;
	/**
	 * Item codes are grouped by hundreds: 1xx bike, 2xx run, 3xx total, 4xx multisport. They are
	 * case labels in getActivtiyItemInfo, so each value must stay distinct from the other labels
	 * there.
	 */
	public static final int ActTotalTimeCost  = 302;
	public static final int ActMultisportTimesCount = 401;
	public static final int ActMultisportTimeCost  = 402;
	public static final int ActBikeTimesCount = 101;
	public static final int ActBikeDistance  = 102;
	public static final int ActBikeTimeCost  = 103;
	public static final int ActBikeCalorieBurn  = 104;
	public static final int ActBikeCalorieInFat  = 105;
	public static final int ActBikeAvgSpeed  = 106;
	public static final int ActBikeAvgHR     = 107;
	public static final int ActBikeAvgPower = 108;
	public static final int ActBikeAltGain = 109;
	public static final int ActBikeUphillDist = 110;
	public static final int ActBikeAvgCadence = 111;
	public static final int ActBikeGoalsCount    = 112;
	public static final int ActRunTimesCount = 201;
	public static final int ActRunDistance = 202;
	public static final int ActRunTimeCost = 203;
	public static final int ActRunCalorieBurn  = 204;
	public static final int ActRunCalorieInFat  = 205;
	public static final int ActRunGoalsCount     = 206;
	public static final int ActRunAvgHR = 207;
	public static final int ActRunAvgPace = 208;
	public static final int ActRunStrideRate = 209;
	public static final int ActRunStrideLength = 210;
	/**
	 * ACT_INFO_RUN_* reuse the small values 1 to 8, the same values as ACT_BIKE, TREND_* and
	 * RESULT_SUCCESS, so a bare code does not tell which set it came from. getActivtiyItemInfo
	 * reads 1 as a run count and 2 as a distance.
	 */
	public static final int ACT_INFO_RUN_TIMES = 1;
	public static final int ACT_INFO_RUN_DISTANCE = 2;
	public static final int ACT_INFO_RUN_RUNTIME = 3;
	public static final int ACT_INFO_RUN_CALORIE = 4;
	public static final int ACT_INFO_RUN_CALORIE_IN_FAT = 5;
	public static final int ACT_INFO_RUN_AVG_PACE = 6;
	public static final int ACT_INFO_RUN_GOAL = 7;
	public static final int ACT_INFO_RUN_SHOES = 8;
	
	/* Goal Info */
	public static final int GOAL_TYPE = 30000;
	public static final int GOAL_BIKE = 30001;
	public static final int GOAL_RUN = 30002;
	/**
	 * Goal codes come in blocks by hundred: 3000x, 3010x and 3020x.
	 */
	public static final int GOAL_DIST = 30100;
	public static final int GOAL_CALORIE = 30101;
	public static final int GOAL_TIME = 30102;
	public static final int GOAL_PACE = 30103;
	public static final int GOAL_SPEED = 30104;
	public static final int GOAL_HR = 30105;
	public static final int GOAL_ALT = 30106;
	public static final int GOAL_DRT_WEEK = 30201;
	public static final int GOAL_DRT_R_MONTH = 30202;
	public static final int GOAL_DRT_C_MONTH = 30203;
	/* Setting Info */
	public static final int TRACK_DB = 40001;
	public static final int TRACK_GOAL = 40002;
	public static final int TRACK_DEVICE = 40003;
	
	/* Invalid Data */
	public static final int INVALID_DATA = -99999;
	public static final int UNSUPPORT_DATA = -99998;
	/**
	 * Builds a new map for one code with keys "icon" (a drawable id), "name" and "unit" (string
	 * ids). A code with no case, such as ACT_INFO_RUN_SHOES or ACT_INFO_RUN_GOAL, returns an empty
	 * map, so callers must handle missing keys.
	 */
	public static HashMap<String, Object> getActivtiyItemInfo(int subItem, boolean isMetric) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		switch(subItem) {
		case ActTotalTimesCount:
		case ActMultisportTimesCount:
		case ActRunTimesCount:
		case ActBikeTimesCount:
		case ACT_INFO_RUN_TIMES:
			
			int icon = 0;
			
			// The bike count gets the ride icon, the total count the duathlon icon and the
			// multisport count the triathlon icon. Both run count codes fall through to the run
			// icon.
			if(subItem == ActBikeTimesCount)
				icon = R.drawable.icon_ride_times;
		    else if(subItem == ActTotalTimesCount)
			    icon = R.drawable.icon_duathlon;
		    else if(subItem == ActMultisportTimesCount)
		    	icon = R.drawable.icon_trathlon;
		    else
			    icon = R.drawable.icon_run_times;
			
			map.put("icon", icon);
			// Only the bike count takes the bike label. For example, 401 shows icon_trathlon with
			// the run-times label.
			map.put("name", subItem == ActBikeTimesCount?R.string.DB_bike_times:R.string.DB_run_times);
			map.put("unit", R.string.unit_times);
			
			break;
		case ActBikeDistance:
		case ActRunDistance:
		case ACT_INFO_RUN_DISTANCE:
			// Bike and run distance share the run-distance label. Their unit id is chosen by unit
			// type through the helper rather than being a fixed string.
			map.put("icon", R.drawable.icon_distance);
			map.put("name", R.string.DB_run_distance);
			map.put("unit", Helper.getUnitString(EUnitType.Distance));
			
			break;
		case ActTotalTimeCost:
		case ActMultisportTimeCost:
		case ActBikeTimeCost:
		case ActRunTimeCost:
		case ACT_INFO_RUN_RUNTIME:
			int iconId = 0;
			
			// Total and multisport time share one icon. For example, 302 gets icon_exercise_time
			// plus the run-time label, because only ActBikeTimeCost selects the bike label on the
			// name line.
			if(subItem == ActBikeTimeCost)
				iconId = R.drawable.icon_ride_time;
			else if(subItem == ActMultisportTimeCost || subItem == ActTotalTimeCost)
				iconId = R.drawable.icon_exercise_time;
			else 
				iconId = R.drawable.icon_run_time;
			
			map.put("icon", iconId);
			map.put("name", subItem == ActBikeTimeCost?R.string.DB_bike_biketime:R.string.DB_run_runtime);
			// Time and count units use fixed string ids, so unlike distance or speed they never go
			// through Helper.getUnitString.
			map.put("unit", R.string.unit_time);
			
			break;
		case ActBikeAvgSpeed:
			map.put("icon", R.drawable.icon_average_speed);
			map.put("name", R.string.DB_bike_avg_speed);
			map.put("unit", Helper.getUnitString(EUnitType.Speed));
			
			break;
		case ACT_INFO_RUN_AVG_PACE:
		case ActRunAvgPace:
			map.put("icon", R.drawable.icon_average_pace);
			map.put("name", R.string.DB_run_avg_pace);
			map.put("unit", Helper.getUnitString(EUnitType.Pace));
			
			break;
		case ActBikeCalorieBurn:
		case ActRunCalorieBurn:
		case ACT_INFO_RUN_CALORIE:
			map.put("icon", R.drawable.icon_calorie_burn);
			// Bike and run calories both use the run calorie label.
			map.put("name", R.string.DB_run_calorie);
			map.put("unit", Helper.getUnitString(EUnitType.Calorie));
			
			break;
		case ActBikeCalorieInFat:
		case ActRunCalorieInFat:
			map.put("icon", R.drawable.icon_calories_in_fat);
			map.put("name", R.string.DB_run_calorie_infat);
			map.put("unit", R.string.unit_percent);
			
			break;			
		case ActRunAvgHR:
		case ActBikeAvgHR:
			map.put("icon", R.drawable.icon_average_hr);
			// Run and bike heart rate both use the bike label.
			map.put("name", R.string.DB_bike_avg_HR);
			map.put("unit", Helper.getUnitString(EUnitType.HeartRate));
			
			break;
		
		case ActRunStrideRate:
			map.put("icon", R.drawable.icon_stride_rate);
			map.put("name", R.string.DB_run_stride_rate);
			map.put("unit", Helper.getUnitString(EUnitType.StrideRate));			
			break;
			
		case ActRunStrideLength:
			map.put("icon", R.drawable.icon_stride_length);
			map.put("name", R.string.DB_run_stride_length);
			map.put("unit", Helper.getUnitString(EUnitType.StrideLength));
			break;
			
		case ActRunGoalsCount:
		case ActBikeGoalsCount:
			map.put("icon", R.drawable.icon_exercise_goal);
			map.put("name", R.string.DB_run_goal);
			map.put("unit", R.string.unit_percent);
			
			break;
			
		case ActBikeAvgPower:
			map.put("icon", R.drawable.icon_average_power);
			map.put("name", R.string.DB_bike_avg_power);
			map.put("unit", Helper.getUnitString(EUnitType.Power));
			break;
			
		case ActBikeAvgCadence:
			map.put("icon", R.drawable.icon_average_cadence);
			map.put("name", R.string.DB_bike_avg_cadence);
			map.put("unit", Helper.getUnitString(EUnitType.Cadence));
			break;
			
		case ActBikeAltGain:
			map.put("icon", R.drawable.icon_altitude_gain);
			map.put("name", R.string.DB_bike_alt_gain);
			// Altitude gain uses the ShortDistance unit type, while uphill distance below uses
			// Distance.
			map.put("unit", Helper.getUnitString(EUnitType.ShortDistance));
			break;
			
		case ActBikeUphillDist:
			map.put("icon", R.drawable.icon_uphill_distance);
			map.put("name", R.string.DB_bike_uphill_distance);
			map.put("unit", Helper.getUnitString(EUnitType.Distance));
			break;

		}

		return map;			
	}	
			
	/**
	 * ActItemInfo is an inner, non-static class, so it needs an enclosing ProjectInfo. This method
	 * supplies the current instance, so callers need no outer.new syntax.
	 */
	public ActItemInfo setActItem(int type, int id, int next, double data)
	{
		return new ActItemInfo(type, id, next, data);
	}

	/**
	 * A mutable holder: the constructor copies its four arguments into public fields with no
	 * checks.
	 */
	public class ActItemInfo {
		public int type;
		public int id;
		public int next;
		public double data;

		public ActItemInfo(int type, int id,int next, double data) {
			this.type = type;
			this.id = id;
			this.next = next;
			this.data = data;
		}
	}

	/**
	 * Turns a TGT_* code into unit text via context.getString. Distance and calorie use the
	 * helper's unit ids, time always uses the hours string, and any other code returns an empty
	 * string without touching context.
	 */
	public static String getGoalTargetUnit(Context context, int target) {
		String unit = "";

		switch (target) {
		case ProjectInfo.TGT_Distance:
			unit = context.getString(Helper.getUnitString(EUnitType.Distance));
			break;
		case ProjectInfo.TGT_Calorie:
			unit = context.getString(Helper.getUnitString(EUnitType.Calorie));
			break;
		case ProjectInfo.TGT_Time:
			unit = context.getString(R.string.hours);
			break;
		}

		return unit;
	}
}
