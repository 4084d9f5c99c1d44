/*
 * Static entry points that send a data request to the provider object the caller passes in and
 * return that provider's status. Each method first checks obj for null and returns DataObjNull if
 * it is. Otherwise it builds the key the provider expects: an IDObj holding an id, the caller's
 * TimeObj after reSyncInnerDataByTag, or the raw date values for the trend-ex requests. It then
 * casts obj to the provider class picked by the request kind and calls its parsingData, so the
 * object must match the kind or a ClassCastException is thrown.
 */
package com.norrono.common.dataprovider;

public class DataProvideOperator {
	public enum DPBaseType {
		DPBT_Day, DPBT_Week, DPBT_Month
	}

	public enum DPActiveType {
		DPAT_Run, DPAT_Bike, DPAT_Multi, DPAT_Total
	}

	/**
	 * Each constant selects the IDObj id that getStatic sends to the static-data provider.
	 */
	public enum DPStaticRequestType {
		DPSR_ShoesList, DPSR_BikesList
	}

	/*********************************************************************** static data **************************************************************/
	public static EStatusType getStatic(DPStaticRequestType actType, Object obj, boolean isforce) {
		// Starts as UnknowFail, which is also what any kind without its own branch returns.
		EStatusType status = EStatusType.UnknowFail;
		if (obj == null) {
			status = EStatusType.DataObjNull;
		} else {
			IDObj id = new IDObj();
			switch (actType) {
			case DPSR_ShoesList:
				// The list kind travels as the IDObj id, 0 for shoes and 1 for bikes; both go to
				// the same StaticDataShanghai object, so obj must be one.
				id.m_ID = 0;
				status = ((StaticDataShanghai) obj).parsingData(id, isforce);
				break;
			case DPSR_BikesList:
				id.m_ID = 1;
				status = ((StaticDataShanghai) obj).parsingData(id, isforce);
				break;
			default:
				status = EStatusType.UnknowFail;
				break;
			}
		}

		return status;
	}

	/*********************************************************************** goal data **************************************************************/
	public static EStatusType getGoal(DPActiveType actType, long id, Object obj, boolean isforce) {
		EStatusType status = EStatusType.UnknowFail;
		if (obj == null) {
			status = EStatusType.DataObjNull;
		} else {
			IDObj idObj = new IDObj();
			idObj.m_ID = id;
			// Only run and bike goals are routed; DPAT_Multi and DPAT_Total fall through to
			// UnknowFail.
			switch (actType) {
			case DPAT_Run:
				status = ((GoalDataRun) obj).parsingData(idObj, isforce);
				break;
			case DPAT_Bike:
				status = ((GoalDataBike) obj).parsingData(idObj, isforce);
				break;
			default:
				status = EStatusType.UnknowFail;
				break;
			}
		}

		return status;
	}

	/*********************************************************************** activity data **************************************************************/
	public static EStatusType getStatisticData(DPActiveType actType, Object timeObj, Object obj, boolean isforce) {
		EStatusType status = EStatusType.UnknowFail;
		if (obj == null) {
			status = EStatusType.DataObjNull;
		} else {
			((TimeObj) timeObj).reSyncInnerDataByTag();
			switch (actType) {
			case DPAT_Run:
				status = ((StatisticDataRun) obj).parsingData((TimeObj) timeObj, isforce);
				break;
			case DPAT_Bike:
				status = ((StatisticDataBike) obj).parsingData((TimeObj) timeObj, isforce);
				break;
			case DPAT_Multi:
				status = ((StatisticDataMulti) obj).parsingData((TimeObj) timeObj, isforce);
				break;
			default:
				status = EStatusType.UnknowFail;
				break;
			}
		}

		return status;
	}

	/*********************************************************************** track data **************************************************************/
	public static EStatusType getTrack(DPActiveType actType, long id, Object obj, boolean isforce) {
		EStatusType status = EStatusType.UnknowFail;
		if (obj == null) {
			status = EStatusType.DataObjNull;
		} else {
			IDObj idObj = new IDObj();
			idObj.m_ID = id;
			// Unlike getDevTrack, this passes isforce on to parsingData.
			switch (actType) {
			case DPAT_Run:
				status = ((TrackDataRun) obj).parsingData(idObj, isforce);
				break;
			case DPAT_Bike:
				status = ((TrackDataBike) obj).parsingData(idObj, isforce);
				break;
			case DPAT_Multi:
				status = ((TrackDataMulti) obj).parsingData(idObj, isforce);
				break;
			default:
				status = EStatusType.UnknowFail;
				break;
			}
		}

		return status;
	}

	/*********************************************************************** dev track data **************************************************************/
	public static EStatusType getDevTrack(DPActiveType actType, long id, Object obj, boolean isforce) {
		EStatusType status = EStatusType.UnknowFail;
		if (obj == null) {
			status = EStatusType.DataObjNull;
		} else {
			IDObj idObj = new IDObj();
			idObj.m_ID = id;
			switch (actType) {
			case DPAT_Run:
				// Calls the single-argument parsingData, so isforce is not passed on to the
				// provider.
				status = ((TrackDataRun) obj).parsingData(idObj);
				break;
			case DPAT_Bike:
				status = ((TrackDataBike) obj).parsingData(idObj);
				break;
			case DPAT_Multi:
				status = ((TrackDataMulti) obj).parsingData(idObj);
				break;
			default:
				status = EStatusType.UnknowFail;
				break;
			}
		}

		return status;
	}

	/*********************************************************************** trend data **************************************************************/
	public static EStatusType getTrendData(DPActiveType actType, Object timeObj, Object obj, boolean isforce) {
		EStatusType status = EStatusType.UnknowFail;
		if (obj == null) {
			status = EStatusType.DataObjNull;
		} else {
			((TimeObj) timeObj).reSyncInnerDataByTag();
			switch (actType) {
			case DPAT_Run:
				status = ((TrendDataRun) obj).parsingData((TimeObj) timeObj, isforce);
				break;
			case DPAT_Bike:
				status = ((TrendDataBike) obj).parsingData((TimeObj) timeObj, isforce);
				break;
			case DPAT_Multi:
				status = ((TrendDataMulti) obj).parsingData((TimeObj) timeObj, isforce);
				break;
			// DPAT_Total is handled only here; the other activity methods return UnknowFail for
			// it.
			case DPAT_Total:
				status = ((TrendDataTotal) obj).parsingData((TimeObj) timeObj, isforce);
				break;
			default:
				status = EStatusType.UnknowFail;
				break;
			}
		}

		return status;
	}

	/*********************************************************************** trend ex data **************************************************************/
	public static EStatusType getTrendExData(TrendExData obj, int year, int month, int day, int recordRangeNum, boolean isforce) {
		EStatusType status = EStatusType.UnknowFail;
		if (obj == null) {
			status = EStatusType.DataObjNull;
		} else {
			// The date parts and recordRangeNum are handed over as given, with no range check at
			// this level.
			status = obj.parsingData(year, month, day, recordRangeNum, isforce);
		}

		return status;
	}

	
	/*********************************************************************** trend ex2 data **************************************************************/
	public static EStatusType getTrendEx2Data(TrendEx2Data obj, long timestamp, int recordRangeNum, boolean isforce) {
		EStatusType status = EStatusType.UnknowFail;
		if (obj == null) {
			status = EStatusType.DataObjNull;
		} else {
			// Same pattern, keyed by one timestamp instead of separate year, month and day values.
			status = obj.parsingData(timestamp, recordRangeNum, isforce);
		}

		return status;
	}
}
