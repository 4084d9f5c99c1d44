/*
 * Holds a period selection as a tag (none, day, week, month or year) plus year, month, week and
 * day numbers, and can zero the numbers the tag does not use. Setters and setTime store values
 * exactly as given; only reSyncInnerDataByTag makes the numbers match the tag.
 */
package com.norrono.common.dataprovider;

/**
 * @brief using for year, month ,week, day parsing
 * */

public class TimeObj {
	public enum TimeTag {
		Non,
		Day,
		Week,
		Month,
		Year,
	}
	
	TimeTag m_timeTag;
	int m_year;
	int m_month;
	int m_week;
	int m_day;
	
	public TimeObj() {
		m_timeTag = TimeTag.Non;
		m_year = 0;
		m_month = 0;
		m_week = 0;
		m_day = 0;
	}
	
	public TimeObj(TimeTag timeTag, int year, int month, int week, int day) {
		m_timeTag = timeTag;
		m_year = year;
		m_month = month;
		m_week = week;
		m_day = day;
	}
	
	public void setTime(TimeTag timeTag, int year, int month, int week, int day) {
		m_timeTag = timeTag;
		m_year = year;
		m_month = month;
		m_week = week;
		m_day = day;
	}
	
	public TimeTag getTimeTag() {
		return m_timeTag;
	}
	public int getYear() {
		return m_year;
	}
	public int getMonth() {
		return m_month;
	}
	public int getWeek() {
		return m_week;
	}
	public int getDay() {
		return m_day;
	}
	public void setTimeTage(TimeTag tag) {
		m_timeTag = tag;
	}
	public void setYear(int year) {
		m_year = year;
	}
	public void setMonth(int month) {
		m_month = month;
	}
	public void setWeek(int week) {
		m_week = week;
	}
	public void setDay(int day) {
		m_day = day;
	}
	
	/**
	 * Fields kept by tag: Year keeps year; Month keeps year and month; Week keeps year and week;
	 * Day keeps year, month and day; Non zeroes all four. For example, Week with month 3, week 12,
	 * day 5 ends as month 0, week 12, day 0. A null tag matches no branch and changes nothing.
	 */
	public void reSyncInnerDataByTag() {
		if (m_timeTag == TimeTag.Non) {
			m_year = 0;
			m_month = 0;
			m_week = 0;
			m_day = 0;
		} else if (m_timeTag == TimeTag.Year) {
			m_month = 0;
			m_week = 0;
			m_day = 0;
		} else if (m_timeTag == TimeTag.Month) {
			m_week = 0;
			m_day = 0;
		} else if (m_timeTag == TimeTag.Week) {
			m_month = 0;
			m_day = 0;
		} else if (m_timeTag == TimeTag.Day) {
			m_week = 0;
		} 
	}
}
