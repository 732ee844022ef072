/*
 * Starts property animations on a View. translateXY and scaleXY animate translation or scale on
 * both axes at once with the animator's default duration. scaleXYAndRestore scales to the given
 * factors over 200 ms, then a second 200 ms animation scales back to 1.
 */
package com.minenix.utils.common;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class AnimationUtils {

	public static void translateXY(View v, float x, float y) {
		PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, x);
		PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, y);
		ObjectAnimator.ofPropertyValuesHolder(v, pvhX, pvhY).start();
	}

	public static void scaleXY(View v, float x, float y) {
		PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, x);
		PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, y);
		ObjectAnimator.ofPropertyValuesHolder(v, pvhX, pvhY).start();
	}

	public static void scaleXYAndRestore(View v, float x, float y) {
		PropertyValuesHolder sX, sY;
		sX = PropertyValuesHolder.ofFloat(View.SCALE_X, x);
		sY = PropertyValuesHolder.ofFloat(View.SCALE_Y, y);
		ObjectAnimator.ofPropertyValuesHolder(v, sX, sY).setDuration(200).start();

		sX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1);
		sY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1);
		ObjectAnimator an = ObjectAnimator.ofPropertyValuesHolder(v, sX, sY).setDuration(200);
		// The 200 ms delay equals the first animation's duration, so the restore to 1 begins as
		// the first scale ends.
		an.setStartDelay(200);
		an.start();
	}
}
