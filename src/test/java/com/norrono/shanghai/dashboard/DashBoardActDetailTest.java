/*
 * Tests the track detail screen, DashBoardActDetail. Server tracks are reached as a user would:
 * dashboard run card, then count row, then list, then first row. A device track is opened directly
 * from an intent with track extras. The tests check the summary rows and the routes on Google and
 * Baidu map frames. They also check laps and charts, and rename, comment and photo edits with
 * their upload. Shoe assignment, sharing and pull-to-refresh are covered too. Each test gets a
 * freshly served backend in setUp, which tearDown stops.
 */
package com.norrono.shanghai.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.garmin.fit.Sport;
import com.google.android.gms.maps.GoogleMap;
import com.norrono.common.common.GlobalInfo;
import com.norrono.common.dataprovider.StaticDataManager;
import com.norrono.map.baidu.BaiduMapFrame;
import com.norrono.map.google.GoogleMapFrame;
import com.norrono.shanghai.AppHost;
import com.norrono.shanghai.MainActivity;
import com.norrono.shanghai.R;
import com.norrono.shanghai.common.BarChart;
import com.norrono.shanghai.common.GalleryView;
import com.norrono.shanghai.common.PullToReflash;
import com.norrono.shanghai.preference.PrefsData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class DashBoardActDetailTest {
	@Before
	public void setUp() throws Exception {
		AppHost.serve();
	}

	@After
	public void tearDown() {
		AppHost.stop();
	}

	/** The dashboard's run card, then its count row: the month's runs. */
	private static DashBoardActList runs(ActivityController<MainActivity> main) {
		View root = Screens.dashBoard(main.get()).getView();
		((GalleryView) root.findViewById(R.id.mygallery)).setSelection(4);
		// The wait ends when the run count reads "1", so the uploaded run has been counted before
		// the row is clicked.
		AppHost.idleUntil(() -> "1".equals(Screens.row(root, R.id.db_run_times)));
		Screens.click(root.findViewById(R.id.db_run_times));
		return Screens.next(main.get(), DashBoardActList.class).get();
	}

	/** The list's first row, once the detail has loaded. */
	private static ActivityController<DashBoardActDetail> first(DashBoardActList list) {
		ListView rows = (ListView) list.findViewById(R.id.list_view);
		Screens.settled();
		// The row view comes from the adapter itself at position 0, so the click carries a real
		// row, as a touch would.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		ActivityController<DashBoardActDetail> detail = Screens.next(list, DashBoardActDetail.class);
		// The distance row turning non-null marks the detail as loaded.
		AppHost.idleUntil(() -> Screens.row(detail.get().getWindow().getDecorView(), R.id.db_run_distance) != null);
		return detail;
	}

	private static ActivityController<DashBoardActDetail> openRun(ActivityController<MainActivity> main) {
		return first(runs(main));
	}

	@Test
	public void serverTrackShowsSummaryAndRoute() throws Exception {
		// 1800 s and 5000 m: the checks below read "0h30m" for the runtime, and the laps read 5
		// km.
		Screens.upload(Screens.day(0, 1), Sport.RUNNING, 1800, 5000);
		DashBoardActDetail detail = openRun(Screens.loggedIn()).get();
		View root = detail.getWindow().getDecorView();

		assertEquals("300", Screens.row(root, R.id.db_run_calorie));
		assertEquals("150", Screens.row(root, R.id.db_run_avg_hr));
		assertEquals("85", Screens.row(root, R.id.db_run_stride_rate));
		assertEquals("0h30m", Screens.row(root, R.id.db_run_runtime));
		GoogleMap map = ((GoogleMapFrame) detail.getFragmentManager().findFragmentById(R.id.map_frame)).getMap();
		assertEquals(1, map.getPolylines().size());
		// a record every 10 s
		assertEquals(181, map.getPolylines().get(0).getPoints().size());
		assertEquals(47.0, map.getPolylines().get(0).getPoints().get(0).latitude, 1e-4);
		assertTrue(map.getMarkers().size() >= 2);
	}

	@Test
	public void deviceTrackShowsOnTheBaiduMap() throws Exception {
		// The same start second is later passed as track_id, so the intent names the track just
		// written.
		int start = Screens.day(0, 3);
		Screens.loggedIn();
		Screens.settled();
		// 30000 m in 3600 s is 30 km/h, matching the distance "30" awaited below and the average
		// speed of 30.
		Screens.deviceTrack(start, Sport.CYCLING, 3600, 30000);
		// With prefs_map set to the Baidu map string, the detail hosts a BaiduMapFrame, which the
		// cast below depends on.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("prefs_map", RuntimeEnvironment.getApplication().getString(R.string.BaiduMap)).commit();

		// as the device page opens a track of the watch
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashBoardActDetail.class);
		intent.putExtra("ACTIVITY_TYPE", 1);
		intent.putExtra("track_id", (long) start);
		intent.putExtra("track_source", 40003);
		intent.putExtra("track_name", "Ride");
		// An empty date, as the device page passes it.
		intent.putExtra("track_date", "");
		DashBoardActDetail detail = Robolectric.buildActivity(DashBoardActDetail.class, Screens.delivered(intent)).setup().get();
		View root = detail.getWindow().getDecorView();
		// Waits for the distance "30", i.e. 30000 m in km.
		AppHost.idleUntil(() -> "30".equals(Screens.row(root, R.id.db_run_distance)));

		assertEquals("180", Screens.row(root, R.id.db_ride_avg_power));
		assertEquals("135", Screens.row(root, R.id.db_ride_avg_hr));
		assertEquals("90", Screens.row(root, R.id.db_ride_avg_cadence));
		assertEquals(30, Double.parseDouble(Screens.row(root, R.id.db_ride_avg_speed)), 0.01);
		// On a device track the camera, comment and equipment frames are hidden, and only the
		// coordinate switch shows.
		assertEquals(View.GONE, root.findViewById(R.id.DB_camera).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.db_detail_comment_frame).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.db_detail_equip_frame).getVisibility());
		assertEquals(View.VISIBLE, root.findViewById(R.id.convert_track).getVisibility());
		BaiduMap map = ((BaiduMapFrame) detail.getFragmentManager().findFragmentById(R.id.map_frame)).getMap();
		PolylineOptions route = (PolylineOptions) map.getOverlays().get(0).getOptions();
		// 3600 s at 10 s per record gives 360 intervals, so 361 points.
		assertEquals(361, route.getPoints().size());
		assertEquals(47.0, route.getPoints().get(0).latitude, 1e-4);

		// the full-size map, switched from the GPS route to Baidu's coordinates
		View convert = root.findViewById(R.id.convert_track);
		// The full-size map opens from the child at index 1 of the switch's parent.
		Screens.click(((ViewGroup) convert.getParent()).getChildAt(1));
		DashBoardDetailMap full = Screens.next(detail, DashBoardDetailMap.class).get();
		BaiduMap fullMap = ((BaiduMapFrame) full.getFragmentManager().findFragmentById(R.id.map_frame)).getMap();
		// The route is drawn after the map opens, so the wait is for the first overlay.
		AppHost.idleUntil(() -> !fullMap.getOverlays().isEmpty());
		assertEquals(47.0, firstPoint(fullMap).latitude, 1e-4);
		Screens.click(full.findViewById(R.id.convert_track));
		// The first click shifts the first point by the converter's latitude offset. The second
		// click returns it to 47.0, so the switch toggles.
		assertEquals(47.0 + CoordinateConverter.STAND_IN_LAT_OFFSET, firstPoint(fullMap).latitude, 1e-4);
		Screens.click(full.findViewById(R.id.convert_track));
		assertEquals(47.0, firstPoint(fullMap).latitude, 1e-4);
	}

	/**
	 * Assumes the route is overlay 0 of the map.
	 */
	private static LatLng firstPoint(BaiduMap map) {
		return ((PolylineOptions) map.getOverlays().get(0).getOptions()).getPoints().get(0);
	}

	@Test
	public void lapsAndChartsOfAServerTrack() throws Exception {
		Screens.upload(Screens.day(0, 1), Sport.RUNNING, 1800, 5000);
		DashBoardActDetail detail = openRun(Screens.loggedIn()).get();
		View root = detail.getWindow().getDecorView();

		Screens.touch(root.findViewById(R.id.db_detail_laps));
		DashBoardDetailLap laps = Screens.next(detail, DashBoardDetailLap.class).get();
		// From the same upload: 1800 s reads as 0h30m0s, and 5000 m as 5km.
		assertEquals("0h30m0s", text(laps, R.id.title_time));
		assertEquals("5km", text(laps, R.id.title_distance));
		// a heading row, then the one lap
		View lap = ((ViewGroup) laps.findViewById(R.id.norrono_list)).getChildAt(1);
		assertEquals("1", ((TextView) lap.findViewById(R.id.lap_id)).getText().toString());
		// The lap's distance shows value and unit on two lines.
		assertEquals("5\nkm", ((TextView) lap.findViewById(R.id.lap_distance)).getText().toString());
		assertEquals("00:30:00", ((TextView) lap.findViewById(R.id.lap_runtime)).getText().toString());

		Screens.click(root.findViewById(R.id.db_run_avg_hr));
		ChartActivity chart = Screens.next(detail, ChartActivity.class).get();
		// The upper chart sits in chartFrame1 and the lower one in chartFrame2, each as the
		// frame's first child.
		BarChart master = (BarChart) ((ViewGroup) chart.findViewById(R.id.chartFrame1)).getChildAt(0);
		BarChart slave = (BarChart) ((ViewGroup) chart.findViewById(R.id.chartFrame2)).getChildAt(0);
		assertTrue(drawn(master).startsWith("Heart rate|hh:mm|"));
		// the whole half hour at 150 bpm lies in the top zone of the default profile
		assertTrue(drawn(slave).startsWith("Heart rate zone|"));
		// The slave chart's last two texts are the zone's time and share: all 1800 s, so 100.0%.
		assertTrue(drawn(slave).endsWith("|00:30:00|100.0%|"));
		// the x axis by distance
		((Spinner) chart.findViewById(R.id.chartOption)).setSelection(1);
		AppHost.idle();
		assertTrue(drawn(master).startsWith("Heart rate|km|"));
		// the first button offers the pace for the lower chart
		Screens.click(chart.findViewById(R.id.chartBtn0));
		assertTrue(drawn(slave).startsWith("Pace|km|"));
	}

	/** The texts a chart draws, each followed by a bar. */
	private static String drawn(View chart) {
		// The chart is laid out and drawn on a 600x400 bitmap so it has an area to draw into. Only
		// the text history of the canvas shadow is read. Texts are joined with '|', so "Heart
		// rate|hh:mm|" means those were the first two texts drawn.
		Canvas canvas = new Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888));
		chart.layout(0, 0, 600, 400);
		chart.draw(canvas);
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++)
			texts.append(shadowOf(canvas).getDrawnTextEvent(i).text).append('|');
		return texts.toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the start's mode, where the photo is read from its file
	public void renameCommentAndPhotoReachTheServer() throws Exception {
		// The start second also names the stored photo, image<start>.jpg, and identifies the track
		// on the server.
		int start = Screens.day(0, 1);
		Screens.upload(start, Sport.RUNNING, 1800, 5000);
		DashBoardActList list = runs(Screens.loggedIn());
		ActivityController<DashBoardActDetail> controller = first(list);
		DashBoardActDetail detail = controller.get();

		// The setting menu item opens the rename prompt, which Screens.answer fills.
		shadowOf(detail).clickMenuItem(R.id.setting);
		Screens.answer("Lakeside");
		assertEquals("Lakeside", detail.getTitle());

		Screens.click(detail.findViewById(R.id.db_detail_comments_contain));
		Screens.answer("Windy");
		assertEquals("Windy", text(detail, R.id.db_detail_comments));

		// the camera writes its picture where it was asked to, the cropper hands back its file
		Screens.MediaScanner.install();
		Screens.click(detail.findViewById(R.id.DB_camera));
		Screens.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_camera));
		ShadowActivity.IntentForResult camera = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// A 1200x900 JPEG is written at the path the capture intent asked for, as a camera would.
		Screens.jpeg(Screens.MediaScanner.file(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 1200, 900);
		shadowOf(detail).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The cropper receives the camera picture at its full 900 px height.
		assertEquals(900, BitmapFactory.decodeFile(crop.intent.getData().getPath()).getHeight());
		File cropped = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cropped.jpg");
		Screens.jpeg(cropped, 600, 600);
		shadowOf(detail).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cropped)));
		File photo = new File(GlobalInfo.getPhotoPath(), "image" + start + ".jpg");
		// The 600x600 crop is stored 300 px high, so the app scales the crop before saving.
		assertEquals(300, BitmapFactory.decodeFile(photo.getPath()).getHeight());

		// back to the list: renamed, with the photo; the edits go up as the detail closes
		detail.onBackPressed();
		// Passes the detail's result to the list as Android would, before the detail is destroyed.
		shadowOf(list).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		controller.pause().stop().destroy();
		// onResume is called directly so the list reloads its rows after the edit.
		list.onResume();
		ListView rows = (ListView) list.findViewById(R.id.list_view);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("Lakeside", ((TextView) row.findViewById(R.id.act_list_name)).getText().toString());
		assertEquals(300, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.act_list_thumb)).getDrawable()).getBitmap().getHeight());
		// The edits upload once the detail closes, so the server's Name is awaited before the
		// other fields are read.
		AppHost.idleUntil(() -> "Lakeside".equals(Screens.serverTrack(start, "RunObj").optString("Name")));
		JSONObject track = Screens.serverTrack(start, "RunObj");
		assertEquals("Windy", track.getJSONArray("Comments").getJSONObject(0).getString("Comment"));
		// The photo is fetched back from the URL the server holds, at the same 300 px height.
		assertEquals(300, BitmapFactory.decodeStream(new URL(track.getString("PhotoUrl")).openStream()).getHeight());
	}

	@Test
	public void shoesMoveTheDistanceAndTheRouteIsShared() throws Exception {
		int start = Screens.day(0, 1);
		Screens.upload(start, Sport.RUNNING, 1800, 5000);
		ActivityController<MainActivity> main = Screens.loggedIn();
		// miles on screen; shoes keep their kilometres
		PreferenceManager.getDefaultSharedPreferences(main.get()).edit()
				.putString("unit_unit", main.get().getString(R.string.Imperial)).commit();
		// Reloads the units from the preference just written, so the screens show miles from here
		// on.
		PrefsData.setUnitByPrefs();
		// two pairs of shoes, made on the shoes page
		long road = new StaticDataManager().new ShoesDataManager(-1).create("Road");
		// a pair's id is the time it was made; the test clock moves only when told
		SystemClock.sleep(10);
		long trail = new StaticDataManager().new ShoesDataManager(-1).create("Trail");
		ActivityController<DashBoardActDetail> controller = openRun(main);
		DashBoardActDetail detail = controller.get();

		pickShoes(detail, "Road");
		// The run's 5000 m counts as 5.0 in the shoe's kilometres, although the screen shows
		// miles.
		assertEquals(5.0, new StaticDataManager().new ShoesDataManager(road).getDistance(), 1e-3);
		pickShoes(detail, "Trail");
		// Picking another pair moves the whole 5.0 off Road and onto Trail.
		assertEquals(0.0, new StaticDataManager().new ShoesDataManager(road).getDistance(), 1e-3);
		assertEquals(5.0, new StaticDataManager().new ShoesDataManager(trail).getDistance(), 1e-3);

		// the map with the page around it, with the user's words
		Screens.touch(detail.findViewById(R.id.db_detail_fb));
		// The share dialog is built after the map renders, so the wait is for a dialog that has
		// fb_title.
		AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.fb_title) != null);
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(((ImageView) share.findViewById(R.id.fb_photo)).getDrawable() instanceof BitmapDrawable);
		((EditText) share.findViewById(R.id.fb_title)).setText("Morning run");
		Screens.click(share.findViewById(R.id.msg_ok));
		// Waiting for any other latest dialog than the share box lets the completion message be
		// checked.
		AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != share);
		assertTrue(Screens.dialogShown(detail.getString(R.string.Msg_Complete)));

		detail.onBackPressed();
		controller.pause().stop().destroy();
		// The shoe choice reaches the server with the track edits after the detail is destroyed.
		AppHost.idleUntil(() -> Screens.serverTrack(start, "RunObj").optLong("ShoeID") == trail);
		// the shoes go up after the track edits, in a command of their own
		AppHost.idleUntil(() -> serverShoes().length() == 2);
		JSONArray shoes = serverShoes();
		for (int i = 0; i < shoes.length(); i++)
			assertEquals(shoes.getJSONObject(i).getLong("ID") == trail ? 5.0 : 0.0, shoes.getJSONObject(i).getDouble("Distance"), 1e-3);
	}

	private static JSONArray serverShoes() {
		try {
			// A JSON error here fails the test instead of propagating a checked exception.
			return Screens.command(5, "{\"Type\":99}").getJSONObject("Data").getJSONArray("Shoes");
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** The shoes button, then a pair in the list it opens. */
	private static void pickShoes(DashBoardActDetail detail, String name) {
		Screens.touch(detail.findViewById(R.id.db_detail_equip));
		// All three conditions are needed: a list dialog exists, has the list, and is showing.
		AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.list_view) != null
				&& ShadowDialog.getLatestDialog().isShowing());
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
		// Rows are found by their equip_name text, and the first match is clicked. If no row
		// matches, the test fails naming the pair.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.equip_name)).getText().toString())) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no " + name);
	}

	@Test
	public void pullUploadsTheRenameAndReloadsTheTrack() throws Exception {
		int start = Screens.day(0, 1);
		Screens.upload(start, Sport.RUNNING, 1800, 5000);
		DashBoardActDetail detail = openRun(Screens.loggedIn()).get();
		shadowOf(detail).clickMenuItem(R.id.setting);
		Screens.answer("Lakeside");
		// meanwhile a friend's comment reaches the server from another phone
		Screens.command(7, "{}", "{\"Tracks\":{\"RunObj\":[{\"ID\":" + start + ",\"LID\":" + start
				+ ",\"Comments\":[{\"Owner\":\"Ann\",\"Date\":" + start + ",\"Comment\":\"Nice pace\"}]}]}}");

		Screens.pull((PullToReflash) detail.findViewById(R.id.refreshable_view));
		// After the pull, the other phone's comment shows, proving the track was reloaded. The
		// server Name then proves the local rename went up in the same pull.
		AppHost.idleUntil(() -> "Nice pace".equals(text(detail, R.id.db_detail_comments)));
		assertEquals("Lakeside", Screens.serverTrack(start, "RunObj").getString("Name"));
	}
}
