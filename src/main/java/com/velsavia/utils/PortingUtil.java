/*
 * Wraps view calls that differ by platform version: setting a background and shaking a view
 * sideways.
 */
package com.velsavia.utils;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public class PortingUtil {
	@SuppressLint("NewApi")
	public static void setBackground(View layout,Drawable background) {
		// setBackground exists from Jelly Bean on; older releases use setBackgroundDrawable.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			layout.setBackground(background);
		} else{
			layout.setBackgroundDrawable(background);
		}
	}
	
	/** This method vibrate a view sideways, and puts it back where it started
	 */

	public static void vibrateX(View target) {
		// Below Honeycomb, ObjectAnimator is unavailable, so the view does not move.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			float moveFactor = 5;
			float viewStartingX = target.getLeft();

			float toXShort    = viewStartingX - moveFactor;
			float fromXShort  = viewStartingX + moveFactor;
			// Alternates between left+5 and left-5 seven times over two seconds and ends at the
			// starting left. For left 100 it goes 105, 95, and so on back to 100.
			ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(target, "x", fromXShort, toXShort, fromXShort, toXShort, fromXShort, toXShort, fromXShort, toXShort, fromXShort, toXShort, fromXShort, toXShort, fromXShort, toXShort, viewStartingX);
			objectAnimator.setDuration (2000);
			objectAnimator.start ();
		}
	}
}
