/*
 * Runs run-goal journeys from the dashboard's run card: setting a goal, following its progress,
 * finishing, expiry, deletion and a refused target. Each test serves the backend in setUp and
 * stops it in tearDown. Server state is read with serverGoal or AppHost.server.goalIds, and local
 * state with GoalManager. givenGoal seeds a goal stored and uploaded by an earlier run of the app.
 * It ends that run with DataProvider.onDestroy, so the test's Screens.loggedIn start joins
 * DataProvider again.
 */
package com.norrono.shanghai.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.garmin.fit.Sport;
import com.norrono.common.dataprovider.DataItemSet;
import com.norrono.common.dataprovider.GoalManager;
import com.norrono.shanghai.AppHost;
import com.norrono.shanghai.MainActivity;
import com.norrono.shanghai.R;
import com.norrono.shanghai.common.GalleryView;
import com.norrono.shanghai.common.PullToReflash;
import com.norrono.shanghai.utility.DataProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DashBoardGoalTest {
	@Before
	public void setUp() throws Exception {
		AppHost.serve();
	}

	@After
	public void tearDown() {
		AppHost.stop();
	}

	/** The dashboard on the run card, loaded. */
	private static View runCard(ActivityController<MainActivity> main) {
		View root = Screens.dashBoard(main.get()).getView();
		((GalleryView) root.findViewById(R.id.mygallery)).setSelection(4);
		AppHost.idleUntil(() -> Screens.row(root, R.id.db_run_times) != null);
		return root;
	}

	/** A tap on the run card. */
	private static void tapCard(View root) {
		GalleryView gallery = (GalleryView) root.findViewById(R.id.mygallery);
		Screens.settled();
		// The click is sent for the gallery's selected view at position 4, so it lands on the run
		// card.
		gallery.performItemClick(gallery.getSelectedView(), 4, 4);
	}

	/** Picks the given entry in the number dialog the view opens. */
	private static void pick(View view, int value) {
		Screens.click(view);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((NumberPicker) dialog.findViewById(R.id.numPicker)).setValue(value);
		Screens.click(dialog.findViewById(R.id.num_ok));
	}

	@Test
	public void runGoalIsSetFollowedAndFinished() throws Exception {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		// 00:01 today puts the run inside a goal that starts today at midnight. The milliseconds
		// are divided by 1000 for the upload's start second.
		today.set(Calendar.MINUTE, 1);
		Screens.upload((int) (today.getTimeInMillis() / 1000), Sport.RUNNING, 1800, 5000);
		ActivityController<MainActivity> main = Screens.loggedIn();
		View root = runCard(main);

		tapCard(root);
		DashBoardGoalSetting setting = Screens.next(main.get(), DashBoardGoalSetting.class).get();
		((EditText) setting.findViewById(R.id.goal_name)).setText("Ten k");
		pick(setting.findViewById(R.id.goal_target), DashBoardGoalSetting.TG_Distance);
		((EditText) setting.findViewById(R.id.goal_target_value)).setText("10");
		// from today, picked in the date dialog, for 30 days
		Screens.click(setting.findViewById(R.id.goal_start_date));
		Dialog date = ShadowDialog.getLatestDialog();
		((DatePicker) date.findViewById(R.id.datePicker)).updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		Screens.click(date.findViewById(R.id.num_ok));
		pick(setting.findViewById(R.id.goal_duration), DashBoardGoalSetting.day_30);
		Screens.click(setting.findViewById(R.id.goal_confirm));
		// the upload the setting starts is answered before the dashboard shows again
		AppHost.idleUntil(() -> new GoalManager(GoalManager.GoalManagerActivityType.Run).getUnfinishGoals().equals(AppHost.server.goalIds()));
		Screens.returnResult(main.get(), setting);

		SimpleDateFormat day = new SimpleDateFormat("MM/dd");
		Calendar end = (Calendar) today.clone();
		// A 30-day goal starting on day d ends on day d+29. With the MM/dd format above, that is
		// the title's range text.
		end.add(Calendar.DAY_OF_YEAR, 29);
		String range = day.format(today.getTime()) + " - " + day.format(end.getTime());
		TextView title = (TextView) root.findViewById(R.id.goal_title);
		AppHost.idleUntil(() -> title.getVisibility() == View.VISIBLE && range.equals(title.getText().toString()));
		AppHost.idleUntil(() -> AppHost.server.goalIds().size() == 1);
		long goal = AppHost.server.goalIds().get(0);
		JSONObject info = serverGoal(goal);
		assertEquals("Ten k", info.getString("Name"));
		assertEquals(10.0, info.getJSONObject("Target").getDouble("Value"), 1e-9);
		assertEquals(DashBoardGoalSetting.day_30, info.getJSONObject("Target").getInt("Duration"));
		// Flag is 0 while the goal is open and 1 once it is finished, as the checks after the
		// finish show.
		assertEquals(0, info.getInt("Flag"));

		// its progress, as the server counts it after a pull: the run of today; then it is finished
		tapCard(root);
		DashBoardGoal progress = Screens.next(main.get(), DashBoardGoal.class).get();
		View page = progress.getWindow().getDecorView();
		// Before the pull, the progress reads 0. After the pull, the run of 5000 m counts as 5 and
		// the run count as 1.
		AppHost.idleUntil(() -> "0".equals(Screens.row(page, R.id.db_run_distance)));
		Screens.pull((PullToReflash) progress.findViewById(R.id.refreshable_view));
		AppHost.idleUntil(() -> "5".equals(Screens.row(page, R.id.db_run_distance)));
		assertEquals("1", Screens.row(page, R.id.db_run_times));
		assertEquals(range, ((TextView) progress.findViewById(R.id.calendar_text)).getText().toString());
		Screens.click(progress.findViewById(R.id.goal_finish));
		Screens.returnResult(main.get(), progress);
		// The dashboard hides the goal title once the goal is finished.
		AppHost.idleUntil(() -> title.getVisibility() == View.GONE);

		// the finish goes up with the next pull on the dashboard
		Screens.pull((PullToReflash) root.findViewById(R.id.refreshable_view));
		AppHost.idleUntil(() -> serverGoal(goal).optInt("Flag") == 1);
		// one finished goal: the goal row leads to the list of them
		AppHost.idleUntil(() -> root.findViewById(R.id.db_run_goal).findViewById(R.id.db_next).getVisibility() == View.VISIBLE);
	}

	/** The run goal as the server tells it (command 3), or null when it holds none. */
	private static JSONObject serverGoal(long id) {
		try {
			JSONArray items = Screens.command(3, "{\"GoalIDs\":[{\"GoalID\":" + id + "}]}").getJSONObject("Goals")
					.getJSONObject("RunObj").getJSONArray("GoalItem");
			// An empty GoalItem array means the server holds no such goal. aGoalIsDeleted waits
			// for exactly that null.
			return items.length() == 0 ? null : items.getJSONObject(0).getJSONObject("GoalInfo");
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * A run goal of 7 days set on this phone earlier, starting at midnight the given days from
	 * today, already uploaded.
	 */
	private static void givenGoal(String name, int startInDays) {
		// Joins DataProvider before the GoalManager and Download calls below use it.
		AppHost.join();
		Calendar start = Calendar.getInstance();
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		// Midnight exactly, so the start date holds a whole day.
		start.set(Calendar.MILLISECOND, 0);
		start.add(Calendar.DAY_OF_YEAR, startInDays);
		DataItemSet.GoalInfo goal = new DataItemSet().new GoalInfo();
		goal.m_name = name;
		goal.m_goalType = DataItemSet.GOAL_TYPE_DISTANCE;
		goal.m_targetValue = 20;
		goal.m_startDate = start.getTime();
		// Adding 6 days gives an inclusive span of 7 days, matching day_7.
		start.add(Calendar.DAY_OF_YEAR, 6);
		goal.m_endDate = start.getTime();
		goal.m_duration = DashBoardGoalSetting.day_7;
		new GoalManager(GoalManager.GoalManagerActivityType.Run).addNewGoal(goal);
		AppHost.Result upload = new AppHost.Result();
		DataProvider.Download(DataProvider.UPLOAD, 2, upload);
		// The upload is awaited so the server holds the goal before the test reads goalIds.
		upload.await();
		// that run of the app has ended; the next start joins DataProvider again
		DataProvider.onDestroy();
	}

	@Test
	public void aGoalPastItsEndIsFinishedAndListed() throws Exception {
		// Starting 20 days ago and lasting 7 days, the goal ended 14 days ago, so the app reports
		// it expired.
		givenGoal("Spring", -20);
		long goal = AppHost.server.goalIds().get(0);
		ActivityController<MainActivity> main = Screens.loggedIn();
		View root = runCard(main);

		AppHost.idleUntil(() -> Screens.dialogShown(main.get().getString(R.string.Msg_GoalDateExpire)));
		Screens.confirm(main.get().getString(R.string.Msg_GoalDateExpire));
		// Confirming the expiry message leaves no unfinished goal on the phone.
		assertTrue(new GoalManager(GoalManager.GoalManagerActivityType.Run).getUnfinishGoals().isEmpty());

		// the month the goal began in, pulled: the finish goes up, the month's goals come back
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DAY_OF_YEAR, -20);
		// When the start fell in the previous month, the dashboard is stepped back one month so
		// the pull fetches that month's goals.
		if (start.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH))
			Screens.click(root.findViewById(R.id.month_prev));
		Screens.pull((PullToReflash) root.findViewById(R.id.refreshable_view));
		AppHost.idleUntil(() -> serverGoal(goal).optInt("Flag") == 1);
		AppHost.idleUntil(() -> root.findViewById(R.id.db_run_goal).findViewById(R.id.db_next).getVisibility() == View.VISIBLE);
		Screens.click(root.findViewById(R.id.db_run_goal));
		DashBoardGoalList list = Screens.next(main.get(), DashBoardGoalList.class).get();
		ListView rows = (ListView) list.findViewById(R.id.list_view);
		// Exactly one row: the finished goal.
		assertEquals(1, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("Spring", ((TextView) row.findViewById(R.id.act_list_name)).getText().toString());

		Screens.settled();
		rows.performItemClick(row, 0, 0);
		DashBoardGoal finished = Screens.next(list, DashBoardGoal.class).get();
		AppHost.idleUntil(() -> Screens.row(finished.getWindow().getDecorView(), R.id.db_run_distance) != null);
		// A finished goal's page hides its buttons.
		assertEquals(View.GONE, finished.findViewById(R.id.goal_buttons).getVisibility());
	}

	@Test
	public void aGoalIsDeleted() throws Exception {
		// Starting today, the goal is current, so the run card shows its title.
		givenGoal("Winter", 0);
		long goal = AppHost.server.goalIds().get(0);
		ActivityController<MainActivity> main = Screens.loggedIn();
		View root = runCard(main);
		TextView title = (TextView) root.findViewById(R.id.goal_title);
		AppHost.idleUntil(() -> title.getVisibility() == View.VISIBLE);

		tapCard(root);
		DashBoardGoal page = Screens.next(main.get(), DashBoardGoal.class).get();
		AppHost.idleUntil(() -> Screens.row(page.getWindow().getDecorView(), R.id.db_run_distance) != null);
		Screens.click(page.findViewById(R.id.goal_delete));
		Dialog ask = ShadowDialog.getLatestDialog();
		// The dialog's cancel button carries the delete text, and clicking it is what deletes the
		// goal.
		assertEquals(page.getString(R.string.delete), ((TextView) ask.findViewById(R.id.msg_cancel)).getText().toString());
		Screens.click(ask.findViewById(R.id.msg_cancel));
		Screens.returnResult(main.get(), page);
		AppHost.idleUntil(() -> title.getVisibility() == View.GONE);
		assertTrue(new GoalManager(GoalManager.GoalManagerActivityType.Run).getUnfinishGoals().isEmpty());

		Screens.pull((PullToReflash) root.findViewById(R.id.refreshable_view));
		// The deletion reaches the server with the pull, after which serverGoal returns null.
		AppHost.idleUntil(() -> serverGoal(goal) == null);
	}

	@Test
	public void aTargetOutsideItsRangeIsRefused() throws Exception {
		ActivityController<MainActivity> main = Screens.loggedIn();
		tapCard(runCard(main));
		DashBoardGoalSetting setting = Screens.next(main.get(), DashBoardGoalSetting.class).get();
		// 400 lies below the calorie range of 500 to 10000 given in the message, so the goal is
		// refused.
		pick(setting.findViewById(R.id.goal_target), DashBoardGoalSetting.TG_Calorie);
		((EditText) setting.findViewById(R.id.goal_target_value)).setText("400");
		Screens.click(setting.findViewById(R.id.goal_confirm));

		assertTrue(Screens.dialogShown(String.format(setting.getString(R.string.Msg_GoalRangeError), 500, 10000)));
		// The setting screen stays open, and no goal was stored.
		assertFalse(setting.isFinishing());
		assertTrue(new GoalManager(GoalManager.GoalManagerActivityType.Run).getUnfinishGoals().isEmpty());
	}
}
