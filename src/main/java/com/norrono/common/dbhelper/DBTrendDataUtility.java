/*
 * Inserts a list of chart values into a trend chart table, one row per value tagged with the given
 * trend id, with one method per boxed numeric type. Each method writes through the caller's open
 * database and stops at the first failed insert.
 */
package com.norrono.common.dbhelper;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.norrono.common.common.BtLog;
import com.norrono.common.dataprovider.EStatusType;

import java.util.ArrayList;

public class DBTrendDataUtility {
	private static final String DBG_TAG = "DBTrendDataUtility";
	
	public EStatusType updateChartTableDataInteger(String tbName, long trendID, 
			ArrayList<Integer> dataList, SQLiteDatabase db) {
		// One ContentValues is reused for every insert. Each put replaces the same two keys, so
		// every row carries only trend_id and value and no idx column is written here.
		ContentValues aCV = new ContentValues();
		for(Integer aValue : dataList) {
			aCV.put("trend_id", trendID);
			aCV.put("value", aValue);
			long ret = db.insert(tbName, null, aCV);
			// insert returns -1 on failure, and the method then returns DBError at once. Rows
			// inserted before the failure remain unless the caller wraps the calls in a
			// transaction. An empty list returns Success without inserting anything.
			if(ret == -1) {
				BtLog.logD(DBG_TAG, "ret[" + ret + "] - " + tbName);
				return EStatusType.DBError;
			}
		}
		return EStatusType.Success;
	}
	
	/**
	 * Behaves like the Integer variant, but for Long values.
	 */
	public EStatusType updateChartTableDataLong(String tbName, long trendID, 
			ArrayList<Long> dataList, SQLiteDatabase db) {
		ContentValues aCV = new ContentValues();
		for(Long aValue : dataList) {
			aCV.put("trend_id", trendID);
			aCV.put("value", aValue);
			long ret = db.insert(tbName, null, aCV);
			if(ret == -1) {
				BtLog.logD(DBG_TAG, "ret[" + ret + "] - " + tbName);
				return EStatusType.DBError;
			}
		}
		return EStatusType.Success;
	}
	
	/**
	 * Behaves like the Integer variant, but for Float values.
	 */
	public EStatusType updateChartTableDataFloat(String tbName, long trendID, 
			ArrayList<Float> dataList, SQLiteDatabase db) {
		ContentValues aCV = new ContentValues();
		for(Float aValue : dataList) {
			aCV.put("trend_id", trendID);
			aCV.put("value", aValue);
			long ret = db.insert(tbName, null, aCV);
			if(ret == -1) {
				BtLog.logD(DBG_TAG, "ret[" + ret + "] - " + tbName);
				return EStatusType.DBError;
			}
		}
		return EStatusType.Success;
	}
	
	/**
	 * Behaves like the Integer variant, but for Double values.
	 */
	public EStatusType updateChartTableDataDouble(String tbName, long trendID, 
			ArrayList<Double> dataList, SQLiteDatabase db) {
		ContentValues aCV = new ContentValues();
		for(Double aValue : dataList) {
			aCV.put("trend_id", trendID);
			aCV.put("value", aValue);
			long ret = db.insert(tbName, null, aCV);
			if(ret == -1) {
				BtLog.logD(DBG_TAG, "ret[" + ret + "] - " + tbName);
				return EStatusType.DBError;
			}
		}
		return EStatusType.Success;
	}
}
