/*
 * Converts a server JSON response holding shoes, bikes, a profile, units, account tracks and
 * device logos into in-memory objects, stores them through a database updater, and writes local
 * static data back out as JSON for upload. Every inner parser reads from the one JsonReader taken
 * from the HttpDataParser given to the constructor, so they must consume the stream in document
 * order. On download, parsing() walks the top-level keys, parsing_dataObj() gives each key under
 * "Data" to a fresh inner parser kept in a public field, and procStaticCB() passes the whole
 * instance to DBStaticDataShanghai.updateData. On upload, uploadPrepare() fills the same fields
 * from DataProvideOperator and PreferenceManagerEx, then uploadData() writes whichever of the
 * shoes, bikes, profile and units fields are non-null.
 */
package com.norrono.common.http;

import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;

import com.norrono.common.common.PreferenceManagerEx;
import com.norrono.common.dataprovider.DataProvideOperator;
import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.dataprovider.ICollectData;
import com.norrono.common.dataprovider.IUploadData;
import com.norrono.common.dataprovider.StaticDataShanghai;
import com.norrono.common.dataprovider.StaticDataShanghai.BikeData;
import com.norrono.common.dataprovider.StaticDataShanghai.HRZoneItem;
import com.norrono.common.dataprovider.StaticDataShanghai.HRZoneItemType;
import com.norrono.common.dataprovider.StaticDataShanghai.ProfileData;
import com.norrono.common.dataprovider.StaticDataShanghai.ShoesData;
import com.norrono.common.dataprovider.StaticDataShanghai.UnitsData;
import com.norrono.common.dbhelper.DBModifyManager;
import com.norrono.common.dbhelper.DBStaticDataShanghai;
import com.norrono.common.dbhelper.DBStaticDataShanghai.DBStaticDataType;
import com.norrono.common.http.HttpCmdDefinition.HttpMngStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Serves as both the response parser and the upload source for static account data. The six public
 * parser fields stay null until parsing_dataObj or uploadPrepare assigns them, and the database
 * updater reads whichever ones are set. Tracks and logos are only ever parsed, never written back.
 */
public class HttpDataParserShanghaiStatic implements IHttpCommandParser, IUploadData {

    /**
     * Parses one shoe JSON object from the shared reader into m_data and writes it back under the
     * same five keys. parsing() expects the reader to sit at BEGIN_OBJECT, as it does for each
     * element of the "Shoes" array.
     */
    public class HttpDPShStaticShoesInfoObj implements IHttpDataParser, IHttpDataUploadGenerator {
        /**
         * Filled either by parsing() or by uploadPrepare_shoes, and read by generateUploadData.
         */
        public StaticShoesInfoObj m_data = new StaticShoesInfoObj();

        @Override
        public HttpMngStatus parsing() throws IOException {
            // Nothing in this method changes the status, so it returns Successful. A value of the
            // wrong type surfaces as an exception from JsonReader, not as a status.
            HttpMngStatus aMngStatus = HttpMngStatus.HttpParserStatus_Successful;

            m_jsonReader.beginObject();
            while (m_jsonReader.hasNext()) {
                String aJTagName = m_jsonReader.nextName();
                // Keys are matched exactly and case-sensitively. A key that is absent leaves its
                // field at the Java default, so ID and Distance stay 0 and Name stays null.
                if (aJTagName.equals("ID")) {
                    m_data.ID = m_jsonReader.nextLong();
                } else if (aJTagName.equals("Name")) {
                    m_data.name = m_jsonReader.nextString();
                } else if (aJTagName.equals("Distance")) {
                    m_data.distance = m_jsonReader.nextDouble();
                } else if (aJTagName.equals("Retired")) {
                    // Retired travels as an integer in both directions, not as a JSON boolean.
                    m_data.retired = m_jsonReader.nextInt();
                } else if (aJTagName.equals("ModifyTime")) {
                    m_data.modifyTime = m_jsonReader.nextLong();
                } else {
                    // skipValue consumes the whole value of an unknown key, nested objects and
                    // arrays included, so the next nextName lands on the following key.
                    m_jsonReader.skipValue();
                }
            }
            // Closing the object here leaves the reader at the next array element or at END_ARRAY,
            // which the list parser's hasNext relies on.
            m_jsonReader.endObject();

            return aMngStatus;
        }

        @Override
        public EStatusType generateUploadData(Object obj, Object data) throws IOException {
            // The data argument is not read here. Because the object is written with no name, the
            // writer must be inside an array, which HttpDPShStaticShoesInfoList opens.
            JsonWriter aJsonWriter = (JsonWriter) obj;

            aJsonWriter.beginObject();
            aJsonWriter.name("ID").value(m_data.ID);
            aJsonWriter.name("Name").value(m_data.name);
            aJsonWriter.name("Distance").value(m_data.distance);
            aJsonWriter.name("Retired").value(m_data.retired);
            aJsonWriter.name("ModifyTime").value(m_data.modifyTime);
            aJsonWriter.endObject();

            return EStatusType.Success;
        }
    }

