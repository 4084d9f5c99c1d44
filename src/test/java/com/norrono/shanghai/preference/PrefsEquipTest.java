/*
 * Drives the shoes settings page through adding, editing, retiring and deleting items, then reads
 * the result back from the server. The first test seeds one pair with 12 units of distance and
 * uploads it. It then adds two items through the new-item box and edits the others through each
 * row's edit box. Leaving the page uploads the changes, and wiping the databases forces the next
 * opening to fetch everything. The second test only opens an edit box under a comma-decimal
 * locale. Lists are compared through their adapters' "name" and other map keys.
 */
package com.norrono.shanghai.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.norrono.common.common.GlobalInfo;
import com.norrono.common.dataprovider.StaticDataManager;
import com.norrono.shanghai.AppHost;
import com.norrono.shanghai.R;
import com.norrono.shanghai.utility.DataProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PrefsEquipTest {
	@Before
	public void setUp() throws Exception {
		AppHost.serve();
	}

	@After
	public void tearDown() {
		AppHost.stop();
	}

	@Test
	public void shoesAreAddedRenamedRetiredDeletedUploadedAndReadBack() throws Exception {
		SettingsHost host = new SettingsHost();
		// the account's shoes, 12 km run in them, already on the server
		long road = new StaticDataManager().new ShoesDataManager(-1).create("Road");
		StaticDataManager.VehicleDataUpdateObj distance = new StaticDataManager.VehicleDataUpdateObj();
		distance.distance = 12;
		// The distance is set through an update object on the same shoe id that create returned.
		new StaticDataManager().new ShoesDataManager(road).update(distance);
		AppHost.Result synced = new AppHost.Result();
		// The UPLOAD download pushes the seeded shoe to the server, so the page opens on
		// server-backed data.
		DataProvider.Download(DataProvider.UPLOAD, 0, synced);
		synced.await();

		PrefsActivity page = host.open(R.string.setting_shoes);
		ListView work = (ListView) page.findViewById(R.id.lv_work);
		// The list is filled asynchronously; the wait ends once the seeded pair is shown.
		AppHost.idleUntil(() -> work.getAdapter().getCount() == 1);
		add(page, "Trail", true);
		add(page, "Spare", false);
		// New items are appended in the order they were added.
		assertEquals(List.of("Road", "Trail", "Spare"), names(work));

		// the unused spare can be deleted, the worn road shoes retired under a new name
		edit(work, 2);
		// Position 2 is the unused spare, whose box hides the retire option and leaves only
		// delete.
		assertEquals(View.GONE, SettingsHost.inBox(R.id.msg_checkbox_retire).getVisibility());
		((CheckBox) SettingsHost.inBox(R.id.msg_checkbox_delete)).setChecked(true);
		SettingsHost.inBox(R.id.msg_ok).performClick();
		AppHost.idle();
		edit(work, 0);
		// Position 0 is the pair with distance, whose box hides delete and leaves only retire.
		assertEquals(View.GONE, SettingsHost.inBox(R.id.msg_checkbox_delete).getVisibility());
		((EditText) SettingsHost.inBox(R.id.msg_equip_name)).setText("Road 2013");
		((CheckBox) SettingsHost.inBox(R.id.msg_checkbox_retire)).setChecked(true);
		SettingsHost.inBox(R.id.msg_ok).performClick();
		// A retired item leaves the working list, so its count falls back to one.
		AppHost.idleUntil(() -> work.getAdapter().getCount() == 1);
		ListView retired = (ListView) page.findViewById(R.id.lv_retire);
		assertEquals(List.of("Trail"), names(work));
		assertEquals(List.of("Road 2013"), names(retired));
		assertEquals(View.VISIBLE, page.findViewById(R.id.retire_field).getVisibility());
		// Backing out uploads the edits; after that no local modification may remain.
		host.back();
		assertFalse("uploaded", GlobalInfo.isLocalDataModifiedExist());

		// read back from the server, as on another phone of the account
		GlobalInfo.deleteAllDBs();
		page = host.open(R.string.setting_shoes);
		ListView workAgain = (ListView) page.findViewById(R.id.lv_work);
		AppHost.idleUntil(() -> workAgain.getAdapter().getCount() == 1);
		assertEquals(List.of("Trail"), names(workAgain));
		assertEquals(List.of("Road 2013"), names((ListView) page.findViewById(R.id.lv_retire)));
		// The default flag set when Trail was added survives the round trip.
		assertEquals(Boolean.TRUE, ((Map<?, ?>) workAgain.getAdapter().getItem(0)).get("default"));
		// The 12 seeded units come back with two decimals.
		assertEquals("12.00", ((Map<?, ?>) ((ListView) page.findViewById(R.id.lv_retire)).getAdapter().getItem(0)).get("distance"));
	}

	@Test
	public void anItemOpensForEditingWhereDecimalsTakeAComma() throws Exception {
		Locale locale = Locale.getDefault();
		// Under the German locale the decimal separator is a comma; the default locale is restored
		// in the finally block so later tests are not affected.
		Locale.setDefault(Locale.GERMANY);
		try {
			PrefsActivity page = new SettingsHost().open(R.string.setting_shoes);
			add(page, "Trail", true);
			ListView work = (ListView) page.findViewById(R.id.lv_work);
			AppHost.idleUntil(() -> work.getAdapter().getCount() == 1);
			edit(work, 0);
			assertEquals("Trail", ((EditText) SettingsHost.inBox(R.id.msg_equip_name)).getText().toString());
		} finally {
			Locale.setDefault(locale);
		}
	}

	/** The new-item box: a name and whether it becomes the default. */
	private static void add(PrefsActivity page, String name, boolean isDefault) {
		page.findViewById(R.id.msg_new).performClick();
		AppHost.idle();
		((EditText) SettingsHost.inBox(R.id.msg_equip_name)).setText(name);
		((CheckBox) SettingsHost.inBox(R.id.msg_checkbox_default)).setChecked(isDefault);
		SettingsHost.inBox(R.id.msg_ok).performClick();
		AppHost.idle();
	}

	/** Taps a working item, which opens its edit box. */
	private static void edit(ListView work, int position) {
		// The row view comes from the adapter, and the position is passed as both position and id.
		work.performItemClick(work.getAdapter().getView(position, null, work), position, position);
		AppHost.idle();
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add((String) ((Map<?, ?>) list.getAdapter().getItem(i)).get("name"));
		return names;
	}
}
