/*
 * Wraps GregorianCalendar for two separate uses that share no state. The no-argument constructor
 * sets mMonth to the current time in the default zone and builds a CalendarAdapter on it. The
 * month and field stepping methods then change mMonth in place, refresh that adapter and return
 * the same object. The long and Date constructors instead set mCalendar, which the date, day,
 * week, month and year methods move in place and return, so their calls build on each other. Each
 * group needs its own constructor, since the other group's field stays null.
 */
package com.norrono.shanghai.common;

import com.norrono.shanghai.utility.Helper;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class NorronoCalendar {
	
	public final static String MONTH_STRING = "yyyy-MMMM";
	
	/**
	 * The month shown by the calendar view; it is public and returned by reference from the
	 * navigation getters, so callers share the object.
	 */
	public GregorianCalendar mMonth = null;
	public CalendarAdapter mCalAdapter;
	
	/**
	 * Set only by the long and Date constructors; the date-step methods below change it in place.
	 */
	private GregorianCalendar mCalendar = null;
		
	public NorronoCalendar(){
		initDate();
	}
	
	/*
	 * long param refers to 1970/1/1 
	 */
	public NorronoCalendar(long date){
		// The value is read as milliseconds since the epoch and shown in the default zone.
		mCalendar = getCalendarByMillis(date);
	}
	
	public NorronoCalendar(Date date){
		mCalendar = getCalendarByDate(date);
	}

	
	private void getCurrentDay(){
		
		// The device default zone is used, so mMonth's fields read as local date and time.
		TimeZone tz = TimeZone.getDefault();
		// The zone is looked up by its ID.
		TimeZone timezone = TimeZone.getTimeZone(tz.getID());
		Calendar cCal = new GregorianCalendar(timezone);
		Date trialTime = new Date();
		cCal.setTime(trialTime);
		
		mMonth = (GregorianCalendar) GregorianCalendar.getInstance();
		// mMonth ends as a copy of cCal, which holds the current instant.
		mMonth = (GregorianCalendar) cCal.clone();
	}
	
	private void initDate(){
		getCurrentDay();
		mCalAdapter = new CalendarAdapter(null, mMonth);
	}
	
	/**
	 * Every stepping method ends here, and mCalAdapter exists only after the no-argument
	 * constructor.
	 */
	private void refreshCalendar(){
		mCalAdapter.refreshDays();
		mCalAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * At the month field's maximum, the date jumps to January 1 of the next year. Otherwise the
	 * field is stepped with add, so the last day of a month goes to the 1st of the next month.
	 */
	private void setNext(int field){
    	if(field == Calendar.MONTH && mMonth.get(field) == mMonth.getActualMaximum(field)) 
    		mMonth.set((mMonth.get(Calendar.YEAR)+1),mMonth.getActualMinimum(Calendar.MONTH),1);
    	else 
    		mMonth.add(field, 1);
    	refreshCalendar();
	}
	

	/**
	 * For other fields, or for months after January, the field is stepped back one with add; for
	 * example, stepping MONTH back from March 31 lands on the last day of February.
	 */
	private void setPrevious(int field){
        
		// At the month field's minimum, the date jumps to December 28 of the previous year.
		if(field == Calendar.MONTH && mMonth.get(field) == mMonth.getActualMinimum(field)) 
    		mMonth.set((mMonth.get(Calendar.YEAR)-1),mMonth.getActualMaximum(Calendar.MONTH),28);
    	else 
    		mMonth.add(field, -1);
        refreshCalendar();
	}
	
	
	/**
	 * December goes to January 1 of the next year. Other months keep their day where it exists,
	 * so January 31 goes to the last day of February.
	 */
	private void setNextMonth(){
    	if(mMonth.get(Calendar.MONTH)== mMonth.getActualMaximum(Calendar.MONTH)) 
    		mMonth.set((mMonth.get(Calendar.YEAR)+1),mMonth.getActualMinimum(Calendar.MONTH),1);
    	else 
    		mMonth.add(Calendar.MONTH, 1);
    	refreshCalendar();
	}
	

	private void setPreviousMonth(){
        
		// January goes to December 1 of the previous year. Other months keep their day where it
		// exists, so March 31 goes to the last day of February.
		if(mMonth.get(Calendar.MONTH)== mMonth.getActualMinimum(Calendar.MONTH)) 
    		mMonth.set((mMonth.get(Calendar.YEAR)-1),mMonth.getActualMaximum(Calendar.MONTH),1);
    	else 
    		mMonth.add(Calendar.MONTH, -1);
        refreshCalendar();
	}
	

	public GregorianCalendar getCurrentMonth(){
        return mMonth;
	}
	

	/**
	 * Moves mMonth forward one month and returns mMonth itself, not a copy.
	 */
	public GregorianCalendar getNextMonth(){
        setNextMonth();
        return getCurrentMonth();
	}
	

	public GregorianCalendar getPreviousMonth(){
		setPreviousMonth();
		return getCurrentMonth();
	}
	
	
	/**
	 * field is a Calendar field constant, such as Calendar.MONTH or Calendar.DAY_OF_MONTH.
	 */
	public GregorianCalendar getNext(int field){
      setNext(field);
      return getCurrentMonth();
	}
	
	
	public GregorianCalendar getPrevious(int field){
		setPrevious(field);
		return getCurrentMonth();
	}
	

	public int getDayOfMonth(GregorianCalendar calendar){
		return calendar.get(Calendar.DAY_OF_MONTH);
	}
	

	public int getDayOfWeek(GregorianCalendar calendar){
		return calendar.get(Calendar.DAY_OF_WEEK);
	}
	

	public int getWeekOfYear(GregorianCalendar calendar){
		return calendar.get(Calendar.WEEK_OF_YEAR);
	}
	

	public int getYear(GregorianCalendar calendar){
        return calendar.get(Calendar.YEAR);
	}
	

	public int getMonth(GregorianCalendar calendar){
        // Calendar.MONTH counts from 0, so January is returned as 1.
        return calendar.get(Calendar.MONTH) + 1;
	}
	
	
	/**
	 * Needs the long or Date constructor, and reflects any steps already taken by the methods
	 * below.
	 */
	public Date getDate(){
		return mCalendar.getTime();
	}
	

	public GregorianCalendar getCalendar() {
		TimeZone defaultTz = TimeZone.getDefault();
		TimeZone timezone = TimeZone.getTimeZone(defaultTz.getID());
        return getCalendar(timezone);
    }
	

	/**
	 * The instant is now; setting the zone afterwards keeps that instant and changes only how the
	 * fields read.
	 */
	public GregorianCalendar getCalendar(TimeZone timezone) {
		GregorianCalendar cal = new GregorianCalendar();
		Date trialTime = new Date();
		cal.setTime(trialTime);
		cal.setTimeZone(timezone);
        return cal;
    }
	
	
	/**
	 * Starts from now in the default zone, then replaces the instant with the argument, so only
	 * the zone carries over.
	 */
	public GregorianCalendar getCalendarByDate(Date date){
		GregorianCalendar cal = getCalendar();
		cal.setTime(date);
		return cal;
	}
	
	
	public GregorianCalendar getCalendarByMillis(long time){
		GregorianCalendar cal = getCalendar();
		cal.setTimeInMillis(time);
		return cal;
	}
	
	
	public GregorianCalendar getFirstDateOfWeek(){
    	
    	GregorianCalendar firstDate = mCalendar;
    	Helper.log("TrendChart", "getFirstDateOfWeek: " + firstDate.get(Calendar.YEAR) + "/" +
															(firstDate.get(Calendar.MONTH) + 1) + "/" + 
															firstDate.get(Calendar.DAY_OF_MONTH));
    	// Walks back one day at a time until the weekday matches the calendar's first day of week,
    	// which depends on locale. With Sunday first, a Wednesday steps back three days; a date
    	// already on that day is left unchanged.
    	while(firstDate.get(Calendar.DAY_OF_WEEK) != firstDate.getFirstDayOfWeek()){
    		firstDate.add(Calendar.DATE, -1);
    	}
    	return firstDate;
    }
	
      
	public GregorianCalendar getYear(){
		return getYear(0);
	}
	
	
	public GregorianCalendar getYear(int minutes){
		
		// Works on mCalendar itself, so the shift stays and adds to later calls; minutes counts
		// years here.
		GregorianCalendar month = mCalendar;
		Helper.log("TrendChart", "getYear: " + month.get(Calendar.YEAR) + "/" +
													(month.get(Calendar.MONTH) + 1) + "/" + 
													month.get(Calendar.DAY_OF_MONTH));
		month.add(Calendar.YEAR, minutes);
		
    	return month;
	}
	
	    
	public GregorianCalendar getMonth(){
		return getMonth(0);
	}
	
	
	public GregorianCalendar getMonth(int minutes){
		
		GregorianCalendar month = mCalendar;
		Helper.log("TrendChart", "getMonth: " + month.get(Calendar.YEAR) + "/" +
			    (month.get(Calendar.MONTH) + 1) + "/" + 
			    month.get(Calendar.DAY_OF_MONTH));
		// Moves to the 1st before adding, so January 31 with minutes 1 becomes February 1 rather
		// than the end of February.
		month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1);
		month.add(Calendar.MONTH, minutes);
		
    	return month;
	}
	
	
	public GregorianCalendar getWeek(){
		return getWeek(0);
	}
	
	
	public GregorianCalendar getWeek(int minutes){
		
		// Aligns mCalendar to the start of its week, then moves it by minutes whole weeks.
		GregorianCalendar week = getFirstDateOfWeek();
		Helper.log("TrendChart", "getWeek: " + week.get(Calendar.YEAR) + "/" +
															(week.get(Calendar.MONTH) + 1) + "/" + 
															week.get(Calendar.DAY_OF_MONTH));
		week.add(Calendar.WEEK_OF_YEAR, minutes);
		
    	return week;
	}
	
    
	public GregorianCalendar getDay(){
		return getDay(0);
	}
	
	
	public GregorianCalendar getDay(int days){
		
		GregorianCalendar day = mCalendar;
		Helper.log("TrendChart", "getDay: " + day.get(Calendar.YEAR) + "/" +
													(day.get(Calendar.MONTH) + 1) + "/" + 
													day.get(Calendar.DAY_OF_MONTH));
		// add carries into the year, so December 31 with days 1 becomes January 1 of the next
		// year.
		day.add(Calendar.DAY_OF_YEAR, days);
		
    	return day;
	}
		
}
