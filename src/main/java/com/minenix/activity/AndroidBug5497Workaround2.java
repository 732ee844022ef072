/*
 * Fits an activity's content view to the visible window area when the soft keyboard takes space,
 * and tells a listener when the keyboard shows or hides. assistActivity hooks a global layout
 * listener on the first child of the content frame. Each layout pass compares the visible frame
 * height with the root view height and writes the new height into that child's layout params,
 * keeping only the last visible height between passes.
 */
package com.minenix.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Fits the content of a full-screen activity to the visible frame when the soft keyboard shows,
 * and tells the listener when the keyboard shows or hides.
 */
public class AndroidBug5497Workaround2 {

    public interface OnInputMethodChangedListener {
        void onInputMethodShow();

        void onInputMethodHide();
    }

    private final View mChildOfContent;
    private final FrameLayout.LayoutParams frameLayoutParams;
    private final OnInputMethodChangedListener listener;
    private int usableHeightPrevious;

    /**
     * Call this after the content view is set, because the content frame's first child is read at
     * once; the listener is called without a null check.
     */
    public static void assistActivity(Activity activity, OnInputMethodChangedListener listener) {
        new AndroidBug5497Workaround2(activity, listener);
    }

    private AndroidBug5497Workaround2(Activity activity, OnInputMethodChangedListener listener) {
        this.listener = listener;
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        // Without this check, the requestLayout below would set off another layout pass every
        // time.
        if (usableHeightNow == usableHeightPrevious) {
            return;
        }
        int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
        int heightDifference = usableHeightSansKeyboard - usableHeightNow;
        // A difference of more than a quarter of the screen is taken as the keyboard.
        if (heightDifference > usableHeightSansKeyboard / 4) {
            // This equals usableHeightNow: a 1920 root with 1080 visible gives a difference of
            // 840, which is above 480, so the child becomes 1080 high.
            frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            listener.onInputMethodShow();
        } else {
            frameLayoutParams.height = usableHeightSansKeyboard;
            // This is zero only before the first pass, so startup reports no hide.
            if (usableHeightPrevious != 0) {
                listener.onInputMethodHide();
            }
        }
        mChildOfContent.requestLayout();
        usableHeightPrevious = usableHeightNow;
    }
}
