/*
 * Draws one of several animated chart styles for a series of numeric samples as an Android View:
 * curves, lap-coloured multi-sport curves, a filled area, seven heart-rate-zone bars or calendar
 * bars. The constructors and onChangeData set the data type (title, icon, units) and build the
 * inner ChartBase that does the drawing. setData stores the samples with aligned time and distance
 * lists and clears mInit. The next onDraw runs setBasicData to size the plot and derive min, max,
 * average and scale factors, then mChart draws frame, labels and data. Values are clipped to
 * mCount, which each draw raises before invalidating until the maximum is reached, so charts grow
 * in over repeated frames.
 */
package com.norrono.shanghai.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.norrono.shanghai.R;
import com.norrono.shanghai.utility.EUnitType;
import com.norrono.shanghai.utility.Helper;
import com.norrono.shanghai.utility.UiTimer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class BarChart extends View{
	public final static int CURVE_CHART = 3;
	public final static int MULTI_CURVE_CHART = 4;
	public final static int SECTION_CHART = 2;
	public final static int HRZ_BAR_CHART = 5;
	public final static int LINE_CHART = 6;
	/**
	 * Sentinel for a missing sample: setBasicData skips it for max, min and average, getDoubleStr
	 * prints it as "N/A", and SectionChart draws it at the previous valid height.
	 */
	public final static double NA_DATA = -10.0; 
	
	/**
	 * Lower bound for altitude samples: only values above it can lower mMinY, so altitude may go
	 * below zero while other types keep a floor of 0.
	 */
	public final static int LEGAL_MIN_ALTITUDE = -9999;
	/**
	 * 20 * 60 = 1200; setMaxValueByType forces both mMaxY and mChartMaxY to this for pace, so the
	 * pace axis always spans 0 to 1200 regardless of the data.
	 */
	public final static int MIN_PACE = 20 * 60; 	
	
	
	/**
	 * Data type codes passed to getChartInfo; each picks a title string, an icon and a y unit, and
	 * Chart_Pace and Chart_Time also change value formatting in getDataString.
	 */
	public static final int Chart_Empty = 0;
	public static final int Chart_Altitude = 1;
	public static final int Chart_Speed = 2;
	public static final int Chart_Cadence = 3;
	public static final int Chart_HR = 4;
	public static final int Chart_HRZ = 5;
	public static final int Chart_Pace =6;
	public static final int Chart_StrideRate =7;
	public static final int Chart_Time =8;
	public static final int Chart_Distance =9;


	final int COLOR_BLUE =  0xff00b2ff;
	final int COLOR_ORANGE =  0xffffa500;
	final int MASTER_LINE_COLOR =  0xffff0000;
	final int SLAVE_LINE_COLOR =  0xff00b2ff;

	/* key for multi-sport line color */
	final int RUN_LINE_COLOR =  0xffffbb33;
	final int BIKE_LINE_COLOR =  0xff99cc00;
	final int SWIM_LINE_COLOR =  0xff00ffff;
	final int TRANSITION_LINE_COLOR =  0xffff0000;
	final int OTHERS_LINE_COLOR =  0xffffff00;
	
	final int FRAME_COLOR = 0xffeeeeee;	
	
	/**
	 * X axis codes: getXUnitStr turns them into a unit label, and setXDataType uses X_UNIT_DIST to
	 * point mDataX at the distance list and every other code at the time list.
	 */
	public final static int X_UNIT_EMPTY = 100;
	public final static int X_UNIT_TIME = 0;
	public final static int X_UNIT_DIST = 1;
	public final static int X_UNIT_MONTH = 2;
	public final static int X_UNIT_WEEK = 3;
	public final static int X_UNIT_DAY = 4;	
	/**
	 * Left and right margins stay fixed, while the top and bottom margins below are replaced in
	 * setBasicData by fractions of the canvas height.
	 */
	final int FRAME_MARGIN_LEFT = 90;
	final int FRAME_MARGIN_RIGHT = 90;
	int FRAME_MARGIN_TOP = 160;
	int FRAME_MARGIN_BOTTOM = 130;
	final int FRAME_LINE_SIZE = 3;
	final int FRAME_GRID_SIZE = 1;
	final int FRAME_GRID_PAD_X = 0;
	final int FRAME_GRID_PAD_Y = 0;	
	/**
	 * Number of grid cells across and up; setFrameDimension resets FRAME_GRID_Y to 7 for the zone
	 * chart, giving one band per zone, and to 4 for the others.
	 */
	int FRAME_GRID_X = 6;
	int FRAME_GRID_Y = 4;

	/**
	 * Filled from the canvas size on the first draw after new data.
	 */
	int FRAME_WIDTH = 0;
	int FRAME_HEIGHT = 0;
	
	final int BLUE_GRADIENT_S =  0xff41bef0;
	final int BLUE_GRADIENT_E =  0xff008cd7;
	final int GREEN_GRADIENT_S =  0xffd8e6a5;
	final int GREEN_GRADIENT_E =  0xff78b928;	
	final int ORANGE_GRADIENT_S =  0xfffdcbb4;
	final int ORANGE_GRADIENT_E =  0xffeb8c23;		
	final int UNIT_TEXT_COLOR = FRAME_COLOR;
	
	final int UNIT_TEXT_SIZE = 20;
	final int TITLE_TEXT_SIZE = 40;
	/**
	 * Defaults only: the first constructor overwrites these with pixel sizes from dimension
	 * resources.
	 */
	int ICON_SIZE = 50;
	int ICON_MAX_W = 80;
	int ICON_MAX_H = 96;
	int ICON_LABLE_W = 120;
	int ICON_LABLE_H = 40;
	
	int CURVE_LINE_WIDTH = 6;	
	String mUnitStrX = "km/h";
	String mUnitStrY = "m";
	/**
	 * Last MotionEvent action; CommonFrame draws the touch readout only while this equals
	 * ACTION_MOVE, so lifting the finger hides it on the next redraw.
	 */
	int mTouchAction = 0;
	
	// user defined variable	
	final int xGrid = 3;
	final int yGrid = 9;
	/**
	 * cm is rebuilt in setBasicData from the frame margins; cp stays all zero, so ccr ends up
	 * equal to cmr.
	 */
	Rect cm = new Rect(10, 10, 10, 10); // content margin (l,t,r,b)
	Rect cp = new Rect(0, 0, 0, 0); // content padding (l,t,r,b)
	Paint paint = new Paint();
	private boolean mInit;
	/**
	 * mList holds the plotted values; mDataX is not a copy but points at mTime or mDistance,
	 * chosen by setXDataType, and supplies the x labels.
	 */
	private ArrayList<Double> mList = new ArrayList<Double>();
	private ArrayList<Long> mDataX = new ArrayList<Long>();
	private ArrayList<Long> mTime = new ArrayList<Long>();

	private ArrayList<Long> mDistance = new ArrayList<Long>();
	/**
	 * One map per lap; drawing code casts its "sport" and "elapsed_time" entries to Integer, and
	 * the lap list is walked in order against sample times.
	 */
	ArrayList<HashMap<String, Object>> mExtraData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Largest of the seven zone values; HRZChart scales every bar and its animation against it.
	 */
	private int mChart5Max = 0;
	/**
	 * -99999 means no average was supplied: drawAvgLable then prints the computed mAvg and the
	 * zone chart's footer prints " --- ".
	 */
	private int mAvgLable = -99999;
	private int mChartDataType = Chart_Speed;
	private int mChartTitle = R.string.speed;
	private int mChartIcon = R.drawable.icon_speed_chart_h;
	private int mChartUnitX = R.string.unit_time;
	private int mChartUnitY = R.string.unit_speed_metric;
	private int mUnitX = 1;
	private int[] mData = {220,230,190,230,250,325,80,150,690,310,250,265,180,40,117,99};
	
	/**
	 * Animation progress in data units. Drawing clips each value to mCount, and chart draws add
	 * mAnimScale and invalidate until it reaches the maximum; the avg and max markers wait until
	 * mCount >= mMaxY.
	 */
	private float mCount = 0;
	private float mAnimRate = 40; // 40 count
	private float mAnimScale = 0;	
	private int mAvg = 0;
	private int mMaxX = 0;
	private double mMaxY = 0;
	/**
	 * mMaxY is the largest valid sample; mChartMaxY is the rounded axis top from
	 * setMaxValueByType, used to scale the curve and bar charts.
	 */
	private double mChartMaxY = 0;
	/**
	 * Smallest positive sample below 10000, recomputed in setBasicData; for pace the lowest value
	 * is the best, so isMaxData marks this sample as the maximum.
	 */
	private int mPaceMaxY = 10 * 1000;
	private int mMinY = 0;
	/**
	 * Value span of the y axis, mChartMaxY - mMinY; section heights, the avg line and CommonUnit
	 * labels are scaled by it.
	 */
	private double mRangeY = 0;
	/**
	 * mFactorX is pixels per sample across the plot; mFactorY is pixels per percent of plot
	 * height, since values are first converted to 0..100 of the axis range.
	 */
	private float mFactorX = 0;
	private float mFactorY = 0;
	/**
	 * Finger x position, kept between ccr.left and ccr.right - 1 by onTouchEvent and used by
	 * drawDataPoint to pick a sample.
	 */
	private float mPosX = 50;
	private float mPosY = 100;
	private int mChartType = 0;
	private boolean mIsMaster = true;	
	/**
	 * wr is the whole view, cmr the area inside the frame margins and ccr the plot area inside the
	 * padding; all three are null until the first draw.
	 */
	private RectF wr; // wall rect
	private RectF cmr; // content margin rect
	private RectF ccr; // content border rect
	private Context mContext = null;
	private ChartBase mChart = null;
	

	
	/**
	 * Static, so these zone arrays are shared by every BarChart instance; parseHRZ overwrites them
	 * in place, and mColor gives one colour per zone index.
	 */
	private final static int[] mHrzData = {0,0,0,0,0,0,0};
	private final static float[] mHrzPercent = {0,0,0,0,0,0,0};
	private final static int[] mColor = {0xffAAAAAA,0xff4ebfe8,0xff99cc00,0xfff7931e,
			0xffff3c3c,0xffdc0000,0xff820000};
	
	/**
	 * Loads the pixel sizes for icons, labels and the curve stroke from dimension resources; the
	 * other constructors chain here and then set the context, chart style and data type.
	 */
	public BarChart(Context context) {
		super(context);
		mCount = 0;
		mList.clear();
		mInit = false;
		ICON_SIZE = getResources().getDimensionPixelSize(R.dimen.chart_icon);
		ICON_MAX_W = getResources().getDimensionPixelSize(R.dimen.chart_max_lable_width);
		ICON_MAX_H = getResources().getDimensionPixelSize(R.dimen.chart_max_lable_height);
		ICON_LABLE_W = getResources().getDimensionPixelSize(R.dimen.chart_hint_width);
		ICON_LABLE_H = getResources().getDimensionPixelSize(R.dimen.chart_hint_height);
		CURVE_LINE_WIDTH = getResources().getDimensionPixelSize(R.dimen.chart_curve_line);
	}
	
    public BarChart(Context context, int type) {
		this(context, type, true, Chart_Speed);
	}

    public BarChart(Context context, int type, boolean isMaster) {
		this(context, type, isMaster, Chart_Speed);
	}
    
	/**
	 * getChartInfo must run before setFrameDimension, because the chart built there reads
	 * mChartDataType to choose its gradient colours or its line variant.
	 */
	public BarChart(Context context, int type, boolean isMaster, int dataType) {
		this(context);
		mContext = context;
		mChartType = type;
		mIsMaster = isMaster;
		getChartInfo(dataType);
		setFrameDimension(mChartType);
	}	
	
	/**
	 * Layout and statistics are computed only on the first draw after mInit was cleared, since
	 * they need the canvas size; every draw then goes to the chart object.
	 */
	@Override	
    public void onDraw(Canvas vs) {
		setBasicData(vs);
		mChart.draw(vs);
	}
	
	/**
	 * Returns a string resource id for the x unit label; for time it picks the mm:ss variant when
	 * mMaxX is below 60, and an unknown code gives the empty string.
	 */
	private int getXUnitStr(int type, boolean metric) {		
		int s = R.string.empty_string;
		switch (type) {
        case X_UNIT_EMPTY:
        	s = R.string.empty_string;
            break;
        case X_UNIT_TIME:
        	s = R.string.unit_time;
        	if (mMaxX < 60) {
    			s = R.string.unit_time_mmss;
			}
            break;
        case X_UNIT_DIST:        	
        	s = Helper.getUnitString(EUnitType.Distance); 
            break;
        case X_UNIT_MONTH:
        	s = R.string.Month;
            break;
        case X_UNIT_WEEK:
        	s = R.string.Week;
            break;
        case X_UNIT_DAY:
        	s = R.string.day;
            break;
		}
		return s;
	}
	
	/**
	 * Sets title, icon and unit ids for the given type and refreshes the x unit from mUnitX. An
	 * unknown type leaves the previous title and icon. The unit classes call this again on every
	 * draw, so the Chart_Time choice tracks the current mMaxY.
	 */
	private void getChartInfo(int type) {		
		mChartDataType = type;		
		mChartUnitX = getXUnitStr(mUnitX, true);					
		switch (type) {
		case Chart_Altitude:
			mChartTitle = R.string.altitude;
			mChartIcon = R.drawable.icon_altitude_chart_h;
			mChartUnitY = Helper.getUnitString(EUnitType.ShortDistance);
			break;
		case Chart_Speed:
			mChartTitle = R.string.speed;
			mChartIcon = R.drawable.icon_speed_chart_h;
			mChartUnitY = Helper.getUnitString(EUnitType.Speed);
			break;
		case Chart_Cadence:
			mChartTitle = R.string.cadence;
			mChartIcon = R.drawable.icon_cadence_chart_h;
			mChartUnitY = Helper.getUnitString(EUnitType.Cadence);
			break;
		case Chart_HR:
			mChartTitle = R.string.heart_rate;
			mChartIcon = R.drawable.icon_hr_chart_h;
			mChartUnitY = Helper.getUnitString(EUnitType.HeartRate);
			break;	
		case Chart_HRZ:			
			mChartTitle = R.string.heart_rate_zone;
			mChartIcon = R.drawable.icon_hr_zone_chart_h;
			mChartUnitY = Helper.getUnitString(EUnitType.HeartRate);
			break;			
		case Chart_Pace:
			mChartTitle = R.string.pace;
			mChartIcon = R.drawable.icon_pace_chart_h;
			mChartUnitY = Helper.getUnitString(EUnitType.Pace);
			break;
		case Chart_StrideRate:
			mChartTitle = R.string.stride_rate;
			mChartIcon = R.drawable.icon_stride_rate_chart_h;
			mChartUnitY = Helper.getUnitString(EUnitType.StrideRate);
			break;
		case Chart_Time:
			mChartTitle = R.string.Time;
			mChartIcon = R.drawable.icon_time_chart_h;
			mChartUnitY = (mMaxY < 60) ? R.string.unit_time_mmss :  R.string.unit_time;
			break;
		case Chart_Distance:
			mChartTitle = R.string.Distance;
			mChartIcon = R.drawable.icon_distance_chart_h;		
			mChartUnitY = Helper.getUnitString(EUnitType.Distance);
			break;
		}
	}
	
	/**
	 * Picks the bar gradient by data type: orange for time, blue for distance, green for
	 * everything else.
	 */
	private LineChart getLineChart(int type) {		
		LineChart lc;
		if (type == Chart_Time) {
			lc = new LineChart(ORANGE_GRADIENT_S,ORANGE_GRADIENT_E);
		} else if (type == Chart_Distance) {
			lc = new LineChart(BLUE_GRADIENT_S,BLUE_GRADIENT_E);
		} else {
			lc = new LineChart(GREEN_GRADIENT_S,GREEN_GRADIENT_E);
		}
		return lc;
	}
	
	/**
	 * Values must exceed this floor to lower mMinY in setBasicData.
	 */
	private int getLegalMinValue(int type) {
		return (type == Chart_Altitude) ? LEGAL_MIN_ALTITUDE : 0;
	}
	
	/**
	 * Measures the bounds of "A" at the given size to get a cap height that callers use to centre
	 * text vertically; a fresh Paint leaves the shared paint untouched.
	 */
	public int getTextHeight(int size) {
		Paint p = new Paint();
		p.reset();
		p.setTextSize(size);
		final Rect bounds = new Rect();
		String testChar = "A";
		p.getTextBounds(testChar, 0, testChar.length(), bounds);
		int h = bounds.bottom - bounds.top;
		return h;
	}
	
	/**
	 * Width in pixels of str at the given text size, measured with its own Paint.
	 */
	public int getTextWidth(String str, int size) {
		Paint p = new Paint();
		p.reset();
		p.setTextSize(size);
		int w = (int) p.measureText(str);
		return w;
	}
	
	/**
	 * Formats a sample for labels. Pace uses mm:ss. Time uses mm:ss below 60 and hh:mm from 60 up.
	 * Other types go through getDoubleStr, as does NA_DATA, which becomes "N/A".
	 */
	public String getDataString(Double d) {
		if (d == NA_DATA) {
			return getDoubleStr(d);
		}
		return (mChartDataType == Chart_Pace) ? UiTimer.getTimeStr(d.intValue(), "mm:ss") :
			((mChartDataType == Chart_Time) ? ( (d.intValue() < 60) ? UiTimer.getTimeStr(d.intValue(), "mm:ss") :  
				UiTimer.getTimeStr(d.intValue(), "hh:mm")) : getDoubleStr(d) ) ;
	}
	
	/**
	 * Whole numbers print without decimals and others with two, so 12.0 gives "12" and 12.5 gives
	 * "12.50".
	 */
	public String getDoubleStr(Double d){
		if(d == NA_DATA){
			return "N/A";
		}else{
			return (d%1 != 0) ? String.format("%.2f",d) : ""+d.intValue();
		}
	}
	
	/**
	 * Runs once per data change. For a 1080x600 curve chart the top margin is 200 and the bottom
	 * 120, giving ccr = (90, 200, 990, 480) and mFactorY = 280 / 100 = 2.8. With 450 samples,
	 * mFactorX = 900 / 450 = 2.0.
	 */
	private void setBasicData(Canvas vs) {
		if (!mInit) {					
			mInit = true;
			int w = vs.getWidth();
			int h = vs.getHeight();			
			FRAME_WIDTH = w;
			FRAME_HEIGHT = h;			
			
			if (mChartType == HRZ_BAR_CHART) {
				FRAME_MARGIN_TOP = FRAME_HEIGHT/5;	
			} else {
				FRAME_MARGIN_TOP = FRAME_HEIGHT/3;	
			}				
			FRAME_MARGIN_BOTTOM = FRAME_HEIGHT/5;
			wr = new RectF(0, 0, w, h); // wall rect
			cm = new Rect(FRAME_MARGIN_LEFT, FRAME_MARGIN_TOP, FRAME_MARGIN_RIGHT,  FRAME_MARGIN_BOTTOM); // content margin rect
			cmr = new RectF(cm.left, cm.top, w - cm.right, h - cm.bottom);
			ccr = new RectF(cmr.left + cp.left, cmr.top + cp.top, cmr.right - cp.right, cmr.bottom - cp.bottom);
			if (mList.size() > 0) {				
				mMaxX = (int) (ccr.right - ccr.left);							
				mFactorY = (ccr.bottom - ccr.top) / 100;
				double total = 0;
				int count = 0;
				int legalMin = getLegalMinValue(mChartDataType);
				mMinY = 0;
				mMaxY = 0;
				mPaceMaxY = 10 * 1000;
				// NA_DATA entries are skipped for max, min, sum and the sample count used for
				// mAvg below.
				for (Double i : mList) {
					if (i == NA_DATA) {
						continue;
					}
					mMaxY = (i > mMaxY) ? i : mMaxY;
					// mMinY starts at 0 and only moves down for values above the legal floor, so
					// for non-altitude types (floor 0) it stays 0.
					mMinY = (i > legalMin && i < mMinY) ? i.intValue() : mMinY;
					mPaceMaxY = (i > legalMin && i < mPaceMaxY) ? i.intValue() : mPaceMaxY;
					// total is a double, so fractional values are kept in the running sum.
					count++;
					total += i;					
				}
				// Derives the axis top from mMaxY; for pace this also replaces mMaxY with
				// MIN_PACE.
				setMaxValueByType(mChartDataType);								
				// Pace charts always start their axis at 0, so mRangeY becomes 1200.
				if (mChartDataType == Chart_Pace) {
					mMinY = 0;
				}
				// total / count is a double division, so if every sample was NA_DATA it yields NaN
				// and the int cast gives 0 instead of throwing.
				mAvg = (int) (total / count);
				mRangeY = mChartMaxY - mMinY;
				Helper.log("TrendChart", "setBasicData.mChartMaxY->"+mChartMaxY+" mMaxY->"+mMaxY);
				// Pixel step per sample; mList.size() is non-zero inside this branch.
				mFactorX = (ccr.right-ccr.left) / mList.size();				
			}
			// About mAnimRate (40) frames to reach mMaxY; for pace, 1200 / 40 gives a step of 30.
			mAnimScale = (float)(mMaxY / mAnimRate);
		}
	}
	
	/**
	 * Altitude under 200 gets a fixed 200 axis. Other types whose maximum lies between 0 and 2 *
	 * FRAME_GRID_Y get exactly that, e.g. 8 for a maximum of 5. Otherwise 10% headroom is added
	 * and rounded by calGridMaxValue. A maximum of 0 or less ends up with a zero axis top.
	 */
	private void setMaxValueByType(int type) {
		if (type == Chart_Altitude) {
			if (mMaxY < 200) {
				mChartMaxY = 200;
			} else {
				mChartMaxY = mMaxY * 1.1;
				mChartMaxY = calGridMaxValue(type, mChartMaxY);
			}
		} else if (type == Chart_Pace) {
			mMaxY = MIN_PACE;
			mChartMaxY = mMaxY;
		} else if (mMaxY > 0 && mMaxY < (FRAME_GRID_Y * 2)) {
			mChartMaxY = FRAME_GRID_Y * 2;
		} else {
			mChartMaxY = mMaxY * 1.1;
			Helper.log("TrendChart", "before mChartMaxY->"+mChartMaxY);
			mChartMaxY = calGridMaxValue(type, mChartMaxY);
			Helper.log("TrendChart", "after mChartMaxY->"+mChartMaxY);
		}
	}	
	/**
	 * Rounds an axis top up to a step-aligned value. Time below 3600 gives 3600; 5000 gives
	 * deltaGrid 1250 and ((1 + 1) * 900) * 4 = 7200. Otherwise 33 gives deltaGrid 8.25, step 5,
	 * and (1 + 1) * 5 * 4 = 40; 550 gives deltaGrid 137.5, step 10, and 14 * 10 * 4 = 560. Zero or
	 * negative input returns 0.
	 */
	private double calGridMaxValue(int type, double data) {
		double max = 0;
		double deltaGrid = data / FRAME_GRID_Y;
		int div = 10;
		if (type == Chart_Time) {
			if (data > 0) {
				 if (data < 3600) {
					 max =  3600;					 
				 } else {
					div = 900;
					max = ((int)(deltaGrid / div) + 1) * div * 4;
				}
			} else {
				max = 0;
			}					
		} else {
			if (deltaGrid > 100){
				div = 10;
			} else if (deltaGrid > 0) {
				div = 5;
			} else {
				return max;
			}	
			max = ((int)(deltaGrid / div) + 1) * div * 4;
		}
		return max;
	}
	
	/**
	 * Switches on mChartType and replaces mChart, so every call builds a fresh chart object.
	 * MULTI_CURVE_CHART falls into the default branch, and CurveChart itself picks the
	 * lap-coloured lines.
	 */
	private void setFrameDimension(int type) {				
		switch (mChartType) {
		case SECTION_CHART:
			FRAME_GRID_Y = 4;
			mChart = new SectionChart();
			break;
		case HRZ_BAR_CHART:			
			FRAME_GRID_Y = 7;
			mChart = new HRZChart();
			break;
		case LINE_CHART:
			FRAME_GRID_Y = 4;			
			mChart = getLineChart(mChartDataType);
			break;
		case CURVE_CHART:
		default:
			FRAME_GRID_Y = 4;			
			mChart = new CurveChart(mChartDataType);
			break;
		}		
	}
	
	/**
	 * Values, times and distances are all thinned with a stride taken from the value count, so the
	 * same index stays aligned across the three lists. mDataX is reset to the time list, and mInit
	 * is cleared so the next draw recomputes scales. No invalidate is issued here.
	 */
	public void setData(ArrayList<Double> data, ArrayList<Long> time,ArrayList<Long> distance, int avg) {		
		mInit = false;
		mList = wrapSensorData(data, data.size());
		time = wrapSensorData(time, data.size());
		distance = wrapSensorData(distance, data.size());
		parseHRZ();
		mTime = time;		
		mDistance = distance;
		mDataX = time;	
		mAvgLable = avg;
		mCount = 0;
		Helper.log("parseExtraData", "Barchar list size ->"+mList.size() + " mDataX->"+mDataX.size());
	}
	
	/**
	 * title is not read; o must be a list of maps whose "sport" and "elapsed_time" entries are
	 * Integers, because the lap-coloured lines and the touch readout cast them that way.
	 */
	public void setExtraData(String title, Object o) {		
        mExtraData = (ArrayList<HashMap<String, Object>>) o;
        for (HashMap<String, Object> lapInfo:mExtraData) {
        	Helper.log("parseExtraData", "Barchar setExtraData sport ->"+lapInfo.get("sport") + " time->"+lapInfo.get("elapsed_time"));
        }
	}
	
	/**
	 * Switches the x labels between the distance list and the time list and redraws; scales are
	 * not recomputed because mInit is left as is.
	 */
	public void setXDataType(int type) {		
		mUnitX = type;
		mChartUnitX = getXUnitStr(mUnitX, true);
		if (mUnitX == X_UNIT_DIST) {			
			mDataX = mDistance;
		} else {			
			mDataX = mTime;
		}
		this.invalidate();
	}
	
	/**
	 * Shown only after the animation finishes and not for altitude. For avg 20 and range 40 the
	 * level is 50%; with mFactorY 2.8 the line sits 140 px above ccr.bottom. A negative mMinY
	 * makes result negative, which lifts the line by the part of the axis below zero.
	 */
	private void drawAvgLable(Canvas vs) {
		if (mList.size() > 0 && isSupportAvgLable() && mCount >= mMaxY) {
			int xOffset = 20;
			int yIconOffset = getResources().getDimensionPixelSize(R.dimen.chart_icon_avg_yOffset);
			int data = (int)((mAvg*100)/mRangeY);
			int result = 0;
			if (mMinY < 0) {
				result = (int)(mMinY*100/mRangeY*mFactorY);
			}
			int chartHeight = (int) (ccr.bottom - ccr.top - 0);
			int i = chartHeight / FRAME_GRID_Y;
			int startPoint = (int) (100*mFactorY);
			int yPos = (int) (data * mFactorY) - result;
			// Pace is drawn downward from the plot top, since startPoint is the full plot height,
			// so the avg line is placed by measuring from the top.
			if (mChartDataType == Chart_Pace) {
				drawDashLine(vs, new RectF(ccr.left, ccr.bottom - startPoint +  yPos, ccr.right, ccr.bottom - startPoint + yPos), Color.WHITE, 3);
			} else {
				drawDashLine(vs, new RectF(ccr.left, ccr.bottom -  yPos, ccr.right, ccr.bottom - yPos), Color.WHITE, 3);
			}
			// A caller-supplied average, when present, is printed instead of the computed one,
			// though the line stays at the computed level.
			double value = (mAvgLable != -99999) ? mAvgLable : mAvg; 			
			if (mChartDataType == Chart_Pace) {
				drawIconLable(vs, ccr.right + xOffset, ccr.bottom - startPoint +  yPos + yIconOffset, R.drawable.icon_avg, getDataString(value), Color.BLACK);
			} else {
				drawIconLable(vs, ccr.right + xOffset, ccr.bottom - yPos + yIconOffset, R.drawable.icon_avg, getDataString(value), Color.BLACK);
			}
		}
		
	}
	
	/**
	 * Marks only the first sample that isMaxData accepts, with a yellow vertical line and a label
	 * at the plot top, and only after the animation completes.
	 */
	private void drawMaxLable(Canvas vs) {
		int xOffset = 12;
		int yOffset = 0;
		if (mList.size() > 0 && mCount >= mMaxY) {
			for (int i = 0; i < mList.size(); i++) {				
				if (isMaxData(mList.get(i))) {
					drawLine(vs, new RectF(ccr.left + i * mFactorX, ccr.top, ccr.left + i * mFactorX, ccr.bottom), 0xffffff00, 5);
					drawIconLable(vs, ccr.left + i * mFactorX + xOffset, ccr.top + yOffset, R.drawable.icon_max, getDataString(mList.get(i)), Color.BLACK);
					break;
				}
			}
		}		
	}	
	
	/**
	 * Pace treats the smallest positive value (mPaceMaxY) as the maximum; other types accept any
	 * value at or above mMaxY.
	 */
	private boolean isMaxData(Double data) {
		boolean res = false;
		if (mChartDataType == Chart_Pace) {
			int max = data.intValue();
			if (max > 0 &&  mPaceMaxY == max) {
				res = true;
			}
		} else {
			if (mMaxY <= data) {
				res = true;
			}
		}
		return res;
	}
	
	private boolean isSupportAvgLable() {
		return (mChartDataType != Chart_Altitude);
	}
	/**
	 * The RectF is used as two end points, (left, top) to (right, bottom), not as a box; the
	 * shared paint is reset first so earlier shaders or effects do not carry over.
	 */
	private void drawLine(Canvas vs, RectF r, int color, int size){
		paint.reset();
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(size);
		vs.drawLine(r.left, r.top, r.right, r.bottom, paint);
	}
	
	/**
	 * Same end-point use of the RectF as drawLine, stroked with 5 px dashes and 5 px gaps.
	 */
	private void drawDashLine(Canvas vs, RectF r, int color, int size){
		paint.reset();
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(size);
		paint.setPathEffect(new DashPathEffect(new float[]{5,5}, 0));
		Path path = new Path();
		path.moveTo(r.left, r.top);
		path.lineTo(r.right, r.bottom);
		vs.drawPath(path, paint);
	}
	
	/**
	 * Draws an icon above the point (x, y) with str centred inside it; the avg and max icons use
	 * separate vertical text offsets from dimension resources, and the text size also comes from
	 * the chart_unit dimension.
	 */
	private void drawIconLable(Canvas vs, float x, float y, int icon, String str,int color){
		int xOffset = -13;
		int yOffset;
		if (icon == R.drawable.icon_avg) {
			yOffset = getResources().getDimensionPixelSize(R.dimen.chart_lable_avg_yOffset);
		} else {
			yOffset = getResources().getDimensionPixelSize(R.dimen.chart_lable_max_yOffset);
		}
		int yIconOffset = getResources().getDimensionPixelSize(R.dimen.chart_unit);
		int yTextOffset = getResources().getDimensionPixelSize(R.dimen.chart_unit);
		paint.reset();
		Bitmap b = BitmapFactory.decodeResource(getResources(), icon);
		b = Bitmap.createScaledBitmap(b, ICON_MAX_W, ICON_MAX_H, false);
		// The icon's bottom edge sits chart_unit pixels above y, shifted 13 px left so it lines up
		// with the marker line.
		vs.drawBitmap(b, x + xOffset, y - ICON_MAX_H - yIconOffset, paint);
		paint.reset();
		paint.setColor(color);
		paint.setTextSize(yTextOffset);	
		// Horizontal inset that centres the text within the icon width.
		float w = (ICON_MAX_W - paint.measureText(str))/2;
		vs.drawText(str, x + xOffset + w, y - ICON_MAX_H + yTextOffset + (ICON_MAX_H - yTextOffset)/2 - yOffset, paint);
	}
	
	/**
	 * (x, y) is the top-left of the label bitmap; the text is centred horizontally and placed
	 * vertically using the cap height from getTextHeight.
	 */
	private void drawValueLable(Canvas vs, String str, float x, float y){
		paint.reset();
		Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.lable);
		b = Bitmap.createScaledBitmap(b, ICON_LABLE_W, ICON_LABLE_H, false);
		vs.drawBitmap(b, x, y, paint);
		paint.reset();
		paint.setColor(Color.BLACK);
		paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.chart_hint));
		int yOffset = getTextHeight(getResources().getDimensionPixelSize(R.dimen.chart_hint)) + (ICON_LABLE_H - getTextHeight(getResources().getDimensionPixelSize(R.dimen.chart_hint)))/2;
		float w = (ICON_LABLE_W - paint.measureText(str))/2;
		vs.drawText(str, x + w, y + yOffset, paint);
	}
	
	/**
	 * Places the title a quarter of the way down the space above the plot, less the icon height,
	 * with the icon immediately left of ccr.left.
	 */
	private void drawTitle(Canvas vs) {
		int yPos = ((int)ccr.top - ICON_SIZE)/4;		
		String s = (String) mContext.getResources().getText(mChartTitle);
		int yTextOffset = getTextHeight(getResources().getDimensionPixelSize(R.dimen.chart_title));		
		paint.reset();
		paint.setColor(FRAME_COLOR);
		paint.setTextSize(yTextOffset);	
		vs.drawText(s, ccr.left, yPos + yTextOffset + (ICON_SIZE - yTextOffset)/2, paint);
		paint.reset();
		Bitmap b = BitmapFactory.decodeResource(getResources(), mChartIcon);
		b = Bitmap.createScaledBitmap(b, ICON_SIZE, ICON_SIZE, false);
		vs.drawBitmap(b, ccr.left - ICON_SIZE, yPos, paint);
	}
	
	/**
	 * Uses the sport codes listed in CurveLine.getLineColor; any other code gets the generic icon.
	 */
	public int getMultisportIcon(int sport) {
		int res = R.drawable.chart_multi_other;
		switch (sport) {
            case 1:
            	res = R.drawable.chart_multi_run;
                break;
            case 2:
            	res = R.drawable.chart_multi_cycle;
            	break;
            case 5:
            	res = R.drawable.chart_multi_swim;
            	break;
            case 3:
            	res = R.drawable.chart_multi_transition;
            	break;
		}
		return res;
	}
	
	/**
	 * Finds the sample whose slot (its x, plus or minus half of mFactorX) contains mPosX and draws
	 * a readout for it. The master view puts the x value at the bottom and the sample value above
	 * the plot; the other view puts the sample value at the bottom. Distances are divided by 1000
	 * with two decimals, so 12500 shows "12.50".
	 */
	private void drawDataPoint(Canvas vs) {		
		if (mList.size() > 0) {
			for (int i = 0; i < mList.size(); i++) {
				float topY = 0;
				if (mPosX >= ccr.left + i * mFactorX - mFactorX/2 && mPosX <= ccr.left + i * mFactorX + mFactorX/2 ) {																			
					if (mIsMaster) {
						topY = ccr.top;
						
						if (mUnitX == X_UNIT_TIME) {
							drawValueLable(vs, UiTimer.getTimeStr(mDataX.get(i), "hh:mm:ss"), mPosX - ICON_LABLE_W/2, wr.bottom - ICON_LABLE_H);
						} else if (mUnitX == X_UNIT_DIST) {							
							drawValueLable(vs, String.format("%.2f", ((double)mDataX.get(i)/1000)) + " " + mContext.getString(Helper.getUnitString(EUnitType.Distance)), mPosX - ICON_LABLE_W/2, wr.bottom - ICON_LABLE_H);
						} else {
							drawValueLable(vs, ""+String.valueOf(mDataX.get(i)), mPosX - ICON_LABLE_W/2, wr.bottom - ICON_LABLE_H);
						}						
						// Shows the icon of the first lap whose elapsed_time is beyond this
						// sample's time, i.e. the lap the sample falls in.
						if (mChartType == MULTI_CURVE_CHART) {
							long time = mTime.get(i);
							for(HashMap<String, Object> lapInfo:mExtraData){
								int lapTime = (Integer)lapInfo.get("elapsed_time");
								if (lapTime > time) {
									paint.reset();
									Bitmap b = BitmapFactory.decodeResource(getResources(), getMultisportIcon((Integer)lapInfo.get("sport")));	
									b = Bitmap.createScaledBitmap(b, ICON_SIZE, ICON_SIZE, false);																		
									vs.drawBitmap(b, mPosX - ICON_SIZE/2, ccr.top - ICON_LABLE_H - ICON_SIZE, paint);
									break;
								}
							}
						}						
						drawValueLable(vs, getDataString(mList.get(i)), mPosX - ICON_LABLE_W/2, ccr.top - ICON_LABLE_H);
					} else {
						topY = wr.top;
						drawValueLable(vs, getDataString(mList.get(i)), mPosX - ICON_LABLE_W/2, wr.bottom - ICON_LABLE_H);
					}										
					drawLine(vs, new RectF(mPosX, topY, mPosX, wr.bottom - ICON_LABLE_H), Color.WHITE, 1);
					break;
				}				
			}
		}

		if (mPosX >= ccr.left && mPosX <= ccr.right) {								
		}
	}
	
	/**
	 * Consuming ACTION_DOWN is what lets the view receive the rest of the gesture. ACTION_MOVE has
	 * no break, so it falls through to the invalidate in ACTION_UP, and both events trigger a
	 * redraw.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float eventX = event.getX();
		float eventY = event.getY();
		boolean eventConsumed = false;
		mTouchAction = event.getAction();
		switch (event.getAction()) {
		// Only records the action; nothing is redrawn until the finger moves.
		case MotionEvent.ACTION_DOWN:
			eventConsumed = true;
			break;
		// Clamps x into [ccr.left, ccr.right - 1] so the readout always lands on a sample slot.
		case MotionEvent.ACTION_MOVE:	
			eventX = (eventX >=  ccr.right) ? ccr.right - 1 : eventX;
			mPosX = eventX;
			mPosX = (mPosX <= ccr.left) ? ccr.left : mPosX;
			mPosY = eventY - 120;
		case MotionEvent.ACTION_UP:
			this.invalidate();
			eventConsumed = true;			
			break;
		}
		return eventConsumed;
	}
	/**
	 * Replaces values, chart style and data type together and rebuilds the chart object. The time
	 * and distance lists are kept, so callers need them to match the new value count after
	 * thinning. mMaxY and mCount are reset so the animation restarts.
	 */
	public void onChangeData(int chartType, int chartDatatype, ArrayList<Double> vArrayList, int avg) {
		mInit = false;
		mList = wrapSensorData(vArrayList, vArrayList.size());
		mMaxY = 0;
		mCount = 0;
		mChartType = chartType;
		mChartDataType = chartDatatype;
		mAvgLable = avg;
		getChartInfo(chartDatatype);
		setFrameDimension(mChartType);
		parseHRZ();
		this.invalidate();
	}
	/**
	 * For the zone chart, copies the first seven values into the shared zone arrays and computes
	 * each share of their sum. A non-empty list therefore needs at least seven entries. Values 300
	 * out of a 1200 total give 25.0. A zero total gives all percentages 0.
	 */
	private void parseHRZ() {
		if (mChartType == HRZ_BAR_CHART) {
			if (mList.size() > 0) {
				int index = 0;
				float total = 0;
				mChart5Max = 0;
				for (index = 0; index < mHrzData.length; index++) {
					// The zone values are cast to int here, so fractional zone values are
					// truncated.
					mHrzData[index] = mList.get(index).intValue();
					mChart5Max = (mHrzData[index] > mChart5Max) ? mHrzData[index] : mChart5Max;
					total += mHrzData[index];
				}
				for (index = 0; index < mHrzData.length; index++) {
					// int * 100 divided by the float total is a float division, so percentages
					// keep their fraction.
					mHrzPercent[index] = (total > 0) ? mHrzData[index] * 100 / total : 0;
				}
			} else {				
				Arrays.fill(mHrzData, 0);
				Arrays.fill(mHrzPercent, 0);
			}						
			mData = mHrzData;
		}
	}
	

	/**
	 * Thins lists above 5000 points with an integer stride. For example, 12000 points give a
	 * stride of 2 and 6000 kept points, so the result can exceed 5000. Shorter lists are returned
	 * as the same instance, not copied. The stride comes from dataSize, the length of the data
	 * series, so its time and distance lists are thinned at the same indices.
	 */
	private <T> ArrayList<T> wrapSensorData(ArrayList<T> inputList, int dataSize) {
		ArrayList<T> outputList = new ArrayList<T>();
		int MAX_POINT = 5000;
		if (dataSize > MAX_POINT) {
			int itv = dataSize / MAX_POINT;
			for (int i = 0; i < inputList.size(); i += itv) {
				outputList.add(inputList.get(i));
			}
		} else {
			outputList = inputList;
		}
		return outputList;
	}
	
	/**
	 * No-op base; subclasses draw the axes, title and labels before the data.
	 */
	public class FrameBase {
		public void draw(Canvas vs) {
		}
	}
	
	/**
	 * Frame used by the curve and section charts; the three flags turn off the avg line, the max
	 * marker or the touch readout, and the multi-sport curve turns off the first two.
	 */
	public class CommonFrame extends FrameBase{
		CommonUnit mUnit = null;	
		private boolean hasAvg = true;
		private boolean hasMax = true;
		private boolean hasDataPoint = true;
		CommonFrame() {
			super();
			mUnit = new CommonUnit();
		}
		CommonFrame(boolean avg, boolean max, boolean dataPoint) {
			this();
			hasAvg = avg;
			hasMax = max;
			hasDataPoint = dataPoint;
		}
		/**
		 * With no positive maximum, only the grid and title are drawn: no unit labels, markers or
		 * readout.
		 */
		public void draw(Canvas vs) {
			drawFrame(vs);
			drawTitle(vs);
			if (mMaxY > 0) {
				mUnit.draw(vs);
				if (hasAvg) {
					drawAvgLable(vs);
				}
				if (hasMax) {
					drawMaxLable(vs);
				}
				if (hasDataPoint && mTouchAction == MotionEvent.ACTION_MOVE) {
					drawDataPoint(vs);
				}
			}
		}
		
		/**
		 * Grid spacing uses integer division, so for a 905 px plot and 6 columns the step is 150
		 * and the last vertical line falls at left + 900, a few pixels short of the right edge.
		 */
		private void drawFrame(Canvas vs) {
			int chartWidth = (int) (ccr.right - ccr.left - 0);
			int chartHeight = (int) (ccr.bottom - ccr.top - 0);
			int i = 0;
			int j = 0;
			int iGrid = chartWidth / FRAME_GRID_X;
			int jGrid = chartHeight / FRAME_GRID_Y;			
			int xFrameOffset = 0 * iGrid;
			int yFrameOffset = 0 * jGrid;
			//x frame axis			
			drawLine(vs, new RectF(ccr.left + xFrameOffset, ccr.top, ccr.left + xFrameOffset, ccr.bottom), FRAME_COLOR, FRAME_LINE_SIZE);
			for (i = 0; i <= FRAME_GRID_X; i++) {
				drawLine(vs, new RectF(ccr.left + i * iGrid, ccr.top, ccr.left + i * iGrid, ccr.bottom), FRAME_COLOR, FRAME_GRID_SIZE);
			}			
			//y frame axis				
			drawLine(vs, new RectF(ccr.left, ccr.bottom - yFrameOffset, ccr.right, ccr.bottom - yFrameOffset), FRAME_COLOR, FRAME_LINE_SIZE);
			for (j = 0; j <= FRAME_GRID_Y; j++) {					
				drawLine(vs, new RectF(ccr.left, ccr.bottom - j*jGrid, ccr.right, ccr.bottom - j*jGrid), FRAME_COLOR, FRAME_GRID_SIZE);		
			}
		}
	}
	
	/**
	 * Zone frame: horizontal bands only, one per zone because FRAME_GRID_Y is 7 for this chart.
	 */
	public class HRZFrame extends FrameBase {
		HRZUnit mUnit = null;
		HRZFrame() {
			super();
			mUnit = new HRZUnit();
		}
		public void draw(Canvas vs) {
			drawFrame(vs);
			drawTitle(vs);
			mUnit.draw(vs);
			drawBottomText(vs);
		}		
		
		private void drawFrame(Canvas vs) {
			int chartHeight = (int) (ccr.bottom - ccr.top);
			int j = 0;
			int jGrid = chartHeight / FRAME_GRID_Y;			
			int yFrameOffset = 0 * jGrid;
			//x frame axis			
			drawLine(vs, new RectF(ccr.left, ccr.top, ccr.left, ccr.bottom), FRAME_COLOR, FRAME_LINE_SIZE);
			//y frame axis				
			drawLine(vs, new RectF(ccr.left, ccr.bottom - yFrameOffset, ccr.right, ccr.bottom - yFrameOffset), FRAME_COLOR, FRAME_LINE_SIZE);
			for (j = 0; j <= FRAME_GRID_Y; j++) {					
				drawLine(vs, new RectF(ccr.left, ccr.bottom - j*jGrid, ccr.right, ccr.bottom - j*jGrid), FRAME_COLOR, FRAME_GRID_SIZE);		
			}
		}	
		
		/**
		 * Centres "average, value, unit" as one line across the full view width with 5 px gaps
		 * between the pieces, placed vertically in the bottom margin using the value font's cap
		 * height.
		 */
		private void drawBottomText(Canvas vs) {
			int unitSize = getResources().getDimensionPixelSize(R.dimen.chart_value_unit);
			int valueSize = getResources().getDimensionPixelSize(R.dimen.chart_value);
			paint.reset();
			paint.setColor(FRAME_COLOR);
			int[] width = {0,0,0};		
			String[] stringTitle = new String[3];
			stringTitle[0] = (String) mContext.getText(R.string.AverageHR);
			stringTitle[1] = (mAvgLable == -99999) ? " --- " : String.valueOf(mAvgLable);
			stringTitle[2] = (String) mContext.getText(R.string.unit_hr);
			width[0] = getTextWidth(stringTitle[0], unitSize);
			width[1] = getTextWidth(stringTitle[1], valueSize);
			width[2] = getTextWidth(stringTitle[2], unitSize);
			// Cap height plus half the remaining margin, which puts the text baseline near the
			// middle of the bottom margin.
			int textOffsetY = getTextHeight(valueSize) + (FRAME_MARGIN_BOTTOM - getTextHeight(valueSize))/2;
			float xPos = (wr.right - (width[0]+width[1]+width[2])) / 2;
			
			paint.setTextSize(unitSize);
			vs.drawText(stringTitle[0], xPos, ccr.bottom + textOffsetY, paint);
			
			paint.setTextSize(valueSize);
			vs.drawText(stringTitle[1], xPos + width[0] + 5, ccr.bottom + textOffsetY, paint);
			
			paint.setTextSize(unitSize);
			vs.drawText(stringTitle[2], xPos + width[0] + width[1] + 10, ccr.bottom + textOffsetY, paint);						
		}
	}
	
	public class BarFrame extends FrameBase {
		TrendUnit mUnit = null;
		BarFrame() {
			super();
			mUnit = new TrendUnit();
		}
		public void draw(Canvas vs) {
			drawFrame(vs);
			drawTitle(vs);
			mUnit.draw(vs);
		}		
		
		private void drawFrame(Canvas vs) {
			int chartWidth = (int) (ccr.right - ccr.left - 0);
			int chartHeight = (int) (ccr.bottom - ccr.top - 0);
			int j = 0;			
			int iGrid = chartWidth / FRAME_GRID_X;
			int jGrid = chartHeight / FRAME_GRID_Y;			
			int xFrameOffset = 0 * iGrid;
			int yFrameOffset = 0 * jGrid;
			//x frame axis			
			drawLine(vs, new RectF(ccr.left + xFrameOffset, ccr.top, ccr.left + xFrameOffset, ccr.bottom), FRAME_COLOR, FRAME_LINE_SIZE);			
			//y frame axis				
			drawLine(vs, new RectF(ccr.left, ccr.bottom - yFrameOffset, ccr.right, ccr.bottom - yFrameOffset), FRAME_COLOR, FRAME_LINE_SIZE);
			for (j = 0; j <= FRAME_GRID_Y; j++) {					
				drawLine(vs, new RectF(ccr.left, ccr.bottom - j*jGrid, ccr.right, ccr.bottom - j*jGrid), FRAME_COLOR, FRAME_GRID_SIZE);		
			}
		}
	}
	
	/**
	 * Draws x labels at the FRAME_GRID_X grid lines and y labels at the FRAME_GRID_Y horizontal
	 * lines, plus the unit names at the axis ends.
	 */
	public class CommonUnit extends UnitBase {
		public void draw(Canvas vs) {			
			paint.reset();
			paint.setColor(UNIT_TEXT_COLOR);
			paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.chart_unit));

			int chartWidth = (int) (ccr.right - ccr.left - 0);
			int chartHeight = (int) (ccr.bottom - ccr.top - 0);
			int xGap = chartWidth / FRAME_GRID_X;
			int yGap = (int) (chartHeight / FRAME_GRID_Y);
			
			String str = "";
			double interval = 0.0;	
			
			// Refreshes the unit ids first, because the time unit depends on mMaxY, which is only
			// final after setBasicData.
			getChartInfo(mChartDataType);				
			str = (String) mContext.getResources().getText(mChartUnitX);			
			vs.drawText(str, ccr.right + 5, ccr.bottom + 10, paint);			
			// The subtracted term is always 0, so interval is mDataX.size() / FRAME_GRID_X. For
			// 450 points and 6 columns, labels come from samples 0, 75, …, 375; no label is drawn
			// at the right edge.
			interval = (double)(mDataX.size() - (int)(0/(ccr.right-ccr.left)*mDataX.size()))/FRAME_GRID_X;			
			for (int i=0; i < FRAME_GRID_X; i++) {
				str = "100";
				if(mDataX.size()>0){					
					if (mUnitX == X_UNIT_TIME) {						
						str = UiTimer.getTimeStr(mDataX.get((int)(i*interval)), "hh:mm");
					} else if (mUnitX == X_UNIT_DIST){
						str = String.format("%.2f", ((double)mDataX.get((int)(i*interval))/1000));
					} else {
						str = ""+String.valueOf(mDataX.get((int)(i*interval)));							
					}
				}
				float w = paint.measureText(str)/2;
				vs.drawText(str, ccr.left + i*xGap - w, ccr.bottom + 20 + 10, paint);
			}
			str = (String) mContext.getResources().getText(mChartUnitY);			
			float w = paint.measureText(str)/2;
			vs.drawText(str, ccr.left - w, ccr.top - 10, paint);
			interval = (double)(mRangeY - (int)(0/(ccr.bottom-ccr.top)*mRangeY))/FRAME_GRID_Y; 			
			int result = 0;
			if (mMinY < 0) {
				result = mMinY;
			}
			// Labels start one grid above the bottom. A negative mMinY is added so the labels show
			// real values rather than offsets.
			for (int i = 1; i <= FRAME_GRID_Y; i++) {
				str = "1000";
				if(mDataX.size()>0){
					// Pace labels count down because pace is drawn from the top: with range 1200
					// and 4 rows they read 900, 600, 300 and 0 going upward.
					if (mChartDataType == Chart_Pace) {
						str = getDataString(mRangeY - i*interval);
					} else {
						str = getDataString((i*interval+result));
					}
				}
				w = paint.measureText(str)/2;
				vs.drawText(str, ccr.left/2 - w, ccr.bottom - i*yGap + 10, paint);
			}
		}
	}
	
	/**
	 * Labels the seven bands Z1 to Z7 from the bottom up at the left of the plot.
	 */
	public class HRZUnit extends UnitBase {
		public void draw(Canvas vs) {			
			paint.reset();
			paint.setColor(FRAME_COLOR);
			paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.chart_unit));

			int chartHeight = (int) (ccr.bottom - ccr.top);
			int yGap = (int) (chartHeight / FRAME_GRID_Y);
			
			Float w = paint.measureText(mUnitStrY) / 2;
			// Each label is raised by half its own width, which puts it roughly in the middle of
			// its band.
			for (int i = 0; i < mHrzData.length; i++) {
				String str = "Z"+(i+1);
				w = paint.measureText(str) / 2;				
				vs.drawText(str, ccr.left/2 - w, ccr.bottom - i*yGap - getTextWidth(str, getResources().getDimensionPixelSize(R.dimen.chart_unit))/2, paint);								
			}
		}
	}
	
	
	/**
	 * Labels the calendar bar chart: one slot per sample, so mDataX entries are treated as
	 * milliseconds and turned into month, week or day labels under each bar.
	 */
	public class TrendUnit extends UnitBase {
		public void draw(Canvas vs) {			
			paint.reset();
			paint.setColor(FRAME_COLOR);
			paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.chart_unit));
			int chartWidth = (int) (ccr.right - ccr.left - 0);
			int chartHeight = (int) (ccr.bottom - ccr.top - 0);
			int xGap = (int) (chartWidth / FRAME_GRID_X);
			int yGap = (int) (chartHeight / FRAME_GRID_Y);
			
			String str = "";		
			float w = 0;
			
			getChartInfo(mChartDataType);
			str = (String) mContext.getResources().getText(mChartUnitX);
			vs.drawText(str, ccr.right + 5, ccr.bottom + 10, paint);
			double interval = (double)(mDataX.size() - (int)(0/(ccr.right-ccr.left)*mDataX.size()))/FRAME_GRID_X;
			
			// Slot width per bar, 60% bar and 40% gap before it; a 900 px plot with 12 bars gives
			// a slot of 75, bars 45 wide and a 30 px gap. This matches LineChart's layout so the
			// labels sit under the bars.
			int iGrid = (int) ((ccr.right-ccr.left) / mList.size());
			int rectW = (int) (iGrid * 0.6f);
			int iOffset = (int) (iGrid * 0.4f);			
			if (mDataX.size() > 0) {
				NorronoCalendar c = new NorronoCalendar();
				for (int i = 0; i < mDataX.size(); i++) {					
					GregorianCalendar g = c.getCalendarByMillis(mDataX.get(i));
					int s = 0;
					// The choice is made by comparing the unit resource id set from mUnitX: month
					// number, "W" plus week of year, or day of month.
					if (mChartUnitX == R.string.Month) {
						s = c.getMonth(g);						
						str = s+"";
					} else if (mChartUnitX == R.string.Week) {
						s = c.getWeekOfYear(g);
						str = "W"+s;
					} else {
						s = c.getDayOfMonth(g);
						str = s+"";
					}									
					
					w = (rectW - paint.measureText(str))/2 + iOffset;	
					vs.drawText(str, ccr.left + i *(rectW+iOffset) + w, ccr.bottom + 20 + 10, paint);					
					// Second row: day-of-week names for daily bars; otherwise the year appears
					// only under the bar whose number is 1, marking where a year starts.
					if (mChartUnitX == R.string.day) {
						str = Helper.getDayOfWeekString(c.getDayOfWeek(g));
					} else {					
						if (s == 1) {
							str = "" + c.getYear(g);
						} else {
							str = "";
						}
					}
					w = (rectW - paint.measureText(str))/2 + iOffset;	
					vs.drawText(str, ccr.left + i *(rectW+iOffset) + w, ccr.bottom + 40 + 10, paint);					
				}
			}
			
			str = (String) mContext.getResources().getText(mChartUnitY);
			w = paint.measureText(str) / 2;
			vs.drawText(str, ccr.left - w, ccr.top - 10, paint);
			
			// Unlike CommonUnit, this skips the y labels entirely when there is no positive
			// maximum.
			if (mMaxY > 0) {
				interval = (double)(mRangeY - (int)(0/(ccr.bottom-ccr.top)*mRangeY))/FRAME_GRID_Y;			
				int result = 0;
				if (mMinY < 0) {
					result = mMinY;
				}
				for (int i = 1; i <= FRAME_GRID_Y; i++) {
					str = "1000";
					if(mDataX.size()>0){					
						// Pace labels here count upward from the bottom, unlike the descending
						// pace labels in CommonUnit.
						if (mChartDataType == Chart_Pace) {
							str = getDataString(i * interval);
						} else {
							str = getDataString(i * interval + result);
						}
						
					}
					w = paint.measureText(str) / 2;
					vs.drawText(str, ccr.left / 2 - w, ccr.bottom - i * yGap + 10, paint);				
				}
			}
		}
	}
	
	public class UnitBase {
		public void draw(Canvas vs) {			
		}
	}
	
	public class ChartBase {
		public void draw(Canvas vs) {			
		}		
	}
	
	/**
	 * Filled-area chart: a closed path from the bottom-left, through every sample, back down to
	 * the bottom at the last sample, filled with a vertical gradient.
	 */
	public class SectionChart extends ChartBase {
		CommonFrame mFrame = null;
		SectionChart() {
			super();
			mFrame = new CommonFrame();
		}
		public void draw(Canvas vs) {
			mFrame.draw(vs);
			drawChart(vs);
		}
		
		/**
		 * Heights are percentages of mRangeY times mFactorY, clipped to mCount for the grow-in
		 * animation. A negative mMinY makes result negative, which lifts the whole shape so zero
		 * is not at the bottom edge.
		 */
		private void drawChart(Canvas vs) {						
			int i = (int) mFactorX - 8;	
			int data = 0;
			int lastValue = 0;
			int yPos = 0;
	
			// A negative minimum shifts every point by its share of the plot height.
			int result = 0;
			if (mMinY < 0) {
				result = (int) (mMinY*100/mRangeY*mFactorY);
			}
						
			paint.reset();
			Path mPath = new Path();
			mPath.moveTo(ccr.left, ccr.bottom);
			if (mList.size() > 0) {
				for (int j = 0; j < mList.size(); j++) {
					// Computed before the NA check so that a missing sample can be replaced with
					// the last valid height instead of dropping to the bottom.
					data = (int) (mList.get(j) * 100 / mRangeY);
					if (mList.get(j) == NA_DATA) {
						data = lastValue;
					}					
					int tmp = (int) (mCount * 100 / mRangeY);
					tmp = (tmp < data) ? tmp : data;
					int offset = 2;
					yPos = (int) (tmp * mFactorY) + offset;
					mPath.lineTo(ccr.left + j * mFactorX, ccr.bottom - yPos + result);
					if (mList.get(j) != NA_DATA) {
						lastValue = data;	
					}					
				}
				// Drops to the baseline under the last sample so the closed path fills down to the
				// axis.
				mPath.lineTo(ccr.left + (mList.size()-1 )* mFactorX, ccr.bottom );
			}			
			mPath.close();			
			// The gradient spans the plot height in canvas coordinates starting at y = 0 and
			// mirrors beyond it.
			paint.setShader(new LinearGradient(
					0, 0, 0, mFactorY*100, 0xbb000011, 0xbb00ff11, Shader.TileMode.MIRROR));
			vs.drawPath(mPath, paint);
			paint.setShader(null);
			
			// Steps the animation and schedules another frame until mCount reaches mMaxY.
			if (mCount < mMaxY) {
				mCount += mAnimScale;
				BarChart.this.invalidate();
			}
		}
	}
	
	/**
	 * Base line builder: adds one point per sample to the given path; the paint is not used here
	 * and the caller strokes the path.
	 */
	public class CurveLine {
		/**
		 * Each value is a percentage of mChartMaxY, clipped by the animation count; value 20 with
		 * axis top 40 gives 50, times 2.8 gives a point 140 px above the bottom. Exceptions are
		 * logged, leaving whatever part of the path was built.
		 */
		public void drawCurveLine(Canvas vs, Path path, Paint p) {			
			try {
				for (int j = 0; j < mList.size(); j++) {
					int data = (int) (mList.get(j)*100/mChartMaxY);
					int tmp = (int) (mCount * 100 / mChartMaxY);
					data = (tmp < data) ? tmp : data;
					int offset = 0;
					int yPos = (int) (data * mFactorY) + offset;						
					if (j == 0) {								
						path.moveTo(ccr.left + j * mFactorX, ccr.bottom - yPos);
					}
					path.lineTo(ccr.left + j * mFactorX, ccr.bottom - yPos);
						
				}					
			} catch (Exception e) {
				Helper.log("CurveLine", "draw chart exception->"+e);
			}			
			
		}
		
		/**
		 * Falls back to red for any sport code not listed.
		 */
		public int getLineColor(int sport) {
			/*
			 * 1 - Run
			 * 2 - Cycle
			 * 3 - Transition
			 * 5 - Swim
			 */
			int res = 0xffff0000;
			switch (sport) {
	            case 1:
	            	res = RUN_LINE_COLOR;
	                break;
	            case 2:
	            	res = BIKE_LINE_COLOR;
	            	break;
	            case 5:
	            	res = SWIM_LINE_COLOR;
	            	break;
	            case 3:
	            	res = TRANSITION_LINE_COLOR;
	            	break;
	            default:
	            	res = 0xffff0000;
	            	break;
			}
			return res;
		}
	}
	
	/**
	 * Pace line: scaled against mMaxY (1200 for pace) and measured downward from the plot top, so
	 * faster, lower values sit higher.
	 */
	public class PaceCurveLine extends CurveLine {
		
		/**
		 * Pace 300 gives 300 * 100 / 1200 = 25, and with mFactorY 2.8 a point 70 px below the top.
		 * While animating, the clip by mCount starts the line at the top and lets it sink.
		 */
		public void drawCurveLine(Canvas vs, Path path, Paint p) {			
			try {
				int chartHeight = (int)(ccr.bottom - ccr.top - 0);
				int jGrid = chartHeight / FRAME_GRID_Y;
				// The full plot height in pixels, used as the reference point so y can be measured
				// from the top.
				int startPoint = (int) (100*mFactorY);
				for (int j = 0; j < mList.size(); j++) {
					int data = (int) (mList.get(j)*100/mMaxY);
					int tmp = (int) (mCount * 100 / mMaxY);
					data = (tmp < data) ? tmp : data;
					int offset = 0;
					int yPos = (int) (data * mFactorY) + offset;	
					// Negative values would rise above the plot top, so they are pinned to it.
					if (yPos < 0 ) {
						yPos = 0;
					}
					if (j == 0) {								
						path.moveTo(ccr.left + j * mFactorX, ccr.bottom - startPoint + yPos);
					}
					path.lineTo(ccr.left + j * mFactorX, ccr.bottom - startPoint + yPos);
						
				}					
			} catch (Exception e) {
				Helper.log("PaceCurveLine", "draw chart exception->"+e);
			}			
			
		}
	}
	
	/**
	 * Pace line split into lap-coloured segments; it strokes each segment itself instead of
	 * filling the caller's path.
	 */
	public class MultiPaceCurveLine extends CurveLine {
		public MultiPaceCurveLine() {
			super();
		}
		
		/**
		 * Colours the paint for lap i and returns that lap's map so its elapsed_time can be
		 * checked next.
		 */
		private HashMap<String, Object> setLapLineColor(int i, Paint p) {
			HashMap<String, Object> info = mExtraData.get(i);											
			int color = getLineColor((Integer)info.get("sport"));
			p.setColor(color);
			return info;
		}
		
		/**
		 * Walks samples against laps in order. When a sample's time passes the current lap's
		 * elapsed_time, the segment so far is stroked, the next lap's colour is taken, and a new
		 * path starts at the previous point so the segments join. A time beyond the last lap
		 * throws, is logged, and stops the drawing at that point.
		 */
		public void drawCurveLine(Canvas vs, Path path, Paint p) {  
			
			try {			    					
				float lastX = 0;
				float lastY = 0;
				int index = 0;
				HashMap<String, Object> info = setLapLineColor(index, p);
				Path mPath  = new Path();
				int chartHeight = (int)(ccr.bottom - ccr.top - 0);
				int jGrid = chartHeight / FRAME_GRID_Y;
				int startPoint = (int) (100*mFactorY);
				for (int j = 0; j < mList.size(); j++) {
					int data = (int) (mList.get(j)*100/mMaxY);
					int tmp = (int) (mCount * 100 / mMaxY);
					data = (tmp < data) ? tmp : data;
					int offset = 0;
					int yPos = (int) (data * mFactorY) + offset;
					
					long time = mTime.get(j);
					int lapTime = (Integer)info.get("elapsed_time");
					// Advances at most one lap per sample, so a lap shorter than the sample
					// spacing is consumed on a following sample.
					if (lapTime < time) {
						vs.drawPath(mPath, p);								
						info = setLapLineColor(++index, p);
						mPath = new Path(); //Reset the path						
						//Set the first position as current lastest value							
						mPath.moveTo(lastX, lastY);
					}
					
					if(yPos < 0){
						yPos = 0;
					}
					if (j == 0) {								
						mPath.moveTo(ccr.left + j * mFactorX, ccr.bottom - startPoint + yPos);
					}
					lastX = ccr.left + j * mFactorX;
					lastY = ccr.bottom - startPoint + yPos;
					mPath.lineTo(lastX, lastY);						
				}
				vs.drawPath(mPath, p);
			} catch (Exception e) {
				Helper.log("PaceCurveLine", "draw chart exception->"+e);
			}
		}
	}
	
	/**
	 * Lap-coloured version of the standard line, scaled by mChartMaxY from the bottom; it splits
	 * segments the same way as the pace variant.
	 */
	public class MultiCurveLine extends CurveLine {		
		public MultiCurveLine() {
			super();
		}		
		
		/**
		 * Starts with the first lap's colour and strokes each segment as its lap ends. The final
		 * stroke after the loop draws the segment for the last lap reached.
		 */
		public void drawCurveLine(Canvas vs, Path path, Paint p) {  
			
			try {			    					
				float lastX = 0;
				float lastY = 0;
				int index = 0;
				HashMap<String, Object> info = mExtraData.get(index);	
			    p.setColor(getLineColor((Integer)info.get("sport")));  
			    Path mPath  = new Path(); 
			    for (int j = 0; j < mList.size(); j++) {
			    	int data = (int) (mList.get(j)*100/mChartMaxY);
					int tmp = (int) (mCount * 100 / mChartMaxY);
					data = (tmp < data) ? tmp : data;
					int yPos = (int) (data * mFactorY);
					
					long time = mTime.get(j);
					int lapTime = (Integer)info.get("elapsed_time");
					// The new path starts at the previous sample's point so the colour change
					// leaves no gap.
					if (lapTime < time) {
						vs.drawPath(mPath, p);						
						info = mExtraData.get(++index);
						mPath = new Path(); //Reset the path
						
						//Set the first position as current lastest value
						mPath.moveTo(lastX, lastY); 
						p.setColor(getLineColor((Integer)info.get("sport")));
					}
					if (j == 0) {								
						mPath.moveTo(ccr.left + j * mFactorX, ccr.bottom - yPos);
					}
					lastX = ccr.left + j * mFactorX;
					lastY = ccr.bottom - yPos;
					mPath.lineTo(lastX, lastY);						
				}
				vs.drawPath(mPath, p);
			} catch (Exception e) {
				Helper.log("PaceCurveLine", "draw chart exception->"+e);
			}
		}
	}
	
	/**
	 * Curve chart: combines a CommonFrame with a line builder chosen from the chart style and data
	 * type.
	 */
	public class CurveChart extends ChartBase {
		CommonFrame mFrame = null;
		CurveLine mLine = null;
		
		/**
		 * Multi-sport charts use a frame without avg and max markers and the lap-coloured line;
		 * otherwise the full frame and a plain or pace line.
		 */
		CurveChart(int type) {
			super();
			if (mChartType == MULTI_CURVE_CHART) {
				mFrame = new CommonFrame(false, false, true);
				if (type == Chart_Pace) {
					mLine = new MultiPaceCurveLine();
				} else {
					mLine = new MultiCurveLine();
				}
			} else {
				mFrame = new CommonFrame();
				if (type == Chart_Pace) {
					mLine = new PaceCurveLine();
				} else {
					mLine = new CurveLine();
				}
			}			
		}
		public void draw(Canvas vs) {
			mFrame.draw(vs);
			drawChart(vs);
		}
		/**
		 * Configures a rounded stroke and lets mLine build the path. The single-line variants fill
		 * mPath, which is stroked here; the lap variants draw their own segments.
		 */
		private void drawChart(Canvas vs) {							
			int Max = (int) mMaxY;
			paint.reset();
			// The master chart draws red and the slave chart blue, keeping the two views apart
			// when shown together.
			paint.setColor(mIsMaster ? MASTER_LINE_COLOR : SLAVE_LINE_COLOR);
			paint.setStyle(Paint.Style.STROKE);       
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeWidth(CURVE_LINE_WIDTH);
			paint.setPathEffect(new CornerPathEffect(4));

			Path mPath = new Path();
			
			if (mList.size() > 0) {
				mLine.drawCurveLine(vs, mPath, paint);						
			}
			vs.drawPath(mPath, paint);
			
			// The animation target is mMaxY truncated to int, so a fractional maximum stops
			// stepping one unit early.
			if (mCount < Max) {
				mCount += mAnimScale;
				BarChart.this.invalidate();
			}
		}
	}
	
	/**
	 * Heart-rate zone chart: seven horizontal bars from the left edge with a time and percentage
	 * label per zone.
	 */
	public class HRZChart extends ChartBase {
		HRZFrame mFrame = null;
		HRZChart() {
			super();
			mFrame = new HRZFrame();
		}
		public void draw(Canvas vs) {
			mFrame.draw(vs);
			drawChart(vs);
		}
		
		/**
		 * Bar lengths are a share of half of ccr.right, relative to the largest zone, and each bar
		 * is the full band height less 3 px.
		 */
		private void drawChart(Canvas vs) {
			int wHeight = getResources().getDimensionPixelSize(R.dimen.chart_hrz_text_width);
			// Text columns start at 70% of ccr.right: time first, then percentage, each centred in
			// a chart_hrz_text_width column.
			float xPos = ccr.right*0.7f;
			float wBar = ccr.right*0.5f;
			int chartHeight = (int) (ccr.bottom - ccr.top);			
			int iGrid = (int) (chartHeight / FRAME_GRID_Y);
			paint.reset();
			
			paint.setStrokeWidth(iGrid-3);
			for (int i = 1; i < mCount; i+=10) {			
				for (int j = 0; j < mHrzData.length; j++) {
					// A zone of 600 against a maximum of 1200 with ccr.right 990 ends at 600 * 495
					// / 1200 = 247.5 px, growing with mCount until then.
					float wData = ((mCount < mHrzData[j]) ? (int) mCount : mHrzData[j]) * (wBar) / mChart5Max;
					wData = (wData <= 0) ? 0 : wData;
					paint.setColor(mColor[j]);
					vs.drawLine(ccr.left, ccr.bottom - j*iGrid - iGrid/2, ccr.left + wData, ccr.bottom - j*iGrid - iGrid/2, paint);
				}
			}
			
			paint.reset();
			paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.chart_unit));
			paint.setColor(Color.WHITE);
			for (int j = 0; j < mHrzData.length; j++) {
				// Zone values are formatted as hh:mm:ss, and percentages with one decimal, e.g.
				// "25.0%".
				String s1 = UiTimer.getTimeStr(mHrzData[j], "hh:mm:ss");
				String s2 = String.format("%.1f%%", mHrzPercent[j]);
				
				vs.drawText(s1, xPos + (wHeight - getTextWidth(s1, getResources().getDimensionPixelSize(R.dimen.chart_unit)))/2, ccr.bottom - j*iGrid - getTextHeight(getResources().getDimensionPixelSize(R.dimen.chart_unit))/2, paint);
				vs.drawText(s2, xPos + wHeight + (wHeight - getTextWidth(s2, getResources().getDimensionPixelSize(R.dimen.chart_unit)))/4, ccr.bottom - j*iGrid - getTextHeight(getResources().getDimensionPixelSize(R.dimen.chart_unit))/2, paint);
			}
			
			// The zone animation steps by the largest zone value / 40, so the bars finish in about
			// 40 frames, as the other charts do.
			float rate = mChart5Max / mAnimRate;
			if (mCount < mChart5Max) {
				mCount += rate;
				BarChart.this.invalidate();
			}
		}
	}
	
	/**
	 * Vertical bar chart for calendar totals, one gradient bar per sample laid out in the same
	 * slots as TrendUnit's labels.
	 */
	public class LineChart extends ChartBase {
		BarFrame mFrame = null;
		int mStartColor = 0;
		int mEndColor = 0;
		LineChart(int start, int end) {
			super();
			mFrame = new BarFrame();
			mStartColor = start;
			mEndColor = end;
		}
		public void draw(Canvas vs) {
			mFrame.draw(vs);
			drawChart(vs);
		}
		
		/**
		 * Draws nothing but the frame when the axis top is not positive, which also avoids
		 * dividing by a zero mChartMaxY.
		 */
		private void drawChart(Canvas vs) {
			int Max = (int) mMaxY;
			if (mChartMaxY > 0) {
				// Slot, bar and gap widths match TrendUnit, e.g. 75, 45 and 30 px for 12 bars on
				// 900 px.
				int iGrid = (int) ((ccr.right-ccr.left) / mList.size());
				int rectW = (int) (iGrid * 0.6f);
				int iOffset = (int) (iGrid * 0.4f);
					
				paint.reset();
				for (int j = 0; j < mList.size(); j++) {
					int data = (int) (mList.get(j)*100/mChartMaxY);					
					int tmp = (int) (mCount * 100 / mChartMaxY);
					data = (tmp < data) ? tmp : data;					
					int yPos = (int) (data * mFactorY);
					int xPos = (int) ccr.left + j * (rectW+iOffset) + iOffset;
					paint.setShader(new LinearGradient(
							xPos, 0, xPos + rectW, 0, mStartColor, mEndColor, Shader.TileMode.REPEAT));
					
					vs.drawRect(xPos, ccr.bottom - yPos, xPos + rectW, ccr.bottom, paint);
					// Draws a square crown, as wide as the bar, on top of each bar that holds the
					// maximum.
					if (isMaxData(mList.get(j))) {
						Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.icon_crown);
						b = Bitmap.createScaledBitmap(b, rectW, rectW, false);
						vs.drawBitmap(b, xPos, ccr.bottom - yPos - rectW, paint);
					}
				}			
				paint.setShader(null);				
			}
			if (mCount < Max) {
				mCount += mAnimScale;
				BarChart.this.invalidate();
			}
		}
		
		/**
		 * Unlike the outer isMaxData this requires an exact match with mMaxY, so every bar equal
		 * to the maximum gets a crown; for pace it is the smallest positive value.
		 */
		private boolean isMaxData(Double data) {
			boolean res = false;
			if (mChartDataType == Chart_Pace) {
				if ((data > 0) && (data.intValue() == mPaceMaxY)) {
					res = true;
				}
			} else {
				if (data.doubleValue() == mMaxY) {
					res = true;
				}
			}
			return res;
		}
	}
}
