/*
 * Sends stored statistics to a remote service by choosing which database data types to upload and
 * handing them to a DBStatisticDataShanghai built for that list. uploadStatisticData(type, param)
 * does the selection. The two convenience methods build a parameter object, with track ID 0 for
 * the all-types upload or a given track ID for a device track, and delegate to it. The
 * IStatisticData methods are present but return null, so this class is used only through its
 * upload methods.
 */
package com.norrono.common.dataprovider;

import com.norrono.common.dataprovider.DataItemSet.IDataItemType;
import com.norrono.common.dbhelper.DBStatisticDataShanghai;
import com.norrono.common.dbhelper.DBStatisticDataShanghai.DBStatisticDataType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StatisticDataShanghai implements IStatisticData {

    /**
     * Of these constants, only All and the three DevTrack values lead to an upload. RunGoal,
     * BikeGoal, RunTrack, BikeTrack and MultiTrack on their own report NotSupport.
     */
    public enum StatisticDataItemType implements IDataItemType {
        RunGoal,
        BikeGoal,
        RunTrack,
        BikeTrack,
        MultiTrack,
        DevTrackRun,
        DevTrackBike,
        DevTrackMulti, All,
    }

    /**
     * This is an inner, non-static class, so it can only be created through an instance of the
     * outer class, as the two helper methods below do.
     */
    public class StatisticDataShanghaiParamObj {
        public boolean isAutoCreateThread;
        public long trackID;
    }

    /**
     * Returns null rather than an item or status, and parsingData below does the same. Callers
     * that treat this as a general IStatisticData must handle null.
     */
    @Override
    public Object getDataItem(IDataItemType type) {
        return null;
    }

    @Override
    public EStatusType parsingData(TimeObj timeObj, boolean isForce) {
        return null;
    }

    @Override
    public EStatusType parsingData(IDObj idObj, boolean isForce) {
        return null;
    }

    public EStatusType uploadStatisticData(StatisticDataItemType uploadType, Object param) {

        // A fresh list is built on each call, and the upload object is constructed from whatever
        // the chosen branch adds.
        List<DBStatisticDataType> dataTypeList = new ArrayList<DBStatisticDataType>();
        // Stays UnknowFail if construction or upload throws IOException, since the catch blocks
        // only print the trace.
        EStatusType dbStatus = EStatusType.UnknowFail;

        // Types are compared by reference. A null uploadType matches no branch and falls through
        // to NotSupport without an exception.
        if (uploadType == StatisticDataItemType.All) {
            try {
                // All uploads the five goal and track types in this order. It does not include the
                // device track types.
                dataTypeList.add(DBStatisticDataType.DBStatisticDataType_RunGoal);
                dataTypeList.add(DBStatisticDataType.DBStatisticDataType_BikeGoal);
                dataTypeList.add(DBStatisticDataType.DBStatisticDataType_RunTrack);
                dataTypeList.add(DBStatisticDataType.DBStatisticDataType_BikeTrack);
                dataTypeList.add(DBStatisticDataType.DBStatisticDataType_MultiTrack);

                DBStatisticDataShanghai dbStatisticDataShanghai = new DBStatisticDataShanghai(dataTypeList);
                dbStatus = dbStatisticDataShanghai.uploadStatisticData(param);

            } catch (IOException e) {
                e.printStackTrace();
            }

        } else if (uploadType == StatisticDataItemType.DevTrackRun) {
            try {

                // Each device-track branch uploads exactly one type, and the track ID travels
                // inside param.
                dataTypeList.add(DBStatisticDataType.DBStatisticDataType_DevRunTrack);
                DBStatisticDataShanghai dbStatisticDataShanghai = new DBStatisticDataShanghai(dataTypeList);
                dbStatus = dbStatisticDataShanghai.uploadStatisticData(param);
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else if (uploadType == StatisticDataItemType.DevTrackBike) {

            try {
                dataTypeList.add(DBStatisticDataType.DBStatisticDataType_DevBikeTrack);
                DBStatisticDataShanghai dbStatisticDataShanghai = new DBStatisticDataShanghai(dataTypeList);
                dbStatus = dbStatisticDataShanghai.uploadStatisticData(param);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (uploadType == StatisticDataItemType.DevTrackMulti) {

            try {
                dataTypeList.add(DBStatisticDataType.DBStatisticDataType_DevMultiTrack);
                DBStatisticDataShanghai dbStatisticDataShanghai = new DBStatisticDataShanghai(dataTypeList);
                dbStatus = dbStatisticDataShanghai.uploadStatisticData(param);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Reached for the five single goal and track constants and for null. No upload object
            // is created.
            dbStatus = EStatusType.NotSupport;
        }
        return dbStatus;
    }

    public EStatusType uploadStatisticData() {

        // The parameter object uses track ID 0 and no auto-created thread, and is paired with All,
        // so the five non-device types are uploaded in one pass.
        StatisticDataShanghaiParamObj aParamObj = new StatisticDataShanghaiParamObj();
        aParamObj.trackID = 0;
        aParamObj.isAutoCreateThread = false;
        return uploadStatisticData(StatisticDataItemType.All, aParamObj);
    }

    /**
     * itemType is not restricted. A DevTrack constant uploads that one track type, All uploads the
     * five general types with this trackID, and any other value returns NotSupport.
     */
    public EStatusType uploadStatisticDataDevTrack(StatisticDataItemType itemType, long trackID) {

        StatisticDataShanghaiParamObj aParamObj = new StatisticDataShanghaiParamObj();
        aParamObj.trackID = trackID;
        aParamObj.isAutoCreateThread = false;
        return uploadStatisticData(itemType, aParamObj);
    }
}
