/*
 * Reports each fragment to Umeng analytics as a page named after its runtime class, starting the
 * page on resume and ending it on pause.
 */
package com.minenix.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment {
    public String currentName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getClass gives the runtime class, so each subclass reports under its own simple name.
        currentName = this.getClass().getSimpleName();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(currentName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(currentName);
    }
}
