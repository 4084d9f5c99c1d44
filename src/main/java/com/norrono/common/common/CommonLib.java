/*
 * Static helpers for time stamps, file names, file I/O and hex/AES encoding. The file name
 * converters take seconds and multiply by 1000; the other time helpers take or return epoch
 * milliseconds, work in a UTC calendar and truncate results to whole seconds with (x / 1000) *
 * 1000. Start helpers (day, week from Sunday, month) pair with next-period and end-of-period
 * helpers, where an end is the input plus one period minus one second. The only shared state is
 * the constant hex digit table used by bytesToHex.
 */
package com.norrono.common.common;

import com.norrono.common.dataprovider.TimeObj;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CommonLib {
    final public static int UTCTOSTR_SIMPLE_DATE_TIME = 1;
    /**
     * Indexed by a 4-bit value from 0 to 15 to get its uppercase hex digit.
     */
    final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * t is in seconds. The result is twelve UTC digits, two each for year, month, day, hour,
     * minute and second, plus ".fit", so two stamps in the same second give the same name.
     */
    public static String convertTimestampToFitFileName(long t) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String fitName = dateFormat.format((new Date(1000*t))).toString();
        return fitName + ".fit";
    }

    public static String convertTimestampToFileNameWoExt(long t) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format((new Date(1000 * t))).toString();
    }

    /**
     * Month is shifted to 1-based for TimeObj. Week of year follows the default locale's week
     * rules, while all fields are read in UTC.
     */
    public static TimeObj convertTimestampToFileNameDate(long t) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTime(new Date(1000 * t));

        TimeObj aTimeObj = new TimeObj(TimeObj.TimeTag.Non, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.WEEK_OF_YEAR), cal.get(Calendar.DAY_OF_MONTH));
        return aTimeObj;
    }

    /**
     * Get age in years from a birthday
     * @param date birthday
     * @return age
     */
    public static int getAge(Date date) {
        // Today's year, month and day are read first because setTime below reuses the same
        // calendar for the birthday. Example: today is month 3 day 10 and the birthday was 30
        // years ago on month 3 day 11, so a starts at 30 and drops to 29.
        GregorianCalendar cal = new GregorianCalendar();
        int y, m, d;
        int a;

        y = cal.get(Calendar.YEAR);
        m = cal.get(Calendar.MONTH);
        d = cal.get(Calendar.DAY_OF_MONTH);
        cal.setTime(date);
        a = y - cal.get(Calendar.YEAR);
        if ((m < cal.get(Calendar.MONTH)) || ((m == cal.get(Calendar.MONTH)) && (d < cal.get(Calendar.DAY_OF_MONTH)))) {
            a--;
        }
        if(a < 0){
        	a = 50;	//if birthday > today, use a default age
        }

        return a;
    }

    /**
     * Get Filename with path without ext
     */
    public static String getFileNameWoExt(String fileName) {
        // With no dot (lastIndexOf gives -1) or only a leading dot, e.g. ".log", endIdx is not
        // past 0, so the whole name is returned; otherwise everything from the last dot on is cut.
        int startIdx = 0;
        int endIdx = fileName.lastIndexOf(".");
        if (startIdx >= endIdx) {
            endIdx = fileName.length();
        }
        return fileName.substring(startIdx, endIdx);
    }

    /**
     * Check whether the file exists
     */
    public static boolean isFileExist(String filePathName) {
        File file = new File(filePathName);
        return file.exists();
    }

    /**
     * Get Current "GMT+0" Time
     *
     * @return UTC Timestamp, Base on "GMT+0"
     */
    public static long getCurrentTimeMs() {
        // The zone setting does not alter the epoch milliseconds returned, which are the same in
        // every zone.
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        return c.getTimeInMillis();
    }

    public static boolean writeDataTofile(String filePathName, byte[] data) {
        boolean ret = true;
        // Opens without append, so an existing file is replaced. Try-with-resources closes the
        // stream, and any exception, including a null path or null data, yields false.
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePathName))) {
            bos.write(data);
            bos.flush();
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Convert UTC Timestamp to string
     *
     * @param UTCTime timestamp in milliseconds
     * @param type format type
     * @return formatted date time string
     */
    public static String UTCToString(long UTCTime, int type) {
        // The pattern is fixed and the type argument is not read; UTCTime is in milliseconds.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(new Date(UTCTime)).toString();
    }

    /**
     * Convert Date(Calendar) to UTC Timestamp
     */
    public static long convertToUTCDay(int y, int m, int d) {
        // m is 1-based, hence m-1. set() leaves the milliseconds taken from the current time in
        // place, and the truncation below removes them so the same date always maps to the same
        // value.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        calendar.set(y, m-1, d, 0, 0, 0);
        //"Accurate to seconds for processing"
        long aTime = ((calendar.getTimeInMillis() / 1000) * 1000);
        return aTime;
    }

    /**
     * Convert Date(Calendar) to UTC Timestamp
     */
    public static long convertToUTCWeek(int y, int m, int d) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        calendar.set(y, m-1, d, 0, 0, 0);
        // Steps back one day at a time to Sunday, at most six steps. A date already on a Sunday is
        // returned unchanged, and a Wednesday moves back three days.
        while(calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY){
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        //"Accurate to seconds for processing"
        long aTime = ((calendar.getTimeInMillis() / 1000) * 1000);
        return aTime;
    }

    /**
     * Convert Date(Time Stamp) to UTC Timestamp - Week
     * @param t timestamp in milliseconds
     * @return start of the week (Sunday)
     */
    public static long convertToUTCWeek(long t) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTime(new Date(t));
        // Hour, minute and second are zeroed but milliseconds are not; the truncation below clears
        // those.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        while( cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY){
            cal.add(Calendar.DAY_OF_MONTH, -1);
        }
        //"Accurate to seconds for processing"
        long aTime = ((cal.getTimeInMillis() / 1000) * 1000);

        return aTime;
    }

    /**
     * Convert Date(Calendar) to UTC Timestamp
     */
    public static long convertToUTCMonth(int y, int m, int d) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        calendar.set(y, m-1, d, 0, 0, 0);
        // Day is forced to 1, so d does not affect the result: any day of a month gives that
        // month's first midnight.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        //"Accurate to seconds for processing"
        long aTime = ((calendar.getTimeInMillis() / 1000) * 1000);
        return aTime;
    }

    /**
     * Does not snap t to a day start: it returns t plus one day minus one second, so a day-start
     * input yields 23:59:59 of that same day.
     */
    public static long getCurrentUTCDay_endTimeStamp(long t){
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTime(new Date(t));
        cal.add(GregorianCalendar.DAY_OF_MONTH, 1);
        cal.add(GregorianCalendar.SECOND, -1);
        return ((cal.getTimeInMillis() / 1000) * 1000);
    }

    public static long getNextUTCDay(long t){
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTime(new Date(t));
        cal.add(GregorianCalendar.DAY_OF_MONTH, 1);
        return ((cal.getTimeInMillis() / 1000) * 1000);
    }

    public static long getNextUTCDay_endTimeStamp(long t){
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTime(new Date(t));
        cal.add(GregorianCalendar.DAY_OF_MONTH, 2);
        cal.add(GregorianCalendar.SECOND, -1);
        return ((cal.getTimeInMillis() / 1000) * 1000);
    }


    /**
     * Returns t plus seven days minus one second; passing a week start from convertToUTCWeek gives
     * that week's last second.
     */
    public static long getCurrentUTCWeek_endTimeStamp(long t){
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTime(new Date(t));
        cal.add(GregorianCalendar.WEEK_OF_YEAR, 1);
        cal.add(GregorianCalendar.SECOND, -1);
        return ((cal.getTimeInMillis() / 1000) * 1000);
    }

    public static long getNextUTCWeek(long t){
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTime(new Date(t));
        cal.add(Calendar.WEEK_OF_YEAR, 1);
        return ((cal.getTimeInMillis() / 1000) * 1000);
    }

    public static long getNextUTCWeek_endTimeStamp(long t){
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTime(new Date(t));
        cal.add(Calendar.WEEK_OF_YEAR, 2);
        cal.add(GregorianCalendar.SECOND, -1);
        return ((cal.getTimeInMillis() / 1000) * 1000);
    }

    /**
     * Adds one calendar month, so the span follows the month's length of 28 to 31 days; from a
     * month start this gives that month's last second.
     */
    public static long getCurrentUTCMonth_endTimeStamp(long t){
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTime(new Date(t));
        cal.add(GregorianCalendar.MONTH, 1);
        cal.add(GregorianCalendar.SECOND, -1);
        return ((cal.getTimeInMillis() / 1000) * 1000);
    }

    public static long getNextUTCMonth(long t){
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTime(new Date(t));
        cal.add(GregorianCalendar.MONTH, 1);
        return ((cal.getTimeInMillis() / 1000) * 1000);
    }

    public static long getNextUTCMonth_endTimeStamp(long t){
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTime(new Date(t));
        cal.add(GregorianCalendar.MONTH, 2);
        cal.add(GregorianCalendar.SECOND, -1);
        return ((cal.getTimeInMillis() / 1000) * 1000);
    }

    /**
     * Steps back one day and keeps the time of day; given a month start from
     * convertToUTCCurrentMonth, it lands on the previous month's last day.
     */
    public static long getyUTCLastDayInMonth(long t){
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTime(new Date(t));
        cal.add(GregorianCalendar.DAY_OF_MONTH, -1);
        return ((cal.getTimeInMillis() / 1000) * 1000);
    }

    public static long convertToUTCCurrentMonth(long t){
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTime(new Date(t));
        int y = cal.get(Calendar.YEAR);
        int m = cal.get(Calendar.MONTH);
        // Calendar.MONTH is zero-based while convertToUTCMonth expects 1-based, hence m+1.
        return (convertToUTCMonth(y, m+1, 1) / 1000) * 1000;
    }

    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF stops sign extension, so byte -1 becomes 255 and prints "FF"; the
            // high nibble is written first.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static String getAccountEncrypt8(String account) {

        // 32-byte AES key (placeholder)
        byte[] key = new byte[]{
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
        };
        String encryptKey = "00000000";

        try {
            SecretKeySpec spec = new SecretKeySpec(key, "AES");
            // Plain "AES" leaves the mode and padding to the provider's default.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, spec);
            // Upper-casing first makes accounts that differ only in case give the same code, and
            // getBytes uses the platform default charset. A null account throws inside the try and
            // leaves the preset value.
            encryptKey = bytesToHex(cipher.doFinal(account.toUpperCase().getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Keeps the first eight hex characters, which are the first four ciphertext bytes; the
        // 8-character preset keeps this index in range when encryption fails.
        return encryptKey.substring(0, 8);
    }
}
