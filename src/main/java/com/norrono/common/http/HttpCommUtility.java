/*
 * Static helpers that convert between JSON timestamps and Date and read JSON number arrays into a
 * caller's list. The array readers consume the whole array, from beginArray to endArray, so the
 * reader must be positioned on an array value when they are called.
 */
package com.norrono.common.http;

import android.util.JsonReader;

import com.norrono.common.http.HttpCmdDefinition.HttpMngStatus;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class HttpCommUtility
{
	/**
	 * Bounds of plus or minus 100000000000. For example, 1500000000 lies inside and becomes
	 * 1500000000000 ms after multiplying by 1000, while 1500000000000 lies outside and is used
	 * directly as milliseconds.
	 */
	private static final long SECOND_LIMITED_NUM = 100000000000L;
	private static final long SECOND_LIMITED_NUM_NEGATIVE = -100000000000L;

	public static Date HttpUlConvertJSonDate(long jsonDate)
	{
		Date retDate = null;

		// values inside the limits are taken as seconds, others as milliseconds
		if (jsonDate <= SECOND_LIMITED_NUM && jsonDate >= SECOND_LIMITED_NUM_NEGATIVE)
		{
			retDate = new Date(jsonDate * 1000);
		}
		else
		{
			retDate = new Date(jsonDate);
		}

		return retDate;
	}

	/**
	 * Parses "yyyy/MM/dd HH:mm:ss" as UTC with a new formatter on each call; text that does not
	 * parse prints the stack trace and returns null.
	 */
	public static Date HttpUlConvertJSonDate(String jsonDate)
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date retDate = null;

		try
		{
			retDate = dateFormat.parse(jsonDate);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}

		return retDate;
	}

	/**
	 * Returns milliseconds since the epoch; a null date gives 0, which is the same value as the
	 * epoch itself.
	 */
	public static long HttpUlConvertToJSonDate(Date date)
	{
		long retJSonDate = 0;
		if (date != null)
		{
			retJSonDate = date.getTime();
		}

		return retJSonDate;
	}

	/**
	 * Returns whole seconds. The division truncates, so 1999 ms becomes 1, and a null date gives
	 * 0.
	 */
	public static long HttpUlConvertToJSonDateSecBase(Date date)
	{
		long retJSonDate = 0;
		if (date != null)
		{
			retJSonDate = date.getTime() / 1000;
		}

		return retJSonDate;
	}

	/**
	 * Appends without clearing dataList and always returns HttpParserStatus_Successful; a
	 * non-numeric element makes the reader throw rather than produce a failure status.
	 */
	public static HttpMngStatus parserJsonDoubleArray(JsonReader jsonReader, ArrayList<Double> dataList) throws IOException
	{
		HttpMngStatus retStatus = HttpMngStatus.HttpParserStatus_Successful;

		jsonReader.beginArray();
		while (jsonReader.hasNext())
		{
			dataList.add(jsonReader.nextDouble());
		}
		jsonReader.endArray();

		return retStatus;
	}

	public static HttpMngStatus parserJsonFloatArray(JsonReader jsonReader, ArrayList<Float> dataList) throws IOException
	{
		HttpMngStatus retStatus = HttpMngStatus.HttpParserStatus_Successful;

		jsonReader.beginArray();
		while (jsonReader.hasNext())
		{
			// The value is read as a double and narrowed to float, so digits beyond float
			// precision are lost.
			dataList.add((float) jsonReader.nextDouble());
		}
		jsonReader.endArray();

		return retStatus;
	}

	public static HttpMngStatus parserJsonLongArray(JsonReader jsonReader, ArrayList<Long> dataList) throws IOException
	{
		HttpMngStatus retStatus = HttpMngStatus.HttpParserStatus_Successful;

		jsonReader.beginArray();
		while (jsonReader.hasNext())
		{
			dataList.add(jsonReader.nextLong());
		}
		jsonReader.endArray();

		return retStatus;
	}

	public static HttpMngStatus parserJsonIntegerArray(JsonReader jsonReader, ArrayList<Integer> dataList) throws IOException
	{
		HttpMngStatus retStatus = HttpMngStatus.HttpParserStatus_Successful;

		jsonReader.beginArray();
		while (jsonReader.hasNext())
		{
			// nextInt throws NumberFormatException for a number that is not an exact int, such as
			// 1.5.
			dataList.add(jsonReader.nextInt());
		}
		jsonReader.endArray();

		return retStatus;
	}
}
