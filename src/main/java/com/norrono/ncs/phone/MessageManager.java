/*
 * Lazily created singleton that holds the one registered IncomingCallExtension so the call
 * receiver can reach it; getExtension returns null until setExtension runs.
 */
package com.norrono.ncs.phone;

public class MessageManager {

	private final static String TAG = "MessageManager";
	private static MessageManager sInstance;
	private IncomingCallExtension mExtension;

	public static MessageManager getInstance(){
		if(sInstance==null){
			sInstance = new MessageManager();
		}
		return sInstance;
	}
	
	public void setExtension(IncomingCallExtension extension){
		mExtension = extension;
	}
	
	public IncomingCallExtension getExtension(){
		return mExtension;
	}
}
