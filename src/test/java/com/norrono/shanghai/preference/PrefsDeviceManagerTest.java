package com.norrono.shanghai.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.norrono.shanghai.DeviceHost;
import com.norrono.shanghai.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Map;

import stubs.watch.StandInWatch;

@RunWith(RobolectricTestRunner.class)
public class PrefsDeviceManagerTest {
	private ActivityController<PrefsActivity> controller;

	@Before
	public void setUp() throws Exception {
		DeviceHost.start();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		DeviceHost.stop();
	}

	/** Opens the settings page with that drawer title, as the drawer does. */
	static ActivityController<PrefsActivity> open(int title) {
		String[] titles = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.setting_array);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrefsActivity.class);
		intent.putExtra("prefs_index", Arrays.asList(titles).indexOf(RuntimeEnvironment.getApplication().getString(title)));
		return Robolectric.buildActivity(PrefsActivity.class, intent).setup();
	}

	@Test
	public void scanListsTheWatchAndChoosingItStoresItsAddress() {
		controller = open(R.string.DeviceManager);
		PrefsActivity activity = controller.get();
		activity.findViewById(R.id.dev_scan).performClick();
		ListView list = (ListView) activity.findViewById(R.id.list_view);
		DeviceHost.waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals(StandInWatch.NAME, ((Map<?, ?>) list.getAdapter().getItem(0)).get("name"));

		list.performItemClick(null, 0, 0);
		DeviceHost.waitFor(() -> activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof PrefsDeviceConnect);
		assertEquals(StandInWatch.ADDRESS, PreferenceManager.getDefaultSharedPreferences(activity).getString("bt_mac_addr", ""));
	}
}
