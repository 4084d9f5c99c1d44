package com.norrono.bbcp;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.LocalBroadcastManager;

import com.norrono.nordic.dfu.AbortedException;
import com.norrono.nordic.dfu.DeviceDisconnectedException;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.UUID;

/**
 * Uploads a firmware image to the device in its update mode (the bootloader that advertises
 * "DfuTarg") with the legacy DFU protocol: start with the image size, a packet receipt
 * notification every PACKETS_PER_RECEIPT packets, the image in 20-byte packets, validate, then
 * activate and reset. Control point notifications are "10 <op> <status>" responses and
 * "11 <bytes received, LE32>" receipts. Progress and the end reach DfuManagerCallbacks through
 * local broadcasts, as BbcpManager's results do.
 */
public class DfuManager extends BleManager {
	static final String BROADCAST_PROGRESS = "com.norrono.bbcp.DFU_BROADCAST_PROGRESS";
	static final String BROADCAST_RESULT = "com.norrono.bbcp.DFU_BROADCAST_RESULT";

	private static final UUID DFU_SERVICE_UUID = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
	private static final UUID DFU_CONTROL_POINT_UUID = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
	private static final UUID DFU_PACKET_UUID = UUID.fromString("00001532-1212-efde-1523-785feabcd123");
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final byte OP_START_DFU = 1;
	private static final byte OP_RECEIVE_FIRMWARE_IMAGE = 3;
	private static final byte OP_VALIDATE = 4;
	private static final byte OP_ACTIVATE_AND_RESET = 5;
	private static final byte OP_PACKET_RECEIPT_REQUEST = 8;
	private static final byte OP_RESPONSE = 0x10;
	private static final byte TYPE_APPLICATION = 4;
	private static final byte DFU_STATUS_SUCCESS = 1;
	private static final byte PACKETS_PER_RECEIPT = 10;
	private static final int MAX_PACKET_SIZE = 20;
	private static final long TIMEOUT_MS = 5000;

