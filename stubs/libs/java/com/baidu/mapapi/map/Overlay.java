/*
 * Stand-in for the Baidu map SDK: only the members this app needs.
 * An overlay kept by the stand-in BaiduMap.
 */
package com.baidu.mapapi.map;

public class Overlay {
    private final OverlayOptions mOptions;

    Overlay(OverlayOptions options) {
        mOptions = options;
    }

    /** Stand-in accessor (tests): the options this overlay was added with. */
    public OverlayOptions getOptions() {
        return mOptions;
    }
}
