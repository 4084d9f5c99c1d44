/*
 * Contract for command objects that write themselves through an Android JsonWriter and return a
 * boolean result.
 */
package com.norrono.common.http;

import android.util.JsonWriter;

import java.io.IOException;

//====================================
// Command Obj in Http
//====================================
public interface IHttpCmdObj {	  
	public boolean toJsonData(JsonWriter writer) throws IOException;
	
}
