/*
 * Holds one ColorMatrix, created at construction, that subclasses rewrite in place and callers
 * read.
 */
package com.minenix.imagefilter;

import android.graphics.ColorMatrix;

public class ImageMtFilter {
    protected ColorMatrix matrix;
    public ColorMatrix getMatrix() {
    	return matrix;
    }
    
	public ImageMtFilter() {
		if (null == matrix){
			matrix = new ColorMatrix();
		}
	}
}
