package com.norrono.common.http;

//=============================================================
// http-command interface (IHttpCommandParser)
// IHttpCommandParser <-- IHttpDataParser, IHttpDataCmdParamParser
//=============================================================
public interface IHttpCommandParser extends IHttpDataParser, IHttpDataCmdParamParser{
}
