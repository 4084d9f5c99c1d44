/*
 * Drives one Bluetooth LE device: it opens a GATT link, discovers its services and then runs
 * requests such as binding, profile, alarm, time sync, log and file transfers and firmware update
 * through a BbcpManager or DfuManager. Most request methods check isReady on the caller's thread
 * and, if it passes, post a private worker to a single HandlerThread; the worker sets mAction,
 * opens the manager link, issues the request and closes that link again. Results come back through
 * the BbcpManagerCallbacks and DfuManagerCallbacks methods, or as local broadcasts that mReceiver
 * turns into BBDeviceCallbacks calls, clearing mAction when the running action ends. mAction,
 * mConnectionState, mErrorState and mLock are shared by callers, the handler thread, GATT
 * callbacks and the receiver, and waits on mLock let the handler thread block until a disconnect,
 * a scan hit or a bind reply. A connect must reach STATE_CONNECTED_AND_READY before any request
 * passes isReady.
 */
package com.norrono.bbcp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.norrono.common.common.BtLog;

import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.Date;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Implements both manager callback interfaces so BbcpManager and DfuManager report progress and
 * results straight back to this object, which forwards them to mDeviceCallback.
 */
public class BBDevice implements DfuManagerCallbacks, BbcpManagerCallbacks {
    // connection state definition
    public static final int STATE_DISCONNECTED = 0;
    /**
     * Values held in mConnectionState. Apart from STATE_DISCONNECTED they are negative, which
     * keeps them apart from the BluetoothGatt STATE_* values handled in
     * handleConnectionStateChanged. STATE_DISCONNECTED shares the value 0 with
     * BluetoothGatt.STATE_DISCONNECTED.
     */
    public static final int STATE_CLOSED = -5;
    public static final int STATE_DISCONNECTING = -4;
    public static final int STATE_CONNECTING = -1;
    public static final int STATE_CONNECTED = -2;
    public static final int STATE_CONNECTED_AND_READY = -3;

    /**
     * Status 0 means success throughout: isReady, readResponse, the receiver and the workers
     * compare mErrorState and returned statuses against it.
     */
    public static final int BBCP_SUCCESS = 0;
    public static final int BBCP_READ_MORE_DATA = 1;

    // action definition
    public static final int ACTION_CONNECT = 0;
    /**
     * Action codes travel in the EXTRA_ACTION extra and sit in mAction while a request runs;
     * mReceiver matches a broadcast's code against mAction to decide whether the running action
     * has ended.
     */
    public static final int ACTION_DISCONNECT = 1;
    public static final int ACTION_UPDATE_SOFTWARE = 2;
    public static final int ACTION_WRITE_USER_ADDRESS = 3;
    public static final int ACTION_LIVE_DATA = 4;
    public static final int ACTION_REFRESH_DATA = 5;
    public static final int ACTION_READ_DEVICE_INFO = 6;
    public static final int ACTION_BIND = 7;
    public static final int ACTION_WRITE_PROFILE = 8;
    public static final int ACTION_WRITE_ALARM = 9;
    public static final int ACTION_READ_LOG_DATA = 10;
    public static final int ACTION_WRITE_SYNC_TIME = 11;
    public static final int ACTION_READ_DEVICE_STATE = 12;
    public static final int ACTION_READ_LOG_FILE_LIST = 13;
    public static final int ACTION_READ_LOG_FILE = 14;
    public static final int ACTION_READ_PROFILE = 15;
    public static final int ACTION_WRITE_SERVEREE = 16;

    /**
     * ACTION_NONE marks an idle device, which isReady requires. It is also the code broadcast
     * after an unexpected link drop, so the receiver only reports a state change for it.
     */
    public static final int ACTION_ABORT = 17;
    private static final int ACTION_NONE = -1;
    private static final int ACTION_BUSY = -2;

    // broadcast actions and extras
    static final String BBDEVICE_BROADCAST_SCAN = "com.brytonsport.bbcp.BBDEVICE_BROADCAST_SCAN";
    private static final String BBDEVICE_BROADCAST_CONNECTION = "com.brytonsport.bbcp.BBDEVICE_BROADCAST_CONNECTION";
    private static final String BBDEVICE_BROADCAST_PROGRESS = "com.brytonsport.bbcp.BBDEVICE_BROADCAST_PROGRESS";
    static final String EXTRA_CONNECTION_STATE = "connection.state";
    static final String EXTRA_DEVICE_ADDRESS = "address";        // The address of the device found during scanning
    static final String EXTRA_DEVICE_SCAN_RECORD = "scanRecord";        // The scan record of the device found during scanning
    static final String EXTRA_DEVICE_NAME = "name";                // The name of the device found during scanning
    static final String EXTRA_DEVICE_RSSI = "rssi";                // The RSSI value of the device found during scanning

    /**
     * A device already advertising this name skips the reset and rescan steps in _updateSoftware.
     */
    static final String BOOTLOADER_NAME = "DfuTarg";
    private static final String EXTRA_ACTION = "action";           // connection=-1, action=0~xxx
    private static final String EXTRA_ACTION_TYPE = "action.type"; // read or write
    private static final String EXTRA_DATA = "status";

