/*
 * Static helpers over the app's default SharedPreferences: getValue reads a value whose type is
 * chosen by the runtime type of a sample object, setValue writes one the same way, and
 * onUpdateListItem shows a string in a preference row's content TextView. The constants name
 * stored setting keys.
 */
package com.norrono.shanghai.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.norrono.shanghai.R;

public class Prefs extends Preference
{
	public static final String UNIT = "unit_unit";
	public static final String NOTIFY = "notify_onoff";
	public static final String BT_MAC_ADDR = "bt_mac_addr";
	
    /**
     * @param context
     */
    public Prefs(Context context)
    {
        super(context);
    }

    /**
     * *
     * @param data: Sample value whose type selects the preference type to read.
     * @param context: Context
     * @param key: Key of Value.
     * @param nDefaultValResourceID: Resource ID of default Value.
     * @return The stored value, or null if the type of data is not supported.
     */
    public static Object getValue(Object data, Context context, String key,int nDefaultValResourceID)
    {
        Object tempData = null;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Only the sample's type matters, e.g. passing "" reads a String; the default comes from
        // the resource id, read as the matching resource type.
        if (data instanceof String) {
            String defaultValue = context.getResources().getString(nDefaultValResourceID);
            tempData = sp.getString(key, defaultValue);
        } else if (data instanceof Integer) {
            int defaultValue = context.getResources().getInteger(nDefaultValResourceID);
            tempData = sp.getInt(key, defaultValue);
        } else if (data instanceof Boolean) { 
            boolean defaultValue = context.getResources().getBoolean(nDefaultValResourceID);
            tempData = sp.getBoolean(key, defaultValue);
        } else if (data instanceof Float) {
            // Float ignores the resource id and always defaults to 0.
            Float defaultValue = (float) 0;
            tempData = sp.getFloat(key, defaultValue);
        } else if (data instanceof Long) {
            // The Long default is a string resource parsed as a number, so a non-numeric string
            // throws NumberFormatException.
            Long defaultValue = Long.valueOf(context.getResources().getString(nDefaultValResourceID));
            tempData = sp.getLong(key, defaultValue);
        } else {
            // do nothing.
        }

        // Any other sample type, including null, yields null.
        return tempData;
    }

    /**
     * @param data
     * @param context
     * @param key
     * @return Always true.
     */
    public static boolean setValue(Object data, Context context, String key)
    {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        
        // Each branch commits immediately, writing synchronously on the calling thread; an
        // unsupported type writes nothing, yet the method still returns true.
        if (data instanceof String) {
            edit.putString(key, (String) data).commit();
        } else if (data instanceof Integer) {
            edit.putInt(key, (Integer) data).commit();
        } else if (data instanceof Boolean) {
            edit.putBoolean(key, (Boolean) data).commit();
        } else if (data instanceof Float) {
            edit.putFloat(key, (Float) data).commit();
        } else if (data instanceof Long) {
            edit.putLong(key, (Long) data).commit();
        } else {
            // do nothing.
        }
        
        return true;
    }

    public static void onUpdateListItem(View view, String str)
    {
        // The row layout is expected to contain pref_list_content; when it does not, the call does
        // nothing.
        TextView textView = (TextView) view.findViewById(R.id.pref_list_content);

        if (textView != null) {
            textView.setText(str);
        }
    }
}
