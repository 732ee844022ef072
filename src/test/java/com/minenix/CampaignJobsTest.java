/*
 * End-to-end Robolectric tests for the campaign screens: the campaign list tab, campaign detail,
 * ranking, template download before making a work, and all of a user's ranked works. Each test
 * starts real activities and drives them by clicks. It checks the intents they start, their toasts
 * and dialogs, and their rendered texts against data the HTTP server at server.baseUrl() holds.
 * Helpers talk to that server directly to register a user, upload works and read rankings, so a
 * test can compare the screens with what the server reports. State is shared through static
 * DeviceHelper fields, SharedPreferencesHelper and a system property, so login() must run before a
 * screen that needs a user is started.
 */
package com.minenix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.minenix.activity.AllMyActivityOpusActivity;
import com.minenix.activity.CampaignDetailActivity;
import com.minenix.activity.DetailActivity;
import com.minenix.activity.MainActivity;
import com.minenix.activity.PickAlbumActivity;
import com.minenix.activity.RankingListActivity;
import com.minenix.activity.ThemeActivity;
import com.minenix.app.AppCtx;
import com.minenix.helper.DeviceHelper;
import com.minenix.helper.FilePathHelper;
import com.minenix.helper.SharedPreferencesHelper;
import com.minenix.helper.StepIntoHelper;
import com.minenix.model.Campaign;
import com.minenix.model.DownLoadThemeItem;
import com.minenix.service.DownLoadTemplateService;
import com.minenix.widget.PullToRefreshRecyclerView;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests rely on fixed campaigns 501 and 502 existing on the server. The one test that adds works
 * to 502 deletes them in a finally block, so the others see 502 unchanged.
 */
public class CampaignJobsTest extends AppTestBase {

    /**
     * Sets the Wi-Fi entry and the active network to the same connected NetworkInfo in the
     * shadowed ConnectivityManager. Code that asks for either one sees a connected Wi-Fi network.
     * Setting only one would leave the other query returning whatever the shadow held before.
     */
    private static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /** POSTs a form to the backend stand-in and returns its reply. */
    private static JSONObject post(String path, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            // The first pair gets no leading '&', so the body never starts with a separator.
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        return send(path, "application/x-www-form-urlencoded", body.toString().getBytes("UTF-8"));
    }

