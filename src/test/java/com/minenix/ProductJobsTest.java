/*
 * End-to-end Robolectric tests of what a user does with a published work: opening its page,
 * liking, commenting, bullet comments, collecting, reporting, sharing, voice labels, making the
 * same and moderating the square. Each test creates throwaway users and works through HTTP calls
 * to the test server (api, newUser, newWork), stores one user's session on the device (login),
 * then drives the app's screens and checks both the views and the server's record of the work. The
 * tap helpers wait out the app's double-tap guard before each click, so taps are slow but never
 * swallowed. Works created during a test are removed after it.
 */
package com.minenix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.minenix.activity.DetailActivity;
import com.minenix.activity.MainActivity;
import com.minenix.activity.PickAlbumActivity;
import com.minenix.activity.ProductCommentActivity;
import com.minenix.activity.ThemeActivity;
import com.minenix.helper.DeviceHelper;
import com.minenix.helper.FilePathHelper;
import com.minenix.helper.SharedPreferencesHelper;
import com.minenix.helper.StepIntoHelper;
import com.minenix.model.Campaign;
import com.minenix.service.DetailJSBridge;
import com.minenix.service.DownLoadTemplateService;
import com.minenix.widget.PullToRefreshRecyclerView;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A product (work) and what is done with it, from its tile to the product page. */
public class ProductJobsTest extends AppTestBase {

    /**
     * Static, so one counter serves every test in the class; the nanoTime seed keeps openIds from
     * one run clashing with users left on the server by an earlier run.
     */
    private static AtomicLong users = new AtomicLong(System.nanoTime() % 1000000);
    /**
     * Pairs of {owner lId, work id} added by newWork; JUnit 4 builds a new instance per test, so
     * each test deletes only its own works.
     */
    private List<String[]> works = new ArrayList<>();

    /**
     * Each work is deleted with its owner's session, since a delete is made as the signed-in user.
     */
    @After
    public void deleteWorks() throws Exception {
        for (String[] w : works) {
            api(w[0], "opus/del", null, "ids", w[1]);
        }
    }

    /** Calls the server as a session (fields in the query, a zip part); returns data or errorVo. */
    static JsonObject api(String lId, String path, byte[] zip, String... kv) throws Exception {
        // A null session is sent as an empty lId so the server sees an anonymous call; for example
        // api("s", "opus/get", null, "id", "5") builds the query "lId=s&id=5".
        StringBuilder q = new StringBuilder("lId=").append(lId == null ? "" : lId);
        for (int i = 0; i < kv.length; i += 2) {
            // kv holds key/value pairs, so its length must be even; only values are URL-encoded,
            // which suits Chinese names and content while keys stay plain ASCII.
            q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        // Fields travel in the query string, so the multipart body below carries at most the zip
        // file part.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/" + path + "?" + q).openConnection();
        c.setDoOutput(true);
        // The boundary b0 must match the delimiters written below.
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
        try (OutputStream out = c.getOutputStream()) {
            // Without a zip the body is only the closing delimiter, giving the server an empty but
            // well-formed multipart request.
            if (zip != null) {
                out.write("--b0\r\nContent-Disposition: form-data; name=\"zip\"; filename=\"a.zip\"\r\n\r\n".getBytes("UTF-8"));
                out.write(zip);
                out.write("\r\n".getBytes("UTF-8"));
            }
            out.write("--b0--\r\n".getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes one next() read the whole reply as a single token.
            JsonObject reply = new JsonParser().parse(s.useDelimiter("\\A").next()).getAsJsonObject();
            // Callers get the data object on success and the errorVo object on failure, so they
            // must read fields that fit the case they expect.
            return reply.has("data") ? reply.getAsJsonObject("data") : reply.getAsJsonObject("errorVo");
        }
    }

    /** A new user on the server (third-party sign-in): {lId, userId, nickName}. */
    static JsonObject newUser() throws Exception {
        // Each call takes a new openId from the shared counter, so the server signs up a fresh
        // user rather than reusing one.
        return api(null, "user/thirdLogin", null, "type", "qq", "openId", "product" + users.incrementAndGet());
    }

    /** Stores the login data as signing in does. */
    static void login(JsonObject user) {
        // Three places hold the session: the stored login data and the two DeviceHelper fields the
        // app reads when it sends requests; tests later overwrite DeviceHelper.lId alone to make
        // requests fail.
        SharedPreferencesHelper.setLoginSucceedData(user.toString());
        DeviceHelper.lId = lId(user);
        DeviceHelper.userId = user.get("userId").getAsLong();
    }

    static String lId(JsonObject user) {
        return user.get("lId").getAsString();
    }

    /**
     * Creates a shared work owned by owner and returns its id; extra kv pairs such as activityId
     * or templateId are appended after the standard fields.
     */
    long newWork(JsonObject owner, String name, String... kv) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The server needs a zip holding upload/index.html; closing the ZipOutputStream before
        // toByteArray writes the central directory so the archive is complete.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("upload/index.html"));
            zip.write("<html></html>".getBytes("UTF-8"));
        }
        // The description is the name plus a fixed suffix, which the product-page test expects to
        // read back in the info panel.
        List<String> fields = new ArrayList<>(Arrays.asList("name", name, "description", name + "的描述", "isShare", "1"));
        fields.addAll(Arrays.asList(kv));
        long id = api(lId(owner), "opus/add", bytes.toByteArray(), fields.toArray(new String[0])).get("id").getAsLong();
        // Recorded only after the server returned an id, so a failed upload leaves nothing for
        // deleteWorks.
        works.add(new String[]{lId(owner), "" + id});
        return id;
    }

