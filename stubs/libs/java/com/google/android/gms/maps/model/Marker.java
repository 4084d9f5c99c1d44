/*
 * Stand-in for the Google Play services maps SDK: only the members this app calls.
 * A marker kept by the stand-in GoogleMap.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng mPosition;
    private final BitmapDescriptor mIcon;

    /** Stand-in: created by GoogleMap.addMarker(). */
    public Marker(MarkerOptions options) {
        mPosition = options.getPosition();
        mIcon = options.getIcon();
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }
}
