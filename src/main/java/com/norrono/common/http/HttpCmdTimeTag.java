/*
 * Holds a DT value with year, month, week and day integer lists, and writes them as a "TimeTags"
 * object with DT plus the Years, Months, Weeks and Days arrays. For example, new HttpCmdTimeTag(0,
 * 0, 0, 0, 0) writes "TimeTags":{"DT":0,"Years":[0],"Months":[0],"Weeks":[0],"Days":[0]}.
 */
package com.norrono.common.http;

import android.util.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;

public class HttpCmdTimeTag implements IHttpCmdObj
{
	final static String TIME_TAG_NAME = "TimeTags";

	final static String TIME_TAG_DT	     = "DT";
	final static String TIME_TAG_YEARS	 = "Years";
	final static String TIME_TAG_MONTHS	 = "Months";
	final static String TIME_TAG_WEEKS	 = "Weeks";
	final static String TIME_TAG_DAYS	 = "Days";

	int m_DT;

	ArrayList<Integer> m_yearList;
	ArrayList<Integer> m_monthList;
	ArrayList<Integer> m_weekList;
	ArrayList<Integer> m_dayList;


	/**
	 * Keeps the caller's list references, so later changes to those lists show up in the next
	 * toJsonData; a null list throws NullPointerException there.
	 */
	public HttpCmdTimeTag(int DT, ArrayList<Integer> yearList, ArrayList<Integer> monthList, ArrayList<Integer> weekList, ArrayList<Integer> dayList)
	{
		m_DT = DT;

		m_yearList = yearList;
		m_monthList = monthList;
		m_weekList = weekList;
		m_dayList = dayList;
	}

	public HttpCmdTimeTag(int DT, int year, int month, int week, int day)
	{
		m_DT = DT;

		m_yearList = new ArrayList<Integer>();
		m_monthList = new ArrayList<Integer>();
		m_weekList = new ArrayList<Integer>();
		m_dayList  = new ArrayList<Integer>();

		m_yearList.add(year);
		m_monthList.add(month);
		m_weekList.add(week);
		m_dayList.add(day);
	}

	/**
	 * Starts with a name, so the caller must already have an object open. Keys always come out in
	 * the order DT, Years, Months, Weeks, Days, and an empty list gives [].
	 */
	@Override
	public boolean toJsonData(JsonWriter jsonWriter) throws IOException
	{
		jsonWriter.name(TIME_TAG_NAME);
		jsonWriter.beginObject();

		jsonWriter.name(TIME_TAG_DT).value(m_DT);

		jsonWriter.name(TIME_TAG_YEARS);
		jsonWriter.beginArray();
		for (Integer year : m_yearList) {
			jsonWriter.value(year);
		}
		jsonWriter.endArray();

		jsonWriter.name(TIME_TAG_MONTHS);
		jsonWriter.beginArray();
		for (Integer month : m_monthList) {
			jsonWriter.value(month);
		}
		jsonWriter.endArray();


		jsonWriter.name(TIME_TAG_WEEKS);
		jsonWriter.beginArray();
		for (Integer week : m_weekList) {
			jsonWriter.value(week);
		}
		jsonWriter.endArray();

		jsonWriter.name(TIME_TAG_DAYS);
		jsonWriter.beginArray();
		for (Integer day : m_dayList) {
			jsonWriter.value(day);
		}
		jsonWriter.endArray();

		jsonWriter.endObject();

		return true;
	}

}
