/*
 * An Android screen that shows the statistics of one goal, either bike (mActType 1) or run (any
 * other value), for the goal id passed in the launching intent. onCreate wires the views and two
 * callbacks and then calls onDataRefresh, which shows a progress box and requests the goal with
 * DataProvider.Download(1102, ...). On success, mDataCB passes the result to getBikeTrack or
 * getRunTrack, which fill mItem, mTimeList, mGoalInfo, the gallery image and the date range;
 * onUpdateStatisticItem then turns mItem into list rows. A pull-to-refresh first runs
 * Download(1105, ...) through mUploadCB and then reloads. Clicks open the record list or a goal
 * info dialog, or finish or delete the goal through GoalManager, set a result with
 * setReturnBehavier and leave through onBackPressed.
 */
package com.norrono.shanghai.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrono.common.dataprovider.DataItemSet.DIAltitudeGain;
import com.norrono.common.dataprovider.DataItemSet.DIAverageHR;
import com.norrono.common.dataprovider.DataItemSet.DIAveragePower;
import com.norrono.common.dataprovider.DataItemSet.DIAverageSpeed;
import com.norrono.common.dataprovider.DataItemSet.DICalorieBurn;
import com.norrono.common.dataprovider.DataItemSet.DICalorieInFat;
import com.norrono.common.dataprovider.DataItemSet.DIDistance;
import com.norrono.common.dataprovider.DataItemSet.DITimeCost;
import com.norrono.common.dataprovider.DataItemSet.DITimesCount;
import com.norrono.common.dataprovider.DataItemSet.DITimesList;
import com.norrono.common.dataprovider.DataItemSet.GoalInfo;
import com.norrono.common.dataprovider.DataItemSet.TimesCount;
import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.dataprovider.GoalDataBike;
import com.norrono.common.dataprovider.GoalDataBike.GoalBikeDataItemType;
import com.norrono.common.dataprovider.GoalDataRun;
import com.norrono.common.dataprovider.GoalDataRun.GoalRunDataItemType;
import com.norrono.common.dataprovider.GoalManager;
import com.norrono.common.dataprovider.GoalManager.GoalManagerActivityType;
import com.norrono.common.dataprovider.GoalManager.GoalManagerStatus;
import com.norrono.shanghai.R;
import com.norrono.shanghai.common.NorronoListView;
import com.norrono.shanghai.common.GalleryImageBuilder;
import com.norrono.shanghai.common.PullToReflash;
import com.norrono.shanghai.common.PullToReflash.PullToRefreshListener;
import com.norrono.shanghai.utility.ActivityParcel;
import com.norrono.shanghai.utility.DataProvider;
import com.norrono.shanghai.utility.EUnitType;
import com.norrono.shanghai.utility.Helper;
import com.norrono.shanghai.utility.IDataCallback;
import com.norrono.shanghai.utility.IMsgBoxCallback;
import com.norrono.shanghai.utility.MessageBox;
import com.norrono.shanghai.utility.ProjectInfo;
import com.norrono.shanghai.utility.ProjectInfo.ActItemInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DashBoardGoal extends Activity implements OnClickListener {
	/**
	 * A value of 1 selects bike data, bike managers and bike result codes, and any other value
	 * selects run. Overwritten from the ACTIVITY_TYPE extra in onCreate.
	 */
	private int mActType = 1;
	PullToReflash refreshableView = null;
	NorronoListView mBLV = null;
	/**
	 * Rows bound to mBLV through Construct. Each row holds id, icon, name, data, unit and next.
	 * Rebuilt in full by onUpdateStatisticItem.
	 */
	ArrayList<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
	/**
	 * The dialog currently shown, either the progress box or an error box. It is dismissed before
	 * a new one is assigned.
	 */
	MessageBox mMsg = null;
	Context mContext = null;
	/**
	 * Statistic entries in display order, refilled by getBikeTrack or getRunTrack on each
	 * successful load.
	 */
	ArrayList<ActItemInfo> mItem = new ArrayList<ActItemInfo>();
	/**
	 * Per-activity records used when the times row is clicked. Null until the first successful
	 * load.
	 */
	public DITimesList mTimeList = null;
	/**
	 * Null until a load succeeds. The gallery click and onGoalFinish do nothing while it is null.
	 */
	GoalInfo mGoalInfo = null;
	public long mGoalID = 0;
	private IDataCallback mDataCB = null;
	private IDataCallback mUploadCB = null;
	TextView mTv;
	/**
	 * True only for the single Download request that follows a successful pull-to-refresh.
	 * onDataRefresh passes it on and then clears it.
	 */
	private boolean mForReloadTrack = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard_goal);

		// Set gallery view
		LinearLayout ll = (LinearLayout) findViewById(R.id.gallery_image);
		ll.setOnClickListener(this);

		mContext = this;
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The extras must carry goal_id, isFinish and ACTIVITY_TYPE. A missing long or int extra
		// reads as 0.
		mGoalID = bundle.getLong("goal_id");
		// An isFinish value of 1 hides the finish, cancel and delete buttons, so only the list and
		// the gallery stay clickable.
		if (1 == bundle.getInt("isFinish")) {
			findViewById(R.id.goal_buttons).setVisibility(View.GONE);
		}

		int galleryType = 0;
		mActType = bundle.getInt("ACTIVITY_TYPE");
		setTitle(mActType == 1 ? getText(R.string.BikeGoal) : 
			getText(R.string.RunGoal));
		// The gallery type is 2 only when the activity type is exactly 2, and 1 otherwise.
		galleryType = mActType != 2 ? 1 : 2;
		// A placeholder with rate 0 and empty text. Its bitmap is replaced once the goal data
		// arrives.
		ImageView iv = new GalleryImageBuilder(this, galleryType, 0, "", false, false).getView();
		// The new id lets the track methods find this image and routes its clicks to the db_goal
		// case in onClick.
		iv.setId(R.id.db_goal);
		ll.addView(iv);

		mTv = (TextView) findViewById(R.id.calendar_text);

		mDataCB = new IDataCallback() {
			@Override
			public void CallbackEvent(EStatusType status, Object obj) {
				// On success, obj must be a GoalDataBike when mActType is 1 and a GoalDataRun
				// otherwise, or the cast in the track method fails.
				if (status == EStatusType.Success) {
					if (mActType == 1) {
						getBikeTrack(obj);
					} else {
						getRunTrack(obj);
					}
					onUpdateStatisticItem();
					mMsg.dismiss();
				} else if (status == EStatusType.EmptyData){
					mMsg.dismiss();
				} else if (status == EStatusType.NetworkError 
						|| status == EStatusType.JsonDataError) {
					// The progress box is swapped for a type-2 error box. Other status values
					// leave the dialog unchanged.
					mMsg.dismiss();
					mMsg = new MessageBox(DashBoardGoal.this, 2, 
							"", (String) DashBoardGoal.this.getText(R.string.Msg_ConnectionError));
					mMsg.show();
				}
			}
		};

		mUploadCB = new IDataCallback() {
			@Override
			public void CallbackEvent(EStatusType status, Object obj) {
				// Success or empty data both stop the refresh animation and reload the goal with
				// mForReloadTrack set, so the Download call can tell this reload apart from a
				// normal one.
				if (status == EStatusType.Success 
						|| status == EStatusType.EmptyData) {
					refreshableView.finishRefreshing();
					mForReloadTrack = true;
					onDataRefresh();
				} else if (status == EStatusType.NetworkError 
						|| status == EStatusType.JsonDataError) {
					refreshableView.finishRefreshing();
					// mMsg is already non-null here, because onCreate ends with onDataRefresh,
					// which always assigns it.
					mMsg.dismiss();
					mMsg = new MessageBox(DashBoardGoal.this, 2, 
							"", (String) DashBoardGoal.this.getText(R.string.Msg_ConnectionError));
					mMsg.show();
				}
			}
		};

		mBLV = (NorronoListView) findViewById(R.id.norrono_list);
		mBLV.Construct(mList, R.layout.dashboard_info_item, this);

		findViewById(R.id.goal_finish).setOnClickListener(this);
		findViewById(R.id.goal_cancel).setOnClickListener(this);
		findViewById(R.id.goal_delete).setOnClickListener(this);

		final LinearLayout gallery_frame = (LinearLayout) findViewById(R.id.gallery_image_frame);
		// The listener runs only once, because it removes itself during the first layout pass.
		gallery_frame.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						gallery_frame.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
						RelativeLayout layout = (RelativeLayout) findViewById(R.id.gallery_frame);
					}
				});

		refreshableView = (PullToReflash) findViewById(R.id.refreshable_view);
		refreshableView.setOnRefreshListener(new PullToRefreshListener() {
			@Override
			public void onRefresh() {
				// The request is posted to the UI thread, so the callback's dialog and view work
				// starts from there.
				DashBoardGoal.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DataProvider.Download(1105, 
								mActType, mUploadCB);
					}
				});
			}
		}, 0);
		
		// Initial load. mForReloadTrack is still false, so this is a normal request.
		onDataRefresh();
	}

	/* Extract running track content info */
	private void getRunTrack(Object obj) {
		GoalDataRun runTrackEx = (GoalDataRun) obj;

		mTimeList = (DITimesList) runTrackEx
				.getDataItem(GoalRunDataItemType.TimesList);

		// Clearing first keeps repeated loads from duplicating rows.
		mItem.clear();
		ProjectInfo pi = new ProjectInfo();

		/* Calorie in fat */
		mItem.add(pi.setActItem(205, R.id.db_run_calorie_in_fat, 0, 
				(double) ((DICalorieInFat) runTrackEx.getDataItem(GoalRunDataItemType.CalorieInFat))
				.getValue().floatValue()));

		/* Calorie burning */
		mItem.add(pi.setActItem(204, R.id.db_run_calorie, 0, 
				((DICalorieBurn) runTrackEx.getDataItem(GoalRunDataItemType.CalorieBurn))
				.getValue().longValue()));

		/* Running time */
		mItem.add(pi.setActItem(203, R.id.db_run_runtime, 0, 
				((DITimeCost) runTrackEx.getDataItem(GoalRunDataItemType.TimeCost))
				.getValue().longValue()));

		/* Distance */
		Double dist = ((DIDistance) runTrackEx
				.getDataItem(GoalRunDataItemType.Distance)).getValue();
		// Converts the raw distance to the display unit before it is stored.
		dist = Helper.unitConvert(dist, EUnitType.Distance, 0);
		mItem.add(pi.setActItem(202, 
				R.id.db_run_distance, 0, dist.doubleValue()));

		/* Running times */
		int timesCount = ((DITimesCount) runTrackEx
				.getDataItem(GoalRunDataItemType.TimesCount)).getValue().intValue();
		
		//Debug:
		Helper.log("getRunTrack", "count->" + timesCount);
		
		// The flag is 1 only when at least one record exists. For example, a count of 3 gives 1
		// and a count of 0 gives 0.
		mItem.add(pi.setActItem(201, 
				R.id.db_run_times, timesCount > 0 ? 1 : 0, timesCount));
		mGoalInfo = (GoalInfo) runTrackEx
				.getDataItem(GoalRunDataItemType.GoalInfo);

		// Debug: GoalInfo data
		GoalInfo dataTmp = null;
		// The same GoalInfo item is read again only for the console dump below.
		dataTmp = (GoalInfo) runTrackEx
				.getDataItem(GoalRunDataItemType.GoalInfo);
		System.out.println("==> Goal ID = " + dataTmp.m_ID);
		System.out.println("==> Goal name = " + dataTmp.m_name);
		System.out.println("==> Goal type = " + dataTmp.m_goalType);
		System.out.println("==> target = " + dataTmp.m_targetValue);
		System.out.println("==> Goal achieve rate = " + dataTmp.m_achieveRate
				+ "%");
		System.out.println("==> duration type = " + dataTmp.m_duration);
		System.out.println("==> flag = " + dataTmp.m_flag);
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd");
		if (dataTmp.m_startDate != null) {
			System.out.println("==> Start time = "
					+ dateFormat.format(dataTmp.m_startDate));
		} else {
			System.out.println("==> Start time = NULL");
		}
		if (dataTmp.m_endDate != null) {
			System.out.println("==> End time = "
					+ dateFormat.format(dataTmp.m_endDate));
		} else {
			System.out.println("==> End time = NULL");
		}

		// set data to Gallery
		String dist2 = (dataTmp.m_targetValue % 1.0 > 0 ? String.format("%.2f",
				dataTmp.m_targetValue) : String.valueOf((int) dataTmp.m_targetValue))
				+ " " + getTargetUnit(dataTmp.m_goalType);
		// The achieve rate is truncated, so 87.9 becomes 87. Only the built bitmap is copied into
		// the existing db_goal view, and no view is added.
		ImageView iv = new GalleryImageBuilder(this, 2, (int) dataTmp.m_achieveRate, dist2, false, false).getView();
		((ImageView) findViewById(R.id.db_goal)).setImageBitmap(((BitmapDrawable) (iv.getDrawable())).getBitmap());

		// set Goal time
		mTv.setText((dataTmp.m_startDate != null ? dateFormat.format(dataTmp.m_startDate) : "") + " - "
				+ (dataTmp.m_endDate != null ? dateFormat.format(dataTmp.m_endDate) : ""));
	}

	/* Extract cycling track content info */
	private void getBikeTrack(Object obj) {
		GoalDataBike bikeTrackEx = (GoalDataBike) obj;

		mTimeList = (DITimesList) bikeTrackEx
				.getDataItem(GoalBikeDataItemType.TimesList);
		
		mItem.clear();
		ProjectInfo pi = new ProjectInfo();

		/* altitude gain */
		Double unitData = Helper.unitConvert(
				(double)((DIAltitudeGain) bikeTrackEx
						.getDataItem(GoalBikeDataItemType.AltitudeGain)).getValue().floatValue(), 
						EUnitType.ShortDistance, 0);
		mItem.add(pi.setActItem(109, 
				R.id.db_run_alt_gain, 0, unitData.doubleValue()));

		/* ride power */
		mItem.add(pi.setActItem(108, R.id.db_run_avg_power, 0, 
				((DIAveragePower) bikeTrackEx
				.getDataItem(GoalBikeDataItemType.AveragePower))
				.getValue().floatValue()));

		/* ride heart rate */
		mItem.add(pi.setActItem(107, R.id.db_run_avg_hr, 0, 
				((DIAverageHR) bikeTrackEx
				.getDataItem(GoalBikeDataItemType.AverageHR))
				.getValue().intValue()));

		/* average speed */
		unitData = Helper.unitConvert(
				(double)((DIAverageSpeed) bikeTrackEx
						.getDataItem(GoalBikeDataItemType.AverageSpeed)).getValue().floatValue(), 
						EUnitType.Speed, 0);
		mItem.add(pi.setActItem(106, 
				R.id.db_run_avg_speed, 0, unitData.doubleValue()));

		/* Calorie in fat */
		mItem.add(pi.setActItem(205, R.id.db_run_calorie_in_fat, 0, 
				(double) ((DICalorieInFat) bikeTrackEx.getDataItem(GoalBikeDataItemType.CalorieInFat))
				.getValue().floatValue()));

		/* Calorie burning */
		mItem.add(pi.setActItem(204, R.id.db_run_calorie, 0, 
				((DICalorieBurn) bikeTrackEx.getDataItem(GoalBikeDataItemType.CalorieBurn))
				.getValue().longValue()));

		/* riding time */
		mItem.add(pi.setActItem(103, 
				R.id.db_run_runtime, 0, 
				((DITimeCost) bikeTrackEx.getDataItem(GoalBikeDataItemType.TimeCost))
				.getValue().longValue()));

		/* riding distance */
		Double value = ((DIDistance) bikeTrackEx
				.getDataItem(GoalBikeDataItemType.Distance)).getValue();
		// The distance is converted to the display unit before it is added under the same 202 code
		// as the run screen.
		Double distance = Helper.unitConvert(
				((DIDistance) bikeTrackEx.getDataItem(GoalBikeDataItemType.Distance)).getValue(), 
				EUnitType.Distance, 0);
		mItem.add(pi.setActItem(202, R.id.db_run_distance, 0, distance.doubleValue()));

		/* riding times */
		int timesCount = ((DITimesCount) bikeTrackEx
				.getDataItem(GoalBikeDataItemType.TimesCount)).getValue().intValue();
		// Same flag rule as the run screen: 1 only when the record count is above zero.
		mItem.add(pi.setActItem(101, 
				R.id.db_run_times, timesCount > 0 ? 1 : 0, timesCount));
		mGoalInfo = (GoalInfo) bikeTrackEx
				.getDataItem(GoalBikeDataItemType.GoalInfo);

		// Debug: GoalInfo data
		GoalInfo dataTmp = null;
		dataTmp = (GoalInfo) bikeTrackEx
				.getDataItem(GoalBikeDataItemType.GoalInfo);
		System.out.println("==> Goal ID = " + dataTmp.m_ID);
		System.out.println("==> Goal name = " + dataTmp.m_name);
		System.out.println("==> Goal type = " + dataTmp.m_goalType);
		// This lookup only supplies the unit for the printed target line.
		HashMap<String, Object> data = ProjectInfo.getActivtiyItemInfo(202, true);
		System.out.println("==> target = " + dataTmp.m_targetValue + getString((Integer)data.get("unit")));
		System.out.println("==> Goal achieve rate = " + dataTmp.m_achieveRate
				+ "%");
		System.out.println("==> duration type = " + dataTmp.m_duration);
		System.out.println("==> flag = " + dataTmp.m_flag);
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd");
		if (dataTmp.m_startDate != null) {
			System.out.println("==> Start time = "
					+ dateFormat.format(dataTmp.m_startDate));
		} else {
			System.out.println("==> Start time = NULL");
		}
		if (dataTmp.m_endDate != null) {
			System.out.println("==> End time = "
					+ dateFormat.format(dataTmp.m_endDate));
		} else {
			System.out.println("==> End time = NULL");
		}

		// set data to Gallery
		String dist2 = (dataTmp.m_targetValue % 1.0 > 0 ? String.format("%.2f",
				dataTmp.m_targetValue) : String.valueOf((int) dataTmp.m_targetValue))
				+ " " + getTargetUnit(dataTmp.m_goalType);
		// Gallery type 1 matches the bike placeholder built in onCreate.
		ImageView iv = new GalleryImageBuilder(this, 1, (int) dataTmp.m_achieveRate, dist2, false, false).getView();
		((ImageView) findViewById(R.id.db_goal)).setImageBitmap(((BitmapDrawable) (iv.getDrawable())).getBitmap());

		// set Goal time
		mTv.setText((dataTmp.m_startDate != null ? dateFormat.format(dataTmp.m_startDate) : "") + " - "
				+ (dataTmp.m_endDate != null ? dateFormat.format(dataTmp.m_endDate) : ""));
	}

	/* Create the data of activity info item list */
	private void onUpdateStatisticItem() {
		// The rows are rebuilt from mItem each time, so the list always mirrors the latest load.
		mList.clear();
		
		for (ActItemInfo obj : mItem) {
			// The icon, name and unit resources come from the item code. Name and unit are
			// resolved to strings here.
			HashMap<String, Object> data = ProjectInfo.getActivtiyItemInfo(obj.type, true);
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("id", obj.id);
			item.put("icon", data.get("icon"));
			item.put("name", getString((Integer)data.get("name")));
			// The value is shown without rounding, so a long 1500 shows as "1500" and a double 3.0
			// shows as "3.0".
			item.put("data", String.valueOf(obj.data));
			item.put("unit", getString((Integer)data.get("unit")));
			item.put("next", obj.next);
			mList.add(item);
		}
		// The list view is redrawn from mList only after all rows are in place.
		mBLV.onUpdateView();
	}
	
	private void onDataRefresh() {
        // Closes any error or progress box still open before the new progress box replaces it.
        if (mMsg != null) mMsg.dismiss();
        // A type-1 box whose custom view is the common progress layout. It has no click handling.
        mMsg = new MessageBox(DashBoardGoal.this, 1, "", null,
				new IMsgBoxCallback() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					}

					@Override
					public void setCustomView(LinearLayout parent) {
						View v = LayoutInflater.from(DashBoardGoal.this.mContext).inflate(
								R.layout.common_progress, null, false);
						parent.setPadding(0, 0, 0, 0);
						parent.addView(v, 0);
					}

					@Override
					public void onClick(View v) {
					}
				});
        // The box is shown only when Download returns true. Otherwise the box is built but never
        // shown.
        if (DataProvider.Download(1102, 
				mActType, mDataCB, mGoalID, mForReloadTrack)) {
        	mMsg.show();
		}
        // The reload flag applies to one request only.
        mForReloadTrack = false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		// The action-bar home button behaves like the back key.
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Needs a loaded mTimeList. Each record is wrapped in an ActivityParcel and handed to
		// DashBoardActList along with the activity type.
		case R.id.db_run_times:
			Intent intent = new Intent(this, DashBoardActList.class);
			ArrayList<ActivityParcel> list = new ArrayList<ActivityParcel>();
			// set time list data to object "ActivityParcel"
			for (TimesCount tcr : (List<TimesCount>) (List) mTimeList.getValue()) {
				ActivityParcel parcel = new ActivityParcel(1);
				parcel.mBP.setData(tcr);
				list.add(parcel);
			}
			Bundle args = new Bundle();
			args.putInt("ACTIVITY_TYPE", mActType);
			intent.putParcelableArrayListExtra("data", list);
			intent.putExtras(args);
			startActivity(intent);
			break;
		case R.id.db_goal:
			break;
		// Does nothing until a goal has loaded.
		case R.id.gallery_image:
			if (mGoalInfo == null) break;
			MessageBox mbx = new MessageBox(DashBoardGoal.this, 7, 
					(String)DashBoardGoal.this.getText(R.string.GoalInformation), "", 
					new IMsgBoxCallback() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
						}

						@Override
						public void onClick(View v) {
							View rv = v.getRootView();
							// On OK, the edited name is saved first. The goal is deleted only if
							// the box is checked, and the screen is left either way.
							if (v.getId() == R.id.msg_ok) {
								mGoalInfo.m_name = ((EditText)(rv.findViewById(R.id.goal_name))).getText() + "";
								onRenameGoal();
								
								//if goal should be deleted
								if (((CheckBox)(rv.findViewById(R.id.msg_checkbox_delete))).isChecked()) {
									onDeleteGoal(mGoalID);
								}
								
								onBackPressed();
							}
						}

						@Override
						public void setCustomView(LinearLayout parent) {
							View v = LayoutInflater.from(DashBoardGoal.this.mContext).inflate(
									R.layout.dashboard_goal_info, null);
							// Both arrays are indexed directly by m_goalType and m_duration, so
							// those values must be 0 to 2. The target order matches the 0, 1, 2
							// cases of getTargetUnit.
							String[] goalTarget = {
									(String)DashBoardGoal.this.getText(R.string.Distance),
									(String)DashBoardGoal.this.getText(R.string.DB_run_calorie),
									(String)DashBoardGoal.this.getText(R.string.Time)
							};
							String[] goalPeriod = {
									(String)DashBoardGoal.this.getText(R.string.Day7),
									(String)DashBoardGoal.this.getText(R.string.Day30),
									(String)DashBoardGoal.this.getText(R.string.CalendarMonth)
							};
							// The start date is shown in full year form here, and m_startDate must
							// be non-null for format to succeed.
							SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
							((TextView)(v.findViewById(R.id.goal_start_date))).setText(dateFormat.format(mGoalInfo.m_startDate));
							((EditText)(v.findViewById(R.id.goal_name))).setText(mGoalInfo.m_name);
							((TextView)(v.findViewById(R.id.goal_target))).setText(goalTarget[mGoalInfo.m_goalType]);
							((TextView)(v.findViewById(R.id.goal_target_value))).setText(Helper.floatToStr(mGoalInfo.m_targetValue));
							((TextView)(v.findViewById(R.id.goal_target_unit))).setText(getTargetUnit(mGoalInfo.m_goalType));
							((TextView)(v.findViewById(R.id.goal_duration))).setText(goalPeriod[mGoalInfo.m_duration]);
							// The padding is removed so the inflated info layout fills the box.
							parent.setPadding(0, 0, 0, 0);
							parent.addView(v, 0);
						}
					});
			
			mbx.show();
			break;
		// Finishing marks the goal, sets result type 12 and closes the screen.
		case R.id.goal_finish:
			onGoalFinish();
			onBackPressed();
			break;
		case R.id.goal_delete:
			new MessageBox(DashBoardGoal.this, 7, (String)getTitle(), 
					(String)getText(R.string.Msg_GoalDelete), new IMsgBoxCallback() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
						}

						@Override
						public void setCustomView(LinearLayout parent) {
							TextView tv = new TextView(DashBoardGoal.this.mContext);
							tv.setText((String)DashBoardGoal.this.getText(R.string.Msg_GoalDelete));
							tv.setTextSize(20);
							
							ScrollView scroller = new ScrollView(DashBoardGoal.this.mContext);
							scroller.addView(tv);
							parent.addView(scroller, 0);
							
							((Button)((View) parent.getParent()).findViewById(R.id.msg_ok)).
								setText(DashBoardGoal.this.getString(R.string.save));
							((Button)((View) parent.getParent()).findViewById(R.id.msg_cancel)).
								setText(DashBoardGoal.this.getString(R.string.delete));
						}

						@Override
						public void onClick(View v) {
							// The relabelled save button finishes the goal instead of deleting it.
							// Any other button deletes it. The screen is left in both cases.
							if (v.getId() == R.id.msg_ok) {
								onGoalFinish();
							} else {
								onDeleteGoal(mGoalID);
							}
							onBackPressed();
						}
					}).show();
			break;
		// Any other clicked id leaves the screen.
		default:
			onBackPressed();
		}
	}
	
    /* Redefine the return behavior of this activity 
     * @param type
     * */
	public void setReturnBehavier(int type) {
		Intent intent = new Intent();
		Bundle args = new Bundle();
		
		// Type 12 adds an activity code, 30001 for bike or 30002 otherwise. Any other type sends
		// only RESULT_TYPE 11.
		switch (type) {
		case 12:
			args.putInt("RESULT_TYPE", 12);
			args.putInt("ACTIVITY_TYPE", mActType == 1 ? 
					30001 :
					30002);
			break;
		default:
			args.putInt("RESULT_TYPE", 11);
			break;
		}
		
		intent.putExtras(args);
        // The result code is always 1, and the bundle tells the caller what happened.
        setResult(1, intent);
	}
	
	private String getTargetUnit(int type) {
		String str = "";
		// Goal types 0, 1 and 2 map to the distance unit, the calorie unit and hours. Any other
		// type gives an empty string.
		switch (type) {
		case 0:
			str = getString(Helper.getUnitString(EUnitType.Distance));
			break;
		case 1:
			str = getString(Helper.getUnitString(EUnitType.Calorie));
			break;
		case 2:
			str = getString(R.string.hours);
			break;
		}
		
		return str;
	}
	
	private void onGoalFinish() {
		GoalManager gMgr = null;
		if (mGoalInfo == null) return;
		// The flag is set on the loaded GoalInfo before the whole object is sent to updateGoal.
		mGoalInfo.m_flag  = 1;
		if (mActType == 1) {
			gMgr = new GoalManager(GoalManagerActivityType.Bike);
			//Debug:
			Helper.log("Update Goal", "-->Bike");
		} else {
			gMgr = new GoalManager(GoalManagerActivityType.Run);
			Helper.log("Update Goal", "-->Run");
		}
		
		GoalManagerStatus ret = gMgr.updateGoal(mGoalInfo);
		if (ret == GoalManagerStatus.Success) {
			//Debug:
			Helper.log("Update Goal", "Success"); 
		} else {
			Helper.log("Update Goal", "Failed");
		}
		
		// The result is set to 12 whether or not updateGoal succeeded; failures are only logged.
		// m_flag is changed on the loaded mGoalInfo; nothing is updated before a goal has loaded.
		setReturnBehavier(12);
	}
	
	private void onDeleteGoal(long id) {
		GoalManager gMgr = null;
		// The manager kind follows the same bike-or-other rule as the rest of the screen.
		if (mActType == 1) {
			gMgr = new GoalManager(GoalManagerActivityType.Bike);
		} else {
			gMgr = new GoalManager(GoalManagerActivityType.Run);
		}
		
		// The result is only logged. Result type 12 is set whether the delete succeeded or not.
		GoalManagerStatus ret = gMgr.deleteGoal(id);
		if (ret == GoalManagerStatus.Success) {
			Helper.log("delete goal", "success");
		} else {
			Helper.log("delete goal", "fail");
		}
		
		setReturnBehavier(12);
    }
	
	private GoalManagerStatus onRenameGoal() {
		GoalManager gMgr = null;
		if (mActType == 1) {
			gMgr = new GoalManager(GoalManagerActivityType.Bike);
		} else {
			gMgr = new GoalManager(GoalManagerActivityType.Run);
		}
		
		// The whole mGoalInfo is sent, so any other field changed on it is written along with the
		// new name.
		GoalManagerStatus ret = gMgr.updateGoal(mGoalInfo);
		if (ret == GoalManagerStatus.Success) {
			Helper.log("rename goal", "success");
		} else {
			Helper.log("rename goal", "fail");
		}
		
		return ret;
	}
}
