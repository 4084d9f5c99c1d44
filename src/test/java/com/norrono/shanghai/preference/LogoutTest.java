/*
 * Checks the settings log-out row from both answers to its submit-first question. setUp leaves one
 * shoe edit unsent, and opening the row must ask to submit it. Whichever answer is given, the test
 * then expects the local database file gone, the stored "Login" preference removed and
 * LoginActivity started with the log-out flag. serverShoes then downloads the account's data
 * afresh, so the two tests differ only in whether the edit reached the server.
 */
package com.norrono.shanghai.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.norrono.common.dataprovider.DataProvideOperator;
import com.norrono.common.dataprovider.StaticDataManager;
import com.norrono.common.dataprovider.StaticDataShanghai;
import com.norrono.shanghai.AppHost;
import com.norrono.shanghai.LoginActivity;
import com.norrono.shanghai.R;
import com.norrono.shanghai.utility.DataProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppHost.serve();
		// an edit not yet sent: new shoes
		new StaticDataManager().new ShoesDataManager(-1).create("Road");
	}

	@After
	public void tearDown() {
		AppHost.stop();
	}

	@Test
	public void unsentEditsAreUploadedFirstThenTheLoginShows() {
		// logOut already asserts that the submit-first question is the text of the box that
		// opened.
		SettingsHost host = logOut();
		SettingsHost.inBox(R.id.msg_ok).performClick();
		// OK uploads before the page finishes, so the test idles until it is finishing; only then
		// does close() hand the page's result to MainActivity.
		AppHost.idleUntil(() -> host.page.get().isFinishing());
		host.close();

		assertLoginShows(host);
		assertEquals(List.of("Road"), serverShoes());
	}

	@Test
	public void declinedEditsAreDroppedWithTheDatabase() {
		SettingsHost host = logOut();
		SettingsHost.inBox(R.id.msg_cancel).performClick();
		host.close();

		assertLoginShows(host);
		assertEquals(List.of(), serverShoes());
	}

	/** The log-out row, which asks first. */
	private static SettingsHost logOut() {
		SettingsHost host = new SettingsHost();
		host.open(R.string.setting_logout);
		assertEquals(host.main.get().getString(R.string.Msg_SubmitFirst), SettingsHost.boxText());
		return host;
	}

	private void assertLoginShows(SettingsHost host) {
		// The database is deleted by file, so its absence under the app's database path is checked
		// directly.
		assertFalse(app.getDatabasePath("norrono_db").exists());
		// MainActivity starts LoginActivity for a result, the same way the host's constructor
		// answers it at the start.
		Intent login = shadowOf(host.main.get()).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("isLogOut", false));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("Login"));
	}

	/** The shoes the next login of the account gets from the server. */
	private static List<String> serverShoes() {
		AppHost.Result result = new AppHost.Result();
		// Restart reports through the Result, and await blocks until then; reading static data
		// before that could show the old list.
		DataProvider.Restart(result);
		result.await();
		StaticDataShanghai shoes = new StaticDataShanghai();
		DataProvideOperator.getStatic(DataProvideOperator.DPStaticRequestType.DPSR_ShoesList, shoes, false);
		List<String> names = new ArrayList<>();
		for (StaticDataShanghai.ShoesData shoe : shoes.m_shoesDataList)
			names.add(shoe.name);
		return names;
	}
}
