/*
 * Describes a request for consecutive time ranges, each with an explicit start and end, together
 * with the list of result elements. parsingData stores the start timestamp, range count and force
 * flag, then calls a new DBTrendEx2Data collector with a null time object and this instance, so
 * the collector works from these fields. getRangeList builds the ranges once, by day, week or
 * month according to m_baseType, and caches them. The non-cache list is only stored and returned.
 */
package com.norrono.common.dataprovider;

import com.norrono.common.common.CommonLib;
import com.norrono.common.common.GlobalInfo;
import com.norrono.common.dataprovider.DataProvideOperator.DPActiveType;
import com.norrono.common.dataprovider.DataProvideOperator.DPBaseType;
import com.norrono.common.dbhelper.DBTrendEx2Data;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Class Description: Trend extension2 data definition
 * 
 */
public class TrendEx2Data {

	public static class TrendEx2DataElement {
		public long timeStamp_start;
		public long timeStamp_end;
		public double distance;
		public long time;
		public long time2;
		public double avgSpeed;
		public double avgPace;
	}

	/**
	 * A start and end pair; the no-argument constructor leaves both at 0.
	 */
	public static class TrendEx2RangeTimestamp {
		public long startTimeStamp;
		public long endTimeStamp;

		public TrendEx2RangeTimestamp() {
		}

		public TrendEx2RangeTimestamp(final long s, final long e) {
			startTimeStamp = s;
			endTimeStamp = e;
		}
	}

	public boolean m_isforce;
	public long m_startTimestampRequest;

	/**
	 * Starts empty; nothing in this class fills it.
	 */
	public List<TrendEx2DataElement> m_dataList = new ArrayList<>();

	public boolean m_isForceSkipLocal = false;
	/**
	 * Cache for getRangeList. Once it is non-null it is returned unchanged, even if parsingData
	 * later sets a different start or count, unless the field is reset to null.
	 */
	public List<TrendEx2RangeTimestamp> m_timeStampRangeList;

	private List<TrendEx2RangeTimestamp> mNonCacheList = null;
	private int m_recordRangeNum = 0;
	public DPBaseType m_baseType;
	public DPActiveType m_activityType;

	public TrendEx2Data(final DPBaseType baseType, final DPActiveType activityType) {
		m_baseType = baseType;
		m_activityType = activityType;
	}

	public TrendEx2Data(final DPBaseType baseType, final DPActiveType acrivityType, final boolean isForceSkipLocal) {
		this(baseType, acrivityType);
		m_isForceSkipLocal = isForceSkipLocal;
	}

	public EStatusType parsingData(final long startTime,
	                               final int recordRangeNum, final boolean isForce) {
		m_startTimestampRequest = startTime;
		m_recordRangeNum = recordRangeNum;
		m_isforce = isForce;
		ICollectData parseData = new DBTrendEx2Data();
		return parseData.collectData(null, this);
	}

	private List<TrendEx2RangeTimestamp> procRangeList_days() {
		List<TrendEx2RangeTimestamp> timeList = new ArrayList<>();
		if (m_recordRangeNum >= 1) {
			// Drops the sub-second part by integer division, so 123456 becomes 123000. The first
			// range starts at this time, not at a day boundary, unless the request already lies on
			// one.
			long sTime = (m_startTimestampRequest / 1000) * 1000;
			long eTime = CommonLib.getCurrentUTCDay_endTimeStamp(sTime);
			TrendEx2RangeTimestamp aTrendEx2RangeTimestamp = new TrendEx2RangeTimestamp(sTime, eTime);
			timeList.add(aTrendEx2RangeTimestamp);
			// Adds count minus one further ranges, so a count of 3 gives three ranges, and a count
			// of 0 or less gives an empty list.
			for (int i = 0; i < m_recordRangeNum - 1; ++i) {
				sTime = CommonLib.getNextUTCDay(sTime);
				eTime = CommonLib.getCurrentUTCDay_endTimeStamp(sTime);
				TrendEx2RangeTimestamp aTrendEx2RangeTimestamp1 = new TrendEx2RangeTimestamp(sTime, eTime);
				timeList.add(aTrendEx2RangeTimestamp1);
			}
		}
		return timeList;
	}

