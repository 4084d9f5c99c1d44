/*
 * An Android debug activity whose buttons run data-provider, device-service and database actions
 * and report results to the log or on screen. Three trend buttons read a date, record count and
 * type through getYMDN. They map the type with getDPActiveType and request day, week or month
 * trend data, then log each returned element. Other buttons call startServerEE or stopServerEE on
 * the common service, delete all databases, dump the database, or dump it and copy the log file to
 * a folder. onCreate must run first because it inflates the layout that every listener and getYMDN
 * search for views.
 */
package com.norrono.shanghai.preference;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norrono.common.common.BtLog;
import com.norrono.common.common.GlobalInfo;
import com.norrono.common.dataprovider.DataProvideOperator;
import com.norrono.common.dataprovider.DataProvideOperator.DPActiveType;
import com.norrono.common.dataprovider.DataProvideOperator.DPBaseType;
import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.dataprovider.TrendEx2Data;
import com.norrono.common.dataprovider.TrendEx2Data.TrendEx2DataElement;
import com.norrono.common.devicemanager.DeviceManager.DeviceLogFileInfoEx;
import com.norrono.common.devicemanager.IDeviceCallback;
import com.norrono.common.devicemanager.IDeviceManager.DMStatus;
import com.norrono.common.test.DBTest;
import com.norrono.shanghai.R;
import com.norrono.shanghai.common.Prefs;

import java.util.GregorianCalendar;
import java.util.List;

public class PrefsDebug extends Activity 
{  
    /**
     * Tag passed to every BtLog call in this class, so its output can be filtered in one place.
     */
    final private static String DBG_TAG = "PrefsDebug";

	   /**
	    * Day trend listener; the week and month listeners below repeat it and differ only in the
	    * base type and the header line they log.
	    */
	   View.OnClickListener m_buttonTrendDay_OnClickListener = new Button.OnClickListener() 
	    {   
	        public void onClick(View v)
	        {
	    		BtLog.logD(DBG_TAG, "get trndex day");
	    		
	    		// Index 0 is year, 1 month, 2 day, 3 record count and 4 type; a null result means
	    		// a toast has already been shown, so the click simply ends.
	    		long[] ymdn = getYMDN();
	    		
	    		if (ymdn == null)
	    			return;
	    		// The type is narrowed to int before mapping, so 1 selects DPAT_Bike and 7 falls
	    		// through to DPAT_Multi.
	    		TrendEx2Data data = new TrendEx2Data(DPBaseType.DPBT_Day, getDPActiveType((int) ymdn[4]));
	    		// Passes local midnight of the entered date and the record count, narrowed to int. The
	    		// result list is logged only on Success; any other status is dropped without a message.
	    		EStatusType status = DataProvideOperator.getTrendEx2Data(data, new GregorianCalendar((int) ymdn[0], (int) ymdn[1] - 1, (int) ymdn[2]).getTimeInMillis(), (int) ymdn[3], true);
	    		
	    		if (status == EStatusType.Success)
	    		{
		    		// Running index printed in brackets before each element, starting at 0 for the
		    		// first one.
		    		int cnt = 0;
		    		BtLog.logD(DBG_TAG, " --- DAY --- ");
		    		// Iterates the list that getTrendEx2Data filled into data; each element gives
		    		// a header line with its index and start and end timestamps, then five value
		    		// lines.
		    		for(TrendEx2DataElement element : data.m_dataList)
		    		{
		    			BtLog.logD(DBG_TAG, "[" + cnt++ + "]" 
		    					+ "[start " + element.timeStamp_start + "]"
		    					+ "[end " + element.timeStamp_end + "]");
		    			BtLog.logD(DBG_TAG, "distance: " + element.distance);
		    			BtLog.logD(DBG_TAG, "time: " + element.time);
		    			BtLog.logD(DBG_TAG, "time2: " + element.time2);
		    			BtLog.logD(DBG_TAG, "avgPace: " + element.avgPace);
		    			BtLog.logD(DBG_TAG, "avgSpeed: " + element.avgSpeed);
		    		}
	    		}
	        }
	    };
	    
