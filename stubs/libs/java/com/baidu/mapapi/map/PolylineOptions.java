/*
 * Stand-in for the Baidu map SDK: only the members this app calls.
 * A plain value class; any number of points is accepted.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
    private int mWidth = 5;
    private int mColor = 0xFF000000;
    private List<LatLng> mPoints = new ArrayList<LatLng>();

    public PolylineOptions() {
    }

    public PolylineOptions width(int width) {
        mWidth = width;
        return this;
    }

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    public PolylineOptions points(List<LatLng> points) {
        mPoints = new ArrayList<LatLng>(points);
        return this;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getColor() {
        return mColor;
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }
}
