package com.norrono.ncs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.norrono.shanghai.DeviceHost;
import com.norrono.shanghai.R;
import com.norrono.shanghai.utility.Notification;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import stubs.watch.StandInWatch;

@RunWith(RobolectricTestRunner.class)
public class NotificationCenterServiceTest {
	private StandInWatch watch;
	/**
	 * The service built from the app's own start intent; tearDown destroys it after Notification
	 * is stopped.
	 */
	private ServiceController<NotificationCenterService> service;

	/** The phone's contacts: one person. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			// The cursor takes whatever columns the caller asks for; only a lookup whose last path
			// segment is the known number gets a row, with the name in its first column, and any
			// other number gets an empty cursor.
			MatrixCursor cursor = new MatrixCursor(columns);
			if ("0123456789".equals(uri.getLastPathSegment()))
				cursor.addRow(new Object[] {"Anna"});
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Reports the provider as loaded; the type and write methods below do nothing.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// notifications switched on for the chosen watch: the app starts the service at start
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("notify_onoff", app.getString(R.string.On))
				.putString("bt_mac_addr", StandInWatch.ADDRESS).commit();
		// Registered under the contacts authority, so the service's name lookup for the caller
		// reaches this provider.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		watch = DeviceHost.start();
		Intent started;
		// The app may start other services first; this skips started intents until it finds the
		// notification service's.
		do
			started = shadowOf(app).getNextStartedService();
		while (!started.getComponent().getClassName().equals(NotificationCenterService.class.getName()));
		// Built from the captured intent, so the service runs with the same intent the app sent.
		service = Robolectric.buildService(NotificationCenterService.class, started).create().startCommand(0, 1);
		// Waiting for the open link keeps the ring below from being broadcast before the watch is
		// connected.
		DeviceHost.waitFor(() -> watch.openLinks() == 1);
	}

	@After
	public void tearDown() {
		// Notification is stopped first, then the service is destroyed and the host stopped.
		Notification.Stop();
		service.destroy();
		DeviceHost.stop();
	}

	private static void callState(String state) {
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		intent.putExtra(TelephonyManager.EXTRA_STATE, state);
		// Always the number the Contacts provider knows, so the ring can resolve to a name.
		intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "0123456789");
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
	}

	/** A notification attribute as the watch receives it: category, key, value, end code. */
	private static byte[] attribute(String key, String value) {
		// For example, attribute("E0", "Anna") yields byte 1, then the UTF-8 bytes of "E0Anna",
		// then a 0.
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write(1); // incoming call
		frame.writeBytes((key + value).getBytes(StandardCharsets.UTF_8));
		frame.write(0);
		return frame.toByteArray();
	}

	@Test
	public void incomingCallReachesTheWatchOnceAndItsEndToo() {
		callState(TelephonyManager.EXTRA_STATE_RINGING);
		// Ringing yields two attributes: the contact name from the provider first, then the
		// number.
		DeviceHost.waitFor(() -> watch.notifications.size() == 2);
		assertArrayEquals(attribute("E0", "Anna"), watch.notifications.get(0));
		assertArrayEquals(attribute("E1", "0123456789"), watch.notifications.get(1));

		callState(TelephonyManager.EXTRA_STATE_IDLE);
		DeviceHost.waitFor(() -> watch.notifications.size() == 3);
		// Going idle yields one more attribute with an empty value.
		assertArrayEquals(attribute("E2", ""), watch.notifications.get(2));
		// A condition that never holds just waits 500 ms; a count still at three shows that
		// neither the ring nor its end was sent again.
		StandInWatch.waitFor(() -> false, 500);
		assertEquals(3, watch.notifications.size());
	}
}
