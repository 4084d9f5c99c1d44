/*
 * Reads the "Goals" entry of a JSON object that the parent HttpDataParser has already opened,
 * builds run and bike goal records from it, and then passes this parser to database updaters. All
 * inner parsers are non-static and read the outer m_jsonReader, so they share one stream cursor:
 * each one reads exactly the value it is positioned on and must be called in the order the JSON
 * presents. parsing() descends from Goals to RunObj and BikeObj, then to their GoalItem arrays,
 * then to each goal with its GoalInfo and Tracks. procGoalCB then calls DBGoalDataRun and
 * DBGoalDataBike, passing this parser as the holder of the parsed data.
 */
package com.norrono.common.http;

import android.util.JsonReader;

import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.dataprovider.ICollectData;
import com.norrono.common.dbhelper.DBGoalDataBike;
import com.norrono.common.dbhelper.DBGoalDataRun;
import com.norrono.common.http.HttpCmdDefinition.HttpMngStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class HttpDataParserShanghaiGoal implements IHttpCommandParser
{
    /**
     * Parent parser; it supplies the shared reader and the command object that is forwarded to the
     * database updaters.
     */
    HttpDataParser      m_httpDataParser = null;
    JsonReader          m_jsonReader = null;

    public HttpDPShStatisticGoal m_statisticGoal = null;
    
    /**
     * Self-reference handed to procGoalCB and to the updaters as the object that holds the parsed
     * goals.
     */
    HttpDataParserShanghaiGoal m_instance = null;

    public HttpDataParserShanghaiGoal(HttpDataParser parentObj) 
    {
        m_httpDataParser = parentObj;
        // The reader is copied at construction, so the parent must have created it before this
        // parser is built.
        m_jsonReader = m_httpDataParser.m_jsonReader;
        m_instance = this;
    }

    @Override
    public HttpMngStatus parsing() throws IOException
    {
        // Only the "Goals" entry is parsed and stored; other entries are skipped.
        HttpMngStatus nHttpMngStatus = HttpMngStatus.HttpParserStatus_Successful;
        // No beginObject or endObject here: the reader must already be inside the response object,
        // and its closing brace is left for the caller.
        while (m_jsonReader.hasNext())
        { 
            String name = m_jsonReader.nextName();
            // Returns after "Goals" once any later entries have been skipped. If "Goals" never
            // appears, the loop runs to the end of the object and reports success without touching
            // the database.
            if(name.equals("Goals"))
            {
                // The database step runs only after the whole Goals value has been read, so the
                // updaters see a complete tree.
                m_statisticGoal = new HttpDPShStatisticGoal();
                nHttpMngStatus = m_statisticGoal.parsing();
                if(nHttpMngStatus == HttpMngStatus.HttpParserStatus_Successful)
                    nHttpMngStatus = procGoalCB(m_instance);
                else
                    nHttpMngStatus = HttpMngStatus.HttpParserStatus_DBFail;
                // Drains the keys after Goals so the reader ends at the object's closing brace,
                // the same place the path without Goals leaves it.
                while (m_jsonReader.hasNext())
                {
                    m_jsonReader.nextName();
                    m_jsonReader.skipValue();
                }
                return nHttpMngStatus;
            }
            else
            {
                m_jsonReader.skipValue();
            }
        }
        return nHttpMngStatus;
    }

    @Override
    public HttpMngStatus cmdParamParsing() throws IOException
    {
        // This parser has no command-parameter stage, and the status reports that to the caller.
        return HttpMngStatus.HttpParserStatus_NoFunction;
    }
    
    /**
     * Runs the run and bike updates independently. Both are attempted even if the first fails, and
     * any failing update makes the result DBFail. A branch runs only when its object and its
     * GoalItem were both present. Because m_goalList starts as an empty list, a GoalItem array
     * that is present but empty still triggers the update. Example: RunObj with "GoalItem": [] and
     * no BikeObj calls DBGoalDataRun once, and if that returns Success the result is Successful.
     */
    public HttpMngStatus procGoalCB(HttpDataParserShanghaiGoal obj)
    {
        HttpMngStatus           nStatus = HttpMngStatus.HttpParserStatus_Successful;
        // Wildcard type so the one variable can hold either the run or the bike goal list; only
        // whether it is null is checked.
        ArrayList<?> goalList = null;
        
        if(obj.m_statisticGoal.m_runObj != null)
        {
            if(obj.m_statisticGoal.m_runObj.m_goalItem != null)
                goalList = obj.m_statisticGoal.m_runObj.m_goalItem.m_goalList;
            
            if(goalList != null)
            {
                ICollectData dataDBUpdater = new DBGoalDataRun();
                // The updater gets m_instance rather than the obj argument; parsing() passes
                // m_instance, so both are the same object on that path.
                EStatusType eStatus = dataDBUpdater.updateData(m_httpDataParser.m_parserCmdObj, m_instance);
                if (EStatusType.Success != eStatus)
                    nStatus = HttpMngStatus.HttpParserStatus_DBFail;
            }
        }
        
        if(obj.m_statisticGoal.m_bikeObj != null)
        {
            // Reset so that a run list found above cannot trigger the bike update when the bike
            // object has no GoalItem.
            goalList = null;
            if(obj.m_statisticGoal.m_bikeObj.m_goalItem != null)
                goalList = obj.m_statisticGoal.m_bikeObj.m_goalItem.m_goalList;
            
            if(goalList != null)
            {
                ICollectData dataDBUpdater = new DBGoalDataBike();
                EStatusType eStatus = dataDBUpdater.updateData(m_httpDataParser.m_parserCmdObj, m_instance);
                if (EStatusType.Success != eStatus)
                    nStatus = HttpMngStatus.HttpParserStatus_DBFail;
            }
        }
        
        return nStatus;
    }
    
    //<editor-fold defaultstate="collapsed" desc="HttpDataParserShanghaiGoal Inner Classes">
    public class HttpDPShStatisticGoal implements IHttpDataParser
    {
        public HttpDPShStatisticRunObj          m_runObj = null;
        public HttpDPShStatisticBikeObj         m_bikeObj = null;

        public HttpDPShStatisticGoal()
        {
        }

        /**
         * Reads the Goals object. RunObj and BikeObj are each parsed in place, and a repeated key
         * replaces the earlier result. The children's statuses are not kept, so this returns
         * Successful whenever no exception is thrown.
         */
        @Override
        public HttpMngStatus parsing() throws IOException
        {
            HttpMngStatus  retStatus = HttpMngStatus.HttpParserStatus_Successful;

            m_jsonReader.beginObject();
            while (m_jsonReader.hasNext()) 
            {
                String name = m_jsonReader.nextName();
                if(name.equals("RunObj"))
                {
                    m_runObj = new HttpDPShStatisticRunObj();
                    m_runObj.parsing();
                }
                else if(name.equals("BikeObj"))
                {
                    m_bikeObj = new HttpDPShStatisticBikeObj();
                    m_bikeObj.parsing();
                }
                else
                {
                    m_jsonReader.skipValue();
                }
            }//while (m_jsonReader.hasNext()) 
            m_jsonReader.endObject();      

            return retStatus;
        }
    };
    
    public class HttpDPShStatisticRunObj implements IHttpDataParser
    {
        /**
         * Stays null until a GoalItem key is seen; procGoalCB treats null as having no run goals
         * to store.
         */
        public HttpDPShStatisticRunGoalItem m_goalItem = null;
        public HttpDPShStatisticRunObj()
        {
        }

        public HttpMngStatus parsing() throws IOException
        {
            HttpMngStatus  retStatus = HttpMngStatus.HttpParserStatus_Successful;

            m_jsonReader.beginObject();
            // Keys other than GoalItem are skipped, so the reader stays aligned with the next
            // name.
            while (m_jsonReader.hasNext()) 
            {
                String name = m_jsonReader.nextName();
                if(name.equals("GoalItem"))
                {
                    m_goalItem = new HttpDPShStatisticRunGoalItem();
                    retStatus = m_goalItem.parsing();
                }
                else
                {
                    m_jsonReader.skipValue();
                }
            }//while (m_jsonReader.hasNext()) 
            m_jsonReader.endObject();      

            // Returns the status of the last GoalItem parsed, or Successful if there was none.
            return retStatus;
        }
    };
    
    public class HttpDPShStatisticBikeObj implements IHttpDataParser
    {
        public HttpDPShStatisticBikeGoalItem m_goalItem = null;
        public HttpDPShStatisticBikeObj()
        {
        }

        public HttpMngStatus parsing() throws IOException
        {
            HttpMngStatus  retStatus = HttpMngStatus.HttpParserStatus_Successful;

            m_jsonReader.beginObject();
            while (m_jsonReader.hasNext()) 
            {
                String name = m_jsonReader.nextName();
                if(name.equals("GoalItem"))
                {
                    m_goalItem = new HttpDPShStatisticBikeGoalItem();
                    retStatus = m_goalItem.parsing();
                }
                else
                {
                    m_jsonReader.skipValue();
                }
            }//while (m_jsonReader.hasNext()) 
            m_jsonReader.endObject();      

            return retStatus;
        }
    };

        public class HttpDPShStatisticRunGoalItem implements IHttpDataParser
    {
        /**
         * Starts empty rather than null, so procGoalCB runs the update even for an empty array.
         */
        public ArrayList<HttpDPShRunGoal>  m_goalList = new ArrayList<>();
        public HttpDPShStatisticRunGoalItem()
        {
        }

        public HttpMngStatus parsing() throws IOException
        {
            HttpMngStatus  retStatus = HttpMngStatus.HttpParserStatus_Successful;

            // GoalItem must be a JSON array of goal objects; beginArray throws on any other value.
            m_jsonReader.beginArray();
            while (m_jsonReader.hasNext()) 
            {
                HttpDPShRunGoal aGoal = new HttpDPShRunGoal();
                retStatus = aGoal.parsing();
                // A goal is added only after it reports success, and the first status that is not
                // Successful ends the loop and is returned.
                if(retStatus != HttpMngStatus.HttpParserStatus_Successful)
                    break;
                m_goalList.add(aGoal);
            }//while (m_jsonReader.hasNext()) 
            m_jsonReader.endArray();      

            return retStatus;
        }
    };
        
        public class HttpDPShStatisticBikeGoalItem implements IHttpDataParser
    {
        public ArrayList<HttpDPShBikeGoal>     m_goalList = new ArrayList<>();
        public HttpDPShStatisticBikeGoalItem()
        {
        }

        public HttpMngStatus parsing() throws IOException
        {
            HttpMngStatus  retStatus = HttpMngStatus.HttpParserStatus_Successful;

            m_jsonReader.beginArray();
            while (m_jsonReader.hasNext()) 
            {
                HttpDPShBikeGoal aGoal = new HttpDPShBikeGoal();
                retStatus = aGoal.parsing();
                // Same rule as the run list: the loop stops at the first goal that does not report
                // success, and that goal is not added.
                if(retStatus != HttpMngStatus.HttpParserStatus_Successful)
                    break;
                m_goalList.add(aGoal);
            }//while (m_jsonReader.hasNext()) 
            m_jsonReader.endArray();      

            return retStatus;
        }
    };
    
     public class HttpDPShRunGoal implements IHttpDataParser
    {
        /**
         * Filled from the GoalInfo object, which holds the shared ID, name, target and rate fields
         * that run and bike goals both use.
         */
        public HttpDataParserShanghaiCommObj.HttpDPShStatisticGoalObj m_goalObj = null;
        public double           m_distance = 0.0;
        public long             m_timeCost = 0;
        public long             m_calorie = 0;
        public float            m_calorieInFat = 0;
        public float            m_averagePace = 0;
        public ArrayList<Float> m_averagePaceDataList = new ArrayList<>();
        public HttpDPShStatisticTrackObjs   m_tracks = null;

        public HttpDPShRunGoal()
        {
        }

        @Override
        public HttpMngStatus parsing() throws IOException
        {
            // The returned status comes from whichever of GoalInfo and Tracks is parsed last;
            // scalar fields never change it. Example: with GoalInfo followed by Tracks, the Tracks
            // status is returned.
            HttpMngStatus  retStatus = HttpMngStatus.HttpParserStatus_Successful;

            m_jsonReader.beginObject();
            
            while (m_jsonReader.hasNext()) 
            {
                String name = m_jsonReader.nextName();
                if(name.equals("GoalInfo"))
                {
                    // HttpDPShStatisticGoalObj is a non-static inner class, so a throwaway
                    // enclosing instance is created; it is given the shared reader explicitly and
                    // reads the GoalInfo object in place.
                    m_goalObj = (new HttpDataParserShanghaiCommObj()).new HttpDPShStatisticGoalObj(m_jsonReader);
                    if(m_goalObj != null)
                        retStatus = m_goalObj.parsing();
                    else  
                        m_jsonReader.skipValue();
                }
                else if(name.equals("Tracks"))
                {
                    m_tracks = new HttpDPShStatisticTrackObjs();
                    if(m_tracks != null)
                        retStatus = m_tracks.parsing();
                    else
                        m_jsonReader.skipValue();
                }
                else if (name.equals("Distance")) 
                    m_distance = (double) m_jsonReader.nextDouble();
                else if (name.equals("Time")) 
                    m_timeCost = (long) m_jsonReader.nextLong();
                else if (name.equals("Calorie")) 
                    m_calorie = (long) m_jsonReader.nextLong();
                else if (name.equals("Fat"))
                    m_calorieInFat = (float) m_jsonReader.nextDouble();
                else if (name.equals("AvgPace"))
                    m_averagePace = (float) m_jsonReader.nextDouble();
                else if (name.equals("AvgPaceData"))
                {
                    // Cleared first so a repeated AvgPaceData key replaces the list instead of
                    // appending to it.
                    m_averagePaceDataList.clear();
                    HttpCommUtility.parserJsonFloatArray(m_jsonReader, m_averagePaceDataList);
                }
                else
                {
                    m_jsonReader.skipValue();
                }
            }//while (m_jsonReader.hasNext()) 
            m_jsonReader.endObject();

            return retStatus;
        }
    }; 
    
     public class HttpDPShBikeGoal implements IHttpDataParser
    {
        public HttpDataParserShanghaiCommObj.HttpDPShStatisticGoalObj m_goalObj = null;
        public double           m_distance = 0.0;
        public long             m_timeCost = 0;
        public long             m_calorie = 0;
        public float            m_calorieInFat = 0;
        public int              m_averageCadence = 0;
        public float            m_averageSpeed = 0;
        public float            m_averagePower = 0;
        public float            m_altitude = 0;
        /**
         * Read as a long and then cast, so a value outside int range wraps instead of throwing as
         * nextInt would.
         */
        public int              m_averageHR = 0;
        
        public ArrayList<Float> m_averageSpeedDataList = new ArrayList<>();
        public ArrayList<Float> m_averagePowerDataList = new ArrayList<>();
        public ArrayList<Float> m_altitudeDataList = new ArrayList<>();
        
        /**
         * Heart-rate samples are kept as integers, unlike the float sample lists, and are filled
         * by parserJsonIntegerArray.
         */
        public ArrayList<Integer> m_averageHRDataList = new ArrayList<>();
        public HttpDPShStatisticTrackObjs   m_tracks = null;

        public HttpDPShBikeGoal()
        {
        }

        @Override
        public HttpMngStatus parsing() throws IOException
        {
            // Status follows the same rule as the run goal: the last of GoalInfo and Tracks to be
            // parsed decides it.
            HttpMngStatus  retStatus = HttpMngStatus.HttpParserStatus_Successful;

            m_jsonReader.beginObject();
            
            while (m_jsonReader.hasNext()) 
            {
                String name = m_jsonReader.nextName();
                if(name.equals("GoalInfo"))
                {
                    m_goalObj = (new HttpDataParserShanghaiCommObj()).new HttpDPShStatisticGoalObj(m_jsonReader);
                    if(m_goalObj != null)
                        retStatus = m_goalObj.parsing();
                    else
                        m_jsonReader.skipValue();
                }
                else if(name.equals("Tracks"))
                {
                    m_tracks = new HttpDPShStatisticTrackObjs();
                    if(m_tracks != null)
                        retStatus = m_tracks.parsing();
                    else
                        m_jsonReader.skipValue();
                }
                else if (name.equals("Distance")) 
                    m_distance = (double) m_jsonReader.nextDouble();
                else if (name.equals("Time")) 
                    m_timeCost = (long) m_jsonReader.nextLong();
                else if (name.equals("Calorie")) 
                    m_calorie = (long) m_jsonReader.nextLong();
                else if (name.equals("Fat"))
                    m_calorieInFat = (float) m_jsonReader.nextDouble();
                else if (name.equals("AvgCad"))
                    m_averageCadence = m_jsonReader.nextInt();
                else if (name.equals("AvgSpd"))
                    m_averageSpeed = (float) m_jsonReader.nextDouble();
                else if (name.equals("AvgPw"))
                    m_averagePower = (float) m_jsonReader.nextDouble();
                else if (name.equals("AvgHR"))
                    m_averageHR = (int) m_jsonReader.nextLong();
                else if (name.equals("Altitude"))
                    m_altitude = (float) m_jsonReader.nextDouble();
                else if (name.equals("AvgSpdData"))
                {
                    // Each sample list is cleared before filling, so a repeated key replaces the
                    // list rather than appending to it.
                    m_averageSpeedDataList.clear();
                    HttpCommUtility.parserJsonFloatArray(m_jsonReader, m_averageSpeedDataList);
                }
                else if (name.equals("AvgPwData"))
                {
                    m_averagePowerDataList.clear();
                    HttpCommUtility.parserJsonFloatArray(m_jsonReader, m_averagePowerDataList);
                }
                else if(name.equals(("AvgHRData")))
                {
                    m_averageHRDataList.clear();
                    HttpCommUtility.parserJsonIntegerArray(m_jsonReader, m_averageHRDataList);
                }
                else if (name.equals("AltitudeData"))
                {
                    m_altitudeDataList.clear();
                    HttpCommUtility.parserJsonFloatArray(m_jsonReader, m_altitudeDataList);
                }
                else
                {
                    m_jsonReader.skipValue();
                }
            }//while (m_jsonReader.hasNext()) 
            m_jsonReader.endObject();

            return retStatus;
        }
    }; 
     
     public class HttpDPShStatisticTrackObjs  implements IHttpDataParser
    {
        public ArrayList<HttpDPShStatisticTrackObj>    m_trackList = new ArrayList<>();

        @Override
        public HttpMngStatus parsing() throws IOException    
        {
            HttpMngStatus  retStatus = HttpMngStatus.HttpParserStatus_Successful;

            // Cleared before reading, so parsing the same object twice replaces the tracks instead
            // of appending.
            m_trackList.clear();
            m_jsonReader.beginArray();
            while (m_jsonReader.hasNext()) 
            {
                HttpDPShStatisticTrackObj aTrackObj = new HttpDPShStatisticTrackObj();
                
                // Every track is added whatever its status, and the method returns the last
                // track's status; an empty array returns Successful.
                retStatus = aTrackObj.parsing();
                
                m_trackList.add(aTrackObj);
            }//while (m_jsonReader.hasNext()) 
            m_jsonReader.endArray();    
            
            return retStatus;
        }
    }
     
    public class HttpDPShStatisticTrackObj  implements IHttpDataParser
    {
        public long          m_ID = 0;
        public long          m_LID = 0;
        public String        m_name = null;
        public double        m_distance = 0;
        public long          m_timeCost = 0;
        public Date          m_date = null;
        /**
         * Starts as an empty string, so it is not null when the response has no PhotoID.
         */
        public String        m_photoID= new String("");//photo ID

        @Override
        public HttpMngStatus parsing() throws IOException   
        {
            HttpMngStatus  retStatus = HttpMngStatus.HttpParserStatus_Successful;

            m_jsonReader.beginObject();
            // Keys may come in any order, and unknown keys are skipped, so a track may carry extra
            // server fields.
            while (m_jsonReader.hasNext()) 
            {
                String name = m_jsonReader.nextName();
                if (name.equals("ID"))
                {
                    m_ID = m_jsonReader.nextLong();
                } 
                else if(name.equals("LID"))
                {
                    m_LID = m_jsonReader.nextLong();
                }
                else if (name.equals("Name")) 
                {
                    m_name = m_jsonReader.nextString();
                } 
                else if (name.equals("Distance")) 
                {
                    m_distance = m_jsonReader.nextDouble();
                } 
                else if (name.equals("Time"))
                {
                    m_timeCost = m_jsonReader.nextLong();
                }
                else if (name.equals("Date")) 
                {
                    // Date must be a JSON number that fits in a long; it is converted by
                    // HttpCommUtility.HttpUlConvertJSonDate.
                    long aJsonDate = m_jsonReader.nextLong();
                
                    m_date = HttpCommUtility.HttpUlConvertJSonDate(aJsonDate);
                } 
                else if (name.equals("PhotoID")) 
                {
                    m_photoID = m_jsonReader.nextString();
                }
                else    
                {
                    m_jsonReader.skipValue();
                }
            }//while (m_jsonReader.hasNext()) 
            m_jsonReader.endObject();

            // Returns Successful whenever the object is read to its end; reader errors come out
            // only as exceptions.
            return retStatus;
        }
    };
    
    //</editor-fold>
}
