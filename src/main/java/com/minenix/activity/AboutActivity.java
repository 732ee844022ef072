/*
 * Fixed about screen: it loads its layout, sets the title and enables back navigation, with no
 * data, views or listeners of its own.
 */
package com.minenix.activity;

import com.minenix.R;
import com.minenix.base.TitleActivity;

public class AboutActivity extends TitleActivity{
    @Override
    protected void setContentView() {
        setView(R.layout.activity_about);
    }

    @Override
    protected void findView() {
        setTitle("关于我们");
        setBack(true);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void addListener() {

    }
}
