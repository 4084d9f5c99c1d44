/*
 * Tests the Trend tab end to end. Each test stores tracks through AppHost and picks a sport,
 * period and date in MainActivity. It then builds the TrendChart activity that the click starts
 * and reads its titles, texts and bars through DrawnChart. setUp answers the login screen, waits
 * for the first tab's dialogs to go, then switches to the Trend tab. The helpers chain the steps:
 * openChart(period, date) clicks the period button, sets the date dialog, confirms it, then uses
 * openChart(id) to open and settle the chart.
 */
package com.norrono.shanghai.trend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.garmin.fit.Sport;
import com.norrono.common.dataprovider.DataItemSet.DIDistance;
import com.norrono.common.dataprovider.TrendDataBike;
import com.norrono.common.dataprovider.TrendDataBike.TrendBikeDataItemType;
import com.norrono.shanghai.AppHost;
import com.norrono.shanghai.MainActivity;
import com.norrono.shanghai.R;
import com.norrono.shanghai.common.GalleryView;
import com.norrono.shanghai.common.NorronoTextView;
import com.norrono.shanghai.utility.ProjectInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TrendTest {
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		AppHost.serve();
		// The controller is kept so that the watch-sync test can pause, stop, restart and resume
		// the activity around a result.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(login, 1, new Intent().putExtra("login_type", 1));
		awaitBoxes(); // the DashBoard tab loads first
		main.findViewById(R.id.Trend).performClick();
		AppHost.idle();
	}

	@After
	public void tearDown() {
		AppHost.stop();
	}

	/** Sport, period and date on the Trend tab pick what the chart sums. */
	@Test
	public void chartSumsTheTracksOfTheChosenSportPeriodAndDate() throws Exception {
		// Expected totals come only from this May 14 run, 1800 s and 5000 m, which gives 0h30m0s
		// and 5km. The June run lies after the chosen month, and the May 10 ride is another sport.
		upload(2025, 5, 14, Sport.RUNNING, 1800, 5000);
		upload(2025, 6, 20, Sport.RUNNING, 1200, 3000);
		upload(2025, 5, 10, Sport.CYCLING, 3600, 20000);
		chooseNextSport(); // from bike to run

		TrendChart chart = openChart(R.id.month_buttons, 2025, 5, 14);

		assertEquals("2025/5", ((NorronoTextView) main.findViewById(R.id.trend_date)).getText());
		// A month chart spans ten months ending at the chosen one, August 2024 to May 2025. May is
		// therefore bar 9, counting from 0.
		assertEquals("2024.8~2025.5", chart.getTitle().toString());
		assertEquals("0h30m0s", text(chart, R.id.chart_title1));
		assertEquals("5km", text(chart, R.id.chart_title2));
		DrawnChart upper = DrawnChart.of(chart.findViewById(R.id.chartFrame1));
		assertEquals(Collections.singletonList(9), upper.filledBars());
		// the chart's title stands out from the ground it lies on
		int ground = ((ColorDrawable) ((View) chart.findViewById(R.id.chartFrame1).getParent()).getBackground()).getColor();
		// colors.get(0) is the colour of the first text drawn, which is the title.
		assertTrue(Math.abs(Color.luminance(upper.colors.get(0)) - Color.luminance(ground)) > 0.5f);
	}

	/** Previous and next pages, and the buttons that switch the lower chart. */
	@Test
	public void chartPagesThroughTheDaysAndSwitchesItsLowerChart() throws Exception {
		// The day chart spans ten days ending on May 14, from May 5 to May 14. The May 13 run
		// falls on bar 8, while the May 1 run lies outside this range.
		upload(2025, 5, 13, Sport.RUNNING, 1800, 5000);
		upload(2025, 5, 1, Sport.RUNNING, 1200, 3000);
		chooseNextSport();
		TrendChart chart = openChart(R.id.day_buttons, 2025, 5, 14);
		assertEquals("2025.5.5~2025.5.14", chart.getTitle().toString());

		chart.findViewById(R.id.master_prev).performClick();
		awaitBoxes();
		// One page back covers April 26 to May 5, also ten days. May 1 is then bar 5 (April 26 is
		// bar 0), and its 3 km show in chart_title2.
		assertEquals("2025.4.26~2025.5.5", chart.getTitle().toString());
		assertEquals("3km", text(chart, R.id.chart_title2));
		assertEquals(Collections.singletonList(5), DrawnChart.of(chart.findViewById(R.id.chartFrame1)).filledBars());

		chart.findViewById(R.id.slave_next).performClick();
		awaitBoxes();
		// Paging the lower chart forward brings the title back to May 5 to May 14. The May 13 run
		// is again bar 8 in the lower frame.
		assertEquals("2025.5.5~2025.5.14", chart.getTitle().toString());
		DrawnChart lower = DrawnChart.of(chart.findViewById(R.id.chartFrame2));
		assertEquals("Time", lower.texts.get(0));
		assertEquals(Collections.singletonList(8), lower.filledBars());

		// No wait follows this click: the lower chart is expected to redraw with Pace and the same
		// bar right away.
		chart.findViewById(R.id.chartBtn0).performClick();
		lower = DrawnChart.of(chart.findViewById(R.id.chartFrame2));
		assertEquals("Pace", lower.texts.get(0));
		assertTrue(lower.texts.contains("min/km"));
		assertEquals(Collections.singletonList(8), lower.filledBars());
	}

	/**
	 * Tracks synced from the watch (Device Connect answers 13) make the tab upload and reload its
	 * summary, whose rows open their charts.
	 */
	@Test
	public void summaryReloadsAfterTracksComeFromTheWatch() throws Exception {
		assertEquals("ok", AppHost.uploadTrack((int) (System.currentTimeMillis() / 1000), Sport.CYCLING, 3600, 15000));
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 5, 5);
		// The drawer item starts an activity for a result. Its intent is taken so that the result
		// can be answered below.
		Intent deviceConnect = shadowOf(main).getNextStartedActivityForResult().intent;
		// The activity is stopped before the result arrives and restarted after it, the way it
		// would be while another activity covers it.
		controller.pause().stop();
		shadowOf(main).receiveResult(deviceConnect, ProjectInfo.RESULT_UPDATE, null);
		controller.restart().resume();

		// Waits until Trend's static trend data is bike data whose Distance item equals 15.0, the
		// 15000 m ride stored above.
		AppHost.idleUntil(() -> Trend.getTrendData() instanceof TrendDataBike
				&& ((DIDistance) ((TrendDataBike) Trend.getTrendData()).getDataItem(TrendBikeDataItemType.Distance)).getValue() == 15.0);
		assertTrue(noBoxShown());
		assertTrue(main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof Trend);
		// the tab's list shows the period's figures: 15 km in an hour
		TextView speed = main.findViewById(R.id.db_ride_avg_speed).findViewById(R.id.db_value);
		// The text is passed as the failure message, so a failing run shows what was displayed.
		assertTrue(speed.getText().toString(), speed.getText().toString().startsWith("15"));
		// a row opens the chart of its own figure
		TrendChart chart = openChart(R.id.db_ride_avg_speed);
		assertEquals("Speed", DrawnChart.of(chart.findViewById(R.id.chartFrame1)).texts.get(0));
	}

	private static void upload(int year, int month, int day, Sport sport, int seconds, int meters) throws Exception {
		Calendar start = Calendar.getInstance();
		// Calendar months start at 0, hence month - 1. set() leaves the milliseconds as they were,
		// and dividing by 1000 drops them. For example, 2025, 5, 14 becomes noon on June 14 in the
		// default time zone.
		start.set(year, month - 1, day, 12, 0, 0);
		assertEquals("ok", AppHost.uploadTrack((int) (start.getTimeInMillis() / 1000), sport, seconds, meters));
	}

	private static boolean noBoxShown() {
		// Scans every dialog shown so far. It is also true when no dialog was ever shown.
		return ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing);
	}

	/** Waits until no progress or message box is left on screen. */
	private static void awaitBoxes() {
		AppHost.idleUntil(TrendTest::noBoxShown);
	}

	private void chooseNextSport() {
		GalleryView gallery = main.findViewById(R.id.mygallery);
		// Moves the gallery one item on; the tests call this once, to go from bike to run.
		gallery.setSelection(gallery.getSelectedItemPosition() + 1);
		AppHost.idle();
	}

	/** Picks the period and the date on the Trend tab, then opens the chart with OK. */
	private TrendChart openChart(int periodButton, int year, int month, int day) {
		main.findViewById(periodButton).performClick();
		main.findViewById(R.id.trend_date).performClick();
		// The latest dialog is the date dialog that the click above opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(year, month - 1, day);
		dialog.findViewById(R.id.num_ok).performClick();
		return openChart(R.id.trend_ok);
	}

	/** Opens the chart that a click on that view of the tab starts. */
	private TrendChart openChart(int id) {
		main.findViewById(id).performClick();
		// The click only records the intent it started. The chart activity is built from that
		// intent here.
		TrendChart chart = Robolectric.buildActivity(TrendChart.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The chart counts as loaded once its lower frame has a child; awaitBoxes then waits for
		// any progress box to close.
		AppHost.idleUntil(() -> ((ViewGroup) chart.findViewById(R.id.chartFrame2)).getChildCount() > 0);
		awaitBoxes();
		return chart;
	}

	private static String text(TrendChart chart, int id) {
		return ((TextView) chart.findViewById(id)).getText().toString();
	}
}
