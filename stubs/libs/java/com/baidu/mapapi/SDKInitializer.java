/*
 * Stand-in for the Baidu map SDK: only the members this app calls. Nothing to initialise:
 * the stand-in has no native part and no key check.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private SDKInitializer() {
    }

    public static void initialize(Context context) {
    }
}