	   View.OnClickListener m_buttonTrendWeek_OnClickListener = new Button.OnClickListener() 
	    {   
	        public void onClick(View v)
	        {
	    		BtLog.logD(DBG_TAG, "get trndex week");
	    		
	    		long[] ymdn = getYMDN();
	    		
	    		if (ymdn == null)
	    			return;
	    		// Same flow as the day listener, asking for week-based trend data.
	    		TrendEx2Data data = new TrendEx2Data(DPBaseType.DPBT_Week, getDPActiveType((int) ymdn[4]));
	    		// The entered month is 1-based and GregorianCalendar's is 0-based, so entering 3
	    		// gives calendar month 2, which is March. The calendar is lenient by default, so
	    		// month 13 rolls into January of the next year rather than failing.
	    		EStatusType status = DataProvideOperator.getTrendEx2Data(data, new GregorianCalendar((int) ymdn[0], (int) ymdn[1] - 1, (int) ymdn[2]).getTimeInMillis(), (int) ymdn[3], true);
	    		
	    		if (status == EStatusType.Success)
	    		{
		    		int cnt = 0;
		    		BtLog.logD(DBG_TAG, " --- WEEK --- ");
		    		for(TrendEx2DataElement element : data.m_dataList)
		    		{
		    			BtLog.logD(DBG_TAG, "[" + cnt++ + "]" 
		    					+ "[start " + element.timeStamp_start + "]"
		    					+ "[end " + element.timeStamp_end + "]");
		    			BtLog.logD(DBG_TAG, "distance: " + element.distance);
		    			BtLog.logD(DBG_TAG, "time: " + element.time);
		    			BtLog.logD(DBG_TAG, "time2: " + element.time2);
		    			BtLog.logD(DBG_TAG, "avgPace: " + element.avgPace);
		    			BtLog.logD(DBG_TAG, "avgSpeed: " + element.avgSpeed);
		    		}
	    		}
	        }
	    };
	    
	    View.OnClickListener m_buttonTrendMonth_OnClickListener = new Button.OnClickListener() 
	    {   
	        public void onClick(View v)
	        {
	    		BtLog.logD(DBG_TAG, "get trndex month");
	    		
	    		long[] ymdn = getYMDN();
	    		
	    		if (ymdn == null)
	    			return;
	    		// Same flow again with the month base type; the date is still built from the
	    		// entered year, month and day.
	    		TrendEx2Data data = new TrendEx2Data(DPBaseType.DPBT_Month, getDPActiveType((int) ymdn[4]));
	    		EStatusType status = DataProvideOperator.getTrendEx2Data(data, new GregorianCalendar((int) ymdn[0], (int) ymdn[1] - 1, (int) ymdn[2]).getTimeInMillis(), (int) ymdn[3], true);
	    		
	    		if (status == EStatusType.Success)
	    		{
		    		int cnt = 0;
		    		BtLog.logD(DBG_TAG, " --- MONTH --- ");
		    		for(TrendEx2DataElement element : data.m_dataList)
		    		{
		    			BtLog.logD(DBG_TAG, "[" + cnt++ + "]" 
		    					+ "[start " + element.timeStamp_start + "]"
		    					+ "[end " + element.timeStamp_end + "]");
		    			BtLog.logD(DBG_TAG, "distance: " + element.distance);
		    			BtLog.logD(DBG_TAG, "time: " + element.time);
		    			BtLog.logD(DBG_TAG, "time2: " + element.time2);
		    			BtLog.logD(DBG_TAG, "avgPace: " + element.avgPace);
		    			BtLog.logD(DBG_TAG, "avgSpeed: " + element.avgSpeed);
		    		}
	    		}
	        }
	    };
	    
