/*
 * Abstract recursive-descent reader for statistic data nested as Years, then Months or Weeks, then
 * Days, working on the JsonReader taken from the parent HttpDataParser. List classes walk a JSON
 * array and create one element parser per entry. Element parsers read their number tag, hand the
 * Info value to a parser from the abstract create*Info factory, and descend into child lists. The
 * element being read is stored in the outer m_Statistic* fields, and after each element object
 * closes the matching proc*CB hook runs with this instance, so a hook sees the current element
 * together with the Info parser just filled. A non-Successful hook result stops the enclosing
 * array.
 */
package com.norrono.common.http;

import android.util.JsonReader;

import com.norrono.common.http.HttpCmdDefinition.HttpMngStatus;

import java.io.IOException;

public abstract class HttpDataParserBase implements IHttpCommandParser {

    /**
     * Set to this in the constructor and passed to every proc*CB hook.
     */
    HttpDataParserBase  m_instance                     = null;
    /**
     * These fields hold the most recently started element of each level and are replaced for every
     * array entry, so after parsing they refer to the last element read.
     */
    public HttpDPShStatisticYear   m_StatisticYear = null;
    HttpDPShStatisticMonths  m_StatisticMonths = null;
    public HttpDPShStatisticMonth  m_StatisticMonth = null;
    HttpDPShStatisticWeeks   m_StatisticWeeks = null;
    public HttpDPShStatisticWeek   m_StatisticWeek = null;
    HttpDPShStatisticDays    m_StatisticDays = null;
    public HttpDPShStatisticDay    m_StatisticDay = null;

    /**
     * Each is set by its factory every time the matching Info tag is read; a null result makes
     * that Info value be skipped.
     */
    public IHttpDataParser  m_StatisticMonthInfo     = null;
    public IHttpDataParser  m_StatisticYearInfo      = null;
    public IHttpDataParser  m_StatisticDayInfo       = null;
    public IHttpDataParser  m_StatisticWeekInfo      = null;

    /**
     * Copied once from the parent at construction, so the parent's reader must already exist. All
     * inner classes share it, so every read moves one common cursor.
     */
    JsonReader m_jsonReader;
    HttpDataParser m_httpDataParser;

    public HttpDataParserBase(HttpDataParser parentParser) {

        m_httpDataParser    = parentParser;
        m_jsonReader        = m_httpDataParser.m_jsonReader;

        //keep a reference to this instance for the callbacks
        m_instance = this;
    }

    /**
     * Each factory is called once per Info tag and must return either null, so the value is
     * skipped, or a parser that consumes exactly that value from the shared reader.
     */
    public abstract IHttpDataParser createStatisticYearInfo();  //create Model dependent data structure
    public abstract IHttpDataParser createStatisticMonthInfo(); //create Model dependent data structure
    public abstract IHttpDataParser createStatisticDayInfo();   //create Model dependent data structure
    public abstract IHttpDataParser createStatisticWeekInfo();  //create Model dependent data structure

    /**
     * Reads an array of Year objects. On the first non-Successful element it stops, skips the
     * remaining entries and still closes the array. Example: five years with the second hook
     * failing parses two, skips three and returns the failing status.
     */
    public class HttpDPShStatisticYears implements IHttpDataParser {

        @Override
        public  HttpMngStatus parsing() throws IOException {

            HttpMngStatus LRet = HttpMngStatus.HttpParserStatus_Successful;

            m_jsonReader.beginArray();
            while( m_jsonReader.hasNext() ) {

                m_StatisticYear = new HttpDPShStatisticYear();
                LRet = m_StatisticYear.parsing();

                if( LRet == HttpMngStatus.HttpParserStatus_Successful ) {
                    //keep on parsing
                } else {
                    //error occurs
                    break;
                }
            }
            // After a break, the leftover entries must be skipped so that endArray finds the
            // closing bracket.
            while( m_jsonReader.hasNext() ) { m_jsonReader.skipValue(); }
            m_jsonReader.endArray();

            return LRet;
        }
    }

