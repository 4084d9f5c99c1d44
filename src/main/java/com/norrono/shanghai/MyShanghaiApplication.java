package com.norrono.shanghai;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norrono.common.common.GlobalInfo;
import com.norrono.common.devicemanager.DeviceManager;
import com.norrono.common.devicemanager.ServerEEManager;

/**
 * The application: keeps its context for GlobalInfo, and points the app at the servers that the
 * default preferences name (http_url, upload_url, server_ee_url); unset keys keep the code's
 * defaults.
 */
public class MyShanghaiApplication extends Application {
	private static Context m_context = null;

	public static Context getAppContext(){
		return m_context;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		m_context = getApplicationContext();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_context);
		String httpUrl = prefs.getString("http_url", null);
		if( httpUrl != null )
			GlobalInfo.setHttpUrl(httpUrl);
		String uploadUrl = prefs.getString("upload_url", null);
		if( uploadUrl != null )
			DeviceManager.getInstance().setUploadServerUrl(uploadUrl);
		String serverEEUrl = prefs.getString("server_ee_url", null);
		if( serverEEUrl != null )
			ServerEEManager.setServerEEUrl(serverEEUrl);
	}
}
