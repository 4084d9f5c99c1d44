/*
 * Shows monthly activity statistics for one of three activity types, chosen from a looping image
 * gallery, and keeps a goal image and date range for bike and run. A gallery selection starts
 * mTimer; its callback saves the position and calls onDataRefresh, which shows a progress box and
 * requests the month's data with mDataCB as callback. mDataCB fills mItem for the current type,
 * rebuilds mList for the list view and, for bike or run, downloads the last unfinished goal
 * through mGoalCB, which redraws the gallery images. Pull-to-refresh, forceUpdate and onResume
 * start a 1105 download whose callback reloads the month. mMsg is shared by every step, so each
 * one dismisses the current box before replacing it.
 */
package com.norrono.shanghai.dashboard;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrono.common.dataprovider.DataItemSet;
import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.dataprovider.GoalDataBike;
import com.norrono.common.dataprovider.GoalDataRun;
import com.norrono.common.dataprovider.GoalManager;
import com.norrono.common.dataprovider.StatisticDataBike;
import com.norrono.common.dataprovider.StatisticDataMulti;
import com.norrono.common.dataprovider.StatisticDataRun;
import com.norrono.common.dataprovider.TimeObj;
import com.norrono.common.test.DBTest;
import com.norrono.shanghai.R;
import com.norrono.shanghai.common.BottomMenu;
import com.norrono.shanghai.common.NorronoCalendar;
import com.norrono.shanghai.common.NorronoListView;
import com.norrono.shanghai.common.GalleryAdapter;
import com.norrono.shanghai.common.GalleryImageBuilder;
import com.norrono.shanghai.common.GalleryView;
import com.norrono.shanghai.common.PullToReflash;
import com.norrono.shanghai.utility.ActivityParcel;
import com.norrono.shanghai.utility.DataProvider;
import com.norrono.shanghai.utility.EUnitType;
import com.norrono.shanghai.utility.Helper;
import com.norrono.shanghai.utility.IDataCallback;
import com.norrono.shanghai.utility.IMsgBoxCallback;
import com.norrono.shanghai.utility.ITimerCallback;
import com.norrono.shanghai.utility.MessageBox;
import com.norrono.shanghai.utility.ProjectInfo;
import com.norrono.shanghai.utility.UiTimer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * Receives its own clicks for the month arrows and the clickable statistic rows, and listens to
 * shared-preference changes so that a unit change forces the next reload.
 */
