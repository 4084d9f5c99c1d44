/*
 * Renders an activity dashboard card: a background image, a dotted arc that sweeps clockwise from
 * 225° toward an end angle set by the percentage, a ball image at the arc tip, the percentage and
 * a caption. The constructors pick the drawables and bar color from the type id and compute the
 * end angle. drawView then paints everything and, while the current angle is still above the end
 * angle, steps it down and calls invalidate, so onDraw animates the sweep. The six-argument
 * constructor with hasGoal false jumps straight to the end angle instead, paints once into an
 * offscreen bitmap, optionally adds a faded reflection, and wraps the result in the ImageView that
 * getView returns.
 */
package com.norrono.shanghai.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import com.norrono.shanghai.R;

public class GalleryImageBuilder extends View {
	
	/**
	 * Arc geometry in degrees, counted counterclockwise from the positive x axis: the sweep starts
	 * at 225 (lower left) and spans at most 270 degrees over the top to -45 (lower right). Each
	 * animation frame moves 5 degrees, and each arc dot has a radius of 6 pixels.
	 */
	final int START_ANGLE=225;
	final int TOTAL_ANGLE=270;
	final int REDUCE_ANGLE=5;
	final int POINT_SIZE=6;
	
	/**
	 * The ball image is scaled to a square with this side, in pixels, before it is drawn.
	 */
	final int BITMAP_POINT_SIZE=60;
	final boolean WITH_REFLECTION=true;
	final int IMAGE_VIEW_HEIGHT=225;
	final int IMAGE_VIEW_WIDTH=180;

	/**
	 * Chart type ids for getChartResource; ids above 100 (the free and trend ranges) make the
	 * first constructor turn off the goal arc and the percentage.
	 */
	public static final int IMAGE_BIKE = 1;
	public static final int IMAGE_RUN = 2;
	public static final int IMAGE_SWIM = 3;
	public static final int IMAGE_CALORIE = 4;
	public static final int IMAGE_GOLF = 5;
	public static final int IMAGE_SLEEP = 6;
	public static final int IMAGE_STEP = 7;
	public static final int IMAGE_WALK = 8;
	public static final int IMAGE_MULTISPORT = 9;
	public static final int IMAGE_FREE_BIKE = 101;
	public static final int IMAGE_FREE_RUN = 102;
	public static final int IMAGE_FREE_SWIM = 103;
	public static final int IMAGE_FREE_CALORIE = 104;
	public static final int IMAGE_FREE_GOLF = 105;
	public static final int IMAGE_FREE_SLEEP = 106;
	public static final int IMAGE_FREE_STEP = 107;
	public static final int IMAGE_FREE_WALK = 108;
	public static final int IMAGE_FREE_MULTISPORT = 109;
	public static final int IMAGE_FREE_MODE = 100;
	public static final int IMAGE_TREND_BIKE = 201;
	public static final int IMAGE_TREND_RUN = 202;
	public static final int IMAGE_TREND_MULTI = 203;
	public static final int IMAGE_TREND_TOTAL = 204;
	
	/**
	 * The angle where the animation stops; -45 is the full 100% sweep.
	 */
	private int mEndAngle = -45;
	private int mInfoTextSize = 50;
	private int mInfoTextColor = Color.WHITE;
	private int mFrameWidth = 0;
	private int mFrameHeight = 0;
	/**
	 * Zero means not yet measured: the first drawView then takes the frame size and radius from
	 * its canvas.
	 */
	private int mRadius = 0;
	/**
	 * The current arc tip angle, lowered by REDUCE_ANGLE each frame; because it starts at 220, the
	 * dots from 225 down to 221 appear even at 0%.
	 */
	private int mTempAngle=220;
	/**
	 * The percentage converted to degrees of sweep, e.g. 50% gives 135.
	 */
	private int mPercent=5;
	private int mAchieveRate=0;
	private int mTempPercent=5;
	private int mBarColor = Color.rgb(184, 255, 0);
	private int mTextColor = Color.WHITE;
	private String mText="";
	private boolean mHasGoal=true;
	private int mImageViewHeight=IMAGE_VIEW_HEIGHT;
	private int mImageViewWidth=IMAGE_VIEW_WIDTH;
	
	private Context mContext;
	private Paint mPaint;
	private ImageView mImageView;
	
	private int mViewBgID = R.drawable.running;
	private int mViewBallID = R.drawable.run_ball;
	
	
	
