/*
 * Shows network and request failures to the user as warning tips through DialogUtils.
 */
package com.minenix.helper;

import com.minenix.utils.DialogUtils;

public class RequestErrorHelper {
    
    public static void onNetworkConnectError(){
        DialogUtils.showWarningTips("网络异常");
    }
    
    public static void onRequestError(String error){
        DialogUtils.showWarningTips(error);
    }
    
}
