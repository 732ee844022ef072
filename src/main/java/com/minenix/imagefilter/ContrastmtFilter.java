package com.minenix.imagefilter;

public class ContrastmtFilter extends ImageMtFilter {
	/**
	 * Multiplies R, G and B by scale with no offset; 1 leaves the image unchanged.
	 */
	public void SetFilter(float scale) {
		matrix.reset();
		final float m[] = {  
				scale,0,0,0,0,  
				0,scale,0,0,0,  
				0,0,scale,0,0,  
				0,0,0,1,0,  
        };
        matrix.set(m);
	}
}
