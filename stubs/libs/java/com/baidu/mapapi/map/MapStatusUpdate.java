/*
 * Stand-in for the Baidu map SDK: only the members this app needs.
 * Holds the map centre it moves to; applied by the stand-in BaiduMap.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
    final LatLng mTarget;

    MapStatusUpdate(LatLng target) {
        mTarget = target;
    }
}
