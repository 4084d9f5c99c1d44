/*
 * Holds one day's calorie statistics as item objects keyed by the nested enum. These are total,
 * active and resting burn, calories eaten, and the manual exercise and food log lists. parsingData
 * hands this instance to a database collector for a Day TimeObj, and the items are then read
 * through getDataItem. An ID-based parse reports NotSupport.
 */
package com.norrono.common.dataprovider;

import com.norrono.common.dbhelper.DBStatisticDataFitnessCalorie;

import java.util.HashMap;
import java.util.Map;

public class StatisticDataFitnessCalorie extends DataItemSet implements IStatisticData
{
	public enum StaticDataFitnessCalorieItemType implements IDataItemType{
		TotalCalorieBurn,
		ActiveBurn,
		RestingBurn,
		CalorieEaten,
		ExerciseManualLogList,
		FoodManualLogList,
	}
	
	
	
	/**
	 * Each of the six enum constants maps to the matching field's object. A lookup by a constant
	 * therefore returns the item the collector was given through this instance.
	 */
	Map<IDataItemType, Object> m_itemsMap = new HashMap<IDataItemType, Object>();
	
	DILongObj m_totalCalorieBurn = new DILongObj();
	DILongObj m_activeBurn = new DILongObj();
	DILongObj m_restingBurn = new DILongObj();
	DILongObj m_calorieEaten = new DILongObj();
	DIExerciseManualList m_exerciseManualLogList = new DIExerciseManualList();
	DIFoodManualList m_foodManualLogList = new DIFoodManualList();
	public boolean m_isforce;
	
	public StatisticDataFitnessCalorie()
	{
		m_itemsMap.put(StaticDataFitnessCalorieItemType.TotalCalorieBurn, m_totalCalorieBurn);
		m_itemsMap.put(StaticDataFitnessCalorieItemType.ActiveBurn, m_activeBurn);
		m_itemsMap.put(StaticDataFitnessCalorieItemType.RestingBurn, m_restingBurn);
		m_itemsMap.put(StaticDataFitnessCalorieItemType.CalorieEaten, m_calorieEaten);
		m_itemsMap.put(StaticDataFitnessCalorieItemType.ExerciseManualLogList, m_exerciseManualLogList);
		m_itemsMap.put(StaticDataFitnessCalorieItemType.FoodManualLogList, m_foodManualLogList);
	}
	
	@Override
	public Object getDataItem(IDataItemType type) {
		Object objRet = null;
		if(type != null){
			objRet = m_itemsMap.get(type);
		}
		return objRet;
	}

	@Override
	public EStatusType parsingData(TimeObj timeObj, boolean isForce) {
		EStatusType statusRet;
		if(timeObj == null){
			statusRet = EStatusType.UnknowFail;
		}
		else{
			// The force flag is set before collection, so the collector can read it from the
			// public field. A null TimeObj skips this assignment.
			m_isforce = isForce;
			// Any tag other than Day gives UnknowFail without calling the collector.
			switch (timeObj.getTimeTag()) {
			case Day:
				ICollectData collectdata = new DBStatisticDataFitnessCalorie();
				statusRet = collectdata.collectData(timeObj, this);
				break;
			default:
				statusRet = EStatusType.UnknowFail;
				break;
			}
		}
		return statusRet;
	}

	@Override
	public EStatusType parsingData(IDObj idObj, boolean isForce) {
		return EStatusType.NotSupport;
	}
}
