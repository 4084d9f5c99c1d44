/*
 * Shows trend statistics for one of three activity types and opens a detailed chart for any
 * statistic the user taps. A gallery picks the type, which getActType maps to 1, 2 or 3. Three
 * buttons pick the period (month, week or day), and a dialog picks a target date; the type and the
 * period are saved to the default SharedPreferences. Data flows from DataProvider.Download into
 * mDataCB, which fills mItem through getRunData, getBikeData or getTotalData, turns it into mList
 * rows with onUpdateStatisticItem and refreshes the NorronoListView. forceUpdate only takes effect
 * at the next onResume, which downloads through mUploadCB and then reloads through onDataRefresh.
 */
package com.norrono.shanghai.trend;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrono.common.dataprovider.DataItemSet.DIAltitudeGain;
import com.norrono.common.dataprovider.DataItemSet.DIAverageCadence;
import com.norrono.common.dataprovider.DataItemSet.DIAverageHR;
import com.norrono.common.dataprovider.DataItemSet.DIAveragePace;
import com.norrono.common.dataprovider.DataItemSet.DIAveragePower;
import com.norrono.common.dataprovider.DataItemSet.DIAverageSpeed;
import com.norrono.common.dataprovider.DataItemSet.DICalorieBurn;
import com.norrono.common.dataprovider.DataItemSet.DICommDataListLong;
import com.norrono.common.dataprovider.DataItemSet.DIDistance;
import com.norrono.common.dataprovider.DataItemSet.DIIntObj;
import com.norrono.common.dataprovider.DataItemSet.DIStrideLengh;
import com.norrono.common.dataprovider.DataItemSet.DIStrideRate;
import com.norrono.common.dataprovider.DataItemSet.DITimeCost;
import com.norrono.common.dataprovider.DataItemSet.DITimesList;
import com.norrono.common.dataprovider.DataItemSet.DIUphillDistance;
import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.dataprovider.TimeObj;
import com.norrono.common.dataprovider.TimeObj.TimeTag;
import com.norrono.common.dataprovider.TrendDataBike;
import com.norrono.common.dataprovider.TrendDataBike.TrendBikeDataItemType;
import com.norrono.common.dataprovider.TrendDataRun;
import com.norrono.common.dataprovider.TrendDataRun.TrendRunDataItemType;
import com.norrono.common.dataprovider.TrendDataTotal;
import com.norrono.common.dataprovider.TrendDataTotal.TrendTotalDataItemType;
import com.norrono.shanghai.R;
import com.norrono.shanghai.common.BottomMenu;
import com.norrono.shanghai.common.NorronoCalendar;
import com.norrono.shanghai.common.NorronoListView;
import com.norrono.shanghai.common.NorronoTextView;
import com.norrono.shanghai.common.GalleryAdapter;
import com.norrono.shanghai.common.GalleryImageBuilder;
import com.norrono.shanghai.common.GalleryView;
import com.norrono.shanghai.common.PullToReflash;
import com.norrono.shanghai.utility.DataProvider;
import com.norrono.shanghai.utility.EUnitType;
import com.norrono.shanghai.utility.Helper;
import com.norrono.shanghai.utility.IDataCallback;
import com.norrono.shanghai.utility.IMsgBoxCallback;
import com.norrono.shanghai.utility.ITimerCallback;
import com.norrono.shanghai.utility.MessageBox;
import com.norrono.shanghai.utility.ProjectInfo;
import com.norrono.shanghai.utility.UiTimer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class Trend extends Fragment implements OnClickListener
{   
	
	public static final String ARG_TAB_NUMBER = "tab_number";
    PullToReflash refreshableView = null;
    private UiTimer mTimer = null;
    private GalleryAdapter adapter;
    /**
     * Gallery position of the selected activity image. Only its value modulo 3 matters, as read by
     * getActType, and the timer callback saves it under PREF_TREND_TYPE.
     */
    private int mCurrentAct = 0;
    private int mOldActType = 0, mNewActType = 0;
    private GalleryView gallery;
    NorronoListView mBLV = null;  
    private NorronoCalendar mCalendar = null;
    /**
     * Period the trend covers, held as a Calendar field constant. It chooses the title format, the
     * date text format, the TimeTag sent by onDataRefresh and the data_unitX passed to TrendChart.
     */
    private int mCalType = Calendar.MONTH;
    /**
     * Selected date as year/month/day with an unpadded 1-based month. It is parsed with " 0:0:0"
     * appended, so initRes must fill it before getChartInfo or setDateString() runs.
     */
    private String mTargetDate = "";
    private SharedPreferences mPreferences;
    private TextView tvTitle;
    public static final String MONTH_STRING = "yyyy-MMMM";
    public static final String PREF_TREND_TYPE = "pref_trend_type";
    public static final String PREF_TREND_PERIOD = "pref_trend_period";
	public static final String PREF_IS_GOAL_RUN = "pref_act_goal_run";
	public static final String PREF_IS_GOAL_BIKE = "pref_act_goal_bike";
	public DITimesList mTimeList = null;
	public static final int DASHBOARD_GOAL = 20001;
	MessageBox mMsg = null;
	/**
	 * Chooses the gallery timer delay: 1 ms while set, otherwise 1000 ms. updateCalendar sets it
	 * to true.
	 */
	private boolean mForceUpdate = true;
	/**
	 * Receives the results of the 1103 download started by onDataRefresh. It dismisses the
	 * progress box that onDataRefresh opened on every status it handles, and a network or JSON
	 * error replaces that box with a connection error box.
	 */
	private IDataCallback mDataCB = new IDataCallback() {
		@Override
		public void CallbackEvent(EStatusType mStatus, Object mTrendObj) {
			if (mStatus == EStatusType.Success) {
				// mObj is static, so the last successful result is shared by every Trend instance
				// and is read through getTrendData. Empty data and errors leave the previous value
				// in place. A result of the type selected now fills the list, as on the dashboard.
				mObj = mTrendObj;
				int type = getActType();
				// A result is applied only when its class matches the type selected now, so a
				// reply that arrives after the gallery moved keeps the old mItem. In every success
				// case the rows are still rebuilt from mItem and the list is refreshed.
				if ((type == 2) && (mTrendObj instanceof TrendDataRun)) {
					getRunData(mTrendObj);
				} else if ((type == 1) && (mTrendObj instanceof TrendDataBike)) {
					getBikeData(mTrendObj);
				} else if ((type == 3) && (mTrendObj instanceof TrendDataTotal)) {
					getTotalData(mTrendObj);
				}
				onUpdateStatisticItem();
				mBLV.onUpdateView();
				mMsg.dismiss();
			} else if (mStatus == EStatusType.EmptyData) {
				mMsg.dismiss();
			} else if (mStatus == EStatusType.NetworkError || mStatus == EStatusType.JsonDataError){
				mMsg.dismiss();
				mMsg = new MessageBox(getActivity(), 2, "",
						(String) getText(R.string.Msg_ConnectionError));
				mMsg.show();
			}
		}
		
	};
	
	/**
	 * Handles the 1105 download started in onResume. Success and empty data both lead to a reload,
	 * with mForReloadTrack set so that onDataRefresh passes true to its next download; only errors
	 * show the connection message.
	 */
	private IDataCallback mUploadCB = new IDataCallback() {
		@Override
		public void CallbackEvent(EStatusType mStatus, Object mTrendObj) {
			if (mStatus == EStatusType.Success || mStatus == EStatusType.EmptyData) {
				mForReloadTrack = true;
				onDataRefresh();
			}  else if (mStatus == EStatusType.NetworkError || mStatus == EStatusType.JsonDataError){
				if (mMsg != null)
					mMsg.dismiss();
				mMsg = new MessageBox(getActivity(), 2, "",
						(String) getText(R.string.Msg_ConnectionError));
				mMsg.show();
			}
		}
		
	};
	
	/**
	 * Returns the last successful result stored by any instance, or null before any result
	 * arrives.
	 */
	public static Object getTrendData() {
		return mObj;
	}
	public static Object mObj = null;
	private boolean mForReloadTrack = false;
	private boolean mForceUpload = false;
	
	/**
	 * The timer only saves the selected gallery position and logs it. It reads mPreferences, which
	 * initRes assigns, so it must not fire before onCreateView has run.
	 */
	public Trend() {
		mTimer = new UiTimer(new ITimerCallback() {
			@Override
			public void CallbackEvent(int state, String msg) {
				mPreferences.edit().putInt(PREF_TREND_TYPE, mCurrentAct).commit();
				Helper.log("Gallery", "item select->" + (mCurrentAct%3));
			}
		});
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState)
	{
	    View rootView = inflater.inflate(R.layout.trend, container, false);
	    
	    // Rows are built from mItem before the list view is bound, so a new instance starts with
	    // no rows until mDataCB fills mItem.
	    onUpdateStatisticItem();
        mBLV = (NorronoListView)rootView.findViewById(R.id.norrono_list);
        // onUpdateStatisticItem clears and refills this same list object instead of replacing it,
        // and mBLV.onUpdateView is then called to redraw.
        mBLV.Construct(mList, R.layout.dashboard_info_item, this);
	    
	    getActivity().setTitle(R.string.Trend);
	    // Wires the gallery, the period buttons, the date field and the clickable list children,
	    // and reads the saved preferences.
	    initRes(rootView);
	    new BottomMenu(rootView);   
	    ((RelativeLayout)rootView.findViewById(R.id.Trend_BG)).setBackgroundDrawable(
	    		getResources().getDrawable(R.drawable.def_bg_green_gradient));
	    ((Button)rootView.findViewById(R.id.Trend)).setBackgroundResource(R.drawable.trend_h);
	    rootView.findViewById(R.id.calendar_frame).setVisibility(View.GONE);
	    Toast.makeText(getActivity(), 
	    		getString(R.string.Trend), 
	    		Toast.LENGTH_SHORT).show();
	    
	    return rootView;
	}
	
	/**
	 * Only flags the next onResume to start a download; nothing is fetched here.
	 */
	public void forceUpdate() {
		mForceUpload = true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (mForceUpload) {
			// The flag is cleared before the download starts, so each forceUpdate call triggers at
			// most one download.
			mForceUpload = false;
			DataProvider.Download(1105, getActType(), mUploadCB);
		}
	}
	
	/**
	 * Turns each ActInfo into a row map keyed id, icon, name, data, unit and next. Icon, name and
	 * unit come from ProjectInfo by the item's type code, and name and unit are string resource
	 * ids resolved here. String.valueOf formats the double value, so a value of 5 shows as "5.0".
	 */
	private void onUpdateStatisticItem() {
		mList.clear();
		for (ActInfo obj : mItem) {
			HashMap<String, Object> data = ProjectInfo.getActivtiyItemInfo(obj.type, true);
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("id", obj.id);
			item.put("icon", data.get("icon"));
			item.put("name", getString((Integer)data.get("name")));
			item.put("data", String.valueOf(obj.data));
			item.put("unit", getString((Integer)data.get("unit")));
			item.put("next", obj.next);
			mList.add(item);
		}
	}
	
	ArrayList<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
	
	/**
	 * One statistic row. type is the code looked up in ProjectInfo, and id is the view id that
	 * getChartInfo switches on when the row is clicked. next and data are copied into the row map.
	 */
	private class ActInfo {
		int type, id, next;
		double data;
		public ActInfo(int type, int id, int next, double data) {
			this.type = type;
			this.id = id;
			this.next = next;
			this.data = data;
		}
	}
	
	ArrayList<ActInfo> mItem = new ArrayList<Trend.ActInfo>();
	/**
	 * Distance, time and chart length from the latest applied result; getChartInfo sends all three
	 * to TrendChart.
	 */
	private double mDistance = 0;
	private long mTime = 0;
	private int mChartSize = 0;
	
	/**
	 * Fills mItem with eight run rows in display order. Stride length, pace and distance go
	 * through Helper.unitConvert, so for runs mDistance holds the converted value, while
	 * getBikeData and getTotalData store distance as received.
	 */
	private void getRunData(Object obj) {
		    TrendDataRun mRunTrendObj = (TrendDataRun)obj;
		    mItem.clear();
			mItem.add(new ActInfo(
					204, 
					R.id.db_run_calorie, 
					0, 
					((DICalorieBurn)mRunTrendObj.getDataItem(TrendRunDataItemType.CalorieBurn)).getValue()));
			mItem.add(new ActInfo(
					207, 
					R.id.db_run_avg_hr, 
					0,
					((DIAverageHR)mRunTrendObj.getDataItem(TrendRunDataItemType.AverageHR)).getValue()));
			double var = ((DIStrideLengh)mRunTrendObj
					.getDataItem(TrendRunDataItemType.AverageStrideLength)).getValue().floatValue();
			Double val = Helper.unitConvert(var, EUnitType.StrideLength, 0);
			mItem.add(new ActInfo(
					210, 
					R.id.db_run_stride_length, 
					0, 
					val));
			mItem.add(new ActInfo(
					209, 
					R.id.db_run_stride_rate, 
					0, 
					((DIStrideRate)mRunTrendObj.getDataItem(TrendRunDataItemType.AverageStrideRate)).getValue()));
			var = (double)((DIAveragePace)mRunTrendObj.getDataItem(TrendRunDataItemType.AveragePace)).getValue().floatValue();
			val = Helper.unitConvert(var, EUnitType.Pace, 0);
			mItem.add(new ActInfo(
					208, 
					R.id.db_run_avg_pace, 
					1, 
					val));
			mDistance = Helper.unitConvert(((DIDistance)mRunTrendObj.getDataItem(TrendRunDataItemType.Distance)).getValue(),
					EUnitType.Distance, 0);
			mItem.add(new ActInfo(
					202, 
					R.id.db_run_distance, 
					1, 
					mDistance));
			// Time cost is a long. It is kept in mTime for the chart and widened to double for the
			// row.
			mTime = ((DITimeCost)mRunTrendObj.getDataItem(TrendRunDataItemType.TimeCost)).getValue();
			mItem.add(new ActInfo(
					203, 
					R.id.db_run_runtime, 
					1, 
					mTime)); 
			// get activity times
			mItem.add(new ActInfo(
					201, 
					R.id.db_run_times, 
					0, 
					((DIIntObj)mRunTrendObj.getDataItem(TrendRunDataItemType.Activity)).getValue()));
			// The chart size is the number of entries in the time cost data list and becomes
			// data_size for TrendChart.
			mChartSize = ((DICommDataListLong)mRunTrendObj.getDataItem(TrendRunDataItemType.TimeCostDataList)).getValue().size();
	}
	
	/**
	 * A total result yields four rows. Its time row uses R.id.trend_total_times, which
	 * getChartInfo maps to master 8 and slave 0.
	 */
	private void getTotalData(Object obj) {
		final TrendDataTotal mTotalTrendObj = (TrendDataTotal)obj;
		mItem.clear();
		mItem.add(new ActInfo(
				204, 
				R.id.db_run_calorie, 
				0, 
				((DICalorieBurn)mTotalTrendObj.getDataItem(TrendTotalDataItemType.CalorieBurn)).getValue()));
		mDistance = ((DIDistance)mTotalTrendObj.getDataItem(TrendTotalDataItemType.Distance)).getValue();
		mItem.add(new ActInfo(
				202, 
				R.id.db_run_distance, 
				0, 
				mDistance)); 			 
		mTime = ((DITimeCost)mTotalTrendObj.getDataItem(TrendTotalDataItemType.TimeCost)).getValue();
		mItem.add(new ActInfo(
				302, 
				R.id.trend_total_times, 
				1, 
				mTime)); 
		// total-times
		mItem.add(new ActInfo(
				301, 
				R.id.db_run_times, 
				0, 
				((DIIntObj)mTotalTrendObj.getDataItem(TrendTotalDataItemType.Activity)).getValue()));
		mChartSize = ((DICommDataListLong)mTotalTrendObj.getDataItem(TrendTotalDataItemType.TimeCostDataList)).getValue().size();
	}
	
	/**
	 * A bike result yields ten rows, none of them passed through unitConvert. Its time row uses
	 * R.id.db_ride_times, so clicking it sends master 8 and slave 2.
	 */
	private void getBikeData(Object obj) {
		final TrendDataBike mBikeTrendObj = (TrendDataBike)obj;
		mItem.clear();		
		mItem.add(new ActInfo(
				108, 
				R.id.db_ride_avg_power, 
				0, 
				((DIAveragePower)mBikeTrendObj.getDataItem(TrendBikeDataItemType.AveragePower)).getValue()));
		mItem.add(new ActInfo(
				110, 
				R.id.db_ride_uphill_distance, 
				0,
				((DIUphillDistance)mBikeTrendObj.getDataItem(TrendBikeDataItemType.UphillDistance)).getValue()));
		
		mItem.add(new ActInfo(
				109, 
				R.id.db_run_alt_gain, 
				0, 
				((DIAltitudeGain)mBikeTrendObj.getDataItem(TrendBikeDataItemType.AltitudeGain)).getValue()));
		
		mItem.add(new ActInfo(
				104, 
				R.id.db_ride_calorie, 
				0, 
				((DICalorieBurn)mBikeTrendObj.getDataItem(TrendBikeDataItemType.CalorieBurn)).getValue()));
		mItem.add(new ActInfo(
				107, 
				R.id.db_ride_avg_hr, 
				0, 
				((DIAverageHR)mBikeTrendObj.getDataItem(TrendBikeDataItemType.AverageHR)).getValue()));

		mItem.add(new ActInfo(
				111, 
				R.id.db_ride_avg_cadence, 
				0, 
				((DIAverageCadence)mBikeTrendObj.getDataItem(TrendBikeDataItemType.AverageCadence)).getValue()));
		mItem.add(new ActInfo(
				106, 
				R.id.db_ride_avg_speed, 
				1, 
				((DIAverageSpeed)mBikeTrendObj.getDataItem(TrendBikeDataItemType.AverageSpeed)).getValue()));
		mDistance = ((DIDistance)mBikeTrendObj.getDataItem(TrendBikeDataItemType.Distance)).getValue();
		mItem.add(new ActInfo(
				102, 
				R.id.db_ride_distance, 
				1, 
				mDistance)); 
		mTime = ((DITimeCost)mBikeTrendObj.getDataItem(TrendBikeDataItemType.TimeCost)).getValue();
		mItem.add(new ActInfo(
				103, 
				R.id.db_ride_times, 
				1, 
				mTime)); 
		// cycle-times
		mItem.add(new ActInfo(
				101, 
				R.id.db_run_times, 
				0, 
				((DIIntObj)mBikeTrendObj.getDataItem(TrendBikeDataItemType.Activity)).getValue()));
		mChartSize = ((DICommDataListLong)mBikeTrendObj.getDataItem(TrendBikeDataItemType.TimeCostDataList)).getValue().size();
	}
	
	/**
	 * Maps the gallery position to type 1, 2 or 3 as mCurrentAct % 3 + 1. Positions 0 and 3 give
	 * 1, positions 1 and 4 give 2, and positions 2 and 5 give 3.
	 */
	private int getActType() {
		return ((mCurrentAct%3)+1);
	}
	
	/**
	 * Creates the calendar that month_prev, month_next and onDataRefresh read, and sets the title
	 * from its current month.
	 */
	private void initDate() {
	    mCalendar = new NorronoCalendar();
		updateCalendar(mCalendar.getCurrentMonth());
		GregorianCalendar now = (GregorianCalendar) mCalendar.getCalendar();
		Helper.log("TrendChart", mCalendar.getYear(now) + "/" 
				+ mCalendar.getMonth(now) + "/" 
				+ mCalendar.getDayOfMonth(now) + " " + Helper.getDayOfWeekString(mCalendar.getDayOfWeek(now))
				+ " week->" + mCalendar.getWeekOfYear(now));

	}
	
	/**
	 * The three period buttons. onButtonPress deselects all of them before selecting the pressed
	 * one.
	 */
	private final int[] mBtnList = {
			R.id.month_buttons,
			R.id.week_buttons,
			R.id.day_buttons,
	};
	
	private void initRes(View v) {
	    SpannableStringBuilder str = new SpannableStringBuilder();
	    tvTitle = (TextView)v.findViewById(R.id.calendar_text);
		gallery = (GalleryView)v.findViewById(R.id.mygallery);
		mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// When nothing is saved, position 0x3FFFFFFF is used. It divides evenly by 3, so
		// getActType returns 1.
		mCurrentAct = mPreferences.getInt(PREF_TREND_TYPE, 0x3FFFFFFF);
		// The same three builders appear twice, so positions p and p+3 show the same image and map
		// to the same activity type.
		ImageView[] imgs = { 
				new GalleryImageBuilder(getActivity(), 201, 0,
						"", false, false).getView(),
			    new GalleryImageBuilder(getActivity(), 202, 0,
						"", false, false).getView(),
			    new GalleryImageBuilder(getActivity(), 203, 0,
						"", false, false).getView(), 
			    new GalleryImageBuilder(getActivity(), 201, 0,
						"", false, false).getView(),
			    new GalleryImageBuilder(getActivity(), 202, 0,
						"", false, false).getView(),
			    new GalleryImageBuilder(getActivity(), 203, 0,
						"", false, false).getView(), 
			};
	    adapter = new GalleryAdapter(getActivity(), imgs);
		gallery.setAdapter(adapter);
		gallery.setSelection(mCurrentAct);
		int space = getResources().getDimensionPixelSize(R.dimen.gallery_image_space);
		gallery.setItemSpace(space);
		gallery.setSpacing(space);
		// Selecting an image records the position and restarts the timer, which saves it to
		// preferences after the delay; no data is requested here.
		gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				adapter.setSelectItem(position);	
				mCurrentAct = position;
				mTimer.Start(mForceUpdate ? 1L : 1000L);
				Helper.log("Gallery", "setOnItemSelectedListener");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		// initDate runs before the saved period is read below, so the first title uses whatever
		// mCalType holds at that moment, which is Calendar.MONTH for a new instance.
		initDate();
		v.findViewById(R.id.month_prev).setOnClickListener(this);
		v.findViewById(R.id.month_next).setOnClickListener(this);
		v.findViewById(R.id.month_buttons).setOnClickListener(this);
		v.findViewById(R.id.week_buttons).setOnClickListener(this);
		v.findViewById(R.id.day_buttons).setOnClickListener(this);
		//add all clickable UI
		LinearLayout ll = (LinearLayout)v.findViewById(R.id.listitem_container);
		for (int i=0; i<ll.getChildCount();i++) {
			if (ll.getChildAt(i).isClickable()) {
				ll.getChildAt(i).setOnClickListener(this);
			}
		}
		
		// The saved period is a view id. Any id other than the month or week button leaves
		// DAY_OF_MONTH in place.
		final int btnID = mPreferences.getInt(PREF_TREND_PERIOD, R.id.day_buttons);
		v.findViewById(btnID).setSelected(true);
		mCalType = Calendar.DAY_OF_MONTH;
		if (btnID == R.id.month_buttons) {
			mCalType = Calendar.MONTH;
		} else if (btnID == R.id.week_buttons) {
			mCalType = Calendar.WEEK_OF_YEAR;
		}
		Calendar c = Calendar.getInstance();
		NorronoTextView tv = (NorronoTextView)v.findViewById(R.id.trend_date);
		tv.setOnClickListener(this);
		v.findViewById(R.id.trend_date_frame).setOnClickListener(this);
		// Calendar.MONTH is zero-based, hence the +1. This call also sets mTargetDate to today.
		setDateString(tv, c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DATE));
		v.findViewById(R.id.trend_ok).setOnClickListener(this);
	}
	
	/**
	 * Formats the title for the period. Week gives the year plus the trend_Week text filled with
	 * the week number, YEAR gives only the year, and MONTH gives the year plus the localized name
	 * looked up from a 1-based month string. For DAY_OF_MONTH no branch matches and the title
	 * becomes empty.
	 */
	private void updateCalendar(GregorianCalendar mCurrDate) {
		String str = "";
		if (mCalType == Calendar.WEEK_OF_YEAR) {
			str = mCurrDate.get(Calendar.YEAR) + " - " + String.format(
					getString(R.string.trend_Week), Integer.valueOf(mCurrDate.get(Calendar.WEEK_OF_YEAR)));
		} else if (mCalType == Calendar.YEAR) {
			str += mCurrDate.get(Calendar.YEAR);
		} else if (mCalType == Calendar.MONTH) {
			str += mCurrDate.get(Calendar.YEAR) +" - "+ getText(Helper.getMonthStringID("" 
					+ (mCurrDate.get(Calendar.MONTH) + 1)));
		}	
		tvTitle.setText(str);
		mForceUpdate = true;
	}



	@Override
	public void onClick(View v) {
		Helper.log("DashBoard:onClick", "id->" + v.getId());
		Intent it = null;
		switch(v.getId()){
		// DatePicker months are zero-based, so 1 is added. There is no break: after storing the
		// date, this case falls through to num_cancel to close the dialog.
		case R.id.num_ok:
			mTargetDate = "" + mDatePicker.getYear() 
					+ "/" +  (mDatePicker.getMonth() + 1)
					+ "/" +  mDatePicker.getDayOfMonth();
			// Reformats mTargetDate for the current period and writes it to the date field.
			setDateString();
		case R.id.num_cancel:
			mDialog.cancel();
			break;
		case R.id.month_prev:
			// Steps the shared NorronoCalendar back or forward by one unit of the current period.
			updateCalendar(mCalendar.getPrevious(mCalType));
			break;
		case R.id.month_next:
			updateCalendar(mCalendar.getNext(mCalType));
			break;
		// Each period button saves its own view id, which initRes reads back, and onButtonPress
		// then reformats the date field.
		case R.id.month_buttons:
			mCalType = Calendar.MONTH;
			mPreferences.edit().putInt(PREF_TREND_PERIOD, R.id.month_buttons).commit();
			onButtonPress(v);
			break;
		case R.id.week_buttons:
			mCalType = Calendar.WEEK_OF_YEAR;
			mPreferences.edit().putInt(PREF_TREND_PERIOD, R.id.week_buttons).commit();
			onButtonPress(v);
			break;
		case R.id.day_buttons:
			mCalType = Calendar.DAY_OF_MONTH;
			mPreferences.edit().putInt(PREF_TREND_PERIOD, R.id.day_buttons).commit();
			onButtonPress(v);
			break;
		case R.id.trend_date_frame:
		case R.id.trend_date:
			// Opens a date dialog that starts at today, with today as the latest date that can be
			// picked. Its OK and Cancel buttons report back to this method.
			mDialog = Helper.createDialog(this.getActivity(), R.layout.dashboard_goal_setting_date, (String) getText(R.string.StartDate));
			mDialog.findViewById(R.id.num_ok).setOnClickListener(this);
			mDialog.findViewById(R.id.num_cancel).setOnClickListener(this);
			mDatePicker = ((DatePicker) mDialog.findViewById(R.id.datePicker));
			Calendar c = Calendar.getInstance();
			mDatePicker.updateDate(c.get(Calendar.YEAR), 
					c.get(Calendar.MONTH), c.get(Calendar.DATE));
			mDatePicker.setMaxDate(new Date().getTime());
			break;
		// Any other view registered here, such as a clickable statistic row, opens TrendChart for
		// that row.
		default:
			it = new Intent(getActivity(), TrendChart.class);
			Bundle b = getChartInfo(v.getId());
			it.putExtras(b);
			startActivity(it);
			break;
			
				
		}
	}
	
	/**
	 * Packs the chart request: the target date as millis at 0:0:0, the activity type, the period
	 * constant, the data list size, and the time and distance from the latest result. It adds a
	 * master and a slave code chosen by the clicked row id. Ids not listed, such as calorie or
	 * heart rate rows, fall back to master 9 and slave 8.
	 */
	private Bundle getChartInfo(int id) {
		Bundle b = new Bundle();
		Long date = Helper.parseStringToDate(mTargetDate + " 0:0:0").getTime();
		b.putInt("ACTIVITY_TYPE", getActType());
		b.putInt("data_unitX", mCalType);
		b.putInt("data_size", mChartSize);
		b.putLong("time", mTime);
		b.putLong("date", date);
		b.putDouble("distance", mDistance);
		switch (id) {
		case R.id.db_run_distance:
			b.putInt("master", 9);
			b.putInt("slave", 6);
			break;
		case R.id.db_run_runtime:
			b.putInt("master", 8);
			b.putInt("slave", 6);			
			break;
		case R.id.db_run_avg_pace:
			b.putInt("master", 6);
			b.putInt("slave", 8);					
			break;
		case R.id.db_ride_times:
			b.putInt("master", 8);
			b.putInt("slave", 2);
			break;
		case R.id.db_ride_distance:
			b.putInt("master", 9);
			b.putInt("slave", 2);				
			break;
		case R.id.db_ride_avg_speed:
			b.putInt("master", 2);
			b.putInt("slave", 8);					
			break;
		case R.id.trend_total_times:
			b.putInt("master", 8);
			b.putInt("slave", 0);
			break;
		default:
			b.putInt("master", 9);
			b.putInt("slave", 8);
			break;
		}
		return b;
	}
	
	/**
	 * Replaces any open box with a progress box and asks DataProvider for the current type's data,
	 * with mDataCB as the callback. The box is shown only when Download returns true.
	 * mForReloadTrack is cleared either way, so only the download right after mUploadCB passes
	 * true.
	 */
	private void onDataRefresh() {
		if (mMsg != null)
			mMsg.dismiss();
		
		mMsg = new MessageBox(getActivity(), 1, "", null,
				new IMsgBoxCallback(){
			@Override
			public void onClick(View v) {
				
			}

			@Override
			public void onItemClick(AdapterView<?> a1, View v, int p,
					long id) {
			}

			@Override
			public void setCustomView(LinearLayout ll) {
				View v = LayoutInflater.from(getActivity())
						.inflate(R.layout.common_progress, null, false);
				ll.setPadding(0, 0, 0, 0);
				ll.addView(v, 0);
			}});
			// Year, 1-based month and week all come from the calendar's current position and are
			// sent for every period. Week sends TimeTag.Week, month sends TimeTag.Month, and any
			// other period sends TimeTag.Year.
			int year = mCalendar.getCurrentMonth().get(Calendar.YEAR);
			int month = mCalendar.getCurrentMonth().get(Calendar.MONTH)+1;
			int week = mCalendar.getCurrentMonth().get(Calendar.WEEK_OF_YEAR);
			TimeObj timeObj;
			if (mCalType == Calendar.WEEK_OF_YEAR) { 
				timeObj = new TimeObj(TimeTag.Week, year, month, week, 0);
			} else if (mCalType == Calendar.MONTH) { //month
				timeObj = new TimeObj(TimeTag.Month, year, month, week, 0);
			} else { //day
				timeObj = new TimeObj(TimeTag.Year, year, month, week, 0);
			}
			if (DataProvider.Download(1103, getActType(), timeObj, 
					mDataCB, mForReloadTrack))
				mMsg.show();
			mForReloadTrack = false;
	}
	
	/**
	 * Looks the period buttons up through the activity, so the fragment's view must be attached.
	 * After the selection moves, setDateString redisplays the target date in the new period's
	 * format.
	 */
	private void onButtonPress(View v) {
		for (int i : mBtnList) {
			getActivity().findViewById(i).setSelected(false);
		}
		v.setSelected(true);
		setDateString();
	}

	/**
	 * Searches the fields that the runtime DatePicker class itself declares for one named
	 * mDaySpinner and hides that view. If no such field exists nothing changes, and any exception
	 * from access or the cast is only logged.
	 */
	private void hideDateField() {
		DatePicker dp = (DatePicker)mDialog.findViewById(R.id.datePicker);
		try {
			Field[] f = dp.getClass().getDeclaredFields();
			for (Field field : f) {
				Helper.log("TrendChart", "hideDateField field->" + field.getName());
				if (field.getName().equals("mDaySpinner")) {
					field.setAccessible(true);
					Object dayPicker = new Object();
					dayPicker = field.get(dp);
					((View) dayPicker).setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			Helper.log("TrendChart", "hideDateField->" + e);
		}	
	}

	DatePicker mDatePicker = null;
	Dialog mDialog = null;
	
	/**
	 * Parses mTargetDate back through NorronoCalendar and reformats it into the date field, so a
	 * period change redisplays the same date in the new format. It finds the field through the
	 * activity, so the view must be attached.
	 */
	private void setDateString() {
		Calendar c = new NorronoCalendar().getCalendarByDate(
				Helper.parseStringToDate(mTargetDate + " 0:0:0")
				);
		setDateString(((NorronoTextView)getActivity().findViewById(R.id.trend_date)), 
				c.get(Calendar.YEAR), 
				c.get(Calendar.MONTH)+1, 
				c.get(Calendar.DATE));
	}
	
	/**
	 * Always stores the full date in mTargetDate first. The field then shows year/month for MONTH,
	 * year/W plus the week number for WEEK_OF_YEAR, and the full date otherwise; for example,
	 * month 3 of year Y shows as "Y/3" in month mode.
	 */
	private void setDateString(NorronoTextView tv, int year, int month, int day) {
		mTargetDate = "" + year + "/" +  month + "/" +  day;
		String date = "" ;
		Calendar c;
		if (mCalType == Calendar.MONTH) {
			date = "" + year + "/" +  month;
		} else if (mCalType == Calendar.WEEK_OF_YEAR) {
			// The week number comes from NorronoCalendar, so it follows that calendar's week rules
			// rather than the raw input.
			c = new NorronoCalendar().getCalendarByDate(
					Helper.parseStringToDate(mTargetDate + " 0:0:0")
					);
			date = "" + year + "/W" +  c.get(Calendar.WEEK_OF_YEAR);
		} else {
			date = mTargetDate;
		}
		tv.setText(date);
	}
}
