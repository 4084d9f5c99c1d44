/*
 * Caches per-range "trend ex2" totals in two SQLite tables: trendex2_idx_table holds one row per
 * activity type and start/end range, and trendex2_tables holds the figures, linked back through
 * trendex2_idx_id. collectData checks that every requested range has an index row and either reads
 * them all through getData or marks the missing ranges and asks the common service to fetch them.
 * updateData later receives the parsed server response and, inside one transaction, replaces each
 * range's rows: it deletes the old index and detail rows, then inserts new ones. Each public entry
 * point opens and closes its own SHDBHelper database.
 */
package com.norrono.common.dbhelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrono.common.common.BtLog;
import com.norrono.common.common.CommonLib;
import com.norrono.common.common.GlobalInfo;
import com.norrono.common.dataprovider.DataItemSet;
import com.norrono.common.dataprovider.DataProvideOperator;
import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.dataprovider.ICollectData;
import com.norrono.common.dataprovider.TrendEx2Data;
import com.norrono.common.dataprovider.TrendEx2Data.TrendEx2DataElement;
import com.norrono.common.dataprovider.TrendEx2Data.TrendEx2RangeTimestamp;
import com.norrono.common.http.HttpDataParserShanghaiTrendEx2;
import com.norrono.common.http.HttpDataParserShanghaiTrendEx2.HttpDPShTrendEx2Data;

import java.util.ArrayList;
import java.util.List;

public class DBTrendEx2Data extends DataItemSet implements ICollectData {
	private static final String DBG_TAG = "DBTrendExData";
	
