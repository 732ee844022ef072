/*
 * Holds one set of image adjustment values: saturation, brightness, contrast, r, g, b and an int
 * hue. The constructor fills all seven at once, and each value has its own getter and setter. No
 * range is checked or clamped here, so any reader of these values receives whatever was stored.
 */
package com.minenix.model;

public class FilterData {
	//饱和度
	private float mSaturationValue;
	//亮度
	private float  mBrightnessValue;
	//对比度
	private float mContrastmtFilterValue;
	private float r;
	private float g;
	private float b;
	//色相
	private int mHuemtFilter;
	
	/**
	 * Arguments follow the field order, and only hue, the last one, is an int. Swapping two of the
	 * six float arguments still compiles and puts values into the wrong fields.
	 */
	public FilterData(float mSaturationValue, float mBrightnessValue,
			float mContrastmtFilterValue, float r, float g, float b,
			int mHuemtFilter) {
		super();
		this.mSaturationValue = mSaturationValue;
		this.mBrightnessValue = mBrightnessValue;
		this.mContrastmtFilterValue = mContrastmtFilterValue;
		this.r = r;
		this.g = g;
		this.b = b;
		this.mHuemtFilter = mHuemtFilter;
	}
	public float getmSaturationValue() {
		return mSaturationValue;
	}
	public void setmSaturationValue(float mSaturationValue) {
		this.mSaturationValue = mSaturationValue;
	}
	public float getmBrightnessValue() {
		return mBrightnessValue;
	}
	public void setmBrightnessValue(float mBrightnessValue) {
		this.mBrightnessValue = mBrightnessValue;
	}
	public float getmContrastmtFilterValue() {
		return mContrastmtFilterValue;
	}
	public void setmContrastmtFilterValue(float mContrastmtFilterValue) {
		this.mContrastmtFilterValue = mContrastmtFilterValue;
	}
	public float getR() {
		return r;
	}
	public void setR(float r) {
		this.r = r;
	}
	public float getG() {
		return g;
	}
	public void setG(float g) {
		this.g = g;
	}
	public float getB() {
		return b;
	}
	public void setB(float b) {
		this.b = b;
	}
	public int getmHuemtFilter() {
		return mHuemtFilter;
	}
	public void setmHuemtFilter(int mHuemtFilter) {
		this.mHuemtFilter = mHuemtFilter;
	}
	/**
	 * Prints every field under its field name, in the same order as the constructor arguments.
	 */
	@Override
	public String toString() {
		return "FilterData [mSaturationValue=" + mSaturationValue
				+ ", mBrightnessValue=" + mBrightnessValue
				+ ", mContrastmtFilterValue=" + mContrastmtFilterValue + ", r="
				+ r + ", g=" + g + ", b=" + b + ", mHuemtFilter="
				+ mHuemtFilter + "]";
	}
	
}
