package com.minenix.utils.common;

import android.graphics.Bitmap;

import java.io.Closeable;
import java.io.IOException;

/**
 * Null-safe release of streams, readers, cursors and bitmaps, for use in finally blocks. Each
 * call may be repeated on the same object.
 */
public class CloseUtils {

    /**
     * Closes any stream, reader, zip stream or Cursor. A failure to close is logged and ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Recycles the bitmap unless it is null or already recycled.
     */
    public static void close(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
