/*
 * Presents a fixed array of ImageViews as a strip that seems endless. getCount reports
 * Integer.MAX_VALUE, and getView and getItem wrap each position onto the array with modulo, while
 * getItemId wraps onto half the array length. The selected position is stored here, and a change
 * to it triggers notifyDataSetChanged.
 */
package com.norrono.shanghai.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class GalleryAdapter extends BaseAdapter {
	private ImageView[] mImages;
	private int mCurrentItem = 0;
	private int mImgCnt = 0;

	public GalleryAdapter(Context c, ImageView[] imgs) {
		mImages = imgs;
		mImgCnt = (imgs.length) / 2;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return mImages[position % mImages.length];
	}

	@Override
	public long getItemId(int position) {
		return position % mImgCnt;
	}

	public void setSelectItem(int selectItem) {
		if (mCurrentItem != selectItem) {
			mCurrentItem = selectItem;
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int mod = position % mImages.length;
		ImageView v = mImages[mod];

		return v;
	}

	public float getScale(boolean focused, int offset) {
		// The scale halves with each step away from the centre. Offset 0 gives 1, and offset -2
		// gives 1/4. The focused flag is not read.
		return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
	}

	public int getRealCount() {
		return mImgCnt;
	}

	public int getSelectItem() {
		return (mCurrentItem % mImages.length);
	}

	public void setActivtyImage(int idx, ImageView view) {
		mImages[idx] = view;
		this.notifyDataSetChanged();
	}
}
