/*
 * Turns the JSON summary array of one track, obtained through TrackDetailProxy, into the
 * dataprovider objects: one summary object for the whole track and one lap object per lap. Laps
 * come first in the array and the track totals sit in its last element. getSummary reads only that
 * last entry, while getLap and getRawLapData walk the entries before it from the end back to index
 * 0. Missing keys become the NA sentinels, and in multisport laps any item the lap's sport does
 * not carry becomes an UNSPT sentinel. Failures while reading the JSON are caught and logged
 * through Helper, so callers get a partly filled object, a short list or null.
 */
package com.norrono.shanghai.utility;

import com.norrono.common.dataprovider.DataItemSet;
import com.norrono.common.dataprovider.TrackDataBike;
import com.norrono.common.dataprovider.TrackDataMulti;
import com.norrono.common.dataprovider.TrackDataRun;
import com.norrono.shanghai.util.TrackDetailProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no parsed state. Every public method builds a new TrackDetailProxy from the stored path
 * and reads the summary array again, so calls can be made in any order and repeated calls re-read
 * it.
 */
public class JsonToTrackData extends DataItemSet {

	/**
	 * Path given to TrackDetailProxy on each call. It is set once by the constructor and never
	 * changed afterwards.
	 */
	private String mFile = "";
	
	public JsonToTrackData(String file) {
		mFile = file;
	}
	
	/**
	 * Item ids used only as inputs to isLapSupportItem. The 10x values go with the cycling-only
	 * items (cadence, power) and the 20x values with the running-only items (pace, stride rate,
	 * stride length). lap_maxspeed is not accepted for any sport there.
	 */
	public final static int lap_time = 1;
	public final static int lap_distance = 2;
	public final static int lap_speed = 3;
	public final static int lap_maxspeed = 4;
	public final static int lap_hr = 5;
	public final static int lap_calorie = 6;
	public final static int lap_inFat = 7;
	public final static int lap_altitude = 8;
	public final static int lap_cadence = 101;
	public final static int lap_power = 102;
	public final static int lap_pace = 201;
	public final static int lap_strideRate = 202;
	public final static int lap_strideLength = 203;
	
	// the last element of the summary array is the track summary, the ones before it are the laps
	public Object getRawLapData(){
		// The list holds the raw JSONObjects, typed as Object for the caller. Nothing is converted
		// or copied into lap objects.
		ArrayList<JSONObject> jsonObjectList = new ArrayList<JSONObject>();
		JSONObject jsonData;
		TrackDetailProxy trackDetail = new TrackDetailProxy(this.mFile);
		
		JSONArray json = trackDetail.getSummary();
		try {
			jsonObjectList.clear();
			// An array of one or zero elements holds at most the track totals, so no laps are
			// added. Starting at length - 2 skips the totals entry. For a 4-element array, the
			// list receives indices 2, 1, 0 in that order.
			if (json.length() > 1) {
				for (int i = json.length() - 2; i >=0 ; i--) {
					jsonData = json.getJSONObject(i);
					jsonObjectList.add(jsonData);
				}
			}
		} catch (Exception e) {
			// A failure part way through leaves the laps added so far in the returned list.
			Helper.log("getRawLapData", "getJSONObject failed->" + e);
		}
		return jsonObjectList;
	}
	
	/**
	 * sportId picks which lap builder is used for every entry. The builder's result is appended to
	 * the lap list of a freshly created TrackDataRun, and that DILapList is returned whatever the
	 * sport.
	 */
	public Object getLap(int sportId) {
		// This setup and the proxy read below sit outside the try block, so a failure here
		// propagates to the caller instead of being logged.
		Object result = new TrackDataRun().getDataItem(TrackDataRun.TrackRunDataItemType.LapsTable);
		
		DILapList Laps = (DILapList)result;
		JSONObject jsonData;
		TrackDetailProxy trackDetail = new TrackDetailProxy(this.mFile);
		
		JSONArray json = trackDetail.getSummary();
		try {
			if (json.length() > 1) {
				// Entries are visited from the last lap back to the first. Each lap is numbered i
				// + 1 from its array position. With laps at indices 0..2, the list ends up holding
				// lap numbers 3, 2, 1 in that order.
				for (int i = json.length() - 2; i >=0 ; i--) {
					jsonData = json.getJSONObject(i);
					switch (sportId) {
					case 1:
						((List) Laps.getValue()).add(getCyclingLap(jsonData, i + 1));
						break;

					case 2:
						((List) Laps.getValue()).add(getRunningLap(jsonData, i + 1));
						break;
						
					case 3:
						((List) Laps.getValue()).add(getMultisportLap(jsonData, i + 1));
						break;
						
					// An unrecognised sportId adds nothing for that entry and the loop goes on.
					// The result is an unchanged lap list plus one log line per lap.
					default:
						Helper.log("getSummary", "UNKNOWN! call Sam immediatelly, " +
								"report<1.Track No. 2.sport type 3.from Web or Device>");
					}
				}
			}
		} catch (Exception e) {
			Helper.log("getLap", "getJSONObject failed->" + e);
		}
		return Laps;
	}
	
