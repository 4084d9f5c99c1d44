/*
 * Shows a two-chart trend screen for one activity type: a master bar chart and a slave bar chart
 * in two frames, with summary time and distance titles. onCreate reads the parent's extras and
 * sets up the page buttons and chart-choice buttons. A one-shot timer then calls onDataRefresh,
 * which asks DataProvider for a page of data and passes mDataCB. On success the callback sorts and
 * converts the elements, fills mMasterList and mSlaveList through getDataEx, and builds the two
 * BarChart views on the first load or refreshes them afterwards. Paging buttons move mTargetDate
 * by DATA_PERIOD units and reload; chart-choice buttons change only the slave chart's data type.
 */
package com.norrono.shanghai.trend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrono.common.dataprovider.DataItemSet;
import com.norrono.common.dataprovider.DataProvideOperator;
import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.dataprovider.TDataItem;
import com.norrono.common.dataprovider.TrendDataBike;
import com.norrono.common.dataprovider.TrendDataRun;
import com.norrono.common.dataprovider.TrendDataTotal;
import com.norrono.common.dataprovider.TrendEx2Data;
import com.norrono.shanghai.R;
import com.norrono.shanghai.common.BarChart;
import com.norrono.shanghai.common.NorronoCalendar;
import com.norrono.shanghai.utility.DataProvider;
import com.norrono.shanghai.utility.EUnitType;
import com.norrono.shanghai.utility.Helper;
import com.norrono.shanghai.utility.IDataCallback;
import com.norrono.shanghai.utility.IMsgBoxCallback;
import com.norrono.shanghai.utility.ITimerCallback;
import com.norrono.shanghai.utility.MessageBox;
import com.norrono.shanghai.utility.UiTimer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class TrendChart extends Activity implements View.OnTouchListener, View.OnClickListener
{
	/**
	 * Paging step in X-axis units (months, weeks or days, chosen by mUnitX); prev and next shift
	 * the target date by this many units, and onDataRefresh clamps the newest page with the same
	 * step counted back from today.
	 */
	private final int DATA_PERIOD = 9;
	/**
	 * Used both as the fade duration in milliseconds and as the delay passed to the page-button
	 * timer.
	 */
	private final int ANIM_TIMEOUT = 1000;
	private BarChart mDrawLine = null;
	private LinearLayout mFrameView = null;
	private ArrayList<BarChart> mChartList = new ArrayList<BarChart>();

	/**
	 * Row indices into mChartParam and mList; row 0 is the master chart, row 1 the slave chart.
	 */
	private final int master = 0;
	private final int slave = 1;
	/**
	 * Column indices into a row of mChartParam.
	 */
	private final int chartType = 1;
	private final int isMaster = 2;
	private final int chartDataType = 3;
	/**
	 * One row per chart: {frame layout id, chart style, master flag (1 means master), data type}.
	 * In onCreate the data type column is overwritten from the intent and the style column from
	 * getSupportChart.
	 */
	private int[][] mChartParam = {	{R.id.chartFrame1, 2, 1, 0},
							   		{R.id.chartFrame2, 4, 0, 0}};
	private int mActType = 0;
    private int mDataSize = 0;
    private UiTimer mBtnPageTimer = null;
	private IDataCallback mDataCB = null;
	MessageBox mMsg = null;
	TrendEx2Data mDataEx = null;
	/**
	 * X unit from the parent: 2 selects months, 3 weeks, and any other value days, in
	 * onDataRefresh, setTitle and setChartUnitX.
	 */
	private int mUnitX = 0;
	/**
	 * Reference date for paging; onDataRefresh shifts it and stores the clamped result back here,
	 * so each click moves on from the last requested page.
	 */
	private Date mTargetDate = null;
	private int mTestCnt = 1;
	/**
	 * X values shared by both charts; getDataEx clears and refills it on every call.
	 */
	ArrayList<Long> mTime = new ArrayList<Long>();
	ArrayList<Double> mMasterList = new ArrayList<Double>();
	ArrayList<Double> mSlaveList = new ArrayList<Double>();
	/**
	 * Holds the two value lists in mChartParam row order, so mList[a] feeds the chart built from
	 * mChartParam[a].
	 */
	Object[] mList = {mMasterList, mSlaveList};

	//Browse chart page
	private int[] mBtnPage = {    R.id.master_next,
							      R.id.master_prev,
							      R.id.slave_next,
							      R.id.slave_prev};

	//Chart Button List:  {button id, icon view id, chart type id}
    private int[][] mBtnList = {{R.id.chartBtn0, R.id.chartBtnIcon0, 0},
			   					{R.id.chartBtn1, R.id.chartBtnIcon1, 0},
			   					{R.id.chartBtn2, 0, 0},
			   					{R.id.chartBtn3, 0, 0},
			   					{R.id.chartBtn4, 0, 0},
			   					{R.id.chartBtn5, 0, 0} };

    //Chart Icon List:  {Chart Type ID, normal icon, highlight icon}
    private int[][] mRunBtn = {
    						   {6, R.drawable.icon_pace_chart_n, R.drawable.icon_pace_chart_h},
    						   {8, R.drawable.icon_time_chart, R.drawable.icon_time_chart_h},
    						   {9, R.drawable.icon_distance_chart, R.drawable.icon_distance_chart_h}
    						 };

    /**
     * Same layout as mRunBtn, used for non-run activities: speed replaces pace.
     */
    private int[][] mBikeBtn = {
    						    {2, R.drawable.icon_speed_chart_n, R.drawable.icon_speed_chart_h},
                                {8, R.drawable.icon_time_chart, R.drawable.icon_time_chart_h},
                                {9, R.drawable.icon_distance_chart, R.drawable.icon_distance_chart_h}
    						 };
    /**
     * Set in onCreate to mRunBtn when mActType is 2, otherwise to mBikeBtn; read by
     * onChangeBtnImage.
     */
    private int[][] mButtons = null;
	public TrendChart()
	{
        super();
	}

	/**
	 * Returns 6 for any type, so both chart style columns take this value.
	 */
	private int getSupportChart(int type)
	{
		return 6;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard_chart);

		//get bundle object and parse by key
	    Intent intent = getIntent();
	    // The parent intent must carry extras; these keys supply activity type, initial summary
	    // values, data size and X unit.
	    Bundle iData = intent.getExtras();
	    mActType = iData.getInt("ACTIVITY_TYPE");
        long time = iData.getLong("time");
        long date = iData.getLong("date");
        double distance = iData.getDouble("distance");
        mDataSize = iData.getInt("data_size");
        mUnitX = iData.getInt("data_unitX");

		// Starting point for the first page request.
		mTargetDate = (new NorronoCalendar(date)).getDate();

        //Get data from parent window
	    //Chart1
	    mChartParam[master][3] = iData.getInt("master");
	    //Chart2
        mChartParam[slave][3] = iData.getInt("slave");

        // The style column is filled after the data type is read, because the style lookup takes
        // the data type.
        mChartParam[master][chartType] = getSupportChart(mChartParam[master][chartDataType]);
        mChartParam[slave][chartType] = getSupportChart(mChartParam[slave][chartDataType]);

        //Set title
        onSetTitle(1, time);
        // Initial titles come from the intent; each successful load overwrites them with totals
        // over the loaded elements.
        onSetTitle(2, distance);

        // Activity type 2 gets run icons and type 3 the multisport icon; other types keep the
        // layout's defaults.
        if (mActType == 2)
        {
            ((ImageView)findViewById(R.id.chartActIcon)).setImageResource(R.drawable.chart_run);
            ((ImageView)findViewById(R.id.chart_icon1)).setImageResource(R.drawable.icon_run_time_chart);
        }
        else if (mActType == 3)
        	((ImageView)findViewById(R.id.chartActIcon)).setImageResource(R.drawable.chart_multisport);

        //hide option menu
        findViewById(R.id.chartOption).setVisibility(View.GONE);

        // The chart list is still empty here, so this call reaches no chart; the call made after
        // the first load applies the unit.
        setChartUnitX();

        //Show next, prev page button
        for(int id:mBtnPage)
        {
            View v = findViewById(id);
            v.setVisibility(View.VISIBLE);
            v.setOnClickListener(this);
        }

        //fade out the page buttons after a timeout
        mBtnPageTimer = new UiTimer(new ITimerCallback() {
            public void CallbackEvent(int nType, String strMsg)
            {
                Animation anim = new AlphaAnimation(1,0);
                anim.setDuration(TrendChart.this.ANIM_TIMEOUT);

                for(int id:mBtnPage)
                {
                    // Each button gets its own set around the shared fade; fill-after keeps the
                    // buttons at alpha 0 until showPageButtons starts a new animation on them.
                    AnimationSet aniSet = new AnimationSet(false);
                    aniSet.addAnimation(anim);
                    aniSet.setFillAfter(true);
                    findViewById(id).startAnimation(aniSet);
                }
            }
        });

        // Starts the fade countdown; showPageButtons stops and restarts it on each touch or click.
        mBtnPageTimer.Start(ANIM_TIMEOUT);

        //Screen icons list
        for(int[] info:mBtnList)
        {
            // Only buttons with an icon view (the first two) are shown and clickable; the rest are
            // hidden.
            if(info[1]==0)
                findViewById(info[0]).setVisibility(View.GONE);
            else
                findViewById(info[0]).setOnClickListener(this);
        }

        //Chart Buttons list
        mButtons = (mActType == 2)?mRunBtn:mBikeBtn;
        // Gives the visible buttons, in table order, the chart types the master chart does not
        // show. Example: a run with master 6 (pace) gives button 0 type 8 (time) and button 1 type
        // 9 (distance).
        int idx = 0;
        for(int i=0; i<mButtons.length; i++)
        {
            if(mButtons[i][0] != mChartParam[master][3])
            {
                mBtnList[idx][2] = mButtons[i][0];

                idx++;
            }
        }
        // Highlights the button for the slave chart's type and shows the other in its normal
        // state.
        onChangeBtnImage(mChartParam[slave][3]);

        // Loads the first page by shifting mTargetDate back DATA_PERIOD units, the same step as
        // the previous-page button.
        UiTimer uiTimer = new UiTimer(new ITimerCallback() {
            public void CallbackEvent(int nType, String strMsg) {
                onDataRefresh(-DATA_PERIOD);
            }
        });
        uiTimer.Start(1);

		mDataCB = new IDataCallback() {

			public void CallbackEvent( EStatusType nStatus, Object result ){

				if ( nStatus == EStatusType.Success ) {
					Helper.log("TrendChart", " --- MONTH --- ");
					
					double total_time = 0;
					double total_distance = 0;
                    
					// Replaces the previous result; its elements are converted in place below, so
					// each result is converted once.
					TrendChart.this.mDataEx = (TrendEx2Data)result;

					//sort function
					int idx = 0;
            		// Sorts ascending by start time, so the bars run left to right in time and
            		// setTitle can take the first and last element as the range.
            		Collections.sort(TrendChart.this.mDataEx.m_dataList, new Comparator<TrendEx2Data.TrendEx2DataElement>() {
                        public int compare(TrendEx2Data.TrendEx2DataElement o1, TrendEx2Data.TrendEx2DataElement o2)
                        {
                        	return Long.valueOf(o1.timeStamp_start).compareTo(o2.timeStamp_start);
                        }
                    });


					NorronoCalendar cal = new NorronoCalendar();
            		for(TrendEx2Data.TrendEx2DataElement element:TrendChart.this.mDataEx.m_dataList)
            		{
            			//data transform
            			element.distance = (double) Helper.unitConvert(element.distance, EUnitType.Distance, 0);
            			element.avgPace = (double)Helper.unitConvert(element.avgPace, EUnitType.Pace, 0);
            			element.avgSpeed = (double)Helper.unitConvert(element.avgSpeed, EUnitType.Speed, 0);

            			// Totals use the converted distance, so the distance title matches the
            			// unit label that onSetTitle appends.
            			total_time += element.time;
            			total_distance += element.distance;
            			Helper.log("TrendChart", "[" + idx++ + "]" + "[" + element.timeStamp_start + "]");
            			GregorianCalendar calendar = new GregorianCalendar();
            			calendar.setTimeInMillis(element.timeStamp_start);
        				// Changing the zone after setting the millis keeps the same instant; the
        				// fields logged below are read in UTC.
        				calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
            			Helper.log("TrendChart", "timeStamp:(start) " + element.timeStamp_start);
            			Helper.log("TrendChart", ""+calendar.get(Calendar.YEAR)+"/"+(calendar.get(Calendar.MONTH)+1)+"/"+calendar.get(Calendar.DATE)+" "+calendar.get(Calendar.HOUR_OF_DAY)+":"+calendar.get(Calendar.MINUTE)+":"+calendar.get(Calendar.SECOND));
            			calendar.setTimeInMillis(element.timeStamp_end);
            			Helper.log("TrendChart", "timeStamp:(end) " + element.timeStamp_end);
            			Helper.log("TrendChart", ""+calendar.get(Calendar.YEAR)+"/"+(calendar.get(Calendar.MONTH)+1)+"/"+calendar.get(Calendar.DATE)+" "+calendar.get(Calendar.HOUR_OF_DAY)+":"+calendar.get(Calendar.MINUTE)+":"+calendar.get(Calendar.SECOND));
            			Helper.log("TrendChart", "distance: " + element.distance);
            			Helper.log("TrendChart", "time: " + element.time);
            			Helper.log("TrendChart", "time2: " + element.time2);
            			Helper.log("TrendChart", "avgPace: " + element.avgPace);
            			Helper.log("TrendChart", "avgSpeed: " + element.avgSpeed );
            		}

            		//summary time and distance data
            		TrendChart.this.setTitle();
            		TrendChart.this.onSetTitle(1, total_time);
            		TrendChart.this.onSetTitle(2, total_distance);
            		// Both calls clear and refill mTime from the same sorted list, so it ends up
            		// holding the start times for either chart.
            		TrendChart.this.getDataEx(TrendChart.this.mChartParam[master][3], TrendChart.this.mMasterList);
            		TrendChart.this.getDataEx(TrendChart.this.mChartParam[slave][3], TrendChart.this.mSlaveList );

            		for(int a=0; a<TrendChart.this.mChartParam.length; a++ )
            		{
            			if(TrendChart.this.mList[a] != null)
            			{
		            		// First load: the list grows from 0 to 1 at row 0 and from 1 to 2 at
		            		// row 1, so both charts are built; on later loads the size is 2 and
		            		// the existing charts only get new data.
		            		if ( TrendChart.this.mChartList.size() <= 1 ) {

		    					TrendChart.this.mFrameView = (LinearLayout)findViewById(TrendChart.this.mChartParam[a][0]);

		    					// The master flag column becomes a boolean here: 1 means master.
		    					TrendChart.this.mDrawLine = new BarChart(TrendChart.this, TrendChart.this.mChartParam[a][1],  TrendChart.this.mChartParam[a][2]==1, TrendChart.this.mChartParam[a][3] );
		    					TrendChart.this.mDrawLine.setData( (ArrayList<Double>)TrendChart.this.mList[a], TrendChart.this.mTime, null, -99999 );
		    					TrendChart.this.mFrameView.addView( TrendChart.this.mDrawLine );
		    					// Both charts share this activity's touch handler, which forwards
		    					// each event to every chart.
		    					TrendChart.this.mDrawLine.setOnTouchListener(TrendChart.this);
		    					TrendChart.this.mChartList.add(TrendChart.this.mDrawLine);
		    				}
		            		else
		            		{
		            			BarChart dl = TrendChart.this.mChartList.get(a);
		            			dl.setData((ArrayList<Double>)TrendChart.this.mList[a], TrendChart.this.mTime, null, -99999 );
		            		}
            			}
            		}

            		// Applies the X unit now that the charts exist.
            		TrendChart.this.setChartUnitX();

					// Closes the progress box shown by onDataRefresh.
					mMsg.dismiss();

				} else if (nStatus == EStatusType.EmptyData ) {

					// With no data, only the progress box closes; charts and titles keep the
					// previous page.
					mMsg.dismiss();

				} else if ( nStatus == EStatusType.NetworkError || nStatus == EStatusType.JsonDataError ) {

					// Replaces the progress box with an error box; mMsg then refers to it, so the
					// next onDataRefresh dismisses it first.
					mMsg.dismiss();

					mMsg = new MessageBox( TrendChart.this, 2, "",
							(String)getText(R.string.Msg_ConnectionError) );
					mMsg.show();
				}
			}
		};
    }

	/**
	 * Fills list from Trend.getTrendData() rather than from mDataEx. The type picks the data item,
	 * and for time and distance mActType picks it as well. mTime gets 1..length as X values.
	 * length must not exceed the item's list size. For a type outside 2, 6, 8 and 9, tmp stays
	 * null, so list stays empty while mTime is still filled.
	 */
	private void getData(int type, int length, ArrayList<Double> list)
	{
		//Init Local variable
		TDataItem tmp = null;

		switch(type)
		{
        case 2:  //Speed
        	tmp = (DataItemSet.DICommDataListFloat)((TrendDataBike)Trend.getTrendData()).getDataItem(TrendDataBike.TrendBikeDataItemType.AverageSpeedDataList);
            break;
        case 6:  //Pace
        	tmp = (DataItemSet.DICommDataListFloat)((TrendDataRun)Trend.getTrendData()).getDataItem(TrendDataRun.TrendRunDataItemType.AveragePaceDataList);
        	break;
        case 8:  //Time
        	if (mActType == 2)
        		tmp = (DataItemSet.DICommDataListLong)((TrendDataRun)Trend.getTrendData()).getDataItem(TrendDataRun.TrendRunDataItemType.TimeCostDataList);
        	else if (mActType == 1)
        		tmp = (DataItemSet.DICommDataListLong)((TrendDataBike)Trend.getTrendData()).getDataItem(TrendDataBike.TrendBikeDataItemType.TimeCostDataList);
        	else
        		tmp = (DataItemSet.DICommDataListLong)((TrendDataTotal)Trend.getTrendData()).getDataItem(TrendDataTotal.TrendTotalDataItemType.TimeCostDataList);
            break;
        case 9:  //Distance
        	if (mActType == 2)
        		tmp = (DataItemSet.DICommDataListDouble)((TrendDataRun)Trend.getTrendData()).getDataItem(TrendDataRun.TrendRunDataItemType.DistanceDataList);
        	else
        		tmp = (DataItemSet.DICommDataListDouble)((TrendDataBike)Trend.getTrendData()).getDataItem(TrendDataBike.TrendBikeDataItemType.DistanceDataList);
            break;
        }

		mTime.clear();
		list.clear();
		for(int i=0; i<length; i++)
		{
			mTime.add((long)(i+1));
			// The element class is chosen from the item's runtime type; each value is widened to
			// double.
			if(tmp instanceof DataItemSet.DICommDataListInt)
			{
				list.add((double)((DataItemSet.CommDataInt)((DataItemSet.DICommDataListInt) tmp).getValue().get(i)).m_value);
				Helper.log("TrendData", "idx->"+i+" data->"+(double)( ((DataItemSet.CommDataInt)((DataItemSet.DICommDataListInt) tmp).getValue().get(i)).m_value ));
			}
			else if(tmp instanceof DataItemSet.DICommDataListLong)
			{
				list.add((double)((DataItemSet.CommDataLong)((DataItemSet.DICommDataListLong) tmp).getValue().get(i)).m_value);
				Helper.log("TrendData", "idx->"+i+" data->"+(double)( ((DataItemSet.CommDataLong)((DataItemSet.DICommDataListLong) tmp).getValue().get(i)).m_value ));
			}
			else if(tmp instanceof DataItemSet.DICommDataListFloat)
			{
				list.add((double)((DataItemSet.CommDataFloat)((DataItemSet.DICommDataListFloat) tmp).getValue().get(i)).m_value);
				Helper.log("TrendData", "idx->"+i+" data->"+(double)( ((DataItemSet.CommDataFloat)((DataItemSet.DICommDataListFloat) tmp).getValue().get(i)).m_value ));
			}
			else if(tmp instanceof DataItemSet.DICommDataListDouble)
			{
				list.add((double)((DataItemSet.CommDataDouble)((DataItemSet.DICommDataListDouble) tmp).getValue().get(i)).m_value);
				Helper.log("TrendData", "idx->"+i+" data->"+(double)( ((DataItemSet.CommDataDouble)((DataItemSet.DICommDataListDouble) tmp).getValue().get(i)).m_value ));
			}
		}
	}

	/**
	 * Copies one field of each mDataEx element into list, with element start times as X values;
	 * mDataEx must be set. Types 2, 6, 8 and 9 pick speed, pace, time and distance; any other type
	 * fills mTime but leaves list empty.
	 */
	private void getDataEx(int type, ArrayList<Double> list)
	{
		mTime.clear();
		list.clear();
		for(TrendEx2Data.TrendEx2DataElement element:mDataEx.m_dataList)
		{
			mTime.add(element.timeStamp_start);

			switch(type)
			{
	        case 2:  //Speed
	        	list.add((double)element.avgSpeed);
	            break;
	        case 6:  //Pace
	        	list.add((double)element.avgPace);
	        	break;
	        case 8:  //Time
	        	list.add((double)element.time);
	            break;
	        case 9:  //Distance
            	list.add((double)element.distance);
	            break;
	        }
		}
	}

	/**
	 * Sets button icons for the chosen slave type. For each button it scans mButtons in order. The
	 * first time the scan meets the chosen type, that button gets the highlight icon; otherwise
	 * the entry matching the button's own type gives its normal icon. Example: a run with buttons
	 * 8 and 9, choosing 9: button 0 meets 8 first and gets the normal time icon, and button 1
	 * reaches 9 and gets the highlighted distance icon.
	 */
	private void onChangeBtnImage(int type)
	{
		boolean flag = false;
		for(int[] pool:mBtnList)
		{
			for(int[] btn:mButtons)
			{
				// flag limits the highlight to a single button.
				if(type == btn[0] && !flag)
				{
		            ((ImageView)findViewById(pool[1])).setImageResource(btn[2]);
		            flag = true;
					break;
				}
				else if(pool[2] == btn[0])
				{
		            ((ImageView)findViewById(pool[1])).setImageResource(btn[1]);
					break;
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {

            // The home button acts like the back key.
            case android.R.id.home:
            	this.onBackPressed();

            	result = true;
                break;
            default:
            	result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

	@Override
    public void onBackPressed() {

		super.onBackPressed();
    }

	/**
	 * Any touch shows the page buttons again and passes the same event to every chart so they
	 * respond together; returning true consumes the event.
	 */
	public boolean onTouch(View v, MotionEvent ev) {

		this.showPageButtons();
		for(BarChart item:mChartList)
			item.onTouchEvent(ev);

	    return true;
	}

	//Set summary title text: type 1 is time in seconds, otherwise distance
	private void onSetTitle(int type, double value)
	{
        SpannableStringBuilder str = new SpannableStringBuilder();

		// Splits seconds into hours, minutes and seconds: 3725 gives 1h 2m 5s. Numbers use size 42
		// and the unit letters size 32.
		if(type == 1)  //Time
		{
			Double double_value = value;
        	Double temp = double_value/3600;
        	int hour = temp.intValue();
        	int minute = Double.valueOf((double_value%3600)/60).intValue();
        	int second = Double.valueOf((double_value%3600)%60).intValue();

        	str.append(Helper.createRichTextString(getResources().getColor(R.color.drawer_text), 42, String.valueOf(hour)));
        	str.append(Helper.createRichTextString(getResources().getColor(R.color.drawer_text), 32, "h"));
            str.append(Helper.createRichTextString(getResources().getColor(R.color.drawer_text), 42, String.valueOf(minute)));
        	str.append(Helper.createRichTextString(getResources().getColor(R.color.drawer_text), 32, "m"));
            str.append(Helper.createRichTextString(getResources().getColor(R.color.drawer_text), 42, String.valueOf(second)));
        	str.append(Helper.createRichTextString(getResources().getColor(R.color.drawer_text), 32, "s"));

        	((TextView)findViewById(R.id.chart_title1)).setText(str);
		}
		else
		{
			String double_data = "";
			// Fractional values show two decimals and whole ones none: 12.5 gives "12.50" and 12.0
			// gives "12". A negative fraction such as -12.5 has a remainder below zero, so it
			// takes the int branch and shows "-12".
			if(value%1>0) double_data = String.format("%.2f", (double)value);
			else double_data = String.valueOf((int)value);

        	str.append(Helper.createRichTextString(getResources().getColor(R.color.drawer_text), 42, double_data));
           	str.append(Helper.createRichTextString(getResources().getColor(R.color.drawer_text), 32, getString(Helper.getUnitString(EUnitType.Distance))));

           	((TextView)findViewById(R.id.chart_title2)).setText(str);
		}
	}

	/**
	 * Page buttons move both charts one DATA_PERIOD forward or back; any other id is looked up in
	 * mBtnList as a chart-choice button.
	 */
	public void onClick(View v)
	{
		this.showPageButtons();
		switch ( v.getId() ) {

            case R.id.master_next:
            case R.id.slave_next:
				this.onDataRefresh( DATA_PERIOD );
				Helper.log("TrendChart", " on chart next page click");
				break;
            case R.id.master_prev:
            case R.id.slave_prev:
            	this.onDataRefresh(-DATA_PERIOD);
            	Helper.log("TrendChart", " on chart previous page click");
            	break;
			default:
				for(int[] pool:mBtnList)
				{
					if(pool[0] == v.getId())
					{
						//Change chart info
						this.onChangeBtnImage(pool[2]);
						// Stores the new slave type even when no data is loaded yet, so the next
						// load draws it.
						this.mChartParam[slave][chartDataType] = pool[2];
						// Before the first successful load there is no data and no slave chart, so
						// only the icons and the stored type change.
						if(this.mDataEx == null || this.mChartList.size() <= this.slave)
							break;
						this.getDataEx(this.mChartParam[this.slave][chartDataType], this.mSlaveList);
						this.mChartList.get(this.slave).onChangeData(this.getSupportChart(this.mChartParam[this.slave][chartType]), pool[2], (ArrayList<Double>)this.mList[this.slave], -99999);
						break;
					}
				}

				break;
		}
	}

	/**
	 * Restarts the fade countdown and starts an empty animation without fill-after on each page
	 * button, which replaces the fade and shows the buttons again.
	 */
	private void showPageButtons()
	{
		mBtnPageTimer.Stop();
        mBtnPageTimer.Start(ANIM_TIMEOUT);

        AnimationSet aniSet = new AnimationSet(false);
        aniSet.setFillAfter(false);
        for(int id:mBtnPage)
            findViewById(id).startAnimation(aniSet);
	}

	/**
	 * Shows a progress box and requests a new page. The target date is shifted by period units
	 * from mTargetDate, then clamped: if it is at or after the limit computed from today's
	 * midnight with -DATA_PERIOD units, the limit is used, so forward paging stops there. The
	 * result becomes the new mTargetDate before the download starts.
	 */
	private void onDataRefresh(int period)
	{
		// Dismisses any progress or error box left from the last request.
		if(mMsg != null)
			mMsg.dismiss();

		mMsg = new MessageBox(TrendChart.this, 1, "", null,
				new IMsgBoxCallback(){
					public void onClick(View v){}
					public void setCustomView( LinearLayout llCustomView )
					{
						LayoutInflater infater = LayoutInflater.from(TrendChart.this);
						View view = infater.inflate(R.layout.common_progress, null, false);

						//Init MessageBox(ProgressBar) layout
						llCustomView.setPadding( 0, 0, 0, 0 );
						llCustomView.addView( view, 0 );
					}

					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					}
				});

		Calendar c = Calendar.getInstance();
		// Today's date at 0:0:0, built as a string and parsed back into a date for the limit.
		String str = c.get(Calendar.YEAR)+"/"+(c.get(Calendar.MONTH)+1)+"/"+c.get(Calendar.DAY_OF_MONTH)+" 0:0:0";
		NorronoCalendar bcc = new NorronoCalendar(Helper.parseStringToDate(str));
		NorronoCalendar bc = new NorronoCalendar(mTargetDate);
		GregorianCalendar limit = null;
		GregorianCalendar result = null;
		DataProvider.Trend param = null;
		if ( mUnitX == 2 )
		{
			limit = bcc.getMonth( -DATA_PERIOD ); //use current time as a trend limit
			result = bc.getMonth( period );
			if(result.getTimeInMillis() >= limit.getTimeInMillis())
				result = limit;
			param = new DataProvider.Trend( mActType, DataProvideOperator.DPBaseType.DPBT_Month, transToUTC( result.getTimeInMillis() ) );
		}
		else if ( mUnitX == 3 )
		{
			limit = bcc.getWeek( -DATA_PERIOD );
			result = bc.getWeek( period );
			if(result.getTimeInMillis() >= limit.getTimeInMillis())
				result = limit;
			param = new DataProvider.Trend( mActType, DataProvideOperator.DPBaseType.DPBT_Week, transToUTC( result.getTimeInMillis() ) );

		}
		else
		{
			limit = bcc.getDay( -DATA_PERIOD );
			result = bc.getDay( period );
			if(result.getTimeInMillis() >= limit.getTimeInMillis())
				result = limit;
			param = new DataProvider.Trend( mActType, DataProvideOperator.DPBaseType.DPBT_Day, transToUTC( result.getTimeInMillis() ) );
		}
		mTargetDate = result.getTime();
		// The progress box is shown only when the download request is accepted; the result arrives
		// in mDataCB.
		if ( DataProvider.Download( 1104, mActType, param, mDataCB, true ) )
			mMsg.show();
	}
	/**
	 * Adds the UTC zone's raw offset to the given millis.
	 */
	private long transToUTC(long time) {

		TimeZone tz1 = TimeZone.getTimeZone("UTC");

		return ( time + tz1.getRawOffset() );
	}

	/**
	 * Adds the default zone's raw offset; getRawOffset leaves out daylight saving time.
	 */
	private long transToLocalTime(long time) {

		TimeZone tz1 = TimeZone.getDefault();

		return ( time + tz1.getRawOffset() );
	}
	/**
	 * Builds the window title from the start times of the first and last sorted elements: weeks as
	 * year.Wweek~year.Wweek, months as year.month~year.month, and days with month and day. Needs a
	 * non-empty list.
	 */
	private void setTitle() {

		NorronoCalendar cal = new NorronoCalendar();
		GregorianCalendar timeStart = cal.getCalendarByMillis(mDataEx.m_dataList.get(0).timeStamp_start);
		GregorianCalendar timeEnd = cal.getCalendarByMillis(mDataEx.m_dataList.get(mDataEx.m_dataList.size()-1).timeStamp_start);
		String str = "";

		String strYS = ""+cal.getYear(timeStart);
		String strYE = ""+cal.getYear(timeEnd);

		if ( mUnitX == 3 )
			str = strYS + ".W" + cal.getWeekOfYear(timeStart) + "~" + strYE + ".W" + cal.getWeekOfYear(timeEnd);
		else if ( mUnitX == 2 )
			str = strYS + "." + cal.getMonth(timeStart) + "~" + strYE + "." + cal.getMonth(timeEnd);
		else
			str = strYS + "." + cal.getMonth(timeStart) + "." + cal.getDayOfMonth(timeStart) + "~" + strYE  + "." + cal.getMonth(timeEnd) + "." + cal.getDayOfMonth(timeEnd);

		this.setTitle(str);
	}

	/**
	 * Maps mUnitX to each chart's X type: 2 stays 2, 3 stays 3, and any other value gives 4.
	 */
	private void setChartUnitX()
	{
		for(BarChart item:mChartList)
		{
			if ( mUnitX == 2 )
            	item.setXDataType( 2 );
            else if ( mUnitX == 3 )
            	item.setXDataType( 3 );
            else
            	item.setXDataType( 4 );
		}
	}
}
