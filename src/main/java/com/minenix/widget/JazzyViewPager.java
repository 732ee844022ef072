package com.minenix.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * A ViewPager with a page transition effect. The adapter registers each page with
 * setObjectForPosition in instantiateItem and finds it again with findViewFromObject.
 */
public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        /** Pages slide side by side with no effect. */
        Standard,
        /** The leaving page folds towards its outer edge while the coming page unfolds from its inner edge. */
        Accordion
    }

    private final Map<Integer, Object> mObjs = new HashMap<Integer, Object>();
    private TransitionEffect mEffect = TransitionEffect.Standard;

    public JazzyViewPager(Context context) {
        super(context);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        mEffect = effect == null ? TransitionEffect.Standard : effect;
        if (mEffect == TransitionEffect.Accordion) {
            setPageTransformer(false, new AccordionTransformer());
        } else {
            setPageTransformer(false, null);
        }
    }

    public void setObjectForPosition(Object obj, int position) {
        mObjs.put(Integer.valueOf(position), obj);
    }

    /**
     * The child page that holds the object registered for the position, or null when there is
     * none.
     */
    public View findViewFromObject(int position) {
        Object o = mObjs.get(Integer.valueOf(position));
        if (o == null) {
            return null;
        }
        PagerAdapter a = getAdapter();
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (a != null && a.isViewFromObject(v, o)) {
                return v;
            }
        }
        return null;
    }

    /**
     * Scales each page horizontally by how much of it is on screen, pivoting on the edge that
     * faces the centre, so two neighbouring pages fold like an accordion.
     */
    private static class AccordionTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            if (position <= -1 || position >= 1 || position == 0) {
                page.setPivotX(page.getWidth() / 2f);
                page.setScaleX(1f);
            } else if (position < 0) {
                page.setPivotX(page.getWidth());
                page.setScaleX(1 + position);
            } else {
                page.setPivotX(0);
                page.setScaleX(1 - position);
            }
        }
    }
}
