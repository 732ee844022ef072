/*
 * A banner view for the top of a screen that shows a message on a success or failure background
 * and hides itself, with optional fade animations. It has two layouts, chosen by type: a centered
 * message, or a left-aligned message with a revoke row beside it. setContent(boolean, String) sets
 * the background and text and resets type to the default. show(boolean, boolean) then lays out the
 * children for the current type, and show(boolean, long) makes the view visible and schedules any
 * timed hide; hide makes it invisible again.
 */
package com.minenix.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minenix.R;
import com.minenix.utils.common.ScreenUtils;

public class TopToastView extends FrameLayout {
    /**
     * The type picks the layout that show applies; setContent(boolean, String) resets it to
     * TYPE_DEFAULT.
     */
    private static final int TYPE_DEFAULT = 0;
    private static final int TYPE_REVOCATION_UNINTERESTED = 1;

    private TextView tvContent;
    private TextView tvRevocation;
    private LinearLayout ll_revocation;
    private int type = TYPE_DEFAULT;
    /**
     * The pending auto-hide; each timed show replaces both fields after removing any earlier
     * callback.
     */
    private Handler hideHandler;
    private Runnable hideRunnable;


    public TopToastView(Context context) {
        super(context);
        init(context);
    }

    public TopToastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // In a layout-editor preview nothing is inflated, and the child fields stay null.
        if (!isInEditMode()) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.ctl_top_toast_view, this, true);

            tvContent = (TextView) findViewById(R.id.tvContent);
            tvContent.setTextColor(getResources().getColor(R.color.top_toast_text));
            tvContent.setTextSize(14);
            TextPaint tp = tvContent.getPaint();
            tp.setFakeBoldText(true);

            ll_revocation = (LinearLayout) findViewById(R.id.ll_revocation);
            tvRevocation = (TextView) findViewById(R.id.tvRevocation);
            tvRevocation.setTextColor(getResources().getColor(R.color.top_toast_text));
            tvRevocation.setTextSize(14);
            TextPaint tp_revo = tvRevocation.getPaint();
            tp_revo.setFakeBoldText(true);
            tvRevocation.setText("撤销");
            ll_revocation.setVisibility(INVISIBLE);
        }
    }

    /**
     * type must be set after setContent, because setContent resets it to TYPE_DEFAULT; this toast
     * stays up until hide is called.
     */
    public void showUninterested(String msg) {
        setContent(true, msg);
        type = TYPE_REVOCATION_UNINTERESTED;
        show(true, false);
    }

    public void show(boolean animation, boolean autoHide) {
        if (type == TYPE_REVOCATION_UNINTERESTED) {
            // The parent of tvContent must give it FrameLayout.LayoutParams, or this cast throws
            // ClassCastException.
            FrameLayout.LayoutParams layoutParams = (LayoutParams) tvContent.getLayoutParams();
            layoutParams.setMargins(ScreenUtils.dip2px(17), 0, 0, 0);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            tvContent.setLayoutParams(layoutParams);
            ll_revocation.setVisibility(VISIBLE);
        }
        else if (type == TYPE_DEFAULT) {
            FrameLayout.LayoutParams layoutParams = (LayoutParams) tvContent.getLayoutParams();
            int margin = ScreenUtils.dip2px(6);
            layoutParams.setMargins(margin, margin, margin, margin);
            layoutParams.gravity = Gravity.CENTER;
            tvContent.setLayoutParams(layoutParams);
            ll_revocation.setVisibility(INVISIBLE);
        }

        // autoHide hides the view after 1500 ms; otherwise -1 leaves the toast visible until hide
        // is called.
        if (autoHide)
            show(animation, 1500);
        else
            show(animation, -1);
    }

    public void show(boolean animation, long showtime) {
        setVisibility(VISIBLE);
        // Removing the hide scheduled by an earlier show means a second show within 1500 ms keeps
        // the toast up for its full new period instead of vanishing at the old deadline.
        if (hideHandler != null)
            hideHandler.removeCallbacks(hideRunnable);
        if (animation)
            startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.top_toast_fading_in));
        if (showtime > 0) {
            // The Handler binds to the calling thread's Looper, so this must run on a thread that
            // has one, normally the UI thread.
            hideHandler = new Handler();
            hideRunnable = new Runnable() {
                @Override
                public void run() {
                    hide(true);
                }
            };
            hideHandler.postDelayed(hideRunnable, showtime);
        }
    }

    public void hide(boolean animation) {
        // Acting only while visible keeps a repeated hide from playing the fade-out again;
        // INVISIBLE keeps the view's space in the layout.
        if (getVisibility() == VISIBLE) {
            if (animation)
                this.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.top_toast_fading_out));
            setVisibility(INVISIBLE);
        }
    }

    /**
     * Changes only the text; the background and type stay as they were set before.
     */
    public void setContent(String content) {
        tvContent.setText(content);
    }

    public void setContent(boolean success, String message) {
        type = TYPE_DEFAULT;
        if (success)
            setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_toast_success));
        else
            setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_toast_fail));
        tvContent.setText(message);
    }

}
