/*
 * Byte codes for notification events, returned by value(): added is 0, modified is 1, removed is
 * 2.
 */
package com.norrono.ncs.constant;

public enum EventID {
	NOTIFICATION_ADDED((byte) 0),
	NOTIFICATION_MODIFIED((byte)1),
	NOTIFICATION_REMOVED((byte)2);	
	private final byte mValue;
	
	private EventID(final byte value) {
		mValue= value;
	}
	
	public byte value() {
		return mValue;
	}
}
