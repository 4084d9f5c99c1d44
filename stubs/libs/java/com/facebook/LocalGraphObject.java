/*
 * Stand-in for the Facebook SDK 3.x: the graph object the local Request hands back
 * (a JSON object; also usable as a GraphUser).
 */
package com.facebook;

import com.facebook.model.GraphUser;

import org.json.JSONObject;

final class LocalGraphObject implements GraphUser {
    private final JSONObject mJson;

    LocalGraphObject(JSONObject json) {
        mJson = json;
    }

    @Override
    public JSONObject getInnerJSONObject() {
        return mJson;
    }

    @Override
    public Object getProperty(String propertyName) {
        return mJson.opt(propertyName);
    }

    @Override
    public String getId() {
        return mJson.optString("id", null);
    }

    @Override
    public String getName() {
        return mJson.optString("name", null);
    }

    @Override
    public String toString() {
        return "GraphObject" + mJson;
    }
}