    /**
     * Parses the "Shoes" array into one element parser per entry and writes the list back as a
     * named array.
     */
    public class HttpDPShStaticShoesInfoList implements IHttpDataParser, IHttpDataUploadGenerator {
        public ArrayList<HttpDPShStaticShoesInfoObj> m_dataList = new ArrayList<HttpDPShStaticShoesInfoObj>();

        @Override
        public HttpMngStatus parsing() throws IOException {
            HttpMngStatus aMngStatus = HttpMngStatus.HttpParserStatus_Successful;

            m_jsonReader.beginArray();
            while (m_jsonReader.hasNext()) {
                // Each element gets its own parser, so every shoe keeps its own
                // StaticShoesInfoObj.
                HttpDPShStaticShoesInfoObj aData = new HttpDPShStaticShoesInfoObj();
                aMngStatus = aData.parsing();
                // When an element reports a non-successful status, the loop stops and that status
                // is returned, and the element is not added to the list.
                if (aMngStatus != HttpMngStatus.HttpParserStatus_Successful) {
                    break;
                }
                m_dataList.add(aData);
            }
            // An empty array leaves m_dataList empty and returns Successful.
            m_jsonReader.endArray();

            return aMngStatus;
        }

        @Override
        public EStatusType generateUploadData(Object obj, Object data) throws IOException {
            JsonWriter aJsonWriter = (JsonWriter) obj;

            // The key name is written before the array, so the caller must already have an object
            // open, the "Data" object in uploadData. An empty list still produces "Shoes":[].
            aJsonWriter.name("Shoes");
            aJsonWriter.beginArray();
            for (HttpDPShStaticShoesInfoObj dataInfoObj : m_dataList) {
                dataInfoObj.generateUploadData(obj, data);
            }
            aJsonWriter.endArray();

            return EStatusType.Success;
        }
    }

    /**
     * Parses and writes one bike entry with the same five keys and the same rules as the shoe
     * entry.
     */
    public class HttpDPShStaticBikeInfoObj implements IHttpDataParser, IHttpDataUploadGenerator {
        public StaticBikeInfoObj m_data = new StaticBikeInfoObj();

        @Override
        public HttpMngStatus parsing() throws IOException {
            HttpMngStatus aMngStatus = HttpMngStatus.HttpParserStatus_Successful;

            m_jsonReader.beginObject();
            while (m_jsonReader.hasNext()) {
                String aJTagName = m_jsonReader.nextName();
                if (aJTagName.equals("ID")) {
                    // Missing keys keep their defaults, and unknown keys are skipped exactly as in
                    // the shoe parser.
                    m_data.ID = m_jsonReader.nextLong();
                } else if (aJTagName.equals("Name")) {
                    m_data.name = m_jsonReader.nextString();
                } else if (aJTagName.equals("Distance")) {
                    m_data.distance = m_jsonReader.nextDouble();
                } else if (aJTagName.equals("Retired")) {
                    m_data.retired = m_jsonReader.nextInt();
                } else if (aJTagName.equals("ModifyTime")) {
                    m_data.modifyTime = m_jsonReader.nextLong();
                } else {
                    m_jsonReader.skipValue();
                }
            }
            m_jsonReader.endObject();

            return aMngStatus;
        }

        @Override
        public EStatusType generateUploadData(Object obj, Object data) throws IOException {
            JsonWriter aJsonWriter = (JsonWriter) obj;

            aJsonWriter.beginObject();
            aJsonWriter.name("ID").value(m_data.ID);
            aJsonWriter.name("Name").value(m_data.name);
            aJsonWriter.name("Distance").value(m_data.distance);
            aJsonWriter.name("Retired").value(m_data.retired);
            aJsonWriter.name("ModifyTime").value(m_data.modifyTime);
            aJsonWriter.endObject();

            return EStatusType.Success;
        }
    }

    /**
     * Parses the "Bikes" array entry by entry and writes it back as a named array inside the open
     * "Data" object.
     */
    public class HttpDPShStaticBikeInfoList implements IHttpDataParser, IHttpDataUploadGenerator {
        public ArrayList<HttpDPShStaticBikeInfoObj> m_dataList = new ArrayList<HttpDPShStaticBikeInfoObj>();

