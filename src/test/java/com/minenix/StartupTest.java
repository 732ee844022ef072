package com.minenix;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.minenix.activity.LoginActivity;
import com.minenix.activity.MainActivity;
import com.minenix.activity.PageGuideActivity;
import com.minenix.activity.SplashActivity;
import com.minenix.helper.DeviceHelper;
import com.minenix.helper.FilePathHelper;
import com.minenix.helper.SharedPreferencesHelper;

import org.junit.Test;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartupTest extends AppTestBase {

    private static Activity launch() throws Exception {
        Activity splash = start(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        pass(2300);
        return next(splash);
    }

    @Test
    public void firstStartExtractsTheTemplatesAndGuidesOnToLogin() throws Exception {
        Activity guide = launch();
        assertEquals(PageGuideActivity.class, guide.getClass());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return SharedPreferencesHelper.getExtractState();
            }
        });
        assertTrue(new File(FilePathHelper.getPath4Themes() + "39/builder/theme/theme.css").exists());

        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_pageguide);
        pager.setCurrentItem(3);
        pass(100);
        ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView()
                .findViewById(R.id.tvstart).performClick();
        assertEquals(LoginActivity.class, next(guide).getClass());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void storedLoginGoesStraightToMain() throws Exception {
        SharedPreferencesHelper.setIsShowPageGuid(true);
        SharedPreferencesHelper.setLocalVersionCode(DeviceHelper.getVersionCode());
        SharedPreferencesHelper.setLoginSucceedData("{\"lId\":\"l1\",\"userId\":1}");
        assertEquals(MainActivity.class, launch().getClass());
    }

    @Test
    public void knownDeviceWithoutLoginGoesToLogin() throws Exception {
        SharedPreferencesHelper.setIsShowPageGuid(true);
        SharedPreferencesHelper.setLocalVersionCode(DeviceHelper.getVersionCode());
        assertEquals(LoginActivity.class, launch().getClass());
    }
}
