/*
 * Parses the "Tracks" member of an HTTP JSON response into run, bike and multi track records, then
 * hands each populated kind to a database writer. Every inner class is a non-static member reading
 * the JsonReader borrowed from an HttpDataParser, so all of them advance one shared token stream
 * in nesting order: Tracks object, per-kind object, TrackItem array, track objects, then lap and
 * comment arrays. After parsing, procTrackCB builds a DBTrackDataRun, DBTrackDataBike or
 * DBTrackDataMulti for each kind whose track list exists and passes it the command object and this
 * parser. Unknown keys are skipped at every level.
 */
package com.norrono.common.http;

import android.util.JsonReader;

import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.dataprovider.ICollectData;
import com.norrono.common.dbhelper.DBTrackDataBike;
import com.norrono.common.dbhelper.DBTrackDataMulti;
import com.norrono.common.dbhelper.DBTrackDataRun;
import com.norrono.common.http.HttpCmdDefinition.HttpMngStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Top-level command parser: parsing() both reads the body and triggers the database writes, while
 * cmdParamParsing() reports that it has no function; the parsed tree stays in the public
 * m_statisticTrack after parsing returns.
 */
public class HttpDataParserShanghaiTrack implements IHttpCommandParser{
    //////////////////////////////////////////////////////////////////////////////////////////////////
    // Definition
    HttpDataParser m_httpDataParser = null;
    /**
     * Copied once in the constructor, so if the HttpDataParser later replaces its own
     * m_jsonReader, this parser and every inner class keep reading the old reader.
     */
    JsonReader m_jsonReader = null;
    /**
     * Set to this in the constructor; procTrackCB passes it as the second argument of updateData,
     * so each writer receives the whole parser rather than a single sub-object.
     */
    HttpDataParserShanghaiTrack m_instance = null;
    //////////////////////////////////////////////////////////////////////////////////////////////////
    // Public vars
    public HttpDPShStatisticTrack m_statisticTrack = null;
    //////////////////////////////////////////////////////////////////////////////////////////////////
    // Functions
    public HttpDataParserShanghaiTrack(HttpDataParser parser) {
        // The parser must already hold its JsonReader, because the next line copies that reference
        // only once; a null parser throws NullPointerException here.
        m_httpDataParser = parser;
        m_jsonReader = m_httpDataParser.m_jsonReader;
        m_instance = this;
    }

    /**
     * Writes each parsed kind in the fixed order run, bike, multi, and a kind is written only when
     * both its object and its TrackItem were present in the JSON. The result starts as Successful
     * and becomes DBFail on any failing write, and later successes never reset it, so all three
     * writes are still attempted. Example: run write fails, bike write succeeds, MultiObj absent,
     * giving DBFail.
     */
    public HttpMngStatus procTrackCB(HttpDataParserShanghaiTrack _shTrackParser) {
        HttpMngStatus status = HttpMngStatus.HttpParserStatus_Successful;
        // A response with no RunObj key leaves m_runObj null, so no run write is attempted at all.
        if(_shTrackParser.m_statisticTrack.m_runObj != null) {
            // The ternary covers a RunObj that had no TrackItem key. Since m_trackList starts as
            // an empty ArrayList, a TrackItem of [] still yields a non-null list here and
            // therefore still triggers a write with zero tracks.
            ArrayList<HttpDPShRunTrack> tracks = _shTrackParser.m_statisticTrack.m_runObj.m_trackItem == null ? null : _shTrackParser.m_statisticTrack.m_runObj.m_trackItem.m_trackList;
            if(tracks != null) {
                // A new writer is built per kind; it is given m_instance rather than this list, so
                // the list computed above only decides whether to write.
                ICollectData collectData = new DBTrackDataRun();
                // m_parserCmdObj comes from the owning HttpDataParser; m_instance is the same
                // object as _shTrackParser when this is called from parsing().
                EStatusType statusType = collectData.updateData(m_httpDataParser.m_parserCmdObj, m_instance);
                // Any result other than Success maps to DBFail, and the bike and multi blocks
                // below still run afterwards.
                if(statusType != EStatusType.Success) {
                    status = HttpMngStatus.HttpParserStatus_DBFail;
                }
            }
        }

        // Same pattern for BikeObj: written through DBTrackDataBike only when its TrackItem was
        // present.
        if(_shTrackParser.m_statisticTrack.m_bikeObj != null) {
            ArrayList<HttpDPShBikeTrack> tracks = _shTrackParser.m_statisticTrack.m_bikeObj.m_trackItem == null ? null : _shTrackParser.m_statisticTrack.m_bikeObj.m_trackItem.m_trackList;
            if(tracks != null) {
                ICollectData collectData = new DBTrackDataBike();
                EStatusType statusType = collectData.updateData(m_httpDataParser.m_parserCmdObj, m_instance);
                if(statusType != EStatusType.Success) {
                    status = HttpMngStatus.HttpParserStatus_DBFail;
                }
            }
        }

        // Same pattern for MultiObj, written through DBTrackDataMulti.
        if(_shTrackParser.m_statisticTrack.m_multiObj != null) {
            ArrayList<HttpDPShMultiTrack> tracks = _shTrackParser.m_statisticTrack.m_multiObj.m_trackItem == null ? null : _shTrackParser.m_statisticTrack.m_multiObj.m_trackItem.m_trackList;
            if(tracks != null) {
                ICollectData collectData = new DBTrackDataMulti();
                EStatusType statusType = collectData.updateData(m_httpDataParser.m_parserCmdObj, m_instance);
                if(statusType != EStatusType.Success) {
                    status = HttpMngStatus.HttpParserStatus_DBFail;
                }
            }
        }
        // Successful here also covers a response in which no kind had a TrackItem and nothing was
        // written.
        return status;
    }

