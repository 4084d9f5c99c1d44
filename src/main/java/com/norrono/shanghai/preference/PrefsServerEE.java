/*
 * Runs the update of the device's ServerEE data over Bluetooth and shows its progress, or opens
 * the device manager when no device address is stored. onCreateView starts the update through the
 * common service with a DeviceCallback, a loading box, a GPS animation and a one-minute timeout.
 * The callbacks report progress and outcomes, and most outcomes end in showMsgOnUiThread. That
 * method clears the loading box and shows a message whose OK button leaves the screen.
 * mUpdateFinish lets later disconnect or state events tell a finished update from a failed one,
 * and onDestroy stops the timer, animation and service.
 */
package com.norrono.shanghai.preference;

import android.app.Fragment;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrono.common.common.GlobalInfo;
import com.norrono.common.devicemanager.DeviceManager;
import com.norrono.common.devicemanager.IDeviceCallback;
import com.norrono.common.devicemanager.IDeviceManager;
import com.norrono.shanghai.R;
import com.norrono.shanghai.common.Prefs;
import com.norrono.shanghai.utility.DataProvider;
import com.norrono.shanghai.utility.Helper;
import com.norrono.shanghai.utility.IMsgBoxCallback;
import com.norrono.shanghai.utility.ITimerCallback;
import com.norrono.shanghai.utility.LoadingBox;
import com.norrono.shanghai.utility.MessageBox;
import com.norrono.shanghai.utility.UiTimer;

import java.util.List;

public class PrefsServerEE extends Fragment implements View.OnClickListener {
	
	/**
	 * 1000 * 60 = 60000, one minute. The timer started in onCreateView is stopped in onBonded, so
	 * this limits the wait until bonding.
	 */
	private final int GET_FILE_TIMEOUT = (1000 * 60);
	
	private String mMacAddr = "";
	private AnimationDrawable mGpsAnim = null;
	/**
	 * Each instance owns its own timer, created in its constructor.
	 */
	private UiTimer mGetFileTimer = null;
	/**
	 * Set true only when onServerEEUpdate reports success, so that a disconnect or a state of 0
	 * arriving afterwards does not show the failure message.
	 */
	private boolean mUpdateFinish = false;
	private LoadingBox mLoadingBox = null;
	MessageBox mMsg = null;
	
