/*
 * Shows the recorded tracks for one activity type and opens a detail screen for the tapped one.
 * onCreate reads ACTIVITY_TYPE and the "data" parcel list from the intent. It turns each parcel
 * into a row map holding a photo path, a placeholder picture and whatever fields the parcel's
 * setData adds, and binds the maps through PhotoAdapter. A tap stores the row index in mListIdx
 * and starts DashBoardActDetail for a result. onActivityResult uses that stored index to write a
 * changed name back into the same map and redraws the list.
 */
package com.norrono.shanghai.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.norrono.shanghai.R;
import com.norrono.shanghai.common.PullToReflash;
import com.norrono.shanghai.utility.ActivityParcel;
import com.norrono.shanghai.utility.Helper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DashBoardActList extends Activity
{
	/**
	 * Request code for the detail screen; onActivityResult only acts on results that carry it.
	 */
	public static final int DB_ACT_DETAIL	= 30101;
	/**
	 * Row maps shared by the adapter, the click listener and onActivityResult; the click handler
	 * expects setData to have stored "id", "name" and "date" in each one.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	private PhotoAdapter mAdapter;
	private PullToReflash refreshableView = null;
	private ListView mListView = null;
	/**
	 * Index of the last tapped row; onActivityResult depends on it still pointing at the row that
	 * opened the detail screen.
	 */
	private int mListIdx = 0;
	private int mActType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.dashboard_activity_list);

		Intent e = getIntent();
		mActType = e.getExtras().getInt("ACTIVITY_TYPE");
		// Title choice: 2 gives running, 3 gives multisport, and any other value, including 1 and
		// 0, gives cycling.
		int title = R.string.Act_Cycle;
		if (mActType == 2)
		{
			title = R.string.Act_Run;
		}
		else if (mActType == 3)
		{
			title = R.string.Multisport;
		}
		
		setTitle(title );

		list.clear();
		// Every parcel's mBP must be a DB_TrackList, or the cast below throws ClassCastException.
		ArrayList<ActivityParcel> o	= e.getParcelableArrayListExtra("data");
		for (ActivityParcel obj : o)
		{
            HashMap<String, Object> item = new HashMap<String, Object>();
            // The path is relative, so m_ID 7 gives "photo/image7.jpg", which getFile resolves
            // under the app's external data folder.
            String photo = "photo/image" + ((ActivityParcel.DB_TrackList)obj.mBP).o.m_ID + ".jpg";
            item.put("photo", photo);
            item.put("pic", R.drawable.camera);
            obj.mBP.setData(this, item);
            list.add(item);
		}

        // The from and to arrays pair up by position; "pic" first fills the thumbnail with the
        // camera drawable, and getView then replaces it with a bitmap.
        mAdapter = new PhotoAdapter(this, list, R.layout.dashboard_activity_list_item,
                new String[] {"pic", "date", "name", "time", "distance", "unit"},
                new int[]{R.id.act_list_thumb, R.id.act_list_date, R.id.act_list_name, R.id.act_list_time, R.id.act_list_distance, R.id.act_list_unit});

        mListView = (ListView) findViewById(R.id.list_view);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new ListItemClickListener());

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
	public void onResume()
	{
		super.onResume();
		// Redraws rows when the screen returns, so changes made to the maps while it was hidden
		// show up.
		if (mAdapter != null && list.size() > 0)
			mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// result code 1: the track name was changed in the detail view
		if (requestCode == DB_ACT_DETAIL && resultCode == 1 && data != null)
		{
			// The new name is stored under "name", the key bound to R.id.act_list_name, so the
			// refreshed row shows it.
			String trackName = data.getExtras().getString("track_name");
			list.get(mListIdx).put("name", trackName);
			mAdapter.notifyDataSetChanged();
		}
	}

	
	public File getFile(String fileName)
	{
		// For example, "photo/image7.jpg" resolves to <external storage>/Android/data/<package
		// name>/photo/image7.jpg.
		return new File(Environment.getExternalStorageDirectory(), "/Android/data/" + getPackageName() + "/" + fileName);
	}

	public String time2String(long totalTime)
	{
		// Worked example: 3725 s gives 1 h, 2 min and 5 s, returned as "1:2:5" with no zero
		// padding.
		int hour	= (int)(totalTime/3600);
		int min 	= (int)(totalTime%3600/60);
		int sec		= (int)((totalTime%3600)%60);
		return hour+":"+min+":"+sec;
	}

	public Bitmap getBitmap(String fileName)
	{
		File tmpFile 	= getFile(fileName);
    	// The camera drawable is decoded first as the fallback and is replaced only when the file
    	// exists.
    	Bitmap bitmap 	= BitmapFactory.decodeResource(getResources(), R.drawable.camera);

    	if(tmpFile.exists())
        	bitmap = BitmapFactory.decodeFile(tmpFile.getAbsolutePath());

        return bitmap;
	}
	
	//CustomAdapter for SimpleAdapter 
    public class PhotoAdapter extends SimpleAdapter
    {
        public PhotoAdapter(Context context, List<? extends HashMap<String, Object>> movies, int resource, String[] from, int[] to) 
        {
                super(context, movies, resource, from, to);
        }

        /**
         * SimpleAdapter binds the text fields, then the thumbnail is decoded from storage again
         * each time a row is drawn, on the calling thread.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            //Get View from SimpleAdapter
            View view = super.getView(position, convertView, parent);
            
            //assign photo
            String 	photo		= String.valueOf(list.get(position).get("photo"));
			ImageView iv 		= (ImageView) view.findViewById(R.id.act_list_thumb);
			iv.setImageBitmap(getBitmap(photo));  
            return view;
        }
    }
	
	private class ListItemClickListener implements AdapterView.OnItemClickListener 
    {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
        {
			Helper.log("onItemClick", "item->"+position);
			mListIdx			= position;
			Intent intent 		= new Intent(DashBoardActList.this, DashBoardActDetail.class);
			Bundle p 			= new Bundle();
			p.putInt("ACTIVITY_TYPE", mActType);			
			HashMap<String, Object> o = list.get(mListIdx);
			// Unboxing needs a Long under "id"; a missing key throws NullPointerException, and any
			// other type throws ClassCastException.
			p.putLong("track_id", (long)o.get("id"));
			p.putLong("track_source", 40001L);
			p.putString("track_name", (String)o.get("name"));
			p.putString("track_date", (String)o.get("date"));
			
			
			intent.putExtras(p);
        	startActivityForResult(intent, DB_ACT_DETAIL);
        }
    }
}
