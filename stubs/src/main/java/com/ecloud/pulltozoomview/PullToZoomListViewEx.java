/*
 * Stand-in for com.ecloud.pulltozoomview.PullToZoomListViewEx of the PullZoomView library (not
 * served by any registry): PullToZoomBase around a ListView. The zoom view and the header view over it
 * sit in a FrameLayout that is the list's header row (ListView finds views by id in its header rows
 * too, so the screens' findViewById calls reach them). setHeaderLayoutParams sets that row's size,
 * the normal size the zoom returns to. When the list comes to rest showing its last row, the
 * OnRefreshMoreListener is asked for more.
 */
package com.ecloud.pulltozoomview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToZoomListViewEx extends PullToZoomBase<ListView> implements AbsListView.OnScrollListener {

	public interface OnRefreshMoreListener {
		void onRefreshMore();
	}

	/** How long the zoom takes to spring back, in ms. */
	private static final long SPRING_BACK_MS = 200;

	// Set while the base constructor runs createRootView, so these fields have no initializers.
	private FrameLayout mHeaderContainer;
	private int mHeaderHeight;
	private OnRefreshMoreListener onRefreshMoreListener;
	private ValueAnimator springBack;

	public PullToZoomListViewEx(Context context) {
		this(context, null);
	}

	public PullToZoomListViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRootView(Context context, AttributeSet attrs) {
		ListView list = new ListView(context, attrs);
		// The outer layout keeps the XML id; the list gets the platform's list id.
		list.setId(android.R.id.list);
		list.setOnScrollListener(this);
		mHeaderContainer = new FrameLayout(context);
		mHeaderContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		list.addHeaderView(mHeaderContainer);
		return list;
	}

	@Override
	protected void onViewsReady() {
		mHeaderContainer.removeAllViews();
		if (mZoomView != null) {
			mHeaderContainer.addView(mZoomView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		if (mHeaderView != null) {
			ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
			mHeaderContainer.addView(mHeaderView, lp instanceof FrameLayout.LayoutParams ? lp
					: new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public void setAdapter(ListAdapter adapter) {
		mRootView.setAdapter(adapter);
	}

	/** The header row's size; its height is the zoom's normal height. */
	public void setHeaderLayoutParams(AbsListView.LayoutParams layoutParams) {
		mHeaderHeight = layoutParams.height;
		mHeaderContainer.setLayoutParams(layoutParams);
	}

	public void setOnRefreshMoreListener(OnRefreshMoreListener onRefreshMoreListener) {
		this.onRefreshMoreListener = onRefreshMoreListener;
	}

	/** Shows the list from the given row (0 is the header row). */
	public void scrollToPosition(int position) {
		mRootView.setSelection(position);
	}

	@Override
	protected void pullHeaderToZoom(int newScrollValue) {
		if (springBack != null && springBack.isRunning()) {
			springBack.cancel();
		}
		setHeaderHeight(normalHeight() - newScrollValue);
	}

	@Override
	public void smoothScrollToTop() {
		int from = mHeaderContainer.getLayoutParams().height;
		int to = normalHeight();
		if (from == to) {
			return;
		}
		springBack = ValueAnimator.ofInt(from, to);
		springBack.setDuration(SPRING_BACK_MS);
		springBack.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderHeight((Integer) animation.getAnimatedValue());
			}
		});
		springBack.start();
	}

	@Override
	protected boolean isReadyForPullStart() {
		if (mRootView.getChildCount() == 0) {
			return true;
		}
		return mRootView.getFirstVisiblePosition() == 0 && mRootView.getChildAt(0).getTop() >= mRootView.getPaddingTop();
	}

	/** The height set by setHeaderLayoutParams, or else the row's height when first laid out. */
	private int normalHeight() {
		if (mHeaderHeight <= 0) {
			mHeaderHeight = mHeaderContainer.getHeight();
		}
		return mHeaderHeight;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && onRefreshMoreListener != null
				&& view.getCount() > mRootView.getHeaderViewsCount()
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			onRefreshMoreListener.onRefreshMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mZoomView == null) {
			return;
		}
		// With parallax, the picture moves up at half the speed of the list while its row leaves.
		int offset = 0;
		if (isParallax && firstVisibleItem == 0 && view.getChildCount() > 0) {
			offset = -view.getChildAt(0).getTop() / 2;
		}
		mZoomView.setTranslationY(offset);
	}
}
