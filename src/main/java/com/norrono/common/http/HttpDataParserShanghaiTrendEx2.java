/*
 * Parses a trend response that is matched by position against the command's time intervals.
 * cmdParamParsing reads the "TimeIntervals" array into m_responsCmd. parsing then reads the "Data"
 * array and pairs its n-th object with the n-th interval, copying that interval's sport type and
 * start and end times into an HttpDPShTrendEx2Data record. The records collect in
 * m_trendEx2.m_responseDataList, and this parser is handed to a DBTrendEx2Data updater to store
 * them. cmdParamParsing must run first on the same instance; otherwise the interval list is empty
 * and parsing fails.
 */
package com.norrono.common.http;

import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.dataprovider.ICollectData;
import com.norrono.common.dbhelper.DBTrendEx2Data;
import com.norrono.common.http.HttpCmdDefinition.HttpMngStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HttpDataParserShanghaiTrendEx2  extends HttpDataParserBase{

	HttpDataParserShanghaiTrendEx2 m_instance = null;  // points to this parser
	
	public HttpDataParserShanghaiTrendEx2(HttpDataParser dataParser){
		super(dataParser);		
		m_instance = this;
	}
	
	
	/**
	 * the parsing-result
	 */
	public HttpDPShTrendEx2 m_trendEx2 = null;
	
	/**
	 * The reader must already be inside the response object. Any non-successful Data result,
	 * including the format errors for interval count problems, is returned as
	 * HttpParserStatus_DBFail and skips the database write.
	 */
	@Override
	public HttpMngStatus parsing() throws IOException {		
		while (m_jsonReader.hasNext()) {         
    		String name = m_jsonReader.nextName();    
    		if (name.equals("Data")) {      
    			m_trendEx2 = new HttpDPShTrendEx2();
    			if ( m_trendEx2.parsing() == HttpMngStatus.HttpParserStatus_Successful ) {
    				return procTrendEx2CB(m_instance);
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
	 * Stores through DBTrendEx2Data using the command object and m_instance; a non-Success status
	 * maps to HttpParserStatus_DBFail.
	 */
	public HttpMngStatus procTrendEx2CB(final HttpDataParserShanghaiTrendEx2 dataParser){
		HttpMngStatus procResult = HttpMngStatus.HttpParserStatus_Successful;
		
		// write to database		
		ICollectData dataDBUpdater = new DBTrendEx2Data();
		if ( dataDBUpdater.updateData(m_httpDataParser.m_parserCmdObj, m_instance) != EStatusType.Success ) 
			procResult = HttpMngStatus.HttpParserStatus_DBFail; // operate db fail
		
		return procResult;
	}
	
	//---------------------------------------------------------
	// Json-Parser
	//---------------------------------------------------------
	public class HttpDPShTrendEx2 implements IHttpDataParser{
		
		public List<HttpDPShTrendEx2Data> m_responseDataList = new ArrayList<HttpDPShTrendEx2Data>();
		
		@Override
		public HttpMngStatus parsing() throws IOException {
			HttpMngStatus result = HttpMngStatus.HttpParserStatus_Successful;
			
			int cmdSize = m_responsCmd.m_paramList.size();
			// With no intervals there is nothing to attach times to, so the result is rejected
			// before the Data array is opened.
			if (cmdSize == 0) return HttpMngStatus.HttpParserStatus_JsonFormatError;
			
			int cnt = 0;
			m_jsonReader.beginArray();	
	        while (m_jsonReader.hasNext()) {
	        	HttpDPShTrendEx2Data aHttpDPShTrendEx2Data = new HttpDPShTrendEx2Data();
	        	
	        	// more response entries than requested time intervals
	        	if ( cnt >= cmdSize ) {
	        		// Surplus elements are skipped rather than breaking out of the loop, so the
	        		// array is still consumed and endArray succeeds. For example, 2 intervals and
	        		// 3 elements give 2 records and a JsonFormatError result. Fewer elements than
	        		// intervals is accepted, and the later intervals get no record.
	        		result = HttpMngStatus.HttpParserStatus_JsonFormatError;
	        		m_jsonReader.skipValue();
	        		continue;
	        	}
	        	// Interval times are multiplied by 1000 as they are copied, so a startTime of 60
	        	// becomes 60000.
	        	aHttpDPShTrendEx2Data.startTimeStamp = m_responsCmd.m_paramList.get(cnt).startTime*1000L;
	        	aHttpDPShTrendEx2Data.endTimeStamp = m_responsCmd.m_paramList.get(cnt).endTime*1000L;
	        	aHttpDPShTrendEx2Data.activityType = m_responsCmd.m_paramList.get(cnt).sportType;
	        	
	        	m_jsonReader.beginObject();
	        	
	        	while (m_jsonReader.hasNext()) {
	        		String tag = m_jsonReader.nextName();
	        		
		        	if (tag.equals("Distance")) {
		        		aHttpDPShTrendEx2Data.distance = m_jsonReader.nextDouble();
		        	} 
		        	else if (tag.equals("Time")) {
		        		aHttpDPShTrendEx2Data.time = m_jsonReader.nextLong();
		        	} 
		        	else if (tag.equals("Time2")) {
		        		aHttpDPShTrendEx2Data.time2 = m_jsonReader.nextLong();
		        	} 
		        	else if (tag.equals("AvgPace")) {
		        		aHttpDPShTrendEx2Data.avgPace = m_jsonReader.nextDouble();
		        	} 
		        	else if (tag.equals("AvgSpd")) {
		        		aHttpDPShTrendEx2Data.avgSpeed = m_jsonReader.nextDouble();
		        	} 
		        	else {
		        		m_jsonReader.skipValue();
		        	}
	        	}
	        	
	        	// Added even when the object holds none of the known keys, which keeps the list
	        	// index aligned with the interval index.
	        	m_responseDataList.add(aHttpDPShTrendEx2Data);
	        	m_jsonReader.endObject();
	        	
	        	cnt++;
	        }
	        m_jsonReader.endArray();	
	        
			return result;
		}
	}
	
	public class HttpDPShTrendEx2Data{
		
		public int activityType;
		public long startTimeStamp;
		public long endTimeStamp;
		public double distance;
		public long time;
		public long time2;
		public double avgPace;
		public double avgSpeed;
		
		public HttpDPShTrendEx2Data() {clear();}
		
		public void clear(){
			activityType = 0;
			startTimeStamp = 0;
			endTimeStamp = 0;
			distance = 0.0d;
			time = 0;
			time2 = 0;
			avgPace = 0.0d;
			avgSpeed = 0.0d;
		}
	}

	//---------------------------------------------------------
	// Response Command
	//---------------------------------------------------------
	public static class ShanghaiTrendEx2CommandParam{
		public List<ShanghaiTrendEx2CommandParamData> m_paramList = new ArrayList<ShanghaiTrendEx2CommandParamData>();
	}
	
	public static class ShanghaiTrendEx2CommandParamData{
		public int sportType;
		public long startTime;
		public long endTime;
	}
	
	
	public ShanghaiTrendEx2CommandParam m_responsCmd = new ShanghaiTrendEx2CommandParam();
	
	/**
	 * Clears the old intervals, then adds one entry per array object in JSON order, which is the
	 * order parsing relies on for pairing. Missing keys leave the Java default 0.
	 */
	private HttpMngStatus parserResponseParam() throws IOException {
		HttpMngStatus result = HttpMngStatus.HttpParserStatus_Successful;
		
		m_responsCmd.m_paramList.clear();
		
		m_jsonReader.beginArray();		
		while (m_jsonReader.hasNext()) {
			
			ShanghaiTrendEx2CommandParamData aShanghaiTrendEx2CommandParam = new ShanghaiTrendEx2CommandParamData();				
			m_jsonReader.beginObject();
			
			while (m_jsonReader.hasNext()) {
				String tag = m_jsonReader.nextName();
				if (tag.equals("SportType")) {
					aShanghaiTrendEx2CommandParam.sportType = m_jsonReader.nextInt();
				}
				else if (tag.equals("StartTime")) {
					aShanghaiTrendEx2CommandParam.startTime = m_jsonReader.nextLong();
				}
				else if (tag.equals("EndTime")) {
					aShanghaiTrendEx2CommandParam.endTime = m_jsonReader.nextLong();
				}
				else {
					m_jsonReader.skipValue();
				}
			}
			
			m_jsonReader.endObject();
			m_responsCmd.m_paramList.add(aShanghaiTrendEx2CommandParam);
		}
		m_jsonReader.endArray();
		
		return result;
	}
	

	@Override
	public HttpMngStatus cmdParamParsing() throws IOException {
		HttpMngStatus result = HttpMngStatus.HttpParserStatus_Successful;
		
		m_jsonReader.beginObject();
		 while (m_jsonReader.hasNext()) { 
			String tag = m_jsonReader.nextName();
		    // A repeated "TimeIntervals" replaces the earlier array, since parserResponseParam
		    // clears the list first; if the key is absent, the list is left untouched.
		    if (tag.equals("TimeIntervals")) {
		    	result = parserResponseParam();
		    } 
		    else {
		    	m_jsonReader.skipValue();
		    }
		 }
		 m_jsonReader.endObject();
		
		return result;
	}
	
	//---------------------------------------------------------
	// non-useful command
	//---------------------------------------------------------
	@Override
	public IHttpDataParser createStatisticMonthInfo() {
		return null;
	}

	@Override
	public IHttpDataParser createStatisticYearInfo() {
		return null;
	}

	@Override
	public IHttpDataParser createStatisticWeekInfo() {
		return null;
	}

	@Override
	public IHttpDataParser createStatisticDayInfo() {
		return null;
	}

}
