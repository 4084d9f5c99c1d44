/*
 * Same layout as the run variant, but with nine holders for distance, time, calories, fat
 * calories, activity and their lists, each registered under a TrendTotalDataItemType constant in
 * the constructor. getDataItem returns these shared instances. parsingData(TimeObj, ...) stores
 * the force flag, then passes this object to a new DBTrendDataTotal collector and returns its
 * status.
 */
package com.norrono.common.dataprovider;

import com.norrono.common.dbhelper.DBTrendDataTotal;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Class Description: Trend total data definition
 * 
 */
public class TrendDataTotal extends DataItemSet implements IStatisticData {

	public static enum TrendTotalDataItemType implements IDataItemType {
		Distance, TimeCost, CalorieBurn, CalorieInFat, Activity,
		DistanceDataList, TimeCostDataList, CalorieBurnDataList, CalorieInFatDataList
	}

	/**
	 * Holds references to the fields below, so reads through getDataItem and direct field access
	 * see the same object.
	 */
	Map<IDataItemType, Object> m_itemsMap = new HashMap<IDataItemType, Object>();

	public boolean m_isforce;
	DIDistance m_distance = new DIDistance();
	DITimeCost m_timeCost = new DITimeCost();
	DICalorieBurn m_calorieBurn = new DICalorieBurn();
	DICalorieInFat m_calorieInFat = new DICalorieInFat();
	DIIntObj m_activity = new DIIntObj();
	DICommDataListDouble m_distanceDataList = new DICommDataListDouble();
	DICommDataListLong m_timeCostDataList = new DICommDataListLong();
	DICommDataListLong m_calorieBurnDataList = new DICommDataListLong();
	DICommDataListFloat m_calorieInFatDataList = new DICommDataListFloat();

	public boolean m_isForceSkipLocal = false;

	public TrendDataTotal() {
		m_itemsMap.put(TrendTotalDataItemType.Distance, m_distance);
		m_itemsMap.put(TrendTotalDataItemType.TimeCost, m_timeCost);
		m_itemsMap.put(TrendTotalDataItemType.CalorieBurn, m_calorieBurn);
		m_itemsMap.put(TrendTotalDataItemType.CalorieInFat, m_calorieInFat);
		m_itemsMap.put(TrendTotalDataItemType.Activity, m_activity);
		m_itemsMap.put(TrendTotalDataItemType.DistanceDataList, m_distanceDataList);
		m_itemsMap.put(TrendTotalDataItemType.TimeCostDataList, m_timeCostDataList);
		m_itemsMap.put(TrendTotalDataItemType.CalorieBurnDataList, m_calorieBurnDataList);
		m_itemsMap.put(TrendTotalDataItemType.CalorieInFatDataList, m_calorieInFatDataList);
	}

	public TrendDataTotal(final boolean isForceSkipLocal) {
		this();
		m_isForceSkipLocal = isForceSkipLocal;
	}

	/**
	 * A null type, or any type outside the nine registered constants, gives null.
	 */
	public Object getDataItem(IDataItemType itemType) {
		if (null == itemType) {
			return null;
		} else {
			return m_itemsMap.get(itemType);
		}
	}

	@Override
	public EStatusType parsingData(TimeObj timeObj, boolean isForce) {
		if (null == timeObj) {
			return EStatusType.UnknowFail;
		}
		// Set first so the collector, which gets only this object, can read it.
		m_isforce = isForce;
		ICollectData parseData = new DBTrendDataTotal();
		return parseData.collectData(timeObj, this);
	}

	@Override
	public EStatusType parsingData(IDObj idObj, boolean isForce) {
		// There is no ID-based lookup here; the result is always UnknowFail.
		return EStatusType.UnknowFail;
	}
}
