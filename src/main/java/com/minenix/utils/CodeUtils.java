/*
 * Integer request codes; all five values differ, so a returned result can be matched to its
 * request.
 */
package com.minenix.utils;

public class CodeUtils {
	/** 捕捉照相机请求码*/
	public static final int REQUEST_CODE_CAPTURE_CAMEIA = 88;
	/** 选择图片请求码*/
	public static final int REQUEST_CODE_PICK_IMAGE = 100;
	public static final int REQUEST_CODE_PICK_LOGO_IMAGE = 98;
	public static final int REQUEST_CODE_PICK_LOGO_IMAGE_1 = 111;
	public static final int REQUEST_CODE_PICK_LOGO_IMAGE_2 = 112;
}
