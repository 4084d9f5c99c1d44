/*
 * Loads a file, plus optional appended bytes, into the inherited mData buffer on the first
 * readPackage call, then lets BbcpDataInputStream split that buffer into packages.
 */
package com.norrono.bbcp;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class BbcpFileInputStream extends BbcpDataInputStream implements BbcpInputStream {

	private String mFilePath;
	private byte[] mAppendData;
	
	public BbcpFileInputStream(String filePath, BbcpCommand command, byte[] appendData)
	{
		super(null, command);
		mFilePath = filePath;
		mAppendData = appendData;
	}
	
	@Override
	public byte[] readPackage() throws BbcpValidationException {
		if (mData == null)
			prepareData();
		return super.readPackage();
	}
	
	private void prepareData() throws BbcpValidationException
	{
		try (InputStream is = new FileInputStream(mFilePath)) {
			// The buffer length is the file's available() count plus the appended length, and the
			// appended bytes start right after the file bytes.
			int size = is.available();
			int len = size;
			if (mAppendData != null)
				size += mAppendData.length;
			mData = new byte[size];
			is.read(mData, 0, len);
			if (mAppendData != null)
				System.arraycopy(mAppendData, 0, mData, len, mAppendData.length);
		} catch (IOException e) {
			e.printStackTrace();
			// Any IOException surfaces as a validation error carrying the file path.
			throw new BbcpValidationException(mFilePath);
		} 
	}

}
