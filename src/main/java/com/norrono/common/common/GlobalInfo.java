/*
 * Keeps process-wide static state: one shared HTTP client with its cookie store and context, the
 * session ID and server URL, the registered CommonService, and file locations built as a storage
 * root plus one offset per kind of file. verifyAndFixPathDefault creates the four default folders
 * from the current root and offsets, so changes to those values should come before it runs.
 * Download and statistic requests go through CommonService and return ActRequestData, or
 * CommonServiceError when no service is registered. The full upload runs on its own thread and
 * reports its result by broadcast. The class also copies the database and log file out to storage
 * and forwards hardware checks to Hardware.
 */
package com.norrono.common.common;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.norrono.common.dataprovider.DataProvideOperator;
import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.dataprovider.IDObj;
import com.norrono.common.dataprovider.StaticDataShanghai;
import com.norrono.common.dataprovider.StatisticDataShanghai;
import com.norrono.common.dataprovider.TimeObj;
import com.norrono.common.dbhelper.DBCacheShanghai;
import com.norrono.common.dbhelper.DBModifyManager;
import com.norrono.shanghai.MyShanghaiApplication;
import com.norrono.shanghai.utility.Hardware;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class GlobalInfo {
	/**
	 * Values for m_projectCode; only the getter and setter read or write that field in this class.
	 */
	public static final int 	PROJECT_CODE_SHANGHAI = 1;
	public static final int 	PROJECT_CODE_SMALL_SHANGHAI = 2;
	
	
	public static int m_projectCode 		= PROJECT_CODE_SHANGHAI;
	
	private static Context		m_applicationContext= null;
	private static String		m_sessionID			= new String("Norrono");
	/**
	 * Paths are joined by plain string concatenation, so the root and every offset must end with a
	 * separator, e.g. "/mnt/sdcard/" + "photo/" gives "/mnt/sdcard/photo/".
	 */
	private static String		m_storagePath		= new String("/mnt/sdcard/");
	private static String		m_photoPathOffset	= new String("photo/");
	private static String		m_trackPathOffset	= new String("track/");
	private static String		m_devicePhotoOffset	= new String("devicePhoto/");
	
	/**
	 * The base is fixed; reSetDeviceTrackPathOffset builds the current offset as this base plus a
	 * subfolder, e.g. "devtrack/" + "abc/" gives "devtrack/abc/".
	 */
	private final static String	m_deviceTrackPathBase= new String("devtrack/");
	private static String		m_deviceTrackPathOffset	= new String(m_deviceTrackPathBase);
	private static String		m_trackFileExt		= new String(".json");
	private static String		m_deviceTrackFileExt= new String(".fit");
	private static String		m_setHttpUrl		= new String("http://app.sportsvendor.example/appjr/TBD");
	private static CommonService	m_CommonService	= null;

	private static int			m_timeZoneOffset	= 0;
	
	/**
	 * As set up here, the context has no cookie store attribute. Only initHttpInfo and
	 * getHttpClient(true) link m_cookieStore into m_httpContext.
	 */
	private static DefaultHttpClient m_HttpClient	= new DefaultHttpClient();
	private static BasicCookieStore  m_cookieStore	= new BasicCookieStore();
	private static HttpContext   m_httpContext		= new BasicHttpContext();

	/**
	 * Replaces only the client; the cookie store and context stay as they were.
	 */
	public static void setHttpClient(DefaultHttpClient HttpClient) {
		m_HttpClient = HttpClient;
	}

	public static DefaultHttpClient getHttpClient() {
		return m_HttpClient;
	}

	/**
	 * A forced reset discards the client, cookies and context together, so requests made through
	 * the new context start with an empty cookie store.
	 */
	public static DefaultHttpClient getHttpClient(boolean isForceReset) {
		if( isForceReset ) {
			m_HttpClient	= new DefaultHttpClient();
			m_cookieStore	= new BasicCookieStore();
			m_httpContext	= new BasicHttpContext();
			m_cookieStore.clear();
			m_httpContext.setAttribute ( ClientContext.COOKIE_STORE, m_cookieStore );
		}
		return m_HttpClient;
	}

	/**
	 * Clears the cookie store that the current context holds, once initHttpInfo or a forced reset
	 * has linked the two.
	 */
	public static void clearCookie(){
		m_cookieStore.clear();
	}

	public static HttpContext getHttpContext() {
		return m_httpContext;
	}
	 
	/**
	 * Same reset as getHttpClient(true); it always returns true.
	 */
	public static boolean initHttpInfo() {
		m_HttpClient	= new DefaultHttpClient();
		m_cookieStore	= new BasicCookieStore();
		m_httpContext 	= new BasicHttpContext();
		m_cookieStore.clear();
		m_httpContext.setAttribute ( ClientContext.COOKIE_STORE, m_cookieStore );
		return true;
	}
	
	public static void setTimeZoneOffset( int timeZoneOffset) {
		m_timeZoneOffset = timeZoneOffset;
	}
	
	public static int getTimeZoneOffset() {
		return m_timeZoneOffset;
	}

	/**
	 * Returns false if any default folder is missing and cannot be created.
	 */
	public static boolean initGlobalInfo(Context appContext){
		setAppContext( appContext );
		return verifyAndFixPathDefault();
	}
	
	/**
	 * Sets a default vehicle for shoes (type 0) and bikes (type 1) only where the stored id is 0.
	 * It picks the first entry in list order whose retired flag is 0, so if every entry is retired
	 * the default stays 0.
	 */
	public static void verifyAndSetDefaultVehicle(){
		if( PreferenceManagerEx.getDefaultVehicle(0) == 0 ){
			StaticDataShanghai shoesList = new StaticDataShanghai();
			// Without the shoes list, the bike default is not checked either.
			if( DataProvideOperator.getStatic(DataProvideOperator.DPStaticRequestType.DPSR_ShoesList, shoesList, false) != EStatusType.Success ){
				return;
			}
			if( shoesList.m_shoesDataList != null ){
				for( StaticDataShanghai.ShoesData aData:shoesList.m_shoesDataList ){
					if( aData.retired == 0 ){
						PreferenceManagerEx.setDefaultVehicle(aData.id, 0);
						break;
					}
				}
			}
		}

		if( PreferenceManagerEx.getDefaultVehicle(1) == 0 ){
			StaticDataShanghai shoesList = new StaticDataShanghai();
			if( DataProvideOperator.getStatic(DataProvideOperator.DPStaticRequestType.DPSR_BikesList, shoesList, false) == EStatusType.Success && shoesList.m_bikeDataList != null ){
				for( StaticDataShanghai.BikeData aData:shoesList.m_bikeDataList ){
					if( aData.retired == 0 ){
						PreferenceManagerEx.setDefaultVehicle(aData.id, 1);
						break;
					}
				}
			}
		}
		
	}
	
	public static boolean verifyAndFixPathDefault(){
		// The && chain stops at the first folder that fails, so the folders after it are not
		// created.
		return verifyAndFixPath( m_storagePath + m_photoPathOffset ) &&
				verifyAndFixPath( m_storagePath + m_trackPathOffset ) &&
				verifyAndFixPath( m_storagePath + m_deviceTrackPathOffset ) &&
				verifyAndFixPath( m_storagePath + m_devicePhotoOffset );
	}

	/**
	 * Returns true when the path already exists or mkdirs creates it. Only exists() is checked, so
	 * a plain file at that path also counts as success. The do/while(false) lets break skip the
	 * success assignment.
	 */
	public static boolean verifyAndFixPath( String path ){
		boolean isSuccess = false;
		do{
			File folder = new File( path );
			if ( !folder.exists() )
			{
				if ( !folder.mkdirs() )
				{
					break;	//Create fail return error.
				}
			}
			isSuccess = true;	//Successfully.
		}while( false );

		return isSuccess;
	}	
	
	/**
	 * Does nothing if no application context is available.
	 */
	public static void deleteAllDBs() {
		Context aContext = getAppContext();
		if( aContext != null ){
			aContext.deleteDatabase("norrono_db");
		}
	}
	
	public static boolean isLocalDataModifiedExist(){
		return DBModifyManager.isModifiedDataExist();
	}
	
	/**
	 * The status reports only that the request went to CommonService, not how it turned out. The
	 * IDObj is used fresh; downloadWebStaticDate makes the same call but sets m_ID to 0
	 * explicitly.
	 */
	public static EStatusType updateStaticData() {
		EStatusType dataOperateStatus = EStatusType.ActRequestData;
		IDObj aIDObj = new IDObj();
		if( isCommonService() ){
			getCommonService().HttpGetShanghaiStatic( aIDObj, 99 );
		}
		else{
			dataOperateStatus = EStatusType.CommServiceError;
		}
		return dataOperateStatus;
	}

	public static void setAppContext(Context appContext){
		// The stored context is always taken from MyShanghaiApplication, and getAppContext also
		// reads from there rather than from this field.
		m_applicationContext = MyShanghaiApplication.getAppContext();
	}	
	
	public static Context getAppContext(){
		return MyShanghaiApplication.getAppContext();
	}

	public static void setProjectCode(int code ) {
		m_projectCode = code;
	}
	
	public static int getProjectCode() {
		return m_projectCode;
	}

	public static void setSessionID( String seesionID ){
		m_sessionID = seesionID;
	}
	
	public static String getSessionID(){
		return m_sessionID;
	}

	public static void setHttpUrl( String hrl ){
		m_setHttpUrl = hrl;
	}

	public static String getHttpUrl(){
		return m_setHttpUrl;
	}
	
	public static void setCommonService( CommonService commonService ){
		m_CommonService = commonService;
	}

	public static CommonService getCommonService(){
		return m_CommonService;
	}
	
	public static boolean isCommonService(){
		return m_CommonService != null;
	}

	public static EStatusType downloadWebStaticDate(){
		EStatusType aEStatusType = EStatusType.ActRequestData;
		if( isCommonService() ){
			IDObj aIDObj = new IDObj();
			aIDObj.m_ID = 0;
			getCommonService().HttpGetShanghaiStatic(aIDObj, 99 );		
		}
		else{
			aEStatusType = EStatusType.CommServiceError;
		}
		return aEStatusType;
	}

	/**
	 * Runs on the caller's thread and returns the upload status directly, unlike
	 * uploadAllModifiedDateToServer.
	 */
	public static EStatusType uploadWebStaticDate(){
		StaticDataShanghai aStaticDataShanghai = new StaticDataShanghai();
		return aStaticDataShanghai.uploadStaticData();
	}	

	/**
	 * Returns ActUploadData at once; the real outcome arrives later as a broadcast.
	 */
	public static EStatusType uploadAllModifiedDateToServer(){
		//Start a thread to process request
		Thread httpThread = new Thread(new Runnable() {
			@Override
			public void run() {
				//Statistic data is uploaded first, then static data; success is broadcast only if both succeed.
				int 			iStatusCode		= 200;
				String 			strIntentAction = "com.norrono.common.common.CommonService.HTTP_UPLOAD_FINISH";
				
				StatisticDataShanghai aStatisticDataShanghai = new StatisticDataShanghai();
				EStatusType retUploadTrends = aStatisticDataShanghai.uploadStatisticData();
				EStatusType retStatus = retUploadTrends;
				
				// EmptyData counts as success, so nothing to upload does not block the static
				// upload or trigger an error broadcast.
				if( (retUploadTrends == EStatusType.EmptyData || retUploadTrends == EStatusType.Success) ){
					StaticDataShanghai aStaticDataShanghai = new StaticDataShanghai();
					EStatusType retUploadStatic = aStaticDataShanghai.uploadStaticData();
					retStatus = retUploadStatic;
					
					if( !(retUploadStatic == EStatusType.EmptyData || retUploadStatic == EStatusType.Success) ) {
						strIntentAction = "com.norrono.common.common.CommonService.HTTP_ERROR";
						iStatusCode		= 0;
					}
				}
				else {					
					strIntentAction = "com.norrono.common.common.CommonService.HTTP_ERROR";
					iStatusCode		= 0;
				}
				
				Intent i = new Intent(strIntentAction);
				i.putExtra("ResStatus", retStatus);
				i.putExtra("ResCode",	iStatusCode);
				// Sent from the worker thread, so receivers must not assume the call comes from
				// the main thread.
				GlobalInfo.getAppContext().sendBroadcast(i);
			}
		});

		httpThread.start();
		
		return EStatusType.ActUploadData;
	}
	
	/**
	 * Each ID is treated as a timestamp and reduced to a month-level TimeObj with week and day set
	 * to 0. IDs from the same month therefore give identical entries, and the list does not remove
	 * them. Null or empty input returns EmptyData.
	 */
	public static EStatusType updateStatisticDataByUploadTracks( List<Integer> listIDs ){
		EStatusType retStatisticDataStatus = EStatusType.ActRequestData;
		if( listIDs != null && listIDs.size() != 0 ){
			List<TimeObj> aListTimeObj = new ArrayList<TimeObj>();
			for( Integer aID : listIDs ){
				TimeObj aTimeObj = CommonLib.convertTimestampToFileNameDate( aID );
				aTimeObj.setTimeTage( TimeObj.TimeTag.Month );
				aTimeObj.setWeek( 0 );
				aTimeObj.setDay( 0 );
				aListTimeObj.add( aTimeObj );
			}
			if( aListTimeObj.size() == 0 ){
				retStatisticDataStatus = EStatusType.EmptyData;
			}
			else{
				DBCacheShanghai dbCacheShanghai = new DBCacheShanghai();
				// The cached trend records for these IDs are deleted before the service check, so
				// they are gone even when CommonServiceError is returned.
				dbCacheShanghai.deleteTrendCacheRecordByList( listIDs );
				if( isCommonService() ){
					getCommonService().HttpGetShanghaiStatistic( aListTimeObj );
					retStatisticDataStatus = EStatusType.ActRequestData;
				}
				else{
					retStatisticDataStatus = EStatusType.CommServiceError;
				}
			}
		}else{
			retStatisticDataStatus = EStatusType.EmptyData;
		}
		return retStatisticDataStatus;
	}

	
	public static void setStoragePath( String aStr ){
		m_storagePath = aStr;
	}
	
	public static String getStoragePath(){
		return m_storagePath;
	}

	/**
	 * Unlike the reSet variants, this setter does not create the folder; call
	 * verifyAndFixPathDefault or verifyAndFixPath afterwards.
	 */
	public static void setPhotoPathOffset( String aStr ){
		m_photoPathOffset = aStr;
	}
	
	public static String getPhotoPath() {
		return getStoragePath() + m_photoPathOffset;
	}

	public static void setTrackPathOffset( String aStr ){
		m_trackPathOffset = aStr;
	}
	
	public static String getTrackPath() {
		return getStoragePath() + m_trackPathOffset;
	}

	/**
	 * Tries the new offset and goes back to the previous one if the folder cannot be created, so
	 * the field always names a folder that existed when it was set.
	 */
	public static void reSetDeviceTrackPathOffset( String aStr ){
		String tmpPath = m_deviceTrackPathOffset;
		m_deviceTrackPathOffset = getDeviceTrackPathOffsetBase() + aStr;
		if( !GlobalInfo.verifyAndFixPath( GlobalInfo.getStoragePath() + m_deviceTrackPathOffset ) ){
			m_deviceTrackPathOffset = tmpPath;
		}
	}
	
	public static String getDeviceTrackPathOffsetBase(){
		return m_deviceTrackPathBase;
	}

	public static String getDeviceTrackPath(){
		return getStoragePath() + m_deviceTrackPathOffset;
	}

	/**
	 * Gives the base device-track folder without its trailing separator, e.g.
	 * "/mnt/sdcard/devtrack/" becomes "/mnt/sdcard/devtrack". It ignores any subfolder set by
	 * reSetDeviceTrackPathOffset.
	 */
	public static String getDeviceTrackPathWo(){
		String tmpStr = getStoragePath() + getDeviceTrackPathOffsetBase();
		return tmpStr.substring(0, tmpStr.length() - 1);
	}
	
	public static void setDevicePhotoPathOffset( String aStr ){
		m_devicePhotoOffset = aStr;
	}

	/**
	 * Same rollback rule as reSetDeviceTrackPathOffset, but aStr is used as the whole offset with
	 * no base in front of it.
	 */
	public static void reSetDevicePhotoPathOffset( String aStr ){
		String tmpPath = m_devicePhotoOffset;
		m_devicePhotoOffset = aStr;
		if( !GlobalInfo.verifyAndFixPath( GlobalInfo.getStoragePath() + m_devicePhotoOffset) ){
			m_devicePhotoOffset = tmpPath;
		}
	}

	public static String getDevicePhotoPath(){
		return getStoragePath() + m_devicePhotoOffset;
	}

	public static void setTrackFileExt( String aStr ){
		m_trackFileExt = aStr;
	}
	
	public static String getTrackFileExt(){
		return m_trackFileExt;
	}
	
	public static void setDeviceTrackFileExt( String aStr ){
		m_deviceTrackFileExt = aStr;
	}
	
	public static String getDeviceTrackFileExt(){
		return m_deviceTrackFileExt;
	}

	/**
	 * Copies the database into the storage root as "norrono_db", overwriting any earlier copy.
	 * Nothing happens if the database file does not exist.
	 */
	public static void copyDBfileToStorageFolder(){
		// Any exception, for example from a missing storage root, is swallowed, so the caller gets
		// no sign that the copy failed. try-with-resources closes both channels.
		try {
			File currentDB = getAppContext().getDatabasePath("norrono_db");
		    File backupDB = new File(getStoragePath(), "norrono_db");
		    if (currentDB.exists()) {
		        try (FileChannel src = new FileInputStream(currentDB).getChannel();
		             FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
		            dst.transferFrom(src, 0, src.size());
		        }
		    }
		} catch (Exception e) {
		}
	}

	/**
	 * Copy log file to SDcard
	 * */
	
	public static String copyLogFileToSDFolder() 
	{
		File currentDB = null;
		File backupDB = null;
		String logName = null;
		File extStore = null;
		
		
		// The source is Norrono.log under the storage root, but the copy goes to the external
		// storage directory, not to the storage root.
		try 
		{
			// The backup name follows the pattern "Norrono yyyy-MM-dd HH-mm-ss.log", so copies made
			// in the same second overwrite each other.
			SimpleDateFormat dateFormat	= new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
			String aDate				= dateFormat.format(new Date());

			extStore = Environment.getExternalStorageDirectory();
			
			logName	 = "Norrono.log";
			currentDB = new File( getStoragePath(),logName);
			
			logName  = "Norrono " + aDate + ".log";
			backupDB = new File( extStore, logName);
			
			if (currentDB.exists()) 
			{
				try (FileChannel src = new FileInputStream(currentDB).getChannel();
				     FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
					dst.transferFrom(src, 0, src.size());
				}
			}
			
		} catch (Exception e) {
		}
		
		// Returns the external storage directory whenever it was obtained, even if no log existed
		// or the copy failed. It returns "" only when extStore is still null.
		return (extStore != null ? extStore.toString() : "");
	}
	
	/**
	 * Reports whether an internet connection is available over Wi-Fi, as Hardware determines it.
	 */
	public static boolean isWifiEnable(){
		return Hardware.isInternetAvailable(getAppContext(), ConnectivityManager.TYPE_WIFI);
	}
	
	public static boolean isSupportBLE(){
		return Hardware.isSupportBLE(getAppContext());
	}


	
}