	/**
	 * Returns a TrackDataRun, TrackDataBike or TrackDataMulti chosen by the "sport" value of the
	 * totals entry. It returns null if that entry cannot be read or the sport is not handled.
	 */
	public Object getSummary() {
		Object result = null;
		JSONObject jsonData;
		TrackDetailProxy trackDetail = new TrackDetailProxy(this.mFile);
		
		JSONArray json = trackDetail.getSummary();
		try {
			// On an empty array the index is -1, so getJSONObject throws and the catch below
			// leaves result null. A totals entry without "sport" also fails here.
			jsonData = json.getJSONObject(json.length() - 1);
			int sport = jsonData.getInt("sport");
			// The case values are the sport codes declared at the bottom of the class: 1 Running,
			// 2 Cycling, 0 Generic and 18 Multisport. Generic and Multisport are both summarised
			// as multisport.
			switch (sport) {
			case 1:
				result = getRunningData(jsonData);
				break;

			case 2:
				result = getCyclingData(jsonData);
				break;
				
			case 0:
			case 18:
				result = getMultisportData(jsonData);
				break;
				
			// Any other code, for example 5 for Swimming, is only logged, and null is returned.
			default:
				Helper.log("getSummary", "sport->" +sport + " UNKNOWN! call Sam immediatelly, " +
						"report<1.Track No. 2.sport type 3.from Web or Device>");
			}
		} catch (Exception e) {
			Helper.log("getSummary", "getJSONObject failed->" + e);
		}
		return result;
	}
	
	/**
	 * Fills a RunLap field by field from one lap entry. If a read throws, the fields already set
	 * keep their values and the rest keep whatever RunLap was constructed with. The lap number is
	 * set before the try, so it is always present.
	 */
	private RunLap getRunningLap(JSONObject jsonData, int lapNo) {
		RunLap runLap = new RunLap();
	    Double temp = NA_DOUBLE;
	    
	    runLap.m_lapNo = lapNo;
	    try
	    {
	    	// The distance is divided by 1000, so 5230 becomes 5.23. The NA branch is not divided,
	    	// so a missing distance stays exactly -99999.
	    	temp = jsonData.has("total_distance") ? jsonData.getDouble("total_distance") / 1000 : NA_DOUBLE;
	    	runLap.m_distance = temp;
	    	
	    	temp = jsonData.has("total_elapsed_time") ? jsonData.getDouble("total_elapsed_time") : NA_DOUBLE;
	    	// longValue truncates toward zero, so an elapsed time of 95.6 is stored as 95.
	    	runLap.m_time = temp.longValue();
	    	
	    	// The ternary yields an int, either the JSON value or NA_INT. It is widened to double
	    	// only to reuse temp, then narrowed to float for the field.
	    	temp = (double)(jsonData.has("avg_heart_rate") ? jsonData.getInt("avg_heart_rate") : NA_INT);
	    	runLap.m_averageHr = temp.floatValue();
	    	
	    	temp = (double)(jsonData.has("total_calories") ? jsonData.getInt("total_calories") : NA_LONG);
	    	runLap.m_calorieBurn = temp.longValue();
	    	
	    	temp = (double)(jsonData.has("avg_pace") ? jsonData.getInt("avg_pace") : NA_INT);
	    	runLap.m_averagePace = temp.floatValue();
	    	
	    	temp = (double)(jsonData.has("avg_running_cadence") ? jsonData.getInt("avg_running_cadence") : NA_INT);
	    	runLap.m_averageStrideRate = temp.floatValue();
	    	
	    	temp = (double)(jsonData.has("stride_length") ? jsonData.getInt("stride_length") : NA_LONG);
	    	runLap.m_strideLength = temp.longValue();
	    	
	    	// Ascent and fat calories are read as doubles but stored as longs, so 12.7 is kept as
	    	// 12.
	    	temp = jsonData.has("total_ascent") ? jsonData.getDouble("total_ascent") : NA_DOUBLE;
	    	runLap.m_altitude = temp.longValue();
	    	
	    	temp = jsonData.has("calorie_fat") ? jsonData.getDouble("calorie_fat") : NA_DOUBLE;
	    	runLap.m_calorieBurnInFate = temp.longValue();
	    }
	    catch (Exception ex)
	    {
	    	Helper.log("getLap", "getRunningLap failed->" + ex);
	    }
	    
		return runLap;
	}
	
