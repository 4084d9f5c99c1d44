/*
 * Shows a recorded track on a Google map held by a support map fragment, places start, end and
 * optional waypoint markers along it, captures snapshots and follows live location fixes. addTrack
 * draws the polyline and stores its bounds for centerMap; setMarkerData picks marker positions
 * into mRoutePoint, which setMarker turns into icons. All state is static, so every instance
 * shares one map, one marker list and one pending snapshot callback, and the latest onCreateView
 * decides which map they use. A LocationClient's connect leads to onConnected, which subscribes
 * this object to REQUEST updates that move the last placed marker and recenter the camera.
 */
package com.norrono.map.google;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrono.map.MapFrame;
import com.norrono.shanghai.R;
import com.norrono.shanghai.utility.Helper;
import com.norrono.shanghai.utility.IMapSnapshotCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class GoogleMapFrame extends MapFrame implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, LocationListener
{
	/**
	 * Set in onCreateView and stays null if the fragment had no map yet; most methods check it
	 * before use.
	 */
	private static GoogleMap mMap = null;
	private static LocationClient mLocationClient;
	/**
	 * Assigned only when a map was found, so setPanEnable needs onCreateView to have obtained one.
	 */
	private static UiSettings mUiSettings;
	private static Activity mContext = null;
	/**
	 * Receiver of the outstanding snapshot; a second getMapScreenShot before the first completes
	 * replaces it, so both bitmaps reach the newer callback.
	 */
	private static IMapSnapshotCallback mCallback = null;
	/**
	 * Bounds of every point of the last track given to addTrack; centerMap needs it set.
	 */
	private static LatLngBounds mTrackBounds = null;
	/**
	 * The marker added last by setMarker; onLocationChanged moves it to each new fix.
	 */
	private static Marker mMarker = null;
	private static ArrayList<LatLng> mRoutePoint = new ArrayList<LatLng>();
	/**
	 * Updates every 5000 ms, accepted as often as every 16 ms, at high-accuracy priority.
	 */
	private final static LocationRequest REQUEST = LocationRequest.create().setInterval(5000).setFastestInterval(16).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Kept for the LocationClient built in setUpLocationClientIfNeeded.
		mContext = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{		
		View rootView = inflater.inflate(R.layout.dashboard_detail_map, container, false);
		FragmentActivity act = (FragmentActivity)getActivity();
		// The map fragment is looked up in the activity's fragment manager by R.id.map, not among
		// this fragment's children.
		SupportMapFragment mMapFragment = (SupportMapFragment)act.getSupportFragmentManager().findFragmentById(R.id.map);
		mMap = mMapFragment.getMap();
		if (mMap != null)
			mUiSettings = mMap.getUiSettings();
			
		return rootView;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public GoogleMap getMap()
	{
		return mMap;
	}
	
	@Override
	public void addTrack(PolylineOptions options)
	{
		List<LatLng> points = options.getPoints();
		// An empty track draws nothing and leaves the earlier bounds in place.
		if (points.size() > 0 && mMap != null)
		{
			mMap.addPolyline(options);
			// Returning true consumes every marker tap, so the map shows no info window and does
			// not move the camera.
			mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
			{
				public boolean onMarkerClick(Marker point)
				{				
					return true;
				}
			});				
			
			// Bounds cover every track point so centerMap can fit the whole route.
			final LatLngBounds.Builder bc = new LatLngBounds.Builder();
			for (LatLng item : points)
				bc.include(item);
				
			mTrackBounds = bc.build();			
			centerMap();
		}		
	}
	
	@Override
	public void getMapScreenShot(IMapSnapshotCallback cb)
	{
		if (mMap != null)
		{
			mCallback = cb;
			// The bitmap arrives later through the static callback, which passes it on to
			// mCallback.
			mMap.snapshot(callback);
		}
	}
	
	@Override
	public void centerMap()
	{
		// Padding is 50 pixels; mTrackBounds must already be set by addTrack with a non-empty
		// track.
		if (mMap != null)
			mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(mTrackBounds, 50));
	}
	
	@Override
	public void setPanEnable(boolean enable)
	{
		mUiSettings.setScrollGesturesEnabled(enable);
		mUiSettings.setZoomGesturesEnabled(enable);
	}
	
	@Override
	public void setMarkerData(Object obj, ArrayList<Integer> dist)
	{
		try
		{	
			// obj must be a list of LatLng with one entry per entry of dist; the last element of
			// dist feeds calDistBase to give the step size.
			final List<LatLng> points = (List<LatLng>)obj;
			int idx = 0;
			Double distBase = calDistBase(dist.get(dist.size() - 1));
			Double kmCnt = distBase;
			mRoutePoint.clear();
			mRoutePoint.add(points.get(0));
			// Each value above the threshold adds the point at the same index and raises the
			// threshold by one step, at most one step per value. With a step of 1000 and dist [0,
			// 600, 1200, 1800, 2500], indexes 2 and 4 are picked, giving route points 0, 2, 4 and
			// then point 4 again as the last point.
			for (Integer item : dist)
			{
				if (item > kmCnt)
				{
					kmCnt = kmCnt + distBase;
					mRoutePoint.add(points.get(idx));
				}
				
				idx++;
			}
			
			mRoutePoint.add(points.get(points.size() - 1));								
		}
		catch(Exception  e)
		{
			// Any exception is only logged; mRoutePoint keeps whatever was added before it was
			// thrown.
			Helper.log("GoogleMapFrame", "setMarkerData exception->" + e);		
		}
	}
	
	@Override
	public void setMarker(int type, int w, int h)
	{
		Bitmap bitmap = null;
		if (mMap != null)
		{	
			int idx = -1;
			// The first point gets the start icon and the last the end icon; points between get a
			// waypoint icon only when type is 4. With a single route point only the start icon is
			// drawn, since index 0 is tested first.
			for (LatLng item : mRoutePoint)
			{
				idx++;
				if (idx == 0)
				{
					bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.startpoint), w, h, false);
					mMarker = mMap.addMarker(new MarkerOptions().position(item).icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
				}
				else if (idx == mRoutePoint.size() - 1)
				{
					bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.endpoint), w, h, false);
					mMarker = mMap.addMarker(new MarkerOptions().position(item).icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
				}
				else
				{
					if (type == 4)
					{						
						// The label value is the waypoint's index times getDistBase, divided by
						// 1000; with a base of 1000, index 2 gives 2.0.
						bitmap = getWaypointIcon(((idx * getDistBase())/(double)1000), w, h);
						mMarker = mMap.addMarker(new MarkerOptions().position(item).icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
					}					
				}
			}
		}			
	}		
				
	/**
	 * Static so snapshot can be given it from any instance; it forwards to whatever mCallback
	 * holds when the bitmap is ready.
	 */
	static GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback()
	{
		@Override
		public void onSnapshotReady(Bitmap snapshot) 
		{
			Helper.log("SnapshotReadyCallback", "google->onSnapshotReady");
			mCallback.CallbackEvent(snapshot);
		}
	};
	
	@Override
	public void onConnected(Bundle bundle)
	{
		// Each fix is then delivered to onLocationChanged.
		mLocationClient.requestLocationUpdates(REQUEST, this);				
	}

	@Override
	public void onDisconnected()
	{
	}

	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
	}
	
	@Override
	public void onLocationChanged(Location location)
	{
	    // Fixes are ignored unless the client exists and is connected.
	    if (mLocationClient != null) 
	    {
	    	if (mLocationClient.isConnected()) 
	    	{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				sdf.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));			
		        mLocationClient.getLastLocation();
		        Location mLocation = location;
		        
				// Current zoom and bearing are kept so only the camera target follows the fix.
				float zoom = mMap.getCameraPosition().zoom;
				float bear = mMap.getCameraPosition().bearing;
				if (mMarker != null)				
					mMarker.setPosition(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()));
				
				Helper.log("GPS", "lat->" + mLocation.getLatitude() + " lng->" + mLocation.getLongitude());						
				changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
						.target(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()))
						.bearing(bear)
						.zoom(zoom)
						.build()));
	    	}
	    }
	}
	
    private void changeCamera(CameraUpdate update) 
    {
        changeCamera(update, null);
    }

    private void changeCamera(CameraUpdate update, GoogleMap.CancelableCallback callback) 
    {
        // The animation lasts 300 ms; the callback may be null.
        mMap.animateCamera(update, 300, callback);
    }
	
    /**
     * Builds and connects the client only once; later calls do nothing while mLocationClient is
     * set.
     */
    private void setUpLocationClientIfNeeded()
    {
        if (mLocationClient == null) 
        {
        	mLocationClient = new LocationClient(mContext, this, this);
        	mLocationClient.connect();
        }
    }
    
    /**
     * Only false has an effect, disconnecting the shared client if one exists.
     */
    public static void setConnect(boolean onoff)
    {
    	if (onoff == false)
    	{
    		if (mLocationClient != null)
                mLocationClient.disconnect();			
    	}
    }
}
