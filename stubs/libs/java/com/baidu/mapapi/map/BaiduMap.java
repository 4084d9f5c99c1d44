/*
 * Stand-in for the Baidu map SDK: only the members this app calls; a renderer is not rebuilt.
 * The map keeps the overlays and the map centre the app sets, and a snapshot is a plain
 * one-colour Bitmap of the map view's size, delivered on the main looper.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    static final int SNAPSHOT_COLOR = 0xFFF5F3F0;
    static final int DEFAULT_SNAPSHOT_SIZE = 256;

    private final MapView mView;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private LatLng mCenter;

    BaiduMap(MapView view) {
        mView = view;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = new Overlay(options);
        mOverlays.add(overlay);
        return overlay;
    }

    /** Removes every overlay. */
    public void clear() {
        mOverlays.clear();
    }

    /** Moves the map centre; a null update is ignored. */
    public void setMapStatus(MapStatusUpdate update) {
        if (update != null && update.mTarget != null) {
            mCenter = update.mTarget;
        }
    }

    public void snapshot(final SnapshotReadyCallback callback) {
        int w = DEFAULT_SNAPSHOT_SIZE;
        int h = DEFAULT_SNAPSHOT_SIZE;
        if (mView != null && mView.getWidth() > 0 && mView.getHeight() > 0) {
            w = mView.getWidth();
            h = mView.getHeight();
        }
        final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(SNAPSHOT_COLOR);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    /** Stand-in accessor (tests): the overlays added since the last clear(). */
    public List<Overlay> getOverlays() {
        return new ArrayList<Overlay>(mOverlays);
    }

    /** Stand-in accessor (tests): the centre set by the last setMapStatus(), or null. */
    public LatLng getMapCenter() {
        return mCenter;
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }
}
