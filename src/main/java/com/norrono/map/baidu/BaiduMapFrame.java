/*
 * Implements the map fragment on the Baidu map SDK. It draws a recorded route as a polyline, can
 * toggle between the points as given and a copy converted from GPS coordinates, and places start,
 * end and distance markers along the route. All state lives in static fields, so the map view,
 * both tracks, both marker lists and the pending snapshot callback are shared by every instance.
 * setMarkerData and switchTrack read both tracks, so addTrack and addConvertTrack must run first.
 * Track fitting uses the frame size captured by the layout listener registered in onCreate.
 */
package com.norrono.map.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.norrono.map.MapFrame;
import com.norrono.shanghai.R;
import com.norrono.shanghai.utility.Helper;
import com.norrono.shanghai.utility.IMapSnapshotCallback;

import java.util.ArrayList;
import java.util.List;

public class BaiduMapFrame extends MapFrame {
    static final int TRACK_SIZE = 5;
    static final int TRACK_COLOR = Color.BLUE;
    static final int MARKER_W = 26;
    static final int MARKER_H = 40;
    static MapView mMapView = null;
    static BaiduMap mBaiduMap = null;
    private static List<LatLng> mConvertTrack = null;
    private static List<LatLng> mTrack = null;
    private static boolean mIsConvertTrack = false;
    private static IMapSnapshotCallback mCallback = null;
    private static MapStatusUpdate mMapStatus = null;
    private static ArrayList<LatLng> mRoutePoint = new ArrayList<LatLng>();
    private static ArrayList<LatLng> mConvertRoutePoint = new ArrayList<LatLng>();
    /**
     * Holds the raw and converted marker lists in that order: setMarkerData index 0 fills
     * mRoutePoint from mTrack, and index 1 fills mConvertRoutePoint from mConvertTrack.
     */
    private static Object[] mRouteArray = new Object[]{mRoutePoint, mConvertRoutePoint};
    private static UiSettings mUiSettings;
    /**
     * Measured size of the activity's map_frame layout, used as the viewport when fitting a track.
     * Both values stay 0 until the first layout pass.
     */
    private static int mFrameWidth, mFrameHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKInitializer.initialize(getActivity().getApplicationContext());

