/*
 * Shows the lap table for one track in landscape. onCreate reads total time, exercise time and
 * distance from the extras and writes each into its own rich-text header through onSetSubTitle. It
 * picks icons from ACTIVITY_TYPE, then turns the "data" parcel list, reversed, into row maps.
 * NorronoListView renders those maps with a per-sport row layout from getLayout. With no laps, the
 * list is not built and the empty view is shown instead.
 */
package com.norrono.shanghai.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.norrono.shanghai.R;
import com.norrono.shanghai.common.NorronoListView;
import com.norrono.shanghai.utility.ActivityParcel;
import com.norrono.shanghai.utility.EUnitType;
import com.norrono.shanghai.utility.Helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class DashBoardDetailLap extends Activity
{
	NorronoListView mBLV = null;
	ArrayList<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.dashboard_activity_laps);
		setTitle(R.string.common_lap);
	
		Intent e 	= getIntent();
		Bundle p	= e.getExtras();
		// Both time values are formatted by onSetSubTitle as seconds.
		long time	= p.getLong("time");
		long exerciseTime = p.getLong("exercise_time");
		double distance = p.getDouble("distance");

		Helper.log("getSummary", "Exercise Time(lap)->"+exerciseTime);
		
		
		// A missing ACTIVITY_TYPE reads as 0, which gives the cycling icons and the bike row
		// layout.
		int actType 	= e.getIntExtra("ACTIVITY_TYPE", 0);
		Helper.log("DashBoardDetailLap", "act type->"+actType);
		onSetSubTitle(1, time);
		onSetSubTitle(2, exerciseTime);
		onSetSubTitle(3, distance);

		getActionBar().setIcon(actType == 2 ? R.drawable.icon_running : R.drawable.icon_cycling);
		int id_icon = R.drawable.icon_ride_time_chart;
		if (actType == 2)
		{
			id_icon = R.drawable.icon_run_time_chart;
		}
		findViewById(R.id.title_icon_exercise_time	).setBackgroundResource(id_icon);

		
		ArrayList<ActivityParcel> o	= e.getParcelableArrayListExtra("data");
		// Reverses the received list in place, so laps are shown in the opposite order to the one
		// they arrived in; the "data" extra must be present here.
		Collections.reverse(o);  
		for(ActivityParcel lap : o)
		{
            HashMap<String, Object> item = new HashMap<String, Object>();
            lap.mBP.setData(this, item);
            mList.add(item);
		}
		
		// Construct is only called when there is at least one row.
		if (mList.size() > 0)
		{
			
	        mBLV = (NorronoListView)findViewById(R.id.norrono_list);
	        mBLV.Construct(mList, getLayout(actType), null);		
		}
		else
		{
			findViewById(R.id.lap_empty).setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) 
		{
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	private int getLayout(int act)
	{
		// 2 gives the running layout, 3 gives the multisport layout, and any other value gives the
		// bike layout.
		int res = R.layout.dashboard_activity_laps_bike;
		if (act == 2)
		{
			res = R.layout.dashboard_activity_laps_run;
		}
		else if (act == 3)
		{
			res = R.layout.dashboard_activity_laps_multisport;
		}
		return res;
	}

	
	private void onSetSubTitle(int type, double data)
	{
		SpannableStringBuilder str = new SpannableStringBuilder();
		String unit = null;
		
		
		// Types 1 and 2 are durations, shown in title_time and title_exercise_time; for example,
		// 3725 s becomes "1h2m5s".
		if (type != 3)
		{
			Double time = data;
			int hour = (int)(time/3600);
			int min = (int)(time%3600/60);
			int sec = (int)(time%3600%60);
			
			str.append(Helper.createRichTextString(getResources().getColor(R.color.drawer_text), 42, String.valueOf(hour)));
			str.append(Helper.createRichTextString(getResources().getColor(R.color.drawer_text), 32, "h"));
			
			str.append(Helper.createRichTextString(getResources().getColor(R.color.drawer_text), 42, String.valueOf(min)));
			str.append(Helper.createRichTextString(getResources().getColor(R.color.drawer_text), 32, "m"));
			
			str.append(Helper.createRichTextString(getResources().getColor(R.color.drawer_text), 42, String.valueOf(sec)));
			str.append(Helper.createRichTextString(getResources().getColor(R.color.drawer_text), 32, "s"));
			
			((TextView) findViewById( type == 1 ? R.id.title_time : R.id.title_exercise_time)).setText(str);
		}
		else
		{
			// Two decimals are shown only when there is a fractional part: 12.5 becomes "12.50"
			// and 12.0 becomes "12".
			String value	= data%1 > 0 ? String.format("%.2f", data) : String.valueOf((int)data);

			// The unit label comes from Helper.getUnitString for distance, so it matches whatever
			// unit Helper reports.
			unit 	= getString(Helper.getUnitString(EUnitType.Distance));
			str.append(Helper.createRichTextString(getResources().getColor(R.color.drawer_text), 42, value));
			str.append(Helper.createRichTextString(getResources().getColor(R.color.drawer_text), 32, unit));
			((TextView) findViewById(R.id.title_distance)).setText(str);
		}
	}
}
