package com.minenix.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.minenix.R;

/**
 * Pull-to-refresh wrapper around a horizontal RecyclerView: the horizontal twin of
 * PullToRefreshRecyclerView. Pulling is allowed at an end when the edge item of the adapter is
 * attached and lies exactly at that side's padding edge (counting its margin and decoration).
 */
public class PullToRefreshHorizontalRecyclerView extends PullToRefreshBase<RecyclerView> {

	public PullToRefreshHorizontalRecyclerView(Context context) {
		super(context);
	}

	public PullToRefreshHorizontalRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshHorizontalRecyclerView(Context context, Mode mode) {
		super(context, mode);
	}

	public PullToRefreshHorizontalRecyclerView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
	}

	@Override
	public Orientation getPullToRefreshScrollDirection() {
		return Orientation.HORIZONTAL;
	}

	@Override
	protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
		RecyclerView recycler = new RecyclerView(context, attrs);
		// The same fixed id as the vertical twin, for lookup and view state saving.
		recycler.setId(R.id.recycler);
		return recycler;
	}

	/**
	 * The last attached child is the adapter's last item and its right edge sits at the right
	 * padding edge.
	 */
	@Override
	protected boolean isReadyForPullEnd() {
		final RecyclerView recycler = getRefreshableView();
		if (recycler.getAdapter() == null) {
			return false;
		}
		View lastChild = recycler.getChildAt(recycler.getChildCount() - 1);
		if (lastChild == null) {
			return false;
		}
		int position = recycler.getChildAdapterPosition(lastChild);
		return position == recycler.getAdapter().getItemCount() - 1
				&& outerRight(recycler, lastChild) == recycler.getWidth() - recycler.getPaddingRight();
	}

	/**
	 * The first attached child is adapter item 0 and its left edge sits at the left padding
	 * edge.
	 */
	@Override
	protected boolean isReadyForPullStart() {
		final RecyclerView recycler = getRefreshableView();
		View firstChild = recycler.getChildAt(0);
		if (firstChild == null) {
			return false;
		}
		return recycler.getChildAdapterPosition(firstChild) == 0
				&& outerLeft(recycler, firstChild) == recycler.getPaddingLeft();
	}

	/**
	 * The child's right edge including its decoration and right margin, where the layout puts
	 * the end of the item.
	 */
	private static int outerRight(RecyclerView recycler, View child) {
		RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
		return recycler.getLayoutManager().getDecoratedRight(child) + lp.rightMargin;
	}

	private static int outerLeft(RecyclerView recycler, View child) {
		RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
		return recycler.getLayoutManager().getDecoratedLeft(child) - lp.leftMargin;
	}
}
