/*
 * Routes tagged log messages at four levels to one active ILog back end: Android's Log
 * (TerminalOut, the starting choice) or a text file under the storage path (FileOut). Callers use
 * the static methods, and each checks mIsEnable before forwarding to mLogInstance, which
 * setLogType swaps together with mLogType. FileOut turns each message into one timestamped line
 * and reopens the file in append mode for every write, so lines survive across runs and across
 * switches of back end.
 */
package com.norrono.common.common;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class BtLog {
    /**
     * Joined to GlobalInfo.getStoragePath() with no separator inserted, both by FileOut when
     * writing and by getLogFilePathName, so the two always name the same file.
     */
    public final static String LOG_FILE_NAME = "Norrono.log";

    /**
     * In file output the constant's letter becomes the bracketed prefix, e.g. W gives "[W]".
     */
    public enum LogLevel {
        D,
        I,
        W,
        E
    }

    public enum LogType {
        TerminalOut,
        LogFile
    }

    /**
     * Records which class mLogInstance is; setLogType compares against it to skip rebuilding, so
     * the two must change together.
     */
    private static LogType mLogType = LogType.TerminalOut;
    private static ILog mLogInstance = new TerminalOut();
    /**
     * Checked by every static logging method; while false, messages are dropped rather than
     * buffered for later.
     */
    private static boolean mIsEnable = true;

    /**
     * @param enable Enable Log or not
     */
    public static void enableLog(boolean enable) {
        mIsEnable = enable;
    }

    /**
     * Set log type
     * @param type Log type
     */
    public static void setLogType(LogType type){
        // Calling again with the current type keeps the existing back end instance.
        if(mLogType != type){
            ILog logInst;
            if(type == LogType.TerminalOut){
                logInst = new TerminalOut();
            }
            else if(type == LogType.LogFile){
                logInst = new FileOut();
            }
            else{
                // Reached only when type is null, which leaves both fields unchanged.
                return;
            }
            mLogType = type;
            mLogInstance = logInst;
        }
    }


    /**
     * Log content
     * @param logLevel Log level, Debug, Information, Warning, and Error
     * @param tagName tag name
     * @param msg content
     */
    public static void log(LogLevel logLevel, String tagName, String msg){
        if(mIsEnable)
        mLogInstance.log(logLevel, tagName, msg);
    }

    /**
     * Add a D (Debug) level log
     * @param tagName Tag name
     * @param msg content
     */
    public static void logD(String tagName, String msg){
        if(mIsEnable)
        mLogInstance.logD(tagName, msg);
    }

    /**
     * Add a I (information) level log
     * @param tagName Tag name
     * @param msg content
     */
    public static void logI(String tagName, String msg){
        if(mIsEnable)
        mLogInstance.logI(tagName, msg);
    }

    /**
     * Add a W (Warning) level log
     * @param tagName Tag name
     * @param msg content
     */
    public static void logW(String tagName, String msg){
        if(mIsEnable)
        mLogInstance.logW(tagName, msg);
    }

    /**
     * Add a E (Error) level log
     * @param tagName Tag name
     * @param msg content
     */
    public static void logE(String tagName, String msg){
        if(mIsEnable)
        mLogInstance.logE(tagName, msg);
    }


    /**
     * Get the full path of the log file
     * @return log file path name
     */
    public static String getLogFilePathName(){
        // The same path FileOut appends to, whichever back end is active.
        return GlobalInfo.getStoragePath() + BtLog.LOG_FILE_NAME;
    }

    /**
     * Contract for a back end: log(level, ...) must reach the same output as the matching logD,
     * logI, logW or logE.
     */
    public interface ILog{
        void log(LogLevel logLevel, String tagName, String msg);
        void logD(String tagName, String msg);
        void logI(String tagName, String msg);
        void logW(String tagName, String msg);
        void logE(String tagName, String msg);
    }

    private static class TerminalOut implements ILog {
        @Override
        public void log(LogLevel logLevel, String tagName, String msg) {
            // Switching on a null level throws NullPointerException; none of the four constants
            // reaches the default branch.
            switch (logLevel){
                case D:
                    Log.d(tagName, msg);
                    break;
                case I:
                    Log.i(tagName, msg);
                    break;
                case W:
                    Log.w(tagName, msg);
                    break;
                case E:
                    Log.e(tagName, msg);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void logD(String tagName, String msg) {
            Log.d(tagName, msg);
        }

        @Override
        public void logI(String tagName, String msg) {
            Log.i(tagName, msg);
        }

        @Override
        public void logW(String tagName, String msg) {
            Log.w(tagName, msg);
        }

        @Override
        public void logE(String tagName, String msg) {
            Log.e(tagName, msg);
        }
    }

    private static class FileOut implements ILog{

        /**
         * Setting the Calendar's zone does not change its epoch millis; the formatter's UTC zone
         * alone decides the printed time, a 19-character yyyy/MM/dd HH:mm:ss text.
         */
        private String getCurrentTimeString(){
            Calendar c = Calendar.getInstance();
            c.setTimeZone(TimeZone.getTimeZone("GMT+0"));
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            return dateFormat.format(new Date(c.getTimeInMillis()));
        }

        /**
         * Each call opens the file in append mode, writes one line and closes it, so no handle
         * stays open between messages. A missing folder or a write error is printed as a stack
         * trace, and that line is lost without the caller seeing an error.
         */
        private void appendString(String s){
            try {
                // Line layout is the time in parentheses, then the level prefix, e.g. logW("Sync",
                // "retry") writes "(yyyy/MM/dd HH:mm:ss)[W][Sync]retry" with the current UTC time.
                String nString = "(" + getCurrentTimeString() + ")" + s;
                FileOutputStream f = new FileOutputStream(GlobalInfo.getStoragePath() + LOG_FILE_NAME,true);
                PrintWriter pw = new PrintWriter(f);
                pw.println(nString);
                pw.flush();
                pw.close();
                f.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void log(LogLevel logLevel, String tagName, String msg) {
            // Delegates to the per-level methods so the prefix format lives in one place.
            switch (logLevel){
                case D:
                    logD(tagName, msg);
                    break;
                case I:
                    logI(tagName, msg);
                    break;
                case W:
                    logW(tagName, msg);
                    break;
                case E:
                    logE(tagName, msg);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void logD(String tagName, String msg) {
            String aStr = "[D][" + tagName + "]" + msg;
            appendString(aStr);
        }

        @Override
        public void logI(String tagName, String msg) {
            String aStr = "[I][" + tagName + "]" + msg;
            appendString(aStr);
        }

        @Override
        public void logW(String tagName, String msg) {
            String aStr = "[W][" + tagName + "]" + msg;
            appendString(aStr);
        }

        @Override
        public void logE(String tagName, String msg) {
            String aStr = "[E][" + tagName + "]" + msg;
            appendString(aStr);
        }
    }
}
