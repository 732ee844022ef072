package com.minenix.utils;

/**
 * Thin wrappers around the warning toast. netConnectedError always shows the fixed network error
 * text.
 */
public class ErrorUtils {
    public static void netConnectedError(){
        DialogUtils.showWarningTips("网络异常");
    }

    public static void netError(String message){
        DialogUtils.showWarningTips(message);
    }
}
