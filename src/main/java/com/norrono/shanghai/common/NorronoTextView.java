/*
 * A compound view that inflates a layout holding a text field and an underline, hiding the
 * underline when the first styled attribute equals 1. After the first global layout pass it sizes
 * the inner frame to the root view's measured size, so the underline spans the root while the text
 * grows with its content. setText and getText go through to the inner TextView.
 */
package com.norrono.shanghai.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrono.shanghai.R;

public class NorronoTextView extends LinearLayout {

	final int Style_NoUnderline = 1;
	private View mView = null;
	private boolean mHasUnderline = true;

	public NorronoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.NorronoTextView, 0, 0);

		try {
			// Index 0 is the first attribute of the NorronoTextView styleable. Only the value 1
			// hides the underline; any other value keeps it.
			int Style = a.getInteger(0, 0);
			if (Style == Style_NoUnderline) {
				mHasUnderline = false;
			}

		} catch (Throwable e) {
			throw e;
		} finally {
			a.recycle();
		}

		InitView();
	}

	private void InitView() {
		mView = LayoutInflater.from(getContext()).inflate(
				R.layout.norrono_text_view, null, false);
		if (!mHasUnderline) {
			mView.findViewById(R.id.underline).setVisibility(TextView.GONE);
		}
		addView(mView, 0);

		final View rootView = mView.getRootView();
		ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removing the listener first makes the resize run only once, so later layout
				// passes keep the first measured size.
				rootView.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);

				int width = rootView.getMeasuredWidth();
				int height = rootView.getMeasuredHeight();
				// 實作的方法是FrameLayout裡面原本有兩個layer，一個是底線，一個是文字
				// 設定FrameLayout的大小=root_view的大小
				// 這樣底線就會撐滿整個root_view，文字會根據字數寬度增長，如此一來就會產生底線帶字的效果
				rootView.findViewById(R.id.frame).setLayoutParams(
						new LinearLayout.LayoutParams(width, height));
			}
		};
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
	}

	public void setText(String str) {
		TextView tv = (TextView) mView.findViewById(R.id.text);
		tv.setText(str);
	}

	public String getText() {
		TextView tv = (TextView) mView.findViewById(R.id.text);
		// The cast assumes the text is a plain String, as setText stores it. Styled text would
		// throw ClassCastException.
		return (String) tv.getText();
	}

}
