/*
 * Tests how the app reacts to broadcasts about Bluetooth and the network. Before each test,
 * DeviceHost serves a StandInWatch, and the watch's ADDRESS is stored under "bt_mac_addr" in the
 * default preferences. The test first turns Bluetooth on and waits for a link to the watch. It
 * then turns Bluetooth off and checks the message box, and finally goes offline.
 */
package com.norrono.shanghai.preference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.norrono.common.devicemanager.DeviceManager;
import com.norrono.shanghai.AppHost;
import com.norrono.shanghai.DeviceHost;
import com.norrono.shanghai.MainActivity;
import com.norrono.shanghai.R;
import com.norrono.shanghai.utility.DataProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.watch.StandInWatch;

/** MainActivity's watch on Bluetooth and the network. */
@RunWith(RobolectricTestRunner.class)
public class WatcherTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private StandInWatch watch;

	@Before
	public void setUp() throws Exception {
		watch = DeviceHost.serve();
		// commit() writes synchronously, so the address is already stored when the first broadcast
		// is handled.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("bt_mac_addr", StandInWatch.ADDRESS).commit();
	}

	@After
	public void tearDown() {
		DeviceHost.stop();
	}

	@Test
	public void bluetoothOnConnectsTheWatchOffAndNetworkLossAreShown() {
		new SettingsHost();
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

		bluetooth(BluetoothAdapter.STATE_ON);
		// Polls until both conditions hold: exactly one link is open on the watch, and the device
		// manager is in ReadyState.
		DeviceHost.waitFor(() -> watch.openLinks() == 1
				&& DataProvider.getDevManager().getCurrentState() == DeviceManager.DMStateType.ReadyState);

		// The shadow adapter is disabled before the broadcast, so that queries on the adapter
		// agree with the STATE_OFF intent.
		shadowOf(adapter).setEnabled(false);
		bluetooth(BluetoothAdapter.STATE_OFF);
		// This is checked straight after idling, because the box must be up once the broadcast has
		// been handled. The link closes later, so that is awaited on the next line.
		assertEquals(app.getString(R.string.Msg_TurnOnBT), SettingsHost.boxText());
		DeviceHost.waitFor(() -> watch.openLinks() == 0);

		SettingsHost.offline();
		app.sendBroadcast(new Intent(MainActivity.Internet_CONNECTIVITY_CHANGE));
		AppHost.idle();
		assertEquals(app.getString(R.string.Msg_TurnOnWireless), SettingsHost.boxText());
	}

	private void bluetooth(int state) {
		// Sends the state change and then idles, so that the caller's checks run after the
		// broadcast has been handled.
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
		AppHost.idle();
	}
}
