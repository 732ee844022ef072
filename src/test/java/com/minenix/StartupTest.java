/*
 * Checks where the app goes after a launcher start of SplashActivity. Each test seeds preferences
 * first: whether the guide was already shown, the stored version code and a stored login. It then
 * calls launch and asserts which screen comes next: PageGuideActivity, LoginActivity or
 * MainActivity. tapStart drives the guide's last page, and its result depends on the login seeded
 * beforehand. The last test compares the server's stat log before and after two launches to check
 * the activation records and the sort list kept from startup.
 */
package com.minenix;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.minenix.activity.LoginActivity;
import com.minenix.activity.MainActivity;
import com.minenix.activity.PageGuideActivity;
import com.minenix.activity.SplashActivity;
import com.minenix.app.AppCtx;
import com.minenix.helper.DeviceHelper;
import com.minenix.helper.FilePathHelper;
import com.minenix.helper.SharedPreferencesHelper;
import com.minenix.model.Sort;
import com.minenix.stat.StatPreference;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartupTest extends AppTestBase {

    /**
     * Starts the splash screen with a MAIN/LAUNCHER intent, as the home screen would. It lets 2300
     * ms pass so the splash can move on, then returns the screen it opened through next.
     */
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
        // Template extraction runs in the background, so the flag is polled rather than read once;
        // the theme file below is only checked after it turns true.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return SharedPreferencesHelper.getExtractState();
            }
        });
        // Template 39's stylesheet must exist under the themes path once extraction has finished.
        assertTrue(new File(FilePathHelper.getPath4Themes() + "39/builder/theme/theme.css").exists());

        tapStart(guide);
        assertEquals(LoginActivity.class, next(guide).getClass());
        // The guide finishes itself when it opens the login screen.
        assertTrue(guide.isFinishing());
        // Tapping start sets the guide flag. The other tests preset it to true to get past the
        // guide.
        assertTrue(SharedPreferencesHelper.getIsShowPageGuid());
    }

    /** Pages to the guide's last page and taps its start button. */
    private static void tapStart(Activity guide) throws Exception {
        // Index 3 is the guide's last page; pass(100) lets the pager settle before that page's
        // view is looked up and its start button is clicked.
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_pageguide);
        pager.setCurrentItem(3);
        pass(100);
        ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView()
                .findViewById(R.id.tvstart).performClick();
    }

    @Test
    public void newVersionShowsTheGuideAgainWhoseStartLeadsAStoredLoginToMain() throws Exception {
        // The guide was already seen, but the stored version is one below the installed one. That
        // mismatch alone brings the guide back, and launch must then store the current version
        // (checked on 72).
        SharedPreferencesHelper.setIsShowPageGuid(true);
        SharedPreferencesHelper.setLocalVersionCode(DeviceHelper.getVersionCode() - 1);
        SharedPreferencesHelper.setLoginSucceedData("{\"lId\":\"l1\",\"userId\":1}");
        Activity guide = launch();
        assertEquals(PageGuideActivity.class, guide.getClass());
        assertEquals(DeviceHelper.getVersionCode(), SharedPreferencesHelper.getLocalVersionCode());
        tapStart(guide);
        // Because a login is stored, the guide's start leads to the main screen instead of login.
        assertEquals(MainActivity.class, next(guide).getClass());
    }

    @Test
    public void storedLoginGoesStraightToMain() throws Exception {
        // Guide seen, versions equal and a login stored, so the guide is skipped and the main
        // screen follows directly.
        SharedPreferencesHelper.setIsShowPageGuid(true);
        SharedPreferencesHelper.setLocalVersionCode(DeviceHelper.getVersionCode());
        SharedPreferencesHelper.setLoginSucceedData("{\"lId\":\"l1\",\"userId\":1}");
        assertEquals(MainActivity.class, launch().getClass());
    }

    @Test
    public void knownDeviceWithoutLoginGoesToLogin() throws Exception {
        // Same as above but with no stored login, so startup ends on the login screen.
        SharedPreferencesHelper.setIsShowPageGuid(true);
        SharedPreferencesHelper.setLocalVersionCode(DeviceHelper.getVersionCode());
        assertEquals(LoginActivity.class, launch().getClass());
    }

    @Test
    public void startRecordsTheActivationAndPrefetchesTheSorts() throws Exception {
        // Counts the logs already on the server, so the loop on 122 only looks at entries added
        // from here on.
        int logged = server.statLogs().size();
        final Activity first = launch();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Both the activation counter and the background prefix are written asynchronously
                // during startup; the checks below need both.
                return StatPreference.getDoActiveStat(first).equals("1")
                        && SharedPreferencesHelper.getTemplateTypeBgPrefix() != null;
            }
        });
        // the sorts of initConfig are kept: a screen asking for them has them at once
        final List<String> names = new ArrayList<>();
        // The listener fills names before the assertion on 111 with no waiting, so this relies on
        // the sorts already being held from startup.
        AppCtx.getInstance().getTemplateSort(new AppCtx.OnGetSortListListener() {
            public void getSortList(List<Sort> list) {
                for (Sort sort : list) {
                    names.add(sort.getName());
                }
            }
        });
        assertEquals("[生日, 旅行]", names.toString());
        // The stored prefix is the server's base URL followed by /img/scene_.
        assertEquals(server.baseUrl() + "/img/scene_", SharedPreferencesHelper.getTemplateTypeBgPrefix());

        // the second start sends the second activation
        launch();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The same counter read through the first activity's context must reach "2" after
                // the second launch.
                return StatPreference.getDoActiveStat(first).equals("2");
            }
        });
        List<String> actions = new ArrayList<>();
        for (Map<String, String> log : server.statLogs().subList(logged, server.statLogs().size())) {
            if (!log.get("action").equals("2")) { // sign-ups of other tests may still be queued
                assertEquals(DeviceHelper.deviceId, log.get("deviceId"));
                actions.add(log.get("action"));
            }
        }
        // (an earlier test's start may have left its own first activation queued before these)
        assertEquals("[1, 4]", actions.subList(actions.size() - 2, actions.size()).toString());
    }
}