    static JsonObject work(JsonObject viewer, long id) throws Exception {
        return api(lId(viewer), "opus/get", null, "id", "" + id);
    }

    /** Opens the product page as a product tile does (StepIntoHelper.toDetail); waits for its info. */
    static DetailActivity openWork(JsonObject viewer, long id) throws Exception {
        // The work is read with the viewer's session, so flags such as isLiked reflect that
        // viewer.
        JsonObject o = work(viewer, id);
        String name = o.get("name").getAsString();
        // A plain Activity plays the tile's part, giving toDetail a context to start the product
        // page from.
        Activity tile = start(Activity.class, new Intent());
        // The work's url is passed both as the page to load and as the last argument.
        StepIntoHelper.toDetail(tile, o.get("url").getAsString(), name, id, o.get("logoUrl").getAsString(), o.get("url").getAsString());
        DetailActivity detail = (DetailActivity) next(tile);
        // The title is filled from the work info, so matching it means the page has its data and
        // its buttons will act.
        waitUntil(() -> name.equals(((TextView) detail.findViewById(R.id.tv_detail_title)).getText().toString()));
        return detail;
    }

    static DetailJSBridge page(DetailActivity detail) {
        // The page's JS interface is fetched under the name jsbridge, letting tests call its
        // methods as page script would.
        return (DetailJSBridge) shadowOf((WebView) detail.findViewById(R.id.wv_detail_content)).getJavascriptInterface("jsbridge");
    }

    /** A tap, after the app's 500 ms guard against double taps. */
    static void tap(View v) throws Exception {
        // 550 ms clears the 500 ms guard with 50 ms to spare, so back-to-back taps in a test are
        // each accepted.
        pass(550);
        // performClick returns true only when a click listener ran, so a tap on a view with none
        // fails the test.
        assertTrue(v.performClick());
    }

    static void tap(Activity a, int id) throws Exception {
        tap(a.findViewById(id));
    }

    /** Taps the text shown under the root (the nearest view handling taps). */
    static void tap(View root, String text) throws Exception {
        View v = find(root, text);
        assertTrue(text + " not shown in " + texts(root), v != null);
        // Climbs from the matching text to the first ancestor that has a click listener, as a real
        // tap on that text would reach it.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        tap(v);
    }

