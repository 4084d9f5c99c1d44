/*
 * Holds one day's awake-period fitness statistics as item objects and registers each one in a map
 * under a constant of the nested enum. A caller builds an instance, calls parsingData with a Day
 * TimeObj so that a database collector receives this instance, and then reads the items through
 * getDataItem. The force flag is stored on the instance before collection starts. Lookups by ID
 * are not supported.
 */
package com.norrono.common.dataprovider;

import com.norrono.common.dbhelper.DBStatisticDataFitnessAwake;

import java.util.HashMap;
import java.util.Map;

public class StatisticDataFitnessAwake extends DataItemSet implements IStatisticData
{	
	/**
	 * The constructor registers exactly one item object under each of these eight constants, so a
	 * lookup with any of them finds an item.
	 */
	public enum StaticDataFitnessAwakeItemType implements IDataItemType{
		TotalSteps,
		Distance,
        ActiveTime,
        LongestActivityTime,
        LongestIdleTime,
		AwakeTableID,
        DailyExerciseGoal,
		ExerciseManualLogList,
	}
	
	
	/**
	 * The map holds the same objects as the fields below, so getDataItem returns the live items
	 * and every call for a key returns the same object.
	 */
	Map<IDataItemType, Object> m_itemsMap = new HashMap<IDataItemType, Object>();
	
	DILongObj m_totalSteps = new DILongObj();
	DIFloatObj m_distance = new DIFloatObj();
	DILongObj m_activeTime = new DILongObj();
	DILongObj m_longestActivityTime = new DILongObj();
	DILongObj m_longestIdleTime = new DILongObj();
	DILongObj m_awakeTableID = new DILongObj();
    DIExerciseDailyGoal m_dailyExerciseGoal = new DIExerciseDailyGoal();
	DIExerciseManualList m_exerciseManualLogList = new DIExerciseManualList();
	
	/**
	 * This is written only when parsingData gets a non-null TimeObj, just before the collector
	 * runs. A null TimeObj leaves the previous value in place.
	 */
	public boolean m_isforce;
	
	public StatisticDataFitnessAwake()
	{
		m_itemsMap.put(StaticDataFitnessAwakeItemType.TotalSteps, m_totalSteps);
		m_itemsMap.put(StaticDataFitnessAwakeItemType.Distance, m_distance);
		m_itemsMap.put(StaticDataFitnessAwakeItemType.ActiveTime, m_activeTime);
		m_itemsMap.put(StaticDataFitnessAwakeItemType.LongestActivityTime, m_longestActivityTime);
		m_itemsMap.put(StaticDataFitnessAwakeItemType.LongestIdleTime, m_longestIdleTime);
		m_itemsMap.put(StaticDataFitnessAwakeItemType.AwakeTableID, m_awakeTableID);
        m_itemsMap.put(StaticDataFitnessAwakeItemType.DailyExerciseGoal, m_dailyExerciseGoal);
		m_itemsMap.put(StaticDataFitnessAwakeItemType.ExerciseManualLogList, m_exerciseManualLogList);
	}
	
	@Override
	public Object getDataItem(IDataItemType type) {
		Object objRet = null;
		if(type != null){
			// Keys from any other IDataItemType enum are not in this map, so they yield null, the
			// same as a null type.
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
			// Only a Day tag reaches the collector. A Month TimeObj, for example, returns
			// UnknowFail and leaves every item untouched.
			switch (timeObj.getTimeTag()) {
			case Day:
				ICollectData collectdata = new DBStatisticDataFitnessAwake();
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