    /**
     * Reads one Year object; tags may come in any order. Child hooks see m_year only if 'Year'
     * came before 'Months' or 'Weeks', otherwise it is still 0 in this new instance.
     */
    public class HttpDPShStatisticYear implements IHttpDataParser {

        public int      m_year = 0;

        @Override
        public  HttpMngStatus parsing() throws IOException {

            HttpMngStatus LRet = HttpMngStatus.HttpParserStatus_Successful;

            m_jsonReader.beginObject();
            while (m_jsonReader.hasNext()) {
                String LTaName = m_jsonReader.nextName();
                if( LTaName.equals("Year") ) {
                    m_year = m_jsonReader.nextInt();
                } else if( LTaName.equals("YearInfo") ) {

                    m_StatisticYearInfo = createStatisticYearInfo();
                    if( m_StatisticYearInfo == null) {
                        m_jsonReader.skipValue();
                    } else {
                        // The Info parser's status is not kept; only the hook below decides this
                        // element's result.
                        m_StatisticYearInfo.parsing();
                    }
                } else if( LTaName.equals("Months") ) {

                    m_StatisticMonths = new HttpDPShStatisticMonths();
                    if( m_StatisticMonths == null ) {
                        m_jsonReader.skipValue();
                    } else {
                        // Child lists run their own hooks now, so month and week hooks fire before
                        // this year's hook.
                        m_StatisticMonths.parsing();
                    }
                } else if( LTaName.equals("Weeks") ) {
                    m_StatisticWeeks = new HttpDPShStatisticWeeks();
                    if( m_StatisticWeeks == null ) {
                        m_jsonReader.skipValue();
                    } else {
                        m_StatisticWeeks.parsing();
                    }
                } else {
                    //unknow TAG, hence, skip parsing
                    m_jsonReader.skipValue();
                }
            }
            m_jsonReader.endObject();

            // LRet is not changed inside the loop, so the year hook runs after every Year object.
            if( LRet == HttpMngStatus.HttpParserStatus_Successful ) {
                LRet = procStatisticYearCB(m_instance);
            }

            return  LRet;
        }
    }

    /**
     * Same array handling as the years list, applied to the Month objects inside one Year.
     */
    public class HttpDPShStatisticMonths implements IHttpDataParser {

        @Override
        public  HttpMngStatus parsing() throws IOException {

            HttpMngStatus LRet = HttpMngStatus.HttpParserStatus_Successful;

            m_jsonReader.beginArray();
            while( m_jsonReader.hasNext() ) {

                m_StatisticMonth = new HttpDPShStatisticMonth();
                LRet = m_StatisticMonth.parsing();

                if( LRet == HttpMngStatus.HttpParserStatus_Successful ) {
                    //keep on parsing
                } else {
                    //error occurs
                    break;
                }
            }
            while( m_jsonReader.hasNext() ) { m_jsonReader.skipValue(); }

            m_jsonReader.endArray();

            return LRet;
        }
    }

    /**
     * Reads one Month object: MonthInfo goes to the factory parser and 'Days' descends into day
     * objects, whose hooks fire before this month's hook.
     */
    public class HttpDPShStatisticMonth implements IHttpDataParser {

        public int  m_month = 0;
        @Override
        public  HttpMngStatus parsing() throws IOException {

            HttpMngStatus LRet = HttpMngStatus.HttpParserStatus_Successful;

            m_jsonReader.beginObject();
            while (m_jsonReader.hasNext()) {
                String LTaName = m_jsonReader.nextName();
                if( LTaName.equals("Month") ) {
                    m_month = m_jsonReader.nextInt();
                } else if( LTaName.equals("MonthInfo") ) {
                    m_StatisticMonthInfo = createStatisticMonthInfo();
                    if( m_StatisticMonthInfo == null ) {
                        m_jsonReader.skipValue();
                    } else {
                        m_StatisticMonthInfo.parsing();
                    }
                } else if( LTaName.equals("Days") ) {
                    m_StatisticDays = new HttpDPShStatisticDays();
                    if( m_StatisticDays == null ) {
                        m_jsonReader.skipValue();
                    } else {
                        m_StatisticDays.parsing();
                    }
                } else {
                    //unknow TAG, hence, skip parsing
                    m_jsonReader.skipValue();
                }
            }
            m_jsonReader.endObject();

            if( LRet == HttpMngStatus.HttpParserStatus_Successful ) {
                LRet = procStatisticMonthCB(m_instance);
            }

            return  LRet;
        }
    }

