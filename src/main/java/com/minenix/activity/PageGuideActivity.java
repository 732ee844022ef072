/*
 * Shows a guide screen: a ViewPager whose pages come from FragmentPageGuidAdapter through the
 * support fragment manager, with no other logic here.
 */
package com.minenix.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.minenix.R;
import com.minenix.adapter.FragmentPageGuidAdapter;
import com.minenix.base.BaseActivity;

/**
 * 首次启动的引导页，最后一页的按钮进入登录或主页
 */
public class PageGuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pageguide);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_pageguide);
        viewPager.setAdapter(new FragmentPageGuidAdapter(getSupportFragmentManager()));
    }
}
