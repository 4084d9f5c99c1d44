/*
 * Stand-in for the Baidu map SDK: only the members this app calls; a renderer is not rebuilt.
 * A plain FrameLayout that can be inflated from XML. Like the real view it starts with built-in
 * children (map surface, logo, zoom controls, here plain Views) so that removeViewAt(2) works.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap mMap = new BaiduMap(this);

    public MapView(Context context) {
        super(context);
        addBuiltInChildren(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addBuiltInChildren(context);
    }

    private void addBuiltInChildren(Context context) {
        View surface = new View(context);
        surface.setBackgroundColor(BaiduMap.SNAPSHOT_COLOR);
        addView(surface, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(new View(context), new LayoutParams(0, 0)); // logo
        addView(new View(context), new LayoutParams(0, 0)); // zoom controls
    }

    public BaiduMap getMap() {
        return mMap;
    }

    public void onDestroy() {
    }
}
