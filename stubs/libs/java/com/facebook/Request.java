/*
 * Stand-in for the Facebook SDK 3.x: only the members this app calls. Nothing is sent over the
 * network: a request "executes" locally and its callback is called on the main looper. With an
 * open session it succeeds: "me" (GET) gives the local user {"id":"local_user","name":"Local User"},
 * any other request a graph object {"id": ...}. Without an open session the response's graph
 * object is null.
 */
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {
    public static final String LOCAL_USER_ID = "local_user";
    public static final String LOCAL_USER_NAME = "Local User";

    private static int sNextId = 1;

    private final Session mSession;
    private final String mGraphPath;
    private final HttpMethod mHttpMethod;
    private final Callback mCallback;
    private Bundle mParameters;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        mSession = session;
        mGraphPath = graphPath;
        mParameters = parameters == null ? new Bundle() : new Bundle(parameters);
        mHttpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        mCallback = callback;
    }

    public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
        Bundle parameters = new Bundle();
        parameters.putParcelable("picture", image);
        return new Request(session, "me/photos", parameters, HttpMethod.POST, callback);
    }

    /** Runs a GET of "me"; the callback gets the local user, or null without an open session. */
    public static void executeMeRequestAsync(Session session, final GraphUserCallback callback) {
        new Request(session, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                if (callback != null) {
                    callback.onCompleted((GraphUser) response.getGraphObject(), response);
                }
            }
        }).executeAsync();
    }

    public static void executeBatchAsync(Request... requests) {
        for (Request r : requests) {
            r.executeAsync();
        }
    }

    public final Bundle getParameters() {
        return mParameters;
    }

    public final void setParameters(Bundle parameters) {
        mParameters = parameters == null ? new Bundle() : parameters;
    }

    public final String getGraphPath() {
        return mGraphPath;
    }

    public final HttpMethod getHttpMethod() {
        return mHttpMethod;
    }

    public final void executeAsync() {
        final Response response = executeLocally();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onCompleted(response);
                }
            }
        });
    }

    private Response executeLocally() {
        if (mSession == null || !mSession.isOpened()) {
            return new Response(null, "no open session");
        }
        JSONObject json = new JSONObject();
        try {
            if (mHttpMethod == HttpMethod.GET && "me".equals(mGraphPath)) {
                json.put("id", LOCAL_USER_ID);
                json.put("name", LOCAL_USER_NAME);
            } else if (mHttpMethod == HttpMethod.GET) {
                json.put("id", mGraphPath);
            } else {
                json.put("id", nextId());
            }
        } catch (JSONException e) {
            return new Response(null, e.toString());
        }
        return new Response(new LocalGraphObject(json), null);
    }

    private static synchronized String nextId() {
        return "local_" + (sNextId++);
    }

    @Override
    public String toString() {
        return "{Request: graphPath: " + mGraphPath + ", httpMethod: " + mHttpMethod
                + ", parameters: " + mParameters + "}";
    }

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }
}
