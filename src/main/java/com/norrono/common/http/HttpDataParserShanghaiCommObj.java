/*
 * Parses two JSON objects from a shared android.util.JsonReader into public fields: a goal record,
 * which may hold a target record under its "Target" key. Neither parser owns the reader. Each is
 * given the caller's reader positioned at the start of an object, reads exactly that object from
 * opening to closing brace, and leaves the reader just after it for the caller. Both classes are
 * non-static inner classes, so callers need an enclosing HttpDataParserShanghaiCommObj instance to
 * construct them.
 */
package com.norrono.common.http;

import android.util.JsonReader;

import com.norrono.common.http.HttpCmdDefinition.HttpMngStatus;

import java.io.IOException;
import java.util.Date;

public class HttpDataParserShanghaiCommObj 
{   
    public class HttpDPShStatisticGoalObj implements IHttpDataParser
    {
        JsonReader      m_jsonReader = null;

        public long                         m_ID = 0;
        public long                         m_LID = 0;
        public String                       m_name= null;
        public HttpDPShStatisticTargetObj   m_target = null;
        public float                        m_acheiveRate = 0;
        public int                          m_flag = 0;
        public int                          m_act = 0;
        
        public long                         m_modifyTime = 0;

        /**
         * Keeps the caller's reader rather than opening one, so parsing() must be called while
         * that reader sits on this object's opening brace.
         */
        public HttpDPShStatisticGoalObj(JsonReader parentJsonReader)
        {
            m_jsonReader = parentJsonReader;
        }

        public HttpMngStatus parsing() throws IOException
        {
            HttpMngStatus  retStatus = HttpMngStatus.HttpParserStatus_Successful;

            m_jsonReader.beginObject();
            while (m_jsonReader.hasNext()) 
            {
                String name = m_jsonReader.nextName();

                // Keys are matched case-sensitively and may come in any order; a repeated key
                // overwrites the earlier value.
                if (name.equals("ID")) 
                    m_ID = m_jsonReader.nextLong();
                else if (name.equals("LID"))
                    m_LID = m_jsonReader.nextLong();
                else if (name.equals("Name")) 
                    m_name = m_jsonReader.nextString();
                else if (name.equals("Target")) 
                {
                    // The target object is read in place from the same reader, so when it returns
                    // the reader is back at this object's next key.
                    m_target = new HttpDPShStatisticTargetObj(m_jsonReader);
                    if (m_target != null)
                        m_target.parsing();
                    else
                        m_jsonReader.skipValue();
                } 
                else if (name.equals("Rate")) 
                {
                    m_acheiveRate = (float) m_jsonReader.nextDouble();
                } 
                else if(name.equals("Flag"))
                {
                    m_flag = m_jsonReader.nextInt();
                }
                else
                {
                    // Skipping unknown keys, including whole nested objects or arrays, keeps the
                    // shared reader aligned for the next name.
                    m_jsonReader.skipValue();
                }
            }//while (m_jsonReader.hasNext()) 
            m_jsonReader.endObject();  

            // The status is Successful whenever the object is read to its end; malformed JSON
            // shows up as an exception from JsonReader instead.
            return retStatus;
        }
    };
    
    public class HttpDPShStatisticTargetObj implements IHttpDataParser
    {
        JsonReader      m_jsonReader = null;

        public int      m_type = 0;
        public double   m_value = 0;
        public double   m_valueI = 0;
        public Date     m_startDate = null;
        public Date     m_endDate = null;
        public int      m_duration = 0;

        public HttpDPShStatisticTargetObj(JsonReader parentJsonReader)
        {
            m_jsonReader = parentJsonReader;
        }

        public HttpMngStatus parsing() throws IOException
        {
            HttpMngStatus  retStatus = HttpMngStatus.HttpParserStatus_Successful;

            m_jsonReader.beginObject();
            while (m_jsonReader.hasNext())
            {
                String name = m_jsonReader.nextName();

                if (name.equals("Type"))
                    m_type = m_jsonReader.nextInt();
                else if (name.equals("Value"))
                    m_value = m_jsonReader.nextDouble();
                else if (name.equals("ValueI"))
                    m_valueI = m_jsonReader.nextDouble();
                else if (name.equals("Start"))
                {
                    // Start and End must be JSON numbers that fit in a long, or
                    // JsonReader.nextLong throws; the number is turned into a Date by
                    // HttpCommUtility.HttpUlConvertJSonDate.
                    long aJsonDate = m_jsonReader.nextLong();

                    m_startDate = HttpCommUtility.HttpUlConvertJSonDate(aJsonDate);
                }
                else if (name.equals("End"))
                {
                    long aJsonDate = m_jsonReader.nextLong();
                    
                    m_endDate = HttpCommUtility.HttpUlConvertJSonDate(aJsonDate);
                } 
                else if (name.equals("Duration"))
                    m_duration = m_jsonReader.nextInt();
                else
                    m_jsonReader.skipValue();
            }//while (m_jsonReader.hasNext()) 
            m_jsonReader.endObject();  

            return retStatus;
        }
    };
    
}
