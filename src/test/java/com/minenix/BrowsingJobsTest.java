/*
 * Drives MainActivity and the screens it starts under Robolectric, while preparing accounts,
 * follows and published works by posting straight to the test server's API over HTTP. A test
 * normally calls login first: it registers a fresh user and puts its session into the static
 * DeviceHelper.lId and DeviceHelper.userId, which the screens read and tearDown restores
 * afterwards. Screens are then opened with main or mainGoingOn, and tab switches pages. The
 * waiting helpers poll through waitUntil, running the main looper until either the screen or the
 * server's answers match. The stale set, filled before each test, lets settle ignore Volley
 * requests left over from earlier tests.
 */
package com.minenix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.ecloud.pulltozoomview.PullToZoomListViewEx;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.minenix.activity.CampaignDetailActivity;
import com.minenix.activity.DetailActivity;
import com.minenix.activity.MainActivity;
import com.minenix.activity.ThemeActivity;
import com.minenix.activity.UserInfoActivity;
import com.minenix.helper.DeviceHelper;
import com.minenix.helper.SharedPreferencesHelper;
import com.minenix.helper.StepIntoHelper;
import com.minenix.manager.ProductListManager;
import com.minenix.manager.ProductManager;
import com.minenix.manager.UserManager;
import com.minenix.widget.PullToRefreshRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, browsing and the social graph. */
public class BrowsingJobsTest extends AppTestBase {
    /**
     * Static, so numbers keep rising across the tests of one class loader. login skips any number
     * the server already knows.
     */
    private static int nextMobile = 1000;
    /**
     * Session token of the user last registered by login. follow, publish and the cleanup posts
     * send it, so login must run before them.
     */
    private String lId;
    /**
     * User id from the same sign-up. follows queries the follow list under this id.
     */
    private long me;

    /**
     * Volley requests already in flight in the managers' queues when this test began. settle
     * treats them as never finishing.
     */
    private final Set<Object> stale = new HashSet<>();
    /**
     * Every main-screen controller this test made, whether by main() or directly. tearDown ends
     * each of them.
     */
    private final List<ActivityController<MainActivity>> mains = new ArrayList<>();
    /**
     * JUnit makes a new instance for each test, so these initialisers capture the session statics
     * before that test's login overwrites them.
     */
    private final String keptLId = DeviceHelper.lId;
    private final long keptUserId = DeviceHelper.userId;

    @Before
    public void noteStaleRequests() throws Exception {
        // Snapshots the in-flight requests of the three managers that the screens send through.
        for (Class<?> manager : Arrays.asList(UserManager.class, ProductListManager.class, ProductManager.class)) stale.addAll(pending(manager));
    }

    /** Ends the main screens (their timers would run on into later tests) and the session kept in statics. */
    @After
    public void tearDown() {
        // Takes each screen down from resumed to destroyed.
        for (ActivityController<MainActivity> c : mains) c.pause().stop().destroy();
        // Puts the static session back as it was before this test, so a later test does not start
        // logged in as this user.
        DeviceHelper.lId = keptLId;
        DeviceHelper.userId = keptUserId;
    }

    private MainActivity main() {
        // An empty intent, as when the main screen is opened without extras.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent());
        mains.add(c);
        return c.setup().get();
    }

