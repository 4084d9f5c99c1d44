/*
 * Parses trend statistics from a JSON response into nested objects and writes each sport's trend
 * to a matching database helper. The factory methods give the base class a trend object for each
 * period (day, week, month or year). Each is an HttpDPShStatisticTrendBase whose parsing walks the
 * top-level object; for each sport key it builds a wrapper, and the wrapper builds a per-sport
 * trend object from the nested TrendInfo. Every inner class reads from the one m_jsonReader of the
 * enclosing instance, so each parsing call must start with the reader at the object it expects,
 * and it leaves the reader just past that object. After parsing, the year, month and week
 * callbacks check the command's time division. When it matches, they pass the parsed object to
 * procStatisticAllCB, which stores it in m_trendInfo and runs one database update for each sport
 * present.
 */
package com.norrono.common.http;

import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.dataprovider.ICollectData;
import com.norrono.common.dbhelper.DBTrendDataBike;
import com.norrono.common.dbhelper.DBTrendDataMulti;
import com.norrono.common.dbhelper.DBTrendDataRun;
import com.norrono.common.dbhelper.DBTrendDataTotal;
import com.norrono.common.http.HttpCmdDefinition.HttpMngStatus;

import java.io.IOException;
import java.util.ArrayList;

public class HttpDataParserShanghaiTrend extends HttpDataParserBase{
	
	/**
	 * Hands the given parser instance to the base class; procStatisticAllCB later passes
	 * this.m_instance to every database helper's updateData.
	 */
	public HttpDataParserShanghaiTrend(HttpDataParser instance) {
		super(instance);
	}

	/**
	 * Holds the trend object most recently passed to procStatisticAllCB and stays null until that
	 * method first runs; it is assigned before any database update is attempted.
	 */
	public HttpDPShStatisticTrendBase			m_trendInfo;
	/**
	 * Wrapper for the RBObj value: parsing consumes one JSON object and keeps only its TrendInfo
	 * member, parsed into a HttpDPShStatisticmTrendObjRB; procStatisticAllCB routes this sport to
	 * DBTrendDataTotal.
	 */
	public class HttpDPShStatisticRB implements IHttpDataParser{
		public HttpDPShStatisticmTrendObjRB m_trendObj;
		public HttpDPShStatisticRB(){
			m_trendObj = null;
		}
		@Override
		public HttpMngStatus parsing() throws IOException {
			HttpMngStatus _status = HttpMngStatus.HttpParserStatus_Successful;
			// beginObject needs the reader at the start of an object, because the enclosing parser
			// has already consumed the member name that leads here.
			m_jsonReader.beginObject();
			while (m_jsonReader.hasNext()){
				String _nameTag = m_jsonReader.nextName();
				// A repeated TrendInfo key replaces the earlier object, so the last one wins; if
				// the key never appears, m_trendObj stays null even though this wrapper exists.
				if (_nameTag.equals("TrendInfo")){
					m_trendObj = new HttpDPShStatisticmTrendObjRB();
					m_trendObj.parsing();
				}else{
					// Any other member is skipped whole, nested objects and arrays included, so
					// the next nextName call stays aligned.
					m_jsonReader.skipValue();
				}
			}
			// endObject consumes the closing brace so that the caller's hasNext loop sees its own
			// next member.
			m_jsonReader.endObject();
			// The status is always Successful here; malformed input shows up only as the
			// IOException thrown by the reader.
			return _status;
		}
		
	}
	
	
	/**
	 * Per-sport trend for the RB object: scalar totals plus per-bucket arrays for distance,
	 * calorie and fat. Any key the JSON omits leaves its constructor default of zero or an empty
	 * list.
	 */
	public class HttpDPShStatisticmTrendObjRB implements IHttpDataParser{
		public double 		m_distance;
		public long 		m_calorie;
		public float		m_calorieInFat;
		public int			m_activity;
		public ArrayList<Double>	m_distanceDataList;
		public ArrayList<Integer>	m_calorieDataList;
		public ArrayList<Float>		m_calorieInFatDataList;
		public HttpDPShStatisticmTrendObjRB(){
			m_distance = 0;
			m_calorie= 0;	
			m_calorieInFat=0;		
			m_activity = 0;
			
			m_distanceDataList = new ArrayList<Double>();
			m_calorieDataList= new ArrayList<Integer>(); 
			m_calorieInFatDataList = new ArrayList <Float>();
		}
		
