/*
 * Bundles one run track's values, including pace, stride, shoes and lap list, as typed item
 * objects that a database collector fills. The constructor keys each field by its
 * TrackRunDataItemType constant, and getDataItem looks them up. The two-argument parsingData
 * records the force flag and runs a DBTrackDataRun collector on this object. The one-argument form
 * runs a DBDevTrackDataRun collector without touching the flag, and time-based parsing always
 * returns UnknowFail.
 */
package com.norrono.common.dataprovider;

import com.norrono.common.dbhelper.DBDevTrackDataRun;
import com.norrono.common.dbhelper.DBTrackDataRun;

import java.util.HashMap;
import java.util.Map;

public class TrackDataRun extends DataItemSet
	implements IStatisticData
{
	public static enum TrackRunDataItemType implements IDataItemType {
		TrackID,
		RecordDate,
		Name,
		PhotoID,
		Distance,
		TimeCost,
		ExeciseTime,
		CalorieBurn,
		CalorieInFat,
		AveragePace,
		AverageHR,
		StrideRate,
		StrideLength,
		Shoes,
		LapsTable,
		Comments,
		StartTime,

	}
	public boolean m_isforce;
    /**
     * Only TrackRunDataItemType constants resolve here; equally named constants from the bike or
     * multi enums are distinct keys and return null.
     */
    Map<IDataItemType, Object> m_itemsMap = new HashMap<IDataItemType, Object>();
	DIItemID      m_trackID      = new DIItemID();
	DIDate        m_recordDate   = new DIDate();
	DIName        m_photoID      = new DIName();
	DIName        m_name         = new DIName();
	DIDistance    m_distance     = new DIDistance();
	DITimeCost    m_timeCost     = new DITimeCost();
	DITimeCost    m_execriseTime = new DITimeCost();
	DICalorieBurn   m_calorieBurn   = new DICalorieBurn();
	DICalorieInFat  m_calorieInFat = new DICalorieInFat();
	DIAveragePace m_averagePace = new DIAveragePace();
	DIAverageHR   m_averageHR   = new DIAverageHR();
	DIStrideRate  m_strideRate     = new DIStrideRate();
	DIStrideLengh m_strideLength   = new DIStrideLengh();
	DIShoes       m_shoes          = new DIShoes();
	DILapList     m_lapTable       = new DILapList();
	DICommentList m_comments    = new DICommentList();
	DILongObj     m_startTime    = new DILongObj();
    
	/**
	 * Field initializers have already created each item, so all 17 constants map to non-null
	 * objects. Name and PhotoID are distinct DIName instances bound only by their keys, so
	 * swapping keys would silently exchange them.
	 */
	public TrackDataRun() {
		m_itemsMap.put(TrackRunDataItemType.TrackID     , m_trackID);
		m_itemsMap.put(TrackRunDataItemType.RecordDate  , m_recordDate);
		m_itemsMap.put(TrackRunDataItemType.Name        , m_name);
		m_itemsMap.put(TrackRunDataItemType.PhotoID     , m_photoID);
		m_itemsMap.put(TrackRunDataItemType.Distance    , m_distance);
		m_itemsMap.put(TrackRunDataItemType.TimeCost    , m_timeCost);
		m_itemsMap.put(TrackRunDataItemType.ExeciseTime , m_execriseTime);
		m_itemsMap.put(TrackRunDataItemType.CalorieBurn , m_calorieBurn);
		m_itemsMap.put(TrackRunDataItemType.CalorieInFat, m_calorieInFat);
		m_itemsMap.put(TrackRunDataItemType.AveragePace , m_averagePace);
		m_itemsMap.put(TrackRunDataItemType.AverageHR   , m_averageHR);
		m_itemsMap.put(TrackRunDataItemType.StrideRate    , m_strideRate);
		m_itemsMap.put(TrackRunDataItemType.StrideLength  , m_strideLength);
		
		m_itemsMap.put(TrackRunDataItemType.Shoes       , m_shoes);
		m_itemsMap.put(TrackRunDataItemType.LapsTable   , m_lapTable);
		m_itemsMap.put(TrackRunDataItemType.Comments    , m_comments);
		m_itemsMap.put(TrackRunDataItemType.StartTime   , m_startTime);
		
	}
	
	/**
	 * Starts false; only the boolean constructor changes it, after this() has filled the map.
	 */
	public boolean m_isForceSkipLocal = false;
	public TrackDataRun(boolean bskip) {
		this();
		m_isForceSkipLocal = bskip;
	}

	@Override
	public Object getDataItem(IDataItemType type) {
		// Gives back the stored field object itself, not a copy; a null type yields null.
		return type == null ? null : m_itemsMap.get(type);
	}

	@Override
	public EStatusType parsingData(TimeObj timeobj, boolean isforce) {
		// Reports UnknowFail for every input and leaves all state unchanged.
		return EStatusType.UnknowFail;
	}

	@Override
	public EStatusType parsingData(IDObj idobj, boolean isforce) {
		if (idobj == null) {
			return EStatusType.UnknowFail;
		}
		// Assigned before the collector is created, so it is in place when collectData receives
		// this object.
		m_isforce = isforce;
		ICollectData iCollectData = new DBTrackDataRun();
		return iCollectData.collectData(idobj, this);
	}
	
	public EStatusType parsingData(IDObj idobj) {
		if (idobj == null) {
			return EStatusType.UnknowFail;
		}
		
		// Unlike the two-argument overload, this one leaves m_isforce at its previous value.
		ICollectData iCollectData = new DBDevTrackDataRun();
		return iCollectData.collectData(idobj, this);
	}		
}
