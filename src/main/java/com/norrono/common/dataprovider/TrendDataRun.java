/*
 * Holds one running-trend result as seventeen item holders, each created with the object and
 * registered in m_itemsMap under its TrendRunDataItemType constant. Callers fetch a holder by
 * constant through getDataItem and get the same instance every time, so values written into it
 * during collection stay visible to later readers. parsingData(TimeObj, ...) records the force
 * flag, then hands this object to a new DBTrendDataRun collector and returns that collector's
 * status. The IDObj overload does no collection.
 */
package com.norrono.common.dataprovider;

import com.norrono.common.dbhelper.DBTrendDataRun;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Class Description: Trend run data definition
 * 
 */
public class TrendDataRun extends DataItemSet implements IStatisticData {

	/**
	 * Each scalar constant and each DataList counterpart maps to its own holder. Adding a constant
	 * needs a matching field and a put in the constructor, or getDataItem returns null for it.
	 */
	public static enum TrendRunDataItemType implements IDataItemType {
		Distance, TimeCost, CalorieBurn, CalorieInFat,
		AveragePace, AverageHR, AverageStrideRate, AverageStrideLength,
		Activity,
		DistanceDataList, TimeCostDataList, CalorieBurnDataList, CalorieInFatDataList,
		AveragePaceDataList, AverageHRDataList, AverageStrideRateDataList, AverageStrideLengthDataList
	}

	/**
	 * Keyed by the interface, so any IDataItemType may be asked for. A constant of another enum,
	 * such as TrendTotalDataItemType.Distance, is a different key and finds nothing.
	 */
	Map<IDataItemType, Object> m_itemsMap = new HashMap<IDataItemType, Object>();

	public boolean m_isforce;
	DIDistance m_distance = new DIDistance();
	DITimeCost m_timeCost = new DITimeCost();
	DICalorieBurn m_calorieBurn = new DICalorieBurn();
	DICalorieInFat m_calorieInFat = new DICalorieInFat();
	DIAveragePace m_averagePace = new DIAveragePace();
	DIAverageHR m_averageHR = new DIAverageHR();
	DIStrideRate m_averageStrideRate = new DIStrideRate();
	DIStrideLengh m_averageStrideLength = new DIStrideLengh();
	DIIntObj m_activity = new DIIntObj();
	DICommDataListDouble m_distanceDataList = new DICommDataListDouble();
	DICommDataListLong m_timeCostDataList = new DICommDataListLong();
	DICommDataListLong m_calorieBurnDataList = new DICommDataListLong();
	DICommDataListFloat m_calorieInFatDataList = new DICommDataListFloat();
	DICommDataListFloat m_averagePaceDataList = new DICommDataListFloat();
	DICommDataListInt m_averageHRDataList = new DICommDataListInt();
	DICommDataListInt m_averageStrideRateDataList = new DICommDataListInt();
	DICommDataListFloat m_averageStrideLengthDataList = new DICommDataListFloat();

	/**
	 * Defaults to false; only the one-argument constructor sets it.
	 */
	public boolean m_isForceSkipLocal = false;

	public TrendDataRun() {
		m_itemsMap.put(TrendRunDataItemType.Distance, m_distance);
		m_itemsMap.put(TrendRunDataItemType.TimeCost, m_timeCost);
		m_itemsMap.put(TrendRunDataItemType.CalorieBurn, m_calorieBurn);
		m_itemsMap.put(TrendRunDataItemType.CalorieInFat, m_calorieInFat);
		m_itemsMap.put(TrendRunDataItemType.AveragePace, m_averagePace);
		m_itemsMap.put(TrendRunDataItemType.AverageHR, m_averageHR);
		m_itemsMap.put(TrendRunDataItemType.AverageStrideRate, m_averageStrideRate);
		m_itemsMap.put(TrendRunDataItemType.AverageStrideLength, m_averageStrideLength);
		m_itemsMap.put(TrendRunDataItemType.Activity, m_activity);
		m_itemsMap.put(TrendRunDataItemType.DistanceDataList, m_distanceDataList);
		m_itemsMap.put(TrendRunDataItemType.TimeCostDataList, m_timeCostDataList);
		m_itemsMap.put(TrendRunDataItemType.CalorieBurnDataList, m_calorieBurnDataList);
		m_itemsMap.put(TrendRunDataItemType.CalorieInFatDataList, m_calorieInFatDataList);
		m_itemsMap.put(TrendRunDataItemType.AveragePaceDataList, m_averagePaceDataList);
		m_itemsMap.put(TrendRunDataItemType.AverageHRDataList, m_averageHRDataList);
		m_itemsMap.put(TrendRunDataItemType.AverageStrideRateDataList, m_averageStrideRateDataList);
		m_itemsMap.put(TrendRunDataItemType.AverageStrideLengthDataList, m_averageStrideLengthDataList);
	}

	public TrendDataRun(final boolean isForceSkipLocal) {
		this();
		m_isForceSkipLocal = isForceSkipLocal;
	}

	/**
	 * Returns null both for a null type and for a type with no registered holder.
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
		// Stored before the collector runs, because the collector receives this object rather than
		// the flag.
		m_isforce = isForce;
		ICollectData parseData = new DBTrendDataRun();
		return parseData.collectData(timeObj, this);
	}

	@Override
	public EStatusType parsingData(IDObj idObj, boolean isForce) {
		// Always reports UnknowFail; this class is filled only by time.
		return EStatusType.UnknowFail;
	}
}