    /** Posts a form (with a zip: multipart, the fields in the query) to the backend; returns data. */
    private static JsonObject post(String path, byte[] zip, String... kv) throws Exception {
        StringBuilder b = new StringBuilder();
        // Joins the pairs as key=value with '&', URL-encoding only the values. Example: kv
        // "mobile","1","type","0" gives "mobile=1&type=0". kv must have an even length, otherwise
        // kv[i + 1] throws.
        for (int i = 0; i < kv.length; i += 2) b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        // With a zip the body is multipart, so the form fields travel in the query string instead.
        // Without a zip the URL carries no query.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/" + path + (zip == null ? "" : "?" + b)).openConnection();
        c.setDoOutput(true);
        // The url-encoded fields are the body unless a zip replaces it below.
        byte[] body = b.toString().getBytes("UTF-8");
        // The boundary named here must match the "--XyZ" markers written around the zip part.
        c.setRequestProperty("Content-Type", zip == null ? "application/x-www-form-urlencoded" : "multipart/form-data; boundary=XyZ");
        if (zip != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // One part, field name "zip", holding the archive's raw bytes.
            out.write("--XyZ\r\nContent-Disposition: form-data; name=\"zip\"; filename=\"w.zip\"\r\n\r\n".getBytes("UTF-8"));
            out.write(zip);
            // The final boundary ends with "--", which closes the multipart body.
            out.write("\r\n--XyZ--\r\n".getBytes("UTF-8"));
            body = out.toByteArray();
        }
        // Writing a body with doOutput set makes HttpURLConnection send a POST.
        try (OutputStream out = c.getOutputStream()) { out.write(body); }
        // getInputStream throws on an HTTP error status, so a rejected call fails the test there.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The "\\A" delimiter makes next() return the whole reply as one token.
            JsonObject reply = new JsonParser().parse(s.useDelimiter("\\A").next()).getAsJsonObject();
            // Any errorVo.code other than "1000" fails the test, with the full reply as the
            // message. Only the data object is returned.
            assertEquals(reply.toString(), "1000", reply.getAsJsonObject("errorVo").get("code").getAsString());
            return reply.getAsJsonObject("data");
        }
    }

    /** Registers a user on the server and keeps its login data as sign-up leaves it. */
    private String login(String nick) throws Exception {
        String mobile;
        // Tries "1371357" followed by the counter, for example "13713571000", until userIdOf
        // returns -1. That means the server has no user with this number yet.
        do mobile = "1371357" + nextMobile++; while (server.userIdOf(mobile) != -1);
        // Sign-up follows the server's order: request a code, validate it, then register. The code
        // is read from the server rather than from an SMS.
        post("user/getMobileCode", null, "mobile", mobile, "type", "0");
        post("user/validateMobileCode", null, "mobile", mobile, "mobileCode", server.smsCode(mobile));
        JsonObject data = post("user/mobileReg", null, "mobile", mobile, "nickName", nick, "password", "x");
        // Stores the sign-up reply as the app's login data, so the screens see this user as logged
        // in.
        SharedPreferencesHelper.setLoginSucceedData(data.toString());
        // Sets both the app's static session and this test's copies.
        DeviceHelper.lId = lId = data.get("lId").getAsString();
        DeviceHelper.userId = me = data.get("userId").getAsLong();
        return nick;
    }

    /**
     * Posts a follow of userId under the current session.
     */
    private void follow(long userId) throws Exception { post("attender/add", null, "lId", lId, "attenderId", "" + userId, "type", "1"); }

    private boolean follows(long to) throws Exception {
        // Fetches up to 1000 of this user's follows and searches the JSON text for the id. The
        // trailing comma keeps to=1 from matching "attenderId":12, but it means a match is only
        // found where attenderId is not the last field of its object.
        return post("attender/my", null, "userId", "" + me, "minId", "-1", "ps", "1000").toString().contains("\"attenderId\":" + to + ",");
    }

    private static JsonObject item(JsonObject page) {
        // Takes the first entry of objs. Where that entry groups entries under "items", the first
        // of those is used. An empty list throws.
        JsonObject o = page.getAsJsonArray("objs").get(0).getAsJsonObject();
        return o.has("items") ? o.getAsJsonArray("items").get(0).getAsJsonObject() : o;
    }

    /** Publishes a work of the logged-in user to the square; returns its id. */
    private long publish(String name) throws Exception {
        // Builds a minimal archive with the single entry upload/index.html.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the ZipOutputStream writes the archive's directory, which must happen before
        // toByteArray.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("upload/index.html"));
            zip.write("<html></html>".getBytes("UTF-8"));
        }
        post("opus/add", bytes.toByteArray(), "lId", lId, "name", name, "isShare", "1");
        // Takes the first work in the user's list from minId -1 as the one just published.
        return item(post("opus/list", null, "lId", lId, "minId", "-1")).get("id").getAsLong();
    }

    private static void wifi(boolean on) {
        // Replaces Robolectric's Wi-Fi network info with one that is connected or disconnected,
        // and available either way.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(on ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** Opens the main screen off Wi-Fi (as under Robolectric) and answers the warning "继续". */
    private MainActivity mainGoingOn() {
        // Marks the first-run guide as seen, so it does not cover the main screen.
        SharedPreferencesHelper.setGuide1(true);
        MainActivity main = main();
        // The latest dialog must be the no-Wi-Fi warning. That holds because Wi-Fi was not turned
        // on.
        TextView goOn = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btn_alertDialog_pos);
        assertEquals("继续", goOn.getText().toString());
        goOn.performClick();
        return main;
    }

    private static void tab(Activity main, int i) throws Exception {
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ll_main_tabContainer);
        // Counts only the RelativeLayout children as tabs. Example: i=1 clicks the first child of
        // the second RelativeLayout. Because of &&, n grows only on RelativeLayouts.
        for (int c = 0, n = 0; c < tabs.getChildCount(); c++) {
            if (tabs.getChildAt(c) instanceof RelativeLayout && n++ == i) ((ViewGroup) tabs.getChildAt(c)).getChildAt(0).performClick();
        }
        // Lets the page switch and the requests it starts run on the looper.
        pass(100);
    }

    private static Set<Object> pending(Class<?> manager) throws Exception {
        // Reads the manager's private static requestQueue and Volley's private set of requests the
        // queue has taken and not yet finished.
        Field queue = manager.getDeclaredField("requestQueue"), current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        queue.setAccessible(true);
        current.setAccessible(true);
        Object q = queue.get(null);
        // A manager that has not made its queue yet has nothing pending.
        Set<?> set = q == null ? new HashSet<>() : (Set<?>) current.get(q);
        // Volley guards this set with its own lock, so the copy is taken under that lock to avoid
        // a concurrent modification.
        synchronized (set) {
            return new HashSet<Object>(set);
        }
    }

    /** Waits until the requests the screens sent through these managers have been answered on screen. */
    private void settle(Class<?>... managers) throws Exception {
        // Each manager is waited for in turn, up to waitUntil's 30 seconds apiece.
        for (Class<?> manager : managers) {
            // Requests of earlier tests whose answers went with their main looper never finish.
            waitUntil(() -> stale.containsAll(pending(manager)));
        }
    }

    /** The list row holding the text. */
    private static View row(View list, String text) {
        // find returns null when no visible view shows the text, and the walk below then throws.
        View v = find(list, text);
        while (!(v.getParent() instanceof RecyclerView || v.getParent() instanceof ListView)) v = (View) v.getParent();
        return v;
    }

    private static String followLabel(View list, String name) {
        // The first visible text under the row's follow control.
        return texts(row(list, name).findViewById(R.id.text_follow)).get(0);
    }

    private static void waitFor(View root, String text) throws Exception { waitUntil(() -> find(root, text) != null); }

    private static void toastIs(String text) throws Exception { waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast())); }

    /**
     * Queries the server on every poll until the follow state matches.
     */
    private void followsNow(long to, boolean yes) throws Exception { waitUntil(() -> follows(to) == yes); }

    /**
     * "No" means GONE exactly; an INVISIBLE view would never satisfy it.
     */
    private static void visible(View v, boolean yes) throws Exception { waitUntil(() -> v.getVisibility() == (yes ? View.VISIBLE : View.GONE)); }

    private static void count(RecyclerView list, int n) throws Exception { waitUntil(() -> list.getAdapter().getItemCount() == n); }

    /**
     * getNextStartedActivity removes the intent it returns, so a second call yields the next start
     * or null.
     */
    private static Intent started(Activity from) { return shadowOf(from).getNextStartedActivity(); }

    private static RecyclerView list(Activity a, int id) {
        // The id names the pull-to-refresh wrapper; the adapter sits on the RecyclerView inside
        // it.
        return ((PullToRefreshRecyclerView) a.findViewById(id)).getRefreshableView();
    }

    // ------------------------------------------------------------------ start-up ad and first-run guide

    @Test
    public void startUpAdOnWifiOpensItsCampaignThenTheNewFeatureTip() throws Exception {
        // Logging in before the screen is made lets its first requests carry this session.
        login("adviewer");
        wifi(true);
        SharedPreferencesHelper.setGuide1(true);
        MainActivity main = main();
        // on Wi-Fi the pages come without a question
        assertEquals(4, ((ViewPager) main.findViewById(R.id.viewPager_container_main)).getAdapter().getCount());
        // No shown dialog has the warning's positive button.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertNull(d.findViewById(R.id.btn_alertDialog_pos));
        View ad = main.findViewById(R.id.rl_main_adContainer);
        visible(ad, true);
        // Two rows in the scene list show that the server's config reply has been handled.
        count(list(main, R.id.ptrrv_campainFragment_content), 2);   // the config, with its tip, is in

        main.findViewById(R.id.iv_main_ad).performClick();
        Intent campaign = started(main);
        assertEquals(CampaignDetailActivity.class.getName(), campaign.getComponent().getClassName());
        // The trailing comma pins the id to 502 rather than any longer id starting with it.
        assertTrue(campaign.getStringExtra("campaignStr").contains("\"id\":502,"));
        visible(ad, false);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_new_guide).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.giv_newTemplate).getVisibility());
        // Opening the campaign records tip message 1 as the last one shown.
        assertEquals(1, SharedPreferencesHelper.getTipMessageId());
    }

    @Test
    public void firstRunGuideKeepsTheAdAwayTheAdClosesAndNoWifiCanBeRefused() throws Exception {
        // setGuide1 is not called, so this first screen shows the guide.
        login("newcomer");
        wifi(true);
        MainActivity main = main();
        View guide = main.findViewById(R.id.rl_home_guide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        count(list(main, R.id.ptrrv_campainFragment_content), 2);
        // Gives the ad time to appear if it would; the guide must keep it hidden.
        pass(300);
        assertEquals(View.GONE, main.findViewById(R.id.rl_main_adContainer).getVisibility());
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());
        assertTrue(SharedPreferencesHelper.getGuide1());

        // The guide has now been seen, so the second screen shows the ad.
        main = main();
        View ad = main.findViewById(R.id.rl_main_adContainer);
        visible(ad, true);
        main.findViewById(R.id.iv_main_cancelAd).performClick();
        assertEquals(View.GONE, ad.getVisibility());

        // Without Wi-Fi the next screen asks first; refusing finishes it.
        wifi(false);
        main = main();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alertDialog_neg).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void screenTurnedBeforeAnsweringTheNoWifiWarningAsksAgainAndLoadsThePages() throws Exception {
        login("turner");
        SharedPreferencesHelper.setGuide1(true);
        main();
        // recreate replaces the activity as a configuration change would. The new instance shows
        // its own warning, which the latest dialog then is.
        MainActivity main = mains.get(0).recreate().get();
        TextView goOn = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btn_alertDialog_pos);
        assertEquals("继续", goOn.getText().toString());
        goOn.performClick();
        assertEquals(4, ((ViewPager) main.findViewById(R.id.viewPager_container_main)).getAdapter().getCount());
    }

    // ------------------------------------------------------------------ scenes

    @Test
    public void scenesListTheTemplateCategoriesAndOpenTheLibrary() throws Exception {
        login("scenes");
        MainActivity main = mainGoingOn();
        RecyclerView scenes = list(main, R.id.ptrrv_campainFragment_content);
        // Two categories arrive from the server before any tap.
        count(scenes, 2);
        // The background URL prefix is built from the server the test started.
        assertTrue(SharedPreferencesHelper.getTemplateTypeBgPrefix().startsWith(server.baseUrl()));

        // until the templates are extracted the library stays shut
        scenes.getChildAt(0).performClick();
        assertEquals("请稍后,正在进行初始化...", ShadowToast.getTextOfLatestToast());
        assertNull(started(main));

        // Marks template extraction as done, which opens the library.
        SharedPreferencesHelper.setExtractState(true);
        scenes.getChildAt(0).performClick();
        Intent library = started(main);
        assertEquals(ThemeActivity.class.getName(), library.getComponent().getClassName());
        // The first category passes type 1 to the library.
        assertEquals(1, library.getIntExtra("type", 0));
    }

    // ------------------------------------------------------------------ square

    @Test
    public void squareShowsBannerTopicsAndPagesThroughChosenAndAllWorks() throws Exception {
        login("squarer");
        StringBuilder mine = new StringBuilder();
        long last = 0;
        // Publishes w1 to w11 and keeps their ids comma-separated for the delete at the end. last
        // ends up as w11's id.
        for (int i = 1; i <= 11; i++) mine.append(last = publish("w" + i)).append(',');
        // The finally deletes these works even when an assertion fails, so later tests see the
        // square without them.
        try {
            MainActivity main = mainGoingOn();
            tab(main, 1);
            RecyclerView works = list(main, R.id.ptrrv_homeFragment_refresh);
            waitFor(works, "生日快乐");
            assertNull(find(works, "w11"));   // 精选: starred works only
            // The banner has two pages and a dot for each.
            assertEquals(2, ((ViewPager) main.findViewById(R.id.vp_banner_container)).getAdapter().getCount());
            assertEquals(2, ((ViewGroup) main.findViewById(R.id.ll_banner_dotsContainer)).getChildCount());
            RecyclerView topics = (RecyclerView) main.findViewById(R.id.rv_home_topic);
            count(topics, 2);
            pass(100);
            topics.getChildAt(0).performClick();
            Intent topic = started(main);
            assertEquals(CampaignDetailActivity.class.getName(), topic.getComponent().getClassName());
            // Without a trailing comma this accepts any id starting with 50.
            assertTrue(topic.getStringExtra("campaignStr").contains("\"id\":50"));

            pass(500);   // replies still on their way to 精选 land before the switch
            main.findViewById(R.id.tv_tag_all).performClick();
            waitFor(works, "w11");
            // The first page of all works shows 10 rows, w11 among them as the newest.
            assertEquals(texts(works).toString(), 10, works.getAdapter().getItemCount());
            PullToRefreshRecyclerView refresh = (PullToRefreshRecyclerView) main.findViewById(R.id.ptrrv_homeFragment_refresh);
            // Pulls from the end until the end-of-list toast appears. Each pull waits for either
            // more rows or that toast.
            while (!"以上是全部内容".equals(ShadowToast.getTextOfLatestToast())) {
                int n = works.getAdapter().getItemCount();
                refresh.pullToRefresh(PullToRefreshBase.Mode.PULL_FROM_END);
                waitUntil(() -> works.getAdapter().getItemCount() > n || "以上是全部内容".equals(ShadowToast.getTextOfLatestToast()));
            }
            // The server's full count of square works, with ps 1000 so they come in one page.
            int all = post("opus/square", null, "isStar", "-1", "minId", "-1", "ps", "1000").getAsJsonArray("objs").size();
            assertEquals(all, works.getAdapter().getItemCount());

            // Scrolling back lays out w11's row again, so find can reach it.
            works.scrollToPosition(0);
            pass(100);
            row(works, "w11").performClick();
            Intent detail = started(main);
            assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
            // The detail intent carries w11's id.
            assertEquals(last, detail.getLongExtra("opusId", 0));

            main.findViewById(R.id.tv_homeTopic_more).performClick();
            pass(100);
            // The "more" link moves the main pager to page 2.
            assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager_container_main)).getCurrentItem());
        } finally {
            post("opus/del", null, "lId", lId, "ids", mine.toString());
        }
    }

    @Test
    public void tapOnTheCampaignBannerOfTheSquareOpensTheCampaign() throws Exception {
        login("bannertapper");
        MainActivity main = mainGoingOn();
        tab(main, 1);
        ViewPager banner = (ViewPager) main.findViewById(R.id.vp_banner_container);
        // Waits for the banner reply before picking a page.
        waitUntil(() -> banner.getAdapter().getCount() == 2);
        banner.setCurrentItem(0, false);   // 夏日旅行季, a campaign
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the banner's centre make a tap that the pager itself
        // receives.
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, banner.getWidth() / 2, banner.getHeight() / 2, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, banner.getWidth() / 2, banner.getHeight() / 2, 0));
        pass(100);
        Intent campaign = started(main);
        assertEquals(CampaignDetailActivity.class.getName(), campaign.getComponent().getClassName());
        // Page 0 carries campaign 501.
        assertTrue(campaign.getStringExtra("campaignStr").contains("\"id\":501,"));
    }

    // ------------------------------------------------------------------ dynamic feed

    @Test
    public void dynamicFeedRecommendsUsersUntilOneFollowsThenListsTheirWorksToCollect() throws Exception {
        login("feeder");
        MainActivity main = mainGoingOn();
        tab(main, 1);
        main.findViewById(R.id.tv_find_action).performClick();
        // Waits until the feed's user and work requests have been answered on screen.
        settle(UserManager.class, ProductListManager.class);
        View users = main.findViewById(R.id.ll_action_main_userList_container);
        // A user who follows nobody gets the recommended users instead of works.
        assertEquals(View.VISIBLE, users.getVisibility());
        waitFor(users, "旅行的猫");
        // The finally cancels every follow, so no later test starts with these follows.
        try {
            main.findViewById(R.id.text_follow_all).performClick();
            settle(UserManager.class, ProductListManager.class);
            // Following all follows users 1 and 2 on the server.
            assertTrue(follows(1) && follows(2));
            assertEquals("已关注", followLabel(users, "旅行的猫"));

            // back on the feed, the users give way to the works of those followed
            main.findViewById(R.id.tv_find_square).performClick();
            main.findViewById(R.id.tv_find_action).performClick();
            settle(UserManager.class, ProductListManager.class);
            assertEquals(View.GONE, users.getVisibility());
            View feed = main.findViewById(R.id.ptrrv_action_content);
            // The newest followed work according to the server, which the feed should show in a
            // row of its own.
            JsonObject newest = item(post("opus/dynamicList", null, "lId", lId, "minId", "-1"));
            String name = newest.get("name").getAsString();
            assertTrue(texts(row(feed, name)).containsAll(Arrays.asList(newest.get("nickName").getAsString(), "收藏")));
            row(feed, name).findViewById(R.id.tv_item_collect).performClick();
            toastIs("收藏成功");
            // Waits until the collect reply has updated the row.
            settle(ProductManager.class);
            assertTrue(texts(row(feed, name)).contains("已收藏"));
            // The first work in the user's collection is that newest one.
            assertEquals(newest.get("id"), item(post("opus/opusCollect", null, "lId", lId, "minId", "-1")).get("id"));
        } finally {
            // Lists every follow of this user, up to 1000, and cancels each one.
            for (JsonElement e : post("attender/my", null, "userId", "" + me, "minId", "-1", "ps", "1000").getAsJsonArray("objs")) {
                post("attender/cancel", null, "lId", lId, "attenderId", e.getAsJsonObject().get("attenderId").getAsString());
            }
        }
    }

    @Test
    public void newWorksOfFollowedUsersLightTheDotUntilTheFeedIsSeen() throws Exception {
        login("dotwatcher");
        // The follow is in place before the screen is made, so the server counts user 2's works as
        // new for this user.
        follow(2);
        wifi(true);
        SharedPreferencesHelper.setGuide1(true);
        // The poll goes out as the screen is made; here its answer comes before the pages are drawn.
        ActivityController<MainActivity> made = Robolectric.buildActivity(MainActivity.class, new Intent()).create();
        mains.add(made);
        MainActivity main = made.get();
        View dot = main.findViewById(R.id.iv_main_newAction);
        visible(dot, true);
        made.start().postCreate(null).resume().visible();
        tab(main, 1);
        // Switching to the second page hides the dot.
        assertEquals(View.GONE, dot.getVisibility());
        main.findViewById(R.id.tv_find_action).performClick();
        waitFor(main.findViewById(R.id.ptrrv_action_content), "周末");
        // The server counts no new works once the feed has been seen.
        assertEquals(0, post("user/message", null, "lId", lId).get("userAttendUewOpusNum").getAsInt());
    }

    // ------------------------------------------------------------------ recommended users

    @Test
    public void recommendedUsersOpenFromTheFeedAndAreFollowedAndUnfollowed() throws Exception {
        login("recfan");
        // User 1 is followed beforehand, so the recommendations leave that user out.
        follow(1);
        MainActivity main = mainGoingOn();
        tab(main, 1);
        main.findViewById(R.id.tv_find_action).performClick();
        main.findViewById(R.id.tv_toDoyen).performClick();
        // Builds the screen that tapping the link started.
        Activity recommended = next(main);
        assertTrue(texts(recommended.getWindow().getDecorView()).contains("推荐用户"));
        View list = recommended.findViewById(R.id.widget_list_user);
        waitFor(list, "旅行的猫");
        assertNull(find(list, "哇噻小编"));   // already followed

        assertEquals("关注", followLabel(list, "旅行的猫"));
        row(list, "旅行的猫").findViewById(R.id.text_follow).performClick();
        toastIs("关注成功");
        followsNow(2, true);
        assertEquals("已关注", followLabel(list, "旅行的猫"));
        row(list, "旅行的猫").findViewById(R.id.text_follow).performClick();
        toastIs("取消成功");
        followsNow(2, false);
        assertEquals("关注", followLabel(list, "旅行的猫"));

        // a session the server no longer knows: the row goes back as it was
        DeviceHelper.lId = "expired";
        // The server does not know this session, so the follow is rejected.
        row(list, "旅行的猫").findViewById(R.id.text_follow).performClick();
        toastIs("操作失败，请稍后再试");
        assertEquals("关注", followLabel(list, "旅行的猫"));
        // The server still has no follow of user 2.
        assertTrue(!follows(2));
    }

    // ------------------------------------------------------------------ user search

    @Test
    public void searchFindsUsersByKeywordAndOpensTheirPageOrOwnProfile() throws Exception {
        // nextMobile is read before login raises it, which keeps the nickname distinct across
        // tests.
        String nick = login("searcher" + nextMobile);
        MainActivity main = mainGoingOn();
        tab(main, 1);
        main.findViewById(R.id.ll_find_search).performClick();
        Activity search = next(main);
        TextView field = (TextView) search.findViewById(R.id.edit_search);
        View go = search.findViewById(R.id.text_serarch_or_cancel);
        View list = search.findViewById(R.id.widget_list_user);

        // Blank input is rejected with a toast.
        field.setText("   ");
        go.performClick();
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());

        field.setText("旅行的");
        go.performClick();
        waitFor(list, "旅行的猫");
        assertTrue(texts(row(list, "旅行的猫")).containsAll(Arrays.asList("男", "关注")));
        row(list, "旅行的猫").performClick();
        Intent page = started(search);
        assertEquals(UserInfoActivity.class.getName(), page.getComponent().getClassName());
        // The row of user 2 opens that user's page.
        assertEquals(2, page.getLongExtra("userId", 0));

        // Cancelling clears both the field and the result list.
        search.findViewById(R.id.image_cancel_search).performClick();
        assertEquals("", field.getText().toString());
        assertEquals(0, ((PullToRefreshRecyclerView) list).getRefreshableView().getAdapter().getItemCount());

        // No user matches, so the empty-result layout shows.
        field.setText("无此用户zz");
        go.performClick();
        View none = search.findViewById(R.id.layout_no_user);
        visible(none, true);
        assertTrue(texts(none).contains("没有找到相关用户"));

        // one's own row leads to the profile tab of the main screen
        field.setText(nick);
        // Searching for this user's own nickname finds its own row.
        go.performClick();
        waitFor(list, nick);
        row(list, nick).performClick();
        assertEquals(MainActivity.class.getName(), started(search).getComponent().getClassName());
        pass(100);
        // The main pager then shows page 3.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewPager_container_main)).getCurrentItem());
    }

    // ------------------------------------------------------------------ user page, following and fans

    @Test
    public void userPageShowsProfileAndWorksFollowsAndListsFollowingAndFans() throws Exception {
        String nick = login("visitor" + nextMobile);
        MainActivity main = mainGoingOn();
        // Opens user 2's page from the main screen.
        StepIntoHelper.toUserInfo(main, 2);
        Activity page = next(main);
        View screen = page.getWindow().getDecorView();
        // User 2's counts on the server, read before this test changes them.
        JsonObject his = post("user/his", null, "lId", lId, "hisUserId", "2");
        TextView fans = (TextView) page.findViewById(R.id.tv_userinfo_fansCount);
        // "ID:2" appearing means the profile reply has been drawn.
        waitFor(screen, "ID:2");
        assertEquals("旅行的猫", ((TextView) page.findViewById(R.id.tv_userinfo_nickName)).getText().toString());
        assertEquals(his.get("opusNum").getAsInt() + "个WOW时刻", ((TextView) page.findViewById(R.id.tv_userinfo_opusCount)).getText().toString());
        assertEquals(his.get("followerNum").getAsString(), fans.getText().toString());
        waitFor(screen, "周末");
        ((PullToZoomListViewEx) page.findViewById(R.id.ptzlv_userinfo_content)).scrollToPosition(2);
        waitFor(screen, "第一次去海边");

        int before = his.get("followerNum").getAsInt();
        page.findViewById(R.id.tv_userinfo_guanzhu).performClick();
        // The followed button shows right after the click, before the server answers.
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_userinfo_yiguanzhu).getVisibility());
        toastIs("关注成功");
        // The fan count rises by one once the follow succeeds.
        assertEquals("" + (before + 1), fans.getText().toString());
        followsNow(2, true);

        page.findViewById(R.id.ll_userinfo_follow).performClick();
        Activity following = next(page);
        ListView rows = (ListView) following.findViewById(android.R.id.list);
        waitFor(rows, "哇噻小编");
        View boss = row(rows, "哇噻小编");
        // A row tap on the following list opens user 1's page.
        rows.performItemClick(boss, rows.getPositionForView(boss), 0);
        assertEquals(1, started(following).getLongExtra("userId", 0));

        page.findViewById(R.id.ll_userinfo_fans).performClick();
        Activity followers = next(page);
        ListView fanRows = (ListView) followers.findViewById(android.R.id.list);
        // After the follow, this user is among user 2's fans.
        waitFor(fanRows, nick);

        // Unfollowing returns the fan count and the server state to where they began.
        page.findViewById(R.id.tv_userinfo_yiguanzhu).performClick();
        toastIs("取消成功");
        assertEquals("" + before, fans.getText().toString());
        followsNow(2, false);
    }

    // ------------------------------------------------------------------ attitude cards

    @Test
    public void attitudeCardsComeWithTheNoWifiPathAndOpenTheirPage() throws Exception {
        login("attitude");
        MainActivity main = mainGoingOn();
        // The card pager may not exist until the pages are built, so the wait checks for it before
        // checking its two cards.
        waitUntil(() -> main.findViewById(R.id.jazzy_pager) != null
                && ((ViewPager) main.findViewById(R.id.jazzy_pager)).getAdapter().getCount() == 2);
        pass(100);
        View cards = main.findViewById(R.id.jazzy_pager);
        // Each card is found by its title and then walked up to its container.
        View first = find(cards, "用照片记录生活"), second = find(cards, "旅行的意义");
        while (first.getId() != R.id.cv_item_container) first = (View) first.getParent();
        while (second.getId() != R.id.cv_item_container) second = (View) second.getParent();
        // The first card shows its reason and the number 12.
        assertTrue(texts(first).containsAll(Arrays.asList("每一张照片都有故事", "12")));
        assertEquals("", ((TextView) second.findViewById(R.id.tv_item_descript)).getText().toString());   // reason "null"
        // The highest card id received, 2, is saved.
        assertEquals(2L, (long) SharedPreferencesHelper.getAttitudeMaxId());

        first.performClick();
        Intent page = started(main);
        assertEquals(DetailActivity.class.getName(), page.getComponent().getClassName());
        // The first card opens work 1, with its title passed along.
        assertEquals(1, page.getLongExtra("opusId", 0));
        assertEquals("用照片记录生活", page.getStringExtra("title"));
    }
}
