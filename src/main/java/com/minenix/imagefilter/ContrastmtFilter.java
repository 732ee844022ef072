package com.minenix.imagefilter;

public class ContrastmtFilter extends ImageMtFilter {
	/**
	 * Multiplies R, G and B by i with no offset; 1 leaves the image unchanged.
	 */
	public void SetFilter(float i) {
		matrix.reset();
		final float m[] = {  
				i,0,0,0,0,  
				0,i,0,0,0,  
				0,0,i,0,0,  
				0,0,0,1,0,  
        };
        matrix.set(m);
	}
}
