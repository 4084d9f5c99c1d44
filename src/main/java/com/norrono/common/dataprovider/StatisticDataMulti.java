/*
 * Holds monthly aggregate statistics as item objects keyed by the nested enum: a count, a list,
 * distance, time cost, calorie burn and calorie-in-fat. parsingData hands this instance to a
 * monthly database collector for a Month TimeObj, and getDataItem reads the results. Two public
 * flags travel with the instance: the force flag set per parse, and a skip-local flag fixed at
 * construction.
 */
package com.norrono.common.dataprovider;

import com.norrono.common.dbhelper.DBStatisticDataMultiMonth;

import java.util.HashMap;
import java.util.Map;

public class StatisticDataMulti extends DataItemSet implements IStatisticData
{
	public enum MultiDataItemType implements IDataItemType{
		TimesCount,
		TimesList,
		Distance,
		TimeCost,
		CalorieBurn,
		CalorieInFat,
	}
	
	Map<IDataItemType, Object> m_itemsMap = new HashMap<IDataItemType, Object>();
	
	DITimesCount m_timesCount = new DITimesCount();
	DITimesList m_timesList = new DITimesList();
	DIDistance m_distance = new DIDistance();
	DITimeCost	m_timeCost = new DITimeCost();
	DICalorieBurn m_calorieBurn = new DICalorieBurn();
	DICalorieInFat m_calorieInFat = new DICalorieInFat();
	
	public boolean m_isforce; 
	/**
	 * Stays false unless the boolean constructor sets it. No method here reads it, so its effect
	 * lies with whoever receives the instance.
	 */
	public boolean m_isForceSkipLocal = false;
	
	public StatisticDataMulti()
	{
		m_itemsMap.put(MultiDataItemType.TimesCount, m_timesCount);
		m_itemsMap.put(MultiDataItemType.TimesList,  m_timesList);
		m_itemsMap.put(MultiDataItemType.Distance,   m_distance);
		m_itemsMap.put(MultiDataItemType.TimeCost,   m_timeCost);
		m_itemsMap.put(MultiDataItemType.CalorieBurn,m_calorieBurn);
		m_itemsMap.put(MultiDataItemType.CalorieInFat,m_calorieInFat);
	}
	
	public StatisticDataMulti(boolean isForceLocal)
	{
		// Chaining to the no-argument constructor fills the item map first, so both constructors
		// give the same six registered items.
		this();
		m_isForceSkipLocal = isForceLocal;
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
			m_isforce = isForce;
			switch (timeObj.getTimeTag()) {
			// Only a Month tag is collected. A Day TimeObj, for example, returns UnknowFail.
			case Month:
				ICollectData collectdata = new DBStatisticDataMultiMonth();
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
		// An ID always yields UnknowFail, the same status a null or non-Month TimeObj gets.
		return EStatusType.UnknowFail;
	}
}
