/*
 * Lists the states a device connection moves through, from scanning and connecting to file
 * transfer.
 */
package com.norrono.shanghai.utility;

public enum EDeviceState {
	Unknown,
	Initial,
	Standby,
	Scan,
	StopScan,
	Connect,
	Disconnect,
	GetFileList,
	GetFileListRetry,
	GetFile,
	GetFileRetry,
	uploadTrack,
	Suspend,
	StartBLEService,
	StopBLEService,
	StartNotification,
	StopNotification,
	DisableCallback,
}
