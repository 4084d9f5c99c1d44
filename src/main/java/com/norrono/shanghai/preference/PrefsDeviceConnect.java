/*
 * Android fragment that connects to the Bluetooth device whose MAC address is stored in
 * preferences. It lists the device's track logs that are not yet saved to the server, newest
 * first, each with a checkbox. It uploads the checked tracks one at a time and opens a detail
 * screen for a tapped track. Device events reach the nested DeviceCallback, which posts view work
 * with runOnUiThread and keeps mList, the list behind the adapter, up to date. The static timer,
 * loading box, upload id list and current file id are shared by every instance of the fragment.
 */
package com.norrono.shanghai.preference;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.norrono.common.common.GlobalInfo;
import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.devicemanager.DeviceManager.DeviceLogFileInfoEx;
import com.norrono.common.devicemanager.IDeviceCallback;
import com.norrono.common.devicemanager.IDeviceManager.DMStatus;
import com.norrono.shanghai.R;
import com.norrono.shanghai.common.Prefs;
import com.norrono.shanghai.dashboard.DashBoardActDetail;
import com.norrono.shanghai.utility.DataProvider;
import com.norrono.shanghai.utility.EDeviceState;
import com.norrono.shanghai.utility.EUnitType;
import com.norrono.shanghai.utility.Helper;
import com.norrono.shanghai.utility.IDataCallback;
import com.norrono.shanghai.utility.IMsgBoxCallback;
import com.norrono.shanghai.utility.ITimerCallback;
import com.norrono.shanghai.utility.LoadingBox;
import com.norrono.shanghai.utility.MessageBox;
import com.norrono.shanghai.utility.UiTimer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PrefsDeviceConnect extends Fragment implements OnClickListener
{
	/**
	 * Timeout in milliseconds (60 s) for the track list read. It is started in onCreateView and
	 * stopped when the list arrives or the fragment is destroyed.
	 */
	private final int GET_FILE_TIMEOUT = 60000;
	
	/**
	 * These are static, so each new fragment replaces the shared timer in its constructor.
	 * isNeedToUpdate later reads mUploadtracks to find which track ids were sent for upload.
	 */
	private static UiTimer mGetFileTimer = null;
	private static LoadingBox mLoadingBox = null;
	private static List<Integer> mUploadtracks = new ArrayList<Integer>();
	
	private DeviceAdapter mAdapter;
	/**
	 * Each map holds "check" (Boolean), "data" (DeviceLogFileInfoEx), "name", "time" and "dist".
	 * The adapter holds this same list, so changing it and then calling notifyDataSetChanged
	 * refreshes the rows.
	 */
	ArrayList<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Progress dialog created by onDataRefresh and dismissed by hideMsgBox.
	 */
	MessageBox mMsg;
	
	private ListView mListView = null;
	/**
	 * Id of the track being uploaded or fetched; onProgressUpdate shows progress only for this id.
	 */
	private static long mUploadFileID = 0;
	
	private String mMacAddr = "";
	/**
	 * Set to true when a row tap requests a file for the detail screen, and to false when the save
	 * button starts an upload. onLogFileConverted opens the detail screen only when it is true.
	 */
	private boolean mIsForDetailPage = false;
	
	public PrefsDeviceConnect()
	{
		// Fires when no track list has arrived in time: it closes the progress dialog, reports the
		// timeout, and hands over to the device manager if nothing is listed.
		mGetFileTimer = new UiTimer(new ITimerCallback()
		{
			@Override
			public void CallbackEvent(int state, String msg)
			{
				hideMsgBox();
				
				mGetFileTimer.Stop();
				new MessageBox(getActivity(), 2, (String)getText(R.string.DeviceConnect), (String)getText(R.string.Msg_Timeout)).show();
				
				if(mList.size() <= 0)
				{
					runDeivceManager();
				}
				
				Helper.log("PrefsDeviceConnect", "Get file time out");
			}
		});
		
		// Registered by isNeedToUpdate; when the statistics request completes, it ends the
		// activity with result code 13.
		mUploadCB = new IDataCallback()
		{
			@Override
			public void CallbackEvent(EStatusType status, Object data)
			{
				getActivity().setResult(13, null);
				getActivity().finish();
			}
		};
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.prefs_device_connect, container, false);
		
		// An empty value means no device has been set up, and this sends the user to the device
		// manager instead of connecting.
		mMacAddr = (String)Prefs.getValue("", getActivity(), "bt_mac_addr", R.string.bluetooth_mac_default);
		getActivity().setTitle(R.string.DeviceConnect);
		
		DrawerLayout drawerLayout = (DrawerLayout)getActivity().findViewById(R.id.drawer_layout);
		// Keeps the navigation drawer closed while this screen is shown.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		
		if(!mMacAddr.equals(""))
		{
			// The timeout starts before connecting, so a device that never answers still ends in
			// the timeout path.
			mGetFileTimer.Start(GET_FILE_TIMEOUT);
			getTrackList();
		}
		else
		{
			runDeivceManager();
		}
		
		// SimpleAdapter binds the Boolean under "check" to the row's checkbox and the strings to
		// the text views.
		mAdapter = new DeviceAdapter(
			getActivity(),
			mList,
			R.layout.prefs_device_track_list_item,
			new String[]{"check", "name", "time", "dist"},
			new int[]{R.id.track_checkbox, R.id.track_name, R.id.track_time, R.id.track_dist});
		
		mListView = (ListView)rootView.findViewById(R.id.list_view);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new ListItemClickListener());
		mListView.setOnItemLongClickListener(new ListItemLongClickListener());
		
		rootView.findViewById(R.id.dev_save).setOnClickListener(this);
		
		return rootView;
	}
	
	@Override
	public void onClick(View v)
	{
		// Save button handler. It starts an upload chain with the first checked, unsaved track;
		// onFileUploaded then uploads the rest one by one. If nothing is checked, nothing happens.
		DeviceLogFileInfoEx fileInfo = getUploadFile();
		
		if(fileInfo != null)
		{
			// The upload id list is reset at the start of each chain; the long file id is narrowed
			// to fit the Integer list.
			mUploadtracks.clear();
			mUploadtracks.add((int)fileInfo.m_deviceLogFileInfo.fileId);
			mIsForDetailPage = false;
			
			showLoadingBox(fileInfo.name);
			DataProvider.devStateParser(EDeviceState.uploadTrack, fileInfo);
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// Stops the timeout, then turns off device callbacks before disconnecting, so no further
		// events reach this fragment.
		mGetFileTimer.Stop();
		DataProvider.devStateParser(EDeviceState.DisableCallback, false);
		DataProvider.devStateParser(EDeviceState.Disconnect, false);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		if((mAdapter != null) && (mList.size() > 0))
			mAdapter.notifyDataSetChanged();
		
		// Keeps the screen on during transfers while visible; onPause clears the flag.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		DataProvider.setContext(getActivity());
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	private IDataCallback mUploadCB = null;
	/**
	 * Returns false without asking GlobalInfo when no track was uploaded. Otherwise it returns
	 * true only when GlobalInfo answers ActRequestData, and then installs mUploadCB so the
	 * activity finishes once the data is back.
	 */
	public boolean isNeedToUpdate()
	{	
		boolean needToUpdate = false;
		
		if(mUploadtracks.size() > 0)
		{
			if(GlobalInfo.updateStatisticDataByUploadTracks(mUploadtracks) == EStatusType.ActRequestData)
			{
				DataProvider.setDataCallback(mUploadCB);
				
				needToUpdate = true;
			}
		}
		
		return needToUpdate;
	}
	
	private void getTrackList()
	{
		// The work runs from a UiTimer started with 1 instead of inside onCreateView: it shows the
		// progress dialog, then connects using the stored MAC and a new DeviceCallback.
		UiTimer connectTimer = new UiTimer(new ITimerCallback()
		{
			@Override
			public void CallbackEvent(int state, String msg)
			{
				onDataRefresh();
				DataProvider.devStateParser(EDeviceState.Connect, new DeviceCallback(), mMacAddr);
			}
		});
		connectTimer.Start(1);
	}
	
	private void runDeivceManager()
	{
		// Deferred the same way; it replaces this fragment with PrefsDeviceManager, passing "type"
		// = 1.
		UiTimer connectTimer = new UiTimer(new ITimerCallback()
		{
			@Override
			public void CallbackEvent(int state, String msg)
			{				
				Fragment fragment = new PrefsDeviceManager();

				Bundle args = new Bundle();
				args.putInt("type", 1);
				fragment.setArguments(args);

				getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
			}
		});
		connectTimer.Start(1);
	}
	
	private DeviceLogFileInfoEx getUploadFile()
	{	
		// Scans mList in display order and returns the first entry that is checked and not saved
		// to the server, recording its id for progress filtering; returns null if there is none.
		// For rows [A unchecked, B checked, C checked] it returns B; once B is uploaded and
		// removed, the next call returns C.
		DeviceLogFileInfoEx fileInfo = null;
		
		for(HashMap<String, Object> o : mList)
		{
			Boolean isCheck = (Boolean)o.get("check");
			fileInfo = (DeviceLogFileInfoEx)o.get("data");
			
			// "check" is always set when rows are built, so unboxing it cannot meet null.
			if(isCheck && fileInfo.isSavedToServer == false)
			{	
				Helper.log("getUploadFile", " prepare to upload file->" + fileInfo.m_deviceLogFileInfo.fileId);
				mUploadFileID = fileInfo.m_deviceLogFileInfo.fileId;
				return fileInfo;
			}
		}
		
		return null;
	}
	
	class DeviceCallback implements IDeviceCallback
	{
		@Override
		public void onBonded(DMStatus result)
		{
			Helper.log("DeviceTestActivity", "m_deviceCallBack.onBonded: status = " + result);
			
			// A certification failure disconnects, shows an error and returns to the device
			// manager without arguments.
			if(result == DMStatus.DMStatus_CertificationFail)
			{
				getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						DataProvider.devStateParser(EDeviceState.Disconnect);
						new MessageBox(getActivity(), 2, getString(R.string.Error), getString(R.string.Msg_ConnectionError)).show();
						hideMsgBox();
						getFragmentManager().beginTransaction().replace(R.id.content_frame, new PrefsDeviceManager()).commit();
					}
				});
			}
		}

		@Override
		public void onConnectCompleted(DMStatus status)
		{
			Helper.log("DeviceTestActivity", "m_deviceCallBack.onConnectCompleted: status = " + status);
		}

		@Override
		public void onDisconnectCompleted(int status)
		{
		}

		@Override
		public void onServerEEUpdate(DMStatus status)
		{
		}

		@Override
		public void onStateChanged(int state)
		{
			Log.d("DeviceTestActivity", "m_deviceCallBack.onStateChanged: state = " + state);
		}

		@Override
		public void onLogFileListRead(DMStatus status, final List<DeviceLogFileInfoEx> logFileInfosList)
		{
			Helper.log("onLogFileListRead", "m_deviceCallBack.onLogFileListRead: status = " + status);
			
			// The list arrived, so the timeout is cancelled before the UI update is posted.
			mGetFileTimer.Stop();
			
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					parseFileInfoToListView(logFileInfosList);
					mAdapter.notifyDataSetChanged();
					hideMsgBox();
					
					// The list can also be empty when every track on the device is already saved
					// to the server.
					if(mList.size() <= 0)
					{
						new MessageBox(getActivity(), 2, (String)getText(R.string.DeviceConnect), (String)getText(R.string.Msg_NoTrackFound)).show();
					}
				}
			});
		}

		@Override
		public void onLogFileRead(DMStatus status, DeviceLogFileInfoEx fileInfo, String filePathName)
		{
			Helper.log("DeviceTestActivity", "m_deviceCallBack.onLogFileRead: status = " + status);
		}

		@Override
		public void onLogFileConverted(DMStatus status, DeviceLogFileInfoEx logFileInfo, String filePathName)
		{
			Helper.log("DeviceTestActivity", "m_deviceCallBack.onLogFileConverted: status = " + status);
			
			// For uploads, mIsForDetailPage is false, so a successful conversion does nothing here
			// and the chain continues in onFileUploaded.
			if(status == DMStatus.DMStatus_Success)
			{
				if(mIsForDetailPage)
				{
					hideLoadingBox();
					toTrackDetailView(logFileInfo);
				}
			}
			else if(status == DMStatus.DMStatus_Fail)
			{
				getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						hideLoadingBox();
						hideMsgBox();
						new MessageBox(getActivity(), 2, (String)getText(R.string.Error), (String)getText(R.string.Msg_GetFileFail)).show();
					}
				});
			}
		}

		@Override
		public void onFileUploaded(DMStatus status, final DeviceLogFileInfoEx deviceFile)
		{
			Log.d("DeviceTestActivity", "m_deviceCallBack.onFileUploaded: status = " + status);
			
			// On success, the uploaded row is found by file id and removed, then the next checked
			// track is uploaded. The chain ends when getUploadFile returns null.
			if(status == DMStatus.DMStatus_Success)
			{
				getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						DeviceLogFileInfoEx fileInfo;
						
						hideLoadingBox();
						
						for(int i = 0 ; i < mList.size() ; i++)
						{
							fileInfo = (DeviceLogFileInfoEx)mList.get(i).get("data");
							
							if(deviceFile.m_deviceLogFileInfo.fileId == fileInfo.m_deviceLogFileInfo.fileId)
							{
								mList.remove(i);
								break;
							}
						}
						
						mAdapter.notifyDataSetChanged();
						
						Helper.log("onFileUploaded", "finish upload and try next one");
						
						// continue with the next checked track, if any
						fileInfo = getUploadFile();
						
						if(fileInfo != null)
						{
							// Each further id is appended, so isNeedToUpdate sees every track
							// uploaded in this chain.
							mUploadtracks.add((int)fileInfo.m_deviceLogFileInfo.fileId);
							showLoadingBox(fileInfo.name);
							DataProvider.devStateParser(EDeviceState.uploadTrack, fileInfo);
						}
						else
						{
							Helper.log("onFileUploaded", "there is no track need to upload");
							hideMsgBox();
						}
					}
				});
			}
			else
			{
				getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						hideLoadingBox();
					}
				});
			}
		}

		@Override
		public void onProgressUpdate(final long trackID, final int progress)
		{
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Progress for any other track id is ignored.
					if(trackID == mUploadFileID)
						setLoadingProgress(progress);
				}
			});
		}
	}
	
	private void parseFileInfoToListView(List<DeviceLogFileInfoEx> logFileInfosList)
	{
		// newest track first
		Collections.sort(logFileInfosList, new Comparator<DeviceLogFileInfoEx>()
		{
			@Override
			public int compare(DeviceLogFileInfoEx fileInfo1, DeviceLogFileInfoEx fileInfo2)
			{
				// fileId is treated as seconds since the epoch and multiplied by 1000 for Date.
				// Later times sort first.
				Date date1 = new Date(fileInfo1.m_deviceLogFileInfo.fileId * 1000L);
				Date date2 = new Date(fileInfo2.m_deviceLogFileInfo.fileId * 1000L);

				if(date1.before(date2))
					return 1;
				else
					return -1;
			}
		});
		
		// The list is rebuilt from scratch on each read, so earlier check marks are dropped.
		mList.clear();
		
		for(DeviceLogFileInfoEx fileInfo : logFileInfosList)
		{
			Date time = new Date(fileInfo.m_deviceLogFileInfo.fileId * 1000L);
			Helper.log("parseFileInfoToListView", "    .fileId : " + fileInfo.m_deviceLogFileInfo.fileId);
			Helper.log("parseFileInfoToListView", "    .name : " + fileInfo.name);
			Helper.log("parseFileInfoToListView", "    .fileId -> date : " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(time));
			Helper.log("parseFileInfoToListView", "    .activityDistance : " + fileInfo.m_deviceLogFileInfo.activityDistance);

			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("check", false);
			item.put("data", fileInfo);
			item.put("name", fileInfo.name);
			// activityTime is formatted by UiTimer.getTimeStr in the hh:mm:ss pattern.
			item.put("time", UiTimer.getTimeStr((int)fileInfo.m_deviceLogFileInfo.activityTime, "hh:mm:ss"));
			
			// The raw distance is integer-divided by 10, then divided by 100.0, which keeps two
			// decimals of raw/1000 before unit conversion. For example, 12345 becomes 1234, then
			// 12.34.
			Double dist = Helper.unitConvert(((int)fileInfo.m_deviceLogFileInfo.activityDistance / 10) / 100.0, EUnitType.Distance, 0);
			// Whole values drop the decimals: 5.0 shows as "5" plus the unit, and 12.34 shows as
			// "12.34" plus the unit.
			if(dist % 1 > 0)
				item.put("dist", String.format("%.2f", dist) + getString(Helper.getUnitString(EUnitType.Distance)));
			else
				item.put("dist", dist.intValue() + getString(Helper.getUnitString(EUnitType.Distance)));
			
			
			// Tracks already saved are sorted and formatted but never added to the list.
			if(fileInfo.isSavedToServer == false)
				mList.add(item);
		}
	}
	
	private class ListItemClickListener implements OnItemClickListener
	{
		/**
		 * A tap opens the detail screen at once when the track's JSON file already exists locally.
		 * Otherwise it fetches the file behind a loading box, and onLogFileConverted opens the
		 * screen. Exceptions from the lookup are caught without any action.
		 */
		@Override
		public void onItemClick(AdapterView<?> l, View v, int position, long id)
		{
			HashMap<String, Object> o;
			
			mIsForDetailPage = true;
			
			o = mList.get(position);
			DeviceLogFileInfoEx fileInfo = (DeviceLogFileInfoEx)o.get("data");
			
			mUploadFileID = fileInfo.m_deviceLogFileInfo.fileId;
			
			try
			{
				File file = new File(DataProvider.getDevManager().getDeviceTrackJsonFile(mUploadFileID));
				
				Helper.log("GetFile", " prepare to get file->" + DataProvider.getDevManager().getDeviceTrackJsonFile(mUploadFileID));
				
				if(file.exists())
				{
					toTrackDetailView(fileInfo);
				}
				else
				{
					showLoadingBox(fileInfo.name);
					DataProvider.devStateParser(EDeviceState.GetFile, fileInfo);
				}
			}
			catch(Exception e)
			{}
		}
	}
	
	/**
	 * After SimpleAdapter binds a row, a listener is attached to its checkbox. The position is
	 * stored in the tag because row views are reused, and the click writes the state back into
	 * mList so scrolling and getUploadFile see it.
	 */
	public class DeviceAdapter extends SimpleAdapter
	{
		public DeviceAdapter(Context context, List<? extends HashMap<String, Object>> data, int resource, String[] from, int[] to)
		{
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = super.getView(position, convertView, parent);
			CheckBox checkbox = (CheckBox) view.findViewById(R.id.track_checkbox);
			checkbox.setTag(position);
			checkbox.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					HashMap<String, Object> o = mList.get((Integer)v.getTag());
					o.put("check", ((CheckBox)v).isChecked());
				}
			});
			
			return view;
		}
	}
	
	private class ListItemLongClickListener implements OnItemLongClickListener
	{
		/**
		 * A long press toggles the checkbox and stores the new state. Returning true consumes the
		 * event, so the tap handler does not also open the detail screen.
		 */
		@Override
		public boolean onItemLongClick(AdapterView<?> l, View v, int position, long id)
		{
			HashMap<String, Object> o;
			
			CheckBox cb = (CheckBox) v.findViewById(R.id.track_checkbox);
			cb.toggle();
			
			o = mList.get(position);
			o.put("check", cb.isChecked());
			
			return true;
		}
	}
	
	private void showLoadingBox(String msg)
	{
		// A new box is created each time; since the field is static, hide and progress calls act
		// on the latest one.
		mLoadingBox = new LoadingBox(getActivity(), msg);
	}
	
	private void hideLoadingBox()
	{
		if(mLoadingBox != null)
			mLoadingBox.hide();
	}
	
	private void setLoadingProgress(int percent)
	{
		if(mLoadingBox != null)
			mLoadingBox.setProgress(percent);
	}
	
	private void hideMsgBox()
	{
		if(mMsg != null)
			mMsg.dismiss();
	}
	
	private void onDataRefresh()
	{
		// A new progress dialog is created only when none is showing, so repeated refreshes do not
		// stack dialogs.
		if(mMsg == null || !mMsg.isShowing())
		{
			mMsg = new MessageBox(getActivity(), 1, "", null, new IMsgBoxCallback()
			{
				@Override
				public void setCustomView(LinearLayout dialogview)
				{
					View view = LayoutInflater.from(getActivity()).inflate(R.layout.common_progress, null, false);
					dialogview.setPadding(0, 0, 0, 0);
					dialogview.addView(view, 0);
				}
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
				
				@Override
				public void onClick(View v) {}
			});
			mMsg.show();
		}
	}
	
	private void toTrackDetailView(DeviceLogFileInfoEx logFileInfo)
	{
		// activityType 0 maps to 2, 1 maps to 1, and any other value maps to 3. The track date is
		// formatted from fileId seconds, the same way the list sorts, and the track is passed as
		// source 40003.
		Intent intent = new Intent(getActivity(), DashBoardActDetail.class);
		Bundle args = new Bundle();
		int actType = 3;
		
		if(logFileInfo.activityType == 0)
			actType = 2;
		else if(logFileInfo.activityType == 1)
			actType = 1;
		
		args.putInt("ACTIVITY_TYPE", actType);
		
		Date time = new Date(logFileInfo.m_deviceLogFileInfo.fileId * 1000L);
		args.putLong("track_id", logFileInfo.m_deviceLogFileInfo.fileId);
		args.putInt("track_source", 40003);
		args.putString("track_name", logFileInfo.name);
		args.putString("track_date", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(time));
		
		intent.putExtras(args);
		startActivity(intent);
	}
}
