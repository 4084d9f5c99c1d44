/*
 * Static switch for NotificationCenterService, tied to one Bluetooth address. Init stores the
 * context and starts the service with the saved address when the notify_onoff preference equals
 * the On string. Start ignores an empty address and the address already running; otherwise it
 * stops the service and starts it again with the new address and the account encoded by CommonLib.
 * Init must run before Start or Stop, because both build their intents from the stored context.
 */
package com.norrono.shanghai.utility;

import android.content.Context;
import android.content.Intent;

import com.norrono.common.common.CommonLib;
import com.norrono.ncs.NotificationCenterService;
import com.norrono.shanghai.R;
import com.norrono.shanghai.common.Prefs;
import com.norrono.shanghai.preference.PrefsData;

public class Notification {
	private static Context mContext = null;
	/**
	 * Address the service was last started with; empty while stopped.
	 */
	private static String mAddress = "";
	
	Notification() {

	}

	public static void Init(Context context) {
		mContext = context;
		
		String sN_Switcher = (String) Prefs.getValue("", mContext, "notify_onoff", R.string.notify_default);
		
		if (sN_Switcher.equals((String) mContext.getResources().getText(R.string.On))) {
			String addr = (String) Prefs.getValue("", mContext, "bt_mac_addr", R.string.bluetooth_mac_default);
			
			// Start NCService
			Start(addr);			
		}
	}

	public static void Start(String addr) {
		if (!addr.equals("")) {
			if (!addr.equals(mAddress)) {
				// Stop clears mAddress, so it has to run before the new address is stored.
				Stop();
				
				Helper.log("Notification", "Start (addr)->" + addr);
				mAddress = addr;

				// Use bluetooth address to connect and start service
				Intent updateExtensionsIntent = new Intent(mContext, NotificationCenterService.class);
				updateExtensionsIntent.setAction(NotificationCenterService.ACTION_UPDATE_EXTENSIONS);
				updateExtensionsIntent.putExtra(NotificationCenterService.EXTRA_UPDATE_REASON, 3);
				updateExtensionsIntent.putExtra(NotificationCenterService.EXTRA_DEVICE_ADDRESS, mAddress);
				updateExtensionsIntent.putExtra("com.brytonsport.ncs.extra.USER_ADDRESS", CommonLib.getAccountEncrypt8((String)PrefsData.get(PrefsData.EType.UserAccount)));
				mContext.startService(updateExtensionsIntent);
			}
			else {
				Helper.log("Notification", "Service already start for ->" + addr);
			}
		}
		else {
			Helper.log("Notification", "Null address. Please check it!");
		}
	}

	public static void Stop() {
		Helper.log("Notification", "Stop");
		
		mAddress = "";
		
		// stopService finds the service by its component, so the action set here doesn't affect
		// which service stops.
		Intent updateExtensionsIntent = new Intent(mContext, NotificationCenterService.class);
		updateExtensionsIntent.setAction(NotificationCenterService.ACTION_UPDATE_EXTENSIONS);
		mContext.stopService(updateExtensionsIntent);
	}
}
