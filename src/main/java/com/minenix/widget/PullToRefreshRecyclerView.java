/*
 * Plugs a RecyclerView into the pull-to-refresh base class. The base calls createRefreshableView
 * to make the inner list, and asks isReadyForPullStart and isReadyForPullEnd whether a vertical
 * pull at the top or bottom may begin. Both checks need exact pixel alignment of the edge item
 * with the list's padded edge, so a list scrolled even one pixel away is not ready.
 */
package com.minenix.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.minenix.R;
import com.minenix.app.AppCtx;
import com.minenix.utils.common.ScreenUtils;

public class PullToRefreshRecyclerView extends PullToRefreshBase<RecyclerView> {
	
	
	
	public PullToRefreshRecyclerView(Context context) {
		super(context);
	}
	public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	public PullToRefreshRecyclerView(Context context, Mode mode) {
		super(context, mode);
	}
	
	public PullToRefreshRecyclerView(Context context, Mode mode,
			AnimationStyle style) {
		super(context, mode, style);
	}
	
	@Override
	public Orientation getPullToRefreshScrollDirection() {
	return Orientation.VERTICAL;
	}
	@Override
	protected RecyclerView createRefreshableView(Context context,
	AttributeSet attrs) {
	// The fixed id lets the inner list be found by R.id.recycler in the view hierarchy.
	RecyclerView recycler = new RecyclerView(context, attrs);
	recycler.setId(R.id.recycler);
	return recycler;
	}
	
	/**
	 * Ready only when the last child in view is the adapter's last item and the lowest item bottom
	 * equals the height minus the bottom padding. For example, with height 1000 and bottom padding
	 * 40, a last item ending at 960 passes, while one ending at 959 or 961 does not.
	 */
	@Override
	protected boolean isReadyForPullEnd() {
	    boolean result = false;
	    final RecyclerView recycler = getRefreshableView();
	    View lastVisChild = recycler.getChildAt(recycler.getChildCount() - 1);
	    if (lastVisChild != null) {
            View lastview = null;
            int lastPosition = recycler.getChildAdapterPosition(lastVisChild);
            int itemCount = recycler.getAdapter().getItemCount();
            RecyclerView.LayoutManager layoutManager = recycler.getLayoutManager();
	        // A staggered grid reports one last-visible position per span. The loop keeps the view
	        // with the greatest bottom and stops at the first span whose view isn't laid out;
	        // spans ending at 900 and 960 give 960.
	        if (layoutManager instanceof StaggeredGridLayoutManager) {
                int[] lastVisiblePositions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
                lastview = layoutManager.findViewByPosition(lastVisiblePositions[0]);
                for (int i = 1; i < lastVisiblePositions.length; ++i) {
                    View v = layoutManager.findViewByPosition(lastVisiblePositions[i]);
                    if (v == null)
                        break;
                    else if (lastview.getBottom() < v.getBottom()) {
                        lastview = v;
                    }
                }
                result = (lastPosition == itemCount - 1) && (lastview.getBottom() == (recycler.getHeight() - recycler.getPaddingBottom()));
            }
            else {
                // GridLayoutManager is a subclass of LinearLayoutManager, so both branches call
                // the same method; any other layout manager leaves position 0.
                int lastItemPosition = 0;
                if (layoutManager instanceof GridLayoutManager) {
                    lastItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                }else if (layoutManager instanceof LinearLayoutManager) {
                    lastItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                }
                lastview = layoutManager.findViewByPosition(lastItemPosition);
                result =(lastPosition == itemCount - 1) && (lastview.getBottom() == (recycler.getHeight() - recycler.getPaddingBottom()));
            }
        }
	    return result;
	}
	@Override
	protected boolean isReadyForPullStart() {
	    boolean result = false;
	    final RecyclerView recycler = getRefreshableView();
	    View firstVisibleChild = recycler.getChildAt(0);
	    if (firstVisibleChild != null) {
	        int firstPosition = recycler.getChildAdapterPosition(firstVisibleChild);
	        // j1 scales the screen width by the bannerHeight/bannerWidth ratio, then adds a third
	        // of (screen width minus dip2px(8)) and dip2px(82), all in integer math with the
	        // dimensions truncated before dividing. Example: width 720, banner dimensions 180 and
	        // 360 px, and dip2px giving 16 and 164, so 720*180/360 = 360, (720-16)/3 = 234, and j1
	        // = 360+234+164 = 758.
	        int j1 = AppCtx.getInstance().getScreenWidth() * (int) getResources().getDimension(R.dimen.bannerHeight) / (int) getResources().getDimension(R.dimen.bannerWidth) + (AppCtx.getInstance().getScreenWidth() - ScreenUtils.dip2px(8)) / 3 + ScreenUtils.dip2px(82);
	        //-- topic detail
	        int j2 = AppCtx.getInstance().getScreenWidth() * getResources().getDimensionPixelOffset(R.dimen.topic_detail_bg_temHeight) / getResources().getDimensionPixelOffset(R.dimen.topic_detail_bg_temWidth);
	        // j3 is width*140/320 plus dip2px(40); for a width of 720 the first term is 315.
	        final int j3 = AppCtx.getInstance().getScreenWidth() * 140 / 320 + ScreenUtils.dip2px(40);
	        result = (firstPosition == 0) && (firstVisibleChild.getTop() == recycler.getPaddingTop() + j1 || firstVisibleChild.getTop() == recycler.getPaddingTop() || firstVisibleChild.getTop() == recycler.getPaddingTop() + j2 || firstVisibleChild.getTop() == recycler.getPaddingTop() + j3);
	    }
	    return result;
	}
}
