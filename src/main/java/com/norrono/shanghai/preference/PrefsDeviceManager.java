/*
 * Lets the user scan for nearby devices, lists them strongest signal first, and lets them pick one
 * to continue with. The scan button toggles scanning through DataProvider's device-state calls and
 * starts a 15 second UiTimer. Each scan result reaches the callback, is dropped if its address was
 * already seen, and is otherwise added to the list behind a SimpleAdapter and re-sorted on the UI
 * thread. When the timer fires it ends the scan, and if nothing was found it swaps the list for a
 * hint. Tapping an entry stops scanning, stores its address under "bt_mac_addr" and replaces the
 * content frame with a next screen chosen by the "type" argument.
 */
package com.norrono.shanghai.preference;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.norrono.common.devicemanager.DeviceManager;
import com.norrono.common.devicemanager.IDeviceCallback;
import com.norrono.common.devicemanager.IDeviceManager;
import com.norrono.common.devicemanager.IScanDeviceCallbacks;
import com.norrono.shanghai.R;
import com.norrono.shanghai.common.Prefs;
import com.norrono.shanghai.utility.DataProvider;
import com.norrono.shanghai.utility.EDeviceState;
import com.norrono.shanghai.utility.Helper;
import com.norrono.shanghai.utility.IMsgBoxCallback;
import com.norrono.shanghai.utility.ITimerCallback;
import com.norrono.shanghai.utility.MessageBox;
import com.norrono.shanghai.utility.UiTimer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class PrefsDeviceManager extends Fragment implements View.OnClickListener
{
	/**
	 * Values for the "type" argument, which is read into mPurpose. HANDLE_SERVER_EE sends a chosen
	 * device to PrefsServerEE, and any other value sends it to PrefsDeviceConnect.
	 */
	public static final int HANDLE_DEVICE_CONNECT = 1;
	public static final int HANDLE_SERVER_EE = 2;
	
	/**
	 * Milliseconds, passed to mScanTimer.Start when a scan begins.
	 */
	private final int SCAN_TIMEOUT = 15000; // 15s
	
	private String mAddress;
	/**
	 * Addresses already shown, used only to skip repeat scan results for the same device. It is
	 * cleared together with mList at the start of each scan.
	 */
	private List<String> mListItems = new ArrayList<String>();
	/**
	 * True while a scan is requested. It picks the button text in getScanBtnString and decides
	 * whether a completed disconnect restarts the scan.
	 */
	private boolean mIsScan = false;
	private int mPurpose = 0;
	
	/**
	 * Rows behind mAdapter, each a map holding "name", "address" and "rssi". Only name and address
	 * are bound to views, and rssi is used for sorting.
	 */
	ArrayList<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
	private SimpleAdapter mAdapter;
	private ListView mListView=null;
	private View mRootView = null;
	
	/**
	 * The field is static, so each new instance's constructor replaces the timer built by any
	 * earlier instance.
	 */
	private static UiTimer mScanTimer = null;
	/**
	 * Waiting dialog shown until the first scan result arrives or the timer fires.
	 */
	MessageBox mMsg=null;

	public PrefsDeviceManager()
	{
		// Scan timeout: stop scanning and show a hint when nothing was found
		mScanTimer = new UiTimer(new ITimerCallback()
		{
			@Override
			public void CallbackEvent(int _state, String _msg)
			{
				hideMsgBox();
				mScanTimer.Stop();
				DataProvider.stopDeviceScan();
				mIsScan = false;
				
				// mRootView stays null until onCreateView runs, so the view updates are skipped if
				// the timer fires before then.
				if (mRootView != null)
					((TextView) mRootView.findViewById(R.id.dev_scan)).setText(getScanBtnString());
				
				// If no device arrived within the timeout, the list is hidden and the no-device
				// message and image are shown instead.
				if (mList.size() <= 0 && mRootView != null)
				{
					String str = getText(R.string.Msg_NoDeviceFound) + " " + getText(R.string.Msg_TurnOnBT);
					((TextView) mRootView.findViewById(R.id.scan_msg)).setText(str);
					mRootView.findViewById(R.id.scan_bg).setBackgroundResource(R.drawable.bt_scan);
					mRootView.findViewById(R.id.scan_msg).setVisibility(View.VISIBLE);
					mRootView.findViewById(R.id.image_view).setVisibility(View.VISIBLE);
					mRootView.findViewById(R.id.list_view).setVisibility(View.GONE);
				}
				
				Helper.log("PrefsDeviceManager", "Scan time out");
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.prefs_device_manager, container, false);
		
		// Kept so the timer callback and onClick can reach these views after creation.
		mRootView = rootView;
		
		Bundle args = getArguments();
		// Without arguments mPurpose stays 0, so a selection leads to PrefsDeviceConnect.
		if (args!=null)
			mPurpose = args.getInt("type");
		
		getActivity().setTitle(R.string.DeviceManager);
		
		rootView.findViewById(R.id.scan_bg).setBackgroundResource(R.drawable.bt_pairing);
		
		final DrawerLayout drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
    	// The drawer is locked closed while this screen is shown, and nothing here unlocks it.
    	drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		
		TextView tv = (TextView) rootView.findViewById(R.id.dev_scan);
		tv.setText(getScanBtnString());
		tv.setOnClickListener(this);
		
		// Binds the shared mList to the rows. Changes to mList must be followed by
		// notifyDataSetChanged on the UI thread.
		mAdapter = new SimpleAdapter(getActivity(),
			mList,
			R.layout.prefs_device_list_item,
			new String[] { "name", "address"},
			new int[] { R.id.dev_name, R.id.dev_mac });
		
		mListView = (ListView)rootView.findViewById(R.id.list_view);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new ListItemClickListener());
		
		return rootView;
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		
		// Stops the timer and the scan so neither callback fires after the fragment is gone, then
		// moves the device state to Suspend.
		mScanTimer.Stop();
		DataProvider.stopDeviceScan();
		DataProvider.devStateParser(EDeviceState.Suspend);
	}

	@Override
	public void onClick(View v) 
	{
		Helper.log("PrefsDeviceManager", "id->" + v.getId());
		
		if (v.getId()==R.id.dev_scan)
		{
			// Flips the scan state before the text is set, so the button reads Stop scan while a
			// scan runs.
			mIsScan = mIsScan?false:true;
			
			((TextView)v).setText(getScanBtnString());
			
			if (mIsScan)
			{		
				// Show waiting anim
				onDataRefresh();
				
				// Each scan starts empty, so old rows and their duplicate-check entries do not
				// carry over.
				mListItems.clear();
				mList.clear();
				mAdapter.notifyDataSetChanged();
		
				// Resets to Initial before requesting Scan, passing the callback that fills the
				// list.
				DataProvider.devStateParser(EDeviceState.Initial);
				DataProvider.devStateParser(EDeviceState.Scan, mScanDeviceCallbacks); // start deivce scan
				
				mRootView.findViewById(R.id.image_view).setVisibility(View.GONE);
				mRootView.findViewById(R.id.list_view).setVisibility(View.VISIBLE);
				
				mScanTimer.Start(SCAN_TIMEOUT);
				
			}
			else
				DataProvider.stopDeviceScan();
		}
	}
	
	private String getScanBtnString()
	{
		return getString(mIsScan?R.string.StopScan:R.string.scan);
	}
	
	/**
	 * Receives each scan result and posts all list changes through runOnUiThread, because the
	 * adapter's data may only change on the UI thread.
	 */
	IScanDeviceCallbacks mScanDeviceCallbacks = new IScanDeviceCallbacks(){

		@Override
		public void onScanDevice(final String address, final String name, final int rssi, byte[] scanRecord) {
			
			Helper.log("PrefsDeviceManager", "onScanDevice: comming->" + name);
			
			// UI update
			getActivity().runOnUiThread(new Runnable() {
		        public void run() {
			// A device reported again is ignored, so its first rssi value is the one kept for
			// sorting.
			if (mListItems.contains(address))
				return;

			Helper.log("PrefsDeviceManager", "onScanDevice: address = "
					+ address + "  name = " + name);
			
			mListItems.add(address);

			HashMap<String, Object> item = new HashMap<String, Object>();
			// Concatenating with an empty string turns a null name or address into the text
			// "null".
			item.put("name", ""+name);
			item.put("address", ""+address);
			item.put("rssi", rssi);
			mList.add(item);
			
			try 
			{
				// Strongest signal first
				Collections.sort(mList, new Comparator<HashMap<String, Object>>(){
				
				  @Override
				  public int compare(HashMap<String, Object> l1, HashMap<String, Object> l2) 
				  {
						// The rssi is read back through its string form. The comparator orders
						// rows by descending rssi, so -40 sorts before -70: compare(-40, -70)
						// returns -1.
						int r1 = Integer.valueOf(l1.get("rssi")+"");
						int r2 = Integer.valueOf(l2.get("rssi")+"");
						return r1 == r2 ? 0 : (r1 < r2 ? 1 : -1);
				  }
				});			
			} 
			catch (Exception e) 
			{
				// A sort failure is only logged, and the new row stays at the end of the list.
				Helper.log("Collections", "exception->" + e);
			}
			
		        	Helper.log("PrefsDeviceManager", "runOnUiThread");
		        	mAdapter.notifyDataSetChanged();
		        	// Closes the waiting dialog once a result has been shown.
		        	hideMsgBox();
		        }
			});
			
		}
		
	};
	
	 private class ListItemClickListener implements ListView.OnItemClickListener 
	 {
		 @Override
		 public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		 {	
			// Stop scning
			DataProvider.stopDeviceScan();
			 
			// position indexes mList directly because the adapter shows mList in the same order.
			final HashMap<String, Object> o = mList.get(position);
			
			// Save address
			final String macAddr = String.valueOf(o.get("address"));
			Helper.log("onItemClick", "item->"+position+" name->" + o.get("name") + " addr->" + macAddr);
			// The address is saved before the fragment switch, so the next screen can read it from
			// the "bt_mac_addr" preference.
			Prefs.setValue(macAddr, getActivity(), "bt_mac_addr");
			
			DataProvider.devStateParser(EDeviceState.StartNotification);
			
			Fragment fragment=null;
			if (mPurpose==HANDLE_SERVER_EE)
				fragment = new PrefsServerEE();
			else
				fragment = new PrefsDeviceConnect(); 
			
			getFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment)
				.commit();	
		 }
	 };
	
	private void hideMsgBox()
	{
		if (mMsg!=null)
			mMsg.dismiss();
	}
	
	private void onDataRefresh()
	{
		// A new dialog is built only when none is showing, so repeated scans do not stack dialogs.
		if (mMsg==null || mMsg.isShowing()==false)
		{
			mMsg = new MessageBox(getActivity(), 1, "", null
					,
					new IMsgBoxCallback()
					{
						public void setCustomView(LinearLayout _layout)
						{
							View item=LayoutInflater.from(getActivity()).inflate(R.layout.common_progress, null, false);
							
							_layout.setPadding(0, 0, 0, 0);
							// Index 0 places the progress view above anything else the box's
							// layout holds.
							_layout.addView(item, 0); // top
						}
						
						// Clicks inside the dialog do nothing; it closes only through hideMsgBox.
						public void onClick(View _v)
						{
							;
						}

						public void onItemClick(AdapterView<?> _parent, View _view, int _position, long _id)
						{
							;
						}
					}		
				);
							
			mMsg.show(); 
		}
	}
	
	/**
	 * Device events where only onDisconnectCompleted acts. It restarts the scan with the same
	 * result callback if a scan is still requested, and every other event is ignored.
	 */
	class DeviceCallback implements IDeviceCallback
	{

		@Override
		public void onFileUploaded(IDeviceManager.DMStatus result,
				DeviceManager.DeviceLogFileInfoEx deviceFile) {
			
		}

		@Override
		public void onDisconnectCompleted(int state) {
			if(mIsScan){
				DataProvider.devStateParser(EDeviceState.Scan, mScanDeviceCallbacks); 
			}
		}

		@Override
		public void onProgressUpdate(long downloadedSize, int percent) {
			
		}

		@Override
		public void onStateChanged(int state) {
			
		}

		@Override
		public void onConnectCompleted(IDeviceManager.DMStatus state) {
			
		}

		@Override
		public void onServerEEUpdate(IDeviceManager.DMStatus state) {
			
		}

		@Override
		public void onLogFileListRead(IDeviceManager.DMStatus result,
				List<DeviceManager.DeviceLogFileInfoEx> logFileInfosList) {
			
		}

		@Override
		public void onLogFileRead(IDeviceManager.DMStatus result,
				DeviceManager.DeviceLogFileInfoEx logFileInfo, String localFileName) {
			
		}

		@Override
		public void onLogFileConverted(IDeviceManager.DMStatus result,
				DeviceManager.DeviceLogFileInfoEx logFileInfo, String localFileName) {
			
		}

		@Override
		public void onBonded(IDeviceManager.DMStatus result) {
			
		}

	}
	
}
