/*
 * Stand-in for the Facebook SDK 3.x: only the members this app calls, plus what a login screen
 * needs to open, read and close a session. There is no network and no login UI: the session is
 * for a local user. openActiveSession() opens it at once (state OPENED, permission
 * "public_profile") and the status callback is then called with OPENED on the main looper.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Session {
    /** The access token of an open stand-in session. */
    public static final String LOCAL_ACCESS_TOKEN = "local-access-token";

    private static Session sActiveSession;

    private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
    private final List<String> mPermissions = new ArrayList<String>();
    private SessionState mState = SessionState.CREATED;

    private Session() {
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    /** Sets (or with null, clears) the active session. */
    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    /**
     * Opens a session for the local user and makes it the active one; an already open active
     * session is reused. The callback is kept on the session and called with OPENED on the main
     * looper. allowLoginUI is ignored.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = sActiveSession;
        if (session == null || !session.isOpened()) {
            session = new Session();
            session.mState = SessionState.OPENED;
            session.mPermissions.add("public_profile");
            sActiveSession = session;
        }
        if (callback != null && !session.mCallbacks.contains(callback)) {
            session.mCallbacks.add(callback);
        }
        session.notifyCallback(callback, SessionState.OPENED);
        return session;
    }

    public final SessionState getState() {
        return mState;
    }

    public final boolean isOpened() {
        return mState.isOpened();
    }

    public final boolean isClosed() {
        return mState.isClosed();
    }

    /** LOCAL_ACCESS_TOKEN while open, else null. */
    public final String getAccessToken() {
        return isOpened() ? LOCAL_ACCESS_TOKEN : null;
    }

    /** The granted permissions; never null. */
    public final List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<String>(mPermissions));
    }

    /**
     * Grants the requested permissions at once if the session is open (no callback is called);
     * does nothing otherwise.
     */
    public final void requestNewPublishPermissions(NewPermissionsRequest request) {
        if (request == null || !isOpened()) {
            return;
        }
        for (String p : request.mPermissions) {
            if (!mPermissions.contains(p)) {
                mPermissions.add(p);
            }
        }
    }

    /** There is never a pending login activity, so this returns false. */
    public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Closes the session; its callbacks are called with CLOSED on the main looper. */
    public final void close() {
        if (mState == SessionState.CLOSED) {
            return;
        }
        mState = SessionState.CLOSED;
        for (StatusCallback cb : new ArrayList<StatusCallback>(mCallbacks)) {
            notifyCallback(cb, SessionState.CLOSED);
        }
    }

    /** Closes the session and forgets its permissions. */
    public final void closeAndClearTokenInformation() {
        close();
        mPermissions.clear();
    }

    private void notifyCallback(final StatusCallback callback, final SessionState state) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.call(Session.this, state, null);
            }
        });
    }

    @Override
    public String toString() {
        return "{Session state:" + mState + ", permissions:" + mPermissions + "}";
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class NewPermissionsRequest {
        final List<String> mPermissions;

        public NewPermissionsRequest(Activity activity, String... permissions) {
            mPermissions = permissions == null
                    ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(permissions));
        }
    }
}