	//first constructer
	public GalleryImageBuilder(Context context, int resourceID, int percent,String text) {
		super(context);
		mContext = context;
		mPaint = new Paint();
		// Sets the bar color and drawable ids for the type before any drawing uses them.
		getChartResource(resourceID); //set the resource
		
		//calculate the end angle
		int tempEndAngle = START_ANGLE - (int) (percent * (TOTAL_ANGLE / 100.0));
		// Each percent is 2.7 degrees: 50% gives 225 - 135 = 90 (top of the circle), 100% gives
		// -45, and anything above, e.g. 120% giving -99, is clamped to -45 so the arc never passes
		// the lower right.
		if(tempEndAngle <= -45){
			tempEndAngle = -45;
		}
		mEndAngle=tempEndAngle;
		mAchieveRate = percent;
		mPercent = (int) (percent * (TOTAL_ANGLE / 100.0));
		mText=text;
		
		// The trend ids 201 to 204 also exceed 100, while IMAGE_FREE_MODE (100) does not, so that
		// id keeps the goal display.
		if(resourceID>100){
			mHasGoal=false;//the freemode chart not show the goal and percentage
		}
	}

	//second construct
	public GalleryImageBuilder(Context context, int resourceID, int percent,String text, boolean hasGoal, boolean withReflection) {
		// Runs the basic setup first, so mEndAngle and the drawables are ready for the snapshot
		// below.
		this(context,resourceID,percent,text);
		
		// hasGoal does not change mHasGoal; it only selects a one-shot static rendering instead of
		// an animated view.
		if(!hasGoal){
			// Jumping straight to the end angle draws the finished arc and keeps drawView from
			// stepping or invalidating, since mTempAngle is then no longer above mEndAngle.
			mTempAngle=mEndAngle;
			mTempPercent=(int)(percent * (TOTAL_ANGLE / 100.0));
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decoding at the default 160 dpi density sizes the snapshot by the image's unscaled
			// dimensions rather than the device-scaled ones; only its width and height are used,
			// to size the target bitmap.
			options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
			Bitmap srcBitmap  =  BitmapFactory.decodeResource(getResources(), mViewBgID,options);
			final Bitmap targetBitmap = Bitmap.createBitmap( srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888 );
			final Canvas canvas = new Canvas(targetBitmap);
			
			// Because mRadius is still 0 here, this call takes the frame size and radius from the
			// target bitmap.
			drawView(canvas);
			
			Bitmap bitmapWithReflection = drawReflectionImage(targetBitmap, withReflection);
			mImageView = new ImageView(mContext);
			mImageView.setImageBitmap(bitmapWithReflection);
			// The Gallery cell size comes from dimension resources and does not depend on the
			// bitmap size.
			int ImageViewHeight = context.getResources().getDimensionPixelSize(R.dimen.gallery_image_height);
			int ImageViewWidth = context.getResources().getDimensionPixelSize(R.dimen.gallery_image_width);
			mImageView.setLayoutParams(new Gallery.LayoutParams(ImageViewWidth, ImageViewHeight));
		}
	}


	@Override
	protected void onDraw(Canvas cs) {
		super.onDraw(cs);
		// Each frame repaints everything; drawView's own invalidate call schedules the next frame
		// until the sweep ends.
		drawView(cs);
	}
	
	/** 
     * Draw the reflection image  
     */
	private Bitmap drawReflectionImage(Bitmap mSrcBitmap, boolean hasReflection) {
		Bitmap mReflectionImage, mReflectionBitmap, mFinalBitmap;

		if(hasReflection){
			int height = mSrcBitmap.getHeight();
			int width = mSrcBitmap.getWidth();
			// create matrix for the manipulation
			Matrix matrix = new Matrix();
			// resize the bit map
			matrix.preScale(1, 0.5f);

			// A half-height copy of the source.
			mReflectionImage = Bitmap.createBitmap(mSrcBitmap, 0, 0, width, height, matrix, false);
			// The same matrix now scales by (1, -0.5), so the second copy is flipped upside down
			// and halved again from the half-height image.
			matrix.postScale(1, -1);
			mReflectionBitmap = Bitmap.createBitmap(mReflectionImage, 0, 0, width, height / 2, matrix, false);

			// The final bitmap is 1.5 times the source height: the source sits on top and the
			// reflection starts 4 pixels below it.
			mFinalBitmap = Bitmap.createBitmap(width, (height + height / 2), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(mFinalBitmap);
			canvas.drawBitmap(mSrcBitmap, 0, 0, null);
			Paint reflectionPaint = new Paint();
			canvas.drawBitmap(mReflectionBitmap, 0, mSrcBitmap.getHeight() + 4, null);
			Paint mShaderPaint = new Paint();
			LinearGradient mShader = new LinearGradient(0, mSrcBitmap.getHeight(), 0, mFinalBitmap.getHeight() + 4,
					0x20FFFFFF, 0x00000000, Shader.TileMode.MIRROR);
			mShaderPaint.setShader(mShader);
			// DST_IN keeps the pixels already drawn, multiplied by the gradient's alpha, so the
			// reflection fades from alpha 0x20 to fully transparent; the rectangle starts at the
			// source height, so the original image is untouched.
			mShaderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			canvas.drawRect(0, height, width, mFinalBitmap.getHeight() + 4, mShaderPaint);
		}else{
			// Without a reflection, the source bitmap itself is returned, not a copy.
			mFinalBitmap=mSrcBitmap;
		}
		return mFinalBitmap;
	}
	
	/*
	 * Draws the background, the goal arc with its ball and percentage, and the info text;
	 * keeps invalidating until the arc reaches its end angle.
	 */
	private void drawView(Canvas cs){

		// E.g. a 300-pixel-wide canvas gives mRadius 260 and an arc radius of 130, centered on the
		// frame; a nonzero radius set earlier through setmRadius skips reading the canvas size.
		if (mRadius == 0) {
			mFrameWidth = cs.getWidth();
			mFrameHeight = cs.getHeight();
			mRadius = cs.getWidth()-40;
		}

		int circleRadius = getmRadius() / 2;
		int firstCircleOffsetX = 0;
		int firstCircleOffsetY = 0;
		// Vertical distances below the center for the percentage line (70) and the caption (150).
		int offset = 70;
		int secondOffset=150;
		int circleX = mFrameWidth / 2;
		int circleY = mFrameHeight / 2;
		
		Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), mViewBgID);
		// The background is stretched over the whole frame on every call.
		mBitmap = Bitmap.createScaledBitmap(mBitmap, mFrameWidth, mFrameHeight, false);
		cs.drawBitmap(mBitmap, 0, 0, mPaint);		

