/*
 * Walks the About page's hidden tap code into the debug page and exercises its tools against the
 * paired watch set up by DeviceHost. One run and one pair of shoes are created first, so that the
 * database dump and the trend queries have data to show. Results are read from the app's log
 * through logged, which matches by tag and substring. The final sleep button must leave no
 * database file behind.
 */
package com.norrono.shanghai.preference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.garmin.fit.Sport;
import com.norrono.common.dataprovider.StaticDataManager;
import com.norrono.shanghai.AppHost;
import com.norrono.shanghai.DeviceHost;
import com.norrono.shanghai.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import stubs.watch.StandInWatch;

@RunWith(RobolectricTestRunner.class)
public class PrefsAboutTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private StandInWatch watch;

	@Before
	public void setUp() throws Exception {
		watch = DeviceHost.serve();
		// The debug page's GPS update goes to the watch whose address is stored under this key.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("bt_mac_addr", StandInWatch.ADDRESS).commit();
	}

	@After
	public void tearDown() {
		DeviceHost.stop();
	}

	@Test
	public void theTapCodeOpensTheDebugPageAndItsTools() throws Exception {
		Calendar start = Calendar.getInstance();
		start.set(2024, Calendar.MAY, 12, 8, 0, 0);
		// Milliseconds divided by 1000 give epoch seconds, narrowed to int; the later checks
		// expect this run as a distance of 5.0.
		AppHost.uploadTrack((int) (start.getTimeInMillis() / 1000), Sport.RUNNING, 1800, 5000);
		new StaticDataManager().new ShoesDataManager(-1).create("Road");
		SettingsHost host = new SettingsHost();
		PrefsActivity about = host.open(R.string.setting_about);
		// Each 'u' taps the version text and every other character taps the device text. The
		// sequence alone must start nothing, and the next device tap completes it.
		for (char tap : "uuddudu".toCharArray())
			about.findViewById(tap == 'u' ? R.id.tv_AppVer : R.id.tv_Device).performClick();
		assertNull(shadowOf(about).getNextStartedActivity());
		about.findViewById(R.id.tv_Device).performClick();
		Intent started = shadowOf(about).getNextStartedActivity();
		assertEquals(PrefsDebug.class.getName(), started.getComponent().getClassName());
		// The debug page is built from the started intent so that it receives the extras it was
		// started with.
		PrefsDebug debug = Robolectric.buildActivity(PrefsDebug.class, started).setup().get();

		debug.findViewById(R.id.bt_dumpDb).performClick();
		assertEquals("dump DB", ShadowToast.getTextOfLatestToast());
		// The dump writes the table rows to the log under the DBTest tag, so the shoe created
		// above must appear there.
		assertTrue(logged("DBTest", "Road"));

		// the runs from 2024-05-10 by day, week and month, asked again until the server's answer is in
		((EditText) debug.findViewById(R.id.ev_year)).setText("2024");
		((EditText) debug.findViewById(R.id.ev_month)).setText("5");
		((EditText) debug.findViewById(R.id.ev_day)).setText("10");
		int[] buttons = { R.id.bt_trendexDay, R.id.bt_trendexWeek, R.id.bt_trendexMonth };
		for (int button : buttons) {
			// The log is cleared before each click, so a " --- " line belongs to this attempt;
			// clicking repeats until the server's answer has arrived.
			AppHost.idleUntil(() -> {
				ShadowLog.clear();
				debug.findViewById(button).performClick();
				return logged("PrefsDebug", " --- ");
			});
			assertTrue(logged("PrefsDebug", "distance: 5.0"));
		}

		// the GPS data to the paired watch; once stopped, an update can start again (the watch,
		// already up to date, is then left as it is)
		for (int update = 0; update < 2; update++) {
			ShadowLog.clear();
			debug.findViewById(R.id.bt_startServerEE).performClick();
			// The update ends with the watch link closing, so the test waits for that before
			// checking the update's status.
			DeviceHost.waitFor(() -> logged("PrefsDebug", "onDisconnectCompleted result = 0"));
			assertTrue(logged("PrefsDebug", "onServerEEUpdate result = DMStatus_Success"));
			// The watch must hold exactly the bytes the server serves.
			assertArrayEquals(AppHost.server.serverEEData(), watch.serverEE);
			// Stopping lets the second pass start a fresh update.
			debug.findViewById(R.id.bt_stopServerEE).performClick();
		}

		debug.findViewById(R.id.bt_sleep).performClick();
		assertFalse(app.getDatabasePath("norrono_db").exists());
	}

	/** Whether the app's log has a line of that tag holding that text. */
	private static boolean logged(String tag, String text) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
	}
}
