package com.norrono.common.http;

import com.norrono.common.dataprovider.EStatusType;

import java.io.IOException;

//--------------------------------------------------------
// Generates the upload data for a command object
//--------------------------------------------------------
public interface IHttpDataUploadGenerator{	
	/**
	 * Both parameters are untyped, so each implementation must cast them to the types its command
	 * uses.
	 */
	public EStatusType generateUploadData(Object cmdObj, Object outputParam) 
			throws IOException;
}
