/*
 * Goal provider for bike activity that reuses its superclass's item fields but exposes them under
 * GoalBikeDataItemType keys, plus one GoalInfo entry. Only id-based requests are served. The IDObj
 * overload of parsingData stores isforce and passes this object to a new DBGoalDataBike through
 * collectData. The time-based overload returns NotSupport.
 */
package com.norrono.common.dataprovider;

import com.norrono.common.dbhelper.DBGoalDataBike;

public class GoalDataBike extends StatisticDataBike {
	/**
	 * Put into the map as is, not wrapped in a TDataItem, so getDataItem with the GoalInfo key
	 * returns this object itself.
	 */
	GoalInfo m_goalInfo = new GoalInfo();

	public boolean m_isForceSkipLocal = false;

	public GoalDataBike() {
		// Clears whatever the superclass constructor put in the shared map before the goal keys
		// are registered, so lookups only answer to GoalBikeDataItemType constants.
		m_itemsMap.clear();
		m_itemsMap.put(GoalBikeDataItemType.TimesCount, m_timesCount);
		m_itemsMap.put(GoalBikeDataItemType.TimesList, m_timesList);
		m_itemsMap.put(GoalBikeDataItemType.Distance, m_distance);
		m_itemsMap.put(GoalBikeDataItemType.TimeCost, m_timeCost);
		m_itemsMap.put(GoalBikeDataItemType.CalorieBurn, m_calorieBurn);
		m_itemsMap.put(GoalBikeDataItemType.CalorieInFat, m_calorieInFat);
		m_itemsMap.put(GoalBikeDataItemType.AverageCadence, m_averageCadence);
		m_itemsMap.put(GoalBikeDataItemType.AverageSpeed, m_averageSpeed);
		m_itemsMap.put(GoalBikeDataItemType.AverageSpeedID, m_averageSpeedID);
		m_itemsMap.put(GoalBikeDataItemType.AverageSpeedData, m_averageSpeedData);
		m_itemsMap.put(GoalBikeDataItemType.AverageHR, m_averageHR);
		m_itemsMap.put(GoalBikeDataItemType.AverageHRID, m_averageHRID);
		m_itemsMap.put(GoalBikeDataItemType.AverageHRData, m_averageHRData);
		m_itemsMap.put(GoalBikeDataItemType.AveragePower, m_averagePower);
		m_itemsMap.put(GoalBikeDataItemType.AveragePowerID, m_averagePowerID);
		m_itemsMap.put(GoalBikeDataItemType.AveragePowerData, m_averagePowerData);
		m_itemsMap.put(GoalBikeDataItemType.AltitudeGain, m_altitudeGain);
		m_itemsMap.put(GoalBikeDataItemType.AltitudeGainID, m_altitudeGainID);
		m_itemsMap.put(GoalBikeDataItemType.AltitudeGainData, m_altitudeGainData);

		m_itemsMap.put(GoalBikeDataItemType.GoalInfo, m_goalInfo);
	}

	public GoalDataBike(boolean isForceSkipLocal) {
		this();

		// Set after this() so the full item map is built first; the no-argument constructor leaves
		// it false.
		m_isForceSkipLocal = isForceSkipLocal;
	}

	@Override
	public Object getDataItem(IDataItemType type) {
		// A null key returns null without touching the map, and a key that was never registered
		// also comes back null.
		if (null == type) {
			return null;
		}

		return m_itemsMap.get(type);
	}

	@Override
	public EStatusType parsingData(TimeObj timeOJb, boolean isforce) {
		return EStatusType.NotSupport;
	}

	@Override
	public EStatusType parsingData(IDObj obj, boolean isforce) {
		EStatusType status = EStatusType.UnknowFail;

		if (obj == null) {
			status = EStatusType.UnknowFail;
		} else {
			// Stored on the instance before collectData receives this object.
			m_isforce = isforce;
			ICollectData data = new DBGoalDataBike();
			status = data.collectData(obj, this);
		}

		return status;
	}

	public enum GoalBikeDataItemType implements IDataItemType {
		TimesCount, TimesList, Distance, TimeCost, CalorieBurn, CalorieInFat, AverageCadence, AverageSpeed, AverageSpeedID, AverageSpeedData, AverageHR, AverageHRID, AverageHRData, AveragePower, AveragePowerID, AveragePowerData, AltitudeGain, AltitudeGainID, AltitudeGainData, GoalInfo;
	}
}