        final FrameLayout layout = (FrameLayout) getActivity().findViewById(R.id.map_frame);
        ViewTreeObserver vto = layout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so the size is captured once, from the first layout
                // pass only.
                layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mFrameWidth = layout.getMeasuredWidth();
                mFrameHeight = layout.getMeasuredHeight();
                Helper.log("BaiduMapFrame", "onGlobalLayout call " + "(w)->" + mFrameWidth + "(h)->" + mFrameHeight);
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dashboard_detail_map_baidu, container, false);

        mMapView = (MapView) rootView.findViewById(R.id.map);
        // remove the map view's third built-in child view
        mMapView.removeViewAt(2);
        mBaiduMap = mMapView.getMap();

        mUiSettings = mBaiduMap.getUiSettings();

        return rootView;
    }


    @Override
    public void onDestroy() {
        // Destroys the shared MapView and nulls the static map references, so the methods that
        // check mBaiduMap do nothing afterwards.
        if (mMapView != null) {
            mMapView.onDestroy();
            mMapView = null;
        }
        mBaiduMap = null;
        mUiSettings = null;
        super.onDestroy();
    }

    @Override
    public BaiduMap getMap() {
        return mBaiduMap;
    }

    private static Overlay drawTrack(BaiduMap baiduMap, List<LatLng> pts, int sWidth, int sHeight, int trackColor, int trackWidth) {

        // Adds the polyline, then builds bounds around every point. The map is first centred on
        // the bounds' centre and then fitted to those bounds within sWidth by sHeight; that
        // fitting update is kept in the static mMapStatus.
        OverlayOptions polygonLin =
                new PolylineOptions().width(trackWidth).color(trackColor).points(pts);
        Overlay overlay = baiduMap.addOverlay(polygonLin);

        LatLngBounds.Builder aBuilder = new LatLngBounds.Builder();
        for (LatLng aLatLng : pts) {
            aBuilder.include(aLatLng);
        }
        LatLngBounds trackBounds = aBuilder.build();

        // center the map on the track
        MapStatusUpdate aMapStatusUpdate = MapStatusUpdateFactory.newLatLng(trackBounds.getCenter());
        baiduMap.setMapStatus(aMapStatusUpdate);

        // fit the map to the track bounds; kept for centerMap()
        mMapStatus = MapStatusUpdateFactory.newLatLngBounds(trackBounds, sWidth, sHeight);
        baiduMap.setMapStatus(mMapStatus);

        return overlay;
    }

    /**
     * @param pts GPS coordinates
     * @return LatLng list that has been converted with Baidu API
     */
    private static List<LatLng> convertBaiduCoordinate(List<LatLng> pts) {
        // Returns a new list with the same size and order as pts. setMarkerData relies on this
        // when it indexes both tracks with the same distance positions.
        List<LatLng> baiduPts = new ArrayList<LatLng>();
        // convert GPS coordinates to Baidu
        CoordinateConverter converter = new CoordinateConverter();

        for (LatLng aLatLng : pts) {
            LatLng newPt = converter.coord(aLatLng).from(CoordinateConverter.CoordType.GPS).convert();
            baiduPts.add(newPt);
        }

        return baiduPts;
    }

    @Override
    public void addTrack(List<LatLng> points) {
        // An empty list is ignored, leaving the previous track and flag as they were. Otherwise
        // the raw track becomes current and is drawn; the list is kept by reference.
        if (points.size() > 0) {
            mIsConvertTrack = false;
            mTrack = points;
            drawTrack(mBaiduMap, points, mFrameWidth, mFrameHeight, TRACK_COLOR, TRACK_SIZE);
        }
    }

    @Override
    public void addConvertTrack(List<LatLng> points) {
        // Only converts and stores the points; nothing is drawn until switchTrack selects the
        // converted track.
        mConvertTrack = convertBaiduCoordinate(points);
    }

    @Override
    public void switchTrack() {
        //switch track
        mIsConvertTrack = !mIsConvertTrack;
        // Clearing removes every overlay, markers included, so the markers are added again below.
        mBaiduMap.clear();
        drawTrack(mBaiduMap, mIsConvertTrack ? mConvertTrack : mTrack, mFrameWidth, mFrameHeight, TRACK_COLOR, TRACK_SIZE);
        int w = MARKER_W;
        int h = MARKER_H;
        // marker
        if (mFrameHeight > 500) {
            // Frames taller than 500 pixels get 36 by 60 markers with distance labels on way
            // points. Smaller frames keep 26 by 40 and, as START_POINT, show only the start and
            // end markers.
            w = w + 10;
            h = h + 20;
            // way points
            setMarker(DETAIL_POINT, w, h);
        } else {
            setMarker(START_POINT, w, h);
        }
    }

    @Override
    public void getMapScreenShot(IMapSnapshotCallback cb) {
        if (mBaiduMap != null) {
            // The callback is stored statically and fired later by the shared
            // SnapshotReadyCallback, so a second request made before the first snapshot arrives
            // replaces it. With no map, cb is never called.
            mCallback = cb;
            mBaiduMap.snapshot(callback);
        }
    }

    @Override
    public void centerMap() {
        if (mBaiduMap != null) {
            // Reapplies the bounds fit saved by the last drawTrack.
            mBaiduMap.setMapStatus(mMapStatus);
        }
    }

    @Override
    public void setPanEnable(boolean enable) {
        mUiSettings.setScrollGesturesEnabled(enable);
        mUiSettings.setZoomGesturesEnabled(enable);
    }

    @Override
    public void setMarkerData(Object obj, ArrayList<Integer> dist) {
        try {
            Integer segment;
            // dist is walked alongside the track points, and its last entry is taken as the total
            // for choosing the spacing. Example with spacing 1000 and dist [0, 600, 1200, 1900,
            // 2500]: 1200 passes 1000 and adds point 2, raising the threshold to 2000. 2500 passes
            // that and adds point 4. The end point 4 is then added again, giving p0, p2, p4, p4.
            Double distBase = calDistBase(dist.get(dist.size()-1));
            for (int index = 0; index < mRouteArray.length; index++) {
                int i = 0;
                Double kmCnt = distBase;
                List<LatLng> points = (index == 0) ? mTrack : mConvertTrack;
                ((ArrayList) mRouteArray[index]).clear();
                ((ArrayList) mRouteArray[index]).add(points.get(i));//start point
                for (Integer item : dist) {
                    segment = item;
                    // The threshold rises by one spacing per qualifying point, so a jump that
                    // crosses several spacings still adds only one marker.
                    if (segment > kmCnt) {
                        kmCnt = kmCnt + distBase;
                        ((ArrayList) mRouteArray[index]).add(points.get(i));
                    }
                    i++;
                }
                ((ArrayList) mRouteArray[index]).add(points.get(points.size() - 1));//end point
            }
        } catch (Exception e) {
            // Any failure, such as an empty dist, an unset track or more distances than points, is
            // only logged and leaves the current list partly filled.
            Helper.log("BaiduMapFrame", "setMarkerData exception->" + e);
        }
    }

    @Override
    public void setMarker(int type, int w, int h) {
        if (mBaiduMap != null) {
            int idx = -1;
            Bitmap bitmap;
            // Markers come from the list that matches the track currently shown.
            ArrayList<LatLng> data = (mIsConvertTrack) ? mConvertRoutePoint : mRoutePoint;
            // The first entry gets the start icon and the last the end icon. A one-entry list
            // shows only the start icon.
            for (LatLng item : data) {

                // start point
                if (++idx == 0) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.startpoint);
                    bitmap = Bitmap.createScaledBitmap(bitmap, w, h, false);
                }
                // end point
                else if (idx == data.size() - 1) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.endpoint);
                    bitmap = Bitmap.createScaledBitmap(bitmap, w, h, false);
                }
                // way points
                else {
                    if (type == DETAIL_POINT) {
                        // Labels each way point with idx times the spacing divided by 1000; with
                        // spacing 2000, the entry at index 3 reads 6. This matches setMarkerData
                        // adding at most one marker per spacing.
                        bitmap = getWaypointIcon((idx * getDistBase()) / 1000, w, h);
                    } else {
                        // Types other than DETAIL_POINT skip way points entirely.
                        continue;
                    }
                }

                OverlayOptions option = new MarkerOptions()
                        .position(item)
                        .zIndex(10)
                        .icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                mBaiduMap.addOverlay(option);
            }
        }
    }

    /**
     * A single instance serves every snapshot request and forwards the bitmap to whichever
     * IMapSnapshotCallback was stored last.
     */
    static BaiduMap.SnapshotReadyCallback callback = new BaiduMap.SnapshotReadyCallback() {
        @Override
        public void onSnapshotReady(Bitmap snapshot) {

            Helper.log("SnapshotReadyCallback", "Baidu->onSnapshotReady");
            mCallback.CallbackEvent(snapshot);
        }
    };
}
