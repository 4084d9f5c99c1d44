/*
 * Drives the login flow under Robolectric, as far as MainActivity's dashboard. Each test serves
 * the backend, builds MainActivity and takes the LoginActivity it started for result. The test
 * then types or clicks on that screen and hands the result back to MainActivity, as Android would.
 * openLogin stores the request in loginRequest, and returnLogin reuses its intent, so openLogin
 * must run first on each MainActivity. tearDown clears the Facebook active session, so a Facebook
 * login cannot carry into the next test.
 */
package com.norrono.shanghai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Session;
import com.norrono.shanghai.dashboard.DashBoard;
import com.norrono.shanghai.preference.PrefsData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Reassigned in theNextStartLogsInWithTheStoredAccount, so helpers always read the current
	 * MainActivity through this field.
	 */
	private ActivityController<MainActivity> main;
	/**
	 * Written by openLogin and read by returnLogin. Calling returnLogin without a prior openLogin
	 * dereferences null.
	 */
	private ShadowActivity.IntentForResult loginRequest;

	@Before
	public void setUp() throws Exception {
		AppHost.serve();
		main = Robolectric.buildActivity(MainActivity.class).setup();
	}

	@After
	public void tearDown() {
		Session.setActiveSession(null);
		AppHost.stop();
	}

	/** The login screen that MainActivity started for result, running. */
	private LoginActivity openLogin() {
		// Robolectric does not launch started activities. This takes the pending start-for-result
		// from MainActivity's shadow, and the two assertions pin it to LoginActivity with
		// MainActivity.LOGIN_PROCESS.
		loginRequest = shadowOf(main.get()).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), loginRequest.intent.getComponent().getClassName());
		assertEquals(MainActivity.LOGIN_PROCESS, loginRequest.requestCode);
		return Robolectric.buildActivity(LoginActivity.class, loginRequest.intent).setup().get();
	}

	/** Waits for the login screen to close and hands its result to MainActivity, as Android does; returns the login type. */
	private int returnLogin(LoginActivity login) {
		// The result code is only final once finish() was called, hence the wait on isFinishing
		// before reading it.
		AppHost.idleUntil(login::isFinishing);
		ShadowActivity shadow = shadowOf(login);
		assertEquals(1, shadow.getResultCode());
		Intent data = shadow.getResultIntent();
		// The original request intent is passed so MainActivity's result handling matches it. The
		// idle that follows runs whatever that handling posts.
		shadowOf(main.get()).receiveResult(loginRequest.intent, shadow.getResultCode(), data);
		AppHost.idle();
		// The default is 0, so a missing extra fails the callers, which expect 1 for an account
		// login and 2 for Facebook.
		return data.getIntExtra("login_type", 0);
	}

	private void accountLogin(LoginActivity login, String account, String password) {
		((EditText) login.findViewById(R.id.login_id)).setText(account);
		((EditText) login.findViewById(R.id.login_pw)).setText(password);
		login.findViewById(R.id.norrono_login).performClick();
	}

	private void assertDashboardShown() {
		MainActivity activity = main.get();
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof DashBoard);
		assertEquals(activity.getString(R.string.DashBoard), activity.getTitle().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_menu).getVisibility());
	}

	/** The text of the message box on top, or null while none with a text shows. */
	private static String shownMessage() {
		// The latest dialog may already be dismissed, hence the isShowing check.
		Dialog box = ShadowDialog.getLatestDialog();
		if (box == null || !box.isShowing())
			return null;
		View body = ((ViewGroup) box.findViewById(R.id.msg_content)).getChildAt(0);
		// A content frame whose first child is not a ScrollView yields null, so idleUntil callers
		// keep waiting until a text box appears.
		if (!(body instanceof ScrollView))
			return null;
		return ((TextView) ((ScrollView) body).getChildAt(0)).getText().toString();
	}

	@Test
	public void accountLoginShowsTheDashboard() {
		LoginActivity login = openLogin();
		accountLogin(login, "runner@example.org", "secret");

		assertEquals(1, returnLogin(login));
		assertDashboardShown();
		assertEquals("runner@example.org", PrefsData.get(PrefsData.EType.UserAccount));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(main.get()).getBoolean("Login", false));
	}

	@Test
	public void anEmptyAccountIsRefused() {
		LoginActivity login = openLogin();
		// A single space stands for the account: the test expects a blank-only account to be
		// refused like an empty one.
		accountLogin(login, " ", "secret");
		AppHost.idle();

		assertEquals(login.getString(R.string.Msg_WrongUserInfo), shownMessage());
		assertFalse(login.isFinishing());
		// The empty string shows that nothing was stored for the refused account.
		assertEquals("", PrefsData.get(PrefsData.EType.UserAccount));
	}

	@Test
	public void aLoginTheServerRefusesStaysOnTheLoginScreen() {
		// Set before the login screen opens, so the very first login request is refused.
		AppHost.server.setAuthFailure(true);
		LoginActivity login = openLogin();
		accountLogin(login, "runner@example.org", "secret");

		AppHost.idleUntil(() -> shownMessage() != null);
		assertEquals(login.getString(R.string.Msg_LoginError), shownMessage());
		assertFalse(login.isFinishing());
		// A null fragment in content_frame shows that the dashboard was never added.
		assertNull(main.get().getFragmentManager().findFragmentById(R.id.content_frame));
	}

	@Test
	public void facebookLoginShowsTheDashboard() {
		LoginActivity login = openLogin();
		login.findViewById(R.id.fb_login).performClick();

		assertEquals(2, returnLogin(login));
		assertDashboardShown();
		assertEquals(Request.LOCAL_USER_ID, PrefsData.get(PrefsData.EType.UserAccount));
		// The default here is true, so a false result proves the key was written as false after a
		// Facebook login.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(main.get()).getBoolean("Login", true));
	}

	@Test
	public void theNextStartLogsInWithTheStoredAccount() {
		LoginActivity login = openLogin();
		accountLogin(login, "runner@example.org", "secret");
		returnLogin(login);
		// The first MainActivity is torn down before a second is built in the same environment,
		// where the stored preferences survive.
		main.pause().stop().destroy();

		main = Robolectric.buildActivity(MainActivity.class).setup();
		// Nothing is typed this time. A result of type 1 shows the login ran with the account kept
		// from the first start.
		assertEquals(1, returnLogin(openLogin()));
		assertDashboardShown();
	}
}