        @Override
        public HttpMngStatus parsing() throws IOException {
            HttpMngStatus aMngStatus = HttpMngStatus.HttpParserStatus_Successful;

            m_jsonReader.beginArray();
            while (m_jsonReader.hasNext()) {
                HttpDPShStaticBikeInfoObj aData = new HttpDPShStaticBikeInfoObj();
                aMngStatus = aData.parsing();
                // A non-successful element status stops the loop and is returned, and that element
                // is not added.
                if (aMngStatus != HttpMngStatus.HttpParserStatus_Successful) {
                    break;
                }
                m_dataList.add(aData);
            }
            m_jsonReader.endArray();

            return aMngStatus;
        }

        @Override
        public EStatusType generateUploadData(Object obj, Object data) throws IOException {
            JsonWriter aJsonWriter = (JsonWriter) obj;

            // If no bikes were prepared, this still writes "Bikes":[] whenever this list object
            // exists.
            aJsonWriter.name("Bikes");
            aJsonWriter.beginArray();
            for (HttpDPShStaticBikeInfoObj dataInfoObj : m_dataList) {
                dataInfoObj.generateUploadData(obj, data);
            }
            aJsonWriter.endArray();

            return EStatusType.Success;
        }

    }

    /**
     * Parses the "Profile" object, including its nested "HRZone" object of per-zone bounds, into a
     * ProfileData, and writes it back.
     */
    public class HttpDPShStaticProfile implements IHttpDataParser, IHttpDataUploadGenerator {
        public ProfileData m_data = new ProfileData();

        /**
         * Maps each zone enum to its JSON key, so HRZONE_Z3 becomes "HRZone3". Any other value,
         * HRZONE_Non included, falls through to "Error", and that text would be written as the
         * key.
         */
        String getHRZoneItemJTAG(HRZoneItemType aInput) {
            String JTAGStr = "Error";
            if (HRZoneItemType.HRZONE_Z1 == aInput) {
                JTAGStr = "HRZone1";
            } else if (HRZoneItemType.HRZONE_Z2 == aInput) {
                JTAGStr = "HRZone2";
            } else if (HRZoneItemType.HRZONE_Z3 == aInput) {
                JTAGStr = "HRZone3";
            } else if (HRZoneItemType.HRZONE_Z4 == aInput) {
                JTAGStr = "HRZone4";
            } else if (HRZoneItemType.HRZONE_Z5 == aInput) {
                JTAGStr = "HRZone5";
            } else if (HRZoneItemType.HRZONE_Z6 == aInput) {
                JTAGStr = "HRZone6";
            } else if (HRZoneItemType.HRZONE_Z7 == aInput) {
                JTAGStr = "HRZone7";
            }
            return JTAGStr;
        }

        /**
         * Does the reverse mapping from a key to a zone. Matching is exact, so "HRZone3" gives
         * HRZONE_Z3 while "hrzone3" or "HRZone8" gives HRZONE_Non, which parserHRZone treats as a
         * signal to skip.
         */
        HRZoneItemType getHRZoneItem(String aInput) {
            HRZoneItemType aHRZoneItem = HRZoneItemType.HRZONE_Non;
            if (aInput.equals("HRZone1")) {
                aHRZoneItem = HRZoneItemType.HRZONE_Z1;
            } else if (aInput.equals("HRZone2")) {
                aHRZoneItem = HRZoneItemType.HRZONE_Z2;
            } else if (aInput.equals("HRZone3")) {
                aHRZoneItem = HRZoneItemType.HRZONE_Z3;
            } else if (aInput.equals("HRZone4")) {
                aHRZoneItem = HRZoneItemType.HRZONE_Z4;
            } else if (aInput.equals("HRZone5")) {
                aHRZoneItem = HRZoneItemType.HRZONE_Z5;
            } else if (aInput.equals("HRZone6")) {
                aHRZoneItem = HRZoneItemType.HRZONE_Z6;
            } else if (aInput.equals("HRZone7")) {
                aHRZoneItem = HRZoneItemType.HRZONE_Z7;
            }
            return aHRZoneItem;
        }

        void parserHRZoneData(HRZoneItemType aItem) throws IOException {
            // A new item for each zone object, so bounds are never shared between zones. Any bound
            // missing from the JSON stays at HRZoneItem's initial value.
            HRZoneItem aHRZoneItem = new HRZoneItem();
            m_jsonReader.beginObject();
            while (m_jsonReader.hasNext()) {
                String aJTagName = m_jsonReader.nextName();
                if (aJTagName.equals("HRZoneH")) {
                    // HRZoneH feeds the upper bound and HRZoneL the lower one, and no ordering
                    // between the two is checked.
                    aHRZoneItem.high = m_jsonReader.nextInt();
                } else if (aJTagName.equals("HRZoneL")) {
                    aHRZoneItem.low = m_jsonReader.nextInt();
                } else {
                    m_jsonReader.skipValue();
                }
            }
            m_jsonReader.endObject();

            // put replaces any earlier entry, so if the same zone key appears twice, the last
            // object wins.
            m_data.HRZoneData.put(aItem, aHRZoneItem);
        }

