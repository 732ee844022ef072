package com.minenix.helper;

public class RequestErrorHelper {
    
    /**
     * Shows a fixed network-error text; onRequestError shows the caller's text unchanged.
     */
    public static void onNetworkConnectError(){
        DialogHelper.showWarningTips("网络异常");
    }
    
    public static void onRequestError(String error){
        DialogHelper.showWarningTips(error);
    }
    
}
