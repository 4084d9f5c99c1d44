/*
 * Caches daily, weekly and monthly "trend ex" totals in three SQLite tables keyed by time_stamp
 * and activity type. It uses DBCacheShanghai's TrendEx cache records to decide whether a requested
 * set of timestamps is available locally. collectData either reads the matching base-type table
 * through getData or marks the uncached timestamps and asks the common service to fetch them.
 * updateData stores the parsed server response in all three tables and the cache table inside one
 * transaction.
 */
package com.norrono.common.dbhelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrono.common.cache.SHCache.CacheType;
import com.norrono.common.common.BtLog;
import com.norrono.common.common.GlobalInfo;
import com.norrono.common.dataprovider.DataItemSet;
import com.norrono.common.dataprovider.DataProvideOperator;
import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.dataprovider.ICollectData;
import com.norrono.common.dataprovider.TrendExData;
import com.norrono.common.dataprovider.TrendExData.TrendExDataElement;
import com.norrono.common.http.HttpDataParserShanghaiTrendEx;
import com.norrono.common.http.HttpDataParserShanghaiTrendEx.HttpDPShTrendExData;

import java.util.ArrayList;
import java.util.List;

public class DBTrendExData extends DataItemSet implements ICollectData {
	private static final String DBG_TAG = "DBTrendExData";

	/**
	 * The table is chosen by m_baseType; any other base type returns DBError without opening the
	 * database.
	 */
	private EStatusType getData(Object srcObj, TrendExData aTrendExData){
		String table_name = "";
		if(aTrendExData.m_baseType == DataProvideOperator.DPBaseType.DPBT_Day){
			table_name = "trendex_days";
		}else if(aTrendExData.m_baseType == DataProvideOperator.DPBaseType.DPBT_Week){
			table_name = "trendex_weeks";
		}else if(aTrendExData.m_baseType == DataProvideOperator.DPBaseType.DPBT_Month){
			table_name = "trendex_months";
		}else{
			// unexpected error.
			return EStatusType.DBError;
		}
		
		BtLog.logD(DBG_TAG, "select "+table_name+" beween "+ aTrendExData.m_startTimeStamp + "and"+ aTrendExData.m_endTimeStamp);
		
		SHDBHelper db_shanghai = new SHDBHelper(GlobalInfo.getAppContext());
		SQLiteDatabase db = db_shanghai.getReadableDatabase();
		
		boolean isTupleExist 	= false;
		// BETWEEN includes both ends, so rows stamped exactly at m_startTimeStamp or
		// m_endTimeStamp are returned. The values are numbers concatenated into the SQL text
		// rather than bound arguments.
		String 	sqlCmdStr 		= "select * from "+table_name+" where activity_type = "+ DBCommUtility.DBDPBaseTypeMapping(aTrendExData.m_activityType) +" and time_stamp BETWEEN "+ aTrendExData.m_startTimeStamp +" AND "+ aTrendExData.m_endTimeStamp; 

		Cursor cursorTrend = db.rawQuery(sqlCmdStr, null);
		
		while(cursorTrend.moveToNext()){
			
			 isTupleExist = true;
			 TrendExDataElement aTrendExDataElement = new TrendExDataElement();
			 aTrendExDataElement.timeStamp 			= cursorTrend.getLong((cursorTrend.getColumnIndex("time_stamp")));
			 aTrendExDataElement.distance 			= cursorTrend.getDouble(cursorTrend.getColumnIndex("distance"));
			 aTrendExDataElement.time 				= cursorTrend.getLong(cursorTrend.getColumnIndex("time"));
			 aTrendExDataElement.time2 				= cursorTrend.getLong(cursorTrend.getColumnIndex("time2"));
			 aTrendExDataElement.avgPace 			= cursorTrend.getDouble(cursorTrend.getColumnIndex("avg_pace"));
			 aTrendExDataElement.avgSpeed 			= cursorTrend.getDouble(cursorTrend.getColumnIndex("avg_speed"));
			 
			 // Rows are appended to whatever m_dataList already holds, in the order the cursor
			 // returns them.
			 aTrendExData.m_dataList.add(aTrendExDataElement);
		} 
		cursorTrend.close();
		db.close(); 
	    
		// Success needs at least one row in the range; an empty result reports DBError.
		return ( (isTupleExist == false) ? (EStatusType.DBError) : (EStatusType.Success) );	
		
	}
	
