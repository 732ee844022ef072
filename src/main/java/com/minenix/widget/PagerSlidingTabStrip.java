/*
 * Builds one TextView per adapter page inside a horizontal LinearLayout and keeps three values in
 * step with the pager: the selected position colours the titles, while the scroll position and
 * offset drive both the sideways scroll and the indicator drawn in onDraw. The page listener
 * updates these values as the user swipes, and a data-set observer registered in setViewPager
 * rebuilds the tabs through notifyDataSetChanged. setViewPager first unhooks any previous pager
 * and adapter, so listeners are never registered twice.
 */
package com.minenix.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tab titles for a ViewPager, taken from its adapter's getPageTitle. Tapping a title
 * shows that page; an indicator line under the titles follows the pager as it scrolls, and the
 * row scrolls sideways to keep the current title in view. When the titles are narrower than the
 * strip they share its width. The strip rebuilds its titles when the adapter's data changes.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private static final int COLOR_TEXT = Color.parseColor("#666666");
    private static final int COLOR_TEXT_SELECTED = Color.parseColor("#222222");
    private static final int COLOR_INDICATOR = Color.parseColor("#FFD100");
    private static final int COLOR_UNDERLINE = Color.parseColor("#1A000000");
    /**
     * Sizes are in sp or dp and are turned into pixels where they are used.
     */
    private static final int TEXT_SIZE_SP = 15;
    private static final int TAB_PADDING_DP = 14;
    private static final int INDICATOR_HEIGHT_DP = 3;
    private static final int UNDERLINE_HEIGHT_DP = 1;

    private final LinearLayout mTabsContainer;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mPager;
    private PagerAdapter mAdapter;
    /**
     * The page on the left of the visible area and the fraction scrolled towards the next one, as
     * reported by onPageScrolled; they place the indicator, while mSelectedPosition only decides
     * text colours.
     */
    private int mCurrentPosition = 0;
    private float mCurrentOffset = 0f;
    private int mSelectedPosition = 0;
    /**
     * Kept so onPageSelected can tell a swipe, which onPageScrolled already follows, from a jump
     * made while idle.
     */
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mCurrentPosition = position;
            mCurrentOffset = positionOffset;
            // The row scrolls on every scroll callback, so it follows the finger.
            scrollToTab(position, positionOffset);
            invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            mSelectedPosition = position;
            updateTabColors();
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                // A jump made in code (such as setCurrentItem before layout) moves the line too.
                mCurrentPosition = position;
                mCurrentOffset = 0f;
                scrollToTab(position, 0f);
                invalidate();
            }
        }
    };

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab container to the strip's width when the tabs are narrower, which the
        // tab weights rely on.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // Lets onDraw paint the underline and indicator.
        setWillNotDraw(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Binds the strip to the pager and its current adapter (set the adapter first). Calling it
     * again with a new adapter rebinds.
     */
    public void setViewPager(ViewPager pager) {
        // Unhooking the old pager and adapter before rebinding keeps stale callbacks from firing.
        if (mPager != null) {
            mPager.removeOnPageChangeListener(mPageListener);
        }
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
            mAdapter = null;
        }
        mPager = pager;
        // A null pager leaves an empty strip, and onDraw then draws nothing.
        if (pager == null) {
            mTabsContainer.removeAllViews();
            return;
        }
        pager.addOnPageChangeListener(mPageListener);
        mAdapter = pager.getAdapter();
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        // Builds the tabs at once, even when the adapter never reports a change.
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        // With no adapter the loop adds no tabs.
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = mAdapter.getPageTitle(i);
            // A null title becomes an empty tab.
            addTab(i, title == null ? "" : title);
        }
        // Rebuilding resets the indicator to the pager's current page with no partial offset.
        mSelectedPosition = mPager == null ? 0 : mPager.getCurrentItem();
        mCurrentPosition = mSelectedPosition;
        mCurrentOffset = 0f;
        updateTabColors();
        // Deferred with post because the new tabs have not been laid out yet and still report zero
        // left and width.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToTab(mCurrentPosition, 0f);
                invalidate();
            }
        });
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        int padding = dp(TAB_PADDING_DP);
        tab.setPadding(padding, 0, padding, 0);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPager != null) {
                    // Colours, scrolling and the indicator then follow through the page listener.
                    mPager.setCurrentItem(position);
                }
            }
        });
        // With fillViewport, spare width is shared out equally by the weights.
        mTabsContainer.addView(tab, position, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT, 1f));
    }

    private void updateTabColors() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            View v = mTabsContainer.getChildAt(i);
            if (v instanceof TextView) {
                ((TextView) v).setTextColor(i == mSelectedPosition ? COLOR_TEXT_SELECTED : COLOR_TEXT);
            }
        }
    }

    /**
     * Scrolls so the tab being moved to sits near the left edge, one tab width in.
     */
    private void scrollToTab(int position, float offset) {
        if (position < 0 || position >= mTabsContainer.getChildCount()) {
            return;
        }
        View tab = mTabsContainer.getChildAt(position);
        // Moves part-way towards the next tab by the offset: left 300, width 100 and offset 0.5
        // give 350, then 250 after the shift below.
        int target = tab.getLeft() + (int) (offset * tab.getWidth());
        // The first tab at rest stays at the very start and is not shifted back.
        if (position > 0 || offset > 0) {
            target -= tab.getWidth();
        }
        // Negative targets are clamped to the start of the row.
        scrollTo(Math.max(0, target), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mTabsContainer.getChildCount();
        if (isInEditMode() || count == 0) {
            return;
        }
        int height = getHeight();
        mPaint.setColor(COLOR_UNDERLINE);
        // The faint underline spans the full width of all the tabs, not just the visible part.
        canvas.drawRect(0, height - dp(UNDERLINE_HEIGHT_DP), mTabsContainer.getWidth(), height, mPaint);

        // Clamped so a position left over from a larger tab set still names an existing tab.
        int position = Math.min(Math.max(mCurrentPosition, 0), count - 1);
        View current = mTabsContainer.getChildAt(position);
        float left = current.getLeft();
        float right = current.getRight();
        if (mCurrentOffset > 0f && position < count - 1) {
            // Between two pages the line slides and stretches towards the next tab.
            View next = mTabsContainer.getChildAt(position + 1);
            // Linear blend of both edges: offset 0.25 between a tab at 0..100 and one at 100..250
            // gives left 25 and right 137.5.
            left = mCurrentOffset * next.getLeft() + (1f - mCurrentOffset) * left;
            right = mCurrentOffset * next.getRight() + (1f - mCurrentOffset) * right;
        }
        mPaint.setColor(COLOR_INDICATOR);
        // Drawn after the underline so the indicator covers it.
        canvas.drawRect(left, height - dp(INDICATOR_HEIGHT_DP), right, height, mPaint);
    }

    private int dp(int value) {
        // The cast truncates, so 1.5 pixels become 1.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
