/*
 * Checks that the map chosen in settings is the one shown in an activity's detail. A run is
 * uploaded on the first day of the current month, and entry 1 of the Map page's first row is
 * chosen. The test then follows the dashboard's run-count row to the activity list, and that
 * list's first row to the detail screen. Each screen is built from the intent the previous one
 * started, through started. The detail's map frame must then be a BaiduMapFrame.
 */
package com.norrono.shanghai.preference;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garmin.fit.Sport;
import com.norrono.map.baidu.BaiduMapFrame;
import com.norrono.shanghai.AppHost;
import com.norrono.shanghai.R;
import com.norrono.shanghai.common.GalleryView;
import com.norrono.shanghai.dashboard.DashBoardActDetail;
import com.norrono.shanghai.dashboard.DashBoardActList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PrefsMapTest {
	@Before
	public void setUp() throws Exception {
		AppHost.serve();
	}

	@After
	public void tearDown() {
		AppHost.stop();
	}

	@Test
	public void theActivityDetailShowsTheChosenMap() throws Exception {
		Calendar start = Calendar.getInstance();
		// Day 1 keeps the run inside the current month whatever day the test runs on.
		start.set(Calendar.DAY_OF_MONTH, 1);
		start.set(Calendar.HOUR_OF_DAY, 8);
		AppHost.uploadTrack((int) (start.getTimeInMillis() / 1000), Sport.RUNNING, 1800, 5000);
		SettingsHost host = new SettingsHost();
		host.open(R.string.Map);
		host.tapPreference(0);
		SettingsHost.choose(1);
		host.back();

		// the month's run, from the dashboard's count row and the list
		View dashboard = host.main.get().getFragmentManager().findFragmentByTag(host.main.get().getString(R.string.DashBoard)).getView();
		((GalleryView) dashboard.findViewById(R.id.mygallery)).setSelection(4);
		AppHost.idleUntil(() -> dashboard.findViewById(R.id.db_run_times) != null
				&& "1".equals(((TextView) dashboard.findViewById(R.id.db_run_times).findViewById(R.id.db_value)).getText().toString()));
		dashboard.findViewById(R.id.db_run_times).performClick();
		DashBoardActList list = Robolectric.buildActivity(DashBoardActList.class, started(host.main.get())).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.list_view);
		// The first row is the single run, and tapping it starts the detail screen.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		DashBoardActDetail detail = Robolectric.buildActivity(DashBoardActDetail.class, started(list)).setup().get();
		AppHost.idle();
		assertTrue(detail.getFragmentManager().findFragmentById(R.id.map_frame) instanceof BaiduMapFrame);
	}

	/** What the screen started last, as the started screen gets it. */
	private static Intent started(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Without this class loader, app classes stored in the extras could not be read back when
		// the started screen unparcels them.
		intent.setExtrasClassLoader(PrefsMapTest.class.getClassLoader());
		return intent;
	}
}
