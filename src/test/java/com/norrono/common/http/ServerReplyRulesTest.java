/*
 * Tests how DataProvider requests behave against the stub server that AppHost starts. A failing or
 * stopped server reaches the callback as NetworkError. A month or track downloaded once is
 * answered from the local database after the server stops. Uploads show in month statistics and
 * trends after the refresh the device page starts, or after a forced reload. Each test starts a
 * new host and stops it afterwards, so statics do not carry over between tests.
 */
package com.norrono.common.http;

import static com.norrono.common.http.SyncSteps.download;
import static com.norrono.common.http.SyncSteps.localTime;
import static com.norrono.common.http.SyncSteps.month;
import static com.norrono.common.http.SyncSteps.value;
import static org.junit.Assert.assertEquals;

import com.garmin.fit.Sport;
import com.norrono.common.common.GlobalInfo;
import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.dataprovider.StatisticDataRun.RunDataItemType;
import com.norrono.common.dataprovider.TrackDataRun.TrackRunDataItemType;
import com.norrono.common.dataprovider.TrendDataRun.TrendRunDataItemType;
import com.norrono.common.dataprovider.TrendDataTotal.TrendTotalDataItemType;
import com.norrono.shanghai.AppHost;
import com.norrono.shanghai.utility.DataProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The rules the server jobs rest on: errors, the local cache and the refreshes after uploads. */
@RunWith(RobolectricTestRunner.class)
public class ServerReplyRulesTest {
	@Before
	public void setUp() throws Exception {
		AppHost.start();
	}

	@After
	public void tearDown() {
		AppHost.stop();
	}

	@Test
	public void serverErrorsReachTheCallbackAsNetworkError() {
		// An authentication failure from a running server and a stopped server must both surface
		// as the same status.
		AppHost.server.setAuthFailure(true);
		assertEquals(EStatusType.NetworkError, download(DataProvider.DB_Main, 2, month(2024, 5), false).status);

		AppHost.server.stop();
		assertEquals(EStatusType.NetworkError, download(DataProvider.DB_Detail, 2, localTime(2024, 5, 12), false).status);
	}

	@Test
	public void secondRequestIsAnsweredFromTheDatabase() throws Exception {
		int id = localTime(2024, 5, 12);
		assertEquals("ok", AppHost.uploadTrack(id, Sport.RUNNING, 1800, 5000));
		// These two downloads run while the server is still up and fill the local database; the
		// answers after the server stops can only come from there.
		download(DataProvider.DB_Main, 2, month(2024, 5), false);
		download(DataProvider.DB_Detail, 2, id, false);

		AppHost.server.stop();
		AppHost.Result month = download(DataProvider.DB_Main, 2, month(2024, 5), false);
		assertEquals(EStatusType.Success, month.status);
		// One track in May gives a count of one, and 5000 uploaded metres read back as 5.0
		// distance.
		assertEquals(1, value(month, RunDataItemType.TimesCount));
		AppHost.Result track = download(DataProvider.DB_Detail, 2, id, false);
		assertEquals(EStatusType.Success, track.status);
		assertEquals(5.0, (Double) value(track, TrackRunDataItemType.Distance), 0.01);
	}

	@Test
	public void refreshAfterAFitUploadShowsTheTrackInItsMonth() throws Exception {
		// Both figures are read before the upload, so the reads at the end check that the refresh
		// replaced these zero values.
		assertEquals(0, value(download(DataProvider.DB_Main, 2, month(2024, 5), false), RunDataItemType.TimesCount));
		assertEquals(0.0, (Double) value(download(DataProvider.TREND, 2, month(2024, 5), false), TrendRunDataItemType.Distance), 0.01);
		int id = localTime(2024, 5, 12);
		assertEquals("ok", AppHost.uploadTrack(id, Sport.RUNNING, 1800, 5000));

		// as the device page does once its uploads are done (PrefsDeviceConnect.isNeedToUpdate)
		AppHost.Result refreshed = new AppHost.Result();
		// Called with the uploaded track's id, it answers ActRequestData rather than a finished
		// status; the test then waits on the callback set next before reading again.
		assertEquals(EStatusType.ActRequestData, GlobalInfo.updateStatisticDataByUploadTracks(new ArrayList<>(List.of(id))));
		DataProvider.setDataCallback(refreshed);
		refreshed.await();

		assertEquals(1, value(download(DataProvider.DB_Main, 2, month(2024, 5), false), RunDataItemType.TimesCount));
		assertEquals(5.0, (Double) value(download(DataProvider.TREND, 2, month(2024, 5), false), TrendRunDataItemType.Distance), 0.01);
	}

	@Test
	public void forcedTrendReloadShowsNewTracks() throws Exception {
		assertEquals("ok", AppHost.uploadTrack(localTime(2024, 5, 12), Sport.RUNNING, 1800, 5000));
		// This first trend read covers only the 5 km run and comes before the two later uploads.
		assertEquals(5.0, (Double) value(download(DataProvider.TREND, 3, month(2024, 5), false), TrendTotalDataItemType.Distance), 0.01);
		assertEquals("ok", AppHost.uploadTrack(localTime(2024, 5, 20), Sport.RUNNING, 2400, 7000));
		assertEquals("ok", AppHost.uploadTrack(localTime(2024, 5, 21), Sport.CYCLING, 3600, 20000));

		// the Trend tab after pull-to-refresh
		AppHost.Result total = download(DataProvider.TREND, 3, month(2024, 5), true);
		// With forceReload true the total trend includes all three uploads: 5 + 7 + 20 km gives
		// 32.0 across running and cycling.
		assertEquals(32.0, (Double) value(total, TrendTotalDataItemType.Distance), 0.01);
	}
}