		@Override
		public HttpMngStatus parsing() throws IOException {
			HttpMngStatus _status = HttpMngStatus.HttpParserStatus_Successful;
			m_jsonReader.beginObject();
			while (m_jsonReader.hasNext()){
				String _nameTag = m_jsonReader.nextName();
				if (_nameTag.equals("Distance")){
					m_distance = m_jsonReader.nextDouble();
				}else if(_nameTag.equals("Calorie")){
					m_calorie = m_jsonReader.nextLong();
				}else if(_nameTag.equals("Fat")){
					// Fat is read as a double and narrowed to float, so digits beyond float
					// precision are lost.
					m_calorieInFat = (float)m_jsonReader.nextDouble();
				}else if(_nameTag.equals("Activity")){
					// Activity is read as a long and cast to int, which keeps only the low 32
					// bits; a value of 4294967297 becomes 1.
					m_activity = (int)m_jsonReader.nextLong();
				}else if (_nameTag.equals( "DistanceData")){
					// Clearing first means a repeated DistanceData key leaves only the last
					// array's values instead of both joined; the helper is then handed the emptied
					// list to fill.
					m_distanceDataList.clear();
					HttpCommUtility.parserJsonDoubleArray(m_jsonReader, m_distanceDataList);
				}else if (_nameTag.equals( "CalorieData")){
					m_calorieDataList.clear();
					// Calorie buckets go into an Integer list while the scalar Calorie is a long;
					// the Bike and Run objects use Long lists for the same key.
					HttpCommUtility.parserJsonIntegerArray(m_jsonReader, m_calorieDataList);
				}else if (_nameTag.equals( "CalorieFatData")){
					m_calorieInFatDataList.clear();
					HttpCommUtility.parserJsonFloatArray(m_jsonReader, m_calorieInFatDataList);
				}else{
					m_jsonReader.skipValue();
				}
			}
			m_jsonReader.endObject();
			return _status;
		}
	}
	
	
	/**
	 * Wrapper for the MultiObj value, shaped like the RB wrapper: only TrendInfo is parsed, here
	 * into a HttpDPShStatisticmTrendObjMulti.
	 */
	public class HttpDPShStatisticMultiObj implements IHttpDataParser{
		public HttpDPShStatisticmTrendObjMulti m_trendObj;
		public HttpDPShStatisticMultiObj(){
			m_trendObj = null;
		}
		@Override
		public HttpMngStatus parsing() throws IOException {
			HttpMngStatus _status = HttpMngStatus.HttpParserStatus_Successful;
			m_jsonReader.beginObject();
			while (m_jsonReader.hasNext()){
				String _nameTag = m_jsonReader.nextName();
				if (_nameTag.equals("TrendInfo")){
					m_trendObj = new HttpDPShStatisticmTrendObjMulti();
					m_trendObj.parsing();
				}else{
					m_jsonReader.skipValue();
				}
			}
			m_jsonReader.endObject();
			return _status;
		}
		
	}
	