public class DashBoard extends Fragment implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
	
	private static final String 	MY_MESSAGE = "com.norrono.shanghai.message";
	public static final String 		ARG_TAB_NUMBER = "tab_number";
	public static final String 	    MONTH_STRING = "yyyy-MMMM";
	/**
	 * Milliseconds between the start of the reminder animation and the start of its fade-out, used
	 * as the fade-out's start offset in onCreateView.
	 */
	private static final int	    REMINDER_TIMEOUT = 5000;
	
	/**
	 * Request code for the goal screens started from the gallery click; onActivityResult only acts
	 * on results that carry this code.
	 */
	public static final int			DASHBOARD_GOAL = 20001;

	/**
	 * Key for the saved gallery position (not the activity type), restored in initRes and written
	 * by the timer callback.
	 */
	public static final String PREF_ACT_TYPE = "pref_activity_type";
	/**
	 * Keys for whether the run and bike gallery images were last drawn in goal mode; written by
	 * onChangeActivityMode and read back in initRes.
	 */
	public static final String PREF_IS_GOAL_RUN = "pref_act_goal_run";
	public static final String PREF_IS_GOAL_BIKE = "pref_act_goal_bike";
	
	PullToReflash refreshableView = null;
	
	private UiTimer 		mTimer = null;
	private GalleryView 	gallery = null;
	private TextView 		tvTitle;
	private GalleryAdapter 	adapter = null;
	private SharedPreferences mPreferences;
	
	/**
	 * Raw gallery position; getActType reduces it modulo 3, so positions 1 and 4 both mean type 2.
	 */
	private int				mCurrentAct = 0; 
	/**
	 * Type whose data was last requested; the timer compares it with the new type to skip a reload
	 * when the selection lands on the same type.
	 */
	private int				mOldActType = 0; 
	private int				mNewActType = 0;
	private boolean			mIsGoalRun = false; 
	private boolean			mIsGoalBike = false;
	private int				goalRateRun = 0;
	private int				goalRateBike = 0;
	
	NorronoListView 		 	mBLV = null;
	/**
	 * Rows for the list view, each with keys id, icon, name, data, unit and next; the list view is
	 * built on this same instance, so it is cleared and refilled, never replaced.
	 */
	ArrayList<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();	
	
	private NorronoCalendar 	mCalendar = null;
	
	/**
	 * Set by the statistic handlers and read by onClick to build the parcels handed to the list
	 * screens.
	 */
	public DataItemSet.DITimesList	mTimeList = null;
	public DataItemSet.DIGoalsList	mGoalList = null;
	
	MessageBox 				mMsg = null;
	/**
	 * Starts true so the first timer event loads data even though the type has not changed; set
	 * again after a unit change, goal expiry or goal result.
	 */
	private boolean			mForceUpdate = true;
	/**
	 * ID of the last entry in the unfinished goal list, or 0 when there is none; sent to the goal
	 * download and to the goal screen.
	 */
	private long			mUnFinishGoalID = 0;
	
	private IDataCallback
		mDataCB = null,
		mGoalCB = null,
		mUploadCB = null;
	
	/**
	 * Passed once as the last argument of the next month download after an upload finishes, then
	 * reset by onDataRefresh.
	 */
	private boolean			mForReloadTrack = false;
	/**
	 * Set by forceUpdate and consumed once by onResume, which then starts the 1105 download.
	 */
	private boolean			mForceUpload = false;
	/**
	 * Statistic rows for the current type, rebuilt by getRunData, getBikeData or getMultisportData
	 * and turned into mList by onUpdateStatisticItem.
	 */
	ArrayList<ActInfo> 		mItem = new ArrayList<ActInfo>();  
	
	public DashBoard() {
		// Empty constructor required for fragment subclasses
		mTimer = new UiTimer(new ITimerCallback() {
			@Override
			public void CallbackEvent(int state, String msg) {

				// Saving the position here lets initRes restore the same gallery slot when the
				// view is created again.
				mPreferences.edit().putInt(PREF_ACT_TYPE, mCurrentAct).commit();
				Helper.log("Gallery", "item select->"+(mCurrentAct%3));
				
				mNewActType = getActType();
				// Moving from position 1 to position 4 keeps type 2, so nothing is reloaded unless
				// mForceUpdate is set; the flag is cleared before loading so one forced update
				// causes one reload.
				if ( (mNewActType != mOldActType) || mForceUpdate ) {
					mForceUpdate = false;
					mOldActType = mNewActType; 

					onDataRefresh();
				}
			}
		});
		
		// Handles the month statistics download started by onDataRefresh and, for bike and run,
		// chains the unfinished-goal download.
		mDataCB = new IDataCallback(){
			@Override
			public void CallbackEvent(EStatusType status, Object data) {
				if( status == EStatusType.Success ){
					
					// Cleared before the goal lookup so a month without unfinished goals doesn't
					// keep an earlier ID.
					mUnFinishGoalID = 0;
					int type = getActType();
					// The payload class must match the current type; if the selection changed
					// while the request was running, no branch matches and mItem keeps its
					// previous rows.
					if( (type == 2) && (data instanceof StatisticDataRun) ){
						getRunData(data);
					}else if( (type == 1) && (data instanceof StatisticDataBike) ){
						getBikeData(data);
					}else if( (type == 3) && (data instanceof StatisticDataMulti) ){
						getMultisportData(data);
					}
					
					// mList must be rebuilt before the list view is asked to redraw, since the
					// view reads mList.
					onUpdateStatisticItem();
					mBLV.onUpdateView();
					
					// Multisport (type 3) has no goals, so the progress box is closed here and the
					// goal lookup skipped.
					if( (type != 2) && (type != 1) ){
						mMsg.dismiss();
						return ;
					}
					
					List<Long> dataList = getUnfinishGoal(type); 
					
					Helper.log("DashBoard", "unfinish goal count->"+dataList.size());
				   	if( dataList.size() > 0 ){
				   		// The loop leaves the last ID in mUnFinishGoalID; for a list of 7 and 9,
				   		// goal 9 is downloaded.
				   		for( Long aData : dataList ){
							System.out.println("unfinished goal ID: "+aData);
							mUnFinishGoalID = aData;
						}
				   		
				   		// The progress box stays open on this path; mGoalCB dismisses it when the
				   		// goal arrives or fails.
				   		DataProvider.Download(1102, getActType(), mGoalCB, mUnFinishGoalID, false);
				   	}else{
				   		// Without an unfinished goal the date range header has nothing to show, so
				   		// it is hidden.
				   		TextView tv = (TextView)getActivity().findViewById(R.id.goal_title);
				   		tv.setVisibility(View.GONE);
				   		mMsg.dismiss();
				   	}
				}else if( status == EStatusType.EmptyData ){
					mMsg.dismiss();
				}else if( (status == EStatusType.NetworkError) || (status == EStatusType.JsonDataError) ){
					mMsg.dismiss();
					mMsg = new MessageBox(getActivity(), 2, "", (String)getText(R.string.Msg_ConnectionError));
					mMsg.show();
				}
			}
		};
		
		// Handles the single-goal download chained by mDataCB and always closes the progress box,
		// with an error box added on network or JSON errors.
		mGoalCB = new IDataCallback(){
			@Override
			public void CallbackEvent(EStatusType status, Object data) {
				if( status == EStatusType.Success ){
					if( (getActType() == 1) && (data instanceof GoalDataBike) ){
						getBikeUnFinishGoal(data); 
					}else if( (getActType() == 2) && (data instanceof GoalDataRun) ){
						getRunUnFinishGoal(data);
					}
					mMsg.dismiss();
				}else if( status == EStatusType.EmptyData ){
					mMsg.dismiss();
				}else if( (status == EStatusType.NetworkError) || (status == EStatusType.JsonDataError) ){
					mMsg.dismiss();
					mMsg = new MessageBox(getActivity(), 2, "", (String)getText(R.string.Msg_ConnectionError));
					mMsg.show();
				}
			}
		};
		
		// After an upload ends with data or with none, it stops the pull animation and reloads the
		// month with mForReloadTrack set; on error it stops the animation and shows the connection
		// error.
		mUploadCB = new IDataCallback(){
			@Override
			public void CallbackEvent(EStatusType status, Object data) {
				if( (status == EStatusType.Success) || (status == EStatusType.EmptyData) ){
					refreshableView.finishRefreshing();
					mForReloadTrack = true;
					onDataRefresh();
				}else if( (status == EStatusType.NetworkError) || (status == EStatusType.JsonDataError) ){
					refreshableView.finishRefreshing();
					mMsg.dismiss();
					mMsg = new MessageBox(getActivity(), 2, "", (String)getText(R.string.Msg_ConnectionError));
					mMsg.show();
				}
			}
		};
	}
	
	/**
	 * An m_flag of 0 marks an unfinished goal; if its end date has passed it is closed through
	 * onGoalExpire, otherwise its rate, target and date range are shown. In every case the gallery
	 * is redrawn, with target 0 and goal mode off unless the goal is still running.
	 */
	private void getRunUnFinishGoal(Object o) {
		GoalDataRun data = (GoalDataRun)o;
		
		DataItemSet.GoalInfo goal = (DataItemSet.GoalInfo) data.getDataItem(GoalDataRun.GoalRunDataItemType.GoalInfo);
		TextView tv = (TextView)getActivity().findViewById(R.id.goal_title);
		
		mIsGoalRun = false;
		int tgtType = 0;
		Double tgtValue = 0.0;
		if( goal.m_flag == 0 ){
			boolean isExpire = isGoalExpire(goal.m_endDate);
			if( isExpire ){
				onGoalExpire(goal, GoalManager.GoalManagerActivityType.Run);
			}else{
				// The cast truncates the achieve rate, so 67.8 becomes 67; goalRateRun keeps its
				// value for later calls from getRunData.
				goalRateRun = (int) goal.m_achieveRate;
				tgtType     = goal.m_goalType;
				tgtValue    = goal.m_targetValue;
				mIsGoalRun = true;
				
				SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd");		
				tv.setText(dateFormat.format(goal.m_startDate)+ " - "+ dateFormat.format(goal.m_endDate) );
				tv.setVisibility(View.VISIBLE);
			}
		}
		
		// intValue truncates the target, so 5.9 is sent as 5.
		onChangeActivityMode(2, tgtType, tgtValue.intValue(), goalRateRun, mIsGoalRun);
	}

	/**
	 * Rebuilds mItem for run data in the order the rows appear and counts goals with m_flag 1, the
	 * value onGoalExpire sets and the goal list in onClick filters on.
	 */
	private void getRunData(Object o) {
		StatisticDataRun sdr = (StatisticDataRun) o;
		Double unitData = 0.0;
		
		mTimeList = (DataItemSet.DITimesList)sdr.getDataItem(StatisticDataRun.RunDataItemType.TimesList);
		int count = 0;
		mGoalList = (DataItemSet.DIGoalsList)sdr.getDataItem(StatisticDataRun.RunDataItemType.GoalsList);
		for( DataItemSet.GoalInfo gi : (List<DataItemSet.GoalInfo>) (List) mGoalList.getValue() ){
			if( gi.m_flag == 1 )
				count ++;
		}
		Helper.log("getRunData", "goal count->"+count);
		
		mItem.clear();
		// next is 1 only when there is something to open, so an empty goal count gives a row with
		// next 0.
		mItem.add(new ActInfo(206, R.id.db_run_goal,     (count>0)?1:0,		  count));
		mItem.add(new ActInfo(204, R.id.db_run_calorie, 0,	  ((DataItemSet.DICalorieBurn)sdr.getDataItem(StatisticDataRun.RunDataItemType.CalorieBurn)).getValue().longValue() ));
		mItem.add(new ActInfo(207, R.id.db_run_avg_hr, 0,	      ((DataItemSet.DIAverageHR)sdr.getDataItem(StatisticDataRun.RunDataItemType.AverageHR)).getValue().intValue() ));
		
		unitData       = (double) ((DataItemSet.DIStrideLengh)sdr.getDataItem(StatisticDataRun.RunDataItemType.AverageStrideLength)).getValue().floatValue();
		// Stride length is converted as a height value, unlike the distance rows.
		unitData       = Helper.unitConvert(unitData.doubleValue(), EUnitType.Height, 0);
		// This row gets view ID 0, so it matches none of the branches in onClick.
		mItem.add(new ActInfo(210, 0,		  0,	unitData));
			
		mItem.add(new ActInfo(209, R.id.db_run_stride_rate,     0,	  ((DataItemSet.DIStrideRate)sdr.getDataItem(StatisticDataRun.RunDataItemType.AverageStrideRate)).getValue().intValue() ));
		
		unitData       = (double) ((DataItemSet.DIAveragePace)sdr.getDataItem(StatisticDataRun.RunDataItemType.AveragePace)).getValue().floatValue();
		unitData       = Helper.unitConvert(unitData.doubleValue(), EUnitType.Pace, 0);
		mItem.add(new ActInfo(208, R.id.db_run_avg_pace,     0,	 unitData ));
		
		unitData       = ((DataItemSet.DIDistance)sdr.getDataItem(StatisticDataRun.RunDataItemType.Distance)).getValue();
		unitData       = Helper.unitConvert(unitData.doubleValue(), EUnitType.Distance, 0);
		mItem.add(new ActInfo(202, R.id.db_run_distance,     0,	 unitData ));
		
		
		unitData       = (double) ((DataItemSet.DITimeCost)sdr.getDataItem(StatisticDataRun.RunDataItemType.TimeCost)).getValue().longValue();
		// Time cost goes in as a raw number with no unit conversion.
		mItem.add(new ActInfo(203, R.id.db_run_runtime,     0,	   unitData));
		
		
		count       = ((DataItemSet.DITimesCount)sdr.getDataItem(StatisticDataRun.RunDataItemType.TimesCount)).getValue().intValue();
		mItem.add(new ActInfo(201, R.id.db_run_times,     (count>0)?1:0,	  count ));
		
		unitData       = ((DataItemSet.DIDistance)sdr.getDataItem(StatisticDataRun.RunDataItemType.Distance)).getValue();
		
		// Redraws the run images with target 0 but keeps the current rate and goal flag, so goal
		// mode restored from preferences stays until the goal download decides otherwise.
		onChangeActivityMode(2, 0, 0, goalRateRun, mIsGoalRun);

		return ;
	}

	/**
	 * Bike counterpart of getRunUnFinishGoal: same expiry check and header, but it updates
	 * goalRateBike, mIsGoalBike and the bike gallery images.
	 */
	private void getBikeUnFinishGoal(Object o) {
		GoalDataBike data = (GoalDataBike)o;
		
		DataItemSet.GoalInfo goal = (DataItemSet.GoalInfo) data.getDataItem(GoalDataBike.GoalBikeDataItemType.GoalInfo);
		TextView tv = (TextView)getActivity().findViewById(R.id.goal_title);
		
		mIsGoalBike = false;
		int tgtType = 0;
		Double tgtValue = 0.0;
		if( goal.m_flag == 0 ){
			boolean isExpire = isGoalExpire(goal.m_endDate);
			if( isExpire ){
				onGoalExpire(goal, GoalManager.GoalManagerActivityType.Bike);
			}else{
				goalRateBike = (int) goal.m_achieveRate;
				tgtType     = goal.m_goalType;
				tgtValue    = goal.m_targetValue;
				mIsGoalBike = true;
				
				SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd");		
				tv.setText(dateFormat.format(goal.m_startDate)+ " - "+ dateFormat.format(goal.m_endDate) );
				tv.setVisibility(View.VISIBLE);
			}
		}
		onChangeActivityMode(1, tgtType, tgtValue.intValue(), goalRateBike, mIsGoalBike);
	}

	/**
	 * Rebuilds mItem for bike data; allCnt counts every goal and is only logged, while count keeps
	 * only goals with m_flag 1.
	 */
	private void getBikeData(Object o) {
		StatisticDataBike sdb = (StatisticDataBike) o;
		Double unitData = 0.0;
		mTimeList = (DataItemSet.DITimesList)sdb.getDataItem(StatisticDataBike.BikeDataItemType.TimesList);
		
		int count = 0;
		int allCnt = 0;
		mGoalList = (DataItemSet.DIGoalsList)sdb.getDataItem(StatisticDataBike.BikeDataItemType.GoalsList);
		for( DataItemSet.GoalInfo gi : (List<DataItemSet.GoalInfo>) (List) mGoalList.getValue() ){
			allCnt++;
			if( gi.m_flag == 1 )
				count ++;
		}
		Helper.log("getBikeData", "goal count->"+count+" all->"+allCnt);
		
		mItem.clear();
		mItem.add(new ActInfo(206, R.id.db_run_goal,     (count>0)?1:0,	  count));
		
		unitData       = (double) ((DataItemSet.DIAltitudeGain)sdb.getDataItem(StatisticDataBike.BikeDataItemType.AltitudeGain)).getValue().floatValue();
		// Altitude gain is converted as a short distance before being stored in its row.
		unitData       = Helper.unitConvert(unitData.doubleValue(), EUnitType.ShortDistance, 0);
		
		// Average power is stored without unit conversion.
		mItem.add(new ActInfo(108, R.id.db_run_avg_power,     		  0,	  ((DataItemSet.DIAveragePower)sdb.getDataItem(StatisticDataBike.BikeDataItemType.AveragePower)).getValue().floatValue() ));
		mItem.add(new ActInfo(109, R.id.db_run_alt_gain,     0,	 unitData));
		
		mItem.add(new ActInfo(204, R.id.db_run_calorie, 0,	  ((DataItemSet.DICalorieBurn)sdb.getDataItem(StatisticDataBike.BikeDataItemType.CalorieBurn)).getValue().longValue() ));
		mItem.add(new ActInfo(107, R.id.db_run_avg_hr, 0,	      ((DataItemSet.DIAverageHR)sdb.getDataItem(StatisticDataBike.BikeDataItemType.AverageHR)).getValue().intValue() ));
		mItem.add(new ActInfo(111, R.id.db_ride_avg_cadence, 0,	      ((DataItemSet.DIAverageCadence)sdb.getDataItem(StatisticDataBike.BikeDataItemType.AverageCadence)).getValue().intValue() ));
			
		
		unitData       = (double) ((DataItemSet.DIAverageSpeed)sdb.getDataItem(StatisticDataBike.BikeDataItemType.AverageSpeed)).getValue().floatValue();
		unitData       = Helper.unitConvert(unitData.doubleValue(), EUnitType.Speed, 0);
		
		mItem.add(new ActInfo(106, R.id.db_run_avg_speed,     0,	 unitData ));
		
		
		unitData       = ((DataItemSet.DIDistance)sdb.getDataItem(StatisticDataBike.BikeDataItemType.Distance)).getValue();
		unitData       = Helper.unitConvert(unitData.doubleValue(), EUnitType.Distance, 0);
		mItem.add(new ActInfo(202, R.id.db_run_distance,     0,	 unitData ));
		
		
		unitData       = (double) ((DataItemSet.DITimeCost)sdb.getDataItem(StatisticDataBike.BikeDataItemType.TimeCost)).getValue().longValue();
		mItem.add(new ActInfo(103, R.id.db_run_runtime,     0,	   unitData));
		
		
		count       = ((DataItemSet.DITimesCount)sdb.getDataItem(StatisticDataBike.BikeDataItemType.TimesCount)).getValue().intValue();
		mItem.add(new ActInfo(101, R.id.db_run_times,     (count>0)?1:0,	  count ));
		
		unitData       = ((DataItemSet.DIDistance)sdb.getDataItem(StatisticDataBike.BikeDataItemType.Distance)).getValue();
		
		
		// Like the run path, this keeps the bike goal rate and flag and only resets the target
		// shown to 0.
		onChangeActivityMode(1, 0, 0, goalRateBike, mIsGoalBike);

		return ;
	}
	
	/**
	 * Multisport shows no goal row and leaves the gallery images unchanged; it only hides the goal
	 * header.
	 */
	private void getMultisportData(Object o) {
		StatisticDataMulti sdm = (StatisticDataMulti) o;
		Double unitData = 0.0;
		mTimeList = (DataItemSet.DITimesList)sdm.getDataItem(StatisticDataMulti.MultiDataItemType.TimesList);
		mItem.clear();
		mItem.add(new ActInfo(204, R.id.db_run_calorie, 0,	  ((DataItemSet.DICalorieBurn)sdm.getDataItem(StatisticDataMulti.MultiDataItemType.CalorieBurn)).getValue().longValue() ));
		unitData       = ((DataItemSet.DIDistance)sdm.getDataItem(StatisticDataMulti.MultiDataItemType.Distance)).getValue();
		unitData       = Helper.unitConvert(unitData.doubleValue(), EUnitType.Distance, 0);
		mItem.add(new ActInfo(202, R.id.db_run_distance,     0,	 unitData ));
		mItem.add(new ActInfo(402, R.id.db_run_runtime,     0,	   ((DataItemSet.DITimeCost)sdm.getDataItem(StatisticDataMulti.MultiDataItemType.TimeCost)).getValue().longValue()));
		
		int count       = ((DataItemSet.DITimesCount)sdm.getDataItem(StatisticDataMulti.MultiDataItemType.TimesCount)).getValue().intValue();
		mItem.add(new ActInfo(401, R.id.db_run_times,     (count>0)?1:0,	  count ));
		
		TextView tv = (TextView)getActivity().findViewById(R.id.goal_title);
   		tv.setVisibility(View.GONE);
		
		return ;
	}

	/**
	 * Maps the raw position to a type from 1 to 3; position 4 gives 4 % 3 + 1 = 2, and the default
	 * 1073741823 gives 0 + 1 = 1.
	 */
	private int getActType(){
		return (mCurrentAct%3)+1;
	}
	
	/**
	 * Builds today's midnight from a "year/month/day 0:0:0" string and reports expiry only when
	 * that is strictly after endDay, so a goal ending at today's midnight still counts as running
	 * today.
	 */
	private boolean isGoalExpire(Date endDay){
		boolean res = true;
		Calendar c = Calendar.getInstance();
		
		Date today = Helper.parseStringToDate(c.get(Calendar.YEAR)+"/"+
			    (c.get(Calendar.MONTH)+1)+"/"+c.get(Calendar.DAY_OF_MONTH)+" 0:0:0");
		if( today.after(endDay) ){
			Helper.log("isGoalExpire", "expire");
		}else{
			Helper.log("isGoalExpire", "not yet expire");
			res = false;
		}
		return res;
	}
	
	/**
	 * Writes m_flag 1 back through GoalManager, then forces a reload 1 ms later so the goal counts
	 * are fetched again, and tells the user the goal date has passed.
	 */
	private void onGoalExpire(DataItemSet.GoalInfo goal, GoalManager.GoalManagerActivityType actType){
		// set goal to expire
		goal.m_flag = 1;
		GoalManager goalManager = new GoalManager(actType);
		goalManager.updateGoal(goal);
		
		mForceUpdate = true;
		mTimer.Start(1L);
		
		new MessageBox(getActivity(), 2, (String) getActivity().getTitle(), (String) getActivity().getText(R.string.Msg_GoalDateExpire)).show();
	}
	
	private void onSendBroadcast(){
	   	// The receiver is registered before sending so it gets this broadcast; it only logs
	   	// matching actions.
	   	getActivity().registerReceiver(mBroadcast, new IntentFilter(MY_MESSAGE));
    	Intent intent1 = new Intent();
    	intent1.setAction(MY_MESSAGE); 
    	getActivity().sendBroadcast(intent1);
	}
	
	/**
	 * initRes must run after the list is set up, because it calls initDate, which starts the first
	 * month download and uses mPreferences, mCalendar and tvTitle that initRes assigns.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The last two arguments ensure LayoutParams are inflated
		// properly.
		View rootView = inflater.inflate(R.layout.dashboard, container, false);
		// Paired with the unregister call in onDestroy.
		PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
		
		// Fills mList from any mItem left from an earlier view of this fragment before the list
		// view is built on it.
		onUpdateStatisticItem();
		
		mBLV = (NorronoListView)rootView.findViewById(R.id.norrono_list);
		mBLV.Construct(mList, R.layout.dashboard_info_item, this);
		
		
		getActivity().setTitle(R.string.DashBoard);
		initRes(rootView);
		new BottomMenu(rootView);
		// set select tab color
		RelativeLayout rl = (RelativeLayout) rootView.findViewById (R.id.DashBoard_BG);
		rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.def_bg_green_gradient));
		Button b = (Button)rootView.findViewById(R.id.DashBoard);
		b.setBackgroundResource(R.drawable.dashboard_h);
		
		Toast.makeText(getActivity(), this.getString(R.string.DashBoard), Toast.LENGTH_SHORT).show();
		
		// Show reminder
		Animation 	fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.reminder_in);
		Animation 	fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.reminder_out);
		// The set plays the fade-in at once and the fade-out after REMINDER_TIMEOUT, and fillAfter
		// keeps the final faded state once it ends.
		AnimationSet anim = new AnimationSet(false);
		anim.addAnimation(fadeIn);
		fadeOut.setStartOffset(REMINDER_TIMEOUT);
		anim.addAnimation(fadeOut);
		anim.setFillAfter(true);
		rootView.findViewById(R.id.reminder_container).startAnimation(anim);
		
		return rootView;
	}
	
	@Override
	public void onSharedPreferenceChanged(	SharedPreferences	sharedPreferences,
											String				key				){
		// Only the unit setting marks the data stale; the reload itself waits for onResume or the
		// next timer event.
		if (key.equals("unit_unit")) {
			mForceUpdate = true;
		}
	}
	
	/**
	 * Makes the next onResume run the 1105 download, whose callback then reloads the month.
	 */
	public void forceUpdate(){
		mForceUpload = true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// A pending forced update reloads 500 ms after resuming, through the same timer callback
		// as a gallery selection.
		if (mForceUpdate)
			mTimer.Start(500);
		if (mForceUpload) {
			mForceUpload = false;
			DataProvider.Download(1105, getActType(), mUploadCB);
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Helper.log("Dashboard", "onDestroy");
		PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
	}
	
	/**
	 * Rebuilds mList from mItem, looking up the icon and the name and unit resource IDs from each
	 * row's type; data is written with String.valueOf, so a count of 12 shows as "12.0".
	 */
	private void onUpdateStatisticItem(){
		mList.clear();
		for( ActInfo obj : mItem ){
			int id = obj.id;
			int type = obj.type;
			double data = obj.data;
			int next = obj.next;
			
			HashMap<String, Object> data2 = ProjectInfo.getActivtiyItemInfo(type, true);
			HashMap<String, Object> item = new HashMap<String, Object>();
	        item.put("id", id);
	        item.put("icon", (Object)data2.get("icon"));
	        item.put("name", getString((Integer)data2.get("name")) );
	        item.put("data", String.valueOf(data) );
	        item.put("unit", getString( (Integer)(data2.get("unit")) ));
	        item.put("next", next);
	        
	        mList.add(item);
		}
	}
	
	/**
	 * Creates the month calendar and loads data for its current month.
	 */
	private void initDate() {
		mCalendar = new NorronoCalendar();
		updateCalendar(mCalendar.getCurrentMonth());
	}
	
	@SuppressWarnings("deprecation")
	private void initRes(View v) {
		SpannableStringBuilder spUnit = new SpannableStringBuilder();
	
		mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
	    // The saved position must be read before the gallery selection is set below.
	    mCurrentAct = mPreferences.getInt(PREF_ACT_TYPE, 1073741823 );
		
		tvTitle = (TextView) v.findViewById(R.id.calendar_text);
		gallery = (GalleryView) v.findViewById(R.id.mygallery); 

		initDate();
		
		// Positions i and i + 3 use the same image type, matching the modulo 3 in getActType;
		// onChangeActivityMode replaces both copies of a type.
		ImageView[] imgs = new ImageView[6];
		imgs[0] = new GalleryImageBuilder(getActivity(), 101, 0,"", false, false).getView();
		imgs[1] = new GalleryImageBuilder(getActivity(), 102, 0,"", false, false).getView();
		imgs[2] = new GalleryImageBuilder(getActivity(), 109, 0,"", false, false).getView();
		imgs[3] = new GalleryImageBuilder(getActivity(), 101, 0,"", false, false).getView();
		imgs[4] = new GalleryImageBuilder(getActivity(), 102, 0,"", false, false).getView();
		imgs[5] = new GalleryImageBuilder(getActivity(), 109, 0,"", false, false).getView();
		adapter = new GalleryAdapter(getActivity(), imgs);
		gallery.setAdapter(adapter);
		gallery.setSelection(mCurrentAct);
		
		int space = getResources().getDimensionPixelSize(R.dimen.gallery_image_space);
        gallery.setItemSpace(space);
        gallery.setSpacing(space);		
		
		mIsGoalBike = mPreferences.getBoolean(PREF_IS_GOAL_BIKE, false);
		mIsGoalRun = mPreferences.getBoolean(PREF_IS_GOAL_RUN, false);
		// Goal flags are restored before the listener is attached, so data handlers that run later
		// see the stored modes.
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				adapter.setSelectItem(position);
				mCurrentAct = position;
				// The timer delay shortens to 1 ms when a forced update is pending.
				mTimer.Start(mForceUpdate ? 1L : 1000L);
					
				Helper.log("Gallery", "setOnItemSelectedListener");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// A tap on bike or run opens the goal setting screen when there is no unfinished goal, and
		// otherwise the goal screen with the last unfinished ID; multisport only logs.
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				int type = getActType();
				if( type == 3 ){
					Helper.log("Dashboard", "Multisport didn't support goal.");
				}else{
					List<Long> dataList = getUnfinishGoal(type);  
					
				   	Intent intent;
				   	mUnFinishGoalID = 0;
				   	if( dataList.size() == 0 ){
				   		intent = new Intent(getActivity(), DashBoardGoalSetting.class);
				   		
				   	}else{
				   		for( Long aData : dataList ){
							System.out.println("unfinished goal ID: "+aData);
							mUnFinishGoalID = aData;
						}
				   		intent = new Intent(getActivity(), DashBoardGoal.class);
				   	}
				   	Bundle args = new Bundle();
					args.putInt("ACTIVITY_TYPE", type);
					// isFinish 0 and the goal ID (0 when none) travel with the activity type; the
					// result comes back in onActivityResult under DASHBOARD_GOAL.
					args.putInt("isFinish", 0);
					args.putLong("goal_id", mUnFinishGoalID);
					intent.putExtras(args);
					startActivityForResult(intent, DASHBOARD_GOAL);
				}
			}
		});
		
		refreshableView = (PullToReflash) v.findViewById(R.id.refreshable_view);		
        refreshableView.setOnRefreshListener(
                new PullToReflash.PullToRefreshListener() {
                    @Override
                    public void onRefresh() {
                    	// The download is posted to the UI thread because the listener may be
                    	// called off it.
                    	getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            	
                            	DataProvider.Download(1105, getActType(), mUploadCB);
                            }
                        });
               }
            }, 0);
		
		v.findViewById(R.id.month_prev).setOnClickListener(this);
		v.findViewById(R.id.month_next).setOnClickListener(this);
		
		// Only children already marked clickable in the layout get this fragment as click
		// listener.
		LinearLayout ll = (LinearLayout)v.findViewById(R.id.listitem_container);
		for( int i = 0; i < ll.getChildCount(); i++ ){
			if( ll.getChildAt(i).isClickable() ){
				ll.getChildAt(i).setOnClickListener(this);
			}
		}
	}
	
	/**
	 * Any type other than 1 is treated as Run, so callers keep multisport (type 3) away from this
	 * method.
	 */
	private List<Long> getUnfinishGoal(int type){
		GoalManager.GoalManagerActivityType type1;
		if( type == 1 ){
			type1 = GoalManager.GoalManagerActivityType.Bike;
		}else{
			type1 = GoalManager.GoalManagerActivityType.Run;
		}
		GoalManager goalManager = new GoalManager(type1);

		return goalManager.getUnfinishGoals();
	}
	
	/**
	 * Month comes from Calendar as 0-based, so MONTH 0 is looked up as "1"; every month change
	 * also reloads the data.
	 */
	private void updateCalendar(GregorianCalendar calendar) {	
		tvTitle.setText(calendar.get(Calendar.YEAR)+" - "+getText(Helper.getMonthStringID(""+(calendar.get(Calendar.MONTH)+1))));
		onDataRefresh();
	}

	
	@Override
	public void onClick(View v) {
		Helper.log("DashBoard:onClick", "id->"+v.getId());
		
		if( v.getId() == R.id.db_run_distance ){
			DBTest dbTest = new DBTest(); 
			dbTest.dump();
		}
		
		if (v.getId() == R.id.month_prev) {
			updateCalendar(mCalendar.getPreviousMonth());
		} else if (v.getId() ==R.id.month_next){
			updateCalendar(mCalendar.getNextMonth());
		} else if (v.getId() ==R.id.db_run_times){
			Intent intent = new Intent(getActivity(), DashBoardActList.class);
			
			// Sorts the shared time list in place, newest date first, so mTimeList keeps that
			// order afterwards; each entry goes into a parcel of kind 1.
			Collections.sort((List) mTimeList.getValue(), new Comparator<DataItemSet.TimesCount>() {
				@Override
				public int compare(DataItemSet.TimesCount o1, DataItemSet.TimesCount o2) {
					return o2.m_date.compareTo(o1.m_date);
				}});
			
			ArrayList<ActivityParcel> list = new ArrayList<ActivityParcel>();
			for( DataItemSet.TimesCount tcr : (List<DataItemSet.TimesCount>) (List) mTimeList.getValue() ){
				ActivityParcel o = new ActivityParcel(1);
				o.mBP.setData(tcr);
				list.add(o);
			}

			Bundle args = new Bundle();
			args.putInt("ACTIVITY_TYPE", getActType());
			intent.putParcelableArrayListExtra("data", list);
			intent.putExtras(args);
			startActivity(intent);
		}else if (v.getId() ==R.id.db_run_goal){
			Intent intent = new Intent(getActivity(), DashBoardGoalList.class);
			
			// Sorts goals newest start date first in place and sends only goals with m_flag 1, as
			// kind 2 parcels.
			Collections.sort((List) mGoalList.getValue(), new Comparator<DataItemSet.GoalInfo>() {
				@Override
				public int compare(DataItemSet.GoalInfo o1, DataItemSet.GoalInfo o2) {
					return o2.m_startDate.compareTo(o1.m_startDate);
				}});
			
			ArrayList<ActivityParcel> list = new ArrayList<ActivityParcel>();
			for( DataItemSet.GoalInfo gi : (List<DataItemSet.GoalInfo>) (List) mGoalList.getValue() ){
				if( gi.m_flag == 1 ){
					ActivityParcel o = new ActivityParcel(2);
					o.mBP.setData(gi);
					list.add(o);
				}
			}

			Bundle args = new Bundle();
			args.putInt("ACTIVITY_TYPE", getActType());
			intent.putParcelableArrayListExtra("data", list);
			intent.putExtras(args);
			startActivity(intent);
	        
        }
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Helper.log("onActivityResult", ""+requestCode);
		
		// Only RESULT_FIRST_USER from the goal screens is handled; an ACTIVITY_TYPE of 30002
		// selects run and any other value bike.
		if( (requestCode == DASHBOARD_GOAL) && (resultCode == Activity.RESULT_FIRST_USER) ){
			Bundle bundle = data.getExtras();
			Helper.log("onActivityResult", "data->"+bundle.getInt("ACTIVITY_TYPE") );
			
			// RESULT_TYPE 10 redraws the type in goal mode, 12 redraws it out of goal mode, each
			// with fixed value and percent, before the forced reload fetches real data.
			if ( bundle.getInt("RESULT_TYPE") == 10) {
				if( bundle.getInt("ACTIVITY_TYPE") == 30002 ){
					onChangeActivityMode(2, 0, 36, 36, true);
				}else{
					onChangeActivityMode(1, 0, 36, 36, true);
				}
			}else if ( bundle.getInt("RESULT_TYPE") == 12) {
				if( bundle.getInt("ACTIVITY_TYPE") == 30002 ){
					onChangeActivityMode(2, 0, 42, 42, false);
				}else{
					onChangeActivityMode(1, 0, 42, 42, false);
				}
			}
			
			mForceUpdate = true;
			mTimer.Start(1L);
		}
	}

	/**
	 * Goal mode uses the image type equal to actType, otherwise 100 + actType, so run outside goal
	 * mode gets 102, the type initRes used for positions 1 and 4; bike replaces slots 0 and 3,
	 * anything else slots 1 and 4.
	 */
	private void onChangeActivityMode(int actType, int tgtType, int value, int percent, boolean isGoalMode){
		int imgType;
		if( isGoalMode ){
			imgType = actType;
		}else{
			imgType = 100+actType;
		}
		
		int[] imgIdx = { 1, 4 };
		if( actType == 1 ){
			imgIdx[0] = 0;
			imgIdx[1] = 3;
		}
		
		String valueStr = getGoalTargetStr(tgtType, value);
		
		ImageView iv = new GalleryImageBuilder(getActivity(), imgType, percent, valueStr, false, false).getView();
		// Two separate views are built because an Android view can have only one parent, and each
		// gallery copy needs its own.
		ImageView ivTemp = new GalleryImageBuilder(getActivity(), imgType, percent, valueStr, false, false).getView();
		adapter.setActivtyImage(imgIdx[0], iv);
		adapter.setActivtyImage(imgIdx[1], ivTemp);
		
		String pref;
		switch(actType){
		case 1: 
			mIsGoalBike = isGoalMode; 
			pref = PREF_IS_GOAL_BIKE;
			break;
		case 2:
			mIsGoalRun  = isGoalMode;
			pref = PREF_IS_GOAL_RUN;
			break;
		// Types other than 1 and 2 still get their images replaced but have no goal flag to store.
		default: return;
		}
		mPreferences.edit().putBoolean(pref, isGoalMode).commit();
	}
	
	/**
	 * Every type is converted with EUnitType.Distance, truncated with intValue and followed by a
	 * space and the unit text ProjectInfo gives for that type.
	 */
	private String getGoalTargetStr(int type, int value){
		String valueStr;
		switch(type){ 
		case 0: valueStr = Helper.unitConvert((double)value, EUnitType.Distance, 0).intValue()+" ";
			break;
		case 2: valueStr = Helper.unitConvert((double)value, EUnitType.Distance, 0).intValue()+" ";
			break;
		default: valueStr = Helper.unitConvert((double)value, EUnitType.Distance, 0).intValue()+" ";
		}
		return valueStr+ProjectInfo.getGoalTargetUnit(getActivity(), type);
	}
	
	/**
	 * Replaces any open box with a progress box and asks for the current month; the box is shown
	 * only when Download returns true, and mForReloadTrack is cleared either way so it applies to
	 * one request only.
	 */
	private void onDataRefresh(){
		if (mMsg != null)
			mMsg.dismiss();
		mMsg = new MessageBox(getActivity(), 1, "", null, new IMsgBoxCallback(){
			@Override
			public void onClick(View v) {
			}
			@Override
			public void setCustomView(LinearLayout parent){
				View v = LayoutInflater.from(DashBoard.this.getActivity()).inflate(R.layout.common_progress, null, false);
				parent.setPadding(0, 0, 0, 0);
				parent.addView(v, 0);
			}
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) { }
		});
		int year  = mCalendar.getCurrentMonth().get(Calendar.YEAR);
		// Calendar months are 0-based, so December (11) is sent as 12.
		int month = mCalendar.getCurrentMonth().get(Calendar.MONTH)+1;
		TimeObj tobj = new TimeObj(TimeObj.TimeTag.Month, year, month, 0, 0);
		if( DataProvider.Download(1001, getActType(), tobj, mDataCB, mForReloadTrack) )
			mMsg.show();
		mForReloadTrack = false;
	}
	
	private BroadcastReceiver mBroadcast = new BroadcastReceiver () {

		@Override
		public void onReceive(Context mContext, Intent mIntent) {
			if (MY_MESSAGE.equals(mIntent.getAction())) {
				Helper.log("BroadcastReceiver", "Hi I'm coming..");
			}
		}
	};
	
	/**
	 * One statistic row: type selects icon, name and unit in ProjectInfo, id becomes the row's
	 * view ID for onClick, next marks rows with something to open, and data is the value shown.
	 */
	private class ActInfo {
		public ActInfo(int type, int id, int next, double data) {
			super();
			
			this.type = type;
			this.id = id;
			this.next = next;
			this.data = data;
		}
		int type;
		
		int id;
		int next;
		double data;
	};

}
