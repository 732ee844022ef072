/*
 * Loads a saturation matrix: 0 gives grayscale, 1 leaves colors unchanged.
 */
package com.minenix.imagefilter;

public class SaturationMtFilter extends ImageMtFilter{
	public void SetFilter(float saturation){
		matrix.reset();
		matrix.setSaturation(saturation);
	}
}