	/**
	 * Per-sport trend for the multi object: it adds a Time total and a TimeData array but keeps no
	 * per-bucket calorie or fat arrays, so CalorieData or CalorieFatData keys here fall through to
	 * skipValue.
	 */
	public class HttpDPShStatisticmTrendObjMulti implements IHttpDataParser{
		public double 		m_distance;
		public long 		m_timeCost;
		public long 		m_calorie;
		public float		m_calorieInFat;
		public int			m_activity;
		public ArrayList<Double>	m_distanceDataList;
		public ArrayList<Long>		m_timeCostDataList;
		public HttpDPShStatisticmTrendObjMulti(){
			m_distance = 0;
			m_timeCost = 0;
			m_calorie= 0;	
			m_calorieInFat=0;		
			m_activity = 0;
			
			m_distanceDataList = new ArrayList<Double>();
			m_timeCostDataList = new ArrayList<Long> ();
		}
		
		@Override
		public HttpMngStatus parsing() throws IOException {
			HttpMngStatus _status = HttpMngStatus.HttpParserStatus_Successful;
			m_jsonReader.beginObject();
			while (m_jsonReader.hasNext()){
				String _nameTag = m_jsonReader.nextName();
				if (_nameTag.equals("Distance")){
					m_distance = m_jsonReader.nextDouble();
				}else if(_nameTag.equals("Time")){
					// Time is kept as the long that was sent, with no unit conversion.
					m_timeCost = m_jsonReader.nextLong();
				}else if(_nameTag.equals("Calorie")){
					m_calorie = m_jsonReader.nextLong();
				}else if(_nameTag.equals("Fat")){
					m_calorieInFat = (float)m_jsonReader.nextDouble();
				}else if(_nameTag.equals("Activity")){
					m_activity = (int)m_jsonReader.nextLong();
				}else if (_nameTag.equals( "DistanceData")){
					m_distanceDataList.clear();
					HttpCommUtility.parserJsonDoubleArray(m_jsonReader, m_distanceDataList);
				}else if (_nameTag.equals( "TimeData")){
					m_timeCostDataList.clear();
					HttpCommUtility.parserJsonLongArray(m_jsonReader, m_timeCostDataList);
				}else{
					m_jsonReader.skipValue();
				}
			}
			m_jsonReader.endObject();
			return _status;
		}
	}
	
	
	
	/**
	 * Wrapper for the BikeObj value; only TrendInfo is parsed, into a
	 * HttpDPShStatisticmTrendObjBike.
	 */
	public class HttpDPShStatisticBikeObj implements IHttpDataParser{
		public HttpDPShStatisticmTrendObjBike m_trendObj;
		public HttpDPShStatisticBikeObj(){
			m_trendObj = null;
		}
		@Override
		public HttpMngStatus parsing() throws IOException {
			HttpMngStatus _status = HttpMngStatus.HttpParserStatus_Successful;
			m_jsonReader.beginObject();
			while (m_jsonReader.hasNext()){
				String _nameTag = m_jsonReader.nextName();
				if (_nameTag.equals("TrendInfo")){
					m_trendObj = new HttpDPShStatisticmTrendObjBike();
					m_trendObj.parsing();
				}else{
					m_jsonReader.skipValue();
				}
			}
			m_jsonReader.endObject();
			return _status;
		}
		
	}
	
