package com.norrono.shanghai.preference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrono.shanghai.AppHost;
import com.norrono.shanghai.MainActivity;
import com.norrono.shanghai.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

/**
 * Hosts a settings page as the app does: MainActivity after a login result, a drawer row, the
 * PrefsActivity it starts, and back with the result passed on to MainActivity.
 */
final class SettingsHost {
	final ActivityController<MainActivity> main;
	ActivityController<PrefsActivity> page;
	/** The result the page last closed with. */
	int resultCode;
	private Intent mPageIntent;

	/** MainActivity, answered by LoginActivity with a login of the own account (type 1). */
	SettingsHost() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		Intent login = shadowOf(main.get()).getNextStartedActivityForResult().intent;
		shadowOf(main.get()).receiveResult(login, 1, new Intent().putExtra("login_type", 1));
		// the dashboard's first load, behind its progress box
		AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Clicks the drawer row of that title and starts the PrefsActivity it asks for. */
	PrefsActivity open(int titleId) {
		ListView drawer = (ListView) main.get().findViewById(R.id.left_drawer);
		String[] titles = main.get().getResources().getStringArray(R.array.setting_array);
		int position = Arrays.asList(titles).indexOf(main.get().getString(titleId));
		drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
		ShadowActivity.IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
		shadowOf(main.get()).clearNextStartedActivities();
		assertEquals(PrefsActivity.class.getName(), started.intent.getComponent().getClassName());
		mPageIntent = started.intent;
		main.pause();
		page = Robolectric.buildActivity(PrefsActivity.class, mPageIntent).setup();
		main.stop();
		AppHost.idle();
		return page.get();
	}

	/** Taps the row at that position of the page's preference list. */
	void tapPreference(int position) {
		ListView list = (ListView) page.get().findViewById(android.R.id.list);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		AppHost.idle();
	}

	/** The summary that the page's row at that position shows. */
	String summary(int position) {
		ListView list = (ListView) page.get().findViewById(android.R.id.list);
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(android.R.id.summary)).getText().toString();
	}

	/** Picks the entry at that position of the list dialog shown last. */
	static void choose(int position) {
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, position, position);
		AppHost.idle();
	}

	/** The OK button of the alert dialog shown last. */
	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
	}

	/** A view of the app's message box shown last. */
	static View inBox(int id) {
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	/** The text of the app's message box shown last. */
	static String boxText() {
		ScrollView scroller = (ScrollView) ((ViewGroup) inBox(R.id.msg_content)).getChildAt(0);
		return ((TextView) scroller.getChildAt(0)).getText().toString();
	}

	/** Wi-Fi and mobile data off. */
	static void offline() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE })
			shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
	}

	/** Back on the page, then, once it has finished, its result passed on to MainActivity. */
	void back() {
		page.get().onBackPressed();
		AppHost.idleUntil(() -> page.get().isFinishing());
		close();
	}

	/** The finished page's result to MainActivity, which comes back to the front. */
	void close() {
		ShadowActivity shadow = shadowOf((Activity) page.get());
		resultCode = shadow.getResultCode();
		page.pause();
		shadowOf(main.get()).receiveResult(mPageIntent, resultCode, shadow.getResultIntent());
		main.restart().resume();
		page.stop().destroy();
		AppHost.idle();
	}
}
