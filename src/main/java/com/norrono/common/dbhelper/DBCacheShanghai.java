/*
 * Keeps a SQLite table, cache_table, with one row per key and item_type pair and the time that row
 * was last used. InnerDbTypeKey turns a cache type and its tag into the stored item_type, the key
 * string and the DBShanghaiManager record kind. The tag can be a TimeObj date, an IDObj id or a
 * bare long. The plain IDBCache methods open and close their own database per call. The Ex and
 * Direct methods use a database the caller passes in and leave it open, so several calls can share
 * one transaction.
 */
package com.norrono.common.dbhelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrono.common.cache.SHCache.CacheType;
import com.norrono.common.common.CommonLib;
import com.norrono.common.common.GlobalInfo;
import com.norrono.common.dataprovider.IDObj;
import com.norrono.common.dataprovider.TimeObj;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class DBCacheShanghai implements IDBCache {

    // Records not accessed within this many days are aged out
    final int CacheOrdingDays = 90;
    //DBCacheType
    static final int DBCacheType_Unknow                 = 0;
    /**
     * Values 1 to 12 are what the item_type column stores, and together with key they pick out one
     * cache_table row. Unknow (0) marks a cache type with no mapping.
     */
    static final int DBCacheType_StatisticRun           = 1;
    static final int DBCacheType_StatisticBike          = 2;
    static final int DBCacheType_GoalRun                = 3;
    static final int DBCacheType_GoalBike               = 4;
    public static final int DBCacheType_TrackRun               = 5;
    public static final int DBCacheType_TrackBike              = 6;
    static final int DBCacheType_TrendRun               = 7;
    static final int DBCacheType_TrendBike              = 8;
    static final int DBCacheType_StatisticMulti         = 9;
    static final int DBCacheType_TrackMulti             = 10;
    static final int DBCacheType_TrendMulti             = 11;
    /**
     * TrendEx is mapped only by insertCacheRecordDirect and isCachedDirect; InnerDbTypeKey leaves
     * it at Unknow.
     */
    static final int DBCacheType_TrendEx                = 12;

    /**
     * Maps one cache type plus its tag to the three values the queries here need. These are the
     * item_type number, the key string matched against the key column, and the
     * DBShanghaiManager.DBDelRecID passed to deleteRec when the row is removed.
     */
    private class InnerDbTypeKey{
        private int m_dBCacheType;
        private String m_key;
        private DBShanghaiManager.DBDelRecID m_DBDelKey;

        /**
         * When tage is null, the numeric key becomes the key string, which lets rows read back
         * from cache_table be rebuilt. Otherwise the tag is formatted and key is ignored. Example:
         * CacheType_GoalRun with a null tag and key 42 gives item_type 3 and key "42".
         */
        private InnerDbTypeKey(final CacheType cacheType, final Object tage, final long key){
            m_dBCacheType = DBCacheType_Unknow;
            m_key = new String("");
            m_DBDelKey = DBShanghaiManager.DBDelRecID.DBDelRecID_Non;
            switch( cacheType ) {
                // Any type without a case, CacheType_TrendEx among them, keeps item_type 0, an
                // empty key and DBDelRecID_Non.
                default:
                    break;

                // Statistic and trend types key on a date tag through getTimeObjString. Goal and
                // track types key on an id tag through getIDObjString.
                case CacheType_StatisticRun:
                    m_dBCacheType = DBCacheType_StatisticRun;
                    if( tage == null )
                        m_key = Long.toString(key);
                    else
                        m_key = getTimeObjString(tage);
                    m_DBDelKey = DBShanghaiManager.DBDelRecID.DBDelRecID_StatisticRunMonths;
                    break;

                case CacheType_StatisticBike:
                    m_dBCacheType = DBCacheType_StatisticBike;
                    if( tage == null )
                        m_key = Long.toString(key);
                    else
                        m_key = getTimeObjString(tage);
                    m_DBDelKey = DBShanghaiManager.DBDelRecID.DBDelRecID_StatisticBikeMonths;
                    break;

                case CacheType_TrendRun:
                    m_dBCacheType = DBCacheType_TrendRun;
                    if( tage == null )
                        m_key = Long.toString(key);
                    else
                        m_key = getTimeObjString(tage);
                    m_DBDelKey = DBShanghaiManager.DBDelRecID.DBDelRecID_TrendRuns;
                    break;

                case CacheType_TrendBike:
                    m_dBCacheType = DBCacheType_TrendBike;
                    if( tage == null )
                        m_key = Long.toString(key);
                    else
                        m_key = getTimeObjString(tage);
                    m_DBDelKey = DBShanghaiManager.DBDelRecID.DBDelRecID_TrendBikes;
                    break;

                case CacheType_GoalRun:
                    m_dBCacheType = DBCacheType_GoalRun;
                    if( tage == null )
                        m_key = Long.toString(key);
                    else
                        m_key = getIDObjString(tage);
                    m_DBDelKey = DBShanghaiManager.DBDelRecID.DBDelRecID_GoalRuns;
                    break;

                case CacheType_GoalBike:
                    m_dBCacheType = DBCacheType_GoalBike;
                    if( tage == null )
                        m_key = Long.toString(key);
                    else
                        m_key = getIDObjString(tage);
                    m_DBDelKey = DBShanghaiManager.DBDelRecID.DBDelRecID_GoalBikes;
                    break;

                case CacheType_TrackRun:
                    m_dBCacheType = DBCacheType_TrackRun;
                    if( tage == null )
                        m_key = Long.toString(key);
                    else
                        m_key = getIDObjString(tage);
                    m_DBDelKey = DBShanghaiManager.DBDelRecID.DBDelRecID_RunTracks;
                    break;

                case CacheType_TrackBike:
                    m_dBCacheType = DBCacheType_TrackBike;
                    if( tage == null )
                        m_key = Long.toString(key);
                    else
                        m_key = getIDObjString(tage);
                    m_DBDelKey = DBShanghaiManager.DBDelRecID.DBDelRecID_BikeTracks;
                    break;

                case CacheType_StatisticMulti:
                    m_dBCacheType = DBCacheType_StatisticMulti;
                    if( tage == null )
                        m_key = Long.toString(key);
                    else
                        m_key = getTimeObjString(tage);
                    m_DBDelKey = DBShanghaiManager.DBDelRecID.DBDelRecID_StatisticMultiMonths;
                    break;

                case CacheType_TrackMulti:
                    m_dBCacheType = DBCacheType_TrackMulti;
                    if( tage == null )
                        m_key = Long.toString(key);
                    else
                        m_key = getIDObjString(tage);
                    m_DBDelKey = DBShanghaiManager.DBDelRecID.DBDelRecID_MultiTracks;
                    break;

                case CacheType_TrendMulti:
                    m_dBCacheType = DBCacheType_TrendMulti;
                    if( tage == null )
                        m_key = Long.toString(key);
                    else
                        m_key = getTimeObjString(tage);
                    m_DBDelKey = DBShanghaiManager.DBDelRecID.DBDelRecID_TrendMulti;
                    break;

            }
        }

        public InnerDbTypeKey(final CacheType cacheType, final long key){
            this(cacheType, null, key);
        }

        /**
         * Tag form. A null tag falls back to key 0, so the lookup key becomes "0".
         */
        public InnerDbTypeKey(final CacheType cacheType, final Object tage){
            this(cacheType, tage, 0);
        }

        public int getDbCacheType(){
            return m_dBCacheType;
        }

        public String getDbCacheKey(){
            return m_key;
        }

        public DBShanghaiManager.DBDelRecID getDbCacheDBDelRecID() {
            return m_DBDelKey;
        }
    }

    /**
     * Packs year, month, week and day into one string, each zero-padded. Year 2023 with month 5
     * gives "2023050000", and year 2023 with only week 18 gives "2023001800", so year, month and
     * week entries of one year get different keys. tage must be a TimeObj, or the cast throws
     * ClassCastException.
     */
    private String getTimeObjString(final Object tage){
        final String strTage;

        strTage = String.format("%04d%02d%02d%02d", ((TimeObj)tage).getYear(), ((TimeObj)tage).getMonth(), ((TimeObj)tage).getWeek(), ((TimeObj)tage).getDay());
        return strTage;
    }

    /**
     * Renders the IDObj's m_ID in decimal. tage must be an IDObj, or the cast throws
     * ClassCastException.
     */
    private String getIDObjString(final Object tage){
        final String strTage;

        strTage = String.format("%d", ((IDObj)tage).m_ID);
        return strTage;
    }

    @Override
    public boolean isCached(final CacheType cacheType, final Object tage, final Object data, final boolean isForce){
        final InnerDbTypeKey innerDbTypeKey = new InnerDbTypeKey(cacheType, tage);
        boolean status = false;
        final SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());

        final SQLiteDatabase db = helper.getWritableDatabase();
        final String selectCondition = "key=? and item_type=?";
        final String[] args = {innerDbTypeKey.getDbCacheKey(), Integer.toString(innerDbTypeKey.getDbCacheType())};
        final String sqlCmdStr = "select * from cache_table where " + selectCondition;
        final Cursor dbCursor = db.rawQuery(sqlCmdStr, args);
        // A hit stamps access_date with the current time, which keeps the row newer than
        // cacheOldering's cutoff. A miss changes nothing. The database is opened writable for that
        // update and closed before returning.
        if( dbCursor.moveToNext() ){
            final ContentValues cv = new ContentValues();

            cv.put("access_date", CommonLib.getCurrentTimeMs());
            db.update("cache_table", cv, selectCondition, args);
            status = true;
        }
        else{
            status = false;
        }
        dbCursor.close();
        db.close();

        return status;
    }

    @Override
    public boolean updateCacheRecord(final CacheType cacheType, final Object tage, final Object data, final boolean isForce){
        // Leaves cache_table untouched and reports false for any input.
        return false;
    }

    @Override
    public boolean insertCacheRecord(final CacheType cacheType, final Object tage, final Object data, final boolean isForce){
        final InnerDbTypeKey innerDbTypeKey = new InnerDbTypeKey(cacheType, tage);
        final SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
        final SQLiteDatabase db = helper.getWritableDatabase();
        final String selectCondition = "key=? and item_type=?";
        final String[] args = {innerDbTypeKey.getDbCacheKey(), Integer.toString(innerDbTypeKey.getDbCacheType())};
        final String sqlCmdStr = "select * from cache_table where " + selectCondition;
        final Cursor dbCursor = db.rawQuery(sqlCmdStr, args);

        // Any existing row for this key and type is removed first, so the insert below leaves
        // exactly one row for the pair, with a fresh access_date.
        if( dbCursor.moveToNext() ){
            db.delete("cache_table", selectCondition, args);
        }
        dbCursor.close();

        {
            final ContentValues cv = new ContentValues();

            cv.put("item_type", innerDbTypeKey.getDbCacheType());
            // The key column gets the number parsed from the key string, so the cache type must be
            // one the InnerDbTypeKey switch maps. An unmapped type gives an empty key, on which
            // Long.parseLong throws NumberFormatException before the insert.
            cv.put("key", Long.parseLong(innerDbTypeKey.getDbCacheKey()));
            cv.put("access_date", CommonLib.getCurrentTimeMs());
            db.insert("cache_table", null, cv);
        }

        db.close();

        return true;
    }

    @Override
    public boolean deleteCacheRecord(final CacheType cacheType, final Object tage, final Object data, final boolean isForce){
        final InnerDbTypeKey innerDbTypeKey = new InnerDbTypeKey(cacheType, tage);
        final SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
        final SQLiteDatabase db = helper.getWritableDatabase();
        final String selectCondition = "key=? and item_type=?";
        final String[] args = {innerDbTypeKey.getDbCacheKey(), Integer.toString(innerDbTypeKey.getDbCacheType())};
        final String sqlCmdStr = "select * from cache_table where " + selectCondition;
        final Cursor dbCursor = db.rawQuery(sqlCmdStr, args);

        // Only a key that has a cache row gets its data deleted. deleteRec runs first with the
        // mapped record kind and numeric key, then the row itself is removed. A key with no row
        // changes nothing, and true is returned either way.
        if( dbCursor.moveToNext() ){
            new DBShanghaiManager().deleteRec(innerDbTypeKey.getDbCacheDBDelRecID(), Long.parseLong(innerDbTypeKey.getDbCacheKey()), isForce);
            db.delete("cache_table", selectCondition, args);
        }
        dbCursor.close();
        db.close();

        return true;
    }

    /**
     * Same steps as deleteCacheRecord, but on the caller's database, which deleteRec also
     * receives. That database is left open and no transaction is started here, so several calls
     * can share the caller's transaction.
     */
    public boolean deleteCacheRecordEx(final CacheType cacheType, final Object tage, final Object data, final SQLiteDatabase db, final boolean isForce){
        final InnerDbTypeKey innerDbTypeKey = new InnerDbTypeKey(cacheType, tage);
        final String selectCondition = "key=? and item_type=?";
        final String[] args = {innerDbTypeKey.getDbCacheKey(), Integer.toString(innerDbTypeKey.getDbCacheType())};
        final String sqlCmdStr = "select * from cache_table where " + selectCondition;
        final Cursor dbCursor = db.rawQuery(sqlCmdStr, args);

        if( dbCursor.moveToNext() ){
            new DBShanghaiManager().deleteRec(innerDbTypeKey.getDbCacheDBDelRecID(), Long.parseLong(innerDbTypeKey.getDbCacheKey()), db, isForce);
            db.delete("cache_table", selectCondition, args);
        }
        dbCursor.close();

        return true;
    }

    /**
     * Selects run-statistics rows whose access_date is older than the cutoff. For each one, it
     * rebuilds InnerDbTypeKey from the stored number to get DBDelRecID_StatisticRunMonths and
     * passes the key to deleteRec.
     */
    private void cacheOldering_run(final Calendar calendar, final SQLiteDatabase db){
        final long baseTime = calendar.getTimeInMillis();
        final String selectCondition = "access_date<? and item_type=?";
        final String[] args = {Long.toString(baseTime), Integer.toString(DBCacheType_StatisticRun)};
        final String sqlCmdStr = "select * from cache_table where " + selectCondition;
        final Cursor dbCursor = db.rawQuery(sqlCmdStr, args);

        while( dbCursor.moveToNext() ){
            final long key = dbCursor.getLong(dbCursor.getColumnIndex("key"));
            final InnerDbTypeKey innerDbTypeKey = new InnerDbTypeKey(CacheType.CacheType_StatisticRun, key);

            new DBShanghaiManager().deleteRec(innerDbTypeKey.getDbCacheDBDelRecID(), Long.parseLong(innerDbTypeKey.getDbCacheKey()));
            db.delete("cache_table", selectCondition, args);
        }
        dbCursor.close();
    }

    /**
     * Same aging pass as cacheOldering_run, for bike-statistics rows, using
     * DBDelRecID_StatisticBikeMonths.
     */
    private void cacheOldering_bike(final Calendar calendar, final SQLiteDatabase db){
        final long baseTime = calendar.getTimeInMillis();
        final String selectCondition = "access_date<? and item_type=?";
        final String[] args = {Long.toString(baseTime), Integer.toString(DBCacheType_StatisticBike)};
        final String sqlCmdStr = "select * from cache_table where " + selectCondition;
        final Cursor dbCursor = db.rawQuery(sqlCmdStr, args);

        while( dbCursor.moveToNext() ){
            final long key = dbCursor.getLong(dbCursor.getColumnIndex("key"));
            final InnerDbTypeKey innerDbTypeKey = new InnerDbTypeKey(CacheType.CacheType_StatisticBike, key);

            new DBShanghaiManager().deleteRec(innerDbTypeKey.getDbCacheDBDelRecID(), Long.parseLong(innerDbTypeKey.getDbCacheKey()));
            db.delete("cache_table", selectCondition, args);
        }
        dbCursor.close();
    }

    @Override
    public void cacheOldering(final CacheType cacheType){
        // The cutoff is now minus CacheOrdingDays days. GMT has no daylight-saving shift, so that
        // is exactly 90 × 24 hours. Example: if now is epoch ms T, rows with access_date below T −
        // 7,776,000,000 qualify.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        calendar.add(Calendar.DATE, -CacheOrdingDays);

        final SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
        final SQLiteDatabase db = helper.getWritableDatabase();

        // Only run and bike statistics are aged, and cacheType is not consulted. Both passes share
        // one open database, which is closed after both finish.
        cacheOldering_run(calendar, db);
        cacheOldering_bike(calendar, db);
        db.close();
    }

    /**
     * Clears trend cache rows touched by a list of track timestamps. Each timestamp becomes a
     * TimeObj, which is reduced to year, month and week entries. Duplicates are dropped with
     * List.contains, so TimeObj.equals decides what counts as the same entry. Run, bike and multi
     * trend rows for each entry are then deleted with their data.
     */
    public boolean deleteTrendCacheRecordByList(final List<Integer> tracks){
        final List<TimeObj> yearList = new ArrayList<>();
        final List<TimeObj> monthList = new ArrayList<>();
        final List<TimeObj> weekList = new ArrayList<>();

        for( Integer aTrack : tracks ){
            final TimeObj aTime = CommonLib.convertTimestampToFileNameDate(aTrack);
            // Zeroing the other fields makes these keys line up with getTimeObjString. A track
            // with year 2023, month 5 and week 18 yields "2023000000", "2023050000" and
            // "2023001800".
            final TimeObj aYearTime = new TimeObj(TimeObj.TimeTag.Non, aTime.getYear(), 0, 0, 0);
            if( !yearList.contains(aYearTime) )
                yearList.add(aYearTime);

            final TimeObj aMonthTime = new TimeObj(TimeObj.TimeTag.Non, aTime.getYear(), aTime.getMonth(), 0, 0);
            if( !monthList.contains(aMonthTime) )
                monthList.add(aMonthTime);

            final TimeObj aWeekTime = new TimeObj(TimeObj.TimeTag.Non, aTime.getYear(), 0, aTime.getWeek(), 0);
            if( !weekList.contains(aWeekTime) )
                weekList.add(aWeekTime);
        }

        // An empty track list opens no database and still returns true.
        if( !yearList.isEmpty() || !monthList.isEmpty() || !weekList.isEmpty() ){
            final SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
            final SQLiteDatabase db = helper.getWritableDatabase();

            // All deletions share this one transaction, because deleteCacheRecordEx leaves the
            // database open. setTransactionSuccessful followed by endTransaction commits them
            // together.
            db.beginTransaction();

            if( !yearList.isEmpty() ){
                for( TimeObj aTimeObj : yearList ){
                    deleteCacheRecordEx(CacheType.CacheType_TrendRun, aTimeObj, null, db, true);
                    deleteCacheRecordEx(CacheType.CacheType_TrendBike, aTimeObj, null, db, true);
                    deleteCacheRecordEx(CacheType.CacheType_TrendMulti, aTimeObj, null, db, true);
                }
            }

            if( !monthList.isEmpty() ){
                for( TimeObj aTimeObj : monthList ){
                    deleteCacheRecordEx(CacheType.CacheType_TrendRun, aTimeObj, null, db, true);
                    deleteCacheRecordEx(CacheType.CacheType_TrendBike, aTimeObj, null, db, true);
                    deleteCacheRecordEx(CacheType.CacheType_TrendMulti, aTimeObj, null, db, true);
                }
            }

            if( !weekList.isEmpty() ){
                for( TimeObj aTimeObj : weekList ){
                    deleteCacheRecordEx(CacheType.CacheType_TrendRun, aTimeObj, null, db, true);
                    deleteCacheRecordEx(CacheType.CacheType_TrendBike, aTimeObj, null, db, true);
                    deleteCacheRecordEx(CacheType.CacheType_TrendMulti, aTimeObj, null, db, true);
                }
            }

            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }

        return true;
    }

    /**
     * Adds a row on the caller's database without first removing an existing one, unlike
     * insertCacheRecord. Only CacheType_TrendEx is accepted; any other type writes nothing and
     * returns false. tage must be a Long, and it is stored as the key.
     */
    public boolean insertCacheRecordDirect(final CacheType cacheType, final Object tage, final Object data, final boolean isForce, final SQLiteDatabase db){
        int dBCacheType = DBCacheType_Unknow;
        boolean result = false;

        switch( cacheType ) {
            default:
                break;

            case CacheType_TrendEx:
                dBCacheType = DBCacheType_TrendEx;
                break;
            }

        if( dBCacheType == DBCacheType_Unknow )
            result = false;
        else
        {
            final ContentValues cv = new ContentValues();

            cv.put("item_type", dBCacheType);
            cv.put("key", (Long)tage);
            cv.put("access_date", CommonLib.getCurrentTimeMs());
            db.insert("cache_table", null, cv);
            result = true;
        }

        return result;
    }

    /**
     * Lookup of CacheType_TrendEx rows on the caller's database. Unlike isCached, it does not
     * refresh access_date, and it leaves the database open. Other types return false without
     * running a query.
     */
    public boolean isCachedDirect(final CacheType cacheType, final long tage, final Object data, final boolean isForce, final SQLiteDatabase db){
        boolean status = false;
        int dBCacheType = DBCacheType_Unknow;

        switch( cacheType ) {
            default:
                break;

            case CacheType_TrendEx:
                dBCacheType = DBCacheType_TrendEx;
                break;
        }

        if( dBCacheType != DBCacheType_Unknow ){
            final String selectCondition = "key=? and item_type=?";
            final String[] args = {Long.toString(tage), Integer.toString(dBCacheType)};
            final String sqlCmdStr = "select * from cache_table where " + selectCondition;
            final Cursor dbCursor = db.rawQuery(sqlCmdStr, args);

            if (dbCursor.moveToNext())
                status = true;
            else
                status = false;
            dbCursor.close();
        }

        return status;
    }

    /**
     * Checks each key in checkList with isCachedDirect over one database and collects the misses
     * in resultList. It returns true only when no key is missing. Example: checkList [1, 2, 3]
     * with only 2 cached leaves resultList [1, 3] and returns false. An empty checkList returns
     * true, and a null list of either kind returns false without touching resultList.
     */
    public boolean isCachedDirectByRange(final CacheType cacheType, final List<Long> checkList, final List<Long> resultList){
        boolean result = false;

        if( checkList != null && resultList != null ){
            resultList.clear();
            result = true;
            final SHDBHelper helper = new SHDBHelper(GlobalInfo.getAppContext());
            final SQLiteDatabase db = helper.getWritableDatabase();

            try{
                for( Long key : checkList ){
                    if( !isCachedDirect(cacheType, key, null, false, db) ){
                        {
                            result = false;
                            resultList.add(key);
                        }
                    }
                }
            }
            catch(Exception e){}
            finally{
                // The database is closed even if a check threw. The catch above swallows the
                // exception, so result and resultList reflect only the keys checked before it.
                db.close();
            }
        }
        return result;
    }
}
