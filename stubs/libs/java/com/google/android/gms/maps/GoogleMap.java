/*
 * Stand-in for the Google Play services maps SDK: only the members this app calls; a renderer is
 * not rebuilt. The map keeps the polylines, markers and camera position the app gives it, and a
 * snapshot is a plain one-colour Bitmap of the map view's size, delivered on the main looper.
 */
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    /** Colour of the stand-in snapshot. */
    static final int SNAPSHOT_COLOR = 0xFFE5E3DF;
    static final int DEFAULT_SNAPSHOT_SIZE = 256;

    private final SupportMapFragment mFragment;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Polyline> mPolylines = new ArrayList<Polyline>();
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private OnMarkerClickListener mOnMarkerClickListener;

    GoogleMap(SupportMapFragment fragment) {
        mFragment = fragment;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline p = new Polyline(options);
        mPolylines.add(p);
        return p;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options);
        mMarkers.add(m);
        return m;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    /** Applies at once. Bounds move the target to their centre and keep zoom and bearing. */
    public void moveCamera(CameraUpdate update) {
        if (update == null) {
            return;
        }
        if (update.mPosition != null) {
            mCameraPosition = update.mPosition;
        } else if (update.mBounds != null) {
            mCameraPosition = new CameraPosition(update.mBounds.getCenter(),
                    mCameraPosition.zoom, mCameraPosition.tilt, mCameraPosition.bearing);
        }
    }

    /** Applies at once (no animation), then calls callback.onFinish() if a callback is given. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void snapshot(final SnapshotReadyCallback callback) {
        int w = DEFAULT_SNAPSHOT_SIZE;
        int h = DEFAULT_SNAPSHOT_SIZE;
        View v = mFragment == null ? null : mFragment.getView();
        if (v != null && v.getWidth() > 0 && v.getHeight() > 0) {
            w = v.getWidth();
            h = v.getHeight();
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

    /** Stand-in accessor (tests): the polylines added so far. */
    public List<Polyline> getPolylines() {
        return new ArrayList<Polyline>(mPolylines);
    }

    /** Stand-in accessor (tests): the markers added so far. */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(mMarkers);
    }

    /** Stand-in accessor (tests): the listener set by setOnMarkerClickListener, or null. */
    public OnMarkerClickListener getOnMarkerClickListener() {
        return mOnMarkerClickListener;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
