/*
 * Stand-in for the Google Play services location SDK: only the members this app implements.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