	/**
	 * Same pattern as getRunningLap, but with the cycling set of keys: speed, max speed, cadence
	 * and power in place of pace and stride items.
	 */
	private BikeLap getCyclingLap(JSONObject jsonData, int lapNo) {
		BikeLap bikeLap = new BikeLap();
		
	    Double temp = NA_DOUBLE;
	    
	    bikeLap.m_lapNo = lapNo;
	    try
	    {
	    	temp = jsonData.has("total_distance") ? jsonData.getDouble("total_distance") / 1000 : NA_DOUBLE;
	    	bikeLap.m_distance = temp;
	    	
	    	temp = jsonData.has("total_elapsed_time") ? jsonData.getDouble("total_elapsed_time") : NA_DOUBLE;
	    	bikeLap.m_time = temp.longValue();
	    	
	    	temp = (double)(jsonData.has("avg_heart_rate") ? jsonData.getInt("avg_heart_rate") : NA_INT);
	    	bikeLap.m_averageHr = temp.floatValue();
	    	
	    	temp = (double)(jsonData.has("total_calories") ? jsonData.getInt("total_calories") : NA_LONG);
	    	bikeLap.m_calorieBurn = temp.longValue();
	    	
	    	// Speeds keep their fraction, because floatValue is used here instead of longValue.
	    	temp = jsonData.has("avg_speed") ? jsonData.getDouble("avg_speed") : NA_DOUBLE;
	    	bikeLap.m_averageSpeed = temp.floatValue();
	    	
	    	temp = jsonData.has("max_speed") ? jsonData.getDouble("max_speed") : NA_DOUBLE;
	    	bikeLap.m_maxSpeed = temp.floatValue();
	    	
	    	temp = (double)(jsonData.has("avg_cadence") ? jsonData.getInt("avg_cadence") : NA_INT);
	    	bikeLap.m_averageCadence = temp.floatValue();
	    	
	    	temp = (double)(jsonData.has("avg_power") ? jsonData.getInt("avg_power") : NA_LONG);
	    	bikeLap.m_averagePower = temp.longValue();
	    	
	    	temp = jsonData.has("total_ascent") ? jsonData.getDouble("total_ascent") : NA_DOUBLE;
	    	bikeLap.m_altitude = temp.longValue();
	    	
	    	temp = jsonData.has("calorie_fat") ? jsonData.getDouble("calorie_fat") : NA_DOUBLE;
	    	bikeLap.m_calorieBurnInFate = temp.longValue();
	    }
	    catch (Exception ex)
	    {
	    	// Fields set before a failure keep their values. Later fields keep the values from
	    	// BikeLap's constructor.
	    	Helper.log("getLap", "getRunningLap failed->" + ex);
	    }
	    
	    return bikeLap;
	}
	
	/**
	 * Answers whether a lap item exists for a sport code. Only Running, Cycling and Swimming have
	 * any items. Every other code, including Generic and Multisport, returns false for all items,
	 * so getMultisportLap then fills every gated field with an UNSPT sentinel.
	 */
	private boolean isLapSupportItem(int sportId, int item) {
		boolean result = false;
		
		switch (sportId) {
		case Running:
			switch (item) {
			case lap_time:
			case lap_distance:
			case lap_hr:
			case lap_calorie:
			case lap_inFat:
			case lap_altitude:
			case lap_pace:
			case lap_strideRate:
			case lap_strideLength:
				result = true;
				break;
			}
			break;
		case Cycling:
			switch (item) {
			case lap_time:
			case lap_distance:
			case lap_speed:
			case lap_hr:
			case lap_calorie:
			case lap_inFat:
			case lap_altitude:
			case lap_cadence:
			case lap_power:
				result = true;
				break;
			}
			break;
		// Swimming accepts no heart rate, pace, stride or cadence items. A swimming lap therefore
		// gets UNSPT_INT for average heart rate even if the JSON has "avg_heart_rate".
		case Swimming:
			switch (item) {
			case lap_time:
			case lap_distance:
			case lap_speed:
			case lap_calorie:
			case lap_inFat:
			case lap_altitude:
				result = true;
				break;
			}
			break;
		}
		return result;
	}
	
