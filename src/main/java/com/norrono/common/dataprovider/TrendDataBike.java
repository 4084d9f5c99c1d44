/*
 * Holds cycling trend statistics, as totals and averages plus per-period data lists, and lets
 * callers fetch each one by an enum key. The constructor registers each field object in a map
 * under its key. parsingData(TimeObj) then hands this object to a DBTrendDataBike agent, which
 * fills it, and callers read the results back through getDataItem. Lookup by IDObj is not
 * supported.
 */
package com.norrono.common.dataprovider;

import com.norrono.common.dbhelper.DBTrendDataBike;

import java.util.HashMap;
import java.util.Map;

public class TrendDataBike extends DataItemSet implements IStatisticData {
	
	/**
	 * Keys for getDataItem. All 21 constants are registered in the constructor; the plain names
	 * map to single values and the DataList names map to list objects.
	 */
	public static enum TrendBikeDataItemType implements IDataItemType {
		Distance,
        TimeCost,
        CalorieBurn,
        CalorieInFat,
        AverageHR,
        AverageSpeed,
        AveragePower,
        AltitudeGain,
        AverageCadence,
        UphillDistance,
        
        Activity,
        
        DistanceDataList,
        TimeCostDataList,
        CalorieBurnDataList,
        CalorieInFatDataList,
        
        AverageHRDataList,
        AverageSpeedDataList,
        AveragePowerDataList,
        AltitudeGainDataList,
        AverageCadenceDataList,
        UphillDistanceDataList,
	}
	
	/**
	 * It holds references to the field objects themselves, so getDataItem returns the same
	 * instances. Reassigning a field after construction would leave the map pointing at the old
	 * object.
	 */
	Map<IDataItemType, Object> m_itemsMap = new HashMap<IDataItemType, Object>();
	/**
	 * Overwritten by every parsingData call with a non-null TimeObj; a null TimeObj leaves it as
	 * it was.
	 */
	public boolean m_isforce;
	
	/**
	 * Field initializers run after super() and before this body, so every object put into the map
	 * below is already non-null.
	 */
	public TrendDataBike() {
		super();
		
		m_itemsMap.put(TrendBikeDataItemType.Distance, m_distance);
		m_itemsMap.put(TrendBikeDataItemType.TimeCost, m_timeCost);
		m_itemsMap.put(TrendBikeDataItemType.CalorieBurn, m_calorieBurn);
		m_itemsMap.put(TrendBikeDataItemType.CalorieInFat, m_calorieInFat);
		m_itemsMap.put(TrendBikeDataItemType.AverageHR, m_averageHR);
		m_itemsMap.put(TrendBikeDataItemType.AverageSpeed, m_averageSpeed);
		m_itemsMap.put(TrendBikeDataItemType.AveragePower, m_averagePower);
		m_itemsMap.put(TrendBikeDataItemType.AltitudeGain, m_AltitudeGain);
		m_itemsMap.put(TrendBikeDataItemType.AverageCadence, m_averageCadence);
		m_itemsMap.put(TrendBikeDataItemType.UphillDistance, m_UphillDistance);
		m_itemsMap.put(TrendBikeDataItemType.Activity, m_activity);
		
		m_itemsMap.put(TrendBikeDataItemType.DistanceDataList, m_distanceDataList);
		m_itemsMap.put(TrendBikeDataItemType.TimeCostDataList, m_timeCostDataList);
		m_itemsMap.put(TrendBikeDataItemType.CalorieBurnDataList, m_calorieBurnDataList);
		m_itemsMap.put(TrendBikeDataItemType.CalorieInFatDataList, m_calorieInFatDataList);
		
		m_itemsMap.put(TrendBikeDataItemType.AverageHRDataList, m_averageHRDataList);
		m_itemsMap.put(TrendBikeDataItemType.AverageSpeedDataList, m_averageSpeedDataList);
		m_itemsMap.put(TrendBikeDataItemType.AveragePowerDataList, m_averagePowerDataList);
		m_itemsMap.put(TrendBikeDataItemType.AltitudeGainDataList, m_AltitudeGainDataList);
		m_itemsMap.put(TrendBikeDataItemType.AverageCadenceDataList, m_averageCadenceDataList);
		m_itemsMap.put(TrendBikeDataItemType.UphillDistanceDataList, m_UphillDistanceDataList);
	}
	
	/**
	 * Calling this() first builds the map before the flag is set; the flag is not read anywhere in
	 * this class.
	 */
	public TrendDataBike(boolean isForceSkipLocal) {
		this();
		m_isForceSkipLocal = isForceSkipLocal;
	}
	
	/**
	 * Null input fails fast with UnknowFail and does not touch m_isforce. Otherwise a new agent is
	 * made per call, and its status is returned unchanged.
	 */
	@Override
	public EStatusType parsingData(TimeObj dataObj, boolean isForce) {
		if(dataObj == null) {
			return EStatusType.UnknowFail;
		} else {
			m_isforce = isForce;
			ICollectData dbAgent = new DBTrendDataBike();
			return dbAgent.collectData(dataObj, this);
		}
	}

	/**
	 * Only time-based queries are supported; ID-based parsing always fails.
	 */
	@Override
	public EStatusType parsingData(IDObj dataObj, boolean isForce) {
		return EStatusType.UnknowFail;
	}

	/**
	 * It returns null both for a null key and for any key not registered here, for example a
	 * constant from another trend enum. The caller must cast the result, e.g. Distance gives a
	 * DIDistance and DistanceDataList gives a DICommDataListDouble.
	 */
	@Override
	public Object getDataItem(IDataItemType dataType) {
		if(dataType == null) return null;
		return m_itemsMap.get(dataType);
	}

	/**
	 * Field types fix the casts callers need: the averages of HR and cadence lists hold ints,
	 * while the speed, power and uphill lists hold floats.
	 */
	DIDistance m_distance = new DIDistance();
	DITimeCost m_timeCost = new DITimeCost();
	DICalorieBurn m_calorieBurn = new DICalorieBurn();
	DICalorieInFat m_calorieInFat = new DICalorieInFat();
	DIAverageHR m_averageHR = new DIAverageHR();
	DIAverageSpeed m_averageSpeed = new DIAverageSpeed();
	DIAveragePower m_averagePower = new DIAveragePower();
	DIAltitudeGain m_AltitudeGain = new DIAltitudeGain();
	DIAverageCadence m_averageCadence = new DIAverageCadence();
	DIUphillDistance m_UphillDistance = new DIUphillDistance();
	DIIntObj m_activity = new DIIntObj();
	
	DICommDataListDouble m_distanceDataList = new DICommDataListDouble();
	DICommDataListLong m_timeCostDataList = new DICommDataListLong();
	DICommDataListLong m_calorieBurnDataList = new DICommDataListLong();
	DICommDataListFloat m_calorieInFatDataList = new DICommDataListFloat();
	
	DICommDataListInt m_averageHRDataList = new DICommDataListInt();
	DICommDataListFloat m_averageSpeedDataList = new DICommDataListFloat();
	DICommDataListFloat m_averagePowerDataList = new DICommDataListFloat();
	DICommDataListInt m_AltitudeGainDataList = new DICommDataListInt();
	DICommDataListInt m_averageCadenceDataList = new DICommDataListInt();
	DICommDataListFloat m_UphillDistanceDataList = new DICommDataListFloat();
	
	/**
	 * Defaults to false and is set only by the boolean constructor.
	 */
	public boolean m_isForceSkipLocal = false;
}
