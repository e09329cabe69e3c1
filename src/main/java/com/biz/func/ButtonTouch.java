/*
 * Supplies shared static touch listeners that tint a view while it is pressed and restore it on
 * release or cancel, along with two colour-matrix arrays.
 */
package com.biz.func;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

public class ButtonTouch {
	/**
	 * Written in ColorMatrix's 4x5 row layout: each colour channel is doubled and 2 added while
	 * alpha is kept, so red 100 becomes 202 and results above 255 clamp.
	 */
	public final static float[] BT_SELECTED=new float[] { 2, 0, 0, 0, 2, 
		0, 2, 0, 0, 2, 
		0, 0, 2, 0, 2, 
		0, 0, 0, 1, 0 };
/**
 * Identity matrix in the same layout, which leaves colours unchanged.
 */
public final static	float[] BT_NOT_SELECTED = new float[] { 1, 0, 0, 0, 0, 
		0, 1, 0, 0, 0, 
		0, 0, 1, 0, 0, 
		0, 0, 0, 1, 0 };
public final static  View.OnTouchListener buttonOnTouchListener = new View.OnTouchListener() {

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		 // The cast means this listener may only be set on ImageButtons; any other view throws
		 // ClassCastException.
		 ImageButton imgbut = (ImageButton) v;  
         ColorMatrix cm = new ColorMatrix();
         if(event.getAction()==MotionEvent.ACTION_DOWN)
         {  
             // Saturation 0.6 mutes the image's colours while pressed. The filtered image drawable
             // is also set as the background.
             cm.setSaturation(0.6f); 
             imgbut.getDrawable().setColorFilter(new ColorMatrixColorFilter(cm));  
             imgbut.setBackgroundDrawable(imgbut.getDrawable()); 
         }  
         else if(event.getAction()==MotionEvent.ACTION_UP)
         {  
            // setSaturation resets the matrix first, so saturation 1 gives the identity and
            // restores the original colours.
            cm.setSaturation(1f);
            imgbut.getDrawable().setColorFilter(new ColorMatrixColorFilter(cm));  
             imgbut.setBackgroundDrawable(imgbut.getDrawable()); 
         }
         else if(event.getAction()==MotionEvent.ACTION_CANCEL){
        	 cm.setSaturation(1f);
             imgbut.getDrawable().setColorFilter(new ColorMatrixColorFilter(cm));  
             imgbut.setBackgroundDrawable(imgbut.getDrawable()); 
         }
		// Returning false leaves the event unconsumed, so the view's own click handling still
		// runs.
		return false;
	}
};

public final static  View.OnTouchListener backOnTouchListener = new View.OnTouchListener() {

	@Override
	public boolean onTouch(View imgbut, MotionEvent event) {

         ColorMatrix cm = new ColorMatrix();
         if(event.getAction()==MotionEvent.ACTION_DOWN)
         {  
             // Halves red, green, blue and alpha, so the background looks darker and half
             // transparent while pressed.
             cm.setScale(0.5f,0.5f,0.5f,0.5f); 
             imgbut.getBackground().setColorFilter(new ColorMatrixColorFilter(cm));  
             imgbut.setBackgroundDrawable(imgbut.getBackground()); 
         }  
         else if(event.getAction()==MotionEvent.ACTION_UP)
         {  
            cm.setSaturation(1f);
            imgbut.getBackground().setColorFilter(new ColorMatrixColorFilter(cm));  
             imgbut.setBackgroundDrawable(imgbut.getBackground()); 
         }
         else if(event.getAction()==MotionEvent.ACTION_CANCEL){
        	 cm.setSaturation(1f);
             imgbut.getBackground().setColorFilter(new ColorMatrixColorFilter(cm));  
             imgbut.setBackgroundDrawable(imgbut.getBackground()); 
         }
		return false;
	}
};
}
