/*
 * Builds the upload payload for one device-stored track and, from the server's reply, deletes the
 * tracks the reply lists. uploadPrepare runs first: it loads the track of the activity type given
 * to the constructor, turns its photo, vehicle, name and comments into TrackContentObj entries
 * kept in one of three lists, and queues the photo file on the parent parser. uploadData then
 * writes those lists as JSON under Data.Tracks. parsing reads the reply through the shared
 * JsonReader, where non-static inner parsers fill the m_modifyTracks lists, and procStatisticUpCB
 * then deletes each listed track's database row and files.
 */
package com.norrono.common.http;

import static com.norrono.common.http.HttpCommUtility.HttpUlConvertToJSonDate;

import android.util.JsonReader;
import android.util.JsonWriter;
import android.util.Pair;

import com.norrono.common.common.CommonLib;
import com.norrono.common.common.GlobalInfo;
import com.norrono.common.dataprovider.DataItemSet.BikeInfo;
import com.norrono.common.dataprovider.DataItemSet.Comment;
import com.norrono.common.dataprovider.DataItemSet.DIBike;
import com.norrono.common.dataprovider.DataItemSet.DICommentList;
import com.norrono.common.dataprovider.DataItemSet.DIName;
import com.norrono.common.dataprovider.DataItemSet.DIShoes;
import com.norrono.common.dataprovider.DataItemSet.ShoeInfo;
import com.norrono.common.dataprovider.DataProvideOperator;
import com.norrono.common.dataprovider.DataProvideOperator.DPActiveType;
import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.dataprovider.IUploadData;
import com.norrono.common.dataprovider.TrackDataBike;
import com.norrono.common.dataprovider.TrackDataBike.TrackBikeDataItemType;
import com.norrono.common.dataprovider.TrackDataMulti;
import com.norrono.common.dataprovider.TrackDataMulti.TrackMultiDataItemType;
import com.norrono.common.dataprovider.TrackDataRun;
import com.norrono.common.dataprovider.TrackDataRun.TrackRunDataItemType;
import com.norrono.common.dbhelper.DBDevTrackDataBike;
import com.norrono.common.dbhelper.DBDevTrackDataMulti;
import com.norrono.common.dbhelper.DBDevTrackDataRun;
import com.norrono.common.dbhelper.DBStatisticDataShanghai;
import com.norrono.common.http.HttpCmdDefinition.HttpMngStatus;
import com.norrono.shanghai.util.NorronoTrack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HttpDataParserShanghaiStatisticUpDev implements IHttpDataParser, IUploadData {
	public boolean m_isFromDevTrack = true;
	/**
	 * Its m_parserCmdObj.m_fileList receives one (track ID, photo path) pair per prepared photo,
	 * so it must be set, with a non-null m_parserCmdObj, before uploadPrepare runs on a track that
	 * has a photo, or a NullPointerException follows.
	 */
	HttpDataParser m_httpDataParser; // Parent Parser
	/**
	 * Shared by parsing and every inner parser; each parser consumes exactly one JSON value from
	 * it, which keeps the calling loop's hasNext and nextName calls aligned.
	 */
	JsonReader m_jsonReader;

	/**
	 * procStatisticUpCB reads the m_modifyTracks lists from the object passed to it, while the
	 * inner parsers fill the lists of the enclosing instance, so the deletions see the parsed IDs
	 * only when this field refers to that same instance.
	 */
	HttpDataParserShanghaiStatisticUpDev m_instance = null;

	/**
	 * Only the list matching m_activityType is built; the other two stay null, and a null list is
	 * left out of the upload JSON entirely.
	 */
	public List<TrackContentObj> m_runTrackList = null;
	public List<TrackContentObj> m_bikeTrackList = null;
	public List<TrackContentObj> m_multiTrackList = null;

	/**
	 * Filled from the reply's RunObj, BikeObj and MultiObj arrays; each stays null until its key
	 * appears, and a null or empty list makes procStatisticUpCB skip that track kind.
	 */
	public List<HttpDPShStatisticModifyIDObj> m_modifyTracksRun = null;
	public List<HttpDPShStatisticModifyIDObj> m_modifyTracksBike = null;
	public List<HttpDPShStatisticModifyIDObj> m_modifyTracksMulti = null;

	/**
	 * activityType 0 selects run, 1 bike and 9 multi in uploadPrepare; any other value builds no
	 * list, so uploadPrepare reports Empty.
	 */
	public HttpDataParserShanghaiStatisticUpDev(long trackID, int activityType) {
		m_trackID = trackID;
		m_activityType = activityType;
	}

	private long m_trackID;
	private int m_activityType;

	/****** Prepare data ******/
	public HttpCmdDefinition.HttpMngStatus uploadPrepare(DBStatisticDataShanghai dataObj) throws IOException {
		if (m_activityType == 0) {
			m_runTrackList = uploadPrepare_RunTrack();
		} else if (m_activityType == 1) {
			m_bikeTrackList = uploadPrepare_BikeTrack();
		} else if (m_activityType == 9) {
			m_multiTrackList = uploadPrepare_MultiTrack();
		}

		// Each prepare method adds the vehicle entry whenever the track loads, so this is
		// Successful after any successful load and Empty when the load fails (null list) or the
		// type code is unknown.
		if (((m_runTrackList != null && m_runTrackList.size() != 0)
				|| (m_bikeTrackList != null && m_bikeTrackList.size() != 0)
				|| (m_multiTrackList != null && m_multiTrackList.size() != 0))) {

			return HttpMngStatus.HttpParserStatus_Successful;

		} else {
			return HttpMngStatus.HttpParserStatus_Empty;
		}

	}

	/**
	 * Loads the run track with getDevTrack and returns null unless it reports Success. Otherwise
	 * each entry carries m_trackID, LID 0 and one shared modifyTime, added in the order photo,
	 * shoe, name, comments; photo, name and comments appear only when non-empty, so a loaded track
	 * yields one to four entries. For example a track with a name but no photo or comments gives
	 * subType 2 then subType 4.
	 */
	private List<TrackContentObj> uploadPrepare_RunTrack() {
		List<TrackContentObj> trackList = null;

		// Get RunTrack data from DB
		TrackDataRun data = new TrackDataRun();
		EStatusType ret = DataProvideOperator.getDevTrack(DPActiveType.DPAT_Run, m_trackID, data, true);

		if (ret == EStatusType.Success) {
			trackList = new ArrayList<>();
			long modifyTime = CommonLib.getCurrentTimeMs();

			// PhotoID
			String photoID = ((DIName) data.getDataItem(TrackRunDataItemType.PhotoID)).getValue();
			// An empty photoID means no photo, so neither an entry nor a file pair is produced.
			if (!photoID.isEmpty()) {
				TrackContentObj aTrackContentObj = new TrackContentObj();
				aTrackContentObj.m_subType = 1;
				aTrackContentObj.m_ID = m_trackID;
				aTrackContentObj.m_LID = 0;
				aTrackContentObj.m_modifyTime = modifyTime;
				aTrackContentObj.m_PhotoID = photoID;
				trackList.add(aTrackContentObj);
			}

			// Shoe
			TrackContentObj aTrackContentObj = new TrackContentObj();
			aTrackContentObj.m_subType = 2;
			aTrackContentObj.m_ID = m_trackID;
			aTrackContentObj.m_LID = 0;
			aTrackContentObj.m_modifyTime = modifyTime;
			long shoe = 0;
			// The shoe entry is added even when no shoe is chosen, carrying whatever ID the
			// ShoeInfo holds; m_vehicleID2 stays 0 for runs.
			shoe = ((ShoeInfo) ((DIShoes) data.getDataItem(TrackRunDataItemType.Shoes))
					.getValue()).m_ID;
			aTrackContentObj.m_vehicleID = shoe;
			trackList.add(aTrackContentObj);

			// Name
			String name = ((DIName) data.getDataItem(TrackRunDataItemType.Name)).getValue();
			if (!name.isEmpty()) {
				aTrackContentObj = new TrackContentObj();
				aTrackContentObj.m_subType = 4;
				aTrackContentObj.m_ID = m_trackID;
				aTrackContentObj.m_LID = 0;
				aTrackContentObj.m_modifyTime = modifyTime;
				aTrackContentObj.m_name = name;
				trackList.add(aTrackContentObj);
			}

			// Comments
			DICommentList aComm = (DICommentList) data.getDataItem(TrackRunDataItemType.Comments);
			// All comments go into one subType 3 entry rather than one entry each, so they share
			// its modifyTime when serialized.
			if (aComm.getValue().size() > 0) {
				aTrackContentObj = new TrackContentObj();
				aTrackContentObj.m_ID = m_trackID;
				aTrackContentObj.m_LID = 0;
				aTrackContentObj.m_modifyTime = modifyTime;
				aTrackContentObj.m_subType = 3;
				// The raw-list cast lets the loop treat the elements as Comment; an element of
				// another type would throw ClassCastException at this point.
				for (Comment comm : (List<Comment>) (List) aComm.getValue()) {
					CommentObj aCommentObj = new CommentObj();
					aCommentObj.m_owner = comm.m_name;
					aCommentObj.m_context = comm.m_comment;
					// The comment keeps its own stored time, while the ModifyTime written next to
					// it later comes from the entry.
					aCommentObj.m_date = comm.m_time;

					aTrackContentObj.m_commObjList.add(aCommentObj);
				}
				trackList.add(aTrackContentObj);
			}

			// push file list into parent parser
			if (!photoID.isEmpty()) {
				if (m_httpDataParser.m_parserCmdObj.m_fileList == null) {
					m_httpDataParser.m_parserCmdObj.m_fileList = new ArrayList<>();
				}
				m_httpDataParser.m_parserCmdObj.m_fileList
						.add(new Pair<String, String>(Long.toString(m_trackID),
								GlobalInfo.getPhotoPath() + photoID));
			}
		}

		return trackList;
	}

	/**
	 * Same steps as the run version, reading the bike item types and putting the bike's ID, not a
	 * shoe, into the subType 2 entry.
	 */
	private List<TrackContentObj> uploadPrepare_BikeTrack() {
		List<TrackContentObj> trackList = null;

		// Get Biketrack data from DB
		TrackDataBike data = new TrackDataBike();
		EStatusType ret = DataProvideOperator.getDevTrack(DPActiveType.DPAT_Bike, m_trackID, data, true);

		if (ret == EStatusType.Success) {
			trackList = new ArrayList<>();
			long modifyTime = CommonLib.getCurrentTimeMs();

			// PhotoID
			String photoID = ((DIName) data.getDataItem(TrackBikeDataItemType.PhotoID)).getValue();
			if (!photoID.isEmpty()) {
				TrackContentObj aTrackContentObj = new TrackContentObj();
				aTrackContentObj.m_subType = 1;
				aTrackContentObj.m_ID = m_trackID;
				aTrackContentObj.m_LID = 0;
				aTrackContentObj.m_modifyTime = modifyTime;
				aTrackContentObj.m_PhotoID = photoID;
				trackList.add(aTrackContentObj);
			}

			// Bike
			TrackContentObj aTrackContentObj = new TrackContentObj();
			aTrackContentObj.m_subType = 2;
			aTrackContentObj.m_ID = m_trackID;
			aTrackContentObj.m_LID = 0;
			aTrackContentObj.m_modifyTime = modifyTime;
			long bike = 0;
			bike = ((BikeInfo) ((DIBike) data.getDataItem(TrackBikeDataItemType.Bike))
					.getValue()).m_ID;
			aTrackContentObj.m_vehicleID = bike;
			trackList.add(aTrackContentObj);

			// Name
			String name = ((DIName) data.getDataItem(TrackBikeDataItemType.Name)).getValue();
			if (!name.isEmpty()) {
				aTrackContentObj = new TrackContentObj();
				aTrackContentObj.m_subType = 4;
				aTrackContentObj.m_ID = m_trackID;
				aTrackContentObj.m_LID = 0;
				aTrackContentObj.m_modifyTime = modifyTime;
				aTrackContentObj.m_name = name;
				trackList.add(aTrackContentObj);
			}

			// Comments
			DICommentList aComm = (DICommentList) data.getDataItem(TrackBikeDataItemType.Comments);
			if (aComm.getValue().size() > 0) {
				aTrackContentObj = new TrackContentObj();
				aTrackContentObj.m_ID = m_trackID;
				aTrackContentObj.m_LID = 0;
				aTrackContentObj.m_modifyTime = modifyTime;
				aTrackContentObj.m_subType = 3;
				for (Comment comm : (List<Comment>) (List) aComm.getValue()) {
					CommentObj aCommentObj = new CommentObj();
					aCommentObj.m_owner = comm.m_name;
					aCommentObj.m_context = comm.m_comment;
					aCommentObj.m_date = comm.m_time;

					aTrackContentObj.m_commObjList.add(aCommentObj);
				}
				trackList.add(aTrackContentObj);
			}
			// push file list into parent parser
			if (!photoID.isEmpty()) {
				// The parent's file list is shared by all prepare calls, so it is only created
				// when still null and otherwise extended.
				if (m_httpDataParser.m_parserCmdObj.m_fileList == null) {
					m_httpDataParser.m_parserCmdObj.m_fileList = new ArrayList<>();
				}
				m_httpDataParser.m_parserCmdObj.m_fileList
						.add(new Pair<String, String>(Long.toString(m_trackID),
								GlobalInfo.getPhotoPath() + photoID));
			}
		}

		return trackList;
	}

	/**
	 * Same steps as the run version, except that the subType 2 entry carries the bike ID in
	 * m_vehicleID and the shoe ID in m_vehicleID2.
	 */
	private List<TrackContentObj> uploadPrepare_MultiTrack() {
		List<TrackContentObj> trackList = null;

		// Get Multitrack data from DB
		TrackDataMulti data = new TrackDataMulti();
		EStatusType ret = DataProvideOperator.getDevTrack(DPActiveType.DPAT_Multi, m_trackID, data, true);

		if (ret == EStatusType.Success) {
			trackList = new ArrayList<>();
			long modifyTime = CommonLib.getCurrentTimeMs();

			// PhotoID
			String photoID = ((DIName) data.getDataItem(TrackMultiDataItemType.PhotoID)).getValue();
			if (!photoID.isEmpty()) {
				TrackContentObj aTrackContentObj = new TrackContentObj();
				aTrackContentObj.m_subType = 1;
				aTrackContentObj.m_ID = m_trackID;
				aTrackContentObj.m_LID = 0;
				aTrackContentObj.m_modifyTime = modifyTime;
				aTrackContentObj.m_PhotoID = photoID;
				trackList.add(aTrackContentObj);
			}

			// Bike + Shoes
			TrackContentObj aTrackContentObj = new TrackContentObj();
			aTrackContentObj.m_subType = 2;
			aTrackContentObj.m_ID = m_trackID;
			aTrackContentObj.m_LID = 0;
			aTrackContentObj.m_modifyTime = modifyTime;
			long bike = 0;
			bike = ((BikeInfo) ((DIBike) data.getDataItem(TrackMultiDataItemType.Bike))
					.getValue()).m_ID;
			aTrackContentObj.m_vehicleID = bike;
			long shoes = 0;
			// Reading the shoes here is what makes VehicleID2 non-zero in the upload for multi
			// tracks only.
			shoes = ((ShoeInfo) ((DIShoes) data.getDataItem(TrackMultiDataItemType.Shoes))
					.getValue()).m_ID;
			aTrackContentObj.m_vehicleID2 = shoes;
			trackList.add(aTrackContentObj);

			// Name
			String name = ((DIName) data.getDataItem(TrackMultiDataItemType.Name)).getValue();
			if (!name.isEmpty()) {
				aTrackContentObj = new TrackContentObj();
				aTrackContentObj.m_subType = 4;
				aTrackContentObj.m_ID = m_trackID;
				aTrackContentObj.m_LID = 0;
				aTrackContentObj.m_modifyTime = modifyTime;
				aTrackContentObj.m_name = name;
				trackList.add(aTrackContentObj);
			}

			// Comments
			DICommentList aComm = (DICommentList) data.getDataItem(TrackMultiDataItemType.Comments);
			if (aComm.getValue().size() > 0) {
				aTrackContentObj = new TrackContentObj();
				aTrackContentObj.m_ID = m_trackID;
				aTrackContentObj.m_LID = 0;
				aTrackContentObj.m_modifyTime = modifyTime;
				aTrackContentObj.m_subType = 3;
				for (Comment comm : (List<Comment>) (List) aComm.getValue()) {
					CommentObj aCommentObj = new CommentObj();
					aCommentObj.m_owner = comm.m_name;
					aCommentObj.m_context = comm.m_comment;
					aCommentObj.m_date = comm.m_time;

					aTrackContentObj.m_commObjList.add(aCommentObj);
				}
				trackList.add(aTrackContentObj);
			}

			// push file list into parent parser
			if (!photoID.isEmpty()) {
				if (m_httpDataParser.m_parserCmdObj.m_fileList == null) {
					m_httpDataParser.m_parserCmdObj.m_fileList = new ArrayList<>();
				}
				m_httpDataParser.m_parserCmdObj.m_fileList
						.add(new Pair<String, String>(Long.toString(m_trackID),
								GlobalInfo.getPhotoPath() + photoID));
			}
		}

		return trackList;
	}

	/****** Process data ******/
	@Override
	public EStatusType uploadData(Object obj, Object data) { // Serialize
		// obj must be a JsonWriter already inside an open object, since this writes the name Data
		// into it; the output has the shape Data:{Tracks:{RunObj:[...]}}.
		JsonWriter writer = (JsonWriter) obj;

		try {
			writer.name("Data");
			writer.beginObject();

			// When no list was prepared, Data is written as an empty object.
			if (m_runTrackList != null || m_bikeTrackList != null || m_multiTrackList != null) {
				try {
					generateUploadData_TracksObj(obj, data);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			writer.endObject();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Write errors are only printed above, and Success is returned regardless, so a failed
		// write is not reported to the caller.
		return EStatusType.Success;
	}

	/**
	 * Writes each non-null list under its own key inside Tracks; a list that is non-null but empty
	 * still produces an empty array.
	 */
	private boolean generateUploadData_TracksObj(Object obj, Object data) throws IOException {
		JsonWriter writer = (JsonWriter) obj;

		writer.name("Tracks");
		writer.beginObject();

		if (m_runTrackList != null) {
			writer.name("RunObj");
			generateUploadData_Track(m_runTrackList, writer);
		}
		if (m_bikeTrackList != null) {
			writer.name("BikeObj");
			generateUploadData_Track(m_bikeTrackList, writer);
		}
		if (m_multiTrackList != null) {
			writer.name("MultiObj");
			generateUploadData_Track(m_multiTrackList, writer);
		}

		writer.endObject();

		return true;
	}

	/**
	 * Always emits a JSON array, empty when the list is empty; the false return marks that empty
	 * case.
	 */
	private boolean generateUploadData_Track(List<TrackContentObj> trackList, JsonWriter writer) throws IOException {
		boolean status = true;

		writer.beginArray();
		if (trackList.size() > 0) {
			for (TrackContentObj aTrackContentObj : trackList) {
				generateUploadData_TrackInfo(aTrackContentObj, writer);
			}

		} else {
			status = false;
		}

		writer.endArray();

		return status;
	}

	/**
	 * Each entry becomes one object starting with ID and LID, followed by the fields of its
	 * subType. Example: a run shoe entry for track 42 with shoe 7 writes ID 42, LID 0, VehicleID
	 * 7, VehicleID2 0 and ModifyTime. A subType outside 1 to 4 leaves only ID and LID.
	 */
	private boolean generateUploadData_TrackInfo(TrackContentObj trackObj, JsonWriter writer) throws IOException {
		writer.beginObject();

		writer.name("ID").value(trackObj.m_ID);
		writer.name("LID").value(trackObj.m_LID);

		if (trackObj.m_subType == 4) {
			writer.name("Name").value(trackObj.m_name);
			// ModifyTime is the preparation time converted with HttpUlConvertToJSonDate, the same
			// value for every entry of one track.
			writer.name("ModifyTime")
					.value(HttpUlConvertToJSonDate(new Date(trackObj.m_modifyTime)));

		} else if (trackObj.m_subType == 1) {
			writer.name("PhotoID").value(trackObj.m_PhotoID);
			writer.name("ModifyTime")
					.value(HttpUlConvertToJSonDate(new Date(trackObj.m_modifyTime)));

		} else if (trackObj.m_subType == 2) {
			writer.name("VehicleID").value(trackObj.m_vehicleID);
			writer.name("VehicleID2").value(trackObj.m_vehicleID2);

			writer.name("ModifyTime")
					.value(HttpUlConvertToJSonDate(new Date(trackObj.m_modifyTime)));

		} else if (trackObj.m_subType == 3) {
			generateUploadData_TrackInfo_Comment(trackObj, writer);
		}

		writer.endObject();

		return true;
	}

	/**
	 * Writes a Comments array with Owner, Date, Comment and ModifyTime per comment, taking
	 * ModifyTime from the entry for every comment; with no comments nothing is written and false
	 * is returned, leaving only ID and LID in that object.
	 */
	private boolean generateUploadData_TrackInfo_Comment(TrackContentObj trackObj, JsonWriter writer)
			throws IOException {
		boolean status = false;

		if (trackObj.m_commObjList.size() > 0) { // Comment obj creation
			status = true;
			writer.name("Comments");
			writer.beginArray();

			for (CommentObj aCommentObj : trackObj.m_commObjList) {
				writer.beginObject(); // CommentObj
				writer.name("Owner").value(aCommentObj.m_owner);
				writer.name("Date").value(HttpUlConvertToJSonDate(aCommentObj.m_date));
				writer.name("Comment").value(aCommentObj.m_context);
				writer.name("ModifyTime")
						.value(HttpUlConvertToJSonDate(new Date(trackObj.m_modifyTime)));
				writer.endObject();
			}

			writer.endArray();
		}

		return status;
	}

	/******
	 * 
	 * Parsing DB
	 * 
	 ***************/
	public boolean parsing_dataObj() throws IOException {
		// The reader must sit at the value of Data, which is consumed as an object whose Tracks
		// member goes to the inner parser chain while every other member is skipped; the flag
		// begins true and is set true again, so this always returns true.
		boolean isNeedDBProc = true;

		// Tracks:modified tracks ID.
		m_jsonReader.beginObject();
		while (m_jsonReader.hasNext()) {
			String tag = m_jsonReader.nextName();

			if (tag.equals("Tracks")) {
				isNeedDBProc = true;
				HttpDPShStatisticModifyTracks aModifyTracks = new HttpDPShStatisticModifyTracks();
				// The status return is discarded; what matters is the m_modifyTracks lists this
				// parser chain fills on the enclosing instance.
				aModifyTracks.parsing();
			} else {
				m_jsonReader.skipValue();
			}
		}

		m_jsonReader.endObject();
		return isNeedDBProc;
	}

	/**
	 * For each ID the server returned, deletes the device track row of the matching kind and then
	 * its files through deleteTrackFiles; only m_ID of each record is used, and the result is
	 * always Successful.
	 */
	public HttpMngStatus procStatisticUpCB(HttpDataParserShanghaiStatisticUpDev dataParser) {
		HttpMngStatus status = HttpMngStatus.HttpParserStatus_Successful;

		DBDevTrackDataRun dbDataRun;
		DBDevTrackDataBike dbDataBike;
		DBDevTrackDataMulti dbDataMulti;

		// Delete uploaded run tracks
		if (dataParser.m_modifyTracksRun != null && dataParser.m_modifyTracksRun.size() > 0) {

			for (HttpDPShStatisticModifyIDObj aHttpDPShStatisticModifyIDObj : dataParser.m_modifyTracksRun) {
				dbDataRun = new DBDevTrackDataRun();
				dbDataRun.deleteTrack(aHttpDPShStatisticModifyIDObj.m_ID);
				NorronoTrack norronoTrack = new NorronoTrack();
				// An exception from deleting run or bike files is not caught here and stops the
				// remaining deletions, whereas multi file deletion below swallows its exceptions
				// and goes on with the next ID.
				norronoTrack.deleteTrackFiles(aHttpDPShStatisticModifyIDObj.m_ID);
			}
		}

		// Delete uploaded bike tracks
		if (dataParser.m_modifyTracksBike != null && dataParser.m_modifyTracksBike.size() > 0) {

			for (HttpDPShStatisticModifyIDObj aHttpDPShStatisticModifyIDObj : dataParser.m_modifyTracksBike) {
				dbDataBike = new DBDevTrackDataBike();
				dbDataBike.deleteTrack(aHttpDPShStatisticModifyIDObj.m_ID);
				NorronoTrack norronoTrack = new NorronoTrack();
				norronoTrack.deleteTrackFiles(aHttpDPShStatisticModifyIDObj.m_ID);
			}
		}

		// Delete uploaded multi tracks
		if (dataParser.m_modifyTracksMulti != null && dataParser.m_modifyTracksMulti.size() > 0) {

			for (HttpDPShStatisticModifyIDObj aHttpDPShStatisticModifyIDObj : dataParser.m_modifyTracksMulti) {
				dbDataMulti = new DBDevTrackDataMulti();
				// The database row is deleted before the file attempt, so it is gone even when
				// file deletion throws.
				dbDataMulti.deleteTrack(aHttpDPShStatisticModifyIDObj.m_ID);
				try {
					NorronoTrack norronoTrack = new NorronoTrack();
					norronoTrack.deleteTrackFiles(aHttpDPShStatisticModifyIDObj.m_ID);
				} catch (Exception e) {
					// Failures while deleting track files are ignored
				}
			}
		}

		return status;
	}

	// Parsing : step1
	@Override
	public HttpMngStatus parsing() throws IOException {
		// Reads the members of an object whose beginObject the caller has already consumed, since
		// no beginObject or endObject is called here; only Data is parsed and other members are
		// skipped.
		boolean isNeedDBProc = true;

		while (m_jsonReader.hasNext()) {
			String tag = m_jsonReader.nextName();

			if (tag.equals("Data")) {
				isNeedDBProc = true;
				isNeedDBProc = parsing_dataObj();
			} else {
				m_jsonReader.skipValue();
			}
		}

		// isNeedDBProc stays true because parsing_dataObj always returns true, so the deletion
		// step runs after every parse, including replies that carry no Data.
		return (isNeedDBProc) ? procStatisticUpCB(m_instance) : HttpMngStatus.HttpParserStatus_Successful;
	}

	// Parser step2
	public class HttpDPShStatisticModifyTracks implements IHttpDataParser {
		/**
		 * Consumes the Tracks object, dispatching RunObj, BikeObj and MultiObj to their array
		 * parsers and skipping any other key.
		 */
		@Override
		public HttpMngStatus parsing() throws IOException {
			HttpMngStatus status = HttpMngStatus.HttpParserStatus_Successful;

			m_jsonReader.beginObject();
			while (m_jsonReader.hasNext()) {
				String tag = m_jsonReader.nextName();

				// RunObj / BikeObj / MultiObj
				if (tag.equals("RunObj")) {
					HttpDPShStatisticModifyTracksRun aModifyTracksRun = new HttpDPShStatisticModifyTracksRun();
					aModifyTracksRun.parsing();
				} else if (tag.equals("BikeObj")) {
					HttpDPShStatisticModifyTracksBike aModifyTracksBike = new HttpDPShStatisticModifyTracksBike();
					aModifyTracksBike.parsing();
				} else if (tag.equals("MultiObj")) {
					HttpDPShStatisticModifyTracksMulti aModifyTracksMulti = new HttpDPShStatisticModifyTracksMulti();
					aModifyTracksMulti.parsing();
				} else {
					m_jsonReader.skipValue();
				}

			}
			m_jsonReader.endObject();

			return status;
		}
	}

	/**
	 * Each of the three array parsers resets its outer list in its constructor, so if a key
	 * appears twice only the later array's IDs remain; RunObj [1,2] followed by RunObj [3] leaves
	 * just ID 3.
	 */
	public class HttpDPShStatisticModifyTracksRun implements IHttpDataParser {
		HttpDPShStatisticModifyTracksRun() {
			m_modifyTracksRun = new ArrayList<>();
		}

		@Override
		public HttpMngStatus parsing() throws IOException {
			HttpMngStatus status = HttpMngStatus.HttpParserStatus_Successful;

			// RunObj:Array
			m_jsonReader.beginArray();
			while (m_jsonReader.hasNext()) {
				HttpDPShStatisticModifyIDParser aIDDataObj = new HttpDPShStatisticModifyIDParser();
				aIDDataObj.parsing();
				// The parser object itself is stored, since it is an HttpDPShStatisticModifyIDObj
				// holding the fields it just read.
				m_modifyTracksRun.add(aIDDataObj);
			}
			m_jsonReader.endArray();
			return status;
		}
	}

	public class HttpDPShStatisticModifyTracksBike implements IHttpDataParser {
		HttpDPShStatisticModifyTracksBike() {
			// As with runs, a fresh list replaces any bike IDs gathered earlier in the same reply.
			m_modifyTracksBike = new ArrayList<>();
		}

		@Override
		public HttpMngStatus parsing() throws IOException {
			HttpMngStatus status = HttpMngStatus.HttpParserStatus_Successful;

			// BikeObj:Array
			m_jsonReader.beginArray();
			while (m_jsonReader.hasNext()) {
				HttpDPShStatisticModifyIDParser aIDDataObj = new HttpDPShStatisticModifyIDParser();
				aIDDataObj.parsing();
				m_modifyTracksBike.add(aIDDataObj);
			}
			m_jsonReader.endArray();

			return status;
		}
	}

	public class HttpDPShStatisticModifyTracksMulti implements IHttpDataParser {
		HttpDPShStatisticModifyTracksMulti() {
			// As with runs, a fresh list replaces any multi IDs gathered earlier in the same
			// reply.
			m_modifyTracksMulti = new ArrayList<>();
		}

		@Override
		public HttpMngStatus parsing() throws IOException {
			HttpMngStatus status = HttpMngStatus.HttpParserStatus_Successful;

			// MultiObj:Array
			m_jsonReader.beginArray();
			while (m_jsonReader.hasNext()) {
				HttpDPShStatisticModifyIDParser aIDDataObj = new HttpDPShStatisticModifyIDParser();
				aIDDataObj.parsing();
				m_modifyTracksMulti.add(aIDDataObj);
			}
			m_jsonReader.endArray();

			return status;
		}
	}

	// Parser : step3
	public class HttpDPShStatisticModifyIDObj {
		/**
		 * Identifiers of one track the server reports; the deletion step reads only m_ID.
		 */
		public long m_ID;
		public long m_LID;
		public int m_type;
	}

	public class HttpDPShStatisticModifyIDParser extends HttpDPShStatisticModifyIDObj implements IHttpDataParser {
		HttpDPShStatisticModifyIDParser() {
			super();
			m_ID = 0;
			m_LID = 0;
			m_type = 0;

		}

		/**
		 * Reads ID, LID and Type from one object and skips unknown keys; a missing key leaves its
		 * field at 0, so an object without ID makes the deletion step act on track ID 0.
		 */
		@Override
		public HttpMngStatus parsing() throws IOException {
			HttpMngStatus status = HttpMngStatus.HttpParserStatus_Successful;

			m_jsonReader.beginObject();
			while (m_jsonReader.hasNext()) {
				String tag = m_jsonReader.nextName();

				if (tag.equals("ID")) {
					m_ID = m_jsonReader.nextLong();
				} else if (tag.equals("LID")) {
					m_LID = m_jsonReader.nextLong();
				} else if (tag.equals("Type")) {
					m_type = m_jsonReader.nextInt();
				} else {
					m_jsonReader.skipValue();
				}
			}
			m_jsonReader.endObject();

			return status;
		}
	}

	/******************** Public track data objs ***********************/
	// Data.Tracks.TrackObjs
	public static class TrackContentObj {

		/**
		 * One change record for a track; only the fields matching m_subType are serialized, and
		 * the rest keep their constructor defaults.
		 */
		public long m_ID;
		public long m_LID;
		public int m_subType; // 1:PhotoID; 2:VehicleID; 3:Comment; 4:Name
		public long m_vehicleID;
		public long m_vehicleID2;
		public String m_PhotoID;
		public String m_name;
		public long m_modifyTime;

		/**
		 * Filled only for subType 3 entries; it is created empty so the prepare methods can add to
		 * it without a null check.
		 */
		public List<CommentObj> m_commObjList;

		public TrackContentObj() {
			m_ID = 0;
			m_LID = 0;
			m_subType = 0;
			m_vehicleID = 0;
			m_vehicleID2 = 0;
			m_PhotoID = "";
			m_name = "";
			m_modifyTime = 0;
			m_commObjList = new ArrayList<>();
		}
	}

	/**
	 * Holds one comment for upload; the default date is the creation time, but the prepare methods
	 * overwrite it with the comment's stored time.
	 */
	public static class CommentObj {
		public String m_owner;
		public Date m_date;
		public String m_context;

		public CommentObj() {
			m_owner = "";
			m_date = new Date();
			m_context = "";
		}
	}
}
