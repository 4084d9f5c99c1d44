package com.norrono.common.http;

import android.util.JsonWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

//========================================================================
// [For Parser]
// the command and parser-1-1
//========================================================================
public class HttpParserCmdObj extends HttpCmdObjBase{
	
	//---------------------------------------------
	// Data Member
	//---------------------------------------------
	public int m_cmdGroup;
	/**
	 * The constructor is package-private, so only code in com.norrono.common.http can create this
	 * object.
	 */
	public int m_cmdID;
	
	HttpParserCmdObj(HttpCmdTimeTag timeTag) {
		super(timeTag);
	} 
	
	//---------------------------------------------
	// Json-Data
	//---------------------------------------------
	@Override
	public boolean toJsonData(JsonWriter writer) throws IOException {
		// This object writes no JSON and always reports false.
		return false;
	}
	
	@Override
	public ByteArrayOutputStream getJsonData() throws IOException {
		
		// Always null, so callers get no upload body from this object.
		return null;
	} 
 

}
