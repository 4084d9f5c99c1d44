/*
 * Reads a FIT activity file through the Garmin FIT SDK decoder and turns it into samples (one per
 * distinct record timestamp), session and lap summaries, and pause/resume events, then writes
 * samples and summaries as one JSON object. readFile builds a Decode and registers this object as
 * both definition listener and message listener. The decoder then calls onMesgDefinition and
 * onMesg while it reads, and those callbacks fill the shared lists and maps. saveAsJson,
 * getSummary, getLapCount and getLapSummary only read that state, so they give useful results only
 * after readFile has returned. Pause state set by timer events decides whether record messages
 * produce samples.
 */
package com.norrono.shanghai.io.file.converter;

import android.util.JsonWriter;
import android.util.Log;

import com.garmin.fit.ActivityMesg;
import com.garmin.fit.Decode;
import com.garmin.fit.Event;
import com.garmin.fit.EventMesg;
import com.garmin.fit.EventType;
import com.garmin.fit.FieldDefinition;
import com.garmin.fit.File;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Fit;
import com.garmin.fit.FitRuntimeException;
import com.garmin.fit.LapMesg;
import com.garmin.fit.Mesg;
import com.garmin.fit.MesgDefinition;
import com.garmin.fit.MesgDefinitionListener;
import com.garmin.fit.MesgListener;
import com.garmin.fit.MesgNum;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SessionMesg;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One instance holds the state of one read; nothing is cleared by readFile, so reading a second
 * file with the same instance appends to the same lists.
 */
public class FitActivity implements MesgDefinitionListener, MesgListener {

    // Fields for Activity Record
    private final static int FIELD_LATITUDE = 0;
    private final static int FIELD_LONGITUDE = 1;
    /**
     * Altitude gets no output column of its own: saveAsJson writes it inside the location triple,
     * which appears only when latitude or longitude was declared.
     */
    private final static int FIELD_ALTITUDE = 2;
    private final static int FIELD_HEART_RATE = 3;
    private final static int FIELD_CADENCE = 4;
    private final static int FIELD_DISTANCE = 5;
    private final static int FIELD_SPEED = 6;
    private final static int FIELD_POWER = 7;
    private final static int FIELD_TEMPERATURE = 13;

    // Offset added to FIT timestamps to get Unix time
    private final static long FIT_TIME_OFFSET = 631065600L;

    // Revision written to the JSON output
    private final static int SAMPLE_DATA_JSON_VER = 4;

    /**
     * Created by each readFile call; processFileIdMesg pauses this decoder, so FILE_ID messages
     * must reach this object through readFile.
     */
    private Decode decode;

    /**
     * Boxed field numbers declared by any RECORD definition in the file; saveAsJson picks output
     * columns from this union, so a column appears if any definition declared it, and samples
     * lacking that value get null.
     */
    private Set allRecordFields = new HashSet();

    // sample data
    private long lastTimestamp = -1;
    /**
     * Last valid distance, carried into samples whose records have none; starts at 0.
     */
    private float lastDistance = 0;
    /**
     * Sample being filled; null before the first record and while paused, which makes
     * processRecordMesg drop record data.
     */
    private MySampleData sample = null;
    /**
     * MySampleData in decode order, holding raw FIT timestamps; the Unix offset is added only when
     * written.
     */
    private List samples = new ArrayList();

    // event
    private boolean pause = false;

    // sport summary and lap summary
    private List sports = new ArrayList();

    /**
     * MyEvent entries with Unix timestamps, added on each pause and resume transition.
     */
    private List events = new ArrayList();
    /**
     * Replaced by every SESSION and LAP message, so getSummary returns whichever of those was
     * decoded last.
     */
    private Map<String, Object> summary = null;

