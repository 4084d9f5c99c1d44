/*
 * Checks that edits on the profile page are stored, uploaded and restored on a fresh login. The
 * first test edits the name, gender and birthday through the page's rows, then backs out, which
 * must upload them. It then clears the local profile keys and databases and restarts PrefsData so
 * that the profile can only come from the server's static download. The second test backs out
 * while offline and expects the page to close with the edit kept locally.
 */
package com.norrono.shanghai.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.norrono.common.common.GlobalInfo;
import com.norrono.common.dataprovider.StaticDataShanghai.ProfileData;
import com.norrono.shanghai.AppHost;
import com.norrono.shanghai.R;
import com.norrono.shanghai.common.PrefsDate;
import com.norrono.shanghai.utility.DataProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class PrefsProfileTest {
	@Before
	public void setUp() throws Exception {
		AppHost.serve();
	}

	@After
	public void tearDown() {
		AppHost.stop();
	}

	@Test
	public void profileEditsAreUploadedAndComeBackFromTheServer() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// height and weight as the last static download stored them; the page has no rows for them
		prefs.edit().putInt("profile_height", 172).putInt("profile_weight", 64).commit();
		SettingsHost host = new SettingsHost();
		PrefsActivity page = host.open(R.string.SettingProfile);
		assertEquals(page.getString(R.string.SettingProfile), page.getTitle());

		// Row 0 opens a text dialog, row 1 a list whose entry 1 is Female, and row 2 a date
		// picker.
		host.tapPreference(0);
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.edit)).setText("Kari Nordmann");
		SettingsHost.confirm();
		host.tapPreference(1);
		SettingsHost.choose(1);
		host.tapPreference(2);
		// DatePicker months start at zero, so month index 2 is stored as month 3.
		PrefsDate.mDatePicker.updateDate(1985, 2, 7);
		SettingsHost.confirm();

		assertEquals("Kari Nordmann", prefs.getString("profile_name", ""));
		assertEquals(page.getString(R.string.Female), prefs.getString("profile_gender", ""));
		assertEquals(page.getString(R.string.Female), host.summary(1));
		// The stored birthday has no zero padding, while the downloaded date below is formatted as
		// yyyy/MM/dd with padding.
		assertEquals("1985/3/7", prefs.getString("profile_birthday", ""));
		host.back();
		// Backing out uploads the edits; no local modification may remain afterwards.
		assertFalse("uploaded", GlobalInfo.isLocalDataModifiedExist());

		// another phone of the same account: no local profile, the static download of its login
		prefs.edit().remove("profile_name").remove("profile_gender").remove("profile_height").remove("profile_weight").remove("profile_birthday").remove("profile_timestamp").commit();
		GlobalInfo.deleteAllDBs();
		// PrefsData is created again after the keys are removed, so it does not keep the old
		// values.
		PrefsData.Create(RuntimeEnvironment.getApplication());
		AppHost.Result result = new AppHost.Result();
		DataProvider.Restart(result);
		result.await();
		ProfileData profile = (ProfileData) PrefsData.get(PrefsData.EType.Profile);
		assertEquals("Kari Nordmann", profile.name);
		assertEquals(PrefsData.GENDER_Female, profile.gender);
		assertEquals("1985/03/07", new SimpleDateFormat("yyyy/MM/dd").format(profile.birthday));
		// A delta of 0 demands the exact height seeded in the preferences, even though the page
		// never edited it.
		assertEquals(172, profile.height, 0);
		assertEquals(64, profile.weight, 0);
	}

	@Test
	public void backWithoutNetworkLeavesThePageAndKeepsTheEditForLater() {
		SettingsHost host = new SettingsHost();
		host.open(R.string.SettingProfile);
		host.tapPreference(1);
		SettingsHost.choose(1);
		// Going offline only now leaves the gender edit made but its upload impossible.
		SettingsHost.offline();
		host.page.get().onBackPressed();
		assertTrue(host.page.get().isFinishing());
		// The edit stays marked as modified local data, to be sent later.
		assertTrue(GlobalInfo.isLocalDataModifiedExist());
	}
}
