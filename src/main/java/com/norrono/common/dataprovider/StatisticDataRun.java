/*
 * Holds monthly running statistics as item objects keyed by the nested enum. Besides counts,
 * lists, distance, time and calories, it covers goals and average pace, heart rate, stride rate
 * and stride length. A caller constructs it, optionally with the skip-local flag, and calls
 * parsingData with a Month TimeObj so the monthly run collector receives this instance. The filled
 * items are then read through getDataItem, and ID parsing reports NotSupport.
 */
package com.norrono.common.dataprovider;

import com.norrono.common.dbhelper.DBStatisticDataRunMonth;

import java.util.HashMap;
import java.util.Map;

public class StatisticDataRun extends DataItemSet implements IStatisticData
{
	/**
	 * The constructor registers one item under each of these twelve constants, so no constant
	 * resolves to null.
	 */
	public enum RunDataItemType implements IDataItemType{
		TimesCount,
		TimesList,
		Distance,
		TimeCost,
		CalorieBurn,
		CalorieInFat,
		GoalsCount,
		GoalsList,
		AveragePace,
		AverageHR,
		AverageStrideRate,
		AverageStrideLength,
	}
	
	Map<IDataItemType, Object> m_itemsMap = new HashMap<IDataItemType, Object>();
	
	DITimesCount 	m_timesCount = new DITimesCount();
	DITimesList 	m_timesList = new DITimesList();
	DIDistance		m_distance = new DIDistance();
	DITimeCost		m_timeCost = new DITimeCost();
	DICalorieBurn	m_calorieBurn = new DICalorieBurn();
	DICalorieInFat	m_calorieInFat = new DICalorieInFat();
	DIAveragePace	m_averagePace = new DIAveragePace();
	DIAverageHR		m_averageHR = new DIAverageHR();
	DIStrideRate	m_averageStrideRate = new DIStrideRate();
	DIStrideLengh	m_averageStrideLength = new DIStrideLengh();
	/**
	 * The goal fields are singular in name but are registered under GoalsCount and GoalsList.
	 */
	DIGoalsCount	m_goalCount = new DIGoalsCount();
	DIGoalsList		m_goalList = new DIGoalsList();
	
	public boolean 	m_isforce; 
	/**
	 * Set only by the boolean constructor and false otherwise. Nothing in this class reads it.
	 */
	public boolean m_isForceSkipLocal = false;
	
	public StatisticDataRun()
	{
		m_itemsMap.put(RunDataItemType.TimesCount, m_timesCount);
		m_itemsMap.put(RunDataItemType.TimesList,  m_timesList);
		m_itemsMap.put(RunDataItemType.Distance,   m_distance);
		m_itemsMap.put(RunDataItemType.TimeCost,   m_timeCost);
		m_itemsMap.put(RunDataItemType.CalorieBurn,m_calorieBurn);
		m_itemsMap.put(RunDataItemType.CalorieInFat,m_calorieInFat);
		m_itemsMap.put(RunDataItemType.GoalsCount,	m_goalCount);
		m_itemsMap.put(RunDataItemType.GoalsList,	m_goalList);
		m_itemsMap.put(RunDataItemType.AveragePace,	m_averagePace);
		m_itemsMap.put(RunDataItemType.AverageHR,	m_averageHR);
		m_itemsMap.put(RunDataItemType.AverageStrideRate,	m_averageStrideRate);
		m_itemsMap.put(RunDataItemType.AverageStrideLength,	m_averageStrideLength);
	}

    public StatisticDataRun(boolean isForceLocal)
    {
        // The map is filled by the no-argument constructor before the flag is set, so both
        // construction paths expose identical items.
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
			// This is written before the switch, so even a rejected non-Month TimeObj updates it.
			// Only a null TimeObj leaves it unchanged.
			m_isforce = isForce;
			switch (timeObj.getTimeTag()) {
			// Only Month reaches the collector. A Day TimeObj, for example, returns UnknowFail.
			case Month:
				ICollectData collectdata = new DBStatisticDataRunMonth();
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
