package com.minenix.imagefilter;

public class HuemtFilter extends ImageMtFilter {
	/**
	 * Value is in degrees; imageFilterLayer passes values from -180 to 180.
	 */
	public void SetFilter(int Value){
		matrix.reset();
		matrix.setRotate(0, Value);
		matrix.setRotate(1, Value);
		matrix.setRotate(2, Value);
	}
}
