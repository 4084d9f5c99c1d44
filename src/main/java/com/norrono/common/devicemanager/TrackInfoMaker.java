/*
 * Builds run, bike and multi-sport track records from a summary map, filling each record's data
 * items by key and then adding values derived from the map. Each public builder works the same
 * way. It sets the track ID and an empty photo ID, then walks the map once and parses each value's
 * string form into the matching item, keeping heart rate and calories in locals. After the loop,
 * if the map was non-empty, it asks the private helper for fat calories based on the stored user
 * profile. Last, it attaches default vehicle IDs from preferences and replaces the comments with
 * one blank entry.
 */
package com.norrono.common.devicemanager;

import com.norrono.common.common.CommonLib;
import com.norrono.common.common.PreferenceManagerEx;
import com.norrono.common.dataprovider.DataItemSet;
import com.norrono.common.dataprovider.DataItemSet.DIAltitudeGain;
import com.norrono.common.dataprovider.DataItemSet.DIAverageHR;
import com.norrono.common.dataprovider.DataItemSet.DIAveragePace;
import com.norrono.common.dataprovider.DataItemSet.DIAveragePower;
import com.norrono.common.dataprovider.DataItemSet.DIAverageSpeed;
import com.norrono.common.dataprovider.DataItemSet.DICalorieBurn;
import com.norrono.common.dataprovider.DataItemSet.DICalorieInFat;
import com.norrono.common.dataprovider.DataItemSet.DIDate;
import com.norrono.common.dataprovider.DataItemSet.DIDistance;
import com.norrono.common.dataprovider.DataItemSet.DIItemID;
import com.norrono.common.dataprovider.DataItemSet.DIName;
import com.norrono.common.dataprovider.DataItemSet.DIStrideLengh;
import com.norrono.common.dataprovider.DataItemSet.DIStrideRate;
import com.norrono.common.dataprovider.DataItemSet.DITimeCost;
import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.dataprovider.StaticDataShanghai;
import com.norrono.common.dataprovider.TrackDataBike;
import com.norrono.common.dataprovider.TrackDataMulti;
import com.norrono.common.dataprovider.TrackDataRun;
import com.norrono.shanghai.util.CalorieUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class TrackInfoMaker {
	/**
	 * Loads the saved profile into a one-element array that getProfile fills as an output slot.
	 * Only when that returns Success does it derive age from the birthday and pass gender, age,
	 * average heart rate, calories and max heart rate to CalorieUtils.lostweight, returning that
	 * result's fatPercentage as a float. On any other status it returns 0.
	 */
	private static float	getCalorieInFat(float	avgHR,float	calorie){
		float calorieInFat = 0.0f;
		StaticDataShanghai.ProfileData[] aProfileData = new StaticDataShanghai.ProfileData[1];
		aProfileData[0] = new StaticDataShanghai.ProfileData();
		if ( PreferenceManagerEx.getProfile(aProfileData) == EStatusType.Success ) {
			int age = CommonLib.getAge(aProfileData[0].birthday);
			calorieInFat = (float)CalorieUtils.lostweight(
					aProfileData[0].gender,
					age,
                    avgHR,
                    calorie,
                    aProfileData[0].maxHR
            ).fatPercentage;
		}
		return calorieInFat;
	}

	/**
	 * Unchecked suppression covers the cast of the comment list's value to List<Comment>. Any
	 * value that does not parse throws NumberFormatException out of this method.
	 */
	@SuppressWarnings("unchecked")
	public static TrackDataRun makeTrackDataRun(long trackID, Map<String, Object> smry){
		TrackDataRun obj = new TrackDataRun();
		
		{
			DIItemID item = (DIItemID)obj.getDataItem(TrackDataRun.TrackRunDataItemType.TrackID);
			item.setValue(trackID);
		}

		{
			DIName item = (DIName)obj.getDataItem(TrackDataRun.TrackRunDataItemType.PhotoID);
			item.setValue("");
		}

		// Accumulators start at zero, so a key absent from the map leaves a zero that still feeds
		// the derived values after the loop.
		int avgHR = 0;
		long calorie = 0;
		int strideRate = 0;
		double distance = 0;
		float time = 0;
		for ( Map.Entry<String, Object> entry : smry.entrySet() ) {
			String key = entry.getKey();
			// Every value is read through toString before parsing, so a null map value would throw
			// NullPointerException here.
			String value = entry.getValue().toString();
			if ( key.equals("start_time") ) {
				long startTime = Long.parseLong(value);
				DIDate item = (DIDate)obj.getDataItem(TrackDataRun.TrackRunDataItemType.RecordDate);
				// Start time is multiplied by 1000 before storing, e.g. 1500000000 becomes
				// 1500000000000.
				item.setValue(startTime*1000);
				DIName itemName = (DIName)obj.getDataItem(TrackDataRun.TrackRunDataItemType.Name);
				// The name is formatted from trackID scaled by 1000, not from start_time, with
				// format code 1.
				itemName.setValue(CommonLib.UTCToString(((long) trackID) * 1000, (short) 1));
			}
			else if ( key.equals("total_distance") ) {
				// The raw distance is kept unscaled for the stride-length division. The stored
				// item gets it divided by 1000, e.g. 5000 becomes 5.0.
				distance = Double.parseDouble(value);
				DIDistance item = (DIDistance)obj.getDataItem(TrackDataRun.TrackRunDataItemType.Distance);
				item.setValue(Double.parseDouble(value)/1000.0);
			}
			else if ( key.equals("total_elapsed_time") ) {
				time = Float.parseFloat(value);
				DITimeCost item = (DITimeCost)obj.getDataItem(TrackDataRun.TrackRunDataItemType.TimeCost);
				// Elapsed time is parsed as float and truncated, e.g. "1800.7" is stored as 1800.
				// The untruncated value is kept in time for stride length.
				item.setValue((long)Float.parseFloat(value));
			}
			else if ( key.equals("avg_speed") ) {
				float averagePace = 0.0f;
				double averageSpeed = Double.parseDouble(value);
				// Pace is the reciprocal of speed, e.g. 2.5 gives 0.4. Zero or negative speed
				// leaves pace at 0 instead of dividing by zero.
				if ( averageSpeed > 0.0  ) {
					averagePace = (float)(1.0/averageSpeed);
				}
				DIAveragePace item = (DIAveragePace)obj.getDataItem(TrackDataRun.TrackRunDataItemType.AveragePace);
				item.setValue(averagePace);
			}
			else if ( key.equals("avg_heart_rate") ) {
				avgHR = Integer.parseInt(value);
				DIAverageHR item = (DIAverageHR)obj.getDataItem(TrackDataRun.TrackRunDataItemType.AverageHR);
				item.setValue((int)Integer.parseInt(value));
			}
			else if ( key.equals("total_calories") ) {
				calorie = Long.parseLong(value);
				DICalorieBurn item = (DICalorieBurn)obj.getDataItem(TrackDataRun.TrackRunDataItemType.CalorieBurn);
				item.setValue(calorie);
			}
			else if ( key.equals("avg_running_cadence") ) {
				strideRate = Integer.parseInt(value);
				DIStrideRate item = (DIStrideRate)obj.getDataItem(TrackDataRun.TrackRunDataItemType.StrideRate);
				item.setValue((int)Integer.parseInt(value));
			}
		}

		// Derived items are set only for a non-empty map. A non-empty map missing heart rate or
		// calories still runs the fat calculation with zeros.
		if ( ! smry.isEmpty() ) {
			{
				float calorieInFat = TrackInfoMaker.getCalorieInFat(avgHR, calorie);
				DICalorieInFat item = (DICalorieInFat)obj.getDataItem(TrackDataRun.TrackRunDataItemType.CalorieInFat);
				item.setValue(calorieInFat);
			}

			{
				float strideLength = 0.0f;
				// Stride length is distance / (cadence × time), e.g. 5000 / (80 × 1800) ≈ 0.0347.
				// The guard skips the division when the float product is zero or negative.
				if ( (strideRate*time) > 0.0 ) {
					strideLength = (float)(distance/(strideRate*time));
				}
				DIStrideLengh item = (DIStrideLengh)obj.getDataItem(TrackDataRun.TrackRunDataItemType.StrideLength);
				item.setValue(strideLength);
			}
		}

		{
			// The throwaway DataItemSet exists only to construct the inner ShoeInfo instance.
			DataItemSet t = new DataItemSet();
			DataItemSet.ShoeInfo aShoeInfo = t.new ShoeInfo();
			// Index 0 selects the default shoe. Bike records use index 1.
			aShoeInfo.m_ID = PreferenceManagerEx.getDefaultVehicle(0);
			
			DataItemSet.DIShoes item = (DataItemSet.DIShoes)obj.getDataItem(TrackDataRun.TrackRunDataItemType.Shoes);
			item.setValue(aShoeInfo);
		}

		{
			DataItemSet.DICommentList aComm = (DataItemSet.DICommentList)obj.getDataItem(TrackDataRun.TrackRunDataItemType.Comments);
			// The list returned by getValue is cleared and then given exactly one comment with
			// empty name and text, stamped with the current time.
			List<DataItemSet.Comment> aCommList = (List<DataItemSet.Comment>)aComm.getValue();
			aCommList.clear();

            DataItemSet t = new DataItemSet();
            DataItemSet.Comment aCommentObj = t.new Comment();
            aCommentObj.m_name = "";
            aCommentObj.m_comment = "";
            aCommentObj.m_time = new Date();
            aCommList.add(aCommentObj);
		}

		return obj;
	}
	
	/**
	 * Bike builder with the same flow as the run builder but no pace or stride values. Speed is
	 * stored as given, and power and ascent are added. Unchecked suppression covers the comment
	 * list cast.
	 */
	@SuppressWarnings("unchecked")
	public static TrackDataBike makeTrackDataBike(long trackID, Map<String, Object> smry){
		TrackDataBike obj = new TrackDataBike();

		{
			DIItemID item = (DIItemID)obj.getDataItem(TrackDataBike.TrackBikeDataItemType.TrackID);
			item.setValue(trackID);
		}

		{
			DIName item = (DIName)obj.getDataItem(TrackDataBike.TrackBikeDataItemType.PhotoID);
			item.setValue("");
		}

		int avgHR = 0;
		long calorie = 0;
		for ( Map.Entry<String, Object> entry : smry.entrySet() ) {
			String key = entry.getKey();
			String value = entry.getValue().toString();
			if ( key.equals("start_time") ) {
				long startTime = Long.parseLong(value);
				DIDate item = (DIDate)obj.getDataItem(TrackDataBike.TrackBikeDataItemType.RecordDate);
				item.setValue(startTime*1000);
				DIName itemName = (DIName)obj.getDataItem(TrackDataBike.TrackBikeDataItemType.Name);
				itemName.setValue(CommonLib.UTCToString(((long) trackID) * 1000, (short) 1));
			}
			else if ( key.equals("total_distance") ) {
				DIDistance item = (DIDistance)obj.getDataItem(TrackDataBike.TrackBikeDataItemType.Distance);
				item.setValue(Double.parseDouble(value)/1000.0);
			}
			else if ( key.equals("total_elapsed_time") ) {
				DITimeCost item = (DITimeCost)obj.getDataItem(TrackDataBike.TrackBikeDataItemType.TimeCost);
				item.setValue((long)Float.parseFloat(value));
			}
			else if ( key.equals("avg_speed") ) {
				DIAverageSpeed item = (DIAverageSpeed)obj.getDataItem(TrackDataBike.TrackBikeDataItemType.AverageSpeed);
				// Unlike the run builder, speed is stored directly, only narrowed from double to
				// float.
				item.setValue((float)Double.parseDouble(value));
			}
			else if ( key.equals("avg_heart_rate") ) {
				avgHR = Integer.parseInt(value);
				DIAverageHR item = (DIAverageHR)obj.getDataItem(TrackDataBike.TrackBikeDataItemType.AverageHR);
				item.setValue((int)Integer.parseInt(value));
			}
			else if ( key.equals("total_calories") ) {
				calorie = Long.parseLong(value);
				DICalorieBurn item = (DICalorieBurn)obj.getDataItem(TrackDataBike.TrackBikeDataItemType.CalorieBurn);
				item.setValue(calorie);
			}
			else if ( key.equals("avg_power") ) {
				DIAveragePower item = (DIAveragePower)obj.getDataItem(TrackDataBike.TrackBikeDataItemType.AveragePower);
				// Power goes through Integer.parseInt, so a decimal string such as "210.5" throws
				// NumberFormatException; the int is then widened to float.
				item.setValue((float)Integer.parseInt(value));
			}
			else if ( key.equals("total_ascent") ) {
				DIAltitudeGain item = (DIAltitudeGain)obj.getDataItem(TrackDataBike.TrackBikeDataItemType.AltitudeGain);
				// Ascent is parsed the same way as power: integer text only, stored as float.
				item.setValue((float)Integer.parseInt(value));
			}
		}

		// Fat calories are computed only when the map is non-empty, using the locals gathered in
		// the loop.
		if ( ! smry.isEmpty() ) {
			{
				float calorieInFat = TrackInfoMaker.getCalorieInFat(avgHR, calorie);
				DICalorieInFat item = (DICalorieInFat)obj.getDataItem(TrackDataBike.TrackBikeDataItemType.CalorieInFat);
				item.setValue(calorieInFat);
			}
		}

		{
			DataItemSet t = new DataItemSet();
			DataItemSet.BikeInfo aBikeInfo = t.new BikeInfo();
			// Index 1 selects the default bike.
			aBikeInfo.m_ID = PreferenceManagerEx.getDefaultVehicle(1);
			
			DataItemSet.DIBike item = (DataItemSet.DIBike)obj.getDataItem(TrackDataBike.TrackBikeDataItemType.Bike);
			item.setValue(aBikeInfo);
		}

		{
			DataItemSet.DICommentList aComm = (DataItemSet.DICommentList)obj.getDataItem(TrackDataBike.TrackBikeDataItemType.Comments);
			// The list from getValue is cleared and given one blank comment stamped now, as in the
			// other builders.
			List<DataItemSet.Comment> aCommList = (List<DataItemSet.Comment>)aComm.getValue();
			aCommList.clear();
			
			DataItemSet t = new DataItemSet();
			DataItemSet.Comment aCommentObj = t.new Comment();
			aCommentObj.m_name = "";
			aCommentObj.m_comment = "";
			aCommentObj.m_time = new Date();
			aCommList.add(aCommentObj);
		}

		return obj;
	}
	
	/**
	 * Multi-sport builder that records start time, distance, elapsed time and calories. It
	 * attaches both the default bike and the default shoe. Any avg_speed, power or ascent keys are
	 * ignored.
	 */
	@SuppressWarnings("unchecked")
	public static TrackDataMulti makeTrackDataMulti(long trackID, Map<String, Object> smry){
		TrackDataMulti obj = new TrackDataMulti();

		{
			DIItemID item = (DIItemID)obj.getDataItem(TrackDataMulti.TrackMultiDataItemType.TrackID);
			item.setValue(trackID);
		}

		{
			DIName item = (DIName)obj.getDataItem(TrackDataMulti.TrackMultiDataItemType.PhotoID);
			item.setValue("");
		}

		int avgHR = 0;
		long calorie = 0;
		for ( Map.Entry<String, Object> entry : smry.entrySet() ) {
			String key = entry.getKey();
			String value = entry.getValue().toString();
			if ( key.equals("start_time") ) {
				long startTime = Long.parseLong(value);
				DIDate item = (DIDate)obj.getDataItem(TrackDataMulti.TrackMultiDataItemType.RecordDate);
				item.setValue(startTime*1000);
				DIName itemName = (DIName)obj.getDataItem(TrackDataMulti.TrackMultiDataItemType.Name);
				itemName.setValue(CommonLib.UTCToString(((long) trackID) * 1000, (short) 1));
			}
			else if ( key.equals("total_distance") ) {
				DIDistance item = (DIDistance)obj.getDataItem(TrackDataMulti.TrackMultiDataItemType.Distance);
				item.setValue(Double.parseDouble(value)/1000.0);
			}
			else if ( key.equals("total_elapsed_time") ) {
				DITimeCost item = (DITimeCost)obj.getDataItem(TrackDataMulti.TrackMultiDataItemType.TimeCost);
				item.setValue((long)Float.parseFloat(value));
			}
			else if ( key.equals("avg_heart_rate") ) {
				// Heart rate is not stored as an item here; it only feeds the fat-calorie
				// calculation below.
				avgHR = Integer.parseInt(value);
			}
			else if ( key.equals("total_calories") ) {
				calorie = Long.parseLong(value);
				DICalorieBurn item = (DICalorieBurn)obj.getDataItem(TrackDataMulti.TrackMultiDataItemType.CalorieBurn);
				item.setValue(calorie);
			}
		}

		// An empty map skips the fat-calorie item entirely, leaving it at whatever TrackDataMulti
		// initialises.
		if ( ! smry.isEmpty() ) {
			{
				float calorieInFat = TrackInfoMaker.getCalorieInFat(avgHR, calorie);
				DICalorieInFat item = (DICalorieInFat)obj.getDataItem(TrackDataMulti.TrackMultiDataItemType.CalorieInFat);
				item.setValue(calorieInFat);
			}
		}

		{
			DataItemSet t = new DataItemSet();
			DataItemSet.BikeInfo aBikeInfo = t.new BikeInfo();
			// Index 1 for the bike, matching the bike builder.
			aBikeInfo.m_ID = PreferenceManagerEx.getDefaultVehicle(1);
			
			DataItemSet.DIBike item = (DataItemSet.DIBike)obj.getDataItem(TrackDataMulti.TrackMultiDataItemType.Bike);
			item.setValue(aBikeInfo);
		}

		{
			DataItemSet t = new DataItemSet();
			DataItemSet.ShoeInfo aShoeInfo = t.new ShoeInfo();
			// Index 0 for shoes, matching the run builder.
			aShoeInfo.m_ID = PreferenceManagerEx.getDefaultVehicle(0);
			
			DataItemSet.DIShoes item = (DataItemSet.DIShoes)obj.getDataItem(TrackDataMulti.TrackMultiDataItemType.Shoes);
			item.setValue(aShoeInfo);
		}

		{
			DataItemSet.DICommentList aComm = (DataItemSet.DICommentList)obj.getDataItem(TrackDataMulti.TrackMultiDataItemType.Comments);
			// The existing comments are discarded and replaced with a single blank comment
			// timestamped at build time.
			List<DataItemSet.Comment> aCommList = (List<DataItemSet.Comment>)aComm.getValue();
			aCommList.clear();
			
			DataItemSet t = new DataItemSet();
			DataItemSet.Comment aCommentObj = t.new Comment();
			aCommentObj.m_name = "";
			aCommentObj.m_comment = "";
			aCommentObj.m_time = new Date();
			aCommList.add(aCommentObj);
		}
		
		return obj;
	}
}
