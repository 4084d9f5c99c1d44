/*
 * Base for HTTP command objects. It holds the key strings for the command envelope and its error
 * fields, an optional time tag and an optional list of string pairs, and it leaves building the
 * JSON body to each subclass.
 */
package com.norrono.common.http;

import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Subclasses supply the request body through getJsonData; m_timeTag and m_fileList stay null
 * unless set.
 */
public abstract class HttpCmdObjBase implements IHttpCmdObj{
    ///////////////////////////////////////////////////////////
    //   COMMAND obj tag
    ///////////////////////////////////////////////////////////
    static final String COMMAND_OBJ_NAME ="Command";
    static final String COMMAND_OBJ_GROUP = "CmdGroup";
    static final String COMMAND_OBJ_PARAM = "CmdParam";
    static final String COMMAND_OBJ_RecDataTime = "RecDatetime";
    static final String COMMAND_OBJ_SendDataTime = "SendDatetime";
    static final String COMMAND_OBJ_ERROR_CODE = "CmdErrorCode";
    static final String COMMAND_OBJ_ERROR_MSG = "CmdErrorMsg";

    static final String COMMAND_OBJ_TAG_ERROR_CODE = "code"; //ErrorTag
    static final String COMMAND_OBJ_TAG_ERROR_MSG = "msg"; //ErrorMsgTag

    ///////////////////////////////////////////////////////////
    //   others
    ///////////////////////////////////////////////////////////
    static final String COMMAND_OBJ_ID = "CmdID";


    public HttpCmdTimeTag m_timeTag = null;

    public List<Pair<String, String>> m_fileList = null;

    /**
     * Both constructors are package-private, so every subclass must live in
     * com.norrono.common.http. The no-argument constructor leaves m_timeTag null, while the other
     * stores the given tag as passed, including null.
     */
    HttpCmdObjBase(){}

    HttpCmdObjBase(HttpCmdTimeTag timeTag){
        m_timeTag = timeTag;

    }

    public abstract ByteArrayOutputStream getJsonData() throws IOException;

}
