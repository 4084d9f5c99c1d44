/*
 * Checks that the notification setting's first row stops and starts the notification service,
 * passing it the paired watch address. The test reads the application's queues of started and
 * stopped services through last. last drains a queue and keeps the final intent aimed at the
 * notification service, so each call sees only what happened since the previous call.
 */
package com.norrono.shanghai.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.norrono.ncs.NotificationCenterService;
import com.norrono.shanghai.DeviceHost;
import com.norrono.shanghai.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.function.Supplier;

import stubs.watch.StandInWatch;

@RunWith(RobolectricTestRunner.class)
public class PrefsNotificationTest {
	private static final String WATCH = StandInWatch.ADDRESS;

	@Before
	public void setUp() throws Exception {
		DeviceHost.serve();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("bt_mac_addr", WATCH).commit();
	}

	@After
	public void tearDown() {
		DeviceHost.stop();
	}

	@Test
	public void switchingNotificationsStopsAndStartsTheService() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		SettingsHost host = new SettingsHost();
		host.open(R.string.Notification);
		// from here on, only what the switch does
		last(app::getNextStartedService);
		last(app::getNextStoppedService);
		host.tapPreference(0);
		SettingsHost.choose(1);
		// Entry 1 must stop the service and start nothing.
		assertNotNull(last(app::getNextStoppedService));
		assertNull(last(app::getNextStartedService));

		host.tapPreference(0);
		SettingsHost.choose(0);
		// Entry 0 must start it again, with the stored watch address as an extra.
		assertEquals(WATCH, last(app::getNextStartedService).getStringExtra(NotificationCenterService.EXTRA_DEVICE_ADDRESS));
	}

	/** The last intent for the notification service among those sent since the last look. */
	private static Intent last(Supplier<Intent> next) {
		// The loop stops at the first null; it returns null when no matching intent was queued.
		Intent found = null;
		for (Intent intent = next.get(); intent != null; intent = next.get())
			if (NotificationCenterService.class.getName().equals(intent.getComponent().getClassName()))
				found = intent;
		return found;
	}
}
