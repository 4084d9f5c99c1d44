/*
 * Bundles one mixed-activity track's values, covering both bike and shoes plus pace, speed and
 * stride data, as typed item objects that a database collector fills. The constructor maps each
 * TrackMultiDataItemType constant to its field, and getDataItem returns those fields by key. The
 * two-argument parsingData stores the force flag and hands this object to a DBTrackDataMulti
 * collector. The one-argument form uses a DBDevTrackDataMulti collector and keeps the flag
 * unchanged, while time-based parsing always returns UnknowFail.
 */
package com.norrono.common.dataprovider;

import com.norrono.common.dbhelper.DBDevTrackDataMulti;
import com.norrono.common.dbhelper.DBTrackDataMulti;

import java.util.HashMap;
import java.util.Map;

public class TrackDataMulti extends DataItemSet
	implements IStatisticData
{
	public static enum TrackMultiDataItemType implements IDataItemType {
		TrackID,
		RecordDate,
		Name,
		PhotoID,
		Distance,
		TimeCost,
		ExeciseTime,
		CalorieBurn,
		CalorieInFat,
		Bike,
		Shoes,
		Comments,
		AverageHR,
		AverageSpeed,
		AveragePace,
		AverageCadence,
		AltitudeGain,
		StrideRate,
		StartTime,
	}

	public boolean m_isforce;
    /**
     * Each key is a TrackMultiDataItemType constant; a constant of the same name from the bike or
     * run enum is a different key and gets null.
     */
    Map<IDataItemType, Object> m_itemsMap = new HashMap<IDataItemType, Object>();
	DIItemID      m_trackID      = new DIItemID();
	DIDate        m_recordDate   = new DIDate();
	DIName        m_photoID      = new DIName();
	DIName        m_name         = new DIName();
	DIDistance    m_distance     = new DIDistance();
	DITimeCost    m_timeCost     = new DITimeCost();
	DITimeCost    m_execriseTime = new DITimeCost();
	DICalorieBurn  m_calorieBurn = new DICalorieBurn();
	DICalorieInFat m_calorieInFat = new DICalorieInFat();
	DIBike         m_bike        = new DIBike();
	DIShoes        m_shoes       = new DIShoes();
	DICommentList  m_comments    = new DICommentList();
	
	DIAverageHR       m_averageHR = new DIAverageHR();
	DIAverageSpeed    m_averageSpeed = new DIAverageSpeed();
	DIAveragePace     m_averagePace = new DIAveragePace();
	DIAverageCadence  m_averageCadence = new DIAverageCadence();
	DIAltitudeGain    m_AltitudeGain = new DIAltitudeGain();
	DIStrideRate      m_strideRate = new DIStrideRate();
	DILongObj         m_startTime = new DILongObj();
    
	/**
	 * All 19 enum constants are registered, each to its own field object, so every
	 * TrackMultiDataItemType key resolves to a non-null item. Name and PhotoID are separate DIName
	 * instances, so their keys must not be swapped.
	 */
	public TrackDataMulti() {
		m_itemsMap.put(TrackMultiDataItemType.TrackID  , m_trackID);
		m_itemsMap.put(TrackMultiDataItemType.RecordDate, m_recordDate);
		m_itemsMap.put(TrackMultiDataItemType.Name     , m_name);
		m_itemsMap.put(TrackMultiDataItemType.PhotoID  , m_photoID);
		m_itemsMap.put(TrackMultiDataItemType.Distance , m_distance);
		m_itemsMap.put(TrackMultiDataItemType.TimeCost , m_timeCost);
		m_itemsMap.put(TrackMultiDataItemType.ExeciseTime  , m_execriseTime);
		m_itemsMap.put(TrackMultiDataItemType.CalorieBurn  , m_calorieBurn);
		m_itemsMap.put(TrackMultiDataItemType.CalorieInFat , m_calorieInFat);
		m_itemsMap.put(TrackMultiDataItemType.Bike     , m_bike);
		m_itemsMap.put(TrackMultiDataItemType.Shoes    , m_shoes);
		m_itemsMap.put(TrackMultiDataItemType.Comments , m_comments);
		m_itemsMap.put(TrackMultiDataItemType.AverageHR , m_averageHR);
		m_itemsMap.put(TrackMultiDataItemType.AverageSpeed , m_averageSpeed);
		m_itemsMap.put(TrackMultiDataItemType.AveragePace , m_averagePace);
		m_itemsMap.put(TrackMultiDataItemType.AverageCadence , m_averageCadence);
		m_itemsMap.put(TrackMultiDataItemType.AltitudeGain , m_AltitudeGain);
		m_itemsMap.put(TrackMultiDataItemType.StrideRate , m_strideRate);
		m_itemsMap.put(TrackMultiDataItemType.StartTime , m_startTime);
		
	}
	/**
	 * False unless the boolean constructor sets it; that constructor delegates to this() so the
	 * map is built before the flag is assigned.
	 */
	public boolean m_isForceSkipLocal = false;
	public TrackDataMulti(boolean bskip) {
		this();
		m_isForceSkipLocal = bskip;
	}
	@Override
	public Object getDataItem(IDataItemType type) {
		// A null type short-circuits to null; otherwise the stored field reference is returned
		// unchanged.
		return type == null ? null : m_itemsMap.get(type);
	}

	@Override
	public EStatusType parsingData(TimeObj timeobj, boolean isforce) {
		// Always UnknowFail, whatever the TimeObj or force flag.
		return EStatusType.UnknowFail;
	}

	@Override
	public EStatusType parsingData(IDObj idobj, boolean isforce) {
		if (idobj == null) {
			return EStatusType.UnknowFail;
		}
		// Set before the collector runs, so collectData sees the flag on this object.
		m_isforce = isforce;
		ICollectData iCollectData = new DBTrackDataMulti();
		return iCollectData.collectData(idobj, this);
	}
	
	public EStatusType parsingData(IDObj idobj) {
		if (idobj == null) {
			return EStatusType.UnknowFail;
		}
		
		// The force flag is not touched here, so it keeps the value from any earlier two-argument
		// call.
		ICollectData iCollectData = new DBDevTrackDataMulti();
		return iCollectData.collectData(idobj, this);
	}
}
