/*
 * Lists goals for one activity type, reusing the activity-list layouts. onCreate builds row maps
 * from DB_GoalList parcels, adding a photo path and a placeholder picture. PhotoAdapter binds the
 * maps and hides each row's thumbnail frame. A tap opens DashBoardGoal with the goal id and
 * isFinish set to 1 through plain startActivity, so no result comes back to this list.
 */
package com.norrono.shanghai.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

public class DashBoardGoalList extends Activity
{

	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	private PhotoAdapter mAdapter;
	private PullToReflash refreshableView = null;
	private ListView mListView = null;
	private int mListIdx = 0;
	private int mActType = 0;
	/**
	 * Holds the activity itself so the inner click listener can build its Intent.
	 */
	private Context mContext = null;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard_activity_list);
		mContext = this;

		Intent e = getIntent();
		mActType = e.getExtras().getInt("ACTIVITY_TYPE");
		
		// Title: 1 gives cycling, and any other value gives running; icon: 2 gives running, and
		// any other value gives cycling, so type 3 shows the running title with the cycling icon.
		setTitle(mActType == 1 ? R.string.Act_Cycle : R.string.Act_Run);
		getActionBar().setDisplayUseLogoEnabled(false);
		getActionBar().setIcon(mActType == 2 ? R.drawable.icon_running : R.drawable.icon_cycling );

		list.clear();
		ArrayList<ActivityParcel> o	= e.getParcelableArrayListExtra("data");
		for (ActivityParcel obj : o)
		{
            HashMap<String, Object> item = new HashMap<String, Object>();
            // The path has no folder, so m_ID 7 gives "image7.jpg" directly under the app's
            // external data folder.
            String photo = "image" + ((ActivityParcel.DB_GoalList)obj.mBP).o.m_ID + ".jpg";
            item.put("photo", photo);
            item.put("pic", R.drawable.camera);
            obj.mBP.setData(this, item);
            list.add(item);
		}

        // No "unit" key is mapped, so R.id.act_list_unit keeps whatever the row layout gives it.
        mAdapter = new PhotoAdapter(this, list, R.layout.dashboard_activity_list_item,
                new String[] {"pic", "date", "name", "time", "distance"},
                new int[]{R.id.act_list_thumb, R.id.act_list_date, R.id.act_list_name, R.id.act_list_time, R.id.act_list_distance});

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
		// Redraws rows when the screen comes back into view.
		if (mAdapter != null && list.size() > 0)
			mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	
	public File getFile(String fileName)
	{
		return new File(Environment.getExternalStorageDirectory(), "/Android/data/" + getPackageName() + "/" + fileName);
	}

	public String time2String(long totalTime)
	{
		// Worked example: 3725 s gives "1:2:5", with no zero padding.
		int hour	= (int)(totalTime/3600);
		int min 	= (int)(totalTime%3600/60);
		int sec		= (int)((totalTime%3600)%60);
		return hour+":"+min+":"+sec;
	}


	public Bitmap getBitmap(String fileName)
	{
		File tmpFile 	= getFile(fileName);
    	// The camera drawable is the fallback whenever the image file is absent.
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            //Get View from SimpleAdapter
            View view = super.getView(position, convertView, parent);
            
            //assign photo
            String 	photo		= String.valueOf(list.get(position).get("photo"));
			ImageView iv 		= (ImageView) view.findViewById(R.id.act_list_thumb);
			iv.setImageBitmap(getBitmap(photo));  
			// The thumbnail frame is hidden for every goal row, after the bitmap has been set.
			view.findViewById(R.id.act_list_thumb_frame).setVisibility(View.GONE);
            return view;
        }
    }
	
	private class ListItemClickListener implements AdapterView.OnItemClickListener 
    {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
        {
			Helper.log("onItemClick", "item->"+position);
			mListIdx			= position;
			Intent intent 		= new Intent(mContext, DashBoardGoal.class);
			Bundle p 			= new Bundle();
			p.putInt("ACTIVITY_TYPE", mActType);			
			p.putInt("isFinish", 1);			
			HashMap<String, Object> o = list.get(mListIdx);
			// Unboxing needs a Long under "id" from setData; a missing key throws
			// NullPointerException.
			p.putLong("goal_id", (long)o.get("id"));
			
			
			intent.putExtras(p);
        	startActivity(intent);
        }
    }
}
