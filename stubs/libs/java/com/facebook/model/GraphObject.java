/*
 * Stand-in for the Facebook SDK 3.x: only the members this app calls.
 * A graph object is a view of a JSON object.
 */
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
    JSONObject getInnerJSONObject();

    /** The value stored under propertyName, or null. */
    Object getProperty(String propertyName);
}