	/**
	 * The status values mean the same as in the trend ex2 collector: Success or DBError from a
	 * local read, ActRequestData, CommServiceError or EmptyData.
	 */
	@Override
	public EStatusType collectData(Object srcObj, 
			Object data) {
		TrendExData aTrendExData = 	(TrendExData)data;
			
		List<Long> list_trendni_all 	= new ArrayList<Long>();
		List<Long> checkList 			= (List<Long>)aTrendExData.getRangeList();
		EStatusType    ePvdStatus;
		DBCacheShanghai aDBCacheShanghai = new DBCacheShanghai();
		
		// The cache table decides locality here, not the data tables. Because
		// isCachedDirectByRange is skipped when m_isForceSkipLocal is set, list_trendni_all stays
		// empty in that case.
		if(!aTrendExData.m_isForceSkipLocal && aDBCacheShanghai.isCachedDirectByRange(CacheType.CacheType_TrendEx, checkList, list_trendni_all))
		{
			//All data of [checkList] exist in cache table
			ePvdStatus = getData(srcObj, aTrendExData);
		}
		else
		{
			//Mark the missing entries and request them from the server
			aTrendExData.setNonCacheList(list_trendni_all);
				
			if (aTrendExData.m_isforce)
			{
		        if (GlobalInfo.isCommonService())
		        {
		        	GlobalInfo.getCommonService().HttpGetShanghaiTrendEx(aTrendExData);
		      	 	ePvdStatus = EStatusType.ActRequestData;
		        }
		        else
		        {
		        	ePvdStatus = EStatusType.CommServiceError;
		        }						
			}
			else
			{
				ePvdStatus = EStatusType.EmptyData;
			}
		}
		
		return ePvdStatus;
	}	
	
	
	/**
	 * A null database, or a query exception, yields false.
	 */
	private boolean isRecordExisted(long timeStamp, int activityType, String table_name, SQLiteDatabase db)
	{
		boolean isExists 	= false;
		
		if(db != null){
			String 		selectCondition = "time_stamp=? and activity_type=?";
			String[] 	selectArgs = {Long.toString(timeStamp), Integer.toString(activityType)};
			String		sqlCmdStr = "select * from "+table_name+" where "+selectCondition;	
			Cursor 		dbCursor = null;
			
			try
			{
				isExists = false;
				dbCursor = db.rawQuery(sqlCmdStr, selectArgs);	
			
				if(dbCursor.getCount()>0)
				{
					isExists = true;
				}
				else
				{
					isExists = false;
				}
				
			}catch(Exception e){
				BtLog.logE(DBG_TAG, "Exception: isRecordExisted");
				e.printStackTrace();
			}finally{
				if (dbCursor != null){
					dbCursor.close();
				}
			}	
		}
		return isExists;
	}
	
