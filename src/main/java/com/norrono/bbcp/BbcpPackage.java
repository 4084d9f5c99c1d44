/*
 * Declares the protocol's shared byte constants and the pack/unpack contract; interface fields are
 * implicitly public static final, so the ones written without final are constants as well.
 */
package com.norrono.bbcp;

public interface BbcpPackage {
	/* Data Fragment type */
	static final byte DATA_FRAGMENT_START = 0;
	/**
	 * Start uses 0, the same type value that BbcpDataStartFragment passes to its superclass.
	 */
	static final byte DATA_FRAGMENT_END = 1;
	static final byte DATA_FRAGMENT_DATA = 2;

	/* Command id */
	static byte CMD_ID_RESET = 0x01;
	static byte CMD_ID_ABORT_COMMAND = 0x02;
	static byte CMD_ID_WRITE_PROFILE = 0x03;
	static byte CMD_ID_READ_LOG_DATA = 0x04;
	static byte CMD_ID_WRITE_ALARM_SETTINGS = 0x05;
	static byte CMD_ID_READ_DEVICE_INFO = 0x06;
	static byte CMD_ID_READ_DEVICE_STATUS = 0x07;
	static byte CMD_ID_WRITE_USER_ADDRESS = 0x08;
	static byte CMD_ID_WRITE_IMAGE = 0x09;
	static byte CMD_ID_WRITE_SYNC_TIME = 0x0A;
	static byte CMD_ID_READ_LOG_FILE_LIST = (byte) 0x0B;
	static byte CMD_ID_READ_LOG_FILE = (byte) 0x0C;
	static byte CMD_ID_READ_PROFILE = (byte) 0x0D;
	static byte CMD_ID_WRITE_SERVEREE = (byte) 0x0E;
	/**
	 * 0xFF is outside the byte range, so the cast stores it as -1; the same holds for the other
	 * unknown markers set to 0xFF.
	 */
	static byte CMD_ID_UNKNOWN = (byte) 0xFF;

	/* Command type */
	static byte CMD_TYPE_REQUEST = 0x00;
	static byte CMD_TYPE_RESPONSE = 0x01;
	static byte CMD_TYPE_ACTION = 0x02;
	static byte CMD_TYPE_UNKNOWN = (byte) 0xFF;

	/* Status code */
	static byte STATUS_CODE_UNKNOWN_ERROR = 0x00;
	static byte STATUS_CODE_BUSY = 0x01;
	static byte STATUS_CODE_OK = 0x02;
	static byte STATUS_CODE_FACTORY_STATE = 0x03;
	static byte STATUS_CODE_ADDRESS_ERROR = 0x04;
	static byte STATUS_CODE_NEED_SYNC_TIME = 0x05;
	static byte STATUS_CODE_NO_DATA = 0x06;
	
	/* Action code */
	static byte ACTION_CODE_UNKNOWN_ERROR = 0x00;
	static byte ACTION_CODE_CRC_ERROR = 0x01;
	static byte ACTION_CODE_PACKAGE_LOSE = 0x02;
	static byte ACTION_CODE_SUCCESS = 0x03;
	static byte ACTION_CODE_ABORT = 0x04;
	static byte ACTION_CODE_FLOW_CONTROL = 0x05;
	static byte ACTION_CODE_CONTINUE = 0x06;
	
	/**
	 * Fills this object from received bytes, rejecting invalid content with
	 * BbcpValidationException.
	 */
	void unpack(byte[] data) throws BbcpValidationException;
	/**
	 * Serializes this object into the bytes to transmit.
	 */
	byte[] pack() throws BbcpValidationException;
}
