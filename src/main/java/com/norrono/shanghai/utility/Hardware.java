/*
 * Answers device capability questions: whether Bluetooth is present and switched on, whether the
 * system reports Bluetooth Low Energy, and whether any network, or one of a given type, is
 * connected.
 */
package com.norrono.shanghai.utility;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

public class Hardware {
	/**
	 * Sentinel type that isRightInternetType treats as matching every network; it must not equal a
	 * real network type constant.
	 */
	private static final int ALL_AVAILABLE_INTERNET = 999999;
	
	public static boolean isBluetoothAvailable()
	{
		boolean bRet = false;
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// A null default adapter means no Bluetooth hardware. The result is true only when an
		// adapter exists and is enabled.
		if (mBluetoothAdapter == null)
			Helper.log("Hardware", "Device does not support Bluetooth");
		else if (mBluetoothAdapter.isEnabled())
		{
			Helper.log("Hardware", "Bluetooth is enable!");
			bRet = true;
		}
		return bRet;
	}
	
	public static boolean isSupportBLE(Context context)
	{
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}
	
	public static boolean isInternetAvailable(Context context)
	{
		return isInternetAvailable(context, ALL_AVAILABLE_INTERNET);
	}
	
	/**
	 * type is compared with NetworkInfo.getType(), for example ConnectivityManager.TYPE_WIFI. The
	 * method returns true at the first network that is CONNECTED and matches, and false when none
	 * does or the connectivity service is missing.
	 */
	public static boolean isInternetAvailable(Context context, int type)
	{
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null)
		{
			NetworkInfo[] info = cm.getAllNetworkInfo();
			for (NetworkInfo is : info) {
				Helper.log("Hardware", "Internet ->" + is);
				if (is.getState() == State.CONNECTED){
					if (isRightInternetType(is, type))
					{
						Helper.log("Hardware", "Internet -> NetworkInfo.State.CONNECTED");
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public static boolean isRightInternetType(NetworkInfo info, int type)
	{
		boolean bRet = false;
		if (type == Hardware.ALL_AVAILABLE_INTERNET || type == info.getType())
			bRet = true;
		return bRet;
	}
}
