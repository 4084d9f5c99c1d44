/*
 * Checks BbcpManager's transfers against the watch from DeviceHost: reads and writes with and
 * without a flow-control window, failures that become result codes, a resend after a lost packet,
 * and an abort. The manager's calls block, so each one runs on a worker thread through exchange
 * while the test thread waits for the callback's result code. setUp connects with the manager
 * directly, and each test binds first except where the unbound case is checked.
 */
package com.norrono.bbcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.norrono.shanghai.DeviceHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.Arrays;

import stubs.watch.FitTrack;
import stubs.watch.StandInWatch;

/** The BBCP rules, between the app's BBCP client and the watch. */
@RunWith(RobolectricTestRunner.class)
public class BbcpManagerTest {
	/**
	 * Command codes, passed as the second byte of a BbcpCommand, for the ServerEE and profile
	 * items.
	 */
	private static final byte SERVEREE = 0x0E, PROFILE = 0x0D;
	private StandInWatch watch;
	private BbcpManager manager;
	/**
	 * Null until a callback reports; exchange clears it so that an earlier code can't end the next
	 * wait.
	 */
	private volatile Integer result;
	private volatile byte[] data;
	private volatile int progress;

	private final BbcpManagerCallbacks callbacks = new BbcpManagerCallbacks() {
		@Override
		public void onDataReceived(int resultCode, byte[] received, byte[] extra) {
			data = received;
			result = resultCode;
		}

		@Override
		public void onDataSend(int resultCode) {
			result = resultCode;
		}

		@Override
		public void onProgressUpdate(int percent) {
			progress = percent;
		}
	};

	@Before
	public void setUp() {
		Context app = RuntimeEnvironment.getApplication();
		watch = DeviceHost.watch();
		manager = new BbcpManager();
		manager.setGattCallbacks(callbacks, app);
		BluetoothManager bluetooth = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
		assertEquals(0, manager.connect(app, bluetooth.getAdapter().getRemoteDevice(StandInWatch.ADDRESS)));
	}

	@After
	public void tearDown() {
		manager.disconnect();
		manager.closeBluetoothGatt();
		watch.close();
	}

	/** Runs one blocking BBCP exchange off the main thread and returns its result code. */
	private int exchange(Runnable call) {
		result = null;
		data = null;
		new Thread(call).start();
		StandInWatch.waitFor(() -> result != null, 60000);
		// If no code arrives within 60 seconds, unboxing the null result throws and fails the
		// test.
		return result;
	}

	private int bind() {
		return exchange(() -> {
			try {
				manager.sendCommand(BbcpCommand.createUserAddressCommand((byte) 1, "00000000"));
			} catch (BbcpValidationException e) {
				throw new AssertionError(e);
			}
		});
	}

	private int readTrack(int fileId, int window) {
		return exchange(() -> manager.requestData(BbcpCommand.createReadLogFileCommand((byte) 2, fileId, (byte) 0), (short) window));
	}

	/** ServerEE data and its expiry (BE32 seconds) in one write. */
	private int writeServerEE(byte[] ee, int expiry, int window) {
		// ByteBuffer writes big-endian by default, so 10 ee bytes give a 14-byte payload ending in
		// the expiry, high byte first.
		byte[] payload = ByteBuffer.allocate(ee.length + 4).put(ee).putInt(expiry).array();
		return exchange(() -> manager.sendData(new BbcpCommand((byte) 0, SERVEREE, (byte) 3), payload, (short) window));
	}

	@Test
	public void aReadArrivesWholeWithOrWithoutFlowControl() {
		assertEquals(0, bind());
		FitTrack track = watch.tracks.get(0);
		// Each window reads the same track, so a fragment lost or repeated under any window shows
		// up as a mismatch.
		for (int window : new int[] {0, 3, 10}) {
			assertEquals(0, readTrack(track.fileId, window));
			assertArrayEquals("window " + window, track.fit, data);
		}
	}