	/**
	 * Per-sport trend for cycling: eleven scalar totals and ten arrays. Each array is filled from
	 * its own key, so nothing here makes the arrays equal in length or aligned with one another.
	 */
	public class HttpDPShStatisticmTrendObjBike implements IHttpDataParser{
		public double 		m_distance;
		public long 		m_timeCost;
		public float		m_averageSpeed;
		public int			m_averageCadence;
		public int			m_averageHR;
		public long 		m_calorie;
		public float		m_calorieInFat;
		public float		m_uphillDistance;
		public float		m_altitude;
		public float		m_averagePower;
		public int			m_activity;
		public ArrayList<Double>	m_distanceDataList;
		public ArrayList<Long>		m_timeCostDataList;
		public ArrayList<Float>		m_averageSpeedDataList;
		public ArrayList<Integer>	m_averageCadenceDataList;
		public ArrayList<Integer>	m_averageHRDataList;
		public ArrayList<Long> 		m_calorieDataList;
		public ArrayList<Float>		m_calorieInFatDataList;
		public ArrayList<Float>		m_uphillDistanceDataList;
		public ArrayList<Float>		m_altitudeDataList;
		public ArrayList<Float>		m_averagePowerDataList;
		public HttpDPShStatisticmTrendObjBike(){
			m_distance = 0.0;
			m_timeCost = 0;
			m_averageSpeed = 0.0f;
			m_averageCadence =0;
			m_averageHR =0;
			m_calorie = 0;
			m_calorieInFat = 0.0f;
			m_uphillDistance = 0.0f;
			m_altitude =0.0f;
			m_averagePower =0.0f;
			m_activity = 0;
			
			m_distanceDataList = new ArrayList<Double>();
			m_timeCostDataList = new ArrayList<Long> ();
	
			
			m_averageSpeedDataList = new ArrayList <Float> ();
			m_averageCadenceDataList= new ArrayList<Integer> ();
			m_averageHRDataList= new ArrayList<Integer>(); 
			
			m_calorieDataList= new ArrayList<Long>();
			m_calorieInFatDataList=new  ArrayList <Float>();
			m_uphillDistanceDataList = new ArrayList <Float>();
			m_altitudeDataList = new ArrayList <Float>();
			m_averagePowerDataList= new ArrayList <Float>();
		}
		
		@Override
		public HttpMngStatus parsing() throws IOException {
			HttpMngStatus _status = HttpMngStatus.HttpParserStatus_Successful;
			m_jsonReader.beginObject();
			while (m_jsonReader.hasNext()){
				String _nameTag = m_jsonReader.nextName();
				if (_nameTag.equals("Distance")){
					m_distance = m_jsonReader.nextDouble();
				}else if (_nameTag.equals("Time")){
					m_timeCost = m_jsonReader.nextLong();
				}else if (_nameTag.equals("AvgHR")){
					// AvgHR is read with nextInt here, while the Run object reads the same key
					// with nextLong and casts, so a value beyond int range is treated differently
					// by the two parsers.
					m_averageHR = m_jsonReader.nextInt();
				}else if (_nameTag.equals("Calorie")){
					m_calorie = m_jsonReader.nextLong();
				}else if (_nameTag.equals("Fat")){
					m_calorieInFat = (float)m_jsonReader.nextDouble();
				}else if (_nameTag.equals("AvgSpd")){
					m_averageSpeed = (float)m_jsonReader.nextDouble();
				}else if (_nameTag.equals("AvgPw")){
					m_averagePower = (float)m_jsonReader.nextDouble();
				}else if (_nameTag.equals("AvgCad")){
					// AvgCad is narrowed from long to int, so only the low 32 bits survive.
					m_averageCadence = (int)(m_jsonReader.nextLong());
				}else if (_nameTag.equals("Altitude")){
					m_altitude = (float)m_jsonReader.nextDouble();
				}else if (_nameTag.equals("UphillDist")){
					m_uphillDistance = (float)m_jsonReader.nextDouble();
				}else if (_nameTag.equals("Activity")){
					m_activity = (int)m_jsonReader.nextLong();
				}else if (_nameTag.equals( "DistanceData")){
					m_distanceDataList.clear();
					HttpCommUtility.parserJsonDoubleArray(m_jsonReader, m_distanceDataList);
				}else if (_nameTag.equals( "TimeData")){
					m_timeCostDataList.clear();
					HttpCommUtility.parserJsonLongArray(m_jsonReader, m_timeCostDataList);
				}else if (_nameTag.equals( "AvgHRData")){
					m_averageHRDataList.clear();
					HttpCommUtility.parserJsonIntegerArray(m_jsonReader, m_averageHRDataList);
				}else if (_nameTag.equals( "CalorieData")){
					m_calorieDataList.clear();
					// Bike calorie buckets are Long, matching the long scalar Calorie.
					HttpCommUtility.parserJsonLongArray(m_jsonReader, m_calorieDataList);
				}else if (_nameTag.equals( "CalorieFatData")){
					m_calorieInFatDataList.clear();
					HttpCommUtility.parserJsonFloatArray(m_jsonReader, m_calorieInFatDataList);
				}else if (_nameTag.equals( "AvgSpdData")){
					m_averageSpeedDataList.clear();
					HttpCommUtility.parserJsonFloatArray(m_jsonReader, m_averageSpeedDataList);
				}else if (_nameTag.equals( "AvgPwData")){
					m_averagePowerDataList.clear();
					HttpCommUtility.parserJsonFloatArray(m_jsonReader, m_averagePowerDataList);
				}else if (_nameTag.equals( "AvgCadData")){
					m_averageCadenceDataList.clear();
					HttpCommUtility.parserJsonIntegerArray(m_jsonReader, m_averageCadenceDataList);
				}else if (_nameTag.equals( "AltitudeData")){
					m_altitudeDataList.clear();
					HttpCommUtility.parserJsonFloatArray(m_jsonReader, m_altitudeDataList);
				}else if (_nameTag.equals( "UphillDistData")){
					m_uphillDistanceDataList.clear();
					HttpCommUtility.parserJsonFloatArray(m_jsonReader, m_uphillDistanceDataList);
				}else{
					m_jsonReader.skipValue();
				}
			}
			m_jsonReader.endObject();
			return _status;
		}
	}

	
	
