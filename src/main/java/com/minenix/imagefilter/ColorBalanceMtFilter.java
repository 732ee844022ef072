/*
 * Builds a color matrix that scales red, green and blue by separate factors with alpha and offsets
 * untouched, or loads any caller-supplied 4×5 matrix given as 20 values.
 */
package com.minenix.imagefilter;

public class ColorBalanceMtFilter extends ImageMtFilter {
	private float mRed   = 0;
	private float mGreen = 0;
	private float mBlue  = 0;
	public void SetFilter(float R,float G,float B){
		 mRed   = R;
		 mGreen = G;
		 mBlue  = B;
		 matrix.reset();
		 float m[] = { mRed,   0,      0,      0, 0,  
				        0,     mGreen, 0,      0, 0,  
				        0,     0,      mBlue,  0, 0,  
				        0,     0,      0,      1, 0,  
		 };  
		 matrix.set(m);
	}
	
	public void SetColorArray(float[] array){
		matrix.reset();
        	matrix.set(array);
	}
}
