/*
 * Bike statistics provider that loads one month of data into a fixed set of item objects and hands
 * them out by BikeDataItemType. The constructor maps every one of the 22 enum constants to the
 * item object created for it. parsingData with a Month time tag passes this object to
 * DBStatisticDataBikeMonth as the target. Other time tags and all id-based loading fail with
 * UnknowFail, so callers must parse by month before reading items.
 */
package com.norrono.common.dataprovider;

import com.norrono.common.dbhelper.DBStatisticDataBikeMonth;

import java.util.HashMap;
import java.util.Map;

public class StatisticDataBike extends DataItemSet implements IStatisticData {
    public boolean m_isforce;
    
	public enum BikeDataItemType implements IDataItemType {
		TimesCount,
		TimesList,
		Distance,
    	TimeCost,
    	CalorieBurn,
    	CalorieInFat,
        GoalsCount,
        GoalsList,
        AverageCadence,
        AverageSpeed,
        AverageSpeedID,
        AverageSpeedData,
        AverageHR,
        AverageHRID,
        AverageHRData,
        AveragePower,
        AveragePowerID,
        AveragePowerData,
        AltitudeGain,
        AltitudeGainID,
        AltitudeGainData,
        UphillDistance
    }

    
    /**
     * Keys are the BikeDataItemType constants. Values are the same objects the fields below
     * reference, so changes made to those objects show through getDataItem, while reassigning a
     * field would not.
     */
    Map<IDataItemType, Object> m_itemsMap = new HashMap<IDataItemType, Object>();
    
    /**
     * Field initialization creates these before the constructor body puts them into the map.
     */
    DITimesCount m_timesCount = new DITimesCount();
    DITimesList m_timesList = new DITimesList();
    DIDistance m_distance = new DIDistance();
    DITimeCost m_timeCost = new DITimeCost();
    DICalorieBurn m_calorieBurn = new DICalorieBurn();
    DICalorieInFat m_calorieInFat = new DICalorieInFat();
    DIGoalsCount m_goalCount = new DIGoalsCount();
    DIGoalsList m_goalList = new DIGoalsList();
    DIAverageCadence m_averageCadence = new DIAverageCadence();
    DIAverageSpeed m_averageSpeed = new DIAverageSpeed();
    /**
     * Speed, heart rate, power and altitude gain each get three separate objects: the summary
     * item, a DIItemID and a data list.
     */
    DIItemID m_averageSpeedID = new DIItemID();
    DICommDataListFloat m_averageSpeedData = new DICommDataListFloat();
    DIAverageHR m_averageHR = new DIAverageHR();
    DIItemID m_averageHRID = new DIItemID();
    DICommDataListInt m_averageHRData = new DICommDataListInt();
    DIAveragePower m_averagePower = new DIAveragePower();
    DIItemID m_averagePowerID = new DIItemID();
    DICommDataListFloat m_averagePowerData = new DICommDataListFloat();
    DIAltitudeGain m_altitudeGain = new DIAltitudeGain();
    DIItemID m_altitudeGainID = new DIItemID();
    DICommDataListFloat m_altitudeGainData = new DICommDataListFloat();
    DIUphillDistance m_UphillDistance = new DIUphillDistance();

    public boolean m_isForceSkipLocal = false;
    
    public StatisticDataBike()
    {
        m_itemsMap.put(BikeDataItemType.TimesCount, m_timesCount);
        m_itemsMap.put(BikeDataItemType.TimesList, m_timesList);
        m_itemsMap.put(BikeDataItemType.Distance, m_distance);
        m_itemsMap.put(BikeDataItemType.TimeCost, m_timeCost);
        m_itemsMap.put(BikeDataItemType.CalorieBurn, m_calorieBurn);
        m_itemsMap.put(BikeDataItemType.CalorieInFat, m_calorieInFat);
        m_itemsMap.put(BikeDataItemType.GoalsCount, m_goalCount);
        m_itemsMap.put(BikeDataItemType.GoalsList, m_goalList);
        m_itemsMap.put(BikeDataItemType.AverageCadence, m_averageCadence);
        m_itemsMap.put(BikeDataItemType.AverageSpeed, m_averageSpeed);
        m_itemsMap.put(BikeDataItemType.AverageSpeedID, m_averageSpeedID);
        m_itemsMap.put(BikeDataItemType.AverageSpeedData, m_averageSpeedData);
        m_itemsMap.put(BikeDataItemType.AverageHR, m_averageHR);
        m_itemsMap.put(BikeDataItemType.AverageHRID, m_averageHRID);
        m_itemsMap.put(BikeDataItemType.AverageHRData, m_averageHRData);
        m_itemsMap.put(BikeDataItemType.AveragePower, m_averagePower);
        m_itemsMap.put(BikeDataItemType.AveragePowerID, m_averagePowerID);
        m_itemsMap.put(BikeDataItemType.AveragePowerData, m_averagePowerData);
        m_itemsMap.put(BikeDataItemType.AltitudeGain, m_altitudeGain);
        m_itemsMap.put(BikeDataItemType.AltitudeGainID, m_altitudeGainID);
        m_itemsMap.put(BikeDataItemType.AltitudeGainData, m_altitudeGainData);
        m_itemsMap.put(BikeDataItemType.UphillDistance, m_UphillDistance);
    }
    
    public StatisticDataBike(boolean isForceSkipLocal)
    {
    	// Runs the no-arg constructor first, so the map is filled before the flag is set.
    	this();
    	m_isForceSkipLocal = isForceSkipLocal;
    }
	
	@Override
	public Object getDataItem(IDataItemType itemType) {
		Object item = null;
		// A null key returns null without reaching the map; an unknown key also yields null from
		// the HashMap.
		if (itemType == null)
		{
			return item;
		}
		
        item = m_itemsMap.get(itemType);   	
        return item;
	}

	@Override
	public EStatusType parsingData(TimeObj timeObj, boolean isForce) {
		EStatusType statue = EStatusType.Success;
        // A null timeObj fails before m_isforce is touched.
        if (timeObj == null)
        {
        	statue = EStatusType.UnknowFail;
        	return statue;
        }
        // Recorded before the collector runs, so the value is already on this object when it is
        // passed as the target.
        m_isforce = isForce;
        
        // Only Month has a collector; every other tag returns UnknowFail without collecting.
        switch (timeObj.getTimeTag()) {
        case Month:
            {
                ICollectData parseData = new DBStatisticDataBikeMonth();
                // The cast is to the interface this class already implements; the collector gets
                // this object as its target.
                statue = parseData.collectData(timeObj, (IStatisticData)this);
            }
            break;
            
        default:
            statue = EStatusType.UnknowFail;
            break;
        }
        
        return statue;
	}

    
    @Override
    public EStatusType parsingData(IDObj idObj,  boolean isForce) {
        // Loading by id is not provided for bike statistics; this always returns UnknowFail.
        EStatusType statue = EStatusType.UnknowFail;

        return statue;
    }

}
