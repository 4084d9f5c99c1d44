package com.norrono.bbcp;

/**
 * The device answered with a status other than the expected one; the error number is
 * ERROR_REMOTE_MASK | that status.
 */
public class RemoteBbcpException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int mErrorNumber;

	public RemoteBbcpException(String message, int errorNumber) {
		super(message);
		mErrorNumber = errorNumber;
	}

	public int getErrorNumber() {
		return mErrorNumber;
	}
}
