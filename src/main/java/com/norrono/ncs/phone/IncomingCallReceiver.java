package com.norrono.ncs.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class IncomingCallReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(final Context context,final Intent intent) {
		
		TelephonyManager telephonyManager;
		
		telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		AddNotificationListener listener = new AddNotificationListener();
		
		telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		
		String number = intent.getExtras().getString("incoming_number");
		
		
	}
	
	/**
	 * Events are dropped while no IncomingCallExtension has registered with MessageManager.
	 */
	class AddNotificationListener extends PhoneStateListener{
		@Override
		public void onCallStateChanged(final int state, final String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			IncomingCallExtension icext = MessageManager.getInstance().getExtension();
			if(icext != null){
								
				// Every state other than ringing, including off-hook when a call is answered,
				// sends a removal event.
				if(TelephonyManager.CALL_STATE_RINGING == state){				
					icext.addNotification(incomingNumber,true);					
				}else {
					icext.addNotification(incomingNumber,false);
				}
			}
		}
	}	
	
}