        void parserHRZone() throws IOException {
            HRZoneItemType targetHRZItem;

            // The HRZone value must be an object keyed by zone name. A non-object value makes
            // beginObject throw, because this path never calls skipValue.
            m_jsonReader.beginObject();
            while (m_jsonReader.hasNext()) {
                String aJTagName = m_jsonReader.nextName();
                // Unrecognised zone keys are skipped whole, which keeps the reader aligned for the
                // next key.
                targetHRZItem = getHRZoneItem(aJTagName);
                if (targetHRZItem == HRZoneItemType.HRZONE_Non) {
                    m_jsonReader.skipValue();
                } else {
                    parserHRZoneData(targetHRZItem);
                }
            }
            m_jsonReader.endObject();
        }

        @Override
        public HttpMngStatus parsing() throws IOException {
            HttpMngStatus aMngStatus = HttpMngStatus.HttpParserStatus_Successful;

            m_jsonReader.beginObject();
            while (m_jsonReader.hasNext()) {
                String aJTagName = m_jsonReader.nextName();
                if (aJTagName.equals("Name")) {
                    m_data.name = m_jsonReader.nextString();
                } else if (aJTagName.equals("Height")) {
                    // Height, weight and both I-suffixed values arrive as JSON numbers and are
                    // narrowed from double to float.
                    m_data.height = (float) m_jsonReader.nextDouble();
                } else if (aJTagName.equals("Weight")) {
                    m_data.weight = (float) m_jsonReader.nextDouble();
                } else if (aJTagName.equals("HeightI")) {
                    m_data.heightI = (float) m_jsonReader.nextDouble();
                } else if (aJTagName.equals("WeightI")) {
                    m_data.weightI = (float) m_jsonReader.nextDouble();
                } else if (aJTagName.equals("MHR")) {
                    m_data.maxHR = m_jsonReader.nextInt();
                } else if (aJTagName.equals("Gender")) {
                    m_data.gender = m_jsonReader.nextInt();
                } else if (aJTagName.equals("Birthday")) {
                    // The birthday travels as a number and is turned into the stored form by
                    // HttpCommUtility.HttpUlConvertJSonDate. On upload it is written back with
                    // getTime().
                    long aJsonDate = m_jsonReader.nextLong();
                    m_data.birthday = HttpCommUtility.HttpUlConvertJSonDate(aJsonDate);
                } else if (aJTagName.equals("ModifyTime")) {
                    m_data.modifyTime = m_jsonReader.nextLong();
                } else if (aJTagName.equals("HRZone")) {
                    // The nested zone object is parsed into m_data.HRZoneData as a side effect,
                    // and no status is returned from it.
                    parserHRZone();
                } else {
                    m_jsonReader.skipValue();
                }
            }
            m_jsonReader.endObject();

            return aMngStatus;
        }

        @Override
        public EStatusType generateUploadData(Object obj, Object data) throws IOException {
            JsonWriter aJsonWriter = (JsonWriter) obj;

            aJsonWriter.name("Profile");
            aJsonWriter.beginObject();
            aJsonWriter.name("Name").value(m_data.name);
            aJsonWriter.name("Height").value(m_data.height);
            aJsonWriter.name("Weight").value(m_data.weight);
            aJsonWriter.name("HeightI").value(m_data.heightI);
            aJsonWriter.name("WeightI").value(m_data.weightI);
            aJsonWriter.name("Birthday").value(m_data.birthday.getTime());
            aJsonWriter.name("Gender").value(m_data.gender);
            aJsonWriter.name("ModifyTime").value(m_data.modifyTime);
            aJsonWriter.name("MHR").value(m_data.maxHR);
            // The zones go out in the key-set iteration order of HRZoneData, which depends on that
            // map's type.
            Set<HRZoneItemType> aSet = m_data.HRZoneData.keySet();
            int aItemCount = aSet.size();
            // With an empty zone map the "HRZone" key is left out entirely rather than written as
            // an empty object.
            if (aItemCount > 0) {
                aJsonWriter.name("HRZone");
                aJsonWriter.beginObject();
                for (HRZoneItemType aKey : aSet) {
                    aJsonWriter.name(getHRZoneItemJTAG(aKey));
                    aJsonWriter.beginObject();
                    // The zone is looked up again for each bound, so each key in the set must
                    // still map to a non-null item.
                    aJsonWriter.name("HRZoneH").value(m_data.HRZoneData.get(aKey).high);
                    aJsonWriter.name("HRZoneL").value(m_data.HRZoneData.get(aKey).low);
                    aJsonWriter.endObject();
                }
                aJsonWriter.endObject();
            }
            aJsonWriter.endObject();

            return EStatusType.Success;
        }
    }

