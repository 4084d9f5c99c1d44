/*
 * Builds the Team tab's view: onCreateView inflates main_fragment, sets the team image, the title,
 * the bottom menu, a green background and the highlighted Team button, then shows a "Not ready"
 * toast. A month calendar sits alongside it. getCurrentDay fills the shared month field from the
 * current time in a UTC+8 zone. initDate hands month to a CalendarAdapter and shows it in the
 * title. The prev/next buttons go through onClick, which steps month and redraws through
 * refreshCalendar. initRes assigns tvTitle before it calls initDate, because initDate writes to
 * it.
 */
package com.norrono.shanghai.team;

import android.app.Fragment;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrono.shanghai.R;
import com.norrono.shanghai.common.BottomMenu;
import com.norrono.shanghai.common.CalendarAdapter;
import com.norrono.shanghai.common.GalleryAdapter;
import com.norrono.shanghai.common.GalleryView;
import com.norrono.shanghai.utility.Helper;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class Team extends Fragment implements View.OnClickListener 
{
    public static final String ARG_TAB_NUMBER = "tab_number";
    /**
     * Pattern for the calendar title: the four-digit year, a dash and the full month name.
     */
    public static final String MONTH_STRING = "yyyy-MMMM";
    public CalendarAdapter calAdapter;
    /**
     * Month currently shown. getCurrentDay replaces it, and setNextMonth and setPreviousMonth
     * change it in place before refreshCalendar runs.
     */
    public GregorianCalendar month;

    private TextView tvTitle;
    private GalleryView gallery;
    private GalleryAdapter adapter;
    
    private int mIdx = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
        View rootView = inflater.inflate(R.layout.main_fragment, container, false);
        String tab="Team";
        // The drawable is looked up by its lower-cased name, "team", at run time rather than
        // through R.
        int imageId = getResources().getIdentifier(tab.toLowerCase(Locale.getDefault()),"drawable", getActivity().getPackageName());
        ((ImageView) rootView.findViewById(R.id.image)).setImageResource(imageId);
        getActivity().setTitle(R.string.Team);
        Helper.log("TempNorronoFit", "onCreateView");
        new BottomMenu(rootView);
        ((RelativeLayout)rootView.findViewById(R.id.Team_BG)).setBackgroundDrawable(getResources().getDrawable(R.drawable.def_bg_green_gradient));
        ((Button)rootView.findViewById(R.id.Team)).setBackgroundResource(R.drawable.team_h);
		
        Toast.makeText(getActivity(), "Not ready", Toast.LENGTH_SHORT).show();
        
        return rootView;
    }
 
    private void getCurrentDay()
    {
        // Changes the default locale for the whole process, so every later locale-dependent
        // formatting uses US rules.
        Locale.setDefault(Locale.US);

        // Zone IDs whose raw offset is eight hours (8 × 60 × 60 × 1000 ms); the first of them
        // names the custom zone below.
        String[] ids = TimeZone.getAvailableIDs(8 * 60 * 60 * 1000);
        Helper.log("getTimeZone", ids[1]);

        if (ids.length== 0) 
        {
            System.exit(0);
        }  
        // Custom zone with a fixed +8 h raw offset. Daylight time starts on the first Sunday of
        // April at 02:00 and ends on the last Sunday of October at 02:00 (day -1 means last).
        SimpleTimeZone pdt = new SimpleTimeZone(8 * 60 * 60 * 1000, ids[0]);
        pdt.setStartRule(Calendar.APRIL, 1, Calendar.SUNDAY, 2 * 60 * 60 * 1000);
        pdt.setEndRule(Calendar.OCTOBER, -1, Calendar.SUNDAY, 2 * 60 * 60 * 1000);

        Calendar calendar = new GregorianCalendar(pdt);
        Date trialTime = new Date();
        calendar.setTime(trialTime);
       
        month = (GregorianCalendar) GregorianCalendar.getInstance();
        // month ends up as a copy of calendar, so it carries the custom zone and the current
        // instant.
        month = (GregorianCalendar) calendar.clone();
    }
    
    private void initDate() 
    {
    	getCurrentDay();
        calAdapter = new CalendarAdapter(getActivity(), month);
        tvTitle.setText(DateFormat.format(MONTH_STRING, month));
    }
    
    private void initRes(View v) 
    {
		SpannableStringBuilder style=new SpannableStringBuilder();
		tvTitle = (TextView) v.findViewById(R.id.calendar_text);
		gallery = (GalleryView) v.findViewById(R.id.mygallery);

		adapter= new GalleryAdapter(getActivity(), null);
		gallery.setAdapter(adapter);
		gallery.setSelection(1073741823);
		// Negative spacing makes neighbouring gallery items overlap by 50 pixels.
		gallery.setSpacing(-50);

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,int position, long id) 
		{
		    adapter.setSelectItem(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) 
		{
		}
		});


		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
		{
	
			// A click resets month to the current month, dropping any prev/next stepping, and
			// updates only the title, not the adapter.
			getCurrentDay();
		    tvTitle.setText(DateFormat.format(MONTH_STRING, month));
		}
		});        
			
		initDate();

	//ON CLICK for calendar
	v.findViewById(R.id.month_prev).setOnClickListener(this);
	v.findViewById(R.id.month_next).setOnClickListener(this);

    // bind button for display
    LinearLayout ll = (LinearLayout) v.findViewById(R.id.listitem_container);
    // Only clickable children get this fragment as their listener; onClick acts on no id except
    // the two month buttons.
    for (int i = 0; i < ll.getChildCount(); i++)
    {
    	if (ll.getChildAt(i).isClickable())
    		ll.getChildAt(i).setOnClickListener(this);
    }	
    	
}
    
    private void refreshCalendar() 
    {
        // The adapter rebuilds its days, the attached view is told to redraw, and then the title
        // shows the new month.
        calAdapter.refreshDays();
        calAdapter.notifyDataSetChanged();
        tvTitle.setText(DateFormat.format(MONTH_STRING, month));
    }  

    protected void setNextMonth() 
    {
        // At the last month of the year the date moves to day 1 of the first month of the next
        // year; otherwise only the month field grows by one.
        if (month.get(Calendar.MONTH) == month.getActualMaximum(Calendar.MONTH))
        {
            month.set((month.get(Calendar.YEAR) + 1), month.getActualMinimum(Calendar.MONTH), 1);
        } 
        else 
        {
            month.set(Calendar.MONTH, month.get(Calendar.MONTH) + 1);
        }
        refreshCalendar();
    }     

    protected void setPreviousMonth() 
    {
        // Mirror of setNextMonth: from the first month it moves to day 1 of the last month of the
        // previous year.
        if (month.get(Calendar.MONTH) == month.getActualMinimum(Calendar.MONTH)) 
        {
            month.set((month.get(Calendar.YEAR) - 1), month.getActualMaximum(Calendar.MONTH), 1);
        } 
        else 
        {
            month.set(Calendar.MONTH, month.get(Calendar.MONTH) - 1);
        }
        refreshCalendar();
    }
 
    @Override
	public void onClick(View v) 
    {
        Helper.log("Team:onClick", "id->" + v.getId());

    	// Clicks on other views, including the list items registered in initRes, are only logged.
    	if (v.getId() == R.id.month_prev) 
    	{
            setPreviousMonth();
        }  
    	else if (v.getId() == R.id.month_next) 
    	{
            setNextMonth();
        }          
		
	}    
    
}
