/*
 * Acts as a static hub between screens, a bound CommonService and the device manager. Screens call
 * Download, which stores a request kind, an activity type and parameters in static fields. A fresh
 * UiTimer then runs one branch that asks DataProvideOperator for statistics, tracks, goals, trends
 * or equipment, and passes accepted results to the single registered IDataCallback. CommonService
 * broadcasts rerun the timer when a download finishes, or report upload results and network
 * errors. devStateParser drives the scan, connect, disconnect, log-file and background BLE steps,
 * and mDCB_Host relays device events to the screen callback stored last. Create must run first,
 * because it sets the context, binds the service and builds the timer.
 */
package com.norrono.shanghai.utility;

import android.Manifest.permission;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.IBinder;

import com.norrono.common.common.CommonLib;
import com.norrono.common.common.CommonService;
import com.norrono.common.common.GlobalInfo;
import com.norrono.common.dataprovider.DataProvideOperator;
import com.norrono.common.dataprovider.DataProvideOperator.DPActiveType;
import com.norrono.common.dataprovider.DataProvideOperator.DPBaseType;
import com.norrono.common.dataprovider.DataProvideOperator.DPStaticRequestType;
import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.dataprovider.GoalDataBike;
import com.norrono.common.dataprovider.GoalDataRun;
import com.norrono.common.dataprovider.StaticDataShanghai;
import com.norrono.common.dataprovider.StatisticDataBike;
import com.norrono.common.dataprovider.StatisticDataMulti;
import com.norrono.common.dataprovider.StatisticDataRun;
import com.norrono.common.dataprovider.TimeObj;
import com.norrono.common.dataprovider.TrackDataBike;
import com.norrono.common.dataprovider.TrackDataMulti;
import com.norrono.common.dataprovider.TrackDataRun;
import com.norrono.common.dataprovider.TrendDataBike;
import com.norrono.common.dataprovider.TrendDataRun;
import com.norrono.common.dataprovider.TrendDataTotal;
import com.norrono.common.dataprovider.TrendEx2Data;
import com.norrono.common.devicemanager.DeviceManager;
import com.norrono.common.devicemanager.DeviceManager.DMStateType;
import com.norrono.common.devicemanager.DeviceManager.DeviceLogFileInfoEx;
import com.norrono.common.devicemanager.IDeviceCallback;
import com.norrono.common.devicemanager.IDeviceManager.DMStatus;
import com.norrono.common.devicemanager.IScanDeviceCallbacks;
import com.norrono.shanghai.R;
import com.norrono.shanghai.common.Prefs;
import com.norrono.shanghai.preference.PrefsData;
import com.norrono.shanghai.preference.PrefsData.EType;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class DataProvider
{
    /**
     * Request kinds stored in mDataType, which the timer callback switches on. INITIAL and
     * UPDATE_StaticData fetch nothing and only report Success with null data. Any value not listed
     * falls to the default branch, which never calls back.
     */
    public static final int   INITIAL      = 1000;
    public static final int   DB_Main      = 1001;
    public static final int   DB_Detail    = 1002;
    public static final int   DEVICE_Detail= 1003;
    public static final int   UPDATE_StaticData= 1004;
    public static final int   EQUIP        = 1101;
    public static final int   GOAL         = 1102;
    public static final int   TREND        = 1103;
    public static final int   TREND_Ex     = 1104;
    public static final int   UPLOAD       = 1105;

    /**
     * Set by Create and read by the internet, BLE, preference and notification checks, so those
     * calls need Create to have run first.
     */
    private static Context                        mContext              = null;
    private static CommonService                  m_CommonService       = null;
    private static boolean                        mStartRequest         = false;
    /**
     * True only while the CommonService binding is live. onStartBluetoothService,
     * startAutoBleService and startNotification do nothing until onServiceConnected sets it.
     */
    private static boolean                        mIsDataServiceConnect = false;
    /**
     * Keeps startNotification from starting Notification twice; only stopNotification clears it.
     */
    private static boolean                        mNotificationStart    = false;
    /**
     * Screen callback that mDCB_Host relays device events to. The Connect case sets it and the
     * DisableCallback case clears it.
     */
    private static IDeviceCallback                mDCB_Slave            = null;
    /**
     * Scan callback saved by the Scan case, so that onDisconnectCompleted can restart a scan that
     * deviceScan deferred in order to disconnect first.
     */
    private static IScanDeviceCallbacks           mSDCB_Slave           = null;
    /**
     * Rebuilt by each initDataTimer call. Start and Stop throw NullPointerException until Create,
     * Download or onUpdateStaticData has built it.
     */
    private static UiTimer                        mDataTimer            = null;
    /**
     * Single receiver for all data results and broadcast outcomes. Each Download or
     * onUpdateStaticData replaces it, so only the latest caller hears back.
     */
    private static IDataCallback                  mDataCB               = null;
    /**
     * Activity selector whose meaning depends on the request kind. DB_Main and DB_Detail read 2 as
     * run, 3 as multi and anything else as bike. TREND reads 2 as run, 1 as bike and anything else
     * as total. GOAL and EQUIP test only for 2.
     */
    private static int                            mActType              = 2;
    private static int                            mDataType             = 0;
    /**
     * Time window used by DB_Main and TREND; the overloads without a TimeObj store null here.
     */
    private static TimeObj                        mTimeObj              = null;
    /**
     * One-shot reload request. Most branches clear it once they have built their data object.
     * DEVICE_Detail, EQUIP, UPLOAD and the two no-fetch kinds leave it set, so it carries over to
     * the next request.
     */
    private static boolean                        mForceReload          = false;
    /**
     * Record id used by DB_Detail, DEVICE_Detail and GOAL. Only the id overload of Download writes
     * it, so the other overloads reuse the last id given.
     */
    private static long                           mID                   = 0;
    /**
     * Shared data-changed flag. onDataChange and toggleDataChangeSetting write it and isDataChange
     * reads it.
     */
    private static boolean                        mIsNeedToUpdate       = false;
    /**
     * Extra request data. TREND_Ex casts it to Trend, so a null value or an object of another type
     * here throws when the timer fires.
     */
    private static Object                         mDataEx               = null;

    /**
     * Created lazily from DeviceManager.getInstance by onStartBluetoothService, getDevManager or
     * devStateParser. The public device helpers below use it directly, so one of those must have
     * run first.
     */
    private static DeviceManager                  mDeviceManager        = null;
    /**
     * Account handed to the device manager. onStartBluetoothService reloads it from PrefsData,
     * which replaces whatever setDeviceUser stored.
     */
    private static String                         mDeviceUser           = "";
    private static Activity                       mActivity             = null;
    private static DeviceLogFileInfoEx            fileInfo              = null;
    /**
     * The last step requested through this class, not a state the device reported.
     * onDisconnectCompleted reads it to decide whether to resume a scan.
     */
    private static EDeviceState                   mDeviceState          = EDeviceState.Unknown;

    /**
     * Replaces mDataTimer with a new UiTimer. Its callback reads the static request fields when it
     * fires, not when it is built, so changing mDataType before the run changes what gets fetched.
     */
    private static void initDataTimer()
    {
        mDataTimer = new UiTimer(new ITimerCallback()
        {
            @Override
            public void CallbackEvent(int state, String msg)
            {
                // Unknown request kinds keep NotSupport, which the status filter below drops.
                EStatusType res = EStatusType.NotSupport;
                Object o = null;
                // This is true between onStartDownload() in Download and the HTTP_DOWNLOAD_FINISH
                // broadcast, and false on the repeat the broadcast triggers. DEVICE_Detail ignores
                // it and always passes true.
                boolean isForce = isFirstRequestFinish();
                
                switch (mDataType)
                {
                case DB_Main:
                    if (mActType == 3)
                    {
                        // The data object receives the reload flag before it is cleared, so this
                        // request still honours it.
                        o = new StatisticDataMulti(mForceReload);
                        res = DataProvideOperator.getStatisticData(DPActiveType.DPAT_Multi, mTimeObj, o, isForce);
                        mForceReload = false;
                    }
                    else if (mActType == 2)
                    {
                        o = new StatisticDataRun(mForceReload);
                        res = DataProvideOperator.getStatisticData(DPActiveType.DPAT_Run, mTimeObj, o, isForce);
                        mForceReload = false;
                    }
                    else
                    {
                        o = new StatisticDataBike(mForceReload);
                        res = DataProvideOperator.getStatisticData(DPActiveType.DPAT_Bike, mTimeObj, o, isForce);
                        mForceReload = false;
                    }
                    break;                    
                case DB_Detail:
                    if (mActType == 2)
                    {
                        // Here the flag only selects the constructor that takes true. It is
                        // cleared before the request, and only when it was set.
                        if(mForceReload)
                        {
                            mForceReload = false;
                            o = new TrackDataRun(true);
                        }
                        else
                            o = new TrackDataRun();
                            
                        res = DataProvideOperator.getTrack(DPActiveType.DPAT_Run, mID, o, isForce);
                    }
                    else if (mActType == 3)
                    {
                        if(mForceReload)
                        {
                            mForceReload = false;
                            o = new TrackDataMulti(true);
                        }                            
                        else
                            o = new TrackDataMulti();
                            
                        res = DataProvideOperator.getTrack(DPActiveType.DPAT_Multi, mID, o, isForce);
                    }
                    else
                    {
                        if(mForceReload)
                        {
                            mForceReload = false;
                            o = new TrackDataBike(true);
                        }
                        else
                            o = new TrackDataBike();                            
                        
                        res = DataProvideOperator.getTrack(DPActiveType.DPAT_Bike, mID, o, isForce);
                    }
                    break;
                // Device tracks are always requested with force true and ignore mForceReload,
                // which stays set for the next request.
                case DEVICE_Detail:
                    if (mActType == 2)
                    {
                        o = new TrackDataRun();
                        res = DataProvideOperator.getDevTrack(DPActiveType.DPAT_Run, mID, o, true);
                    }
                    else if (mActType == 3)
                    {
                        o = new TrackDataMulti();
                        res = DataProvideOperator.getDevTrack(DPActiveType.DPAT_Multi, mID, o, true);
                    }
                    else
                    {
                        o = new TrackDataBike();
                        res = DataProvideOperator.getDevTrack(DPActiveType.DPAT_Bike, mID, o, true);
                    }
                    break;
                case EQUIP:
                    // Only 2 asks for the shoe list; every other activity type, multi included,
                    // gets the bike list.
                    DPStaticRequestType t;
                    if (mActType == 2)
                        t = DPStaticRequestType.DPSR_ShoesList;
                    else
                        t = DPStaticRequestType.DPSR_BikesList;

                    o = new StaticDataShanghai();
                    res = DataProvideOperator.getStatic(t, o, isForce);
                    break;
                case GOAL:
                    // Any type other than 2, including 3, is requested as bike.
                    if (mActType == 2)
                    {
                        o = new GoalDataRun(mForceReload);
                        res = DataProvideOperator.getGoal(DPActiveType.DPAT_Run, mID, o, isForce);
                        mForceReload = false;
                    }
                    else
                    {
                        o = new GoalDataBike(mForceReload);
                        res = DataProvideOperator.getGoal(DPActiveType.DPAT_Bike, mID, o, isForce);
                        mForceReload = false;
                    }
                    break;
                case TREND:
                    // Unlike the other branches, 1 means bike here, and every other value, 3
                    // included, means total.
                    if (mActType == 2)
                    {
                        o = new TrendDataRun(mForceReload);
                        res = DataProvideOperator.getTrendData(DPActiveType.DPAT_Run, mTimeObj, o, isForce);
                        mForceReload = false;
                    }
                    else if(mActType == 1)
                    {
                        o = new TrendDataBike(mForceReload);
                        res = DataProvideOperator.getTrendData(DPActiveType.DPAT_Bike, mTimeObj, o, isForce);
                        mForceReload = false;
                    }
                    else
                    {
                        o = new TrendDataTotal(mForceReload);
                        res = DataProvideOperator.getTrendData(DPActiveType.DPAT_Total, mTimeObj, o, isForce);
                        mForceReload = false;
                    }
                    break;
                case TREND_Ex:
                    // mDataEx must hold a Trend. Its period, activity type, timestamp and range
                    // drive this request.
                    Trend t2 = (Trend)mDataEx;
                    o = new TrendEx2Data(t2.period, t2.actType, mForceReload);
                    res = DataProvideOperator.getTrendEx2Data((TrendEx2Data)o, t2.timeStamp, t2.range, isForce);
                    // The calendar receives the timestamp first and the UTC zone second, so the
                    // logged fields are in UTC. MONTH is zero-based, hence the +1. For example, a
                    // timeStamp of 0 logs 1970/1/1 0:0:0.
                    GregorianCalendar calendar = new GregorianCalendar();
                    calendar.setTimeInMillis(t2.timeStamp);
                    calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Helper.log("TrendChart", "Request->" + t2.timeStamp + " " + calendar.get(Calendar.YEAR) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DAY_OF_MONTH) + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND) + " range->" + t2.range
                            + " period->" + t2.period);
                    mForceReload = false;
                    break;
                case UPLOAD:
                    // Uploading builds no data object, so a successful upload calls back with
                    // null.
                    res = GlobalInfo.uploadAllModifiedDateToServer();
                    break;
                case INITIAL:
                case UPDATE_StaticData:
                    res = EStatusType.Success;
                    break;
                default:
                    break;
                }
                // Only these three outcomes reach the callback, and JsonDataError is passed on
                // along with its object. Any other status is only logged, so the callback hears
                // nothing from that run.
                if (res == EStatusType.Success || res == EStatusType.EmptyData ||res ==  EStatusType.JsonDataError)
                {
                    if (mDataCB != null)
                        mDataCB.CallbackEvent(res, o);
                }
                else
                {
                    Helper.log("EStatusType", "status ->" + res);
                }
            }
        });
    }

    /**
     * Starts mDataTimer with the given delay. Download and the download-finish broadcast both pass
     * 1.
     */
    public static void Start(long dealy)
    {
        mDataTimer.Start(dealy);
    }

    public static void Stop()
    {
        mDataTimer.Stop();
    }

    public static boolean Download(int type, int actType, IDataCallback cb)
    {
        return Download(type, actType, null, cb);
    }

    /**
     * When Hardware reports no internet, returns false and leaves the request fields untouched.
     * Otherwise it records the request, builds a new timer, marks the request as started, installs
     * the callback and starts the timer. The callback is set before Start, so this run reports to
     * this caller.
     */
    public static boolean Download(int type, int actType, TimeObj timeObj, IDataCallback cb)
    {
        boolean res = true;

        if (Hardware.isInternetAvailable(mContext))
        {
            // getRawOffset is the zone's standard offset in milliseconds, without daylight saving;
            // a UTC+8 zone gives 28,800,000.
            GlobalInfo.setTimeZoneOffset(TimeZone.getDefault().getRawOffset());
            mTimeObj = timeObj;
            mActType = actType;
            mDataType = type;
            initDataTimer();
            onStartDownload();
            setDataCallback(cb);
            Start(1);
        }
        else
        {
            res = false;
        }
        return res;
    }
    
    /**
     * mForceReload is written before the internet check, so it survives a false return and applies
     * to the next request.
     */
    public static boolean Download(int type, int actType, TimeObj timeObj, IDataCallback cb, boolean forceReload)
    {
        mForceReload = forceReload;
        return Download(type, actType, timeObj, cb);
    }   
    
    /**
     * mID and mForceReload persist after this call, so later overloads without an id reuse this
     * one.
     */
    public static boolean Download(int type, int actType, IDataCallback cb, long id, boolean forceReload)
    {
        mID = id;
        mForceReload = forceReload;
        return Download(type, actType, null, cb);
    }

    /**
     * obj goes to mDataEx, which TREND_Ex expects to be a Trend. The time window is reset to null.
     */
    public static boolean Download(int type, int actType, Object obj, IDataCallback cb, boolean forceReload)
    {
        mForceReload = forceReload;
        mDataEx = obj;
        return Download(type, actType, null, cb);
    }
    
    public static void setDataCallback(IDataCallback cb)
    {
        mDataCB = cb;        
    }
    
    /**
     * Prepares a static-data refresh for the new callback. It then reapplies the stored user
     * account to the device manager, provided the service is connected and BLE is supported.
     */
    public static void Restart(IDataCallback cb)
    {   
        onUpdateStaticData(cb);        
        onStartBluetoothService();
    }

    public static void Create(Context context)
    {
        Create(context, null);        
    }
    
    /**
     * Must be called before any other method. It stores the context, sets the external storage
     * path, initializes GlobalInfo, binds CommonService, registers for its HTTP broadcasts and
     * builds an INITIAL timer that is not started.
     */
    public static void Create(Context context, IDataCallback cb)
    {
        mContext = context;    
        
        // The storage and permission checks only log; the path below is built in every case.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED))
        {
            Helper.log("Create", "path->no external storage");
        }
        
        if (context.checkCallingOrSelfPermission(permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            // This branch runs only when the permission is granted, so the logged value is always
            // PERMISSION_GRANTED, which is 0.
            Helper.log("Create", "path->" + context.checkCallingOrSelfPermission(permission.WRITE_EXTERNAL_STORAGE));
        }
        
        // The path ends in a slash, in the form external root, then /Android/data/, then the
        // package name and a final slash.
        String path  = Environment.getExternalStorageDirectory().toString() + "/Android/data/" + context.getPackageName() + "/";
        
        GlobalInfo.setStoragePath(path);
        Helper.log("Create", "External path->" + path.toString());

        GlobalInfo.initGlobalInfo(mContext);

        Intent gattServiceIntent = new Intent(mContext, CommonService.class);
        // Binding is asynchronous, so the BLE and notification helpers stay inactive until
        // onServiceConnected sets mIsDataServiceConnect.
        mContext.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        mContext.registerReceiver(mServiceReceiver, makeCommServiceIntentFilter());

        // An INITIAL run reports Success with null data once something starts the timer.
        mDataType = INITIAL;
        
        initDataTimer();
        setDataCallback(cb);        
    }

    /**
     * Pairs with Create. Android's unregisterReceiver throws IllegalArgumentException if this
     * receiver was never registered on the context.
     */
    public static void onDestroy()
    {
        mContext.unregisterReceiver(mServiceReceiver);
        mContext.unbindService(mServiceConnection);
    }

    /**
     * Unlike Download, this only sets up the timer and callback and does not start the timer. The
     * next Start, such as the one the download-finish broadcast makes, reports Success with null.
     */
    public static void onUpdateStaticData(IDataCallback cb)
    {
        GlobalInfo.updateStaticData();
        mDataType = UPDATE_StaticData;
        initDataTimer();
        setDataCallback(cb);        
    }

    public static void onStartDownload()
    {
        mStartRequest = true;
    }

    public static boolean isFirstRequestFinish()
    {
        return mStartRequest;
    }

    /**
     * Each action is tested separately. A finished download clears the started flag and reruns the
     * current request. A finished upload reports only Success or EmptyData, with null data. Any
     * HTTP error reports NetworkError.
     */
    private static final BroadcastReceiver mServiceReceiver = new BroadcastReceiver()
                                                            {
                                                                @Override
                                                                public void onReceive(Context context, Intent intent)
                                                                {                                                                        
                                                                    final String action = intent.getAction();                                                                        
                                                                    if ("com.norrono.common.common.CommonService.HTTP_DOWNLOAD_FINISH".equals(action))
                                                                    {
                                                                        Helper.log("BroadcastReceiver", "HTTP_DOWNLOAD_FINISH");

                                                                        mStartRequest = false;
                                                                        Start(1);
                                                                    }
                                                                    if ("com.norrono.common.common.CommonService.HTTP_UPLOAD_FINISH".equals(action))
                                                                    {
                                                                        // ResCode is only logged; ResStatus is read back as
                                                                        // a serialized EStatusType.
                                                                        int retCode = intent.getExtras().getInt("ResCode");
                                                                        EStatusType status = (EStatusType)intent.getExtras().get("ResStatus");
                                                                        Helper.log("BroadcastReceiver", "HTTP_UPLOAD_FINISH.  retCode = " + Integer.toString(retCode));
                                                                        Helper.log("BroadcastReceiver", "HTTP_UPLOAD_FINISH.  status = " + status);

                                                                        if (status == EStatusType.Success || status == EStatusType.EmptyData)
                                                                        {
                                                                            if (mDataCB != null)
                                                                                mDataCB.CallbackEvent(status, null);
                                                                        }
                                                                    }
                                                                    if ("com.norrono.common.common.CommonService.HTTP_ERROR".equals(action))
                                                                    {
                                                                        int retCode = intent.getExtras().getInt("ResCode");
                                                                        EStatusType status = (EStatusType)intent.getExtras().get("ResStatus");
                                                                        Helper.log("BroadcastReceiver", "HTTP_Error. retCode = " + Integer.toString(retCode));
                                                                        Helper.log("HTTP_ERROR", "status->" + status);
                                                                        
                                                                        // The callback gets NetworkError with null data for
                                                                        // every HTTP_ERROR, whatever status the service sent
                                                                        // and whether or not a Download is pending.
                                                                        if (mDataCB != null)
                                                                            mDataCB.CallbackEvent(EStatusType.NetworkError,null);
                                                                    }
                                                                }
                                                            };

    /**
     * Lists the three CommonService actions the receiver handles; other broadcasts never reach it.
     */
    private static IntentFilter makeCommServiceIntentFilter()
    {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.norrono.common.common.CommonService.HTTP_DOWNLOAD_FINISH");
        intentFilter.addAction("com.norrono.common.common.CommonService.HTTP_UPLOAD_FINISH");
        intentFilter.addAction("com.norrono.common.common.CommonService.HTTP_ERROR");

        return intentFilter;
    }

    private static final ServiceConnection mServiceConnection = new ServiceConnection()
                                                              {
                                                                  @Override
                                                                  public void onServiceConnected(ComponentName componentName, IBinder service)
                                                                  {
                                                                      // The binder is cast to CommonService.LocalBinder,
                                                                      // which is the local-binding pattern, and the
                                                                      // service is shared through GlobalInfo.
                                                                      m_CommonService = ((CommonService.LocalBinder)service).getService();
                                                                      GlobalInfo.setCommonService(m_CommonService);
                                                                      mIsDataServiceConnect = true;

                                                                      Helper.log("BroadcastReceiver", "On service connected");
                                                                      onStartBluetoothService();
                                                                  }

                                                                  @Override
                                                                  public void onServiceDisconnected(ComponentName componentName)
                                                                  {
                                                                      // Clearing the flag stops the BLE and notification
                                                                      // helpers until the next connect. The
                                                                      // m_CommonService field keeps its old reference.
                                                                      GlobalInfo.setCommonService(null);
                                                                      mIsDataServiceConnect = false;

                                                                      Helper.log("BroadcastReceiver", "On service disconnected");
                                                                  }
                                                              };

    private static void onStartBluetoothService()
    { 
        // Requires both a live binding and BLE support. It then creates the device manager if
        // needed and passes it the account read from PrefsData.
        if (mIsDataServiceConnect && Hardware.isSupportBLE(mContext))
        { 
            if (mDeviceManager == null)
                mDeviceManager = DeviceManager.getInstance();
            mDeviceUser = (String)PrefsData.get(EType.UserAccount);
            mDeviceManager.setUserAccount(mDeviceUser);
        }
    }

    /**
     * Creates the device manager lazily, without checking the service binding or BLE support.
     */
    public static DeviceManager getDevManager()
    {
        if (mDeviceManager == null)
        {
            mDeviceManager = DeviceManager.getInstance();
        }
        return mDeviceManager;
    }

    public static EDeviceState getDeviceState()   
    {
        return mDeviceState;
    }    
    
    public static void devStateParser(EDeviceState stateID)
    {
        devStateParser(stateID, null);
    }
    
    public static void devStateParser(EDeviceState stateID, Object actiivty)
    {
        devStateParser(stateID, actiivty, "");
    }
    
    /**
     * Does nothing when BLE is unsupported. The object argument is cast according to the case:
     * Scan needs IScanDeviceCallbacks, Connect needs IDeviceCallback, and GetFile and uploadTrack
     * need DeviceLogFileInfoEx. An object of the wrong type throws ClassCastException.
     */
    public static void devStateParser(EDeviceState stateID, Object actiivty, String deviceAddress)
    {
        if (Hardware.isSupportBLE(mContext))
        {         
            if (mDeviceManager == null)
                mDeviceManager = DeviceManager.getInstance();
            
            switch (stateID)
            {
            case Initial:
                deviceInitial();
                break;
            case Scan:
                mSDCB_Slave = (IScanDeviceCallbacks)actiivty;
                deviceScan((IScanDeviceCallbacks)actiivty);
                break;
            case StopScan:
                stopDeviceScan();
                break;
            case Connect:
                mDCB_Slave = (IDeviceCallback)actiivty;
                deviceConnect(deviceAddress);
                break;
            case Disconnect:
                boolean immediate = false;
                // Boolean.valueOf returns true only for the text true, in any letter case. A null
                // argument leaves the value false.
                if(actiivty != null)
                    immediate = Boolean.valueOf(actiivty.toString()).booleanValue();
                deviceDisconnect(immediate);
                break;
            case GetFile:
                getLogFile((DeviceLogFileInfoEx)actiivty);
                break;
            case uploadTrack:
                uploadTrack((DeviceLogFileInfoEx)actiivty);
                break;
            case Suspend:
                Suspend();
                break;            
            case StartBLEService:
                startAutoBleService();
                break;
            case StopBLEService:
                stopAutoBleService();
                break;
            case StartNotification:
                startNotification();
                break;
            case StopNotification:
                stopNotification();
                break;
            case DisableCallback:
                // Detaches both the manager callback and the screen callback, so no device events
                // are relayed.
                mDeviceManager.setDeviceManagerCallback(null);
                mDCB_Slave = null;
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * Needs mDeviceManager to exist. devStateParser creates it first, but a direct call does not.
     */
    public static void getLogFile(DeviceLogFileInfoEx fileInfo)
    {
        
        mDeviceState = EDeviceState.GetFile;        
        mDeviceManager.getLogfile(fileInfo);
    }
    
    public static void uploadTrack(DeviceLogFileInfoEx fileInfo)
    {
        
        mDeviceState = EDeviceState.uploadTrack;        
        mDeviceManager.uploadTrack(fileInfo);
    }
    
    /**
     * Stores the account in the form CommonLib.getAccountEncrypt8 returns. It is not passed to the
     * device manager here.
     */
    public static void setDeviceUser(String deviceUser)
    {
        mDeviceUser = CommonLib.getAccountEncrypt8(deviceUser);
        Helper.log("setDeviceUser", "user = " + mDeviceUser);
    }
    
    public static void deviceInitial()
    {
        mDeviceState = EDeviceState.Initial;
    }
     
    /**
     * Returns false only for NonState and ScanState; every other manager state requires a
     * disconnect before scanning.
     */
    private static boolean isNeedStopConnection()
    {
        boolean res = true;
        
        DMStateType state = mDeviceManager.getCurrentState();
        
        if(state == DMStateType.NonState || state == DMStateType.ScanState)
            res = false;
        
        return res;
    }
    
    /**
     * When a connection must be closed first, this only requests a disconnect. The scan then
     * starts from mDCB_Host.onDisconnectCompleted, which sees the state Scan set here and calls
     * back in with mSDCB_Slave.
     */
    public static void deviceScan(IScanDeviceCallbacks deviceCallback)
    {
        if(isNeedStopConnection())
        {
            deviceDisconnect(false);
        }
        else
        {
            mDeviceManager.resetState();
            mDeviceManager.scan(deviceCallback);
            Helper.log("Dataprovider", "deviceScan");
        }
     
        // This assignment must come after deviceDisconnect, which sets Disconnect, so that the
        // final state is Scan. Moving it earlier would stop the deferred scan from resuming.
        mDeviceState = EDeviceState.Scan;
    }
    
    public static void stopDeviceScan()
    {
        mDeviceState = EDeviceState.StopScan;
        mDeviceManager.stopScan();
        Helper.log("Dataprovider", "stopDeviceScan");
    }
    
    /**
     * Passes mDCB_Host, so device events reach the screen through mDCB_Slave, which the Connect
     * case of devStateParser sets before calling this.
     */
    public static void deviceConnect(String address)
    {
        mDeviceState = EDeviceState.Connect;
        mDeviceManager.deviceConnect(address, mDCB_Host, false);
        Helper.log("DeviceTestActivity", "Try to connect device: " + address);
    }
    
    public static void deviceDisconnect(boolean immediate)
    {
        mDeviceState = EDeviceState.Disconnect;
        // The host callback is reinstalled before disconnecting, so onDisconnectCompleted still
        // arrives after Suspend or DisableCallback has cleared it.
        mDeviceManager.setDeviceManagerCallback(mDCB_Host);
        mDeviceManager.deviceDisconect(false);       
        Helper.log("Dataprovider", "deviceDisconnect");
    }
    
    /**
     * Clears the manager callback, so events stop until a disconnect or the auto service
     * reinstalls mDCB_Host. mDCB_Slave is kept.
     */
    public static void Suspend()
    {
        mDeviceState = EDeviceState.Suspend;
        mDeviceManager.setDeviceManagerCallback(null);           
        Helper.log("Dataprovider", "Suspend"); 
    }
    
    /**
     * Runs only with a live binding and a non-empty stored device address, which falls back to the
     * bluetooth_mac_default resource. The host callback is installed after the service starts.
     */
    public static void startAutoBleService()
    {        
        if (mIsDataServiceConnect)
        {
            String devAddr = (String)Prefs.getValue("", mContext, "bt_mac_addr", R.string.bluetooth_mac_default);
            
            if (!devAddr.equals(""))
            {
                mDeviceManager.startAutoBleService(devAddr, null);
                mDeviceManager.setDeviceManagerCallback(mDCB_Host);   
                
                Helper.log("Dataprovider", "startAutoBleService"); 
            }            
        }   
    }
    
    public static void stopAutoBleService()
    {
        mDeviceManager.stopAutoBleService();
        Helper.log("Dataprovider", "stopAutoBleService");
    }    
    
    public static void onDataChange(boolean isNeedToUpdate)
    {
        mIsNeedToUpdate = isNeedToUpdate;
    }
    
    public static boolean isDataChange()
    {
        return mIsNeedToUpdate;
    }
    
    public static void toggleDataChangeSetting()
    {
        mIsNeedToUpdate = !mIsNeedToUpdate;
    }
    
    /**
     * Starts at most once until stopNotification is called. It needs a live binding and the notify
     * preference to equal the localized On text, compared as a String.
     */
    public static void startNotification()
    { 
        if (!mNotificationStart)
        {
            if (mIsDataServiceConnect)
            {
                String notifyTxt                    = (String)Prefs.getValue("", mContext, "notify_onoff", R.string.notify_default);                
                
                if (notifyTxt.equals((String)mContext.getResources().getText(R.string.On)))
                {
                    String devAddr = (String)Prefs.getValue("", mContext, "bt_mac_addr", R.string.bluetooth_mac_default);
                    Notification.Start(devAddr);
                    mNotificationStart = true;
                }
            }    
        }     
    }
    
    /**
     * The guard is cleared before stopping, so a later startNotification can run again.
     */
    public static void stopNotification()
    {
        mNotificationStart = false;
        Notification.Stop();   
    }
    
    public static void setContext(Context context)
    {
    }
    
    private static void onBLEDisconnect()
    { 
    }
    
    /**
     * Forwards device manager events to the currently registered slave callback.
     */
    private static IDeviceCallback mDCB_Host   = new IDeviceCallback()
                                               {
                                                   public void onConnectCompleted(DMStatus status)
                                                   {
                                                       if (mDCB_Slave != null)
                                                           mDCB_Slave.onConnectCompleted(status);
                                                   }

                                                   public void onLogFileListRead(DMStatus result, List<DeviceLogFileInfoEx> logFileInfosList)
                                                   {
                                                       if (mDCB_Slave != null)
                                                           mDCB_Slave.onLogFileListRead(result, logFileInfosList);
                                                   }

                                                   public void onLogFileRead(DMStatus result, DeviceLogFileInfoEx fileInfo, String filePathName)
                                                   {
                                                       if (mDCB_Slave != null)
                                                           mDCB_Slave.onLogFileRead(result, fileInfo, filePathName);
                                                   }

                                                   public void onLogFileConverted(DMStatus result, DeviceLogFileInfoEx logFileInfo, String filePathName)
                                                   {
                                                       if (mDCB_Slave != null)
                                                           mDCB_Slave.onLogFileConverted(result, logFileInfo, filePathName);
                                                   }

                                                   public void onBonded(DMStatus result)
                                                   {
                                                       if (mDCB_Slave != null)
                                                           mDCB_Slave.onBonded(result);
                                                   }

                                                   public void onFileUploaded(DMStatus result, DeviceLogFileInfoEx deviceFile)
                                                   {
                                                       if (mDCB_Slave != null)
                                                           mDCB_Slave.onFileUploaded(result, deviceFile);
                                                   }

                                                   public void onStateChanged(int stateID)
                                                   {
                                                       if (mDCB_Slave != null)
                                                           mDCB_Slave.onStateChanged(stateID);
                                                       if (stateID == 0)
                                                           onBLEDisconnect();
                                                   }

                                                   public void onDisconnectCompleted(int status)
                                                   {
                                                       Helper.log("Data provider", "onDisconnectCompleted");
                                                       // After forwarding the event, resumes the scan that
                                                       // deviceScan deferred. This happens only if the last
                                                       // requested step is still Scan and a scan callback
                                                       // was saved.
                                                       if (mDCB_Slave != null)
                                                           mDCB_Slave.onDisconnectCompleted(status);
                                                       
                                                       if (mDeviceState == EDeviceState.Scan)
                                                       { 
                                                           if (mSDCB_Slave != null)
                                                           {                                                              
                                                               deviceScan(mSDCB_Slave);
                                                           }
                                                       }
                                                       else
                                                           onBLEDisconnect();
                                                   }

                                                   @Override
                                                   public void onProgressUpdate(long id, int progress)
                                                   {
                                                       if (mDCB_Slave != null)
                                                           mDCB_Slave.onProgressUpdate(id, progress);
                                                   }

                                                   @Override
                                                   public void onServerEEUpdate(DMStatus result)
                    {
                    }
                                               };
        
    /**
     * Parameter bundle for TREND_Ex requests, passed through the Object overload of Download. The
     * TREND_Ex branch reads its package-private fields directly.
     */
    public static class Trend
    {
        public static final int DATA_PERIOD = 10;
        DPActiveType actType;
        DPBaseType period;
        long timeStamp = 0;
        int year = 2014;
        int monthWeek = 10;
        int day = 1;
        int range = 10;
        
        /**
         * Here 2 maps to run, 1 to bike and any other value to total, as for TREND. period stays
         * null unless a longer constructor sets it.
         */
        public Trend(int type)
        {
            if(type == 2)
                this.actType = DPActiveType.DPAT_Run;
            else if(type == 1)
                this.actType = DPActiveType.DPAT_Bike;
            else
                this.actType = DPActiveType.DPAT_Total;
        }
        
        /**
         * The calendar-style constructors leave timeStamp at 0. Only the six-argument one changes
         * range from its default of 10.
         */
        public Trend(int type, DPBaseType period, int year, int monthWeek)
        {
            this(type);
            this.period = period;
            this.year = year;
            this.monthWeek = monthWeek;
        }
        
        public Trend(int type, DPBaseType period, int year, int monthWeek, int day)
        {
            this(type, period, year, monthWeek);
            this.day = day;
        }
        
        public Trend(int type, DPBaseType period, int year, int monthWeek, int day, int range)
        {
            this(type, period, year, monthWeek, day);
            this.range = range;
        }
        
        /**
         * The timestamp constructors keep the defaults year 2014, monthWeek 10 and day 1. The
         * timestamp goes straight to getTrendEx2Data and is read as epoch milliseconds for
         * logging.
         */
        public Trend(int type, DPBaseType period, long timeStamp)
        {
            this(type);
            this.period = period;
            this.timeStamp = timeStamp;
        }
        
        public Trend(int type, DPBaseType period, long timeStamp, int range)
        {
            this(type, period, timeStamp);
            this.range = range;
        }
    }
}