	/**
	 * Each lap carries its own "sport" code, and every item except elapsed time is gated by
	 * isLapSupportItem for that code. A missing key on a supported item gives NA (-99999), while
	 * an unsupported item gives UNSPT (-99998) without reading the key.
	 */
	private MultiLap getMultisportLap(JSONObject jsonData, int lapNo) {
		MultiLap mulitiLap = new MultiLap();
		
	    Double temp = NA_DOUBLE;
	    
	    mulitiLap.m_lapNo = lapNo;
	    try
	    {
	    	// A lap without "sport" throws here. Only the lap number is then set, and every other
	    	// field keeps MultiLap's constructor value.
	    	mulitiLap.m_actType = jsonData.getInt("sport");
	    	
	    	// Example for a running lap (code 1): distance is supported, so it is read and divided
	    	// by 1000. A lap with code 3 gets UNSPT_DOUBLE for distance instead.
	    	if (isLapSupportItem(mulitiLap.m_actType, lap_distance)) {
	    		temp = jsonData.has("total_distance") ? jsonData.getDouble("total_distance") / 1000 : NA_DOUBLE;
	    	}
	    	else {
	    		temp = UNSPT_DOUBLE ;
	    	}
	    	mulitiLap.m_distance = temp;
	    	
	    	// Elapsed time is read for every lap sport without a support check.
	    	temp = jsonData.has("total_elapsed_time") ? jsonData.getDouble("total_elapsed_time") : NA_DOUBLE;
	    	mulitiLap.m_time = temp.longValue();
	    	
	    	if (isLapSupportItem(mulitiLap.m_actType, lap_hr)) {
	    		temp = (double)(jsonData.has("avg_heart_rate") ? jsonData.getInt("avg_heart_rate") : NA_INT);
	    	}
	    	else {
	    		temp = (double)UNSPT_INT;
	    	}
	    	mulitiLap.m_averageHr = temp.floatValue();
	    	
	    	if (isLapSupportItem(mulitiLap.m_actType, lap_calorie)) {
	    		temp = (double)(jsonData.has("total_calories") ? jsonData.getInt("total_calories") : NA_LONG);
	    	}
	    	else {
	    		temp = (double)UNSPT_LONG;
	    	}
	    	mulitiLap.m_calorieBurn = temp.longValue();
	    	
	    	// Speed is supported for Cycling and Swimming only. A running lap stores -99998 here
	    	// even when "avg_speed" is present.
	    	temp = isLapSupportItem(mulitiLap.m_actType, lap_speed) ?
	    			(jsonData.has("avg_speed") ? jsonData.getDouble("avg_speed") : NA_DOUBLE) : UNSPT_DOUBLE;
	    	mulitiLap.m_averageSpeed = temp.floatValue();
	    	
	    	if(isLapSupportItem(mulitiLap.m_actType, lap_pace)) {
	    		temp = (double)(jsonData.has("avg_pace") ? jsonData.getInt("avg_pace") : NA_INT);
	    	}
	    	else {
	    		temp = (double)UNSPT_INT;
	    	}
	    	mulitiLap.m_averagePace = temp.floatValue();
	    	
	    	if (isLapSupportItem(mulitiLap.m_actType, lap_strideRate)) {
	    		temp = (double)(jsonData.has("avg_running_cadence") ? jsonData.getInt("avg_running_cadence") : NA_INT);
	    	}
	    	else {
	    		temp = (double)UNSPT_INT;
	    	}
	    	mulitiLap.m_averageStrideRate = temp.floatValue();
	    	
	    	if (isLapSupportItem(mulitiLap.m_actType, lap_strideLength)) {
	    		temp = (double)(jsonData.has("stride_length") ? jsonData.getInt("stride_length") : NA_LONG);
	    	}
	    	else {
	    		temp = (double)UNSPT_LONG;
	    	}
	    	mulitiLap.m_strideLength = temp.longValue();
	    	
	    	if (isLapSupportItem(mulitiLap.m_actType, lap_cadence)) {
	    		temp = (double)(jsonData.has("avg_cadence") ? jsonData.getInt("avg_cadence") : NA_INT);
	    	}
	    	else {
	    		temp = (double)UNSPT_INT;
	    	}
	    	mulitiLap.m_averageCadence = temp.floatValue();
	    	
	    	if (isLapSupportItem(mulitiLap.m_actType, lap_power)) {
	    		temp = (double)(jsonData.has("avg_power") ? jsonData.getInt("avg_power") : NA_LONG);
	    	}
	    	else {
	    		temp = (double)UNSPT_LONG;
	    	}
	    	mulitiLap.m_averagePower = temp.longValue();
	    	
	    	temp = isLapSupportItem(mulitiLap.m_actType, lap_altitude) ? 
	    			(jsonData.has("total_ascent") ? jsonData.getDouble("total_ascent") : NA_DOUBLE) : UNSPT_DOUBLE;
	    	mulitiLap.m_altitude = temp.longValue();
	    	
	    	temp = isLapSupportItem(mulitiLap.m_actType, lap_inFat) ? 
	    			(jsonData.has("calorie_fat") ? jsonData.getDouble("calorie_fat") : NA_DOUBLE) : UNSPT_DOUBLE;
	    	mulitiLap.m_calorieBurnInFate = temp.longValue();
	    }
	    catch (Exception ex)
	    {
	    	Helper.log("getLap", "getMultisportLap failed->" + ex);
	    }
	    
		return mulitiLap;
	}

