package com.minenix.imagefilter;

import android.graphics.Bitmap;

/**
 * Box blur. setFilter takes the layer's blur value from 0 to 10, where 1 (the layer's neutral
 * position) and below leave the image sharp; each step above widens the blur radius by one pixel,
 * so 10 averages over 9 pixels to each side. Three passes of the box approximate a Gaussian blur.
 */
public class BlurFilter extends ImageFilterBase {

    private static final int MAX_VALUE = 10;
    private static final int PASSES = 3;

    private int radius = 0;

    public void setFilter(int value) {
        if (value < 0) {
            value = 0;
        } else if (value > MAX_VALUE) {
            value = MAX_VALUE;
        }
        radius = Math.max(0, value - 1);
    }

    /**
     * Returns the same bitmap when the radius is 0, else a new ARGB_8888 bitmap; the input is not
     * changed.
     */
    @Override
    public Bitmap handleImage(Bitmap bm) {
        if (bm == null || radius <= 0) {
            return bm;
        }
        int w = bm.getWidth();
        int h = bm.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        bm.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < PASSES; i++) {
            boxBlur(pixels, temp, w, h, radius);
            boxBlur(temp, pixels, h, w, radius);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Blurs each row of in (width w, height h) with a sliding window of 2r+1 pixels, clamping at
     * the edges, and writes the result transposed into out, so calling it twice blurs both
     * directions and restores the orientation.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r) {
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[row + clamp(i, w)];
                sa += p >>> 24;
                sr += (p >> 16) & 0xff;
                sg += (p >> 8) & 0xff;
                sb += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
                int pOut = in[row + clamp(x - r, w)];
                int pIn = in[row + clamp(x + r + 1, w)];
                sa += (pIn >>> 24) - (pOut >>> 24);
                sr += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                sg += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                sb += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private static int clamp(int i, int size) {
        return i < 0 ? 0 : (i >= size ? size - 1 : i);
    }
}
