/*
 * Runs as a bound Android service that owns the device manager, two repeating Handler timers and
 * the HTTP command pipeline. Clients bind, reach the service through LocalBinder and call the
 * Http* entry points. Each entry point builds an HttpActionBase subclass. Its prepareHttpCmd turns
 * the inputs into an HttpCmdObjShanghai, runEx serializes that to JSON, and ActHttpRequestEx posts
 * it as a multipart request. By default a request runs on a single worker thread guarded by
 * m_isHttpThreadActive, and its outcome is broadcast as an Intent; with auto-threading off it runs
 * on the caller's thread and returns the status directly. A separate ServerEEex path downloads
 * through ServerEEManager and then asks the device manager to connect.
 */
package com.norrono.common.common;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Pair;

import com.norrono.common.cache.SHCache;
import com.norrono.common.dataprovider.DataProvideOperator;
import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.dataprovider.IDObj;
import com.norrono.common.dataprovider.TimeObj;
import com.norrono.common.dataprovider.TrendEx2Data;
import com.norrono.common.dataprovider.TrendExData;
import com.norrono.common.dbhelper.DBCache;
import com.norrono.common.dbhelper.DBCommUtility;
import com.norrono.common.devicemanager.DeviceManager;
import com.norrono.common.devicemanager.IDeviceCallback;
import com.norrono.common.devicemanager.IDeviceManager;
import com.norrono.common.devicemanager.ServerEEManager;
import com.norrono.common.http.HttpCmdDefinition;
import com.norrono.common.http.HttpCmdObjShanghai;
import com.norrono.common.http.HttpCmdTimeTag;
import com.norrono.common.http.HttpDataParser;
import com.norrono.common.http.HttpDataParserShanghaiStatic;
import com.norrono.common.http.HttpDataParserShanghaiStatisticUp;
import com.norrono.common.http.HttpDataParserShanghaiTrendEx;
import com.norrono.common.http.HttpDataParserShanghaiTrendEx2;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CommonService extends Service {
	private final static String DBG_TAG = "CommonService";
	
	/**
	 * Action names of the result broadcasts sent by HttpActionBase.run's worker thread: uploads
	 * that succeed, downloads that succeed, and every failure.
	 */
	public static final String HTTP_UPLOAD_FINISH = "com.norrono.common.common.CommonService.HTTP_UPLOAD_FINISH";
	public static final String HTTP_DOWNLOAD_FINISH = "com.norrono.common.common.CommonService.HTTP_DOWNLOAD_FINISH";
	public static final String HTTP_ERROR = "com.norrono.common.common.CommonService.HTTP_ERROR";
    /**
     * Extra keys on those broadcasts. The status extra carries the EStatusType and the code extra
     * the int HTTP status, which is 0 when no response arrived or the command could not be built.
     */
    public static final String HTTP_RESPONSE_CODE_TAG = "ResCode";
    public static final String HTTP_RESPONSE_STATUS_TAG = "ResStatus";
    
	/**
	 * Counters that are only incremented and logged by the two timer runnables.
	 */
	static long m_timerCountTest = 0;
	static long m_serverEEtimerCountTest = 0;
    
	/**
	 * Last worker thread started by HttpActionBase.run; stopHttpRequest interrupts it.
	 */
	Thread m_httpThread = null;
    /**
     * Set true just before a worker starts and false as the last step of its run. While it is
     * true, any auto-threaded request returns Busy and is not queued.
     */
    boolean m_isHttpThreadActive = false;
    /**
     * When true, a 200 response body is logged as text and counted as Success without being handed
     * to HttpDataParser.
     */
    boolean m_isHttpDebug = false;
    /**
     * Stays null unless GlobalInfo reports BLE support, and is set back to null in onDestroy;
     * every use in this class checks for null first.
     */
    DeviceManager m_deviceManager = null;
    /**
     * Created with the service and shared with the device manager through setServerEEManager. The
     * five-minute timer and the ServerEEex download thread both use this same instance.
     */
    ServerEEManager m_serverEEManager = new ServerEEManager();
    
    private final long TIMER_INTERVAL = 86400 * 1000; // one day
    private Handler m_timerHandler = new Handler();
    /**
     * The Handler is built with no looper argument, so this runnable runs on the thread that
     * constructed the service. It reposts itself at the end, so it repeats every TIMER_INTERVAL
     * until onDestroy removes it.
     */
    private Runnable m_timerRunnable = new Runnable() {
        public void run() {
        	BtLog.logD(DBG_TAG, "Timer -----> " + m_timerCountTest++);
        	// A fresh DBCache is built on each tick, and only the Shanghai cache type is passed to
        	// cacheOldering.
        	DBCache mDBCache = new DBCache();
        	mDBCache.cacheOldering(SHCache.CacheType.CacheType_Shanghai);
            m_timerHandler.postDelayed(this, TIMER_INTERVAL);
        }
    };


    /**
     * 5 * 60 * 1000 = 300000 ms, that is five minutes between ServerEE checks.
     */
    private final long SERVEREE_TIMER_INTERVAL = 5 * 60 * 1000;
    private Handler m_timerHandlerServerEE = new Handler();
    private Runnable m_timerRunnableServerEE = new Runnable() {
        public void run() {
        	// When Wi-Fi is off this round is skipped, but the repost below still runs, so
        	// checking resumes once Wi-Fi is back.
        	if(GlobalInfo.isWifiEnable())
        	{
        		m_serverEEManager.start();
        	}
            m_timerHandlerServerEE.postDelayed(this, SERVEREE_TIMER_INTERVAL);
        }
    };
    
	/**
	 * Holds the ScreenReceiver registered in onCreate so that onDestroy can unregister the same
	 * instance.
	 */
	BroadcastReceiver mScreenStateReceiver = null;

	
	/**
	 * Declared as a non-static inner class so it can reach m_deviceManager. Screen-off disconnects
	 * the device with false as the argument; screen-on only logs. Exceptions from the disconnect
	 * are caught so the broadcast dispatch is not aborted.
	 */
	public class ScreenReceiver extends BroadcastReceiver
	{

			@Override
			public void onReceive(Context context, Intent intent) {
				// The filter built in onCreate admits only these two actions, so getAction is one
				// of them.
				if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
				{
					BtLog.logD(DBG_TAG, "Screean Off");

					if(m_deviceManager != null)
					{
						try{
							BtLog.logD(DBG_TAG, "service get screen off to call deviceDisconect. ");
							m_deviceManager.deviceDisconect(false);
						}catch(Exception e)
						{
					        BtLog.logE(DBG_TAG, "service get screen off to call m_deviceManager.deviceDisconect exception. ");	
						}
					}
				}
				else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON))
				{
					BtLog.logD(DBG_TAG, "Screean On");
				}
			}
	
	}


    @Override  
    public void onCreate() { 
    	BtLog.logD(DBG_TAG, "service onCreate. App = " + getApplication().toString());

    	// Without BLE support the device manager is never fetched. Screen-off handling,
    	// NoticeUpdateServerEE and the ServerEE connect step then do nothing device-related.
    	if(GlobalInfo.isSupportBLE())
    	{
			m_deviceManager = DeviceManager.getInstance();
			if(m_deviceManager != null)
			{
				try{
					// Hands over the service's ServerEEManager so that the device manager and this
					// service work on one shared instance.
					m_deviceManager.setServerEEManager(m_serverEEManager);
				}catch(Exception e)
				{
			        BtLog.logE(DBG_TAG, "service onCreate call m_deviceManager.setServerEEManager exception. ");	
				}
			}
    	}

    	//register broadcast for screen on/off
    	IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    	filter.addAction(Intent.ACTION_SCREEN_OFF);
    	mScreenStateReceiver = new ScreenReceiver();
    	// Android delivers screen on/off broadcasts only to receivers registered at runtime, so
    	// registration happens here instead of in the manifest.
    	registerReceiver(mScreenStateReceiver, filter);
    	// Both timers first fire after a full interval, a day and five minutes respectively, not
    	// at startup.
    	m_timerHandler.postDelayed(m_timerRunnable, TIMER_INTERVAL);
    	m_timerHandlerServerEE.postDelayed(m_timerRunnableServerEE, SERVEREE_TIMER_INTERVAL);
		super.onCreate();
	}  

    @Override  
    public void onDestroy() 
    {
    	BtLog.logD(DBG_TAG, "service onDestroy. App = " + getApplication().toString());
    	// Disconnects the device before the reference is dropped below, so the connection is not
    	// left open once the service is gone.
    	if(m_deviceManager != null)
		{
			try{
		        BtLog.logD(DBG_TAG, "service onDestroy to call deviceDisconect. ");
				m_deviceManager.deviceDisconect(false);
			}catch(Exception e)
			{
		        BtLog.logE(DBG_TAG, "service onDestroy call m_deviceManager.deviceDisconect exception. ");	
			}
		}
    	
    	// Removing the pending callbacks breaks the self-reposting loops of both timers.
    	if ((m_timerHandlerServerEE != null)&&(m_timerRunnableServerEE != null)) {
    		m_timerHandlerServerEE.removeCallbacks(m_timerRunnableServerEE);
    	}
    	
    	if ((m_timerHandler != null)&&(m_timerRunnable != null)) {
    		m_timerHandler.removeCallbacks(m_timerRunnable);
    	}

    	// With the field null, any later screen-off broadcast or NoticeUpdateServerEE call skips
    	// the device manager.
    	m_deviceManager = null;
		
		if(mScreenStateReceiver != null)
		{
			// Pairs with the registerReceiver call in onCreate.
			unregisterReceiver(mScreenStateReceiver);
		}
		
		super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0) {
    	BtLog.logD(DBG_TAG, "service onBind. App = " + getApplication().toString());
        // Every client gets the same LocalBinder, and it hands back this service instance
        // directly.
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
    	BtLog.logD(DBG_TAG, "service onRebind. App = " + getApplication().toString());
    }

    @Override
    public boolean onUnbind(Intent intent) {
    	BtLog.logD(DBG_TAG, "service onUnbind. App = " + getApplication().toString());
        return true; // if need to be called onRebind(Intent intent), return true
    }
    
    /**
     * The field initializer runs when the service object is constructed, so mBinder is ready
     * before onBind can be called, even though it is declared after onBind.
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * A plain Binder with a direct getter, so it only works for clients in the same process as the
     * service.
     */
    public class LocalBinder extends Binder {
        public CommonService getService() {
            return CommonService.this;
        }
    }
    
    /**
     * Read by both ActHttpRequest and ActHttpRequestEx on each 200 response; see m_isHttpDebug.
     */
    public void setHttpParserDebug(boolean isHttpPaserDebug) {
    	m_isHttpDebug = isHttpPaserDebug;
    }
    
    public DeviceManager getDeviceManager()
    {
    	return m_deviceManager;
    }
    
    public String getServiceName() {
        return "Common service.";
    }
    
    /**
     * Only interrupts while a worker is flagged active. The flag is not cleared here; it is
     * cleared only when the worker's run reaches its final step.
     */
    public void stopHttpRequest() {
    	if (m_isHttpThreadActive && (m_httpThread != null)) {
    		m_httpThread.interrupt();
    	}
    }
    
    /**
     * Same shape as every Http* entry point below. Null input returns DataObjNull without any
     * network work. Otherwise run returns Busy if a worker is active, or Success once a worker has
     * been started. Success therefore means "started", and the real result arrives as a broadcast.
     */
    public EStatusType HttpGetShanghaiStatistic(TimeObj tobj) {
    	EStatusType aStatus = EStatusType.Success;
    	if (tobj == null) {
    		aStatus = EStatusType.DataObjNull;
    	} else {
    		HttpActionBase baseObj = new HttpGetShanghaiStatisticCmdObj(tobj);
    		aStatus = baseObj.run(baseObj);
    	}
    	return aStatus;
    }
    
    /**
     * An empty list is rejected like null. Repeated year, month, week or day values in the list
     * are collapsed when the command is built.
     */
    public EStatusType HttpGetShanghaiStatistic(List<TimeObj> tobjList) {
    	EStatusType aStatus = EStatusType.Success;
    	if (tobjList == null || tobjList.size() == 0) {
    		aStatus = EStatusType.DataObjNull;
    	} else {
    		HttpActionBase baseObj = new HttpGetShanghaiStatisticCmdObj(tobjList);
    		aStatus = baseObj.run(baseObj);
    	}
    	return aStatus;
    }
    
    /**
     * The type and iobj.m_ID become the single (type, ID) pair sent in the command.
     */
    public EStatusType HttpGetShanghaiTrack(IDObj iobj, int type) {
    	EStatusType aStatus = EStatusType.Success;
    	if (iobj == null) {
    		aStatus = EStatusType.DataObjNull;
    	} else {
    		HttpActionBase baseObj = new HttpGetShanghaiTrackCmdObj(iobj, type);
    		aStatus = baseObj.run(baseObj);
    	}
    	return aStatus;
    }
    
    public EStatusType HttpGetShanghaiGoal(IDObj iobj, int type) {
    	EStatusType aStatus = EStatusType.Success;
    	if (iobj == null) {
    		aStatus = EStatusType.DataObjNull;
    	} else {
    		HttpActionBase baseObj = new HttpGetShanghaiGoalCmdObj(iobj, type);
    		aStatus = baseObj.run(baseObj);
    	}
    	return aStatus;
    }
    
    public EStatusType HttpGetShanghaiTrend(TimeObj tobj) {
    	EStatusType aStatus = EStatusType.Success;
    	if (tobj == null) {
    		aStatus = EStatusType.DataObjNull;
    	} else {
    		HttpActionBase baseObj = new HttpGetShanghaiTrendCmdObj(tobj);
    		aStatus = baseObj.run(baseObj);
    	}
    	return aStatus;
    }
    
    /**
     * The object must be a TrendExData; prepareHttpCmd casts it on the worker thread.
     */
    public EStatusType HttpGetShanghaiTrendEx(Object dataObj) {
    	EStatusType aStatus = EStatusType.Success;
    	if (dataObj == null) {
    		aStatus = EStatusType.DataObjNull;
    	} else {
    		HttpActionBase baseObj = new HttpGetShanghaiTrendExCmdObj(dataObj);
    		aStatus = baseObj.run(baseObj);
    	}
    	return aStatus;
    }
    
    /**
     * The object must be a TrendEx2Data; prepareHttpCmd casts it on the worker thread.
     */
    public EStatusType HttpGetShanghaiTrendEx2(Object dataObj) {
    	EStatusType aStatus = EStatusType.Success;
    	if (dataObj == null) {
    		aStatus = EStatusType.DataObjNull;
    	} else {
    		HttpActionBase baseObj = new HttpGetShanghaiTrendEx2CmdObj(dataObj);
    		aStatus = baseObj.run(baseObj);
    	}
    	return aStatus;
    }
    
    public EStatusType HttpGetShanghaiStatic(IDObj iobj, int type) {
    	EStatusType aStatus = EStatusType.Success;
    	if (iobj == null) {
    		aStatus = EStatusType.DataObjNull;
    	} else {
    		HttpActionBase baseObj = new HttpGetShanghaiStaticCmdObj(iobj, type);
    		aStatus = baseObj.run(baseObj);
    	}
    	return aStatus;
    }
    
    /**
     * This form always uses a worker thread, because m_isAutoCreateThread defaults to true.
     */
    public EStatusType HttpUploadShanghaiStatic(HttpDataParserShanghaiStatic dataObj, int type) {
    	EStatusType aStatus = EStatusType.Success;
    	if (dataObj == null) {
    		aStatus = EStatusType.DataObjNull;
    	} else {
    		HttpActionBase baseObj = new HttpUploadShanghaiStaticCmdObj(dataObj, type);
    		aStatus = baseObj.run(baseObj);
    	}
    	return aStatus;
    }
    
    /**
     * When isAutoCreateThread is false, the request runs on the caller's thread, ignores the Busy
     * flag, sends no broadcast and returns the request's real status.
     */
    public EStatusType HttpUploadShanghaiStatic(HttpDataParserShanghaiStatic dataObj, int type, boolean isAutoCreateThread) {
    	EStatusType aStatus = EStatusType.Success;
    	if (dataObj == null) {
    		aStatus = EStatusType.DataObjNull;
    	} else {
    		HttpActionBase baseObj = new HttpUploadShanghaiStaticCmdObj(dataObj, type, isAutoCreateThread);
    		aStatus = baseObj.run(baseObj);
    	}
    	return aStatus;
    }
    
    public EStatusType HttpUploadShanghaiStatistic(HttpDataParserShanghaiStatisticUp dataObj, int type) {
    	EStatusType aStatus = EStatusType.Success;
    	if (dataObj == null) {
    		aStatus = EStatusType.DataObjNull;
    	} else {
    		HttpActionBase baseObj = new HttpUploadShanghaiStatisticCmdObj(dataObj, type);
    		aStatus = baseObj.run(baseObj);
    	}
    	return aStatus;
    }
    
    /**
     * Same threading choice as the static upload overload above.
     */
    public EStatusType HttpUploadShanghaiStatistic(HttpDataParserShanghaiStatisticUp dataObj, int type, boolean isAutoCreateThread) {
    	EStatusType aStatus = EStatusType.Success;
    	if (dataObj == null) {
    		aStatus = EStatusType.DataObjNull;
    	} else {
    		HttpActionBase baseObj = new HttpUploadShanghaiStatisticCmdObj(dataObj, type, isAutoCreateThread);
    		aStatus = baseObj.run(baseObj);
    	}
    	return aStatus;
    }
    
    @SuppressWarnings("deprecation")
	private EStatusType ActHttpRequest(List<NameValuePair> params) {
    	EStatusType aStatus = EStatusType.ServerError;
		//Do Http Act..
    	HttpPost httpRequest = new HttpPost(GlobalInfo.getHttpUrl());
		try
		{
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			//Send Request
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			//Check Status
			if(httpResponse.getStatusLine().getStatusCode() == 200)
			{
				if (m_isHttpDebug) {
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					BtLog.logD(DBG_TAG, String.valueOf(strResult));
					aStatus = EStatusType.Success;
				} else {
					//Summary Json
					InputStream instream = httpResponse.getEntity().getContent();
					HttpDataParser parser = new HttpDataParser(instream);
					// Any parser status other than HttpParserStatus_Successful is reported as
					// JsonDataError.
					aStatus = (parser.parsing() == HttpCmdDefinition.HttpMngStatus.HttpParserStatus_Successful)?EStatusType.Success:EStatusType.JsonDataError;
				}
			}
			else
			{
				BtLog.logD(DBG_TAG, "Error Response: " + httpResponse.getStatusLine().toString());
			}
		} catch (ClientProtocolException e)
		{
			BtLog.logE(DBG_TAG, e.getMessage().toString());
			e.printStackTrace();
			
		} catch (IOException e)
		{
			BtLog.logE(DBG_TAG, e.getMessage().toString());
			e.printStackTrace();
		} 
		catch (Exception e)
		{
			BtLog.logE(DBG_TAG, e.getMessage().toString());
			e.printStackTrace();
		} 
		return aStatus;
    }
    
    @SuppressWarnings("deprecation")
	private HttpStatusDataObj ActHttpRequestEx(ByteArrayOutputStream outStreamCmd, List<Pair<String, String>> fileList) {
    	HttpStatusDataObj httpStatusDataObj = new HttpStatusDataObj();
    	httpStatusDataObj.status = EStatusType.NetworkError;
    	httpStatusDataObj.retCode = 0;
        DefaultHttpClient mHttpClient = GlobalInfo.getHttpClient();

		//Do Http Act..
		try
		{
	        HttpPost httppost = new HttpPost(GlobalInfo.getHttpUrl());

			MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			// The CMD part holds the serialized JSON. toString decodes the buffer's bytes with the
			// platform default charset before it is re-sent as UTF-8 text.
			multipartEntity.addPart("CMD", new StringBody(outStreamCmd.toString(), Charset.forName("UTF-8")));

			if (fileList != null) {
				// For each pair, first is the multipart part name and second is a file path.
				// Missing files are logged and left out, and the request is still sent without
				// them.
				for(Pair<String, String> aFile: fileList) {
					File sourceFile = new File(aFile.second);
					if (sourceFile != null)
					{
						BtLog.logD(DBG_TAG, "[upload] name = " + aFile.first + "   file = " + aFile.second);
						
						if (sourceFile.exists()) {
							FileBody tmper=new FileBody(sourceFile);
							multipartEntity.addPart(aFile.first, tmper);
						} else { 
							BtLog.logE(DBG_TAG, "[upload file not exist] name = " + aFile.first + "   file = " + aFile.second);
						}
					}
				}
			}
			
			httppost.setEntity(multipartEntity);
			
			// Send Request
			long sTime = CommonLib.getCurrentTimeMs();
			
			// Blocks this thread until the server replies or the client fails; the elapsed time is
			// logged below.
			HttpResponse httpResponse = mHttpClient.execute(httppost, GlobalInfo.getHttpContext());
			
			httpStatusDataObj.retCode = httpResponse.getStatusLine().getStatusCode();
			BtLog.logD(DBG_TAG, "[http time]: " + Long.toString(CommonLib.getCurrentTimeMs() - sTime));
			// The timer is reset so that the second log line measures only the response handling.
			sTime = CommonLib.getCurrentTimeMs();
			
			//Check Status
			if(httpStatusDataObj.retCode == 200)
			{
				if (m_isHttpDebug) {
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					BtLog.logD(DBG_TAG, String.valueOf(strResult));
					httpStatusDataObj.status = EStatusType.Success;
				} else {
					//Summary Json
					InputStream instream = httpResponse.getEntity().getContent();
					HttpDataParser parser = new HttpDataParser(instream);
					// Four-way mapping: Successful gives Success, AuthenticationFail and
					// ProjectError map to their EStatusType namesakes, and any other parser status
					// gives JsonDataError.
					HttpCmdDefinition.HttpMngStatus paserStatus = parser.parsing();
					if (paserStatus == HttpCmdDefinition.HttpMngStatus.HttpParserStatus_Successful)
					{
						httpStatusDataObj.status = EStatusType.Success;
					} else if (paserStatus == HttpCmdDefinition.HttpMngStatus.HttpParserStatus_AuthenticationFail){
						httpStatusDataObj.status = EStatusType.AuthenticationFail;												
					} else if (paserStatus == HttpCmdDefinition.HttpMngStatus.HttpParserStatus_ProjectError){
						httpStatusDataObj.status = EStatusType.ProjectError;												
					} else {
						httpStatusDataObj.status = EStatusType.JsonDataError;						
					}
				}
			}
			else
			{
				BtLog.logE(DBG_TAG, "Error Response: " + httpResponse.getStatusLine().toString());
			}
			BtLog.logD(DBG_TAG, "[JSon/DB time]: " + Long.toString(CommonLib.getCurrentTimeMs() - sTime));
		} 
		catch (Throwable e)
		{
			BtLog.logE(DBG_TAG, e.getMessage().toString());
			e.printStackTrace();
		} 
		return httpStatusDataObj;
    }
    
    /**
     * Always returns true. A failure inside the device manager is only logged.
     */
    public boolean NoticeUpdateServerEE() {
    	if(m_deviceManager != null)
    	{
    		try{
    			m_deviceManager.noticeServerEEUpdate();
    		}catch(Exception e)
    		{
    	        BtLog.logE(DBG_TAG, "service onDestroy call m_deviceManager.noticeServerEEUpdate exception. ");	
    		}
    	}
    	return true;
    }
    
    /**
     * Allows only one ServerEEex at a time. It returns false without starting anything when one
     * exists, the callback is null or the address is null or empty. True only means the download
     * thread was launched; the outcome reaches the caller through the callback.
     */
    public boolean startServerEE(String deviceAddress, IDeviceCallback highLayerDeviceCallBack, boolean isAutoReconnect) {
    	boolean bRet = false;
    	
    	if (mServerEEex == null && highLayerDeviceCallBack != null && deviceAddress != null && !deviceAddress.isEmpty()) {
        	BtLog.logE(DBG_TAG, "startServerEE - address = " + deviceAddress);

    		mServerEEex = new ServerEEex();
    		mServerEEex.start(deviceAddress, highLayerDeviceCallBack, isAutoReconnect);
    		
    		bRet = true;
    	}
    	
    	return bRet;
    }
    
    /**
     * Returns false when nothing was started. Otherwise it disconnects through ServerEEex.stop and
     * clears mServerEEex, so startServerEE will accept a new call. A download thread that is
     * already running is not stopped and still runs to its end.
     */
    public boolean stopServerEE() {
    	boolean bRet = false;
    	
    	if (mServerEEex == null) {
    		
    	} else {
    		try {
    			mServerEEex.stop();
    		} catch (Exception e) {
    			BtLog.logE(DBG_TAG, "call mServerEEex.stop exception");
    		}
    		
    		mServerEEex = null;
    		bRet = true;
    	}
    	
    	return bRet;
    }
    
    /**
     * Non-null from a successful startServerEE until stopServerEE.
     */
    ServerEEex mServerEEex = null;
    /**
     * Keeps the callback, address and auto-connect flag for one ServerEE session, used by the
     * background thread that _start launches.
     */
    private class ServerEEex {
    	private IDeviceCallback mHighLayerDeviceCallBack = null;
    	private String mDeviceAddress = null;
    	private boolean mIsAutoConnect = false;

    	/**
    	 * Downloads on a new thread. On success the callback gets DownloadServerEESuccess and a
    	 * connect is attempted; if the device manager is null or the connect returns false,
    	 * WriteServerEEError follows. On a false download result the callback gets
    	 * DownloadServerEEFail. If the download itself throws, the exception is only logged and no
    	 * callback is made.
    	 */
    	private void _start() {
    		Thread httpThread = new Thread(new Runnable() {
	    		public void run() {
	            	BtLog.logD(DBG_TAG, "start to download serverEE instance from server");		    			
	    			if(m_serverEEManager != null)
	    			{
	    				try{
	    					if (m_serverEEManager.downloadServerEEDirect2()){
	    						try {
	    							if (mHighLayerDeviceCallBack != null) {
	    								mHighLayerDeviceCallBack.onServerEEUpdate(IDeviceManager.DMStatus.DMStatus_DownloadServerEESuccess);
	    							};
	    						} catch (Exception e) {
	    							BtLog.logE(DBG_TAG, "call mHighLayerDeviceCallBack.onServerEEUpdate exception");
	    						}
	    						// The field is copied once, so the null check and the connect call
	    						// see the same reference even if onDestroy clears the field
	    						// meanwhile.
	    						DeviceManager deviceManager = m_deviceManager;
	    						if(deviceManager == null || !deviceManager.deviceServerEEConnect(mDeviceAddress, mHighLayerDeviceCallBack, mIsAutoConnect))
	        	                {
	        	                	try {
	        	                		if (mHighLayerDeviceCallBack != null) {
	        	                			mHighLayerDeviceCallBack.onServerEEUpdate(IDeviceManager.DMStatus.DMStatus_WriteServerEEError);
	        	                		};
	        	                	} catch (Exception e) {
	        	                		BtLog.logE(DBG_TAG, "call mHighLayerDeviceCallBack.DMStatus_WriteServerEEError exception");
	        	                	}
	        	                }
	    					} else {
	    						try {
	    							if (mHighLayerDeviceCallBack != null) {
	    								mHighLayerDeviceCallBack.onServerEEUpdate(IDeviceManager.DMStatus.DMStatus_DownloadServerEEFail);
	    							};
	    						} catch (Exception e) {
	    							BtLog.logE(DBG_TAG, "call mHighLayerDeviceCallBack.onServerEEUpdate exception");
	    						}
	    					}
	    				}catch(Exception e)
	    				{
	    					BtLog.logE(DBG_TAG, "call m_serverEEManager.downloadServerEEDirect exception");	
	    				}
	    			}
	    		}
	    	});
	    	
	    	httpThread.start();
    	}
    	
    	/**
    	 * The fields are assigned before _start, so the new thread reads this call's values.
    	 */
    	public void start(String deviceAddress, IDeviceCallback highLayerDeviceCallBack, boolean isAutoReconnect){
        	BtLog.logD(DBG_TAG, "start to download serverEE instance from server");		    			
        	mHighLayerDeviceCallBack = highLayerDeviceCallBack;
        	mDeviceAddress = deviceAddress;
        	mIsAutoConnect = isAutoReconnect;
        	
        	_start();
    	}
    	
    	/**
    	 * Passes the stored auto-connect flag to deviceDisconect, while the service's own
    	 * disconnect calls pass false.
    	 */
    	public void stop() {
    		BtLog.logD(DBG_TAG, "stop to download serverEE instance from server");
    		
    		if(m_deviceManager != null)
            {
                try{
                    m_deviceManager.deviceDisconect(mIsAutoConnect);
                }catch(Exception e)
                {
                    BtLog.logE(DBG_TAG, "m_deviceManager.deviceDisconect exception");
                }
            }
    	}
    }
    
    /**
     * Each subclass supplies prepareHttpCmd. Every entry point calls baseObj.run(baseObj), so obj
     * is the object itself.
     */
    private abstract class HttpActionBase {
    	boolean m_isAutoCreateThread = true;
    	
    	/**
    	 * Returning null makes run report JsonDataError without sending anything.
    	 */
    	abstract HttpCmdObjShanghai prepareHttpCmd(HttpActionBase obj);
    	
    	EStatusType run(final HttpActionBase obj) {
    		EStatusType aStatus = EStatusType.Success;
        	if (m_isAutoCreateThread) {
        		// The active flag allows only one auto-threaded request at a time. A second
        		// request while the flag is set gets Busy and is dropped, not queued.
        		if (m_isHttpThreadActive) {
        			aStatus = EStatusType.Busy;
        		} else {
        	    	m_httpThread = new Thread(new Runnable() {
        	    		public void run() {
        	    			HttpStatusDataObj httpStatusDataObj = new HttpStatusDataObj();
        			    	// The command is built on the worker thread, so the session ID read
        			    	// inside prepareHttpCmd is taken at that moment.
        			    	HttpCmdObjShanghai httpCmdObjShanghai = prepareHttpCmd(obj);
        			    	String action = HTTP_UPLOAD_FINISH;
        			    	
        			    	// No command means no request: HTTP_ERROR is broadcast with
        			    	// JsonDataError and code 0.
        			    	if (httpCmdObjShanghai == null) {
        			    		action = HTTP_ERROR;
        			    		httpStatusDataObj.status = EStatusType.JsonDataError;
        			    		httpStatusDataObj.retCode = 0;
        			    	} else {
	        			    	httpStatusDataObj = runEx(httpCmdObjShanghai);
	        					// Uploads that succeed are broadcast as HTTP_UPLOAD_FINISH, downloads as
	        					// HTTP_DOWNLOAD_FINISH; every other status goes out as HTTP_ERROR.
	        					boolean isUpload = obj instanceof HttpUploadShanghaiStaticCmdObj || obj instanceof HttpUploadShanghaiStatisticCmdObj;
	        					action = (httpStatusDataObj.status != EStatusType.Success)?HTTP_ERROR:(isUpload?HTTP_UPLOAD_FINISH:HTTP_DOWNLOAD_FINISH);
        			    	}
        					
        					Intent intent = new Intent(action);
        					intent.putExtra(HTTP_RESPONSE_STATUS_TAG, httpStatusDataObj.status);
        					intent.putExtra(HTTP_RESPONSE_CODE_TAG, httpStatusDataObj.retCode);
        					sendBroadcast(intent);
        					
        					// Cleared as the worker's last step. Until then, every new
        					// auto-threaded request returns Busy.
        					m_isHttpThreadActive = false;
        	    		}
        	    	});
        	    	
        	    	// The flag is set before start, so the worker's final reset can never run
        	    	// before this assignment.
        	    	m_isHttpThreadActive = true;
        	    	m_httpThread.start();
        		}
        	} else {
        		// Synchronous path: it runs on the caller's thread, neither reads nor sets
        		// m_isHttpThreadActive, and sends no broadcast.
        		aStatus = EStatusType.Success;
        		HttpStatusDataObj httpStatusDataObj = new HttpStatusDataObj();
            	HttpCmdObjShanghai httpCmdObjShanghai = prepareHttpCmd(obj);
            	if (httpCmdObjShanghai == null) {
            		aStatus = EStatusType.JsonDataError;
            	} else {
            		httpStatusDataObj = runEx(httpCmdObjShanghai);
            		aStatus = httpStatusDataObj.status;
            	}
        	}
        	return aStatus;
    	}
    	
    	/**
    	 * If getJsonData throws, outStreamCmd stays null and is still passed on; ActHttpRequestEx
    	 * then ends in its catch-all and returns NetworkError with retCode 0.
    	 */
    	private HttpStatusDataObj runEx(HttpCmdObjShanghai httpCmdObjShanghai) {
    		HttpStatusDataObj httpStatusDataObj = new HttpStatusDataObj();

    		ByteArrayOutputStream outStreamCmd = null;
            try {
				outStreamCmd = httpCmdObjShanghai.getJsonData();
			} catch (IOException e) {
				e.printStackTrace();
			}
            // Logs the serialized command, or "null" when serialization failed.
            BtLog.logD(DBG_TAG, String.valueOf(outStreamCmd));
			// Files to attach come from the command's m_httpCommand.m_fileList and may be null,
			// which means a CMD-only request.
			httpStatusDataObj = ActHttpRequestEx(outStreamCmd, httpCmdObjShanghai.m_httpCommand.m_fileList);
    		return httpStatusDataObj;
    	}
    }

    /**
     * Built from either one TimeObj or a list of them; exactly one of the two fields is set by the
     * constructor used.
     */
    private class HttpGetShanghaiStatisticCmdObj extends HttpActionBase {
    	TimeObj m_tobj = null;
    	List<TimeObj> m_tobjList = null;
    	
    	HttpGetShanghaiStatisticCmdObj(TimeObj tobj) {
    		super();
    		m_tobj = tobj;
    	}

    	HttpGetShanghaiStatisticCmdObj(List<TimeObj> tobjList) {
    		super();
    		m_tobjList = tobjList;
    	}

    	@Override
    	HttpCmdObjShanghai prepareHttpCmd(HttpActionBase obj) {
    		HttpGetShanghaiStatisticCmdObj cmdObj = (HttpGetShanghaiStatisticCmdObj)obj;
    		HttpCmdTimeTag cmdT;
    		// For a list, each field is deduplicated separately and kept in order of first
    		// appearance. For example, (year, month, week, day) = (5, 3, 10, 7) and (5, 4, 14, 7)
    		// give years [5], months [3, 4], weeks [10, 14] and days [7]. Which month went with
    		// which week is not kept.
    		if (cmdObj.m_tobj != null) {
    			// Both branches pass 2 as the first HttpCmdTimeTag argument.
    			cmdT = new HttpCmdTimeTag(2, cmdObj.m_tobj.getYear(), cmdObj.m_tobj.getMonth(), cmdObj.m_tobj.getWeek(), cmdObj.m_tobj.getDay());
    		} else {
    			ArrayList<Integer> yearList = new ArrayList<Integer>();
    			ArrayList<Integer> monthList = new ArrayList<Integer>();
    			ArrayList<Integer> weekList = new ArrayList<Integer>();
    			ArrayList<Integer> dayList = new ArrayList<Integer>();
    			for (TimeObj aTimeObj: m_tobjList) {
    				if (!yearList.contains(aTimeObj.getYear())) {
    					yearList.add(aTimeObj.getYear());
    				}
    				if (!monthList.contains(aTimeObj.getMonth())) {
    					monthList.add(aTimeObj.getMonth());
    				}
    				if (!weekList.contains(aTimeObj.getWeek())) {
    					weekList.add(aTimeObj.getWeek());
    				}
    				if (!dayList.contains(aTimeObj.getDay())) {
    					dayList.add(aTimeObj.getDay());
    				}
    			}
    			cmdT = new HttpCmdTimeTag(2, yearList, monthList, weekList, dayList);
    		}
    		
    		ArrayList<String> params = new ArrayList<String>();
            params.add(GlobalInfo.getSessionID());
        	// Each command class passes its own first argument to HttpCmdObjShanghai: 1 here, then
        	// 7, 5, 6, 2, 3, 4, 9 and 10 in the classes below.
        	HttpCmdObjShanghai command = new HttpCmdObjShanghai(1, cmdT, params);
    		return command;
    	}
    }

    private class HttpUploadShanghaiStatisticCmdObj extends HttpActionBase {
    	HttpDataParserShanghaiStatisticUp m_dataObj = null;
    	int m_type = 0;
    	
    	HttpUploadShanghaiStatisticCmdObj(HttpDataParserShanghaiStatisticUp dataObj, int type) {
    		super();
    		m_dataObj = dataObj;
    		m_type = type;
    	}

    	HttpUploadShanghaiStatisticCmdObj(HttpDataParserShanghaiStatisticUp dataObj, int type, boolean isAutoCreateThread) {
    		super();
    		m_dataObj = dataObj;
    		m_type = type;
    		this.m_isAutoCreateThread = isAutoCreateThread;
    	}

    	@Override
    	HttpCmdObjShanghai prepareHttpCmd(HttpActionBase obj) {
    		HttpUploadShanghaiStatisticCmdObj cmdObj = (HttpUploadShanghaiStatisticCmdObj)obj;
    		
    		ArrayList<String> params = new ArrayList<String>();
            params.add(GlobalInfo.getSessionID());
			// Appended after the session ID: "1" when m_isFromDevTrack is set, otherwise "0".
			params.add(cmdObj.m_dataObj.m_isFromDevTrack?"1":"0");
        	HttpCmdObjShanghai command = new HttpCmdObjShanghai(7, params, cmdObj.m_dataObj);
    		return command;
    	}
    }
    
    private class HttpGetShanghaiStaticCmdObj extends HttpActionBase {
    	IDObj m_iobj = null;
    	int m_type = 0;
    	
    	HttpGetShanghaiStaticCmdObj(IDObj iobj, int type) {
    		super();
    		m_iobj = iobj;
    		m_type = type;
    	}

    	@Override
    	HttpCmdObjShanghai prepareHttpCmd(HttpActionBase obj) {
    		HttpGetShanghaiStaticCmdObj cmdObj = (HttpGetShanghaiStaticCmdObj)obj;
    		List<Pair<Integer, Long>> dataPairList = new ArrayList<Pair<Integer, Long>>();
    		// The request type is the Integer half of the pair and the object's m_ID the Long
    		// half. The list always holds exactly this one pair.
    		Pair<Integer, Long> aIDData = new Pair<Integer, Long>(cmdObj.m_type, cmdObj.m_iobj.m_ID);
    		dataPairList.add(aIDData);
    		
    		ArrayList<String> params = new ArrayList<String>();
            params.add(GlobalInfo.getSessionID());
        	HttpCmdObjShanghai command = new HttpCmdObjShanghai(5, params, dataPairList);
    		return command;
    	}
    }

    private class HttpUploadShanghaiStaticCmdObj extends HttpActionBase {
    	HttpDataParserShanghaiStatic m_dataObj = null;
    	int m_type = 0;
    	
    	HttpUploadShanghaiStaticCmdObj(HttpDataParserShanghaiStatic dataObj, int type) {
    		super();
    		m_dataObj = dataObj;
    		m_type = type;
    	}

    	HttpUploadShanghaiStaticCmdObj(HttpDataParserShanghaiStatic dataObj, int type, boolean isAutoCreateThread) {
    		super();
    		m_dataObj = dataObj;
    		m_type = type;
    		this.m_isAutoCreateThread = isAutoCreateThread;
    	}

    	@Override
    	HttpCmdObjShanghai prepareHttpCmd(HttpActionBase obj) {
    		HttpUploadShanghaiStaticCmdObj cmdObj = (HttpUploadShanghaiStaticCmdObj)obj;
    		
    		ArrayList<String> params = new ArrayList<String>();
            params.add(GlobalInfo.getSessionID());
        	// Only the session ID and the data object go into the command; m_type is stored but
        	// not passed on.
        	HttpCmdObjShanghai command = new HttpCmdObjShanghai(6, params, cmdObj.m_dataObj);
    		return command;
    	}
    }
    
    private class HttpGetShanghaiTrackCmdObj extends HttpActionBase {
    	IDObj m_iobj = null;
    	int m_type = 0;
    	
    	HttpGetShanghaiTrackCmdObj(IDObj iobj, int type) {
    		super();
    		m_iobj = iobj;
    		m_type = type;
    	}

    	@Override
    	HttpCmdObjShanghai prepareHttpCmd(HttpActionBase obj) {
    		HttpGetShanghaiTrackCmdObj cmdObj = (HttpGetShanghaiTrackCmdObj)obj;
    		List<Pair<Integer, Long>> dataPairList = new ArrayList<Pair<Integer, Long>>();
    		Pair<Integer, Long> aIDData = new Pair<Integer, Long>(cmdObj.m_type, cmdObj.m_iobj.m_ID);
    		dataPairList.add(aIDData);
    		
    		ArrayList<String> params = new ArrayList<String>();
            params.add(GlobalInfo.getSessionID());
        	HttpCmdObjShanghai command = new HttpCmdObjShanghai(2, params, dataPairList);
    		return command;
    	}
    }
    
    private class HttpGetShanghaiGoalCmdObj extends HttpActionBase {
    	IDObj m_iobj = null;
    	int m_type = 0;
    	
    	HttpGetShanghaiGoalCmdObj(IDObj iobj, int type) {
    		super();
    		m_iobj = iobj;
    		m_type = type;
    	}

    	@Override
    	HttpCmdObjShanghai prepareHttpCmd(HttpActionBase obj) {
    		HttpGetShanghaiGoalCmdObj cmdObj = (HttpGetShanghaiGoalCmdObj)obj;
    		List<Pair<Integer, Long>> dataPairList = new ArrayList<Pair<Integer, Long>>();
    		Pair<Integer, Long> aIDData = new Pair<Integer, Long>(cmdObj.m_type, cmdObj.m_iobj.m_ID);
    		dataPairList.add(aIDData);
    		
    		ArrayList<String> params = new ArrayList<String>();
            params.add(GlobalInfo.getSessionID());
        	HttpCmdObjShanghai command = new HttpCmdObjShanghai(3, params, dataPairList);
    		return command;
    	}
    }
    
    private class HttpGetShanghaiTrendCmdObj extends HttpActionBase {
    	TimeObj m_tobj = null;
    	
    	HttpGetShanghaiTrendCmdObj(TimeObj tobj) {
    		super();
    		m_tobj = tobj;
    	}

    	@Override
    	HttpCmdObjShanghai prepareHttpCmd(HttpActionBase obj) {
    		HttpGetShanghaiTrendCmdObj cmdObj = (HttpGetShanghaiTrendCmdObj)obj;
    		// time tag codes: 1 = year, 2 = month, 3 = week, 4 = day
    		int httpTimeTag = 1;
    		TimeObj.TimeTag timeTag = cmdObj.m_tobj.getTimeTag();
    		if (timeTag == TimeObj.TimeTag.Year) {
    			httpTimeTag = 1;
    		} else if (timeTag == TimeObj.TimeTag.Month) {
    			httpTimeTag = 2;
    		} else if (timeTag == TimeObj.TimeTag.Week) {
    			httpTimeTag = 3;
    		} else if (timeTag == TimeObj.TimeTag.Day) {
    			httpTimeTag = 4;
    		}
    		
    		HttpCmdTimeTag cmdT = new HttpCmdTimeTag(httpTimeTag, cmdObj.m_tobj.getYear(), cmdObj.m_tobj.getMonth(), cmdObj.m_tobj.getWeek(), cmdObj.m_tobj.getDay());
    		ArrayList<String> params = new ArrayList<String>();
            params.add(GlobalInfo.getSessionID());
        	HttpCmdObjShanghai command = new HttpCmdObjShanghai(4, cmdT, params);
    		return command;
    	}
    }
    
    public class HttpGetShanghaiTrendExCmdObj extends HttpActionBase {
    	Object m_dataObj = null;
    	/**
    	 * Filled by prepareHttpCmd and public because the command receives this whole object (see
    	 * the 9 below) and can read the parameters from it.
    	 */
    	public HttpDataParserShanghaiTrendEx.ShanghaiTrendExCommandParam m_trendExCommandParam = null;
    	
    	HttpGetShanghaiTrendExCmdObj(Object dataObj) {
    		super();
    		m_dataObj = dataObj;
    	}

    	@Override
    	HttpCmdObjShanghai prepareHttpCmd(HttpActionBase obj) {
    		HttpGetShanghaiTrendExCmdObj cmdObj = (HttpGetShanghaiTrendExCmdObj)obj;
    		TrendExData aTrendExData = (TrendExData)m_dataObj;
    		// Must be assigned before the command is built, since HttpCmdObjShanghai is given this
    		// object and not the parameters.
    		m_trendExCommandParam = prepareCmdParameter(aTrendExData);
    				
    		ArrayList<String> params = new ArrayList<String>();
            params.add(GlobalInfo.getSessionID());
        	HttpCmdObjShanghai command = new HttpCmdObjShanghai(9, cmdObj, params);
    		return command;
    	}
    	
    	/**
    	 * Returns null for null data or a null list; an empty list gives a non-null param with no
    	 * entries. Each millisecond timestamp produces three entries, Day, Week and Month, all
    	 * with activity type 999 and times in seconds. For example, two timestamps give six
    	 * entries.
    	 */
    	private HttpDataParserShanghaiTrendEx.ShanghaiTrendExCommandParam prepareCmdParameter(TrendExData aTrendExData) {
    		HttpDataParserShanghaiTrendEx.ShanghaiTrendExCommandParam cmdParam = new HttpDataParserShanghaiTrendEx.ShanghaiTrendExCommandParam();
    		
			if (aTrendExData == null || aTrendExData.getNonCacheList() == null) {
				cmdParam = null;
			} else {
				List<Long> nonCacheList = aTrendExData.getNonCacheList();
				for (Long item:nonCacheList) {
					// The input is in milliseconds and the entries are in seconds. The end is
					// derived in milliseconds through the CommonLib month helpers and then divided
					// by 1000.
					long sTime = item/1000;
					long eTime = CommonLib.getNextUTCMonth(item);
					eTime = CommonLib.getyUTCLastDayInMonth(eTime)/1000;
					
					HttpDataParserShanghaiTrendEx.ShanghaiTrendExCommandParamData aParam = new HttpDataParserShanghaiTrendEx.ShanghaiTrendExCommandParamData();
					aParam.base = DataProvideOperator.DPBaseType.DPBT_Day;
					aParam.activityTypeList.add(999);
					aParam.startTime = sTime;
					aParam.endTime = eTime;
					cmdParam.m_paramList.add(aParam);

					HttpDataParserShanghaiTrendEx.ShanghaiTrendExCommandParamData aParam1 = new HttpDataParserShanghaiTrendEx.ShanghaiTrendExCommandParamData();
					aParam1.base = DataProvideOperator.DPBaseType.DPBT_Week;
					aParam1.activityTypeList.add(999);
					// The week entry converts its seconds back to milliseconds for
					// convertToUTCWeek, then back to seconds. The Day and Month entries keep the
					// raw start and end.
					aParam1.startTime = CommonLib.convertToUTCWeek(sTime*1000)/1000;
					aParam1.endTime = CommonLib.convertToUTCWeek(eTime*1000)/1000;
					cmdParam.m_paramList.add(aParam1);
					
					HttpDataParserShanghaiTrendEx.ShanghaiTrendExCommandParamData aParam2 = new HttpDataParserShanghaiTrendEx.ShanghaiTrendExCommandParamData();
					aParam2.base = DataProvideOperator.DPBaseType.DPBT_Month;
					aParam2.activityTypeList.add(999);
					aParam2.startTime = sTime;
					aParam2.endTime = eTime;
					cmdParam.m_paramList.add(aParam2);
				}
			}
    		return cmdParam;
    	}
    }
    
    public class HttpGetShanghaiTrendEx2CmdObj extends HttpActionBase {
    	Object m_dataObj = null;
    	/**
    	 * Filled by prepareHttpCmd and public for the same reason as the TrendEx parameters:
    	 * command 10 below receives this object.
    	 */
    	public HttpDataParserShanghaiTrendEx2.ShanghaiTrendEx2CommandParam m_trendEx2CommandParam = null;
    	
    	HttpGetShanghaiTrendEx2CmdObj(Object dataObj) {
    		super();
    		m_dataObj = dataObj;
    	}

    	@Override
    	HttpCmdObjShanghai prepareHttpCmd(HttpActionBase obj) {
    		HttpGetShanghaiTrendEx2CmdObj cmdObj = (HttpGetShanghaiTrendEx2CmdObj)obj;
    		TrendEx2Data aTrendEx2Data = (TrendEx2Data) m_dataObj;
    		m_trendEx2CommandParam = prepareCmdParameter(aTrendEx2Data);

    		ArrayList<String> params = new ArrayList<String>();
            params.add(GlobalInfo.getSessionID());
        	HttpCmdObjShanghai command = new HttpCmdObjShanghai(10, cmdObj, params);
    		return command;
    	}
    	
    	/**
    	 * Null data or a null list gives null, which makes run report JsonDataError. Otherwise
    	 * each range becomes one entry.
    	 */
    	private HttpDataParserShanghaiTrendEx2.ShanghaiTrendEx2CommandParam prepareCmdParameter(TrendEx2Data aTrendEx2Data) {
    		HttpDataParserShanghaiTrendEx2.ShanghaiTrendEx2CommandParam cmdParam = new HttpDataParserShanghaiTrendEx2.ShanghaiTrendEx2CommandParam();
    		
			if (aTrendEx2Data == null || aTrendEx2Data.getNonCacheList() == null) {
				cmdParam = null;
			} else {
				for (TrendEx2Data.TrendEx2RangeTimestamp item: aTrendEx2Data.getNonCacheList()) {
				
					HttpDataParserShanghaiTrendEx2.ShanghaiTrendEx2CommandParamData aParam = new HttpDataParserShanghaiTrendEx2.ShanghaiTrendEx2CommandParamData();
					// Every entry gets the same sport type, mapped from the data's m_activityType.
					// Start and end are copied without unit conversion.
					aParam.sportType = DBCommUtility.DBDPBaseTypeMapping(aTrendEx2Data.m_activityType);				
					aParam.startTime = item.startTimeStamp;			
					aParam.endTime = item.endTimeStamp;
					cmdParam.m_paramList.add(aParam);
				}
			}
    		return cmdParam;
    	}
    }
    
    /**
     * Blocks the caller's thread. The file is written to path + fileName by plain concatenation,
     * so path must end with a separator. NetworkError is returned when the download fails, and
     * Success otherwise.
     */
    public EStatusType HttpDownloadFile(final String urlStr, final String path, final String fileName) {
    	long sTime = CommonLib.getCurrentTimeMs();
    	EStatusType aStatus = EStatusType.Success;
    	
    	try {
    		URL url = new URL(urlStr);
    		// This connection is opened and connected, but the bytes are read through
    		// url.openStream, which opens a separate connection.
    		URLConnection conection = url.openConnection();
    	     conection.connect();
    	     conection.getContentLength();
    	     
    	     // download the file
    	     try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
    	          OutputStream output = new FileOutputStream(path + fileName)) {
    	         byte data[] = new byte[65535];
    	         long total = 0;
    	         int count;
    	         // Reads in chunks of up to 65535 bytes until read returns -1 at end of stream.
    	         while ((count = input.read(data)) != -1) {
    	             total += count;
    	             output.write(data, 0, count);
    	         }

    	         output.flush();
    	     }
    	} catch (Exception e) {
    		aStatus = EStatusType.NetworkError;
			BtLog.logE(DBG_TAG, e.getMessage().toString());
    	}
    	
		BtLog.logD(DBG_TAG, "[file download time]: " + Long.toString(CommonLib.getCurrentTimeMs() - sTime) + " --> " + urlStr);
    	return aStatus;
    }
    
    /**
     * Returns Success as soon as the thread starts. The download's own status is discarded, and
     * stopHttpRequest does not track this thread.
     */
    public EStatusType HttpDownloadFileInThread(final String urlStr, final String path, final String fileName) {
    	Thread thread = new Thread(){
    		  @Override
    		  public void run() {
    			  	HttpDownloadFile(urlStr, path, fileName);
    		  }
    		};
    		
    		thread.start();	
    	return EStatusType.Success;
    }
    
    /**
     * Carries a status and an HTTP code from ActHttpRequestEx to run. Built with the no-argument
     * constructor, status is null and retCode is 0 until they are assigned.
     */
    private class HttpStatusDataObj {
    	public EStatusType status;
    	public int retCode; // http response code;
    	
    	public HttpStatusDataObj() {
    	}
    	
    	public HttpStatusDataObj(EStatusType aStatus, int aRetCode) {
    		status = aStatus;
    		retCode = aRetCode;
    	}
    }
}
