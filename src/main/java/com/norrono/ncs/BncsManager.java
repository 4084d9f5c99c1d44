/*
 * Connects to one BLE device over GATT and sends an ExtensionData to it as a chain of
 * characteristic writes, one per attribute pair. connect registers a local receiver and opens the
 * GATT link; the GATT callbacks update mConnectionState, and connection changes are broadcast
 * locally and relayed to the OnStateChangeListener. sendNotification starts the chain once
 * services are discovered, writeAttribute packs and writes the pair at mIndex, and
 * onCharacteristicWrite advances mIndex and writes the next one. The caller's thread and the GATT
 * callbacks share mExtensionData, mIndex, mWritePending and mRestart, and the two flags are only
 * changed under the object lock.
 */
package com.norrono.ncs;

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
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;

import com.norrono.bbcp.BbcpNotification;
import com.norrono.bbcp.BbcpValidationException;
import com.norrono.bbcp.BleManager;

import java.util.List;
import java.util.UUID;

public class BncsManager extends BleManager
{
	/*
	 * BNCS Broadcaster
	 */
	private static final String EXTRA_DATA = "status";
	/**
	 * Action of the local broadcast that tells mReceiver the connection state changed.
	 */
	private static final String BNCS_BROADCAST_CONNECTION = "com.brytonsport.bbcp.BNCS_BROADCAST_CONNECTION";

	public interface OnStateChangeListener
	{
		public void onStateChanged(int state);
	}
	
	/**
	 * Service looked up by getServicePoint; BNCS_PACKET_UUID names the characteristic inside it
	 * that carries each packet.
	 */
	public static final UUID BNCS_DATA_SERVICE_UUID = new UUID(4993778844497479053L, -7259066960687485054L);
	private static final UUID BNCS_PACKET_UUID = new UUID(4993704223735678349L, -7259066960687485054L);
	
	protected OnStateChangeListener mCallback;
	private ExtensionData mExtensionData;
	/**
	 * Position in mExtensionData's attribute list of the pair being written.
	 */
	private int mIndex;
	/**
	 * True between issuing a write and its onCharacteristicWrite, so a new notification waits
	 * instead of writing over it.
	 */
	private boolean mWritePending;
	/**
	 * Set when a notification arrives during a pending write; the write callback then starts over
	 * from index 0 with the new data instead of advancing.
	 */
	private boolean mRestart;
	
	public BncsManager()
	{
		TAG = "BncsManager";
		// BleManager starts the service discovery on this thread.
		HandlerThread thread = new HandlerThread(TAG);
		thread.start();
		mAsyncLooper = thread.getLooper();
		mAsyncHandler = new Handler(mAsyncLooper);
	}
	
	public void sendNotification(ExtensionData data)
	{
		// -3: connected and services discovered
		if (mConnectionState != -3)
		{
			loge("not connected and ready");
			return;
		}
		
		BluetoothGattCharacteristic packetPoint = getServicePoint();
		synchronized (this)
		{
			// Newer data replaces any chain in progress and starts from its first attribute.
			mExtensionData = data;
			mIndex = 0;
			// A write still outstanding restarts the chain from its callback.
			if (mWritePending)
			{
				mRestart = true;
				return;
			}
		}
		
		writeAttribute(mBluetoothGatt, packetPoint);
	}
	
