package com.norrono.shanghai.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garmin.fit.Sport;
import com.norrono.common.common.GlobalInfo;
import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.dbhelper.DBDevTrackDataBike;
import com.norrono.common.dbhelper.DBDevTrackDataRun;
import com.norrono.common.devicemanager.TrackInfoMaker;
import com.norrono.shanghai.AppHost;
import com.norrono.shanghai.MainActivity;
import com.norrono.shanghai.R;
import com.norrono.shanghai.common.PullToReflash;
import com.norrono.shanghai.util.NorronoTrack;
import com.norrono.shanghai.utility.Helper;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import stubs.watch.FitTrack;

/**
 * What a user does on the dashboard screens, for the tests of this package: logs in, moves from
 * screen to screen, pulls to refresh, reads a statistic row; and a plain client of the stubs/
 * server to see what it holds.
 */
final class Screens {
	private Screens() {
	}

	/** MainActivity after LoginActivity returned a login of the own account: the DashBoard tab. */
	static ActivityController<MainActivity> loggedIn() throws ReflectiveOperationException {
		// A freshly started app remembers no tap; each test's clock starts again, the app's memory
		// of the last tap (Helper.isValidClick) would not.
		Field lastClick = Helper.class.getDeclaredField("mLastClickTime");
		lastClick.setAccessible(true);
		lastClick.setLong(null, 0);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowActivity.IntentForResult login = shadowOf(main.get()).getNextStartedActivityForResult();
		assertEquals("com.norrono.shanghai.LoginActivity", login.intent.getComponent().getClassName());
		Intent result = new Intent().putExtra("login_type", 1);
		shadowOf(main.get()).receiveResult(login.intent, 1, result);
		AppHost.idle();
		return main;
	}

	static DashBoard dashBoard(Activity main) {
		return (DashBoard) main.getFragmentManager().findFragmentByTag(main.getString(R.string.DashBoard));
	}

