/*
 * Holds a Picasso Transformation that rotates each loaded bitmap by a fixed angle, plus a
 * recursive delete for a file or a whole directory tree.
 */
package com.minenix.utils.thirdparty;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import com.squareup.picasso.Transformation;

import java.io.File;

public class PicassoUtils {

    public static class TransformationRotateDefend implements Transformation {
        private int angle;

        public TransformationRotateDefend(int angle) {
            this.angle = angle;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            Bitmap result;
            if (angle != 0) {
                Matrix matrix = new Matrix();
                Log.i("PhotoAdapter", "相册adapter---------旋转");
                matrix.postRotate(angle);
                result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
                Log.i("PhotoAdapter", "相册adapter---------回收");
                if (source != null && !source.isRecycled()) {
                    source.recycle();
                }
            } else {
                Log.i("PhotoAdapter", ":::相册adapter---------不旋转");
                result = source;
            }
            return result;
        }

        @Override
        public String key() {
            return "TransformRotateDefend";
        }
    }

    /**
     * Children are deleted before their directory because File.delete removes only empty
     * directories; the results of delete are ignored.
     */
    public static void deleteDirectoryTree(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteDirectoryTree(child);
            }
        }
        fileOrDirectory.delete();
    }

}
