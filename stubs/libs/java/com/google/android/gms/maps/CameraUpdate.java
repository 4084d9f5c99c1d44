/*
 * Stand-in for the Google Play services maps SDK: only the members this app needs.
 * Holds either a camera position or bounds to fit; applied by the stand-in GoogleMap.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    final CameraPosition mPosition;
    final LatLngBounds mBounds;
    final int mPadding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        mPosition = position;
        mBounds = bounds;
        mPadding = padding;
    }
}
