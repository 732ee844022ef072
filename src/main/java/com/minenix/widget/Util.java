package com.minenix.widget;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {
    
    /**
     * This method coverts dp unit to equivalent device specific value in pixels. 
     * 
     * @param res Resources to get device specific display metrics
     * @param dp A value in dp(Device independent Pixels) unit. Which we need to convert into pixels
     * @return An int value to represent Pixels equivalent to dp according to device
     */
    
    public static int dpToPx(Resources res ,int dp){
         // The cast truncates toward zero: 3dp at density 1.5 gives 4.5 and returns 4.
         return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(float) dp, res.getDisplayMetrics());
    }
}
