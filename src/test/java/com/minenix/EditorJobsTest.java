/*
 * Drives the card editor (DiyActivity) end to end under Robolectric, from first start to
 * publishing and sharing. Each test calls openEditor, which starts the splash screen, signs a new
 * user in through the HTTP API and opens the editor on generated JPEG photos. The test then plays
 * the web page's side: it calls the JSBridge's wi_h2n methods directly and reads back the
 * javascript: URLs the app loads into the WebView. Helpers find views by text or id, space taps
 * apart, run started services to finish downloads, and read the working files and server records
 * the app leaves behind. openEditor fills lId, diy and players, so it must run before any other
 * helper; users and lastClick are static and outlive a single test.
 */
package com.minenix;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.minenix.activity.DiyActivity;
import com.minenix.activity.MainActivity;
import com.minenix.activity.SplashActivity;
import com.minenix.adapter.ChartletContentAdapter;
import com.minenix.adapter.ChartletTabViewAdapter;
import com.minenix.app.AppCtx;
import com.minenix.helper.DeviceHelper;
import com.minenix.helper.DiyHelper;
import com.minenix.helper.FilePathHelper;
import com.minenix.helper.SharedPreferencesHelper;
import com.minenix.helper.StepIntoHelper;
import com.minenix.model.Chartlet;
import com.minenix.model.ProductData;
import com.minenix.model.Theme;
import com.minenix.service.JSBridge;
import com.minenix.widget.PullToRefreshRecyclerView;
import com.minenix.widget.dialog.TipsToast;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicLong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Editing a card in DiyActivity, previewing, publishing and sharing it. */
public class EditorJobsTest extends AppTestBase {

    /**
     * Source of sign-in ids. It is seeded from the clock modulo 100000, so openIds such as
     * "editor12346" differ between runs, and incremented on each openEditor, so every test signs
     * in as a user the server has not seen before. Being static and atomic, it is shared by all
     * tests in the JVM.
     */
    private static final AtomicLong users = new AtomicLong(System.nanoTime() % 100000);
    /**
     * Wall-clock time of the last click, kept static so click can space taps even across separate
     * helper calls.
     */
    private static long lastClick;
    /**
     * Every ShadowMediaPlayer the app creates, in creation order, filled by the create listener
     * that openEditor installs; playing scans it.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Session id of the signed-in user, set by openEditor; tests that swap DeviceHelper.lId put
     * this value back.
     */
    private String lId;
    /**
     * The editor under test, taken from the activity StepIntoHelper.toMake starts, and replaced
     * after recreate.
     */
    private DiyActivity diy;

    /** Posts a form to the backend stand-in; returns the reply's data or errorVo. */
    static JsonObject api(String lId, String path, String... kv) throws Exception {
        // Every call goes to baseUrl/api/<path>; setDoOutput makes the request carry the form
        // body, which HttpURLConnection sends as a POST.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/" + path).openConnection();
        c.setDoOutput(true);
        // lId always leads the form, and null is sent as an empty value, so signing in works
        // before any session exists. kv is read in name/value pairs; only values are URL-encoded.
        // Example: api("s1", "opus/get", "id", "7") sends "lId=s1&id=7".
        StringBuilder b = new StringBuilder("lId=").append(lId == null ? "" : lId);
        for (int i = 0; i < kv.length; i += 2) {
            b.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(b.toString().getBytes("UTF-8"));
        }
        // The reply is parsed as one JSON object; its "data" member is returned when present,
        // otherwise "errorVo", so a refusal reaches the caller as a different object rather than
        // as an exception.
        JsonObject reply = new JsonParser().parse(fetch(c.getInputStream())).getAsJsonObject();
        return reply.has("data") ? reply.getAsJsonObject("data") : reply.getAsJsonObject("errorVo");
    }

