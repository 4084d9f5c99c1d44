package com.norrono.shanghai.common;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norrono.shanghai.R;
import com.norrono.shanghai.dashboard.DashBoard;
import com.norrono.shanghai.leaderboard.LeaderBoard;
import com.norrono.shanghai.team.Team;
import com.norrono.shanghai.trend.Trend;
import com.norrono.shanghai.utility.Helper;

/**
 * Wires every Button found inside the RelativeLayout children of bottom_menu to swap the content
 * fragment.
 */
public class BottomMenu implements View.OnClickListener {
	
	public final static String ARG_TAB_NUMBER = "tab_number";
	
	/**
	 * This field is static, so every instance shares it, and the most recently constructed menu's
	 * activity is used by all.
	 */
	private static Activity mParentAct = null;
	
	public BottomMenu(View view){
		mParentAct = (Activity) view.getContext();
		LinearLayout parentLayout = (LinearLayout)view.findViewById(R.id.bottom_menu);
		for(int i=0; i < parentLayout.getChildCount(); i++){
			// Only RelativeLayout children are scanned, and only one level deep.
			if(parentLayout.getChildAt(i) instanceof RelativeLayout){
				GetLayoutItem((RelativeLayout) parentLayout.getChildAt(i));
			}
		}
	}

	public void onClick(View v) {
		Helper.log("Fragment", ((Button)v).getText()+" button is clicked!");
		// Set default app icon
		mParentAct.getActionBar().setIcon(R.drawable.icon_norrono);
		// Create a new fragment as a content fragment
		Fragment fragment;
		// Arguments for the fragment
		Bundle args = new Bundle();
		String title;
		// Each tab passes its own tab number, 0 to 3. The title doubles as the action bar title
		// and the fragment tag that MainActivity looks up.
		switch (((Button)v).getId()) {
		case R.id.Team:
			title = (String) mParentAct.getText(R.string.Team);
			fragment = new Team();
			args.putInt(BottomMenu.ARG_TAB_NUMBER,0);
			break;
		case R.id.LeaderBoard:
			title = (String) mParentAct.getText(R.string.LeaderBoard);
			fragment = new LeaderBoard();
			args.putInt(BottomMenu.ARG_TAB_NUMBER,1);
			break;
		case R.id.Trend:
			title = (String) mParentAct.getText(R.string.Trend);
			fragment = new Trend();
			args.putInt(BottomMenu.ARG_TAB_NUMBER,2);
			break;
		case R.id.DashBoard:
			title = (String) mParentAct.getText(R.string.DashBoard);
			fragment = new DashBoard();
			args.putInt(BottomMenu.ARG_TAB_NUMBER,3);
			break;
		// Unknown buttons only show a toast with their label. The content is left unchanged.
		default:
			Toast.makeText(mParentAct, ((Button)v).getText(), Toast.LENGTH_SHORT).show();
			return;
		}
		mParentAct.getActionBar().setTitle(title);
		
		fragment.setArguments(args);
		// Get fragment manager from activity
		FragmentManager fragmentManager = mParentAct.getFragmentManager();
		// Display the fragment as replace content
		fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, title).commit();
	}
	
	private void GetLayoutItem(RelativeLayout parentLayout)
	{
		for(int i=0; i < parentLayout.getChildCount(); i++){
			// Get button from layout
			View v = parentLayout.getChildAt(i);
			RegisterButton(v);
		}
	}
	
	private void GetLayoutItem(LinearLayout parentLayout)
	{
		for(int i=0; i < parentLayout.getChildCount(); i++){
			// Get button from layout
			View v = parentLayout.getChildAt(i);
			RegisterButton(v);
		}
	}
	
	private void RegisterButton(View v)
	{
		// Set onClickListener to button
		if(v instanceof Button){
			((Button)v).setOnClickListener(this);
		}
	}
}
