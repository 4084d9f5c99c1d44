package com.norrono.shanghai.utility;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

/**
 * Hooks into MessageBox for custom content, button clicks and list item clicks.
 */
public interface IMsgBoxCallback {
	void setCustomView(LinearLayout layout);
	void onClick(View v);

	// This function handle the item click event of list view after insert string list into MessageBox.
	void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
