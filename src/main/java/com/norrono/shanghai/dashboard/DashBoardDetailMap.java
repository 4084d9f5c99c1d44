/*
 * Shows a recorded track on either a Baidu or a Google map, chosen by the isBaiduMap extra.
 * onCreate puts the chosen MapFrame fragment into map_frame. A FragmentTransaction commit is
 * asynchronous, so onCreate does not add the track straight away; it starts a UiTimer with 100,
 * and the timer's callback loads the track from DashBoardActDetail.getMapTrack and sets a marker.
 * The layout's buttons call onConvertTrack and onCenterMap, which forward to the same map.
 */
package com.norrono.shanghai.dashboard;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;

import com.norrono.map.MapFrame;
import com.norrono.map.baidu.BaiduMapFrame;
import com.norrono.map.google.GoogleMapFrame;
import com.norrono.shanghai.R;
import com.norrono.shanghai.utility.Helper;
import com.norrono.shanghai.utility.ITimerCallback;
import com.norrono.shanghai.utility.MapObject;
import com.norrono.shanghai.utility.UiTimer;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

public class DashBoardDetailMap extends FragmentActivity
{
	/**
	 * Static, so it is shared by all instances; each onCreate replaces it with a new frame.
	 */
	private static MapFrame mMap		= null;

	private boolean mIsBaiduMap			= true;
	private PolylineOptions mRectOptions= null;
	private UiTimer mLoadMapTrackTimer	= null;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard_map);
		setTitle(getText(R.string.DetailMap));
		
		Intent e 	= getIntent();
		// The "data" extra must be a MapObject; only its title is read, for logging, and a missing
		// extra throws here.
		MapObject mo = (MapObject) (MapObject) e.getSerializableExtra("data");
		Helper.log("DashBoardDetailMap", "map object->"+mo.title);

		// A missing flag reads as false, which selects the Google map.
		mIsBaiduMap		= getIntent().getExtras().getBoolean("isBaiduMap");

		if (mIsBaiduMap)
		{
			// The convert button is shown only for Baidu, the only branch that adds a converted
			// track for switchTrack to use.
			findViewById(R.id.convert_track	).setVisibility(View.VISIBLE);
			mMap		= new BaiduMapFrame();
		}
		else
		{
			mMap = new GoogleMapFrame();
		}
		
		Fragment f 	= (Fragment)mMap;
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.map_frame, f);
		ft.commit();

		mLoadMapTrackTimer 	= new UiTimer(new ITimerCallback(){
			@Override
			public void CallbackEvent(int size, String title)
			{
				// getMapTrack is cast to a List for Baidu and to PolylineOptions for Google, so
				// what it holds must match the flag.
				if (mIsBaiduMap)
				{
					mMap.addTrack((List)DashBoardActDetail.getMapTrack());
					mMap.addConvertTrack((List)DashBoardActDetail.getMapTrack());
				}
				else
					mMap.addTrack((PolylineOptions)DashBoardActDetail.getMapTrack());
				
				mMap.setMarker(4, 36, 60);
			}});
		mLoadMapTrackTimer.Start(100);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	protected void onDestroy()
	{
		Helper.log("DashBoardDetailMap", "onDestroy");
		super.onDestroy();
	}
	
	/**
	 * Button handler that asks the map to switch between the original and the converted track
	 * added in the timer callback.
	 */
	public void onConvertTrack(View v)
	{
		Helper.log("DashBoardDetailMap", "convert track coordicate");	
		mMap.switchTrack();
	}

	public void onCenterMap(View v)
	{
		Helper.log("DashBoardDetailMap", "on center map");	
		mMap.centerMap();
	}

	
}