	/**
	 * Insert-only: a row whose time_stamp and activity type already exist in table_name is left
	 * unchanged. For example, an incoming day with a new distance for an existing timestamp T and
	 * activity 1 is ignored. The first failed insert returns DBError at once.
	 */
	private EStatusType procDbBaseArrayUpdateData(List<HttpDPShTrendExData> baseArrayData, String table_name, SQLiteDatabase db)
	{
		ContentValues 	values = null;
		long 			ret;
		
		for (HttpDPShTrendExData aHttpDPShTrendExData : baseArrayData)
		{
			if(!isRecordExisted(aHttpDPShTrendExData.timeStamp, aHttpDPShTrendExData.activityType, table_name, db))
			{
				values = new ContentValues();
				values.put("time_stamp", aHttpDPShTrendExData.timeStamp);
				values.put("activity_type", aHttpDPShTrendExData.activityType);
				values.put("time", aHttpDPShTrendExData.time);
				values.put("time2", aHttpDPShTrendExData.time2);
				values.put("distance", aHttpDPShTrendExData.distance);
				values.put("avg_pace", aHttpDPShTrendExData.avgPace);
				values.put("avg_speed", aHttpDPShTrendExData.avgSpeed);
				
				ret = db.insert(table_name, null, values);
				
				if(ret == -1)
				{
					//INSERT FAILED
					BtLog.logD(DBG_TAG, "ret["+ret+"] - "+ table_name);
					return EStatusType.DBError;
				}
			 }	
		}
		return 	EStatusType.Success;	
	}	
	
	/**
	 * Days, weeks and months are written in that order. Any DBError returns before
	 * setTransactionSuccessful, so endTransaction rolls back every table written in this call.
	 */
	@Override
	public EStatusType updateData(Object srcObj, Object data) 
	{
		EStatusType 		status;	
		HttpDataParserShanghaiTrendEx 
							aHttpDataParserShanghaiTrendEx 	= (HttpDataParserShanghaiTrendEx) data;
		SHDBHelper 			db_shanghai 	= new SHDBHelper(GlobalInfo.getAppContext());
		SQLiteDatabase 		db 				= db_shanghai.getWritableDatabase();

		try
		{
			db.beginTransaction();
			
			//TrendEx Days
			if(aHttpDataParserShanghaiTrendEx.m_trendEx!=null && aHttpDataParserShanghaiTrendEx.m_trendEx.m_days!=null &&  aHttpDataParserShanghaiTrendEx.m_trendEx.m_days.size()>0){
				status = procDbBaseArrayUpdateData(aHttpDataParserShanghaiTrendEx.m_trendEx.m_days, "trendex_days", db);
				if(status != EStatusType.Success){
					return EStatusType.DBError;
				}
			}
	
			//TrendEx Weeks
			if(aHttpDataParserShanghaiTrendEx.m_trendEx!=null && aHttpDataParserShanghaiTrendEx.m_trendEx.m_weeks!=null && aHttpDataParserShanghaiTrendEx.m_trendEx.m_weeks.size()>0){
				status = procDbBaseArrayUpdateData(aHttpDataParserShanghaiTrendEx.m_trendEx.m_weeks, "trendex_weeks", db);
				if(status != EStatusType.Success){
					return EStatusType.DBError;
				}
			}
			
			//TrendEx Month
			if(aHttpDataParserShanghaiTrendEx.m_trendEx!=null && aHttpDataParserShanghaiTrendEx.m_trendEx.m_months!=null && aHttpDataParserShanghaiTrendEx.m_trendEx.m_months.size()>0){
				status = procDbBaseArrayUpdateData(aHttpDataParserShanghaiTrendEx.m_trendEx.m_months, "trendex_months", db);
				if(status != EStatusType.Success){
					return EStatusType.DBError;
				}
			}
			
			// Insert record to cache table
			if(aHttpDataParserShanghaiTrendEx.m_trendEx!=null && aHttpDataParserShanghaiTrendEx.m_trendEx.m_months!=null && aHttpDataParserShanghaiTrendEx.m_trendEx.m_months.size()>0){
				for( HttpDPShTrendExData aHttpDPShTrendExData: aHttpDataParserShanghaiTrendEx.m_trendEx.m_months) 
				{
					DBCacheShanghai aDBCacheShanghai = new DBCacheShanghai();
					aDBCacheShanghai.insertCacheRecordDirect(CacheType.CacheType_TrendEx, aHttpDPShTrendExData.timeStamp, null, true, db);
				}
			}

			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
			db.close();
		}
		return	EStatusType.Success;
	}
}
