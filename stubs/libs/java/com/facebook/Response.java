/*
 * Stand-in for the Facebook SDK 3.x: only the members this app calls. The result of a local
 * Request: a graph object on success; on failure (no open session) the graph object is null and
 * toString() names the error.
 */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
    private final GraphObject mGraphObject;
    private final String mErrorMessage;

    Response(GraphObject graphObject, String errorMessage) {
        mGraphObject = graphObject;
        mErrorMessage = errorMessage;
    }

    /** The result object, or null when the request failed. */
    public GraphObject getGraphObject() {
        return mGraphObject;
    }

    @Override
    public String toString() {
        return "{Response: graphObject: " + mGraphObject + ", error: "
                + (mErrorMessage == null ? "null" : mErrorMessage) + "}";
    }
}
