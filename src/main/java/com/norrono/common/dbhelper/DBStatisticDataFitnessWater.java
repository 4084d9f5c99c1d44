/*
 * Loads one day's water intake total and its manual water entries from the local SQLite database
 * into a statistics object. collectData checks SHCache with the GoalFitness cache type and calls
 * getData only when it reports true, otherwise returning EmptyData. getData reads the first
 * static_water_comsupt_days row for the day key, sets the total and table-id items, and appends
 * each water_logs row that has the same key.
 */
package com.norrono.common.dbhelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrono.common.cache.SHCache;
import com.norrono.common.common.GlobalInfo;
import com.norrono.common.dataprovider.DataItemSet;
import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.dataprovider.ICollectData;
import com.norrono.common.dataprovider.StatisticDataFitnessWater;
import com.norrono.common.dataprovider.StatisticDataRun;
import com.norrono.common.dataprovider.TimeObj;

public class DBStatisticDataFitnessWater extends DataItemSet implements ICollectData {
	
	/**
	 * DBError means no day row matched. In that case water_logs is not queried and obj is
	 * unchanged.
	 */
	private EStatusType getData(TimeObj timeObj, StatisticDataRun obj) {
		
		SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String ymwd;
		String sqlCmdStr;
		Cursor cursorStaticWaterComsuptDays;

		boolean isTupleExist = false;

		// Day key: year, month, week (always 0), day
		ymwd = String.format("%04d%02d%02d%02d", timeObj.getYear(), timeObj.getMonth(), (0), timeObj.getDay());
		sqlCmdStr = "select * from static_water_comsupt_days where ymwd=?";
		cursorStaticWaterComsuptDays = db.rawQuery(sqlCmdStr, new String[] { ymwd });
		// Only the first matching row counts, because the break at the end of the loop body ends
		// the loop after one pass.
		while (cursorStaticWaterComsuptDays.moveToNext()) {

			isTupleExist = true;
			long totalWater = cursorStaticWaterComsuptDays.getLong(cursorStaticWaterComsuptDays.getColumnIndex("total_water"));
			long waterTableID = cursorStaticWaterComsuptDays.getLong(cursorStaticWaterComsuptDays.getColumnIndex("water_table_id"));
			
			((DILongObj) obj.getDataItem(StatisticDataFitnessWater.StaticDataFitnessWaterItemType.Totalwater)).setValue(totalWater);
			((DILongObj) obj.getDataItem(StatisticDataFitnessWater.StaticDataFitnessWaterItemType.WaterTableID)).setValue(waterTableID);

			// Water entries are matched by the ymwd string rather than by the day row's id, and
			// they are added to the existing list without clearing it.
			sqlCmdStr = "select * from water_logs where ymwd=?";
			Cursor cursorWaterLogs = db.rawQuery(sqlCmdStr, new String[] { ymwd });
			while (cursorWaterLogs.moveToNext()) {
				WaterManualLog waterManualLog = new WaterManualLog();
				
				waterManualLog.m_name = cursorWaterLogs.getString(cursorWaterLogs.getColumnIndex("name"));
				waterManualLog.m_waterComsupt = cursorWaterLogs.getLong(cursorWaterLogs.getColumnIndex("water_consupt"));
				
				((DIWaterManualList)obj.getDataItem(StatisticDataFitnessWater.StaticDataFitnessWaterItemType.WaterManualLogList)).getValue().add(waterManualLog);
			}
			cursorWaterLogs.close();
			
			break;
		}
		cursorStaticWaterComsuptDays.close();
		db.close();

		if (isTupleExist == false)
			return EStatusType.DBError;
		return EStatusType.Success;
	}

	@Override
	public EStatusType collectData(Object timeObj, Object obj) {
		// obj must be a StatisticDataRun and timeObj a TimeObj, or the casts throw
		// ClassCastException before any database work.
		if(SHCache.isCached(SHCache.CacheType.CacheType_GoalFitness, timeObj, obj, ((StatisticDataRun)obj).m_isforce) == true)
			return getData((TimeObj)timeObj, (StatisticDataRun)obj);
		else
			return EStatusType.EmptyData;
	}
	
	@Override
	public EStatusType updateData(Object timeObj, Object obj) {
		return null;
	}
	
}
