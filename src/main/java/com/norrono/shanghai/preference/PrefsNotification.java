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
import com.norrono.shanghai.utility.DataProvider;
import com.norrono.shanghai.utility.EDeviceState;
import com.norrono.shanghai.utility.Helper;

/**
 * Notification settings screen. Switching "notify_onoff" starts or stops the notification service
 * for the paired watch at once.
 */
public class PrefsNotification extends PreferenceFragment implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Helper.log("NotifyPref", "onCreate");
		addPreferencesFromResource(R.xml.preference_notify);
		PreferenceManager.setDefaultValues(this.getActivity(), R.xml.preference_notify, true);
		this.getActivity().setTitle(R.string.Notification);
		((DrawerLayout) this.getActivity().findViewById(R.id.drawer_layout))
				.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		// The stored value is pushed into the list so that its selection matches Prefs rather than
		// only the XML default.
		String str = (String) Prefs.getValue("", this.getActivity(), Prefs.NOTIFY, R.string.notify_default);
		ListPreference pref = (ListPreference) findPreference(Prefs.NOTIFY);
		pref.setValue(str);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Only changes made while this page is shown start or stop the service.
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
		// Refreshes the displayed entries so their summaries show the new value.
		prefList.notifyDataSetChanged();

		if (Prefs.NOTIFY.equals(key)) {
			String value = (String) Prefs.getValue("", this.getActivity(), Prefs.NOTIFY, R.string.notify_default);
			Helper.log("NotifyPref", "notify->" + value);
			// The value is compared with the "On" text, as DataProvider.startNotification does.
			// Start reads the switch and the stored watch address itself.
			if (value.equals((String) getText(R.string.On)))
				DataProvider.devStateParser(EDeviceState.StartNotification);
			else
				DataProvider.devStateParser(EDeviceState.StopNotification);
		}
	}

}
