/*
 * Moves shoe, bike, profile, units, account-track and logo static data between the app's local
 * SQLite store and the cloud server. collectData reads shoe or bike rows into a StaticDataShanghai
 * object and, when the local read is skipped or finds nothing and force is set, asks the common
 * service to fetch from the server. updateData later writes a parsed server response into the
 * tables and preferences and stamps the last sync time. The inner vehicle managers edit single
 * shoe or bike rows and append a static_modify record for each change, and uploadStaticData weighs
 * those records against the last sync time to decide whether to upload. Most entry points open and
 * close their own SHDBHelper connection, and helpers that take a SQLiteDatabase leave closing it
 * to the caller.
 */
package com.norrono.common.dbhelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.norrono.common.common.BtLog;
import com.norrono.common.common.CommonLib;
import com.norrono.common.common.GlobalInfo;
import com.norrono.common.common.PreferenceManagerEx;
import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.dataprovider.ICollectData;
import com.norrono.common.dataprovider.IDObj;
import com.norrono.common.dataprovider.StaticDataManager;
import com.norrono.common.dataprovider.StaticDataShanghai;
import com.norrono.common.devicemanager.DeviceManager;
import com.norrono.common.http.HttpCmdDefinition;
import com.norrono.common.http.HttpDataParserShanghaiStatic;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements ICollectData so the data provider can call collectData to read and updateData to
 * store. The inner manager classes are non-static, so they must be created through an instance of
 * this class, as in outer.new DBShoesDataManager(id).
 */
public class DBStaticDataShanghai implements ICollectData {
	private final static String DBG_TAG = "DBStaticDataShanghai";

	/* For Uploading */
	public List<DBStaticDataType> m_acts = null;
	/**
	 * Public and starts empty; nothing in this class writes it.
	 */
	public String m_jsonData = "";
	/**
	 * Set by uploadStaticData before the upload starts. When non-null it must be a
	 * StaticDataShanghai.StaticDataShanghaiParamObj, because the upload branch casts it to that
	 * type.
	 */
	public Object m_param = null;
	public DBStaticDataShanghai() {
	}

	/**
	 * Upload constructor: the list names which kinds of static data to send, and uploadStaticData
	 * refuses to run when it is null or empty.
	 */
	public DBStaticDataShanghai(List<DBStaticDataType> acts) {
		m_acts = acts;
	}

	/* --------- FOR Downloading START --------- */
	public enum DBStaticDataType {
		/**
		 * Names six kinds of static data; the four that can be edited locally also have numeric
		 * modify-type codes below.
		 */
		DBStaticDataType_Shoes, DBStaticDataType_Bikes, DBStaticDataType_Profile, DBStaticDataType_Units, DBStaticDataType_Tracks, DBStaticDataType_Logos
	}