    /**
     * Descriptor written by setCharacteristicNotification to switch notifications, and matched in
     * onDescriptorWrite to learn the new notification state.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = new UUID(0x00002902_00001000L, 0x800000805F9B34FBL);
    private static final String TAG = "BBDevice";

    /**
     * Static, so the 2-second warm-up scan in _connect runs once per process across all instances;
     * it is cleared after that scan and never set back to true in this class.
     */
    private static boolean mNeedScan = true;
    /**
     * Instance whose GATT link is up. It is set and cleared in onConnectionStateChange and also
     * cleared by disconnectGatt and closeBluetoothGatt; isConnected only tests it for null.
     */
    private static BBDevice sConnectedDevice = null;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothDevice mBluetoothDevice;
    private String mUuid;
    private String mModel;
    private String mVersion;
    private String mCapability;
    /**
     * Flow-control packet counts handed to BbcpManager: _readLogFile passes the read count and
     * _writeServeree the write count. setFlowControlPackets replaces both without checks.
     */
    private short mReadPacketsOfFlowControl = 10;
    private short mWritePacketsOfFlowControl = 5;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothManager mBluetoothManager;
    private BbcpManager mBbcpManager;
    private DfuManager mDfuManager;
    /**
     * Sequence counter owned by createSeqNo, which keeps it within 0..7.
     */
    private byte mSeqNo;
    private BBDeviceAdapter mAdapter;
    /**
     * Looper and Handler of the single worker thread started in initialize. Posted requests run
     * there one after another, so a worker that blocks (the scan sleep, readResponse, the timed
     * waits) delays every request queued behind it.
     */
    private volatile Looper mAsyncLooper;
    private volatile Handler mAsyncHandler;
    private BBDeviceCallbacks mDeviceCallback;
    /**
     * Shared monitor: guards mCurData and is what the handler thread waits on in readResponse and
     * the waitUntil methods, woken by notifyAll from GATT, scan and manager callbacks.
     */
    private final Object mLock = new Object();
    /**
     * Handoff slot for the bind flow: _bind clears it before each command, onDataReceived fills
     * it, and readResponse returns it.
     */
    private byte[] mResponse;
    /**
     * Last error code. isReady overwrites it on every call and callers broadcast it right after,
     * so it has to be read before anything else changes it.
     */
    private int mErrorState;
    /**
     * Latest live-data value, written in onCharacteristicChanged and copied under mLock by the
     * receiver.
     */
    private byte[] mCurData;
    /**
     * Cleared just before the rescan in _updateSoftware and set by scanCallbacks on the first hit.
     */
    private boolean mDeviceDiscovered;
    private Context mContext;
    /**
     * volatile because it is written from the handler thread, GATT callbacks and receiver-driven
     * handlers, and read by callers of isReady and getConnectionState.
     */
    private volatile int mConnectionState;
    private boolean mAutoConnect;
    /**
     * Action currently running, or ACTION_NONE. Workers set it on the handler thread, and the
     * receiver or manager callbacks reset it when the action ends; it also decides how
     * onDataReceived and handleConnectionStateChanged treat an event.
     */
    private volatile int mAction;
    /**
     * Mirrors the last successful write to the notification descriptor and gates whether live-data
     * refreshes reach the caller.
     */
    private boolean mNotificationsEnabled = false;
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

                }
            };
    /**
     * Handles every BBDEVICE_BROADCAST_* intent. LocalBroadcastManager delivers them on the main
     * thread, so the mDeviceCallback calls made here run there. It is registered in _connect.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int action, status, connectionState;
            logi("BBDevice onReceive");
            final String intentAction = intent.getAction();
            if (BBDEVICE_BROADCAST_CONNECTION.equals(intentAction)) {
                connectionState = intent.getIntExtra(EXTRA_CONNECTION_STATE, BluetoothGatt.STATE_DISCONNECTED);
                // Connection broadcasts take the same path as GATT state changes; a missing state
                // extra counts as a disconnect.
                handleConnectionStateChanged(mBluetoothGatt, connectionState);
            } else if (BBDEVICE_BROADCAST_PROGRESS.equals(intentAction)) {
                // A progress intent without the action extra is treated as ACTION_CONNECT (0), and
                // one without a status as success.
                action = intent.getIntExtra(EXTRA_ACTION, ACTION_CONNECT);
                status = intent.getIntExtra(EXTRA_DATA, BBCP_SUCCESS);
                logi("receive action=" + action + ",result=" + status + ",mAction=" + mAction);

                // Cases compare against mAction as it is when the intent is delivered, which can
                // differ from its value when the broadcast was sent, because the handler thread
                // may change it in between.
                switch (action) {
                    case ACTION_CONNECT: {
                        // Only a connect still marked as running gets onConnectCompleted;
                        // otherwise the caller is given the current connection state instead.
                        if (mAction == ACTION_CONNECT) {
                            logi("onConnectCompleted");
                            mAction = ACTION_NONE;
                            mDeviceCallback.onConnectCompleted(status);
                        } else {
                            loge("connect state is not consistent");
                            mDeviceCallback.onStateChanged(mConnectionState);
                        }
                    }
                    break;
                    // Disconnect completion is reported whatever mAction holds, and it always
                    // returns mAction to ACTION_NONE.
                    case ACTION_DISCONNECT: {
                        logi("onDisconnectCompleted");
                        mAction = ACTION_NONE;
                        mDeviceCallback.onDisconnectCompleted(status);
                    }
                    break;
                    // Sent by handleConnectionStateChanged after a link drop that no request asked
                    // for; the caller only learns the new state.
                    case ACTION_NONE: {
                        logi("onReceive: connectStateChanged");
                        mDeviceCallback.onStateChanged(mConnectionState);
                        if (mConnectionState == STATE_DISCONNECTED) {
                        }
                    }
                    break;
                    // The running live-data request ends here with the descriptor result. A busy
                    // or disconnected status from a rejected request is reported too, but leaves
                    // any other running action in place.
                    case ACTION_LIVE_DATA: {
                        if (mAction == ACTION_LIVE_DATA) {
                            mAction = ACTION_NONE;
                            mDeviceCallback.onLiveDataEnabled(status, mNotificationsEnabled);
                        } else if (status == BleManager.ERROR_DEVICE_BUSY || status == BleManager.ERROR_DEVICE_DISCONNECTED) {
                            mDeviceCallback.onLiveDataEnabled(status, mNotificationsEnabled);
                        }
                    }
                    break;
                    case ACTION_REFRESH_DATA: {
                        // Refreshes are dropped while notifications are off. The copy is taken
                        // under mLock so onCharacteristicChanged cannot swap mCurData mid-copy; if
                        // several notifications arrive before delivery, each delivery copies the
                        // newest value.
                        if (mNotificationsEnabled) {
                            byte[] data;
                            synchronized (mLock) {
                                data = new byte[mCurData.length];
                                System.arraycopy(mCurData, 0, data, 0, mCurData.length);
                            }
                            mDeviceCallback.onLiveDataChanged(data);
                        }
                    }
                    break;
                    case ACTION_BIND: {
                        // _bind keeps mAction at ACTION_WRITE_USER_ADDRESS through both of its
                        // steps, so all three codes are accepted as the bind finishing.
                        if (mAction == ACTION_WRITE_USER_ADDRESS
                                || mAction == ACTION_READ_DEVICE_INFO
                                || mAction == ACTION_BIND) {
                            mAction = ACTION_NONE;
                            logi("onBonded() is called");
                            mDeviceCallback.onBonded(status);
                        } else if (status == BleManager.ERROR_DEVICE_BUSY || status == BleManager.ERROR_DEVICE_DISCONNECTED) {
                            mDeviceCallback.onBonded(status);
                        }
                    }
                    break;
                    // A success status is never reported from this branch; those results arrive
                    // through onDataReceived or onDataSend. ended is true when the running action
                    // reports a status other than success or busy, e.g. a non-zero connect result
                    // broadcast by _writeProfile while mAction is ACTION_WRITE_PROFILE. A busy or
                    // disconnected status from an isReady rejection is reported without touching
                    // the running action.
                    default: {
                        boolean ended = action == mAction && status != BleManager.ERROR_DEVICE_BUSY && status != BBCP_SUCCESS;
                        if (ended) {
                            mAction = ACTION_NONE;
                        }
                        if (ended || status == BleManager.ERROR_DEVICE_BUSY || status == BleManager.ERROR_DEVICE_DISCONNECTED) {
                            // Intents from the two-argument sendBroadcast carry no type, so they
                            // default to 0, the ACTION_READ value, and reach onDataRead.
                            int type = intent.getIntExtra(EXTRA_ACTION_TYPE, 0);
                            if (type == ActionType.ACTION_READ.intValue()) {
                                mDeviceCallback.onDataRead(action, status, null, null);
                            } else {
                                mDeviceCallback.onDataWrite(action, status);
                            }
                        }
                    }
                    break;
                }
            }
        }
    };
    /**
     * Any scan hit sets the flag and wakes waitUntilDeviceDiscovered; the scan is started with the
     * device address in _updateSoftware.
     */
    private BBDeviceAdapter.ScanDeviceCallbacks scanCallbacks = new BBDeviceAdapter.ScanDeviceCallbacks() {

        @Override
        public void onScanDevice(String address, String name, int rssi, byte[] scanRecord) {
            logi("scanned device name=" + name);
            mDeviceDiscovered = true;
            synchronized (mLock) {
                mLock.notifyAll();
            }
        }
    };
    /**
     * GATT events for the link opened in _connect; work is passed to the handler thread through
     * mAsyncHandler posts, or to the main thread through local broadcasts.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status,
                                            int newState) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                handleConnectionStateChanged(gatt, newState);
            } else {
                loge("Connection state change error: " + status + " newState: " + newState);
                // The GATT status is combined with ERROR_CONNECTION_MASK by OR, and
                // handleConnectionFailed then broadcasts this value.
                mErrorState = status | BleManager.ERROR_CONNECTION_MASK;
                handleConnectionFailed(gatt, newState);
            }

            // Runs after either branch, so sConnectedDevice follows newState even when the status
            // reports an error.
            if (newState == BluetoothGatt.STATE_CONNECTED)
                sConnectedDevice = BBDevice.this;
            else if (newState == BluetoothGatt.STATE_DISCONNECTED)
                sConnectedDevice = null;
        }


        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            int broadcastStatus = BBCP_SUCCESS;
            // The result is broadcast under the action current at discovery, normally
            // ACTION_CONNECT set by _connect, so the receiver can report it as the connect
            // completing.
            int broadcastAction = mAction;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                logi("Services discovered");
                // Only this state lets isReady pass, so requests stay rejected until discovery
                // succeeds.
                mConnectionState = STATE_CONNECTED_AND_READY;
            } else {
                loge("Service discovery error: " + status);
                broadcastStatus = status | BleManager.ERROR_CONNECTION_MASK;
                mConnectionState = STATE_DISCONNECTED;
            }
            sendBroadcast(broadcastAction, broadcastStatus);

        }


        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            synchronized (mLock) {
                // Stores the new value; the receiver copies and forwards it later on the main
                // thread.
                mCurData = characteristic.getValue();
            }
            sendBroadcast(ACTION_REFRESH_DATA, BBCP_SUCCESS);
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (CLIENT_CHARACTERISTIC_CONFIG.equals(descriptor.getUuid())) {
                    // ENABLE_NOTIFICATION_VALUE starts with 1 and DISABLE_NOTIFICATION_VALUE with
                    // 0, so the first byte gives the new state.
                    mNotificationsEnabled = descriptor.getValue()[0] == 1;
                    logi("descriptor enable=" + String.valueOf(mNotificationsEnabled));
                    mErrorState = BBCP_SUCCESS;
                }
            } else {
                loge("Descriptor write error: " + status);
                mErrorState = status | BleManager.ERROR_CONNECTION_MASK;
            }
            // Only a live-data request in progress gets a broadcast; other descriptor writes just
            // update mErrorState.
            if (mAction == ACTION_LIVE_DATA) {
                int action = mAction;
                sendBroadcast(action, mErrorState);
            }

        }
    };

    /**
     * initialize runs here; when the Bluetooth service or adapter is missing it returns early and
     * creates no handler.
     */
    public BBDevice(Context context) {
        this.mContext = context;
        this.mAction = ACTION_NONE;
        this.mAutoConnect = false;
        this.mConnectionState = STATE_DISCONNECTED;
        this.initialize(context);
    }

    /**
     * Static check across instances: true while any BBDevice holds an open link, as tracked by
     * sConnectedDevice.
     */
    public static boolean isConnected() {
        return sConnectedDevice != null;
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    /**
     * Returns false only when a connect is pending or the link is up; otherwise it returns true at
     * once and the outcome arrives later through the callback. The callback is stored before
     * posting, and later requests report to the same object.
     */
    public boolean connect(String address, boolean autoConnect, BBDeviceCallbacks callback) {
        final String thisAddress;
        boolean result = true;

        if ((mConnectionState == STATE_CONNECTING)
                || (mConnectionState == STATE_CONNECTED)
                || (mConnectionState == STATE_CONNECTED_AND_READY)) {
            return false;
        }
        this.mDeviceCallback = callback;
        mAutoConnect = autoConnect;
        thisAddress = address;
        mAsyncHandler.post(new Runnable() {
            @Override
            public void run() {
                _connect(thisAddress);
            }
        });
        return result;
    }

    /**
     * Runs on the handler thread. Any previous GATT object is disconnected and closed first, so
     * connectGatt starts from a closed state.
     */
    private void _connect(String address) {
        mConnectionState = STATE_CONNECTING;
        mAction = ACTION_CONNECT;
        disconnectGatt();
        closeBluetoothGatt();

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mContext);
        // Unregistering first keeps repeated connects from registering the receiver twice.
        broadcastManager.unregisterReceiver(mReceiver);
        broadcastManager.registerReceiver(mReceiver, makeIntentFilter());

        // The first connect of the process runs a 2-second LE scan and blocks the handler thread
        // for that time.
        if (mNeedScan) {
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            mNeedScan = false;
        }


        logi("Connecting to the device..." + address + ",thread id=" + String.valueOf(Thread.currentThread().getId()));
        mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);

        if (mBluetoothDevice != null) {
            logi("connectGatt...");
            // connectGatt returns without waiting for the link; the outcome arrives in
            // mGattCallback.onConnectionStateChange.
            mBluetoothGatt = mBluetoothDevice.connectGatt(mContext, mAutoConnect, mGattCallback);
            if (mBluetoothGatt == null) {
                loge("connectGatt failed");
                mConnectionState = STATE_DISCONNECTED;
                sendBroadcast(mAction, BleManager.ERROR_BLUETOOTH);
                mAction = ACTION_NONE;
            }
        } else {
            loge("get remote device error: address=" + address);
            mConnectionState = STATE_DISCONNECTED;
            sendBroadcast(mAction, BleManager.ERROR_BLUETOOTH);
            mAction = ACTION_NONE;
        }
        logi("connecting successfully");
    }

    private IntentFilter makeIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(BBDEVICE_BROADCAST_PROGRESS);
        intentFilter.addAction(BBDEVICE_BROADCAST_CONNECTION);
        return intentFilter;
    }

    /**
     * Returns false only when already disconnected; otherwise the outcome arrives through
     * onDisconnectCompleted.
     */
    public boolean disconnect() {
        boolean result = true;
        if (mConnectionState == STATE_DISCONNECTED) {
            return false;
        }
        mAsyncHandler.post(new Runnable() {
            @Override
            public void run() {
                _disconnect();
            }
        });

        return result;
    }

    private void _disconnect() {
        // A second disconnect while one is running closes the GATT object at once and reports
        // ERROR_BLUETOOTH.
        if (mConnectionState == STATE_DISCONNECTING) {
            closeBluetoothGatt();
            mConnectionState = STATE_DISCONNECTED;
            sendBroadcast(ACTION_DISCONNECT, BleManager.ERROR_BLUETOOTH);
        } else {
            if (mConnectionState == STATE_CONNECTING) {
                logi("during connecting, wait...");
                // Waits up to WAIT_COUNT rounds of 2 seconds, 6 seconds in all, for the connect to
                // settle before tearing it down.
                waitUntilConnected(WAIT_COUNT);
            }
            logi("Start disconnecting,thread id=" + String.valueOf(Thread.currentThread().getId()));
            int status;
            mConnectionState = STATE_DISCONNECTING;
            // A running request other than connect has its BbcpManager link dropped and closed
            // first.
            if (mAction != ACTION_NONE && mAction != ACTION_CONNECT) {
                logi("disconnect bbcp manager");
                BbcpManager manager = getBbcpManager();
                manager.disconnect();
                manager.closeBluetoothGatt();
            }

            // With ACTION_DISCONNECT set, handleConnectionStateChanged and handleConnectionFailed
            // wake the wait below instead of broadcasting a state change.
            mAction = ACTION_DISCONNECT;
            logi("Disconnecting to the device...");

            if (mBluetoothGatt != null) {
                if (mBluetoothDevice != null) {
                    // The stack's own link state decides whether a GATT disconnect is needed; a
                    // link already down is only closed.
                    status = mBluetoothManager
                            .getConnectionState(mBluetoothDevice,
                                    BluetoothGatt.GATT);
                    logi("bluetoothManager connect state=" + String.valueOf(status));
                    if (status == BluetoothGatt.STATE_CONNECTED
                            || status == BluetoothGatt.STATE_CONNECTING) {

                        logi("gatt disconnect");
                        disconnectGatt();

                        // Up to DISCONNECTED_WAIT_COUNT rounds of 2 seconds. A disconnect event
                        // sets mErrorState to success before waking this wait, so after a timeout
                        // the earlier error value is what gets broadcast.
                        waitUntilDisconnected(DISCONNECTED_WAIT_COUNT);
                    }
                } else {
                    loge("null bluetooth device");
                    mErrorState = BleManager.ERROR_BLUETOOTH;
                }
                closeBluetoothGatt();
                mConnectionState = STATE_DISCONNECTED;
                // mAction is ACTION_DISCONNECT here, so the receiver calls onDisconnectCompleted
                // with mErrorState.
                sendBroadcast(mAction, mErrorState);
                logi("bluetooth gatt disconnect()");
            } else {
                loge("null bluetooth gatt");
                mConnectionState = STATE_DISCONNECTED;
                sendBroadcast(ACTION_DISCONNECT, BleManager.ERROR_BLUETOOTH);
            }
        }
    }

    // upload firmware
    public void updateSoftware(final String file, final Uri fileStream) {
        // Does not consult isReady. mBluetoothDevice must already be set by a connect, since its
        // name is read on the calling thread before the worker runs; the DfuManager is rebuilt
        // with this object as its callback target.
        this.closeDfuManager();
        DfuManager dfuManager = getDfuManager();
        dfuManager.setGattCallbacks(this, mContext);
        final String name = mBluetoothDevice.getName();

        // Clears the stack's cached services for the current link through refreshDeviceCache.
        refreshDeviceCache(mBluetoothGatt);
        mAsyncHandler.post(new Runnable() {
            @Override
            public void run() {
                _updateSoftware(file, fileStream, name);
            }
        });
    }

    /**
     * Closes and forgets the DfuManager so getDfuManager builds a new one next time.
     */
    private void closeDfuManager() {
        if (mDfuManager != null) {
            mDfuManager.close();
            mDfuManager = null;
        }
    }

    private void _updateSoftware(String file, Uri fileStream, String name) {
        String address;
        mAction = ACTION_UPDATE_SOFTWARE;
        address = mBluetoothDevice.getAddress();
        logi("_updateSoftware, name=" + name + ", address=" + address);
        // A device already named BOOTLOADER_NAME goes straight to the upload; any other name first
        // goes through the reset, rescan and fresh device lookup below.
        if (name == null || !name.equals(BOOTLOADER_NAME)) {
            logi("starting bbcp to reset device");
            BbcpCommand command;
            BbcpManager bbcpManager = getBbcpManager();
            bbcpManager.connect(mContext, mBluetoothDevice);
            // send reset command
            command = new BbcpCommand((byte) 0, (byte) 9, createSeqNo());
            bbcpManager.sendCommand(command);
            logi("waiting for disconnection");
            // With mAction at ACTION_UPDATE_SOFTWARE, the link drop after the reset wakes this
            // wait in handleConnectionStateChanged; otherwise it gives up after 2 rounds of 2
            // seconds.
            waitUntilDisconnected(DISCONNECTED_WAIT_COUNT);
            bbcpManager.disconnect();
            bbcpManager.closeBluetoothGatt();

            logi("clean the cache of gatt...");
            // clean the cache of device
            refreshDeviceCache(mBluetoothGatt);
            mBluetoothGatt.close();
            // Cleared so the device is looked up again by address once the scan has found it.
            mBluetoothDevice = null;

            logi("Scanning the device...");
            mDeviceDiscovered = false;
            BBDeviceAdapter adapter = getAdapter();
            adapter.startScanDeviceWithAddress(null, scanCallbacks, address);
            // wait until the bootloader is discovered
            waitUntilDeviceDiscovered(DISCOVERED_WAIT_COUNT);
            adapter.stopScanDevice();
            // The lookup runs whether or not the wait ended with a discovery.
            mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
        }
        logi("starting dfu manager: device name=" + mBluetoothDevice.getName());
        DfuManager manager = getDfuManager();
        // While the upload runs, the DfuManager reports through onProgressUpdate and onUploaded on
        // this object.
        manager.connect(mContext, mBluetoothDevice);
        // start upload firmware
        manager.uploadFirmware(file, fileStream);
        manager.disconnect();
        manager.closeBluetoothGatt();
    }

    // bind user address
    public void bind(String userAddress) {
        // Rejections are broadcast right away with the code isReady stored:
        // ERROR_DEVICE_DISCONNECTED or ERROR_DEVICE_BUSY.
        if (!isReady()) {
            sendBroadcast(ACTION_BIND, mErrorState);
        } else {
            final String theAddress = userAddress;
            mAsyncHandler.post(new Runnable() {
                @Override
                public void run() {
                    _bind(theAddress);
                }
            });
        }
    }

    private void _bind(String userAddress) {
        // This code stays in mAction for both steps, so onDataReceived hands both replies to
        // mResponse and readResponse.
        mAction = ACTION_WRITE_USER_ADDRESS;

        int status;
        byte[] bytes;
        BbcpManager manager = getBbcpManager();

        status = manager.connect(mContext, mBluetoothDevice);
        if (status != BBCP_SUCCESS) {
            sendBroadcast(ACTION_BIND, status);
        } else {
            // set user address
            BbcpCommand command = null;
            try {
                logi("write user address: " + userAddress);
                command = BbcpCommand.createUserAddressCommand(
                        createSeqNo(), userAddress);
                // Reset before sending so readResponse waits for this reply and not a stale one.
                mResponse = null;
                mErrorState = BBCP_SUCCESS;
                manager.sendCommand(command);
                logi("waiting for response");
                bytes = readResponse();
                if (bytes == null) {
                    // No reply counts as not bonded unless readResponse saw the link drop.
                    if (mErrorState != BleManager.ERROR_DEVICE_DISCONNECTED)
                        mErrorState = BleManager.ERROR_DEVICE_NOT_BONDED;
                    sendBroadcast(ACTION_BIND, mErrorState);
                } else if (mErrorState == BBCP_SUCCESS && bytes[0] == 2) {
                    // read device_info
                    logi("read device info");
                    mResponse = null;
                    mErrorState = BBCP_SUCCESS;
                    command = new BbcpCommand((byte) 0, (byte) 6, createSeqNo());
                    manager.requestData(command);

                    logi("waiting for response of device info");
                    bytes = readResponse();
                    if (bytes == null) {
                        loge("response is null for device info");
                        if (mErrorState != BleManager.ERROR_DEVICE_DISCONNECTED) {
                            mErrorState = BleManager.ERROR_RESPONSE_DEVICE_INFO;
                        }
                    }
                    if (mErrorState == BBCP_SUCCESS) {
                        // setDeviceInfo returns true on every path shown, so the bind result is
                        // broadcast here.
                        if (setDeviceInfo(bytes)) {
                            sendBroadcast(ACTION_BIND, mErrorState);
                        }
                    } else {
                        sendBroadcast(ACTION_BIND, mErrorState);
                    }
                } else {
                    logi("bind error: statusCode=" + String.valueOf(bytes[0]));
                    sendBroadcast(ACTION_BIND, bytes[0] | BleManager.ERROR_REMOTE_MASK);
                }
                // The BbcpManager link is closed on every path that opened it, including the
                // validation failure below.
                manager.disconnect();
                manager.closeBluetoothGatt();
            } catch (BbcpValidationException e1) {
                manager.disconnect();
                manager.closeBluetoothGatt();
                sendBroadcast(ACTION_BIND, BleManager.ERROR_DATA_INVALID);
            }
        }

    }

    /**
     * Parses the ASCII key-value payload and keeps the UD, MN, IV and CP entries; a missing key
     * leaves its field null.
     */
    private boolean setDeviceInfo(byte[] response) {
        boolean result = false;
        TreeMap<String, String> deviceItems;
        deviceItems = BbcpData.unpackAsciiPayload(response);
        mUuid = deviceItems.get("UD");
        mModel = deviceItems.get("MN");
        mVersion = deviceItems.get("IV");
        mCapability = deviceItems.get("CP");
        result = true;
        logi("uuid=" + mUuid);
        logi("model=" + mModel);
        logi("version=" + mVersion);
        return result;
    }

    /**
     * Blocks the handler thread with no timeout until a reply arrives, mErrorState stops being
     * success, or the state is disconnected; onDataReceived notifies mLock when a reply lands. A
     * disconnect overrides mErrorState with ERROR_DEVICE_DISCONNECTED, and the result is null when
     * no reply came.
     */
    private byte[] readResponse() {
        try {
            synchronized (mLock) {
                while ((mConnectionState != STATE_DISCONNECTED) && (mResponse == null)
                        && (mErrorState == BBCP_SUCCESS)) {
                    mLock.wait();
                }
            }
        } catch (InterruptedException e) {
            loge("Sleeping interrupted", e);
        }
        if (mConnectionState == BBDevice.STATE_DISCONNECTED) {
            mErrorState = BleManager.ERROR_DEVICE_DISCONNECTED;
        }
        return mResponse;
    }

    /**
     * Reads use the three-argument broadcast so a rejection reaches onDataRead; on success
     * onDataReceived unpacks the returned profile.
     */
    public void readProfile() {
        if (!isReady()) {
            sendBroadcast(ACTION_READ_PROFILE, mErrorState, ActionType.ACTION_READ);
        } else {
            mAsyncHandler.post(new Runnable() {
                @Override
                public void run() {
                    int result;

                    mAction = ACTION_READ_PROFILE;
                    BbcpManager manager = getBbcpManager();
                    result = manager.connect(mContext, mBluetoothDevice);
                    if (result != BBCP_SUCCESS) {
                        sendBroadcast(mAction, result);
                    } else {
                        BbcpCommand command = new BbcpCommand((byte) 0, (byte) 13, createSeqNo(), null);
                        manager.requestData(command);
                        manager.disconnect();
                        manager.closeBluetoothGatt();
                    }
                }
            });
        }
    }

    public void writeProfile(TreeMap<String, String> profile) {
        if (!isReady()) {
            sendBroadcast(ACTION_WRITE_PROFILE, mErrorState, ActionType.ACTION_WRITE);
        } else {
            final TreeMap<String, String> theProfile = profile;
            mAsyncHandler.post(new Runnable() {
                @Override
                public void run() {
                    _writeProfile(theProfile);
                }
            });
        }
    }

    /**
     * Sends the map as the payload of the profile-write command; the outcome comes back through
     * the manager callbacks.
     */
    private void _writeProfile(TreeMap<String, String> profile) {
        int result;
        mAction = ACTION_WRITE_PROFILE;

        BbcpManager manager = getBbcpManager();
        result = manager.connect(mContext, mBluetoothDevice);

        if (result != BBCP_SUCCESS) {
            sendBroadcast(mAction, result);
        } else {
            BbcpCommand command = BbcpCommand.createWriteProfileCommand(createSeqNo());
            manager.sendData(command, profile);
            manager.disconnect();
            manager.closeBluetoothGatt();

        }
    }

    public void writeServeree(final String filePath, final int expiredDate) {
        if (!isReady()) {
            sendBroadcast(ACTION_WRITE_SERVEREE, mErrorState, ActionType.ACTION_WRITE);
        } else {
            final String theFilePath = filePath;
            final int theExpiredDate = expiredDate;
            mAsyncHandler.post(new Runnable() {
                @Override
                public void run() {
                    _writeServeree(theFilePath, theExpiredDate);
                }
            });
        }
    }

    /**
     * Sends the file at filePath with the expiry value, packed by BbcpData.intToBytes, as the
     * extra parameter, using the write flow-control count.
     */
    public void _writeServeree(String filePath, int expiredDate) {
        mAction = ACTION_WRITE_SERVEREE;
        int result;
        BbcpManager manager = getBbcpManager();
        result = manager.connect(mContext, mBluetoothDevice);
        if (result != BBCP_SUCCESS) {
            sendBroadcast(mAction, result);
        } else {
            BbcpCommand command = new BbcpCommand((byte) 0, (byte) 14, createSeqNo(), null);
            byte[] param = BbcpData.intToBytes(expiredDate);
            manager.sendFile(command, filePath, param, mWritePacketsOfFlowControl);
            manager.disconnect();
            manager.closeBluetoothGatt();
        }

    }

    public void writeAlarmSettings(AlarmSettings settings) {
        if (!isReady()) {
            sendBroadcast(ACTION_WRITE_ALARM, mErrorState, ActionType.ACTION_WRITE);
        } else {
            final AlarmSettings theSettings = settings;
            mAsyncHandler.post(new Runnable() {
                @Override
                public void run() {
                    _writeAlarmSettings(theSettings);
                }
            });
        }
    }

    private void _writeAlarmSettings(AlarmSettings settings) {
        mAction = ACTION_WRITE_ALARM;

        int result;
        BbcpManager manager = getBbcpManager();
        result = manager.connect(mContext, mBluetoothDevice);
        if (result != BBCP_SUCCESS) {
            sendBroadcast(mAction, result);
        } else {
            BbcpCommand command = BbcpCommand.createWriteAlarmSettingsCommand(createSeqNo());
            try {
                // getBbcpData can throw BbcpValidationException, which is reported as
                // ERROR_DATA_INVALID after the link is closed.
                manager.sendData(command, settings.getBbcpData());
                manager.disconnect();
                manager.closeBluetoothGatt();
            } catch (BbcpValidationException e) {
                e.printStackTrace();
                manager.disconnect();
                manager.closeBluetoothGatt();
                sendBroadcast(mAction, BleManager.ERROR_DATA_INVALID, ActionType.ACTION_WRITE);
            }
        }


    }

    public void readLogData(Date timestamp) {
        if (!isReady()) {
            sendBroadcast(ACTION_READ_LOG_DATA, mErrorState, ActionType.ACTION_READ);
        } else {
            final Date sinceTime = timestamp;
            mAsyncHandler.post(new Runnable() {
                @Override
                public void run() {
                    _readLogData(sinceTime);
                }
            });
        }
    }

    private void _readLogData(Date sinceTime) {
        mAction = ACTION_READ_LOG_DATA;

        int result;
        BbcpManager manager = getBbcpManager();
        result = manager.connect(mContext, mBluetoothDevice);
        if (result != BBCP_SUCCESS) {
            sendBroadcast(mAction, result);
        } else {
            try {
                // Building the command from sinceTime can throw BbcpValidationException, handled
                // the same way as in _writeAlarmSettings.
                BbcpCommand command = BbcpCommand.createReadLogDataCommand(
                        createSeqNo(), sinceTime);
                manager.requestData(command);
                manager.disconnect();
                manager.closeBluetoothGatt();
            } catch (BbcpValidationException e) {
                e.printStackTrace();
                manager.disconnect();
                manager.closeBluetoothGatt();
                sendBroadcast(mAction, BleManager.ERROR_DATA_INVALID, ActionType.ACTION_READ);
            }
        }
    }

    public void writeSyncTime(final int utcTime, final short timeOffset) {
        if (!isReady()) {
            sendBroadcast(ACTION_WRITE_SYNC_TIME, mErrorState, ActionType.ACTION_WRITE);
        } else {
            final int theTime = utcTime;
            final short theOffset = timeOffset;
            mAsyncHandler.post(new Runnable() {
                @Override
                public void run() {
                    _writeSyncTime(theTime, theOffset);
                }
            });
        }
    }

    /**
     * Packs a 6-byte payload: bytes 0-3 hold utcTime as BbcpData.intToBytes lays it out, byte 4
     * the high byte of timeOffset and byte 5 its low byte. E.g. an offset of 480 (0x01E0) gives
     * 0x01 then 0xE0, and -60 (0xFFC4) gives 0xFF then 0xC4.
     */
    private void _writeSyncTime(int utcTime, short timeOffset) {
        mAction = ACTION_WRITE_SYNC_TIME;
        int result;
        byte[] data = new byte[6];
        System.arraycopy(BbcpData.intToBytes(utcTime), 0, data, 0, 4);
        data[5] = (byte) (timeOffset & 0xFF);

        data[4] = (byte) (((short) (timeOffset >> 8)) & 0xFF);
        BbcpManager manager = getBbcpManager();
        result = manager.connect(mContext, mBluetoothDevice);
        if (result != BBCP_SUCCESS) {
            sendBroadcast(mAction, result);
        } else {
            BbcpCommand command = new BbcpCommand((byte) 0, (byte) 10, createSeqNo(), data);
            manager.sendCommand(command);
            manager.disconnect();
            manager.closeBluetoothGatt();
        }
    }

    public void readDeviceStatus() {
        if (!isReady()) {
            sendBroadcast(ACTION_READ_DEVICE_STATE, mErrorState, ActionType.ACTION_READ);
        } else {
            mAsyncHandler.post(new Runnable() {
                @Override
                public void run() {
                    _readDeviceStatus();
                }
            });
        }
    }

    private void _readDeviceStatus() {
        mAction = ACTION_READ_DEVICE_STATE;

        BbcpManager manager = getBbcpManager();
        int result = manager.connect(mContext, mBluetoothDevice);
        if (result != BBCP_SUCCESS) {
            sendBroadcast(mAction, result);
        } else {
            BbcpCommand command = new BbcpCommand((byte) 0, (byte) 7, createSeqNo());
            manager.sendCommand(command);
            manager.disconnect();
            manager.closeBluetoothGatt();
        }
    }

    public void readLogFileList() {
        if (!isReady()) {
            sendBroadcast(ACTION_READ_LOG_FILE_LIST, mErrorState, ActionType.ACTION_READ);
        } else {
            mAsyncHandler.post(new Runnable() {
                @Override
                public void run() {
                    _readLogFileList();
                }
            });
        }
    }

    private void _readLogFileList() {
        mAction = ACTION_READ_LOG_FILE_LIST;
        int result;

        BbcpManager manager = getBbcpManager();
        result = manager.connect(mContext, mBluetoothDevice);
        if (result != BBCP_SUCCESS) {
            sendBroadcast(mAction, result);
        } else {
            BbcpCommand command = new BbcpCommand((byte) 0, (byte) 11, createSeqNo(), null);
            manager.requestData(command);
            manager.disconnect();
            manager.closeBluetoothGatt();
        }
    }

    public void readLogFile(final int fileId, final byte fileType) {
        if (!isReady()) {
            sendBroadcast(ACTION_READ_LOG_FILE, mErrorState, ActionType.ACTION_READ);
        } else {
            BtLog.logD(TAG, String.format("read fileId=%d", fileId));
            final int theFileId = fileId;
            final byte theFileType = fileType;
            mAsyncHandler.post(new Runnable() {
                @Override
                public void run() {
                    _readLogFile(theFileId, theFileType);
                }
            });
        }
    }

    private void _readLogFile(int fileId, byte fileType) {
        mAction = ACTION_READ_LOG_FILE;
        BbcpManager manager = getBbcpManager();
        int result = manager.connect(mContext, mBluetoothDevice);
        if (result != BBCP_SUCCESS) {
            sendBroadcast(mAction, result);
        } else {
            logi("read file id=" + String.valueOf(fileId)
                    + ", type=" + String.valueOf(fileType));
            BbcpCommand command = BbcpCommand.createReadLogFileCommand(
                    createSeqNo(), fileId, fileType);
            // Passes the read flow-control count to the file transfer.
            manager.requestData(command, this.mReadPacketsOfFlowControl);
            manager.disconnect();
            manager.closeBluetoothGatt();
        }
    }

    /**
     * Values are stored as given and take effect for the next transfer that reads them.
     */
    public void setFlowControlPackets(final short readPackets, final short writePackets) {
        mReadPacketsOfFlowControl = readPackets;
        mWritePacketsOfFlowControl = writePackets;
    }

    /**
     * With nothing running, all queued worker posts are dropped and false is returned. Otherwise
     * the BbcpManager task is aborted and true is returned; mAction is not changed here.
     */
    public boolean abort() {
        if (mAction == ACTION_NONE) {
            logi("abort none");
            mAsyncHandler.removeCallbacksAndMessages(null);
            return false;
        } else {
            BtLog.logD(TAG, "abort is called");
            BbcpManager manager = getBbcpManager();
            manager.abortTask();
            return true;
        }
    }

    /**
     * Set by setDeviceInfo during bind; null until a bind has read the device info.
     */
    public String getId() {
        return this.mUuid;
    }

    public String getVersion() {
        return this.mVersion;
    }

    public String getModel() {
        return this.mModel;
    }

    /**
     * Created on first use and reused afterwards.
     */
    public BBDeviceAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new BBDeviceAdapter(mBluetoothAdapter, this.mContext);
        }
        return mAdapter;
    }

    /**
     * On connect, discovery is posted to the handler thread and its result arrives in
     * onServicesDiscovered. On disconnect, mAction picks the reaction: a firmware reset or a
     * requested disconnect only wakes the waiting handler thread, while any other drop tears the
     * link down and broadcasts ACTION_NONE.
     */
    private void handleConnectionStateChanged(final BluetoothGatt gatt, int newState) {
        if (newState == BluetoothGatt.STATE_CONNECTED) {
            logi("Connected to GATT server");
            mConnectionState = STATE_CONNECTED;
            mAsyncHandler.post(new Runnable() {
                @Override
                public void run() {
                    final boolean success = gatt.discoverServices();
                    logi("Attempting to start service discovery..." + (success ? "succeed" : "failed"));
                    if (!success) {
                        loge("discover services failed");
                        mErrorState = BleManager.ERROR_SERVICE_DISCOVERY_NOT_STARTED;
                        // A discovery that cannot start is broadcast under the current action with
                        // ERROR_SERVICE_DISCOVERY_NOT_STARTED.
                        sendBroadcast(mAction, mErrorState);
                    }

                }
            });
        } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
            logi("Disconnected from GATT server");
            mConnectionState = STATE_DISCONNECTED;

            if (mAction == ACTION_UPDATE_SOFTWARE) {
                logi("device reset");
                synchronized (mLock) {
                    mLock.notifyAll();
                }
            } else if (mAction == ACTION_DISCONNECT) {
                // Marks the requested disconnect as successful for the final broadcast in
                // _disconnect.
                mErrorState = BBCP_SUCCESS;
                synchronized (mLock) {
                    mLock.notifyAll();
                }
            } else {
                disconnectGatt();
                closeBluetoothGatt();
                sendBroadcast(ACTION_NONE, BBCP_SUCCESS);
            }
        }
    }

    /**
     * Returns false and starts no worker thread when the Bluetooth service or adapter is missing.
     * BbcpManager gets this object as its callback target before any request uses it.
     */
    private boolean initialize(Context context) {
        // For API level 18 and above, get a reference to BluetoothAdapter through
        // BluetoothManager.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                loge("Unable to initialize BluetoothManager.");
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            loge("Unable to obtain a BluetoothAdapter.");
            return false;
        }
        BbcpManager manager = getBbcpManager();
        manager.setGattCallbacks(this, context);

        // One thread serializes all posted work for this device.
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        this.mAsyncLooper = thread.getLooper();
        this.mAsyncHandler = new Handler(this.mAsyncLooper);
        return true;
    }

    /**
     * Called for GATT errors: a failing connect is closed and reported with the masked status from
     * mErrorState, and a failing disconnect only wakes the wait in _disconnect. Any other action
     * is left as it is.
     */
    protected void handleConnectionFailed(BluetoothGatt gatt, int newState) {
        if (mAction == ACTION_CONNECT) {
            logi("handleConnectionFailed");
            mConnectionState = STATE_DISCONNECTED;
            closeBluetoothGatt();
            sendBroadcast(mAction, mErrorState);
        } else if (mAction == ACTION_DISCONNECT) {
            synchronized (mLock) {
                mLock.notifyAll();
            }
        }
    }

    private void loge(String message) {
        Log.e(TAG, message);
    }

    private void loge(String message, Throwable e) {
        Log.e(TAG, message, e);
    }

    private void logi(String message) {
        Log.i(TAG, message);
    }

    /**
     * Created on demand; closeDfuManager discards it, so each firmware update gets a new instance.
     */
    private DfuManager getDfuManager() {
        if (mDfuManager == null) {
            mDfuManager = new DfuManager();
        }
        return mDfuManager;
    }

    /**
     * One BbcpManager is created on demand and reused for every request; its callbacks are set in
     * initialize.
     */
    private BbcpManager getBbcpManager() {
        if (mBbcpManager == null) {
            mBbcpManager = new BbcpManager();
        }
        return mBbcpManager;
    }

    private void sendConnectBroadcast(int state) {
        final Intent intent = new Intent(BBDEVICE_BROADCAST_CONNECTION);
        intent.putExtra(EXTRA_CONNECTION_STATE, state);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Adds the read/write type so the receiver's default branch can choose between onDataRead and
     * onDataWrite.
     */
    private void sendBroadcast(int action, int status, ActionType actionType) {
        final Intent intent = new Intent(BBDEVICE_BROADCAST_PROGRESS);
        intent.putExtra(EXTRA_DATA, status);
        intent.putExtra(EXTRA_ACTION, action);
        intent.putExtra(EXTRA_ACTION_TYPE, actionType.intValue());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    private void sendBroadcast(int action, int status) {
        final Intent intent = new Intent(BBDEVICE_BROADCAST_PROGRESS);
        intent.putExtra(EXTRA_DATA, status);
        intent.putExtra(EXTRA_ACTION, action);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }


    /**
     * Increments and then wraps modulo 8, so from 0 it yields 1, 2, up to 7, then 0, 1 again; the
     * value never leaves 0..7, so the byte cannot overflow.
     */
    private byte createSeqNo() {
        mSeqNo++;
        mSeqNo %= 8;
        return mSeqNo;
    }

    /**
     * Rounds of 2 seconds for waitUntilConnected, 6 seconds at most.
     */
    private static final int WAIT_COUNT = 3;

    /**
     * Uses 2-second timed waits so the state is rechecked even without a notify, and returns after
     * at most waitCount rounds; a timeout is logged when the count reaches 0.
     */
    private void waitUntilConnected(int waitCount) {
        try {
            synchronized (mLock) {
                while ((mConnectionState != STATE_CONNECTED && mConnectionState != STATE_CONNECTED_AND_READY)
                        && (waitCount > 0)) {
                    mLock.wait(2000);
                    if (waitCount > 0) {
                        waitCount--;
                    }
                    logi(String.format("wait connect wake: connectionState=%d, error=%d, waitCount=%d",
                            mConnectionState, mErrorState, waitCount));
                }
                if (waitCount == 0) {
                    loge("wait connect timeout");
                }
                logi(String.format("wait connect leave: connectionState=%d, error=%d, waitCount=%d",
                        mConnectionState, mErrorState, waitCount));
            }
        } catch (InterruptedException e) {
            loge("Sleeping interrupted", e);
        }
    }

    /**
     * Rounds of 2 seconds for the bootloader rescan, 30 seconds at most.
     */
    private static final int DISCOVERED_WAIT_COUNT = 15;

    /**
     * Same timed polling as waitUntilConnected, ending once scanCallbacks has set
     * mDeviceDiscovered.
     */
    private void waitUntilDeviceDiscovered(int waitCount) {
        try {
            synchronized (mLock) {
                while (mDeviceDiscovered == false && waitCount > 0) {
                    mLock.wait(2000);
                    waitCount--;
                }
                if (waitCount == 0) {
                    loge("wait discovery timeout");
                }
            }
        } catch (InterruptedException e) {
            loge("Sleeping interrupted", e);
        }
    }

    /**
     * Calls BluetoothGatt's hidden refresh method by reflection. getMethod throws when it is
     * absent, and any exception, including a null gatt, is only logged.
     */
    private void refreshDeviceCache(final BluetoothGatt gatt) {
        try {
            Method refresh = gatt.getClass().getMethod("refresh");
            if(refresh != null) {
                boolean success = (boolean) refresh.invoke(gatt);
                logi("Refreshing result: " + success);
            }
        } catch (Exception e) {
            loge("An exception occured while refreshing device", e);
        }
    }

    /**
     * Runs on the caller's thread, not the handler thread. Any rejection is reported as
     * ERROR_DEVICE_BUSY; otherwise mAction stays ACTION_LIVE_DATA until onDescriptorWrite
     * broadcasts the result, or until a missing service or characteristic is reported here.
     */
    public void enableLiveDataNotification(boolean enable) {
        if (!isReady()) {
            int action = ACTION_LIVE_DATA;
            sendBroadcast(action, BleManager.ERROR_DEVICE_BUSY);
        } else {
            mAction = ACTION_LIVE_DATA;
            BluetoothGattService liveService;

            // enable or disable notification
            liveService = mBluetoothGatt.getService(BbcpManager.BBCP_DATA_SERVICE_UUID);
            if (liveService == null) {
                loge("Device has no required service");
                int action = mAction;
                sendBroadcast(action, BleManager.ERROR_SERVICE_NOT_SUPPORT);
                return;
            }

            final BluetoothGattCharacteristic characteristic = liveService.getCharacteristic(BbcpManager.BBCP_DATA_UUID);
            if (characteristic == null) {
                loge("Device has no required characteristic");
                int action = mAction;
                sendBroadcast(action, BleManager.ERROR_SERVICE_NOT_SUPPORT);
                return;
            }
            setCharacteristicNotification(mBluetoothGatt, characteristic, enable);
        }
    }

    /**
     * Passes only when service discovery has finished and no action is running; it stores the
     * reason in mErrorState for the caller to broadcast.
     */
    private boolean isReady() {
        boolean result = false;
        if (mConnectionState != STATE_CONNECTED_AND_READY) {
            loge("not connected and ready, mConnectionState=" + mConnectionState);
            mErrorState = BleManager.ERROR_DEVICE_DISCONNECTED;
        } else if (mAction != ACTION_NONE) {
            loge("device is busy,action=" + mAction);
            mErrorState = BleManager.ERROR_DEVICE_BUSY;
        } else {
            result = true;
            mErrorState = BBCP_SUCCESS;
        }
        return result;
    }

    /**
     * Enables local delivery for the characteristic and writes the matching value to its
     * notification descriptor; the write result arrives in onDescriptorWrite.
     */
    private void setCharacteristicNotification(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic,
                                               final boolean enabled) {
        final UUID CCCD_UUID = CLIENT_CHARACTERISTIC_CONFIG;
        mErrorState = BBCP_SUCCESS;
        logi((enabled ? "Enabling " : "Disabling") + " notifications...");
        gatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor cccd = characteristic.getDescriptor(CCCD_UUID);
        cccd.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(cccd);
    }

    /**
     * Forwards progress from the managers unchanged.
     */
    @Override
    public void onProgressUpdate(int progress) {
        mDeviceCallback.onProgressUpdate(progress);
    }

    /**
     * Routes a manager reply by mAction read at entry: firmware replies are only logged, bind
     * replies go to readResponse without ending the action, and every other reply ends the action
     * and goes to mDeviceCallback.
     */
    @Override
    public void onDataReceived(int statusCode, byte[] data, byte[] extraData) {
        int action = mAction;

        BtLog.logD(TAG, "onDataReceived: operation=" + String.valueOf(action)
                + ",status=" + String.valueOf(statusCode));
        logi("onDataReceived: operation=" + String.valueOf(action)
                + ",status=" + String.valueOf(statusCode));
        if (action == ACTION_UPDATE_SOFTWARE) {
            logi("update software response=" + (data != null ? String.valueOf(data[0]) : "null"));
            if (data != null && data[0] != 2) {
            }
        } else if (action == ACTION_WRITE_USER_ADDRESS
                || action == ACTION_READ_DEVICE_INFO) {
            // only for bind: hand the response over to the waiting readResponse()
            mErrorState = statusCode;
            mResponse = data;
            synchronized (mLock) {
                mLock.notifyAll();
            }
        } else if (action == ACTION_READ_LOG_FILE_LIST) {
            // The file list is parsed only on success with data; otherwise null is passed on.
            mAction = ACTION_NONE;
            DeviceLogFileInfo[] fileInfos = null;
            if (statusCode == BBCP_SUCCESS && data != null) {
                fileInfos = createFileListInfos(data, extraData);
            }
            logi("onLogFileListRead() is called");
            mDeviceCallback.onLogFileListRead(statusCode, fileInfos);
        } else {
            // write profile, write alarm settings,read log data,read device status,sync time, read log file,read profile
            mAction = ACTION_NONE;
            if (action == ACTION_READ_PROFILE && data != null && statusCode == BBCP_SUCCESS) {
                AbstractMap<String, String> profile = BbcpData.unpackAsciiPayload(data);
                logi("onDataRead() is called");
                mDeviceCallback.onDataRead(action, statusCode, data, profile);
            } else {
                if (action == ACTION_WRITE_SYNC_TIME) {
                    // A one-byte sync-time reply other than 2 becomes a remote error, e.g. byte 5
                    // turns into 5 combined with ERROR_REMOTE_MASK by OR.
                    if (statusCode == BBCP_SUCCESS && data.length == 1 && data[0] != 2) {
                        statusCode = data[0] | BleManager.ERROR_REMOTE_MASK;
                    }
                    logi("onDataWrite() is called");
                    mDeviceCallback.onDataWrite(action, statusCode);
                } else {
                    logi("onDataRead() is called");
                    mDeviceCallback.onDataRead(action, statusCode, data, null);
                }
            }
        }
    }

    /**
     * The first two bytes of extraData give the record count, and data is split into equal records
     * of data.length / count bytes, with any remainder ignored. E.g. 40 bytes and a count of 2
     * give records at offsets 0 and 20. A missing or short extraData, or a count of 0 or less,
     * yields an empty array.
     */
    private DeviceLogFileInfo[] createFileListInfos(byte[] data, byte[] extraData) {
        int recordLength;
        int offset = 0;
        DeviceLogFileInfo[] fileInfos;
        if (extraData == null || extraData.length < 2) {
            return new DeviceLogFileInfo[0];
        }
        short count = BbcpData.toShort(extraData, offset);
        if (count <= 0) {
            return new DeviceLogFileInfo[0];
        }
        recordLength = data.length / count;
        fileInfos = new DeviceLogFileInfo[count];
        for (int index = 0; index < count; index++) {
            offset = recordLength * index;
            // the first byte of each record holds the number of valid bytes
            int len = recordLength > 0 ? data[offset] : 0;
            // len is limited to the record length, and a first byte above 127 reads as negative,
            // so no fields get filled.
            if (len > recordLength) {
                len = recordLength;
            }
            fileInfos[index] = new DeviceLogFileInfo();
            // Each field is read only when len reaches past it: fileId at record bytes 1-4,
            // activityTime 5-8, activityDistance 9-12, isWorkout at 13, workoutId 14-17 and
            // sportType at 18. E.g. a len of 13 fills the first three fields only.
            if (len > 4) {
                offset++;
                fileInfos[index].fileId = BbcpData.toInt(data, offset);
            }
            if (len > 8) {
                offset += 4;
                fileInfos[index].activityTime = BbcpData.toInt(data, offset);
            }
            if (len > 12) {
                offset += 4;
                fileInfos[index].activityDistance = BbcpData.toInt(data, offset);
            }
            if (len > 13) {
                offset += 4;
                fileInfos[index].isWorkout = (data[offset] == 1);
            }
            if (len > 17) {
                offset++;
                fileInfos[index].workoutId = BbcpData.toInt(data, offset);
            }
            if (len > 18) {
                offset += 4;
                fileInfos[index].sportType = data[offset];
            }
        }
        return fileInfos;
    }

    /**
     * Any send completion ends the running action and is reported as a write.
     */
    @Override
    public void onDataSend(int statusCode) {
        int action = this.mAction;
        mAction = ACTION_NONE;
        mDeviceCallback.onDataWrite(action, statusCode);
    }

    /**
     * The DfuManager is dropped first; a status of 1 from it is mapped to BBCP_SUCCESS, and other
     * values pass through unchanged.
     */
    @Override
    public void onUploaded(int status) {
        closeDfuManager();
        if (status == 1) {
            status = BBCP_SUCCESS;
        }
        mDeviceCallback.onSoftwareUpdated(status);
    }


    /**
     * Rounds of 2 seconds for waitUntilDisconnected, 4 seconds at most.
     */
    private static final int DISCONNECTED_WAIT_COUNT = 2;

    /**
     * Same timed polling as waitUntilConnected, ending once mConnectionState is
     * STATE_DISCONNECTED; notifies from handleConnectionStateChanged and handleConnectionFailed
     * cut a round short.
     */
    protected void waitUntilDisconnected(int waitCount) {
        try {
            synchronized (mLock) {
                while ((mConnectionState != STATE_DISCONNECTED) && (waitCount > 0)) {
                    mLock.wait(2000);
                    if (waitCount > 0) {
                        waitCount--;
                    }
                    logi(String.format("wake: connectionState=%d, error=%d, waitCount=%d",
                            mConnectionState, mErrorState, waitCount));
                }
                if (waitCount == 0) {
                    loge("disconnect timeout");
                }
                logi(String.format("leave: connectionState=%d, error=%d, waitCount=%d",
                        mConnectionState, mErrorState, waitCount));
            }
        } catch (InterruptedException e) {
            loge("Sleeping interrupted", e);
        }
    }

    /**
     * Clears sConnectedDevice and releases the GATT object; a second call finds null and only
     * clears sConnectedDevice.
     */
    private synchronized void closeBluetoothGatt() {
        logi("Cleaning up...");

        sConnectedDevice = null;

        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * Only requests the disconnect and keeps mBluetoothGatt for closeBluetoothGatt; the result
     * arrives in onConnectionStateChange.
     */
    private synchronized void disconnectGatt() {
        sConnectedDevice = null;

        if (mBluetoothGatt != null)
            mBluetoothGatt.disconnect();
    }

    /**
     * Read or write flag sent as the EXTRA_ACTION_TYPE int; ACTION_READ is 0, which is also what
     * the receiver assumes when the extra is absent.
     */
    private enum ActionType {
        ACTION_READ(0), ACTION_WRITE(1);
        private int mValue;

        ActionType(int value) {
            mValue = value;
        }

        int intValue() {
            return this.mValue;
        }
    }
}
