/*
 * Checked exception signalling invalid package data or an unreadable file.
 */
package com.norrono.bbcp;

public class BbcpValidationException extends Exception {
	private static final long serialVersionUID = 4719070810403854522L;
	
	public BbcpValidationException(String picName)
	{
		super(picName);
	}
}
