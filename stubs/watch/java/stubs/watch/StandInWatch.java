/*
 * Stand-in for the sports watch (a device, not rebuilt): answers the BBCP protocol over
 * Robolectric's Bluetooth shadows.
 */
package stubs.watch;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.garmin.fit.Sport;
import com.norrono.bbcp.BbcpManager;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The watch. It advertises to every LE scan the app starts, takes every GATT connection the app makes to
 * its address (ShadowBluetoothDevice's connection interceptor), offers its services on each, and
 * answers what the app writes there, from its own thread and a little later, as a device does:
 * <ul>
 * <li>BBCP service: control point (requests, responses, actions) and packet characteristic
 * (fragments both ways): bind, device info, profile, track list, track files (real FIT files),
 * log data, device status, time sync, profile, alarm and ServerEE writes, and the command that
 * restarts it in its update mode;</li>
 * <li>notification service: each attribute the app writes is kept in {@link #notifications};</li>
 * <li>live data: a sample every second once the app enables its notifications;</li>
 * <li>in update mode it advertises as "DfuTarg" and takes a firmware image over the legacy DFU
 * service, then restarts as the watch.</li>
 * </ul>
 * Its GATT identifiers are the ones the app was built with (the app keeps their text hidden, so
 * they are taken from its classes rather than written here). What it received is kept in public
 * fields for tests to read; {@link #refuse} makes it answer a command with another status.
 */
public class StandInWatch {
	public static final String ADDRESS = "C4:BE:84:12:34:56";
	public static final String NAME = "SW-100 3456";
	public static final String BOOTLOADER_NAME = "DfuTarg";
	public static final String DEVICE_ID = "SW100A1B2C3D4";
	public static final String MODEL = "SW-100";
	public static final String VERSION = "1.04";

	static final UUID BBCP_SERVICE = appUuid(BbcpManager.class, "BBCP_SERVICE_UUID");
	static final UUID CONTROL_POINT = appUuid(BbcpManager.class, "BBCP_CONTROL_POINT_UUID");
	static final UUID PACKET = appUuid(BbcpManager.class, "BBCP_PACKET_UUID");
	static final UUID LIVE_SERVICE = appUuid(BbcpManager.class, "BBCP_DATA_SERVICE_UUID");
	static final UUID LIVE_DATA = appUuid(BbcpManager.class, "BBCP_DATA_UUID");
	static final UUID BNCS_SERVICE = appUuid(BbcpManager.class, "BNCS_DATA_SERVICE_UUID");
	static final UUID BNCS_PACKET = appUuid(BbcpManager.class, "BNCS_PACKET_UUID");
	static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	static final UUID DFU_SERVICE = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
	static final UUID DFU_CONTROL_POINT = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
	static final UUID DFU_PACKET = UUID.fromString("00001532-1212-efde-1523-785feabcd123");

	// BBCP frame types, statuses and action codes
	static final int REQUEST = 0, RESPONSE = 1, ACTION = 2;
	static final int STATUS_UNKNOWN_ERROR = 0, STATUS_OK = 2, STATUS_ADDRESS_ERROR = 4, STATUS_NO_DATA = 6;
	static final int ACTION_CRC_ERROR = 1, ACTION_PACKAGE_LOST = 2, ACTION_SUCCESS = 3, ACTION_ABORT = 4,
			ACTION_FLOW_CONTROL = 5, ACTION_CONTINUE = 6;
	static final int FRAGMENT_PAYLOAD = 18;
	// legacy DFU
	static final int DFU_START = 1, DFU_RECEIVE_IMAGE = 3, DFU_VALIDATE = 4, DFU_ACTIVATE = 5, DFU_RECEIPT_REQUEST = 8,
			DFU_RESPONSE = 0x10, DFU_RECEIPT = 0x11, DFU_SUCCESS = 1, DFU_SIZE_ERROR = 4;
	/** How much later than the app's write the watch's write response arrives. */
	static final long WRITE_RESPONSE_MS = 15;

	/** The tracks on the watch, newest last. */
	public final List<FitTrack> tracks = new CopyOnWriteArrayList<>();
	/** Profile items (two-letter key to ASCII value); SE is the ServerEE duration in days. */
	public final Map<String, String> profile = new ConcurrentHashMap<>();
	public final Map<String, String> alarms = new ConcurrentHashMap<>();
	/** The bind key of the phone the watch is bound to, null while unbound. */
	public volatile String boundKey;
	/** The GPS ephemeris data written to the watch and its expiry in Unix seconds. */
	public volatile byte[] serverEE;
	public volatile long serverEEExpiry;
	/** Every notification attribute frame written to the notification service. */
	public final List<byte[]> notifications = new CopyOnWriteArrayList<>();
	/** The last firmware image taken in update mode, and how many were activated. */
	public volatile byte[] firmware;
	public volatile int firmwareUpdates;
	/** The last time sync: UTC seconds and offset. */
	public volatile int syncedTime;
	public volatile short syncedOffset;
	/** Command id to the status the watch answers it with instead of doing it. */
	public final Map<Integer, Integer> refuse = new ConcurrentHashMap<>();
	/** Data packet numbers (1-based) of an upload that the watch loses once each. */
	public final Set<Integer> losePackets = ConcurrentHashMap.newKeySet();
	/** Set to send a wrong checksum in the end fragment of the next read. */
	public volatile boolean corruptNextChecksum;

	private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "stand-in watch");
		t.setDaemon(true);
		return t;
	});
	private final BluetoothAdapter adapter;
	private final BluetoothDevice device;
	private final List<Link> links = new CopyOnWriteArrayList<>();
	private volatile boolean updateMode;
	private int liveTick;

	/**
	 * Switches the phone's Bluetooth on for the app, puts the watch in range with two tracks (a
	 * 30-minute run two days ago and a one-hour ride yesterday), and starts advertising.
	 */
	public StandInWatch(Application app) {
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
				Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
				Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName(NAME);
		shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);

		int today = (int) (System.currentTimeMillis() / 1000 / 86400 * 86400);
		tracks.add(new FitTrack(today - 2 * 86400 + 7 * 3600, Sport.RUNNING, 1800, 5400));
		tracks.add(new FitTrack(today - 86400 + 17 * 3600, Sport.CYCLING, 3600, 28000));
		profile.put("SE", "14");

		thread.scheduleWithFixedDelay(this::advertise, 0, 100, TimeUnit.MILLISECONDS);
		thread.scheduleWithFixedDelay(this::sendLiveData, 1000, 1000, TimeUnit.MILLISECONDS);
	}

	/** Takes the watch out of range: stops it and lets go of the app's Bluetooth device. */
	public void close() {
		thread.shutdownNow();
		shadowOf(device).setGattConnectionInterceptor(null);
	}

	/** The number of the app's GATT links to the watch that are in use: connected, services discovered, not closed. */
	public int openLinks() {
		int open = 0;
		for (Link link : links)
			open += link.up && link.discovered && !link.shadow.isClosed() ? 1 : 0;
		return open;
	}

	/**
	 * Runs the main looper, 10 ms of its clock at a time, until done holds; false if it did not
	 * within timeoutMs of real time. Background handlers run on the same clock, and results reach
	 * the app's callbacks through the main looper.
	 */
	public static boolean waitFor(BooleanSupplier done, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return true;
	}

	private static UUID appUuid(Class<?> owner, String field) {
		try {
			java.lang.reflect.Field f = owner.getDeclaredField(field);
			f.setAccessible(true);
			return (UUID) f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private void post(Runnable task, long delayMs) {
		thread.schedule(() -> {
			try {
				task.run();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}, delayMs, TimeUnit.MILLISECONDS);
	}

	// ---- radio ------------------------------------------------------------------------------

	private void advertise() {
		byte[] name = (updateMode ? BOOTLOADER_NAME : NAME).getBytes(StandardCharsets.US_ASCII);
		byte[] advertisement = ByteBuffer.allocate(5 + name.length).put(new byte[] {2, 0x01, 0x06})
				.put((byte) (name.length + 1)).put((byte) 0x09).put(name).array();
		try {
			for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks()))
				callback.onLeScan(device, -58, advertisement);
		} catch (RuntimeException e) {
			// the app changed its scans meanwhile; the next advertisement reaches them
		}
	}

	private void onNewGatt(BluetoothGatt gatt) {
		Link link = new Link(gatt, updateMode);
		links.add(link);
		post(gatt::connect, 20);
	}

	/** Restarts: every link drops, and the watch comes back in the given mode. */
	private void restart(boolean intoUpdateMode) {
		for (Link link : links)
			if (link.shadow.isConnected())
				link.shadow.notifyDisconnection(ADDRESS);
		updateMode = intoUpdateMode;
		shadowOf(device).setName(intoUpdateMode ? BOOTLOADER_NAME : NAME);
	}

	/**
	 * One GATT connection of the app: the watch's services as the app sees them on it, the app's
	 * callback, and what is under way on it.
	 */
	private class Link extends BluetoothGattCallback {
		final BluetoothGatt gatt;
		final ShadowBluetoothGatt shadow;
		final BluetoothGattCallback app;
		final Map<UUID, BluetoothGattCharacteristic> characteristics = new ConcurrentHashMap<>();
		final Set<UUID> notifying = ConcurrentHashMap.newKeySet();
		volatile boolean up, discovered;
		Transfer transfer;
		Dfu dfu;

		Link(BluetoothGatt gatt, boolean updateMode) {
			this.gatt = gatt;
			shadow = shadowOf(gatt);
			app = shadow.getGattCallback();
			shadow.setGattCallback(this);
			if (updateMode) {
				service(DFU_SERVICE, DFU_CONTROL_POINT, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
						DFU_PACKET, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
			} else {
				int both = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY;
				service(BBCP_SERVICE, CONTROL_POINT, both, PACKET, both | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
				service(LIVE_SERVICE, LIVE_DATA, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
				service(BNCS_SERVICE, BNCS_PACKET, BluetoothGattCharacteristic.PROPERTY_WRITE);
			}
		}

		/** A primary service with (uuid, properties) pairs; notifying ones get a CCCD. */
		private void service(UUID uuid, Object... characteristicsAndProperties) {
			BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
			for (int i = 0; i < characteristicsAndProperties.length; i += 2) {
				int properties = (Integer) characteristicsAndProperties[i + 1];
				BluetoothGattCharacteristic c = new BluetoothGattCharacteristic((UUID) characteristicsAndProperties[i],
						properties, BluetoothGattCharacteristic.PERMISSION_WRITE);
				if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0)
					c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
				service.addCharacteristic(c);
				characteristics.put(c.getUuid(), c);
			}
			shadow.addDiscoverableService(service);
		}

		// The shadow calls these on the app's thread, at once; the app hears back from the
		// watch's thread.

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			boolean connected = newState == BluetoothProfile.STATE_CONNECTED;
			// a link that is down says so once, however often the app disconnects it
			if (connected == up)
				return;
			up = connected;
			app.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, status);
			discovered = true;
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			UUID characteristic = descriptor.getCharacteristic().getUuid();
			boolean enable = descriptor.getValue()[0] != 0;
			post(() -> {
				if (enable)
					notifying.add(characteristic);
				else
					notifying.remove(characteristic);
				app.onDescriptorWrite(g, descriptor, status);
			}, WRITE_RESPONSE_MS);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
			UUID uuid = characteristic.getUuid();
			byte[] value = characteristic.getValue().clone();
			// what was written reaches the watch even if the app drops the link meanwhile
			post(() -> {
				if (up)
					app.onCharacteristicWrite(g, characteristic, status);
				if (CONTROL_POINT.equals(uuid))
					onControlPoint(this, value);
				else if (PACKET.equals(uuid))
					onPacket(this, value);
				else if (BNCS_PACKET.equals(uuid))
					notifications.add(value);
				else if (DFU_CONTROL_POINT.equals(uuid))
					onDfuControlPoint(this, value);
				else if (DFU_PACKET.equals(uuid))
					onDfuPacket(this, value);
			}, WRITE_RESPONSE_MS);
		}

		/** Sends a notification, if the app enabled them on that characteristic of this link. */
		void notify(UUID uuid, byte[] value) {
			if (!up || !notifying.contains(uuid))
				return;
			BluetoothGattCharacteristic c = characteristics.get(uuid);
			c.setValue(value);
			app.onCharacteristicChanged(gatt, c);
		}
	}

	// ---- BBCP -------------------------------------------------------------------------------

	/** A read (the watch sends fragments) or a write (the app does) under way on a link. */
	private static class Transfer {
		final byte id, seq;
		final boolean write;
		// read
		List<byte[]> fragments;
		int sent;
		// write
		Consumer<byte[]> sink;
		byte[] data;
		boolean[] received;
		int count;
		int window;

		Transfer(byte id, byte seq, boolean write) {
			this.id = id;
			this.seq = seq;
			this.write = write;
		}
	}

	private void reply(Link link, byte id, byte seq, int type, int... payload) {
		byte[] frame = new byte[2 + payload.length];
		frame[0] = id;
		frame[1] = (byte) (type << 5 | seq << 2);
		for (int i = 0; i < payload.length; i++)
			frame[2 + i] = (byte) payload[i];
		link.notify(CONTROL_POINT, frame);
	}

	private void onControlPoint(Link link, byte[] frame) {
		if (frame.length < 2)
			return;
		byte id = frame[0];
		int type = (frame[1] >> 5) & 7;
		byte seq = (byte) ((frame[1] >> 2) & 7);
		byte[] payload = Arrays.copyOfRange(frame, 2, frame.length);
		if (type == REQUEST)
			onRequest(link, id, seq, payload);
		else if (type == ACTION && link.transfer != null && link.transfer.id == id && payload.length > 0)
			onAction(link, payload);
	}

	private void onRequest(Link link, byte id, byte seq, byte[] payload) {
		link.transfer = null;
		Integer refused = refuse.get((int) id);
		if (refused != null) {
			reply(link, id, seq, RESPONSE, refused);
			return;
		}
		if (id != 0x08 && boundKey == null) {
			reply(link, id, seq, RESPONSE, STATUS_ADDRESS_ERROR);
			return;
		}
		ByteBuffer in = ByteBuffer.wrap(payload);
		switch (id) {
		case 0x08: // bind
			boundKey = new String(payload, StandardCharsets.US_ASCII);
			reply(link, id, seq, RESPONSE, STATUS_OK);
			break;
		case 0x06: // device info
			startRead(link, id, seq, ascii("UD" + DEVICE_ID, "MN" + MODEL, "IV" + VERSION, "CP01"), new byte[0]);
			break;
		case 0x0D: // profile; SD (ServerEE expiry, 4 binary bytes) last
			List<String> items = new ArrayList<>();
			for (Map.Entry<String, String> item : new TreeMap<>(profile).entrySet())
				items.add(item.getKey() + item.getValue());
			ByteArrayOutputStream p = new ByteArrayOutputStream();
			p.writeBytes(ascii(items.toArray(new String[0])));
			p.writeBytes(ByteBuffer.allocate(7).put((byte) 'S').put((byte) 'D').putInt((int) serverEEExpiry).array());
			startRead(link, id, seq, p.toByteArray(), new byte[0]);
			break;
		case 0x0B: // track list
			if (tracks.isEmpty()) {
				reply(link, id, seq, RESPONSE, STATUS_NO_DATA);
				break;
			}
			ByteBuffer list = ByteBuffer.allocate(19 * tracks.size());
			for (FitTrack t : tracks)
				list.put((byte) 19).putInt(t.fileId).putInt(t.seconds).putInt(t.meters).put((byte) 0).putInt(0).put((byte) t.sport);
			startRead(link, id, seq, list.array(), ByteBuffer.allocate(2).putShort((short) tracks.size()).array());
			break;
		case 0x0C: // track file: file id, attributes
			int fileId = in.getInt();
			FitTrack track = tracks.stream().filter(t -> t.fileId == fileId).findFirst().orElse(null);
			if (track == null)
				reply(link, id, seq, RESPONSE, STATUS_NO_DATA);
			else
				startRead(link, id, seq, track.fit, new byte[0]);
			break;
		case 0x04: // log data since a UTC time: one record per track since then (start, seconds, calories)
			int since = in.getInt();
			ByteBuffer log = ByteBuffer.allocate(10 * tracks.size());
			for (FitTrack t : tracks)
				if (t.fileId >= since)
					log.putInt(t.fileId).putInt(t.seconds).putShort((short) (t.seconds / 6));
			if (log.position() == 0)
				reply(link, id, seq, RESPONSE, STATUS_NO_DATA);
			else
				startRead(link, id, seq, Arrays.copyOf(log.array(), log.position()), new byte[0]);
			break;
		case 0x0E: // ServerEE: the file, then its expiry (BE32 seconds)
			startWrite(link, id, seq, data -> {
				serverEE = Arrays.copyOf(data, data.length - 4);
				serverEEExpiry = ByteBuffer.wrap(data, data.length - 4, 4).getInt() & 0xFFFFFFFFL;
			});
			break;
		case 0x03: // profile items
			startWrite(link, id, seq, data -> profile.putAll(items(data)));
			break;
		case 0x05: // alarm settings
			startWrite(link, id, seq, data -> alarms.putAll(items(data)));
			break;
		case 0x0A: // time sync: UTC seconds, offset
			syncedTime = in.getInt();
			syncedOffset = in.getShort();
			reply(link, id, seq, RESPONSE, STATUS_OK);
			break;
		case 0x07: // status: OK, battery %, tracks held
			reply(link, id, seq, RESPONSE, STATUS_OK, 80, tracks.size());
			break;
		case 0x09: // restart in update mode
			reply(link, id, seq, RESPONSE, STATUS_OK);
			post(() -> restart(true), 100);
			break;
		default:
			reply(link, id, seq, RESPONSE, STATUS_UNKNOWN_ERROR);
		}
	}

	private static byte[] ascii(String... items) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (String item : items) {
			out.writeBytes(item.getBytes(StandardCharsets.US_ASCII));
			out.write(0);
		}
		return out.toByteArray();
	}

	private static Map<String, String> items(byte[] data) {
		Map<String, String> items = new TreeMap<>();
		for (String item : new String(data, StandardCharsets.US_ASCII).split("\0"))
			if (item.length() >= 2)
				items.put(item.substring(0, 2), item.substring(2));
		return items;
	}

	private static int checksum(byte[] data) {
		long sum = 0;
		for (byte b : data)
			sum += b & 0xFF;
		return (int) sum;
	}

	/** Answers OK, then sends the data in fragments once the app's action says how. */
	private void startRead(Link link, byte id, byte seq, byte[] data, byte[] extra) {
		int count = (data.length + FRAGMENT_PAYLOAD - 1) / FRAGMENT_PAYLOAD;
		int last = data.length - (count - 1) * FRAGMENT_PAYLOAD;
		Transfer t = new Transfer(id, seq, false);
		t.fragments = new ArrayList<>();
		t.fragments.add(ByteBuffer.allocate(7 + extra.length).putShort((short) 0).putShort((short) count)
				.put((byte) last).put(id).put((byte) (seq << 2)).put(extra).array());
		for (int n = 1; n <= count; n++) {
			int from = (n - 1) * FRAGMENT_PAYLOAD, to = Math.min(from + FRAGMENT_PAYLOAD, data.length);
			t.fragments.add(ByteBuffer.allocate(2 + to - from).putShort((short) n).put(data, from, to - from).array());
		}
		int sum = checksum(data) + (corruptNextChecksum ? 1 : 0);
		corruptNextChecksum = false;
		t.fragments.add(ByteBuffer.allocate(7).putShort((short) (count + 1)).put((byte) 0).putInt(sum).array());
		link.transfer = t;
		reply(link, id, seq, RESPONSE, STATUS_OK);
	}

	/** Answers OK, then takes the fragments that the app sends. */
	private void startWrite(Link link, byte id, byte seq, Consumer<byte[]> sink) {
		Transfer t = new Transfer(id, seq, true);
		t.sink = sink;
		link.transfer = t;
		reply(link, id, seq, RESPONSE, STATUS_OK);
	}

	private void onAction(Link link, byte[] payload) {
		Transfer t = link.transfer;
		int code = payload[0];
		if (code == ACTION_ABORT) {
			link.transfer = null;
		} else if (code == ACTION_FLOW_CONTROL) {
			t.window = ByteBuffer.wrap(payload, 1, 2).getShort();
			if (!t.write)
				sendWindow(link, t);
		} else if (!t.write && (code == ACTION_SUCCESS || code == ACTION_CONTINUE)) {
			sendWindow(link, t);
		}
	}

	/**
	 * Sends fragments until a window (counted from the start fragment) is full, then waits for
	 * the app's continue; the end fragment closes the read.
	 */
	private void sendWindow(Link link, Transfer t) {
		while (t.sent < t.fragments.size()) {
			link.notify(PACKET, t.fragments.get(t.sent++));
			if (t.window > 0 && t.sent % t.window == 0 && t.sent < t.fragments.size())
				return;
		}
		link.transfer = null;
	}

	private void onPacket(Link link, byte[] fragment) {
		Transfer t = link.transfer;
		if (t == null || !t.write || fragment.length < 3)
			return;
		int n = ByteBuffer.wrap(fragment).getShort() & 0xFFFF;
		if (n == 0) {
			t.count = ByteBuffer.wrap(fragment, 2, 2).getShort();
			t.data = new byte[(t.count - 1) * FRAGMENT_PAYLOAD + fragment[4]];
			t.received = new boolean[t.count + 1];
			t.received[0] = true;
		} else if (t.data == null) {
			return;
		} else if (n <= t.count) {
			if (losePackets.remove(n))
				return;
			System.arraycopy(fragment, 2, t.data, (n - 1) * FRAGMENT_PAYLOAD, fragment.length - 2);
			t.received[n] = true;
		} else {
			// end fragment: all data fragments there and the checksum right, or the upload failed
			link.transfer = null;
			boolean complete = true;
			for (boolean r : t.received)
				complete &= r;
			int code = !complete ? ACTION_PACKAGE_LOST
					: ByteBuffer.wrap(fragment, 3, 4).getInt() != checksum(t.data) ? ACTION_CRC_ERROR : ACTION_SUCCESS;
			if (code == ACTION_SUCCESS)
				t.sink.accept(t.data);
			reply(link, t.id, t.seq, ACTION, code);
			return;
		}
		// a full window (packet n + 1, counted from the start fragment) with nothing missing
		boolean complete = true;
		for (int i = 0; i <= n; i++)
			complete &= t.received[i];
		if (t.window > 0 && (n + 1) % t.window == 0 && complete)
			reply(link, t.id, t.seq, ACTION, ACTION_CONTINUE);
	}

	// ---- live data --------------------------------------------------------------------------

	/** Heart rate, cadence and speed (0.1 km/h, BE16). */
	private void sendLiveData() {
		liveTick++;
		byte[] sample = ByteBuffer.allocate(4).put((byte) (140 + liveTick % 10)).put((byte) 85)
				.putShort((short) (100 + liveTick % 20)).array();
		for (Link link : links)
			link.notify(LIVE_DATA, sample);
	}

	// ---- update mode (legacy DFU) -----------------------------------------------------------

	private static class Dfu {
		int expected = -1;
		boolean receiving;
		int receiptEvery;
		ByteArrayOutputStream image = new ByteArrayOutputStream();
		int packets;
	}

	private void dfuRespond(Link link, int op, int status) {
		link.notify(DFU_CONTROL_POINT, new byte[] {DFU_RESPONSE, (byte) op, (byte) status});
	}

	private void onDfuControlPoint(Link link, byte[] value) {
		switch (value[0]) {
		case DFU_START:
			link.dfu = new Dfu();
			break;
		case DFU_RECEIPT_REQUEST:
			link.dfu.receiptEvery = ByteBuffer.wrap(value, 1, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
			break;
		case DFU_RECEIVE_IMAGE:
			link.dfu.receiving = true;
			break;
		case DFU_VALIDATE:
			dfuRespond(link, DFU_VALIDATE, link.dfu.image.size() == link.dfu.expected ? DFU_SUCCESS : DFU_SIZE_ERROR);
			break;
		case DFU_ACTIVATE:
			firmware = link.dfu.image.toByteArray();
			firmwareUpdates++;
			post(() -> restart(false), 100);
			break;
		default:
		}
	}

	private void onDfuPacket(Link link, byte[] value) {
		Dfu dfu = link.dfu;
		if (dfu == null)
			return;
		if (!dfu.receiving) {
			// soft device, bootloader and application sizes
			dfu.expected = ByteBuffer.wrap(value, 8, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
			dfuRespond(link, DFU_START, DFU_SUCCESS);
			return;
		}
		dfu.image.writeBytes(value);
		dfu.packets++;
		if (dfu.image.size() >= dfu.expected)
			dfuRespond(link, DFU_RECEIVE_IMAGE, dfu.image.size() == dfu.expected ? DFU_SUCCESS : DFU_SIZE_ERROR);
		else if (dfu.receiptEvery > 0 && dfu.packets % dfu.receiptEvery == 0)
			link.notify(DFU_CONTROL_POINT, ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN)
					.put((byte) DFU_RECEIPT).putInt(dfu.image.size()).array());
	}
}