	private void writeAttribute(BluetoothGatt gatt, BluetoothGattCharacteristic packetPoint)
	{
		// Stay empty when mIndex is past the list, which marks the end; a pair whose id and text
		// are both empty strings also ends the chain there.
		String id = "";
		String text = "";
		
		synchronized (this)
		{
			List<Pair<String, String>> attributes = mExtensionData.attributes();
			if (mIndex < attributes.size())
			{
				id = attributes.get(mIndex).first;
				text = attributes.get(mIndex).second;
			}
		}
		
		if (id.equals("") && text.equals(""))
		{
			// After the last pair the chain ends and the data is dropped. With two pairs, writes
			// go out for indexes 0 and 1, and the callback for index 1 moves mIndex to 2, which
			// lands here.
			mExtensionData = null;
			mIndex = 0;
		}
		else
		{
			// Each packet carries the category value with one id and text pair.
			BbcpNotification notification = new BbcpNotification(mExtensionData.categoryID().value(), id, text);
			try
			{
				byte[] writeBytes = notification.pack();
				packetPoint.setValue(writeBytes);
				logi("write package: " + toHexString(writeBytes));
				// Set before the write is issued so the callback, which clears it, cannot run
				// before it is set.
				synchronized (this)
				{
					mWritePending = true;
				}
				// If the write could not be started no callback follows, so the flag is cleared
				// and the chain stops.
				if (!gatt.writeCharacteristic(packetPoint))
				{
					synchronized (this)
					{
						mWritePending = false;
					}
				}
			}
			catch (BbcpValidationException e)
			{
				// A packet that fails validation stops the chain, since no write is issued and no
				// callback follows.
				e.printStackTrace();
			}
		}
	}
	
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback()
	{
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
		{
			// When the resulting state is 0 the change is broadcast so the listener hears it.
			_handleConnectionStateChange(gatt, status, newState);
			if (mConnectionState == 0)
				sendBroadcast(status);
		}
		
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status)
		{
			if (status == BluetoothGatt.GATT_SUCCESS)
			{
				logi("Services discovered");
				// -3 is the ready state that sendNotification and isReady require.
				mConnectionState = -3;
				sendBroadcast(status);
			}
			else
			{
				loge("Service discovery error: " + status);
				// A discovery failure is recorded with ERROR_CONNECTION_MASK and the state is not
				// advanced.
				mErrorState = status | ERROR_CONNECTION_MASK;
			}
		}
		
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
		{
		}
		
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
		{
			boolean restart;
			synchronized (BncsManager.this)
			{
				mWritePending = false;
				restart = mRestart;
				mRestart = false;
			}
			// A pending restart wins over the write status and rewrites from index 0; otherwise
			// only a successful write advances to the next pair, and a failed one ends the chain.
			if (restart)
				writeAttribute(gatt, characteristic);
			else if (status == BluetoothGatt.GATT_SUCCESS)
			{
				mIndex += 1;
				writeAttribute(gatt, characteristic);
			}
		}
		
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
		{
		}
	};
	
	BluetoothGattCharacteristic getServicePoint()
	{
		BluetoothGattService service = mBluetoothGatt.getService(BNCS_DATA_SERVICE_UUID);
		// Returns null when the service is not on the device.
		return service == null ? null : service.getCharacteristic(BNCS_PACKET_UUID);
	}
	
	/**
	 * Returns mErrorState: 0 when the GATT link is being opened, ERROR_BLUETOOTH when no manager,
	 * adapter or GATT object is available.
	 */
	public int connect(Context context, String address, OnStateChangeListener callback)
	{
		logi("connecting " + address);
		int ret = 0;
		mErrorState = ret;
		mAborted = false;
		synchronized (this)
		{
			// Reset so a chain left from an earlier link cannot block or restart writes on this
			// one.
			mWritePending = false;
			mRestart = false;
		}
		mContext = context;
		mCallback = callback;
		
		final BluetoothManager bluetoothManager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
		if (bluetoothManager == null)
		{
			loge("Unable to initialize BluetoothManager.");
			ret = ERROR_BLUETOOTH;
			return ret;
		}
		
		final BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null)
		{
			loge("Unable to obtain a BluetoothAdapter.");
			ret = ERROR_BLUETOOTH;
			return ret;
		}
		
		mConnectionState = -1;
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(mContext);
		// Unregistering first keeps a repeated connect from registering the receiver twice.
		manager.unregisterReceiver(mReceiver);
		manager.registerReceiver(mReceiver, makeIntentFilter());
		
		BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(address);
		// autoConnect is true, so the link is made when the device becomes available.
		mBluetoothGatt = remoteDevice.connectGatt(context, true, mGattCallback);
		if (mBluetoothGatt == null)
		{
			loge("return null gatt");
			mErrorState = ERROR_BLUETOOTH;
		}
		
		ret = mErrorState;
		return ret;
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();
			if (BNCS_BROADCAST_CONNECTION.equals(action))
			{
				if (mCallback != null)
					mCallback.onStateChanged(mConnectionState);
			}
		}
	};
	
	private IntentFilter makeIntentFilter()
	{
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BNCS_BROADCAST_CONNECTION);
		return intentFilter;
	}
	
	public boolean isConnected()
	{
		// -1, set by connect before the link exists, counts as connected here, unlike isReady,
		// which needs -3.
		return mConnectionState == -2
				|| mConnectionState == -1
				|| mConnectionState == -3;
	}
	
	private void sendBroadcast(int status)
	{
		Intent intent = new Intent(BNCS_BROADCAST_CONNECTION);
		intent.putExtra(EXTRA_DATA, status);
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(mContext);
		manager.sendBroadcast(intent);
	}
	
	@Override
	public void disconnect()
	{
		super.disconnect();
		
		mCallback = null;
		// mContext must have been set by an earlier connect.
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(mContext);
		manager.unregisterReceiver(mReceiver);
	}

	public boolean isReady()
	{
		return mConnectionState == -3;
	}
}
