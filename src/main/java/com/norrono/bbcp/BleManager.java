package com.norrono.bbcp;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.norrono.nordic.dfu.AbortedException;
import com.norrono.nordic.dfu.DeviceDisconnectedException;

import java.lang.reflect.Method;

/**
 * BleManager class performs BluetoothGatt operations only.
 */
public abstract class BleManager {

	/**
	 * EXTRA_DATA carries either the progress value or the error code in the broadcasts below.
	 */
	protected static final String EXTRA_DATA = "com.brytonsport.bbcp.EXTRA_DATA";
	protected static final String EXTRA_TARGET = "com.brytonsport.bbcp.EXTRA_TARGET";

	protected String TAG;

	/**
	 * Every error code sets the 0x100 bit (ERROR_MASK), so each is positive and passes the
	 * mErrorState > 0 test in _connect.
	 */
	public static final int ERROR_DEVICE_DISCONNECTED = 0x100; // NONE0001 00000000
	public static final int ERROR_FILE_NOT_FOUND = 0x101; // NONE0001 00000001
	public static final int ERROR_FILE_CLOSED = 0x102; // NONE0001 00000010
	public static final int ERROR_FILE_INVALID = 0x103; // NONE0001 00000011
	public static final int ERROR_FILE_IO_EXCEPTION = 0x104; // NONE0001 00000100
	public static final int ERROR_SERVICE_DISCOVERY_NOT_STARTED = 0x105; // NONE0001 00000101
	public static final int ERROR_UNSUPPORTED_DEVICE = 0x106; // 00000110
	public static final int ERROR_ABORTED = 0x107; // 00000111

	public static final int ERROR_BBCP_PACKET_INVALID = 0x108; // 00001000
	public static final int ERROR_DATA_INVALID = 0x109; // 00001001
	public static final int ERROR_DATA_LOSS = 0x10A; // 00001010
	public static final int ERROR_SERVICE_NOT_SUPPORT = 0x10B; // 00001011
	public static final int ERROR_USER_ADDRESS_INVALID = 0x10C; // 00001100
	public static final int ERROR_DEVICE_NOT_BONDED = 0x10D; // 00001101
	public static final int ERROR_DEVICE_BUSY = 0x10E; // 00001110
	public static final int ERROR_BBCP_RESPONSE_INVALID = 0x10F; // 00001111
	public static final int ERROR_BLUETOOTH = 0x110; // 00010000
	public static final int ERROR_DATA_TIMEOUT = 0x111; // 00010001
	public static final int ERROR_RESPONSE_DEVICE_INFO = 0x112; // 00010010
	public static final int ERROR_DATA_CRC = 0x113; // 00010011
	public static final int ERROR_EXCEPTION = 0x114; // 00010100

	// reserves for various Bluetooth errors described in BluetoothGatt class. The real value is (ERROR_CONNECTION_MASK | status)
	public static final int ERROR_CONNECTION_MASK = 0x0400; // 00000400, 10XX XXXX XXXX
	public static final int ERROR_REMOTE_MASK = 0x200; // 01XX XXXX XXXX
	public static final int ERROR_MASK = 0x100; // 1XXX XXXX XXXX

	/**
	 * Zero, the same as BluetoothGatt.GATT_SUCCESS, which is what the wait loops compare
	 * mErrorState against.
	 */
	public static final int BBCP_SUCCESS = 0;
	// values of connection state
	public static final int STATE_CONNECTED_AND_READY = -3; // Device is connected and the required service has been
															// discoveres
	public static final int STATE_CONNECTED = -2; // Devices is connected to a GATT server, but the services have
														// not been discovered yet
	public static final int STATE_CONNECTING = -1; // Device is connecting
	public static final int STATE_DISCONNECTING = -4; // Processing disconnection operation
	public static final int STATE_DISCONNECTED = 0x00;

	private final int CONNECT_TIMEOUT_MS = 5000;
	protected boolean mAborted;
	protected int mErrorState;
	/**
	 * Written from GATT callback threads and read by the thread waiting in _connect or
	 * waitUntilDisconnected.
	 */
	protected volatile int mConnectionState;
	protected Context mContext;
	/**
	 * Tells a real notify apart from a wait that timed out.
	 */
	private volatile boolean mNotified = false;
	protected BluetoothGatt mBluetoothGatt;
	protected volatile Looper mAsyncLooper;
	protected volatile Handler mAsyncHandler;
	protected final Object mLock = new Object();

	/**
	 * The error is stored last because disconnect() resets mErrorState to GATT_SUCCESS when the
	 * device was connected.
	 */
	protected void terminateConnection(BluetoothGatt gatt, int error) {
		logi("terminateConnection");
		if (mConnectionState != STATE_DISCONNECTED) {
			disconnect();
		}
		closeBluetoothGatt();
		mErrorState = error;
	}

