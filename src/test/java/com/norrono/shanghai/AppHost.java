package com.norrono.shanghai;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.garmin.fit.Sport;
import com.norrono.common.common.CommonLib;
import com.norrono.common.common.CommonService;
import com.norrono.common.common.GlobalInfo;
import com.norrono.common.dataprovider.EStatusType;
import com.norrono.shanghai.util.NorronoTrack;
import com.norrono.shanghai.utility.DataProvider;
import com.norrono.shanghai.utility.IDataCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubs.server.AppServer;
import stubs.watch.FitTrack;

/**
 * Test host: starts the stubs/ server on a free localhost port, points the app at it through its
 * settings, binds CommonService as Android would, and waits for the app's callbacks.
 */
public final class AppHost {
	public static AppServer server;

	/** The server, the setting that points the app at it, the bound service and DataProvider. */
	public static AppServer start() throws IOException {
		serve();
		join();
		return server;
	}

	/** DataProvider joined to the app, as MainActivity.onCreate joins it, for tests without that screen. */
	public static void join() {
		DataProvider.Create(RuntimeEnvironment.getApplication());
		idle();
	}

	/** The server, the setting that points the app at it and the bound service; MainActivity joins DataProvider. */
	public static AppServer serve() throws IOException {
		server = new AppServer();
		server.start(0);
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("http_url", server.commandUrl())
				.putString("upload_url", server.uploadUrl())
				.putString("server_ee_url", server.serverEEUrl())
				.commit();
		app.onCreate();
		CommonService service = Robolectric.setupService(CommonService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CommonService.class), service.onBind(null));
		return server;
	}

	/** Statics outlive a test in Robolectric's sandbox: the next test starts unbound. */
	public static void stop() {
		DataProvider.onDestroy();
		GlobalInfo.setCommonService(null);
		if (server != null)
			server.stop();
		server = null;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; fails after 20 s. */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A callback that keeps the first status and data it is handed. */
	public static class Result implements IDataCallback {
		public EStatusType status;
		public Object data;

		@Override
		public void CallbackEvent(EStatusType type, Object data) {
			if (status == null) {
				status = type;
				this.data = data;
			}
		}

		public Result await() {
			idleUntil(() -> status != null);
			return this;
		}
	}

	/**
	 * A FIT activity starting at the given Unix time, uploaded by the app's own FIT upload, as the
	 * device job does; returns the server's answer.
	 */
	public static String uploadTrack(int startSeconds, Sport sport, int seconds, int meters) throws IOException {
		FitTrack track = new FitTrack(startSeconds, sport, seconds, meters);
		NorronoTrack.setDataDirectory(GlobalInfo.getDeviceTrackPathWo());
		NorronoTrack.setDeviceId("host");
		try (FileOutputStream out = new FileOutputStream(NorronoTrack.getTrackFile(startSeconds))) {
			out.write(track.fit);
		}
		return NorronoTrack.uploadBdx(startSeconds, "runner@example.org", server.uploadUrl(),
				CommonLib.convertTimestampToFitFileName(startSeconds));
	}
}
