/*
 * Keeps daily-activity trend figures such as sleep, steps, activity time, distance, calories and
 * weight, each as a single value and as a data list, keyed by an enum. The constructor registers
 * every field object in a map. parsingData(TimeObj) gives this object to a DBTrendDataFitness
 * agent to fill, and getDataItem reads the results back. Unlike the bike and multi trend classes,
 * there is no skip-local flag or second constructor.
 */
package com.norrono.common.dataprovider;

import com.norrono.common.dbhelper.DBTrendDataFitness;

import java.util.HashMap;
import java.util.Map;

public class TrendDataFitness extends DataItemSet implements IStatisticData {
	
	/**
	 * All 20 constants are registered in the constructor, so any non-null key of this enum returns
	 * an object from getDataItem.
	 */
	public static enum TrendDataFitnessDataItemType implements IDataItemType {
		SleepTime,
		DeepSleep,
		LightSleep,
		Steps,
		ActiveTime,
		ExerciseTime,
		Distance,
		CalorieBurn,
		CalorieConsume,
		Weight,
		
		SleepTimeDataList,
		DeepSleepDataList,
		LightSleepDataList,
		StepsDataList,
		ActiveTimeDataList,
		ExerciseTimeDataList,
		DistanceDataList,
		CalorieBurnDataList,
		CalorieConsumeDataList,
		WeightDataList,
	}
	
	Map<IDataItemType, Object> m_itemsMap = new HashMap<IDataItemType, Object>();
	/**
	 * Set from isForce on every parse with a non-null TimeObj; unchanged when the input is null.
	 */
	public boolean m_isforce;
	
	/**
	 * The fields below are initialized before this body runs, so the map receives live objects,
	 * not nulls.
	 */
	public TrendDataFitness() {
		super();
		
		m_itemsMap.put(TrendDataFitnessDataItemType.SleepTime, m_sleepTime);
		m_itemsMap.put(TrendDataFitnessDataItemType.DeepSleep, m_deepSleep);
		m_itemsMap.put(TrendDataFitnessDataItemType.LightSleep, m_lightSleep);
		m_itemsMap.put(TrendDataFitnessDataItemType.Steps, m_steps);
		m_itemsMap.put(TrendDataFitnessDataItemType.ActiveTime, m_activeTime);
		m_itemsMap.put(TrendDataFitnessDataItemType.ExerciseTime, m_exerciseTime);
		m_itemsMap.put(TrendDataFitnessDataItemType.Distance, m_distance);
		m_itemsMap.put(TrendDataFitnessDataItemType.CalorieBurn, m_calorieBurn);
		m_itemsMap.put(TrendDataFitnessDataItemType.CalorieConsume, m_calorieConsume);
		m_itemsMap.put(TrendDataFitnessDataItemType.Weight, m_weight);
		
		m_itemsMap.put(TrendDataFitnessDataItemType.SleepTimeDataList, m_sleepTimeDataList);
		m_itemsMap.put(TrendDataFitnessDataItemType.DeepSleepDataList, m_deepSleepDataList);
		m_itemsMap.put(TrendDataFitnessDataItemType.LightSleepDataList, m_lightSleepDataList);
		m_itemsMap.put(TrendDataFitnessDataItemType.StepsDataList, m_stepsDataList);
		m_itemsMap.put(TrendDataFitnessDataItemType.ActiveTimeDataList, m_activeTimeDataList);
		m_itemsMap.put(TrendDataFitnessDataItemType.ExerciseTimeDataList, m_exerciseTimeDataList);
		m_itemsMap.put(TrendDataFitnessDataItemType.DistanceDataList, m_distanceDataList);
		m_itemsMap.put(TrendDataFitnessDataItemType.CalorieBurnDataList, m_calorieBurnDataList);
		m_itemsMap.put(TrendDataFitnessDataItemType.CalorieConsumeDataList, m_calorieConsumeDataList);
		m_itemsMap.put(TrendDataFitnessDataItemType.WeightDataList, m_weightDataList);
		
	}
	
	/**
	 * Null input returns UnknowFail at once; otherwise a new DBTrendDataFitness is built per call,
	 * and its status is passed back.
	 */
	@Override
	public EStatusType parsingData(TimeObj dataObj, boolean isForce) {
		if(dataObj == null) {
			return EStatusType.UnknowFail;
		} else {
			m_isforce = isForce;
			ICollectData dbAgent = new DBTrendDataFitness();
			return dbAgent.collectData(dataObj, this);
		}
	}

	/**
	 * ID-based parsing is not supported here and always returns UnknowFail.
	 */
	@Override
	public EStatusType parsingData(IDObj dataObj, boolean isForce) {
		return EStatusType.UnknowFail;
	}

	/**
	 * It returns null for a null key or for an unregistered key; callers cast the Object to the
	 * field type registered for that key.
	 */
	@Override
	public Object getDataItem(IDataItemType dataType) {
		if(dataType == null) return null;
		return m_itemsMap.get(dataType);
	}

	/**
	 * Sleep, steps, time and calorie values are stored as longs.
	 */
	DILongObj m_sleepTime = new DILongObj();
	DILongObj m_deepSleep = new DILongObj();
	DILongObj m_lightSleep = new DILongObj();
	DILongObj m_steps = new DILongObj();
	DILongObj m_activeTime = new DILongObj();
	DILongObj m_exerciseTime = new DILongObj();
	/**
	 * Distance and weight are the only float values, and their lists are DICommDataListFloat to
	 * match.
	 */
	DIFloatObj m_distance = new DIFloatObj();
	DILongObj m_calorieBurn = new DILongObj();
	DILongObj m_calorieConsume = new DILongObj();
	DIFloatObj m_weight = new DIFloatObj();
	
	DICommDataListLong m_sleepTimeDataList = new DICommDataListLong();
	DICommDataListLong m_deepSleepDataList = new DICommDataListLong();
	DICommDataListLong m_lightSleepDataList = new DICommDataListLong();
	DICommDataListLong m_stepsDataList = new DICommDataListLong();
	DICommDataListLong m_activeTimeDataList = new DICommDataListLong();
	DICommDataListLong m_exerciseTimeDataList = new DICommDataListLong();
	DICommDataListFloat m_distanceDataList = new DICommDataListFloat();
	DICommDataListLong m_calorieBurnDataList = new DICommDataListLong();
	DICommDataListLong m_calorieConsumeDataList = new DICommDataListLong();
	DICommDataListFloat m_weightDataList = new DICommDataListFloat();
}
