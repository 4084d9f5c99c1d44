/*
 * Stand-in for the Google Play services maps SDK: only the members this app needs.
 * A polyline kept by the stand-in GoogleMap; it holds a copy of its options' points.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> mPoints;
    private final int mColor;

    /** Stand-in: created by GoogleMap.addPolyline(). */
    public Polyline(PolylineOptions options) {
        mPoints = new ArrayList<LatLng>(options.getPoints());
        mColor = options.getColor();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(mPoints);
    }

    public int getColor() {
        return mColor;
    }
}
