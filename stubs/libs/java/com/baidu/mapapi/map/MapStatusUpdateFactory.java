/*
 * Stand-in for the Baidu map SDK: only the members this app calls. Bounds become a move to their
 * centre (no zoom level is modelled), so a 0x0 size is accepted.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdateFactory {
    private MapStatusUpdateFactory() {
    }

    public static MapStatusUpdate newLatLng(LatLng latLng) {
        return new MapStatusUpdate(latLng);
    }

    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds, int width, int height) {
        return new MapStatusUpdate(bounds == null ? null : bounds.getCenter());
    }
}
