/*
 * Opens screens, fragments and a download service that the app's own flow never reaches, and
 * checks what each one shows or stores. Screens are started directly or through StepIntoHelper
 * from a bare FragmentActivity host, and their data comes from the test server. api posts
 * URL-encoded forms and requires error code "1000" in the reply. register and loginSeedUser build
 * on api to get session ids, which tests put in the static DeviceHelper.lId; logOut clears it
 * after each test. Screens are read through the texts of their decor view and driven with tap.
 * Events records EventBus posts. The image-filter tests run with native graphics so that real
 * pixel colours can be read.
 */
package com.minenix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.minenix.activity.TopicDetailActivity;
import com.minenix.eventbus.DownLoadInfoEvent;
import com.minenix.eventbus.GetTextEvent;
import com.minenix.model.Sort;
import com.minenix.utils.SharedPreferencesUtil;
import org.robolectric.shadows.ShadowToast;
import java.util.Arrays;
import java.util.List;
import static org.junit.Assert.assertFalse;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.minenix.activity.MusicDownListActivity;
import com.minenix.activity.ProductPreviewActivity;
import com.minenix.activity.TextChooseActivity;
import com.minenix.app.AppCtx;
import com.minenix.base.BaseActivity;
import com.minenix.eventbus.PreviewCallbackEvent;
import com.minenix.helper.DeviceHelper;
import com.minenix.helper.FilePathHelper;
import com.minenix.helper.ResponseParserHelper;
import com.minenix.helper.SharedPreferencesHelper;
import com.minenix.helper.StepIntoHelper;
import com.minenix.helper.TemplateHelper;
import com.minenix.imagefilter.imageFilterLayer;
import com.minenix.model.DownLoadThemeItem;
import com.minenix.model.Theme;
import com.minenix.service.DownLoadService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens, fragments and service of the first commit that nothing in the app opens. */
public class UnopenedScreensTest extends AppTestBase {

    /** Posts a form to the backend stand-in and returns its reply; fails unless it succeeded. */
    private static JSONObject api(String path, String... form) throws Exception {
        // Every call goes to the server's /api/ prefix, e.g. path "user/login" becomes baseUrl +
        // "/api/user/login".
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/" + path).openConnection();
        c.setDoOutput(true);
        StringBuilder body = new StringBuilder();
        // form holds name/value pairs in turn, so it must have an even length; an odd length
        // throws on form[i + 1]. Only the values are URL-encoded, e.g. ("mobile", "13712", "type",
        // "0") gives "mobile=13712&type=0".
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        // Writing a body (setDoOutput on 204) makes the connection send a POST.
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        InputStream in = c.getInputStream();
        // The \A delimiter makes next() return the whole stream as one token, so the full reply is
        // parsed at once.
        JSONObject reply = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        // The whole reply is the failure message, so a rejected call shows the server's answer.
        assertEquals(reply.toString(), "1000", reply.getJSONObject("errorVo").getString("code"));
        return reply;
    }

    /** Registers a user on the server; returns its login data (lId, userId). */
    private static JSONObject register(String nickName) throws Exception {
        // nanoTime/1000 % 100000000 + 100000000 is always a nine-digit number from 100000000 to
        // 199999999. For example, 123456789012 gives 56789012 + 100000000 = 156789012, and the
        // mobile is "137156789012". This varies with time so each registration gets its own
        // number.
        String mobile = "137" + (System.nanoTime() / 1000 % 100000000L + 100000000L);
        // The order matters: request a code (type 0), confirm it with the code the server recorded
        // for this mobile, then register.
        api("user/getMobileCode", "mobile", mobile, "type", "0");
        api("user/validateMobileCode", "mobile", mobile, "mobileCode", server.smsCode(mobile));
        return api("user/mobileReg", "mobile", mobile, "password", "secret1", "nickName", nickName)
                .getJSONObject("data");
    }

    /** Logs in as the seed user with this mobile (after a password reset); returns its session id. */
    private static String loginSeedUser(String mobile) throws Exception {
        // Type 1 requests a code for the reset flow. Resetting to a known password lets the login
        // succeed whatever the seed user's password was.
        api("user/getMobileCode", "mobile", mobile, "type", "1");
        api("user/resetPassword", "mobile", mobile, "mobileCode", server.smsCode(mobile), "password", "secret1");
        return api("user/login", "loginName", mobile, "password", "secret1").getJSONObject("data").getString("lId");
    }

    /** The session set by a test stays in a static field; later tests start logged out. */
    @After
    public void logOut() {
        // A static field outlives the test, so without this a session would carry over into later
        // tests.
        DeviceHelper.lId = null;
    }