	/**
	 * Builds the running summary by writing each value into the TrackDataRun item of the matching
	 * type. Each cast to a DI type must match the item returned, or the ClassCastException stops
	 * the remaining writes. Each value is logged after it is read.
	 */
	private TrackDataRun getRunningData(JSONObject jsonData) {
		TrackDataRun runInfo = new TrackDataRun();
	    Double temp = NA_DOUBLE;
	    int tempInt = NA_INT;
	    long tempLong = 0;
	    
	    Helper.log("getSummary", "sport->Running");
	    try
	    {
	    	temp = jsonData.has("total_distance") ? jsonData.getDouble("total_distance") / 1000 : NA_DOUBLE;
	    	Helper.log("getSummary", "Distance->" + temp);
	    	((DIDistance)runInfo.getDataItem(TrackDataRun.TrackRunDataItemType.Distance)).setValue(temp);
	    	
	    	temp = jsonData.has("total_elapsed_time") ? jsonData.getDouble("total_elapsed_time") : NA_DOUBLE;
	    	((DITimeCost)runInfo.getDataItem(TrackDataRun.TrackRunDataItemType.TimeCost)).setValue(temp.longValue());
	    	Helper.log("getSummary", "Time->" + temp);
	    	
	    	// Moving time goes into the ExeciseTime item, while total elapsed time went into
	    	// TimeCost above.
	    	temp = jsonData.has("total_moving_time") ? jsonData.getDouble("total_moving_time") : NA_DOUBLE;
	    	((DITimeCost)runInfo.getDataItem(TrackDataRun.TrackRunDataItemType.ExeciseTime)).setValue(temp.longValue());
	    	Helper.log("getSummary", "Exercise Time->" + temp);
	    	
	    	// The int is multiplied by a long, so the product is computed in long. 1,500,000,000 *
	    	// 1000 would overflow int arithmetic but fits in a long.
	    	tempLong = jsonData.has("start_time") ? jsonData.getInt("start_time") * 1000L : NA_LONG; // *1000L for correct second to millisecond converting
	    	((DILongObj)runInfo.getDataItem(TrackDataRun.TrackRunDataItemType.StartTime)).setValue(tempLong);
	    	Helper.log("getSummary", "Start time->" + tempLong);
	    	
	    	tempInt = jsonData.has("avg_heart_rate") ? jsonData.getInt("avg_heart_rate") : NA_INT;
	    	((DIAverageHR)runInfo.getDataItem(TrackDataRun.TrackRunDataItemType.AverageHR)).setValue(tempInt);
	    	Helper.log("getSummary", "Avg HR->" + tempInt);
	    	
	    	// Calories are read as an int and widened to long. A missing value stores NA_INT,
	    	// which equals NA_LONG.
	    	tempLong = jsonData.has("total_calories") ? jsonData.getInt("total_calories") : NA_INT;
	    	((DICalorieBurn)runInfo.getDataItem(TrackDataRun.TrackRunDataItemType.CalorieBurn)).setValue(tempLong);
	    	Helper.log("getSummary", "Calorie->" + tempLong);
	    	
	    	tempInt = jsonData.has("avg_pace") ? jsonData.getInt("avg_pace") : NA_INT;
	    	((DIAveragePace)runInfo.getDataItem(TrackDataRun.TrackRunDataItemType.AveragePace)).setValue((float)tempInt);
	    	Helper.log("getSummary", "Avg pace->" + tempInt);
	    	
	    	tempInt = jsonData.has("avg_running_cadence") ? jsonData.getInt("avg_running_cadence") : NA_INT;
	    	((DIStrideRate)runInfo.getDataItem(TrackDataRun.TrackRunDataItemType.StrideRate)).setValue(tempInt);
	    	Helper.log("getSummary", "Stride rate->" + tempInt);
	    	
	    	// Summary stride length and fat calories use getInt, which truncates a fractional JSON
	    	// number, for example 1.25 to 1.
	    	tempInt = jsonData.has("stride_length") ? jsonData.getInt("stride_length") : NA_INT;
	    	((DIStrideLengh)runInfo.getDataItem(TrackDataRun.TrackRunDataItemType.StrideLength)).setValue((float)tempInt);
	    	Helper.log("getSummary", "Stride length->" + tempInt);

	    	tempInt = jsonData.has("calorie_fat") ? jsonData.getInt("calorie_fat") : NA_INT;
	    	((DICalorieInFat)runInfo.getDataItem(TrackDataRun.TrackRunDataItemType.CalorieInFat)).setValue((float)tempInt);
	    	Helper.log("getSummary", "Calorie in fat->" + tempInt);
	    }
	    catch (Exception ex)
	    {
	    	Helper.log("getSummary", "getRunningData failed->" + ex);
	    }

		return runInfo;
	}