	// local DB
	private EStatusType getShoesList(StaticDataShanghai obj) {
		// Rebuilds obj.m_shoesDataList from every run_shoes row, in the order the query returns
		// them. The list is replaced even when the table is empty, so callers then see an empty
		// list, not stale data.
		SHDBHelper dbHelper =  new SHDBHelper(GlobalInfo.getAppContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		obj.m_shoesDataList = new ArrayList<StaticDataShanghai.ShoesData>();
		boolean isTupleExist = false;

		String sqlCmdStr = "select * from run_shoes";
		// The cursor reads columns by name, so reordering the table's columns does not affect this
		// loop, but renaming one does.
		Cursor cursors = db.rawQuery(sqlCmdStr, null);
		while (cursors.moveToNext()) {
			isTupleExist = true;
			StaticDataShanghai.ShoesData aData = new StaticDataShanghai.ShoesData();
			aData.id = cursors.getLong(cursors.getColumnIndex("shoes_id"));
			aData.name = cursors.getString(cursors.getColumnIndex("name"));
			aData.distance = cursors.getDouble(cursors.getColumnIndex("distance"));
			aData.retired = cursors.getInt(cursors.getColumnIndex("retired"));
			aData.modifyTime = cursors.getLong(cursors.getColumnIndex("modify_time"));
			obj.m_shoesDataList.add(aData);
		}
		cursors.close();
		db.close();
		
		// An empty table counts as DBError, not Success. In collectData that sends the request on
		// to the server path instead of returning an empty list as a result.
		return (!isTupleExist) ? EStatusType.DBError : EStatusType.Success;
	}

	/**
	 * Same as getShoesList but reads bike_bikes into m_bikeDataList, keyed by bike_id. An empty
	 * table again returns DBError.
	 */
	private EStatusType getBikesList(StaticDataShanghai obj) {
		SHDBHelper dbHelper =  new SHDBHelper(GlobalInfo.getAppContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		obj.m_bikeDataList = new ArrayList<StaticDataShanghai.BikeData>();
		boolean isTupleExist = false;

		String sqlCmdStr = "select * from bike_bikes";
		Cursor cursors = db.rawQuery(sqlCmdStr, null);
		while (cursors.moveToNext()) {
			isTupleExist = true;
			StaticDataShanghai.BikeData aData = new StaticDataShanghai.BikeData();
			aData.id = cursors.getLong(cursors.getColumnIndex("bike_id"));
			aData.name = cursors.getString(cursors.getColumnIndex("name"));
			aData.distance = cursors.getDouble(cursors.getColumnIndex("distance"));
			aData.retired = cursors.getInt(cursors.getColumnIndex("retired"));
			aData.modifyTime = cursors.getLong(cursors.getColumnIndex("modify_time"));
			obj.m_bikeDataList.add(aData);
		}
		cursors.close();
		db.close();
		
		return (!isTupleExist) ? EStatusType.DBError : EStatusType.Success;
	}

	/**
	 * The obj argument must be an IDObj and data must be a StaticDataShanghai, or the casts throw.
	 * Results from the local tables go straight into data; a server request only starts a fetch,
	 * and this method returns ActRequestData without waiting for it.
	 */
	@Override
	public EStatusType collectData(Object obj, Object data) {
		// Skipping the local store bypasses the ID check as well, so with m_isForceSkipLocal set,
		// any m_ID reaches the server request.
		if (!((StaticDataShanghai) data).m_isForceSkipLocal) {
			// m_ID chooses the table: 0 reads shoes, 1 reads bikes. For example, with m_ID 1 and
			// three bike rows, the method returns Success at once and no server call is made.
			if (((IDObj) obj).m_ID == 0L) {
				// Get static data of shoes
				if (getShoesList(((StaticDataShanghai) data)) == EStatusType.Success)
					return EStatusType.Success;

			} else if (((IDObj) obj).m_ID == 1L) {
				// Get static data of bikes
				if (getBikesList(((StaticDataShanghai) data)) == EStatusType.Success)
					return EStatusType.Success;

			} else {
				// Any other ID ends here when the local path is in use, without trying the server.
				return EStatusType.EmptyData;
			}
		}

		// acquire from cloud server
		EStatusType status = EStatusType.EmptyData;
		// Reached when the local read was skipped or found no rows. Without m_isforce the method
		// gives up with EmptyData, even though an empty local list has already been written into
		// data.
		if (((StaticDataShanghai) data).m_isforce) {
			
			if (GlobalInfo.isCommonService()) {
				// The fetched data comes back later through the common service; this method only
				// returns the status of starting the request.
				GlobalInfo.getCommonService().HttpGetShanghaiStatic(((IDObj) obj), 99);
				status = EStatusType.ActRequestData;

			} else {
				status = EStatusType.CommServiceError;
			}
		}

		return status;
	}

	/* --------- FOR Downloading END --------- */

	/* --------- FOR Static Data Management START --------- */
	// static member
	private static final int	m_modifyType_Shoes = 0;
	/**
	 * Modify-type codes written to static_modify.type: shoes 0, bikes 1, profile 2, units 3. The
	 * vehicle managers set the first two, and the isNeedUploadStatic_* checks query all four.
	 */
	private static final int	m_modifyType_Bikes = 1;
	private static final int	m_modifyType_Profile = 2;
	private static final int	m_modifyType_Units = 3;
	
	/**
	 * Looks up a single row by its server-side shoes_id, not by the table's own id column. The
	 * caller's open connection is reused and left open.
	 */
	private boolean isShoeExist(long shoeID, SQLiteDatabase db) {
		boolean ret = false;

		String sqlCmdStr = "select id from run_shoes where shoes_id=?";

		Cursor cursors = db.rawQuery(sqlCmdStr, new String[] { Long.toString(shoeID) });
		
		if (cursors.moveToNext()) {
			ret = true;
		}
		cursors.close();

		return ret;
	}
	private boolean isBikeExist(long bikeID, SQLiteDatabase db) {
		boolean ret = false;
		
		String sqlCmdStr = "select id from bike_bikes where bike_id=?";
		
		Cursor cursors = db.rawQuery(sqlCmdStr, new String[] { Long.toString(bikeID) });
		if (cursors.moveToNext()) {
			ret = true;
		}
		cursors.close();
		
		return ret;
	}
	/**
	 * Replaces the run_shoes table with the server list. A non-empty list first clears the table,
	 * then inserts each entry; an empty list leaves local rows untouched.
	 */
	private EStatusType updateData_shoesInfoList(HttpDataParserShanghaiStatic dataParser, SQLiteDatabase db) {
		EStatusType status = EStatusType.Success;
		
		ArrayList<HttpDataParserShanghaiStatic.HttpDPShStaticShoesInfoObj> m_shoesInfoList = dataParser.m_shoesInfoList.m_dataList;
		
		// delete more DB data
		if (m_shoesInfoList.size() > 0) {
			// Because the table is cleared first, the existence check in the loop only finds rows
			// added earlier in this same loop. For example, the list [id 5 "A", id 7 "B", id 5
			// "C"] inserts 5, inserts 7, then updates 5 to "C", which leaves two rows.
			String deletesql = "delete from run_shoes";
			db.execSQL(deletesql);
		}
		
		for (HttpDataParserShanghaiStatic.HttpDPShStaticShoesInfoObj aData : m_shoesInfoList) {
			
			ContentValues values = new ContentValues();
			values.put("name", aData.m_data.name);
			values.put("distance", aData.m_data.distance);
			values.put("retired", aData.m_data.retired);
			values.put("modify_time", aData.m_data.modifyTime);
			
			// The update path leaves shoes_id unchanged, so shoes_id is added to the values only
			// when inserting.
			if (isShoeExist(aData.m_data.ID, db)) {
				// update
				String selectCondition = "shoes_id=?";
				String[] selectArgs = { Long.toString(aData.m_data.ID) };
				db.update("run_shoes", values, selectCondition, selectArgs);

			} else {
				// create
				values.put("shoes_id", aData.m_data.ID);

				// An insert failure stops the loop with DBError, and rows inserted before it stay
				// in the table because no transaction wraps this loop.
				long ret = db.insert("run_shoes", null, values);
				if (ret == -1) {
					BtLog.logD(DBG_TAG, "ret[" + ret + "] - " + "run_shoes");
					status = EStatusType.DBError;
					break;
				}
			}
		}

		return status;
	}
	
	/**
	 * Bike counterpart of updateData_shoesInfoList, with the same behaviour: clear on a non-empty
	 * list, the last duplicate ID wins, and the first failed insert stops the loop.
	 */
	private EStatusType updateData_bikeInfoList(HttpDataParserShanghaiStatic dataParser, SQLiteDatabase db) {
		EStatusType status = EStatusType.Success;
		
		ArrayList<HttpDataParserShanghaiStatic.HttpDPShStaticBikeInfoObj> m_bikeInfoList = dataParser.m_bikeInfoList.m_dataList;
		
		if (m_bikeInfoList.size() > 0) {
			String deletesql = "delete from bike_bikes";
			db.execSQL(deletesql);
		}
		for (HttpDataParserShanghaiStatic.HttpDPShStaticBikeInfoObj aData : m_bikeInfoList) {
			
			ContentValues values = new ContentValues();
			values.put("name", aData.m_data.name);
			values.put("distance", aData.m_data.distance);
			values.put("retired", aData.m_data.retired);
			values.put("modify_time", aData.m_data.modifyTime);
			
			if (isBikeExist(aData.m_data.ID, db)) {
				// update
				String selectCondition = "bike_id=?";
				String[] selectArgs = { Long.toString(aData.m_data.ID) };
				db.update("bike_bikes", values, selectCondition, selectArgs);
				
			} else {
				// create
				values.put("bike_id", aData.m_data.ID);
				
				long ret = db.insert("bike_bikes", null, values);
				if (ret == -1) {
					BtLog.logD(DBG_TAG, "ret[" + ret + "] - " + "bike_bikes");
					status = EStatusType.DBError;
					break;
				}
			}
		}
		
		return status;
	}

	/**
	 * Saves the parsed profile through PreferenceManagerEx rather than the database, and returns
	 * that call's status. A missing profile or a missing profile payload gives DataObjNull.
	 */
	private EStatusType updateData_profile(HttpDataParserShanghaiStatic dataParser) {
		EStatusType status = EStatusType.Success;
		if ((dataParser.m_profile != null) && (dataParser.m_profile.m_data != null)) {
			// get all data objects and save
			status = PreferenceManagerEx.setProfile(dataParser.m_profile.m_data);
		} else {
			status = EStatusType.DataObjNull;
		}

		return status;
	}

	/**
	 * Units counterpart of updateData_profile, likewise stored in preferences and not in the
	 * database.
	 */
	private EStatusType updateData_units(HttpDataParserShanghaiStatic dataParser) {
		EStatusType status = EStatusType.Success;
		if ((dataParser.m_units != null) && (dataParser.m_units.m_data != null)) {
			// get all data objects and save
			status = PreferenceManagerEx.setUnits(dataParser.m_units.m_data);
		} else {
			status = EStatusType.DataObjNull;
		}

		return status;
	}

	/**
	 * Matches rows of the given type whose track_id_map starts with the string that CommonLib
	 * derives from trackID; the trailing % makes it a prefix LIKE match. Returns true when at
	 * least one row matches.
	 */
	public static boolean isTrackExistInAccountTracks(int type, long trackID, SQLiteDatabase db) {
		boolean ret = false;

		String trackIDMapping = CommonLib.convertTimestampToFileNameWoExt(trackID);

		String sqlCmdStr = "select 1 from account_tracks where type=? and track_id_map like ?";
		Cursor cursors = db.rawQuery(sqlCmdStr, new String[] { Integer.toString(type), trackIDMapping + "%" });

		ret = (cursors.getCount() > 0) ? true : false;

		cursors.close();

		return ret;
	}
	/**
	 * Convenience overload that opens a connection just for this one lookup and closes it
	 * afterwards.
	 */
	public static boolean isTrackExistInAccountTracks(int type, long trackID) {
		SHDBHelper dbHelper =  new SHDBHelper(GlobalInfo.getAppContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		boolean isExists = isTrackExistInAccountTracks(type, trackID, db);
		db.close();
		
		return isExists;
	}
	
	/**
	 * Opens one connection for the whole list rather than one per entry, and sets isSavedToServer
	 * on each entry from its activityType and fileId.
	 */
	public static void flagAccountTracks_IsExist(List<DeviceManager.DeviceLogFileInfoEx> m_logFileInfosList) {
		SHDBHelper dbHelper =  new SHDBHelper(GlobalInfo.getAppContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		for (DeviceManager.DeviceLogFileInfoEx aDeviceLogFileInfoEx : m_logFileInfosList) {
			aDeviceLogFileInfoEx.isSavedToServer = isTrackExistInAccountTracks(aDeviceLogFileInfoEx.activityType, aDeviceLogFileInfoEx.m_deviceLogFileInfo.fileId, db);
		}
		
		db.close();
	}

	/**
	 * Adds one account_tracks row unless a row with the same mapping string already exists. That
	 * duplicate check ignores type, so an existing mapping under another type also counts as
	 * present.
	 */
	public static EStatusType insertAccountTrack(int type, Long trackID, String trackIDMap) {
		EStatusType status = EStatusType.Success;
		// Returns before any database is opened, so an empty mapping never reaches the table.
		if((trackIDMap == null) || trackIDMap.isEmpty()) {
			return EStatusType.DataObjNull;
		}

		SHDBHelper dbHelper =  new SHDBHelper(GlobalInfo.getAppContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("track_id", trackID);
		values.put("track_id_map", trackIDMap);

		boolean isExist = false;
		String sqlCmdStr = "select id from account_tracks where track_id_map=?";
		Cursor cursors = db.rawQuery(sqlCmdStr, new String[] { trackIDMap });
		if (cursors.moveToNext()) {
			isExist = true;
		}
		cursors.close();

		// An existing mapping still reports Success, so callers cannot tell an insert from a skip.
		if(isExist) {
			status = EStatusType.Success;
		} else {
			long ret = db.insert("account_tracks", null, values);
			if(ret == -1) {
				BtLog.logD(DBG_TAG, "ret[" + ret + "] - " + "account_tracks");
				status = EStatusType.DBError;
			} else {
				status = EStatusType.Success;
			}
		}
		db.close();
		return status;
	}

	private EStatusType updateData_accountTracksEx_new(int type, List<Long> tracks, List<String> tracksMapping, SQLiteDatabase db) {
		EStatusType status = EStatusType.Success;
		
		// remove all data
		String selectCondition = "type=?";
		String[] selectArgs = { Integer.toString(type) };
		db.delete("account_tracks", selectCondition, selectArgs);

		String sql = "INSERT INTO account_tracks ( type,track_id,track_id_map ) VALUES ( ?, ?, ? )";
		db.beginTransactionNonExclusive();
		SQLiteStatement stmt = db.compileStatement(sql);
		for (int i=0; i<tracks.size() && i<tracksMapping.size(); i++) {
			Long aTrack = tracks.get(i);
			String aTrackMapping = tracksMapping.get(i);
			stmt.bindLong(1, type);
			stmt.bindLong(2, aTrack);
			stmt.bindString(3, aTrackMapping);

			stmt.execute();
			stmt.clearBindings();
		}
		db.setTransactionSuccessful();
		db.endTransaction();

		return status;
	}

	/**
	 * Replaces all account_tracks rows of one type with the pairs taken from two parallel lists.
	 * The loop stops at the shorter list, so with 5 tracks and 3 mappings only 3 rows are written.
	 */
	private EStatusType updateData_accountTracksEx(int type, List<Long> tracks, List<String> tracksMapping, SQLiteDatabase db) {
		EStatusType status = EStatusType.Success;
		
		// remove all data
		String selectCondition = "type=?";
		String[] selectArgs = { Integer.toString(type) };
		// The delete runs before the transaction opens, so it commits on its own even if the
		// inserts that follow do not.
		db.delete("account_tracks", selectCondition, selectArgs);

		// The transaction groups the inserts into one commit instead of one commit per row. A
		// failed insert sets DBError but does not stop the loop.
		db.beginTransaction();
		for (int i=0; i<tracks.size() && i<tracksMapping.size(); i++) {
			Long aTrack = tracks.get(i);
			String aTrackMapping = tracksMapping.get(i);
			ContentValues values = new ContentValues();
			values.put("type", type);
			values.put("track_id", aTrack);
			values.put("track_id_map", aTrackMapping);
			
			long ret = db.insert("account_tracks", null, values);
			if (ret == -1) {
				BtLog.logD(DBG_TAG, "ret[" + ret + "] - " + "account_tracks");
				status = EStatusType.DBError;
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();

		return status;
	}

	/**
	 * Each non-empty track list replaces its own type: runs under 0, bikes under 1 and multi-sport
	 * under 9. An empty list keeps that type's existing rows.
	 */
	private EStatusType updateData_accountTracks(HttpDataParserShanghaiStatic dataParser, SQLiteDatabase db) {
		EStatusType status = EStatusType.Success;
		
		if (dataParser.m_accountTracks != null) {
			if (dataParser.m_accountTracks.m_runTracks.size() > 0) {
				// Each call overwrites status, so the value returned comes from the last list that
				// was processed.
				status = updateData_accountTracksEx(0, dataParser.m_accountTracks.m_runTracks, dataParser.m_accountTracks.m_runTracksMapping, db);
			}
			if (dataParser.m_accountTracks.m_bikeTracks.size() > 0) {
				status = updateData_accountTracksEx(1, dataParser.m_accountTracks.m_bikeTracks, dataParser.m_accountTracks.m_bikeTracksMapping, db);
			}
			if (dataParser.m_accountTracks.m_multiTracks.size() > 0) {
				status = updateData_accountTracksEx(9, dataParser.m_accountTracks.m_multiTracks, dataParser.m_accountTracks.m_multiTracksMapping, db);
			}
		}

		return status;
	}

	private EStatusType updateData_logos(HttpDataParserShanghaiStatic dataParser, SQLiteDatabase db) {
		EStatusType status = EStatusType.Success;
		
		// download photos from cloud server
		if ((dataParser.m_logos == null) || (dataParser.m_logos.m_logoList.size() <= 0)) {
			return status;
		}

		for (HttpDataParserShanghaiStatic.DeviceLogo aDeviceLogo : dataParser.m_logos.m_logoList) {
			if (!aDeviceLogo.logoUrl.isEmpty()) {
				// download file if not exists
				if (!CommonLib.isFileExist(GlobalInfo.getDevicePhotoPath() + aDeviceLogo.deviceName)) {
					status = GlobalInfo.getCommonService().HttpDownloadFile(aDeviceLogo.logoUrl, GlobalInfo.getDevicePhotoPath(), aDeviceLogo.deviceName);
				}
			}
		}

		return status;
	}
	
	private EStatusType updateData_logosEx(List<HttpDataParserShanghaiStatic.DeviceLogo> logoList) {
		EStatusType status = EStatusType.Success;
		
		if ((logoList == null) || (logoList.size() <= 0)) {
			return status;
		}
		
		// only checks which logo files are missing; nothing is downloaded here
		for (HttpDataParserShanghaiStatic.DeviceLogo aDeviceLogo : logoList) {
			if (!aDeviceLogo.logoUrl.isEmpty()
					&& !CommonLib.isFileExist(GlobalInfo.getDevicePhotoPath() + aDeviceLogo.deviceName)
					&& status != EStatusType.Success) {
			}
		}

		return status;
	}

	/**
	 * Stores the current time in milliseconds, as a decimal string, in the preference_table row
	 * keyed by item_type 1, updating the row if it exists and inserting it otherwise.
	 */
	private EStatusType updateLastSyncTime(SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		String cTimeMsStr = Long.toString(CommonLib.getCurrentTimeMs());

		String selectCondition = "item_type=?";
		String[] selectArgs = { Integer.toString(1) };
		
		String sqlCmdStr = "select * from preference_table where " + selectCondition;
		Cursor dbCursor = db.rawQuery(sqlCmdStr, selectArgs);
		if (dbCursor.moveToNext()) {
			// update
			values.put("data", cTimeMsStr);
			db.update("preference_table", values, selectCondition, selectArgs);
		} else {
			// create
			values.put("item_type", 1);
			values.put("data", cTimeMsStr);
			long ret = db.insert("preference_table", null, values);
			if (ret == -1) {
				// The cursor is closed here because this early return skips the close at the end
				// of the method.
				dbCursor.close();
				BtLog.logD(DBG_TAG, "ret[" + ret + "] - " + "preference_table");
				return EStatusType.DBError;
			}
		}

		dbCursor.close();

		return EStatusType.Success;
	}

	/**
	 * Applies each section of a parsed server response that is present, in a fixed order: shoes,
	 * bikes, profile, units, account tracks, then logos. data must be an
	 * HttpDataParserShanghaiStatic.
	 */
	@Override
	public EStatusType updateData(Object obj, Object data) {
		HttpDataParserShanghaiStatic dataParser = (HttpDataParserShanghaiStatic) data;
		
		EStatusType status = EStatusType.Success;
		SHDBHelper dbHelper = new SHDBHelper(GlobalInfo.getAppContext());
		SQLiteDatabase db = dbHelper.getWritableDatabase();	
		
		// A failing section is logged and the next one still runs. The returned status is from the
		// last section that ran, so an earlier failure appears only in the log.
		if (dataParser.m_shoesInfoList != null) {
			status = updateData_shoesInfoList(dataParser, db);
			if (status != EStatusType.Success) {
				BtLog.logD(DBG_TAG, "update DB shoesInfoList error!");
			}
		}
		
		if (dataParser.m_bikeInfoList != null) {
			status = updateData_bikeInfoList(dataParser, db);
			if (status != EStatusType.Success) {
				BtLog.logD(DBG_TAG, "update DB bikeInfoList error!");
			}
		}

		if (dataParser.m_profile != null) {
			status = updateData_profile(dataParser);
			if (status != EStatusType.Success) {
				BtLog.logD(DBG_TAG, "update profile error!");
			}
		}

		if (dataParser.m_units != null) {
			status = updateData_units(dataParser);
			if (status != EStatusType.Success) {
				BtLog.logD(DBG_TAG, "update units error!");
			}
		}

		if (dataParser.m_accountTracks != null) {
			status = updateData_accountTracks(dataParser, db);
			if (status != EStatusType.Success) {
				BtLog.logD(DBG_TAG, "update accountTracks error!");
			}
		}

		// Logo handling runs on a new thread so that this method does not wait for it. The thread
		// gets only the captured list and reports its outcome only to the log.
		if (dataParser.m_logos != null && dataParser.m_logos.m_logoList.size() > 0) {
			final List<HttpDataParserShanghaiStatic.DeviceLogo> logoList = dataParser.m_logos.m_logoList;
			Thread aThread = new Thread(new Runnable() {
				@Override
				public void run() {
					EStatusType status = EStatusType.Success;
					status = updateData_logosEx(logoList);
					if (status != EStatusType.Success) {
						BtLog.logE(DBG_TAG, "update logos error!");
					}
				}
			});
			aThread.start();			
		}

		// Runs whatever the earlier sections returned, so the sync time moves forward even after a
		// section fails. Its own status is not checked.
		updateLastSyncTime(db);
		
		db.close();
		
		return status;
	}
	
	/* --------- FOR Static Data Management END --------- */

	/* --------- FOR Static data uploading START --------- */
	private boolean isNeedUploadStatic_check(int type, SQLiteDatabase db) {
		// Upload is needed for a type when its first static_modify row gives a positive difference
		// from DBModifyManager.getLastSyncTimeDiffMs. A type with no modify rows never needs an
		// upload.
		boolean ret = false;
		
		String selectCondition = "type=?";
		String[] selectArgs = { Integer.toString(type) };
		
		String sqlCmdStr = "select * from static_modify where " + selectCondition;

		Cursor dbCursor = db.rawQuery(sqlCmdStr, selectArgs);
		if (dbCursor.moveToNext()) {
			long modifyTime = dbCursor.getLong(dbCursor.getColumnIndex("modify_time"));
			if(DBModifyManager.getLastSyncTimeDiffMs(modifyTime, db) > 0){
				ret = true;
			}
		}

		dbCursor.close();
		return ret;
	}
	private boolean isNeedUploadStatic_shoes(SQLiteDatabase db) {
		return isNeedUploadStatic_check(m_modifyType_Shoes, db);
	}
	/**
	 * Public wrappers like this one open a connection, run the private check and close the
	 * connection again.
	 */
	public boolean isNeedUploadStatic_shoes() {
		SHDBHelper dbHelper =  new SHDBHelper(GlobalInfo.getAppContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		boolean ret = isNeedUploadStatic_shoes(db);
		db.close();
		
		return ret;
	}
	
	private boolean isNeedUploadStatic_bikes(SQLiteDatabase db) {
		return isNeedUploadStatic_check(m_modifyType_Bikes, db);
	}
	public boolean isNeedUploadStatic_bikes() {
		SHDBHelper dbHelper =  new SHDBHelper(GlobalInfo.getAppContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		boolean ret = isNeedUploadStatic_bikes(db);
		db.close();
		
		return ret;
	}
	private boolean isNeedUploadStatic_profile(SQLiteDatabase db) {
		return isNeedUploadStatic_check(m_modifyType_Profile, db);
	}
	public boolean isNeedUploadStatic_profile() {
		SHDBHelper dbHelper =  new SHDBHelper(GlobalInfo.getAppContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		boolean ret = isNeedUploadStatic_profile(db);
		db.close();
		
		return ret;
	}
	private boolean isNeedUploadStatic_units(SQLiteDatabase db) {
		return isNeedUploadStatic_check(m_modifyType_Units, db);
	}
	public boolean isNeedUploadStatic_units() {
		SHDBHelper dbHelper =  new SHDBHelper(GlobalInfo.getAppContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		boolean ret = isNeedUploadStatic_units(db);
		db.close();
		
		return ret;
	}
	private boolean isNeedUploadStatic() {
		SHDBHelper dbHelper =  new SHDBHelper(GlobalInfo.getAppContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		boolean ret = false;

		// The checks short-circuit, so once shoes need an upload the bike, profile and units
		// tables are not queried.
		ret = isNeedUploadStatic_shoes(db) || isNeedUploadStatic_bikes(db) || isNeedUploadStatic_profile(db) || isNeedUploadStatic_units(db);
		
		db.close();
		
		return ret;
	}
	/**
	 * Returns DataObjNull when no kinds were given and EmptyData when no modify record is newer
	 * than the last sync; the parser is built only after both checks pass.
	 */
	public EStatusType uploadStaticData(Object param) throws IOException {
		EStatusType status = EStatusType.Success;
		
		if((m_acts == null) || (m_acts.size() == 0)) {
			return EStatusType.DataObjNull;
		}

		if(!isNeedUploadStatic()) {
			return EStatusType.EmptyData;
		}
		m_param = param;

		HttpDataParserShanghaiStatic httpDataParserShanghaiStatic = new HttpDataParserShanghaiStatic();
		// The parser receives this object itself, so m_acts and m_param must be set before this
		// call.
		HttpCmdDefinition.HttpMngStatus tmpHttpMngStatus = httpDataParserShanghaiStatic.uploadPrepare(this);
		if (tmpHttpMngStatus == HttpCmdDefinition.HttpMngStatus.HttpParserStatus_Empty) {
			status = EStatusType.EmptyData;
		} else if (tmpHttpMngStatus != HttpCmdDefinition.HttpMngStatus.HttpParserStatus_Successful) {
			status = EStatusType.JsonDataError;
		} else {
			if (GlobalInfo.isCommonService()) {
				// With no parameter object the upload is started and ActUploadData is returned at
				// once. With one, its isAutoCreateThread flag is passed on and the service's own
				// status is returned.
				if(m_param == null) {
					GlobalInfo.getCommonService().HttpUploadShanghaiStatic(httpDataParserShanghaiStatic, 6);
					status = EStatusType.ActUploadData;
				} else {
					status = GlobalInfo.getCommonService().HttpUploadShanghaiStatic(httpDataParserShanghaiStatic, 6, ((StaticDataShanghai.StaticDataShanghaiParamObj)m_param).isAutoCreateThread);					
				}
			} else
				status = EStatusType.CommServiceError;
		}

		return status;
	}
	/* --------- FOR Static data uploading END --------- */
	
	public interface IDBVehicleManager {
		/**
		 * Works on the caller's connection and does not close it, unlike the single-argument
		 * overload.
		 */
		long create(String name, SQLiteDatabase db);
		long create(String name);
		
		EStatusType rename(String name);
		EStatusType setRetired(boolean isRetired);
		EStatusType update(StaticDataManager.VehicleDataUpdateObj data); // update static data
		EStatusType delete();
		double getDistance();
	}
	
	/**
	 * Base for recording one change in the static_modify table. Subclasses fill the four fields
	 * first and then call modifyUpdate, which inserts one row per call and returns true when the
	 * insert succeeds.
	 */
	public abstract class DBStaticModifyBase {
		protected int m_modifyType;
		protected long m_modifyLinkID;
		protected int m_modifyAct;
		protected long m_modifyTime;
		
		boolean modifyUpdate(SQLiteDatabase db) {
			ContentValues values = new ContentValues();
			values.put("type", m_modifyType);
			values.put("link_id", 0);
			values.put("act", m_modifyAct);
			values.put("modify_time", m_modifyTime);
			
			long ret = db.insert("static_modify", null, values);
			if (ret > -1)
				return true;
			
			return false;
		}
	}

	/**
	 * Shared logic for one shoe or bike row. Subclasses set the table and column names in their
	 * constructors, and every method builds its SQL from those names, so they must be set before
	 * any call.
	 */
	public abstract class DBVehicleManagerBase extends DBStaticModifyBase implements IDBVehicleManager {
		// private data
		protected long m_ID;
				
		// db field
		protected String m_DBTableName=null;
		protected String m_DBVehicleID=null;
		protected String m_DBName=null;
		protected String m_DBDistance=null;
		protected String m_DBRetired=null;
		protected String m_DBModifyTime=null;
		
		// constructor for creating instance
		DBVehicleManagerBase(long id) {
			// m_ID is the server-side vehicle ID used in every WHERE clause; create does not
			// change it.
			m_ID = id;
		}
		
		/**
		 * Creates a row with a new unique ID, zero distance and retired 0, and records modify act
		 * 1 on success. Returns the new ID, or -1 if the insert fails.
		 */
		@Override
		public long create(String name, SQLiteDatabase db) {
			long millinSeconds = CommonLib.getCurrentTimeMs();
			long uID = DBCommUtility.DBUlGetUniqueID();

			ContentValues values = new ContentValues();
			values.put(m_DBVehicleID, uID);
			values.put(m_DBName, name);
			values.put(m_DBDistance, 0);
			values.put(m_DBRetired, 0);
			values.put(m_DBModifyTime, millinSeconds);

			long id = db.insert(m_DBTableName, null, values);
			if (id > -1) {
				m_modifyLinkID = uID; m_modifyAct = 1; m_modifyTime = millinSeconds;
				modifyUpdate(db);
			}
			
			uID = (id > -1) ? uID : -1;
			return uID;
		}
		
		@Override
		public long create(String name) {
			SHDBHelper dbHelper =  new SHDBHelper(GlobalInfo.getAppContext());
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			
			long uID = create(name, db);
			
			db.close();
			
			return uID;
		}

		/**
		 * Shared by rename, setRetired and update. It also writes a fresh modify time and records
		 * act 2 when at least one row changed, so an unknown m_ID gives DBError and no modify
		 * record.
		 */
		private EStatusType setData(ContentValues values) {

			SHDBHelper dbHelper =  new SHDBHelper(GlobalInfo.getAppContext());
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			
			long millinSeconds = CommonLib.getCurrentTimeMs();

			values.put(m_DBModifyTime, millinSeconds);
			String selectCondition = m_DBVehicleID + "=?";
			String[] selectArgs = { Long.toString(m_ID) };
			int num = db.update(m_DBTableName, values, selectCondition, selectArgs);
			if (num > 0) {
				m_modifyLinkID = m_ID; m_modifyAct = 2; m_modifyTime = millinSeconds;
				modifyUpdate(db);
			}
			
			db.close();
			
			return (num > 0) ? EStatusType.Success : EStatusType.DBError;
		}
		
		@Override
		public EStatusType rename(String name) {
			ContentValues values = new ContentValues();
			values.put(m_DBName, name);

			return setData(values);
		}

		@Override
		public EStatusType setRetired(boolean isRetired) {
			ContentValues values = new ContentValues();
			// ContentValues stores a Boolean, which SQLite writes as 1 or 0; getShoesList and
			// getBikesList read that back with getInt.
			values.put(m_DBRetired, isRetired);

			return setData(values);
		}

		@Override
		public EStatusType update(StaticDataManager.VehicleDataUpdateObj data) {
			ContentValues values = new ContentValues();
			values.put(m_DBDistance, data.distance);

			return setData(values);
		}

		/**
		 * The row is looked up before deleting, so a missing m_ID returns DBError and writes no
		 * modify record. A successful delete records act 3.
		 */
		@Override
		public EStatusType delete() {
			SHDBHelper dbHelper =  new SHDBHelper(GlobalInfo.getAppContext());
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			EStatusType status = EStatusType.Success;
			
			// double check m_ID exists
			String sqlCmdStr = "select id from " + m_DBTableName + " where " + m_DBVehicleID + "=?";
			Cursor cursors = db.rawQuery(sqlCmdStr, new String[] { Long.toString(m_ID) });
			if (cursors.moveToNext()) {
				int num = db.delete(m_DBTableName, m_DBVehicleID + "=?", new String[] { Long.toString(m_ID) });
				if (num <= 0)
					status = EStatusType.DBError;
				
			} else {
				status = EStatusType.DBError;
			}
			
			if (status == EStatusType.Success) {
				long millinSeconds = CommonLib.getCurrentTimeMs();
				m_modifyLinkID = m_ID; m_modifyAct = 3; m_modifyTime = millinSeconds;
				modifyUpdate(db);
			}

			cursors.close();
			db.close();
			
			return status;
		}

		/**
		 * Returns 0 when no row has this m_ID, the same value a new vehicle gets, so a missing row
		 * and a fresh one cannot be told apart here.
		 */
		@Override
		public double getDistance() {
			SHDBHelper dbHelper =  new SHDBHelper(GlobalInfo.getAppContext());
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			
			double dist = 0f;
			String sqlCmdStr = "select * from " + m_DBTableName + " where " + m_DBVehicleID + "=?";
			Cursor cursors = db.rawQuery(sqlCmdStr, new String[] { Long.toString(m_ID) });
			if(cursors.moveToNext()) {
				dist = (double)cursors.getDouble(cursors.getColumnIndex(m_DBDistance));
			}

			cursors.close();
			db.close();
			
			return dist;
		}
	}

	/**
	 * Binds the base manager to run_shoes and modify type 0.
	 */
	public class DBShoesDataManager extends DBVehicleManagerBase {
		// constructor for creating instance
		public DBShoesDataManager(long id) {
			super(id);
			
			m_modifyType = m_modifyType_Shoes;
			
			m_DBTableName = "run_shoes";
			m_DBVehicleID = "shoes_id";
			m_DBName = "name";
			m_DBDistance = "distance";
			m_DBRetired = "retired";
			m_DBModifyTime = "modify_time";
		}
	}

	/**
	 * Binds the base manager to bike_bikes and modify type 1.
	 */
	public class DBBikesDataManager extends DBVehicleManagerBase {
		// constructor for creating instance
		public DBBikesDataManager(long id) {
			super(id);
			
			m_modifyType = m_modifyType_Bikes;
			
			m_DBTableName = "bike_bikes";
			m_DBVehicleID = "bike_id";
			m_DBName = "name";
			m_DBDistance = "distance";
			m_DBRetired = "retired";
			m_DBModifyTime = "modify_time";
		}
	}

}