    /**
     * Expects the reader to be positioned inside the enclosing response object already, because it
     * reads names without calling beginObject, and it never calls endObject, leaving that to the
     * caller. Keys before "Tracks" are skipped; with no "Tracks" key at all, every value is
     * skipped and Successful is returned with nothing written.
     */
    @Override
    public HttpMngStatus parsing() throws IOException {
        HttpMngStatus status = HttpMngStatus.HttpParserStatus_Successful;
        while (m_jsonReader.hasNext()) {
            String name = m_jsonReader.nextName();
            // The match is exact and case-sensitive, so a key spelled "tracks" would go to
            // skipValue.
            if(name.equals("Tracks")) {
                m_statisticTrack = new HttpDPShStatisticTrack();
                status = m_statisticTrack.parsing();
                // Database writes start only after the whole Tracks subtree has been read, so an
                // exception thrown by the reader during parsing propagates before procTrackCB runs
                // and nothing is written.
                if(status == HttpMngStatus.HttpParserStatus_Successful)
                    status = procTrackCB(m_instance);
                else
                    status = HttpMngStatus.HttpParserStatus_DBFail;
                // Stops at the first "Tracks"; any keys after it in the enclosing object are left
                // unread for the caller to consume.
                break;
            }
            else {
                // skipValue consumes a whole nested object or array, so unknown subtrees of any
                // depth are passed over without breaking the token order.
                m_jsonReader.skipValue();
            }
        }
        return status;
    }

