/*
 * Runs a command, response and fragment protocol over a Bluetooth LE GATT connection. Commands are
 * packed and written to a control-point characteristic, replies arrive as notifications on it, and
 * bulk data moves as numbered fragments on a packet characteristic. The public operations block
 * the calling thread on mLock while the GATT callback thread fills shared fields (mResponse,
 * mErrorState, mRequestCompleted, the packet counters) and wakes the waiter through notifyOnGoing.
 * Each operation requires connection state -3, clears per-operation state, enables control-point
 * notifications, writes a command and waits in readResponse. Most operations report their result
 * through local broadcasts that mReceiver turns into BbcpManagerCallbacks calls, so
 * setGattCallbacks must run first.
 */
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
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;

import com.norrono.common.common.BtLog;
import com.norrono.ncs.ExtensionData;
import com.norrono.nordic.dfu.AbortedException;
import com.norrono.nordic.dfu.DeviceDisconnectedException;

import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

public class BbcpManager extends BleManager {
    /**
     * Action names of the two local broadcasts that mReceiver listens for. Both carry one int
     * extra: a percentage for progress, and for a result either 0 on success or an error code.
     */
    static final String BROADCAST_PROGRESS = "com.brytonsport.bbcp.BROADCAST_PROGRESS";
    static final String BROADCAST_RESULT = "com.brytonsport.bbcp.BROADCAST_ERROR";

    /**
     * Bound on every single mLock.wait. The waiting loops count a wait that ends without
     * notifyOnGoing as a timeout, so a timeout means 5 s with no event at all, not 5 s in total.
     */
    private static final long TIMEOUT_MS = 5000;
    /**
     * getServicePoints needs BBCP_SERVICE_UUID with both its control-point and packet
     * characteristics. The BNCS pair is looked up only by sendNotification.
     */
    public static final UUID BBCP_DATA_SERVICE_UUID = new UUID(4993760298828694925L, -7259066960687485054L);
    public static final UUID BBCP_DATA_UUID = new UUID(4993741607131022733L, -7259066960687485054L);
    public static final UUID BBCP_SERVICE_UUID = new UUID(4993778990526367117L, -7259066960687485054L);
    private static final UUID BBCP_CONTROL_POINT_UUID = new UUID(4993685532038006157L, -7259066960687485054L);
    private static final UUID BBCP_PACKET_UUID = new UUID(4993666840340333965L, -7259066960687485054L);
    /**
     * Descriptor that setCharacteristicNotification writes with the platform enable or disable
     * value; onDescriptorWrite reads its first byte back to set mNotificationsEnabled.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = new UUID(45088566677504L, -9223371485494954757L);
    public static final UUID BNCS_DATA_SERVICE_UUID = new UUID(4993778844497479053L, -7259066960687485054L);
    private static final UUID BNCS_PACKET_UUID = new UUID(4993704223735678349L, -7259066960687485054L);
    /**
     * Delay applied when a fragment write is posted to mAsyncHandler rather than written directly,
     * both in the normal chain and when resending after a timeout.
     */
    private static final int PACKAGE_SENT_INTERVAL = 10;// ms
    /**
     * Set by onDescriptorWrite and compared with the requested state in
     * setCharacteristicNotification's wait loop, which clears it before writing so that a stale
     * value cannot end the wait early.
     */
    private volatile boolean mNotificationsEnabled;

    /**
     * Digits that bytesToHex indexes with the high and low nibble of each byte.
     */
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Command in progress. Its id and sequence number must be echoed by every accepted response
     * and are reused to build ACK and abort commands. mReceiver ignores broadcasts while it is
     * null and clears it on a result, so each command gets at most one result callback.
     */
    private BbcpCommand mCommand;
    /**
     * Chooses which callback mReceiver calls for a result: onDataReceived when true, onDataSend
     * when false.
     */
    private boolean mRead;

    /**
     * Set only by notifyOnGoing. Each waiter clears it before waiting, so if it is still false
     * after mLock.wait returns, the wait ran out rather than being woken.
     */
    private volatile boolean mNotified = false;

    /**
     * Latest control-point reply other than a flow-control go-ahead. writeCommand clears it and
     * readResponse waits until it is non-null.
     */
    private BbcpCommand mResponse;
    /**
     * Set by the fragment receiver when a read ends, whether by a checksum match, a mismatch or
     * data loss. Fragments arriving after that are ignored, and requestData's wait loop stops on
     * it.
     */
    private volatile boolean mRequestCompleted;
    /**
     * True from the moment the receiver decides to send an ACK at a window boundary until the
     * control-point write completes in _handleCommandWrite.
     */
    private boolean mAckExpected;

    private BbcpManagerCallbacks mCallbacks = null;

    /**
     * Source of outgoing fragments for sendData and sendFile. readPackage returns null when
     * nothing is left, mark records the start of an ACK window, and rewind goes back to it for a
     * resend.
     */
    private BbcpInputStream mInputStream = null;
    /**
     * Counts fragments in both directions since the last ACK boundary and is compared with
     * mNumberOfPacketsForAck to decide when to stop and wait or when to send an ACK.
     */
    private volatile int mPacketsSinceAck; // including the '1st' packet
    /**
     * Fragments written, or data fragments received in order. It feeds the progress percentage,
     * and when receiving, times 18, gives the byte offset of the next payload.
     */
    private volatile short mPacketsTransfered;
    /**
     * Total fragment count: taken from the input stream when sending and from the start fragment
     * when receiving. While it is 0 the progress percentage is 0.
     */
    private short mDataPackets;
    /**
     * Flow-control window in fragments. 0 turns ACK pauses off; any positive value makes both
     * sides stop after that many fragments until an ACK.
     */
    private short mNumberOfPacketsForAck = 0;
    /**
     * When receiving, a buffer sized by the start fragment that is handed to onDataReceived on
     * success and nulled on failure. When sending, it holds the caller's bytes; bind and
     * sendCommand store the response payload here.
     */
    private byte[] mData;
    /**
     * Extra bytes carried by the start fragment, passed to onDataReceived alongside mData.
     */
    private byte[] mExtraData;

    /**
     * Receive-side ACK watchdog, posted 3 s after a continue-ACK is written. It is cancelled when
     * that write completes or when the next fragment arrives first; otherwise it records
     * ERROR_DATA_TIMEOUT and wakes the waiting requestData.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            loge("wait and no data is coming");
            mErrorState = ERROR_DATA_TIMEOUT;
            notifyOnGoing();
        }
    };

    /**
     * One shared instance, so a call to write() overwrites the fields and a post that has not run
     * yet sends whichever buffer was set last.
     */
    private WriteRunnable mWriteRunnable = new WriteRunnable();

    /**
     * Lets a fragment write run later on mAsyncHandler's thread: the caller stores the target with
     * write() and then posts this runnable.
     */
    class WriteRunnable implements Runnable {
        private BluetoothGatt mGatt;
        private BluetoothGattCharacteristic mCharacteristic;
        private byte[] mBuffer;
        @Override
        public void run() {
            writePackage(mGatt, mCharacteristic, mBuffer);
        }

