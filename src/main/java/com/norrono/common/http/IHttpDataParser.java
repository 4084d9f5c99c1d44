/*
 * Shared contract for the JSON parsers: parsing() consumes reader input and reports an
 * HttpMngStatus result.
 */
package com.norrono.common.http;

import com.norrono.common.http.HttpCmdDefinition.HttpMngStatus;

import java.io.IOException;

//================================================
// Json parsing interface
//================================================
public interface IHttpDataParser {
	public HttpMngStatus parsing() throws IOException;
	
}
