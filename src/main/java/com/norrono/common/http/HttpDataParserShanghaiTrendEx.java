/*
 * Parses a trend response whose "Data" object holds a DataType1 array nested three levels deep
 * (base period, activity type, per-time entries). Each entry becomes an HttpDPShTrendExData
 * record, and the records are sorted into day, week and month lists on m_trendEx. This parser is
 * then handed to a DBTrendExData updater to store them. The nested parsers are inner classes, so
 * they all read the one shared m_jsonReader and write into the same m_trendEx, and each level
 * passes the base and activity type down as arguments. parsing() creates m_trendEx before any
 * nested parser runs, which addToDataPool depends on.
 */
package com.norrono.common.http;

import com.norrono.common.dataprovider.DataProvideOperator;
import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.dataprovider.ICollectData;
import com.norrono.common.dbhelper.DBTrendExData;
import com.norrono.common.http.HttpCmdDefinition.HttpMngStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

//========================================================================
//對應到DataProvider的[DataProvideOperator.DPBaseType.DP_BaseType_...]
//========================================================================
public class HttpDataParserShanghaiTrendEx  extends HttpDataParserBase {
	
	//---------------------------------------------------------
	// Constants Definition for DataMember
	//---------------------------------------------------------
	public final String BASE_DAY = "d";
	/**
	 * These codes are matched with equals against each record's base in addToDataPool; a base
	 * other than "d", "w" or "m" files the record nowhere.
	 */
	public final String BASE_WEEK = "w";
	public final String BASE_Month = "m";
	
	//---------------------------------------------------------
	// Static Member / Method
	//---------------------------------------------------------
	public static class ShanghaiTrendExCommandParam{
		public List<ShanghaiTrendExCommandParamData> m_paramList = new ArrayList<ShanghaiTrendExCommandParamData>();
	}
	
	public static class ShanghaiTrendExCommandParamData{
		public DataProvideOperator.DPBaseType base;
		public List<Integer> activityTypeList;
		public  long startTime;
		public  long endTime;
		
		
		public ShanghaiTrendExCommandParamData(){
			activityTypeList = new ArrayList<Integer>();
		}
		
	}
	
	//---------------------------------------------------------
	// Data Structure
	//---------------------------------------------------------
	public class HttpDPShTrendExData{
		public String base; // d, w, m
		/**
		 * Set from the JSON TimeStamp multiplied by 1000; a value of 0 makes addToDataPool discard
		 * the record.
		 */
		public long timeStamp;
		public int activityType;
		public double distance;
		public long time;
		public long time2;
		public double avgPace;
		public double avgSpeed;
		
		public HttpDPShTrendExData() {clear();}
		
		public void clear(){
			base = "";
			activityType = 0;
			timeStamp = 0;
			distance = 0.0d;
			time = 0;
			time2 = 0;
			avgPace = 0.0d;
			avgSpeed = 0.0d;
		}
	}
	
	//---------------------------------------------------------
	// Sub Class of Http-DataParser
	//---------------------------------------------------------
	HttpDataParserShanghaiTrendEx m_instance = null;  // points to this parser
	
	/**
	 * Keeps itself in m_instance so procTrackCB can hand this parser, with its filled m_trendEx,
	 * to the database updater.
	 */
	public HttpDataParserShanghaiTrendEx(HttpDataParser dataParser){
		super(dataParser);		
		m_instance = this;
	}
	
	
	/**
	 * the parsing-result
	 */
	public HttpDPShTrendEx m_trendEx = null;
	
	/**
	 * Expects the reader to be inside the response object already. It skips names until "Data" and
	 * returns as soon as that value is handled, leaving later names unread. A successful parse
	 * goes straight to the database write, and a failed one returns HttpParserStatus_DBFail with
	 * nothing written. Without a "Data" name it returns HttpParserStatus_Successful and stores
	 * nothing.
	 */
	@Override
	public HttpMngStatus parsing() throws IOException {		
		while (m_jsonReader.hasNext()) {         
    		String name = m_jsonReader.nextName();    
    		if (name.equals("Data")) {      
    			m_trendEx = new HttpDPShTrendEx();
    			if ( m_trendEx.parsing() == HttpMngStatus.HttpParserStatus_Successful ) {
    				return procTrackCB(m_instance);
    			} else {
    				return HttpMngStatus.HttpParserStatus_DBFail;
    			}    			
    		} else { // skip unused info
    			m_jsonReader.skipValue();      
    		} 
    	} 
		
		return HttpMngStatus.HttpParserStatus_Successful;		
	}
	