    /**
     * Array of Week objects; a non-Successful week ends the loop and the remaining entries are
     * skipped before the array closes.
     */
    public class HttpDPShStatisticWeeks implements IHttpDataParser {

        @Override
        public  HttpMngStatus parsing() throws IOException {

            HttpMngStatus LRet = HttpMngStatus.HttpParserStatus_Successful;

            m_jsonReader.beginArray();
            while ( m_jsonReader.hasNext() ) {

                m_StatisticWeek = new HttpDPShStatisticWeek();

                //parsing
                if( m_StatisticWeek == null ) {
                    m_jsonReader.skipValue();
                } else {
                    LRet = m_StatisticWeek.parsing();
                }

                //result checking
                if( LRet == HttpMngStatus.HttpParserStatus_Successful ) {
                    //keep on parsing
                } else {
                    //error occurs
                    break;
                }
            }
            while( m_jsonReader.hasNext() ) { m_jsonReader.skipValue(); }
            m_jsonReader.endArray();

            return LRet;
        }
    }


    /**
     * Reads one Week object, meaning its number and WeekInfo; no child list is read at this level.
     */
    public class HttpDPShStatisticWeek implements IHttpDataParser {

        public int  m_week = 0;
        @Override
        public  HttpMngStatus parsing() throws IOException {

            HttpMngStatus LRet = HttpMngStatus.HttpParserStatus_Successful;

            m_jsonReader.beginObject();
            while (m_jsonReader.hasNext()) {
                String LTaName = m_jsonReader.nextName();
                if( LTaName.equals("Week") ) {
                    m_week = m_jsonReader.nextInt();
                } else if( LTaName.equals("WeekInfo") ) {
                    m_StatisticWeekInfo = createStatisticWeekInfo();
                    if( m_StatisticWeekInfo == null) {
                        m_jsonReader.skipValue();
                    } else {
                        m_StatisticWeekInfo.parsing();
                    }
                } else {
                    //unknow TAG, hence, skip parsing
                    m_jsonReader.skipValue();
                }
            }
            m_jsonReader.endObject();

            if( LRet == HttpMngStatus.HttpParserStatus_Successful ) {
                LRet = procStatisticWeekCB(m_instance);
            }

            return  LRet;
        }
    }

    /**
     * Array of Day objects inside one Month, with the same stop-and-skip handling on a failed day.
     */
    public class HttpDPShStatisticDays implements IHttpDataParser {

        @Override
        public  HttpMngStatus parsing() throws IOException {

            HttpMngStatus LRet = HttpMngStatus.HttpParserStatus_Successful;

            m_jsonReader.beginArray();
            while ( m_jsonReader.hasNext() ) {

                m_StatisticDay = new HttpDPShStatisticDay();

                //parsing
                if( m_StatisticDay == null ) {
                    m_jsonReader.skipValue();
                } else {
                    LRet = m_StatisticDay.parsing();
                }

                //result checking
                if( LRet == HttpMngStatus.HttpParserStatus_Successful ) {
                    //keep on parsing
                } else {
                    //error occurs
                    break;
                }
            }
            while( m_jsonReader.hasNext() ) { m_jsonReader.skipValue(); }
            m_jsonReader.endArray();

            return LRet;
        }
    }

    /**
     * Leaf level: reads Day and DayInfo, then runs the day hook.
     */
    public class HttpDPShStatisticDay implements IHttpDataParser {

