/*
 * Builds a vertical list of inflated rows inside a LinearLayout from a list of string-keyed maps,
 * and the layout resource picks how each row is filled. Construct stores the layout, the data and
 * the click listener, then calls createView. onUpdateView clears the children and rebuilds them.
 * Each row is inserted at index 0, so rows appear in reverse list order, and the lap layouts
 * finish with a header row on top. Lap values pass through parseData, which swaps the -99999 and
 * -99998 markers for INVALID_STR and UNSUPPORT_STR.
 */
package com.norrono.shanghai.common;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrono.shanghai.R;
import com.norrono.shanghai.utility.EUnitType;
import com.norrono.shanghai.utility.Helper;
import com.norrono.shanghai.utility.UiTimer;

import java.util.ArrayList;
import java.util.HashMap;

public class NorronoListView extends LinearLayout implements
		View.OnClickListener {
	private Context mContext;
	private ArrayList<HashMap<String, Object>> mList = null;
	/**
	 * mPView holds the row being built and mCView is reused for each child looked up in it, while
	 * mUnitView holds a dashboard row's unit text. All three are overwritten on every iteration of
	 * createView.
	 */
	private View mPView = null;
	private View mCView = null;
	private View mUnitView = null;
	/**
	 * Receives row clicks. The overridden setOnClickListener stores the listener here instead of
	 * attaching it to the layout itself.
	 */
	private OnClickListener mListener = null;

	public static final int LIST_TYPE_DASHBOARD = 1;
	/**
	 * Shown in place of any value equal to -99999, and UNSUPPORT_STR in place of -99998.
	 */
	public static final String INVALID_STR = " --- ";
	public static final String UNSUPPORT_STR = "●";

	// Set default layout
	private int mLayout = 0;

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	public NorronoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;	
	}

	/**
	 * The order matters, because createView reads both mLayout and mList. The list must be
	 * non-null, since createView iterates it.
	 */
	public void Construct(ArrayList<HashMap<String, Object>> adapter,
			int layout, OnClickListener listener) {

		setLayout(layout);
		setAdapter(adapter);
		// This resolves to this class's override, so the listener only lands in mListener.
		setOnClickListener(listener);
		createView();
	}

	public void setLayout(int layout) {
		mLayout = layout;
	}

	public void setAdapter(ArrayList<HashMap<String, Object>> adapter) {
		mList = adapter;
	}

	public void createView() {
		// Counts the lap rows added, so the header row can be added right after the last item.
		int Cnt = 0;
		SpannableStringBuilder str = new SpannableStringBuilder();
		// Values are drawn at 25 and units at 14, both passed through Helper.getSP.
		final int fontLarge = Helper.getSP(mContext, 25);
		final int fontSmall = Helper.getSP(mContext, 14);

		for (HashMap<String, Object> item : mList) {
			// This is checked per item, so with no layout the loop stops at the first item. With
			// an empty list nothing is logged.
			if (mLayout == 0) {
				Helper.log("NorronoListView", "No layout found!");
				break;
			}

			// The row is inflated without a parent and is only attached later by addView.
			mPView = (View) LayoutInflater.from(mContext).inflate(mLayout,
					null, false);
			// Compose view component of list item according to
			// different mLayout type
			if (mLayout == R.layout.dashboard_info_item) {
				// Dashboard maps need an Integer "id", "icon" and "next", plus String "name",
				// "unit" and "data". A wrong type throws ClassCastException, and a missing Integer
				// fails when it is unboxed.
				mPView.setId((Integer) item.get("id"));
				mCView = (View) mPView.findViewById(R.id.db_icon);
				((ImageView) mCView).setImageResource((Integer) item.get("icon"));
				mCView = (View) mPView.findViewById(R.id.db_title);
				((TextView) mCView).setText((String) item.get("name"));

				// The run-goal row leaves its value and unit fields as inflated. Every other row
				// has them filled below.
				if (!(((String) item.get("name")).compareTo((String) getResources()
						.getText(R.string.DB_run_goal)) == 0)) {
					// DB_run_goal Hidden data and unit fields
					mCView = (View) mPView.findViewById(R.id.db_value);
					mUnitView = (View) mPView.findViewById(R.id.db_unit);
					str = new SpannableStringBuilder();

					// The data is in seconds. For 3725, the hours are 3725/3600 → 1 and the
					// minutes are 125/60 → 2, giving "1h2m" with no zero padding. This branch
					// never sets the unit view.
					if (((String) item.get("unit")).compareTo("hh:mm") == 0) {
						Double time = Double.valueOf((String) item.get("data"));
						Double tmp = time / 3600;
						int hours = tmp.intValue();
						tmp = time % 3600 / 60;
						int mins = tmp.intValue();
						str.append(Helper.createRichTextString(getResources().getColor(
								R.color.listitem_text), fontLarge, String.valueOf(hours)));
						str.append(Helper.createRichTextString(getResources().getColor(
								R.color.listitem_unit), fontSmall, "h"));

						str.append(Helper.createRichTextString(getResources().getColor(
								R.color.listitem_text), fontLarge, String.valueOf(mins)));
						str.append(Helper.createRichTextString(getResources().getColor(
								R.color.listitem_unit), fontSmall, "m"));
					} else if (((String) item.get("unit")).equals((String) getResources()
							.getText(Helper.getUnitString(EUnitType.Pace)))) {
						Double time = Double.valueOf((String) item.get("data"));
						Double tmp = time / 60;
						int mins = tmp.intValue();
						tmp = time % 60;
						int secs = tmp.intValue();
						str.append(Helper.createRichTextString(getResources().getColor(
								R.color.listitem_text), fontLarge, String.valueOf(mins)));
						str.append(Helper.createRichTextString(getResources().getColor(
								R.color.listitem_unit), fontSmall, ":"));
						str.append(Helper.createRichTextString(getResources().getColor(
								R.color.listitem_text), fontLarge, String.format("%02d", secs)));
						((TextView) mUnitView).setText(Helper.createRichTextString(getResources()
								.getColor(R.color.listitem_unit), fontSmall,
								(String) item.get("unit")));
					} else {
						// A value with a fraction shows two decimals, so 3.456 becomes "3.46",
						// while a whole value drops its decimals, so 42.0 becomes "42". A negative
						// fraction such as -2.5 has remainder -0.5, so it takes the integer path
						// and shows "-2".
						Double data = Double.valueOf((String) item.get("data"));
						if (data % 1 > 0) {
							str.append(Helper.createRichTextString(getResources().getColor(
									R.color.listitem_text), fontLarge, String
									.format("%.2f", data)));
						} else {
							str.append(Helper.createRichTextString(getResources().getColor(
									R.color.listitem_text), fontLarge, String.valueOf(data
									.intValue())));
						}
						// The boxed Double is unboxed for this comparison. A match throws away the
						// text built above and shows INVALID_STR, but the unit text below is still
						// set.
						if(data == -99999.0) {
							str.clear();
							str.append(Helper.createRichTextString(getResources().getColor(R.color.listitem_text),
									fontLarge, INVALID_STR));
						}
						((TextView) mUnitView).setText(Helper.createRichTextString(getResources()
								.getColor(R.color.listitem_unit), fontSmall,
								(String) item.get("unit")));
					}
					((TextView) mCView).setText(str);
				}

				// Only rows whose "next" equals 1 show the arrow and take clicks. Those clicks
				// reach this.onClick and are forwarded from there.
				if ((Integer) item.get("next") == 1) {
					mPView.setOnClickListener((OnClickListener) this);
					mCView = (View) mPView.findViewById(R.id.db_next);
					((ImageView) mCView).setVisibility(View.VISIBLE);
				}

				// Index 0 puts the last map entry at the top of the layout.
				addView(mPView, 0);
			} else if (mLayout == R.layout.dashboard_activity_laps_run) {
				// Lap id
				mCView = (View) mPView.findViewById(R.id.lap_id);
				((TextView) mCView).setText(String.valueOf(item.get("id")));
				// Lap distance
				String unitStr = getLapUnit(R.string.Lap_Disatnce,
						EUnitType.Distance);
				// getLapUnit returns a newline followed by the unit name, so each value renders
				// above its unit. parseData appends this unit only to real values and drops it for
				// marker values.
				mCView = (View) mPView.findViewById(R.id.lap_distance);
				((TextView) mCView).setText(parseData(item.get("dist"), unitStr));
				// Lap runtime
				mCView = (View) mPView.findViewById(R.id.lap_runtime);
				((TextView) mCView).setText(String.valueOf(parseData(item
						.get("runtime"), true)));
				// Lap calorie
				unitStr = getLapUnit(R.string.Lap_Calorie,
						EUnitType.Calorie);
				mCView = (View) mPView.findViewById(R.id.lap_calorie);
				((TextView) mCView)
						.setText(parseData(item.get("calorie"), unitStr));
				// Lap average pace
				unitStr = getLapUnit(R.string.Lap_AvgPace,
						EUnitType.Pace);
				// Pace goes through the time path of parseData, so it shows as hh:mm:ss followed
				// by the unit.
				mCView = (View) mPView.findViewById(R.id.lap_avg_pace);
				((TextView) mCView).setText(parseData(item.get("avg_pace"),
						unitStr, true));
				// Lap average stride rate
				unitStr = getLapUnit(R.string.Lap_StrideRate,
						EUnitType.StrideRate);
				mCView = (View) mPView.findViewById(R.id.lap_avg_stride_rate);
				((TextView) mCView).setText(parseData(
						item.get("avg_stride_rate"), unitStr));
				// Lap stride length
				unitStr = getLapUnit(R.string.Lap_StrideLength,
						EUnitType.StrideLength);
				mCView = (View) mPView.findViewById(R.id.lap_stride_length);
				((TextView) mCView).setText(parseData(
						item.get("stride_length"), unitStr));
				// Lap average heart rate
				unitStr = getLapUnit(R.string.Lap_AvgHR,
						EUnitType.HeartRate);
				mCView = (View) mPView.findViewById(R.id.lap_avg_hr);
				((TextView) mCView).setText(parseData(item.get("avg_hr"),
						unitStr));
				// Lap altitude
				unitStr = getLapUnit(0, EUnitType.ShortDistance);
				// getLapUnit ignores its first argument, so passing 0 here only selects the unit
				// type.
				mCView = (View) mPView.findViewById(R.id.lap_altitude);
				((TextView) mCView).setText(parseData(item.get("altitude"),
						unitStr));
				// Lap calorie from fat
				unitStr = getLapUnit(0, EUnitType.CalorieInfat);
				mCView = (View) mPView.findViewById(R.id.lap_infat);
				((TextView) mCView).setText(parseData(item.get("in_fat"),
						unitStr));
				// Unlike the bike and multisport rows, run rows get no minimum height.
				addView(mPView, 0);

				Cnt++;

				// After the last item, a second copy of the layout is inflated with lap_icons
				// shown and lap_contents hidden. It is added at index 0, where it serves as the
				// column header above every row.
				if (Cnt == mList.size()) {
					View title = (View) LayoutInflater.from(mContext).inflate(
							mLayout, null, false);
					title.findViewById(com.norrono.shanghai.R.id.lap_icons)
							.setVisibility(View.VISIBLE);
					title.findViewById(com.norrono.shanghai.R.id.lap_contents)
							.setVisibility(View.GONE);
					addView(title, 0);
				}
			} else if (mLayout == R.layout.dashboard_activity_laps_bike) {
				// Lap id
				mCView = (View) mPView.findViewById(R.id.lap_id);
				((TextView) mCView).setText(String.valueOf(item.get("id")));
				// Lap distance
				String unitStr = getLapUnit(R.string.Lap_Disatnce,
						EUnitType.Distance);
				// Fills the same fields as the run layout, but with speed, max speed, cadence and
				// power in place of pace, stride rate and stride length.
				mCView = (View) mPView.findViewById(R.id.lap_distance);
				((TextView) mCView).setText(parseData(item.get("dist"), unitStr));
				// Lap runtime
				mCView = (View) mPView.findViewById(R.id.lap_runtime);
				((TextView) mCView).setText(String.valueOf(parseData(item
						.get("runtime"), true)));
				// Lap calorie
				unitStr = getLapUnit(R.string.Lap_Calorie,
						EUnitType.Calorie);
				mCView = (View) mPView.findViewById(R.id.lap_calorie);
				((TextView) mCView)
						.setText(parseData(item.get("calorie"), unitStr));
				// Lap average speed
				unitStr = getLapUnit(R.string.Lap_AvgSpeed,
						EUnitType.Speed);
				// This speed unit string is also used by the max speed field that follows.
				mCView = (View) mPView.findViewById(R.id.lap_avg_speed);
				((TextView) mCView).setText(parseData(item.get("avg_speed"),
						unitStr));
				// Lap Max speed
				mCView = (View) mPView.findViewById(R.id.lap_max_speed);
				((TextView) mCView).setText(parseData(item.get("max_speed"),
						unitStr));
				// Lap average cadence
				unitStr = getLapUnit(R.string.Lap_AvgCadence,
						EUnitType.Cadence);
				mCView = (View) mPView.findViewById(R.id.lap_avg_cadence);
				((TextView) mCView).setText(parseData(item.get("avg_cadence"),
						unitStr));
				// Lap average power
				unitStr = getLapUnit(R.string.Lap_AvgPower,
						EUnitType.Power);
				mCView = (View) mPView.findViewById(R.id.lap_avg_power);
				((TextView) mCView).setText(parseData(item.get("avg_power"),
						unitStr));
				// Lap average heart rate
				unitStr = getLapUnit(R.string.Lap_AvgHR,
						EUnitType.HeartRate);
				mCView = (View) mPView.findViewById(R.id.lap_avg_hr);
				((TextView) mCView).setText(parseData(item.get("avg_hr"),
						unitStr));
				// Lap altitude
				unitStr = getLapUnit(0, EUnitType.ShortDistance);
				mCView = (View) mPView.findViewById(R.id.lap_altitude);
				((TextView) mCView).setText(parseData(item.get("altitude"),
						unitStr));
				// Lap calorie from fat
				unitStr = getLapUnit(0, EUnitType.CalorieInfat);
				mCView = (View) mPView.findViewById(R.id.lap_infat);
				((TextView) mCView).setText(parseData(item.get("in_fat"),
						unitStr));

				// setMinimumHeight takes pixels, so every bike row is at least 100 px tall.
				mPView.setMinimumHeight(100);
				addView(mPView, 0);

				Cnt++;

				// Cnt reaches mList.size() only on the last item, so exactly one header is added,
				// above all the bike rows.
				if (Cnt == mList.size()) {
					View title = (View) LayoutInflater.from(mContext).inflate(
							mLayout, null, false);
					title.findViewById(com.norrono.shanghai.R.id.lap_icons)
							.setVisibility(View.VISIBLE);
					title.findViewById(com.norrono.shanghai.R.id.lap_contents)
							.setVisibility(View.GONE);
					addView(title, 0);
				}

			} else if (mLayout == R.layout.dashboard_activity_laps_multisport) {
				// The activity code picks both the row icon and, where it equals 1, pace and
				// stride rate in place of speed and cadence. A missing "act_type" fails when it is
				// unboxed.
				int actType = (Integer) item.get("act_type");

				// Lap id
				((ImageView) mPView.findViewById(R.id.lap_id))
						.setImageResource(getLapActIcon(actType));

				// Lap distance
				String unitStr = getLapUnit(R.string.Lap_Disatnce,
						EUnitType.Distance);
				mCView = (View) mPView.findViewById(R.id.lap_distance);
				((TextView) mCView).setText(parseData(item.get("dist"), unitStr));
				// Lap runtime
				mCView = (View) mPView.findViewById(R.id.lap_runtime);
				((TextView) mCView).setText(String.valueOf(parseData(item
						.get("runtime"), true)));
				// Lap calorie
				unitStr = getLapUnit(R.string.Lap_Calorie,
						EUnitType.Calorie);
				mCView = (View) mPView.findViewById(R.id.lap_calorie);
				((TextView) mCView)
						.setText(parseData(item.get("calorie"), unitStr));

				// Lap average speed / pace
				mCView = (View) mPView.findViewById(R.id.lap_avg_speed);
				// A code of 1 fills the speed slot with pace formatted as a time. Every other code
				// shows plain speed.
				if (actType == 1) {
					unitStr = getLapUnit(R.string.Lap_AvgPace,
							EUnitType.Pace);
					((TextView) mCView).setText(parseData(item.get("avg_pace"),
							unitStr, true));
				} else {
					unitStr = getLapUnit(R.string.Lap_AvgSpeed,
							EUnitType.Speed);
					((TextView) mCView).setText(parseData(
							item.get("avg_speed"), unitStr));
				}

				// Lap average cadence / stride rate
				mCView = (View) mPView.findViewById(R.id.lap_avg_cadence);
				// A code of 1 fills the cadence slot with stride rate, and every other code shows
				// cadence.
				if (actType == 1) {
					unitStr = getLapUnit(R.string.Lap_StrideRate,
							EUnitType.StrideRate);
					((TextView) mCView).setText(parseData(
							item.get("avg_stride_rate"), unitStr));
				} else {
					unitStr = getLapUnit(R.string.Lap_AvgCadence,
							EUnitType.Cadence);
					((TextView) mCView).setText(parseData(
							item.get("avg_cadence"), unitStr));
				}
				// Lap average power
				unitStr = getLapUnit(R.string.Lap_AvgPower,
						EUnitType.Power);
				mCView = (View) mPView.findViewById(R.id.lap_avg_power);
				((TextView) mCView).setText(parseData(item.get("avg_power"),
						unitStr));

				// Lap stride length
				unitStr = getLapUnit(R.string.Lap_StrideLength,
						EUnitType.StrideLength);
				mCView = (View) mPView.findViewById(R.id.lap_stride_length);
				((TextView) mCView).setText(parseData(
						item.get("stride_length"), unitStr));
				// Lap average heart rate
				unitStr = getLapUnit(R.string.Lap_AvgHR,
						EUnitType.HeartRate);
				mCView = (View) mPView.findViewById(R.id.lap_avg_hr);
				((TextView) mCView).setText(parseData(item.get("avg_hr"),
						unitStr));

				// Lap altitude
				unitStr = getLapUnit(0, EUnitType.ShortDistance);
				mCView = (View) mPView.findViewById(R.id.lap_altitude);
				((TextView) mCView).setText(parseData(item.get("altitude"),
						unitStr));
				// Lap calorie from fat
				unitStr = getLapUnit(0, EUnitType.CalorieInfat);
				mCView = (View) mPView.findViewById(R.id.lap_infat);
				((TextView) mCView).setText(parseData(item.get("in_fat"),
						unitStr));

				mPView.setMinimumHeight(100);
				addView(mPView, 0);
				// The header logic is the same as in the other lap layouts.
				Cnt++;
				if (Cnt == mList.size()) {
					View title = (View) LayoutInflater.from(mContext).inflate(
							mLayout, null, false);
					title.findViewById(com.norrono.shanghai.R.id.lap_icons)
							.setVisibility(View.VISIBLE);
					title.findViewById(com.norrono.shanghai.R.id.lap_contents)
							.setVisibility(View.GONE);
					addView(title, 0);
				}
			}
		}
	}

	/**
	 * Delegates with isTimeData false, so only the marker swap applies.
	 */
	private Object parseData(Object o) {
		return parseData(o, false);
	}

	private String parseData(Object o, String unit) {
		return parseData(o, unit, false);
	}

	/**
	 * The marker checks run first, so a marker never reaches the time parsing. Time data is cut to
	 * whole seconds and formatted as hh:mm:ss plus unit. Anything else is the object's text plus
	 * the unit, so 12.5 with unit "\nX" gives "12.5\nX".
	 */
	private String parseData(Object o, String unit, boolean isTimeData) {
		// o must be non-null, because isInvalidData calls toString on it.
		String str = o + unit;

		if (isInvalidData(o))
			str = INVALID_STR;
		else if (isUnsupportData(o))
			str = UNSUPPORT_STR;
		else if (isTimeData) {
			// The int cast truncates, so 95.7 seconds is formatted as 95.
			double data = Double.parseDouble(o.toString());
			str = UiTimer.getTimeStr((int) data, "hh:mm:ss") + unit;
		}

		return str;
	}

	/**
	 * Returns the input object unchanged unless it is a marker or time data. The callers wrap the
	 * result in String.valueOf.
	 */
	private Object parseData(Object o, boolean isTimeData) {
		if (isInvalidData(o))
			o = INVALID_STR;
		else if (isUnsupportData(o))
			o = UNSUPPORT_STR;
		else if (isTimeData) {
			double data = Double.parseDouble(o.toString());
			o = UiTimer.getTimeStr((int) data, "hh:mm:ss");
		}

		return o;
	}

	/**
	 * The value's text is parsed as a double, so Integer -99999, Double -99999.0 and "-99999" all
	 * match. Text that is not a number throws NumberFormatException.
	 */
	private boolean isInvalidData(Object o) {
		double data = Double.valueOf(o.toString());
		// -99999 marks data that was not collected
		if (data == -99999)
			return true;
		else
			return false;
	}

	/**
	 * Parsed the same way as isInvalidData, but it matches -99998.
	 */
	private boolean isUnsupportData(Object o) {
		double data = Double.valueOf(o.toString());
		// -99998 marks data the device does not support
		if (data == -99998)
			return true;
		else
			return false;
	}

	/**
	 * Produces the title, a newline, then the unit name in parentheses.
	 */
	private String getLapTitle(int title, EUnitType unit) {
		return mContext.getString(title) + "\n("
				+ mContext.getString(Helper.getUnitString(unit)) + ")";
	}

	/**
	 * Only the unit type affects the result, because the title argument is never read.
	 */
	private String getLapUnit(int title, EUnitType unit) {
		return "\n"
				+ mContext.getString(Helper.getUnitString(unit));
	}

	/**
	 * Codes 1, 2 and 5 get their own icons, and any other code, 0 included, gets the transition
	 * icon.
	 */
	private int getLapActIcon(int act) {
		int icon = 0;
		switch (act) {
		case 1: // Run
			icon = R.drawable.icon_run_times;
			break;
		case 2: // Ride
			icon = R.drawable.icon_ride_times;
			break;
		case 5: // Swim
			icon = R.drawable.icon_swim_times;
			break;
		default:
			icon = R.drawable.icon_transition;
			break;
		}

		return icon;
	}

	/**
	 * Overridden, so the layout itself is never made clickable. The listener is only reached
	 * through onClick from rows whose "next" is 1.
	 */
	@Override
	public void setOnClickListener(OnClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		// With no listener stored, row clicks are ignored.
		if (mListener != null)
			mListener.onClick(v);
	}

	/**
	 * removeAllViews must come first, or createView would stack a second set of rows and another
	 * header over the old ones. The rebuild reads the current mList and mLayout, so call
	 * setAdapter beforehand to show new data.
	 */
	public void onUpdateView()
	{
		removeAllViews();
		createView();
	}
}
