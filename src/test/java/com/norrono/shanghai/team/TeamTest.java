/*
 * Checks that clicking the Team and LeaderBoard items of MainActivity's bottom menu puts the
 * matching fragment into content_frame. It also checks that the click sets the title, shows a "Not
 * ready" toast and leaves the activity running. setUp answers the login screen that the activity
 * starts, then idles until no dialog is still showing.
 */
package com.norrono.shanghai.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.norrono.shanghai.AppHost;
import com.norrono.shanghai.MainActivity;
import com.norrono.shanghai.R;
import com.norrono.shanghai.leaderboard.LeaderBoard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Team and LeaderBoard tabs of the bottom menu. */
@RunWith(RobolectricTestRunner.class)
public class TeamTest {
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		AppHost.serve();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// While it is being set up, the activity starts a login screen for a result. Its intent is
		// taken here so that the reply can be routed back to that request.
		Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
		// Delivers result code 1, with the extra login_type set to 1, to the activity as the
		// answer to the login request.
		shadowOf(main).receiveResult(login, 1, new Intent().putExtra("login_type", 1));
		// the DashBoard tab loads first
		AppHost.idleUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	@After
	public void tearDown() {
		AppHost.stop();
	}

	@Test
	public void teamTabShowsItsPlaceholder() {
		main.findViewById(R.id.Team).performClick();
		// Idling lets the fragment transaction, the title change and the toast take effect before
		// the assertions run.
		AppHost.idle();

		assertTrue(main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof Team);
		assertEquals("Team", main.getTitle().toString());
		assertEquals("Not ready", ShadowToast.getTextOfLatestToast());
		// Opening a placeholder tab must not close MainActivity.
		assertFalse(main.isFinishing());
	}

	@Test
	public void leaderBoardTabShowsItsPlaceholder() {
		main.findViewById(R.id.LeaderBoard).performClick();
		AppHost.idle();

		assertTrue(main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof LeaderBoard);
		assertEquals("Leaderboard", main.getTitle().toString());
		assertEquals("Not ready", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}
}
