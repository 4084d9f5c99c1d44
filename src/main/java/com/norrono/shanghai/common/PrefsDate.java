/*
 * Date preference whose dialog edits the stored birthday with a DatePicker. It loads the
 * "profile_birthday" string, in year/month/day form, into the picker and shows the same string in
 * the list row. On confirm, it saves the picked date in that form under the preference's own key
 * through persistString.
 */
package com.norrono.shanghai.common;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import com.norrono.shanghai.R;
import com.norrono.shanghai.utility.Helper;

public class PrefsDate extends DialogPreference {

  /**
   * These fields are static, so every instance shares them and they hold the most recently created
   * context and bound picker.
   */
  public static DatePicker   mDatePicker = null;
  public static NumberPicker mNumPicker = null;
  public static Context      mContext = null;
  
  public PrefsDate(Context context, AttributeSet attrs) {
      super(context, attrs);
      mContext = context;
      setDialogLayoutResource(R.layout.common_dialog_date);
      setWidgetLayoutResource(R.layout.prefs_content);
      // A null negative text removes the cancel button from the dialog.
      setNegativeButtonText(null);
      
      
      for (int i = 0 ; i < attrs.getAttributeCount() ; i++ ){
        Helper.log("MyDialogPreference", attrs.getAttributeName(i) + "-->" +attrs.getAttributeValue(i));
       
      }
      
    }

    /**
     * Empty, so no default or persisted value is applied here; the stored string is read at bind
     * time instead.
     */
    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue)
    {
     
      
    }
    
    @Override
    protected void onBindDialogView(View view) {
            String str = 	(String) Prefs.getValue("", mContext,"profile_birthday", R.string.birthday_default);


            mDatePicker = (DatePicker) view.findViewById(R.id.datePicker);
            // Expects three slash-separated parts with a 1-based month, which is converted to the
            // picker's 0-based month; fewer than three parts throw when indexed on the next line.
            String[] strAr = str.split("\\/");

            Helper.log("onInit-GetString", strAr[0] +"-"+strAr[1]+"-"+strAr[2]);

            mDatePicker.updateDate(Integer.valueOf(strAr[0]), Integer.valueOf(strAr[1])-1, Integer.valueOf(strAr[2]));
    }
    
    @Override
    protected void onBindView(View view)
    {
        super.onBindView(view);
        Prefs.onUpdateListItem(view, (String) Prefs.getValue("", mContext,"profile_birthday", R.string.birthday_default));
        Helper.log("DatePrefs", "onBindView");
    }


    @Override
    protected void onDialogClosed(boolean positiveResult) {

      if (positiveResult)
      {
        
        // The month goes back to 1-based with no zero padding, the same form onBindDialogView
        // parses.
        String date = mDatePicker.getYear() +"/" + (mDatePicker.getMonth()+1) +"/" + mDatePicker.getDayOfMonth();

        Helper.log("MyDialogPreference", "date: " + date);
        persistString(date);
          
      }else{
        Helper.log("MyDialogPreference", "onDialogClosed---->Press cancel");
      }

    }
}