	/**
	 * Same scheme as getRunningData, with the cycling item types. Fields that the lap builders
	 * read as doubles, such as ascent and fat calories, are read with getInt here.
	 */
	private TrackDataBike getCyclingData(JSONObject jsonData) {
		TrackDataBike bikeInfo = new TrackDataBike();

	    Double temp = NA_DOUBLE;
	    int tempInt = NA_INT;
	    long tempLong = 0;
	    
	    Helper.log("getSummary", "sport->Cycling");
	    try
	    {
	    	temp = jsonData.has("total_distance") ? jsonData.getDouble("total_distance") / 1000 : NA_DOUBLE;
	    	Helper.log("getSummary", "Distance->" + temp);
	    	((DIDistance)bikeInfo.getDataItem(TrackDataBike.TrackBikeDataItemType.Distance)).setValue(temp);
	    	
	    	temp = jsonData.has("total_elapsed_time") ? jsonData.getDouble("total_elapsed_time") : NA_DOUBLE;
	    	((DITimeCost)bikeInfo.getDataItem(TrackDataBike.TrackBikeDataItemType.TimeCost)).setValue(temp.longValue());
	    	Helper.log("getSummary", "Time->" + temp);
	    	
	    	temp = jsonData.has("total_moving_time") ? jsonData.getDouble("total_moving_time") : NA_DOUBLE;
	    	((DITimeCost)bikeInfo.getDataItem(TrackDataBike.TrackBikeDataItemType.ExeciseTime)).setValue(temp.longValue());
	    	Helper.log("getSummary", "Exercise Time->" + temp);
	    	
	    	tempLong = jsonData.has("start_time") ? jsonData.getInt("start_time") * 1000L : NA_LONG; // *1000L for correct second to millisecond converting
	    	((DILongObj)bikeInfo.getDataItem(TrackDataBike.TrackBikeDataItemType.StartTime)).setValue(tempLong);
	    	Helper.log("getSummary", "Start time->" + tempLong);
	    	
	    	tempLong = jsonData.has("total_calories") ? jsonData.getInt("total_calories") : NA_INT;
	    	((DICalorieBurn)bikeInfo.getDataItem(TrackDataBike.TrackBikeDataItemType.CalorieBurn)).setValue(tempLong);
	    	Helper.log("getSummary", "Calorie->" + tempLong);
	    	
	    	tempLong = jsonData.has("calorie_fat") ? jsonData.getInt("calorie_fat") : NA_INT;
	    	((DICalorieInFat)bikeInfo.getDataItem(TrackDataBike.TrackBikeDataItemType.CalorieInFat)).setValue((float)tempLong);
	    	Helper.log("getSummary", "Calorie in fat->" + tempLong);
	    	
	    	temp = jsonData.has("avg_speed") ? jsonData.getDouble("avg_speed") : NA_DOUBLE;
	    	((DIAverageSpeed)bikeInfo.getDataItem(TrackDataBike.TrackBikeDataItemType.AverageSpeed)).setValue(temp.floatValue());
	    	Helper.log("getSummary", "Avg speed->" + temp);
	    	
	    	tempInt = jsonData.has("avg_cadence") ? jsonData.getInt("avg_cadence") : NA_INT;
	    	((DIAverageCadence)bikeInfo.getDataItem(TrackDataBike.TrackBikeDataItemType.AverageCadence)).setValue(tempInt);
	    	Helper.log("getSummary", "Avg cadence->" + tempInt);
	    	
	    	tempInt = jsonData.has("avg_heart_rate") ? jsonData.getInt("avg_heart_rate") : NA_INT;
	    	((DIAverageHR)bikeInfo.getDataItem(TrackDataBike.TrackBikeDataItemType.AverageHR)).setValue(tempInt);
	    	Helper.log("getSummary", "Avg HR->" + tempInt);
	    	
	    	tempInt = jsonData.has("avg_power") ? jsonData.getInt("avg_power") : NA_INT;
	    	((DIAveragePower)bikeInfo.getDataItem(TrackDataBike.TrackBikeDataItemType.AveragePower)).setValue((float)tempInt);
	    	Helper.log("getSummary", "Avg power->" + tempInt);
	    	
	    	// getInt truncates, so an ascent of 12.7 is stored as 12.0 in the AltitudeGain item.
	    	tempInt = jsonData.has("total_ascent") ? jsonData.getInt("total_ascent") : NA_INT;
	    	((DIAltitudeGain)bikeInfo.getDataItem(TrackDataBike.TrackBikeDataItemType.AltitudeGain)).setValue((float)tempInt);
	    	Helper.log("getSummary", "total ascent->" + tempInt);
	    }
	    catch (Exception ex)
	    {
	    	Helper.log("getSummary", "getCyclingData failed->" + ex);
	    }

		return bikeInfo;
	}