	/** Builds the activity the given one started last, as Android would start it. */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, delivered(intent)).setup();
	}

	/** The intent as the started activity gets it: written to a parcel and read back. */
	static Intent delivered(Intent intent) {
		Parcel parcel = Parcel.obtain();
		try {
			intent.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			Intent copy = Intent.CREATOR.createFromParcel(parcel);
			copy.setExtrasClassLoader(Screens.class.getClassLoader());
			return copy;
		} finally {
			parcel.recycle();
		}
	}

	/** Hands a finished activity's result to the activity that started it, as Android does. */
	static void returnResult(Activity caller, Activity finished) {
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		AppHost.idle();
	}

	/**
	 * A tap a moment after the last one (the screens ignore taps that come too quickly), once no
	 * progress box covers the screen.
	 */
	static void click(View view) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		settled();
		assertTrue(view.performClick());
	}

	/** The shown value of a statistic row, or null when the screen has no such row. */
	static String row(View root, int id) {
		View row = root.findViewById(id);
		return row == null ? null : ((TextView) row.findViewById(R.id.db_value)).getText().toString();
	}

	static String unit(View root, int id) {
		return ((TextView) root.findViewById(id).findViewById(R.id.db_unit)).getText().toString();
	}

	/**
	 * A finger pulling the view down by its own height and letting go, once no progress box
	 * covers the screen.
	 */
	static void pull(PullToReflash view) {
		settled();
		long time = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float distance = Math.max(view.getHeight(), 800);
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int step = 1; step <= 10; step++)
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, x, 10 + distance * step / 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, x, 10 + distance, 0));
	}

	/** A touch on a view that acts on the finger going up, as the detail's buttons do. */
	static void touch(View view) {
		settled();
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/**
	 * The media store that Android asks, when a camera intent leaves the app, for a content Uri of
	 * the picture's file (Intent.migrateExtraStreamToClipData); the camera writes to that file.
	 */
	static class MediaScanner extends ContentProvider {
		private static final List<File> FILES = new ArrayList<>();

		static void install() {
			Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			FILES.add(new File(arg));
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + (FILES.size() - 1)));
			return out;
		}

		/** The file behind a Uri this store handed out, where a camera writes the picture. */
		static File file(Uri uri) {
			return FILES.get(Integer.parseInt(uri.getLastPathSegment()));
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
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
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** Waits until no progress box covers the screen, as a user does before the next tap. */
	static void settled() {
		AppHost.idleUntil(() -> !progressShown());
	}

	/** Confirms the message on screen that shows the text. */
	static void confirm(String text) {
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing() && dialogText(dialog).contains(text)) {
				click(dialog.findViewById(R.id.msg_ok));
				return;
			}
		throw new AssertionError("no message " + text);
	}

	/** Types the text into the dialog on screen and confirms it. */
	static void answer(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.msg_comment)).setText(text);
		click(dialog.findViewById(R.id.msg_ok));
	}

	/** Whether a progress box is on screen. */
	static boolean progressShown() {
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing() && contains(dialog.getWindow().getDecorView(), ProgressBar.class))
				return true;
		return false;
	}

	private static boolean contains(View view, Class<? extends View> type) {
		if (type.isInstance(view))
			return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (contains(((ViewGroup) view).getChildAt(i), type))
					return true;
		return false;
	}

	/** Whether a dialog on screen shows the text. */
	static boolean dialogShown(String text) {
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing() && dialogText(dialog).contains(text))
				return true;
		return false;
	}

	/** The texts a dialog shows. */
	static String dialogText(Dialog dialog) {
		StringBuilder texts = new StringBuilder();
		collectTexts(dialog.getWindow().getDecorView(), texts);
		return texts.toString();
	}

	private static void collectTexts(View view, StringBuilder texts) {
		if (view instanceof TextView)
			texts.append(((TextView) view).getText()).append('|');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
	}

	/** A real JPEG picture of the given size. */
	static void jpeg(File file, int width, int height) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(40, 120, 200));
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** Unix seconds of the given day of the month that is monthsBack before this one, at 08:00. */
	static int day(int monthsBack, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, -monthsBack);
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		calendar.set(Calendar.HOUR_OF_DAY, 8);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return (int) (calendar.getTimeInMillis() / 1000);
	}

	static void upload(int startSeconds, Sport sport, int seconds, int meters) throws Exception {
		assertEquals("ok", AppHost.uploadTrack(startSeconds, sport, seconds, meters));
	}

	/**
	 * A track read from the watch and stored as the device job stores it: the FIT file in the
	 * watch's folder, converted to sample data, its summary in the device track table.
	 */
	static void deviceTrack(int startSeconds, Sport sport, int seconds, int meters) throws Exception {
		NorronoTrack.setDataDirectory(GlobalInfo.getDeviceTrackPathWo());
		NorronoTrack.setDeviceId("watch");
		File file = new File(NorronoTrack.getTrackFile(startSeconds));
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new FitTrack(startSeconds, sport, seconds, meters).fit);
		NorronoTrack track = new NorronoTrack();
		assertTrue(track.read(startSeconds));
		assertNotNull(track.saveAsSampleData());
		Map<String, Object> summary = track.getTrackSummary();
		if (sport == Sport.RUNNING)
			assertEquals(EStatusType.Success, new DBDevTrackDataRun().updateData(null, TrackInfoMaker.makeTrackDataRun(startSeconds, summary)));
		else
			assertEquals(EStatusType.Success, new DBDevTrackDataBike().updateData(null, TrackInfoMaker.makeTrackDataBike(startSeconds, summary)));
	}

	/** The server's answer to one command, asked as the app asks it. */
	static JSONObject command(int cmdId, String param) {
		return command(cmdId, param, "{}");
	}

	/** The same, with the Data of an upload command. */
	static JSONObject command(int cmdId, String param, String data) {
		try {
			String boundary = "----screens";
			String cmd = "{\"Command\":{\"CmdGroup\":1,\"CmdID\":" + cmdId + ",\"CmdParam\":" + param + "},\"Data\":" + data + "}";
			String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"CMD\"\r\n\r\n" + cmd + "\r\n--" + boundary + "--\r\n";
			HttpURLConnection connection = (HttpURLConnection) new URL(AppHost.server.commandUrl()).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				in.transferTo(reply);
			}
			return new JSONObject(reply.toString(StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** The server's detail of one track (command 2). */
	static JSONObject serverTrack(long id, String sportKey) {
		try {
			return command(2, "{\"TrackIDs\":[{\"TrackID\":" + id + "}]}").getJSONObject("Tracks").getJSONObject(sportKey)
					.getJSONArray("TrackItem").getJSONObject(0);
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}
}
