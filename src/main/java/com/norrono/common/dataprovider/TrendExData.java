/*
 * Describes a request for a run of days, weeks or months starting from a year, a month-or-week and
 * a day, together with the result elements. parsingData stores those inputs, the count and the
 * force flag, then calls a new DBTrendExData collector with a null time object and this instance.
 * getRangeList walks the requested periods once and caches the distinct values that
 * CommonLib.convertToUTCCurrentMonth returns for them. As a side effect it sets m_startTimeStamp
 * and m_endTimeStamp, which keep their previous values until it runs with a count of at least 1.
 */
package com.norrono.common.dataprovider;

import com.norrono.common.common.CommonLib;
import com.norrono.common.dataprovider.DataProvideOperator.DPActiveType;
import com.norrono.common.dataprovider.DataProvideOperator.DPBaseType;
import com.norrono.common.dbhelper.DBTrendExData;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Class Description:Trend extension data definition
 * 
 */
public class TrendExData {

	public static class TrendExDataElement {
		public long timeStamp;
		public double distance;
		public long time;
		public long time2;
		public double avgSpeed;
		public double avgPace;
	}

	public boolean m_isforce;
	/**
	 * Both fields are written only inside the procRangeList methods.
	 */
	public long m_startTimeStamp;
	public long m_endTimeStamp;

	public List<TrendExDataElement> m_dataList = new ArrayList<>();

	public boolean m_isForceSkipLocal = false;
	/**
	 * Cache for getRangeList; parsingData does not clear it.
	 */
	private List<Long> mRangeList = null;
	private List<Long> mNonCacheList = null;

	private int m_year = 0;
	private int m_monthWeek = 0;
	private int m_day = 0;
	private int m_recordRangeNum = 0;
	public DPBaseType m_baseType;
	public DPActiveType m_activityType;

	public TrendExData(DPBaseType baseType, DPActiveType activityType) {
		m_baseType = baseType;
		m_activityType = activityType;
	}

	public TrendExData(DPBaseType baseType, DPActiveType acrivityType, boolean isForceSkipLocal) {
		this(baseType, acrivityType);
		m_isForceSkipLocal = isForceSkipLocal;
	}

	public EStatusType parsingData(final int year, final int monthWeek, final int day, final int recordRangeNum, final boolean isForce) {
		m_year = year;
		m_monthWeek = monthWeek;
		m_day = day;
		m_recordRangeNum = recordRangeNum;
		m_isforce = isForce;
		ICollectData parseData = new DBTrendExData();
		return parseData.collectData(null, this);
	}

	private List<Long> procRangeList_days() {
		List<Long> timeList = new ArrayList<Long>();
		if (m_recordRangeNum >= 1) {
			// How the year, month-or-week and day are read is left to CommonLib.convertToUTCDay.
			long t = CommonLib.convertToUTCDay(m_year, m_monthWeek, m_day);
			Long mt = CommonLib.convertToUTCCurrentMonth(t);
			if (false == timeList.contains(mt)) {
				timeList.add(mt);
			}
			m_startTimeStamp = t;
			// Periods that share the same value are recorded once, in first-seen order, so five
			// days that all give one value produce a one-entry list.
			for (int i = 0; i < m_recordRangeNum - 1; ++i) {
				t = CommonLib.getNextUTCDay(t);
				mt = CommonLib.convertToUTCCurrentMonth(t);
				if (false == timeList.contains(mt)) {
					timeList.add(mt);
				}
			}
			// The end is the start of the last period, not its end; with a count of 1 it equals
			// the start.
			m_endTimeStamp = t;
		}
		return timeList;
	}

	private List<Long> procRangeList_weeks() {
		List<Long> timeList = new ArrayList<Long>();
		if (m_recordRangeNum >= 1) {
			long t = CommonLib.convertToUTCWeek(m_year, m_monthWeek, m_day);
			Long mt = CommonLib.convertToUTCCurrentMonth(t);
			if (false == timeList.contains(mt)) {
				timeList.add(mt);
			}
			m_startTimeStamp = t;
			for (int i = 0; i < m_recordRangeNum - 1; ++i) {
				t = CommonLib.getNextUTCWeek(t);
				mt = CommonLib.convertToUTCCurrentMonth(t);
				if (false == timeList.contains(mt)) {
					timeList.add(mt);
				}
			}
			m_endTimeStamp = t;
		}
		return timeList;
	}

	private List<Long> procRangeList_months() {
		List<Long> timeList = new ArrayList<Long>();
		if (m_recordRangeNum >= 1) {
			long t = CommonLib.convertToUTCMonth(m_year, m_monthWeek, m_day);
			Long mt = CommonLib.convertToUTCCurrentMonth(t);
			if (false == timeList.contains(mt)) {
				timeList.add(mt);
			}
			m_startTimeStamp = t;
			for (int i = 0; i < m_recordRangeNum - 1; ++i) {
				t = CommonLib.getNextUTCMonth(t);
				mt = CommonLib.convertToUTCCurrentMonth(t);
				if (false == timeList.contains(mt)) {
					timeList.add(mt);
				}
			}
			m_endTimeStamp = t;
		}
		return timeList;
	}

	public List<Long> getRangeList() {
		if (null != mRangeList) {
			return mRangeList;
		} else {
			// Any other base type leaves the cache null and returns null.
			if (m_baseType == DPBaseType.DPBT_Day) {
				mRangeList = procRangeList_days();
			} else if (m_baseType == DPBaseType.DPBT_Week) {
				mRangeList = procRangeList_weeks();
			} else if (m_baseType == DPBaseType.DPBT_Month) {
				mRangeList = procRangeList_months();
			}
			return mRangeList;
		}
	}

	public List<Long> getNonCacheList() {
		return mNonCacheList;
	}

	public void setNonCacheList(final List<Long> rangeList) {
		mNonCacheList = rangeList;
	}

}
