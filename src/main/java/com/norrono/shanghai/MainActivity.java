/*
 * Hosts the app's main screen: a settings drawer on the left and a content frame that swaps
 * fragments. On creation it sets up shared helpers, fills the drawer, registers one receiver for
 * Bluetooth state and connectivity broadcasts, and at once launches the login screen for a result.
 * Only a successful login result puts the dashboard into the content frame and allows warning
 * dialogs. Drawer rows open the preferences screen. Its result either logs out by relaunching
 * login, or asks the dashboard and trend fragments, found by their title tags, to refresh.
 */
package com.norrono.shanghai;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.norrono.shanghai.dashboard.DashBoard;
import com.norrono.shanghai.preference.PrefsActivity;
import com.norrono.shanghai.preference.PrefsData;
import com.norrono.shanghai.trend.Trend;
import com.norrono.shanghai.utility.DataProvider;
import com.norrono.shanghai.utility.EDeviceState;
import com.norrono.shanghai.utility.Hardware;
import com.norrono.shanghai.utility.Helper;
import com.norrono.shanghai.utility.MessageBox;
import com.norrono.shanghai.utility.Notification;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends Activity {
	
	public static final String PREFS_INDEX = "prefs_index";
	
	/**
	 * Request codes that onActivityResult uses to tell the login result from the preferences
	 * result, so the two values must stay different.
	 */
	public static final int LOGIN_PROCESS = 20101;
	public static final int PREFS_PROCESS = 20102;
	
	/**
	 * Action string of the platform connectivity broadcast; onCreate registers it next to the
	 * Bluetooth state action.
	 */
	public static final String Internet_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	
	private ListView mDrawerList; 
	private DrawerLayout mDrawerLayout;
	private String[] mDrawerTitle;
	private ActionBarDrawerToggle mDrawerToggle;
	private SimpleAdapter adapter;
	/**
	 * Holds the screen title while the drawer covers it: saved when the drawer opens and put back
	 * when it closes.
	 */
	private String mTitle = "";
	private SharedPreferences mPref;
	/**
	 * The last message box shown. It is checked so a Bluetooth-off warning is not stacked on a
	 * visible one, and dismissed before a connectivity warning replaces it.
	 */
	private MessageBox mMsg = null;
	/**
	 * Cleared in onPause and set in onResume; showMsg shows nothing while it is false.
	 */
	private boolean mMsgEnable = true;
	/**
	 * Set once a login result succeeds; showMsg needs it, so warnings raised before then are
	 * dropped.
	 */
	private boolean mLoginComplete = false;
	
	// @formatter:off
	private static final int[] mPics = new int[]{
				R.drawable.ic_action_camera, 
				R.drawable.ic_action_usb, 
				R.drawable.ic_action_chat, 
				R.drawable.ic_action_save, 
				R.drawable.ic_action_read,
				R.drawable.ic_action_camera, 
				R.drawable.ic_action_usb, 
				R.drawable.ic_action_chat, 
				R.drawable.ic_action_save, 
				R.drawable.ic_action_read, 
				R.drawable.ic_action_camera, 
				R.drawable.ic_action_usb, 
				R.drawable.ic_action_chat, 
				R.drawable.ic_action_save, 
				R.drawable.ic_action_read};
	
	/**
	 * Handles the two broadcasts that are registered in onCreate and unregistered in onDestroy.
	 */
	private final BroadcastReceiver mReceiver= new BroadcastReceiver() {
	    
		@Override
	    public void onReceive(Context context, Intent intent) {
	        final String action = intent.getAction();

	        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
	            // ERROR is the fallback when the extra is absent; it matches no case below, so
	            // such an intent does nothing.
	            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
	            switch (state) {
	            case BluetoothAdapter.STATE_OFF:
				Helper.log("Bluetooth", "STATE_OFF");
				// The warning appears only if no box is already up, but the BLE service is stopped
				// either way.
				if(null == mMsg || !mMsg.isShowing())
				    showMsg(context, (String)context.getText(R.string.Error), (String)context.getText(R.string.Msg_TurnOnBT));
				DataProvider.devStateParser(EDeviceState.StopBLEService);
				break;
				
	            case BluetoothAdapter.STATE_TURNING_ON:
	            	Helper.log("Bluetooth", "STATE_TURNING_ON");
	                break;
	            case BluetoothAdapter.STATE_ON:
	            	Helper.log("Bluetooth", "STATE_ON");
	            	// The BLE service is started again only on devices that report Bluetooth LE
	            	// support.
	            	if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
					{
						DataProvider.devStateParser(EDeviceState.StartBLEService);
					}
	                break;
	            case BluetoothAdapter.STATE_TURNING_OFF:
	            	Helper.log("Bluetooth", "STATE_TURNING_OFF");
	                break;
	            }
	        }
	        else if (action.equals(Internet_CONNECTIVITY_CHANGE)){
	        	// Only loss of internet is acted on; a regained connection produces nothing here.
	        	if(!Hardware.isInternetAvailable(context)){
	        		Helper.log("Internet", "No available internet!");
	        		// The current box is dismissed first, so the connectivity warning replaces any
	        		// earlier one instead of stacking on it.
	        		if(mMsg != null && mMsg.isShowing()){
	        			mMsg.dismiss();
	        		}
	        		showMsg(context, (String)context.getText(R.string.Error), (String)context.getText(R.string.Msg_TurnOnWireless));
	        	}
	        }
	    }
	};
	// @formatter:on

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.main_activity);
		
		DataProvider.Create(this);
		PrefsData.Create(this);
		Notification.Init(this);

		// initialize adapter
		adapter = new SimpleAdapter(this, getData(), R.layout.main_drawer_list_item, new String[] { "pic", "key", "value" }, new int[] { R.id.image1, R.id.prefs_key, R.id.value });
		// Initialize settings list view
		mDrawerList = (ListView)findViewById(R.id.left_drawer);
		mDrawerList.setAdapter(adapter);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		// Drawer menu
		mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);

		// Swaps the action bar between the app icon with the current screen title and a settings
		// icon with the Settings title; mTitle carries the screen title across each open and close
		// pair.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {

			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				getActionBar().setIcon(R.drawable.icon_norrono);
				getActionBar().setTitle(mTitle);
			}

			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				getActionBar().setIcon(R.drawable.icon_setting);
				mTitle = (String) getActionBar().getTitle();
				getActionBar().setTitle(R.string.Settings);
			}
		};
		
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(Internet_CONNECTIVITY_CHANGE);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(mReceiver, filter);
        
		mPref = PreferenceManager.getDefaultSharedPreferences(this);
		// The stored flag and type are passed on as auto-login hints; on first run both read as
		// their defaults, false and 0.
		boolean isLogin = mPref.getBoolean("Login", false);
		int type = mPref.getInt("Login_type", 0);
		// Login activity
		Intent intent = new Intent(this, LoginActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("isAutoLogin", isLogin);
		bundle.putBoolean("isLogOut", false);
		bundle.putInt("Login_type", type);
		intent.putExtras(bundle);
		// Login runs before any content is shown; the content frame stays empty until
		// onActivityResult gets result code 1 for this request.
		startActivityForResult(intent, LOGIN_PROCESS);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case LOGIN_PROCESS: {
			// Result code 1 means login succeeded; any other code leaves the screen without
			// content.
			if(resultCode == 1){
				// Reads the lowercase key login_type from the result extras, so the result intent
				// must carry extras. Only type 1 is remembered as an auto-login; for example, type
				// 2 stores Login false and Login_type 2.
				int type = data.getExtras().getInt("login_type");
				boolean isLogin = (type == 1 ? true : false);
				// write a flag to shared preference
				mPref.edit().putBoolean("Login", isLogin).commit();
				mPref.edit().putInt("Login_type", type).commit();
				Helper.log("MainActivity", "onActivityResult");
				// Create a new fragment as a content fragment
				Fragment fragment = new DashBoard();
				// Arguments for the fragment
				Bundle args = new Bundle();
				// Tab number 3 is the value BottomMenu also gives the dashboard tab. The tag is
				// the dashboard title, which the PREFS_PROCESS branch uses to find this fragment.
				args.putInt("tab_number",3);
				fragment.setArguments(args);
				// Get fragment manager from activity
				FragmentManager fragmentManager = getFragmentManager();
				// Display the fragment as replace content
				fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, (String)getText(R.string.DashBoard)).commit();
				// From here on showMsg may show warnings.
				mLoginComplete = true;
			} 
		} break;
		case PREFS_PROCESS:{
			if(resultCode == 1){
				// logout: clear the login flag and show the login window again
				mPref.edit().remove("Login").commit();
				// Logout relaunches login with auto-login off, and no Login_type extra is put this
				// time. Its success returns through LOGIN_PROCESS, which builds a fresh dashboard.
				Intent intent = new Intent(this, LoginActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("isAutoLogin", false);
				bundle.putBoolean("isLogOut", true);
				intent.putExtras(bundle);
				startActivityForResult(intent, LOGIN_PROCESS);
			}
			else if(resultCode == 13){
				// force update dashboard
            	DashBoard dashboard = (DashBoard) getFragmentManager().findFragmentByTag((String)getText(R.string.DashBoard));
            	// Each lookup returns null unless that fragment is in the manager under its title
            	// tag, so only a fragment that is present gets refreshed.
            	if(null != dashboard){
            		dashboard.forceUpdate();        		
            	}
            	
            	// force update trend
            	Trend trend = (Trend) getFragmentManager().findFragmentByTag((String)getText(R.string.Trend));
            	if(null != trend){
            		trend.forceUpdate();        		
            	}
			}
		} break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	
		// Pairs with registerReceiver in onCreate; DataProvider is torn down after the receiver is
		// removed.
		unregisterReceiver(mReceiver);
		DataProvider.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		mMsgEnable = false;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		mMsgEnable = true;
	}
	
	/**
	 * Builds one row map per entry of setting_array, with keys that match the adapter's
	 * from-array, and fills mDrawerTitle as a side effect. Icons come from mPics by the same
	 * index, so the resource must have at most 15 entries (five icons repeated three times) or the
	 * lookup goes out of bounds.
	 */
	private ArrayList<HashMap<String, Object>> getData() {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		mDrawerTitle = getResources().getStringArray(R.array.setting_array);
		for (int i = 0; i < mDrawerTitle.length; i++) {
			HashMap<String, Object> h1 = new HashMap<String, Object>();
			h1.put("pic", mPics[i]);
			h1.put("key", mDrawerTitle[i]);
			h1.put("value", "");
			list.add(h1);
		}
		return list;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Only rows currently laid out are children of the list, so a logout row scrolled off
		// screen is not reached. The row whose key text equals the logout string gets its next
		// arrow hidden.
		for(int i = 0; i < mDrawerList.getChildCount(); i++)
		{
			View vv = mDrawerList.getChildAt(i);
			TextView tv = (TextView)vv.findViewById(R.id.prefs_key);
			if(((String) tv.getText()).compareTo(getString(R.string.setting_logout)) == 0)
			{
				((ImageView)vv.findViewById(R.id.prefs_next)).setVisibility(View.INVISIBLE);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
		// The settings menu item toggles the drawer rather than starting another screen.
		case R.id.setting: {
			if (mDrawerLayout.isDrawerOpen(mDrawerList))
				mDrawerLayout.closeDrawers();
			else
				mDrawerLayout.openDrawer(mDrawerList);
			ret = true;
		} break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The drawer closes first. The clicked row's position is then passed under
			// PREFS_INDEX, and the result comes back through PREFS_PROCESS.
			mDrawerLayout.closeDrawers();
			Intent intent = new Intent(MainActivity.this, PrefsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt(PREFS_INDEX, position);
			intent.putExtras(bundle);
			startActivityForResult(intent, PREFS_PROCESS);
		}
	}
	
	/**
	 * Creates a new box and records it in mMsg only while the activity is resumed and login has
	 * finished. Otherwise the message is dropped and mMsg keeps its previous value.
	 */
	private void showMsg(Context context, String strTitle, String strContent){
		if(mMsgEnable && mLoginComplete){
			mMsg = new MessageBox(context, 2, strTitle, strContent);
			mMsg.show();
		}
	}
	
}