    /**
     * "\\A" matches only at the start of input, so next() returns the whole stream as one token;
     * closing the Scanner closes the stream too.
     */
    private static String fetch(InputStream in) throws Exception {
        try (Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    private static String read(File f) throws Exception {
        // Reads the whole file as UTF-8, which the card's Chinese texts and JSON need.
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    /**
     * Writes a 400x300 JPEG of one solid colour under DCIM/Camera and returns its absolute path;
     * because every pixel starts the same, a single sampled pixel shows what a filter did. Reusing
     * a name overwrites the earlier photo.
     */
    private static String photo(String name, int color) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name + ".jpg");
        // The camera folder may not exist yet on the emulated external storage, so it is created
        // before writing.
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (OutputStream out = new FileOutputStream(f)) {
            // JPEG at quality 90 is lossy, so a decoded pixel may differ a little from the colour
            // erased in; the tests compare pixels with assertColor rather than exact equality.
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getAbsolutePath();
    }

    /**
     * First start (extracts template 39 from v1.zip), a signed-in user, then the editor opened as
     * PickAlbumActivity's "开始制作" opens it (StepIntoHelper.toMake) with the given photos.
     */
    private void openEditor(String... photos) throws Exception {
        // The launcher intent makes this a first start; the wait below holds until the template
        // has been extracted and the splash is closing, so template 39's files exist before
        // summary.js is read.
        final Activity splash = start(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        waitUntil(() -> SharedPreferencesHelper.getExtractState() && splash.isFinishing());
        // A new openId per call gives a new account; its lId and userId are stored both as the
        // login data in preferences and on DeviceHelper's fields.
        JsonObject user = api(null, "user/thirdLogin", "type", "qq", "openId", "editor" + users.incrementAndGet());
        SharedPreferencesHelper.setLoginSucceedData(user.toString());
        lId = user.get("lId").getAsString();
        DeviceHelper.lId = lId;
        DeviceHelper.userId = user.get("userId").getAsLong();
        // The device plays any audio file; each player is kept to see what plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        // One PhotoItem per path, with photoids "photoid0", "photoid1" and so on; left and right
        // URLs both name the same file.
        ProductData data = new ProductData();
        for (int i = 0; i < photos.length; i++) {
            ProductData.PhotoItem item = new ProductData.PhotoItem();
            item.setPhotoid("photoid" + i);
            item.setLurl(photos[i]);
            item.setRurl(photos[i]);
            data.getPhotos().add(item);
        }
        // The settings read from the extracted summary.js go both into the Theme and into toMake's
        // own settings argument.
        String settings = read(new File(FilePathHelper.getPath4Theme(39) + "summary.js"));
        Theme theme = new Theme();
        theme.setId(39);
        theme.setMusicId(1);
        theme.setNewType(1);
        theme.setSettings(settings);
        // Earlier started activities are cleared so next(splash) returns the editor toMake starts
        // and not something queued before it.
        shadowOf(splash).clearNextStartedActivities();
        StepIntoHelper.toMake(splash, 39, -1, null, data, 1, 1, settings, 0, theme);
        diy = (DiyActivity) next(splash);
        // The editor is ready for the test once its WebView has loaded a URL containing
        // builder/builder.html.
        waitUntil(() -> lastJs() != null && lastJs().contains("builder/builder.html"));
    }

    /** The page reports it is ready: the quick preview shows; "编辑" then opens the editor. */
    private void pageReady(boolean edit) throws Exception {
        // Both ready callbacks come in the order the page sends them: the editor one (one page,
        // audio 1) and then the preview one with its HTML.
        page().wi_h2n_on_ready4editor("{\"pagesize\":1,\"audioid\":1}");
        page().wi_h2n_on_ready4preview("{\"html_data\":\"<div>card</div>\"}");
        pass(50);
        if (edit) {
            tap("编辑");
            assertEquals(DiyActivity.DIYFRAGMENTTAB, diy.nowPage);
        }
    }

    /**
     * Returns null when no fragment with that tag is attached; the tests rely on that to check a
     * page has closed.
     */
    private Fragment fragment(String tag) {
        return diy.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The editor's page: the test plays its part through the bridge it is given. */
    private JSBridge page() {
        // The app registers its bridge under the name "jsbridge"; calling its wi_h2n methods here
        // is what the page's script would do.
        return (JSBridge) shadowOf((WebView) view(R.id.wv_diyFragment_content)).getJavascriptInterface("jsbridge");
    }

    private String lastJs() {
        // The app talks to the page by loading javascript: URLs, so the last loaded URL is the
        // latest call the app made into the page.
        return shadowOf((WebView) view(R.id.wv_diyFragment_content)).getLastLoadedUrl();
    }

    private void waitForJs(String call) throws Exception {
        // Only the prefix is matched, so callers may give just the function name or the name plus
        // its first arguments.
        waitUntil(() -> lastJs().startsWith("javascript:" + call));
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void waitFor(String text) throws Exception {
        waitUntil(() -> find(diy.getWindow().getDecorView(), text) != null);
    }

    /** Taps the view showing text (or the row that holds it). */
    private void tap(String text) throws Exception {
        // The assertion message lists every text on screen, which shows what was there when a
        // label is missing.
        View v = find(diy.getWindow().getDecorView(), text);
        assertNotNull("no " + text + " in " + texts(diy.getWindow().getDecorView()), v);
        // Climbs to the nearest ancestor with a click listener, so tapping a label inside a list
        // row clicks the row itself.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        click(v);
    }

    private View view(int id) {
        return diy.findViewById(id);
    }

    private void tapOn(int id) throws Exception {
        click(view(id));
    }

    /** A tap, half a second after the last one at least (the app drops faster ones). */
    private static void click(View v) throws Exception {
        // Waits out the rest of 520 ms since the previous click: if the last click was 200 ms ago
        // it waits 320 ms, if it was over 520 ms ago it waits 0.
        pass(Math.max(0, 520 - (System.currentTimeMillis() - lastClick)));
        assertTrue("not clickable", v.isClickable());
        v.performClick();
        // The time is taken after performClick, so any work the click did counts toward the gap
        // before the next tap.
        lastClick = System.currentTimeMillis();
        pass(50);
    }

    private View row(int listId, int position) throws Exception {
        View v = view(listId);
        // The id may name a plain RecyclerView or a PullToRefreshRecyclerView; for the latter its
        // inner list is used.
        return row(v instanceof RecyclerView ? (RecyclerView) v : ((PullToRefreshRecyclerView) v).getRefreshableView(), position);
    }

    private static View row(RecyclerView list, int position) throws Exception {
        // Scrolling first and letting 50 ms pass lays the row out;
        // findViewHolderForAdapterPosition returns null for a position that is not bound, which
        // would fail on .itemView.
        list.scrollToPosition(position);
        pass(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the services the app started, as the system would, until the row shows the item on the device. */
    private static void download(RecyclerView list, int position, int... controls) throws Exception {
        Intent i;
        // Drains the queue of started services: each is built from the class named in its intent
        // and run through create and startCommand(0, 1). Services started while these run are
        // drained in the same loop.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(Service.class), i)
                    .create().startCommand(0, 1);
        }
        // The download counts as finished when each given control (download button, progress bar)
        // in the row is GONE; the row is looked up again on each check since a rebind may hand
        // back a different view.
        waitUntil(() -> {
            for (int id : controls) {
                if (row(list, position).findViewById(id).getVisibility() != View.GONE) {
                    return false;
                }
            }
            return true;
        });
    }

    /** The user picks the photo in the gallery the app opened for requestCode. */
    private void pickInGallery(int requestCode, String path) {
        // The gallery launch is read from both queues: the result entry gives the request code,
        // the plain entry the ACTION_PICK action.
        ShadowActivity.IntentForResult pick = shadowOf(diy).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, shadowOf(diy).getNextStartedActivity().getAction());
        assertEquals(requestCode, pick.requestCode);
        // The activity then receives RESULT_OK with a file Uri, the way a gallery returns the
        // picked photo.
        shadowOf(diy).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
    }

    /** The file a page-relative path of the card data names (../../../pdata/...). */
    private static File file(String relative) {
        // Removes every "../" and resolves under the root's v1 folder:
        // "../../../pdata/photos/x.jpg" becomes root + "/v1/pdata/photos/x.jpg".
        return new File(FilePathHelper.getRootPath() + "/v1/" + relative.replace("../", ""));
    }

    private static JsonObject json(String js) {
        // Takes the span from the first '{' to the last '}', which pulls the object out of a
        // javascript: call such as wi_n2h_get_text_callback('title1', {...}) or out of a .js file
        // that assigns one.
        return new JsonParser().parse(js.substring(js.indexOf('{'), js.lastIndexOf('}') + 1)).getAsJsonObject();
    }

    /** The card data the preview was asked for (working/preview_resmap_data<t>.js). */
    private JsonObject previewData() throws Exception {
        // The regex keeps only the quoted path ending in working/preview_resmap_data<digits>.js;
        // "…'../../../working/preview_resmap_data3.js'…" yields that path, which file() maps under
        // v1/working. With no match replaceAll returns the URL unchanged.
        return json(read(file(lastJs().replaceAll(".*'([./]*working/preview_resmap_data\\d+\\.js)'.*", "$1"))));
    }

    private DataSource playing() {
        // The first player in STARTED state wins, in creation order; null means nothing is
        // playing.
        for (ShadowMediaPlayer p : players) {
            if (p.getState() == ShadowMediaPlayer.State.STARTED) {
                return p.getDataSource();
            }
        }
        return null;
    }

    private static int pixel(File photo) {
        // Samples pixel (10, 10), well inside the 400x300 photo, so any point of the solid image
        // would give the same answer.
        return BitmapFactory.decodeFile(photo.getPath()).getPixel(10, 10);
    }

    private String textSentBack() throws Exception {
        // The last call must be the text callback for title1; its "text" value is Base64 of the
        // UTF-8 text, decoded here.
        assertTrue(lastJs(), lastJs().startsWith("javascript:wi_n2h_get_text_callback('title1',"));
        return new String(Base64.decode(json(lastJs()).get("text").getAsString(), Base64.DEFAULT), "UTF-8");
    }

    private JsonObject lastWork() throws Exception {
        // Lists from minId -1 and takes the first item of the first group; each test signs in a
        // new user, so this is the work that test published.
        return api(lId, "opus/list", "minId", "-1").getAsJsonArray("objs").get(0).getAsJsonObject()
                .getAsJsonArray("items").get(0).getAsJsonObject();
    }

    private static String tips() {
        // The app's TipsToast shows its message in its own tv_tipsToast_msg view, so the text is
        // read from there.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_tipsToast_msg)).getText().toString();
    }

    @Test
    public void editATextFreeOrFromTheLibrary() throws Exception {
        // the network is down at first
        String server = System.getProperty(AppCtx.SERVER_PROPERTY);
        // Port 1 on loopback refuses connections, so the text library fails to load and the error
        // image appears; the finally block puts the real server back even if the setup fails.
        System.setProperty(AppCtx.SERVER_PROPERTY, "http://127.0.0.1:1");
        try {
            openEditor(photo("a", Color.RED));
            pageReady(true);
            // the user taps a text on the card: the text page opens with it
            page().wi_h2n_get_text("title1", "{\"text\":\"  生日快乐 \"}");
            pass(50);
            waitUntil(() -> view(R.id.iv_errorNet).getVisibility() == View.VISIBLE);
        } finally {
            System.setProperty(AppCtx.SERVER_PROPERTY, server);
        }
        EditText field = (EditText) view(R.id.edit_template_text);
        assertEquals("生日快乐", field.getText().toString());
        // a tap on the error image loads the library's sorts
        tapOn(R.id.iv_errorNet);
        waitFor("生日快乐，愿你每天都开心！");
        assertEquals(Arrays.asList("祝福", "心情"), texts(view(R.id.tabs)));
        // more than 60 characters is refused
        field.setText(new String(new char[61]).replace('\0', '字'));
        tap("确定");
        assertEquals("文字内容不能超过60个字符", ShadowToast.getTextOfLatestToast());
        // After the refusal the text page stays open.
        assertEquals(DiyActivity.TEXTHOMEFRAGMENT, diy.nowPage);
        // a text from the library goes to the card
        tap("生日快乐，愿你每天都开心！");
        assertEquals("生日快乐，愿你每天都开心！", field.getText().toString());
        tap("确定");
        assertEquals("生日快乐，愿你每天都开心！", textSentBack());
        assertEquals(DiyActivity.DIYFRAGMENTTAB, diy.nowPage);
        assertNull(fragment("TextHomeFragment"));
        // and a text typed freely
        page().wi_h2n_get_text("title1", "{\"text\":\"生日快乐\"}");
        pass(50);
        ((EditText) view(R.id.edit_template_text)).setText("十八岁快乐");
        tap("确定");
        assertEquals("十八岁快乐", textSentBack());
    }

    @Test
    public void changeFontSizeAndColourDownloadingAFont() throws Exception {
        openEditor(photo("a", Color.RED));
        pageReady(true);
        // the page asks to style a text: the panel opens on the text's colour and size
        page().wi_h2n_start_text_edit("title1", "{\"font_color\":\"#E53935\",\"font_id\":0,\"font_size\":30}");
        pass(50);
        assertEquals(View.VISIBLE, view(R.id.ll_diy_textContainer).getVisibility());
        assertEquals(18, ((SeekBar) view(R.id.sb_textChange_textSize)).getProgress());
        RecyclerView fonts = (RecyclerView) view(R.id.rv_textChange_textStyle);
        waitUntil(() -> fonts.getAdapter().getItemCount() == 3);
        // a font not on the device does nothing until downloaded
        click(row(fonts, 1));
        assertFalse(lastJs().contains("wi_n2h_set_text_font"));
        click(row(fonts, 1).findViewById(R.id.ll_item_textStyle_doenload));
        download(fonts, 1, R.id.ll_item_textStyle_doenload, R.id.pb_item_tab_progress);
        // More than 1000 bytes shows the downloaded font is a real file, not an empty one.
        assertTrue(new File(FilePathHelper.getPath4Font() + "301/301.ttf").length() > 1000);
        click(row(fonts, 1));
        assertEquals("javascript:wi_n2h_set_text_font('title1','{\"font_id\":301,\"url\":\"../../../fonts/301/301.ttf\"}')", lastJs());
        tap("大小");
        ((SeekBar) view(R.id.sb_textChange_textSize)).setProgress(24);
        assertEquals("javascript:wi_n2h_set_text_size('title1','{\"size\":36}')", lastJs());
        tap("颜色");
        // The colour goes to the page without its '#', unlike the "#E53935" the page sent.
        click(row(R.id.rv_textChange_textColor, 6));
        assertEquals("javascript:wi_n2h_set_text_color('title1','{\"color\":\"1E88E5\"}')", lastJs());
        // the font goes with the card
        click(view(R.id.ll_diy_textContainer).findViewById(R.id.iv_exit));
        tapOn(R.id.iv_diyFragment_preview);
        // In the preview data the font's path is rewritten to ./diy/font/301.ttf.
        assertEquals("./diy/font/301.ttf", previewData().getAsJsonArray("fonts").get(0).getAsJsonObject().get("rurl").getAsString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void replaceAPhotoAndApplyAFilter() throws Exception {
        openEditor(photo("a", Color.RED));
        pageReady(true);
        // The photoid the app gave the first photo is read from working/resdata.js, since the test
        // can't know it beforehand.
        String js = read(new File(FilePathHelper.getPath4Working() + "resdata.js"));
        String id = json(js).getAsJsonArray("photos").get(0).getAsJsonObject().get("photoid").getAsString();
        page().wi_h2n_start_photo_edit("photo1", "{\"photoid\":\"" + id + "\"}");
        pass(50);
        assertEquals(View.VISIBLE, view(R.id.ll_diy_filterContainer).getVisibility());
        // a filter: the photos are filtered into pdata/filterPhotos and the page gets the new set
        click(row(R.id.rv_handelImage_filterContent, 1));
        waitForJs("wi_n2h_set_photos");
        JsonObject photo = json(lastJs()).getAsJsonArray("photos").get(0).getAsJsonObject();
        assertEquals(id, photo.get("photoid").getAsString());
        assertTrue(photo.get("lurl").getAsString().startsWith("../../../pdata/filterPhotos/"));
        // preset 1 of FilterHelper (hue -14, balance 1.07/0.66/0.74, saturation 1.3, +34, x1.24) on red
        assertColor(Color.rgb(255, 76, 0), pixel(file(photo.get("lurl").getAsString())));
        // another photo from the gallery replaces it, and gets the filter too
        tap("换图");
        // Request code 1 is the photo-replacement pick; the cover pick later uses 2.
        pickInGallery(1, photo("b", Color.BLUE));
        waitForJs("wi_n2h_get_photo_callback('photo1',");
        photo = json(lastJs());
        assertEquals(id, photo.get("photoid").getAsString());
        assertTrue(photo.get("lurl").getAsString().startsWith("../../../pdata/filterPhotos/"));
        // The blue replacement went through the same filter, hence a colour other than plain blue.
        assertColor(Color.rgb(165, 0, 255), pixel(file(photo.get("lurl").getAsString())));
        // 原图 takes the filter off: the page gets the new photo unfiltered
        click(row(R.id.rv_handelImage_filterContent, 0));
        waitForJs("wi_n2h_set_photos");
        photo = json(lastJs()).getAsJsonArray("photos").get(0).getAsJsonObject();
        // With the filter removed the photo is served from pdata/photos, not pdata/filterPhotos.
        assertTrue(photo.get("lurl").getAsString().startsWith("../../../pdata/photos/photo"));
        assertColor(Color.BLUE, pixel(file(photo.get("lurl").getAsString())));
    }

    @Test
    public void addStickersFromTheStripAndTheLibrary() throws Exception {
        openEditor(photo("a", Color.RED));
        pageReady(true);
        tap("贴图");
        assertEquals(View.VISIBLE, view(R.id.ll_diy_chartletContainer).getVisibility());
        RecyclerView strip = (RecyclerView) view(R.id.rv_chartletTab_content);
        waitUntil(() -> strip.getAdapter().getItemCount() == 3);
        // the first tap downloads the sticker, the next one puts it on the card
        long first = ((ChartletTabViewAdapter) strip.getAdapter()).getList().get(0).getId();
        click(row(strip, 0));
        download(strip, 0, R.id.iv_item_tab_download, R.id.pb_item_tab_progress);
        // The sticker counts as downloaded once its resources/image.png exists under the chartlet
        // folder.
        waitUntil(() -> new File(FilePathHelper.getPath4Chartlet() + first + "/resources/image.png").exists());
        click(row(strip, 0));
        assertEquals("javascript:wi_n2h_add_dynamic_element('{\"type\" : \"dynamic_element\",\"id\":\"" + first + "\"}',"
                + "'{\"path\":\"../../../chartlets/" + first + "/resources\"}')", lastJs());
        // the library: another sort, a sticker downloaded and picked there
        tap("更多贴图");
        waitFor("节日");
        tap("节日");
        waitFor("生日");
        RecyclerView grid = ((PullToRefreshRecyclerView) view(R.id.rv_chartletFragment_content)).getRefreshableView();
        List<Chartlet> cells = ((ChartletContentAdapter) grid.getAdapter()).getList();
        int cake = 0;
        // Walks to the cell holding sticker 205; if 205 isn't listed, cells.get runs off the end
        // and the test fails.
        while (cells.get(cake).getId() != 205) {
            cake++;
        }
        click(row(grid, cake));
        download(grid, cake, R.id.iv_item_content_download, R.id.pb_item_content_progress);
        click(row(grid, cake));
        // Picking a sticker in the library closes it and returns to the editor tab.
        assertNull(fragment("ChartletFragment"));
        assertEquals(DiyActivity.DIYFRAGMENTTAB, diy.nowPage);
        assertTrue(lastJs(), lastJs().startsWith("javascript:wi_n2h_add_dynamic_element('{\"type\" : \"dynamic_element\",\"id\":\"205\"}'"));
        assertEquals(2, strip.getAdapter().getItemCount());
        // both go with the card
        tapOn(R.id.iv_diyFragment_preview);
        String stickers = previewData().get("dynamic_elements").toString();
        // Both stickers, the strip's and the library's, appear in the card data of the preview.
        assertTrue(stickers, stickers.contains("\"id\":205") && stickers.contains("\"id\":" + first));
    }

    @Test
    public void addOrChangeTheBackgroundMusic() throws Exception {
        openEditor(photo("a", Color.RED));
        pageReady(true);
        tap("音乐");
        assertEquals(DiyActivity.MUSICFRAGMENTTAB, diy.nowPage);
        waitFor("海边的风");
        RecyclerView list = ((PullToRefreshRecyclerView) view(R.id.ptrrv_musicListFragment_content)).getRefreshableView();
        assertEquals("海边的风", ((TextView) row(list, 0).findViewById(R.id.tv_musicDownloadItem_name)).getText());
        // not on the device: tapping the row does nothing, "下载" fetches it
        click(row(list, 0));
        assertEquals(DiyActivity.MUSICFRAGMENTTAB, diy.nowPage);
        click(row(list, 0).findViewById(R.id.tv_musicDownloadItem_download));
        download(list, 0, R.id.tv_musicDownloadItem_download, R.id.pb_musicDownloadItem_progress);
        // After download the MP3 for audio id 2 exists with content.
        assertTrue(new File(FilePathHelper.getPath4MusicMP3(2)).length() > 0);
        click(row(list, 0));
        assertEquals(DiyActivity.DIYFRAGMENTTAB, diy.nowPage);
        assertNull(fragment("MusicListFragment"));
        assertEquals("javascript:wi_n2h_set_audio('{\"audioid\":2}')", lastJs());
        // Picking the tune also starts playing it from the downloaded file.
        assertEquals(DataSource.toDataSource(FilePathHelper.getPath4MusicMP3(2)), playing());
        tapOn(R.id.iv_diyFragment_preview);
        assertEquals(2, previewData().getAsJsonArray("audios").get(0).getAsJsonObject().get("audioid").getAsInt());
    }

    @Test
    public void recordAVoiceOver() throws Exception {
        openEditor(photo("a", Color.RED));
        pageReady(true);
        tap("录音");
        assertEquals(View.VISIBLE, view(R.id.ll_diy_recordContainer).getVisibility());
        // While recording the label counts down (27'' after 2.5 s); after stopping it shows the
        // take's length.
        tapOn(R.id.iv_diy_record_start);
        assertEquals("点击结束", text(R.id.tv_diy_recordTitle));
        pass(2500);
        assertEquals("27''", text(R.id.tv_diy_second));
        tapOn(R.id.iv_diy_record_stop);
        assertEquals("点击播放", text(R.id.tv_diy_recordTitle));
        assertEquals("3''", text(R.id.tv_diy_second));
        // Each take is written to pdata/luyin1.mp3 until it is kept.
        File take = new File(FilePathHelper.getPath4Pdata() + "luyin1.mp3");
        assertTrue(take.length() > 417 * 70);
        tapOn(R.id.iv_diy_record_play);
        assertEquals("点击停止", text(R.id.tv_diy_recordTitle));
        assertEquals(DataSource.toDataSource(take.getPath()), playing());
        // kept: it goes on the card as its voice-over
        tapOn(R.id.tv_record_save);
        // Keeping the take leaves pdata/luyin.mp3 and removes luyin1.mp3.
        assertTrue(new File(FilePathHelper.getPath4Pdata() + "luyin.mp3").exists());
        assertFalse(take.exists());
        assertEquals("javascript:wi_n2h_add_custom_audio('{\"type\":\"custom_audio\"}','{\"id\":\"1\",\"url\":\"../../../pdata/luyin.mp3\"}')", lastJs());
        // haveRecord tracks whether the card has a voice-over: 1 after keeping it, 0 once the page
        // removes it.
        assertEquals(1, diy.haveRecord);
        tapOn(R.id.iv_diyFragment_preview);
        assertEquals("../../../pdata/luyin.mp3", previewData().getAsJsonArray("custom_audios").get(0).getAsJsonObject().get("lurl").getAsString());
        // the page takes it off again
        page().wi_h2n_remove_custom_audio("", "");
        pass(50);
        assertEquals(0, diy.haveRecord);
    }

    @Test
    public void playAVoiceOverKeptAfterAResetWasCancelled() throws Exception {
        openEditor(photo("a", Color.RED));
        pageReady(true);
        tap("录音");
        tapOn(R.id.iv_diy_record_start);
        pass(2500);
        tapOn(R.id.iv_diy_record_stop);
        assertEquals("3''", text(R.id.tv_diy_second));
        // reset, then the panel closed: the take stays, with its length
        tapOn(R.id.tv_record_reset);
        // Reset shows the full 30'' again, but closing the panel brings the take's 3'' back.
        assertEquals("30''", text(R.id.tv_diy_second));
        click(view(R.id.ll_diy_recordContainer).findViewById(R.id.iv_exit));
        assertEquals("3''", text(R.id.tv_diy_second));
        // played from the reopened panel and stopped, it still lasts 3 seconds
        tap("录音");
        // The second tap on record_stop stops the playback started just before.
        tapOn(R.id.iv_diy_record_play);
        tapOn(R.id.iv_diy_record_stop);
        assertEquals("点击播放", text(R.id.tv_diy_recordTitle));
        assertEquals("3''", text(R.id.tv_diy_second));
    }

    @Test
    public void previewTheFinishedCardFullScreen() throws Exception {
        openEditor(photo("a", Color.RED));
        pageReady(true);
        tapOn(R.id.iv_diyFragment_preview);
        // The preview call names the preview template and the card data file that previewData
        // reads.
        assertTrue(lastJs(), lastJs().startsWith("javascript:wi_n2h_make_preview('../preview_tpl/preview.js',"));
        String photo = previewData().getAsJsonArray("photos").get(0).getAsJsonObject().get("lurl").getAsString();
        assertTrue(file(photo).exists());
        // the page makes the preview: it is shown full-screen
        page().wi_h2n_make_preview_callback("<div class=\"page\"><img src=\"" + photo + "\"></div>");
        pass(50);
        assertEquals(DiyActivity.PREVIEWFRAGMENTTAB, diy.nowPage);
        String html = FilePathHelper.getPath4Theme(39) + "preview/preview.html";
        // The preview WebView loads preview.html from the template's folder, which now holds the
        // page's HTML with the photo path.
        assertEquals("file://" + html, shadowOf((WebView) view(R.id.wv_previewFragment_contnet)).getLastLoadedUrl());
        assertTrue(read(new File(html)).contains(photo));
        // meanwhile the card's texts can't be edited
        page().wi_h2n_get_text("title1", "{\"text\":\"x\"}");
        pass(50);
        assertNull(fragment("TextHomeFragment"));
        // "保存" opens the save page, back returns to the preview, and back again to the editor
        tap("保存");
        assertNotNull(fragment("SaveFragment"));
        // Back from the save page returns to the preview, not straight to the editor.
        diy.onBackPressed();
        pass(50);
        assertEquals(DiyActivity.PREVIEWFRAGMENTTAB, diy.nowPage);
        assertNull(fragment("SaveFragment"));
        tapOn(R.id.iv_previewFragment_back);
        assertEquals(DiyActivity.DIYFRAGMENTTAB, diy.nowPage);
        assertNull(fragment("PreviewFragment"));
    }

    @Test
    public void turnTheDeviceOnTheSavePageThenGoBack() throws Exception {
        openEditor(photo("a", Color.RED));
        pageReady(false);
        tap("保存");
        // the editor is made anew, as when the device is turned: the save page is restored
        diy.recreate();
        pass(50);
        for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            diy = a instanceof DiyActivity ? (DiyActivity) a : diy;
        }
        // nowPage uses SAVEFRAGMENTTAG as its value for the save page.
        assertEquals(DiyActivity.SAVEFRAGMENTTAG, diy.nowPage);
        assertNotNull(fragment("SaveFragment"));
        // back leaves it for the quick preview
        diy.onBackPressed();
        pass(50);
        assertNull(fragment("SaveFragment"));
        assertNotNull(fragment("QuickPreviewFragment"));
    }

    @Test
    public void saveAndPublishTheCard() throws Exception {
        // Two photos go in, which the server later reports as photoNum 2.
        openEditor(photo("a", Color.RED), photo("b", Color.GREEN));
        pageReady(true);
        tap("完成");
        assertEquals(DiyActivity.SAVEFRAGMENTTAG, diy.nowPage);
        EditText title = (EditText) view(R.id.et_saveFragment_title);
        EditText desc = (EditText) view(R.id.et_saveFragment_desc);
        // The default title is the user's nickname followed by "的哇噻wow".
        assertEquals(SharedPreferencesHelper.getLoginSucceedData().getNickName() + "的哇噻wow", title.getText().toString());
        // a description of the template's type comes from the server
        waitUntil(() -> desc.getText().length() > 0);
        // The description comes from the server for the template's type and may be either of two
        // texts.
        assertTrue(desc.getText().toString(), desc.getText().toString().matches("又长大了一岁.*|吹灭蜡烛.*"));
        // topics: those of other templates can't be chosen
        waitUntil(() -> view(R.id.relative_choose_topic).isClickable());
        tap("#参与话题#");
        waitFor("#夏日旅行季#");
        // A topic of another template is shown, but its row can't be clicked.
        assertFalse(((View) find(diy.getWindow().getDecorView(), "#夏日旅行季#").getParent()).isClickable());
        tap("#无#");
        assertEquals("#无#", text(R.id.text_topic_name));
        // the cover is picked from the gallery
        tapOn(R.id.image_cover);
        pickInGallery(2, photo("c", Color.BLUE));
        // The picked cover is written to the file DiyHelper.getLogoUrl(39) names.
        assertColor(Color.BLUE, pixel(new File(DiyHelper.getLogoUrl(39))));
        // not to the square, no platform to share to
        tapOn(R.id.switch_saveFragment_isShare);
        tapOn(R.id.ivsharewechatcircle);
        // an empty description is refused
        desc.setText("  ");
        tapOn(R.id.bt_saveFragment_save);
        assertEquals("描述不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(lastJs().contains("wi_n2h_make_upload"));

        title.setText("我的十八岁");
        desc.setText("今天我十八岁了");
        // with the session gone the server refuses the work, and the page stays
        DeviceHelper.lId = "gone";
        tapOn(R.id.bt_saveFragment_save);
        waitForJs("wi_n2h_make_upload('../upload_tpl/index.js','../../../working/upload_resmap_data.js','../../../working/upload_descdata.js',");
        String descData = read(file("working/upload_descdata.js"));
        assertTrue(descData, descData.contains("\"title\" : \"我的十八岁\"") && descData.contains("\"desc\" : \"今天我十八岁了\""));
        page().wi_h2n_make_upload_callback("{\"html_data\":\"<h1>我的十八岁</h1>\"}");
        waitUntil(() -> ShadowToast.getLatestToast() instanceof TipsToast);
        assertEquals("上传失败(2)", tips());
        assertEquals(DiyActivity.SAVEFRAGMENTTAG, diy.nowPage);
        // saved again with the session: the upload folder goes up zipped
        DeviceHelper.lId = lId;
        tapOn(R.id.bt_saveFragment_save);
        waitForJs("wi_n2h_make_upload(");
        // The res_data texts carry font 301, which becomes the diy/font/config checked at the end.
        page().wi_h2n_make_upload_callback("{\"res_data\":{\"texts\":[{\"data\":\"十八岁\",\"font_id\":301}]},"
                + "\"html_data\":\"<h1>我的十八岁</h1>\"}");
        waitUntil(() -> shadowOf(diy).peekNextStartedActivity() != null);
        assertEquals("上传成功", tips());
        assertEquals(MainActivity.class.getName(), next(diy).getClass().getName());
        // it shows in my works
        JsonObject work = lastWork();
        assertEquals("我的十八岁", work.get("name").getAsString());
        assertEquals("今天我十八岁了", work.get("description").getAsString());
        assertEquals(39, work.get("templateId").getAsInt());
        assertEquals(2, work.get("photoNum").getAsInt());
        assertEquals(0, work.get("isShare").getAsInt());
        assertEquals(0, work.get("activityId").getAsInt());
        String page = work.get("url").getAsString();
        // The work's URL serves the html_data the page returned.
        assertEquals("<h1>我的十八岁</h1>", fetch(new URL(page).openStream()));
        // with the photos and the fonts' texts
        String photo = json(read(file("working/upload_resmap_data.js"))).getAsJsonArray("photos").get(0).getAsJsonObject().get("rurl").getAsString();
        // substring(2) drops the first two characters of the photo's rurl, which then replaces
        // index.html in the work's URL; a body of over 100 bytes shows the photo was uploaded.
        assertTrue(fetch(new URL(page.replace("index.html", photo.substring(2))).openStream()).length() > 100);
        assertEquals("{\"config\":[{\"url\":\"301\",\"content\":\"十八岁\"}]}", fetch(new URL(page.replace("index.html", "diy/font/config")).openStream()));
    }

    @Test
    public void publishACardWhosePageListsNoTexts() throws Exception {
        openEditor(photo("a", Color.RED));
        pageReady(true);
        tap("完成");
        EditText desc = (EditText) view(R.id.et_saveFragment_desc);
        waitUntil(() -> desc.getText().length() > 0);
        tapOn(R.id.bt_saveFragment_save);
        waitForJs("wi_n2h_make_upload(");
        // the page's resource data has no texts, so no font goes with the card
        page().wi_h2n_make_upload_callback("{\"res_data\":{},\"html_data\":\"<h1>x</h1>\"}");
        waitUntil(() -> shadowOf(diy).peekNextStartedActivity() != null);
        assertEquals("上传成功", tips());
        assertEquals("<h1>x</h1>", fetch(new URL(lastWork().get("url").getAsString()).openStream()));
    }

    @Test
    public void shareTheCardRightAfterPublishing() throws Exception {
        openEditor(photo("a", Color.RED));
        // saved straight from the quick preview
        pageReady(false);
        tap("保存");
        EditText desc = (EditText) view(R.id.et_saveFragment_desc);
        waitUntil(() -> desc.getText().length() > 0);
        // QQ in place of Moments
        tapOn(R.id.ivshareqq);
        assertFalse(view(R.id.ivsharewechatcircle).isSelected());
        // Shares recorded before this test are counted, so the new one is found at that index.
        int shares = UMSocialService.getSharedEntities().size();
        tapOn(R.id.bt_saveFragment_save);
        // Saving from the quick preview uses the quick upload with the preview template.
        waitForJs("wi_n2h_make_quick_upload('../preview_tpl/preview.js','../../../working/upload_resmap_data.js',");
        page().wi_h2n_make_quick_upload_callback("{\"html_data\":\"<div>card</div>\"}");
        waitUntil(() -> shadowOf(diy).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), next(diy).getClass().getName());
        // shared to QQ with the work's page, and counted on the server
        List<SocializeEntity> shared = UMSocialService.getSharedEntities();
        assertEquals(shares + 1, shared.size());
        SocializeEntity share = shared.get(shares);
        JsonObject work = lastWork();
        assertEquals(1, work.get("isShare").getAsInt());
        assertEquals(SHARE_MEDIA.QQ, share.platform);
        // The shared link is the work's page tagged with utm_source=QQ.
        assertEquals(work.get("url").getAsString() + "?utm_source=QQ", share.targetUrl);
        assertEquals(work.get("name").getAsString(), share.title);
        assertEquals(desc.getText().toString(), share.text);
        // The server's share count for the work reaches 1 once the app reports the share.
        waitUntil(() -> api(lId, "opus/get", "id", work.get("id").getAsString()).get("transmitTimes").getAsInt() == 1);
    }
}
