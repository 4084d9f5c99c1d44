/*
 * Checks that a screen-off broadcast ends a watch connection made through DataProvider: the device
 * manager goes from ReadyState back to NonState, and the watch has no open link left. DeviceHost
 * starts the watch before the test and stops it after.
 */
package com.norrono.common.common;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.norrono.common.devicemanager.DeviceManager;
import com.norrono.common.devicemanager.DeviceManager.DMStateType;
import com.norrono.shanghai.DeviceHost;
import com.norrono.shanghai.utility.DataProvider;
import com.norrono.shanghai.utility.EDeviceState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.watch.StandInWatch;

@RunWith(RobolectricTestRunner.class)
public class CommonServiceTest {
	private StandInWatch watch;

	@Before
	public void setUp() throws Exception {
		watch = DeviceHost.start();
	}

	@After
	public void tearDown() {
		DeviceHost.stop();
	}

	@Test
	public void screenOffDisconnectsTheWatch() {
		DataProvider.devStateParser(EDeviceState.Connect, null, StandInWatch.ADDRESS);
		DeviceManager manager = DataProvider.getDevManager();
		// Both conditions are awaited, so the broadcast goes out only once the manager is ready
		// and the watch holds exactly one link.
		DeviceHost.waitFor(() -> manager.getCurrentState() == DMStateType.ReadyState && watch.openLinks() == 1);

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		DeviceHost.waitFor(() -> manager.getCurrentState() == DMStateType.NonState);
		assertEquals(0, watch.openLinks());
	}
}
