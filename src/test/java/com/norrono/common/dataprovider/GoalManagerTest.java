/*
 * Adds run and bike goals through GoalManager and reads them back with
 * DataProvideOperator.getGoal, the read the dashboard uses, checking that name and target come
 * back unchanged. The last getGoal argument decides what a cache miss does: with true an unknown
 * goal returns CommServiceError, and with false it returns EmptyData.
 */
package com.norrono.common.dataprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norrono.common.cache.SHCache;
import com.norrono.common.dataprovider.DataProvideOperator.DPActiveType;
import com.norrono.common.dataprovider.GoalDataRun.GoalRunDataItemType;
import com.norrono.common.dbhelper.DBModifyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class GoalManagerTest {

	/**
	 * Builds a distance goal over a 30-day span; GoalInfo is an inner class, so a DataItemSet
	 * instance is made to create it.
	 */
	private static DataItemSet.GoalInfo goal(String name, double target) {
		DataItemSet.GoalInfo info = new DataItemSet().new GoalInfo();
		info.m_name = name;
		info.m_goalType = DataItemSet.GOAL_TYPE_DISTANCE;
		info.m_targetValue = target;
		info.m_startDate = new Date(1700000000000L);
		// 30L keeps the product long: 30 * 86400000 is 2592000000, past the int maximum of
		// 2147483647.
		info.m_endDate = new Date(1700000000000L + 30L * 86400000L);
		info.m_duration = 1;
		return info;
	}

	@Test
	public void goalSetIsReadBackAsTheDashboardReadsIt() {
		long id = new GoalManager(GoalManager.GoalManagerActivityType.Run).addNewGoal(goal("Ten k", 10));
		assertTrue(id > 0);

		GoalDataRun data = new GoalDataRun();
		assertEquals(EStatusType.Success, DataProvideOperator.getGoal(DPActiveType.DPAT_Run, id, data, true));
		DataItemSet.GoalInfo read = (DataItemSet.GoalInfo) data.getDataItem(GoalRunDataItemType.GoalInfo);
		assertEquals("Ten k", read.m_name);
		assertEquals(10.0, read.m_targetValue, 1e-9);
		// Adding the goal also records modified data in the database, which this checks.
		assertTrue(DBModifyManager.isModifiedDataExist());
	}

	@Test
	public void unknownGoalIsNotCachedAndNeedsTheServer() {
		GoalDataRun data = new GoalDataRun();
		// Without the service bound, an uncached goal can't be asked for.
		assertEquals(EStatusType.CommServiceError, DataProvideOperator.getGoal(DPActiveType.DPAT_Run, 99, data, true));
		assertEquals(EStatusType.EmptyData, DataProvideOperator.getGoal(DPActiveType.DPAT_Run, 99, data, false));
	}

	@Test
	public void bikeGoalKeepsAFractionalTarget() {
		long id = new GoalManager(GoalManager.GoalManagerActivityType.Bike).addNewGoal(goal("Ride", 12.5));
		GoalDataBike data = new GoalDataBike();
		assertEquals(EStatusType.Success, DataProvideOperator.getGoal(DPActiveType.DPAT_Bike, id, data, true));
		DataItemSet.GoalInfo read = (DataItemSet.GoalInfo) data.getDataItem(GoalDataBike.GoalBikeDataItemType.GoalInfo);
		// Checked to within 1e-9, so a target rounded to a whole number would fail.
		assertEquals(12.5, read.m_targetValue, 1e-9);
	}
}