		if(mHasGoal){
			mPaint.reset();
			mPaint.setAntiAlias(true);
			int co;
			co = mBarColor;
	
			// Draws one dot per degree from 225 down to, but not including, mTempAngle; the sine
			// term is subtracted because screen y grows downward, so decreasing angles run
			// clockwise over the top.
			for (double i = START_ANGLE; i > mTempAngle; i = i - 1) {
				mPaint.setColor(co);
				int x_circle = circleX + firstCircleOffsetX + (int) (circleRadius * Math.cos(Math.toRadians(i)));
				int y_circle = circleY + firstCircleOffsetY - (int) (circleRadius * Math.sin(Math.toRadians(i)));
				cs.drawCircle(x_circle, y_circle, POINT_SIZE, mPaint);
			}
	
			mPaint.reset();
			mPaint.setTextSize(mInfoTextSize);
			mPaint.setColor(mInfoTextColor);
	
			String text = String.valueOf(mAchieveRate) + "%";
			
			if(mHasGoal){
				int x_text = circleX + firstCircleOffsetX - (int) (mPaint.measureText(text) / 2);
				// Ascent is negative, so subtracting half of it moves the baseline down by half
				// the text height and centers the text vertically on the offset line.
				int y_text = circleY + firstCircleOffsetY + offset - (int) (mPaint.getFontMetrics().ascent / 2);
				cs.drawText(text, x_text, y_text, mPaint);
			}

		    mBitmap = BitmapFactory.decodeResource(getResources(), mViewBallID);
			mBitmap = Bitmap.createScaledBitmap(mBitmap, BITMAP_POINT_SIZE, BITMAP_POINT_SIZE, false);
	
			// Shifting by half the ball size left and up centers the ball on the arc tip.
			int x_ball = circleX + firstCircleOffsetX - BITMAP_POINT_SIZE / 2 + (int) (circleRadius * Math.cos(Math.toRadians(mTempAngle)));
			int y_ball = circleY + firstCircleOffsetY - BITMAP_POINT_SIZE / 2 - (int) (circleRadius * Math.sin(Math.toRadians(mTempAngle)));
			cs.drawBitmap(mBitmap, x_ball, y_ball, mPaint);
		}
		
		mPaint.reset();
		mPaint.setTextSize(mInfoTextSize);
		mPaint.setColor(mInfoTextColor);

		String text = mText;

		// The caption is drawn whether or not a goal is shown, centered horizontally the same way.
		int x_text = circleX + firstCircleOffsetX - (int) (mPaint.measureText(text) / 2);
		int y_text = circleY + firstCircleOffsetY + secondOffset - (int) (mPaint.getFontMetrics().ascent / 2);
		cs.drawText(text, x_text, y_text, mPaint);
	

