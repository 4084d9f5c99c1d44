package com.norrono.ncs.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class IncomingCallReceiver extends BroadcastReceiver{

	/**
	 * Each call state broadcast is one event. Events are dropped while no IncomingCallExtension
	 * has registered with MessageManager.
	 */
	@Override
	public void onReceive(final Context context,final Intent intent) {
		IncomingCallExtension icext = MessageManager.getInstance().getExtension();
		if(icext != null){
			// Every state other than ringing, including off-hook when a call is answered,
			// sends a removal event.
			icext.addNotification(intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER),
					TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE)));
		}
	}
	
}
