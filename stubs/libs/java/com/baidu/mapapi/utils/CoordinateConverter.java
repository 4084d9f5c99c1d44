/*
 * Stand-in for the Baidu map SDK: only the members this app calls. The real conversion is not
 * rebuilt: a GPS point is moved by a fixed offset (STAND_IN_LAT_OFFSET, STAND_IN_LNG_OFFSET) so a
 * converted track differs visibly from the original; a COMMON point is returned unchanged.
 */
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
    public static final double STAND_IN_LAT_OFFSET = 0.005;
    public static final double STAND_IN_LNG_OFFSET = 0.01;

    private LatLng mCoord;
    private CoordType mFrom = CoordType.GPS;

    public CoordinateConverter() {
    }

    public CoordinateConverter coord(LatLng coord) {
        mCoord = coord;
        return this;
    }

    public CoordinateConverter from(CoordType type) {
        mFrom = type;
        return this;
    }

    /** The converted point, or null when no point was given. */
    public LatLng convert() {
        if (mCoord == null) {
            return null;
        }
        if (mFrom == CoordType.GPS) {
            return new LatLng(mCoord.latitude + STAND_IN_LAT_OFFSET, mCoord.longitude + STAND_IN_LNG_OFFSET);
        }
        return new LatLng(mCoord.latitude, mCoord.longitude);
    }

    public enum CoordType {
        GPS,
        COMMON
    }
}
