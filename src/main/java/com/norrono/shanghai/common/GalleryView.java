package com.norrono.shanghai.common;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.ImageView;

import com.norrono.shanghai.utility.Helper;

/**
 * @file GalleryView.java
 * @brief Give the cover flow effects
 */

public class GalleryView extends Gallery {
    
	private Context mContext;
	private Camera mCamera = new Camera();
    private int mMaxRotationAngle = 60;
    private int mMaxZoom = -120;
    private int mCoveflowCenter;
    private Matrix mMatrix = null;

    private int[] mColor = { Color.WHITE, Color.YELLOW, Color.RED, Color.GREEN, Color.MAGENTA,
            Color.CYAN, Color.BLUE, Color.BLACK };
    
    /**
     * Read once from the adapter on the first transform. While it stays 0, the adapter is asked
     * again each time.
     */
    private int mItemCount = 0;
    private int mItemSpace = 0;

    public GalleryView(Context context) {
        super(context);
        this.InitMyGallery(context);
    }

    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.InitMyGallery(context);
    }

    public GalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.InitMyGallery(context);
    }

    private void InitMyGallery(Context context) {
    	this.mContext = context;
        // Without this, Gallery never calls getChildStaticTransformation.
        this.setStaticTransformationsEnabled(true);
    }

    /**
     * @brief Gets the maxRotationAngle
     * @return An int value of maxRotationAngle
     * @sa int maxRotationAngle
     */
    public int getMaxRotationAngle() {
        return mMaxRotationAngle;
    }

    /**
     * @brief Sets the maxRotationAngle
     * @param maxRotationAngle
     *            An int value of maxRotationAngle
     * @sa int maxRotationAngle
     */
    public void setMaxRotationAngle(int maxRotationAngle) {
        this.mMaxRotationAngle = maxRotationAngle;
    }

    /**
     * @brief Gets the maxZoom
     * @return An int value of maxZoom
     * @sa int maxZoom
     */
    public int getMaxZoom() {
        return mMaxZoom;
    }

    /**
     * @brief Sets the maxZoom
     * @param maxZoom
     *            An int value of maxZoom
     * @sa int maxZoom
     */
    public void setMaxZoom(int maxZoom) {
        this.mMaxZoom = maxZoom;
    }

    /**
     * @brief Gets the center of coverflow
     * @return An int value of the center of coverflow
     * @sa int getCenterOfView(View view)
     */
    private int getCenterOfCoverflow() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
    }

    /**
     * @brief Gets the center of the view
     * @param view
     *            The view of the image
     * @sa int getCenterOfCoverflow()
     * @return An int value of the center of the view
     */
    private static int getCenterOfView(View view) {
        return view.getLeft() + view.getWidth() / 2;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Recomputed on every resize. Transforms before the first size change measure against 0.
        mCoveflowCenter = getCenterOfCoverflow();
        super.onSizeChanged(w, h, oldw, oldh);
        Helper.log("Gallery"," w->" +w +" h->" + h +" oldw->" + oldw +" oldh->" + oldh);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Halving the horizontal velocity shortens flings, so one swipe moves across fewer items.
        velocityX = velocityX / 2;
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    /**
     * @brief Apply the function for Th image
     * @param child
     *            The view of the image
     * @param trans
     *            The transformation of view
     * @sa int getCenterOfView(View view), int getCenterOfCoverflow()
     * @return boolean true for apply the Transformation
     */
    @Override
    protected boolean getChildStaticTransformation(View child, Transformation trans) {

        final int childCenter = getCenterOfView(child);
        // mItemSpace must match the real gap between items, or item distances drift.
        final int childWidth = child.getWidth() + mItemSpace;

        trans.clear();
        trans.setTransformationType(Transformation.TYPE_BOTH);

        // Integer division truncates toward zero, and a positive value means the child is left of
        // centre. For example, with width 180 and space 20, an offset of 350 gives 1 and -150
        // gives 0.
        int idxToCenter = ((mCoveflowCenter-childCenter) / childWidth);
        // Every child must be an ImageView, or the cast throws.
        transformImageBitmap((ImageView) child, trans, idxToCenter);

        return true;
    }

    /** 
     * @brief Transformate the Image, reference to it's center
     * @param child
     *            The view of the image
     * @param trans
     *            The transformation of view
     * @param idxToCenter
     *            Distance of the item from the center, in items
     * @sa getChildStaticTransformation(View child, Transformation trans)
     */
    private void transformImageBitmap(ImageView child, Transformation trans, int idxToCenter) {

        mCamera.save();
        
        final Matrix imageMatrix = trans.getMatrix();
        // The adapter must be a GalleryAdapter.
        if( mItemCount == 0) mItemCount =((GalleryAdapter) getAdapter()).getRealCount();
        
        // More than four items use three size layers, otherwise two.
        if( mItemCount > 4){
        	setImageLayer3(child, imageMatrix, idxToCenter);
        }else{
        	setImageLayer2(child, imageMatrix, idxToCenter);
        }
        
        // ImageView alpha runs from 0 to 255. The centred item is opaque and the others are at
        // 100/255, about 39%.
        if(idxToCenter == 0)child.setAlpha(255);
        else child.setAlpha(100);    
        
        mCamera.restore();
    }

    /**
     * @brief Transfer the more images to 3 layers
     * @param child
     *            The view of the image
     * @param matrix
     *            Matrix for apply
     * @param idxToCenter
     *            Distance of the item from the center, in items
     * @sa transformImageBitmap(ImageView child, Transformation trans)
     */
    private void setImageLayer3(ImageView child, Matrix matrix, int idxToCenter){
    	
    	// Side items scale by 1 - 0.2 per step: 0.8 at distance 1 and 0.6 at distance 2. At
    	// distance 5 the scale reaches 0.
    	int idx = Math.abs(idxToCenter);

        final int imageHeight = child.getLayoutParams().height;
        final int imageWidth = child.getLayoutParams().width;

        mCamera.getMatrix(matrix);
        matrix.preTranslate(-(imageWidth/10), (imageHeight/15));
        
        if(idxToCenter != 0){

            matrix.preScale (1.0f, 1.0f);
            matrix.postScale(1.0f - (idx * 0.2f), 1.0f - (idx * 0.2f));
            
            if( idxToCenter > 0 ){
            	
            	if( idx > 1 ){
            		matrix.preTranslate(imageWidth/1.2f, (imageHeight/5));
            	}else{
            		matrix.preTranslate((imageWidth/4), (imageHeight/15));
            	}
            }else{
            	
            	if( idx > 1 ){
            		matrix.preTranslate(-(imageWidth/4), (imageHeight/5));
            	}else{
            		matrix.preTranslate(0, (imageHeight/15));
            	}
            	
            }
        }
        
        // For the centred item this cancels the earlier x shift, leaving only the h/15 drop. Side
        // items keep a net offset because the scale sits between the two shifts.
        matrix.postTranslate(imageWidth / 10 , 0.0f);
    }
    
    /**
     * @brief Transfer the more images to 2 layers
     * @param child
     *            The view of the image
     * @param matrix
     *            Matrix for apply
     * @param idxToCenter
     *            Distance of the item from the center, in items
     * @sa transformImageBitmap(ImageView child, Transformation trans)
     */
    private void setImageLayer2(ImageView child, Matrix matrix, int idxToCenter){
    	
    	// Every side item gets the same 0.8 scale and offset, whatever its distance.
    	int idx = Math.abs(idxToCenter);

        final int imageHeight = child.getLayoutParams().height;
        final int imageWidth = child.getLayoutParams().width;

        mCamera.getMatrix(matrix);
        matrix.preTranslate(-(imageWidth/10), (imageHeight/15));
        
        if(idxToCenter != 0){

            matrix.preScale (1.0f, 1.0f);
            matrix.postScale(0.8f, 0.8f);

            if( idxToCenter > 0 ){
            	
            	matrix.preTranslate((imageWidth/10), (imageHeight/15));
            }else{
            	
            	matrix.preTranslate((imageWidth/10), (imageHeight/15));
            }
        }
        
        matrix.postTranslate(imageWidth / 10 , 0.0f);
    }
    
    @Override
    protected int getChildDrawingOrder(final int childCount, final int order) {

        // Setting up drawing cache
        setChildrenDrawingCacheEnabled(true);

        final int mFirstPosition = getFirstVisiblePosition();
        // In Gallery this offset is the selected adapter position.
        final int mSelectedPosition = computeHorizontalScrollOffset();
        final int selectedIndex = mSelectedPosition - mFirstPosition;

        // The selected child is drawn last, and those after it are drawn in reverse, so nearer
        // items overlay farther ones. For example, with 5 children and selectedIndex 2, the draw
        // sequence is 0, 1, 4, 3, 2. When selectedIndex is negative, the natural order is kept.
        if (selectedIndex >= 0) {
            // Keep the selected item always on top of
            // unselected and background items, because
            // it should overlay all of them.
            if (order == childCount - 1) {
                return selectedIndex;
            } else if (order >= selectedIndex) {
                return childCount - 1 - (order - selectedIndex);
            }
        }

        return order;
    }
    
    /**
     * @brief Set space between the items (include differtent size 
     * 	of images), set every time you assign different item size
     * @param space
     *      The width of the space
     */
    public void setItemSpace(int space){
    	mItemSpace = space;
    }
}
