package com.norrono.nordic.dfu;

/**
 * Thrown when a wait on the device ends because the operation was aborted.
 */
public class AbortedException extends Exception {
	private static final long serialVersionUID = 1L;
}
