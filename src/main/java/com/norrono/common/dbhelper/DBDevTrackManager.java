/*
 * Answers whether a device track already exists, either as a row in the per-activity track tables
 * or as a file in the device track folder.
 */
package com.norrono.common.dbhelper;

import com.norrono.common.common.CommonLib;
import com.norrono.common.common.GlobalInfo;

public class DBDevTrackManager
{
    /**
     * Dispatches on the activity type to the matching track helper; any type other than 0, 1 or 9
     * returns false without touching the database.
     */
    public static boolean isDevTrackInfoExistInDB(int type, long trackID)
    {
        boolean isExist = false;

        // activity types: 0 = run, 1 = bike, 9 = multi
        if(type == 0) {
            DBDevTrackDataRun dbDevTrackRun = new DBDevTrackDataRun();
            isExist = dbDevTrackRun.isTrackExist(trackID);
        } else if (type == 1) {
            DBDevTrackDataBike dbDevTrackBike = new DBDevTrackDataBike();
            isExist = dbDevTrackBike.isTrackExist(trackID);

        } else if(type == 9) {
            DBDevTrackDataMulti dbDevTrackMulti = new DBDevTrackDataMulti();
            isExist = dbDevTrackMulti.isTrackExist(trackID);
        }

        return isExist;
    }

    /**
     * type is unused. For trackID 42 the path checked is getDeviceTrackPath() + "42" +
     * getDeviceTrackFileExt(), joined with no separator added.
     */
    public static boolean isDevTrackInfoExistInFitFile(int type, long trackID)
    {
        boolean isExist = false;
        String deviceTrackPath = GlobalInfo.getDeviceTrackPath();
        String deviceTrackFileExt = GlobalInfo.getDeviceTrackFileExt();

        isExist = CommonLib.isFileExist(deviceTrackPath+trackID+deviceTrackFileExt);
        return isExist;
    }



}
