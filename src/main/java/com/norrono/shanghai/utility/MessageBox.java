/*
 * Dialog whose title, buttons and content area are chosen by a type constant. The constructors
 * only store their arguments. onCreate inflates common_message_box and fills the content area; for
 * every type except FrameOnly it then sets the title and hides the buttons that type doesn't use.
 * Custom types get their content from the callback's setCustomView, and other types get it from
 * the class of the content object. A button press, or a row pick in a SimpleAdapter list, reaches
 * the callback and closes the dialog.
 */
package com.norrono.shanghai.utility;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.norrono.shanghai.R;
import com.norrono.shanghai.dashboard.DashBoardActDetail;

public class MessageBox extends Dialog implements View.OnClickListener {
	public static final int FrameOnly = 1;
	public static final int OK = 2;
	public static final int OkCancel = 3;
	public static final int OkDelCancel = 4;
	/**
	 * Custom isn't listed in isCustomMsgBox, so its content still depends on the class of
	 * mContent, and isVisible hides every button for it.
	 */
	public static final int Custom = 5;
	public static final int CustomOK = 6;
	public static final int CustomOkCancel = 7;
	public static final int CustomOkDelCancel = 8;

	/**
	 * When false, the back key does nothing.
	 */
	private boolean isEnableBack = true;

	private int mType = OK;
	private IMsgBoxCallback mCallback = null;

	private String mTitle = "";
	/**
	 * Expected to be a String, SimpleAdapter or FriendAdapter. It is ignored for custom types, and
	 * any other class leaves the content area empty.
	 */
	private Object mContent = "";
	private Context mContext = null;

	public MessageBox(Context context, int type, String title, Object content) {
		super(context);

		this.mContext = context;
		this.mType = type;
		this.mTitle = title;
		this.mContent = content;
	}

	public MessageBox(Context context, int type, String title, Object content, IMsgBoxCallback cb) {
		this(context, type, title, content);
		this.mCallback = cb;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Has to come before setContentView, because a window feature can't be requested once
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setCanceledOnTouchOutside(false);
		this.setContentView(R.layout.common_message_box);

		// Content is filled before the title and buttons; for FrameOnly it is the only part left
		// visible.
		this.setContent((LinearLayout) this.findViewById(R.id.msg_content));

		switch (mType) {
		case FrameOnly:
			this.hideAllView();
			break;
		default:
			TextView tv = (TextView) this.findViewById(R.id.msg_title);
			tv.setText(mTitle);

			LinearLayout ll = (LinearLayout) this.findViewById(R.id.msg_buttons);

			// Only Button children are touched: the kept ones get this dialog as their click
			// listener, and the rest are removed from the layout.
			for (int i = 0; i < ll.getChildCount(); i++) {
				View v = ll.getChildAt(i);
				if (v instanceof Button) {
					if (isVisible(v.getId())) {
						((Button) v).setOnClickListener(this);
					} else {
						v.setVisibility(View.GONE);
					}
				}
			}
			break;
		}
	}

	/**
	 * OK types keep msg_ok, OkCancel types also keep msg_cancel, Del types keep every button, and
	 * any other type keeps none.
	 */
	private boolean isVisible(int BtnId) {

		boolean bVisible = false;

		switch (mType) {
		case OK:
		case CustomOK:
			if (BtnId == R.id.msg_ok)
				bVisible = true;
			break;

		case OkCancel:
		case CustomOkCancel:
			if (BtnId == R.id.msg_ok || BtnId == R.id.msg_cancel)
				bVisible = true;
			break;

		case OkDelCancel:
		case CustomOkDelCancel:
			bVisible = true;
			break;
		}

		return bVisible;
	}

	@Override
	public void onBackPressed() {
		if (isEnableBack)
			super.onBackPressed();
	}

	public void setBackKeyEnable(boolean isEnable) {
		this.isEnableBack = isEnable;
	}

	/**
	 * Every button is handled the same way, so the callback must tell buttons apart by ID. The
	 * callback runs before the dialog closes.
	 */
	@Override
	public void onClick(View v) {

		Helper.log("MessageBox", "id->" + v.getId());

		switch (v.getId()) {
		default:
			if (this.mCallback != null)
				this.mCallback.onClick(v);
			this.dismiss();
			break;
		}
	}

