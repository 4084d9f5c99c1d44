package com.norrono.shanghai.preference;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.widget.BaseAdapter;

import com.norrono.common.common.PreferenceManagerEx;
import com.norrono.shanghai.R;
import com.norrono.shanghai.common.Prefs;
import com.norrono.shanghai.utility.Helper;

/**
 * Profile settings screen. Each change made while it is resumed is stamped and marked for upload
 * at once.
 */
public class PrefsProfile extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    static int mInit = 0;
    static int mChangeCnt = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        Helper.log("ProfilePref", "onCreate");

        // Read preference setting
        addPreferencesFromResource(R.xml.preferences);
        // Fills in defaults for keys that have no stored value yet.
        PreferenceManager.setDefaultValues(getActivity(), R.xml.preferences, true);

        // UI
        getActivity().setTitle(R.string.SettingProfile);
        DrawerLayout draw = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        draw.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // Values kept by Prefs override what the preference widgets show.
        String strValue = (String) Prefs.getValue("", getActivity(), "profile_name", R.string.name_default);
        EditTextPreference editText = (EditTextPreference) findPreference("profile_name");
        editText.setText(strValue);

        strValue = (String) Prefs.getValue("", getActivity(), "profile_gender", R.string.gender_default);
        ListPreference list = (ListPreference) findPreference("profile_gender");
        list.setValue(strValue);
    }

    @Override
    public void onResume() {
        
        super.onResume();
        // Set up a listener whenever a key changes
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        
        super.onPause();
        // Unregister the listener
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        
        // Redraws the list so summaries show the new value.
        BaseAdapter prefList = (BaseAdapter) getPreferenceScreen().getRootAdapter();
        prefList.notifyDataSetChanged();
        // Stamped and marked at once, so the upload on back already carries the change; the stamp
        // itself is a change of this file too and is skipped.
        if (!"profile_timestamp".equals(key)) {
            PrefsData.setProfileByPrefs();
            PreferenceManagerEx.profileModify();
        }
    }

}
