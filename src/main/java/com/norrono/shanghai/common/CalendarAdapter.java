package com.norrono.shanghai.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Month grid over a calendar that the caller owns and moves between months. Each cell is a day
 * number, preceded by empty cells up to the weekday of the 1st. The caller changes its calendar
 * and then calls refreshDays and notifyDataSetChanged.
 */
public class CalendarAdapter extends BaseAdapter {

	/**
	 * May be null; it is read only when a cell view is built, and the parent's context is used
	 * then instead.
	 */
	private Context mContext;
	/**
	 * The caller's calendar, shared and never changed here: only its year and month are read.
	 */
	private GregorianCalendar mMonth;
	private List<String> mDays = new ArrayList<String>();

	public CalendarAdapter(Context context, GregorianCalendar month) {
		mContext = context;
		mMonth = month;
		refreshDays();
	}

	/**
	 * Rebuilds the cells for the calendar's current month. The work is done on a clone, so the
	 * caller's day of month stays as it is.
	 */
	public void refreshDays() {
		mDays.clear();
		if (mMonth == null)
			return;

		GregorianCalendar first = (GregorianCalendar) mMonth.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);

		// Blank cells from the first day of the week up to the weekday of the 1st.
		int blanks = first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek();
		if (blanks < 0)
			blanks += 7;
		for (int i = 0; i < blanks; i++)
			mDays.add("");

		int lastDay = first.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int day = 1; day <= lastDay; day++)
			mDays.add(String.valueOf(day));
	}

	@Override
	public int getCount() {
		return mDays.size();
	}

	@Override
	public Object getItem(int position) {
		return mDays.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		if (convertView instanceof TextView) {
			tv = (TextView) convertView;
		} else {
			tv = new TextView(mContext != null ? mContext : parent.getContext());
		}
		tv.setText(mDays.get(position));
		return tv;
	}
}
