package com.norrono.shanghai;

import com.norrono.common.devicemanager.DeviceManager;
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

	public static StandInWatch start() throws IOException {
		// The app keeps its device manager in statics, which outlive one test's Android
		// environment: each test starts with a new one, made by the application's onCreate.
		setStatic(DeviceManager.class, "m_uniqueInstance");
		setStatic(DataProvider.class, "mDeviceManager");
		watch = new StandInWatch(RuntimeEnvironment.getApplication());
		// as MainActivity starts them: PrefsData is made before the bound service connects
		PrefsData.Create(RuntimeEnvironment.getApplication());
		AppHost.start();
		Notification.Init(RuntimeEnvironment.getApplication());
		return watch;
	}

	public static void stop() {
		if (watch != null)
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