	/**
	 * Passes the command object from m_httpDataParser and m_instance to a new DBTrendExData; any
	 * status other than EStatusType.Success becomes HttpParserStatus_DBFail.
	 */
	public HttpMngStatus procTrackCB(final HttpDataParserShanghaiTrendEx dataParser){
		HttpMngStatus procResult = HttpMngStatus.HttpParserStatus_Successful;
		
		// write to database		
		ICollectData dataDBUpdater = new DBTrendExData();
		if ( dataDBUpdater.updateData(m_httpDataParser.m_parserCmdObj, m_instance) != EStatusType.Success ) 
			procResult = HttpMngStatus.HttpParserStatus_DBFail; // operate db fail
		
		return procResult;
	}
	
	//---------------------------------------------------------
	// Json-Parser
	//---------------------------------------------------------
	public class HttpDPShTrendEx implements IHttpDataParser{
		/**
		 * Records are appended in JSON order, so each list keeps the order of the response within
		 * its period.
		 */
		public List<HttpDPShTrendExData> m_days = new ArrayList<HttpDPShTrendExData>();
		public List<HttpDPShTrendExData> m_weeks = new ArrayList<HttpDPShTrendExData>();
		public List<HttpDPShTrendExData> m_months = new ArrayList<HttpDPShTrendExData>();
		
		@Override
		public HttpMngStatus parsing() throws IOException {
			HttpMngStatus result = HttpMngStatus.HttpParserStatus_Successful;
			
			// Unlike the outer parsing(), this level opens and closes its own object, so the
			// reader must be positioned at the "Data" value.
			m_jsonReader.beginObject();			
			while (m_jsonReader.hasNext()) {         
	    		String name = m_jsonReader.nextName();
	    		
	    		// ------------------------
	    		// DataType: 1
	    		// ------------------------
	    		if(name.equals("DataType1")) {
	    			// The records reach m_days, m_weeks and m_months as a side effect of this
	    			// call, added by ActData while it reads.
	    			m_dataType1 = new HttpDPShTrendEx_DataType1();
	    			m_dataType1.parsing();
	    		}
	    	
	            // ------------------------
	    		// unused info
	    		// ------------------------
	    		else m_jsonReader.skipValue();      
	    	} 	
			m_jsonReader.endObject();
			
			return result;
			
		}
		
		HttpDPShTrendEx_DataType1 m_dataType1 = null;
		
		

	}
	
	//---------------------------------------------------------
	// DataType 1
	//---------------------------------------------------------
	// [
	//  {"Base":...,"BaseData":[
	//       {"ActivityType":...,"ActData":[
	//          {"TimeStamp":...,"Distance":...,"Time":...,"Time2":...,"AvgPace":...,"AvgSpd":...}
	//       ]}
	//  ]}
	// ]
	//---------------------------------------------------------
	public class HttpDPShTrendEx_DataType1 implements IHttpDataParser{
		
		/**
		 * Holds the last "Base" read and is not reset between array objects, so "Base" must come
		 * before "BaseData" in each object. Otherwise the records get the previous object's base,
		 * or "" in the first object, and "" files them nowhere.
		 */
		String m_base = "";
		
		
		@Override
		public HttpMngStatus parsing() throws IOException {
			HttpMngStatus result = HttpMngStatus.HttpParserStatus_Successful;
						
			m_jsonReader.beginArray();
			while (m_jsonReader.hasNext()) {            
		        m_jsonReader.beginObject(); 		        
		        while (m_jsonReader.hasNext()) { 
		        	String tag = m_jsonReader.nextName();
		        	
		        	if (tag.equals("Base")) {
		        		m_base = m_jsonReader.nextString();
		        	} 
		        	else if (tag.equals("BaseData")) {
		        		HttpDPShTrendEx_DataType1_BaseData m_baseData = new HttpDPShTrendEx_DataType1_BaseData();
						// The base is passed by value here, so a "Base" key placed after
						// "BaseData" in the same object does not affect the records already read.
						m_baseData.parsing(m_base);
		        	} 	        		        	
		        	else {
		        		m_jsonReader.skipValue();            
		        	} 
		        }         
		        m_jsonReader.endObject();  
			}
	        m_jsonReader.endArray();  
			
			return result;
		}
	}

	public class HttpDPShTrendEx_DataType1_BaseData implements IHttpDataParser{
		
		String m_base = "";
		/**
		 * Same ordering rule as m_base: "ActivityType" must precede "ActData", and the value
		 * starts at 0 and carries over to later objects in this array that omit it.
		 */
		int m_activityType = 0;
		
		@Override
		public HttpMngStatus parsing() throws IOException {
			// Not Use
			return null;
		}
		
