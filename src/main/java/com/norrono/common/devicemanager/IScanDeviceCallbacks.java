package com.norrono.common.devicemanager;

import com.norrono.bbcp.BBDeviceAdapter;

/**
 * The scan result callback that DeviceManager's callers implement: onScanDevice(address, name,
 * rssi, scanRecord), the same as the BBDevice adapter's.
 */
public interface IScanDeviceCallbacks extends BBDeviceAdapter.ScanDeviceCallbacks
{
}
