/*
 * Checks that switching the unit setting to imperial changes the dashboard's distance row and is
 * uploaded. One run is uploaded on the first day of the current month. The test waits for the row
 * to read 5 km, picks entry 1 on the unit page, and waits for miles. It then removes the local
 * unit keys and restarts PrefsData and DataProvider, so the imperial value can only come from the
 * server.
 */
package com.norrono.shanghai.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.garmin.fit.Sport;
import com.norrono.common.common.GlobalInfo;
import com.norrono.common.dataprovider.StaticDataShanghai.UnitsData;
import com.norrono.shanghai.AppHost;
import com.norrono.shanghai.R;
import com.norrono.shanghai.common.GalleryView;
import com.norrono.shanghai.utility.DataProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PrefsUnitTest {
	@Before
	public void setUp() throws Exception {
		AppHost.serve();
	}

	@After
	public void tearDown() {
		AppHost.stop();
	}

	@Test
	public void imperialUnitsShowOnTheDashboardAndAreUploaded() throws Exception {
		Calendar start = Calendar.getInstance();
		start.set(Calendar.DAY_OF_MONTH, 1);
		start.set(Calendar.HOUR_OF_DAY, 8);
		// Day 1 keeps the run inside the current month.
		AppHost.uploadTrack((int) (start.getTimeInMillis() / 1000), Sport.RUNNING, 1800, 5000);
		SettingsHost host = new SettingsHost();
		View dashboard = host.main.get().getFragmentManager().findFragmentByTag(host.main.get().getString(R.string.DashBoard)).getView();
		((GalleryView) dashboard.findViewById(R.id.mygallery)).setSelection(4);
		// row returns null until the distance row exists, so the wait keeps polling instead of
		// failing.
		AppHost.idleUntil(() -> "5".equals(row(dashboard, R.id.db_value)));
		assertEquals("km", row(dashboard, R.id.db_unit));

		PrefsActivity page = host.open(R.string.setting_unit);
		host.tapPreference(0);
		SettingsHost.choose(1);
		host.back();

		// 5 km is about 3.107 mi, which the dashboard shows as "3.11".
		AppHost.idleUntil(() -> "3.11".equals(row(dashboard, R.id.db_value)));
		assertEquals("mi", row(dashboard, R.id.db_unit));
		// Leaving the page must have uploaded the change.
		assertFalse("uploaded", GlobalInfo.isLocalDataModifiedExist());

		// another phone of the same account takes the units of the server at its login
		PreferenceManager.getDefaultSharedPreferences(page).edit().remove("unit_unit").remove("unit_timestamp").commit();
		PrefsData.Create(RuntimeEnvironment.getApplication());
		AppHost.Result result = new AppHost.Result();
		DataProvider.Restart(result);
		result.await();
		assertEquals(PrefsData.UNIT_Imperial, ((UnitsData) PrefsData.get(PrefsData.EType.Unit)).unit);
	}

	private static String row(View dashboard, int field) {
		View row = dashboard.findViewById(R.id.db_run_distance);
		return row == null ? null : ((TextView) row.findViewById(field)).getText().toString();
	}
}
