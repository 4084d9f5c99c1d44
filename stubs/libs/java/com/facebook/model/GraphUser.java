/*
 * Stand-in for the Facebook SDK 3.x: only the members this app calls (getName), plus getId for
 * identifying the user at login.
 */
package com.facebook.model;

public interface GraphUser extends GraphObject {
    String getId();

    String getName();
}
