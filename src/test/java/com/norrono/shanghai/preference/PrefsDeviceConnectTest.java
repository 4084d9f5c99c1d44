package com.norrono.shanghai.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.norrono.common.common.GlobalInfo;
import com.norrono.common.dbhelper.DBDevTrackManager;
import com.norrono.common.dbhelper.DBStaticDataShanghai;
import com.norrono.common.devicemanager.DeviceManager;
import com.norrono.shanghai.AppHost;
import com.norrono.shanghai.DeviceHost;
import com.norrono.shanghai.R;
import com.norrono.shanghai.dashboard.DashBoardActDetail;
import com.norrono.shanghai.utility.DataProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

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
		controller = PrefsDeviceManagerTest.open(R.string.DeviceConnect);
		list = (ListView) controller.get().findViewById(R.id.list_view);
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		DeviceHost.stop();
	}

	@Test
	public void newTracksAreListedAndDownloaded() {
		DeviceHost.waitFor(() -> list.getAdapter().getCount() == 2);
		// both tracks are fetched in the background: FIT file, sample data and summary row
		DeviceHost.waitFor(() -> watch.tracks.stream().allMatch(t -> new File(DeviceManager.getJasonTrackInstance(t.fileId)).exists())
				&& DataProvider.getDevManager().getCurrentState() == DeviceManager.DMStateType.ReadyState);
		for (FitTrack track : watch.tracks) {
			File fit = new File(GlobalInfo.getDeviceTrackPath() + track.fileId + ".fit");
			assertTrue(fit.getPath(), fit.exists());
			assertEquals(track.fit.length, fit.length());
			assertTrue(new File(DeviceManager.getJasonTrackInstance(track.fileId)).exists());
			int type = track.sport == 1 ? DeviceManager.ActivityType_Run : DeviceManager.ActivityType_Bike;
			assertTrue(DBDevTrackManager.isDevTrackInfoExistInDB(type, track.fileId));
		}
		assertTrue(GlobalInfo.getDeviceTrackPath().endsWith("/" + StandInWatch.DEVICE_ID + "/"));
	}

	@Test
	public void aTappedTrackIsFetchedAndOpened() {
		DeviceHost.waitFor(() -> list.getAdapter().getCount() == 2);
		// the older track, while the background download is still under way
		list.performItemClick(null, 1, 1);
		DeviceHost.waitFor(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
		Intent detail = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(DashBoardActDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(watch.tracks.get(0).fileId, detail.getLongExtra("track_id", 0));
		assertEquals(40003, detail.getIntExtra("track_source", 0));
		assertTrue(new File(DeviceManager.getJasonTrackInstance(watch.tracks.get(0).fileId)).exists());
	}

	@Test
	public void checkedTracksAreUploadedToTheServer() {
		DeviceHost.waitFor(() -> list.getAdapter().getCount() == 2);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 1);
		controller.get().findViewById(R.id.dev_save).performClick();

		DeviceHost.waitFor(() -> list.getAdapter().getCount() == 0);
		for (FitTrack track : watch.tracks) {
			assertTrue(AppHost.server.trackIds().contains((long) track.fileId));
			int type = track.sport == 1 ? DeviceManager.ActivityType_Run : DeviceManager.ActivityType_Bike;
			assertTrue(DBStaticDataShanghai.isTrackExistInAccountTracks(type, track.fileId));
		}
	}
}