	/**
	 * Returns Success or DBError after a full local read, ActRequestData when a server fetch was
	 * started, CommServiceError when no common service exists, or EmptyData when fetching is not
	 * allowed. When m_isForceSkipLocal is set, isCachedByRange is never called, and the whole
	 * checkList is marked as not cached. An empty range list counts as cached, and getData then
	 * reports DBError because it adds no element.
	 */
	@Override
	public EStatusType collectData(Object srcObj, Object data) {
		TrendEx2Data aTrendEx2Data = 	(TrendEx2Data)data;
		List<TrendEx2RangeTimestamp> checkList 			= aTrendEx2Data.getRangeList();
		List<TrendEx2RangeTimestamp> list_trendni_all 	= new ArrayList<TrendEx2RangeTimestamp>();
		EStatusType    ePvdStatus;
		
		if (!aTrendEx2Data.m_isForceSkipLocal && isCachedByRange(aTrendEx2Data.m_activityType, checkList, list_trendni_all))
		{
			//All data of [checkList] exist in local database
			ePvdStatus = getData(srcObj, aTrendEx2Data);
		}
		else
		{
			//Mark the missing ranges and request them from the server
			if (!aTrendEx2Data.m_isForceSkipLocal)						//if not skip local, add list_trendni_all in list of [NeedTrendni] first.
				aTrendEx2Data.setNonCacheList(list_trendni_all);
			else														//If skip local, add checkList in list of [NeedTrendni] first.
				aTrendEx2Data.setNonCacheList(checkList);
			
			// Without m_isforce, the missing ranges are recorded but nothing is requested, and the
			// partial local data is not read either.
			if (aTrendEx2Data.m_isforce)
			{
				if (GlobalInfo.isCommonService())
				{
					// The request is handed off and this method returns at once; the fetched data
					// comes back later through updateData.
					GlobalInfo.getCommonService().HttpGetShanghaiTrendEx2(aTrendEx2Data);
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
	 * Matches on all three keys exactly, so a stored range that overlaps but differs in either end
	 * does not count. A query exception is logged and treated as "not existing".
	 */
	private boolean isRecordExisted(int activityType, TrendEx2RangeTimestamp aTrendEx2RangeTimestamp, SQLiteDatabase db)
	{
		String 		selectCondition 	= "activity_type=? and start_time=? and end_time=? ";
		String[] 	selectArgs 			= {Integer.toString(activityType),Long.toString(aTrendEx2RangeTimestamp.startTimeStamp),Long.toString(aTrendEx2RangeTimestamp.endTimeStamp)};
		String		sqlCmdStr 			= "select * from trendex2_idx_table where "+selectCondition;
		Cursor 		dbCursor 			= null;
		boolean 	isExists 			= false;
		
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
			BtLog.logD(DBG_TAG, "Exception: isRecordExisted");
			e.printStackTrace();
		}finally{
			if (dbCursor != null){
				dbCursor.close();
			}
		}
		
		return isExists;
	}
	
	/**
	 * Fills aDesList with every range in aSrcList that has no index row and returns true only when
	 * aDesList ends up empty. For example, with three ranges of which the second is absent,
	 * aDesList holds that one range and the result is false.
	 */
	private boolean isCachedByRange(DataProvideOperator.DPActiveType aDPActiveType, List<TrendEx2RangeTimestamp> aSrcList, List<TrendEx2RangeTimestamp> aDesList){
		SHDBHelper db_shanghai = new SHDBHelper(GlobalInfo.getAppContext());
		SQLiteDatabase db = db_shanghai.getReadableDatabase();

		try{
			
			// aDesList is cleared first, so the caller's list holds only this call's misses.
			aDesList.clear();
			// The index table stores the mapped integer, not the enum, so lookups must use the
			// same DBDPBaseTypeMapping as the writes.
			int activity 		= DBCommUtility.DBDPBaseTypeMapping(aDPActiveType);
			
			for (TrendEx2RangeTimestamp aTrendEx2RangeTimestamp : aSrcList 
				 )
			{
				if (!isRecordExisted(activity, aTrendEx2RangeTimestamp, db))
				{
					aDesList.add(aTrendEx2RangeTimestamp);
				}
			}
		}catch(Exception e){

		}finally{
			if(db!=null){
				db.close();
			}
		}
		
		if (aDesList.size() > 0)
		{
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Returns null when no index row matches. When an index row exists but no detail row does, it
	 * still returns an element with only the two timestamps set.
	 */
	private TrendEx2DataElement getDataRecord(int activityType, TrendEx2RangeTimestamp aTrendEx2RangeTimestamp, SQLiteDatabase db)
	{
		String 					selectCondition 	= "activity_type=? and start_time=? and end_time=? ";
		String[] 				selectArgs 			= {Integer.toString(activityType),Long.toString(aTrendEx2RangeTimestamp.startTimeStamp),Long.toString(aTrendEx2RangeTimestamp.endTimeStamp)};
		String					sqlCmdStr 			= "select * from trendex2_idx_table where "+selectCondition;
		Cursor 					dbCursor 			= null;
		TrendEx2DataElement     aTrendEx2DataElement = null;
		try
		{
			dbCursor = db.rawQuery(sqlCmdStr, selectArgs);	
			// Only the first matching index row is used.
			if(dbCursor.moveToNext())
			{//found 
				aTrendEx2DataElement = new TrendEx2DataElement();
				
				aTrendEx2DataElement.timeStamp_start = aTrendEx2RangeTimestamp.startTimeStamp;
				aTrendEx2DataElement.timeStamp_end   = aTrendEx2RangeTimestamp.endTimeStamp;
				
				// The index row's id is the key into trendex2_tables through its trendex2_idx_id
				// column.
				long 	id = dbCursor.getLong(dbCursor.getColumnIndex("id"));
				String 	selectCondition2 = "trendex2_idx_id=?";
				String[] selectArgs2 = {Long.toString(id)};
				
				Cursor dbCursor2 = null;
				try{
					String		sqlCmdStr2 	= "select * from trendex2_tables where "+selectCondition2;
					dbCursor2 = db.rawQuery(sqlCmdStr2, selectArgs2);
					if(dbCursor2.moveToNext())
					{
						aTrendEx2DataElement.distance = dbCursor2.getDouble(dbCursor2.getColumnIndex("distance"));
						aTrendEx2DataElement.time = dbCursor2.getLong(dbCursor2.getColumnIndex("time"));
						aTrendEx2DataElement.time2 = dbCursor2.getLong(dbCursor2.getColumnIndex("time2"));
						aTrendEx2DataElement.avgPace = dbCursor2.getDouble(dbCursor2.getColumnIndex("avg_pace"));
						aTrendEx2DataElement.avgSpeed = dbCursor2.getDouble(dbCursor2.getColumnIndex("avg_speed"));				
					}
				}catch(Exception e){
					BtLog.logD(DBG_TAG, "Exception: isRecordExisted");
					e.printStackTrace();
				}finally{
					if (dbCursor2 != null){
						dbCursor2.close();
					}			
				}				
			}
		}catch(Exception e){
			BtLog.logD(DBG_TAG, "Exception: isRecordExisted");
			e.printStackTrace();
		}finally{
			if (dbCursor != null){
				dbCursor.close();
			}
		}
		
		return aTrendEx2DataElement;
	}
	
	/**
	 * Reads one element per requested range, in range order, and skips ranges whose index row is
	 * missing. Success needs at least one element; otherwise it reports DBError.
	 */
	private EStatusType getData(Object srcObj, TrendEx2Data trendEx2Data) 
	{
	    trendEx2Data.m_dataList.clear();

	    List<TrendEx2RangeTimestamp> timestampList = trendEx2Data.getRangeList();
		SHDBHelper db_shanghai = new SHDBHelper(GlobalInfo.getAppContext());
		SQLiteDatabase db = db_shanghai.getReadableDatabase();

		int activity = DBCommUtility.DBDPBaseTypeMapping(trendEx2Data.m_activityType);
	    boolean isTupleExist = false;
	    
		try{
			
			trendEx2Data.m_dataList.clear();
			
			for (TrendEx2RangeTimestamp aTrendEx2RangeTimestamp : timestampList 
				 )
			{
				TrendEx2DataElement aData = getDataRecord(activity, aTrendEx2RangeTimestamp, db);
				if (aData != null)
				{
					isTupleExist = true;
		            trendEx2Data.m_dataList.add(aData);
				}
			}
		}catch(Exception e){

		}finally{
			if(db!=null){
				db.close();
			}
		}
	    
		return ( (isTupleExist == false) ? (EStatusType.DBError) : (EStatusType.Success) );		
	}
	
	/**
	 * Removes only the first index row that matches the range, together with its detail rows
	 * through deleteRecord. No match does nothing.
	 */
	void deleteRecordExisted(int activityType, long   startTimeStamp, long   endTimeStamp, SQLiteDatabase db)
	{
		String 		selectCondition = "start_time=? and end_time=? and activity_type=?";
		String[] 	selectArgs = {Long.toString(startTimeStamp),Long.toString(endTimeStamp),Integer.toString(activityType)};
		String		sqlCmdStr = "select * from trendex2_idx_table where "+selectCondition;
		Cursor 		dbCursor = null;
		
		try{
			dbCursor = db.rawQuery(sqlCmdStr, selectArgs);
			
			if(dbCursor.moveToNext())
			{
				long 	id = dbCursor.getLong(dbCursor.getColumnIndex("id"));
				deleteRecord(id, db);
			}
		}catch(Exception e){
			BtLog.logD(DBG_TAG, "Exception: deleteRecordExisted");
			e.printStackTrace();
		}finally{
			if (dbCursor != null){
				dbCursor.close();
			}
		}
	}
	
	/**
	 * Detail rows are removed only when the index delete actually removed a row. Otherwise
	 * trendex2_tables is left as it is.
	 */
	private void deleteRecord(long id, SQLiteDatabase db){
		String 		selectCondition = "id=?";
		String[] 	selectArgs = {Long.toString(id)};
		String 		tbl_name = "trendex2_idx_table";
		
		int ret;
		
		ret = db.delete(tbl_name, selectCondition, selectArgs);
		
		if (ret != 0)
		{
			selectCondition = "trendex2_idx_id=?";
			String[] 	selectArgs2 = {Long.toString(id)};	
			tbl_name = "trendex2_tables";
			db.delete(tbl_name, selectCondition, selectArgs2);
		}
	}	
	
	/**
	 * Stops at the first failed insert and returns DBError. Items already written in this call
	 * stay in the open transaction until the caller commits or rolls back.
	 */
	private EStatusType procDbBaseArrayUpdateData(List<HttpDPShTrendEx2Data> baseArrayData, SQLiteDatabase db)
	{
		ContentValues 	values = null;
		long 			ret;
		
		for (HttpDPShTrendEx2Data aHttpDPShTrendEx2Data : baseArrayData
			 )
		{
			//delete old data
			deleteRecordExisted(aHttpDPShTrendEx2Data.activityType, aHttpDPShTrendEx2Data.startTimeStamp, aHttpDPShTrendEx2Data.endTimeStamp, db);
			values = new ContentValues();
			values.put("activity_type", aHttpDPShTrendEx2Data.activityType);
			values.put("start_time", aHttpDPShTrendEx2Data.startTimeStamp);
			values.put("end_time", aHttpDPShTrendEx2Data.endTimeStamp);
			// access_date records when the range was written locally, as the current time in
			// milliseconds.
			values.put("access_date", CommonLib.getCurrentTimeMs());

			ret = db.insert("trendex2_idx_table", null, values);
			if(ret == -1){
				//INSERT FAILED
				BtLog.logD(DBG_TAG, "ret["+ret+"] - trendex2_idx_table");
				return EStatusType.DBError;
			}
			else
			{
				// The new index row's id is taken as the largest id in trendex2_idx_table, which
				// relies on the row just inserted holding the highest id.
				long 	lastDBSyncDataIdxID = DBCommUtility.selectMaxID("trendex2_idx_table", "id", db);				
				values = new ContentValues();
				values.put("trendex2_idx_id", lastDBSyncDataIdxID);
				values.put("time", aHttpDPShTrendEx2Data.time);
				values.put("time2", aHttpDPShTrendEx2Data.time2);
				values.put("distance", aHttpDPShTrendEx2Data.distance);
				values.put("avg_pace", aHttpDPShTrendEx2Data.avgPace);
				values.put("avg_speed", aHttpDPShTrendEx2Data.avgSpeed);

				ret = db.insert("trendex2_tables", null, values);
				if(ret == -1){
					//INSERT FAILED
					BtLog.logD(DBG_TAG, "ret["+ret+"] - trendex2_tables");
					
					//delete record in trendex2_idx_table
					{
						String 		selectCondition = "id=?";
						String[] 	selectArgs = {Long.toString(lastDBSyncDataIdxID)};
						// This removes the index row that has no detail, so a later
						// isCachedByRange does not report this range as cached.
						db.delete("trendex2_idx_table", selectCondition, selectArgs);
					}
					return EStatusType.DBError;
				}			
			}
		}
		return 	EStatusType.Success;	
	}	
	
	/**
	 * Writes inside one transaction. A null m_trendEx or an empty response list commits nothing
	 * and still returns Success.
	 */
	@Override
	public EStatusType updateData(Object srcObj, Object data) 
	{
		EStatusType 		status;	
		HttpDataParserShanghaiTrendEx2 
							aHttpDataParserShanghaiTrendEx2 	= (HttpDataParserShanghaiTrendEx2) data;
		SHDBHelper 			db_shanghai 						= new SHDBHelper(GlobalInfo.getAppContext());
		SQLiteDatabase 		db 									= db_shanghai.getWritableDatabase();

		try
		{
			db.beginTransaction();
			
			if(aHttpDataParserShanghaiTrendEx2.m_trendEx2 !=null){
				if(aHttpDataParserShanghaiTrendEx2.m_trendEx2.m_responseDataList.size()>0){
					status = procDbBaseArrayUpdateData(aHttpDataParserShanghaiTrendEx2.m_trendEx2.m_responseDataList, db);
					if(status != EStatusType.Success){
						// Returning before setTransactionSuccessful makes endTransaction roll back
						// every insert and delete of this call. For example, if the second of
						// three items fails, the first item's rows are undone too.
						return EStatusType.DBError;
					}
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
