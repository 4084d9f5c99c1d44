/*
 * Static helpers used across the app: debug logging gated by DEBUG, a tap debounce, small UI
 * factories, date parsing and formatting, and screen density conversions. Unit handling rests on
 * one shared static value, mUnitType, set through setUnitType and read by getUnitString and
 * unitConvert; 0 means metric and any other value imperial. Every date method uses the pattern
 * yyyy/MM/dd HH:mm:ss. setDate(String) and getTrackDateStr work in UTC, while getDateStr and
 * parseStringToDate use the default time zone, so a time read by setDate(String) prints as local
 * time through getDateStr.
 */
package com.norrono.shanghai.utility;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.LinearLayout;

import com.norrono.shanghai.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class Helper {
	/**
	 * When false, both log overloads drop every message.
	 */
	public final static boolean DEBUG = true;
	
	public final static int UNIT_Distance = 1001;
	/**
	 * Minimum gap in milliseconds between accepted taps; a gap of exactly 600 is still rejected.
	 */
	private static final long MIN_CLICK_INTERVAL = 600;
	/**
	 * Uptime of the last call to isValidClick, whether that tap was accepted or not; starts at 0.
	 */
	private static long mLastClickTime;

	/**
	 * Keys are unpadded month numbers "1" to "12" mapped to string resource IDs; an anonymous
	 * HashMap is filled by an instance initializer and then copied.
	 */
	private static HashMap<String, Integer> mMonthList = new HashMap<String, Integer>(
			new HashMap<String, Integer>() {
				{
					put("1", R.string.January);
					put("2", R.string.February);
					put("3", R.string.March);
					put("4", R.string.April);
					put("5", R.string.May);
					put("6", R.string.June);
					put("7", R.string.July);
					put("8", R.string.August);
					put("9", R.string.September);
					put("10", R.string.October);
					put("11", R.string.November);
					put("12", R.string.December);
				}
			});
	
	/**
	 * Keys follow Calendar.DAY_OF_WEEK numbering, where Calendar.SUNDAY is 1; the values are fixed
	 * strings, not resources.
	 */
	private static HashMap<Integer, String> mWeekList = new HashMap<Integer, String>(
			new HashMap<Integer, String>() {
				{
					put(1, "Sun");
					put(2, "Mon");
					put(3, "Tue");
					put(4, "Wed");
					put(5, "Thu");
					put(6, "Fri");
					put(7, "Sat");
				}
			});
	
	/**
	 * Cached result of getDP; 0 means not yet computed.
	 */
	private static int mScreenDP = 0;
	
	/**
	 * Current unit system, read by getUnitString(type) and unitConvert.
	 */
	private static int mUnitType = 0;
	
	public static void log(String tag, String str) {
		if (DEBUG) {
			Log.i(tag, str);
		}
	}

	public static void log(int type, String tag, String str) {
		if (DEBUG) {
			log(tag, str);
		}
	}

	/**
	 * Debounces taps by comparing uptime with the previous call. The timestamp is stored even when
	 * the tap is rejected, so a steady run of taps stays blocked: calls at 1000, 1500 and 2050 ms
	 * return true, false, false, since the gaps of 500 and 550 both fall within 600.
	 */
	public static boolean isValidClick() {
		long clickTime = SystemClock.uptimeMillis();
		long timeInterval = clickTime - mLastClickTime;
		mLastClickTime = clickTime;
		if (timeInterval <= MIN_CLICK_INTERVAL)
			return false;
		return true;
	}
	
	/**
	 * Color and absolute size in pixels span the whole string; an empty string gets zero-length
	 * spans.
	 */
	public static SpannableString createRichTextString(int color, int size, String str) {
		SpannableString richStr = new SpannableString(str);
		ForegroundColorSpan fcs = new ForegroundColorSpan(color);
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(size);
		richStr.setSpan(fcs, 0, str.length(), 0);
		richStr.setSpan(ass, 0, str.length(), 0);
		
		return richStr;
	}
	
	/**
	 * The dialog is already showing when returned and ignores touches outside it.
	 */
	public static Dialog createDialog(Context context, int ResourceId, String title) {
		Dialog dialog = new Dialog(context);
		dialog.setContentView(ResourceId);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle(title);
		dialog.show();
		
		return dialog;
	}
	
	/**
	 * type is used as the child's gravity flags inside a LinearLayout, with both dimensions
	 * wrapping content.
	 */
	public static LinearLayout.LayoutParams getViewAlign(int type) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = type;
		
		return params;
	}
	
	/**
	 * Wraps epoch milliseconds in a Date; the Calendar step leaves the instant unchanged.
	 */
	public static Date setDate(long timeDiff) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeDiff);
		return calendar.getTime();
	}
	
	/**
	 * Parses the string as UTC; on a parse failure it prints the trace and returns the current
	 * time rather than null.
	 */
	public static Date setDate(String timeStr) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date d = new Date();
		try {
			d = dateFormat.parse(timeStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return d;
	}
	
	/**
	 * Uses the device's default zone, so a UTC time read by setDate(String) comes out as local
	 * time.
	 */
	public static String getDateStr(Date date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getDefault());

		return dateFormat.format(date);
	}
	
	/**
	 * Same pattern as getDateStr but in UTC, so it round-trips with setDate(String).
	 */
	public static String getTrackDateStr(Date date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return dateFormat.format(date);
	}
	
	/**
	 * Integer density factor computed once as densityDpi / 160 with integer division: 240 dpi
	 * gives 1 and 480 gives 3. Later calls return the cache and ignore the context.
	 */
	public static int getDP(Context context) {
		if (mScreenDP == 0) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			mScreenDP = ((metrics.densityDpi / 160)); // PX -> DP
		}
		return mScreenDP;
	}
	
	/**
	 * scaledDensity includes the user's font scale, and the product is truncated: 14 at 1.5 gives
	 * 21.
	 */
	public static int getSP(Context context, int px) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int sp = (int)(px * metrics.scaledDensity);  // PX -> sp
		
		return sp; 
	}
	
	/**
	 * Unlike setDate(String), this parses in the default zone and returns null when the string
	 * doesn't match.
	 */
	public static Date parseStringToDate(String str_date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date d = null;

		try {
			d = dateFormat.parse(str_date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return d;
	}
	
	/**
	 * Only keys "1" to "12" exist. Any other key, "01" for example, gets null from the map, and
	 * unboxing that null throws NullPointerException.
	 */
	public static int getMonthStringID(String month) {
		return mMonthList.get(month);
	}
	
	/**
	 * Returns null for values outside 1 to 7.
	 */
	public static String getDayOfWeekString(int day) {
		return mWeekList.get(day);
	}
	
	public static int getUnitString(EUnitType type) {
		return getUnitString(type, mUnitType);
	}
	
	/**
	 * Returns a string resource ID for the unit label. unitMetric 0 picks the metric label and any
	 * other value picks the imperial one. Calorie, StrideRate, HeartRate, Cadence, Power and
	 * CalorieInfat have one label for both systems. Types with no case, such as Temperature,
	 * return 0.
	 */
	public static int getUnitString(EUnitType type, int unitMetric) {
		int iRet = 0;
		switch (type) {
			case Distance:
				iRet = (unitMetric == 0) ? R.string.unit_distance_metric : R.string.unit_distance_Imperial;
			break;
			
			case Speed:
				iRet = (unitMetric == 0) ? R.string.unit_speed_metric : R.string.unit_speed_Imperial;
			break;
			
			case Height:
			case StrideLength:
				iRet = (unitMetric == 0) ? R.string.unit_height_metric : R.string.unit_height_Imperial;
			break;
			
			case Weight:
				iRet = (unitMetric == 0) ? R.string.unit_weight_metric : R.string.unit_weight_Imperial;
			break;
			
			case ShortDistance:
				iRet = (unitMetric == 0) ? R.string.unit_altitude_metric : R.string.unit_altitude_Imperial;
			break;
			
			case Pace:
				iRet = (unitMetric == 0) ? R.string.unit_pace_metric : R.string.unit_pace_Imperial;
			break;
			
			case Calorie:
				iRet = R.string.unit_calorie;
			break;
			
			case StrideRate:
				iRet = R.string.unit_stride_rate;
			break;
			
			case HeartRate:
				iRet = R.string.unit_hr;
			break;
			
			case Cadence:
				iRet = R.string.unit_cadence;
			break;
			
			case Power:
				iRet = R.string.unit_power;
			break;
			
			case CalorieInfat:
				iRet = R.string.unit_percent;
			break;
		}
		
		return iRet;
	}

	public static void setUnitType(int nType) {
		mUnitType = nType;
		log("setUnitType", "type->" + mUnitType);
	}
	
	public static int getUnitType() {
		return mUnitType;
	}
	
	/**
	 * Converts only when targetType differs from the current system; otherwise value comes back
	 * unchanged. Types without a case pass through unchanged as well. Example: with the current
	 * system 0, targetType 1 and Distance 10, the value is taken as miles and returns about 16.09.
	 */
	public static Double unitConvert(Double value, EUnitType eType, int targetType) {
		Double result = 0.0;
		result = value;
		if (targetType != mUnitType) {
			if (mUnitType == 0) { // Imperial value -> metric
				switch (eType) {
					case Distance:
					case Speed:
						result = mileToKilometer(value);
					break;
					
					case Height:
					case StrideLength:
						result = inchToCentimeter(value);
					break;
					
					case Weight:
						result = lbToKilogram(value);
					break;
					
					case ShortDistance: // Alt
						result = feetToMeter(value);
					break;
					
					case Pace:
						result = paceMiToKm(value);
					break;
					
					case Temperature:
						result = temperatureFToC(value);
					break;
				}				
			}
			else {
				switch (eType) {
					case Distance:
					case Speed:
						result = kilometerToMile(value);
					break;
					
					case Height:
					case StrideLength:
						result = centimeterToInch(value);
					break;
					
					case Weight:
						result = kilogramToLb(value);
					break;
					
					case ShortDistance:
						result = meterToFeet(value);
					break;
					
					case Pace:
						result = paceKmToMi(value);
					break;
					
					case Temperature:
						result = temperatureCToF(value);
					break;
				}
			}
		}
		
		return result;
	}
	
	public static Double mileToKilometer(Double mile) {
		// The factors are float literals widened to double, so results carry float rounding.
		return mile * 1.6093f;
	}

	public static Double kilometerToMile(Double km) {
		return km * 0.6214f;
	}
	
	public static Double kilogramToLb(Double kg) {
		return kg * 2.2046f;
	}
	
	public static Double lbToKilogram(Double lb) {
		return lb * 0.4536f;
	}
	
	public static Double meterToFeet(Double m) {
		return m * 3.2808f;
	}
	
	public static Double feetToMeter(Double ft) {
		return ft * 0.3048f;
	}
	
	public static Double temperatureFToC(Double F) {
		// Example: 212 F gives 5 * 180 / 9 = 100 C.
		return(5 * (F - 32)) / 9.0f;
	}
	
	public static Double temperatureCToF(Double C) {
		// Example: 100 C gives 900 / 5 + 32 = 212 F.
		return (9 * C) / 5.0f + 32;
	}
	
	public static Double centimeterToInch(Double cm) {
		return cm * 0.3937f;
	}

	public static Double inchToCentimeter(Double inch) {
		return inch * 2.54f;
	}
	
	public static Double paceKmToMi(Double hkm) {
		// Pace is time per distance, so going from km to miles multiplies it: 5 min/km gives 8
		// min/mi.
		return hkm * 1.6f;
	}
	
	public static Double paceMiToKm(Double hmi) {
		return hmi / 1.6f;
	}
	
	/**
	 * Whole values print with no decimals and others with two, rounded in the default locale: 3.0
	 * gives "3" and 3.456 gives "3.46". A null argument throws when unboxed.
	 */
	public static String floatToStr(Double data) {
		if (data % 1 != 0)
			return String.format("%.2f", data);
		else
			return String.valueOf(data.intValue());
	}
}
