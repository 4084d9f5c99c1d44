/*
 * Stores monthly multi-activity statistics from the server in local SQLite tables and reads them
 * back into a StatisticDataMulti. collectData chooses the data source. If local data is skipped or
 * not cached, it either starts a server request through the common service or reports empty data.
 * Otherwise getData reads the month row, then its track link rows, then each track's detail row.
 * updateData writes a parsed server response in a fixed order: it replaces the month row, adds one
 * link row per track keyed by the new month row id, adds detail rows for tracks not yet stored,
 * and finally records a cache entry. Each write step runs only if the previous one returned
 * Success.
 */
package com.norrono.common.dbhelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrono.common.cache.SHCache;
import com.norrono.common.common.BtLog;
import com.norrono.common.common.CommonLib;
import com.norrono.common.common.GlobalInfo;
import com.norrono.common.dataprovider.DataItemSet;
import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.dataprovider.ICollectData;
import com.norrono.common.dataprovider.StatisticDataMulti;
import com.norrono.common.dataprovider.TimeObj;
import com.norrono.common.http.HttpDataParserShanghaiStatistic;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as the ICollectData source for monthly StatisticDataMulti results and as the writer of
 * those results after a server fetch.
 */
public class DBStatisticDataMultiMonth extends DataItemSet implements ICollectData {