	public PrefsServerEE() {
		mGetFileTimer = new UiTimer(new ITimerCallback() {
			@Override
			public void CallbackEvent(int state, String data) {
				mGetFileTimer.Stop();
				mGpsAnim.stop();
				GlobalInfo.getCommonService().stopServerEE();
				String errMsg = getText(R.string.Msg_FailAndTryAgain) + " " + getText(R.string.Msg_TurnOnBT);
				showMsgOnUiThread(errMsg);
				Helper.log("PrefsServerEE", "Get file time out");
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.prefs_server_ee, container, false);

		// An empty address selects the device-manager branch below instead of starting an update.
		mMacAddr = (String)Prefs.getValue("", this.getActivity(), "bt_mac_addr", R.string.bluetooth_mac_default);
		getActivity().setTitle(R.string.ServerEE);
		((DrawerLayout)this.getActivity().findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		if (!mMacAddr.equals("")) {
			mUpdateFinish = false;
			Helper.log("PrefsServerEE", "startServerEE");
			// The box is created before the service starts, because setLoadingProgress ignores
			// progress while mLoadingBox is null.
			showLoadingBox(getActivity().getString(R.string.Msg_UpdatingGPS));
			mGetFileTimer.Start(GET_FILE_TIMEOUT);
			GlobalInfo.getCommonService().startServerEE(mMacAddr, new DeviceCallback(), false);
			
			ImageView iv = (ImageView) rootView.findViewById(R.id.gps_bg);
			iv.setBackgroundResource(R.drawable.anim_update_gps);
			mGpsAnim = (AnimationDrawable) iv.getBackground();
			mGpsAnim.start();
		}
		else {
			runDeivceManager();
		}

		return rootView;
	}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (mGpsAnim != null)
			mGpsAnim.stop();
		
		if (mGetFileTimer != null)
			mGetFileTimer.Stop();
		hideLoadingBox();
		// Clearing the reference turns progress and hide calls from callbacks that arrive late
		// into no-ops.
		mLoadingBox = null;
		// Stopping the service here ends an update that is still running when the user leaves the
		// screen.
		GlobalInfo.getCommonService().stopServerEE();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// prevent screen off
		this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		DataProvider.setContext(getActivity());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// allow screen off
		this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	
	/**
	 * The switch to PrefsDeviceManager runs from a timer with a delay of 1, so the fragment is
	 * replaced after onCreateView has returned its view and not during it. The argument passes
	 * "type" as 2.
	 */
	private void runDeivceManager() {
		UiTimer ui = new UiTimer(new ITimerCallback() {
			@Override
			public void CallbackEvent(int state, String data) {
				Fragment fragment = new PrefsDeviceManager();
				Bundle args = new Bundle();
				args.putInt("type", 2);
				fragment.setArguments(args);
				getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
			}});
		ui.Start(1);
	}
	
	/**
	 * Receives events from the common service and may be called off the UI thread, which is why
	 * the UI work goes through runOnUiThread. Five callbacks only log; onBonded, onStateChanged,
	 * onDisconnectCompleted, onProgressUpdate and onServerEEUpdate act.
	 */
	class DeviceCallback implements IDeviceCallback {

		@Override
		public void onConnectCompleted(IDeviceManager.DMStatus result) {
			Helper.log("PrefsServerEE", "m_deviceCallBack.onConnectCompleted: status = " + result);
		}

		@Override
		public void onLogFileListRead(IDeviceManager.DMStatus result, List<DeviceManager.DeviceLogFileInfoEx> logFileInfosList) {
			Helper.log("PrefsServerEE", "m_deviceCallBack.onLogFileListRead: status = " + result);
		}

		@Override
		public void onLogFileRead(IDeviceManager.DMStatus result, DeviceManager.DeviceLogFileInfoEx fileInfo, String filePathName) {
			Helper.log("PrefsServerEE", "m_deviceCallBack.onLogFileRead: status = " + result);
		}

		@Override
		public void onLogFileConverted(IDeviceManager.DMStatus result, DeviceManager.DeviceLogFileInfoEx fileInfo, String filePathName) {
			Helper.log("PrefsServerEE", "m_deviceCallBack.onLogFileConverted: status = " + result);
		}

		@Override
		public void onBonded(IDeviceManager.DMStatus result) {
			Helper.log("PrefsServerEE", "m_deviceCallBack.onBonded: status = " + result);
			// Bonding, whatever its result, ends the timeout. Only a certification failure shows a
			// message here.
			mGetFileTimer.Stop();
			if (result == IDeviceManager.DMStatus.DMStatus_CertificationFail)
				showMsgOnUiThread((String) getText(R.string.Msg_DeviceNotFound));
		}

		@Override
		public void onFileUploaded(IDeviceManager.DMStatus result, DeviceManager.DeviceLogFileInfoEx fileInfo) {
			Helper.log("PrefsServerEE", "m_deviceCallBack.onFileUploaded: status = " + result);
		}

		@Override
		public void onStateChanged(int result) {
			Helper.log("PrefsServerEE", "m_deviceCallBack.onStateChanged: state = " + result);
			// A state of 0 before success counts as a failure. After success it is ignored.
			if (mUpdateFinish == false && result == 0) {
				String errMsg = getText(R.string.Msg_FailAndTryAgain) + " " + getText(R.string.Msg_TurnOnBT);
				showMsgOnUiThread(errMsg);
			}
		}

		@Override
		public void onDisconnectCompleted(int result) {
			Helper.log("PrefsServerEE", "m_deviceCallBack.onDisconnectCompleted: result = " + result);
			if (mUpdateFinish == false) {
				String errMsg = getText(R.string.Msg_FailAndTryAgain) + " " + getText(R.string.Msg_TurnOnBT);
				showMsgOnUiThread(errMsg);
			}
		}

		@Override
		public void onProgressUpdate(long totalPkg, int percent) {
			Helper.log("PrefsServerEE", "m_deviceCallBack.onProgressUpdate: progress = " + percent);
			// Copied into a final local so the anonymous Runnable can capture it.
			final int value = percent;
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setLoadingProgress(value);
				}});
		}

		@Override
		public void onServerEEUpdate(IDeviceManager.DMStatus result) {
			Helper.log("PrefsServerEE", "m_deviceCallBack.onServerEEUpdate: result = " + result);
			// Statuses other than these three show no message and leave the loading box open.
			if (result == IDeviceManager.DMStatus.DMStatus_Success) {
				mUpdateFinish = true;
				showMsgOnUiThread((String) getText(R.string.Msg_Complete));
			}
			else if (result == IDeviceManager.DMStatus.DMStatus_DownloadServerEEFail) {
				showMsgOnUiThread((String) getText(R.string.Msg_HttpError));
			}
			else if (result == IDeviceManager.DMStatus.DMStatus_WriteServerEEError) {
				String errMsg = getText(R.string.Msg_FailAndTryAgain) + " " + getText(R.string.Msg_TurnOnBT);
				showMsgOnUiThread(errMsg);
			}
		}
	};
	
	/**
	 * The box is kept so that hideLoadingBox and setLoadingProgress can reach it later.
	 */
	private void showLoadingBox(String msg) {
		mLoadingBox = new LoadingBox(this.getActivity(), msg);
	}
	
	private void hideLoadingBox() {
		if (mLoadingBox != null) {
			mLoadingBox.hide();
		}
	}
	
	private void setLoadingProgress(int percent) {
		if (mLoadingBox != null) {
			mLoadingBox.setProgress(percent);
		}
	}
	
	private void showMsgOnUiThread(final String msg) {
		// The loading box is hidden on the calling thread, and the rest runs on the UI thread.
		hideLoadingBox();
		final String errMsg = msg;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mGpsAnim.stop();
				// The previous message is hidden first, so repeated outcomes such as a state
				// change followed by a disconnect leave only the newest one on screen.
				if (mMsg != null)
					mMsg.hide();
				
				mMsg = new MessageBox(getActivity(), 2, getString(R.string.ServerEE), errMsg, new IMsgBoxCallback() {
					@Override
					public void onClick(final View view) {
						// Only the OK button leaves the screen, through the activity's back
						// handling.
						if (view.getId() == R.id.msg_ok)
							getActivity().onBackPressed();
					}
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id){}
					
					@Override
					public void setCustomView(LinearLayout layout){}
				});
				mMsg.show();
			}});
	}

}
