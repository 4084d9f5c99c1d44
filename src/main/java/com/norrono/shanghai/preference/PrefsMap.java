/*
 * Map settings fragment. On creation it loads the map preference screen and fills in its defaults,
 * sets the activity title, locks the navigation drawer closed, and sets the "prefs_map" list to
 * the value read through Prefs. While the fragment is resumed, it listens to the shared
 * preferences and redraws the list whenever a value changes.
 */
package com.norrono.shanghai.preference;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.widget.BaseAdapter;

import com.norrono.shanghai.R;
import com.norrono.shanghai.common.Prefs;
import com.norrono.shanghai.utility.Helper;

/**
 * Map settings screen. It holds the map type ("prefs_map"), which the activity detail screen reads
 * each time it opens to choose between the Google and the Baidu map.
 */
public class PrefsMap extends PreferenceFragment implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Helper.log("MapPref", "onCreate");
		addPreferencesFromResource(R.xml.preference_map);
		// With readAgain true, defaults are written for unset keys on every creation, but stored
		// values are left as they are.
		PreferenceManager.setDefaultValues(this.getActivity(), R.xml.preference_map, true);
		this.getActivity().setTitle(R.string.Map);
		((DrawerLayout) this.getActivity().findViewById(R.id.drawer_layout))
				.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		// The cast assumes Prefs hands back a String for this key.
		String str = (String) Prefs.getValue("", this.getActivity(), "prefs_map", R.string.map_default);
		ListPreference pref = (ListPreference) findPreference("prefs_map");
		pref.setValue(str);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration is paired with the removal in onPause, so only changes made while the page
		// is shown reach onSharedPreferenceChanged.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		BaseAdapter prefList = (BaseAdapter) getPreferenceScreen()
				.getRootAdapter();
		// A change to any key, not only "prefs_map", redraws the whole list.
		prefList.notifyDataSetChanged();
	}

}
