/*
 * Stand-in for com.ecloud.pulltozoomview.PullToZoomBase of the PullZoomView library (not served by
 * any registry). A LinearLayout holding a scrolling root view (made by createRootView) whose top
 * part is a zoom view (a picture) with a header view over it. Pulling down while the root view shows
 * its top stretches the zoom part (pullHeaderToZoom) and reports onPullZooming with the pull as a
 * scroll value (negative, in px); letting go springs it back (smoothScrollToTop) and reports
 * onPullZoomEnd.
 *
 * The zoom and header views come from the layout: either attributes named zoomView and headerView
 * (any namespace) holding layout references, or the layout's own child views, the first being the
 * zoom view and the second (optional) the header view.
 */
package com.ecloud.pulltozoomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class PullToZoomBase<T extends View> extends LinearLayout {

	public interface OnPullZoomListener {
		void onPullZooming(int newScrollValue);

		void onPullZoomEnd();
	}

	/** The zoom grows by this fraction of the distance pulled. */
	private static final float FRICTION = 2.0f;

	protected T mRootView;
	protected View mHeaderView;
	protected View mZoomView;
	protected boolean isParallax = true;

	private OnPullZoomListener onPullZoomListener;
	private int mTouchSlop;
	private float mInitialMotionY, mInitialMotionX, mLastMotionY;
	private boolean isBeingDragged;
	private boolean isZooming;

	public PullToZoomBase(Context context) {
		this(context, null);
	}

	public PullToZoomBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRootView = createRootView(context, attrs);
		// The view may have read this layout's android:visibility; this layout's own governs.
		mRootView.setVisibility(View.VISIBLE);
		if (attrs != null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			for (int i = 0; i < attrs.getAttributeCount(); i++) {
				String name = attrs.getAttributeName(i);
				int layout = attrs.getAttributeResourceValue(i, 0);
				if (layout != 0 && "zoomView".equals(name)) {
					mZoomView = inflater.inflate(layout, null, false);
				} else if (layout != 0 && "headerView".equals(name)) {
					mHeaderView = inflater.inflate(layout, null, false);
				}
			}
		}
		addView(mRootView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if (mZoomView != null || mHeaderView != null) {
			onViewsReady();
		}
	}

	/** Makes the scrolling view this layout holds. */
	protected abstract T createRootView(Context context, AttributeSet attrs);

	/** Sets the zoom part to its normal size plus -newScrollValue px. */
	protected abstract void pullHeaderToZoom(int newScrollValue);

	/** Brings the zoom part back to its normal size. */
	public abstract void smoothScrollToTop();

	/** Whether the root view shows its top, so a pull may begin. */
	protected abstract boolean isReadyForPullStart();

	/** Puts mZoomView and mHeaderView (either may be null) into the root view. */
	protected abstract void onViewsReady();

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (mZoomView != null || mHeaderView != null) {
			return;
		}
		List<View> children = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) != mRootView) {
				children.add(getChildAt(i));
			}
		}
		for (View child : children) {
			removeView(child);
		}
		if (!children.isEmpty()) {
			mZoomView = children.get(0);
			mHeaderView = children.size() > 1 ? children.get(1) : null;
			onViewsReady();
		}
	}

	public void setOnPullZoomListener(OnPullZoomListener onPullZoomListener) {
		this.onPullZoomListener = onPullZoomListener;
	}

	/** With parallax on, the zoom view scrolls away more slowly than the list. */
	public void setParallax(boolean isParallax) {
		this.isParallax = isParallax;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mInitialMotionY = mLastMotionY = event.getY();
				mInitialMotionX = event.getX();
				isBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isBeingDragged && mZoomView != null && isReadyForPullStart()) {
					float dy = event.getY() - mInitialMotionY;
					float dx = Math.abs(event.getX() - mInitialMotionX);
					if (dy > mTouchSlop && dy > dx) {
						mInitialMotionY = mLastMotionY = event.getY();
						isBeingDragged = true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isBeingDragged = false;
				break;
		}
		return isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isBeingDragged) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				mLastMotionY = event.getY();
				int newScrollValue = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
				pullHeaderToZoom(newScrollValue);
				isZooming = true;
				if (onPullZoomListener != null) {
					onPullZoomListener.onPullZooming(newScrollValue);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isBeingDragged = false;
				if (isZooming) {
					isZooming = false;
					smoothScrollToTop();
					if (onPullZoomListener != null) {
						onPullZoomListener.onPullZoomEnd();
					}
				}
				return true;
		}
		return true;
	}
}
