/*
 * Stand-in for the Google Play services location SDK (legacy LocationClient): only the members
 * this app calls. There is no location provider behind it: connect() reports a connection on the
 * main looper, and no fix is ever reported unless a test hands one in with setMockLocation().
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.List;

public class LocationClient implements GooglePlayServicesClient {
    private final ConnectionCallbacks mConnectionCallbacks;
    private final List<LocationListener> mListeners = new ArrayList<LocationListener>();
    private boolean mConnected;
    private Location mLastLocation;

    public LocationClient(Context context, ConnectionCallbacks connectionCallbacks,
                          OnConnectionFailedListener connectionFailedListener) {
        mConnectionCallbacks = connectionCallbacks;
    }

    @Override
    public void connect() {
        if (mConnected) {
            return;
        }
        mConnected = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mConnected && mConnectionCallbacks != null) {
                    mConnectionCallbacks.onConnected(null);
                }
            }
        });
    }

    @Override
    public void disconnect() {
        mConnected = false;
        mListeners.clear();
    }

    @Override
    public boolean isConnected() {
        return mConnected;
    }

    /** The last fix handed in with setMockLocation(), or null: there is no real provider. */
    public Location getLastLocation() {
        return mLastLocation;
    }

    public void requestLocationUpdates(LocationRequest request, LocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * Stand-in hook (tests): stores the fix and reports it at once to every registered
     * listener while connected.
     */
    public void setMockLocation(Location location) {
        mLastLocation = location;
        if (mConnected) {
            for (LocationListener l : new ArrayList<LocationListener>(mListeners)) {
                l.onLocationChanged(location);
            }
        }
    }
}