	/**
	 * Fills the multisport summary with the union of the running and cycling items. Unlike
	 * getMultisportLap, there is no per-sport gating, so absent keys only ever give NA sentinels
	 * and never UNSPT.
	 */
	private TrackDataMulti getMultisportData(JSONObject jsonData) {
		TrackDataMulti multiInfo = new TrackDataMulti();

	    Double temp = NA_DOUBLE;
	    int tempInt = NA_INT;
	    long tempLong = 0;
	    
	    Helper.log("getSummary", "sport->Multisport");
	    try
	    {
	    	temp = jsonData.has("total_distance") ? jsonData.getDouble("total_distance") / 1000 : NA_DOUBLE;
	    	Helper.log("getSummary", "Distance->" + temp);
	    	((DIDistance)multiInfo.getDataItem(TrackDataMulti.TrackMultiDataItemType.Distance)).setValue(temp);
	    	
	    	temp = jsonData.has("total_elapsed_time") ? jsonData.getDouble("total_elapsed_time") : NA_DOUBLE;
	    	((DITimeCost)multiInfo.getDataItem(TrackDataMulti.TrackMultiDataItemType.TimeCost)).setValue(temp.longValue());
	    	Helper.log("getSummary", "Time->" + temp);
	    	
	    	temp = jsonData.has("total_moving_time") ? jsonData.getDouble("total_moving_time") : NA_DOUBLE;
	    	((DITimeCost)multiInfo.getDataItem(TrackDataMulti.TrackMultiDataItemType.ExeciseTime)).setValue(temp.longValue());
	    	Helper.log("getSummary", "Exercise Time->" + temp);
	    	
	    	tempLong = jsonData.has("start_time") ? jsonData.getInt("start_time") * 1000L : NA_LONG; // *1000L for correct second to millisecond converting
	    	((DILongObj)multiInfo.getDataItem(TrackDataMulti.TrackMultiDataItemType.StartTime)).setValue(tempLong);
	    	Helper.log("getSummary", "Start time->" + tempLong);
	    	
	    	tempLong = jsonData.has("total_calories") ? jsonData.getInt("total_calories") : NA_INT;
	    	((DICalorieBurn)multiInfo.getDataItem(TrackDataMulti.TrackMultiDataItemType.CalorieBurn)).setValue(tempLong);
	    	Helper.log("getSummary", "Calorie->" + tempLong);
	    	
	    	tempInt = jsonData.has("calorie_fat") ? jsonData.getInt("calorie_fat") : NA_INT;
	    	((DICalorieInFat)multiInfo.getDataItem(TrackDataMulti.TrackMultiDataItemType.CalorieInFat)).setValue((float)tempInt);
	    	Helper.log("getSummary", "Calorie in fat->" + tempInt);
	    	
	    	tempInt = jsonData.has("avg_heart_rate") ? jsonData.getInt("avg_heart_rate") : NA_INT;
	    	((DIAverageHR)multiInfo.getDataItem(TrackDataMulti.TrackMultiDataItemType.AverageHR)).setValue(tempInt);
	    	Helper.log("getSummary", "Avg HR->" + tempInt);
	    	
	    	tempInt = jsonData.has("avg_pace") ? jsonData.getInt("avg_pace") : NA_INT;
	    	((DIAveragePace)multiInfo.getDataItem(TrackDataMulti.TrackMultiDataItemType.AveragePace)).setValue((float)tempInt);
	    	Helper.log("getSummary", "Avg pace->" + tempInt);
	    	
	    	tempInt = jsonData.has("avg_running_cadence") ? jsonData.getInt("avg_running_cadence") : NA_INT;
	    	((DIStrideRate)multiInfo.getDataItem(TrackDataMulti.TrackMultiDataItemType.StrideRate)).setValue(tempInt);
	    	Helper.log("getSummary", "Stride rate->" + tempInt);
	    	
	    	temp = jsonData.has("avg_speed") ? jsonData.getDouble("avg_speed") : NA_DOUBLE;
	    	((DIAverageSpeed)multiInfo.getDataItem(TrackDataMulti.TrackMultiDataItemType.AverageSpeed)).setValue(temp.floatValue());
	    	Helper.log("getSummary", "Avg speed->" + temp);
	    	
	    	tempInt = jsonData.has("avg_cadence") ? jsonData.getInt("avg_cadence") : NA_INT;
	    	((DIAverageCadence)multiInfo.getDataItem(TrackDataMulti.TrackMultiDataItemType.AverageCadence)).setValue(tempInt);
	    	Helper.log("getSummary", "Avg cadence->" + tempInt);
	    	
	    	tempInt = jsonData.has("total_ascent") ? jsonData.getInt("total_ascent") : NA_INT;
	    	((DIAltitudeGain)multiInfo.getDataItem(TrackDataMulti.TrackMultiDataItemType.AltitudeGain)).setValue((float)tempInt);
	    	Helper.log("getSummary", "total ascent->" + tempInt);
	    }
	    catch (Exception ex)
	    {
	    	Helper.log("getSummary", "getMultisportData failed->" + ex);
	    }

		return multiInfo;
	}
	