    /**
     * Parses and writes the "Units" object, which holds a unit code and its modify time.
     */
    public class HttpDPShStaticUnits implements IHttpDataParser, IHttpDataUploadGenerator {
        public UnitsData m_data = new UnitsData();

        @Override
        public HttpMngStatus parsing() throws IOException {
            HttpMngStatus aMngStatus = HttpMngStatus.HttpParserStatus_Successful;

            m_jsonReader.beginObject();
            while (m_jsonReader.hasNext()) {
                String aJTagName = m_jsonReader.nextName();
                if (aJTagName.equals("Unit")) {
                    // The unit is kept as a raw integer code with no range check.
                    m_data.unit = m_jsonReader.nextInt();
                } else if ( aJTagName.equals("ModifyTime") ){
                    m_data.modifyTime = m_jsonReader.nextLong();
                } else {
                    m_jsonReader.skipValue();
                }
            }
            m_jsonReader.endObject();

            return aMngStatus;
        }

        @Override
        public EStatusType generateUploadData(Object obj, Object data) throws IOException {
            JsonWriter aJsonWriter = (JsonWriter) obj;

            // Writes a named object, so this is called only inside the "Data" object that
            // uploadData opens.
            aJsonWriter.name("Units");
            aJsonWriter.beginObject();
            aJsonWriter.name("Unit").value(m_data.unit);
            aJsonWriter.name("ModifyTime").value(m_data.modifyTime);
            aJsonWriter.endObject();

            return EStatusType.Success;
        }
    }

    /**
     * Collects the track IDs and file names under RunObj, BikeObj and MultiObj into separate
     * parallel lists. This class has no upload side.
     */
    public class HttpDPShStaticAccountTracks implements IHttpDataParser {
        /**
         * Index i of a track list pairs with index i of its mapping list only when every entry
         * carries both "ID" and "Filename".
         */
        public List<Long> m_runTracks = new ArrayList<Long>();
        public List<Long> m_bikeTracks = new ArrayList<Long>();
        public List<Long> m_multiTracks = new ArrayList<Long>();

        public List<String> m_runTracksMapping = new ArrayList<String>();
        public List<String> m_bikeTracksMapping = new ArrayList<String>();
        public List<String> m_multiTracksMapping = new ArrayList<String>();

        /**
         * Reads an array of {ID, Filename} objects and appends each value to the list it is given.
         */
        void parserTracks(int type, List<Long> tracks, List<String> tracksMapping)
                throws IOException {
            m_jsonReader.beginArray();
            while (m_jsonReader.hasNext()) {
                m_jsonReader.beginObject();
                while (m_jsonReader.hasNext()) {
                    String aJTagName = m_jsonReader.nextName();
                    if (aJTagName.equals("ID")) {
                        // Each ID is appended as soon as it is read, so an entry without an ID
                        // adds nothing to the tracks list.
                        long trackID = m_jsonReader.nextLong();
                        tracks.add(trackID);
                    } else if (aJTagName.equals("Filename")) {
                        String trackIDMapping = m_jsonReader.nextString();
                        tracksMapping.add(trackIDMapping);
                    } else {
                        m_jsonReader.skipValue();
                    }
                }
                m_jsonReader.endObject();
            }
            m_jsonReader.endArray();
        }

        @Override
        public HttpMngStatus parsing() throws IOException {
            HttpMngStatus aMngStatus = HttpMngStatus.HttpParserStatus_Successful;

            m_jsonReader.beginObject();
            while (m_jsonReader.hasNext()) {
                String aJTagName = m_jsonReader.nextName();
                // A repeated category key appends to the same lists rather than replacing them.
                if (aJTagName.equals("RunObj")) {
                    parserTracks(0, m_runTracks, m_runTracksMapping);
                } else if (aJTagName.equals("BikeObj")) {
                    parserTracks(1, m_bikeTracks, m_bikeTracksMapping);
                } else if (aJTagName.equals("MultiObj")) {
                    parserTracks(9, m_multiTracks, m_multiTracksMapping);
                } else {
                    m_jsonReader.skipValue();
                }
            }
            m_jsonReader.endObject();

            return aMngStatus;

        }
    }


    /**
     * Plain holder for one parsed logo entry. Both fields stay null when their keys are absent.
     */
    public class DeviceLogo {
        public String deviceName;
        public String logoUrl;
    }

    /**
     * Parses a "Logos" array into DeviceLogo entries and keeps only the complete ones.
     */
    public class HttpDPShStaticLogos implements IHttpDataParser {
        public List<DeviceLogo> m_logoList = new ArrayList<DeviceLogo>();

