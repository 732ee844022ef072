/*
 * Draws a two-state switch itself rather than through CompoundButton's drawables: init removes the
 * button and background drawables, so only onDraw paints anything. onMeasure asks for 51×31 dp
 * plus padding. onDraw fits a track with that same ratio into whatever padded area the view
 * actually gets, centres it, and paints the track colour and the knob side from isChecked.
 * setChecked repaints after the state changes, so a tap or a call from code both show at once.
 */
package com.minenix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CompoundButton;

/**
 * An on/off switch drawn as a rounded track with a round knob: green with the knob on the right
 * when checked, grey with the knob on the left when not. A tap toggles it; like any
 * CompoundButton, the OnCheckedChangeListener hears every change, from a tap or from setChecked.
 */
public class UISwitchButton extends CompoundButton {

    private static final int DEFAULT_WIDTH_DP = 51;
    private static final int DEFAULT_HEIGHT_DP = 31;
    private static final int COLOR_ON = Color.parseColor("#4CD964");
    private static final int COLOR_OFF = Color.parseColor("#E5E5E5");
    private static final int COLOR_KNOB = Color.WHITE;
    private static final int COLOR_KNOB_BORDER = Color.parseColor("#D0D0D0");

    /**
     * Shared by every draw. onDraw sets style and colour before each shape because the previous
     * draw leaves the paint in STROKE with the border colour.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public UISwitchButton(Context context) {
        super(context);
        init();
    }

    public UISwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UISwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setClickable(true);
        setFocusable(true);
        // With no button drawable, CompoundButton paints no check mark of its own, and nothing
        // overlaps the track.
        setButtonDrawable(null);
        setBackgroundDrawable(null);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Forces a redraw so the track colour and knob position follow the new state.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize uses the exact size under an EXACTLY spec, the smaller value under AT_MOST,
        // and the desired size when unspecified. At density 2 with no padding the wish is 102×62
        // px.
        int w = resolveSize(dp(DEFAULT_WIDTH_DP) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize(dp(DEFAULT_HEIGHT_DP) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The track keeps the default proportions inside the view and is centred in it.
        float trackH = Math.min(height, width * DEFAULT_HEIGHT_DP / DEFAULT_WIDTH_DP);
        // Float arithmetic, since width is a float. Example: a padded area of 200×31 gives trackH
        // = min(31, 200×31/51 ≈ 121.6) = 31 and trackW = 51, and left moves right by (200−51)/2 =
        // 74.5.
        float trackW = trackH * DEFAULT_WIDTH_DP / DEFAULT_HEIGHT_DP;
        left += (width - trackW) / 2;
        top += (height - trackH) / 2;
        float radius = trackH / 2;

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
        mRect.set(left, top, left + trackW, top + trackH);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);

        // The knob is smaller than the track by at least 1 px per side. Example: trackH 62 gives
        // inset 3.875, so with radius 31 the knob radius is 27.125.
        float inset = Math.max(1f, trackH / 16);
        float knobR = radius - inset;
        // The knob centre sits one track radius in from the chosen end, so it is concentric with
        // that rounded cap.
        float cx = isChecked() ? left + trackW - radius : left + radius;
        float cy = top + radius;
        mPaint.setColor(COLOR_KNOB);
        canvas.drawCircle(cx, cy, knobR, mPaint);
        // A 1 px outline drawn over the filled white knob; this leaves the paint in STROKE for the
        // next call.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);
        mPaint.setColor(COLOR_KNOB_BORDER);
        canvas.drawCircle(cx, cy, knobR, mPaint);
    }

    private int dp(int value) {
        // The cast truncates: 51 dp at density 1.5 is 76.5 px, which becomes 76.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
