/*
 * Stand-in for the Google Play services maps SDK: only the members this app needs.
 * Holds the bitmap it was made from.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /** Stand-in accessor (tests). */
    public Bitmap getBitmap() {
        return mBitmap;
    }
}
