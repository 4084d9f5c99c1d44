/*
 * Statistic provider for one goal's run data. The constructor replaces the inherited item map with
 * the run items plus a GoalInfo holder. parsingData by id passes this object to DBGoalDataRun as
 * the collection target. Callers read results through getDataItem with a GoalRunDataItemType key,
 * and loading by time is answered with NotSupport.
 */
package com.norrono.common.dataprovider;

import com.norrono.common.dbhelper.DBGoalDataRun;

public class GoalDataRun extends StatisticDataRun {
    public enum GoalRunDataItemType implements DataItemSet.IDataItemType{
        TimesCount,
        TimesList,
        Distance,
        TimeCost,
        CalorieBurn,
        CalorieInFat,
        AveragePace,
        AveragePaceID
        ,GoalInfo
    }
    
    /**
     * Goal holder registered under GoalInfo; field initialization creates it before the
     * constructor body puts it into the map.
     */
    DataItemSet.GoalInfo m_goalInfo = new DataItemSet.GoalInfo();
    public boolean m_isForceSkipLocal = false;
    
    public GoalDataRun()
    {
        super();
        // Drops whatever the superclass constructor registered, so only the keys put below are
        // found.
        m_itemsMap.clear();
        m_itemsMap.put(GoalRunDataItemType.TimesCount, m_timesCount);
        m_itemsMap.put(GoalRunDataItemType.TimesList, m_timesList);
        m_itemsMap.put(GoalRunDataItemType.Distance, m_distance);
        m_itemsMap.put(GoalRunDataItemType.TimeCost, m_timeCost);
        m_itemsMap.put(GoalRunDataItemType.CalorieBurn, m_calorieBurn);
        m_itemsMap.put(GoalRunDataItemType.CalorieInFat, m_calorieInFat);
        m_itemsMap.put(GoalRunDataItemType.AveragePace, m_averagePace);
        
        m_itemsMap.put(GoalRunDataItemType.GoalInfo, m_goalInfo);
    }
    
    public GoalDataRun(boolean isForceSkipLocal)
    {
        // Chains to the no-arg constructor so the map is built before the flag is set.
        this();
        m_isForceSkipLocal = isForceSkipLocal;
    }

	@Override
	public Object getDataItem(DataItemSet.IDataItemType itemType) {
		Object item = null;
		if (itemType == null)
		{
			return item;
		}
		
        item = m_itemsMap.get(itemType);   	
        return item;
	}

	@Override
	public EStatusType parsingData(TimeObj timeObj, boolean isForce) {
		// not support
        return EStatusType.NotSupport;
	}

    
    @Override
    public EStatusType parsingData(IDObj idObj,  boolean isForce) {
    	EStatusType statue = EStatusType.Success;
        if (idObj == null)
        {
        	statue = EStatusType.UnknowFail;
        	return statue;
        }
        
        m_isforce = isForce;
        ICollectData parseData = new DBGoalDataRun();
        statue = parseData.collectData(idObj, (IStatisticData)this);
        return statue;
    }


}
