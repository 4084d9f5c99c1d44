/*
 * Bundles one bike track's values as typed item objects and fills them by passing itself to a
 * database collector. The constructor registers each field under its TrackBikeDataItemType
 * constant, and getDataItem hands those field objects out by key. The two-argument parsingData
 * records the force flag and runs a DBTrackDataBike collector on this object. The one-argument
 * form runs a DBDevTrackDataBike collector instead and leaves the flag alone, while time-based
 * parsing always reports UnknowFail.
 */
package com.norrono.common.dataprovider;

import com.norrono.common.dbhelper.DBDevTrackDataBike;
import com.norrono.common.dbhelper.DBTrackDataBike;

import java.util.HashMap;
import java.util.Map;

public class TrackDataBike extends DataItemSet
	implements IStatisticData
{
	public static enum TrackBikeDataItemType implements IDataItemType {
		TrackID,
		RecordDate,
		Name,
		PhotoID,
		Distance,
		TimeCost,
		ExeciseTime,
		CalorieBurn,
		CalorieInFat,
		AverageHR,
		AverageCadence,
		AverageSpeed,
		AveragePower,
		AltitudeGain,
		Bike,
		LapsTable,
		Comments,
		StartTime,

	}
	
	public boolean m_isforce;
    /**
     * Keys are enum constants, so a lookup with a constant from another IDataItemType enum, such
     * as TrackRunDataItemType.TrackID, finds nothing and yields null.
     */
    Map<IDataItemType, Object> m_itemsMap = new HashMap<IDataItemType, Object>();
	DIItemID         m_trackID   = new DIItemID();
	DIDate           m_recordDate= new DIDate();
	DIName           m_photoID   = new DIName();
	DIName           m_name      = new DIName();
	DIDistance       m_distance  = new DIDistance();
	DITimeCost       m_timeCost  = new DITimeCost();
	DITimeCost       m_execriseTime	= new DITimeCost();
	DICalorieBurn    m_calorieBurn 	= new DICalorieBurn();
	DICalorieInFat   m_calorieInFat = new DICalorieInFat();
	DIAverageHR      m_averageHR  	= new DIAverageHR();
	DIAverageCadence m_averageCadence = new DIAverageCadence();
	DIAverageSpeed   m_averageSpeed	= new DIAverageSpeed();
	DIAveragePower   m_averagePower = new DIAveragePower();
	DIAltitudeGain   m_AltitudeGain = new DIAltitudeGain();
	DIBike           m_bike         = new DIBike();
	DILapList        m_lapTable     = new DILapList();
	DICommentList m_comments     = new DICommentList();
	DILongObj     m_startTime    = new DILongObj();
    
	/**
	 * Field initializers run before this body, so every value put here is non-null. All 18
	 * constants get an entry, so getDataItem never returns null for a TrackBikeDataItemType key.
	 * Name and PhotoID share the DIName type, so swapping their keys would still compile.
	 */
	public TrackDataBike() {
		m_itemsMap.put(TrackBikeDataItemType.TrackID     , m_trackID);
		m_itemsMap.put(TrackBikeDataItemType.RecordDate  , m_recordDate);
		m_itemsMap.put(TrackBikeDataItemType.Name        , m_name);
		m_itemsMap.put(TrackBikeDataItemType.PhotoID     , m_photoID);
		m_itemsMap.put(TrackBikeDataItemType.Distance    , m_distance);
		m_itemsMap.put(TrackBikeDataItemType.TimeCost    , m_timeCost);
		m_itemsMap.put(TrackBikeDataItemType.ExeciseTime , m_execriseTime);
		m_itemsMap.put(TrackBikeDataItemType.CalorieBurn , m_calorieBurn);
		m_itemsMap.put(TrackBikeDataItemType.CalorieInFat, m_calorieInFat);
		m_itemsMap.put(TrackBikeDataItemType.AverageHR   , m_averageHR);
		m_itemsMap.put(TrackBikeDataItemType.AverageCadence , m_averageCadence);
		m_itemsMap.put(TrackBikeDataItemType.AverageSpeed , m_averageSpeed);
		m_itemsMap.put(TrackBikeDataItemType.AveragePower , m_averagePower);
		m_itemsMap.put(TrackBikeDataItemType.AltitudeGain , m_AltitudeGain);
		
		m_itemsMap.put(TrackBikeDataItemType.Bike        , m_bike);
		m_itemsMap.put(TrackBikeDataItemType.LapsTable   , m_lapTable);
		m_itemsMap.put(TrackBikeDataItemType.Comments    , m_comments);
		m_itemsMap.put(TrackBikeDataItemType.StartTime   , m_startTime);
	}
	
	/**
	 * Defaults to false and is set only through the boolean constructor, which calls this() first
	 * so the item map is already filled.
	 */
	public boolean m_isForceSkipLocal = false;
	public TrackDataBike(boolean bskip) {
		this();
		m_isForceSkipLocal = bskip;
	}

	@Override
	public Object getDataItem(IDataItemType type) {
		// Returns the registered field object itself, the same reference on every call, not a
		// copy.
		return type == null ? null : m_itemsMap.get(type);
	}

	@Override
	public EStatusType parsingData(TimeObj timeobj, boolean isforce) {
		// Returns UnknowFail for any argument without reading or changing state.
		return EStatusType.UnknowFail;
	}

	@Override
	public EStatusType parsingData(IDObj idobj, boolean isforce) {
		if (idobj == null) {
			return EStatusType.UnknowFail;
		}
		// Stored before the collector is created, so the flag is already set on the object that
		// collectData receives.
		m_isforce = isforce;
		ICollectData iCollectData = new DBTrackDataBike();
		return iCollectData.collectData(idobj, this);
	}
	
	public EStatusType parsingData(IDObj idobj) {
		if (idobj == null) {
			return EStatusType.UnknowFail;
		}
		
		// Leaves m_isforce at whatever an earlier call stored; a null idobj fails before any
		// collector is made.
		ICollectData iCollectData = new DBDevTrackDataBike();
		return iCollectData.collectData(idobj, this);
	}	
}