		if(mHasGoal){
			// Steps by 5 and stops at the first angle not above mEndAngle, so an end of 93 (49%)
			// settles at 90; the dots and ball reach that angle on the following frame.
			if (mTempAngle > mEndAngle) {
				mTempAngle = mTempAngle - REDUCE_ANGLE;
	
				// Tracks the sweep in degrees alongside the angle, capped at mPercent.
				mTempPercent = ((mTempPercent + REDUCE_ANGLE) > mPercent)?mPercent: (mTempPercent + REDUCE_ANGLE);
	
				invalidate();
			}
		}

	}	

	/**
	 * Returns the ImageView built by the six-argument constructor with hasGoal false; in every
	 * other case it is null.
	 */
	public ImageView getView() {
		return mImageView;
	}

	public int getmRadius() {
		return mRadius;
	}

	public void setmRadius(int mRadius) {
		this.mRadius = mRadius;
	}

	public int getInfoTextSize() {
		return mInfoTextSize;
	}

	public void setInfoTextSize(int infoTextSize) {
		this.mInfoTextSize = infoTextSize;
	}

	public void setInfoTextColor(int color) {
		this.mInfoTextColor = color;
	}

	public void setBarColor(int color) {
		this.mBarColor = color;
	}
	
	/**
	 * Sets the bar color and the background and ball drawables for a type id. Each free id shares
	 * the settings of its base id, and the trend ids share a yellow bar and the step ball. Any
	 * unknown id, including IMAGE_FREE_MODE, falls back to the running set.
	 */
	private void getChartResource(int index){
		
		switch (index) {
			case IMAGE_BIKE:
			case IMAGE_FREE_BIKE:
				mBarColor = Color.rgb(0, 255, 0);//green
				mViewBgID=R.drawable.dashboard_cycle;
				mViewBallID=R.drawable.dashboard_cycle_ball;
				break;
				
			case IMAGE_RUN:
			case IMAGE_FREE_RUN:
				mBarColor = Color.rgb(255, 130, 0);//orange
				mViewBgID=R.drawable.running;
				mViewBallID=R.drawable.run_ball;
				break;
				
			case IMAGE_SWIM:
			case IMAGE_FREE_SWIM:
				mBarColor = Color.rgb(0, 255, 255);//blue
				mViewBgID=R.drawable.dashboard_swim;
				mViewBallID=R.drawable.dashboard_swim_ball;
				break;
				
			case IMAGE_CALORIE:
			case IMAGE_FREE_CALORIE:
				mBarColor = Color.rgb(255, 68, 68);
				mViewBgID=R.drawable.dashboard_calorie;
				mViewBallID=R.drawable.dashboard_calorie_ball;
				break;
				
			case IMAGE_GOLF:
			case IMAGE_FREE_GOLF:
				mBarColor = Color.rgb(0, 168, 0);
				mViewBgID=R.drawable.dashboard_golf;
				mViewBallID=R.drawable.dashboard_golf_ball;
				break;
				
			case IMAGE_SLEEP:
			case IMAGE_FREE_SLEEP:
				mBarColor = Color.rgb(0, 171, 255);
				mViewBgID=R.drawable.dashboard_sleep;
				mViewBallID=R.drawable.dashboard_sleep_ball;
				break;
				
			case IMAGE_STEP:
			case IMAGE_FREE_STEP:
				mBarColor = Color.rgb(255, 255, 0);
				mViewBgID=R.drawable.dashboard_step;
				mViewBallID=R.drawable.dashboard_step_ball;
				break;
				
			case IMAGE_WALK:
			case IMAGE_FREE_WALK:
				mBarColor = Color.rgb(168, 45, 224);
				mViewBgID=R.drawable.dashboard_walk;
				mViewBallID=R.drawable.dashboard_walk_ball;
				break;
				
			case IMAGE_MULTISPORT:
			case IMAGE_FREE_MULTISPORT:
				mBarColor = Color.rgb(0, 255, 0);
				mViewBgID=R.drawable.dashboard_multisport;
				mViewBallID=R.drawable.dashboard_cycle_ball;
				break;
				
			case IMAGE_TREND_BIKE:
				mBarColor = Color.rgb(255, 255, 0);
				mViewBgID=R.drawable.trend_cycle;
				mViewBallID=R.drawable.dashboard_step_ball;
				break;
				
			case IMAGE_TREND_RUN:
				mBarColor = Color.rgb(255, 255, 0);
				mViewBgID=R.drawable.trend_run;
				mViewBallID=R.drawable.dashboard_step_ball;
				break;
				
			case IMAGE_TREND_MULTI:
				mBarColor = Color.rgb(255, 255, 0);
				mViewBgID=R.drawable.trend_duathlon;
				mViewBallID=R.drawable.dashboard_step_ball;
				break;
				
			case IMAGE_TREND_TOTAL:
				mBarColor = Color.rgb(255, 255, 0);
				mViewBgID=R.drawable.trend_duathlon_no_goal;
				mViewBallID=R.drawable.dashboard_step_ball;
				break;
			default:
				mBarColor = Color.rgb(255, 130, 0);//orange
				mViewBgID=R.drawable.running;
				mViewBallID=R.drawable.run_ball;
				break;
		
		}
	}

	
}