	@SuppressWarnings("unchecked")
	private EStatusType getData(TimeObj timeObj, StatisticDataMulti obj) {
		SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Lookup key built as a four-digit year, a two-digit month, a fixed "00" week slot and a
		// two-digit day. For a month-level TimeObj with day 0, the key ends in "0000" after the
		// month.
		String ymwd = String.format("%04d%02d%02d%02d",
				timeObj.getYear(), timeObj.getMonth(), 0, timeObj.getDay());
		long monthID;
		String sqlCmdStr;
		Cursor cursorStatisticMultiMonths;
		Cursor cursorStatisticMultiMonthsTracks;
		Cursor cursorMultiTracks;
		boolean isTupleExist = false;

		// fill the obj with sqlite data
		sqlCmdStr = "select * from statistic_multi_months where ymwd=?";
		cursorStatisticMultiMonths = db.rawQuery(sqlCmdStr, new String[] { ymwd });
		// Only the first matching month row is read; any further rows with the same key are
		// ignored.
		if(cursorStatisticMultiMonths.moveToNext()) {
			isTupleExist = true;

			monthID = cursorStatisticMultiMonths.getLong(cursorStatisticMultiMonths
					.getColumnIndex("id"));
			
			double distance = cursorStatisticMultiMonths
					.getDouble(cursorStatisticMultiMonths.getColumnIndex("distance"));

			long timeCost = cursorStatisticMultiMonths
					.getLong(cursorStatisticMultiMonths.getColumnIndex("exercise_time"));

			long carlorieBurn = cursorStatisticMultiMonths
					.getLong(cursorStatisticMultiMonths.getColumnIndex("calorie_burn"));

			float calorieInFat = cursorStatisticMultiMonths
					.getFloat(cursorStatisticMultiMonths.getColumnIndex("calorie_fat"));

			((DataItemSet.DIDistance)obj.getDataItem(StatisticDataMulti.MultiDataItemType.Distance)).setValue((double)distance);
			((DataItemSet.DITimeCost)obj.getDataItem(StatisticDataMulti.MultiDataItemType.TimeCost)).setValue((long)timeCost);
			((DataItemSet.DICalorieBurn)obj.getDataItem(StatisticDataMulti.MultiDataItemType.CalorieBurn)).setValue((long)carlorieBurn);
			((DataItemSet.DICalorieInFat)obj.getDataItem(StatisticDataMulti.MultiDataItemType.CalorieInFat)).setValue((float)calorieInFat);
			// Trip List Count Data
			((List<TimesCount>)((DataItemSet.DITimesList)obj.getDataItem(StatisticDataMulti.MultiDataItemType.TimesList)).getValue()).clear();
			// get table "statistic_multi_months_tracks"
			int trackCount = 0;
			// Link rows join the month row, by its id, to track ids. trackCount counts link rows,
			// not track rows that were found.
			sqlCmdStr = "select * from statistic_multi_months_tracks where month_id=?";
			cursorStatisticMultiMonthsTracks = db.rawQuery(sqlCmdStr, new String[] { Long.toString(monthID) });
			while(cursorStatisticMultiMonthsTracks.moveToNext()) {
				trackCount++;
				long trackID = cursorStatisticMultiMonthsTracks.getLong(cursorStatisticMultiMonthsTracks
						.getColumnIndex("track_id"));
				
				// table "multi_tracks"
				sqlCmdStr = "select * from multi_tracks where track_id=?";
				cursorMultiTracks = db.rawQuery(sqlCmdStr, new String[] { Long.toString(trackID) });
				// A link whose multi_tracks row is missing is left out of the list but was already
				// counted. TimesCount can therefore exceed the list size.
				if(cursorMultiTracks.moveToNext()) {
					DataItemSet.TimesCount trackListData = new DataItemSet.TimesCount();
					trackListData.m_ID = trackID;
					trackListData.m_distance = cursorMultiTracks.getDouble(cursorMultiTracks
							.getColumnIndex("distance"));
					trackListData.m_name = cursorMultiTracks.getString(cursorMultiTracks
							.getColumnIndex("name"));
					trackListData.m_time = cursorMultiTracks.getLong(cursorMultiTracks.getColumnIndex("exercise_time"));

					// record_time holds epoch milliseconds, as written by updateData_MultiTracks.
					// A stored 0 becomes the epoch date.
					trackListData.m_date = new Date(cursorMultiTracks.getLong(cursorMultiTracks
							.getColumnIndex("record_time")));
					trackListData.m_photoID = cursorMultiTracks.getString(cursorMultiTracks
							.getColumnIndex("photo_id"));

					((List<TimesCount>)((DataItemSet.DITimesList)obj.getDataItem(StatisticDataMulti.MultiDataItemType.TimesList)).getValue()).add(trackListData);
				}
				// Each per-track cursor is closed inside the loop, so only one is open at a time.
				cursorMultiTracks.close();
			}
			cursorStatisticMultiMonthsTracks.close();

			((DataItemSet.DITimesCount)obj.getDataItem(StatisticDataMulti.MultiDataItemType.TimesCount)).setValue(trackCount);
		}
		cursorStatisticMultiMonths.close();
		// The database is closed here on both paths, so callers are left with no open handle.
		db.close();

		// A missing month row is reported as DBError even though no SQL call failed.
		if(!isTupleExist) {
			return EStatusType.DBError;
		} else {
			return EStatusType.Success;
		}
	}

	@Override
	public EStatusType collectData(Object obj, Object data) {
		EStatusType type = null;
		// m_isForceSkipLocal bypasses the cache check entirely. m_isforce is also passed to
		// isCached, so it can change whether the cache counts as usable.
		if(((StatisticDataMulti)data).m_isForceSkipLocal ||
				!SHCache.isCached(SHCache.CacheType.CacheType_StatisticMulti, obj, data, ((StatisticDataMulti)data).m_isforce)) {
			// no cache data
			if(((StatisticDataMulti)data).m_isforce) {
				// True: need request new data from server.
				if(GlobalInfo.isCommonService()) {
					// Returns ActRequestData without filling data. The fetched result reaches the
					// tables through updateData, not through this call.
					GlobalInfo.getCommonService().HttpGetShanghaiStatistic((TimeObj)obj);
					type = EStatusType.ActRequestData;
				} else {
					type = EStatusType.CommServiceError;
				}
			} else {
				// Neither forced nor cached: nothing is read and no request is made.
				type = EStatusType.EmptyData;
			}
		} else {
			type = getData((TimeObj)obj, (StatisticDataMulti)data);
		}
		return type;
	}

