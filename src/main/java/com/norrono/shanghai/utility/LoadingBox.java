/*
 * Builds and shows an inner ProgressDialog as soon as it is constructed. Its show, hide,
 * setProgress and setMessage overrides all act on that inner dialog, never on the ProgressDialog
 * it extends, which this code never shows.
 */
package com.norrono.shanghai.utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class LoadingBox extends ProgressDialog { 
    /**
     * The dialog actually on screen; assigned once in the constructor.
     */
    ProgressDialog mPSbox = null; 
   
    /** 
     * Constructor method. mPSbox using default constructor of ProgressDialog   
     * @param context 
     * @param style 
     *        ProgressDialog.STYLE_HORIZONTAL 
     *        ProgressDialog.STYLE_SPINNER   
     * @param title 
     * @param message 
     */ 
    public LoadingBox(Context context, int style, String title, String message) { 
        super(context); 
        mPSbox = new ProgressDialog(context); 
        
        // An empty title leaves the inner dialog untitled; a null title throws here.
        if(!title.equals("")) 
        	mPSbox.setTitle(title);
        
        mPSbox.setMessage(message); 
        mPSbox.setProgressStyle(style); 
        // The back key cancels the dialog, but touches outside it don't.
        mPSbox.setCancelable(true); 
        mPSbox.setCanceledOnTouchOutside(false);
        
        mPSbox.show(); 
        // A cancel also dismisses the inner dialog.
        mPSbox.setOnCancelListener(new OnCancelListener() { 
			
			@Override
			public void onCancel(DialogInterface dialog) {
				mPSbox.dismiss(); 
			}
		}); 
    } 
   
    /**
     * Horizontal bar with an empty title and message.
     */
    public LoadingBox(Context context) {
    	this(context, ProgressDialog.STYLE_HORIZONTAL, "", "");
    } 
    
    public LoadingBox(Context context, String message) {
    	this(context, ProgressDialog.STYLE_HORIZONTAL, "", message);
    } 
  
    /** 
     * Show mPSbox 
     */ 
    public void show() { 
        if(mPSbox != null) 
            mPSbox.show();  
    } 
  
    /** 
     * Hide mPSbox 
     */ 
    public void hide() { 
        if(mPSbox != null) 
            mPSbox.dismiss(); 
    } 
   
    /** 
     * Update progress value in ProgressDialog 
     * @param percent 
     */ 
    public void setProgress(int percent) { 
        if(mPSbox != null) 
            mPSbox.setProgress(percent); 
    } 
    
    /** 
     * Update message value in ProgressDialog 
     * @param msg 
     */ 
    public void setMessage(String msg) { 
        if(mPSbox != null) 
            mPSbox.setMessage(msg); 
    } 

}
