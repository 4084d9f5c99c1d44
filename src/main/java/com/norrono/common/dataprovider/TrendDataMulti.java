/*
 * Holds multisport trend totals and data lists, keyed by enum. A DBTrendDataMulti agent fills them
 * in parsingData(TimeObj), and callers read them with getDataItem. It follows the same construct,
 * parse, then read sequence as the bike trend class.
 */
package com.norrono.common.dataprovider;

import com.norrono.common.dbhelper.DBTrendDataMulti;

import java.util.HashMap;
import java.util.Map;

public class TrendDataMulti extends DataItemSet implements IStatisticData {
	
	/**
	 * Only seven of these nine keys are registered: CalorieBurnDataList and CalorieInFatDataList
	 * have no map entry and no field, so getDataItem returns null for them.
	 */
	public static enum TrendMultiDataItemType implements IDataItemType {
		Distance,
        TimeCost,
        CalorieBurn,
        CalorieInFat,
        Activity,
        
        DistanceDataList,
        TimeCostDataList,
        CalorieBurnDataList,
        CalorieInFatDataList,
	}
	
	Map<IDataItemType, Object> m_itemsMap = new HashMap<IDataItemType, Object>();
	public boolean m_isforce;
	
	public TrendDataMulti() {
		super();
		
		m_itemsMap.put(TrendMultiDataItemType.Distance, m_distance);
		m_itemsMap.put(TrendMultiDataItemType.TimeCost, m_timeCost);
		m_itemsMap.put(TrendMultiDataItemType.CalorieBurn, m_calorieBurn);
		m_itemsMap.put(TrendMultiDataItemType.CalorieInFat, m_calorieInFat);
		m_itemsMap.put(TrendMultiDataItemType.Activity, m_activity);
		
		m_itemsMap.put(TrendMultiDataItemType.DistanceDataList, m_distanceDataList);
		m_itemsMap.put(TrendMultiDataItemType.TimeCostDataList, m_timeCostDataList);
	}
	
	/**
	 * this() runs first, so the map is complete before the flag is stored.
	 */
	public TrendDataMulti(boolean isForceSkipLocal) {
		this();
		m_isForceSkipLocal = isForceSkipLocal;
	}
	
	/**
	 * Null input gives UnknowFail without changing m_isforce; otherwise a new agent fills this
	 * object and its status is returned.
	 */
	@Override
	public EStatusType parsingData(TimeObj dataObj, boolean isForce) {
		if(dataObj == null) {
			return EStatusType.UnknowFail;
		} else {
			m_isforce = isForce;
			ICollectData dbAgent = new DBTrendDataMulti();
			return dbAgent.collectData(dataObj, this);
		}
	}

	@Override
	public EStatusType parsingData(IDObj dataObj, boolean isForce) {
		return EStatusType.UnknowFail;
	}

	/**
	 * A null key or an unregistered key yields null, not an exception.
	 */
	@Override
	public Object getDataItem(IDataItemType dataType) {
		if(dataType == null) return null;
		return m_itemsMap.get(dataType);
	}

	DIDistance m_distance = new DIDistance();
	DITimeCost m_timeCost = new DITimeCost();
	DICalorieBurn m_calorieBurn = new DICalorieBurn();
	DICalorieInFat m_calorieInFat = new DICalorieInFat();
	DIIntObj m_activity = new DIIntObj();
	
	DICommDataListDouble m_distanceDataList = new DICommDataListDouble();
	DICommDataListLong m_timeCostDataList = new DICommDataListLong();
	
	/**
	 * Defaults to false; only the boolean constructor changes it, and nothing here reads it.
	 */
	public boolean m_isForceSkipLocal = false;
}
