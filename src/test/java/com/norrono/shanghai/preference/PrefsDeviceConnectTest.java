/*
 * Checks that the device-connect page lists the paired watch's new tracks and downloads each one.
 * setUp stores the watch address and opens the page through open, which picks the page by its
 * title's position in the settings array. The test waits until both the list and the background
 * fetch are done, then checks the FIT file, the sample-data file and the summary row of every
 * track. The page is torn down before DeviceHost stops.
 */
package com.norrono.shanghai.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.norrono.common.common.GlobalInfo;
import com.norrono.common.dbhelper.DBDevTrackManager;
import com.norrono.common.devicemanager.DeviceManager;
import com.norrono.shanghai.DeviceHost;
import com.norrono.shanghai.R;
import com.norrono.shanghai.utility.DataProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;

import stubs.watch.FitTrack;
import stubs.watch.StandInWatch;

@RunWith(RobolectricTestRunner.class)
public class PrefsDeviceConnectTest {
	private StandInWatch watch;
	private ActivityController<PrefsActivity> controller;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		watch = DeviceHost.start();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("bt_mac_addr", StandInWatch.ADDRESS).commit();
		controller = open(R.string.DeviceConnect);
		list = (ListView) controller.get().findViewById(R.id.list_view);
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		DeviceHost.stop();
	}

	@Test
	public void newTracksAreListedAndDownloaded() {
		// The page lists the tracks first, before they are downloaded, so two rows appear before
		// any file does.
		DeviceHost.waitFor(() -> list.getAdapter().getCount() == 2);
		// both tracks are fetched in the background: FIT file, sample data and summary row
		DeviceHost.waitFor(() -> watch.tracks.stream().allMatch(t -> new File(DeviceManager.getJsonTrackInstance(t.fileId)).exists())
				&& DataProvider.getDevManager().getCurrentState() == DeviceManager.DMStateType.ReadyState);
		for (FitTrack track : watch.tracks) {
			File fit = new File(GlobalInfo.getDeviceTrackPath() + track.fileId + ".fit");
			assertTrue(fit.getPath(), fit.exists());
			// Matching the watch's FIT byte count shows that the whole file was copied.
			assertEquals(track.fit.length, fit.length());
			assertTrue(new File(DeviceManager.getJsonTrackInstance(track.fileId)).exists());
			// Sport 1 is treated as a run and any other value as a ride, since summary rows are
			// looked up by activity type.
			int type = track.sport == 1 ? DeviceManager.ActivityType_Run : DeviceManager.ActivityType_Bike;
			assertTrue(DBDevTrackManager.isDevTrackInfoExistInDB(type, track.fileId));
		}
		// Tracks are stored per device, under a directory named after the watch's device ID.
		assertTrue(GlobalInfo.getDeviceTrackPath().endsWith("/" + StandInWatch.DEVICE_ID + "/"));
	}

	/**
	 * An unknown title gives an index of -1; setup() runs the page through create, start and
	 * resume.
	 */
	static ActivityController<PrefsActivity> open(int title) {
		String[] titles = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.setting_array);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrefsActivity.class);
		intent.putExtra("prefs_index", Arrays.asList(titles).indexOf(RuntimeEnvironment.getApplication().getString(title)));
		return Robolectric.buildActivity(PrefsActivity.class, intent).setup();
	}
}
