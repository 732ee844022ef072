/*
 * Construction and every image setter pass through updateBitmap, which turns the current drawable
 * into a bitmap and wraps it in a shader set on the one paint. updateShaderMatrix maps that bitmap
 * into view coordinates; it runs after each new shader and on every size change, and waits until
 * the view has a positive content size. onDraw then fills a circle with the paint, so the shader
 * supplies every pixel, and falls back to ImageView's own drawing when there is no shader.
 */
package com.minenix.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its image center-cropped into the largest circle that fits the view.
 */
public class CircleImageView extends ImageView {

    /**
     * Antialiasing smooths the circle's rim; bitmap filtering smooths the scaled pixels.
     */
    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Reused for every recalculation, so resizing allocates nothing.
     */
    private final Matrix mShaderMatrix = new Matrix();
    private Bitmap mBitmap;
    private BitmapShader mShader;

    public CircleImageView(Context context) {
        super(context);
        updateBitmap();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateBitmap();
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateBitmap();
    }

    /**
     * Each setter override keeps the shader from showing the previous image after the drawable
     * changes.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateBitmap();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        updateBitmap();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        updateBitmap();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The content square changes with the size, so only the mapping is redone; the bitmap and
        // shader are kept.
        updateShaderMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // No shader means toBitmap found no drawable.
        if (mShader == null) {
            super.onDraw(canvas);
            return;
        }
        // The circle is centred in the area inside the padding; a 200x100 content area with
        // padding 10 gives centre (110, 60) and radius 50.
        float cx = getPaddingLeft() + contentWidth() / 2f;
        float cy = getPaddingTop() + contentHeight() / 2f;
        float radius = Math.min(contentWidth(), contentHeight()) / 2f;
        canvas.drawCircle(cx, cy, radius, mBitmapPaint);
    }

    private int contentWidth() {
        // Negative when padding exceeds the width; updateShaderMatrix skips such sizes.
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int contentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * Takes the drawable's pixels as a bitmap (drawing non-bitmap drawables into one) and makes the
     * shader the circle is painted with.
     */
    private void updateBitmap() {
        if (mBitmapPaint == null) {
            // Called by ImageView's constructor for an android:src, before this class's fields
            // exist; the constructor here calls it again afterwards.
            return;
        }
        mBitmap = toBitmap(getDrawable());
        if (mBitmap == null) {
            mShader = null;
            mBitmapPaint.setShader(null);
        } else {
            // CLAMP repeats edge pixels beyond the bitmap, but after center-crop scaling the
            // bitmap covers the whole circle.
            mShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mBitmapPaint.setShader(mShader);
            // Done now in case the view is already sized; otherwise onSizeChanged does it later.
            updateShaderMatrix();
        }
        invalidate();
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            // Color drawables have no size; one pixel of the color is enough.
            w = 1;
            h = 1;
        }
        // ARGB_8888 keeps the drawable's transparency.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Scales the bitmap to cover the content square and centres it (center crop).
     */
    private void updateShaderMatrix() {
        if (mShader == null || mBitmap == null || contentWidth() <= 0 || contentHeight() <= 0) {
            return;
        }
        float diameter = Math.min(contentWidth(), contentHeight());
        int bw = mBitmap.getWidth();
        int bh = mBitmap.getHeight();
        // The larger ratio makes the bitmap cover both sides: content 100x100 and bitmap 400x200
        // give scale max(0.25, 0.5) = 0.5, so 200x100, and dx = padding - 50 trims 50 pixels from
        // each side.
        float scale = Math.max(diameter / bw, diameter / bh);
        float dx = getPaddingLeft() + (contentWidth() - bw * scale) / 2f;
        float dy = getPaddingTop() + (contentHeight() - bh * scale) / 2f;
        mShaderMatrix.setScale(scale, scale);
        // Translating after scaling keeps dx and dy in view pixels rather than scaled bitmap
        // pixels.
        mShaderMatrix.postTranslate(dx, dy);
        mShader.setLocalMatrix(mShaderMatrix);
    }
}
