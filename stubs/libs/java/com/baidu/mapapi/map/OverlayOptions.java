/*
 * Stand-in for the Baidu map SDK: only the members this app needs.
 * Common supertype of the overlay option classes.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    OverlayOptions() {
    }
}
