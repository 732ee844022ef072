package com.minenix.imagefilter;

public class BrightnessmtFilter extends ImageMtFilter {
	public void SetFilter(float i) {
		matrix.reset();
		// Adds i to R, G and B on the 0–255 scale; alpha is left as is.
		final float m[] = {  
				 1,0,0,0,  i,  
				 0,1,0,0,  i,  
				 0,0,1,0,  i,  
				 0,0,0,1,  0,  
		 };  
         matrix.set(m);
	}
}