		public HttpMngStatus parsing(final String base) throws IOException {
			HttpMngStatus result = HttpMngStatus.HttpParserStatus_Successful;
			m_base = base;
			
			m_jsonReader.beginArray();
			while (m_jsonReader.hasNext()) {            
		        m_jsonReader.beginObject(); 		        
		        while (m_jsonReader.hasNext()) { 
		        	String tag = m_jsonReader.nextName();
		        	
		        	if (tag.equals("ActivityType")) {
		        		m_activityType = m_jsonReader.nextInt();
		        	} 
		        	else if (tag.equals("ActData")) {
		        		HttpDPShTrendEx_DataType1_ActData m_actData = new  HttpDPShTrendEx_DataType1_ActData();
		        		m_actData.parsing(m_base,m_activityType);
		        	} 	        		        	
		        	else {
		        		m_jsonReader.skipValue();            
		        	} 
		        }         
		        m_jsonReader.endObject();  
			}
	        m_jsonReader.endArray();  
			
			return result;
		}
	}
	
	public class HttpDPShTrendEx_DataType1_ActData implements IHttpDataParser{
		
		String m_base = "";
		int m_activityType = 0;
		@Override
		public HttpMngStatus parsing() throws IOException {
			// Not Use
			return null;
		}
		
		/**
		 * Null records, records whose timeStamp is 0 (for example with no TimeStamp key) and
		 * records with an unknown base are dropped. Example: base "m" with TimeStamp 1700 gives
		 * timeStamp 1700000, and the record goes to m_months.
		 */
		private void addToDataPool(final HttpDPShTrendExData aHttpDPShTrendExData) { 
			if (aHttpDPShTrendExData == null) return;
			if (aHttpDPShTrendExData.timeStamp == 0) return;
			
			if (aHttpDPShTrendExData.base.equals(BASE_DAY)) m_trendEx.m_days.add(aHttpDPShTrendExData);
			else if (aHttpDPShTrendExData.base.equals(BASE_WEEK)) m_trendEx.m_weeks.add(aHttpDPShTrendExData);
			else if (aHttpDPShTrendExData.base.equals(BASE_Month)) m_trendEx.m_months.add(aHttpDPShTrendExData);			
		}
		
		public HttpMngStatus parsing(final String base,final int activityType) throws IOException {
			HttpMngStatus result = HttpMngStatus.HttpParserStatus_Successful;
			m_base = base;
			m_activityType = activityType;
			
			m_jsonReader.beginArray();
			while (m_jsonReader.hasNext()) {  
				
				// A fresh record per array element is given the inherited base and activity type
				// before its own keys are read; ActData keys cannot change these two fields.
				HttpDPShTrendExData aHttpDPShTrendExData = new HttpDPShTrendExData();
				aHttpDPShTrendExData.base = m_base;
				aHttpDPShTrendExData.activityType = m_activityType;
				
		        m_jsonReader.beginObject(); 		        
		        while (m_jsonReader.hasNext()) { 
		        	String tag = m_jsonReader.nextName();
		        	
		        	if (tag.equals("TimeStamp")) {
		        		// Multiplied by 1000 into a long, so 5 becomes 5000.
		        		aHttpDPShTrendExData.timeStamp = (m_jsonReader.nextLong()*1000L);
		        	} 
		        	else if (tag.equals("Distance")) {
		        		aHttpDPShTrendExData.distance = m_jsonReader.nextDouble();
		        	} 	
		        	else if (tag.equals("Time")) {
		        		aHttpDPShTrendExData.time = m_jsonReader.nextLong();
		        	} 
		        	else if (tag.equals("Time2")) {
		        		aHttpDPShTrendExData.time2 = m_jsonReader.nextLong();
		        	} 
		        	else if (tag.equals("AvgPace")) {
		        		aHttpDPShTrendExData.avgPace = m_jsonReader.nextDouble();
		        	} 
		        	else if (tag.equals("AvgSpd")) {
		        		aHttpDPShTrendExData.avgSpeed = m_jsonReader.nextDouble();
		        	} 
		        	else {
		        		m_jsonReader.skipValue();            
		        	} 
		        }         
		        // Filed after all keys are read, so a missing key leaves the value set by clear():
		        // 0 or an empty base.
		        addToDataPool(aHttpDPShTrendExData);
		        m_jsonReader.endObject();  
			}
	        m_jsonReader.endArray();  
			
			return result;
		}
	}
		
	
	@Override
	public IHttpDataParser createStatisticMonthInfo() {
		// Not Use here
		return null;
	}


	@Override
	public IHttpDataParser createStatisticYearInfo() {
		// Not Use here
		return null;
	}


	@Override
	public IHttpDataParser createStatisticWeekInfo() {
		// Not Use here
		return null;
	}


	@Override
	public IHttpDataParser createStatisticDayInfo() {
		// Not Use here
		return null;
	}

}
