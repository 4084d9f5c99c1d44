/*
 * Callbacks reporting received command data, fragments sent and progress.
 */
package com.norrono.bbcp;

public interface BbcpManagerCallbacks {

	void onDataReceived(int cmdId, byte[] params, byte[] data);
	
	void onDataSend(int fragmentsCount);
	
	void onProgressUpdate(int progress);
}