    private static Activity host() {
        // An empty, fully set-up activity that StepIntoHelper can launch from; next(host) then
        // yields the screen it started.
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private static List<String> shown(Activity screen) {
        // Collects the texts under the screen's whole decor view, in the order texts returns them.
        return texts(screen.getWindow().getDecorView());
    }

    private static Callable<Boolean> shows(final Activity screen, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Evaluated again on each poll, so it works with waitUntil for data that arrives
                // asynchronously.
                return shown(screen).contains(text);
            }
        };
    }

    /** Taps the row that shows the text, as the user would. */
    private static void tap(View root, String text) {
        // Walks up from the matching text to the first ancestor that has a click listener, e.g. a
        // list row around its label. Some ancestor must have a listener, or the walk leaves the
        // view tree.
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Catches the events a screen or service posts. */
    public static class Events {
        /**
         * Set by the last GetTextEvent posted while this object is registered.
         */
        public GetTextEvent text;
        /**
         * Volatile because the progress can be written by the service's posting thread while
         * waitUntil reads it on the test thread.
         */
        public volatile int progress;

        public void onEvent(GetTextEvent event) {
            text = event;
        }

        public void onEvent(DownLoadInfoEvent event) {
            progress = event.getProgress();
        }
    }

    @Test
    public void commentsOfAUserAndMyCommentMessages() throws Exception {
        // Two fresh users: one writes comments, the other is logged in to read them.
        JSONObject writer = register("评论者甲"), reader = register("读者乙");
        Activity host = host();
        DeviceHelper.lId = reader.getString("lId");
        // toComment with only the host opens the logged-in user's comment messages. With none yet,
        // the screen reports its empty state as a toast.
        StepIntoHelper.toComment(host);
        next(host);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "没有更多内容了".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        api("opus/comment/add", "lId", writer.getString("lId"), "opusId", "3", "content", "阳光真好");
        // The second comment is addressed to the reader through toUserId, so it appears in the
        // reader's messages.
        api("opus/comment/add", "lId", writer.getString("lId"), "opusId", "1", "content", "同感",
                "toUserId", reader.getString("userId"));
        // With a user id, toComment opens that user's comment list. Entries 1 to 3 of the shown
        // texts are the title, the writer's nickname and the comment.
        StepIntoHelper.toComment(host, 2);
        Activity comments = next(host);
        waitUntil(shows(comments, "阳光真好"));
        assertEquals(Arrays.asList("看看评论", "评论者甲", "阳光真好"), shown(comments).subList(1, 4));

        StepIntoHelper.toComment(host);
        Activity messages = next(host);
        // A reply is shown as "回复 " plus the addressee's nickname, a full-width colon and the
        // content.
        waitUntil(shows(messages, "回复 读者乙：同感"));
        assertTrue(shown(messages).containsAll(Arrays.asList("清空", "评论者甲")));
    }

    @Test
    public void myCommentMessagesWhileLoggedOutShowTheErrorImage() throws Exception {
        // Set explicitly so the messages request runs without a session.
        DeviceHelper.lId = null;
        Activity host = host();
        StepIntoHelper.toComment(host);
        final BaseActivity messages = (BaseActivity) next(host);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Without a session the error image appears, and the loading dialog must also be
                // gone (checked on 315).
                return messages.findViewById(R.id.iv_errorNet).getVisibility() == View.VISIBLE;
            }
        });
        assertFalse(messages.isLoadingDialogShowing());
    }

    @Test
    public void likesOfAUserAndMyLikeMessages() throws Exception {
        // A new user likes opus 3; both lists below must then show this user and the work's title.
        api("opus/like", "lId", register("点赞者丙").getString("lId"), "id", "3");
        Activity host = host();
        // Arguments 2 and false open the like list of user 2. Arguments -1 and true (on 328) open
        // the logged-in user's like messages, which need the seed user's session.
        StepIntoHelper.toLike(host, 2, false);
        Activity likes = next(host);
        waitUntil(shows(likes, "点赞者丙"));
        assertTrue(shown(likes).containsAll(Arrays.asList("点赞列表", "赞了作品《周末》")));

        DeviceHelper.lId = loginSeedUser("13800000002");
        StepIntoHelper.toLike(host, -1, true);
        Activity messages = next(host);
        waitUntil(shows(messages, "点赞者丙"));
        assertTrue(shown(messages).containsAll(Arrays.asList("清空", "赞了作品《周末》")));
    }

    @Test
    public void viewPrizeLoadsThePrizePage() throws Exception {
        Activity host = host();
        String url = server.baseUrl() + "/files/pages/rank.html?id=502";
        StepIntoHelper.toViewPrize(host, url);
        WebView web = (WebView) next(host).findViewById(R.id.wv_load_prize);
        // The prize page loads exactly the URL it was given.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void productPreviewWritesThePreviewDataAndShowsTheAnsweredPage() throws Exception {
        // Template 39, activityId -1, and product data with one photo.
        Intent intent = new Intent().putExtra("templetId", 39).putExtra("activityId", -1L)
                .putExtra("productData", "{\"photos\":[{\"lurl\":\"a.jpg\"}]}");
        Activity preview = start(ProductPreviewActivity.class, intent);
        WebView web = (WebView) preview.findViewById(R.id.wv_detail_content);
        // The screen's first load is a JavaScript call into the template's preview script that
        // names a resource-map file in the working folder.
        String call = shadowOf(web).getLastLoadedUrl();
        assertTrue(call, call.startsWith("javascript:wi_n2h_make_preview('../preview_tpl/preview.js',"));
        // Cuts the preview_resmap_data<digits>.js file name out of that call. If the pattern does
        // not match, replaceAll returns the whole call and the read below fails.
        String resmap = call.replaceAll(".*working/(preview_resmap_data\\d+\\.js).*", "$1");
        // The product data written into that file must contain the photo's URL.
        assertTrue(read(new File(FilePathHelper.getPath4Working(), resmap)).contains("a.jpg"));

        // The test creates the preview folder so the screen's answer can be written into it.
        new File(FilePathHelper.getPath4Theme(39) + "preview").mkdirs();
        PreviewCallbackEvent answer = new PreviewCallbackEvent();
        answer.setData("<html>预览</html>");
        EventBus.getDefault().post(answer);
        File html = new File(FilePathHelper.getPath4Theme(39) + "preview/preview.html");
        assertEquals("file://" + html.getPath(), shadowOf(web).getLastLoadedUrl());
        assertEquals("<html>预览</html>", read(html));
    }

    @Test
    public void textChooseShowsTheSamplesAndReturnsTheChosenText() throws Exception {
        final boolean[] sorted = {false};
        // The content sorts are fetched and the test waits for the callback before the screen
        // starts, so the screen has them when it lists its categories.
        AppCtx.getInstance().getContentSort(new AppCtx.OnGetSortListListener() {
            public void getSortList(List<Sort> list) {
                sorted[0] = true;
            }
        });
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return sorted[0];
            }
        });
        // The content extra prefills the input, so "你好" must be among the shown texts.
        Activity choose = start(TextChooseActivity.class, new Intent().putExtra("content", "你好"));
        waitUntil(shows(choose, "新年好，万事如意。"));
        assertTrue(shown(choose).containsAll(Arrays.asList("你好", "2", "祝福", "心情", "生日快乐，愿你每天都开心！")));

        // Tapping a sample row copies its text into the input field.
        tap(choose.getWindow().getDecorView(), "新年好，万事如意。");
        EditText input = (EditText) choose.findViewById(R.id.edit_template_text);
        assertEquals("新年好，万事如意。", input.getText().toString());
        Events events = new Events();
        // Registered only around the confirm tap, so events.text can only come from that tap.
        EventBus.getDefault().register(events);
        tap(choose.getWindow().getDecorView(), "确定");
        EventBus.getDefault().unregister(events);
        assertEquals("新年好，万事如意。", events.text.getText());
        // Confirming also closes the screen.
        assertTrue(choose.isFinishing());
    }

    @Test
    public void musicDownListShowsAndDownloadsTheMusic() throws Exception {
        final Activity music = start(MusicDownListActivity.class, new Intent());
        waitUntil(shows(music, "海边的风"));
        // The first row of the list is the music whose name the screen showed.
        final View row = ((ListView) music.findViewById(R.id.listViewDownload)).getChildAt(0);
        assertEquals("海边的风", ((TextView) row.findViewById(R.id.download_tip)).getText().toString());
        row.findViewById(R.id.download_button).performClick();
        // The download runs asynchronously; the row's done mark turns visible once it ends, and
        // the music list name is then stored.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return row.findViewById(R.id.download_done).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("海边的风", SharedPreferencesUtil.getMusicListName());
    }

    @Test
    public void topicDetailShowsItsWorks() throws Exception {
        Activity host = host();
        // Topic 1 opens with the given title, which must be shown beside the topic's works.
        StepIntoHelper.toTopicDetail(host, 1, null, null, "编辑精选");
        Activity detail = next(host);
        waitUntil(shows(detail, "第一次去海边"));
        assertTrue(shown(detail).containsAll(Arrays.asList("编辑精选", "生日快乐")));

        // A topic id the server does not know leads to the error image instead of works.
        final Activity unknown = start(TopicDetailActivity.class, new Intent().putExtra("topicId", 99L));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return unknown.findViewById(R.id.iv_topicDetail_errorNet).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void downLoadServiceFetchesTemplateAndMusic() throws Exception {
        // First page of recommended templates, at most 20 per page. The second item (index 1) is
        // converted into a download item.
        JSONObject list = api("template/list", "isRecommend", "1", "pn", "1", "ps", "20");
        DownLoadThemeItem item = TemplateHelper.themeToItem(ResponseParserHelper.getDataList(Theme.class, list)).get(1);
        final Events events = new Events();
        EventBus.getDefault().register(events);
        // create then startCommand with flags 0 and start id 1, as the system would call them.
        Robolectric.buildService(DownLoadService.class, new Intent().putExtra("downLoadThemeItem", item))
                .create().startCommand(0, 1);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The files below are only checked once a progress event with the value 101 has
                // arrived.
                return events.progress == 101;
            }
        });
        EventBus.getDefault().unregister(events);
        int id = item.getTemplateId();
        // The template id must appear in the stored id string. This is a substring check on the
        // decimal id.
        assertTrue(SharedPreferencesHelper.getTempletListIdString().contains("" + id));
        assertTrue(new File(FilePathHelper.getPath4Theme(id) + "demo/index.html").exists());
        assertTrue(new File(FilePathHelper.getPath4Theme(id) + "summary.js").exists());
        // The music is stored as <musics path><musicId>/<musicId>.mp3.
        assertTrue(new File(FilePathHelper.getPath4Musics() + item.getMusicId() + "/" + item.getMusicId() + ".mp3").exists());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageFilterDemoFiltersThePictureAndResetsIt() throws Exception {
        // Starts the demo screen directly from its own package.
        Activity demo = start(com.example.imagefilterdemo.MainActivity.class, new Intent());
        // The first six texts are the two buttons followed by each bar's label and its starting
        // value, 1.0.
        assertEquals(Arrays.asList("重置", "滤镜", "饱和度", "1.0", "对比度", "1.0"), shown(demo).subList(0, 6));
        ImageView image = (ImageView) demo.findViewById(R.id.iv_imagefilter_image);
        // The centre pixel of the unfiltered picture is the reference colour the reset must bring
        // back.
        assertColor(Color.rgb(96, 125, 139), centre(image));

        // saturation 0 and every other bar at its neutral place: grey of the same lightness
        ViewGroup saturation = (ViewGroup) find(demo.getWindow().getDecorView(), "饱和度").getParent();
        // The seek bar is child 2 of the row that holds the saturation label.
        SeekBar bar = (SeekBar) saturation.getChildAt(2);
        bar.setProgress(0);
        demo.findViewById(R.id.btn_imagefilter_filter).performClick();
        assertColor(Color.rgb(120, 120, 120), centre(image));
        demo.findViewById(R.id.btn_imagefilter_reset).performClick();
        // Reset puts the bar back at 50 and restores the original picture.
        assertEquals(50, bar.getProgress());
        assertColor(Color.rgb(96, 125, 139), centre(image));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void blurSetBackToZeroGivesTheSharpPictureAgain() throws Exception {
        imageFilterLayer layer = new imageFilterLayer(RuntimeEnvironment.getApplication());
        // An 8x1 black picture with one white pixel at x = 4; the pixel checked is its neighbour
        // at x = 3.
        Bitmap picture = Bitmap.createBitmap(8, 1, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLACK);
        picture.setPixel(4, 0, Color.WHITE);
        layer.setBlur(100);
        // A blur of 100 spreads the white into the neighbouring pixel.
        assertNotEquals(Color.BLACK, layer.handleImage(picture, imageFilterLayer.FLAG_FILTER).getPixel(3, 0));
        layer.setBlur(0);
        // Setting the blur back to 0 must give the unblurred result again, with the neighbour pure
        // black.
        assertColor(Color.BLACK, layer.handleImage(picture, imageFilterLayer.FLAG_FILTER).getPixel(3, 0));
    }

    private static int centre(ImageView image) {
        Bitmap picture = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Reads the middle pixel, e.g. (4, 0) for an 8x1 bitmap, since integer division rounds
        // down.
        return picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
    }

    private static String read(File file) throws Exception {
        // Reads the whole file and decodes it as UTF-8.
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
