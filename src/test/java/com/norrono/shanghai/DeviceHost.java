package com.norrono.shanghai;

import android.support.v4.content.LocalBroadcastManager;

import com.norrono.common.devicemanager.DeviceManager;
import com.norrono.common.devicemanager.DeviceManager.DMStateType;
import com.norrono.shanghai.preference.PrefsData;
import com.norrono.shanghai.utility.DataProvider;
import com.norrono.shanghai.utility.Notification;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubs.watch.StandInWatch;

/**
 * Test host for the device jobs: the stand-in watch in range of a phone with Bluetooth on, then
 * AppHost's server, settings, service and DataProvider.
 */
public final class DeviceHost {
	public static StandInWatch watch;

	/**
	 * The watch in range. The app keeps its device manager and the local broadcast hub in
	 * statics, which outlive one test's Android environment: each test starts with new ones.
	 */
	public static StandInWatch watch() {
		setStatic(DeviceManager.class, "m_uniqueInstance");
		setStatic(DataProvider.class, "mDeviceManager");
		setStatic(LocalBroadcastManager.class, "mInstance");
		watch = new StandInWatch(RuntimeEnvironment.getApplication());
		return watch;
	}

	/** The watch, then the app started as MainActivity starts it, with the server behind it. */
	public static StandInWatch start() throws IOException {
		serve();
		// PrefsData is made before the bound service connects
		PrefsData.Create(RuntimeEnvironment.getApplication());
		AppHost.join();
		Notification.Init(RuntimeEnvironment.getApplication());
		return watch;
	}

	/** The watch and the server behind the app, for a test that starts MainActivity, which joins DataProvider. */
	public static StandInWatch serve() throws IOException {
		watch();
		AppHost.serve();
		return watch;
	}

	/**
	 * Lets the app finish with the watch first (device manager at rest, every link closed), so no
	 * late result of this test reaches the next one.
	 */
	public static void stop() {
		DeviceManager manager = DataProvider.getDevManager();
		StandInWatch.waitFor(() -> manager.getCurrentState() == DMStateType.NonState && watch.openLinks() == 0, 20000);
		watch.close();
		watch = null;
		AppHost.stop();
	}

	/** Runs the main looper until the condition holds; fails after 60 s. */
	public static void waitFor(BooleanSupplier condition) {
		if (!StandInWatch.waitFor(condition, 60000))
			throw new AssertionError("timed out");
	}

	private static void setStatic(Class<?> owner, String field) {
		try {
			Field f = owner.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
