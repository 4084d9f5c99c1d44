package com.norrono.shanghai.preference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.norrono.common.dbhelper.DBStaticDataShanghai;
import com.norrono.common.devicemanager.DeviceManager;
import com.norrono.common.devicemanager.DeviceManager.DeviceLogFileInfoEx;
import com.norrono.shanghai.AppHost;
import com.norrono.shanghai.DeviceHost;
import com.norrono.shanghai.R;
import com.norrono.shanghai.dashboard.DashBoardActDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.watch.FitTrack;
import stubs.watch.StandInWatch;

/** The drawer's device rows: pair, get tracks, update GPS data, notifications. */
@RunWith(RobolectricTestRunner.class)
public class DevicePagesTest {
	/**
	 * The application's context, used for preferences, strings and system services.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private StandInWatch watch;

	@Before
	public void setUp() throws Exception {
		watch = DeviceHost.serve();
	}

	@After
	public void tearDown() {
		DeviceHost.stop();
	}

	@Test
	public void scanningListsTheWatchAndChoosingItGetsItsTracks() {
		SettingsHost host = new SettingsHost();
		PrefsActivity page = host.open(R.string.DeviceManager);
		page.findViewById(R.id.dev_scan).performClick();
		// The tap shows a dialog while the scan runs.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ListView found = (ListView) page.findViewById(R.id.list_view);
		// Waits for exactly one device row and for the scan's dialog to be gone, so the scan has
		// ended.
		DeviceHost.waitFor(() -> found.getAdapter().getCount() == 1 && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(StandInWatch.NAME, ((Map<?, ?>) found.getAdapter().getItem(0)).get("name"));

		// Choosing the row stores the watch's address, and then the page's content frame switches
		// to the connect page.
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		assertEquals(StandInWatch.ADDRESS, PreferenceManager.getDefaultSharedPreferences(app).getString("bt_mac_addr", ""));
		AppHost.idle();
		// The list is looked up again after the switch, since the list shown may now belong to the
		// connect page.
		ListView tracks = (ListView) page.findViewById(R.id.list_view);
		assertTrue(page.getFragmentManager().findFragmentById(R.id.content_frame) instanceof PrefsDeviceConnect);
		DeviceHost.waitFor(() -> tracks.getAdapter().getCount() == 2);
	}

	@Test
	public void withTheWatchOutOfRangeTheScanEndsWithNoDeviceFound() {
		// Closing the watch first leaves the scan nothing to find.
		watch.close();
		SettingsHost host = new SettingsHost();
		PrefsActivity page = host.open(R.string.DeviceManager);
		page.findViewById(R.id.dev_scan).performClick();
		// Moves the main looper's clock 15 s ahead so the scan can run out without a real wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(((TextView) page.findViewById(R.id.scan_msg)).getText().toString().startsWith(app.getString(R.string.Msg_NoDeviceFound)));
		assertEquals(app.getString(R.string.scan), ((TextView) page.findViewById(R.id.dev_scan)).getText().toString());
	}

	@Test
	public void theGpsDataGoesToTheWatchUnderAProgressBoxThenDone() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("bt_mac_addr", StandInWatch.ADDRESS).commit();
		SettingsHost host = new SettingsHost();
		host.open(R.string.ServerEE);
		ProgressDialog box = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.Msg_UpdatingGPS), shadowOf(box).getMessage());
		// A one-element array, because the lambda can only change a captured value through an
		// effectively final reference; it keeps the highest progress seen on any poll.
		int[] most = { 0 };
		DeviceHost.waitFor(() -> {
			most[0] = Math.max(most[0], box.getProgress());
			// The wait ends once the progress box is hidden and a different dialog, the completion
			// message, is the latest.
			return !box.isShowing() && ShadowDialog.getLatestDialog() != box;
		});
		assertEquals(100, most[0]);
		assertEquals(app.getString(R.string.Msg_Complete), SettingsHost.boxText());
		// The watch received exactly the bytes the server holds.
		assertArrayEquals(AppHost.server.serverEEData(), watch.serverEE);
		// the server's file is valid for 7 days from the start of its day, written in seconds
		assertEquals(System.currentTimeMillis() / 86400000L * 86400L + 7 * 86400L, watch.serverEEExpiry);

		SettingsHost.inBox(R.id.msg_ok).performClick();
		// Confirming the message finishes the page.
		AppHost.idleUntil(() -> host.page.get().isFinishing());
	}

	@Test
	public void tracksOfTheWatchAreListedOpenedAndTheChosenOnesUploaded() {
		// The stored address lets the connect page reach the watch without a scan.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("bt_mac_addr", StandInWatch.ADDRESS).commit();
		SettingsHost host = new SettingsHost();
		PrefsActivity page = host.open(R.string.DeviceConnect);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ListView list = (ListView) page.findViewById(R.id.list_view);
		// the list of the watch's tracks not yet on the server, newest first, once connected
		DeviceHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		FitTrack ride = watch.tracks.get(1), run = watch.tracks.get(0);
		// watch.tracks index 1, the ride, is listed above index 0, the run, because the list is
		// newest first.
		assertEquals(List.of((long) ride.fileId, (long) run.fileId), List.of(fileId(list, 0), fileId(list, 1)));

		// once the watch's tracks are on the phone, a row opens the track
		DeviceHost.waitFor(() -> watch.tracks.stream().allMatch(track -> new File(DeviceManager.getJsonTrackInstance(track.fileId)).exists()));
		// Row 0 is the ride, so the started detail carries the ride's file id.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent detail = shadowOf(page).getNextStartedActivity();
		assertEquals(DashBoardActDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(ride.fileId, detail.getLongExtra("track_id", 0));
		assertEquals(40003, detail.getIntExtra("track_source", 0));
		// it shows the ride time of the watch's session
		DashBoardActDetail opened = Robolectric.buildActivity(DashBoardActDetail.class, detail).setup().get();
		AppHost.idleUntil(() -> opened.findViewById(R.id.db_run_runtime) != null);
		assertEquals("1h0m", ((TextView) opened.findViewById(R.id.db_run_runtime).findViewById(R.id.db_value)).getText().toString());

		((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.track_checkbox)).performClick();
		((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.track_checkbox)).performClick();
		// Read before saving, since each uploaded row leaves the list.
		String rideName = (String) ((Map<?, ?>) list.getAdapter().getItem(0)).get("name");
		page.findViewById(R.id.dev_save).performClick();
		// one after the other, newest first, each under a progress box named after it
		ProgressDialog box = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(box.isShowing());
		assertEquals(rideName, shadowOf(box).getMessage());
		// The list is empty once both uploads are done.
		DeviceHost.waitFor(() -> list.getAdapter().getCount() == 0);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The server holds these two ids and no others, in any order.
		assertEquals(Set.of((long) ride.fileId, (long) run.fileId), Set.copyOf(AppHost.server.trackIds()));
		// Each track is recorded in the account's tracks under its own activity type.
		assertTrue(DBStaticDataShanghai.isTrackExistInAccountTracks(DeviceManager.ActivityType_Bike, ride.fileId));
		assertTrue(DBStaticDataShanghai.isTrackExistInAccountTracks(DeviceManager.ActivityType_Run, run.fileId));

		// back: the months of the upload are read again, and the dashboard told to reload
		host.back();
		assertEquals(13, host.resultCode);
	}

	@Test
	public void withBluetoothOffTheDeviceRowsAskToTurnItOn() {
		shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(false);
		SettingsHost host = new SettingsHost();
		// Each of the four rows opens a page that asks to turn Bluetooth on; confirming finishes
		// that page, and host.close clears it before the next row opens.
		for (int row : new int[] { R.string.DeviceManager, R.string.DeviceConnect, R.string.ServerEE, R.string.Notification }) {
			PrefsActivity page = host.open(row);
			assertEquals(app.getString(R.string.Msg_TurnOnBT), SettingsHost.boxText());
			SettingsHost.inBox(R.id.msg_ok).performClick();
			assertTrue(page.isFinishing());
			host.close();
		}

		// a phone without Bluetooth LE
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		// Bluetooth is still off here, yet the message shown is the one about the missing LE
		// feature.
		host.open(R.string.DeviceManager);
		assertEquals(app.getString(R.string.Msg_NotSupportBLE), SettingsHost.boxText());
	}

	/** The watch's id of the track in that row, newest first. */
	private static long fileId(ListView list, int position) {
		// Each row's map keeps the watch's file info under "data".
		return ((DeviceLogFileInfoEx) ((Map<?, ?>) list.getAdapter().getItem(position)).get("data")).m_deviceLogFileInfo.fileId;
	}
}
