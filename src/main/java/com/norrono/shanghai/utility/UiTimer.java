/*
 * A one-shot timer that, after a delay, passes the current date text to an ITimerCallback on the
 * main thread. Start posts the timer Runnable to a Handler tied to the constructing thread. That
 * Runnable sends MSG_SUCCESS to a second Handler on the main Looper, which calls the callback and
 * logs other codes. getTimeStr is a separate static formatter for second counts.
 */
package com.norrono.shanghai.utility;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Date;

public class UiTimer {
	
	public static final int MSG_SUCCESS = 0;
	public static final int MSG_FAILURE = 1;
	public static final int MSG_OTHERS = 2;

	/**
	 * A Handler with no arguments binds to the Looper of the thread that builds the UiTimer, so
	 * construction throws on a thread without one.
	 */
	private Handler mThreadHandler = new Handler();
	public ITimerCallback iTimer = null;


	public UiTimer(ITimerCallback obj){
		this.iTimer = obj;
	}
	
	/**
	 * Runs the timer once per call; repeated calls queue extra runs, all of which Stop removes if
	 * they are still pending.
	 */
	public void Start(long milliseconds){
		mThreadHandler.postDelayed(timer, milliseconds);
	}

	public void Stop(){
		mThreadHandler.removeCallbacks(timer);
	}
	
	private Handler mUiHandler = new Handler(Looper.getMainLooper()) {
		/*
		 * handleMessage() defines the operations to perform when
		 * the Handler receives a new Message to process.
		 */
		@Override
		public void handleMessage(Message inputMessage) {
			if(iTimer != null){
				iTimer.CallbackEvent(inputMessage.what, (String)inputMessage.obj);
			}
			
			switch (inputMessage.what) {

			case MSG_SUCCESS:
				break;

			case MSG_FAILURE:
				Helper.log("Handler", "MSG_FAILURE");
				break;
			default:
				Helper.log("Handler", "MSG_default...");
				super.handleMessage(inputMessage);
			}
		}
	};
	
	private Runnable timer = new Runnable() {
		@Override
		public void run() {
			Date curD = new Date();
			String _curD = curD.toString();
			mUiHandler.obtainMessage(MSG_SUCCESS, ""+_curD ).sendToTarget(); 
		}
	};
	
	/**
	 * time is in seconds. For 3725, hh is 1, mm is 2 and ss is 5, so "hh:mm" gives 01:02, "mm:ss"
	 * gives 02:05 (the hour is dropped) and any other format gives 01:02:05. format must not be
	 * null.
	 */
	public static String getTimeStr(long time, String format ){
		int hh = (int)(time/3600);
		int mm = (int)((time%3600)/60);
		int ss = (int)((time%3600)%60);
		String time_str = "";
		if( format.compareTo("hh:mm") == 0 ){
			time_str = String.format("%02d", hh)+":"+String.format("%02d", mm);
		}else if( format.compareTo("mm:ss") == 0 ){
			time_str = String.format("%02d", mm)+":"+String.format("%02d", ss);
		}else {
			time_str = String.format("%02d", hh)+":"+String.format("%02d", mm)+":"+String.format("%02d", ss);
		}
		return time_str;
	}
}