	private View.OnTouchListener mViewFocus = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			Helper.log("OnTouchListener", "action->" + event.getAction());

			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				switch (v.getId()) {
				case R.id.msg_ok:
					((Button) MessageBox.this.findViewById(R.id.msg_ok)).setBackgroundResource(R.drawable.icon_done_h);
					break;

				case R.id.msg_cancel:
					((Button) MessageBox.this.findViewById(R.id.msg_cancel)).setBackgroundResource(R.drawable.icon_cancel_h);
					break;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// Perform on click
				onClick(v);
			}

			return true;
		}
	};

	private void hideAllView() {
		this.findViewById(R.id.msg_title).setVisibility(View.GONE);
		this.findViewById(R.id.msg_buttons_container).setVisibility(View.GONE);
	}
	
	/**
	 * FrameOnly counts as custom, so its whole body comes from setCustomView.
	 */
	private boolean isCustomMsgBox() {
		boolean bCustomMsgBox = false;
		
		switch (mType) {
			case FrameOnly:
			case CustomOK:
			case MessageBox.CustomOkCancel:
			case MessageBox.CustomOkDelCancel:
				bCustomMsgBox = true;
			break;
		}
		
		return bCustomMsgBox;
	}

	/**
	 * Custom types are checked first, so their mContent is ignored, and without a callback their
	 * content area stays empty.
	 */
	private void setContent(LinearLayout parent) {
		
		if (isCustomMsgBox()) {
			setCustomContent(parent);
		}
		else if (mContent instanceof String) {
			setStringContent(parent);
		}
		else if (mContent instanceof SimpleAdapter) {
			setListContent(parent);
		}
		else if (mContent instanceof DashBoardActDetail.FriendAdapter) {
			setFriendListContent(parent);
		}
	}
	
	private void setCustomContent(LinearLayout parent) {
		if (mCallback != null)
			mCallback.setCustomView(parent);
	}

	/**
	 * Text at 20 sp sits inside a ScrollView so long messages can scroll, and is inserted at index
	 * 0, ahead of any children already in the layout.
	 */
	private void setStringContent(LinearLayout parent) {
		TextView tv =  new TextView(mContext);
		tv.setText((String) mContent);
		tv.setTextSize(20);

		ScrollView scroller = new ScrollView(mContext);
		scroller.addView(tv);
		parent.addView(scroller, 0);
	}

	/**
	 * A list with more than three rows is fixed at 400 pixels tall instead of growing with the
	 * list. Picking a row passes its position to the callback and then dismisses the dialog.
	 */
	private void setListContent(LinearLayout parent) {

		View v = LayoutInflater.from(mContext).inflate(R.layout.common_list, null, false);
		ListView lv = (ListView) v.findViewById(R.id.list_view);

		lv.setAdapter((SimpleAdapter) mContent);
		if (lv.getCount() > 3) {
			ViewGroup.LayoutParams lp = lv.getLayoutParams();
			lp.height = 400;
			lv.setLayoutParams(lp);
		}
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
				if (mCallback != null)
					mCallback.onItemClick(parentView, view, position, id);
				dismiss();
			}
		});
		
		parent.setPadding(5, 5, 5, 5);
		parent.addView(v, 0);
	}


	/**
	 * Same layout and height cap as setListContent, but no item listener is set, so picking a row
	 * neither reaches the callback nor closes the dialog.
	 */
	private void setFriendListContent(LinearLayout parent) {

		View v = LayoutInflater.from(mContext).inflate(R.layout.common_list, null, false);
		ListView lv = (ListView) v.findViewById(R.id.list_view);
		lv.setAdapter((DashBoardActDetail.FriendAdapter) mContent);
		if (lv.getCount() > 3) {
			ViewGroup.LayoutParams lp = lv.getLayoutParams();
			lp.height = 400;
			lv.setLayoutParams(lp);
		}
		parent.setPadding(5, 5, 5, 5);
		parent.addView(v, 0);
	}
}