    static View row(RecyclerView list, String text) {
        // Only laid-out children are searched, so a row scrolled off screen reads as absent; the
        // moderation test relies on null meaning gone.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null both when no dialog has appeared and when the latest one was dismissed, so tests
        // can check that no dialog is open.
        return d == null || !d.isShowing() ? null : d.getWindow().getDecorView();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitToast(String text) throws Exception {
        // Compares against the latest toast only, so a later toast with other text hides an
        // earlier match.
        waitUntil(() -> text.equals(toast()));
    }

    static void waitText(View root, String text) throws Exception {
        waitUntil(() -> find(root, text) != null);
    }

    static RecyclerView list(Activity v, int id) {
        // The app's list is a pull-to-refresh wrapper; tests work on the RecyclerView inside it.
        return ((PullToRefreshRecyclerView) v.findViewById(id)).getRefreshableView();
    }

    // ---------------------------------------------------------------- view a product

    @Test
    public void viewProductShowsInfoPanelAndBulletComments() throws Exception {
        // Three users: the owner, a fan whose comment becomes a bullet comment, and the viewer who
        // opens the page.
        JsonObject owner = newUser(), fan = newUser(), viewer = newUser();
        long id = newWork(owner, "看海");
        api(lId(fan), "opus/comment/add", null, "opusId", "" + id, "content", "真好看");
        login(viewer);
        DetailActivity detail = openWork(viewer, id);
        // a link off the product's site opens in a browser, away from the page's JS bridge; one on it stays
        WebView web = (WebView) detail.findViewById(R.id.wv_detail_content);
        // The page's own URL is kept to check that off-site links leave it loaded.
        String page = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/");
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // The off-site link becomes an intent started from the activity, its data being that link.
        assertEquals("http://elsewhere.example/", shadowOf(detail).getNextStartedActivity().getDataString());
        // A link that begins with the page's URL is loaded in the same WebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page + "#more");
        assertEquals(page + "#more", shadowOf(web).getLastLoadedUrl());

        tap(detail, R.id.iv_detail_menu);
        View panel = detail.findViewById(R.id.ll_detail_content);
        // Exact texts of the info panel in view order, ending with the share and more buttons.
        assertEquals(Arrays.asList("看海", "看海的描述", "浏览 ", "2", "0", "评论 ", "1", "分享", "更多"), texts(panel));
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.rv_detail_liulan_user)).getAdapter().getItemCount());
        // Back closes the open panel instead of leaving the page.
        detail.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());

        tap(detail, R.id.tv_detail_tan);
        assertEquals("关", ((TextView) detail.findViewById(R.id.tv_detail_tan)).getText().toString());
        // Turning bullets on shows the fan's comment in the bullet list.
        waitText(detail.findViewById(R.id.rv_detail_danmuContent), "真好看");
        tap(detail, R.id.tv_detail_tan);
        // The second tap hides bullets as INVISIBLE, keeping their layout space.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.rv_detail_danmuContent).getVisibility());
    }

    @Test
    public void productThatFailsToLoadSaysSo() throws Exception {
        login(newUser());
        Activity tile = start(Activity.class, new Intent());
        // Work 0 and id 987654 name no existing work, so the info request fails.
        StepIntoHelper.toDetail(tile, server.baseUrl() + "/files/opus/0/upload/index.html", "gone", 987654, "logo", "url");
        DetailActivity detail = (DetailActivity) next(tile);
        // The info request finishes after the page opens, so the menu is tapped again until the
        // failure toast shows; each try waits 550 ms inside tap.
        waitUntil(() -> {
            tap(detail, R.id.iv_detail_menu);
            return "网络异常,加载不出数据哦".equals(toast());
        });
        assertEquals(View.GONE, detail.findViewById(R.id.ll_detail_content).getVisibility());
        // Sending is refused while the work info has not loaded.
        tap(detail, R.id.tv_detail_send);
        assertEquals("数据尚未加载成功，请稍后再试", toast());
    }

    // ---------------------------------------------------------------- like and unlike

    @Test
    public void likeAndUnlikeOnProductPage() throws Exception {
        JsonObject owner = newUser(), viewer = newUser();
        long id = newWork(owner, "点赞");
        login(viewer);
        DetailActivity detail = openWork(viewer, id);
        TextView likes = (TextView) detail.findViewById(R.id.tv_detail_zanCount);

        // Each tap toggles the like; the count and the server's isLiked and likeTimes must follow.
        tap(detail, R.id.ll_detail_zan);
        waitToast("点赞成功");
        assertEquals("1", likes.getText().toString());
        assertEquals(1, work(viewer, id).get("isLiked").getAsInt());
        tap(detail, R.id.ll_detail_zan);
        waitToast("取消成功");
        assertEquals("0", likes.getText().toString());
        assertEquals(0, work(viewer, id).get("likeTimes").getAsInt());

        // A session the server does not know makes the like request fail while the page still
        // believes it is signed in.
        DeviceHelper.lId = "expired";
        tap(detail, R.id.ll_detail_zan);
        waitToast("操作失败，请稍后再试");
        // After a failed request the count stays at 0, and the next tap with a valid session likes
        // again, so a failure does not flip the local liked state.
        assertEquals("0", likes.getText().toString());
        DeviceHelper.lId = lId(viewer);
        tap(detail, R.id.ll_detail_zan);
        waitToast("点赞成功");
        assertEquals("1", likes.getText().toString());
    }

    @Test
    public void likeAndUnlikeInCampaignList() throws Exception {
        JsonObject owner = newUser(), viewer = newUser();
        // activityId 502 files the work under the campaign opened below.
        long id = newWork(owner, "活动作品", "activityId", "502");
        login(viewer);
        Activity tile = start(Activity.class, new Intent());
        // Only id and type are set on the Campaign, as parsed by Gson.
        StepIntoHelper.toCampaignDetail(tile, new Gson().fromJson("{\"id\":502,\"type\":0}", Campaign.class));
        RecyclerView list = list(next(tile), R.id.ptrrv_campaignDetail_content);
        waitText(list, "活动作品");

        // Liked values in order: the first tap likes (1), the second unlikes (0).
        for (int liked : new int[]{1, 0}) {
            tap(row(list, "活动作品").findViewById(R.id.ll_like_Con));
            // The row is looked up again on each check, since the list may rebind it after the
            // server replies; both the icon's selected state and the owner's likeTimes must match.
            waitUntil(() -> row(list, "活动作品").findViewById(R.id.iv_like).isSelected() == (liked == 1) && work(owner, id).get("likeTimes").getAsInt() == liked);
        }
    }

    // ---------------------------------------------------------------- comment and reply

    @Test
    public void commentAndReplyOnCommentScreen() throws Exception {
        JsonObject owner = newUser(), fan = newUser(), viewer = newUser();
        long id = newWork(owner, "评论");
        // The fan's comment is the one the viewer replies to.
        api(lId(fan), "opus/comment/add", null, "opusId", "" + id, "content", "第一条");
        login(viewer);
        DetailActivity detail = openWork(viewer, id);
        tap(detail, R.id.ll_detail_pinglun);
        ProductCommentActivity comments = (ProductCommentActivity) next(detail);
        View list = comments.findViewById(R.id.ptrrv_productComment_content);
        waitText(list, "第一条");
        EditText input = (EditText) comments.findViewById(R.id.et_productComment_commnetContent);

        // Tapping a comment starts a reply and fills the input with the reply prefix naming its
        // author.
        tap(list, "第一条");
        String prefix = "回复 " + fan.get("nickName").getAsString() + "：";
        assertEquals(prefix, input.getText().toString());
        // A reply that is only the prefix and whitespace counts as empty.
        input.setText(prefix + " ");
        tap(comments, R.id.tv_productComment_send);
        assertEquals("评论内容不能为空", toast());

        input.setText(prefix + "谢谢");
        tap(comments, R.id.tv_productComment_send);
        waitToast("评论成功");
        waitText(list, prefix + "谢谢");
        // A sent comment clears the input.
        assertEquals("", input.getText().toString());

        // A comment without the prefix goes to the work's owner, as the toUserId check shows.
        input.setText("不错");
        tap(comments, R.id.tv_productComment_send);
        waitText(list, "不错");
        JsonObject newest = api(lId(viewer), "opus/comment/detail", null, "opusId", "" + id).getAsJsonArray("objs").get(0).getAsJsonObject();
        assertEquals(owner.get("userId").getAsLong(), newest.get("toUserId").getAsLong());
        // Three comments: the fan's, the reply and the plain one.
        assertEquals(3, work(viewer, id).get("commentTimes").getAsInt());

        // Text that has a full-width colon but not the reply prefix is stored whole, as the
        // content check below shows.
        input.setText("注意：好看");
        tap(comments, R.id.tv_productComment_send);
        waitUntil(() -> work(viewer, id).get("commentTimes").getAsInt() == 4);
        assertEquals("注意：好看", api(lId(viewer), "opus/comment/detail", null, "opusId", "" + id)
                .getAsJsonArray("objs").get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void bulletCommentFromProductPage() throws Exception {
        JsonObject owner = newUser(), viewer = newUser();
        long id = newWork(owner, "弹幕");
        login(viewer);
        DetailActivity detail = openWork(viewer, id);
        // Bullets are turned on first so the new bullet comment can be seen.
        tap(detail, R.id.tv_detail_tan);
        tap(detail, R.id.tv_detail_fa);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_detail_fadanmu).getVisibility());
        EditText input = (EditText) detail.findViewById(R.id.et_detail_commnetContent);

        // Whitespace-only content is refused before any request.
        input.setText("  ");
        tap(detail, R.id.tv_detail_send);
        assertEquals("评论内容不能为空", toast());

        input.setText("飘过");
        tap(detail, R.id.tv_detail_send);
        waitToast("评论成功");
        // The comment count on the page rises, the send box closes and the comment shows as a
        // bullet.
        assertEquals("1", ((TextView) detail.findViewById(R.id.tv_detail_pinglunCount)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.ll_detail_fadanmu).getVisibility());
        waitText(detail.findViewById(R.id.rv_detail_danmuContent), "飘过");
        assertEquals("飘过", api(lId(viewer), "opus/comment/detail", null, "opusId", "" + id)
                .getAsJsonArray("objs").get(0).getAsJsonObject().get("content").getAsString());
    }

    // ---------------------------------------------------------------- collect, report

    @Test
    public void collectAndReportFromMoreMenu() throws Exception {
        JsonObject owner = newUser(), viewer = newUser();
        long id = newWork(owner, "收藏");
        login(viewer);
        DetailActivity detail = openWork(viewer, id);

        tap(detail, R.id.ll_detail_more);
        // The more menu is a dialog whose rows are found by their text.
        tap(dialog(), "收藏");
        waitToast("收藏成功");
        assertEquals(1, work(viewer, id).get("isCollected").getAsInt());
        tap(detail, R.id.ll_detail_more);
        // Collecting again shows a toast at once, read without waiting, while the server keeps one
        // collection.
        tap(dialog(), "收藏");
        assertEquals("作品已收藏了", toast());

        tap(detail, R.id.ll_detail_more);
        // Reporting asks for confirmation, then shows its result in a new dialog.
        tap(dialog(), "举报");
        assertTrue(texts(dialog()).contains("是否要举报所展示的内容？"));
        tap(dialog(), "确定");
        waitUntil(() -> dialog() != null && texts(dialog()).contains("您已成功举报，我们将会在24小时内进行处理！"));
    }

    // ---------------------------------------------------------------- my collected products

    @Test
    public void collectedProductsListAndRemoveOne() throws Exception {
        JsonObject owner = newUser(), viewer = newUser();
        long id = newWork(owner, "我的收藏");
        // The work is collected through the API, so the list has it as soon as it opens.
        api(lId(viewer), "opus/collect", null, "id", "" + id);
        login(viewer);
        Activity profile = start(Activity.class, new Intent());
        StepIntoHelper.toCollect(profile, "mycollect");
        Activity collected = next(profile);
        RecyclerView list = list(collected, R.id.ptrrv_product);
        waitText(list, "我的收藏");

        tap(list, "我的收藏");
        // Tapping the row starts the product page with the work's id in the opusId extra.
        assertEquals(id, shadowOf(collected).getNextStartedActivity().getLongExtra("opusId", 0));
        // A long press asks to remove the collection, naming the work.
        row(list, "我的收藏").performLongClick();
        assertTrue(texts(dialog()).contains("确定要取消\"我的收藏\"的收藏吗？"));
        tap(dialog(), "确定");
        waitToast("取消成功");
        // After removal the list and the server's collected list are both empty.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, api(lId(viewer), "opus/opusCollect", null).getAsJsonArray("objs").size());
    }

    // ---------------------------------------------------------------- share

    @Test
    public void shareProductAndPage() throws Exception {
        JsonObject owner = newUser(), viewer = newUser();
        long id = newWork(owner, "分享");
        login(viewer);
        DetailActivity detail = openWork(viewer, id);
        // The share dialog is an AlertDialog; clicking its first list item shares the work.
        tap(detail, R.id.ll_detail_fenxiang);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The newest entry of the shared-entity list is the one just shared.
        SocializeEntity shared = last(UMSocialService.getSharedEntities());
        assertEquals("分享", shared.title);
        // The shared link starts with the work's url and may carry more after it.
        assertTrue(shared.targetUrl, shared.targetUrl.startsWith(work(viewer, id).get("url").getAsString()));
        // The owner's transmitTimes rises after the share.
        waitUntil(() -> work(owner, id).get("transmitTimes").getAsInt() == 1);

        Activity banner = start(Activity.class, new Intent());
        // A campaign page opened from a banner uses the same DetailActivity.
        StepIntoHelper.toCampaignExample(banner, server.baseUrl() + "/files/pages/campaign.html?id=501", "活动页", "logo.png");
        DetailActivity page = (DetailActivity) next(banner);
        // On that page the menu button opens the share list; item 1 shares with the given title
        // and a fixed text.
        tap(page, R.id.iv_detail_menu);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shared = last(UMSocialService.getSharedEntities());
        assertEquals("活动页", shared.title);
        assertEquals("玩转哇噻，你就是大牌", shared.text);
    }

    // ---------------------------------------------------------------- voice label

    @Test
    public void voiceLabelRecordedThroughThePageBridge() throws Exception {
        JsonObject owner = newUser(), viewer = newUser();
        long id = newWork(owner, "标签");
        login(viewer);
        DetailActivity detail = openWork(viewer, id);
        WebView wv = (WebView) detail.findViewById(R.id.wv_detail_content);
        ShadowWebView web = shadowOf(wv);
        // Recording is started and stopped through the bridge as page script would, 300 ms apart.
        page(detail).wsi_h2n_start_record();
        pass(300);
        page(detail).wsi_h2n_stop_record();
        // Two uploads of the same label: the first should succeed (flag true); the owner then sets
        // labelControl to 3, and the second should fail (flag false).
        for (String result : new String[]{"\"flag\":true", "\"flag\":false"}) {
            page(detail).wsi_h2n_upload_voice("{\"domId\":\"photo1\",\"dur\":3,\"x\":40,\"y\":60}");
            // The result comes back as a javascript: URL loaded into the WebView, calling the
            // page's callback.
            waitUntil(() -> web.getLastLoadedUrl().startsWith("javascript:wsi_n2h_upload_voice_callback("));
            assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().contains(result));
            // Loading about:blank resets the last loaded URL so the next wait sees a fresh
            // callback rather than the old one.
            wv.loadUrl("about:blank");
            api(lId(owner), "opus/setLabelControl", null, "id", "" + id, "labelControl", "3");
        }
        // The refused upload also shows a failure toast.
        assertEquals("网络异常，上传失败！", toast());
        // Only the first upload is stored; its domId, dur as soundTime, x and the viewer as sender
        // are checked.
        JsonObject label = api(lId(owner), "opus/label/my", null, "opusId", "" + id).getAsJsonArray("objs").get(0).getAsJsonObject();
        assertEquals(Arrays.asList("photo1", "3", "40", viewer.get("userId").getAsString()), Arrays.asList(label.get("domId").getAsString(),
                label.get("soundTime").getAsString(), label.get("x").getAsString(), label.get("fromUserId").getAsString()));
    }

    // ---------------------------------------------------------------- make the same

    @Test
    public void makeTheSameDownloadsTemplateAndStartsMaking() throws Exception {
        JsonObject owner = newUser();
        // templateId 102 links the work to the template that making the same should use.
        long id = newWork(owner, "同款", "templateId", "102");
        login(owner);
        DetailActivity detail = openWork(owner, id);
        String theme = null;
        // Template 102 is taken from a page of up to 50 templates, as the JSON string the page
        // would pass to the bridge.
        for (JsonElement t : api(null, "template/list", null, "ps", "50").getAsJsonArray("objs")) {
            theme = t.getAsJsonObject().get("id").getAsInt() == 102 ? t.toString() : theme;
        }
        // With the template not yet on the device, the app shows a download dialog and starts the
        // download service.
        page(detail).wsi_h2n_start_make(theme);
        assertTrue(texts(dialog()).contains("模板下载中"));
        // The service does not run by itself under Robolectric, so it is built from the started
        // intent and given one start command.
        Robolectric.buildService(DownLoadTemplateService.class, shadowOf(detail).getNextStartedService()).create().startCommand(0, 1);
        waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent make = shadowOf(detail).getNextStartedActivity();
        assertEquals(PickAlbumActivity.class.getName(), make.getComponent().getClassName());
        // Once downloaded, PickAlbumActivity opens for template 102, and the theme folder and
        // music file are on disk.
        assertEquals(102, make.getIntExtra("downloadItemId", 0));
        assertTrue(new File(FilePathHelper.getPath4Theme(102)).isDirectory());
        assertTrue(new File(FilePathHelper.getPath4MusicMP3(2)).isFile());

        // Second time, with the template already on the device, no service is started and the
        // album picker opens directly.
        page(detail).wsi_h2n_start_make(theme);
        assertEquals(PickAlbumActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(detail).getNextStartedService());
        SharedPreferencesHelper.setExtractState(true);
        // With the extract flag set and status 0 in the template JSON, ThemeActivity opens
        // instead.
        page(detail).wsi_h2n_start_make(theme.replace("\"status\":1", "\"status\":0"));
        assertEquals(ThemeActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    // ---------------------------------------------------------------- moderate the square

    @Test
    public void reviewerSendsBackAndChoosesSquareWorks() throws Exception {
        JsonObject owner = newUser(), editor = newUser();
        long id = newWork(owner, "待审");
        login(editor);
        // The guide flag is set before MainActivity starts, keeping the guide out of the way.
        SharedPreferencesHelper.setGuide1(true);
        MainActivity main = start(MainActivity.class, new Intent());
        // A dialog may appear at start; if so, it is closed by its continue button.
        if (dialog() != null) {
            tap(dialog(), "继续");
        }
        ((ViewPager) main.findViewById(R.id.viewPager_container_main)).setCurrentItem(1);
        // Switching to page 1 of the pager shows the square; the short wait lets it lay out.
        pass(200);
        RecyclerView square = list(main, R.id.ptrrv_homeFragment_refresh);
        // The all tag lists works not yet starred, where the new work appears.
        tap(main, R.id.tv_tag_all);
        waitText(square, "待审");
        row(square, "待审").performLongClick();
        // A plain user's long press opens no moderation dialog.
        assertNull(dialog());

        // The user type alone shows the menu, but the server refuses the action until it knows the
        // user as a reviewer.
        SharedPreferencesHelper.setUserType(102);
        row(square, "待审").performLongClick();
        tap(dialog(), "将该作品添加至精选");
        tap(dialog(), "确定");
        waitToast("操作失败，请稍后再试");
        // The server is told to treat the editor as a reviewer; the same menu actions now succeed.
        server.makeReviewer(editor.get("userId").getAsLong());
        for (String action : new String[]{"将该作品添加至精选", "将该作品从广场打回"}) {
            row(square, "待审").performLongClick();
            tap(dialog(), action);
            tap(dialog(), "确定");
            // Either action takes the row off the current list.
            waitUntil(() -> row(square, "待审") == null);
            // After starring, the work is found again under the starred tag, where the next pass
            // sends it back.
            if (action.endsWith("精选")) {
                assertEquals(1, work(owner, id).get("isStar").getAsInt());
                tap(main, R.id.tv_tag_jx);
                waitText(square, "待审");
            }
        }
        // The latest toast is the send-back's success toast.
        assertEquals("操作成功", toast());
        // No group in the starred square listing, queried with isStar -1, has the work as its
        // first item.
        for (JsonElement w : api(null, "opus/square", null, "isStar", "-1").getAsJsonArray("objs")) {
            assertTrue(id != w.getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject().get("id").getAsLong());
        }
    }

    /**
     * The list must not be empty; an empty list throws IndexOutOfBoundsException.
     */
    static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }
}
