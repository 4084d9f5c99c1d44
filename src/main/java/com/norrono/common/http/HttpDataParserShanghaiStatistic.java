/*
 * Parses a monthly sports-statistics JSON reply into nested parser objects, then passes the result
 * to three database updaters. HttpDPShStatisticMonthInfo reads the top object and builds a run,
 * bike or multi object for each matching key. Those objects read scalar totals, per-sample number
 * arrays and "Tracks"/"Goals" arrays, using list parsers that build one element parser per array
 * entry. Every inner parser pulls tokens in sequence from the same m_jsonReader, so each must
 * consume exactly its own value, and unknown keys are skipped whole to keep the stream aligned.
 * procStatisticMonthCB ensures the month info and all three sport objects exist, then calls the
 * run, bike and multi month updaters in turn.
 */
package com.norrono.common.http;

import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.dataprovider.ICollectData;
import com.norrono.common.dbhelper.DBStatisticDataBikeMonth;
import com.norrono.common.dbhelper.DBStatisticDataMultiMonth;
import com.norrono.common.dbhelper.DBStatisticDataRunMonth;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class HttpDataParserShanghaiStatistic extends HttpDataParserBase {

    public HttpDataParserShanghaiStatistic(HttpDataParser httpDataParser) {
        super(httpDataParser);
    }

    /**
     * One track entry of a "Tracks" array. Keys may arrive in any order, and a key that is absent
     * leaves its field at the initial value: 0 for numbers, null for m_name and m_date, and an
     * empty string for both photo fields.
     */
    public class HttpDPShStatisticTrackObj implements IHttpDataParser {
        public long m_ID = 0; 
        public long m_LID = 0; 
        public String m_name = null; 
        public double m_distance = 0;
        public long m_timeCost = 0; 
        public Date m_date; 
        public String m_photoID = new String("");
        public String m_photoUrl = new String("");
        
        public HttpCmdDefinition.HttpMngStatus parsing() throws IOException { 
            HttpCmdDefinition.HttpMngStatus status = HttpCmdDefinition.HttpMngStatus.HttpParserStatus_Successful;
            
        //  Track object:
        //       {"ID", "LID", "Name", "Distance", "Time", "Date", "PhotoID", "PhotoUrl"}
            m_jsonReader.beginObject();
            // Keys are matched by exact, case-sensitive name. For
            // {"ID":5,"Extra":{"a":1},"Name":"x"} this stores 5 and "x", while skipValue consumes
            // the whole Extra object so the next nextName lands on "Name". A repeated key
            // overwrites the earlier value.
            while (m_jsonReader.hasNext()) {
                String tag = m_jsonReader.nextName();
				if(tag.equals("ID")) {
	                m_ID = m_jsonReader.nextLong();
                }
				else if(tag.equals("LID")) {
	                m_LID = m_jsonReader.nextLong();
                }
				else if(tag.equals("Name")) {
	                m_name = m_jsonReader.nextString();
                }
				else if(tag.equals("Distance")) {
	                m_distance = m_jsonReader.nextDouble();
                }
				else if(tag.equals("Time")) {
	                m_timeCost = m_jsonReader.nextLong();
                }
				else if(tag.equals("Date")) {
	                // The date arrives as a JSON number and is read with nextLong, so a quoted
	                // string here makes the reader throw instead of being converted.
	                long aJsonDate = m_jsonReader.nextLong();
	                m_date = HttpCommUtility.HttpUlConvertJSonDate(aJsonDate);
                }
                else if (tag.equals("PhotoID")) {
                    m_photoID = m_jsonReader.nextString();
                }
                else if (tag.equals("PhotoUrl")) {
                    m_photoUrl = m_jsonReader.nextString();
                }
                else {
                    m_jsonReader.skipValue();
                }
            }
            m_jsonReader.endObject();
           
            return status;
        } 
    }
    
    /**
     * Parses a JSON array of track objects, building one HttpDPShStatisticTrackObj per entry in
     * array order.
     */
    public class HttpDPShStatisticTrackObjs implements IHttpDataParser {
        public ArrayList<HttpDPShStatisticTrackObj> m_trackList = new ArrayList<HttpDPShStatisticTrackObj>();
    
        public HttpCmdDefinition.HttpMngStatus parsing() throws IOException {
            HttpCmdDefinition.HttpMngStatus status = HttpCmdDefinition.HttpMngStatus.HttpParserStatus_Successful;
            HttpDPShStatisticTrackObj aTrackObj = null;        
            
            // Clearing first means a second call, or a repeated "Tracks" key, replaces the list
            // rather than appending to it.
            m_trackList.clear();
            m_jsonReader.beginArray();
            while (m_jsonReader.hasNext()) {
                aTrackObj = new HttpDPShStatisticTrackObj();
                // status is overwritten on every entry, so the method returns the status of the
                // last element. For an empty array the loop never runs and Successful is returned.
                status = aTrackObj.parsing();
                m_trackList.add(aTrackObj);
            }
            m_jsonReader.endArray();
            
            return status;
        }
    }   
        
    public class HttpDPShStatisticGoalObjs implements IHttpDataParser {
        public ArrayList<HttpDataParserShanghaiCommObj.HttpDPShStatisticGoalObj> m_goalList = 
            new ArrayList<HttpDataParserShanghaiCommObj.HttpDPShStatisticGoalObj>();

        public HttpCmdDefinition.HttpMngStatus parsing() throws IOException {
            HttpCmdDefinition.HttpMngStatus status = HttpCmdDefinition.HttpMngStatus.HttpParserStatus_Successful;
            HttpDataParserShanghaiCommObj.HttpDPShStatisticGoalObj aGoalObj = null;        
            
            m_goalList.clear();
            m_jsonReader.beginArray();
            while (m_jsonReader.hasNext()) {
                // HttpDPShStatisticGoalObj is an inner class of HttpDataParserShanghaiCommObj, so
                // each entry needs an enclosing instance; a new one is created per goal, and the
                // shared reader is handed over explicitly so the goal reads from the same stream
                // position.
                aGoalObj = (new HttpDataParserShanghaiCommObj()).new HttpDPShStatisticGoalObj(m_jsonReader);  
                status = aGoalObj.parsing();
                m_goalList.add(aGoalObj);
            }
            m_jsonReader.endArray();
            
            return status;
        }
    }

    /**
     * Run totals for the month plus its track and goal lists. Scalar keys fill fields directly,
     * and the two arrays are delegated to the nested list parsers, which read from the same
     * reader.
     */
    public class HttpDPShStatisticRunObj implements IHttpDataParser {
        public double m_distance = 0;
        public long m_timeCost = 0; 
        public long m_calorie = 0; 
        public float m_averagePace = 0; 
        public float m_calorieInFat = 0; 
        public int m_averageStrideRate = 0; 
        public float m_averageStrideLength = 0;
        public int m_averageHR = 0;
    
        public HttpDPShStatisticTrackObjs m_tracks = new HttpDPShStatisticTrackObjs();
        public HttpDPShStatisticGoalObjs m_goals = new HttpDPShStatisticGoalObjs();
        
        public HttpCmdDefinition.HttpMngStatus parsing() throws IOException { 
            HttpCmdDefinition.HttpMngStatus status = HttpCmdDefinition.HttpMngStatus.HttpParserStatus_Successful;
         
        // "RunObj" : {
        //     "Distance", "Time", "Calorie", "Fat", "AvgPace", "AvgStrideRate",
        //     "AvgStrideLen", "AvgHR",
        //     "Tracks":[ track objects ],
        //     "Goals":[ goal objects ]
        // }
            m_jsonReader.beginObject();
            while (m_jsonReader.hasNext()) {
                String tag = m_jsonReader.nextName();
                if(tag.equals("Distance")) {
                    m_distance = m_jsonReader.nextDouble();
                }
                else if(tag.equals("Time")) {
                    m_timeCost = m_jsonReader.nextLong();
                }
                else if(tag.equals("Calorie")) {
                    m_calorie = m_jsonReader.nextLong();
                }
                else if(tag.equals("AvgPace")) {
                    // Pace and stride length are read as double and narrowed to float, so
                    // precision beyond float is dropped.
                    m_averagePace = (float) m_jsonReader.nextDouble();
                }
                else if(tag.equals("AvgStrideRate")) {
                    // A long cast to int keeps only the low 32 bits, so a value outside the int
                    // range becomes a different number rather than an error.
                    m_averageStrideRate = (int) m_jsonReader.nextLong();
                }
                else if(tag.equals("AvgStrideLen")) {
                    m_averageStrideLength = (float) m_jsonReader.nextDouble();
                }
                else if(tag.equals("AvgHR")) {
                    m_averageHR = (int) m_jsonReader.nextLong();
                }
                else if(tag.equals("Tracks")) {
                    // m_tracks and m_goals start non-null but are public; setting either to null
                    // before parsing makes its array be skipped instead of parsed.
                    if (m_tracks == null) {
                        m_jsonReader.skipValue();
                    }
                    else {
                        // The nested parser's status replaces the current one, so the result
                        // reflects whichever of "Tracks" or "Goals" was parsed last; scalar keys
                        // never change it.
                        status = m_tracks.parsing();
                    }
                }
                else if(tag.equals("Goals")) {
                    if (m_goals == null) {
                        m_jsonReader.skipValue();
                    }
                    else {
                        status = m_goals.parsing();
                    }
                }
                else if (tag.equals("Fat")) {
                    m_calorieInFat = (float) m_jsonReader.nextDouble();
                }   
                else {
                    m_jsonReader.skipValue();
                }
            }
            m_jsonReader.endObject();
                
            return status;
        } 
    }
    
    /**
     * Bike totals for the month, four per-sample number arrays, and track and goal lists. All of
     * these are filled from one object in a single pass over its keys.
     */
    public class HttpDPShStatisticBikeObj implements IHttpDataParser {
        public double m_distance = 0;
        public long m_timeCost = 0; 
        public long m_calorie = 0; 
        public int m_averageCadence = 0; 
        public float m_averageSpeed = 0;
        public float m_averagePower = 0;
        public int m_averageHR = 0;
        public long m_altitude = 0;
        public float m_calorieInFat = 0;
        public float m_uphillDistance = 0;
        
        public HttpDPShStatisticTrackObjs m_tracks = new HttpDPShStatisticTrackObjs();
        public HttpDPShStatisticGoalObjs m_goals = new HttpDPShStatisticGoalObjs();

        public ArrayList<Float> m_averageSpeedDataList = new ArrayList<Float>();
        public ArrayList<Integer> m_averageHRDataList = new ArrayList<Integer>();
        public ArrayList<Float> m_averagePowerDataList = new ArrayList<Float>();
        public ArrayList<Float> m_averageAltitudeDataList = new ArrayList<Float>();
        
        public HttpCmdDefinition.HttpMngStatus parsing() throws IOException { 
            HttpCmdDefinition.HttpMngStatus status = HttpCmdDefinition.HttpMngStatus.HttpParserStatus_Successful;
            //  "BikeObj" : {
            //        "Distance", "Time", "Calorie", "Fat", "AvgSpd", "AvgCad", "AvgHR",
            //        "AvgPw", "Altitude", "UphillDist",
            //        "AvgSpdData" : [ ... ],
            //        "AvgHRData" : [ ... ],
            //        "AltitudeData" : [ ... ],
            //        "AvgPwData" : [ ... ],
            //        "Tracks":[ track objects ],
            //        "Goals":[ goal objects ]
            //    }
          
            m_jsonReader.beginObject();
            while (m_jsonReader.hasNext()) {
                String tag = m_jsonReader.nextName();
                if(tag.equals("Distance")) {
                    m_distance = m_jsonReader.nextDouble();
                }
                else if(tag.equals("Time")) {
                    m_timeCost = m_jsonReader.nextLong();
                }
                else if(tag.equals("Calorie")) {
                    m_calorie = m_jsonReader.nextLong();
                }
                else if(tag.equals("AvgSpd")) {
                    m_averageSpeed = (float) m_jsonReader.nextDouble();
                }
                else if(tag.equals("AvgCad")) {
                    // nextInt, unlike the (int) casts used for the other integer fields, throws
                    // when the number does not fit an int or has a fraction, rather than
                    // truncating.
                    m_averageCadence = m_jsonReader.nextInt();
                }
                else if(tag.equals("AvgPw")) {
                    m_averagePower = (float) m_jsonReader.nextDouble();
                }
                else if(tag.equals("AvgHR")) {
                    m_averageHR = (int) m_jsonReader.nextLong();
                }
                else if(tag.equals("Fat")) {
                    m_calorieInFat = (float) m_jsonReader.nextDouble();
                }
                else if(tag.equals("Altitude")) {
                    m_altitude = m_jsonReader.nextLong();
                }
                else if(tag.equals("UphillDist")) {
                    m_uphillDistance =  (float) m_jsonReader.nextDouble();
                }
                else if(tag.equals("Tracks")) {
                    if (m_tracks == null) {
                        m_jsonReader.skipValue();
                    }
                    else {
                        status = m_tracks.parsing();
                    }
                }
                else if(tag.equals("Goals")) {
                    if (m_goals == null) {
                        m_jsonReader.skipValue();
                    }
                    else {
                        status = m_goals.parsing();
                    }
                }
                else if(tag.equals("AvgSpdData")) {
                    // Each data list is cleared before HttpCommUtility appends the parsed array,
                    // so a repeated key replaces the earlier samples. AvgHRData is filled as
                    // Integer values, while the other three arrays are filled as Float values.
                    m_averageSpeedDataList.clear();
                    HttpCommUtility.parserJsonFloatArray(m_jsonReader, m_averageSpeedDataList);
                }
                else if(tag.equals("AvgHRData")) {
                    m_averageHRDataList.clear();
                    HttpCommUtility.parserJsonIntegerArray(m_jsonReader, m_averageHRDataList);
                }
                else if(tag.equals("AltitudeData")) {
                    m_averageAltitudeDataList.clear();
                    HttpCommUtility.parserJsonFloatArray(m_jsonReader, m_averageAltitudeDataList);
                }
                else if(tag.equals("AvgPwData")) {
                    m_averagePowerDataList.clear();
                    HttpCommUtility.parserJsonFloatArray(m_jsonReader, m_averagePowerDataList);
                }
                
                else {
                    m_jsonReader.skipValue();
                }
            }
            m_jsonReader.endObject();
                
            return status;
        }            
    }

    /**
     * Multi-sport totals plus a track list. There is no "Goals" branch, so a goals array in this
     * object falls through to skipValue.
     */
    public class HttpDPShStatisticMultiObj implements IHttpDataParser {
        public double m_distance = 0;
        public long m_timeCost = 0; 
        public long m_calorie = 0; 
        public float m_calorieInFat = 0;
        
        public HttpDPShStatisticTrackObjs m_tracks = new HttpDPShStatisticTrackObjs();

        public HttpCmdDefinition.HttpMngStatus parsing() throws IOException { 
            HttpCmdDefinition.HttpMngStatus status = HttpCmdDefinition.HttpMngStatus.HttpParserStatus_Successful;
            //  "MultiObj" : {
            //        "Distance", "Time", "Calorie", "Fat",
            //        "Tracks":[ track objects ]
            //    }
            m_jsonReader.beginObject();
            while (m_jsonReader.hasNext()) {
                String tag = m_jsonReader.nextName();
                if(tag.equals("Distance")) {
                    m_distance = m_jsonReader.nextDouble();
                }
                else if(tag.equals("Time")) {
                    m_timeCost = m_jsonReader.nextLong();
                }
                else if(tag.equals("Calorie")) {
                    m_calorie = m_jsonReader.nextLong();
                }
                else if(tag.equals("Fat")) {
                    m_calorieInFat = (float) m_jsonReader.nextDouble();
                }
                else if(tag.equals("Tracks")) {
                    if (m_tracks == null) {
                        m_jsonReader.skipValue();
                    }
                    else {
                        status = m_tracks.parsing();
                    }
                }
                else {
                    m_jsonReader.skipValue();
                }
            }
            m_jsonReader.endObject();

            return status;
        } 
    }

    /**
     * Top-level month statistic. Each sport field stays null unless its key appears in the object.
     */
    public class HttpDPShStatisticMonthInfo implements IHttpDataParser {
    // Statistic object:
    //     {
    //         "RunObj":{...}
    //         "BikeObj": {...}
    //         "MultiObj": {...}       
    //      }
        public HttpDPShStatisticRunObj m_runObj = null; 
        public HttpDPShStatisticBikeObj m_bikeObj = null; 
        public HttpDPShStatisticMultiObj m_multiObj = null; 
         
        public HttpCmdDefinition.HttpMngStatus parsing() throws IOException { 
            HttpCmdDefinition.HttpMngStatus status = HttpCmdDefinition.HttpMngStatus.HttpParserStatus_Successful;
    
            m_jsonReader.beginObject();
            while (m_jsonReader.hasNext()) {
                String tag = m_jsonReader.nextName();
                if(tag.equals("RunObj")) {
                    // A fresh object is created for every occurrence of the key, so a repeated key
                    // replaces the earlier one. The child's returned status is not kept, so this
                    // method returns Successful unless the reader throws.
                    m_runObj = new HttpDPShStatisticRunObj();
                    m_runObj.parsing();
                }
                else if (tag.equals("BikeObj")) { 
                    m_bikeObj = new HttpDPShStatisticBikeObj();
                    m_bikeObj.parsing();
                }
                else if (tag.equals("MultiObj")) { 
                    m_multiObj = new HttpDPShStatisticMultiObj();
                    m_multiObj.parsing();
                }
                else {
                    m_jsonReader.skipValue();
                }
            }
            m_jsonReader.endObject();
            
            return status; 
        } 
    }

    @Override
    public HttpCmdDefinition.HttpMngStatus procStatisticMonthCB(HttpDataParserBase dataParser) {
        HttpCmdDefinition.HttpMngStatus status = HttpCmdDefinition.HttpMngStatus.HttpParserStatus_Successful;
        
        // The casts below require m_StatisticMonthInfo to be null or an
        // HttpDPShStatisticMonthInfo; any other type throws ClassCastException.
        if (m_StatisticMonthInfo == null)
            m_StatisticMonthInfo = new HttpDataParserShanghaiStatistic.HttpDPShStatisticMonthInfo();
            
        // Missing sport objects are replaced with empty ones holding zero totals and empty lists,
        // so every updater below has an object to work with even when the reply lacked that key.
        if ((((HttpDPShStatisticMonthInfo)m_StatisticMonthInfo).m_runObj) == null)
            ((HttpDPShStatisticMonthInfo)m_StatisticMonthInfo).m_runObj = new HttpDPShStatisticRunObj();
            
        if ((((HttpDPShStatisticMonthInfo)m_StatisticMonthInfo).m_bikeObj) == null)
            ((HttpDPShStatisticMonthInfo)m_StatisticMonthInfo).m_bikeObj = new HttpDPShStatisticBikeObj();

        if ((((HttpDPShStatisticMonthInfo)m_StatisticMonthInfo).m_multiObj) == null)
            ((HttpDPShStatisticMonthInfo)m_StatisticMonthInfo).m_multiObj = new HttpDPShStatisticMultiObj();
    
        // After the guards above, all three fields are non-null, so each of the three updaters
        // always runs. A failure in one does not stop the others, and status becomes DBFail if any
        // of them reports something other than Success.
        if ((((HttpDPShStatisticMonthInfo)m_StatisticMonthInfo).m_runObj) != null) {
            ICollectData dataDBUpdater = new DBStatisticDataRunMonth();
            // The updater is given m_httpDataParser.m_parserCmdObj and m_instance rather than the
            // month info itself.
            if (dataDBUpdater.updateData(m_httpDataParser.m_parserCmdObj, m_instance) != EStatusType.Success)
                status = HttpCmdDefinition.HttpMngStatus.HttpParserStatus_DBFail;
        }
        if ((((HttpDPShStatisticMonthInfo)m_StatisticMonthInfo).m_bikeObj) != null) {
            ICollectData dataDBUpdater = new DBStatisticDataBikeMonth();
            if (dataDBUpdater.updateData(m_httpDataParser.m_parserCmdObj, m_instance) != EStatusType.Success)
                status = HttpCmdDefinition.HttpMngStatus.HttpParserStatus_DBFail;
        }
        if ((((HttpDPShStatisticMonthInfo)m_StatisticMonthInfo).m_multiObj) != null) {
            ICollectData dataDBUpdater = new DBStatisticDataMultiMonth();
            if (dataDBUpdater.updateData(m_httpDataParser.m_parserCmdObj, m_instance) != EStatusType.Success)
                status = HttpCmdDefinition.HttpMngStatus.HttpParserStatus_DBFail;
        }

        return status;  
    }

    @Override
    public IHttpDataParser createStatisticMonthInfo() {
        return new HttpDPShStatisticMonthInfo();
    }

    @Override
    public IHttpDataParser createStatisticYearInfo() {
        // Only the month form has a parser here; the year, week and day factories return null.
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