   View.OnClickListener m_buttonStartServerEE_OnClickListener = new Button.OnClickListener() 
    {   
        public void onClick(View v)
        {
    		BtLog.logD(DBG_TAG, "start serverEE");
    		
    		// The preference value is cast to String, so a non-String stored under bt_mac_addr
    		// would throw ClassCastException here.
    		String devAddress = (String) Prefs.getValue("", PrefsDebug.this, "bt_mac_addr", R.string.bluetooth_mac_default);
    		// mHighLayerDeviceCallBack is passed in, so every event from this request reaches only
    		// the logging callback below.
    		GlobalInfo.getCommonService().startServerEE(devAddress,  mHighLayerDeviceCallBack, false);    
        }
    };
    
   View.OnClickListener m_buttonStopServerEE_OnClickListener = new Button.OnClickListener() 
    {   
        public void onClick(View v)
        {
    		BtLog.logD(DBG_TAG, "stop serverEE");
    		
    		// The activity keeps no record of whether start was pressed, so this call goes to the
    		// service either way.
    		GlobalInfo.getCommonService().stopServerEE();        		
        }
    };
    
    /**
     * Every callback method only logs its arguments and changes no UI or field, so outcomes of
     * startServerEE are visible only in the log.
     */
    IDeviceCallback mHighLayerDeviceCallBack = new IDeviceCallback()
	{		
		public void onConnectCompleted(DMStatus result)
		{
			BtLog.logD(DBG_TAG, "onConnectCompleted status = " + result);
		}
		
		public void onLogFileListRead(DMStatus result, List<DeviceLogFileInfoEx> logFileInfosList)
		{
			BtLog.logD(DBG_TAG, "onLogFileListRead");
		}
		
		public void onLogFileRead(DMStatus result, DeviceLogFileInfoEx logFileInfo, String filePathName)
		{
			BtLog.logD(DBG_TAG, "onLogFileRead");
		}
		
		public void onLogFileConverted(DMStatus result, DeviceLogFileInfoEx logFileInfo, String filePathName)
		{
			BtLog.logD(DBG_TAG, "onLogFileConverted");
		}
		
		public void onBonded(DMStatus result)
		{
			BtLog.logD(DBG_TAG, "onBonded");
		}

		public void onFileUploaded(DMStatus result, DeviceLogFileInfoEx logFileInfo)
		{
			BtLog.logD(DBG_TAG, "onFileUploaded");
		}

		public void onStateChanged(int state) 
		{
			BtLog.logD(DBG_TAG, "onStateChanged state = " + state);
		}

		@Override
		public void onDisconnectCompleted(int result) 
		{
			BtLog.logD(DBG_TAG, "onDisconnectCompleted result = " + result);
		}

		@Override
		public void onProgressUpdate(long trackID, int progress) 
		{
			BtLog.logD(DBG_TAG, "onProgressUpdate trackID = " + trackID + "  progress = " + progress);
		}

		@Override
		public void onServerEEUpdate(DMStatus result) 
		{
			BtLog.logD(DBG_TAG, "onServerEEUpdate result = " + result);
		}
	};

   /**
    * Although the field and button are named for sleep, the handler deletes every database through
    * GlobalInfo.deleteAllDBs, with no confirmation step.
    */
   View.OnClickListener m_buttonSleep_OnClickListener = new Button.OnClickListener() 
    {       

        public void onClick(View v)
        {
    		BtLog.logD(DBG_TAG, "delete db");
    		GlobalInfo.deleteAllDBs();
        }
    };
    
   View.OnClickListener m_buttonDumpDB_OnClickListener = new Button.OnClickListener() 
    {       

        public void onClick(View v)
        {
        	// A new DBTest is created on each click; the toast appears after dump returns, so it
        	// follows a completed dump.
        	DBTest test = new DBTest();
        	test.dump();
        	
        	Toast.makeText(PrefsDebug.this, "dump DB", Toast.LENGTH_SHORT).show();
        }
    };
    
    View.OnClickListener m_buttonCopyLog_OnClickListener = new Button.OnClickListener() 
    {       

        public void onClick(View v)
        {
        	(new DBTest()).dump();
        	
        	// The returned destination path is shown twice, in the tv_copyLogPath text view and in
        	// a toast.
        	String dstPath = GlobalInfo.copyLogFileToSDFolder();
        	
        	TextView tvPath = (TextView) findViewById(R.id.tv_copyLogPath);
        	tvPath.setText("Path="+dstPath);
        	
        	Toast.makeText(PrefsDebug.this, "copy log to: "+dstPath, Toast.LENGTH_SHORT).show();
        }
    };
    
