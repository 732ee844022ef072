package com.minenix.imagefilter;

public class BrightnessmtFilter extends ImageMtFilter {
	public void SetFilter(float offset) {
		matrix.reset();
		// Adds offset to R, G and B on the 0–255 scale; alpha is left as is.
		final float m[] = {  
				 1,0,0,0,  offset,  
				 0,1,0,0,  offset,  
				 0,0,1,0,  offset,  
				 0,0,0,1,  0,  
		 };  
         matrix.set(m);
	}
}