	private List<TrendEx2RangeTimestamp> procRangeList_weeks() {
		List<TrendEx2RangeTimestamp> timeList = new ArrayList<>();
		if (m_recordRangeNum >= 1) {
			long sTime = (m_startTimestampRequest / 1000) * 1000;
			long eTime = CommonLib.getCurrentUTCWeek_endTimeStamp(sTime);
			TrendEx2RangeTimestamp aTrendEx2RangeTimestamp = new TrendEx2RangeTimestamp(sTime, eTime);
			timeList.add(aTrendEx2RangeTimestamp);
			for (int i = 0; i < m_recordRangeNum - 1; ++i) {
				sTime = CommonLib.getNextUTCWeek(sTime);
				eTime = CommonLib.getCurrentUTCWeek_endTimeStamp(sTime);
				TrendEx2RangeTimestamp aTrendEx2RangeTimestamp1 = new TrendEx2RangeTimestamp(sTime, eTime);
				timeList.add(aTrendEx2RangeTimestamp1);
			}
		}
		return timeList;
	}

	private List<TrendEx2RangeTimestamp> procRangeList_months() {
		List<TrendEx2RangeTimestamp> timeList = new ArrayList<>();
		if (m_recordRangeNum >= 1) {
			// month boundaries are computed in local time, then shifted back to UTC
			int timeOffset = GlobalInfo.getTimeZoneOffset();
			// The offset is added straight to the timestamp, so it must be in the same unit. With
			// an offset of 3600000, a request of 5000500 gives sTime 8600000 and a stored start of
			// 5000000.
			long sTime = ((m_startTimestampRequest + timeOffset) / 1000) * 1000;
			long eTime = CommonLib.getCurrentUTCMonth_endTimeStamp(sTime);
			TrendEx2RangeTimestamp aTrendEx2RangeTimestamp = new TrendEx2RangeTimestamp(sTime - timeOffset, eTime - timeOffset);
			timeList.add(aTrendEx2RangeTimestamp);
			for (int i = 0; i < m_recordRangeNum - 1; ++i) {
				// Stepping continues on the shifted value; only the stored bounds are shifted
				// back.
				sTime = CommonLib.getNextUTCMonth(sTime);
				eTime = CommonLib.getCurrentUTCMonth_endTimeStamp(sTime);
				TrendEx2RangeTimestamp aTrendEx2RangeTimestamp1 = new TrendEx2RangeTimestamp(sTime - timeOffset,
						eTime - timeOffset);
				timeList.add(aTrendEx2RangeTimestamp1);
			}
		}
		return timeList;
	}

	public List<TrendEx2RangeTimestamp> getRangeList() {
		if (null != m_timeStampRangeList) {
			return m_timeStampRangeList;
		} else {
			// A base type other than day, week or month leaves the cache null, so null is returned
			// and the next call tries again.
			if (m_baseType == DPBaseType.DPBT_Day) {
				m_timeStampRangeList = procRangeList_days();
			} else if (m_baseType == DPBaseType.DPBT_Week) {
				m_timeStampRangeList = procRangeList_weeks();
			} else if (m_baseType == DPBaseType.DPBT_Month) {
				m_timeStampRangeList = procRangeList_months();
			}
			return m_timeStampRangeList;
		}
	}

	public List<TrendEx2RangeTimestamp> getNonCacheList() {
		return mNonCacheList;
	}

	/**
	 * Stored as given, with no copy or check.
	 */
	public void setNonCacheList(final List<TrendEx2RangeTimestamp> rangeList) {
		mNonCacheList = rangeList;
	}

}