	/**
	 * Wrapper for the RunObj value; only TrendInfo is parsed, into a
	 * HttpDPShStatisticmTrendObjRun.
	 */
	public class HttpDPShStatisticRunObj implements IHttpDataParser{
		public HttpDPShStatisticmTrendObjRun m_trendObj;
		public HttpDPShStatisticRunObj(){
			m_trendObj = null;
		}
		@Override
		public HttpMngStatus parsing() throws IOException {
			HttpMngStatus _status = HttpMngStatus.HttpParserStatus_Successful;
			m_jsonReader.beginObject();
			while (m_jsonReader.hasNext()){
				String _nameTag = m_jsonReader.nextName();
				if (_nameTag.equals("TrendInfo")){
					m_trendObj = new HttpDPShStatisticmTrendObjRun();
					m_trendObj.parsing();
				}else{
					m_jsonReader.skipValue();
				}
			}
			m_jsonReader.endObject();
			return _status;
		}
		
	}
	
	/**
	 * Per-sport trend for running: nine scalar totals and eight arrays, most keyed by the scalar's
	 * name plus Data (Fat pairs with CalorieFatData); Activity has no array.
	 */
	public class HttpDPShStatisticmTrendObjRun implements IHttpDataParser{
		public double 		m_distance;
		public long 		m_timeCost;
		public long 		m_calorie;
		public float		m_calorieInFat;
		public float		m_averagePace;
		public int			m_averageStrideRate;
		public float		m_averageStrideLength;
		public int			m_averageHR;
		public int			m_activity;
		public ArrayList<Double>	m_distanceDataList;
		public ArrayList<Long>		m_timeCostDataList;
		public ArrayList<Long>		m_calorieDataList;
		public ArrayList<Float>		m_calorieInFatDataList;
		public ArrayList<Float>		m_averagePaceDataList;
		public ArrayList<Integer>	m_averageStrideRateDataList;
		public ArrayList<Float>		m_averageStrideLengthDataList;
		public ArrayList<Integer>	m_averageHRDataList;
		public HttpDPShStatisticmTrendObjRun(){
			m_distance = 0;
			m_timeCost = 0;
			m_calorie =0;
			m_calorieInFat =0;
			m_averagePace = 0;
			m_averageStrideRate = 0;
			m_averageStrideLength =0.0f;
			m_averageHR = 0;
			m_activity = 0;
			
			m_distanceDataList = new ArrayList<Double>();
			m_timeCostDataList = new ArrayList<Long> ();
			m_calorieDataList= new ArrayList<Long>();
			m_calorieInFatDataList=new  ArrayList <Float>();
	
			
			m_averagePaceDataList = new ArrayList <Float> ();
			m_averageStrideRateDataList= new ArrayList<Integer> ();
			m_averageStrideLengthDataList= new ArrayList<Float> (); 
			
			m_averageHRDataList= new ArrayList<Integer>(); 
			
		}
		
