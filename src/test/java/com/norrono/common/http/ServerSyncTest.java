/*
 * Exercises each server job of the app through DataProvider and the managers the screens use,
 * against the stub server AppHost starts on localhost. The jobs covered are month statistics,
 * track detail with laps and track file, goals, trends, the total chart, day figures, equipment,
 * and the upload of local edits. Most tests first upload FIT activities with AppHost.uploadTrack
 * and then read them back through downloads. Two tests wipe the phone's data with
 * SyncSteps.freshPhone, so their values must return from the server. Each test starts a new host
 * and preference data and stops the host afterwards.
 */
package com.norrono.common.http;

import static com.norrono.common.http.SyncSteps.download;
import static com.norrono.common.http.SyncSteps.localTime;
import static com.norrono.common.http.SyncSteps.month;
import static com.norrono.common.http.SyncSteps.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garmin.fit.Sport;
import com.norrono.common.common.GlobalInfo;
import com.norrono.common.common.PreferenceManagerEx;
import com.norrono.common.dataprovider.DataItemSet;
import com.norrono.common.dataprovider.DataProvideOperator;
import com.norrono.common.dataprovider.DataProvideOperator.DPActiveType;
import com.norrono.common.dataprovider.DataProvideOperator.DPBaseType;
import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.dataprovider.GoalDataRun;
import com.norrono.common.dataprovider.GoalDataRun.GoalRunDataItemType;
import com.norrono.common.dataprovider.GoalManager;
import com.norrono.common.dataprovider.StaticDataManager;
import com.norrono.common.dataprovider.StaticDataShanghai;
import com.norrono.common.dataprovider.StatisticDataRun.RunDataItemType;
import com.norrono.common.dataprovider.StatisticDataShanghai;
import com.norrono.common.dataprovider.StatisticDataShanghai.StatisticDataItemType;
import com.norrono.common.dataprovider.TrackDataBike.TrackBikeDataItemType;
import com.norrono.common.dataprovider.TrackDataMulti.TrackMultiDataItemType;
import com.norrono.common.dataprovider.TrackDataRun.TrackRunDataItemType;
import com.norrono.common.dataprovider.TrackManager;
import com.norrono.common.dataprovider.TrackManager.TrackManagerActivityType;
import com.norrono.common.dataprovider.TrendDataRun.TrendRunDataItemType;
import com.norrono.common.dataprovider.TrendDataTotal.TrendTotalDataItemType;
import com.norrono.common.dataprovider.TrendEx2Data;
import com.norrono.common.dataprovider.TrendExData;
import com.norrono.shanghai.AppHost;
import com.norrono.shanghai.common.Prefs;
import com.norrono.shanghai.preference.PrefsData;
import com.norrono.shanghai.utility.DataProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Each server job of the app, through DataProvider as the screens ask, against stubs.server.AppServer. */
@RunWith(RobolectricTestRunner.class)
public class ServerSyncTest {
	@Before
	public void setUp() throws Exception {
		AppHost.start();
		// as MainActivity does at launch
		PrefsData.Create(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		AppHost.stop();
	}

	@Test
	public void monthStatisticsShowAnUploadedTrack() throws Exception {
		// A run of 1800 seconds and 5000 metres at 08:00 local time on 12 May; "ok" is the
		// server's answer to the FIT upload.
		assertEquals("ok", AppHost.uploadTrack(localTime(2024, 5, 12), Sport.RUNNING, 1800, 5000));

		AppHost.Result result = download(DataProvider.DB_Main, 2, month(2024, 5), false);
		assertEquals(EStatusType.Success, result.status);
		assertEquals(1, value(result, RunDataItemType.TimesCount));
		// The 5000 uploaded metres come back as a distance of 5.0.
		assertEquals(5.0, (Double) value(result, RunDataItemType.Distance), 0.01);
	}

	@Test
	public void trackDetailHasItsLapsAndTrackFile() throws Exception {
		int id = localTime(2024, 5, 12);
		assertEquals("ok", AppHost.uploadTrack(id, Sport.RUNNING, 1800, 5000));

		AppHost.Result result = download(DataProvider.DB_Detail, 2, id, false);
		assertEquals(EStatusType.Success, result.status);
		assertEquals(5.0, (Double) value(result, TrackRunDataItemType.Distance), 0.01);
		// The uploaded activity yields exactly one row in the laps table.
		assertEquals(1, ((List<?>) value(result, TrackRunDataItemType.LapsTable)).size());
		// The detail download also leaves a non-empty track file under the track path, named by
		// the track id plus the track file extension.
		assertTrue(new File(GlobalInfo.getTrackPath() + id + GlobalInfo.getTrackFileExt()).length() > 0);
	}

	@Test
	public void goalShowsItsProgressFromTheServer() throws Exception {
		assertEquals("ok", AppHost.uploadTrack(localTime(2024, 5, 12), Sport.RUNNING, 1800, 5000));
		// GoalInfo is an inner class of DataItemSet, so it is created through a DataItemSet
		// instance.
		DataItemSet.GoalInfo goal = new DataItemSet().new GoalInfo();
		goal.m_name = "Ten k in May";
		goal.m_goalType = DataItemSet.GOAL_TYPE_DISTANCE;
		// A distance target of 10 against the 5 km run inside the goal's dates gives the achieve
		// rate of 50 checked below.
		goal.m_targetValue = 10;
		// Unix seconds become milliseconds for Date; the long literal keeps the product out of int
		// range.
		goal.m_startDate = new Date(localTime(2024, 5, 1) * 1000L);
		goal.m_endDate = new Date(localTime(2024, 5, 31) * 1000L);
		new GoalManager(GoalManager.GoalManagerActivityType.Run).addNewGoal(goal);
		// The goal exists only locally until this upload.
		SyncSteps.upload();

		long id = new GoalManager(GoalManager.GoalManagerActivityType.Run).getUnfinishGoals().get(0);
		// After the upload, the server holds exactly one goal id, the same as the local unfinished
		// goal's.
		assertEquals(List.of(id), AppHost.server.goalIds());
		AppHost.Result result = download(DataProvider.GOAL, 2, id, true);
		assertEquals(EStatusType.Success, result.status);
		assertEquals(5.0, (Double) value(result, GoalRunDataItemType.Distance), 0.01);
		DataItemSet.GoalInfo read = (DataItemSet.GoalInfo) ((GoalDataRun) result.data).getDataItem(GoalRunDataItemType.GoalInfo);
		assertEquals("Ten k in May", read.m_name);
		assertEquals(50.0, read.m_achieveRate, 0.1);
	}

	@Test
	public void trendSumsTheUploadedTracks() throws Exception {
		assertEquals("ok", AppHost.uploadTrack(localTime(2024, 5, 12), Sport.RUNNING, 1800, 5000));
		assertEquals("ok", AppHost.uploadTrack(localTime(2024, 5, 20), Sport.RUNNING, 2400, 7000));
		assertEquals("ok", AppHost.uploadTrack(localTime(2024, 5, 21), Sport.CYCLING, 3600, 20000));

		// The run trend (actType 2) sums only the two runs, 5 + 7 = 12 km, and leaves the 20 km
		// ride out.
		assertEquals(12.0, (Double) value(download(DataProvider.TREND, 2, month(2024, 5), false), TrendRunDataItemType.Distance), 0.01);
		AppHost.Result total = download(DataProvider.TREND, 3, month(2024, 5), false);
		// The total trend (actType 3) sums every sport, 5 + 7 + 20 = 32 km, and counts three
		// activities.
		assertEquals(32.0, (Double) value(total, TrendTotalDataItemType.Distance), 0.01);
		assertEquals(3, value(total, TrendTotalDataItemType.Activity));
	}

	@Test
	public void totalChartSumsTheUploadedTracks() throws Exception {
		assertEquals("ok", AppHost.uploadTrack(localTime(2024, 5, 12), Sport.RUNNING, 1800, 5000));
		assertEquals("ok", AppHost.uploadTrack(localTime(2024, 5, 21), Sport.CYCLING, 3600, 20000));
		Calendar january = Calendar.getInstance();
		// clear drops the current time's fields, so the start is midnight on 1 January 2024 in
		// local time.
		january.clear();
		january.set(2024, Calendar.JANUARY, 1);

		// TrendChart opened from the Trend tab's total card (type 3): ten months from January
		AppHost.Result result = new AppHost.Result();
		// The chart request takes the month base type and the start time in milliseconds.
		DataProvider.Download(DataProvider.TREND_Ex, 3, new DataProvider.Trend(3, DPBaseType.DPBT_Month, january.getTimeInMillis()), result, true);
		result.await();
		assertEquals(EStatusType.Success, result.status);
		List<TrendEx2Data.TrendEx2DataElement> months = ((TrendEx2Data) result.data).m_dataList;
		assertEquals(10, months.size());
		// Index 4 is May, counted from January at index 0: the 5 km run plus the 20 km ride make
		// 25.0; June at index 5 has no tracks.
		assertEquals(25.0, months.get(4).distance, 0.01);
		assertEquals(0.0, months.get(5).distance, 0.01);
	}

	@Test
	public void shoesAndBikesComeFromTheServer() throws Exception {
		// Both items exist only locally until the upload; freshPhone then removes them, so the
		// reads below must come from the server.
		new StaticDataManager().new ShoesDataManager(0).create("Trail shoe");
		new StaticDataManager().new BikesDataManager(0).create("Road bike");
		assertEquals(EStatusType.Success, SyncSteps.upload().status);
		SyncSteps.freshPhone();

		// actType 2 asks for shoes and 1 for bikes, as SyncSteps.equipment passes it through.
		AppHost.Result shoes = SyncSteps.equipment(2);
		assertEquals(EStatusType.Success, shoes.status);
		assertEquals("Trail shoe", ((StaticDataShanghai) shoes.data).m_shoesDataList.get(0).name);
		AppHost.Result bikes = SyncSteps.equipment(1);
		assertEquals("Road bike", ((StaticDataShanghai) bikes.data).m_bikeDataList.get(0).name);
	}

	@Test
	public void localEditsReachTheServerAndComeBack() throws Exception {
		// One run and one multisport track on different days, so their ids differ.
		int run = localTime(2024, 5, 12), multi = localTime(2024, 5, 14);
		assertEquals("ok", AppHost.uploadTrack(run, Sport.RUNNING, 1800, 5000));
		assertEquals("ok", AppHost.uploadTrack(multi, Sport.MULTISPORT, 3600, 25000));
		// The details are downloaded first, so both tracks are in the local database before the
		// TrackManager edits below.
		download(DataProvider.DB_Detail, 2, run, false);
		download(DataProvider.DB_Detail, 3, multi, false);
		// the detail screen's name, comment, photo and shoe; the settings' profile and units
		long shoe = new StaticDataManager().new ShoesDataManager(0).create("Trail shoe");
		TrackManager runs = new TrackManager(TrackManagerActivityType.Run);
		runs.setName(run, "Morning run");
		DataItemSet.Comment comment = new DataItemSet().new Comment();
		comment.m_name = "Sam";
		comment.m_comment = "Fast one";
		// The comment is timed one hour after the run starts: seconds times 1000, plus 3600000 ms.
		comment.m_time = new Date(run * 1000L + 3600000L);
		DataItemSet.DICommentList comments = new DataItemSet().new DICommentList();
		comments.getValue().add(comment);
		runs.setComments(run, comments, true);
		// The photo file is written under the photo path before it is attached to the track.
		SyncSteps.writePhoto("image" + run + ".jpg");
		runs.setPhoto(run, "image" + run + ".jpg");
		runs.setVehicle(run, shoe);
		new TrackManager(TrackManagerActivityType.Multi).setName(multi, "Duathlon");
		Prefs.setValue("Kim", RuntimeEnvironment.getApplication(), "profile_name");
		PrefsData.setProfileByPrefs();
		// Each settings change takes three steps: store the preference, reload PrefsData from it,
		// then pass the change to PreferenceManagerEx.
		PreferenceManagerEx.profileModify();
		Prefs.setValue("Imperial", RuntimeEnvironment.getApplication(), "unit_unit");
		PrefsData.setUnitByPrefs();
		PreferenceManagerEx.unitsModify();

		// One upload carries every edit; freshPhone then clears the database, settings and files,
		// so each check below reads what came back from the server.
		assertEquals(EStatusType.Success, SyncSteps.upload().status);
		SyncSteps.freshPhone();

		assertEquals(EStatusType.Success, SyncSteps.equipment(2).status);
		// After the equipment download, the profile name and units read back as they were set
		// before the wipe.
		assertEquals("Kim", PrefsData.getProfile().name);
		assertEquals(PrefsData.UNIT_Imperial, PrefsData.getUnit().unit);
		AppHost.Result track = download(DataProvider.DB_Detail, 2, run, false);
		assertEquals(EStatusType.Success, track.status);
		assertEquals("Morning run", value(track, TrackRunDataItemType.Name));
		assertEquals("Fast one", ((List<DataItemSet.Comment>) value(track, TrackRunDataItemType.Comments)).get(0).m_comment);
		assertEquals("Trail shoe", ((DataItemSet.ShoeInfo) value(track, TrackRunDataItemType.Shoes)).m_name);
		// The photo file is back under the photo path after the detail download, although
		// freshPhone deleted it.
		assertTrue(new File(GlobalInfo.getPhotoPath() + "image" + run + ".jpg").isFile());
		assertEquals("Duathlon", value(download(DataProvider.DB_Detail, 3, multi, false), TrackMultiDataItemType.Name));
	}

	@Test
	public void dayFiguresOfAllSportsComeFromTheServer() throws Exception {
		assertEquals("ok", AppHost.uploadTrack(localTime(2024, 5, 12), Sport.RUNNING, 1800, 5000));
		assertEquals("ok", AppHost.uploadTrack(localTime(2024, 5, 13), Sport.CYCLING, 3600, 20000));

		// The first call, with forceReload true, answers ActRequestData instead of data.
		assertEquals(EStatusType.ActRequestData, DataProvideOperator.getTrendExData(new TrendExData(DPBaseType.DPBT_Day, DPActiveType.DPAT_Total), 2024, 5, 10, 5, true));
		// A one-element array lets the lambda replace the object it fills, so the loop can read
		// the last one.
		TrendExData[] days = new TrendExData[1];
		// The loop repeats the call without forcing, each time on a new TrendExData, until one
		// call answers Success.
		AppHost.idleUntil(() -> {
			days[0] = new TrendExData(DPBaseType.DPBT_Day, DPActiveType.DPAT_Total);
			return DataProvideOperator.getTrendExData(days[0], 2024, 5, 10, 5, false) == EStatusType.Success;
		});
		double distance = 0;
		for (TrendExData.TrendExDataElement day : days[0].m_dataList)
			distance += day.distance;
		// The 5 km run plus the 20 km ride, summed over the days returned.
		assertEquals(25.0, distance, 0.01);
	}

	@Test
	public void deviceTrackEditsReachTheServer() throws Exception {
		// Parallel arrays indexed by i: actType 2 with running, 1 with cycling, 3 with multisport,
		// each paired with its device track manager, upload item and name item.
		int[] actTypes = { 2, 1, 3 };
		Sport[] sports = { Sport.RUNNING, Sport.CYCLING, Sport.MULTISPORT };
		TrackManagerActivityType[] managers = { TrackManagerActivityType.DevRun, TrackManagerActivityType.DevBike, TrackManagerActivityType.DevMulti };
		StatisticDataItemType[] uploads = { StatisticDataItemType.DevTrackRun, StatisticDataItemType.DevTrackBike, StatisticDataItemType.DevTrackMulti };
		DataItemSet.IDataItemType[] names = { TrackRunDataItemType.Name, TrackBikeDataItemType.Name, TrackMultiDataItemType.Name };
		for (int i = 0; i < 3; i++) {
			// Day 12 + i gives each iteration its own track id.
			int id = localTime(2024, 5, 12 + i);
			assertEquals("ok", AppHost.uploadTrack(id, sports[i], 1800, 5000));
			// The FIT file that uploadTrack wrote becomes a device track row, which the name and
			// photo edits then change.
			SyncSteps.storeDeviceTrack(id, actTypes[i]);
			new TrackManager(managers[i]).setName(id, "Device track " + i);
			SyncSteps.writePhoto("image" + id + ".jpg");
			new TrackManager(managers[i]).setPhoto(id, "image" + id + ".jpg");

			assertEquals(EStatusType.Success, new StatisticDataShanghai().uploadStatisticDataDevTrack(uploads[i], id));
			// The local photo is deleted after the upload, so finding it again after the detail
			// download shows it came from the server.
			new File(GlobalInfo.getPhotoPath() + "image" + id + ".jpg").delete();
			assertEquals("Device track " + i, value(download(DataProvider.DB_Detail, actTypes[i], id, false), names[i]));
			assertTrue(new File(GlobalInfo.getPhotoPath() + "image" + id + ".jpg").isFile());
		}
	}
}
