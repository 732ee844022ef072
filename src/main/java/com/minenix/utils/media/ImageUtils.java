package com.minenix.utils.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.ImageView;

import com.minenix.utils.common.CloseUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    public static Bitmap readBitmap(Context context, int resId) {
        return readBitmap (context, resId, null);
    }

    /**
     * A null opt is replaced by RGB_565 defaults, which use 2 bytes per pixel instead of the 4 of
     * ARGB_8888, so a 1000x1000 image takes about 2 MB rather than 4 MB. Options passed in are
     * used as given. The finally block closes the stream even if decoding throws.
     */
    public static Bitmap readBitmap(Context context, int resId, BitmapFactory.Options opt) {
        if (opt == null) {
            opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
        }
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            CloseUtils.close(is);
        }
    }

    public static Bitmap readBitmap(String uri, BitmapFactory.Options opt) {
        Bitmap bmp = null;
        if (opt == null) {
            opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(uri));
            bmp = BitmapFactory.decodeStream(fis, null, opt);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            CloseUtils.close(fis);
        }
        return bmp;
    }

    private static Bitmap readBitmap(String uri) {
        return readBitmap(uri, null);
    }

    /**
     * Does nothing when iv is null.
     */
    public static void bitmapAttach(Context context, ImageView iv, int resId) {
        if (iv != null) {
            iv.setImageBitmap(readBitmap(context, resId));
        }
    }

    public static void bitmapAttach(ImageView iv, String uri) {
        if (iv != null) {
            iv.setImageBitmap(readBitmap(uri));
        }
    }

    public static void bitmapAttach(ImageView iv, String uri, BitmapFactory.Options opt) {
        if (iv != null) {
            iv.setImageBitmap(readBitmap(uri, opt));
        }
    }

    /**
     * The view is cleared before recycling so it never draws a recycled bitmap, and only
     * BitmapDrawable contents are freed. The caller must be sure no other view or cache still uses
     * the same bitmap, since recycle makes it unusable everywhere.
     */
    public static void bitmapDetach(ImageView iv) {
        if (iv != null && iv.getDrawable() != null && iv.getDrawable() instanceof BitmapDrawable) {
            Bitmap bmp = ((BitmapDrawable) iv.getDrawable()).getBitmap();
            iv.setImageDrawable(null);
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees. An unreadable file,
     * ORIENTATION_NORMAL, ORIENTATION_UNDEFINED and every other tag value give 0.
     */
    public static int rotateImage(String path) {
        int rotate = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e1) {
            e1.printStackTrace();
            return rotate;
        }
        try {
            exif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
            rotate = 90;
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
            rotate = 180;
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
            rotate = 270;
        return rotate;
    }

    /**
     * Unlike rotateImage, keeps unknown apart from upright. It returns -1 when the file can't be
     * read or the tag is anything other than normal or one of the three rotations, and 0 only for
     * ORIENTATION_NORMAL. For example, a file without the tag gives -1 here but 0 from
     * rotateImage.
     */
    public static int rotateImage2(String path) {
        int rotate = -1;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                rotate = 90;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                rotate = 180;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                rotate = 270;
            else if(orientation == ExifInterface.ORIENTATION_NORMAL)
                rotate = 0;
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return rotate;
    }

    public static boolean isImageExists(Context context, String filename) {
        Uri uri = Uri.parse("file://" + filename);
        return isImageExists(context, uri);
    }

    /**
     * An image counts as existing only when decodeBoundsInfo returns a Rect; a null result gives
     * false.
     */
    public static boolean isImageExists(Context context, Uri uri) {
        boolean isImageExists = true;
        Rect rect = _ThumbnailUtils.decodeBoundsInfo(context, uri);
        if (rect == null)
            isImageExists = false;
        return isImageExists;
    }

}
