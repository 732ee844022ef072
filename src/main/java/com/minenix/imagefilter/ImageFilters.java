package com.minenix.imagefilter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * A chain of filters applied in the order they were added. Color-matrix filters (ImageMtFilter)
 * that follow each other are folded into one matrix and drawn in a single pass; other filters
 * (ImageFilterBase, such as BlurFilter) run on the result at their place in the chain.
 */
public class ImageFilters {

    private final List<Object> filters = new ArrayList<Object>();

    /**
     * Empties the chain.
     */
    public void reset() {
        filters.clear();
    }

    /**
     * Adds a color-matrix filter. Its matrix is read when handleImage runs, so later SetFilter
     * calls on it still take effect.
     */
    public void addFilter(ImageMtFilter filter) {
        if (filter != null) {
            filters.add(filter);
        }
    }

    public void addFilter(ImageFilterBase filter) {
        if (filter != null) {
            filters.add(filter);
        }
    }

    /**
     * Returns a new ARGB_8888 bitmap holding the filtered image. The source bitmap is neither
     * changed nor recycled, so the caller still owns it. Returns null for a null source.
     */
    public Bitmap handleImage(Bitmap src) {
        if (src == null) {
            return null;
        }
        Bitmap current = src;
        ColorMatrix pending = null;
        for (Object filter : filters) {
            if (filter instanceof ImageMtFilter) {
                ColorMatrix matrix = ((ImageMtFilter) filter).getMatrix();
                if (matrix == null) {
                    continue;
                }
                if (pending == null) {
                    pending = new ColorMatrix(matrix);
                } else {
                    // postConcat applies the new matrix after the ones already folded in.
                    pending.postConcat(matrix);
                }
            } else {
                if (pending != null) {
                    current = replace(current, applyMatrix(current, pending), src);
                    pending = null;
                }
                current = replace(current, ((ImageFilterBase) filter).handleImage(current), src);
            }
        }
        if (pending != null || current == src) {
            // A chain with no matrix left still returns a copy, so the result is never the source.
            current = replace(current, applyMatrix(current, pending), src);
        }
        return current;
    }

    /**
     * Draws the bitmap through the matrix (or unchanged when it is null) into a new bitmap of the
     * same size.
     */
    private static Bitmap applyMatrix(Bitmap bm, ColorMatrix matrix) {
        Bitmap out = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (matrix != null) {
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        }
        canvas.drawBitmap(bm, 0, 0, paint);
        return out;
    }

    /**
     * Moves the chain on to next, recycling the previous step's bitmap when it is an intermediate
     * one (never the caller's source).
     */
    private static Bitmap replace(Bitmap previous, Bitmap next, Bitmap src) {
        if (next == null) {
            return previous;
        }
        if (previous != next && previous != src && !previous.isRecycled()) {
            previous.recycle();
        }
        return next;
    }
}