    /**
     * Not supported by this parser: returns NoFunction without touching the reader.
     */
    @Override
    public HttpMngStatus cmdParamParsing() throws IOException  {
        return HttpMngStatus.HttpParserStatus_NoFunction;
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////
    // Inside class for parameter
    public class HttpDPShStatisticTrack implements IHttpDataParser {
        /**
         * Each kind stays null unless its key appears in the Tracks object; a repeated key builds
         * a new object, so the last RunObj, BikeObj or MultiObj wins.
         */
        public HttpDPShStatisticRunObj m_runObj = null;
        public HttpDPShStatisticBikeObj m_bikeObj = null;
        public HttpDPShStatisticMultiObj m_multiObj = null;

        /**
         * Opens the Tracks object and closes it with endObject, which requires every member to
         * have been consumed by a child parser or by skipValue. The statuses returned by the three
         * child parsers are discarded, so this returns the Successful value set above unless the
         * reader throws.
         */
        @Override
        public HttpMngStatus parsing() throws IOException {
            HttpMngStatus status = HttpMngStatus.HttpParserStatus_Successful;
            m_jsonReader.beginObject();
            while (m_jsonReader.hasNext()) {
                String name = m_jsonReader.nextName();
                if(name.equals("RunObj")) {
                    m_runObj = new HttpDPShStatisticRunObj();
                    m_runObj.parsing();
                } else if(name.equals("BikeObj")) {
                    m_bikeObj = new HttpDPShStatisticBikeObj();
                    m_bikeObj.parsing();
                } else if(name.equals("MultiObj")) {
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

    // Run data parser
    public class HttpDPShStatisticRunObj implements IHttpDataParser {
        /**
         * Null when the RunObj object has no TrackItem key, in which case procTrackCB skips the
         * run write.
         */
        public HttpDPShStatisticRunTrackItem m_trackItem = null;

        /**
         * The returned status is that of the last TrackItem parsed, or Successful when the RunObj
         * object had none.
         */
        @Override
        public HttpMngStatus parsing() throws IOException {
            HttpMngStatus status = HttpMngStatus.HttpParserStatus_Successful;
            m_jsonReader.beginObject();
            while (m_jsonReader.hasNext()) {
                String name = m_jsonReader.nextName();
                if(name.equals("TrackItem")) {
                    m_trackItem = new HttpDPShStatisticRunTrackItem();
                    status = m_trackItem.parsing();
                }
                else {
                    m_jsonReader.skipValue();
                }
            }
            m_jsonReader.endObject();
            return status;
        }
    }

    public class HttpDPShStatisticRunTrackItem implements IHttpDataParser {
        /**
         * Filled in JSON array order; starts empty, so a missing or empty array still leaves a
         * usable list.
         */
        public ArrayList<HttpDPShRunTrack> m_trackList = new ArrayList<HttpDPShRunTrack>();
        @Override
        public HttpMngStatus parsing() throws IOException {
            HttpMngStatus status = HttpMngStatus.HttpParserStatus_Successful;
            // TrackItem must be a JSON array; an object or a null value here makes beginArray
            // throw IllegalStateException.
            m_jsonReader.beginArray();
            while (m_jsonReader.hasNext()) {
                HttpDPShRunTrack runTrack = new HttpDPShRunTrack();
                status = runTrack.parsing();
                // Only successfully parsed tracks are kept, and the loop stops at the first
                // element whose status is not Successful, keeping those before it.
                if(status == HttpMngStatus.HttpParserStatus_Successful) {
                    m_trackList.add(runTrack);
                }
                else {
                    break;
                }
            }
            m_jsonReader.endArray();
            return status;
        }
    }

    public class HttpDPShRunTrack implements IHttpDataParser {
        public long m_ID = 0;
        public long m_LID = 0;
        /**
         * Empty-string defaults mean a missing PhotoID, Name, TrackUrl or PhotoUrl reads as ""
         * rather than null.
         */
        public String m_photoID = new String("");
        public String m_trackName = new String("");
        /**
         * Defaults to the moment this object is built, so a track with no "Date" key appears
         * recorded at parse time.
         */
        public Date m_recordDate = new Date();
        public double m_distance = 0.0;
        public long m_timeCost = 0;
        public long m_calorie = 0;
        public float m_calorieInFat = 0.0f;
        public float m_averagePace = 0.0f;
        public int m_averageStrideRate = 0;
        public float m_averageStrideLength = 0.0f;
        public int m_averageHR = 0;
        public long m_shoesID = 0;
        /**
         * Created eagerly, so m_lapInfo and m_comments are non-null from construction and a track
         * without LapInfo or Comments carries empty lists.
         */
        public HttpDPShRunTrackLapInfo m_lapInfo = new HttpDPShRunTrackLapInfo();
        public HttpDPShTrackComments m_comments = new HttpDPShTrackComments();
        public String m_trackUrl = new String("");
        public String m_photoUrl = new String("");

        /**
         * Keys are matched in any order inside the track object. nextLong and nextInt also accept
         * numbers written as JSON strings, but throw NumberFormatException when the value is
         * fractional or out of range, for example an AvgHR of 72.5.
         */
        @Override
        public HttpMngStatus parsing() throws IOException {
            HttpMngStatus status = HttpMngStatus.HttpParserStatus_Successful;
            m_jsonReader.beginObject();
            while (m_jsonReader.hasNext()) {
                String name = m_jsonReader.nextName();
                if(name.equals("TrackID")) {
                    m_ID = m_jsonReader.nextLong();
                } else if(name.equals("LID")) {
                    m_LID = m_jsonReader.nextLong();
                } else if(name.equals("PhotoID")) {
                    m_photoID = m_jsonReader.nextString();
                } else if(name.equals("Name")) {
                    m_trackName = m_jsonReader.nextString();
                } else if(name.equals("Date")) {
                    // The date arrives as a JSON integer and is converted to a Date by
                    // HttpCommUtility.HttpUlConvertJSonDate.
                    long jsonTime = m_jsonReader.nextLong();
                    m_recordDate = HttpCommUtility.HttpUlConvertJSonDate(jsonTime);
                } else if(name.equals("Distance")) {
                    m_distance = m_jsonReader.nextDouble();
                } else if(name.equals("Time")) {
                    m_timeCost = m_jsonReader.nextLong();
                } else if(name.equals("Calorie")) {
                    m_calorie = m_jsonReader.nextLong();
                } else if(name.equals("AvgPace")) {
                    // Narrowing to float keeps about seven significant digits, so 5.123456789
                    // becomes roughly 5.123457.
                    m_averagePace = (float) m_jsonReader.nextDouble();
                } else if(name.equals("AvgStrideRate")) {
                    m_averageStrideRate = m_jsonReader.nextInt();
                } else if(name.equals("AvgStrideLen")) {
                    m_averageStrideLength = (float) m_jsonReader.nextDouble();
                } else if(name.equals("Fat")) {
                    // The "Fat" key fills m_calorieInFat.
                    m_calorieInFat = (float) m_jsonReader.nextDouble();
                } else if(name.equals("AvgHR")) {
                    m_averageHR = m_jsonReader.nextInt();
                } else if(name.equals("ShoeID")) {
                    m_shoesID = m_jsonReader.nextLong();
                } else if(name.equals("LapInfo")) {
                    // Parses into the pre-built lap list, so a second LapInfo key in the same
                    // track appends to that list rather than replacing it.
                    m_lapInfo.parsing();
                } else if(name.equals("Comments")) {
                    // Same appending behaviour for Comments, through the comment parser shared by
                    // all three track kinds.
                    m_comments.parsing();
                } else if(name.equals("TrackUrl")) {
                    m_trackUrl = m_jsonReader.nextString();
                } else if(name.equals("PhotoUrl")) {
                    m_photoUrl = m_jsonReader.nextString();
                }else {
                    m_jsonReader.skipValue();
                }
            }
            m_jsonReader.endObject();
            return status;
        }
    }

    /**
     * Lap order follows the JSON array; each lap's m_lapNo comes from its "No" key, not from its
     * index in the list.
     */
    public class HttpDPShRunTrackLapInfo implements IHttpDataParser {
        public ArrayList<HttpDPShRunLapObj> m_lapInfoList = new ArrayList<HttpDPShRunLapObj>();
        @Override
        public HttpMngStatus parsing() throws IOException {
            HttpMngStatus status = HttpMngStatus.HttpParserStatus_Successful;
            // LapInfo must be an array of lap objects; anything else makes beginArray throw.
            m_jsonReader.beginArray();
            while (m_jsonReader.hasNext()) {
                HttpDPShRunLapObj lapObj = new HttpDPShRunLapObj();
                status = lapObj.parsing();
                if(status == HttpMngStatus.HttpParserStatus_Successful) {
                    m_lapInfoList.add(lapObj);
                }
                else {
                    break;
                }
            }
            m_jsonReader.endArray();
            return status;
        }
    }

    public class HttpDPShRunLapObj implements IHttpDataParser {
        /**
         * Missing keys leave these zero values in place.
         */
        public int m_lapNo = 0;
        public double m_distance = 0.0;
        public long m_timeCost = 0;
        public long m_calorie = 0;
        public float m_averagePace = 0.0f;
        public int m_averageStrideRate = 0;
        public float m_averageStrideLength = 0.0f;
        public int m_averageHR = 0;

        @Override
        public HttpMngStatus parsing() throws IOException {
            HttpMngStatus status = HttpMngStatus.HttpParserStatus_Successful;
            m_jsonReader.beginObject();
            while (m_jsonReader.hasNext()) {
                String name = m_jsonReader.nextName();
                if(name.equals("No")) {
                    m_lapNo = m_jsonReader.nextInt();
                } else if(name.equals("Distance")) {
                    m_distance = m_jsonReader.nextDouble();
                } else if(name.equals("Time")) {
                    m_timeCost = m_jsonReader.nextLong();
                } else if(name.equals("Calorie")) {
                    m_calorie = m_jsonReader.nextLong();
                } else if(name.equals("AvgPace")) {
                    m_averagePace = (float) m_jsonReader.nextDouble();
                } else if(name.equals("StrideRate")) {
                    m_averageStrideRate = m_jsonReader.nextInt();
                } else if(name.equals("AvgStrideLen")) {
                    m_averageStrideLength = (float) m_jsonReader.nextDouble();
                } else if(name.equals("AvgHR")) {
                    m_averageHR = m_jsonReader.nextInt();
                } else {
                    m_jsonReader.skipValue();
                }
            }
            m_jsonReader.endObject();
            return status;
        }
    }

    // Bike data parser
    public class HttpDPShStatisticBikeObj implements IHttpDataParser {
        /**
         * Null unless the BikeObj object holds TrackItem; procTrackCB needs it non-null to write
         * bike tracks.
         */
        public HttpDPShStatisticBikeTrackItem m_trackItem = null;

        @Override
        public HttpMngStatus parsing() throws IOException {
            HttpMngStatus status = HttpMngStatus.HttpParserStatus_Successful;
            m_jsonReader.beginObject();
            while (m_jsonReader.hasNext()) {
                String name = m_jsonReader.nextName();
                if(name.equals("TrackItem")) {
                    m_trackItem = new HttpDPShStatisticBikeTrackItem();
                    status = m_trackItem.parsing();
                }
                else {
                    m_jsonReader.skipValue();
                }
            }
            m_jsonReader.endObject();
            return status;
        }
    }

    public class HttpDPShStatisticBikeTrackItem implements IHttpDataParser {
        /**
         * Same fill-in-order and stop-at-first-failure rule as the run track list, but each
         * element is parsed as an HttpDPShBikeTrack.
         */
        public ArrayList<HttpDPShBikeTrack> m_trackList = new ArrayList<HttpDPShBikeTrack>();
        @Override
        public HttpMngStatus parsing() throws IOException {
            HttpMngStatus status = HttpMngStatus.HttpParserStatus_Successful;
            m_jsonReader.beginArray();
            while (m_jsonReader.hasNext()) {
                HttpDPShBikeTrack runTrack = new HttpDPShBikeTrack();
                status = runTrack.parsing();
                if(status == HttpMngStatus.HttpParserStatus_Successful) {
                    m_trackList.add(runTrack);
                }
                else {
                    break;
                }
            }
            m_jsonReader.endArray();
            return status;
        }
    }

    public class HttpDPShBikeTrack implements IHttpDataParser {
        public long m_ID = 0;
        public long m_LID = 0;
        public String m_photoID = new String("");
        public String m_trackName = new String("");
        /**
         * Same parse-time default as the run track when "Date" is absent.
         */
        public Date m_recordDate = new Date();
        public double m_distance = 0.0;
        public long m_timeCost = 0;
        public long m_calorie = 0;
        public float m_calorieInFat = 0.0f;
        /**
         * Bike tracks read cadence, speed, power and altitude in place of the run pace and stride
         * figures, and BikeID in place of ShoeID.
         */
        public int m_averageCadence = 0;
        public float m_averageSpeed = 0.0f;
        public float m_averagePower = 0.0f;
        public float m_altitude = 0.0f;
        public int m_averageHR = 0;
        public long m_bikeID = 0;
        /**
         * Eagerly created like the run track's lists, so a bike track without LapInfo has an empty
         * lap list.
         */
        public HttpDPShBikeTrackLapInfo m_lapInfo = new HttpDPShBikeTrackLapInfo();
        public HttpDPShTrackComments m_comments = new HttpDPShTrackComments();
        public String m_trackUrl = new String("");
        public String m_photoUrl = new String("");

        /**
         * Shares the run track's keys for TrackID, LID, PhotoID, Name, Date, Distance, Time,
         * Calorie, Fat and AvgHR; a ShoeID key here is skipped.
         */
        @Override
        public HttpMngStatus parsing() throws IOException {
            HttpMngStatus status = HttpMngStatus.HttpParserStatus_Successful;
            m_jsonReader.beginObject();
            while (m_jsonReader.hasNext()) {
                String name = m_jsonReader.nextName();
                if(name.equals("TrackID")) {
                    m_ID = m_jsonReader.nextLong();
                }else if(name.equals("LID")) {
                    m_LID = m_jsonReader.nextLong();
                }else if(name.equals("PhotoID")) {
                    m_photoID = m_jsonReader.nextString();
                }else if(name.equals("Name")) {
                    m_trackName = m_jsonReader.nextString();
                }else if(name.equals("Date")) {
                    long jsonTime = m_jsonReader.nextLong();
                    m_recordDate = HttpCommUtility.HttpUlConvertJSonDate(jsonTime);
                }else if(name.equals("Distance")) {
                    m_distance = m_jsonReader.nextDouble();
                }else if(name.equals("Time")) {
                    m_timeCost = m_jsonReader.nextLong();
                }else if(name.equals("Calorie")) {
                    m_calorie = m_jsonReader.nextLong();
                }else if(name.equals("AvgCad")) {
                    m_averageCadence = m_jsonReader.nextInt();
                }else if(name.equals("AvgSpd")) {
                    m_averageSpeed = (float) m_jsonReader.nextDouble();
                }else if(name.equals("AvgPw")) {
                    m_averagePower = (float) m_jsonReader.nextDouble();
                }else if(name.equals("Altitude")) {
                    // Altitude is narrowed to float like the averages, with the same loss of
                    // precision.
                    m_altitude = (float) m_jsonReader.nextDouble();
                }else if(name.equals("Fat")) {
                    m_calorieInFat = (float) m_jsonReader.nextDouble();
                }else if(name.equals("AvgHR")) {
                    m_averageHR = m_jsonReader.nextInt();
                }else if(name.equals("BikeID")) {
                    m_bikeID = m_jsonReader.nextLong();
                }else if(name.equals("LapInfo")) {
                    // Appends into the pre-built bike lap list, as LapInfo does for run tracks.
                    m_lapInfo.parsing();
                } else if(name.equals("Comments")) {
                    m_comments.parsing();
                } else if(name.equals("TrackUrl")) {
                    m_trackUrl = m_jsonReader.nextString();
                } else if(name.equals("PhotoUrl")) {
                    m_photoUrl = m_jsonReader.nextString();
                }else {
                    m_jsonReader.skipValue();
                }
            }
            m_jsonReader.endObject();
            return status;
        }
    }

    public class HttpDPShBikeTrackLapInfo implements IHttpDataParser {
        public ArrayList<HttpDPShBikeLapObj> m_lapInfoList = new ArrayList<HttpDPShBikeLapObj>();
        @Override
        public HttpMngStatus parsing() throws IOException {
            HttpMngStatus status = HttpMngStatus.HttpParserStatus_Successful;
            // LapInfo for a bike track must also be a JSON array.
            m_jsonReader.beginArray();
            while (m_jsonReader.hasNext()) {
                HttpDPShBikeLapObj lapObj = new HttpDPShBikeLapObj();
                status = lapObj.parsing();
                if(status == HttpMngStatus.HttpParserStatus_Successful) {
                    m_lapInfoList.add(lapObj);
                }
                else {
                    break;
                }
            }
            m_jsonReader.endArray();
            return status;
        }
    }

    public class HttpDPShBikeLapObj implements IHttpDataParser {
        /**
         * Bike laps read AvgSpd, AvgPw, Altitude and AvgCad; no Fat or stride keys are read here,
         * so those are skipped.
         */
        public int m_lapNo = 0;
        public double m_distance = 0.0;
        public long m_timeCost = 0;
        public long m_calorie = 0;
        public float m_averageSpeed = 0.0f;
        public float m_averagePower = 0.0f;
        public float m_altitude = 0.0f;
        public int m_averageHR = 0;
        public int m_averageCadence = 0;

        @Override
        public HttpMngStatus parsing() throws IOException {
            HttpMngStatus status = HttpMngStatus.HttpParserStatus_Successful;
            m_jsonReader.beginObject();
            while (m_jsonReader.hasNext()) {
                String name = m_jsonReader.nextName();
                if(name.equals("No")) {
                    m_lapNo = m_jsonReader.nextInt();
                } else if(name.equals("Distance")) {
                    m_distance = m_jsonReader.nextDouble();
                } else if(name.equals("Time")) {
                    m_timeCost = m_jsonReader.nextLong();
                } else if(name.equals("Calorie")) {
                    m_calorie = m_jsonReader.nextLong();
                }else if(name.equals("AvgSpd")) {
                    m_averageSpeed = (float) m_jsonReader.nextDouble();
                }else if(name.equals("AvgPw")) {
                    m_averagePower = (float) m_jsonReader.nextDouble();
                }else if(name.equals("Altitude")) {
                    m_altitude = (float) m_jsonReader.nextDouble();
                }else if(name.equals("AvgHR")) {
                    m_averageHR = m_jsonReader.nextInt();
                }else if(name.equals("AvgCad")) {
                    m_averageCadence = m_jsonReader.nextInt();
                } else {
                    m_jsonReader.skipValue();
                }
            }
            m_jsonReader.endObject();
            return status;
        }
    }
    // Multi data parser
    public class HttpDPShStatisticMultiObj implements IHttpDataParser {
        /**
         * Null unless the MultiObj object holds TrackItem; the returned status follows the last
         * TrackItem parsed.
         */
        public HttpDPShStatisticMultiTrackItem m_trackItem = null;

        @Override
        public HttpMngStatus parsing() throws IOException {
            HttpMngStatus status = HttpMngStatus.HttpParserStatus_Successful;
            m_jsonReader.beginObject();
            while (m_jsonReader.hasNext()) {
                String name = m_jsonReader.nextName();
                if(name.equals("TrackItem")) {
                    m_trackItem = new HttpDPShStatisticMultiTrackItem();
                    status = m_trackItem.parsing();
                }
                else {
                    m_jsonReader.skipValue();
                }
            }
            m_jsonReader.endObject();
            return status;
        }
    }

    public class HttpDPShStatisticMultiTrackItem implements IHttpDataParser {
        /**
         * Same fill-in-order and stop-at-first-failure rule as the other track lists.
         */
        public ArrayList<HttpDPShMultiTrack> m_trackList = new ArrayList<HttpDPShMultiTrack>();
        @Override
        public HttpMngStatus parsing() throws IOException {
            HttpMngStatus status = HttpMngStatus.HttpParserStatus_Successful;
            m_jsonReader.beginArray();
            while (m_jsonReader.hasNext()) {
                HttpDPShMultiTrack runTrack = new HttpDPShMultiTrack();
                status = runTrack.parsing();
                if(status == HttpMngStatus.HttpParserStatus_Successful) {
                    m_trackList.add(runTrack);
                }
                else {
                    break;
                }
            }
            m_jsonReader.endArray();
            return status;
        }
    }

    /**
     * Multi tracks carry both m_bikeID and m_shoesID and have no lap list, so a LapInfo key here
     * is skipped as a whole by skipValue.
     */
    public class HttpDPShMultiTrack implements IHttpDataParser {
        public long m_ID = 0;
        public long m_LID = 0;
        public String m_photoID = new String("");
        public String m_trackName = new String("");
        /**
         * Same parse-time default when "Date" is absent.
         */
        public Date m_recordDate = new Date();
        public double m_distance = 0.0;
        public long m_timeCost = 0;
        public long m_calorie = 0;
        public float m_calorieInFat = 0.0f;
        public long m_bikeID = 0;
        public long m_shoesID = 0;
        public HttpDPShTrackComments m_comments = new HttpDPShTrackComments();
        public String m_trackUrl = new String("");
        public String m_photoUrl = new String("");

        @Override
        public HttpMngStatus parsing() throws IOException {
            HttpMngStatus status = HttpMngStatus.HttpParserStatus_Successful;
            m_jsonReader.beginObject();
            while (m_jsonReader.hasNext()) {
                String name = m_jsonReader.nextName();
                if(name.equals("TrackID")) {
                    m_ID = m_jsonReader.nextLong();
                }else if(name.equals("LID")) {
                    m_LID = m_jsonReader.nextLong();
                }else if(name.equals("PhotoID")) {
                    m_photoID = m_jsonReader.nextString();
                }else if(name.equals("Name")) {
                    m_trackName = m_jsonReader.nextString();
                }else if(name.equals("Date")) {
                    long jsonTime = m_jsonReader.nextLong();
                    m_recordDate = HttpCommUtility.HttpUlConvertJSonDate(jsonTime);
                }else if(name.equals("Distance")) {
                    m_distance = m_jsonReader.nextDouble();
                }else if(name.equals("Time")) {
                    m_timeCost = m_jsonReader.nextLong();
                }else if(name.equals("Calorie")) {
                    m_calorie = m_jsonReader.nextLong();
                }else if(name.equals("Fat")) {
                    m_calorieInFat = (float) m_jsonReader.nextDouble();
                }else if(name.equals("BikeID")) {
                    m_bikeID = m_jsonReader.nextLong();
                }else if(name.equals("ShoeID")) {
                    m_shoesID = m_jsonReader.nextLong();
                } else if(name.equals("Comments")) {
                    // Read with the same comment parser as run and bike tracks; a repeated
                    // Comments key appends.
                    m_comments.parsing();
                } else if(name.equals("TrackUrl")) {
                    m_trackUrl = m_jsonReader.nextString();
                } else if(name.equals("PhotoUrl")) {
                    m_photoUrl = m_jsonReader.nextString();
                }else {
                    m_jsonReader.skipValue();
                }
            }
            m_jsonReader.endObject();
            return status;
        }
    }

    // Common data parser
    public class HttpDPShTrackComments implements IHttpDataParser {
        /**
         * Shared by all three track kinds; comments keep their JSON array order, and a missing
         * Comments key leaves this list empty.
         */
        public ArrayList<HttpDPShCommObj> m_commentList = new ArrayList<HttpDPShCommObj>();
        @Override
        public HttpMngStatus parsing() throws IOException {
            HttpMngStatus status = HttpMngStatus.HttpParserStatus_Successful;
            // Comments must be a JSON array of objects; a null or object value makes beginArray
            // throw.
            m_jsonReader.beginArray();
            while (m_jsonReader.hasNext()) {
                HttpDPShCommObj commObj = new HttpDPShCommObj();
                status = commObj.parsing();
                // As with the track lists, the loop stops at the first comment whose status is not
                // Successful, keeping those before it.
                if(status == HttpMngStatus.HttpParserStatus_Successful) {
                    m_commentList.add(commObj);
                }
                else {
                    break;
                }
            }
            m_jsonReader.endArray();
            return status;
        }
    }

    public class HttpDPShCommObj implements IHttpDataParser {
        /**
         * "Owner", "Date" and "Comment" fill m_owner, m_date and m_context; any missing key keeps
         * its default, and a missing Date keeps the time this object was built.
         */
        public String m_owner = new String("");
        public Date m_date = new Date();
        public String m_context = new String("");

        @Override
        public HttpMngStatus parsing() throws IOException {
            HttpMngStatus status = HttpMngStatus.HttpParserStatus_Successful;
            m_jsonReader.beginObject();
            while (m_jsonReader.hasNext()) {
                String name = m_jsonReader.nextName();
                if(name.equals("Owner")) {
                    m_owner = m_jsonReader.nextString();
                } else if(name.equals("Date")) {
                    // Converted through HttpCommUtility.HttpUlConvertJSonDate, the same way as
                    // track dates.
                    long jsonTime = m_jsonReader.nextLong();
                    m_date = HttpCommUtility.HttpUlConvertJSonDate(jsonTime);
                } else if(name.equals("Comment")) {
                    m_context = m_jsonReader.nextString();
                } else {
                    m_jsonReader.skipValue();
                }
            }
            // endObject requires every key of the comment to have been consumed, which the
            // skipValue branch ensures for unknown keys.
            m_jsonReader.endObject();
            return status;
        }
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////
}
