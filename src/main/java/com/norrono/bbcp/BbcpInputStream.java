/*
 * Contract for sources that hand out data one package at a time.
 */
package com.norrono.bbcp;

interface BbcpInputStream {
	
	byte[] readPackage() throws BbcpValidationException;
	
	short getDataFragmentCount();
	
	byte getLastDataFragmentSize();
	
	void mark();
	
	void rewind();
	
	void close();
}
