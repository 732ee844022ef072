package com.minenix.utils.common;

import android.content.res.Resources;

public class ScreenUtils {

    /**
     * Converts dp to whole pixels with the screen density, rounded to the nearest pixel. It reads
     * the system display metrics, so no Context is needed.
     */
    public static int dip2px(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
