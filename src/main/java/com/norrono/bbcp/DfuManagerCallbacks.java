package com.norrono.bbcp;

/**
 * Receives the progress and the end of a firmware upload made by DfuManager.
 */
public interface DfuManagerCallbacks {

	void onProgressUpdate(int progress);

	/**
	 * @param status 1 (the DFU success status) when the firmware was uploaded, validated and
	 *            activated, otherwise an error code (BleManager ERROR_*, ERROR_REMOTE_MASK | DFU
	 *            status, ERROR_CONNECTION_MASK | GATT status)
	 */
	void onUploaded(int status);
}
