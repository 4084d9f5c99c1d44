/*
 * Text preference that shows the stored "profile_name" value, or the name_default resource, in its
 * list row.
 */
package com.norrono.shanghai.common;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;

import com.norrono.shanghai.R;
import com.norrono.shanghai.utility.Helper;

public class PrefsEditText extends EditTextPreference
{
    public static Context mContext = null;
    
    
    public PrefsEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The field is static and shared by all instances, and it keeps the application context
        // rather than the context passed in.
        mContext = context.getApplicationContext();
        setWidgetLayoutResource(R.layout.prefs_content);

    }
    

    @Override
    protected void onBindView(View view)
    {
        super.onBindView(view);
        Prefs.onUpdateListItem(view, (String) Prefs.getValue("", mContext,"profile_name", R.string.name_default));
        Helper.log("MyEditTextPrefs", "onBindView");
    }
    
}