	@Test
	public void aWriteArrivesWholeAtEveryFragmentBoundary() {
		assertEquals(0, bind());
		// 18 payload bytes a fragment; the 4-byte expiry is part of the data
		for (int size : new int[] {1, 14, 15, 32, 33, 300}) {
			byte[] ee = new byte[size];
			Arrays.fill(ee, (byte) size);
			// With 18 bytes a fragment and 4 bytes of expiry, 14 fills one fragment exactly (18)
			// and 15 spills one byte into a second (19); 32 and 33 do the same at two fragments
			// (36, 37). Even sizes use window 5 and odd ones use none.
			assertEquals(0, writeServerEE(ee, 1800000000 + size, size % 2 == 0 ? 5 : 0));
			assertArrayEquals("size " + size, ee, watch.serverEE);
			// The expiry changes with size, so a value left over from the previous round would
			// fail here.
			assertEquals(1800000000L + size, watch.serverEEExpiry);
		}
	}

	@Test
	public void aMissingFileFailsTheWrite() {
		assertEquals(0, bind());
		// The code is taken from the callback, so the missing path is reported as
		// ERROR_BBCP_PACKET_INVALID and not as an exception.
		assertEquals(BleManager.ERROR_BBCP_PACKET_INVALID, exchange(() -> manager.sendFile(new BbcpCommand((byte) 0, SERVEREE, (byte) 3), "/no/such/file", new byte[4], (short) 5)));
	}

	@Test
	public void aWrongChecksumFailsTheRead() {
		assertEquals(0, bind());
		watch.corruptNextChecksum = true;
		// A bad checksum gives result 265 and leaves data null, so no partial track reaches the
		// caller.
		assertEquals(265, readTrack(watch.tracks.get(0).fileId, 10));
		assertNull(data);
	}

	@Test
	public void aLostPacketIsSentAgainAfterTheWindowTimesOut() {
		assertEquals(0, bind());
		byte[] ee = new byte[200];
		Arrays.fill(ee, (byte) 7);
		// The watch drops the packet that losePackets names; with window 5 the write must still
		// finish whole.
		watch.losePackets.add(3);
		assertEquals(0, writeServerEE(ee, 1800000000, 5));
		assertArrayEquals(ee, watch.serverEE);
	}

	@Test
	public void theWatchsStatusesBecomeResultCodes() {
		// nothing but binding is done for a phone that is not bound
		assertEquals(0x204, exchange(() -> manager.requestData(new BbcpCommand((byte) 0, PROFILE, (byte) 1))));
		assertEquals(0, bind());
		// Refused statuses map onto result codes: 1 gives 0x201 and 3 gives 0x203, just as the
		// unbound read gave 0x204.
		watch.refuse.put((int) SERVEREE, 1);
		assertEquals(0x201, writeServerEE(new byte[10], 1800000000, 5));
		watch.refuse.put((int) PROFILE, 3);
		assertEquals(0x203, exchange(() -> manager.requestData(new BbcpCommand((byte) 0, PROFILE, (byte) 1))));
		// no such track: a read with nothing in it
		assertEquals(0, readTrack(12345, 10));
		assertNull(data);
	}

	@Test
	public void anAbortStopsAReadAtTheNextWindow() {
		assertEquals(0, bind());
		result = null;
		progress = 0;
		new Thread(() -> manager.requestData(BbcpCommand.createReadLogFileCommand((byte) 4, watch.tracks.get(0).fileId, (byte) 0), (short) 3)).start();
		// Waiting for progress makes the abort land after the transfer has begun, not before the
		// first window.
		StandInWatch.waitFor(() -> progress > 0, 60000);
		manager.abortTask();
		StandInWatch.waitFor(() -> result != null, 60000);
		assertEquals(263, (int) result);
		// the link is still good
		assertEquals(0, readTrack(watch.tracks.get(1).fileId, 10));
		assertArrayEquals(watch.tracks.get(1).fit, data);
	}
}
