/*
 * Lets the user define a bike or run goal (a target kind, a target value, a start date and a
 * duration) and stores it through GoalManager. onCreate fills the label arrays and picks the title
 * and logo from the ACTIVITY_TYPE extra. It then shows today's date and the default value for the
 * first target kind. Each field's click opens a picker dialog; mInputType remembers which one, so
 * the shared OK handler knows whether to update the target, the duration or the start date.
 * Confirm checks the value range and the calendar-month start day, computes the end date, saves
 * the goal, sets the activity result and closes the screen.
 */
package com.norrono.shanghai.dashboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norrono.common.dataprovider.DataItemSet;
import com.norrono.common.dataprovider.GoalManager;
import com.norrono.shanghai.R;
import com.norrono.shanghai.utility.DataProvider;
import com.norrono.shanghai.utility.Helper;
import com.norrono.shanghai.utility.MessageBox;
import com.norrono.shanghai.utility.ProjectInfo;

import java.util.Calendar;
import java.util.Date;

/**
 * Acts as the click listener for its own buttons and for the OK and Cancel buttons inside each
 * picker dialog, so one onClick dispatches on the view id.
 */
public class DashBoardGoalSetting extends Activity implements View.OnClickListener {

   
    /**
     * Activity kind read from the ACTIVITY_TYPE extra: 1 selects the bike title, logo and
     * GoalManager type, and any other value selects run.
     */
    private int     mActType = 1;
    private String  mTitle;
    /**
     * Text length at which the value field shows an input error; six characters such as 100000
     * already exceed the largest range maximum of 10000.
     */
    private final static int Max_Target_Number = 6;
    
    
    /**
     * Target kinds; they also serve as indexes into mGoalTarget and as NumberPicker values, so
     * their order must match setGoalTarget.
     */
    public static final int TG_Distance = 0;
    public static final int TG_Calorie = 1;
    public static final int TG_Time = 2;
    
    /**
     * Texts written into the value field by setTargetDefault whenever the target kind changes;
     * each lies inside its kind's inclusive range below.
     */
    public static final String Default_Distance = "100";
    public static final String Default_Calorie = "2000";
    public static final String Default_Time = "20";
    
    /**
     * Duration kinds, used as indexes into mPeriod and as picker values; getDaysByType turns each
     * into a number of days after the start date.
     */
    public static final int day_7 = 0;
    public static final int day_30 = 1;
    public static final int day_month = 2;
    
    private String[] mPeriod = null;
    private String[] mGoalTarget = null;
    
    
    /**
     * Only one picker dialog is open at a time; each field click replaces these, and the OK
     * handler reads whichever picker the last opened dialog created.
     */
    Dialog mDialog = null;
    NumberPicker mNumPicker = null;
    TimePicker mTimePicker = null;
    DatePicker mDatePicker = null;
    
    /**
     * View id of the field whose dialog is open, 0 before any; the num_ok branch chooses what to
     * update from it.
     */
    private int mInputType = 0;
    /**
     * Both start at index 0, that is distance and seven days.
     */
    private int mCurrentTarget = 0;
    private int mCurrentPeriod = 0;
    
