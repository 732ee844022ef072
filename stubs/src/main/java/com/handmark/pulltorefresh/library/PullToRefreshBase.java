/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase of the handmark
 * Android-PullToRefresh library (not served by any registry). A LinearLayout that holds the view
 * made by createRefreshableView (inside a FrameLayout), with a progress indicator before it and one
 * after it. Dragging the content away from its start (when isReadyForPullStart) or its end (when
 * isReadyForPullEnd) by more than PULL_THRESHOLD_DP and letting go starts a refresh, if the mode
 * allows that end: the indicator of that end shows and the refresh listener is told
 * (OnRefreshListener.onRefresh for either end; OnRefreshListener2.onPullDownToRefresh from the start,
 * onPullUpToRefresh from the end). pullToRefresh(Mode) does the same without a gesture.
 * onRefreshComplete ends the refresh and hides the indicator.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which ends of the content may be pulled to refresh. */
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/** The direction the content scrolls, and so the direction of the pull. */
	public enum Orientation {
		VERTICAL, HORIZONTAL
	}

	/** The look of the refresh indicator; the stand-in has one, a spinning progress bar. */
	public enum AnimationStyle {
		ROTATE
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** How far (in dp) the content must be pulled for a refresh to start on release. */
	public static final int PULL_THRESHOLD_DP = 64;
	/** The content follows the finger at this fraction of the distance moved. */
	private static final float FRICTION = 0.5f;

	private T mRefreshableView;
	private FrameLayout mRefreshableViewWrapper;
	private ProgressBar mStartIndicator;
	private ProgressBar mEndIndicator;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private boolean mRefreshing;

	private int mTouchSlop;
	private float mInitialMotion, mInitialOther, mLastMotion;
	private boolean mIsBeingDragged;
	private Mode mPullFrom;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PullToRefreshBase(Context context, Mode mode) {
		super(context);
		mMode = mode;
		init(context, null);
	}

	public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
		super(context);
		// The stand-in has a single indicator look, so the style changes nothing.
		mMode = mode;
		init(context, null);
	}

	/** The direction the refreshable view scrolls in. */
	public abstract Orientation getPullToRefreshScrollDirection();

	/** Makes the view this layout holds; attrs are the layout's own XML attributes (may be null). */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the content shows its last part, so a pull from the end may begin. */
	protected abstract boolean isReadyForPullEnd();

	/** Whether the content shows its first part, so a pull from the start may begin. */
	protected abstract boolean isReadyForPullStart();

	private void init(Context context, AttributeSet attrs) {
		boolean vertical = getPullToRefreshScrollDirection() == Orientation.VERTICAL;
		setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mRefreshableView = createRefreshableView(context, attrs);
		// The view may have read this layout's android:visibility; this layout's own governs.
		mRefreshableView.setVisibility(View.VISIBLE);
		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		mStartIndicator = newIndicator(context);
		mEndIndicator = newIndicator(context);
		int wrap = LayoutParams.WRAP_CONTENT;
		addView(mStartIndicator, new LinearLayout.LayoutParams(wrap, wrap));
		addView(mRefreshableViewWrapper, vertical
				? new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f)
				: new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		addView(mEndIndicator, new LinearLayout.LayoutParams(wrap, wrap));
	}

	private ProgressBar newIndicator(Context context) {
		ProgressBar indicator = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		indicator.setIndeterminate(true);
		indicator.setVisibility(View.GONE);
		return indicator;
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final Mode getMode() {
		return mMode;
	}

	public final void setMode(Mode mode) {
		mMode = mode == null ? Mode.DISABLED : mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	/**
	 * Starts a refresh as a pull from the given end (PULL_FROM_START or PULL_FROM_END) would, if the
	 * mode allows that end and no refresh is running. Returns whether a refresh started.
	 */
	public final boolean pullToRefresh(Mode from) {
		boolean allowed = from == Mode.PULL_FROM_START ? mMode.permitsPullFromStart()
				: from == Mode.PULL_FROM_END && mMode.permitsPullFromEnd();
		if (!allowed || mRefreshing) {
			return false;
		}
		mRefreshing = true;
		(from == Mode.PULL_FROM_START ? mStartIndicator : mEndIndicator).setVisibility(View.VISIBLE);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (from == Mode.PULL_FROM_START) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
		return true;
	}

	/** Ends the running refresh, if any, and hides its indicator. */
	public final void onRefreshComplete() {
		mRefreshing = false;
		mStartIndicator.setVisibility(View.GONE);
		mEndIndicator.setVisibility(View.GONE);
		setPullOffset(0);
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			mIsBeingDragged = false;
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startTracking(event);
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mIsBeingDragged) {
					checkForDrag(event);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mIsBeingDragged = false;
				break;
		}
		return mIsBeingDragged;
	}

	/** Takes the gesture when the content left it to this layout (e.g. an empty list). */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startTracking(event);
				return (mMode.permitsPullFromStart() && isReadyForPullStart())
						|| (mMode.permitsPullFromEnd() && isReadyForPullEnd());
			case MotionEvent.ACTION_MOVE:
				if (!mIsBeingDragged) {
					checkForDrag(event);
				} else {
					mLastMotion = motion(event);
					setPullOffset(pullDistance());
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (!mIsBeingDragged) {
					return false;
				}
				mIsBeingDragged = false;
				float distance = Math.abs(pullDistance());
				setPullOffset(0);
				if (event.getActionMasked() == MotionEvent.ACTION_UP
						&& distance >= PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density) {
					pullToRefresh(mPullFrom);
				}
				return true;
		}
		return false;
	}

	private void startTracking(MotionEvent event) {
		mInitialMotion = mLastMotion = motion(event);
		mInitialOther = other(event);
		mIsBeingDragged = false;
	}

	/** A move past the touch slop along the scroll direction, toward a ready end, starts a drag. */
	private void checkForDrag(MotionEvent event) {
		float diff = motion(event) - mInitialMotion;
		float otherDiff = Math.abs(other(event) - mInitialOther);
		if (Math.abs(diff) > mTouchSlop && Math.abs(diff) > otherDiff) {
			if (diff > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
				mPullFrom = Mode.PULL_FROM_START;
				mIsBeingDragged = true;
			} else if (diff < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
				mPullFrom = Mode.PULL_FROM_END;
				mIsBeingDragged = true;
			}
			if (mIsBeingDragged) {
				// The pull is measured from here, so the slop does not count toward it.
				mInitialMotion = mLastMotion = motion(event);
			}
		}
	}

	/** The content's offset while dragged: positive from the start, negative from the end. */
	private float pullDistance() {
		float diff = (mLastMotion - mInitialMotion) * FRICTION;
		return mPullFrom == Mode.PULL_FROM_START ? Math.max(diff, 0) : Math.min(diff, 0);
	}

	private void setPullOffset(float offset) {
		if (getPullToRefreshScrollDirection() == Orientation.VERTICAL) {
			mRefreshableViewWrapper.setTranslationY(offset);
		} else {
			mRefreshableViewWrapper.setTranslationX(offset);
		}
	}

	private float motion(MotionEvent event) {
		return getPullToRefreshScrollDirection() == Orientation.VERTICAL ? event.getY() : event.getX();
	}

	private float other(MotionEvent event) {
		return getPullToRefreshScrollDirection() == Orientation.VERTICAL ? event.getX() : event.getY();
	}
}
