/*
 * Hosts one settings page in content_frame, chosen by the "prefs_index" extra, or runs logout
 * directly. The index selects a title from setting_array, and that title text is compared with
 * resource strings to pick the fragment. Bluetooth pages go through bluetoothDetection, which
 * shows an error dialog instead when BLE is missing or Bluetooth is off. Leaving goes through
 * DataProvider.Download with mUpdateUserData. Logout may first sync modified local data before
 * deleting the databases and returning result 1.
 */
package com.norrono.shanghai.preference;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.norrono.common.common.GlobalInfo;
import com.norrono.common.dataprovider.EStatusType;
import com.norrono.shanghai.R;
import com.norrono.shanghai.utility.DataProvider;
import com.norrono.shanghai.utility.Hardware;
import com.norrono.shanghai.utility.IDataCallback;
import com.norrono.shanghai.utility.IMsgBoxCallback;
import com.norrono.shanghai.utility.MessageBox;

public class PrefsActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.main_activity);
		
        // getExtras() must be non-null and the index must lie within setting_array, otherwise this
        // throws before any page is shown.
        int idx = getIntent().getExtras().getInt("prefs_index");

        String[] drawerTitle = getResources().getStringArray(R.array.setting_array);
        // Pages are matched by their displayed title text, and any title that matches none of
        // these branches falls through to PrefsProfile.
        if (drawerTitle[idx].compareTo((String) getResources().getText(R.string.setting_logout)) == 0)
            onLogout();
        else if (drawerTitle[idx].compareTo((String) getResources().getText(R.string.setting_about)) == 0)
        {
            getFragmentManager().beginTransaction().replace(R.id.content_frame, new PrefsAbout()).commit();
        }
        else if (drawerTitle[idx].equals((String) getResources().getText(R.string.setting_shoes)) ||
                 drawerTitle[idx].equals((String) getResources().getText(R.string.setting_bikes)))
        {
        	Fragment fragment = new PrefsEquip();
        	Bundle args = new Bundle();
        	// PrefsEquip receives the title itself under "type", so it sees the shoes or bikes
        	// label rather than an index.
        	args.putString("type", drawerTitle[idx]);
            fragment.setArguments(args);
        	
        	getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        }
        else if (drawerTitle[idx].equals((String) getResources().getText(R.string.setting_unit)))
        {
            getFragmentManager().beginTransaction().replace(R.id.content_frame, new PrefsUnit()).commit();
        }
        else if (drawerTitle[idx].equals((String) getResources().getText(R.string.DeviceManager)))
        {
            // The fragment is created before the check and is simply dropped if the check fails.
            bluetoothDetection(drawerTitle[idx], new PrefsDeviceManager());
        }
        else if (drawerTitle[idx].equals((String) getResources().getText(R.string.DeviceConnect)))
        {
            bluetoothDetection(drawerTitle[idx], new PrefsDeviceConnect());
        }
        else if (drawerTitle[idx].equals((String) getResources().getText(R.string.ServerEE)))
        {
            bluetoothDetection(drawerTitle[idx], new PrefsServerEE());
        }
        else if (drawerTitle[idx].equals((String) getResources().getText(R.string.Notification)))
        {
            bluetoothDetection(drawerTitle[idx], new PrefsNotification());
        }
        else if (drawerTitle[idx].equals((String) getResources().getText(R.string.Map)))
        {
            getFragmentManager().beginTransaction().replace(R.id.content_frame, new PrefsMap()).commit();
        }
        else
        {
            getFragmentManager().beginTransaction().replace(R.id.content_frame, new PrefsProfile()).commit();
        }
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
        {
            // The up arrow behaves like back, so it too goes through the download-before-finish
            // path.
            case android.R.id.home:
            	onBackPressed();
            	return true;
        }			
        return super.onOptionsItemSelected(item);
    }
			
	private boolean isWaitForUpdate()
	{
        // This works because bluetoothDetection adds the connect page with its title as tag. On
        // any other page the lookup finds nothing and this returns false.
        PrefsDeviceConnect deviceConnect = (PrefsDeviceConnect) getFragmentManager().findFragmentByTag((String) getResources().getText(R.string.DeviceConnect));
		return (deviceConnect != null && deviceConnect.isNeedToUpdate()); 
	}
	
	/**
	 * Back never calls super: the activity finishes in mUpdateUserData, after the download
	 * returns, or at once when there is no network to upload with; back is ignored while the
	 * connect page still waits for an update.
	 */
	@Override
	public void onBackPressed()
	{
		// Download is attempted only when no update is pending. A false return means no callback
		// will come, so the activity finishes here instead of in mUpdateUserData.
		if (!isWaitForUpdate() && !DataProvider.Download(1105, 0, mUpdateUserData))
			finish();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	private IDataCallback mUploadCB = new IDataCallback() {
		
		@Override
		public void CallbackEvent(EStatusType status, Object result) {
			// Any other status leaves the activity open with local data intact.
			if (status == EStatusType.Success || status == EStatusType.EmptyData)
				onLogoutComplete();
		}
	};
	
	private IDataCallback mUpdateUserData = new IDataCallback() {
		
		@Override
		public void CallbackEvent(EStatusType status, Object result) {
			// Finishes whatever the status, so a failed download does not keep the user on the
			// page.
			finish();
		}
	};
	
	private void showMsg(String title, String content)
	{
		// Type 2 dialog. Only the OK button finishes the activity; any other view id reaching the
		// callback leaves it open.
		MessageBox dlg = new MessageBox(this , 2, title, content, new IMsgBoxCallback() {
			
			@Override
			public void onClick(View v)
			{
            	if (v.getId() == R.id.msg_ok)
            		finish();
			}
			
			@Override
			public void setCustomView(LinearLayout contentView) {}

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {}
        });
		dlg.show();
	}
	
	private void onLogout()
	{
		if (GlobalInfo.isLocalDataModifiedExist())
		{
			// Type 3 dialog. OK syncs first and deletes data only once mUploadCB sees Success or
			// EmptyData, while cancel logs out at once and discards the modified local data.
			MessageBox dlg = new MessageBox(this , 3, (String) getText(R.string.Login), getString(R.string.Msg_SubmitFirst), new IMsgBoxCallback() {
				
				@Override
				public void onClick(View v)
				{
	            	if (v.getId() == R.id.msg_ok)
	            		DataProvider.Download(1105, 0, mUploadCB);
	            	else if (v.getId() == R.id.msg_cancel)
	            		onLogoutComplete();
				}
				
				@Override
				public void setCustomView(LinearLayout contentView) {}

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {}
            });
			dlg.show();
		}
		else
			onLogoutComplete();
	}
	
	private void onLogoutComplete()
	{
		// Result code 1 lets the caller tell a logout from a normal return. The databases are
		// already gone by the time the caller sees it.
		GlobalInfo.deleteAllDBs();
        setResult(1, null);
        finish();
	}
	
	private void bluetoothDetection(String title, Fragment fragment)
	{
		  // The BLE feature check comes first, so on a device without BLE the user is told it is
		  // unsupported rather than asked to turn Bluetooth on.
		  if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
	  		  showMsg(title, (String) getText(R.string.Msg_NotSupportBLE));
	      else if (!Hardware.isBluetoothAvailable())
	    	  showMsg(title, (String) getText(R.string.Msg_TurnOnBT));
	      else
	          getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, title).commit();
	}
}
