/*
 * Holds the value types that data providers fill and hand back to callers. Each DI* class extends
 * TDataItem with one type argument and, in its constructor, passes a starting value to setValue:
 * an empty String, zero of its numeric type, a new empty ArrayList, or a new record object. The
 * record classes (bike and shoe info, laps, goals, comments, manual logs) only carry public
 * fields. Every nested class here is an inner, non-static class, so it can only be created through
 * a DataItemSet instance; subclasses such as GoalDataFitness do this in their own field
 * initialisers.
 */
package com.norrono.common.dataprovider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataItemSet {

	/**
	 * Marker with no methods; the provider enums GoalBikeDataItemType and GoalDataFitnessItemType
	 * implement it so their constants can key the item maps and be passed to getDataItem.
	 */
	public interface IDataItemType {
	};

	/******************************************** basic data item *******************************************************/
	public class DIName extends TDataItem<String> {
		public DIName() {
			// The starting value is an empty, non-null String, the same as in DIStringObj below.
			setValue(new String());
		}
	}

	public class DIStringObj extends TDataItem<String> {
		public DIStringObj() {
			setValue(new String());
		}
	}

	public class DIDoubleObj extends TDataItem<Double> {
		public DIDoubleObj() {
			// The literal has to be a double: a plain 0 would box to Integer and not fit
			// TDataItem<Double>, and the 0.0f and 0L literals in the other holders follow the same
			// rule.
			setValue(0.0D);
		}
	}

	public class DIFloatObj extends TDataItem<Float> {
		public DIFloatObj() {
			setValue(0.0f);
		}
	}

	public class DILongObj extends TDataItem<Long> {
		public DILongObj() {
			setValue(0L);
		}
	}

	public class DIIntObj extends TDataItem<Integer> {
		public DIIntObj() {
			setValue(0);
		}
	}

	/**
	 * Keeps the date as a Long that starts at 0L, unlike the java.util.Date fields used in the
	 * record classes.
	 */
	public class DIDate extends TDataItem<Long> {
		public DIDate() {
			setValue(0L);
		}
	}

	/**
	 * One indexed entry for DICommDataListInt; nothing here keeps m_index unique or ordered, and
	 * the Float, Double and Long variants below differ only in the type of m_value.
	 */
	public class CommDataInt {
		public int m_index;
		public int m_value;
	}

	public class DICommDataListInt extends TDataItem<List<CommDataInt>> {
		public DICommDataListInt() {
			// Written as DataItemSet.CommDataInt because the element type is an inner class; the
			// list starts empty.
			setValue(new ArrayList<DataItemSet.CommDataInt>());
			this.getValue().clear();
		}
	}

	public class CommDataFloat {
		public int m_index;
		public float m_value;
	}

	public class DICommDataListFloat extends TDataItem<List<CommDataFloat>> {
		public DICommDataListFloat() {
			setValue(new ArrayList<DataItemSet.CommDataFloat>());
			this.getValue().clear();
		}
	}

	public class CommDataDouble {
		public int m_index;
		public double m_value;
	}

	public class DICommDataListDouble extends TDataItem<List<CommDataDouble>> {
		public DICommDataListDouble() {
			setValue(new ArrayList<DataItemSet.CommDataDouble>());
			this.getValue().clear();
		}
	}

	public class CommDataLong {
		public int m_index;
		public long m_value;
	}

	public class DICommDataListLong extends TDataItem<List<CommDataLong>> {
		public DICommDataListLong() {
			setValue(new ArrayList<DataItemSet.CommDataLong>());
			this.getValue().clear();
		}
	}

	public class BikeInfo {
		public long m_ID;
		public String m_name;
		public double m_distance;
		public boolean m_retired;
	}

	public class DIBike extends TDataItem<BikeInfo> {
		public DIBike() {
			setValue(new BikeInfo());
			// The fields are assigned on the object returned by getValue; m_retired is not set and
			// keeps the Java default false, and DIShoes does the same.
			this.getValue().m_ID = 0;
			this.getValue().m_name = "";
			this.getValue().m_distance = 0;
		}
	}

	public class ShoeInfo {
		public long m_ID;
		public String m_name;
		public double m_distance;
		public boolean m_retired;
	}

	public class DIShoes extends TDataItem<ShoeInfo> {
		public DIShoes() {
			setValue(new ShoeInfo());
			this.getValue().m_ID = 0;
			this.getValue().m_name = "";
			this.getValue().m_distance = 0;
		}
	}

	/**
	 * One entry of DITimesList; m_date is a java.util.Date while m_time and m_distance are plain
	 * numbers, and m_photoID is a String here but a long in FoodManualLog.
	 */
	public class TimesCount {
		public long m_ID;
		public String m_name;
		public Date m_date;
		public double m_distance;
		public long m_time;
		public String m_photoID;
	}

	public class DITimesList extends TDataItem<List<TimesCount>> {
		public DITimesList() {
			setValue(new ArrayList<DataItemSet.TimesCount>());
			this.getValue().clear();
		}
	}

	public class DITimesCount extends TDataItem<Integer> {
		public DITimesCount() {
			setValue(0);
		}
	}

	public class DIDistance extends TDataItem<Double> {
		public DIDistance() {
			setValue(0.0);
		}
	}

	public class DITimeCost extends TDataItem<Long> {
		public DITimeCost() {
			setValue(0L);
		}
	}

	public class DICalorieBurn extends TDataItem<Long> {
		public DICalorieBurn() {
			setValue(0L);
		}
	}

	public class DICalorieInFat extends TDataItem<Float> {
		public DICalorieInFat() {
			setValue(0.0f);
		}
	}

	public class DIAveragePace extends TDataItem<Float> {
		public DIAveragePace() {
			setValue(0.0f);
		}
	}

	public class DIAverageSpeed extends TDataItem<Float> {
		public DIAverageSpeed() {
			setValue(0.0f);
		}
	}

	public class DIAverageHR extends TDataItem<Integer> {
		public DIAverageHR() {
			setValue(0);
		}
	}

	public class DIAveragePower extends TDataItem<Float> {
		public DIAveragePower() {
			setValue(0.0f);
		}
	}

	public class DIAltitudeGain extends TDataItem<Float> {
		public DIAltitudeGain() {
			setValue(0.0f);
		}
	}

	public class DIBikeCount extends TDataItem<Integer> {
		public DIBikeCount() {
			setValue(0);
		}
	}

	public class DIStrideRate extends TDataItem<Integer> {
		public DIStrideRate() {
			setValue(0);
		}
	}

	public class DIStrideLengh extends TDataItem<Float> {
		public DIStrideLengh() {
			setValue(0.0f);
		}
	}

	public class DIAverageCadence extends TDataItem<Integer> {
		public DIAverageCadence() {
			setValue(0);
		}
	}

	public class DIUphillDistance extends TDataItem<Float> {
		public DIUphillDistance() {
			setValue(0.0f);
		}
	}

	public class DILapList extends TDataItem<List<ILap>> {
		public DILapList() {
			// Typed by the ILap marker, so one list can mix RunLap, BikeLap and MultiLap rows; a
			// reader has to check the concrete class before reading any field.
			setValue(new ArrayList<DataItemSet.ILap>());
			this.getValue().clear();
		}
	}

	public class DICommentList extends TDataItem<List<Comment>> {
		public DICommentList() {
			setValue(new ArrayList<DataItemSet.Comment>());
			this.getValue().clear();
		}
	}

	public class DIGoalsCount extends TDataItem<Integer> {
		public DIGoalsCount() {
			setValue(0);
		}
	}

	public class DIGoalsList extends TDataItem<List<GoalInfo>> {
		public DIGoalsList() {
			setValue(new ArrayList<DataItemSet.GoalInfo>());
			this.getValue().clear();
		}
	}

	public class DIItemID extends TDataItem<Long> {
		public DIItemID() {
			setValue(0L);
		}
	}

	public class DIShoesCount extends TDataItem<Integer> {
		public DIShoesCount() {
			setValue(0);
		}
	}

	public class DIShoesList extends TDataItem<List<ShoeInfo>> {
		public DIShoesList() {
			setValue(new ArrayList<DataItemSet.ShoeInfo>());
			this.getValue().clear();
		}
	}

	/**
	 * Plain record for DIGoalsList; the two target doubles, the date range and m_flag are not read
	 * or checked anywhere in this class.
	 */
	public class GoalInfo {
		public long m_ID;
		public String m_name;
		public int m_goalType; // one of the GOAL_TYPE_* constants
		public double m_targetValue;
		public double m_targetValueI;
		public Date m_startDate;
		public Date m_endDate;
		public int m_duration;
		public float m_achieveRate;
		public int m_flag;
	};
	/**
	 * Consecutive codes from 0 to 6 for GoalInfo.m_goalType; for example, a GoalInfo with
	 * m_goalType 3 is an average-pace goal.
	 */
	public static final int GOAL_TYPE_DISTANCE = 0;
	public static final int GOAL_TYPE_CALORIE_BURN = 1;
	public static final int GOAL_TYPE_TIME_COST = 2;
	public static final int GOAL_TYPE_AVERAGE_PACE = 3;
	public static final int GOAL_TYPE_AVERAGE_SPEED = 4;
	public static final int GOAL_TYPE_AVERAGE_HR = 5;
	public static final int GOAL_TYPE_ALTITUDE_GAIN = 6;

	/**
	 * Marker with no members that lets the three lap classes share one list type.
	 */
	public interface ILap {
	}

	/**
	 * Carries every field of RunLap and BikeLap, with the same types, plus m_actType.
	 */
	public class MultiLap implements ILap {
		public int m_actType;
		public int m_lapNo;
		public double m_distance;
		public long m_calorieBurn;
		public float m_calorieBurnInFate;
		public long m_time;
		public long m_strideLength;
		public float m_averageStrideRate;
		public float m_averagePace;
		public float m_averageHr;
		public float m_altitude;
		public float m_averageCadence;
		public float m_averageSpeed;
		public float m_maxSpeed;
		public long m_averagePower;
	}

	public class RunLap implements ILap {
		public int m_lapNo;
		public double m_distance;
		public long m_calorieBurn;
		public float m_calorieBurnInFate;
		public long m_time;
		public long m_strideLength;
		public float m_averageStrideRate;
		public float m_averagePace;
		public float m_averageHr;
		public float m_altitude;
	}

	public class BikeLap implements ILap {
		public int m_lapNo;
		public double m_distance;
		public long m_calorieBurn;
		public float m_calorieBurnInFate;
		public long m_time;
		public float m_averageCadence;
		public float m_averageSpeed;
		public float m_maxSpeed;
		public long m_averagePower;
		public float m_averageHr;
		public float m_altitude;
	}

	public class Comment {
		public String m_name;
		public Date m_time;
		public String m_comment;
	}

	public class DIWaterManualList extends TDataItem<List<WaterManualLog>> {
		public DIWaterManualList() {
			setValue(new ArrayList<DataItemSet.WaterManualLog>());
			this.getValue().clear();
		}
	}

	public class WaterManualLog {
		public String m_name;
		public long m_waterComsupt;
	}

	public class DIFoodManualList extends TDataItem<List<FoodManualLog>> {
		public DIFoodManualList() {
			setValue(new ArrayList<DataItemSet.FoodManualLog>());
			this.getValue().clear();
		}
	}

	public class FoodManualLog {
		public String m_name;
		public long m_calorieBurn;
		public int m_timeTag;
		public int m_foodType;
		public long m_photoID;
	}

	public class DIExerciseManualList extends TDataItem<List<ExerciseManualLog>> {
		public DIExerciseManualList() {
			setValue(new ArrayList<DataItemSet.ExerciseManualLog>());
			this.getValue().clear();
		}
	}

	public class ExerciseManualLog {
		public String m_name;
		public long m_calorieBurn;
		public Date m_startTime;
		public Date m_endTime;
		public int m_exerciseType;
	}

	public class DIExerciseDailyGoal extends TDataItem<ExerciseDailyGoal> {
		public DIExerciseDailyGoal() {
			// The goal record gets no assignments here, so its fields start at the Java defaults 0
			// and 0.0f.
			setValue(new ExerciseDailyGoal());
		}
	}

	public class ExerciseDailyGoal {
		public long m_steps;
		public long m_calorieBurn;
		public float m_distance;
		public long m_activeTime;
	}

	public class DISleepManualList extends TDataItem<List<SleepManualLog>> {
		public DISleepManualList() {
			setValue(new ArrayList<DataItemSet.SleepManualLog>());
			this.getValue().clear();
		}
	}

	public class SleepManualLog {
		public String m_name;
		public Date m_startTime;
		public Date m_endTime;
	}

}