		@Override
		public HttpMngStatus parsing() throws IOException {
			HttpMngStatus _status = HttpMngStatus.HttpParserStatus_Successful;
			m_jsonReader.beginObject();
			while (m_jsonReader.hasNext()){
				String _nameTag = m_jsonReader.nextName();
				if (_nameTag.equals("Distance")){
					m_distance = m_jsonReader.nextDouble();
				}else if (_nameTag.equals("Time")){
					m_timeCost = m_jsonReader.nextLong();
				}else if (_nameTag.equals("Calorie")){
					m_calorie = m_jsonReader.nextLong();
				}else if (_nameTag.equals("Fat")){
					m_calorieInFat = (float)m_jsonReader.nextDouble();
				}else if (_nameTag.equals("AvgPace")){
					m_averagePace = (float)m_jsonReader.nextDouble();
				}else if (_nameTag.equals("AvgStrideRate")){
					// Stride rate is narrowed from long to int, keeping only the low 32 bits.
					m_averageStrideRate = (int)(m_jsonReader.nextLong());
				}else if (_nameTag.equals("AvgStrideLen")){
					m_averageStrideLength = (float)m_jsonReader.nextDouble();
				}else if (_nameTag.equals("AvgHR")){
					m_averageHR = (int)(m_jsonReader.nextLong());
				}else if (_nameTag.equals("Activity")){
					m_activity = (int)(m_jsonReader.nextLong());
				}else if (_nameTag.equals( "DistanceData")){
					m_distanceDataList.clear();
					HttpCommUtility.parserJsonDoubleArray(m_jsonReader, m_distanceDataList);
				}else if (_nameTag.equals( "TimeData")){
					m_timeCostDataList.clear();
					HttpCommUtility.parserJsonLongArray(m_jsonReader, m_timeCostDataList);
				}else if (_nameTag.equals( "CalorieData")){
					m_calorieDataList.clear();
					HttpCommUtility.parserJsonLongArray(m_jsonReader, m_calorieDataList);
				}else if (_nameTag.equals( "CalorieFatData")){
					m_calorieInFatDataList.clear();
					HttpCommUtility.parserJsonFloatArray(m_jsonReader, m_calorieInFatDataList);
				}else if (_nameTag.equals( "AvgPaceData")){
					m_averagePaceDataList.clear();
					HttpCommUtility.parserJsonFloatArray(m_jsonReader, m_averagePaceDataList);
				}else if (_nameTag.equals( "AvgStrideRateData")){
					m_averageStrideRateDataList.clear();
					HttpCommUtility.parserJsonIntegerArray(m_jsonReader, m_averageStrideRateDataList);
				}else if (_nameTag.equals( "AvgStrideLenData")){
					m_averageStrideLengthDataList.clear();
					HttpCommUtility.parserJsonFloatArray(m_jsonReader, m_averageStrideLengthDataList);
				}else if (_nameTag.equals( "AvgHRData")){
					m_averageHRDataList.clear();
					HttpCommUtility.parserJsonIntegerArray(m_jsonReader, m_averageHRDataList);
				}else{
					m_jsonReader.skipValue();
				}
			}
			m_jsonReader.endObject();
			return _status;
		}
	}
	
	
	/**
	 * Top-level trend object shared by all four periods: each recognised sport key yields a new
	 * wrapper, and procStatisticAllCB treats a non-null wrapper as that sport being present. An
	 * empty value such as "RunObj":{} still gives a non-null m_runObj with a null m_trendObj, and
	 * so it still triggers the run update.
	 */
	public class HttpDPShStatisticTrendBase implements IHttpDataParser{
		public HttpDPShStatisticRunObj m_runObj;
		public HttpDPShStatisticBikeObj m_bikeObj;
		public HttpDPShStatisticRB m_rbObj;
		public HttpDPShStatisticMultiObj m_multiObj;
		public HttpDPShStatisticTrendBase(){
			m_runObj =null;
			m_bikeObj=  null;
			m_rbObj= null;
			m_multiObj = null;
		}

