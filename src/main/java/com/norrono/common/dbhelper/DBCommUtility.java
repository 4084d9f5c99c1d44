/*
 * Packs calendar fields into decimal long keys, turns the current time into a millisecond ID,
 * counts whole days between two dates, maps activity types to stored integer codes and back, and
 * reads the largest value of a column. Date packing puts the year above six decimal digits, then
 * two digits each for month, week and day. The packers read date fields in GMT, while the day
 * count uses the default time zone. All methods are static and share no state.
 */
package com.norrono.common.dbhelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrono.common.dataprovider.DataProvideOperator;
import com.norrono.common.dataprovider.TimeObj;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DBCommUtility {
	/**
	 * Multiplier for the factor in DBUlYyyymmddToID; for example fac 2 adds 2000000000 to the
	 * packed value.
	 */
	public static final long YYYYMMWWDD_ID_BASE = 1000000000;
	/**
	 * Factor values meant to be passed as fac to DBUlYyyymmddToID.
	 */
	public static final int YMWD_ID_STATISTIC_MONTH = 1;
	public static final int YMWD_ID_STATISTIC_GOAL = 2;
	
	/** Create by YYYYMMWWDD info combined with YMWD_ID_XXX value.
	 *  Returns 0 when the factor or the date value is out of range.
	 */
	public static long DBUlYyyymmddToID( long yyyymmwwdd, int fac)
	{
		// Both limits are inclusive. With fac 1 and packed value v (at most 3000000000), the
		// result is v + 1000000000. A fac above 7 or a larger value gives 0, so 0 marks rejected
		// input.
		if( (fac<=7) && (yyyymmwwdd<=YYYYMMWWDD_ID_BASE*3) )
		{
			return yyyymmwwdd + YYYYMMWWDD_ID_BASE*(long)(fac);
		}
		return 0;
		
	}

    public static long DBUlToYyyymmdd(final int year,final int month,final int week,final int day) /* date info*/
    {

        // The long literals keep the arithmetic in long. Month, week and day each get two decimal
        // digits, so a value above 99 spills into the next field. Example: year Y, month 3, week
        // 0, day 15 gives Y*1000000 + 30015.
        return year * 1000000L + month* 10000L + week* 100L + day;
    }
	public static long DBUlGetUniqueID()
	{
        // getTimeInMillis counts milliseconds since the epoch and does not depend on the time zone
        // set here, so the ID is just the current time.
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        return cal.getTimeInMillis();
	}
    public static long DBUlToYyyymmdd(Date date)
    {
        long retValue=0;
        if(date!=null)
        {
            Calendar cal = Calendar.getInstance();
            // Fields are read in GMT, so a late-evening moment in a zone west of GMT packs as the
            // following day.
            cal.setTimeZone(TimeZone.getTimeZone("GMT+0"));
            cal.setTimeInMillis(date.getTime());
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH) + 1;//Calendar.MONTH = 0~11
            // The week field is always packed as 0 here.
            int week = 0;
            int day = cal.get(Calendar.DATE);
            retValue = year*1000000L+month*10000L+week*100L+day;
        }
        // A null date returns 0.
        return retValue; /* date info*/
    }
	public static long DBUlToYyyymmdd(final Date date,TimeObj.TimeTag tag) /* date info*/
	{
        long retValue=0;
        if(date!=null && tag != null)
        {
            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getTimeZone("GMT+0"));
            cal.setTimeInMillis(date.getTime());
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH) + 1;//Calendar.MONTH = 0~11
            int week = 0;
            int day = cal.get(Calendar.DATE);

            // The Year tag clears month and day, giving Y*1000000. The Month tag clears only the
            // day. Any other tag keeps the full day. A null date or tag returns 0.
            if(tag == TimeObj.TimeTag.Year)
            {
                month = 0;
                day = 0;
            }
            else if(tag == TimeObj.TimeTag.Month)
            {
                day = 0;
            }
            retValue = year*1000000L+month*10000L+week*100L+day;
        }
		return retValue; /* date info*/
	}


    public static int DBUlDaysBetween(Date day1, Date day2){
        // Stays 0 when either date is null.
        int days = 0;
        if(day1!=null && day2 != null)
        {
            // Uses the default time zone, unlike the GMT-based packers above.
            Calendar cal1 = Calendar.getInstance();
            Calendar cal2 = Calendar.getInstance();
            cal1.setTime(day1);
            cal2.setTime(day2);

            // Clearing hour, minute and second makes both days count from midnight; milliseconds
            // are left in place.
            cal1.set(Calendar.HOUR_OF_DAY, 0);
            cal1.set(Calendar.MINUTE, 0);
            cal1.set(Calendar.SECOND, 0);
            cal2.set(Calendar.HOUR_OF_DAY, 0);
            cal2.set(Calendar.MINUTE, 0);
            cal2.set(Calendar.SECOND, 0);
            long time1 = ( int ) (cal1.getTime().getTime() / 1000)   ;
            long time2 = ( int ) (cal2.getTime().getTime() / 1000)    ;
            // Adding half a day before the integer division rounds to the nearest day, which
            // absorbs a daylight-saving hour and any leftover milliseconds. Example: midnights 25
            // hours apart give (90000+43200)/86400 = 1. abs makes the argument order irrelevant.
            long between_days=(Math.abs(time2-time1) + 3600*12 )/3600/24;

            days = Long.valueOf(between_days).intValue() ;
        }
        return days;
    }

    public static int DBDPBaseTypeMapping(DataProvideOperator.DPActiveType value)
    {
        // Types not listed map to 0, the same code as DPAT_Run.
        int retValue = 0;
        switch (value)
        {
            case DPAT_Run:
                retValue = 0;
                break;
            case DPAT_Bike:
                retValue = 1;
                break;
            case DPAT_Multi:
                retValue = 9;
                break;
            case DPAT_Total:
                retValue = 999;
                break;
            default:
                break;
        }
        return retValue;
    }
    public static DataProvideOperator.DPActiveType DBDPBaseTypeMapping(int value)
    {
        // Codes other than 0, 1 and 9, including 999 from DPAT_Total, map to DPAT_Run, so Total
        // does not come back from a round trip.
        DataProvideOperator.DPActiveType retValue = DataProvideOperator.DPActiveType.DPAT_Run;
        switch (value)
        {
            case 0:
                retValue = DataProvideOperator.DPActiveType.DPAT_Run;
                break;
            case 1:
                retValue = DataProvideOperator.DPActiveType.DPAT_Bike;
                break;
            case 9:
                retValue = DataProvideOperator.DPActiveType.DPAT_Multi;
                break;
            default:
                break;
        }
        return retValue;
    }
    static public long selectMaxID(String a_TabName,String a_IDFeildName ,SQLiteDatabase db)
    {
        String sqlCmdStr = "";
        Cursor DBCursor=null;
        // Stays -1 when the query throws or yields no row; exceptions are swallowed.
        long idRow = -1;
        // Table and column names are concatenated directly into the SQL, so they must be valid
        // identifiers.
        sqlCmdStr= "select max("+a_IDFeildName+") from " + a_TabName;
        try
        {
            DBCursor = db.rawQuery(sqlCmdStr, null);
            if(DBCursor.moveToNext())
            {
                idRow=DBCursor.getLong(0);
            }
        }catch(Exception e){

        }
        finally
        {
            // The cursor is closed in finally on every path.
            if(DBCursor!=null)
                DBCursor.close();
            DBCursor=null;
        }
        return idRow;
    }

}
