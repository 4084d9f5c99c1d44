/*
 * Lists the user's shoes or bikes, split into in-use and retired sections, and lets the user add,
 * rename, retire, delete or mark one as default. onCreateView picks the kind from the "type"
 * argument and starts onDataRefresh, which requests the data and shows a progress box. When the
 * request succeeds, mDataCB passes the result to onUpdateListView, which splits the records by
 * their retired flag, rebuilds both row-map lists and notifies the adapters. The add button and
 * taps on in-use rows open dialogs that change records through a vehicle manager and the default
 * setting in PrefsData, then refresh again. Every helper branches on the static mActType, so it
 * must be set before any of them runs.
 */
package com.norrono.shanghai.preference;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.dataprovider.StaticDataManager;
import com.norrono.common.dataprovider.StaticDataShanghai;
import com.norrono.shanghai.R;
import com.norrono.shanghai.utility.DataProvider;
import com.norrono.shanghai.utility.EUnitType;
import com.norrono.shanghai.utility.Helper;
import com.norrono.shanghai.utility.IDataCallback;
import com.norrono.shanghai.utility.IMsgBoxCallback;
import com.norrono.shanghai.utility.MessageBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PrefsEquip extends Fragment implements View.OnClickListener {

    // 2 = shoes, 1 = bikes
    private static int mActType = 2;
    /**
     * Progress box of the latest refresh. Each onDataRefresh replaces it, so the callback
     * dismisses the most recent one.
     */
    MessageBox mMsg = null;
    /**
     * Raw shoe or bike records with retired == 0, refilled by getEquipData. mListWork holds the
     * matching row maps in the same order.
     */
    ArrayList<Object> mWorkEquip = new ArrayList<Object>();
    ArrayList<HashMap<String, Object>> mListWork = new ArrayList<HashMap<String, Object>>();
    private EquipAdapter mAdapterWork;

    /**
     * Records with a nonzero retired flag, paired with mListRetire and the read-only retired list
     * view.
     */
    ArrayList<Object> mRetireEquip = new ArrayList<Object>();
    ArrayList<HashMap<String, Object>> mListRetire = new ArrayList<HashMap<String, Object>>();
    private EquipAdapter mAdapterRetire;
    private View mRetireView = null;

    /**
     * Success rebuilds both lists before closing the progress box. Any other status only closes
     * it, so the lists keep their previous rows.
     */
    private IDataCallback mDataCB = new IDataCallback() {
        @Override
        public void CallbackEvent(EStatusType e, Object o) {
            if (e == EStatusType.Success) {
                onUpdateListView(o);
                mMsg.dismiss();
            } else {
                mMsg.dismiss();
            }
        }
    };

    /**
     * SimpleAdapter that also greys out the next arrow on read-only rows and colours the default
     * item on clickable rows.
     */
    public class EquipAdapter extends SimpleAdapter {

        boolean mIsClickAble;
        Context mContext;

        public EquipAdapter(Context context, List<? extends HashMap<String, Object>> data, int resource, String[] from, int[] to, boolean clickAble) {
            super(context, data, resource, from, to);
            mIsClickAble = clickAble;
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            if (!mIsClickAble) {
                View btn = view.findViewById(R.id.equip_next);
                btn.setVisibility(View.INVISIBLE);
            } else {
                // Only the in-use list is built clickable, so position is looked up in mListWork,
                // the list this adapter wraps. The "default" flag comes from onUpdateData. Default
                // rows get the blue text colour and all others black.
                boolean isDefault = (Boolean) mListWork.get(position).get("default");
                int res = isDefault ? R.color.pref_blue : R.color.pref_black;
                int color = mContext.getResources().getColor(res);
                ((TextView) view.findViewById(R.id.equip_name)).setTextColor(color);
                ((TextView) view.findViewById(R.id.equip_distance)).setTextColor(color);
                ((TextView) view.findViewById(R.id.equip_unit)).setTextColor(color);
            }
            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            // Returning false for every row makes the retired list ignore taps, so only in-use
            // rows reach ListItemClickListener.
            return mIsClickAble;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int titleId = R.string.setting_shoes;
        View rootView = inflater.inflate(R.layout.prefs_equip_list, container, false);

        String s = getArguments().getString("type");
        // Any type string other than the shoes title text selects bikes (1). The value stays in
        // the static field and is shared by later instances.
        mActType = (s.compareTo((String) getResources().getText(R.string.setting_shoes)) == 0) ? 2 : 1;

        // UI
        DrawerLayout draw = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        // Locks the navigation drawer closed while this screen is shown.
        draw.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        titleId = (mActType == 2) ? R.string.setting_shoes : R.string.setting_bikes;
        getActivity().setTitle(titleId);

        titleId = (mActType == 2) ? R.string.retire_shoes : R.string.retire_bikes;
        ((TextView) rootView.findViewById(R.id.retire_title)).setText(titleId);
        mRetireView = rootView.findViewById(R.id.retire_field);

        // The download starts before the list views and adapters are created below. The rows are
        // filled in only when mDataCB reports success.
        onDataRefresh();
        rootView.findViewById(R.id.msg_new).setOnClickListener(this);

        ListView list = (ListView) rootView.findViewById(R.id.lv_work);
        list.setOnItemClickListener(new ListItemClickListener());
        // Only the in-use list gets an item listener and is clickable.
        mAdapterWork = onInitListView(list, mListWork, true);

        list = (ListView) rootView.findViewById(R.id.lv_retire);
        mAdapterRetire = onInitListView(list, mListRetire, false);

        return rootView;
    }

    @Override
    public void onClick(View event) {
        Helper.log("PrefsEquip", "id->" + event.getId());
        if (event.getId() == R.id.msg_new) {
            String title = (mActType == 2) ? (String) getResources().getText(R.string.add_shoes) : (String) getResources().getText(R.string.add_bikes);
            new MessageBox(getActivity(), 7, title, "", new IMsgBoxCallback() {
                @Override
                public void onClick(View view) {
                    if (view.getId() == R.id.msg_ok) {
                        View mView = view.getRootView();
                        // -1 is passed only to build a manager for creation. The real id comes
                        // back from create().
                        long id = -1;
                        String name = "" + ((EditText) mView.findViewById(R.id.msg_equip_name)).getText();
                        // An empty name closes the dialog with nothing created and no refresh.
                        if (name.length() > 0) {
                            id = getProviderHandle(id).create(name);
                            boolean isSet = ((CheckBox) mView.findViewById(R.id.msg_checkbox_default)).isChecked();
                            if (isSet) {
                                PrefsData.EType et = (mActType == 2) ? PrefsData.EType.VehicleShoes : PrefsData.EType.VehicleBike;
                                // Ticking the default box stores the new record's id as the
                                // default for the current kind.
                                PrefsData.set(et, id);
                            }

                            onDataRefresh();
                        }
                    }
                }

                @Override
                public void setCustomView(LinearLayout linear) {
                    // Custom view
                    View mView = LayoutInflater.from(getActivity()).inflate(R.layout.prefs_equip_msgbox, null);
                    ((EditText) mView.findViewById(R.id.msg_equip_name)).setText("");
                    // A new item cannot be retired or deleted, so those checkboxes are hidden in
                    // the add dialog.
                    mView.findViewById(R.id.msg_checkbox_retire).setVisibility(View.GONE);
                    mView.findViewById(R.id.msg_checkbox_delete).setVisibility(View.GONE);
                    linear.setPadding(0, 0, 0, 0);
                    linear.addView(mView, 0);
                }

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }
            }).show();
        }
    }

    private void onDataRefresh() {
        // Show progress dialog
        mMsg = new MessageBox(getActivity(), 1, "",
                null, new IMsgBoxCallback() {
                    @Override
                    public void onClick(View view) {
                    }

                    @Override
                    public void setCustomView(LinearLayout linear) {
                        // Custom view
                        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.common_progress, null);
                        linear.setPadding(0, 0, 0, 0);
                        linear.addView(mView, 0);
                    }

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    }
                });
        // Get data
        if (DataProvider.Download(1101, mActType, mDataCB)) {
            // The progress box is shown only when the download call returns true. Otherwise it is
            // built but never shown, and the lists keep their rows.
            mMsg.show();
        }
    }

    /**
     * Builds a fresh manager for the current kind on every call, bound to the given record id.
     * Callers create one per operation rather than keeping it.
     */
    private StaticDataManager.VehicleManagerBase getProviderHandle(long id) {

        StaticDataManager.VehicleManagerBase vmb;
        if (mActType == 2) {
            vmb = (new StaticDataManager()).new ShoesDataManager(id);
        } else {
            vmb = (new StaticDataManager()).new BikesDataManager(id);
        }

        return vmb;
    }

    private long getEquipID(Object o) {
        // Any record that is not ShoesData is cast to BikeData, so the list may hold only these
        // two types.
        return (o instanceof StaticDataShanghai.ShoesData) ? ((StaticDataShanghai.ShoesData) o).id : ((StaticDataShanghai.BikeData) o).id;
    }

    private String getEquipName(Object o) {
        return (o instanceof StaticDataShanghai.ShoesData) ? ((StaticDataShanghai.ShoesData) o).name : ((StaticDataShanghai.BikeData) o).name;
    }

    private String getEquipDistance(Object o) {
        // Returns the distance as text. onUpdateData parses it back to a Double before converting
        // units.
        return (o instanceof StaticDataShanghai.ShoesData) ? "" + ((StaticDataShanghai.ShoesData) o).distance : "" + ((StaticDataShanghai.BikeData) o).distance;
    }

    private void getEquipData(StaticDataShanghai data) {
        // Picks the record list that matches mActType. Both result lists are cleared first, so a
        // refresh replaces rows and never appends.
        List<?> list = (mActType == 2) ? data.m_shoesDataList : data.m_bikeDataList;

        mWorkEquip.clear();
        mRetireEquip.clear();
        for (Object o : list) {
            int retire = (o instanceof StaticDataShanghai.ShoesData) ? ((StaticDataShanghai.ShoesData) o).retired : ((StaticDataShanghai.BikeData) o).retired;
            // A retired value of 0 means in use. Any other value, not just 1, puts the record in
            // the retired list.
            if (retire == 0) {
                mWorkEquip.add(o);
            } else {
                mRetireEquip.add(o);
            }
        }
    }

    private void onUpdateData(EquipAdapter adapter, ArrayList<HashMap<String, Object>> equipList, ArrayList<Object> dataList) {
        equipList.clear();
        int res = (mActType == 2) ? R.drawable.icon_edit_shoe_h : R.drawable.icon_edit_bike_h;
        PrefsData.EType et = (mActType == 2) ? PrefsData.EType.VehicleShoes : PrefsData.EType.VehicleBike;
        // The stored default id for this kind. Each row compares its own id with it to set the
        // "default" flag that getView and the edit dialog read.
        long defaultId = (Long) PrefsData.get(et);
        for (Object o : dataList) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("type", mActType);
            map.put("id", getEquipID(o));
            map.put("pic", res);
            map.put("name", getEquipName(o));
            // The stored distance is run through Helper.unitConvert for distance units before
            // formatting, so the shown number and the "unit" label agree.
            Double distance = Helper.unitConvert(Double.valueOf(getEquipDistance(o)), EUnitType.Distance, 0);
            // Locale.US keeps a dot as the decimal sign. ListItemClickListener depends on this
            // when it parses the text back with Double.valueOf. For example, 12.345 becomes
            // "12.35".
            map.put("distance", String.format(Locale.US, "%.2f", distance));
            map.put("unit", getString(Helper.getUnitString(EUnitType.Distance)));
            // A row can be offered for deletion only when its converted distance is exactly 0.
            map.put("delete", ((Double.valueOf(distance).doubleValue() == 0) ? true : false));
            map.put("default", (defaultId == getEquipID(o)));
            equipList.add(map);
        }
        // Must run after the shared list is refilled, because the adapter reads the same ArrayList
        // instance.
        adapter.notifyDataSetChanged();
    }

    private EquipAdapter onInitListView(ListView list, ArrayList<HashMap<String, Object>> listData, boolean clickAble) {

        EquipAdapter adapter = new EquipAdapter(getActivity(), listData,
                // ListItem.xml implementation
                R.layout.prefs_equip_list_item,
                // Key or tag
                new String[]{"pic", "name", "distance", "unit"},
                // Layout component
                new int[]{R.id.equip_thumb, R.id.equip_name, R.id.equip_distance, R.id.equip_unit}, clickAble);

        list.setAdapter(adapter);
        return adapter;
    }

    private void onUpdateListView(Object o) {
        StaticDataShanghai data = (StaticDataShanghai) o;

        getEquipData(data);
        onUpdateData(mAdapterWork, mListWork, mWorkEquip);
        onUpdateData(mAdapterRetire, mListRetire, mRetireEquip);

        // The whole retired section, title included, is hidden when no record is retired.
        mRetireView.setVisibility((mRetireEquip.size() > 0) ? View.VISIBLE : View.GONE);
    }

    private class ListItemClickListener implements android.widget.AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int position, long itemId) {

            Helper.log("onItemClick", "item->" + position);

            EquipAdapter adapter = (EquipAdapter) parent.getAdapter();
            HashMap<String, Object> o = (HashMap<String, Object>) adapter.getItem(position);
            // Reads the row's display values back from its map. Distance is the formatted,
            // converted text, so "0.00" parses to 0.0.
            final Double dist = Double.valueOf(o.get("distance").toString());
            final String name = (String) o.get("name");
            final long equipID = Long.valueOf(o.get("id").toString());
            final boolean hasDelBtn = Boolean.valueOf(o.get("delete").toString());
            String title = (mActType == 2) ? (String) getResources().getText(R.string.edit_shoes) : (String) getResources().getText(R.string.edit_bikes);
            // The context comes from the tapped row's view, while the custom view below is
            // inflated from the activity.
            new MessageBox(itemView.getContext(), 7, title, "", new IMsgBoxCallback() {
                @Override
                public void onClick(View view) {

                    // The dialog's checkboxes and name field are found through the root of the
                    // clicked button.
                    View mView = view.getRootView();

                    // On OK, the edits are applied in this order: rename, retire, delete, set
                    // default. Each step uses its own manager bound to equipID. The name is sent
                    // even when unchanged or empty.
                    if (view.getId() == R.id.msg_ok) {
                        String name = "" + ((EditText) mView.findViewById(R.id.msg_equip_name)).getText();
                        getProviderHandle(equipID).rename(name);

                        boolean isRetire = ((CheckBox) mView.findViewById(R.id.msg_checkbox_retire)).isChecked();
                        if (isRetire) {
                            getProviderHandle(equipID).setRetired(true);
                        }

                        boolean isDelete = ((CheckBox) mView.findViewById(R.id.msg_checkbox_delete)).isChecked();
                        if (isDelete) {
                            getProviderHandle(equipID).delete();
                        }

                        boolean isSet = ((CheckBox) mView.findViewById(R.id.msg_checkbox_default)).isChecked();
                        if (isSet) {
                            PrefsData.EType et = (mActType == 2) ? PrefsData.EType.VehicleShoes : PrefsData.EType.VehicleBike;
                            PrefsData.set(et, equipID);
                        }
                    }

                    // Unlike the add dialog, this refresh runs for any button in the dialog, not
                    // only OK.
                    onDataRefresh();
                }

                @Override
                public void setCustomView(LinearLayout linear) {
                    // Custom view
                    View mView = LayoutInflater.from(getActivity()).inflate(R.layout.prefs_equip_msgbox, null);
                    ((EditText) mView.findViewById(R.id.msg_equip_name)).setText(name);

                    PrefsData.EType et = (mActType == 2) ? PrefsData.EType.VehicleShoes : PrefsData.EType.VehicleBike;
                    // The stored default is unboxed and compared by value with this row's id, so
                    // the default box starts ticked for the current default.
                    boolean isDefault = ((Long) PrefsData.get(et) == equipID);
                    if (isDefault) {
                        ((CheckBox) mView.findViewById(R.id.msg_checkbox_default)).setChecked(true);
                    }

                    // Delete is offered only for a zero-distance row while more than one item is
                    // in use. With two in-use items, a row at 0.00 shows delete; with one item it
                    // never does.
                    if (!hasDelBtn || mAdapterWork.getCount() <= 1) {
                        ((CheckBox) mView.findViewById(R.id.msg_checkbox_delete)).setVisibility(View.GONE);
                    }

                    // Retire is hidden when this is the only in-use item or its distance is not
                    // positive. So a zero-distance row can be deleted but not retired.
                    if (mAdapterWork.getCount() <= 1 || dist <= 0) {
                        ((CheckBox) mView.findViewById(R.id.msg_checkbox_retire)).setVisibility(View.GONE);
                    }
                    ((CheckBox) mView.findViewById(R.id.msg_checkbox_retire)).setText((mActType == 2) ? getResources().getText(R.string.checkbox_shoes) : getResources().getText(R.string.checkbox_bikes));

                    linear.setPadding(0, 0, 0, 0);
                    linear.addView(mView, 0);
                }

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }
            }).show();
        }
    }
}