        void parserLogos(DeviceLogo aDeviceLogo) throws IOException {
            // Reads one logo object into the holder it is given. Keys other than Name and LogoUrl
            // are skipped.
            m_jsonReader.beginObject();
            while (m_jsonReader.hasNext()) {
                String aJTagName = m_jsonReader.nextName();
                if (aJTagName.equals("Name")) {
                    aDeviceLogo.deviceName = m_jsonReader.nextString();
                } else if (aJTagName.equals("LogoUrl")) {
                    aDeviceLogo.logoUrl = m_jsonReader.nextString();
                } else {
                    m_jsonReader.skipValue();
                }
            }
            m_jsonReader.endObject();
        }

        @Override
        public HttpMngStatus parsing() throws IOException {
            HttpMngStatus aMngStatus = HttpMngStatus.HttpParserStatus_Successful;

            m_jsonReader.beginArray();
            while (m_jsonReader.hasNext()) {
                // A fresh holder for each array element, so a rejected entry never leaks values
                // into the next one.
                DeviceLogo aDeviceLogo = new DeviceLogo();
                parserLogos(aDeviceLogo);

                // Keep only entries that carry both a name and a logo URL
                if (aDeviceLogo.deviceName != null && !aDeviceLogo.deviceName.isEmpty()
                        && aDeviceLogo.logoUrl != null && !aDeviceLogo.logoUrl.isEmpty()) {
                    m_logoList.add(aDeviceLogo);
                }
            }
            m_jsonReader.endArray();

            // Dropped entries do not change the status. An array with no complete entries returns
            // Successful with an empty list.
            return aMngStatus;

        }
    }

    /**
     * Field holder for one bike. The same five values are copied from BikeData in
     * uploadPrepare_bikes.
     */
    public class StaticBikeInfoObj {
        public long ID;
        public double distance;
        public long modifyTime;
        public String name;
        public int retired;
    }

    /**
     * Field holder for one shoe, filled the same way from ShoesData in uploadPrepare_shoes.
     */
    public class StaticShoesInfoObj {
        public long ID;
        public double distance;
        public long modifyTime;
        public String name;
        public int retired;
    }

    /**
     * Set to this only by the one-argument constructor, and passed to the database updater in
     * procStaticCB.
     */
    HttpDataParserShanghaiStatic m_instance = null;
    /**
     * Each of these stays null until parsing_dataObj meets its key or uploadPrepare fills it.
     * uploadData writes only the non-null ones.
     */
    public HttpDPShStaticShoesInfoList m_shoesInfoList = null;
    public HttpDPShStaticBikeInfoList m_bikeInfoList = null;
    public HttpDPShStaticProfile m_profile = null;
    public HttpDPShStaticUnits m_units = null;
    public HttpDPShStaticLogos m_logos = null;
    public HttpDPShStaticAccountTracks m_accountTracks = null;

    HttpDataParser m_httpDataParser;
    /**
     * The same reader the owning HttpDataParser uses. Every inner parser reads through it, so they
     * must run one after another in document order.
     */
    JsonReader m_jsonReader;

    /**
     * Leaves the reader, the owning parser and m_instance null, so parsing or the database step
     * needs an instance built with the other constructor. The upload path alone does not use them.
     */
    public HttpDataParserShanghaiStatic() {
    }

    public HttpDataParserShanghaiStatic(HttpDataParser httpDataParser) {
        m_httpDataParser = httpDataParser;
        // Stores the reference the owning parser holds at this moment. A reader that parser
        // assigns later is not seen here.
        m_jsonReader = m_httpDataParser.m_jsonReader;
        m_instance = this;
    }

    /**
     * Runs the database step for a finished download. It clears all static modify records first,
     * then stores this instance through DBStaticDataShanghai, and reports DBFail when that update
     * does not return Success.
     */
    public HttpMngStatus procStaticCB(HttpDataParserShanghaiStatic aResult) {
        HttpMngStatus aMngStatus = HttpMngStatus.HttpParserStatus_Successful;

        //Clear db modify record before update.
        DBModifyManager.clearAllStaticModifyRecord();

        ICollectData dataDBUpdater = new DBStaticDataShanghai();
        // The command object comes from the owning parser, and the updater receives m_instance,
        // which is this object.
        EStatusType aDbRet = dataDBUpdater.updateData(m_httpDataParser.m_parserCmdObj, m_instance);
        if (aDbRet != EStatusType.Success) {
            aMngStatus = HttpMngStatus.HttpParserStatus_DBFail;
        }

        return aMngStatus;
    }

