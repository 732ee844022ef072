package com.minenix.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * A header shown above the first row of a vertical RecyclerView (linear, grid or staggered grid)
 * without being one of its items. attachTo puts the header over the list in the list's
 * FrameLayout parent, gives the items of the first row a top offset of exactly the header's
 * height, and moves the header with the first row as the list scrolls. Once the first row has
 * scrolled away, the header is hidden. A vertical drag that starts on the header scrolls the
 * list; taps and horizontal drags stay with the header's own views.
 */
public class RecyclerViewHeader extends RelativeLayout {

    private RecyclerView mRecycler;
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mDraggingList;

    public RecyclerViewHeader(Context context) {
        super(context);
        init(context);
    }

    public RecyclerViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * A header holding the given layout.
     */
    public static RecyclerViewHeader fromXml(Context context, int layoutRes) {
        RecyclerViewHeader header = new RecyclerViewHeader(context);
        LayoutInflater.from(context).inflate(layoutRes, header, true);
        return header;
    }

    /**
     * Call after the list's layout manager is set. The header goes just above the list in the
     * list's parent (a FrameLayout; any other parent gets a FrameLayout put around the list).
     */
    public void attachTo(RecyclerView recycler) {
        mRecycler = recycler;
        ViewGroup parent = (ViewGroup) recycler.getParent();
        if (parent == null) {
            throw new IllegalStateException("The RecyclerView must have a parent before a header is attached");
        }
        if (!(parent instanceof FrameLayout)) {
            int index = parent.indexOfChild(recycler);
            ViewGroup.LayoutParams lp = recycler.getLayoutParams();
            parent.removeView(recycler);
            FrameLayout wrapper = new FrameLayout(getContext());
            wrapper.addView(recycler, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            parent.addView(wrapper, index, lp);
            parent = wrapper;
        }
        parent.addView(this, parent.indexOfChild(recycler) + 1,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        recycler.addItemDecoration(new HeaderDecoration());
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                follow();
            }
        });
        recycler.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                follow();
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mRecycler != null && h != oldh) {
            // The first row's offset is the header height, so it changes with it.
            post(new Runnable() {
                @Override
                public void run() {
                    mRecycler.invalidateItemDecorations();
                }
            });
        }
    }

    /**
     * The height the first row is pushed down by: the laid-out height, or the height of the
     * layout params while the header has not been laid out yet.
     */
    private int headerHeight() {
        int h = getHeight();
        if (h == 0 && getLayoutParams() != null && getLayoutParams().height > 0) {
            h = getLayoutParams().height;
        }
        return h;
    }

    private int firstRowSize(RecyclerView.LayoutManager lm) {
        if (lm instanceof GridLayoutManager) {
            return ((GridLayoutManager) lm).getSpanCount();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) lm).getSpanCount();
        }
        return 1;
    }

    /**
     * Puts the header right above item 0, or hides it when item 0 is not laid out.
     */
    private void follow() {
        if (mRecycler == null) {
            return;
        }
        RecyclerView.LayoutManager lm = mRecycler.getLayoutManager();
        View first = lm == null ? null : lm.findViewByPosition(0);
        if (first == null) {
            if (mRecycler.getAdapter() == null || mRecycler.getAdapter().getItemCount() == 0) {
                // An empty list still shows the header at the top.
                setVisibility(VISIBLE);
                setTranslationY(mRecycler.getTop() + mRecycler.getPaddingTop() - getTop());
            } else {
                setVisibility(INVISIBLE);
            }
            return;
        }
        setVisibility(VISIBLE);
        int headerTop = mRecycler.getTop() + lm.getDecoratedTop(first);
        setTranslationY(headerTop - getTop());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDraggingList = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                float dy = Math.abs(ev.getY() - mDownY);
                if (mRecycler != null && dy > mTouchSlop && dy > dx) {
                    // A vertical drag: the list takes over from where the finger went down.
                    MotionEvent down = MotionEvent.obtain(ev);
                    down.setAction(MotionEvent.ACTION_DOWN);
                    down.setLocation(mDownX, mDownY);
                    forward(down);
                    down.recycle();
                    mDraggingList = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRecycler == null) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // No child took the press, so the list gets the whole gesture.
            mDraggingList = true;
        }
        if (mDraggingList) {
            forward(ev);
            if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                mDraggingList = false;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Hands a touch event to the list, moved into the list's coordinates.
     */
    private void forward(MotionEvent ev) {
        MotionEvent copy = MotionEvent.obtain(ev);
        copy.offsetLocation(getLeft() + getTranslationX() - mRecycler.getLeft(),
                getTop() + getTranslationY() - mRecycler.getTop());
        mRecycler.onTouchEvent(copy);
        copy.recycle();
    }

    /**
     * Gives the items of the first row a top offset equal to the header height.
     */
    private class HeaderDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position != RecyclerView.NO_POSITION && position < firstRowSize(parent.getLayoutManager())) {
                outRect.set(0, headerHeight(), 0, 0);
            } else {
                outRect.set(0, 0, 0, 0);
            }
        }
    }
}