	private static final String DBG_TAG = "DBStatisticDataMultiMonth";
	/**
	 * Inserts one month summary row. id[0] receives the new row id, or -1 when
	 * SQLiteDatabase.insert fails, which is then logged and mapped to DBError.
	 */
	public EStatusType updateData_StatisticMultiMonths(HttpDataParserShanghaiStatistic dataParser,
			HttpDataParserShanghaiStatistic.HttpDPShStatisticMultiObj dataInfo, SQLiteDatabase db, Long id[]) {
		ContentValues values = new ContentValues();
		// Week and day are passed as 0 so that the row is keyed to the whole month.
		Long yyyymmwwdd = DBCommUtility.DBUlToYyyymmdd(dataParser.m_StatisticYear.m_year,
				dataParser.m_StatisticMonth.m_month, 0, 0);
		values.put("ymwd", yyyymmwwdd);
		values.put("distance", dataInfo.m_distance);
		values.put("exercise_time", dataInfo.m_timeCost);
		values.put("calorie_burn", dataInfo.m_calorie);
		values.put("calorie_fat", dataInfo.m_calorieInFat);
		id[0] = db.insert("statistic_multi_months", null, values);
		if(id[0] == -1) {
			BtLog.logD(DBG_TAG, "ret["+id[0]+"] - statistic_multi_months");
			return EStatusType.DBError;
		} else {
			return EStatusType.Success;
		}
	}
	/**
	 * Inserts one link row per track. The first failed insert stops the loop, and link rows
	 * already inserted stay in the table. An empty track list returns Success and leaves id
	 * unchanged.
	 */
	public EStatusType updateData_StatisticMultiMonthsTracks(HttpDataParserShanghaiStatistic dataParser,
			HttpDataParserShanghaiStatistic.HttpDPShStatisticMultiObj dataInfo, SQLiteDatabase db, Long monthID, Long id[]) {
		ContentValues values = new ContentValues();
		ArrayList<HttpDataParserShanghaiStatistic.HttpDPShStatisticTrackObj> trackList = dataInfo.m_tracks.m_trackList;
		for(HttpDataParserShanghaiStatistic.HttpDPShStatisticTrackObj aTrackObj : trackList) {
			// One ContentValues is reused, so it must be cleared before each row.
			values.clear();
			values.put("month_id", monthID);
			values.put("track_id", aTrackObj.m_ID);
			id[0] = db.insert("statistic_multi_months_tracks", null, values);
			if(id[0] == -1) {
				BtLog.logD(DBG_TAG, "ret["+id[0]+"] - statistic_multi_months_tracks");
				return EStatusType.DBError;
			}
		}
		return EStatusType.Success;
	}
	public EStatusType updateData_MultiTracks(HttpDataParserShanghaiStatistic dataParser,
			HttpDataParserShanghaiStatistic.HttpDPShStatisticMultiObj dataInfo, SQLiteDatabase db, Long tmpID, Long id[]) {
		ContentValues values = new ContentValues();
		ArrayList<HttpDataParserShanghaiStatistic.HttpDPShStatisticTrackObj> trackList = dataInfo.m_tracks.m_trackList;
		for(HttpDataParserShanghaiStatistic.HttpDPShStatisticTrackObj aTrackObj : trackList) {
			DBShanghaiManager shDBmanager = new DBShanghaiManager();
			// Tracks already in multi_tracks are skipped, so a repeated fetch adds no duplicate
			// detail rows. Their link rows are still written by the previous step.
			if(shDBmanager.isTrackMultiExist(aTrackObj.m_ID , db) == true)
				continue;
			
			// The unbraced second if is the body of this one. A download starts only when a photo
			// URL is present and no file named by the photo id exists under the photo path.
			if(aTrackObj.m_photoUrl.isEmpty() == false)
			if(CommonLib.isFileExist(GlobalInfo.getPhotoPath()+aTrackObj.m_photoID) == false)
				GlobalInfo.getCommonService().HttpDownloadFile(aTrackObj.m_photoUrl,
						GlobalInfo.getPhotoPath(), aTrackObj.m_photoID);
			
			values.clear();
			values.put("track_id", aTrackObj.m_ID);
			// record_time defaults to 0 when reading m_date throws, for example when it is null.
			long date = 0;
			try{
				date = aTrackObj.m_date.getTime();
				}catch(Exception e){
			}
			values.put("record_time", date);
			values.put("name", aTrackObj.m_name);
			values.put("distance", aTrackObj.m_distance);
			values.put("exercise_time", aTrackObj.m_timeCost);
			values.put("photo_id", aTrackObj.m_photoID);
			id[0] = db.insert("multi_tracks", null, values);
			if(id[0] == -1) {
				BtLog.logD(DBG_TAG, "ret["+id[0]+"] - multi_tracks");
				return EStatusType.DBError;
			}
		}
		return EStatusType.Success;
	}
	@Override
	public EStatusType updateData(Object keyObj, Object obj) {
		HttpDataParserShanghaiStatistic dataParser = (HttpDataParserShanghaiStatistic)obj;
		HttpDataParserShanghaiStatistic.HttpDPShStatisticMonthInfo dataInfo = (HttpDataParserShanghaiStatistic.HttpDPShStatisticMonthInfo)dataParser.m_StatisticMonthInfo;
		HttpDataParserShanghaiStatistic.HttpDPShStatisticMultiObj multiObj = dataInfo.m_multiObj;
		SQLiteDatabase db = new SHDBHelper(GlobalInfo.getAppContext()).getWritableDatabase();
		
		Long yyyymmwwdd = DBCommUtility.DBUlToYyyymmdd(dataParser.m_StatisticYear.m_year, dataParser.m_StatisticMonth.m_month, 0, 0);
		// An existing row for this month is deleted before inserting, so a refetch replaces the
		// month summary instead of adding a second row with the same key.
		if(new DBShanghaiManager().isStatisticMultiMonthExist(yyyymmwwdd,db)== true)
			new DBShanghaiManager().deleteRec(DBShanghaiManager.DBDelRecID.DBDelRecID_StatisticMultiMonths, yyyymmwwdd, db);
		
		
		EStatusType status = EStatusType.Success;
		
		/**************************************************************************
		 * INSERT MonthInfo
		 **************************************************************************/
		Long[]IDs= new Long[5];
		// IDs[0] receives the month row id from updateData_StatisticMultiMonths and is then passed
		// on as month_id for the link rows.
		IDs[0] = 0L;
		IDs[1] = 0L;
		IDs[2] = 0L;
		IDs[3] = 0L;
		IDs[4] = 0L;
		
		if(status == EStatusType.Success) {
			status =  updateData_StatisticMultiMonths(dataParser, multiObj, db, IDs);
		}
		
		Long[]trackID = {0L};
		if(status == EStatusType.Success) {
			// Depends on IDs[0] from the month insert. If that insert failed, this step is skipped
			// because status is no longer Success.
			status = updateData_StatisticMultiMonthsTracks(dataParser, multiObj, db, IDs[0], trackID);
		}
		
		Long[] multiTrackID = {0L};
		if(status == EStatusType.Success) {
			// Runs last, so detail rows are only written after the month and link rows succeed.
			status = updateData_MultiTracks(dataParser, multiObj, db, 0L, multiTrackID);
		}
		
		// Closed before the cache record is written. DBCache does not receive this handle.
		db.close();
		
		// IF success, insert a record into cache db
		if(status == EStatusType.Success) {
			// The cache record is written only after all three inserts succeed, so a partial write
			// is not marked as cached for this year and month.
			TimeObj tObj = new TimeObj(TimeObj.TimeTag.Month,
					dataParser.m_StatisticYear.m_year, dataParser.m_StatisticMonth.m_month, 0, 0);
			new DBCache().insertCacheRecord(SHCache.CacheType.CacheType_StatisticMulti, tObj, null, true);
		}
		
		return status;
	}
}
