/*
 * Turns phone call state changes into notifications published through the NotificationExtension
 * base class. On first initialization the instance registers itself with the MessageManager
 * singleton, where IncomingCallReceiver finds it and passes each call state broadcast to
 * addNotification. A ringing state looks up the caller's contact name, builds a body from the
 * name, number and current time, and publishes an added event. Any other state publishes a removed
 * event that reuses the body stored by the last ringing call.
 */
package com.norrono.ncs.phone;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.norrono.ncs.ExtensionData;
import com.norrono.ncs.NotificationExtension;
import com.norrono.ncs.constant.CategoryID;
import com.norrono.ncs.constant.EventFlags;
import com.norrono.ncs.constant.EventID;

import java.text.SimpleDateFormat;
import java.util.Date;

public class IncomingCallExtension extends NotificationExtension {
	private final static String TAG = "IncomingCallExtension";
	
	private String mBody;
	
	/**
	 * Registration is skipped on reconnect, so the manager keeps the reference set at first start.
	 */
	protected void onInitialize(final boolean isReconnect) {
		final String msg = "onInitialize";
		logi(msg);
		super.onInitialize(isReconnect);
		if(!isReconnect){
			logi("setExtension to MessageManager");
			MessageManager manager = MessageManager.getInstance();
			manager.setExtension(this);
		}		
	}

	@Override
	protected void onUpdateData(final int what) {
		
	}

	public void addNotification(final String calUaNumber,final boolean isIncomingCall){
		
		ExtensionData extData = new ExtensionData();
		
		if(isIncomingCall){
			
			String name = qureyContactName(this, calUaNumber);
			
			StringBuilder bodyBuilder = new StringBuilder();
			bodyBuilder.append( name + " " + calUaNumber );
			bodyBuilder.append( "\n" + SimpleDateFormat.getDateTimeInstance().format(new Date()) );
			// The body is kept in mBody so that the later removal event carries the same message
			// text as the added one; before any ringing event it is still null.
			mBody = bodyBuilder.toString();
			
			extData.setTitle("incoming call").setEventId(EventID.NOTIFICATION_ADDED).setMessage(mBody)
			.setAttribute("E0",name).setAttribute("E1",calUaNumber)
			.setCategoryID(CategoryID.INCOMING_CALL).setEventFlag(EventFlags.IMPORTANT);
			
		}else{
			extData.setTitle("incoming call").setEventId(EventID.NOTIFICATION_REMOVED).setMessage(mBody)
			.setAttribute("E2","")
			.setCategoryID(CategoryID.INCOMING_CALL).setEventFlag(EventFlags.IMPORTANT);
			
		}
		
		publishUpdate(extData);
	}
	
		public String qureyContactName(Context context, String incoming_number){
			
			Uri findContactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(incoming_number));
			String[] columns = {ContactsContract.PhoneLookup.DISPLAY_NAME};
			
			
			Cursor cursor = context.getContentResolver().query(findContactUri, columns, null, null, null);
			
			String name="";
			// A number with no matching contact leaves the name empty, so the body then starts
			// with a space before the number.
			if(cursor.moveToFirst())
			{
				name =  cursor.getString(0);
			}
			cursor.close();
			
			return name;
		}
	

		private void loge(final String message) {
			Log.e(TAG, message);
		}
		
		private void logi(final String message){
			Log.i(TAG, message);		
		}
		
}
