package com.norrono.shanghai.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrono.shanghai.R;
import com.norrono.shanghai.utility.Helper;

/**
 * Vertical layout that puts a refresh header (common_pull_to_refresh) above its content, the first
 * child given in XML. The header is kept out of sight with a negative top margin. Pulling down
 * while the content is scrolled to its top brings it in; releasing it once fully shown calls the
 * listener and keeps the header showing until finishRefreshing.
 */
public class PullToReflash extends LinearLayout {

	/**
	 * Called on the UI thread when a pull is released far enough.
	 */
	public interface PullToRefreshListener {
		void onRefresh();
	}

	private static final int STATUS_PULL_TO_REFRESH = 0;
	private static final int STATUS_RELEASE_TO_REFRESH = 1;
	private static final int STATUS_REFRESHING = 2;
	private static final int STATUS_REFRESH_FINISHED = 3;

	/**
	 * Key prefix of the last refresh time in the default SharedPreferences; the listener id is
	 * appended, so each screen keeps its own time.
	 */
	private static final String UPDATED_AT = "updated_at";

	/**
	 * Moves of the finger are halved, so the header follows at half speed.
	 */
	private static final int PULL_RATIO = 2;

	private PullToRefreshListener mListener = null;
	private int mId = 0;
	private boolean mEnable = true;
	private int mStatus = STATUS_REFRESH_FINISHED;

	private SharedPreferences mPreferences;
	private View mHeader;
	private ProgressBar mProgressBar;
	private ImageView mArrow;
	private TextView mDescription;
	private TextView mUpdatedAt;
	private int mHeaderHeight = 0;

	private int mTouchSlop;
	private float mDownY = 0;
	private boolean mIsDragging = false;

	public PullToReflash(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mHeader = LayoutInflater.from(context).inflate(R.layout.common_pull_to_refresh, this, false);
		mProgressBar = (ProgressBar) mHeader.findViewById(R.id.progress_bar);
		mArrow = (ImageView) mHeader.findViewById(R.id.arrow);
		mDescription = (TextView) mHeader.findViewById(R.id.description);
		mUpdatedAt = (TextView) mHeader.findViewById(R.id.updated_at);
		// Index 0, so the XML children follow the header.
		addView(mHeader, 0);
		updateHeaderView();
	}

	/**
	 * Registers the listener. id tells apart the screens that share this view class; it selects
	 * where the last refresh time is kept.
	 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
		mId = id;
		updateHeaderView();
	}

	/**
	 * Ends a refresh: the header is hidden again and the time is stored as the last update.
	 */
	public void finishRefreshing() {
		mStatus = STATUS_REFRESH_FINISHED;
		mPreferences.edit().putLong(UPDATED_AT + mId, System.currentTimeMillis()).commit();
		setHeaderTopMargin(-mHeaderHeight);
		updateHeaderView();
	}

	/**
	 * With false, pulling does nothing and the header stays hidden.
	 */
	public void setEnable(boolean enable) {
		mEnable = enable;
		if (!enable) {
			mIsDragging = false;
			if (mStatus != STATUS_REFRESHING)
				setHeaderTopMargin(-mHeaderHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The header height is known only after the first measure. Until it is, the margin stays
		// as it is; a height of 0 needs no hiding.
		int height = mHeader.getHeight();
		if (height > 0 && height != mHeaderHeight) {
			mHeaderHeight = height;
			if (mStatus != STATUS_REFRESHING)
				setHeaderTopMargin(-mHeaderHeight);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isPullAllowed())
			return false;

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getRawY();
			mIsDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// The pull is taken over from the content only when it moves down from the top.
			if (!mIsDragging && ev.getRawY() - mDownY > mTouchSlop && isContentAtTop())
				mIsDragging = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsDragging = false;
			break;
		}
		return mIsDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isPullAllowed())
			return super.onTouchEvent(ev);

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child takes the touch; keep the gesture to see the moves.
			mDownY = ev.getRawY();
			mIsDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE: {
			float distance = ev.getRawY() - mDownY;
			if (!mIsDragging) {
				if (distance > mTouchSlop && isContentAtTop())
					mIsDragging = true;
				else
					return true;
			}
			int margin = (int) (distance / PULL_RATIO) - mHeaderHeight;
			if (margin < -mHeaderHeight)
				margin = -mHeaderHeight;
			setHeaderTopMargin(margin);
			int status = (margin >= 0) ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
			if (status != mStatus) {
				mStatus = status;
				updateHeaderView();
			}
			return true;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsDragging) {
				mIsDragging = false;
				if (mStatus == STATUS_RELEASE_TO_REFRESH && ev.getAction() == MotionEvent.ACTION_UP) {
					startRefreshing();
				} else {
					mStatus = STATUS_REFRESH_FINISHED;
					setHeaderTopMargin(-mHeaderHeight);
					updateHeaderView();
				}
			}
			return true;
		}
		return true;
	}

	private boolean isPullAllowed() {
		return mEnable && mStatus != STATUS_REFRESHING;
	}

	private void startRefreshing() {
		Helper.log("PullToReflash", "onRefresh id->" + mId);
		mStatus = STATUS_REFRESHING;
		setHeaderTopMargin(0);
		updateHeaderView();
		if (mListener != null)
			mListener.onRefresh();
	}

	/**
	 * The content is the first view after the header. Without one there is nothing to scroll, so
	 * the top counts as reached.
	 */
	private boolean isContentAtTop() {
		View content = (getChildCount() > 1) ? getChildAt(1) : null;
		return content == null || !content.canScrollVertically(-1);
	}

	private void setHeaderTopMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeader.getLayoutParams();
		if (lp != null && lp.topMargin != margin) {
			lp.topMargin = margin;
			mHeader.setLayoutParams(lp);
		}
	}

	private void updateHeaderView() {
		switch (mStatus) {
		case STATUS_RELEASE_TO_REFRESH:
			mDescription.setText(R.string.release_to_refresh);
			mArrow.setVisibility(View.VISIBLE);
			mArrow.setRotation(180);
			mProgressBar.setVisibility(View.GONE);
			break;
		case STATUS_REFRESHING:
			mDescription.setText(R.string.refreshing);
			mArrow.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			break;
		default:
			mDescription.setText(R.string.pull_to_refresh);
			mArrow.setVisibility(View.VISIBLE);
			mArrow.setRotation(0);
			mProgressBar.setVisibility(View.GONE);
			break;
		}
		updateTimeView();
	}

	/**
	 * Shows how long ago the last refresh of this id finished.
	 */
	private void updateTimeView() {
		long last = mPreferences.getLong(UPDATED_AT + mId, -1);
		long now = System.currentTimeMillis();
		long passed = now - last;

		if (last == -1)
			mUpdatedAt.setText(R.string.not_updated_yet);
		else if (passed < 0)
			mUpdatedAt.setText(R.string.time_error);
		else if (passed < DateUtils.MINUTE_IN_MILLIS)
			mUpdatedAt.setText(R.string.updated_just_now);
		else
			mUpdatedAt.setText(getContext().getString(R.string.updated_at,
					DateUtils.getRelativeTimeSpanString(last, now, DateUtils.MINUTE_IN_MILLIS)));
	}
}
