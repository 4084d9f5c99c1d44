/*
 * Byte codes for event flags, returned by value(): SILENT is 1, IMPORTANT is 2.
 */
package com.norrono.ncs.constant;

public enum EventFlags {
	SILENT((byte)1),
	IMPORTANT((byte)2);
	private final byte mValue;
	
	private EventFlags(final byte value) {
		mValue= value;
	}
	
	public byte value() {
		return mValue;
	}
}
