/*
 * Drives BBDevice against the watch from DeviceHost and checks both sides: the callbacks, recorded
 * as event strings, and the state the watch ends up in. setUp connects and binds before every test
 * and waits for result 0 at each step, so each test starts on a bound link; tearDown disconnects
 * and stops the host. Read and live data land in volatile fields, which the test thread checks
 * after the matching event arrives.
 */
package com.norrono.bbcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norrono.shanghai.DeviceHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;

import stubs.watch.StandInWatch;

/** The watch calls that no screen makes yet, through BBDevice on a bound link to the watch. */
@RunWith(RobolectricTestRunner.class)
public class BBDeviceTest {
	private StandInWatch watch;
	private BBDevice device;
	/**
	 * Synchronized because callbacks add to it from another thread while await reads it; each
	 * entry is a callback name with its numbers, such as "write <action> 0".
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<>());
	private volatile byte[] read;
	private volatile byte[] live;

	private final BBDeviceCallbacks callbacks = new BBDeviceCallbacks() {
		public void onConnectCompleted(int result) { events.add("connected " + result); }
		public void onDisconnectCompleted(int result) { events.add("disconnected " + result); }
		public void onBonded(int status) { events.add("bonded " + status); }
		public void onSoftwareUpdated(int status) { events.add("updated " + status); }
		public void onStateChanged(int state) { events.add("state " + state); }
		public void onLiveDataEnabled(int status, boolean enabled) { events.add("live " + status + " " + enabled); }
		public void onLiveDataChanged(byte[] data) { live = data; }
		public void onDataWrite(int action, int result) { events.add("write " + action + " " + result); }
		public void onDataRead(int action, int result, byte[] data, AbstractMap<String, String> items) {
			// Only the last read's bytes are kept, so each test checks them right after awaiting
			// its own read event.
			read = data;
			events.add("read " + action + " " + result);
		}
		public void onProgressUpdate(int progress) { }
		public void onLogFileListRead(int result, DeviceLogFileInfo[] files) { events.add("list " + result); }
	};

	@Before
	public void setUp() throws Exception {
		watch = DeviceHost.start();
		device = new BBDevice(RuntimeEnvironment.getApplication());
		assertTrue(device.connect(StandInWatch.ADDRESS, false, callbacks));
		await("connected 0");
		device.bind("00000000");
		await("bonded 0");
	}

	@After
	public void tearDown() {
		device.disconnect();
		DeviceHost.stop();
	}

	private void await(String event) {
		StandInWatch.waitFor(() -> events.contains(event), 60000);
		// Whether the wait ended on the event or on its 60-second limit, this assert decides, with
		// every event so far as its message.
		assertTrue(events.toString(), events.contains(event));
	}

	@Test
	public void settingsAndTimeAreWrittenToTheWatch() {
		TreeMap<String, String> profile = new TreeMap<>();
		profile.put(ProfileConstant.AGE, "35");
		profile.put(ProfileConstant.WEIGHT, "70");
		device.writeProfile(profile);
		await("write " + BBDevice.ACTION_WRITE_PROFILE + " 0");
		// The watch keeps the profile under its own keys: AGE arrives as "PA" and WEIGHT as "PW".
		assertEquals("35", watch.profile.get("PA"));
		assertEquals("70", watch.profile.get("PW"));

		AlarmSettings alarms = new AlarmSettings();
		alarms.setNodAlarm(true, new String[] {"0700", "5"});
		device.writeAlarmSettings(alarms);
		await("write " + BBDevice.ACTION_WRITE_ALARM + " 0");
		// The nod alarm's on flag lands in "B0" as "1", and its first value lands in "B1".
		assertEquals("1", watch.alarms.get("B0"));
		assertEquals("0700", watch.alarms.get("B1"));

		device.writeSyncTime(1800000000, (short) 60);
		await("write " + BBDevice.ACTION_WRITE_SYNC_TIME + " 0");
		assertEquals(1800000000, watch.syncedTime);
		assertEquals(60, watch.syncedOffset);
	}

	@Test
	public void logDataStatusAndLiveDataComeFromTheWatch() {
		// one log record (start, seconds, calories) for each track since then
		device.readLogData(new Date(watch.tracks.get(1).fileId * 1000L));
		await("read " + BBDevice.ACTION_READ_LOG_DATA + " 0");
		ByteBuffer log = ByteBuffer.wrap(read);
		// 10 bytes are one record: the two 4-byte big-endian ints read below, leaving 2 bytes for
		// the calories, so one track falls in the range.
		assertEquals(10, read.length);
		assertEquals(watch.tracks.get(1).fileId, log.getInt());
		assertEquals(watch.tracks.get(1).seconds, log.getInt());

		device.readDeviceStatus();
		await("read " + BBDevice.ACTION_READ_DEVICE_STATE + " 0");
		assertArrayEquals(new byte[] {2, 80, 2}, read);

		device.enableLiveDataNotification(true);
		await("live 0 true");
		// Live data is waited for on its own, as it may arrive after the enable event.
		DeviceHost.waitFor(() -> live != null);
		assertEquals(4, live.length);
	}

	@Test
	public void firmwareUpdateReachesTheWatchInItsUpdateMode() throws Exception {
		byte[] image = new byte[5000];
		// A fixed seed gives the same 5000-byte image on each run.
		new Random(7).nextBytes(image);
		File file = File.createTempFile("firmware", ".bin");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(image);
		}
		device.updateSoftware(file.getPath(), null);
		await("updated 0");
		// Waits past the callback until the watch has counted one applied image.
		DeviceHost.waitFor(() -> watch.firmwareUpdates == 1);
		assertArrayEquals(image, watch.firmware);
	}

	@Test
	public void firmwareUpdateFailsWhenTheWatchDoesNotRestart() throws Exception {
		// The watch answers command 0x09 with status 1; the update must then report a status other
		// than 0 and leave the watch's update count at 0.
		watch.refuse.put(0x09, 1);
		File file = File.createTempFile("firmware", ".bin");
		device.updateSoftware(file.getPath(), null);
		StandInWatch.waitFor(() -> events.stream().anyMatch(e -> e.startsWith("updated ")), 60000);
		assertTrue(events.toString(), events.stream().anyMatch(e -> e.startsWith("updated ") && !e.equals("updated 0")));
		assertEquals(0, watch.firmwareUpdates);
	}
}
