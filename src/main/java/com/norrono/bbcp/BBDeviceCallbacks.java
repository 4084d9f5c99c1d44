package com.norrono.bbcp;

import java.util.AbstractMap;

/**
 * Interface that is implemented by clients that need to be called back
 * about connection, transfer and update events of a BBDevice.
 */
public interface BBDeviceCallbacks
{
    /**
     * Called when a connection with a BBDevice is established.
     *
     * @param result      Zero if the connection was established, or an error code otherwise.
     */
    void onConnectCompleted(int result);

    /**
     * Called when a connection with a BBDevice is terminated.
     *
     * @param result the result of the disconnection
     */
    void onDisconnectCompleted(int result);

    /**
     * Callback when changing BondState of BBDevice
     * @param status the bond state
     */
    void onBonded(int status);

    /**
     * Callback when BBDevice has been updated
     * @param status the result of the update
     */
    void onSoftwareUpdated(int status);
    /**
     * Called when the connection state to a BBDevice is changed
     *
     * @param state       The new state.
     */
    void onStateChanged(int state);

    void onLiveDataEnabled(int cmdId, boolean enabled);

    void onLiveDataChanged(byte[] data);

    void onDataWrite(int command, int result);

    void onDataRead(int command, int result, byte[] response, AbstractMap<String, String> logInfo);

    /**
     * Callback when BBDevice is writing Software
     * @param progress the update progress
     */
    void onProgressUpdate(int progress);

    /**
     * Callback when BBDevice read log files list
     * @param logFileInfoArr the log files on the device
     */
    void onLogFileListRead(int command, DeviceLogFileInfo[] logFileInfoArr);

}