	/**
	 * Connects to the remote device.
	 * 
	 * @param context
	 *            Android context
	 * @param device
	 *            The bluetooth device to connect
	 * @param gattCallback
	 *            BluetoothGatt callback
	 * @param receiver
	 *            not used
	 * @throws DeviceDisconnectedException
	 * @throws AbortedException
	 */
	protected void _connect(Context context, BluetoothDevice device, BluetoothGattCallback gattCallback,
			BroadcastReceiver receiver) throws AbortedException, DeviceDisconnectedException {
		/*
		 * mConnectionState can be: CONNECTING (-1) during connection not ready to transfer
		 */
		if (mConnectionState == STATE_CONNECTING) {
			// A second call during a connection attempt starts nothing and throws nothing; it only
			// sets mErrorState to 0x401.
			logi("Connection error: during connecting");
			mErrorState = (ERROR_CONNECTION_MASK | 1);
			return;
		}

		// Clears the abort and error flags left by an earlier attempt, since the wait loop stops
		// on either.
		mAborted = false;
		mErrorState = BluetoothGatt.GATT_SUCCESS;
		mConnectionState = STATE_CONNECTING;
		mContext = context;

		logi("Connecting to the device...");

		// autoConnect false makes a single direct connection attempt.
		mBluetoothGatt = device.connectGatt(context, false, gattCallback);
		if (mBluetoothGatt == null) {
			mErrorState = ERROR_BLUETOOTH;
			loge("return null gatt");
			throw new DeviceDisconnectedException("return null gatt", mConnectionState);
		}

		/**
		 * Wait until the connection has been established and the services discovered, or until an error,
		 * an abort or a timeout occurs.
		 */
		try {
			synchronized (mLock) {
				// Each notify restarts the 5000 ms wait, so the total can exceed 5 s. A wake
				// without mNotified counts as a timeout.
				while (((mConnectionState == STATE_CONNECTING) || (mConnectionState == STATE_CONNECTED)) && (mErrorState == 0) && !mAborted) {
					// Cleared before each wait so an earlier notify is not mistaken for a new one.
					mNotified = false;
					mLock.wait(CONNECT_TIMEOUT_MS);
					if (!mNotified) {
						loge("connect timeout");
						break;
					}
				}
			}
		} catch (final InterruptedException e) {
			loge("Sleeping interrupted", e);
		}
		// Checked before abort and timeout, so an error wins. An interrupted wait also falls
		// through to these checks.
		if (mErrorState > 0) {
			loge("An error occurred while connecting to the device");
			throw new DeviceDisconnectedException("An error occurred while connecting to the device", mConnectionState);
		}
		if (mAborted) {
			logi("connect aborted");
			mErrorState = ERROR_ABORTED;
			throw new AbortedException();
		}
		// Returning normally does not by itself mean CONNECTED_AND_READY, because a clean
		// disconnect also ends the loop.
		if (!mNotified) {
			mConnectionState = STATE_DISCONNECTED;
			closeBluetoothGatt();
			mErrorState = ERROR_DATA_TIMEOUT;
			throw new DeviceDisconnectedException("An error occurred while connecting to the device", mConnectionState);

		}
	}

