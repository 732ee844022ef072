/*
 * Merges the API, preference and path constants into one interface and adds the two mobile code
 * request types.
 */
package com.minenix.helper;

public interface IConstants extends IConstantsApi, IConstantsSharePreference, IConstantsPath {
    String DESCRIPTOR = "com.umeng.share";
    /**
     * 获取验证码
     */
    public static final int MOBILE_GET_CODE = 1;
    /**
     * 手机注册
     */
    public static final int MOBILE_REG_CODE = 0;
}
