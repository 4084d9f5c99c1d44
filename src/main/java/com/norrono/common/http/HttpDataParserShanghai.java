/*
 * Chooses a concrete command parser from the command ID passed in by HttpDataParser and forwards
 * both parsing calls to it. IDs 1 to 7, 9 and 10 each select a parser, with 5 and 6 sharing one
 * class. Any other ID leaves no delegate, and both methods then return HttpCmdStatus_UnknowError
 * without touching the JSON reader.
 */
package com.norrono.common.http;

import com.norrono.common.http.HttpCmdDefinition.HttpMngStatus;

import java.io.IOException;

public class HttpDataParserShanghai implements IHttpCommandParser {

    IHttpCommandParser m_dataParser         = null;
    HttpDataParser     m_httpDataParser;

    public HttpDataParserShanghai(HttpDataParser parentParser, int iCmdID) {

        m_httpDataParser = parentParser;

        // Example: CmdID 6 builds the same static-data parser as 5, while CmdID 8 or 11 ends in
        // the default branch with a null delegate.
        switch (iCmdID) {
            case 3:
                //create goal setting data parser
                m_dataParser = new HttpDataParserShanghaiGoal(m_httpDataParser);
                break;
            case 2:
                //create track data parser
                m_dataParser = new HttpDataParserShanghaiTrack(m_httpDataParser);
                break;
            case 1:
                //create  statistic data parser
                m_dataParser = new HttpDataParserShanghaiStatistic(m_httpDataParser);
                break;
            case 4:
                //create trend data parser
                m_dataParser = new HttpDataParserShanghaiTrend(m_httpDataParser);
                break;
            case 5:
                //create static data parser
                m_dataParser = new HttpDataParserShanghaiStatic(m_httpDataParser);
                break;
            case 6:
                //create static data parser
                m_dataParser = new HttpDataParserShanghaiStatic(m_httpDataParser);
                break;
            case 7:
                //create statistic data parser for uploading
                m_dataParser = new HttpDataParserShanghaiStatisticUp(m_httpDataParser);
                break;
            case 9:
                //create extended trend data parser
                m_dataParser = new HttpDataParserShanghaiTrendEx(m_httpDataParser);
                break;
            case 10:
                //create second extended trend data parser
                m_dataParser = new HttpDataParserShanghaiTrendEx2(m_httpDataParser);
                break;
            default:
                m_dataParser = null;
        }
    }

    /**
     * Returns the delegate's status unchanged; the fallback constant is the HttpCmdStatus_
     * variant, not the HttpParserStatus_UnknowError that HttpDataParser starts with.
     */
    @Override
    public  HttpMngStatus parsing() throws IOException {

        HttpMngStatus LRet = HttpMngStatus.HttpCmdStatus_UnknowError;

        if( m_dataParser != null ) {
            LRet = m_dataParser.parsing();
        }

        return LRet;
    }

    /**
     * HttpDataParser skips the CmdParam value only when this returns NoFunction, so the delegate
     * decides whether that value is read or skipped.
     */
    @Override
    public  HttpMngStatus cmdParamParsing() throws IOException {

        HttpMngStatus LRet = HttpMngStatus.HttpCmdStatus_UnknowError;

        if( m_dataParser != null ) {
            LRet = m_dataParser.cmdParamParsing();
        }

        return LRet;
    }
}