    /**
     * Reads the value of the "Data" key. Each known section gets a new parser stored in its field,
     * so a repeated section key replaces the earlier result.
     */
    public HttpMngStatus parsing_dataObj() throws IOException {
        HttpMngStatus aStatus = HttpMngStatus.HttpParserStatus_Successful;
        // Peeking first lets a null, array or scalar "Data" value be skipped without error, and in
        // that case Successful is returned.
        JsonToken token = m_jsonReader.peek();
        if (token == JsonToken.BEGIN_OBJECT) {
            m_jsonReader.beginObject();
            while (m_jsonReader.hasNext()) {
                String aJTagName = m_jsonReader.nextName();
                if (aJTagName.equals("Shoes")) {
                    m_shoesInfoList = new HttpDPShStaticShoesInfoList();
                    // The section's own status is not kept, so only the "Result" key can change
                    // this method's status.
                    m_shoesInfoList.parsing();
                } else if (aJTagName.equals("Bikes")) {
                    m_bikeInfoList = new HttpDPShStaticBikeInfoList();
                    m_bikeInfoList.parsing();
                } else if (aJTagName.equals("Profile")) {
                    m_profile = new HttpDPShStaticProfile();
                    m_profile.parsing();
                } else if (aJTagName.equals("Units")) {
                    m_units = new HttpDPShStaticUnits();
                    m_units.parsing();
                } else if (aJTagName.equals("Tracks")) {
                    m_accountTracks = new HttpDPShStaticAccountTracks();
                    m_accountTracks.parsing();
                } else if (aJTagName.equals("Logos")) {
                    m_logos = new HttpDPShStaticLogos();
                    m_logos.parsing();
                } else if (aJTagName.equals("Result")) {
                    // A Result of 0 maps to UploadFail and any other value maps to Successful. The
                    // remaining keys in this object are still read.
                    int result = m_jsonReader.nextInt();
                    aStatus = result == 0 ? HttpMngStatus.HttpParserStatus_UploadFail : HttpMngStatus.HttpParserStatus_Successful;
                } else {
                    m_jsonReader.skipValue();
                }
            }
            m_jsonReader.endObject();
        } else {
            // Consumes a non-object "Data" value whole, so the caller's loop stays aligned.
            m_jsonReader.skipValue();
        }

        return aStatus;
    }

    @Override
    public HttpMngStatus parsing() throws IOException {
        HttpMngStatus aMngStatus = HttpMngStatus.HttpParserStatus_Successful;
        boolean bNeedDBProc = false;

        // The caller has already entered the top-level object, so this loop starts at nextName
        // without a beginObject. If at least one key remains, the DB update runs unless "Data"
        // reports a failure, even when none of the keys is "Data". If the object is empty,
        // nothing is written and Successful is
        // returned.
        while (m_jsonReader.hasNext()) {
            // Any key at all, "Data" or not, marks the response as needing the database step.
            bNeedDBProc = true;
            String aJTagName = m_jsonReader.nextName();
            if (aJTagName.equals("Data")) {
                HttpMngStatus aDataStatus = parsing_dataObj();
                // Only failures are recorded. With two "Data" keys where the first has Result 0
                // and the second has Result 1, the status stays UploadFail.
                if (aDataStatus != HttpMngStatus.HttpParserStatus_Successful) {
                    aMngStatus = aDataStatus;
                }
            } else {
                m_jsonReader.skipValue();
            }
        }

        // The database step is skipped when the object was empty or any "Data" reported a failure.
        // With Result 0, no records are cleared or stored.
        if (bNeedDBProc != false && aMngStatus == HttpMngStatus.HttpParserStatus_Successful) {
            aMngStatus = procStaticCB(m_instance);
        }

        return aMngStatus;
    }

    /**
     * Copies each ShoesData into a new element and appends it, so the target's existing entries
     * are kept. It returns Successful in every case.
     */
    private HttpMngStatus uploadPrepare_shoes(HttpDPShStaticShoesInfoList targetInfoList, List<ShoesData> sourceListData) {
        for (StaticDataShanghai.ShoesData sourceData : sourceListData) {
            HttpDPShStaticShoesInfoObj targetInfoObj = new HttpDPShStaticShoesInfoObj();
            // The source id field feeds the ID field. The other four values are copied across
            // unchanged.
            targetInfoObj.m_data.ID = sourceData.id;
            targetInfoObj.m_data.name = sourceData.name;
            targetInfoObj.m_data.distance = sourceData.distance;
            targetInfoObj.m_data.retired = sourceData.retired;
            targetInfoObj.m_data.modifyTime = sourceData.modifyTime;
            targetInfoList.m_dataList.add(targetInfoObj);
        }

        return HttpMngStatus.HttpParserStatus_Successful;
    }

