/*
 * Composes rotations by one angle in degrees about the red, green and blue axes into one matrix.
 */
package com.minenix.imagefilter;

import android.graphics.ColorMatrix;

public class HuemtFilter extends ImageMtFilter {
	public void SetFilter(int Value){
		matrix.reset();
		matrix.setRotate(0, Value);
		ColorMatrix rotation = new ColorMatrix();
		rotation.setRotate(1, Value);
		matrix.postConcat(rotation);
		rotation.setRotate(2, Value);
		matrix.postConcat(rotation);
	}
}
