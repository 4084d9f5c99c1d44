package com.norrono.common.http;

import static org.junit.Assert.assertEquals;

import com.garmin.fit.Sport;
import com.norrono.common.dataprovider.DataItemSet;
import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.dataprovider.StatisticDataRun;
import com.norrono.common.dataprovider.StatisticDataRun.RunDataItemType;
import com.norrono.common.dataprovider.TimeObj;
import com.norrono.shanghai.AppHost;
import com.norrono.shanghai.utility.DataProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ServerSyncTest {
	@Before
	public void setUp() throws Exception {
		AppHost.start();
	}

	@After
	public void tearDown() {
		AppHost.stop();
	}

	@Test
	public void monthStatisticsShowAnUploadedTrack() throws Exception {
		Calendar start = Calendar.getInstance(TimeZone.getDefault());
		start.set(2024, Calendar.MAY, 12, 8, 0, 0);
		int startSeconds = (int) (start.getTimeInMillis() / 1000);
		assertEquals("ok", AppHost.uploadTrack(startSeconds, Sport.RUNNING, 1800, 5000));

		AppHost.Result result = new AppHost.Result();
		DataProvider.Download(DataProvider.DB_Main, 2, new TimeObj(TimeObj.TimeTag.Month, 2024, 5, 0, 0), result, false);
		result.await();
		assertEquals(EStatusType.Success, result.status);
		StatisticDataRun data = (StatisticDataRun) result.data;
		assertEquals(1, ((DataItemSet.DITimesCount) data.getDataItem(RunDataItemType.TimesCount)).getValue().intValue());
		assertEquals(5.0, ((DataItemSet.DIDistance) data.getDataItem(RunDataItemType.Distance)).getValue(), 0.01);
	}
}
