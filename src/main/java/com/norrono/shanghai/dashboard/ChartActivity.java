/*
 * Shows a recorded track as two stacked BarCharts: a master chart fixed by the launching intent
 * and a slave chart the user switches with a row of buttons. onCreate picks a run, bike or
 * multisport helper from the activity type and reads sensor series from DashBoardActDetail's JSON
 * into mSensorList, one name/data map per sensor. The helper then derives pace, laps and per-type
 * averages, and getChartData points each mList slot at the series for its chart. Button clicks
 * reload only the slave slot, the spinner switches both charts' x axis between time and distance,
 * and touches are forwarded to both charts.
 */
package com.norrono.shanghai.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norrono.common.dataprovider.DataItemSet;
import com.norrono.common.dataprovider.TrackDataBike;
import com.norrono.common.dataprovider.TrackDataMulti;
import com.norrono.common.dataprovider.TrackDataRun;
import com.norrono.shanghai.R;
import com.norrono.shanghai.common.BarChart;
import com.norrono.shanghai.util.TrackDetailProxy;
import com.norrono.shanghai.utility.DataProvider;
import com.norrono.shanghai.utility.EUnitType;
import com.norrono.shanghai.utility.Helper;
import com.norrono.shanghai.utility.JsonToTrackData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChartActivity extends Activity implements View.OnTouchListener, View.OnClickListener{
	
	/**
	 * Sensor names as they appear in the JSON "fields" array and as the "name" value of each
	 * mSensorList entry; getChartData maps chart data types to them.
	 */
	private String SENSOR_TAG_SPEED ="spd";
	private String SENSOR_TAG_CADENCE ="cad";
	private String SENSOR_TAG_ALTITUDE ="alt";
	private String SENSOR_TAG_PACE ="pace";
	private String SENSOR_TAG_HR ="hr";
	private String SENSOR_TAG_HRZ ="hrz";
	/**
	 * Temporaries reused by the chart-building loop in onCreate; after the loop they refer to the
	 * last (slave) chart and its frame.
	 */
	private BarChart mDrawLine = null;
	private LinearLayout mFrameView = null;
	
	/**
	 * Charts are added in mChartParam row order, so index slave picks the slave chart in onClick.
	 */
	private ArrayList<BarChart> mChartList = new ArrayList<BarChart>();
	private Spinner spinner;
	private ArrayAdapter<String> listAdapter;
	
	/**
	 * Row indices into mChartParam and slot indices into mList.
	 */
	private final int master = 0;
	private final int slave = 1;
	/**
	 * Column indices into an mChartParam row; column 0, the frame id, is read by indexing with
	 * master because it equals 0.
	 */
	private final int chartType = 1;
	private final int isMaster = 2;
	private final int chartDataType = 3;
	private final int chartAvg = 3;
	
	private int mTrackSource;
	
	/**
	 * Columns 1 and 3 are overwritten in onCreate from the intent, so only the frame ids and
	 * master flags set here survive.
	 */
	private int[][] mChartParam = {//id, type, master, field
			{R.id.chartFrame1, 2, 1, 0},
			{R.id.chartFrame2, 4, 0, 0},
			};
	
	/**
	 * 2 selects run, 3 multisport and anything else bike, as chosen in initView.
	 */
	private int mActType = 0;
	private BaseAct mAct = null;
	private ArrayList<String> list = new ArrayList<String>();
	/**
	 * Per-sample x values from the first data segment, shared by both charts.
	 */
	ArrayList<Long> mTime = new ArrayList<Long>();
	ArrayList<Long> mDistance = new ArrayList<Long>();
	/**
	 * Slot 0 holds the master chart's series and slot 1 the slave's; getChartData stores the
	 * sensor's own list here by reference, so both refer to the same ArrayList.
	 */
	Object[] mList = new Object[]{new ArrayList<Double>(), new ArrayList<Double>()};
    /**
     * Each entry is a HashMap with "name" (String) and "data" (ArrayList<Double>): field sensors
     * first in JSON order, then altitude, then any entry added by parseExtraData, then hrz.
     */
    ArrayList<Object> mSensorList = new ArrayList<Object>();
    /**
     * Lap entries built by MultisportAct, each with "sport" and cumulative "elapsed_time"; handed
     * to the charts only when non-empty.
     */
    ArrayList<HashMap<String,Object>> mLap = new ArrayList<HashMap<String,Object>>();
    
	/**
	 * Per-activity hooks called from onCreate in this order: parseExtraData, then setAvgData;
	 * getAvgData runs whenever a chart is built or switched.
	 */
	public class BaseAct{
		public void setAvgData(Object obj){ };
		public void parseExtraData(JsonToTrackData jsonFile){};
		public int getAvgData(int type){
			return 0;
		}
		
		/**
		 * Linear search of a button table: returns column 3 of the first row whose column 0 equals
		 * type, or -99999 when none matches; rows that setAvgData did not fill also still hold
		 * -99999.
		 */
		private int getAvgData(int type, int[][] pMbtns){
			for( int[] field : pMbtns ){
				if( type == field[0]){
					return field[3];
				}
			}
			return -99999;
		}
			
	}
	
	public class RunAct extends BaseAct{
		/**
		 * Same array object as RunBtn, and as mButtons after initView, so averages written here
		 * land in the activity's table.
		 */
		int[][] mBtns = RunBtn;
		
		@Override
		public void setAvgData(Object data){
			TrackDataRun runData = (TrackDataRun)data;
			for(int[] field : mBtns){
				switch(field[0]){
				case 4:
				case 5:
					DataItemSet.DIAverageHR averageHr = (DataItemSet.DIAverageHR)runData.getDataItem(TrackDataRun.TrackRunDataItemType.AverageHR);
					field[3] = averageHr.getValue().intValue();
					Helper.log("setRunAvgData", "BarChart.Chart_HRZ->"+field[3]);
					break;
					
				case 6:
					DataItemSet.DIAveragePace averagePace = (DataItemSet.DIAveragePace)runData.getDataItem(TrackDataRun.TrackRunDataItemType.AveragePace);
					// The pace average goes through Helper.unitConvert with EUnitType.Pace before
					// being truncated to int.
					field[3] = Helper.unitConvert(averagePace.getValue().doubleValue(), EUnitType.Pace, 0).intValue();
					Helper.log("setRunAvgData", "BarChart.Chart_Pace->"+field[3]);
					break;
					
				default:
					break;
				}
			}		
		}
		
		@Override
		public int getAvgData(int type){
			return super.getAvgData(type, mBtns);
		}
		
		@Override
		public void parseExtraData(JsonToTrackData jsonFile){
			parseSpeed2Pace();
		}
		
		// replaces the speed sensor data with pace in seconds
		private void parseSpeed2Pace(){

			// The speed entry is renamed and its data replaced in place, so afterwards no "spd"
			// series exists and type 2 finds nothing; only the first speed entry is converted.
			for(int i=0;i<mSensorList.size();i++){
				HashMap<String,Object> item = (HashMap<String,Object>)mSensorList.get(i);
				if(((String)item.get("name")).equals(SENSOR_TAG_SPEED)){
					ArrayList<Double> speedData = (ArrayList<Double>)item.get("data");
					ArrayList<Double> paceData = new ArrayList<Double>();
					for(Double dData : speedData){
						// A non-positive speed maps to 1200 seconds (20 minutes). Otherwise
						// 60/speed gives minutes, then whole minutes times 60 plus whole seconds
						// plus 0.5: speed 8.0 gives 7.5 min, so 420 + 30 + 0.5 = 450.5.
						if (dData <= 0)
							paceData.add(20 * 60.0);
						else
							paceData.add((double) ((int) (60.0 / dData) * 60 + ((int) ((60.0 / dData % 1.0) * 60.0) + 0.5f)));
					}
					item.put("name", SENSOR_TAG_PACE);
					item.put("data", paceData);
					break;
				}
			}
		
		}

		
	}
	
	public class BikeAct extends BaseAct{
		int[][] mBtns = BikeBtn;
		
		@Override
		public void setAvgData(Object data){
			TrackDataBike bikeData = (TrackDataBike)data;
			for(int[] field : mBtns){
				switch(field[0]){
				case 4:
				case 5:
					DataItemSet.DIAverageHR averageHr = (DataItemSet.DIAverageHR)bikeData.getDataItem(TrackDataBike.TrackBikeDataItemType.AverageHR);
					field[3] = averageHr.getValue().intValue();
					Helper.log("setBikeAvgData", "BarChart.Chart_HRZ->"+field[3]);
					break;
					
				case 3:
					DataItemSet.DIAverageCadence averageCadence = (DataItemSet.DIAverageCadence)bikeData.getDataItem(TrackDataBike.TrackBikeDataItemType.AverageCadence);
					field[3] = averageCadence.getValue().intValue();
					Helper.log("setBikeAvgData", "BarChart.Chart_Cadence->"+field[3]);
					break;
					
				case 2:
					DataItemSet.DIAverageSpeed averageSpeed = (DataItemSet.DIAverageSpeed)bikeData.getDataItem(TrackDataBike.TrackBikeDataItemType.AverageSpeed);
					field[3] = Helper.unitConvert(averageSpeed.getValue().doubleValue(), EUnitType.Speed, 0).intValue();
					Helper.log("setBikeAvgData", "BarChart.Chart_Speed->"+field[3]);
					break;
					
				default:
					break;
				}
			}	
		}

		@Override
		public int getAvgData(int type){
			return super.getAvgData(type, mBtns);
		}
	}
	
	public class MultisportAct extends BaseAct{
		int[][] mBtns = MultisportBtn;
		
		@Override
		public void setAvgData(Object data){
			TrackDataMulti multiData = (TrackDataMulti)data;

			for(int[] field : mBtns){
				switch(field[0]){
				case 4:
				case 5:
					DataItemSet.DIAverageHR averageHr = (DataItemSet.DIAverageHR)multiData.getDataItem(TrackDataMulti.TrackMultiDataItemType.AverageHR);
					field[3] = averageHr.getValue().intValue();
					Helper.log("setMultisportAvgData", "BarChart.Chart_HRZ->"+field[3]);
					break;
					
				case 3:
					DataItemSet.DIAverageCadence averageCadence = (DataItemSet.DIAverageCadence)multiData.getDataItem(TrackDataMulti.TrackMultiDataItemType.AverageCadence);
					field[3] = averageCadence.getValue().intValue();
					Helper.log("setMultisportAvgData", "BarChart.Chart_Cadence->"+field[3]);
					break;
					
				case 2:
					DataItemSet.DIAverageSpeed averageSpeed = (DataItemSet.DIAverageSpeed)multiData.getDataItem(TrackDataMulti.TrackMultiDataItemType.AverageSpeed);
					field[3] = Helper.unitConvert(averageSpeed.getValue().doubleValue(), EUnitType.Speed, 0).intValue();
					Helper.log("setMultisportAvgData", "BarChart.Chart_Speed->"+field[3]);
					break;
					
				case 6:
					DataItemSet.DIAveragePace averagePace = (DataItemSet.DIAveragePace)multiData.getDataItem(TrackDataMulti.TrackMultiDataItemType.AveragePace);
					field[3] = Helper.unitConvert(averagePace.getValue().doubleValue(), EUnitType.Pace, 0).intValue();
					Helper.log("setMultisportAvgData", "BarChart.Chart_Pace->"+field[3]);
					break;
					
				default:
					break;
				}
			}	
		}
		
		@Override
		public int getAvgData(int type){
			return super.getAvgData(type, mBtns);
		}

		@Override
		public void parseExtraData(JsonToTrackData jsonFile){
			// Pace is added before the laps are read, so the pace entry exists even if lap parsing
			// throws.
			addPaceFromSpeed();

			try {
				int total = 0;
				// Cleared first, so a failure part way leaves only the laps read before the
				// exception.
				mLap.clear();
				ArrayList<JSONObject> lapList = (ArrayList<JSONObject>) jsonFile.getRawLapData();
				// Reverses the list returned by getRawLapData in place before the times are
				// accumulated.
				Collections.reverse(lapList);
				for (JSONObject json : lapList) {
					HashMap<String, Object> lapItem = new HashMap<String, Object>();

					int sport = 0;
					if (json.has("sport"))
						sport = json.getInt("sport");
					lapItem.put("sport", sport);
					// A missing total_elapsed_time counts as 0. Each time is truncated before
					// summing, so laps of 100.7 and 200.2 give elapsed_time 100 and then 300.
					Double dtotal_time = json.has("total_elapsed_time") ? json.getDouble("total_elapsed_time") : 0;
					total += dtotal_time.intValue();
					lapItem.put("elapsed_time", total);

					mLap.add(lapItem);
				}
			} catch (Exception e) {
				Helper.log("parseExtraData", "MultisportAct get lap from json failed ->"+e);
			}
		}
		
		// adds a pace sensor entry computed from the speed data
		private void addPaceFromSpeed(){
			// Appended after the altitude entry; this is safe only because it runs after
			// onCreate's sample loop, which treats the last entry as altitude.
			addSensorListData(SENSOR_TAG_PACE);
			HashMap<String,Object> paceList = null;
			
			for(int i=0;i<mSensorList.size();i++){
				HashMap<String,Object> item = (HashMap<String,Object>)mSensorList.get(i);
				if(((String)item.get("name")).equals(SENSOR_TAG_PACE)){
					paceList = item;
					break;
				}
			}
		
			// The speed series is kept, and a converted copy goes into the pace entry using the
			// same formula as RunAct; without a speed entry the pace list stays empty.
			for(int i=0;i<mSensorList.size();i++){
				HashMap<String,Object> item = (HashMap<String,Object>)mSensorList.get(i);
				if(((String)item.get("name")).equals(SENSOR_TAG_SPEED)){
					ArrayList<Double> speedList = (ArrayList<Double>)item.get("data");
					ArrayList<Double> paceData = new ArrayList<Double>();
					for(Double dData : speedList){
						if (dData <= 0)
							paceData.add(20 * 60.0);
						else
							paceData.add((double) ((int) (60.0 / dData) * 60 + ((int) ((60.0 / dData % 1.0) * 60.0) + 0.5f)));
					}
					paceList.put("data", paceData);
					break;
				}
				
			}
		}
	}
	
	
	/**
	 * Button table for the current activity type, set by initView; it is the same array as mAct's
	 * mBtns.
	 */
	private int[][] mButtons ;
	
	// {button id, icon id, chart type shown by the button}
	private int mBtnList[][] = {
			{R.id.chartBtn0, R.id.chartBtnIcon0, 0},
			{R.id.chartBtn1, R.id.chartBtnIcon1, 0},
			{R.id.chartBtn2, R.id.chartBtnIcon2, 0},
			{R.id.chartBtn3, R.id.chartBtnIcon3, 0},
			{R.id.chartBtn4, 0, 0},//no icon
			{R.id.chartBtn5, 0, 0}//no icon
	};

	// {chart type, normal icon, highlighted icon, average value}
	private int[][] RunBtn = {
			{6, R.drawable.icon_pace_chart_n, R.drawable.icon_pace_chart_h, -99999},
			{4, R.drawable.icon_hr_chart_n, R.drawable.icon_hr_chart_h, -99999},
			{5, R.drawable.icon_hr_zone_chart_n, R.drawable.icon_hr_zone_chart_h, -99999},
			{1, R.drawable.icon_altitude_chart_n, R.drawable.icon_altitude_chart_h, -99999},
			{7, R.drawable.icon_stride_rate_chart_n, R.drawable.icon_stride_rate_chart_h, -99999},
	};
	
	
	/**
	 * Row order sets both the order of the slave buttons and the scan order in onChangeBtnImage.
	 */
	private int[][] BikeBtn = {
		{2, R.drawable.icon_speed_chart_n, R.drawable.icon_speed_chart_h, -99999},
		{4, R.drawable.icon_hr_chart_n, R.drawable.icon_hr_chart_h, -99999},
		{5, R.drawable.icon_hr_zone_chart_n, R.drawable.icon_hr_zone_chart_h, -99999},
		{3, R.drawable.icon_cadence_chart_n, R.drawable.icon_cadence_chart_h, -99999},
		{1, R.drawable.icon_altitude_chart_n, R.drawable.icon_altitude_chart_h, -99999},
	};
	
	private int[][] MultisportBtn = {
			{2, R.drawable.icon_speed_chart_n, R.drawable.icon_speed_chart_h, -99999},
			{4, R.drawable.icon_hr_chart_n, R.drawable.icon_hr_chart_h, -99999},
			{5, R.drawable.icon_hr_zone_chart_n, R.drawable.icon_hr_zone_chart_h, -99999},
			{3, R.drawable.icon_cadence_chart_n, R.drawable.icon_cadence_chart_h, -99999},
			{6, R.drawable.icon_pace_chart_n, R.drawable.icon_pace_chart_h, -99999},
			{7, R.drawable.icon_stride_rate_chart_n, R.drawable.icon_stride_rate_chart_h, -99999},
			{1, R.drawable.icon_altitude_chart_n, R.drawable.icon_altitude_chart_h, -99999},
			
		};
	
	/**
	 * Maps a data type to a chart type: HR zone (5) gives 5, altitude (1) gives 2, and any other
	 * type gives 4 for multisport and 3 otherwise. For example, speed (2) on a bike gives 3.
	 */
	private int getSupportChart(int i){
		int type = 3;
		
		if(i == 5){
			type = 5;
		}else if(i == 1){
			type = 2;
		}else if(mActType == 3){
			type = 4;
		}
		
		return type;
	}
	
	/**
	 * Also sets mAct and mButtons, which onCreate, onClick and onChangeBtnImage read, so it must
	 * run before any of them.
	 */
	private void initView(int Type){
		mActType = Type;
		switch(mActType){
		case 2:
			mAct = new RunAct();
			mButtons = RunBtn;
			((ImageView)findViewById(R.id.chartActIcon)).setImageResource(R.drawable.chart_run);
			((ImageView)findViewById(R.id.chart_icon1)).setImageResource(R.drawable.icon_run_time_chart);
			break;
		case 3:
			mAct = new MultisportAct();
			mButtons = MultisportBtn;
			((ImageView)findViewById(R.id.chartActIcon)).setImageResource(R.drawable.chart_multisport);
			// Multisport's table has seven types, so with the master among them six remain; both
			// spare buttons get icons and stay visible.
			mBtnList[4][1] = R.id.chartBtnIcon4;
			mBtnList[5][1] = R.id.chartBtnIcon5;
			break;
		default:
			mAct = new BikeAct();
			mButtons = BikeBtn;
			((ImageView)findViewById(R.id.chartActIcon)).setImageResource(R.drawable.chart_cycling);
			break;
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.dashboard_chart);

		Intent intent = this.getIntent();
		Bundle data = intent.getExtras();
		
		// Runs first so mActType, mAct and mButtons are set before getSupportChart and parsing use
		// them.
		initView(data.getInt("ACTIVITY_TYPE"));
		
		long time = data.getLong("time");
		double distance = data.getDouble("distance");
		mTrackSource = data.getInt("track_source");
		
		// Data types come from the intent, and chart types are derived from them.
		mChartParam[master][chartDataType]=data.getInt("master");
		mChartParam[slave][chartDataType]=data.getInt("slave");
		
		mChartParam[master][chartType]= getSupportChart(mChartParam[master][chartDataType]);
		mChartParam[slave][chartType]= getSupportChart(mChartParam[slave][chartDataType]);

		
		try{

			JSONObject jParentsData = DashBoardActDetail.getJsonFileData();
			JSONArray NamingData = jParentsData.getJSONArray("fields");
			mSensorList.clear();
			boolean hasHR = false;
			// One entry per name in "fields", in order; index k of each sample's value array
			// belongs to entry k.
			for(int i=0;i<NamingData.length();i++){
				if(NamingData.getString(i).equals(SENSOR_TAG_HR))
					hasHR = true;
				Helper.log("ChartActivity", "sensor->"+NamingData.getString(i));
				addSensorListData(NamingData.getString(i));
			}
			//add for altitude, no naming sensor data
			addSensorListData(SENSOR_TAG_ALTITUDE);
			
			
			// Holds the last valid value per sensor for carry-forward; it starts at 0, so a sensor
			// missing from the first sample records 0.
			double tmp_data[] = new double[mSensorList.size()];
			Arrays.fill(tmp_data, 0);
			
			
			JSONArray parsingData = jParentsData.getJSONArray("data");
			
			// only the first segment is parsed
			if(parsingData.length() > 0){
				// Sample layout: [0] time, [1] distance, [2] an altitude array (value at its index
				// 2) or null, [3] the values in "fields" order.
				JSONArray FirstParsingData = parsingData.getJSONArray(0);
				for(int j=0;j<FirstParsingData.length();j++){
					JSONArray SecondParsingData = FirstParsingData.getJSONArray(j);
					mTime.add(SecondParsingData.getInt(0)*1L);
					mDistance.add(SecondParsingData.getInt(1)*1L);
					
					JSONArray InfoParsingData = SecondParsingData.getJSONArray(3);
					// Stops before the last entry, which is altitude at this point because nothing
					// has been appended after it yet.
					for(int k=0;k<mSensorList.size()-1; k++){
						ArrayList<Double> tmp = (ArrayList<Double>)((HashMap<String,Object>)mSensorList.get(k)).get("data");
						// a missing value repeats the last valid one
						if(!InfoParsingData.isNull(k))
							tmp_data[k] = InfoParsingData.getDouble(k);
						// Example: values 5, null, 7 are stored as 5, 5, 7.
						tmp.add(1.0f * (InfoParsingData.isNull(k) ? tmp_data[k] : InfoParsingData.getDouble(k)));
						
							
					}
					// A missing altitude array or value is stored as -10.0.
					int k = mSensorList.size()-1;
					ArrayList<Double> tmp = (ArrayList<Double>)((HashMap<String,Object>)mSensorList.get(k)).get("data");//no naming sensor data
					if(!SecondParsingData.isNull(2)){
						JSONArray secondAltData = SecondParsingData.getJSONArray(2);
						double value = secondAltData.isNull(2) ? -10.0 :  secondAltData.getDouble(2);
						tmp.add(value);	
					}else{
						tmp.add(-10.0);
					}
				}
				
			}

			String MFile = data.getString("file");
			TrackDetailProxy proxy = new TrackDetailProxy(MFile);
			JsonToTrackData jsonFile = new JsonToTrackData(MFile);
			mAct.parseExtraData(jsonFile);
			mAct.setAvgData(jsonFile.getSummary());
			// hrz is added after parseExtraData so that mSensorList.get(size-1) below is this
			// entry. Only JSONException is caught here; other failures reach the outer catch.
			if(hasHR){
				addSensorListData(SENSOR_TAG_HRZ);
				try {
					JSONObject object = proxy.getZoneStatistic();
					Helper.log("getZoneStatistic", "zone->"+object);
					JSONArray zoneArray = object.getJSONArray("hrzone");
					ArrayList<Double> zoneList = (ArrayList<Double>)((HashMap<String,Object>)mSensorList.get(mSensorList.size()-1)).get("data");
					for(int i=0;i<zoneArray.length();i++){
						zoneList.add(zoneArray.getInt(i)*1.0d);
					}
				} catch (JSONException e) {
					Helper.log("getZoneStatistic", "getZoneStatistic failed->"+e);
				}
			}
			
		}catch(Exception e){
			// Any parse failure is logged and onCreate carries on with whatever series were
			// filled; getChartData then supplies empty lists for missing names.
			Helper.log("ChartActivity", "parse json data fail--->"+e);
		}
		
		{
			// Only logs each cadence value; it changes no state.
			for(Object item : mSensorList){
				HashMap<String,Object> map = (HashMap<String,Object>)item;
				String name = ("" + map.get("name"));
				if (name.equals("cad") ) {
					ArrayList<Double> plot  = (ArrayList<Double>) map.get("data");
					for(Double d : plot){
						Helper.log("CheckData", "cad->"+d);
					}
				}
			}
		}
		
		// Must follow parsing and parseExtraData, since it looks series up by name; after RunAct
		// renames speed, type 2 finds no series.
		getChartData(master, mChartParam[master][chartDataType]);
		getChartData(slave, mChartParam[slave][chartDataType]);
		
		for(int i=0;i<mChartParam.length;i++){
			
		   mFrameView = (LinearLayout) findViewById(mChartParam[i][master]);
		   // Column 2 is the master flag, 1 for the first row.
		   mDrawLine = new BarChart(this, mChartParam[i][chartType], mChartParam[i][isMaster] == 1, mChartParam[i][chartDataType]);
		   // avg is -99999 when the helper set no average for this type.
		   int avg = mAct.getAvgData(mChartParam[i][chartDataType]);
		   mDrawLine.setData((ArrayList<Double>)mList[i], mTime, mDistance, avg);
		   if(mLap.size()>0)
		   {
			   mDrawLine.setExtraData("lap", mLap);
		   }
		   mFrameView.addView(mDrawLine);
		   mDrawLine.setOnTouchListener(this);
		   mChartList.add(mDrawLine);
		}
		
		// Type 1 formats the time title, and type 2 the distance title.
		onSetTitle(1, time);
		onSetTitle(2, distance);
	    //init Spinner
		spinner = (Spinner)findViewById(R.id.chartOption);
		// Position 0 is Time and 1 is Distance; the position is passed unchanged to setXDataType.
		list.add((String)getText(R.string.Time));
		list.add((String)getText(R.string.Distance));
		
		listAdapter = new ArrayAdapter<String>(this, R.layout.chart_spinner, list);
		listAdapter.setDropDownViewResource(R.layout.chart_spinner_dropdown);
		spinner.setAdapter(listAdapter);
		
		AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Helper.log("spinner", "item->"+position);

				for(BarChart item:mChartList){
					item.setXDataType(position);
				}
	
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

				
			}};
	
		spinner.setOnItemSelectedListener(listener);
		
		
		// Hides rows without an icon; for run and bike these are the last two buttons.
		for(int[] item : mBtnList){
			if(item[1]==0 ){
				findViewById(item[0]).setVisibility(View.GONE);
			}else{
				findViewById(item[0]).setOnClickListener(this);
			}
		}
		
		
		// the buttons offer every chart type except the master chart's
		int pos = 0;
		// Example: run with master pace (6) gives the buttons 4, 5, 1, 7, and rows 4 and 5 keep 0.
		for(int i=0; i<mButtons.length; i++){
        	if(mButtons[i][0] !=  mChartParam[master][chartDataType]){
        		mBtnList[pos][2]=mButtons[i][0];
        		pos++;
        	}
        }
        // Highlights the slave chart's starting type.
        onChangeBtnImage(mChartParam[slave][chartDataType]);

	}
	
	
	private String getFileFullPath(String file){
		String fullPath = Environment.getExternalStorageDirectory() +"/Android/data/"+getPackageName()+"/"+file;
		return fullPath;
	}
	
	/**
	 * Entries are always appended, so callers that read the last entry must add it just before
	 * reading.
	 */
	private void addSensorListData(String name){
		HashMap<String,Object> sensor = new HashMap<String,Object>();
		sensor.put("name", name);
		ArrayList<Double> data = new ArrayList<Double>();
		sensor.put("data", data);
		mSensorList.add(sensor);
	}
	
	/**
	 * For each button, scans mButtons in order and stops at the first row that is either the
	 * selected type (while nothing is highlighted yet) or the button's own type. Because the
	 * buttons hold the table's types in table order, the button carrying the selected type reaches
	 * it first and gets the highlighted icon. The other buttons get their normal icon, and bIsSet
	 * prevents a second highlight.
	 */
	private void onChangeBtnImage(int type){
		boolean bIsSet = false;
		for(int i=0;i<mBtnList.length;i++){
			int[] his = mBtnList[i];
			for(int[] item : mButtons){
				if(type == item[0]&&bIsSet == false){
					bIsSet = true;
					((ImageView)findViewById(his[1])).setImageResource(item[2]);
					break;
				}else if(his[2] == item[0]){
					((ImageView)findViewById(his[1])).setImageResource(item[1]);
					break;
				}
				
			}
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// The keep-screen-on flag and DataProvider context are applied only when mTrackSource is
		// 40003; onPause clears the flag for the same source.
		if(mTrackSource == 40003){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			DataProvider.setContext(this);
		}
	}
	
    @Override
    public void onPause() {
       super.onPause();
       if(mTrackSource == 40003){
    	   getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
       }
    }
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every chart receives the event whichever chart was touched, and returning true consumes
		// it.
		for(BarChart item:mChartList){
			item.onTouchEvent(event);
		}
		return true;
	}

	private void onSetTitle(int type, double value){
		SpannableStringBuilder title = new SpannableStringBuilder();
		int text_value_size = getResources().getDimensionPixelSize(R.dimen.chart_value);
		int text_value_unt_size = getResources().getDimensionPixelSize(R.dimen.chart_value_unit);
		if(type == 1){
			Double time = value;
			
			// Example: 3725 s gives hour 1, then 125 s left gives min 2 and sec 5, shown as
			// 1h2m5s.
			Double dhour = time / 3600.0;
			int hour = dhour.intValue();
			Double dmin = (time % 3600);
			dmin = dmin/60;
			int min = dmin.intValue();
			Double dsec = time%3600%60;
			int sec = dsec.intValue();
			title.append(Helper.createRichTextString(getResources().getColor(R.color.drawer_text), text_value_size, String.valueOf(hour)));
			title.append(Helper.createRichTextString(getResources().getColor(R.color.drawer_text), text_value_unt_size, "h"));
			
			title.append(Helper.createRichTextString(getResources().getColor(R.color.drawer_text), text_value_size, String.valueOf(min)));
			title.append(Helper.createRichTextString(getResources().getColor(R.color.drawer_text), text_value_unt_size, "m"));	
			
			title.append(Helper.createRichTextString(getResources().getColor(R.color.drawer_text), text_value_size, String.valueOf(sec)));
			title.append(Helper.createRichTextString(getResources().getColor(R.color.drawer_text), text_value_unt_size, "s"));	
			((TextView)findViewById(R.id.chart_title1)).setText(title);
		}else{
			String txt;
			// Fractional distances get two decimals (12.345 becomes 12.35); whole ones print
			// without decimals (10.0 becomes 10).
			if(value %1 > 0)
				txt = String.format("%.2f", value);
			else
				txt = String.valueOf((int)value);
			
			title.append(Helper.createRichTextString(getResources().getColor(R.color.drawer_text), text_value_size, txt));
			title.append(Helper.createRichTextString(getResources().getColor(R.color.drawer_text), text_value_unt_size, getString(Helper.getUnitString(EUnitType.Distance))));
			((TextView)findViewById(R.id.chart_title2)).setText(title);
		}
	
	}
 
	@Override
	public void onClick(View v) {
		for(int[] btninfo : mBtnList){
			// Only the slave chart changes; the master keeps its series and average.
			if(btninfo[0] == v.getId()){
				onChangeBtnImage(btninfo[2]);
				//init the data.
		        int type = btninfo[2];
		        getChartData(slave, type);
		        int avg = mAct.getAvgData(type);
		        mChartList.get(slave).onChangeData(getSupportChart(type), type, (ArrayList<Double>)mList[slave], avg);
				break;
			}
		}
	}
	/**
	 * Points mList[chart] at the named sensor's list; types 3 and 7 both use cadence. When no
	 * entry has the tag's name, the slot gets a new empty list, so charts never receive null.
	 */
	private void getChartData(int chart, int type){
		String tag = "";
		switch(type){
		case 2:
			tag = SENSOR_TAG_SPEED;
			break;
		case 6:
			tag = SENSOR_TAG_PACE;
			break;
		case 4:
			tag = SENSOR_TAG_HR;
			break;
		case 3:
		case 7:
			tag = SENSOR_TAG_CADENCE;
			break;
		case 1:
			tag = SENSOR_TAG_ALTITUDE;
			break;
		case 5:
			tag = SENSOR_TAG_HRZ;
			break;
		}
		boolean isGetData = false;
		ArrayList<Double> data;
		for(int i=0 ; i<mSensorList.size() ; i++){
			HashMap<String,Object> item = (HashMap<String,Object>)mSensorList.get(i);
			if(((String)item.get("name")).equals(tag)){
				data = ((ArrayList<Double>)item.get("data"));
				mList[chart] = data;
				isGetData = true;
				break;
			}
		}
		if(!isGetData){
			Helper.log("getChartData", " no chart data->");
			mList[chart]=new ArrayList<Double>();
		}
	}
	
}
