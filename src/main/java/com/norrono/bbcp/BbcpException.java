package com.norrono.bbcp;

/**
 * A failed BBCP exchange; the error number is the result code that is reported (BleManager's
 * ERROR_* values and the BBCP result codes).
 */
public class BbcpException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int mErrorNumber;

	public BbcpException(String message, int errorNumber) {
		super(message);
		mErrorNumber = errorNumber;
	}

	public int getErrorNumber() {
		return mErrorNumber;
	}
}
