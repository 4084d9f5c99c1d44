/*
 * Shows the about page with the navigation drawer locked closed, and opens PrefsDebug when taps on
 * the version and device text views spell DEBUG_KEY. Each tap appends one letter to mCountStr and
 * then calls checkKey, which compares the whole accumulated string against the key.
 */
package com.norrono.shanghai.preference;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrono.shanghai.R;

public class PrefsAbout extends Fragment {

	public PrefsAbout() {}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.prefs_about, container, false);
		// The drawer lives in the host activity's layout, so the hosting activity must contain
		// R.id.drawer_layout or this call fails.
		DrawerLayout mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		getActivity().setTitle(R.string.setting_about);
		
		TextView tvAppVersion = (TextView) rootView.findViewById(R.id.tv_AppVer);
		tvAppVersion.setOnClickListener(m_tvAppVersion_OnClickListener);
		
		TextView tvDevice = (TextView) rootView.findViewById(R.id.tv_Device);
		tvDevice.setOnClickListener(m_tvDevice_OnClickListener);
		
		return rootView;
	}   

    /**
     * Version taps add "u" and device taps add "d", so the order version, version, device, device,
     * version, device, version, device is the one that matches.
     */
    private final String DEBUG_KEY = "uuddudud";
    
    private String mCountStr = "";
    private void checkKey()
    {
    	// Matches only when the whole accumulated string equals the key, not when the key is
    	// merely a suffix of it.
    	if (mCountStr.equals(DEBUG_KEY)) {
    		Intent intent = new Intent(getActivity(), PrefsDebug.class);
			startActivity(intent);
    	}
    }
	/**
	 * OnClick methods
	 */
    OnClickListener m_tvAppVersion_OnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
	    	mCountStr += "u";
	    	checkKey();
		}
	};
	
    OnClickListener m_tvDevice_OnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
	    	mCountStr += "d";
	    	checkKey();
		}
	};
}
