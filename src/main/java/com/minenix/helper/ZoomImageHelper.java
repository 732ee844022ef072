/*
 * Downsamples an image file to roughly a target box, rotates it by the angle
 * ImageUtils.rotateImage reports for the source, and saves it compressed to another path. The box
 * is fixed at 640x1038 for images, fixed at 320x519 for logos, or given by the caller.
 */
package com.minenix.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.minenix.utils.common.CloseUtils;
import com.minenix.utils.media._ThumbnailUtils;
import com.minenix.utils.media.ImageUtils;

import java.io.File;

public class ZoomImageHelper {

    public static void zoomImg(String srcPath, String toPath, int quality) {
        zoomImg(srcPath, toPath, 640, 1038, quality);
    }

    public static void zoomImg(String srcPath, String toPath, int width, int height, int quality) {
        Bitmap bitmap = null;
        Bitmap unrotatedBitmap = null;
        try {
            bitmap = zoomImage(srcPath, width, height);
            if (null != bitmap) {
                int degree = ImageUtils.rotateImage(srcPath);
                Matrix m = new Matrix();
                // A rotated copy is made only for a non-zero angle; otherwise the decoded bitmap
                // is saved as it is.
                if (degree != 0) {
                    m.postRotate(degree);
                    unrotatedBitmap = bitmap;
                    bitmap = Bitmap.createBitmap(unrotatedBitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                    CloseUtils.close(unrotatedBitmap);
                }
                _ThumbnailUtils.saveBitmapCompress(bitmap, new File(toPath), quality);
            }
        } finally {
            CloseUtils.close(bitmap);
            CloseUtils.close(unrotatedBitmap);
        }
    }

    public static Bitmap zoomImage(String srcPath, int w, int h) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;// 设置此参数可避免bitmap导致的内存溢出
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and returns no
        // pixels, so the full image is never loaded here.
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        newOpts.inJustDecodeBounds = false;
        int wl = newOpts.outWidth;
        int hl = newOpts.outHeight;
        float hh = h;
        float ww = w;
        float max;
        float min;
        float be;
        if (wl > hl) {
            max = wl;
        } else {
            max = hl;
        }
        if (wl < hl) {
            min = wl;
        } else {
            min = hl;
        }

        // The ratio is the larger of longer side over target height and shorter side over target
        // width. It is clamped to at least 1, so small images are never upscaled.
        if (max / hh > min / ww) {
            be = max / hh;
        } else {
            be = min / ww;
        }
        // 缩放的比例
        int scale = 1;
        if (be < 1.0) {
            be = 1.0f;
        }
        // This finds the smallest power of two above the ratio, then keeps whichever of it and its
        // half is nearer. For example, 3000x4000 into 640x1038 gives a ratio of 4.6875. The loop
        // stops at 8, and 4 is nearer, so the decode yields 750x1000.
        while (scale <= be) {
            scale *= 2;
        }
        int s = scale / 2;
        if (be - s < scale - be) {
            scale = s;
        }
        newOpts.inSampleSize = scale;
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        newOpts.inPurgeable = true;
        newOpts.inInputShareable = true;
        newOpts.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        return bitmap;
    }

    public static void zoomLogo(String srcPath, String to, int quality) {
        zoomImg(srcPath, to, 320, 519, quality);
    }

}