		@Override
		public HttpMngStatus parsing() throws IOException {
			HttpMngStatus _status = HttpMngStatus.HttpParserStatus_Successful;
			m_jsonReader.beginObject();
			while (m_jsonReader.hasNext()){
				String _nameTag = m_jsonReader.nextName();
				// Keys are matched case-sensitively, so "runObj" is skipped like any unknown key;
				// a repeated key replaces the earlier wrapper.
				if (_nameTag.equals("RunObj")){
					m_runObj = new HttpDPShStatisticRunObj();
					m_runObj.parsing();
				}else if(_nameTag.equals("BikeObj")){
					m_bikeObj = new HttpDPShStatisticBikeObj();
					m_bikeObj.parsing();
				}else if(_nameTag.equals("RBObj")){
					m_rbObj= new HttpDPShStatisticRB();
					m_rbObj.parsing();
				}else if(_nameTag.equals("MultiObj")){
					m_multiObj = new HttpDPShStatisticMultiObj();
					m_multiObj.parsing();
				}else{
					m_jsonReader.skipValue();
				}
			}
			m_jsonReader.endObject();
			return _status;
		}
		
	}
	
	
	/**
	 * Runs the updates in a fixed order (run, bike, RB through DBTrendDataTotal, then multi), each
	 * only when its wrapper is non-null. A failure does not stop later updates, and a later
	 * success does not clear it: if the run update fails and the bike update succeeds, the result
	 * is still DBFail. With no sport present, nothing is written and Successful is returned. Each
	 * helper receives the parser's command object and this.m_instance, not sourceObj itself.
	 */
	public HttpMngStatus procStatisticAllCB (HttpDataParserBase parentObj, HttpDPShStatisticTrendBase sourceObj){
		m_trendInfo = sourceObj;
		HttpMngStatus _status = HttpMngStatus.HttpParserStatus_Successful;
		if (((HttpDPShStatisticTrendBase)m_trendInfo).m_runObj != null){
			ICollectData _db = new DBTrendDataRun();
			// Every branch builds a fresh helper and passes the same two arguments; only the
			// helper class differs from one sport to the next.
			EStatusType _eResult = _db.updateData(m_httpDataParser.m_parserCmdObj , this.m_instance);
			if(_eResult != EStatusType.Success){
				_status = HttpMngStatus.HttpParserStatus_DBFail;
			}
		}
		
		if (((HttpDPShStatisticTrendBase)m_trendInfo).m_bikeObj != null){
			ICollectData _db = new DBTrendDataBike();
			EStatusType _eResult = _db.updateData(m_httpDataParser.m_parserCmdObj , this.m_instance);
			if(_eResult != EStatusType.Success){
				_status = HttpMngStatus.HttpParserStatus_DBFail;
			}
		}
		
		if (((HttpDPShStatisticTrendBase)m_trendInfo).m_rbObj != null){
			ICollectData _db = new DBTrendDataTotal();
			EStatusType _eResult = _db.updateData(m_httpDataParser.m_parserCmdObj , this.m_instance);
			if(_eResult != EStatusType.Success){
				_status = HttpMngStatus.HttpParserStatus_DBFail;
			}
		}
		
		if (((HttpDPShStatisticTrendBase)m_trendInfo).m_multiObj != null){
			ICollectData _db = new DBTrendDataMulti();
			EStatusType _eResult = _db.updateData(m_httpDataParser.m_parserCmdObj , this.m_instance);
			if(_eResult != EStatusType.Success){
				_status = HttpMngStatus.HttpParserStatus_DBFail;
			}
		}
		return _status;
	}
	
