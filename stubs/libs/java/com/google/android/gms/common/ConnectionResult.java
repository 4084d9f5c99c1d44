/*
 * Stand-in for the Google Play services common SDK: only the members this app calls.
 * No Play services connection exists; this only carries an error code.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
