package com.norrono.common.http;

import com.norrono.common.http.HttpCmdDefinition.HttpMngStatus;

import java.io.IOException;

/**
 * Only for Command-parameters need to parsing
 */
public interface IHttpDataCmdParamParser {
	/**
	 * Reads command parameters from the reader; in TrendEx2 this must run before parsing() so
	 * entries can be matched to intervals.
	 */
	public HttpMngStatus cmdParamParsing() throws IOException;
}
