/*
 * Title-bar screen that hosts a UserListFragment in layout_fragment_user, passing it a "type"
 * argument of 1. Its back button finishes the activity.
 */
package com.minenix.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.minenix.R;
import com.minenix.base.TitleActivity;
import com.minenix.fragment.UserListFragment;

/**
 * 推荐用户界面
 */
public class RecommendUserActivity extends TitleActivity {
    private FragmentManager fragmentManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void setContentView() {
        setView(R.layout.activity_recommend_user);
        setTitle(getResources().getString(R.string.recommend_user));
    }

    @Override
    protected void findView() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        fragmentManager = getSupportFragmentManager();
        UserListFragment userListFragment = new UserListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        userListFragment.setArguments(bundle);
        // replace swaps out any fragment already in the container, and the transaction is not
        // added to the back stack.
        fragmentManager.beginTransaction().replace(R.id.layout_fragment_user, userListFragment).commit();
    }

    @Override
    protected void addListener() {
        setBack(true);
        setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