    /**
     * setDoOutput makes HttpURLConnection send a POST once the body is written. A non-2xx reply
     * makes getInputStream throw, which fails the calling test rather than returning an error
     * object.
     */
    private static JSONObject send(String path, String type, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        c.getOutputStream().write(body);
        // The \A delimiter matches only at the start of input, so next() returns the whole reply
        // as one token, which is then parsed as a JSON object.
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /** Registers a new user on the server and stores its login as the login screen does; returns its lId. */
    private static String login() throws Exception {
        String mobile = "139" + (10000000 + new Random().nextInt(89999999));
        post("user/getMobileCode", "mobile", mobile, "type", "0");
        post("user/validateMobileCode", "mobile", mobile, "mobileCode", server.smsCode(mobile));
        JSONObject user = post("user/mobileReg", "mobile", mobile, "password", "secret", "nickName", "campaigner",
                "gender", "0").getJSONObject("data");
        // Stores the registration reply's data object and the static DeviceHelper fields, which
        // the app's own requests read. Screens started afterwards therefore act as this user.
        SharedPreferencesHelper.setLoginSucceedData(user.toString());
        DeviceHelper.lId = user.getString("lId");
        DeviceHelper.userId = user.getLong("userId");
        return DeviceHelper.lId;
    }

    /** Starts the screen while the server can't be reached, and returns it once it shows the error image. */
    private static <T extends Activity> T offline(Class<T> type, Intent intent) throws Exception {
        String live = System.getProperty(AppCtx.SERVER_PROPERTY);
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        System.setProperty(AppCtx.SERVER_PROPERTY, "http://127.0.0.1:" + socket.getLocalPort());
        socket.close();
        try {
            final T activity = start(type, intent);
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return activity.findViewById(R.id.iv_errorNet).getVisibility() == View.VISIBLE;
                }
            });
            return activity;
        } finally {
            // Restored only after the error image shows, so later requests from the same activity,
            // such as a retry tap, reach the live server again.
            System.setProperty(AppCtx.SERVER_PROPERTY, live);
        }
    }

    /** Uploads a public work of the logged-in user to the campaign, as making one does; returns its id. */
    private static long addWork(String lId, long activityId, String name) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        out.putNextEntry(new ZipEntry("upload/index.html"));
        out.write(("<html><body>" + name + "</body></html>").getBytes("UTF-8"));
        // Closing the ZipOutputStream writes the central directory. Without it, zip.toByteArray()
        // would hold an incomplete archive.
        out.close();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String[] fields = {"lId", lId, "name", name, "isShare", "1", "activityId", "" + activityId, "templateId", "101"};
        for (int i = 0; i < fields.length; i += 2) {
            // Each field becomes its own part: a "--B" boundary line, a Content-Disposition header
            // naming the field, a blank line, then the value.
            body.write(("--B\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n")
                    .getBytes("UTF-8"));
        }
        body.write("--B\r\nContent-Disposition: form-data; name=\"zip\"; filename=\"upload.zip\"\r\n\r\n".getBytes("UTF-8"));
        body.write(zip.toByteArray());
        // The closing boundary "--B--" ends the multipart body; the zip part before it carries the
        // filename upload.zip.
        body.write("\r\n--B--\r\n".getBytes("UTF-8"));
        return send("opus/add", "multipart/form-data; boundary=B", body.toByteArray()).getJSONObject("data").getLong("id");
    }

    /** My ranked works in campaign 502, as the server holds them. */
    private static List<JSONObject> myRank(String lId) throws Exception {
        JSONArray objs = post("activity/myRank", "lId", lId, "activityId", "502", "pn", "1").getJSONObject("data")
                .getJSONArray("objs");
        List<JSONObject> works = new ArrayList<>();
        for (int i = 0; i < objs.length(); i++) {
            works.add(objs.getJSONObject(i).getJSONArray("items").getJSONObject(0));
        }
        return works;
    }

    /** Lays the list out on a large screen and returns it once it shows that many rows. */
    private static RecyclerView rows(final RecyclerView list, final int count) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return layout(list).getChildCount() >= count;
            }
        });
        return list;
    }

    /**
     * Exact 1080 by 6000 specs give the list a tall viewport. Rows a phone-sized screen would
     * leave unbound are created too, and getChildCount reflects every row fitting in 6000 pixels.
     */
    private static RecyclerView layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list;
    }

    /**
     * The pull-to-refresh wrapper holds the RecyclerView, which the helpers lay out and read.
     */
    private static RecyclerView list(Activity activity, int id) {
        return ((PullToRefreshRecyclerView) activity.findViewById(id)).getRefreshableView();
    }

    /**
     * The detail screen reads the campaign from the campaignStr JSON extra; type 0 is passed here,
     * while type 1 leads elsewhere. The wait ends when the countdown view yields exactly one text,
     * so callers read loaded values rather than an empty layout.
     */
    private static CampaignDetailActivity detail(long id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CampaignDetailActivity.class)
                .putExtra("campaignStr", "{\"id\":" + id + ",\"type\":0}");
        final CampaignDetailActivity detail = start(CampaignDetailActivity.class, intent);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return texts(detail.findViewById(R.id.tv_campaignDetail_time)).size() == 1;
            }
        });
        return detail;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Guide flag, Wi-Fi and login are set up before MainActivity starts, so it opens straight to
     * its tabs with a connected network and a user.
     */
    @Test
    public void browseCampaignsWithCountdownsAndOpenOne() throws Exception {
        SharedPreferencesHelper.setGuide1(true);
        wifi();
        login();
        MainActivity main = start(MainActivity.class, new Intent());
        LinearLayout tabs = (LinearLayout) main.findViewById(R.id.ll_main_tabContainer);
        ((RelativeLayout) tabs.getChildAt(3)).getChildAt(0).performClick();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager_container_main);
        assertEquals(2, pager.getCurrentItem());
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView();
        final RecyclerView list = rows(((PullToRefreshRecyclerView) page.findViewById(R.id.ptrrv_campainFragment_content))
                .getRefreshableView(), 2);
        // Each row contributes three texts: a countdown at offset 1 and a name at offset 2. Row 0
        // therefore covers indexes 0 to 2 and row 1 covers indexes 3 to 5.
        List<String> shown = texts(list);
        assertEquals("生日祝福", shown.get(2));
        assertEquals("夏日旅行季", shown.get(5));
        // Days are zero-padded to two digits and followed by hh:mm:ss. For example, a campaign
        // ending in nine days and some hours starts with "09".
        assertTrue(shown.get(1), shown.get(1).matches("09天\\d\\d:\\d\\d:\\d\\d"));
        assertTrue(shown.get(4), shown.get(4).matches("29天\\d\\d:\\d\\d:\\d\\d"));
        final String before = shown.get(1);
        // Waits for the first countdown text to change, which shows it is re-rendered over time
        // rather than set once. The list is laid out again on each check so the text reflects the
        // current bind.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !texts(layout(list)).get(1).equals(before);
            }
        });

        // a pull up finds no further page
        final PullToRefreshRecyclerView pull = (PullToRefreshRecyclerView) page.findViewById(R.id.ptrrv_campainFragment_content);
        // Pulling from the end asks for the next page. The server has none, so the toast appears
        // and the row count stays at 2, with nothing appended.
        pull.pullToRefresh(PullToRefreshBase.Mode.PULL_FROM_END);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !pull.isRefreshing();
            }
        });
        assertTrue(ShadowToast.showedToast("没有更多数据了"));
        assertEquals(2, layout(list).getChildCount());

        // Row 1 is the campaign whose name sits at text index 5, and the intent it starts carries
        // id 501, the campaign the next test opens by id.
        list.getChildAt(1).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(CampaignDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(501, new JSONObject(opened.getStringExtra("campaignStr")).getLong("id"));
    }

    /**
     * Campaign 501 hides the prize image, and its description opens as a page. Campaign 502,
     * checked below, shows the prize image and opens its description as an overlay.
     */
    @Test
    public void viewACampaignItsWorksDescriptionResultAndRanking() throws Exception {
        CampaignDetailActivity detail = detail(501);
        assertEquals("夏日旅行季", text(detail, R.id.tv_item_campaignDetail_content));
        assertTrue(text(detail, R.id.tv_campaignDetail_time).startsWith("29天"));
        assertEquals("排行榜", text(detail, R.id.textView_right_base));
        assertEquals(View.GONE, detail.findViewById(R.id.iv_campaignDetail_prize).getVisibility());
        RecyclerView works = rows(list(detail, R.id.ptrrv_campaignDetail_content), 1);
        View seaside = works.getChildAt(0);
        // i is the index of the row just checked, so the next row read is i + 1. The loop stops at
        // the first row whose texts include the work's name.
        for (int i = 0; !texts(seaside).contains("第一次去海边"); i++) {
            seaside = works.getChildAt(i + 1);
        }
        assertTrue(texts(seaside).contains("#夏日旅行季#"));
        assertEquals(View.VISIBLE, seaside.findViewById(R.id.ll_like_Con).getVisibility());
        seaside.performClick();
        Intent work = shadowOf(detail).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), work.getComponent().getClassName());
        // The work opens by URL, and its path ends in the same upload/index.html entry that
        // addWork puts in its zip.
        assertEquals(server.baseUrl() + "/files/opus/2/upload/index.html", work.getStringExtra("url"));
        // description page
        detail.findViewById(R.id.v_produce_small).performClick();
        Intent page = shadowOf(detail).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/files/pages/campaign.html?id=501", page.getStringExtra("url"));
        // ranking
        detail.findViewById(R.id.textView_right_base).performClick();
        Intent rank = shadowOf(detail).getNextStartedActivity();
        assertEquals(RankingListActivity.class.getName(), rank.getComponent().getClassName());
        assertEquals(501, rank.getLongExtra("activityId", 0));
        assertEquals(server.baseUrl() + "/files/pages/rank.html?id=501", rank.getStringExtra("url"));

        // a campaign of the page type opens its page
        StepIntoHelper.toCampaignDetail(detail, new Gson().fromJson("{\"id\":9,\"type\":1,\"name\":\"H5\",\"h5\":\"" + server.baseUrl()
                + "/files/pages/campaign.html?id=9\"}", Campaign.class));
        Intent h5 = shadowOf(detail).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), h5.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/files/pages/campaign.html?id=9", h5.getStringExtra("url"));

        // image description shown over the page, closed by Back; the result page
        detail = detail(502);
        assertEquals("生日祝福", text(detail, R.id.tv_item_campaignDetail_content));
        View overlay = detail.findViewById(R.id.rl_product_con);
        detail.findViewById(R.id.v_produce_small).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
        detail.onBackPressed();
        assertEquals(View.GONE, overlay.getVisibility());
        assertTrue(!detail.isFinishing());
        detail.findViewById(R.id.iv_campaignDetail_prize).performClick();
        Intent result = shadowOf(detail).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/files/pages/rank.html?id=502", result.getStringExtra("url"));
        assertEquals("为TA送上生日祝福", result.getStringExtra("title"));
    }

    /**
     * Asking for an id the server does not hold ends with the no-more-data toast and an empty
     * title rather than a crash.
     */
    @Test
    public void openACampaignTheServerNoLongerHasShowsAnEmptyScreenAndTheErrorImage() throws Exception {
        CampaignDetailActivity detail = start(CampaignDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CampaignDetailActivity.class).putExtra("campaignStr", "{\"id\":999999,\"type\":0}"));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast("没有更多数据了");
            }
        });
        assertEquals("", text(detail, R.id.tv_item_campaignDetail_content));

        // its ranking, opened from a topic message, loads the campaign and shows the error image
        final RankingListActivity ranking = start(RankingListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                RankingListActivity.class).putExtra("activityId", 999999L).putExtra("campaign", "null"));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ranking.findViewById(R.id.iv_errorNet).getVisibility() == View.VISIBLE;
            }
        });
    }

    /**
     * Rows are awaited before tapping join, so the campaign and its works have loaded first.
     */
    @Test
    public void joinACampaignDownloadsItsTemplateThenStartsMaking() throws Exception {
        final CampaignDetailActivity detail = detail(501);
        rows(list(detail, R.id.ptrrv_campaignDetail_content), 1);
        detail.findViewById(R.id.tv_campaignDetail_join).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals(Arrays.asList("模板下载中"), texts(loading.getWindow().getDecorView()));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownLoadTemplateService.class.getName(), service.getComponent().getClassName());
        // The started service is only recorded by the shadow, not run. It is built and driven by
        // hand with flags 0 and start id 1, which performs the download.
        Robolectric.buildService(DownLoadTemplateService.class, service).create().startCommand(0, 1);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // peek rather than get, so the intent stays queued for getNextStartedActivity
                // below.
                return shadowOf(detail).peekNextStartedActivity() != null;
            }
        });
        assertTrue(!loading.isShowing());
        // The template is unpacked under the themes path in a folder named by its id, 102, and
        // stays on disk. That file is why the second join below skips the download.
        assertTrue(new File(FilePathHelper.getPath4Themes() + "102/demo/index.html").isFile());
        Intent pick = shadowOf(detail).getNextStartedActivity();
        assertEquals(PickAlbumActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(501, pick.getLongExtra("activityId", 0));
        assertEquals("夏日旅行季", pick.getStringExtra("campaignName"));
        assertEquals(102, pick.getIntExtra("downloadItemId", 0));

        // with the template downloaded, making starts at once
        detail.findViewById(R.id.tv_campaignDetail_join).performClick();
        assertEquals(PickAlbumActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // No service is queued on the second tap: an already downloaded template goes straight to
        // picking photos.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /**
     * Both works go to campaign 502, which myRank always reads. Deleting them by comma-separated
     * ids in finally runs even when an assertion fails.
     */
    @Test
    public void rankingShowsMyRankAllMyWorksAndSharesMyWork() throws Exception {
        final String lId = login();
        long first = addWork(lId, 502, "送你的祝福");
        long second = addWork(lId, 502, "再送一份");
        try {
            rankingOf(lId, first);
        } finally {
            // the works leave the campaign again, so other tests see it as it was
            post("opus/del", "lId", lId, "ids", first + "," + second);
        }
    }

    /**
     * first is expected at the top of the ranking because it was uploaded first and no share or
     * like has been counted yet.
     */
    private void rankingOf(final String lId, long first) throws Exception {
        CampaignDetailActivity detail = detail(502);
        detail.findViewById(R.id.textView_right_base).performClick();
        final RankingListActivity ranking = (RankingListActivity) next(detail);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "我的排名".equals(text(ranking, R.id.textView_right_base));
            }
        });
        // a link off the ranking page's site opens in a browser, away from the page's JS bridge
        WebView web = (WebView) ranking.findViewById(R.id.wv_content);
        String page = shadowOf(web).getLastLoadedUrl();
        // A URL off the ranking page's site must not be loaded in the WebView. The last loaded URL
        // stays the same, and an intent whose data is that URL is started instead.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/");
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertEquals("http://elsewhere.example/", shadowOf(ranking).getNextStartedActivity().getDataString());
        // The my-rank panel stays hidden until the right button is tapped, after the screen has
        // found that the user has a ranked work.
        View mine = ranking.findViewById(R.id.rl_myRankCon);
        assertEquals(View.GONE, mine.getVisibility());
        ranking.findViewById(R.id.textView_right_base).performClick();
        assertEquals(View.VISIBLE, mine.getVisibility());
        JSONObject top = myRank(lId).get(0);
        assertEquals(first, top.getLong("id"));
        // Panel texts in order: work name, campaign tag, label, rank, share and view-all. The rank
        // is compared with the server's value, not a fixed number.
        assertEquals(Arrays.asList("送你的祝福", "#生日祝福大赛#", "我的排名 ", top.getString("rank"), "分享", "查看全部作品"),
                texts(mine));

        // share my ranked work: the share names it, and the server counts the share on it
        ranking.findViewById(R.id.tv_ranking_share).performClick();
        // Share opens a popup window, and tapping a target in it records a shared entity whose
        // title is the ranked work's name.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ivsharewechat).performClick();
        List<SocializeEntity> shared = UMSocialService.getSharedEntities();
        assertEquals("送你的祝福", shared.get(shared.size() - 1).title);
        // The server's share count updates after the tap, so it is polled until the first work
        // reports one transmit.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return myRank(lId).get(0).getInt("transmitTimes") == 1;
            }
        });

        // all my ranked works
        ranking.findViewById(R.id.tv_ranking_showAllProduct).performClick();
        Activity all = next(ranking);
        assertEquals(AllMyActivityOpusActivity.class, all.getClass());
        final PullToRefreshRecyclerView pull = (PullToRefreshRecyclerView) all.findViewById(R.id.ptrrv_content);
        RecyclerView works = rows(pull.getRefreshableView(), 2);
        List<JSONObject> held = myRank(lId);
        // Each row shows name, tag and rank, and rows follow the server's ranking order, so
        // held.get(0) and held.get(1) give the expected ranks.
        assertEquals(Arrays.asList("送你的祝福", "#生日祝福大赛#", held.get(0).getString("rank"),
                "再送一份", "#生日祝福大赛#", held.get(1).getString("rank")), texts(works));
        // pulling up asks for the next page, which is empty: nothing is added twice
        pull.pullToRefresh(PullToRefreshBase.Mode.PULL_FROM_END);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !pull.isRefreshing();
            }
        });
        // The empty next page adds no rows, so the count stays at 2 rather than repeating the
        // first page.
        assertEquals(2, layout(works).getChildCount());
    }

    /**
     * A freshly registered user has no work in 502, so the ranking screen offers joining rather
     * than the my-rank button.
     */
    @Test
    public void joinRulesOnTheRankingScreenAndTheEndOfACampaign() throws Exception {
        login();
        // from a topic message: no campaign given, so it is loaded; I have no work in it yet
        Intent fromMessage = new Intent(RuntimeEnvironment.getApplication(), RankingListActivity.class)
                .putExtra("activityId", 502L).putExtra("campaign", "null");
        final RankingListActivity ranking = start(RankingListActivity.class, fromMessage);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "立即参与".equals(text(ranking, R.id.textView_right_base));
            }
        });
        ranking.findViewById(R.id.textView_right_base).performClick();
        assertEquals("模板下载中", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(0));
        // Joining 502 downloads its template, and the queued service intent carries template id
        // 101.
        assertEquals(101, ((DownLoadThemeItem) shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()
                .getSerializableExtra("downLoadThemeItem")).getTemplateId());

        // a template that can't be downloaded
        Intent missing = new Intent(RuntimeEnvironment.getApplication(), RankingListActivity.class).putExtra("activityId", 501L)
                .putExtra("campaign", "{\"id\":501,\"endTime\":\"2099-01-01 00:00:00\",\"templateIds\":[{\"id\":999,\"url\":\""
                        + server.baseUrl() + "/files/templates/999\",\"settings\":\"\"}]}");
        final RankingListActivity broken = start(RankingListActivity.class, missing);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "立即参与".equals(text(broken, R.id.textView_right_base));
            }
        });
        broken.findViewById(R.id.textView_right_base).performClick();
        final Dialog loading = ShadowDialog.getLatestDialog();
        Robolectric.buildService(DownLoadTemplateService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        // The download fails, the dialog closes, a failure toast shows, and no making screen
        // starts.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !loading.isShowing();
            }
        });
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(broken).getNextStartedActivity());

        // a campaign without templates opens the template library, once the templates are unpacked
        Intent noTemplates = new Intent(RuntimeEnvironment.getApplication(), RankingListActivity.class)
                .putExtra("activityId", 501L).putExtra("campaign", "{\"id\":501,\"name\":\"夏日旅行季\",\"endTime\":\"2099-01-01 00:00:00\"}");
        final RankingListActivity library = start(RankingListActivity.class, noTemplates);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "立即参与".equals(text(library, R.id.textView_right_base));
            }
        });
        library.findViewById(R.id.textView_right_base).performClick();
        assertEquals("请稍后,正在进行初始化...", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(library).getNextStartedActivity());
        SharedPreferencesHelper.setExtractState(true);
        library.findViewById(R.id.textView_right_base).performClick();
        Intent themes = shadowOf(library).getNextStartedActivity();
        assertEquals(ThemeActivity.class.getName(), themes.getComponent().getClassName());
        assertEquals(501, new JSONObject(themes.getStringExtra("campaign")).getLong("id"));

        // with the server out of reach the error image shows; tapping it loads again, and an ended
        // campaign offers no joining
        Intent ended = new Intent(RuntimeEnvironment.getApplication(), RankingListActivity.class)
                .putExtra("activityId", 501L).putExtra("campaign", "{\"id\":501,\"endTime\":\"2015-01-01 00:00:00\"}");
        final RankingListActivity over = offline(RankingListActivity.class, ended);
        over.findViewById(R.id.iv_errorNet).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return over.findViewById(R.id.iv_errorNet).getVisibility() == View.GONE;
            }
        });
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, over.findViewById(R.id.frameLayout_right_base).getVisibility());
    }
}