    /**
     * Inclusive bounds checked by checkTargetboundary and shown in the range error message.
     */
    private static final int Target_Min_Time = 1;
    private static final int Target_Max_Time = 100;
    private static final int Target_Min_Distance = 10;
    private static final int Target_Max_Distance = 300;
    private static final int Target_Min_Calorie = 500;
    private static final int Target_Max_Calorie = 10000;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_goal_setting);
        
        // The label arrays must exist before any picker dialog reads their lengths and displays
        // them.
        setGoalTarget();
        setGoalDuration();
        
        Intent    intent = getIntent();
        Bundle    extras = intent.getExtras();
        // getInt yields 0 when the key is absent, which selects the run branch below.
        mActType = extras.getInt("ACTIVITY_TYPE");
        
        if(mActType == 1){
            mTitle = (String)getText(R.string.GoalTitleBike);
            ((ImageView)findViewById(R.id.goal_logo)).setImageResource(R.drawable.goal_bike);
        }else{
            mTitle = (String)getText(R.string.GoalTitleRun);
            ((ImageView)findViewById(R.id.goal_logo)).setImageResource(R.drawable.goal_run);
        }
        setTitle(mTitle);
        
        findViewById(R.id.goal_confirm).setOnClickListener(this);
        findViewById(R.id.goal_cancel).setOnClickListener(this);
        findViewById(R.id.goal_target).setOnClickListener(this);
        
        // Kept as a Context so the anonymous watcher can build its message box from this activity.
        final Context setting = this;
        
        ((EditText)findViewById(R.id.goal_target_value)).addTextChangedListener(new TextWatcher() {
           
            @Override 
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {
                
            }
         
            @Override
            public void afterTextChanged(Editable s) {
                
                Helper.log("TextChangedListener", "after result->" + s + "length->" + s.length());
                
                // Only warns and keeps the text; saving is blocked by the range check at confirm,
                // not here.
                if(s.length() >= Max_Target_Number){
                    
                    MessageBox dialog = new MessageBox(setting, 2, mTitle, (String)setting.getText(R.string.Msg_GoalInputError));
                    dialog.show();                    
                }
            } 
          
            @Override 
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                                
            }
         });
        
        ((TextView)findViewById(R.id.goal_target_unit)).setText(getTargetUnit(mCurrentTarget));
        
        Calendar  c       = Calendar.getInstance();
        TextView  curDate = (TextView)findViewById(R.id.goal_start_date);
        // Calendar.MONTH is zero-based, hence the +1; this year/month/day text is later parsed
        // back by getDate, isLegalCalendarDate and the confirm handler.
        curDate.setText(c.get(Calendar.YEAR) + "/" + (c.get(Calendar.MONTH)+1) + "/" + c.get(Calendar.DAY_OF_MONTH));
        curDate.setOnClickListener(this);
        
        findViewById(R.id.goal_duration).setOnClickListener(this);
        // mCurrentTarget is still 0 here, so the field starts with the distance default of 100.
        setTargetDefault();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean res;
        switch (item.getItemId())
        {
        case android.R.id.home:
            onBackPressed();
            res = true;
            break;
        default:
            res = super.onOptionsItemSelected(item);
            break;
        }
        return res;
    }
    
    @Override
    public void onBackPressed() {
        
        // The default Activity behaviour finishes the screen, delivering any result set by
        // setReturnBehavier.
        super.onBackPressed();
    }
    
    private String getTargetUnit(int type){
        
        return ProjectInfo.getGoalTargetUnit(this, type);
    }
    
    private void setTargetboundary()
    {
        if(mCurrentTarget == TG_Time){
            
            mNumPicker.setMaxValue(Target_Max_Time);   
            mNumPicker.setMinValue(Target_Min_Time);
            // Starting value is Target_Min_Time*10, that is 10, inside the 1 to 100 range.
            mNumPicker.setValue(Target_Min_Time*10);
            
        }else if(mCurrentTarget == TG_Distance){
            
            mNumPicker.setMaxValue(Target_Max_Distance);
            mNumPicker.setMinValue(Target_Min_Distance);
            mNumPicker.setValue(20);
            
        }else if(mCurrentTarget == TG_Calorie){
            
            mNumPicker.setMaxValue(Target_Max_Calorie);
            mNumPicker.setMinValue(Target_Min_Calorie);
            mNumPicker.setValue(2000);
        }
        
    }
    
    private boolean checkTargetboundary(){
        
        int iTarget;
        try {
            // Concatenating with an empty string turns the Editable into a String; numbers beyond
            // int range also throw NumberFormatException and so count as out of range.
            iTarget = Integer.valueOf(""+((EditText)findViewById(R.id.goal_target_value)).getText());
        } catch (NumberFormatException e) {
            // empty or non-numeric input is out of range
            return false;
        }
        // Stays false for an unknown target kind, so only the three known kinds can pass. Example:
        // distance 5 is below 10 and fails, while distance 300 passes because both bounds are
        // inclusive.
        boolean result = false;
        
        if(mCurrentTarget == TG_Time){
            
            if(iTarget >= Target_Min_Time && iTarget <= Target_Max_Time){
               result = true;
            }
        }else if(mCurrentTarget == TG_Distance){
            
            if(iTarget >= Target_Min_Distance && iTarget <= Target_Max_Distance){
                result = true;
            }
        }else if(mCurrentTarget == TG_Calorie){
            
            if(iTarget >= Target_Min_Calorie && iTarget <= Target_Max_Calorie){
                result = true;
            }
        }
        
        return result;
    }
    
    private void showTargetErrorMsg(){
        
        String    errStr = "";
        
        if(mCurrentTarget == TG_Time){
            
            // The range message is formatted with the current kind's minimum and maximum as its
            // two arguments.
            errStr = String.format(this.getString(R.string.Msg_GoalRangeError), 
                                   Target_Min_Time, Target_Max_Time);
        }else if(mCurrentTarget == TG_Distance){
            
            errStr = String.format(this.getString(R.string.Msg_GoalRangeError), 
                    Target_Min_Distance, Target_Max_Distance);
        }else if(mCurrentTarget == TG_Calorie){
            
            errStr = String.format(this.getString(R.string.Msg_GoalRangeError), 
                    Target_Min_Calorie, Target_Max_Calorie);
        }
        
        MessageBox dialog = new MessageBox(this, 2, mTitle, errStr);
        
        dialog.show();
        
    }
    
    private void setTargetDefault(){
        
        if(mCurrentTarget == TG_Time){
            
            ((EditText)findViewById(R.id.goal_target_value)).setText(Default_Time);
        }else if(mCurrentTarget == TG_Distance){
            
            ((EditText)findViewById(R.id.goal_target_value)).setText(Default_Distance);
        }else if(mCurrentTarget == TG_Calorie){
            
            ((EditText)findViewById(R.id.goal_target_value)).setText(Default_Calorie);
        }
    }
    
    
    /**
     * Returns how many days to add to the start date so the end date is the period's last day,
     * counting the start day itself: seven days adds 6, thirty adds 29. For a calendar month it
     * parses the shown start date and uses that month's length minus one, so a start on the 1st of
     * a 30-day month adds 29 and ends on the 30th. An unknown type adds 0.
     */
    private int getDaysByType(int type)
    {
        int days = 0;
        if(type == day_7){
            
            days = 6;
        }else if(type == day_30){
            
            days = 29;
        }else if(type == day_month){
            
            String dateStr= (String)((TextView)findViewById(R.id.goal_start_date)).getText();
            
            Date date = getDate(dateStr);
            
            Calendar cal= Calendar.getInstance();
            cal.setTime(date);
            
            Helper.log("Get days", "days of month->" + cal.getActualMaximum(Calendar.DAY_OF_MONTH));
            
            days = cal.getActualMaximum(Calendar.DAY_OF_MONTH) - 1;
        }
        
        return days;
    }
    
    @Override
    public void onClick(View v)
    {
        // Ignores the click when Helper.isValidClick returns false, before any dialog opens or any
        // value is saved.
        if(!Helper.isValidClick())
            return;
        
        switch (v.getId())
        {
        
        case R.id.goal_target:
        
            mInputType = R.id.goal_target;
            
            mDialog = Helper.createDialog(this, R.layout.common_dialog_number, (String)getText(R.string.Target));
            
            mNumPicker = (NumberPicker)mDialog.findViewById(R.id.numPicker);
            // Picker values are the array indexes 0 to length-1, with the labels displayed in
            // their place.
            mNumPicker.setMaxValue(mGoalTarget.length -1);   
            mNumPicker.setMinValue(0);
            mNumPicker.setValue(mCurrentTarget);
            mNumPicker.setDisplayedValues(mGoalTarget);
            
            // Blocking descendant focus keeps the picker's inner text field from taking keyboard
            // input, so only the listed labels can be chosen.
            mNumPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            
            mDialog.findViewById(R.id.num_ok).setOnClickListener(this);
            mDialog.findViewById(R.id.num_cancel).setOnClickListener(this);
            
        break;
        
        case R.id.goal_duration: 
            
            mInputType = R.id.goal_duration;
            
            mDialog = Helper.createDialog(this, R.layout.common_dialog_number, (String)getText(R.string.Duration));
            
            mNumPicker = (NumberPicker)mDialog.findViewById(R.id.numPicker);
            mNumPicker.setMaxValue(mPeriod.length-1);   
            mNumPicker.setMinValue(0);
            mNumPicker.setValue(mCurrentPeriod);
            mNumPicker.setDisplayedValues(mPeriod);
            
            mNumPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            
            mDialog.findViewById(R.id.num_ok).setOnClickListener(this);
            mDialog.findViewById(R.id.num_cancel).setOnClickListener(this);
            
        break;
        
        case R.id.goal_start_date: 
            
            mInputType = R.id.goal_start_date;
            
            mDialog = Helper.createDialog(this, R.layout.dashboard_goal_setting_date, (String)getText(R.string.StartDate));
            
            mDialog.findViewById(R.id.num_ok).setOnClickListener(this);
            mDialog.findViewById(R.id.num_cancel).setOnClickListener(this);
            
            mDatePicker = (DatePicker)mDialog.findViewById(R.id.datePicker);

            Calendar  c = Calendar.getInstance();
            // The date picker always opens on today, not on the date currently shown.
            mDatePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            
        break;
        
        
        case R.id.num_ok:
            
            if(mInputType == R.id.goal_target){
                
                // The picker index becomes the new target kind; resetting the value to that kind's
                // default keeps an old number from being checked against the new bounds.
                mCurrentTarget = mNumPicker.getValue();
                ((TextView)findViewById(R.id.goal_target)).setText(mGoalTarget[mCurrentTarget]);
                ((TextView)findViewById(R.id.goal_target_unit)).setText(getTargetUnit(mCurrentTarget));
                
                setTargetDefault();
                
            }else if(mInputType == R.id.goal_duration){
                
                mCurrentPeriod = mNumPicker.getValue();
                ((TextView)findViewById(R.id.goal_duration)).setText(mPeriod[mCurrentPeriod]);
                
            }else if(mInputType == R.id.goal_start_date){
                
                // A start before today is rejected with a message and the shown date stays
                // unchanged.
                if(isLegalDate()) {
                    ((TextView)findViewById(R.id.goal_start_date)).setText(mDatePicker.getYear() + "/" + (mDatePicker.getMonth()+1) + "/" + mDatePicker.getDayOfMonth());
                } else {
                    MessageBox dialog = new MessageBox(this, 2, (String)getText(R.string.StartDate), (String)getText(R.string.Msg_GoalStartDateError));
                    dialog.show();
                }
                
            }
            // fall through: the picker dialog is closed in every case
            
        case R.id.num_cancel:
            
            mDialog.cancel();
            
        break;
        
        case R.id.goal_cancel:
            
            onBackPressed();
            
        break;
        
        case R.id.goal_confirm: 
            
            Helper.log("Goal setting", "name->" + ((EditText)findViewById(R.id.goal_name)).getText());
            Helper.log("Goal setting", "Target->" + mCurrentTarget +" type" + ((TextView)findViewById(R.id.goal_target)).getText());
            Helper.log("Goal setting", "Target value->" + ((EditText)findViewById(R.id.goal_target_value)).getText());
            Helper.log("Goal setting", "start date->" + ((TextView)findViewById(R.id.goal_start_date)).getText());
            Helper.log("Goal setting", "duration->" + (mCurrentPeriod + 1)+" type" + ((TextView)findViewById(R.id.goal_duration)).getText());
            
            
            // Checks run in this order: value range first, then the calendar-month start day;
            // either failure shows a message and leaves the screen open without saving.
            if(!checkTargetboundary()){
                
                showTargetErrorMsg();
                
                return;
            }
            
            if(!isLegalCalendarDate()) {
                MessageBox dialog = new MessageBox(this, 2, (String)getText(R.string.StartDate), (String)getText(R.string.Msg_ErrCalendarStartDate));
                dialog.show();
                return;
            }
            
            DataItemSet dataSet = new DataItemSet();
            DataItemSet.GoalInfo goalInfo = dataSet.new GoalInfo();
            
            // The target text is parsed again here, and checkTargetboundary has just shown that
            // the parse succeeds.
            goalInfo.m_name = "" + ((EditText)findViewById(R.id.goal_name)).getText();
            goalInfo.m_goalType = mCurrentTarget;
            goalInfo.m_targetValue = Integer.valueOf(""+((EditText)findViewById(R.id.goal_target_value)).getText()).intValue();
            
            Calendar cal = Calendar.getInstance();
            // Start is midnight of the shown day; the end is that moment plus getDaysByType days,
            // so it also falls at midnight.
            goalInfo.m_startDate = Helper.parseStringToDate((String)((TextView)findViewById(R.id.goal_start_date)).getText() + " 00:00:00");
            cal.setTime(goalInfo.m_startDate);
            cal.add(Calendar.DAY_OF_YEAR, getDaysByType(mCurrentPeriod));
            goalInfo.m_endDate = (cal.getTime());
            
            // Stores the duration kind index, not a day count.
            goalInfo.m_duration = mCurrentPeriod;
            
            GoalManager.GoalManagerActivityType goalType;
            if(mActType == 1) {
                
                goalType = GoalManager.GoalManagerActivityType.Bike;
                
            } else {
                
                goalType = GoalManager.GoalManagerActivityType.Run;
            }
            
            GoalManager mGoalManagerRun = new GoalManager(goalType);
            Long m_newGoalIDRun = mGoalManagerRun.addNewGoal(goalInfo);
            
            // addNewGoal reports failure as -1; the screen then stays open and no result is set.
            if(m_newGoalIDRun.longValue() == -1L){
                System.out.println("addNewGoal fail: " + m_newGoalIDRun);
                return;
            }else{
                System.out.println("addNewGoal success: " + m_newGoalIDRun);   
            }
            
            
            // Reached only after a successful save; the result is set before onBackPressed
            // finishes the activity.
            setReturnBehavier(10);
            
            onBackPressed();
            
        break;
            
        default:
        break;
        }
    }
    
    /**
     * Both dates are rebuilt from year/month/day text at midnight, so the time of day plays no
     * part; a start equal to today passes because today is then not after it.
     */
    private boolean isLegalDate() {
        Calendar  c = Calendar.getInstance();
        
        Date today = getDate(c.get(Calendar.YEAR) + "/" + (c.get(Calendar.MONTH)+1) + "/" + c.get(Calendar.DAY_OF_MONTH));
        Date startDay = getDate(mDatePicker.getYear() + "/" + (mDatePicker.getMonth()+1) + "/" + mDatePicker.getDayOfMonth());
        return !today.after(startDay);
    }
    
    private boolean isLegalCalendarDate() {
        TextView curDate = (TextView)findViewById(R.id.goal_start_date);
        String dateStr = (String)curDate.getText();
        Calendar cal= Calendar.getInstance();
        cal.setTime(Helper.setDate(dateStr + " 0:0:0"));
        // Any start day passes for the 7- or 30-day periods; a calendar-month period must start on
        // the 1st.
        return (mCurrentPeriod != day_month || cal.get(Calendar.DATE) == 1);
    }
    
    /**
     * Fills the result Intent: type 10 reports RESULT_TYPE 10 plus an ACTIVITY_TYPE code chosen
     * from mActType and calls DataProvider.Download, while any other type reports RESULT_TYPE 11.
     * The result code passed to setResult is always 1.
     */
    public void setReturnBehavier(int type){
        
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        
        switch(type){
        case 10:
            
            extras.putInt("RESULT_TYPE", 10);
            extras.putInt("ACTIVITY_TYPE", mActType == 1 ? 30001 : 30002);
            
            DataProvider.Download(1105, 0, null);
            break;
            
        default:
            
            extras.putInt("RESULT_TYPE", 11);
            break;
        }
        intent.putExtras(extras); 
        
        setResult(1, intent);
    }
    
    private Date getDate(String date) {
        // Appends a midnight time so the year/month/day text becomes a date-time string for
        // Helper.parseStringToDate.
        String dataStr = date + " 0:0:0";
        return Helper.parseStringToDate(dataStr);
    }
    
    private void setGoalTarget() {
        // Order must match TG_Distance, TG_Calorie and TG_Time, since one picker index selects
        // both the label and the kind.
        mGoalTarget = new String[] { (String)getText(R.string.Distance), 
                (String)getText(R.string.DB_run_calorie), 
                (String)getText(R.string.Time)
              };
    }
    
    private void setGoalDuration() {
        // Order must match day_7, day_30 and day_month, for the same reason.
        mPeriod = new String[] { (String)getText(R.string.Day7), 
                (String)getText(R.string.Day30), 
                (String)getText(R.string.CalendarMonth)
              };
    }
}