	protected void _handleConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
		/*
		 * mConnectionState can be: -3: CONNECTED_AND_READY and ready to transfer -2: CONNECTED but not ready to transfer -1:
		 * CONNECTING during connection not ready to transfer 0: DISCONNECTED - disconnected
		 */
		if (mErrorState != 0 && mConnectionState == STATE_CONNECTING) {
			mConnectionState = STATE_DISCONNECTED;
			return;
		}
		if (status == BluetoothGatt.GATT_SUCCESS) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				logi("Connected to GATT server");
				mConnectionState = STATE_CONNECTED;
				// Attempts to discover services after successful connection.
				mAsyncHandler.post(new Runnable() {
					@Override
					public void run() {

						final boolean success = gatt.discoverServices();
						logi("Attempting to start service discovery..." + (success ? "succeed" : "failed"));

						if (!success) {
							loge("discover services failed");
							mErrorState = ERROR_SERVICE_DISCOVERY_NOT_STARTED;
						}
					}
				});

			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				logi("Disconnected from GATT server");
				// A disconnect not started by disconnect() also calls disconnect on the stored
				// gatt.
				if (mConnectionState != STATE_DISCONNECTING) {
					logi("Disconnected from remote device");
					if (mBluetoothGatt != null) {
						mBluetoothGatt.disconnect();
					}
				}
				mConnectionState = STATE_DISCONNECTED;
			}
		} else {
			loge("Connection state change error: " + status + " newState: " + newState);
			// The connection state is kept; only the masked error is recorded.
			mErrorState = status | ERROR_CONNECTION_MASK;
		}
		// Every path except the early return above wakes the waiters.
		synchronized (mLock) {
			logi("ConnectionStateChange: notify all");
			mNotified = true;
			mLock.notifyAll();
		}
	}

	/**
	 * Method called when services has been discovered. On success it changes the connection state to
	 * STATE_CONNECTED_AND_READY, otherwise it sets the error state. Waiting threads are notified in both cases.
	 * 
	 * @param gatt
	 *            the GATT device
	 * @param status
	 *            the service discovery status
	 */
	protected void _handleServicesDiscovered(final BluetoothGatt gatt, int status) {
		// Set under the lock with mNotified, so _connect never sees the ready state without it.
		synchronized (mLock) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				logi("Services discovered");
				// This is the only state that ends the connect wait as ready.
				mConnectionState = STATE_CONNECTED_AND_READY;
			} else {
				loge("Service discovery error: " + status);
				mErrorState = status | ERROR_CONNECTION_MASK;
			}
			mNotified = true;
			mLock.notifyAll();
		}
	}

	/**
	 * Disconnect from GATT server. Does nothing while connecting. If connected, it disconnects, waits for the
	 * disconnection and closes the BluetoothGatt.
	 */
	public void disconnect() {
		logi("connection state=" + String.valueOf(mConnectionState));
		// Does nothing while connecting. When already disconnecting or disconnected, it only logs.
		if (mConnectionState != STATE_CONNECTING) {
			if (mConnectionState == STATE_CONNECTED || mConnectionState == STATE_CONNECTED_AND_READY) {
				// Cleared so an old error does not end waitUntilDisconnected early.
				mErrorState = BluetoothGatt.GATT_SUCCESS;
				mConnectionState = STATE_DISCONNECTING;
				if (mBluetoothGatt != null) {
					logi("Disconnecting from the device...");
					mBluetoothGatt.disconnect();
					// Two waits of up to 2000 ms each, so about 4 s at most.
					waitUntilDisconnected(2);
					closeBluetoothGatt();
					
					// Set even if the wait timed out.
					mConnectionState = STATE_DISCONNECTED;
				}
			}
			logi("disconnected");
		}
	}

	/**
	 * Closes the BluetoothGatt unless a connection is in progress.
	 */
	public void closeBluetoothGatt() {
		// Note that STATE_DISCONNECTING is also considered as connected
		// so the app would close BluetoothGatt in this case
		if (mConnectionState != STATE_CONNECTING) {
			logi("Cleaning up...");
			// Nulled after close so a repeated call does nothing.
			if (mBluetoothGatt != null) {
				mBluetoothGatt.close();
				mBluetoothGatt = null;
			}
		}
	}

	protected void waitUntilDisconnected(int waitCount) {
		// wait until the device is really disconnected
		try {
			synchronized (mLock) {
				// Every wake, notified or timed out, uses one count, and a waitCount of 0 or less
				// skips waiting. Any error or abort also stops the loop.
				while (((mConnectionState != STATE_DISCONNECTED)) && (mErrorState == 0) && !mAborted && (waitCount > 0)) {
					mLock.wait(2000);
					if (waitCount > 0) {
						waitCount--;
					}
					logi(String.format("wake: connectionState=%d, error=%d,mAborted=%b, waitCount=%d", mConnectionState, mErrorState, mAborted, waitCount));
				}
				// Also logged when the disconnect arrived on the final wake.
				if (waitCount == 0) {
					loge("disconnect timeout");
				}
				logi(String.format("leave: connectionState=%d, error=%d,mAborted=%b, waitCount=%d", mConnectionState, mErrorState, mAborted, waitCount));
			}
		} catch (InterruptedException e) {
			loge("Sleeping interrupted", e);
		}
	}

	protected void refreshDeviceCache(final BluetoothGatt gatt) {
		try {
			// The method is looked up by reflection; any failure, including a missing method, is
			// only logged.
			final Method refresh = gatt.getClass().getMethod("refresh");
			if (refresh != null) {
				final boolean success = (Boolean) refresh.invoke(gatt);
				logi("Refreshing result: " + success);
			}
		} catch (Exception e) {
			loge("An exception occured while refreshing device", e);
		}
	}

	protected void sendProgressBroadcast(int progress, String action) {
		// Delivered through LocalBroadcastManager to receivers in this app. mContext is set in
		// _connect.
		final Intent broadcast = new Intent(action);
		broadcast.putExtra(EXTRA_DATA, progress);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcast);
	}

	protected void sendResultBroadcast(int error, String action) {
		final Intent broadcast = new Intent(action);
		broadcast.putExtra(EXTRA_DATA, error);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcast);
	}

	protected void loge(final String message) {
		// Messages are dropped unless BuildConfig.DEBUG is true.
		if (BuildConfig.DEBUG) {
			Log.e(TAG, message);
		}
	}

	protected void loge(final String message, final Throwable e) {
		if (BuildConfig.DEBUG) {
			Log.e(TAG, message, e);
		}
	}

	protected void logi(final String message) {
		if (BuildConfig.DEBUG) {
			Log.i(TAG, message);
		}
	}

	/**
	 * Each byte becomes two uppercase hex digits and a space, with negatives shown unsigned:
	 * {0x0A, -1} gives "0A FF " with a trailing space.
	 */
	public static String toHexString(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte bt : b) {
			sb.append(String.format("%02X ", bt));
		}

		return sb.toString();
	}
}
