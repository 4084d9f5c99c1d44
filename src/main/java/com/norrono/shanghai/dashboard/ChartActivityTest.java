/*
 * Builds a screen with two bar charts placed in layout frames, plus two rich-text titles. onCreate
 * walks the parameter table and creates one BarChart per row inside that row's frame. It registers
 * the activity as each chart's touch listener and keeps every chart in mChartList. onTouch then
 * passes each touch on any chart to all charts, so they respond to one gesture together.
 * onSetTitle fills the two title views with fixed values.
 */
package com.norrono.shanghai.dashboard;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrono.shanghai.R;
import com.norrono.shanghai.common.BarChart;
import com.norrono.shanghai.utility.Helper;

import java.util.ArrayList;

public class ChartActivityTest extends Activity implements View.OnTouchListener
{
	/**
	 * mDrawLine and mFrameView hold only the chart and frame from the latest loop pass; mChartList
	 * is what keeps every chart.
	 */
	private BarChart mDrawLine 				= null;
	private View mView						= null;
	private LinearLayout mFrameView 		= null;
	private LinearLayout mLayout			= null;
	private ArrayList<BarChart> mChartList 	= new ArrayList<BarChart>();
	
	// frame id, chart type, flag
	private int[][] mChartParam = 
	{
			{R.id.chartFrame1,	2,		1},
			{R.id.chartFrame2,	3,		0},
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard_chart);

		for (int i=0; i < mChartParam.length; i++)
		{
			mFrameView = (LinearLayout) findViewById(mChartParam[i][0]);
			mDrawLine 	= new BarChart(this, mChartParam[i][1], mChartParam[i][2]==1 ? true : false);

			mFrameView.addView(mDrawLine);
			mDrawLine.setOnTouchListener(this);
			mChartList.add(mDrawLine);
		}
	
		onSetTitle(1, 0);
		onSetTitle(2, 0);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Every chart gets the event, including the one that was touched, so both charts react to
		// the same gesture; returning true consumes it.
		for(BarChart item : mChartList)
		{
			item.onTouchEvent(event);
		}
		
		return true;
	}

	
	private void onSetTitle(int type, double data)
	{
		SpannableStringBuilder str = new SpannableStringBuilder();

		if (type == 1)
		{
			// Worked example: 1234 s gives 1234/3600 = 0 h, 1234%3600/60 = 20 m and 1234%60 = 34
			// s, shown as "0h20m34s" with digits at size 42 and unit letters at size 32.
			Double time = 1234.0;
			int hour = (int)(time/3600);
			int min = (int)(time%3600/60);
			int sec = (int)(time%3600%60);

			str.append(Helper.createRichTextString(getResources().getColor(R.color.drawer_text), 42, String.valueOf(hour)));
			str.append(Helper.createRichTextString(getResources().getColor(R.color.drawer_text), 32, "h"));

			str.append(Helper.createRichTextString(getResources().getColor(R.color.drawer_text), 42, String.valueOf(min)));
			str.append(Helper.createRichTextString(getResources().getColor(R.color.drawer_text), 32, "m"));

			str.append(Helper.createRichTextString(getResources().getColor(R.color.drawer_text), 42, String.valueOf(sec)));
			str.append(Helper.createRichTextString(getResources().getColor(R.color.drawer_text), 32, "s"));
			((TextView) findViewById(R.id.chart_title1)).setText(str);
		}
		else
		{

			// Any type other than 1 writes a fixed 128 km into the second title.
			str.append(Helper.createRichTextString(getResources().getColor(R.color.drawer_text), 42, String.valueOf(128)));
			str.append(Helper.createRichTextString(getResources().getColor(R.color.drawer_text), 32, "km"));
			((TextView) findViewById(R.id.chart_title2)).setText(str);

		}
	}

}
