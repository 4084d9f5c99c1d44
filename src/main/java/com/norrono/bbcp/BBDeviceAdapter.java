/*
 * Finds nearby BLE devices with the legacy BluetoothAdapter.startLeScan API and reports each one
 * to a ScanDeviceCallbacks listener. Results never go to the listener directly. onLeScan, or the
 * GATT service-discovery callback, calls sendUpdateBroadcast, and mReceiver unpacks that local
 * broadcast and calls mCallbacks.onScanDevice. mScanning, the receiver registration and mAddress
 * are set by startScanDeviceWithAddress and cleared by stopScanDevice, so starts and stops must
 * alternate. Two helpers walk raw advertising data for service UUIDs and the local name.
 */
package com.norrono.bbcp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BBDeviceAdapter
{
    private static final String TAG = "BBDeviceAdapter";

    private byte[] mScanRecord;
    private boolean mScanning;
    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Target address of the current scan. Null means every sighted device is reported; otherwise
     * only the device with exactly this address is reported.
     */
    private String mAddress;
    private int mRssi;
    ScanDeviceCallbacks mCallbacks;

    BBDeviceAdapter(BluetoothAdapter bluetoothAdapter, Context context)
    {
        mContext = context;
        mBluetoothAdapter = bluetoothAdapter;
    }

    /**
     * Starts an unrestricted scan (mAddress null). A call made while a scan is already running is
     * ignored, and its callback is not installed.
     */
    public void startScanDevice(ScanDeviceCallbacks scanningCallback)
    {
        if(mScanning == false) {
            UUID[] filters = {BbcpManager.BBCP_SERVICE_UUID, BbcpManager.BBCP_DATA_SERVICE_UUID};
            startScanDeviceWithAddress(filters, scanningCallback, null);
        }
    }

    /**
     * Registers mReceiver before startLeScan so the first results, which arrive as local
     * broadcasts, already have somewhere to go. Does nothing if mScanning is already true.
     */
    void startScanDeviceWithAddress(UUID[] filters, ScanDeviceCallbacks scanningCallback, String address)
    {
        if(mScanning == false) {

            mAddress = address;

            LocalBroadcastManager bm = LocalBroadcastManager.getInstance(mContext);
            bm.registerReceiver(mReceiver, makeIntentFilter());

            mCallbacks = scanningCallback;
            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        }
    }

    /**
     * Guarded by mScanning so that unregisterReceiver is only called for a receiver that was
     * actually registered.
     */
    public void stopScanDevice()
    {
        if(mScanning) {
            LocalBroadcastManager bm = LocalBroadcastManager.getInstance(mContext);
            bm.unregisterReceiver(mReceiver);

            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    public interface ScanDeviceCallbacks
    {
        void onScanDevice(String address, String deviceName, int rssi, byte[] scanRecord);
    }

    private IntentFilter makeIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.brytonsport.bbcp.BBDEVICE_BROADCAST_SCAN");
        return intentFilter;
    }

    private boolean isBLEEnabled() {
        return false;
    }

    /**
     * The extra keys written here must match the ones mReceiver reads back.
     */
    private void sendUpdateBroadcast(String address, String deviceName, int rssi, byte[] scanRecord) {
        final Intent intent = new Intent("com.brytonsport.bbcp.BBDEVICE_BROADCAST_SCAN");

        intent.putExtra("address", address);
        intent.putExtra("name", deviceName);
        intent.putExtra("rssi", rssi);
        intent.putExtra("scanRecord", scanRecord);

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * After a connection, asks for service discovery. When discovery ends, reports the device
     * through the same broadcast path as a scan result.
     */
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback()
    {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
        {
            if(newState == BluetoothProfile.STATE_CONNECTED)
                gatt.discoverServices();

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status)
        {
            if(status == BluetoothGatt.GATT_SUCCESS)
            {

                // Without a target address, a device is reported only if it exposes the BBCP
                // service and is not named DfuTarg. With a target address, the device is reported
                // without checking its services.
                if(mAddress == null && !gatt.getDevice().getName().equals("DfuTarg")) {
                    BluetoothGattService ser = gatt.getService(BbcpManager.BBCP_SERVICE_UUID);

                    if(ser != null) {
                        sendUpdateBroadcast(gatt.getDevice().getAddress(), gatt.getDevice().getName(), mRssi, mScanRecord);
                    }
                }else{
                    sendUpdateBroadcast(gatt.getDevice().getAddress(), gatt.getDevice().getName(), mRssi, mScanRecord);
                }

            }else
                Log.e(TAG, "Service discovery error: " + status);

            // Runs on success and failure alike, so every connection made for this check is
            // disconnected and its GATT client closed.
            gatt.disconnect();
            gatt.close();
        }
    };

    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord)
                {
                     if(mAddress == null || device.getAddress().equals(mAddress)) {

                        if (mAddress != null) {
                            sendUpdateBroadcast(mAddress, device.getName(), rssi, scanRecord);
                            // A targeted scan stops the radio after the first match. mScanning
                            // stays true and mReceiver stays registered until stopScanDevice is
                            // called.
                            mBluetoothAdapter.stopLeScan(mLeScanCallback);
                        } else {
                            parseUUIDs(scanRecord);
                            String deviceName = device.getName();
                            if (deviceName == null) {
                                // Falls back to the Complete Local Name in the advertising data
                                // when the system has no name for the device.
                                deviceName = parseLocalName(scanRecord);
                            }
                            sendUpdateBroadcast(device.getAddress(), deviceName, rssi, scanRecord);
                        }
                    }
                }
            };


    /**
     * LocalBroadcastManager delivers on the main thread, so listener calls happen there whichever
     * thread produced the scan result.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.brytonsport.bbcp.BBDEVICE_BROADCAST_SCAN".equals(action)) {

                final String address = intent.getStringExtra("address");
                final String name = intent.getStringExtra("name");
                final int rssi = intent.getIntExtra("rssi",0);
                final byte[] scanRecord = intent.getByteArrayExtra("scanRecord");

                if(mCallbacks != null)
                    mCallbacks.onScanDevice(address, name, rssi, scanRecord);

            }
        }
    };

    /**
     * Parses a list of service UUIDs from advertising data.
     *
     * @param advData     Advertising data
     * @return            List of advertised UUIDs
     */
    private List<UUID> parseUUIDs(final byte[] advData) {
        final List<UUID> uuids = new ArrayList<UUID>();

        // Advertising data is a run of structures. Each is a length byte (counting the type byte
        // plus the data), a type byte, then len-1 data bytes. For example, 03 03 0D 18 is length
        // 3, type 3, data 0D 18.
        int offset = 0;
        while (offset < (advData.length - 2)) {
            int len = advData[offset++] & 0xFF;
            if (len == 0)
                break;
            // A zero length marks padding after the last structure. A length that runs past the
            // array end is treated as truncated data, so the walk stops.
            if (offset + len > advData.length)
                break;

            int type = advData[offset++];
            switch (type) {
                case 0x02: // Partial list of 16-bit UUIDs
                case 0x03: // Complete list of 16-bit UUIDs
                    // len still counts the type byte, so pairs are read while at least two data
                    // bytes remain. Each 16-bit value is little-endian and goes into the fixed
                    // template. For example, bytes 0D 18 give 0x180d, which yields
                    // 454D180d-A122-058D-9B42-9D0F3772AF82.
                    while (len > 2) {
                        int uuid16 = advData[offset++] & 0xFF;
                        uuid16 += ((advData[offset++] & 0xFF) << 8);
                        len -= 2;
                        uuids.add(UUID.fromString(String.format("454D%04x-A122-058D-9B42-9D0F3772AF82", uuid16)));
                    }
                    // With an even data count the loop leaves len at 1 and this adds nothing. With
                    // an odd count it skips the one leftover byte.
                    offset += (len - 1);
                    break;
                case 0x06:// Partial list of 128-bit UUIDs
                case 0x07:// Complete list of 128-bit UUIDs
                    // Loop through the advertised 128-bit UUID's.
                    while (len >= 16) {
                        try {
                            // Wrap the advertised bits and order them.
                            ByteBuffer buffer = ByteBuffer.wrap(advData, offset++, 16).order(ByteOrder.LITTLE_ENDIAN);
                            long mostSignificantBit = buffer.getLong();
                            long leastSignificantBit = buffer.getLong();
                            // The bytes are little-endian, so the second getLong holds the high
                            // half of the UUID. Passing leastSignificantBit first therefore hands
                            // UUID its high half as the most-significant bits.
                            uuids.add(new UUID(leastSignificantBit, mostSignificantBit));
                        } catch (IndexOutOfBoundsException e) {
                            Log.e(TAG, e.toString());
                            continue;
                        } finally {
                            // Move the offset to read the next uuid.
                            offset += 15;
                            len -= 16;
                        }
                    }
                    break;
                default:
                    offset += (len - 1);
                    break;
            }
        }

        return uuids;
    }

    /**
     * Returns the first type 0x09 (Complete Local Name) found, decoded as UTF-8, or null if there
     * is none. It uses the same length/type walk as parseUUIDs, and len - 1 excludes the type
     * byte.
     */
    private String parseLocalName(byte[] advData)
    {
        String localName = null;
        int offset=0;
        while(offset<advData.length -2)
        {

            int len = advData[offset++] & 0xFF;
            if (len == 0)
                break;
            if (offset + len > advData.length)
                break;

            int type = advData[offset++];

            switch (type) {
                case 0x09: // Complete local name
                    StringBuilder sb = new StringBuilder();
                    sb.append(new String(advData, offset, len - 1, Charset.forName("UTF-8")));
                    offset += (len - 1);
                    localName = sb.toString();
                    break;
                default:
                    offset += (len - 1);
                    break;
            }

            if(localName != null)
                break;
        }


        return localName;
    }

}