	/**
	 * Reads the five input fields in order year, month, day, record count, type. If any field does
	 * not hold an integer, a toast is shown and null is returned.
	 */
	long[] getYMDN()
	{
		// The zero-filled array leaves the method only when all five fields parse, so partly
		// filled values never reach callers.
		long[] out = {0, 0, 0, 0, 0};
		
		EditText edy = (EditText) findViewById(R.id.ev_year);
		EditText edm = (EditText) findViewById(R.id.ev_month);
		EditText edd = (EditText) findViewById(R.id.ev_day);
		EditText edn = (EditText) findViewById(R.id.ev_recNum);
		EditText edtype = (EditText) findViewById(R.id.ev_type);
		
		try
		{
			// Long.parseLong throws NumberFormatException for empty text, spaces, decimals or
			// values beyond the long range. Negative numbers are accepted and pass through
			// unchanged.
			out[0] = Long.parseLong(edy.getEditableText().toString());
			out[1] = Long.parseLong(edm.getEditableText().toString());
			out[2] = Long.parseLong(edd.getEditableText().toString());
			out[3] = Long.parseLong(edn.getEditableText().toString());
			out[4] = Long.parseLong(edtype.getEditableText().toString());
		}
		catch (NumberFormatException e)
		{
			Toast.makeText(PrefsDebug.this, "Enter whole numbers in all fields", Toast.LENGTH_SHORT).show();
			return null;
		}
		
		return out;
	}
	
	/**
	 * Maps 0 to DPAT_Run and 1 to DPAT_Bike. Any other value, including negatives, maps to
	 * DPAT_Multi.
	 */
	DPActiveType getDPActiveType(int type)
	{
		if(type==0)
			return DPActiveType.DPAT_Run;
		else if (type==1)
			return DPActiveType.DPAT_Bike;
		else
			return DPActiveType.DPAT_Multi;
	}
	
    /**
     * Inflates the layout and attaches each listener field to its button; the listeners are built
     * at field initialization, before this runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls below, which would otherwise return null and
        // make setOnClickListener throw.
        setContentView(R.layout.activity_prefs_debug);
  
        Button buttonDumpDB = (Button)findViewById(R.id.bt_dumpDb);    
        buttonDumpDB.setOnClickListener(m_buttonDumpDB_OnClickListener);
        
        Button buttonCopyLog = (Button)findViewById(R.id.bt_copyLog);    
        buttonCopyLog.setOnClickListener(m_buttonCopyLog_OnClickListener);
        
        Button buttonSleep = (Button)findViewById(R.id.bt_sleep);    
        buttonSleep.setOnClickListener(m_buttonSleep_OnClickListener);
 
        Button buttonStartServerEE = (Button)findViewById(R.id.bt_startServerEE); 
        buttonStartServerEE.setOnClickListener(m_buttonStartServerEE_OnClickListener);
        
        Button buttonStopServerEE = (Button)findViewById(R.id.bt_stopServerEE); 
        buttonStopServerEE.setOnClickListener(m_buttonStopServerEE_OnClickListener);
        
        Button buttonTrendDay = (Button)findViewById(R.id.bt_trendexDay); 
        buttonTrendDay.setOnClickListener(m_buttonTrendDay_OnClickListener);
        
        Button buttonTrendWeek = (Button)findViewById(R.id.bt_trendexWeek); 
        buttonTrendWeek.setOnClickListener(m_buttonTrendWeek_OnClickListener);
        
        Button buttonTrendMonth = (Button)findViewById(R.id.bt_trendexMonth); 
        buttonTrendMonth.setOnClickListener(m_buttonTrendMonth_OnClickListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.prefs_debug, menu);
        // Returning true lets the inflated prefs_debug menu be displayed.
        return true;
    }
}
