/*
 * Serves a fixed set of four PageGuideFragment pages to a pager, creating all of them in the
 * constructor with indices 0 to 3.
 */
package com.minenix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.minenix.fragment.PageGuideFragment;

public class FragmentPageGuidAdapter extends FragmentPagerAdapter {
    private static final int SIZE = 4;
    private PageGuideFragment[] items = new PageGuideFragment[SIZE];

    public FragmentPageGuidAdapter(FragmentManager fm) {
        super(fm);
        for (int i = 0; i < SIZE; ++i) {
            items[i] = PageGuideFragment.newInstance(i);
        }
    }

    @Override
    public int getCount() {
        return SIZE;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager asks only for positions below getCount, which keeps the array index in 0..3.
        return items[position];
    }
}
