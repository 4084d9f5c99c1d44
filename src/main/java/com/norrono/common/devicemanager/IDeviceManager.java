/*
 * Declares the device operations that DeviceManager carries out: scanning with
 * IScanDeviceCallbacks, connecting with an IDeviceCallback that receives the later reports, and
 * reading the device's log files.
 */
package com.norrono.common.devicemanager;

import com.norrono.common.devicemanager.DeviceManager.DeviceLogFileInfoEx;

import java.util.List;

/**
 * The device API that DeviceManager realizes.
 */
public interface IDeviceManager
{
	/**
	 * The status values carried by IDeviceCallback's connect, bond, log file, upload and ServerEE
	 * reports, and returned by readLogFileList.
	 */
	enum DMStatus
	{
		DMStatus_Success,
		DMStatus_Fail,
		DMStatus_Non,
		DMStatus_UnknowError,
		DMStatus_Abort,
		DMStatus_ActFileReading,
		DMStatus_CertificationFail,
		DMStatus_ReadProfileError,
		DMStatus_ParserProfileError,
		DMStatus_ReadDeviceFileError,
		DMStatus_WriteDeviceFileError,
		DMStatus_ConvertDeviceFileError,
		DMStatus_UploadTrackFail,
		DMStatus_DownloadServerEESuccess,
		DMStatus_DownloadServerEEFail,
		DMStatus_WriteServerEEError
	}

	boolean scan(IScanDeviceCallbacks scanDeviceCallbacks);

	void stopScan();

	boolean deviceConnect(String deviceAddress, IDeviceCallback highLayerDeviceCallBack, boolean isAutoReconnect);

	void deviceDisconect(boolean isAutoReconnect);

	DMStatus readLogFileList(List<DeviceLogFileInfoEx> logFileList);

	void getLogfile(DeviceLogFileInfoEx deviceFile);

	boolean cancelGetLogfile();

	String getDeviceUUID();
}