	@Override
	public HttpMngStatus procStatisticYearCB(HttpDataParserBase parentObj) {
		HttpMngStatus _status = HttpMngStatus.HttpParserStatus_Successful;
		// time division 1: year
		if (parentObj.m_httpDataParser.m_parserCmdObj.m_timeTag.m_DT != 1){
			return _status;
		}else{
			// The cast throws ClassCastException unless m_StatisticYearInfo holds a
			// HttpDPShStatisticYearInfo, the type that createStatisticYearInfo returns.
			return procStatisticAllCB( parentObj, (HttpDPShStatisticYearInfo)m_StatisticYearInfo );
		}
	}
	@Override
	public HttpMngStatus procStatisticMonthCB(HttpDataParserBase parentObj) {
		HttpMngStatus _status = HttpMngStatus.HttpParserStatus_Successful;
		// time division 2: month
		if (parentObj.m_httpDataParser.m_parserCmdObj.m_timeTag.m_DT != 2){
			return _status;
		}else{
			// The cast needs m_StatisticMonthInfo to hold a HttpDPShStatisticMonthInfo, the type
			// that createStatisticMonthInfo returns.
			return procStatisticAllCB( parentObj, (HttpDPShStatisticMonthInfo)m_StatisticMonthInfo );
		}
	}
	@Override
	public HttpMngStatus procStatisticWeekCB(HttpDataParserBase parentObj) {
		HttpMngStatus _status = HttpMngStatus.HttpParserStatus_Successful;
		// time division 3: week
		if (parentObj.m_httpDataParser.m_parserCmdObj.m_timeTag.m_DT != 3){
			return _status;
		}else{
			// The cast needs m_StatisticWeekInfo to hold a HttpDPShStatisticWeekInfo, the type
			// that createStatisticWeekInfo returns.
			return procStatisticAllCB( parentObj, (HttpDPShStatisticWeekInfo)m_StatisticWeekInfo );
		}
	}
	
	/**
	 * Each factory returns a new period object from this class; the year, month and week callbacks
	 * cast the stored results back to these same types.
	 */
	@Override
	public IHttpDataParser createStatisticMonthInfo() {
		return new HttpDPShStatisticMonthInfo();
	}
	@Override
	public IHttpDataParser createStatisticYearInfo() {
		return new HttpDPShStatisticYearInfo();
	}
	@Override
	public IHttpDataParser createStatisticWeekInfo() {
		return new HttpDPShStatisticWeekInfo();
	}
	/**
	 * Day objects are parsed like the others, but no callback in this class passes a day object to
	 * procStatisticAllCB.
	 */
	@Override
	public IHttpDataParser createStatisticDayInfo() {
		return new HttpDPShStatisticDayInfo();
	}
	
	/**
	 * The four period subclasses add nothing to HttpDPShStatisticTrendBase; because they are
	 * distinct types, each callback's cast checks that it received the object for its own period.
	 */
	public class HttpDPShStatisticDayInfo extends HttpDPShStatisticTrendBase{
		public HttpDPShStatisticDayInfo(){
		}
	}
	public class HttpDPShStatisticYearInfo extends HttpDPShStatisticTrendBase{
		public HttpDPShStatisticYearInfo(){
		}
	}
	public class HttpDPShStatisticWeekInfo extends HttpDPShStatisticTrendBase{
		public HttpDPShStatisticWeekInfo(){
		}
	}
	public class HttpDPShStatisticMonthInfo extends HttpDPShStatisticTrendBase{
		public HttpDPShStatisticMonthInfo(){
		}
	}

}