        /**
         * Only stores the arguments; nothing is sent until the runnable is posted and run.
         */
        public void write(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] buffer) {
            mGatt = gatt;
            mCharacteristic = characteristic;
            mBuffer = buffer;
        }
    }
    /**
     * GATT events arrive on a thread other than the one blocked in an operation. Each handler does
     * its bookkeeping and then wakes that thread, which re-checks its conditions.
     */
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
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            // Events that arrive outside state -3 are dropped without waking any waiter.
            if (mConnectionState != -3) {
                return;
            }

            // Notifications on the control point are command replies and flow-control ACKs; those
            // on the packet characteristic are incoming data fragments.
            if (BBCP_CONTROL_POINT_UUID.equals(characteristic.getUuid()))
            {
                _handleRespone(gatt,characteristic);
            } else if (BBCP_PACKET_UUID.equals(characteristic.getUuid())) {
                _handleDataReceived(gatt, characteristic);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (mConnectionState != -3) {
                return;
            }

            // Write completions drive the next step: a control-point completion ends a command or
            // ACK write, a packet completion chains the next fragment, and a BNCS completion
            // chains the next attribute.
            if (BBCP_CONTROL_POINT_UUID.equals(characteristic.getUuid())) {
                _handleCommandWrite(gatt, characteristic, status);
            } else if (BBCP_PACKET_UUID.equals(characteristic.getUuid())) {
                _handleDataWrite(gatt, characteristic, status);
            } else if (BNCS_PACKET_UUID.equals(characteristic.getUuid())) {
                // Each successful attribute write moves the index on and writes the next one.
                // writeAttribute clears mExtensionData once the list is used up, and that ends the
                // wait in sendNotification.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    mBncsAttrIndex++;
                    writeAttribute(gatt, characteristic);
                } else {
                    loge("write notification failed:" + String.valueOf(status));
                    // The GATT status is ORed into ERROR_CONNECTION_MASK so callers can tell link
                    // failures from protocol codes; the attribute sequence is dropped.
                    mErrorState = ERROR_CONNECTION_MASK | status;
                    mExtensionData = null;
                    mBncsAttrIndex = 0;
                }
                notifyOnGoing();
            }
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            if (mConnectionState != -3)
                return;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (CLIENT_CHARACTERISTIC_CONFIG.equals(descriptor.getUuid())) {
                    // The platform enable value starts with byte 1 and the disable value with 0,
                    // so this records which state the peer accepted.
                    mNotificationsEnabled = descriptor.getValue()[0] == 1;
                }
            } else {
                loge("Descriptor write error: " + status);
                mErrorState = ERROR_CONNECTION_MASK | status;
            }
            // Wakes the waiter on success and on failure alike; setCharacteristicNotification then
            // looks at mNotificationsEnabled and mErrorState.
            notifyOnGoing();
        }
    };

    /**
     * Starts a dedicated handler thread, kept for the object's lifetime, that runs delayed
     * fragment writes and the ACK watchdog off the GATT callback thread.
     */
    public BbcpManager() {
        TAG = "BbcpManager";
        mCallbacks = null;
        HandlerThread thread = new HandlerThread("BbcpManager");
        thread.start();
        mAsyncLooper = thread.getLooper();
        mAsyncHandler = new Handler(mAsyncLooper);
    }

    /**
     * Clears abort and error state before connecting, so a previous operation's abort or failure
     * cannot leak into the new connection. The return value is whatever the connection attempt or
     * its callbacks recorded in mErrorState.
     */
    public int connect(Context context, BluetoothDevice device) {
        mAborted = false;
        mAbortedCommand = null;
        mErrorState = 0;
        try {
            _connect(context, device, mGattCallback, mReceiver);
        } catch (AbortedException | DeviceDisconnectedException e) {
            // the error is kept in mErrorState
        }
        return mErrorState;
    }

    /**
     * Called when a fragment write completes. Unless the ACK window is full, it reads the next
     * fragment and posts it after PACKAGE_SENT_INTERVAL. Example: with a window of 4, after the
     * fourth write since the last ACK mPacketsSinceAck is 4, so it only logs and waits, and
     * _handleRespone sends the fifth fragment when the go-ahead arrives. With a window of 0 it
     * never pauses.
     */
    private void _handleDataWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // After an abort no further fragments go out and the waiter is not woken from here; the
        // abort command's own completion reports the result.
        if (mAborted) {
            return;
        }

        if (status == BluetoothGatt.GATT_SUCCESS) {
            boolean reachACK = mNumberOfPacketsForAck > 0 && mPacketsSinceAck == mNumberOfPacketsForAck;
            if (!reachACK) {
                try {
                    byte[] buffer = mInputStream.readPackage();
                    // A null buffer means the stream is exhausted; _sendData then keeps waiting
                    // for the peer's final reply.
                    if (buffer == null) {
                        logi("package data sent completely");
                    } else {
                        mWriteRunnable.write(mBluetoothGatt, characteristic, buffer);
                        mAsyncHandler.postDelayed(mWriteRunnable, PACKAGE_SENT_INTERVAL);
                    }
                } catch (BbcpValidationException e) {
                    loge(e.getMessage());
                    mErrorState = ERROR_BBCP_PACKET_INVALID;
                }

                // Progress is broadcast after every completed write, including the last one.
                updateWriteProgressNotification();
            } else {
                logi("wait for ACK");
            }
        } else {
            loge("Characteristic write error: " + status);
            mErrorState = ERROR_CONNECTION_MASK | status;
        }

        // Wakes readResponse in _sendData so that its 5 s timeout restarts while fragments keep
        // flowing.
        notifyOnGoing();
    }

    /**
     * Reassembles an incoming transfer. A start fragment fixes the total size, data fragments are
     * copied in sequence order at 18 bytes per fragment, and the end fragment's checksum decides
     * success. Any gap, overflow or validation failure drops mData and ends the read with an error
     * code that requestData broadcasts.
     */
    private void _handleDataReceived(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        logi("receiving data");
        // Once a read has ended, late fragments are ignored and do not wake the waiter.
        if (mRequestCompleted) {
            return;
        }

        byte[] values = characteristic.getValue();
        logi("Value:" + bytesToHex(values));

        try {
            // isLast tells BbcpData how to parse the fragment. It is true once the in-order count
            // reaches the announced total, and also before a start fragment, since resetState
            // leaves both values at 0.
            boolean isLast = mPacketsTransfered == mDataPackets;
            BbcpData fragment = BbcpData.createFragment(values, isLast);
            mPacketsSinceAck++;
            if (fragment.getType() == 0) { // start fragment
                BbcpDataStartFragment startFragment = (BbcpDataStartFragment)fragment;
                mDataPackets = startFragment.getFragmentCount();
                mPacketsTransfered = 0;
                mExtraData = startFragment.getExtraData();
                // Every data fragment but the last carries 18 bytes. Example: a count of 3 and a
                // last size of 5 gives (3 - 1) * 18 + 5 = 41 bytes.
                int totalBytes = (mDataPackets - 1) * 18 +
                        startFragment.getLastFragmentSize();
                // A zero or negative size is rejected; the catch below drops the data and ends the
                // read with ERROR_BBCP_PACKET_INVALID.
                if (totalBytes <= 0) {
                    throw new BbcpValidationException("wrong data length");
                }
                mData = new byte[totalBytes];
                logi("receiving start fragment: total count=" + String.valueOf(mDataPackets) +
                    ", last size=" + String.valueOf(startFragment.getLastFragmentSize()));
            } else if (fragment.getType() == 2) { // data fragment
                logi("receiving data fragment: seqNo=" + String.valueOf(fragment.getSeqNo()));
                // A data fragment with no buffer means the start fragment was lost or the read
                // already failed, so the read ends as data loss.
                if (mData == null) {
                    mErrorState = ERROR_DATA_LOSS;
                    mRequestCompleted = true;
                } else if (fragment.getSeqNo() == mPacketsTransfered + 1) {
                    byte[] payload = fragment.getPayload();
                    logi("mData length=" + String.valueOf(mData.length) + ",payload length=" +
                            String.valueOf(payload.length));
                    logi("mPacketsSinceAck=" + String.valueOf(mPacketsSinceAck));
                    // Keeps a payload inside the buffer. Example: with mData at 41 bytes, the
                    // third fragment starts at offset 36, so a 5-byte payload fits exactly and a
                    // 6-byte one is rejected.
                    if (mPacketsTransfered * 18 +
                            payload.length > mData.length) {
                        throw new BbcpValidationException("wrong size of data fragment");
                    }
                    System.arraycopy(payload, 0, mData,
                            mPacketsTransfered * 18,
                            payload.length);
                    // Progress is computed before the increment, so the percentage lags one
                    // fragment behind what has been stored.
                    updateReadProgressNotification();
                    mPacketsTransfered++;

                    // A fragment arriving while an ACK write is still unconfirmed shows the peer
                    // has already moved on, so the watchdog is cancelled and this fragment is
                    // counted as the first of the new window.
                    if(mAckExpected && mPacketsSinceAck > 0) {
                        loge("something strange happen, receive data before onCharacteristicWrite");
                        mAsyncHandler.removeCallbacks(mRunnable);
                        mPacketsSinceAck = 1;
                    }
                    // An ACK is due exactly when the window fills. Example: with a window of 4,
                    // the fourth fragment since the last ACK triggers it.
                    mAckExpected = mNumberOfPacketsForAck > 0 && mPacketsSinceAck == mNumberOfPacketsForAck;
                    if (mAckExpected) {
                        BluetoothGattService settingsService = mBluetoothGatt.getService(BBCP_SERVICE_UUID);
                        BluetoothGattCharacteristic controlPoint = settingsService.getCharacteristic(BBCP_CONTROL_POINT_UUID);
                        // A pending abort replaces the ACK at this boundary. mAborted makes
                        // _handleCommandWrite record ERROR_ABORTED once that write completes, and
                        // requestData then reports it.
                        if (mAbortedCommand != null) {
                            logi("send ACK to abort");
                            writeCommand(mBluetoothGatt, controlPoint, mAbortedCommand);
                            mAborted = true;
                        } else {
                            logi("send ACK to continue");
                            // A continue-ACK with status byte 6 is written, and the 3 s watchdog
                            // is restarted so that a write that never completes is reported as a
                            // timeout.
                            BbcpCommand ack = BbcpCommand.createAckCommand(mCommand.getId(),
                                    mCommand.getSeqNo(),
                                    (byte) 6);
                            writeCommand(mBluetoothGatt, controlPoint, ack);
                            mAsyncHandler.removeCallbacks(mRunnable);
                            mAsyncHandler.postDelayed(mRunnable, 3000L);
                        }
                    }
                } else {
                    // An out-of-order sequence number ends the read as data loss and discards
                    // everything received so far.
                    mData = null;
                    mErrorState = ERROR_DATA_LOSS;
                    mRequestCompleted = true;
                }
            } else if (fragment.getType() == 1) { // end fragment
                logi("receiving end fragment");
                // The end fragment's payload is compared with the checksum of all stored bytes. On
                // a mismatch the data is dropped and the read fails with 265. The read is marked
                // complete only after that, since the waiting thread may look at any time.
                boolean match = matchCrc(mData, fragment.getPayload());
                if (match) {
                    mErrorState = 0;
                } else {
                    BtLog.logD("BBDevice", "crc is not matched");
                    mData = null;
                    mErrorState = ERROR_DATA_INVALID;
                }
                mRequestCompleted = true;
                updateReadProgressNotification();
            }
        } catch (BbcpValidationException e) {
            loge("BbcpValidationException: " + e.getMessage());
            mData = null;
            mErrorState = ERROR_BBCP_PACKET_INVALID;
            mRequestCompleted = true;
        } catch (BbcpException e) {
            logi("bbcp error: " + e.getMessage());
            mErrorState = e.getErrorNumber();
        } catch (DeviceDisconnectedException e) {
            mErrorState = ERROR_DEVICE_DISCONNECTED;
        }

        // Wakes requestData after every fragment; its loop treats each wake-up as a sign of life
        // and waits again.
        notifyOnGoing();
    }

    /**
     * Percentage of fragments stored. Example: 3 of 12 gives (100 * 3) / 12 = 25. While the total
     * is still 0 it reports 0.
     */
    private void updateReadProgressNotification() {
        int percent;
        if (mDataPackets == 0)
            percent = 0;
        else
            percent = (int)((100.f * mPacketsTransfered) / mDataPackets);
        sendProgressBroadcast(percent, BROADCAST_PROGRESS);
    }

    /**
     * Same formula on the sending side, where mDataPackets comes from the input stream and
     * mPacketsTransfered counts fragments written.
     */
    private void updateWriteProgressNotification() {
        int percent;
        if (mDataPackets == 0)
            percent = 0;
        else
            percent = (int)((100.f * mPacketsTransfered) / mDataPackets);

        sendProgressBroadcast(percent, BROADCAST_PROGRESS);
    }

    /**
     * Compares the received checksum byte for byte with the one BbcpData computes over the stored
     * bytes; arrays of different length never match.
     */
    private boolean matchCrc(byte[] data, byte[] crc) {
        byte[] dataCrc = BbcpData.getChecksum(data);
        logi("crc=" + toHexString(crc));
        logi("dataCrc=" + toHexString(dataCrc));
        BtLog.logD("BBDevice", "crc=" + toHexString(crc) + ", dataCrc=" + toHexString(dataCrc));
        if (crc.length != dataCrc.length) {
            return false;
        } else {
            for (int i = 0; i < crc.length; i++) {
                if (crc[i] != dataCrc[i])
                    return false;
            }
            return true;
        }
    }

    /**
     * Handles control-point notifications. A type 2 reply with status 6 is the peer's flow-control
     * go-ahead while sending: it either sends the pending abort or, if the window is full, resets
     * the count and writes the next fragment at once. Every other reply is stored in mResponse for
     * readResponse.
     */
    private void _handleRespone(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        logi("handling response: " + toHexString(value));

        BbcpCommand reply = new BbcpCommand();
        try {
            reply.unpack(value);
            if (reply.getType() == 2 && reply.getStatusCode() == 6) {
               // With a window of 0 a go-ahead is neither acted on nor stored in mResponse.
               if (mNumberOfPacketsForAck > 0) {
                   if (mAbortedCommand != null) {
                       logi("send abort action");
                       writeCommand(mBluetoothGatt, characteristic, mAbortedCommand);
                       mAborted = true;
                   } else {
                       boolean ack = mNumberOfPacketsForAck > 0 && mPacketsSinceAck == mNumberOfPacketsForAck;
                       if (ack) {
                           mPacketsSinceAck = 0;
                           // The mark sits on the first fragment of the new window, so a timeout
                           // rewind in _sendData resends from here.
                           mInputStream.mark();
                           byte[] buffer = mInputStream.readPackage();
                           // The peer asked for more data but the stream has none left, so the
                           // transfer fails as invalid data.
                           if (buffer == null) {
                               loge("package data failed");
                               BtLog.logD("BBDevice", "package data failed");
                               throw new BbcpException("package data failed", ERROR_DATA_INVALID);
                           }

                           logi("sending data after ACK");
                           BluetoothGattService bbcpService = mBluetoothGatt.getService(BBCP_SERVICE_UUID);
                           BluetoothGattCharacteristic packet = bbcpService.getCharacteristic(BBCP_PACKET_UUID);
                           // Written at once, without the PACKAGE_SENT_INTERVAL delay; completions
                           // of later writes continue the chain through _handleDataWrite.
                           writePackage(mBluetoothGatt, packet, buffer);
                       } else {
                           loge("receive ACK at wrong time");
                       }
                   }
               }
            } else {
                // This includes the command response and the final type 2 reply that _sendData
                // checks for status 3.
                mResponse = reply;
            }
        }  catch (BbcpValidationException e) {
            mErrorState = ERROR_BBCP_PACKET_INVALID;
        } catch (BbcpException e) {
            logi("error:" + e.getMessage());
            mErrorState = e.getErrorNumber();
        } catch (DeviceDisconnectedException e) {
            mErrorState = ERROR_DEVICE_DISCONNECTED;
        }
        // Wakes the waiter in every case, errors included, so it can re-check mResponse and
        // mErrorState.
        notifyOnGoing();
    }

    /**
     * Completion of any control-point write. If the abort command was written, the abort is now
     * finished and reported as ERROR_ABORTED. If it was the receiver's ACK, the watchdog is
     * cancelled and a new window starts. A failed write records its status under
     * ERROR_CONNECTION_MASK.
     */
    protected void _handleCommandWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (mAborted) {
                logi("finish abort");
                mErrorState = ERROR_ABORTED;
            }
            if (mAckExpected) {
                mAsyncHandler.removeCallbacks(mRunnable);
                mPacketsSinceAck = 0; // no matter what value, we keep going
                mAckExpected = false;
            }
        } else {
            loge("Characteristic write error: " + status);
            mErrorState = ERROR_CONNECTION_MASK | status;
        }
        notifyOnGoing();
    }

    /**
     * Stores the callbacks and context and registers mReceiver for both broadcast actions; without
     * this call, results of the broadcast-based operations reach no callback.
     */
    public void setGattCallbacks(BbcpManagerCallbacks callbacks, Context context) {
        mCallbacks = callbacks;
        mContext = context;
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mContext);
        broadcastManager.registerReceiver(mReceiver, makeIntentFilter());
    }

    /**
     * Turns the broadcasts into callbacks. A result clears mCommand first, so any repeat of it is
     * ignored. For reads a result of 0 passes mData and mExtraData, and any other code passes
     * nulls.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (mCommand == null) return;

            if (BROADCAST_PROGRESS.equals(action)) {
                int percentage = intent.getIntExtra("com.brytonsport.bbcp.EXTRA_DATA", 0);
                if (mCallbacks != null)
                    mCallbacks.onProgressUpdate(percentage);
            } else if (BROADCAST_RESULT.equals(action)) {
                logi("set mCommand null");
                mCommand = null;
                int result = intent.getIntExtra("com.brytonsport.bbcp.EXTRA_DATA", 0);
                if (mRead) {
                    if (result == 0) {
                        logi("onDataReceived is called");
                        if (mCallbacks != null)
                            mCallbacks.onDataReceived(result, mData, mExtraData); // 0: success
                    } else {
                        logi("onDataReceived is called");
                        if (mCallbacks != null)
                            mCallbacks.onDataReceived(result, null, null);
                    }
                } else {
                    logi("onDataSend is called");
                    if (mCallbacks != null)
                        mCallbacks.onDataSend(result);
                }
            }
        }
    };

    /**
     * Synchronous: writes a user-address command, waits for the matching response, and keeps its
     * payload in mData; a first payload byte of 2 is only logged as success. Errors thrown on the
     * way are caught and the method returns whatever mErrorState holds.
     */
    public int bind(String userAddress) {
        if (mConnectionState != -3) {
            loge("not in connected and ready");
            mErrorState = ERROR_DEVICE_DISCONNECTED;
            return mErrorState;
        }

        resetState();

        logi("get service points");
        BluetoothGattCharacteristic[] servicePoints = getServicePoints();
        if (servicePoints == null) {
            loge("Device has no required service");
            return mErrorState;
        }
        BluetoothGattCharacteristic controlPoint = servicePoints[0];
        BluetoothGattCharacteristic packet = servicePoints[1];

        logi("write user address: " + userAddress);
        // Marks the exchange as a read, as for other single-response commands.
        mRead = true;
        try {
            setCharacteristicNotification(mBluetoothGatt, controlPoint, true);
            logi("Sending command");
            mCommand = BbcpCommand.createUserAddressCommand((byte) 1, userAddress);
            writeCommand(mBluetoothGatt, controlPoint, mCommand);
            logi("waiting response");
            BbcpCommand response = readResponse();
            logi("response is received");
            if (response.getId() != mCommand.getId() ||
                    response.getSeqNo() != mCommand.getSeqNo() ||
                    response.getType() != 1) {
                return mErrorState;
            }
            mData = response.getPayload();
            if (mData.length > 0 && mData[0] == 2) {
                logi("bind successfully");
            }
        } catch (BbcpException e) {
            // using mErrorState
        } catch (DeviceDisconnectedException e) {

        } catch (AbortedException e) {

        } catch (BbcpValidationException e) {

        }

        return mErrorState;
    }

    /**
     * Sends one command and waits for one response; the result is broadcast. mRead and mCommand
     * are set before the state check so that even an early failure is delivered, since mReceiver
     * ignores results while mCommand is null.
     */
    public void sendCommand(BbcpCommand cmd) {
        mRead = true;
        mCommand = cmd;

        if (mConnectionState != -3) {
            loge("not in connected and ready");
            mErrorState = ERROR_DEVICE_DISCONNECTED;
            sendResultBroadcast(mErrorState, BROADCAST_RESULT);
            return;
        }

        resetState();

        logi("get service points");
        BluetoothGattCharacteristic[] servicePoints = getServicePoints();
        if (servicePoints == null) {
            loge("Device has no required service");
            sendResultBroadcast(ERROR_SERVICE_NOT_SUPPORT, BROADCAST_RESULT);
            return;
        }
        BluetoothGattCharacteristic controlPoint = servicePoints[0];
        BluetoothGattCharacteristic packet = servicePoints[1];

        try {
            setCharacteristicNotification(mBluetoothGatt, controlPoint, true);
            logi("Sending command");
            writeCommand(mBluetoothGatt, controlPoint, mCommand);
            logi("waiting response");
            BbcpCommand response = readResponse();
            logi("response is received");
            // The response must echo the command's id and sequence number and be type 1; its
            // payload becomes mData for onDataReceived.
            if (response.getId() == mCommand.getId() &&
                    response.getSeqNo() == mCommand.getSeqNo() &&
                    response.getType() == 1) {
                mData = response.getPayload();
                sendResultBroadcast(0, BROADCAST_RESULT);
            } else {
                loge("packet is not response");
                sendResultBroadcast(ERROR_BBCP_RESPONSE_INVALID, BROADCAST_RESULT);
            }
        } catch (BbcpException e) {
            sendResultBroadcast(e.getErrorNumber(), BROADCAST_RESULT);
        } catch (DeviceDisconnectedException e) {
            sendResultBroadcast(ERROR_DEVICE_DISCONNECTED, BROADCAST_RESULT);
        } catch (AbortedException e) {
            logi("aborted exception");
            sendResultBroadcast(ERROR_ABORTED, BROADCAST_RESULT);
        } catch (BbcpValidationException e) {
            sendResultBroadcast(ERROR_BBCP_PACKET_INVALID, BROADCAST_RESULT);
        }
    }

    /**
     * Streams a file built from the path, command and appendix; numberOfPackes is the ACK window.
     * _sendData blocks until the transfer ends, and only then is the stream closed.
     */
    public void sendFile(BbcpCommand cmd, String filePath, byte[] appendix, short numberOfPackes) {
        mRead = false;
        mCommand = cmd;

        if (mConnectionState != -3) {
            sendResultBroadcast(ERROR_DEVICE_DISCONNECTED, BROADCAST_RESULT);
            return;
        }
        resetState();

        mNumberOfPacketsForAck = numberOfPackes;
        mInputStream = new BbcpFileInputStream(filePath, mCommand, appendix);
        _sendData();
        mInputStream.close();
    }

    /**
     * Sends with a window of 0, so the sender never pauses for an ACK.
     */
    public void sendData(BbcpCommand cmd, byte[] data) {
        sendData(cmd, data, (short)0);
    }

    /**
     * Wraps the caller's bytes in a stream of fragments and sends them with the given ACK window;
     * mData keeps a reference to the array.
     */
    public void sendData(BbcpCommand cmd, byte[] data, short numberOfPacketsForAck) {
        mRead = false;
        mCommand = cmd;

        if (mConnectionState != -3) {
            sendResultBroadcast(ERROR_DEVICE_DISCONNECTED, BROADCAST_RESULT);
            return;
        }

        resetState();

        mNumberOfPacketsForAck = numberOfPacketsForAck;
        mData = data;
        mInputStream = new BbcpDataInputStream(mData, mCommand);
        _sendData();
    }

    /**
     * Send sequence: enable control-point notifications, write the command, and require a type 1
     * response with status 2. Then write an action command carrying the window, wait for that
     * write to finish, and write the first fragment. Write completions and go-aheads chain the
     * rest, and a type 2 reply with status 3 means success. Every outcome except an interrupt is
     * broadcast.
     */
    private void _sendData() {
        try {
            BluetoothGattCharacteristic[] servicePoints = getServicePoints();
            if (servicePoints == null) {
                loge("Device has no required service");
                throw new BbcpException("Device has no required service", ERROR_UNSUPPORTED_DEVICE);
            }
            BluetoothGattCharacteristic controlPoint = servicePoints[0];
            BluetoothGattCharacteristic packet = servicePoints[1];

            logi("enable notifications for control point");
            setCharacteristicNotification(mBluetoothGatt, controlPoint, true);
            logi("Sending command");
            writeCommand(mBluetoothGatt, controlPoint, mCommand);
            logi("Waiting for response");
            BbcpCommand response = readResponse();
            if (response.getId() != mCommand.getId() ||
                    response.getSeqNo() != mCommand.getSeqNo() ||
                    response.getType() != 1) {
                loge("packet is not response");
                throw new BbcpException("packet is not response", ERROR_BBCP_RESPONSE_INVALID);
            } else {
                if (response.getStatusCode() != 2) {
                    // A status other than 2 is the peer refusing the transfer; its status code is
                    // kept in the low bits of ERROR_REMOTE_MASK.
                    throw new RemoteBbcpException("Sending data failed", ERROR_REMOTE_MASK | response.getStatusCode());
                }
            }

            // Cleared so that the command response just consumed cannot be mistaken for the final
            // reply.
            mResponse = null;
            logi("sending Action command");
            // This action passes the window size mNumberOfPacketsForAck where the other ACKs in
            // this code pass a fixed byte.
            BbcpCommand action = BbcpCommand.createAckCommand(mCommand.getId(),
                    mCommand.getSeqNo(), mNumberOfPacketsForAck);
            // Cleared before the write so that a completion arriving before the synchronized block
            // is still seen and the wait is skipped.
            mNotified = false;
            writeCommand(mBluetoothGatt, controlPoint, action);
            synchronized (mLock) {
                if (!mNotified)
                    mLock.wait(TIMEOUT_MS);
            }
            // No completion of the action write within 5 s fails the transfer as
            // ERROR_DATA_TIMEOUT.
            if (!mNotified) {
                logi("write action command timeout");
                throw new BbcpException("write action command timeout", ERROR_DATA_TIMEOUT);
            }
            byte[] buffer = mInputStream.readPackage();
            if (buffer == null) {
                loge("package data failed");
                BtLog.logD("BBDevice", "package data failed");
                throw new BbcpException("package data failed", ERROR_DATA_INVALID);
            }

            logi(String.format("sending data packages: count=%d, last fragment size=%d",
                    mInputStream.getDataFragmentCount(),
                    mInputStream.getLastDataFragmentSize()));
            // The counters restart here; writePackage raises both to 1 for this first fragment.
            mPacketsTransfered = 0;
            mDataPackets = mInputStream.getDataFragmentCount();
            writePackage(mBluetoothGatt, packet, buffer);
            logi("wait for action response");
            int resendFrom = 0;
            int retryCount = 0;
            // Waits for the final reply, resending the current window on a timeout. Example with a
            // window of 4: a timeout with 6 sent and 2 since the ACK rewinds to 4, sets resendFrom
            // to 4, and resends. A second timeout before more than 8 (4 + 4) are sent resends
            // again; a third stops. Sending more than 8 resets the count.
            while (true) {
                try {
                    response = readResponse();
                } catch (BbcpException e) {
                    // on a response timeout, resend from the last acknowledged package (at most twice in a row)
                    if (mErrorState == ERROR_DATA_TIMEOUT) {
                        if (mPacketsTransfered > (mNumberOfPacketsForAck + resendFrom))
                            retryCount = 0;
                        if (retryCount != 2) {
                            // Steps back over the fragments not yet acknowledged; writePackage
                            // counts them again as they are resent.
                            mPacketsTransfered -= mPacketsSinceAck;
                            if (retryCount == 0) {
                                resendFrom = mPacketsTransfered;
                            }
                            mErrorState = 0; //Reset error state.
                            // Starts the window over, so that the resent fragments fill it from
                            // zero.
                            mPacketsSinceAck = 0; // no matter what value, we keep going
                            loge("re-send the packages from " + String.valueOf(mPacketsTransfered));
                            mInputStream.rewind();
                            buffer = mInputStream.readPackage();
                            mWriteRunnable.write(mBluetoothGatt, packet, buffer);
                            mAsyncHandler.postDelayed(mWriteRunnable, PACKAGE_SENT_INTERVAL);
                            retryCount++;
                            continue;
                        }
                    }
                }
                break;
            }

            // Guards against a wait that ended without any reply being stored.
            if (response == null) {
                loge("null response");
                throw new BbcpException("null response", ERROR_BBCP_RESPONSE_INVALID);
            }
            if (response.getId() != mCommand.getId() ||
                response.getSeqNo() != mCommand.getSeqNo() ||
                response.getType() != 2) {
                loge(String.format("packet is wrong action(ACK), cmd id=%d seq=%d, response id=%d seq=%d type=%d",
                        mCommand.getId(),
                        mCommand.getSeqNo(),
                        response.getId(),
                        response.getSeqNo(),
                        response.getType()));
                throw new BbcpException("packet is not action(ACK)", ERROR_BBCP_RESPONSE_INVALID);
            } else {
                // Only status 3 in the final reply means the peer accepted the data; any other
                // status is reported under ERROR_REMOTE_MASK.
                if (response.getStatusCode() != 3) {
                    throw new RemoteBbcpException("data invalid",
                            ERROR_REMOTE_MASK | response.getStatusCode());
                }
                sendResultBroadcast(0, BROADCAST_RESULT);
            }
        } catch (BbcpException e) {
            sendResultBroadcast(e.getErrorNumber(), BROADCAST_RESULT);
        } catch (AbortedException e) {
            // An abort ends with whatever mErrorState holds, which is ERROR_ABORTED once the abort
            // command's write has completed.
            logi("abort send data: errorState=" + String.valueOf(mErrorState));
            sendResultBroadcast(mErrorState, BROADCAST_RESULT);
        } catch (DeviceDisconnectedException e) {
            sendResultBroadcast(ERROR_DEVICE_DISCONNECTED, BROADCAST_RESULT);
        } catch (RemoteBbcpException e) {
            sendResultBroadcast(e.getErrorNumber(), BROADCAST_RESULT);
        } catch (BbcpValidationException e) {
            sendResultBroadcast(ERROR_BBCP_PACKET_INVALID, BROADCAST_RESULT);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the fragment as sent before the write is issued, so both counters include writes
     * whose completion has not arrived yet; the timeout resend relies on this.
     */
    private void writePackage(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] buffer) {
        logi("write package: " + toHexString(buffer));
        mPacketsTransfered++;
        mPacketsSinceAck++;
        characteristic.setValue(buffer);
        gatt.writeCharacteristic(characteristic);
    }

    /**
     * Packs the key and value pairs into an ASCII payload and sends it with no ACK window. On a
     * packing failure it sets mRead and mCommand itself so that the failure broadcast reaches
     * onDataSend.
     */
    public void sendData(BbcpCommand cmd, TreeMap<String, String> values) {
        if (mConnectionState != -3) {
            sendResultBroadcast(ERROR_DEVICE_DISCONNECTED, BROADCAST_RESULT);
            return;
        }
        logi("sending data");
        byte[] data = null;
        try {
            data = BbcpData.packAsciiPayload(values);
            logi(new String(data));
        } catch (BbcpValidationException e) {
            loge(e.getMessage());
            mRead = false;
            mCommand = cmd;
            sendResultBroadcast(ERROR_BBCP_PACKET_INVALID, BROADCAST_RESULT);
            return;
        }
        sendData(cmd, data);
    }

    /**
     * Requests data with a window of 0, which uses action status byte 3.
     */
    public void requestData(BbcpCommand cmd) {
        requestData(cmd, (short)0);
    }

    /**
     * Read sequence: send the command and require a type 1 response. Status 6 ends the read at
     * once, and status 2 enables packet notifications and sends the action. The thread then waits
     * while fragments arrive; each wake-up restarts the 5 s wait. Afterwards the checks run in
     * order: abort, completed read, disconnect, timeout, recorded error.
     */
    public void requestData(BbcpCommand cmd, short numberOfPacketsForAck) {
        mRead = true;
        mCommand = cmd;

        if (mConnectionState != -3) {
            loge("wrong connect state=" + String.valueOf(mConnectionState));
            sendResultBroadcast(ERROR_DEVICE_DISCONNECTED, BROADCAST_RESULT);
            return;
        }

        resetState();
        mNumberOfPacketsForAck = numberOfPacketsForAck;

        BluetoothGattCharacteristic[] servicePoints = getServicePoints();
        if (servicePoints == null) {
            loge("Device has no required service");
            sendResultBroadcast(ERROR_SERVICE_NOT_SUPPORT, BROADCAST_RESULT);
            return;
        }
        BluetoothGattCharacteristic controlPoint = servicePoints[0];
        BluetoothGattCharacteristic packet = servicePoints[1];

        try {
            setCharacteristicNotification(mBluetoothGatt, controlPoint, true);
            logi("Sending command");
            writeCommand(mBluetoothGatt, controlPoint, mCommand);
            logi("wait for response");
            BbcpCommand response = readResponse();
            if (response.getId() == mCommand.getId() &&
                    response.getSeqNo() == mCommand.getSeqNo() &&
                    response.getType() == 1) {
                if (response.getStatusCode() == 6) { // no data
                    mRequestCompleted = true;
                    sendResultBroadcast(mErrorState, BROADCAST_RESULT);
                } else if (response.getStatusCode() == 2) {
                    setCharacteristicNotification(mBluetoothGatt, packet, true);
                    logi("sending Action command");
                    BbcpCommand action;
                    if (mNumberOfPacketsForAck == 0) { // normal communication
                        action = BbcpCommand.createAckCommand(mCommand.getId(),
                                mCommand.getSeqNo(),
                                (byte) 3);
                    } else {
                        action = BbcpCommand.createAckCommand(mCommand.getId(),
                                mCommand.getSeqNo(),
                                mNumberOfPacketsForAck);
                    }
                    writeCommand(mBluetoothGatt, controlPoint, action);
                    synchronized (mLock) {
                        // The loop goes on only while the link stays in state -3, the read is open
                        // and no error is recorded, and it leaves as soon as a wait passes without
                        // a wake-up.
                        while (((mConnectionState == -3) &&
                                !mRequestCompleted && mErrorState == 0)) {
                            mNotified = false;
                            mLock.wait(TIMEOUT_MS);
                            if (!mNotified)
                                break;
                        }
                    }
                    // The abort is checked first so that the ERROR_ABORTED recorded by
                    // _handleCommandWrite is what gets broadcast.
                    if (mAborted)
                        throw new AbortedException();
                    // A completed read carries 0 on a checksum match, or the data-loss or
                    // invalid-data code otherwise.
                    if (mRequestCompleted) {
                        sendResultBroadcast(mErrorState, BROADCAST_RESULT);
                    } else if (mConnectionState == BluetoothGatt.STATE_DISCONNECTED)
                    {
                        throw new DeviceDisconnectedException("unable to write ack command", mConnectionState);
                    } else if (!mNotified) {
                        mErrorState = ERROR_DATA_TIMEOUT;
                        sendResultBroadcast(mErrorState, BROADCAST_RESULT);
                    } else if (mErrorState != 0) {
                        sendResultBroadcast(mErrorState, BROADCAST_RESULT);
                    }
                } else {
                    throw new RemoteBbcpException("Sending data failed", ERROR_REMOTE_MASK | response.getStatusCode());
                }
            } else {
                loge("packet is not response");
                sendResultBroadcast(ERROR_BBCP_RESPONSE_INVALID, BROADCAST_RESULT);
            }
        } catch (BbcpException e) {
            sendResultBroadcast(e.getErrorNumber(), BROADCAST_RESULT);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (AbortedException e) {
            logi("abort request data, errorno=" +String.valueOf(mErrorState));
            sendResultBroadcast(mErrorState, BROADCAST_RESULT);
        } catch (DeviceDisconnectedException e) {
            sendResultBroadcast(ERROR_DEVICE_DISCONNECTED, BROADCAST_RESULT);
        } catch (BbcpValidationException e) {
            sendResultBroadcast(ERROR_BBCP_PACKET_INVALID, BROADCAST_RESULT);
        } catch (RemoteBbcpException e) {
            sendResultBroadcast(e.getErrorNumber(), BROADCAST_RESULT);
        }
    }

    /**
     * Clears per-operation progress, abort and error state. It leaves mNumberOfPacketsForAck,
     * mInputStream, mCommand and mExtraData alone; the send and request methods set the window
     * right after calling it.
     */
    private void resetState() {
        mPacketsSinceAck = 0;
        mAborted = false;
        mAbortedCommand = null;
        mErrorState = 0;
        mPacketsTransfered = 0;
        mDataPackets = 0;
        mData = null;
        mRequestCompleted = false;
        mAckExpected = false;
    }

    /**
     * Returns the control point and packet characteristic in that order, or null when the service
     * is missing; either entry is null if that characteristic is absent.
     */
    BluetoothGattCharacteristic[] getServicePoints() {
        BluetoothGattService bbcpService = mBluetoothGatt.getService(BBCP_SERVICE_UUID);

        if (bbcpService == null) {
            return null;
        } else {
            BluetoothGattCharacteristic controlPoint = bbcpService.getCharacteristic(BBCP_CONTROL_POINT_UUID);
            BluetoothGattCharacteristic packet = bbcpService.getCharacteristic(BBCP_PACKET_UUID);
            BluetoothGattCharacteristic[] servicePoints = {controlPoint, packet};
            return servicePoints;
        }
    }

    /**
     * Clears mRequestCompleted and mResponse before writing, so readResponse waits for a fresh
     * reply; clearing after the write could erase a reply that had already arrived.
     */
    private void writeCommand(BluetoothGatt gatt,
                              BluetoothGattCharacteristic characteristic, BbcpCommand cmd)
                    throws BbcpException, DeviceDisconnectedException, BbcpValidationException {
        byte[] data = cmd.pack();
        mRequestCompleted = false;
        mResponse = null;
        logi("write command: value="+toHexString(data));
        characteristic.setValue(data);
        gatt.writeCharacteristic(characteristic);
    }

    /**
     * Enables or disables notifications locally and writes the descriptor, then waits until
     * onDescriptorWrite reports the requested state. A silent 5 s wait triggers one full retry of
     * the write, and a second silent wait gives up.
     */
    private void setCharacteristicNotification(BluetoothGatt gatt,
                                               BluetoothGattCharacteristic characteristic, boolean enable)
                throws BbcpException, DeviceDisconnectedException {
        if (mConnectionState != -3)
            throw new DeviceDisconnectedException("Unable to set notifications state", mConnectionState);

        // Both are reset so that an earlier error or flag value cannot end the wait before this
        // write is confirmed.
        mErrorState = 0;
        mNotificationsEnabled = false;
        logi((enable ? "Enabling " : "Disabling") + " notifications...");

        gatt.setCharacteristicNotification(characteristic, enable);
        final BluetoothGattDescriptor cccd = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        cccd.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(cccd);

        int retry = 1;
        try {
            synchronized (mLock) {
                while (((mNotificationsEnabled != enable) && (mConnectionState == -3)) && mErrorState == 0) {
                    mNotified = false;
                    mLock.wait(TIMEOUT_MS);
                    if (!mNotified) {
                        if (retry > 0) {
                            gatt.setCharacteristicNotification(characteristic, enable);
                            final BluetoothGattDescriptor retryCccd = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                            retryCccd.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(retryCccd);
                            retry--;
                        } else {
                            break;  //Finished Retry
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            loge("Sleeping interrupted", e);
        }

        if (mErrorState != 0)
            throw new BbcpException("Unable to set notifications state", mErrorState);
        if (mConnectionState != -3)
            throw new DeviceDisconnectedException("Unable to set notifications state", mConnectionState);
        // A false flag here means the last wait, including the retry, ran out, so it is reported
        // as ERROR_BLUETOOTH.
        if (!mNotified) {
            logi("writeDescriptor timeout");
            throw new BbcpException("writeDescriptor timeout", ERROR_BLUETOOTH);
        }
    }

    /**
     * Clears mErrorState and waits until a reply is stored, the link leaves state -3, or an error
     * is recorded. A wake-up that brings no reply, such as a fragment write completion, starts
     * another 5 s wait. An interrupt records the fixed code 276.
     */
    private BbcpCommand readResponse() throws DeviceDisconnectedException, BbcpException, AbortedException {
        mErrorState = 0;
        try {
            synchronized (mLock) {
                while (((mResponse == null) && (mConnectionState == -3)) && mErrorState == 0) {
                    mNotified = false;
                    mLock.wait(TIMEOUT_MS);

                    if (!mNotified)
                        break;
                }
            }
        } catch (final InterruptedException e) {
            loge("Sleeping interrupted", e);
            mErrorState = 276;
        }

        // Abort wins over every other outcome, so an aborted transfer always ends in
        // AbortedException.
        if (mAborted)
            throw new AbortedException();
        if (mErrorState != 0)
            throw new BbcpException("read response error=", mErrorState);
        if (mConnectionState != -3)
            throw new DeviceDisconnectedException("Unable to read response", mConnectionState);
        // Leaving the loop with no wake-up and no reply is a timeout, and it is recorded as
        // ERROR_DATA_TIMEOUT, which _sendData checks before resending.
        if (!mNotified) {
            mErrorState = ERROR_DATA_TIMEOUT;
            logi("readResponse: wait for response timeout");
            throw new BbcpException("wait for response timeout", mErrorState);
        }
        return mResponse;
    }

    /**
     * Writes two hex digits per byte, separated by dashes, into an array of 3n - 1 chars. Example:
     * bytes 0x0A and 0xFF give "0A-FF".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 3 - 1];
        for ( int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 3] = hexArray[v >>> 4];
            hexChars[j * 3 + 1] = hexArray[v & 0x0F];
            if (j != bytes.length - 1) {
                hexChars[j * 3 + 2] = '-';
            }
        }
        return new String(hexChars);
    }

    /**
     * Filter for both broadcast actions, used when registering mReceiver.
     */
    private IntentFilter makeIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_PROGRESS);
        intentFilter.addAction(BROADCAST_RESULT);
        return intentFilter;
    }

    /**
     * Abort command (an ACK with status byte 4) queued by abortTask. It goes out in place of the
     * next ACK at a window boundary, from either the receiver or _handleRespone, and those paths
     * exist only with a window above 0.
     */
    private BbcpCommand mAbortedCommand;
    /**
     * In connection state -1 it sets mAborted and wakes waiters directly. Otherwise, with a
     * command in progress, it only queues mAbortedCommand; with no command it does nothing.
     */
    public void abortTask() {
        logi("abortTask() is called");
        if (mConnectionState == -1) {
            mAborted = true;
            notifyOnGoing();
        } else if (mCommand != null) {
           mAbortedCommand = BbcpCommand.createAckCommand(mCommand.getId(), mCommand.getSeqNo(),
                    (byte) 4);
        }
    }

    /**
     * Sets the flag under the same lock that the waiters hold, then wakes every waiter so each one
     * re-checks its own condition.
     */
    private void notifyOnGoing() {
        synchronized (mLock) {
            mNotified = true;
            mLock.notifyAll();
        }
    }

    /**
     * Cursor and payload for the attribute write chain, read and written under synchronized(this);
     * a null mExtensionData means the chain has finished.
     */
    private int mBncsAttrIndex;
    private ExtensionData mExtensionData;
    /**
     * Returns the BNCS packet characteristic, or null if the service is absent.
     */
    BluetoothGattCharacteristic getNotificationServicePoint() {
        BluetoothGattService bncsService = mBluetoothGatt.getService(BNCS_DATA_SERVICE_UUID);
        return bncsService == null ? null : bncsService.getCharacteristic(BNCS_PACKET_UUID);
    }

    /**
     * Writes the extension's attributes one per GATT write, each started by the previous write's
     * completion, and blocks until mExtensionData is cleared. It returns false on a timeout, a
     * recorded error, a disconnect or an interrupt.
     */
    public boolean sendNotification(ExtensionData extension) {
        if (mConnectionState != -3) {
           loge("not connected and ready");
            return false;
        }

        BluetoothGattCharacteristic point = getNotificationServicePoint();
        if (point == null) {
            loge("Device has no required service");
            return false;
        }

        synchronized (this) {
            mExtensionData = extension;
            mBncsAttrIndex = 0;
        }
        mErrorState = 0;
        // Only the first attribute is written here; onCharacteristicWrite chains the rest on the
        // callback thread.
        writeAttribute(mBluetoothGatt, point);
        boolean result = true;
        try {
            synchronized (mLock) {
                while (((mExtensionData != null) && (mConnectionState == -3)) && mErrorState == 0) {
                    mNotified = false;
                    mLock.wait(TIMEOUT_MS);
                    if (!mNotified) {
                        loge("send notification failed, timeout");
                        result = false;
                        break;
                    }
                }
            }
        } catch (InterruptedException e) {
            result = false;
            loge("Sleeping interrupted", e);
        }

        if (mErrorState != 0) {
            loge("send notification failed error code=" + String.valueOf(mErrorState));
            result = false;
        } else if (mConnectionState != -3) {
            loge("send notification failed, disconnected by reomote");
            result = false;
        }
        return result;
    }

    /**
     * Writes the attribute at mBncsAttrIndex. Once the index reaches the list size nothing is
     * picked, so the branch below clears mExtensionData and resets the index, which ends the loop
     * in sendNotification.
     */
    private void writeAttribute(BluetoothGatt gatt, BluetoothGattCharacteristic point) {
        String attrIdStr = "";
        String attrValue = "";
        synchronized (this) {
            List<Pair<String, String>> attrList = mExtensionData.attributes();
            if (mBncsAttrIndex < attrList.size()) {
                attrIdStr = attrList.get(mBncsAttrIndex).first;
                attrValue = attrList.get(mBncsAttrIndex).second;
            }
        }
        // Ending clears the data without waking anyone; the write-completion handler that called
        // this notifies afterwards. When the list is empty from the start, the data is cleared
        // before sendNotification begins to wait, so its loop never runs.
        if (attrIdStr.equals("") && attrValue.equals("")) {
            mExtensionData = null;
            mBncsAttrIndex = 0;
        } else {
            // Each notification carries the extension's category value together with one attribute
            // id and its value.
            BbcpNotification notification = new BbcpNotification(mExtensionData.categoryID().value(),
                    attrIdStr, attrValue);
            try {
                byte[] data = notification.pack();
                point.setValue(data);
                logi("write notification: " + toHexString(data));
                gatt.writeCharacteristic(point);
            } catch (BbcpValidationException e) {
                e.printStackTrace();
            }
       }
    }
}