	private DfuManagerCallbacks mCallbacks;
	private boolean mWritten;
	private byte[] mNotification;

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			_handleConnectionStateChange(gatt, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			_handleServicesDiscovered(gatt, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			onWritten(status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			onWritten(status);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			synchronized (mLock) {
				mNotification = characteristic.getValue();
				mLock.notifyAll();
			}
		}
	};

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int value = intent.getIntExtra(EXTRA_DATA, 0);
			if (BROADCAST_PROGRESS.equals(intent.getAction()))
				mCallbacks.onProgressUpdate(value);
			else
				mCallbacks.onUploaded(value);
		}
	};

	public DfuManager() {
		TAG = "DfuManager";
		// BleManager starts the service discovery on this thread.
		HandlerThread thread = new HandlerThread(TAG);
		thread.start();
		mAsyncLooper = thread.getLooper();
		mAsyncHandler = new Handler(mAsyncLooper);
	}

	public void setGattCallbacks(DfuManagerCallbacks callbacks, Context context) {
		mCallbacks = callbacks;
		mContext = context;
		IntentFilter filter = new IntentFilter(BROADCAST_PROGRESS);
		filter.addAction(BROADCAST_RESULT);
		LocalBroadcastManager.getInstance(context).registerReceiver(mReceiver, filter);
	}

	/**
	 * Blocks until the services are discovered; returns 0 or the error code.
	 */
	public int connect(Context context, BluetoothDevice device) {
		try {
			_connect(context, device, mGattCallback, mReceiver);
		} catch (AbortedException | DeviceDisconnectedException e) {
			// the error is kept in mErrorState
		}
		return mErrorState;
	}

	/**
	 * Blocks until the image (the file at filePath, or at fileUri when filePath is null) is sent
	 * and activated, or the upload failed; onUploaded then gets 1 or the error code.
	 */
	public void uploadFirmware(String filePath, Uri fileUri) {
		int result;
		try (InputStream in = filePath != null ? new FileInputStream(filePath) : mContext.getContentResolver().openInputStream(fileUri)) {
			ByteArrayOutputStream image = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int count; (count = in.read(buffer)) != -1; )
				image.write(buffer, 0, count);
			result = upload(image.toByteArray());
		} catch (FileNotFoundException e) {
			result = ERROR_FILE_NOT_FOUND;
		} catch (IOException e) {
			result = ERROR_FILE_IO_EXCEPTION;
		} catch (InterruptedException e) {
			result = ERROR_ABORTED;
		} catch (BbcpException e) {
			result = e.getErrorNumber();
		} catch (RemoteBbcpException e) {
			result = e.getErrorNumber();
		}
		sendResultBroadcast(result, BROADCAST_RESULT);
	}

	private int upload(byte[] image) throws BbcpException, RemoteBbcpException, InterruptedException {
		if (mConnectionState != STATE_CONNECTED_AND_READY)
			throw new BbcpException("not connected", ERROR_DEVICE_DISCONNECTED);
		BluetoothGattService service = mBluetoothGatt.getService(DFU_SERVICE_UUID);
		if (service == null)
			throw new BbcpException("no DFU service", ERROR_SERVICE_NOT_SUPPORT);
		BluetoothGattCharacteristic controlPoint = service.getCharacteristic(DFU_CONTROL_POINT_UUID);
		BluetoothGattCharacteristic packet = service.getCharacteristic(DFU_PACKET_UUID);

		mBluetoothGatt.setCharacteristicNotification(controlPoint, true);
		BluetoothGattDescriptor cccd = controlPoint.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		prepare();
		mBluetoothGatt.writeDescriptor(cccd);
		await(false);

		write(controlPoint, new byte[] {OP_START_DFU, TYPE_APPLICATION}, false);
		// soft device, bootloader and application sizes
		byte[] sizes = new byte[12];
		ByteBuffer.wrap(sizes).order(ByteOrder.LITTLE_ENDIAN).putInt(8, image.length);
		check(write(packet, sizes, true), OP_START_DFU);
		write(controlPoint, new byte[] {OP_PACKET_RECEIPT_REQUEST, PACKETS_PER_RECEIPT, 0}, false);
		write(controlPoint, new byte[] {OP_RECEIVE_FIRMWARE_IMAGE}, false);

		// After the last packet the device answers with the response to OP_RECEIVE_FIRMWARE_IMAGE.
		byte[] notification = null;
		for (int offset = 0, count = 1; offset < image.length; offset += MAX_PACKET_SIZE, count++) {
			int end = Math.min(offset + MAX_PACKET_SIZE, image.length);
			boolean last = end == image.length;
			notification = write(packet, Arrays.copyOfRange(image, offset, end), last || count % PACKETS_PER_RECEIPT == 0);
			if (notification != null && !last && ByteBuffer.wrap(notification, 1, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() != end)
				throw new BbcpException("packets lost", ERROR_DATA_LOSS);
			if (notification != null)
				sendProgressBroadcast(100 * end / image.length, BROADCAST_PROGRESS);
		}
		check(notification, OP_RECEIVE_FIRMWARE_IMAGE);
		check(write(controlPoint, new byte[] {OP_VALIDATE}, true), OP_VALIDATE);

		// The device resets at once, so no write callback is awaited.
		controlPoint.setValue(new byte[] {OP_ACTIVATE_AND_RESET});
		mBluetoothGatt.writeCharacteristic(controlPoint);
		return DFU_STATUS_SUCCESS;
	}

	private void prepare() {
		synchronized (mLock) {
			mWritten = false;
			mNotification = null;
		}
	}

	/**
	 * Writes the value and waits for its write callback and, when notify is set, for the
	 * control point notification that it brings, which is returned.
	 */
	private byte[] write(BluetoothGattCharacteristic characteristic, byte[] value, boolean notify)
			throws BbcpException, InterruptedException {
		prepare();
		characteristic.setValue(value);
		mBluetoothGatt.writeCharacteristic(characteristic);
		return await(notify);
	}

	/**
	 * Waits at most 5 s for the answer. BleManager's connection changes wake it too, and a lost
	 * link ends it; any other wake-up waits on for the rest of the time.
	 */
	private byte[] await(boolean notify) throws BbcpException, InterruptedException {
		synchronized (mLock) {
			boolean done;
			long deadline = System.currentTimeMillis() + TIMEOUT_MS;
			while (!(done = mWritten && (!notify || mNotification != null)) && mErrorState == 0
					&& mConnectionState == STATE_CONNECTED_AND_READY) {
				long left = deadline - System.currentTimeMillis();
				if (left <= 0)
					break;
				mLock.wait(left);
			}
			if (mErrorState != 0)
				throw new BbcpException("GATT error", mErrorState);
			if (mConnectionState != STATE_CONNECTED_AND_READY)
				throw new BbcpException("device disconnected", ERROR_DEVICE_DISCONNECTED);
			if (!done)
				throw new BbcpException("no answer from the device", ERROR_DATA_TIMEOUT);
			return mNotification;
		}
	}

	private void onWritten(int status) {
		synchronized (mLock) {
			if (status != BluetoothGatt.GATT_SUCCESS)
				mErrorState = ERROR_CONNECTION_MASK | status;
			mWritten = true;
			mLock.notifyAll();
		}
	}

	private static void check(byte[] response, byte opCode) throws BbcpException, RemoteBbcpException {
		if (response.length < 3 || response[0] != OP_RESPONSE || response[1] != opCode)
			throw new BbcpException("invalid response", ERROR_BBCP_RESPONSE_INVALID);
		if (response[2] != DFU_STATUS_SUCCESS)
			throw new RemoteBbcpException("DFU status " + response[2], ERROR_REMOTE_MASK | response[2]);
	}

	/**
	 * Releases the receiver and the handler thread; calling it again does no harm.
	 */
	public void close() {
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
		mAsyncLooper.quit();
	}
}
