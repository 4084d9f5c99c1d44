/*
 * Builds the LeaderBoard tab's view from the shared main_fragment layout, sets the activity title,
 * attaches the bottom menu, paints this tab's green background and highlighted button, and then
 * shows a short "Not ready" toast each time the view is created.
 */
package com.norrono.shanghai.leaderboard;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norrono.shanghai.R;
import com.norrono.shanghai.common.BottomMenu;
import com.norrono.shanghai.utility.Helper;

/**
 * Fragment for the LeaderBoard tab. Like the Team tab it shows a placeholder screen with the
 * bottom menu, its own tab marked as selected.
 */
public class LeaderBoard extends Fragment
{
	public static final String ARG_TAB_NUMBER = "tab_number";

	public LeaderBoard() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.main_fragment, container, false);
		getActivity().setTitle(R.string.LeaderBoard);
		Helper.log("LeaderBoard", "onCreateView");
		// BottomMenu is built for its effect on rootView; the object itself is not kept.
		new BottomMenu(rootView);
		((RelativeLayout) rootView.findViewById(R.id.LeaderBoard_BG)).setBackgroundDrawable(getResources().getDrawable(R.drawable.def_bg_green_gradient));
		((Button) rootView.findViewById(R.id.LeaderBoard)).setBackgroundResource(R.drawable.leaderboard_h);

		// This runs on every onCreateView, so the toast shows again each time the tab is opened.
		Toast.makeText(getActivity(), "Not ready", Toast.LENGTH_SHORT).show();

		return rootView;
	}
}
