package com.norrono.shanghai.preference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrono.shanghai.AppHost;
import com.norrono.shanghai.DeviceHost;
import com.norrono.shanghai.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.watch.StandInWatch;

@RunWith(RobolectricTestRunner.class)
public class PrefsServerEETest {
	private StandInWatch watch;
	private ActivityController<PrefsActivity> controller;

	@Before
	public void setUp() throws Exception {
		watch = DeviceHost.start();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("bt_mac_addr", StandInWatch.ADDRESS).commit();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		DeviceHost.stop();
	}

	@Test
	public void updateWritesTheServersEphemerisToTheWatch() {
		controller = PrefsDeviceManagerTest.open(R.string.ServerEE);
		String complete = RuntimeEnvironment.getApplication().getString(R.string.Msg_Complete);
		DeviceHost.waitFor(() -> shown(complete));

		assertArrayEquals(AppHost.server.serverEEData(), watch.serverEE);
		// the server's file is valid for 7 days from the start of its day, written in seconds
		long day = System.currentTimeMillis() / 86400000L * 86400L;
		assertEquals(day + 7 * 86400L, watch.serverEEExpiry);
	}

	/** Whether the latest message box on screen says that text. */
	static boolean shown(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && says(dialog.getWindow().getDecorView(), text);
	}

	private static boolean says(View view, String text) {
		if (view instanceof TextView)
			return text.equals(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (says(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}
}
