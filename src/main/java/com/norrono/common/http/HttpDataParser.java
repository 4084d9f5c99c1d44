/*
 * Reads one JSON response from an input stream in two stages. parsingCmdObj reads the top-level
 * names up to and including 'TimeTags', filling the command header and any error code or message.
 * parsing() then decides who reads the rest of the object: for project code 1 with command group
 * 1, the remaining names go to the command-ID handler created while reading 'CmdID', which pulls
 * from the same JsonReader; in the other cases they are skipped. A response with no 'TimeTags' is
 * treated as an error reply and mapped to a status from its 'code' value. The reader and its
 * stream are closed at the end of parsing().
 */
package com.norrono.common.http;

import android.util.JsonReader;

import com.norrono.common.common.BtLog;
import com.norrono.common.common.GlobalInfo;
import com.norrono.common.http.HttpCmdDefinition.HttpMngStatus;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class HttpDataParser implements IHttpDataParser {
    private static final String DBG_TAG                 = "HttpDataParser";

    /**
     * Supplied by the constructor; parsing() wraps it in a UTF-8 reader and closes it when done.
     */
    InputStream m_inputStream                          = null;
    /**
     * Null until parsing() creates it; HttpDataParserBase copies this reference when constructed,
     * so both read through one cursor.
     */
    JsonReader  m_jsonReader                           = null;

    /**
     * Holds the command group, command ID and time tags collected by parsingCmdObj; its time-tag
     * lists are only appended to.
     */
    HttpParserCmdObj     m_parserCmdObj                 = null;
    /**
     * Filled from the top-level 'code' and 'msg' tags; only the code is checked, and only when no
     * 'TimeTags' tag arrived.
     */
    HttpErrorResponse    m_errorResp                    = new HttpErrorResponse();

    /**
     * Stays null until a 'CmdID' tag is read; each later 'CmdID' tag replaces it with a new
     * handler.
     */
    HttpDataParserShanghai m_parserCommandObjBase         = null;

    //for receive json data
    public HttpDataParser(InputStream inputStream) {
        m_inputStream   = inputStream;
        m_parserCmdObj  = new HttpParserCmdObj(new HttpCmdTimeTag(0, 0, 0, 0, 0));
    }

    /**
     * Returns the handler's status on the project-1 statistic path, ProjectError when the command
     * group does not match these project checks, AuthenticationFail for an error reply with code
     * 999, and HttpParserStatus_UnknowError otherwise, including the project-2 statistic path and
     * a project-1 response without 'CmdID'.
     */
    @Override
    public HttpMngStatus parsing() throws IOException {

        try {
            m_jsonReader = new JsonReader(new InputStreamReader (
                                                 m_inputStream, "UTF-8"));
        } catch(Exception exception) {

        } catch(Throwable e) {
            throw e;
        }

        // Lenient mode lets JsonReader accept input that strict mode rejects, such as unquoted
        // names.
        m_jsonReader.setLenient(true);
        // The response must be one JSON object; consuming its opening brace here lets
        // parsingCmdObj and the command handler both work on its names.
        m_jsonReader.beginObject();

        HttpMngStatus LRet = HttpMngStatus.HttpParserStatus_UnknowError;
        // True only once a 'TimeTags' value has been consumed, with the reader still inside the
        // top-level object just after it.
        boolean LCmdObjParsingFinished = parsingCmdObj(m_jsonReader);

        if( LCmdObjParsingFinished ) {
            // Example: project code 1, CmdGroup 1, CmdID 1 hands the remaining names to the parser
            // HttpDataParserShanghai picks for ID 1; CmdGroup 2 in the same project falls to the
            // ProjectError branch.
            if( GlobalInfo.getProjectCode() == 1 &&
                    m_parserCmdObj.m_cmdGroup == 1 ) {    // statistic command group

                if( m_parserCommandObjBase != null ) {
                    LRet = m_parserCommandObjBase.parsing();
                } else {
                    // The remaining names must still be consumed so that endObject below finds the
                    // closing brace.
                    skipRemainingNames( m_jsonReader );
                }
            } else if ( GlobalInfo.getProjectCode() == 2 &&
                    m_parserCmdObj.m_cmdGroup == 1 ) {    // statistic command group

                //no parsing for project code 2, result stays unknown error
                skipRemainingNames( m_jsonReader );
            } else {

                //projrct mismatch
                LRet = HttpMngStatus.HttpParserStatus_ProjectError;
                skipRemainingNames( m_jsonReader );
            }
        } else {

            // Without 'TimeTags' the loop in parsingCmdObj has already read to the end of the
            // object, so nothing is left to skip. A reply such as {'code':'999','msg':'...'}
            // yields AuthenticationFail; any other code leaves UnknowError.
            if( m_errorResp.m_errorCode.equals( HttpErrorResponse.HTTPRespErrorCode_AuthenticationFail ) ) {
                LRet = HttpMngStatus.HttpParserStatus_AuthenticationFail;
            }
        }

        // endObject needs every name of the top-level object to have been consumed; the skip calls
        // and parsingCmdObj's full loop do this on their paths.
        m_jsonReader.endObject();   //close object
        // Closing the JsonReader also closes the wrapped input stream.
        m_jsonReader.close();       //close stream

        return LRet;
    }

    /**
     * Reads top-level names in document order and returns true as soon as 'TimeTags' is consumed,
     * leaving later names unread. It returns false after reading the whole object without finding
     * that tag. 'Command' must come before 'TimeTags' for the group and ID checks there, and for
     * the handler to exist when parsing() delegates.
     */
    private boolean parsingCmdObj( JsonReader jsonReader ) throws IOException {

        boolean LRet = true;

        while (jsonReader.hasNext()) {

            String LTagName = jsonReader.nextName();
            if( LTagName.equals("Command") ) {      //=== 'Command' Tag ===

                jsonReader.beginObject();
                while (jsonReader.hasNext()) {

                    String LCmdTag = jsonReader.nextName();
                    if( LCmdTag.equals("CmdGroup") ) {          //=== 'CmdGroup' Tag ===

                        m_parserCmdObj.m_cmdGroup = jsonReader.nextInt();

                    } else if( LCmdTag.equals("CmdID") ) {      //=== 'Command ID' Tag ===

                        // The handler is built from the ID alone, so 'CmdID' must come before
                        // 'CmdParam' for the parameter to reach it.
                        m_parserCmdObj.m_cmdID = jsonReader.nextInt();

                        //create high level command data parser
                        m_parserCommandObjBase = new HttpDataParserShanghai(this, m_parserCmdObj.m_cmdID );
                    } else if( LCmdTag.equals("CmdParam") ) {   //=== 'CmdParam' Tag ===

                        //command parameter
                        if( m_parserCommandObjBase != null ) {

                            // Only a NoFunction result makes this method skip the value itself;
                            // any other result leaves the reader where the handler left it.
                            if( m_parserCommandObjBase.cmdParamParsing() == HttpMngStatus.HttpParserStatus_NoFunction ) {
                                //unknow command parameter , hence skip parsing
                                jsonReader.skipValue();
                            }
                        }
                    } else if( LCmdTag.equals("SendDatetime") ) {   //=== 'SendDatetime' Tag ===

                        //Server send data time (string format)
                        String LServerSendDataTime = jsonReader.nextString();
                        BtLog.logD(DBG_TAG, "server send data time = " + LServerSendDataTime );
                    } else if( LCmdTag.equals("RecDatetime") ) { //=== 'RecDatetime' Tag ===

                        //Server recieve data time (string format)
                        String LServerRecDataTime = jsonReader.nextString();
                        BtLog.logD(DBG_TAG, "server recieve data time = " + LServerRecDataTime );
                    } else {

                        //unknow tag , hence skip parsing
                        jsonReader.skipValue();
                    }
                }

                jsonReader.endObject();
            } else if( LTagName.equals("TimeTags") ) {  //=== 'TimeTags' Tag ===

                //time tags of statistic command 10 are skipped
                if( m_parserCmdObj.m_cmdGroup == 1 &&
                        m_parserCmdObj.m_cmdID == 10 ) {

                    //skip parsing
                    jsonReader.skipValue();
                } else {    //others cmd

                    jsonReader.beginObject();
                    while (jsonReader.hasNext()) {

                        String LTimeTagName = jsonReader.nextName();
                        if( LTimeTagName.equals("DT") ) {       // === 'DT' Tag ===

                            m_parserCmdObj.m_timeTag.m_DT = jsonReader.nextInt();

                        } else if( LTimeTagName.equals("Years") ) {         // === 'Years' Tag ===

                            jsonReader.beginArray();
                            while (jsonReader.hasNext()) {

                                int LYear = jsonReader.nextInt();
                                // A non-numeric element makes nextInt throw, and the exception
                                // leaves parsing() unhandled.
                                m_parserCmdObj.m_timeTag.m_yearList.add(LYear);
                            }
                            jsonReader.endArray();

                        } else if( LTimeTagName.equals("Months") ) {         // === 'Months' Tag ===

                            jsonReader.beginArray();
                            while (jsonReader.hasNext()) {

                                int LMonth = jsonReader.nextInt();
                                m_parserCmdObj.m_timeTag.m_monthList.add(LMonth);
                            }
                            jsonReader.endArray();

                        } else if( LTimeTagName.equals("Weeks") ) {         // === 'Weeks' Tag ===

                            jsonReader.beginArray();
                            while (jsonReader.hasNext()) {

                                int LWeek = jsonReader.nextInt();
                                m_parserCmdObj.m_timeTag.m_weekList.add(LWeek);
                            }
                            jsonReader.endArray();

                        } else if( LTimeTagName.equals("Days") ) {            // === 'Days' Tag ===

                            jsonReader.beginArray();
                            while (jsonReader.hasNext()) {

                                int LDay = jsonReader.nextInt();
                                m_parserCmdObj.m_timeTag.m_dayList.add(LDay);
                            }
                            jsonReader.endArray();
                        } else {

                            //unknow time tag , hence skip parsing
                            jsonReader.skipValue();
                        }
                    }

                    jsonReader.endObject();
                }

                //command object finished, the rest is left to the command data parser
                return LRet;
            } else if( LTagName.equals("code") ) {   //=== 'code' Tag ===

                // nextString also returns a number in string form, so both code 999 and '999'
                // match the authentication check.
                m_errorResp.m_errorCode = jsonReader.nextString();
            } else if( LTagName.equals("msg") ) {    //=== 'msg' Tag ===

                m_errorResp.m_errorMsg = jsonReader.nextString();
            } else {
                //unknow tag , hence skip parsing

                jsonReader.skipValue();
            }
        }

        //no 'TimeTags' tag found
        LRet = false;
        return LRet;
    }

    /**
     * Skips each remaining name and value pair of the current object, leaving the reader before
     * its closing brace.
     */
    private void skipRemainingNames( JsonReader jsonReader ) throws IOException {
        while (jsonReader.hasNext()) {
            jsonReader.nextName();
            jsonReader.skipValue();
        }
    }

    /**
     * Holder for the error fields of a response that carries no command result.
     */
    private class HttpErrorResponse {

        public static final String HTTPRespErrorCode_AuthenticationFail = "999";

        /**
         * Starts as an empty string, so parsing() can call equals on it when no 'code' tag
         * arrived.
         */
        public String m_errorCode = "";
        public String m_errorMsg = "";
    }
}
