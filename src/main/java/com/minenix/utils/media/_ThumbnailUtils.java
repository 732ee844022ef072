package com.minenix.utils.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;

import com.minenix.helper.FilterHelper;
import com.minenix.utils.common.CloseUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image size checks and saving for picked photos. Not the thumbnail cache in ThumbnailUtils.
 */
public class _ThumbnailUtils {

    /**
     * Reads only the image header behind the uri (file:// or content://) and returns its size as
     * a Rect from (0, 0). Returns null when the uri cannot be opened or holds no decodable image.
     */
    public static Rect decodeBoundsInfo(Context context, Uri uri) {
        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
            if (is == null) {
                return null;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, opts);
            if (opts.outWidth <= 0 || opts.outHeight <= 0) {
                return null;
            }
            return new Rect(0, 0, opts.outWidth, opts.outHeight);
        } catch (IOException e) {
            return null;
        } catch (SecurityException e) {
            return null;
        } finally {
            CloseUtils.close(is);
        }
    }

    /**
     * Writes the bitmap to the file as JPEG at the given quality (0 to 100), creating the file and
     * its folders. Returns false when nothing was written.
     */
    public static boolean saveBitmapCompress(Bitmap bitmap, File file, int quality) {
        if (file == null) {
            return false;
        }
        return FilterHelper.saveBitmapCompress(bitmap, file.getAbsolutePath(), quality);
    }
}
