/*
 * Returns the bitmap unchanged; public, so subclasses can override handleImage.
 */
package com.minenix.imagefilter;

import android.graphics.Bitmap;

public class ImageFilterBase {
    public Bitmap handleImage(Bitmap bm) {
        return bm;
    }
}