	/**
	 * Sentinels for values that are not real measurements. UNSPT (-99998) marks an item the lap's
	 * sport does not support, and NA (-99999) marks a key missing from the JSON. The LONG variants
	 * are ints but are widened wherever a long is stored.
	 */
	public static final double UNSPT_DOUBLE = -99998;
    public static final int UNSPT_INT = -99998;
    public static final int UNSPT_LONG = -99998;
    public static final double NA_DOUBLE = -99999;
    public static final int NA_INT = -99999;
    public static final int NA_LONG = -99999;
    
	
	/**
	 * Sport codes compared with the JSON "sport" value. getSummary switches on the literals 0, 1,
	 * 2 and 18, which equal Generic, Running, Cycling and Multisport. isLapSupportItem uses
	 * Running, Cycling and Swimming.
	 */
	public static final int Generic = 0;
	
	public static final int Running = 1;
	
	public static final int Cycling = 2;
	
	public static final int Transition = 3;
	
	public static final int Fitness_equipment = 4;
	
	public static final int Swimming = 5;
	
	public static final int Basketball = 6;
	
	public static final int Soccer = 7;
	
	public static final int Tennis = 8;
	
	public static final int American_football = 9;
	
	public static final int Training = 10;
	
	public static final int Walking = 11;
	
	public static final int Cross_country_skiing = 12;
	
	public static final int Alpine_skiing = 13;
	
	public static final int Snowboarding = 14;
	
	public static final int Rowing = 15;
	
	public static final int Mountaineering = 16;
	
	public static final int Hiking = 17;
	
	/**
	 * Routed by getSummary to getMultisportData, together with Generic.
	 */
	public static final int Multisport = 18;
	
	public static final int Paddling = 19;
}
