package com.norrono.common.devicemanager;

import com.norrono.common.devicemanager.DeviceManager.DeviceLogFileInfoEx;
import com.norrono.common.devicemanager.IDeviceManager.DMStatus;

import java.util.List;

/**
 * What DeviceManager reports to the screen or service that drives the device.
 */
public interface IDeviceCallback
{
	void onConnectCompleted(DMStatus result);

	void onDisconnectCompleted(int result);

	/**
	 * @param state BBDevice's connection state (0 disconnected)
	 */
	void onStateChanged(int state);

	void onBonded(DMStatus result);

	void onLogFileListRead(DMStatus result, List<DeviceLogFileInfoEx> logFileInfosList);

	void onLogFileRead(DMStatus result, DeviceLogFileInfoEx logFileInfo, String filePathName);

	void onLogFileConverted(DMStatus result, DeviceLogFileInfoEx logFileInfo, String filePathName);

	void onFileUploaded(DMStatus result, DeviceLogFileInfoEx logFileInfo);

	/**
	 * @param trackId the device track being loaded, 0 for other transfers
	 */
	void onProgressUpdate(long trackId, int percent);

	void onServerEEUpdate(DMStatus result);
}