    /**
     * Collects the field numbers of each RECORD definition and ignores all other definitions; a
     * FIT stream sends a definition before the messages that use it, so the set is complete once
     * the read returns.
     */
    @Override
    public void onMesgDefinition(MesgDefinition mesgDef) {

        if (mesgDef.getNum() != MesgNum.RECORD)
            return;

        Collection<FieldDefinition> fieldDefinitions = mesgDef.getFields();
        Iterator<FieldDefinition> fieldsIterator = fieldDefinitions.iterator();
        while (fieldsIterator.hasNext()) {
            FieldDefinition fieldDefinition = fieldsIterator.next();
            allRecordFields.add(fieldDefinition.getNum());
        }
    }

    /**
     * Wraps the generic message in its typed SDK class by message number and dispatches it;
     * message numbers not listed are dropped.
     */
    @Override
    public void onMesg(Mesg mesg) {

        switch (mesg.getNum()) {

            case MesgNum.FILE_ID:
                processFileIdMesg(new FileIdMesg(mesg));
                break;

            case MesgNum.ACTIVITY:
                processActivityMesg(new ActivityMesg(mesg));
                break;

            case MesgNum.SESSION:
                processSessionMesg(new SessionMesg(mesg));
                break;

            case MesgNum.LAP:
                processLapMesg(new LapMesg(mesg));
                break;

            case MesgNum.RECORD:
                processRecordMesg(new RecordMesg(mesg));
                break;

            case MesgNum.EVENT:
                processEventMesg(new EventMesg(mesg));
                break;

            default:
                break;
        }
    }

    /**
     * Returns false when the file cannot be opened, otherwise the decoder's integrity verdict; a
     * failure while closing is ignored so it cannot change the result. Uses its own Decode,
     * independent of readFile state.
     */
    public static boolean checkIntegrity(String fitfile) {
        FileInputStream in;
        try {
            in = new FileInputStream(fitfile);
        } catch (IOException e) {
            return false;
        }

        boolean ret = new Decode().checkFileIntegrity(in);

        try {
            in.close();
        } catch (IOException e) {
        }

        return ret;
    }

    public Map<String, Object> getSummary() {
        return summary;
    }

    /**
     * Entries in sports minus one, or 0 when empty; e.g. one session plus three laps gives 4
     * entries and returns 3.
     */
    public int getLapCount() {
        return (sports.size() > 0) ? sports.size() - 1 : 0;
    }

    /**
     * Returns the summary map of the sports entry at index, in the order sessions and laps were
     * decoded, or null when none exist; an index outside 0 to size-1 throws from the list.
     */
    public Map<String, Object> getLapSummary(int index) {
        if (sports.size() <= 0)
            return null;

        MySport sport = (MySport) sports.get(index);

        return sport.summary;
    }