    /**
     * Does the same copy for bikes, appending one element per BikeData and returning Successful.
     */
    private HttpMngStatus uploadPrepare_bikes(HttpDPShStaticBikeInfoList targetInfoList, List<BikeData> sourceListData) {
        for (StaticDataShanghai.BikeData sourceData : sourceListData) {
            HttpDPShStaticBikeInfoObj targetInfoObj = new HttpDPShStaticBikeInfoObj();
            targetInfoObj.m_data.ID = sourceData.id;
            targetInfoObj.m_data.name = sourceData.name;
            targetInfoObj.m_data.distance = sourceData.distance;
            targetInfoObj.m_data.retired = sourceData.retired;
            targetInfoObj.m_data.modifyTime = sourceData.modifyTime;
            targetInfoList.m_dataList.add(targetInfoObj);
        }

        return HttpMngStatus.HttpParserStatus_Successful;
    }

    /**
     * Builds the upload content for each static type listed in dataObj.m_acts. A type is included
     * only when its matching isNeedUploadStatic check passes, types outside these four cases are
     * ignored, and the method returns Successful in every case.
     */
    public HttpMngStatus uploadPrepare(DBStaticDataShanghai dataObj) throws IOException {

        StaticDataShanghai aGetData;
        //Generate upload data
        for (DBStaticDataType aStaticType : dataObj.m_acts) {
            switch (aStaticType) {
                case DBStaticDataType_Shoes: {
                    if (dataObj.isNeedUploadStatic_shoes()) {
                        aGetData = new StaticDataShanghai();
                        // If getStatic does not return Success, m_shoesInfoList keeps whatever it
                        // held before, null or an earlier list, and the shoes section comes from
                        // that.
                        EStatusType aRet = DataProvideOperator.getStatic(DataProvideOperator.DPStaticRequestType.DPSR_ShoesList, aGetData, false);
                        if (aRet == EStatusType.Success) {
                            m_shoesInfoList = new HttpDPShStaticShoesInfoList();
                            uploadPrepare_shoes(m_shoesInfoList, aGetData.m_shoesDataList);
                        }
                    }
                }
                break;
                case DBStaticDataType_Bikes: {
                    if (dataObj.isNeedUploadStatic_bikes()) {
                        aGetData = new StaticDataShanghai();
                        EStatusType aRet = DataProvideOperator.getStatic(DataProvideOperator.DPStaticRequestType.DPSR_BikesList, aGetData, false);
                        if (aRet == EStatusType.Success) {
                            // A fresh list each time, so a bike type listed twice in m_acts
                            // replaces the earlier list rather than adding to it.
                            m_bikeInfoList = new HttpDPShStaticBikeInfoList();
                            uploadPrepare_bikes(m_bikeInfoList, aGetData.m_bikeDataList);
                        }
                    }
                }
                break;
                case DBStaticDataType_Profile: {
                    if (dataObj.isNeedUploadStatic_profile()) {
                        m_profile = new HttpDPShStaticProfile();
                        // PreferenceManagerEx.getProfile receives a one-element array with a
                        // ProfileData already in its slot. Whatever the slot holds afterwards
                        // becomes the profile to upload.
                        ProfileData[] aProfileData = new ProfileData[1];
                        aProfileData[0] = new ProfileData();
                        PreferenceManagerEx.getProfile(aProfileData);
                        m_profile.m_data = aProfileData[0];
                    }
                }
                break;
                case DBStaticDataType_Units: {
                    if (dataObj.isNeedUploadStatic_units()) {
                        m_units = new HttpDPShStaticUnits();
                        // Uses the same one-element array pattern for units, so m_data ends up as
                        // whatever object PreferenceManagerEx.getUnits leaves in the slot.
                        UnitsData[] aUnitsData = new UnitsData[1];
                        aUnitsData[0] = new UnitsData();
                        PreferenceManagerEx.getUnits(aUnitsData);
                        m_units.m_data = aUnitsData[0];
                    }
                }
                break;
            }
        }

        return HttpMngStatus.HttpParserStatus_Successful;
    }

    @Override
    public EStatusType uploadData(Object obj, Object data) {
        JsonWriter aJsonWriter = (JsonWriter) obj;
        try {
            aJsonWriter.name("Data");
            aJsonWriter.beginObject();
            if (m_shoesInfoList != null) {
                m_shoesInfoList.generateUploadData(obj, data);
            }
            if (m_bikeInfoList != null) {
                m_bikeInfoList.generateUploadData(obj, data);
            }
            if (m_profile != null) {
                m_profile.generateUploadData(obj, data);
            }
            if (m_units != null) {
                m_units.generateUploadData(obj, data);
            }
            aJsonWriter.endObject();
        } catch (IOException e) {
            // Success is returned even after an IOException, so a failed write shows up only in
            // the printed stack trace.
            e.printStackTrace();
        }
        return EStatusType.Success;
    }

    @Override
    public HttpMngStatus cmdParamParsing() throws IOException {
        return HttpMngStatus.HttpParserStatus_NoFunction;
    }


}
