/*
 * Shows the unit preference screen from XML and keeps PrefsData in step with it. onCreate fills in
 * XML defaults, loads the stored unit into the list and logs the current units data. The change
 * listener is registered only between onResume and onPause, so only edits made while the screen is
 * active are applied and marked.
 */
package com.norrono.shanghai.preference;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.widget.BaseAdapter;

import com.norrono.common.common.PreferenceManagerEx;
import com.norrono.common.dataprovider.StaticDataShanghai;
import com.norrono.shanghai.R;
import com.norrono.shanghai.common.Prefs;
import com.norrono.shanghai.utility.Helper;

/**
 * Unit settings screen. Each change made while it is shown is applied to PrefsData and reported at
 * once.
 */
public class PrefsUnit extends PreferenceFragment implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	static int mChangeCnt = 0;
	static int mInit = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Helper.log("UnitPref", "onCreate");
		addPreferencesFromResource(R.xml.preference_unit);
		// With readAgain true, the XML defaults are applied on every creation to keys that have no
		// value yet. Existing values are not overwritten.
		PreferenceManager.setDefaultValues(this.getActivity(), R.xml.preference_unit, true);
		this.getActivity().setTitle(R.string.setting_unit);
		((DrawerLayout) this.getActivity().findViewById(R.id.drawer_layout))
				.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		String str = (String) Prefs.getValue("", this.getActivity(),
				"unit_unit", R.string.unit_default);
		ListPreference pref = (ListPreference) findPreference("unit_unit");
		// This sets the list to the stored unit. It runs before onResume registers the listener,
		// so persisting it does not trigger onSharedPreferenceChanged.
		pref.setValue(str);

		// Read only for logging, and the cast expects the Unit entry to hold UnitsData.
		StaticDataShanghai.UnitsData unit = (StaticDataShanghai.UnitsData) PrefsData
				.get(PrefsData.EType.Unit);
		Helper.log("onSharedPreferenceChanged", "unit->" + unit.unit);
		Helper.log("onSharedPreferenceChanged", "time->" + unit.modifyTime);

	}

	@Override
	public void onResume() {
		super.onResume();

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
		// Refreshing the adapter redraws the list so a summary shows the new value.
		BaseAdapter prefList = (BaseAdapter) getPreferenceScreen()
				.getRootAdapter();
		prefList.notifyDataSetChanged();
		// Applied and marked at once, so the upload on back already carries the change; the stamp
		// itself is a change of this file too and is skipped.
		if (!"unit_timestamp".equals(key)) {
			PrefsData.setUnitByPrefs();
			PreferenceManagerEx.unitsModify();
		}
	}

}