    // Open fit file, read its data.
    public void readFile(String fitfile) {
        // Attempt to open fit file
        decode = new Decode();

        FileInputStream in;
        try {
            in = new FileInputStream(fitfile);
        } catch (IOException e) {
            // An unopenable path becomes an unchecked RuntimeException carrying the path.
            throw new RuntimeException("Error opening file " + fitfile);
        }

        // The casts choose the addListener overloads, so the decoder delivers both definitions and
        // data messages to this object.
        decode.addListener((MesgDefinitionListener) this);
        decode.addListener((MesgListener) this);

        // Reading data
        try {
            // A FitRuntimeException mid-stream ends the read but keeps the samples, sports and
            // events gathered up to that point.
            decode.read(in);
        } catch (FitRuntimeException e) {
            // keep whatever was decoded before the error
        }

        try {
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void processFileIdMesg(FileIdMesg object) {

        // A missing type is tested first, so the comparisons never see null; any type other than
        // ACTIVITY tells the shared decoder to pause.
        if (object.getType() == null || object.getType() == File.INVALID
                || object.getType() != File.ACTIVITY) {
            decode.pause(); // pause reading file
        }
    }

    private void processActivityMesg(ActivityMesg object) {

    }

    /**
     * Builds a fresh summary map from whichever session fields are present. Only when start time,
     * elapsed time and sport are all set is the map wrapped in a MySport and appended to sports;
     * otherwise it is reachable only through getSummary.
     */
    private void processSessionMesg(SessionMesg object) {

        Log.d("FIT", "FIT session");

        summary = new HashMap<String, Object>();
        MySport sport = null;

        if (object.getStartTime() != null &&
                object.getTotalElapsedTime() != null &&
                object.getSport() != null) {

            sport = new MySport();
            // Start time moves to Unix seconds; stop time adds the elapsed seconds truncated by
            // longValue, e.g. 3600.9 s gives stop = start + 3600.
            sport.start_time = object.getStartTime().getTimestamp() + FIT_TIME_OFFSET;
            sport.stop_time = sport.start_time + object.getTotalElapsedTime().longValue();
            sport.sport_type = object.getSport().getValue();
            // The MySport shares this map, so keys put below also reach its summary and, later,
            // saveAsJson.
            sport.summary = summary;
            sports.add(sport);

            summary.put("sport", sport.sport_type);
            summary.put("start_time", sport.start_time);
            summary.put("total_elapsed_time", object.getTotalElapsedTime());
        }

        if (object.getTotalDistance() != null)
            summary.put("total_distance", object.getTotalDistance());

        if (object.getTotalCalories() != null)
            summary.put("total_calories", object.getTotalCalories());

        if (object.getAvgSpeed() != null && object.getMaxSpeed() != null) {
            // Speeds are stored as doubles 3.6 times the decoded value, e.g. 2.5 becomes 9.0;
            // saveAsJson parses them back with Double.valueOf.
            summary.put("avg_speed", object.getAvgSpeed().floatValue() * 3.6);
            summary.put("max_speed", object.getMaxSpeed().floatValue() * 3.6);
        }

        // Averages and maxima are stored only as pairs, so a message carrying one without the
        // other contributes neither.
        if (object.getAvgHeartRate() != null && object.getMaxHeartRate() != null) {
            summary.put("avg_heart_rate", object.getAvgHeartRate());
            summary.put("max_heart_rate", object.getMaxHeartRate());
        }

        // sport type 1 is running
        if (sport != null && sport.sport_type == 1) {
            // Only sport value 1 takes the running-cadence pair; every other sport, and a summary
            // with no MySport, takes the general cadence pair.
            if (object.getAvgRunningCadence() != null && object.getMaxRunningCadence() != null) {
                summary.put("avg_running_cadence", object.getAvgRunningCadence());
                summary.put("max_running_cadence", object.getMaxRunningCadence());
            }
        } else {
            if (object.getAvgCadence() != null && object.getMaxCadence() != null) {
                summary.put("avg_cadence", object.getAvgCadence());
                summary.put("max_cadence", object.getMaxCadence());
            }
        }

        if (object.getAvgPower() != null && object.getMaxPower() != null) {
            summary.put("avg_power", object.getAvgPower());
            summary.put("max_power", object.getMaxPower());
        }

        if (object.getTotalAscent() != null)
            summary.put("total_ascent", object.getTotalAscent());

        if (object.getTotalDescent() != null)
            summary.put("total_descent", object.getTotalDescent());

        if (object.getMaxTemperature() != null)
            summary.put("max_temperature", object.getMaxTemperature());

        if (object.getTotalMovingTime() != null)
            summary.put("total_moving_time", object.getTotalMovingTime());

        if (object.getMaxAltitude() != null && object.getMinAltitude() != null) {
            summary.put("max_altitude", object.getMaxAltitude());
            summary.put("min_altitude", object.getMinAltitude());
        }
    }

    /**
     * Same steps and keys as processSessionMesg, applied to a LAP message; both must stay in step
     * because saveAsJson reads laps and sessions through the same keys.
     */
    private void processLapMesg(LapMesg object) {

        summary = new HashMap<String, Object>();
        MySport sport = null;

        if (object.getStartTime() != null &&
                object.getTotalElapsedTime() != null &&
                object.getSport() != null) {

            sport = new MySport();
            sport.start_time = object.getStartTime().getTimestamp() + FIT_TIME_OFFSET;
            sport.stop_time = sport.start_time + object.getTotalElapsedTime().longValue();
            sport.sport_type = object.getSport().getValue();
            sport.summary = summary;
            sports.add(sport);

            summary.put("sport", sport.sport_type);
            summary.put("start_time", sport.start_time);
            summary.put("total_elapsed_time", object.getTotalElapsedTime());
        }

        if (object.getTotalDistance() != null)
            summary.put("total_distance", object.getTotalDistance());

        if (object.getTotalCalories() != null)
            summary.put("total_calories", object.getTotalCalories());

        if (object.getAvgSpeed() != null && object.getMaxSpeed() != null) {
            summary.put("avg_speed", object.getAvgSpeed().floatValue() * 3.6);
            summary.put("max_speed", object.getMaxSpeed().floatValue() * 3.6);
        }

        if (object.getAvgHeartRate() != null && object.getMaxHeartRate() != null) {
            summary.put("avg_heart_rate", object.getAvgHeartRate());
            summary.put("max_heart_rate", object.getMaxHeartRate());
        }

        // sport type 1 is running
        if (sport != null && sport.sport_type == 1) {
            if (object.getAvgRunningCadence() != null && object.getMaxRunningCadence() != null) {
                summary.put("avg_running_cadence", object.getAvgRunningCadence());
                summary.put("max_running_cadence", object.getMaxRunningCadence());
            }
        } else {
            if (object.getAvgCadence() != null && object.getMaxCadence() != null) {
                summary.put("avg_cadence", object.getAvgCadence());
                summary.put("max_cadence", object.getMaxCadence());
            }
        }

        if (object.getAvgPower() != null && object.getMaxPower() != null) {
            summary.put("avg_power", object.getAvgPower());
            summary.put("max_power", object.getMaxPower());
        }

        if (object.getTotalAscent() != null)
            summary.put("total_ascent", object.getTotalAscent());

        if (object.getTotalDescent() != null)
            summary.put("total_descent", object.getTotalDescent());

        if (object.getMaxTemperature() != null)
            summary.put("max_temperature", object.getMaxTemperature());

        if (object.getTotalMovingTime() != null)
            summary.put("total_moving_time", object.getTotalMovingTime());

        if (object.getMaxAltitude() != null && object.getMinAltitude() != null) {
            summary.put("max_altitude", object.getMaxAltitude());
            summary.put("min_altitude", object.getMinAltitude());
        }
    }

    /**
     * Folds record messages into samples keyed by timestamp: a new timestamp opens a sample unless
     * paused, and further records with the same timestamp fill that sample, later valid values
     * overwriting earlier ones.
     */
    private void processRecordMesg(RecordMesg object) {

        // Records without a timestamp are dropped entirely.
        if (object.getTimestamp() == null)
            return;

        long curtime = object.getTimestamp().getTimestamp();
        if (curtime != lastTimestamp) {
            // create new sample

            if (!pause) {
                sample = new MySampleData(curtime);
                samples.add(sample);
            }

            // Tracked while paused too; resume resets it to -1 so the first record after resuming
            // always opens a sample.
            lastTimestamp = curtime;
        }

        if (sample == null)
            return; // no active sample (not started yet or paused)

        // Each field is copied only when present and not equal to the FIT invalid marker for its
        // type, so a null field in a sample means no valid reading at that timestamp.
        if (object.getPositionLat() != null && !object.getPositionLat().equals(Fit.SINT32_INVALID))
            sample.latitude = object.getPositionLat();

        if (object.getPositionLong() != null && !object.getPositionLong().equals(Fit.SINT32_INVALID))
            sample.longitude = object.getPositionLong();

        if (object.getAltitude() != null && !object.getAltitude().equals(Fit.FLOAT32_INVALID))
            sample.altitude = object.getAltitude();

        if (object.getHeartRate() != null && !object.getHeartRate().equals(Fit.SINT16_INVALID))
            sample.heartRate = object.getHeartRate();

        if (object.getCadence() != null && !object.getCadence().equals(Fit.SINT16_INVALID))
            sample.cadence = object.getCadence();

        // A record without a valid distance gets the last valid one, or 0 before any, so every
        // sample holds a distance value.
        if (object.getDistance() != null && !object.getDistance().equals(Fit.FLOAT32_INVALID)) {
            sample.distance = object.getDistance();
            lastDistance = sample.distance;
        } else
            sample.distance = lastDistance;

        if (object.getSpeed() != null && !object.getSpeed().equals(Fit.FLOAT32_INVALID))
            sample.speed = object.getSpeed();

        if (object.getPower() != null && !object.getPower().equals(Fit.SINT32_INVALID))
            sample.power = object.getPower();

        if (object.getTemperature() != null && !object.getTemperature().equals(Fit.SINT8_INVALID))
            sample.temperature = object.getTemperature();
    }

    /**
     * Only TIMER events matter: STOP_ALL while running pauses and START while paused resumes;
     * repeats of the current state are ignored, so the events list alternates, beginning with
     * pause.
     */
    private void processEventMesg(EventMesg object) {

        Event evt = object.getEvent();
        if (evt != null && evt.getValue() == Event.TIMER.getValue()) {
            EventType evttype = object.getEventType();
            if (evttype != null) {
                if (!pause && evttype.getValue() == EventType.STOP_ALL.getValue()) {
                    MyEvent myevent = new MyEvent();
                    myevent.event = "pause";
                    // Reads the event timestamp without a null check and stores it in Unix
                    // seconds.
                    myevent.timestamp = object.getTimestamp().getTimestamp() + FIT_TIME_OFFSET;
                    events.add(myevent);

                    pause = true;
                    // Dropping the current sample makes later records with the same timestamp get
                    // ignored instead of added to it.
                    sample = null;

                } else if (pause && evttype.getValue() == EventType.START.getValue()) {
                    MyEvent myevent = new MyEvent();
                    myevent.event = "resume";
                    myevent.timestamp = object.getTimestamp().getTimestamp() + FIT_TIME_OFFSET;
                    events.add(myevent);

                    // Forces the next record to open a new sample even if its timestamp equals the
                    // last one seen.
                    lastTimestamp = -1;
                    pause = false;
                }
            }
        }
    }

    /**
     * Writes nothing at all, not even an empty object, when there are no samples; otherwise emits
     * revision, starttime, fields, data and sports. Closing the JsonWriter at the end also closes
     * the given stream.
     */
    public void saveAsJson(OutputStream out) throws IOException {

        if (samples.size() <= 0)
            return; // do nothing

        // Columns come from declared record fields, not from values seen: location appears when
        // latitude or longitude was declared, and the sensor array when any of the five sensor
        // fields was.
        boolean hasLOC = allRecordFields.contains(FIELD_LATITUDE) || allRecordFields.contains(FIELD_LONGITUDE);
        boolean hasHR = allRecordFields.contains(FIELD_HEART_RATE);
        boolean hasCAD = allRecordFields.contains(FIELD_CADENCE);
        boolean hasSPD = allRecordFields.contains(FIELD_SPEED);
        boolean hasPWR = allRecordFields.contains(FIELD_POWER);
        boolean hasTEMP = allRecordFields.contains(FIELD_TEMPERATURE);
        boolean hasSNR = hasHR || hasCAD || hasSPD || hasPWR || hasTEMP;

        JsonWriter writer = null;
        try {
            // UTF-8 is a charset every Java platform must support; if it failed, the method
            // returns with no output.
            writer = new JsonWriter(new OutputStreamWriter(out, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        writer.beginObject();
        writer.name("revision").value((long) SAMPLE_DATA_JSON_VER);

        // starttime is the first sample's timestamp in Unix seconds; each sample starts with
        // seconds after it, e.g. FIT times 1000 and 1012 give 0 and 12.
        long startTime = ((MySampleData) samples.get(0)).timestamp;
        writer.name("starttime").value(FIT_TIME_OFFSET + startTime);

        // The order of these names is the order of values in every sample's sensor array.
        writer.name("fields");
        writer.beginArray();
        if (hasHR)    writer.value("hr");
        if (hasCAD)   writer.value("cad");
        if (hasSPD)   writer.value("spd");
        if (hasPWR)   writer.value("pwr");
        if (hasTEMP)  writer.value("temp");
        writer.endArray();

        writer.name("data");
        writer.beginArray();

        // data holds one inner array for all samples; each sample is [seconds, distance, location
        // or null, sensors or null].
        writer.beginArray();    // single session
        for (int j = 0; j < samples.size(); j++) {
            writer.beginArray();

            MySampleData data = (MySampleData) samples.get(j);
            writer.value(data.timestamp - startTime);

            // Distance is truncated to a whole number, e.g. 1234.7 becomes 1234.
            if (data.distance != null)
                writer.value(data.distance.intValue());
            else
                writer.nullValue();

            if (hasLOC) {
                if (data.longitude == null && data.latitude == null) {
                    writer.nullValue();
                } else {
                    // Location is [longitude, latitude, altitude] with longitude first, and any of
                    // the three may be null inside it; e.g. 1073741824 semicircles times 180 over
                    // 2^31 gives 90.0, kept to six decimals.
                    writer.beginArray();

                    // semicircles to degrees
                    if (data.longitude != null)
                        writer.value(roundOff(data.longitude.intValue() * 180.0 / Math.pow(2, 31), 6));
                    else
                        writer.nullValue();
                    if (data.latitude != null)
                        writer.value(roundOff(data.latitude.intValue() * 180.0 / Math.pow(2, 31), 6));
                    else
                        writer.nullValue();
                    if (data.altitude != null)
                        writer.value(data.altitude);
                    else
                        writer.nullValue();

                    writer.endArray();
                }
            } else {
                writer.nullValue();
            }

            // Each enabled sensor writes a value or null, keeping positions aligned with the
            // fields array.
            if (hasSNR) {
                writer.beginArray();

                if (hasHR) {
                    if (data.heartRate != null)
                        writer.value(data.heartRate);
                    else
                        writer.nullValue();
                }
                if (hasCAD) {
                    if (data.cadence != null)
                        writer.value(data.cadence);
                    else
                        writer.nullValue();
                }
                // Scaled by 3.6 and rounded to one decimal, e.g. 2.57 gives 9.252 and then 9.3.
                if (hasSPD) {
                    if (data.speed != null)
                        writer.value(roundOff(data.speed.floatValue() * 3.6, 1));
                    else
                        writer.nullValue();
                }
                if (hasPWR) {
                    if (data.power != null)
                        writer.value(data.power);
                    else
                        writer.nullValue();
                }
                if (hasTEMP) {
                    if (data.temperature != null)
                        writer.value(data.temperature);
                    else
                        writer.nullValue();
                }

                writer.endArray();
            } else {
                writer.nullValue();
            }

            writer.endArray();
        }
        writer.endArray();  // samples
        writer.endArray();  // data

        // One object per MySport, sessions and laps in decode order; the map holds boxed SDK
        // values of mixed types, so each is turned back into a number by parsing its toString.
        writer.name("sports");
        writer.beginArray();
        for (int i = 0; i < sports.size(); i++) {

            MySport sport = (MySport) sports.get(i);

            writer.beginObject();
            writer.name("sport").value(sport.sport_type);
            writer.name("start_time").value(sport.start_time);
            // Written as the truncated whole seconds from stop_time minus start_time, not the
            // stored total_elapsed_time value.
            writer.name("total_elapsed_time").value(sport.stop_time - sport.start_time);

            if (sport.summary.containsKey("total_distance"))
                writer.name("total_distance").value(Float.valueOf(sport.summary.get("total_distance").toString()));

            if (sport.summary.containsKey("total_calories"))
                writer.name("total_calories").value(Integer.valueOf(sport.summary.get("total_calories").toString()));

            if (sport.summary.containsKey("avg_speed"))
                writer.name("avg_speed").value(Double.valueOf(sport.summary.get("avg_speed").toString()));
            if (sport.summary.containsKey("max_speed"))
                writer.name("max_speed").value(Double.valueOf(sport.summary.get("max_speed").toString()));

            if (sport.summary.containsKey("avg_heart_rate"))
                writer.name("avg_heart_rate").value(Short.valueOf(sport.summary.get("avg_heart_rate").toString()));
            if (sport.summary.containsKey("max_heart_rate"))
                writer.name("max_heart_rate").value(Short.valueOf(sport.summary.get("max_heart_rate").toString()));

            // Chooses cadence keys by the same running rule used when the summary was built, so
            // the lookup finds the pair that was stored.
            String avg_rpm = "avg_cadence";
            String max_rpm = "max_cadence";

            // sport type 1 is running
            if (sport.sport_type == 1) {
                avg_rpm = "avg_running_cadence";
                max_rpm = "max_running_cadence";
            }
            if (sport.summary.containsKey(avg_rpm))
                writer.name(avg_rpm).value(Short.valueOf(sport.summary.get(avg_rpm).toString()));
            if (sport.summary.containsKey(max_rpm))
                writer.name(max_rpm).value(Short.valueOf(sport.summary.get(max_rpm).toString()));

            if (sport.summary.containsKey("avg_power"))
                writer.name("avg_power").value(Integer.valueOf(sport.summary.get("avg_power").toString()));
            if (sport.summary.containsKey("max_power"))
                writer.name("max_power").value(Integer.valueOf(sport.summary.get("max_power").toString()));

            if (sport.summary.containsKey("total_ascent"))
                writer.name("total_ascent").value(Integer.valueOf(sport.summary.get("total_ascent").toString()));
            if (sport.summary.containsKey("total_descent"))
                writer.name("total_descent").value(Integer.valueOf(sport.summary.get("total_descent").toString()));

            if (sport.summary.containsKey("max_temperature"))
                writer.name("max_temperature").value(Byte.valueOf(sport.summary.get("max_temperature").toString()));

            if (sport.summary.containsKey("total_moving_time"))
                writer.name("total_moving_time").value(Float.valueOf(sport.summary.get("total_moving_time").toString()));

            if (sport.summary.containsKey("max_altitude"))
                writer.name("max_altitude").value(Float.valueOf(sport.summary.get("max_altitude").toString()));
            if (sport.summary.containsKey("min_altitude"))
                writer.name("min_altitude").value(Float.valueOf(sport.summary.get("min_altitude").toString()));

            writer.endObject();
        }
        writer.endArray();

        writer.endObject();
        // Closing also flushes the buffered output, so the JSON is complete only after this call.
        writer.close();
    }

    /**
     * Rounds half up to position decimals by scaling, rounding and dividing back, e.g. 12.3456789
     * with 6 gives round(12345678.9) = 12345679, then 12.345679.
     */
    private static double roundOff(double a, int position) {
        double temp = (double) Math.pow(10.0, position);

        return (double) (Math.round(a * temp) / temp);
    }

    /**
     * One sample per distinct record timestamp; timestamp is raw FIT seconds, and each boxed field
     * stays null until a valid reading arrives.
     */
    private class MySampleData {

        public long timestamp = 0;

        /**
         * Latitude and longitude stay in decoded semicircles; saveAsJson converts them to degrees.
         */
        public Integer latitude = null;
        public Integer longitude = null;
        public Float altitude = null;

        public Short heartRate = null;
        public Short cadence = null;

        public Float distance = null;
        public Float speed = null;
        public Integer power = null;
        public Byte temperature = null;

        public MySampleData(long ts) {
            this.timestamp = ts;
        }
    }

    /**
     * start_time and stop_time are Unix seconds; summary is the same map built by the session or
     * lap handler.
     */
    private class MySport {

        public int sport_type = 0;
        public long start_time = 0;
        public long stop_time = 0;
        public Map<String, Object> summary = null;
    }

    /**
     * event is "pause" or "resume"; timestamp is in Unix seconds.
     */
    private class MyEvent {

        public String event = null;
        public long timestamp = 0;
    }
}
