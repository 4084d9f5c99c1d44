package com.norrono.nordic.dfu;

/**
 * Thrown when the link to the device is gone or could not be made; the message tells the
 * connection state at that moment.
 */
public class DeviceDisconnectedException extends Exception {
	private static final long serialVersionUID = 1L;

	public DeviceDisconnectedException(String message, int connectionState) {
		super(message + " (connection state " + connectionState + ")");
	}
}
