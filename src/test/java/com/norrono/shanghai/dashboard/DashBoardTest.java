/*
 * Robolectric tests of the dashboard's month statistics and its per-month activity list, driven as
 * a user drives them. Each test starts the stub server in setUp, uploads tracks to it through
 * Screens.upload, then logs in so the dashboard loads them. The statistic rows fill in
 * asynchronously, so the first check after each change waits with AppHost.idleUntil before
 * reading. tearDown stops the server so the next test starts with no tracks.
 */
package com.norrono.shanghai.dashboard;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garmin.fit.Sport;
import com.norrono.shanghai.AppHost;
import com.norrono.shanghai.MainActivity;
import com.norrono.shanghai.R;
import com.norrono.shanghai.common.GalleryView;
import com.norrono.shanghai.preference.PrefsData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DashBoardTest {
	@Before
	public void setUp() throws Exception {
		AppHost.serve();
	}

	@After
	public void tearDown() {
		AppHost.stop();
	}

	@Test
	public void monthStatisticsFollowSportMonthAndUnit() throws Exception {
		// Screens.day(0, 1) is the first of this month at 08:00 and day(1, 10) the tenth of last
		// month, so the run and the ride fall in different months.
		Screens.upload(Screens.day(0, 1), Sport.RUNNING, 1800, 5000);
		Screens.upload(Screens.day(1, 10), Sport.CYCLING, 3600, 30000);
		// The uploads come before login so the dashboard's first load already includes both
		// tracks.
		ActivityController<MainActivity> main = Screens.loggedIn();
		View root = Screens.dashBoard(main.get()).getView();

		// the card of the run, this month
		((GalleryView) root.findViewById(R.id.mygallery)).setSelection(4);
		// Waiting on the distance instead of asserting at once lets the load finish; 5000 m shows
		// as 5.
		AppHost.idleUntil(() -> "5".equals(Screens.row(root, R.id.db_run_distance)));
		assertEquals("1", Screens.row(root, R.id.db_run_times));
		assertEquals("300", Screens.row(root, R.id.db_run_calorie));
		assertEquals("150", Screens.row(root, R.id.db_run_avg_hr));
		// The pace is 1800 s over 5 km, which is 360 s per km, shown as 6:00; the runtime below is
		// the same 1800 s shown as 0h30m.
		assertEquals("6:00", Screens.row(root, R.id.db_run_avg_pace));
		assertEquals("85", Screens.row(root, R.id.db_run_stride_rate));
		assertEquals("0h30m", Screens.row(root, R.id.db_run_runtime));

		// the month before: no run
		Screens.click(root.findViewById(R.id.month_prev));
		AppHost.idleUntil(() -> "0".equals(Screens.row(root, R.id.db_run_distance)));

		// the bike card in that month
		((GalleryView) root.findViewById(R.id.mygallery)).setSelection(3);
		// 30000 m in 3600 s gives 30 km and an average speed of 30 km/h.
		AppHost.idleUntil(() -> "30".equals(Screens.row(root, R.id.db_run_distance)));
		assertEquals("30", Screens.row(root, R.id.db_run_avg_speed));
		assertEquals("180", Screens.row(root, R.id.db_run_avg_power));
		assertEquals("40", Screens.row(root, R.id.db_run_alt_gain));

		// imperial units, set in the settings while the dashboard waits behind them
		PreferenceManager.getDefaultSharedPreferences(main.get()).edit()
				.putString("unit_unit", main.get().getString(R.string.Imperial)).commit();
		// Called after the commit so the new unit is read from the preferences before the
		// dashboard comes back.
		PrefsData.setUnitByPrefs();
		// Pausing and resuming stands for leaving the settings screen, and the test then waits for
		// the dashboard to redraw in the new unit.
		main.pause().resume();
		// 30 km divided by about 1.609 km per mile gives 18.64 mi, and 30 km/h likewise gives
		// 18.64.
		AppHost.idleUntil(() -> "18.64".equals(Screens.row(root, R.id.db_run_distance)));
		assertEquals("mi", Screens.unit(root, R.id.db_run_distance));
		assertEquals("18.64", Screens.row(root, R.id.db_run_avg_speed));
	}

	@Test
	public void countRowListsTheMonthsActivitiesNewestFirst() throws Exception {
		// Both tracks fall in this month, on the first and second day at 08:00, so the second one
		// is the newer.
		int first = Screens.day(0, 1), second = Screens.day(0, 2);
		Screens.upload(first, Sport.RUNNING, 1800, 5000);
		Screens.upload(second, Sport.RUNNING, 3725, 10500);
		ActivityController<MainActivity> main = Screens.loggedIn();
		View root = Screens.dashBoard(main.get()).getView();
		((GalleryView) root.findViewById(R.id.mygallery)).setSelection(4);
		AppHost.idleUntil(() -> "2".equals(Screens.row(root, R.id.db_run_times)));

		// Screens.click lets a second of clock pass and waits for any progress box to close before
		// it taps.
		Screens.click(root.findViewById(R.id.db_run_times));
		DashBoardActList list = Screens.next(main.get(), DashBoardActList.class).get();
		ListView rows = (ListView) list.findViewById(R.id.list_view);
		assertEquals(2, rows.getAdapter().getCount());
		View newest = rows.getAdapter().getView(0, null, rows);
		// second * 1000L is multiplied as a long, because an int product of Unix seconds and 1000
		// would overflow.
		assertEquals(new SimpleDateFormat("MM/dd-HH:mm:ss").format(new Date(second * 1000L)), text(newest, R.id.act_list_date));
		// 3725 s is 1 h 2 min 5 s, and 10500 m shows as 10.50 km.
		assertEquals("01:02:05", text(newest, R.id.act_list_time));
		assertEquals("10.50", text(newest, R.id.act_list_distance));
		assertEquals("km", text(newest, R.id.act_list_unit));
		View older = rows.getAdapter().getView(1, null, rows);
		assertEquals("00:30:00", text(older, R.id.act_list_time));
		assertEquals("5", text(older, R.id.act_list_distance));
		assertEquals(list.getString(R.string.Act_Run), list.getTitle());
	}

	/**
	 * Reads the text of one field in a list row that the adapter built.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