        public int  m_day = 0;
        @Override
        public  HttpMngStatus parsing() throws IOException {

            HttpMngStatus LRet = HttpMngStatus.HttpParserStatus_Successful;

            m_jsonReader.beginObject();
            while ( m_jsonReader.hasNext() ) {

                String LTagName = m_jsonReader.nextName();
                if( LTagName.equals("Day") ) {
                    m_day = m_jsonReader.nextInt();
                } else if( LTagName.equals("DayInfo") ) {
                    m_StatisticDayInfo = createStatisticDayInfo();
                    if( m_StatisticDayInfo == null ) {
                        m_jsonReader.skipValue();
                    } else {
                        m_StatisticDayInfo.parsing();
                    }
                } else {
                    //unknow TAG, hence skip parsing
                    m_jsonReader.skipValue();
                }
            }
            m_jsonReader.endObject();

            if( LRet == HttpMngStatus.HttpParserStatus_Successful ) {
                LRet = procStatisticDayCB(m_instance);
            }

            return  LRet;
        }
    }

    /**
     * These hooks return Successful without doing anything, so parsing runs through every element.
     * Another status returned from any hook ends that level's array early.
     */
    public HttpMngStatus procStatisticYearCB(HttpDataParserBase instance) {

        HttpMngStatus LRet = HttpMngStatus.HttpParserStatus_Successful;

        return LRet;
    }

    public HttpMngStatus procStatisticMonthCB(HttpDataParserBase instance) {

        HttpMngStatus LRet = HttpMngStatus.HttpParserStatus_Successful;

        return  LRet;
    }

    public HttpMngStatus procStatisticWeekCB(HttpDataParserBase instance) {

        HttpMngStatus LRet = HttpMngStatus.HttpParserStatus_Successful;

        return  LRet;
    }

    public HttpMngStatus procStatisticDayCB(HttpDataParserBase instance) {

        HttpMngStatus LRet = HttpMngStatus.HttpParserStatus_Successful;

        return  LRet;
    }

    /**
     * Handles the 'Data' wrapper object: it opens the object, reads any 'Years' array inside and
     * closes it. It returns the status of the last 'Years' array, or Successful if there is none.
     */
    public HttpMngStatus parsing_rootData() throws IOException {

        HttpMngStatus LRet = HttpMngStatus.HttpParserStatus_Successful;

        //Year statistic data
        m_jsonReader.beginObject();
        while (m_jsonReader.hasNext()) {
            String LTagName = m_jsonReader.nextName();
            if( LTagName.equals("Years") ) {
                HttpDPShStatisticYears LyearsData = new HttpDPShStatisticYears();
                LRet = LyearsData.parsing();
            } else {
                //unknow TAG, hence, skip parsing
                m_jsonReader.skipValue();
            }
        }
        m_jsonReader.endObject();

        return LRet;
    }

    /**
     * Reads the names left in an already-open object, taking 'Years' directly or through a 'Data'
     * wrapper. It stops before the closing brace so the caller can close the object. Example:
     * after the header, the remaining names 'Data':{'Years':[...]} go through parsing_rootData.
     */
    @Override
    public HttpMngStatus parsing() throws IOException {

        HttpMngStatus LRet = HttpMngStatus.HttpParserStatus_Successful;

        //Year statistic data
        while (m_jsonReader.hasNext()) {
            String LTagName = m_jsonReader.nextName();
            if( LTagName.equals("Years") ) {
                HttpDPShStatisticYears LyearsData = new HttpDPShStatisticYears();
                LRet = LyearsData.parsing();
            } else if( LTagName.equals("Data") ) {
                LRet = parsing_rootData();
            } else {
                //unknow TAG, hence, skip parsing
                m_jsonReader.skipValue();
            }
        }

        return LRet;
    }

    /**
     * CmdParam is not handled at this level; the NoFunction status makes HttpDataParser skip the
     * value.
     */
    @Override
    public  HttpMngStatus cmdParamParsing() throws IOException {

        return HttpMngStatus.HttpParserStatus_NoFunction;
    }
}
