/*
 * Robolectric tests that drive card making end to end through the app's activities, against a
 * backend server and a simulated device. Static helpers build shared device state: wifi sets the
 * shadowed Wi-Fi network, MediaStoreProvider serves an in-memory database under the "media"
 * authority, and takePhoto writes JPEG files and their rows into it. Navigation helpers chain:
 * openMain reaches MainActivity, openThemes the library, download runs the queued services, and
 * startMaking, makeCard and openEditor each build on the one before. The tests then check views,
 * WebView URLs, toasts, preferences and files on external storage.
 */
package com.minenix;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import com.google.gson.Gson;
import com.minenix.activity.*;
import com.minenix.app.AppCtx;
import com.minenix.helper.DeviceHelper;
import com.minenix.helper.FilePathHelper;
import com.minenix.helper.SharedPreferencesHelper;
import com.minenix.model.ProductData;
import com.minenix.service.DownLoadTemplateService;
import com.minenix.service.JSBridge;
import com.minenix.widget.PullToRefreshHorizontalRecyclerView;
import com.minenix.widget.PullToRefreshRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import stubs.backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Making a card: the template library, downloads and updates, photos, quick preview and editor. */
public class MakingJobsTest extends AppTestBase {

    @Before
    public void setUp() throws Exception {
        // Each test starts on Wi-Fi with a fresh, empty media store; setUpDevice is public static
        // so other test classes' @Before methods can call it too.
        setUpDevice();
    }

    /**
     * Replaces the shadowed Wi-Fi NetworkInfo: on gives CONNECTED and connected true, off gives
     * DISCONNECTED and connected false, and the available flag is true either way.
     * keepDownloadedTemplatesUpToDate uses this to switch the app's Wi-Fi check.
     */
    static void wifi(boolean on) {
        Object cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf((ConnectivityManager) cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                on ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, on));
    }

    /** For a test's @Before: the device on Wi-Fi with an empty media store. */
    public static void setUpDevice() throws Exception {
        wifi(true);
        // Registers the provider under "media", the authority of MediaStore's content URIs, so the
        // app's media queries reach this database; each call builds a new provider and so an empty
        // database.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** The device's media store: image and thumbnail rows in a database, queried as the system's would be. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Created in onCreate and held only in memory, so nothing survives the provider instance.
         */
        private SQLiteDatabase db;

        public boolean onCreate() {
            // create(null) opens an in-memory database with no cursor factory.
            db = SQLiteDatabase.create(null);
            // Columns are the MediaStore image columns these tests fill: file path, album (bucket)
            // id and name, and modification time.
            db.execSQL("create table media (_id integer primary key, _data text, bucket_id integer,"
                    + " bucket_display_name text, date_modified integer)");
            // image_id links a thumbnail row to media._id.
            db.execSQL("create table thumbnails (_id integer primary key, image_id integer, _data text)");
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The table is the URI's last segment: the images URI ends in "media" and the
            // thumbnails URI in "thumbnails", matching the two tables; any other URI names a
            // missing table and SQLite throws.
            return db.query(uri.getLastPathSegment(), projection, selection, args, null, null, sort);
        }

        public Uri insert(Uri uri, ContentValues values) {
            // Appends the new row id to the URI, e.g. _id 3 gives .../images/media/3; a failed
            // insert returns -1, which is appended the same way.
            return ContentUris.withAppendedId(uri, db.insert(uri.getLastPathSegment(), null, values));
        }

        public String getType(Uri uri) { return null; }

        /**
         * Deletes and updates change nothing and report zero rows.
         */
        public int delete(Uri uri, String selection, String[] args) { return 0; }

        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A camera photo: JPEG with EXIF orientation in DCIM/folder, its thumbnail, and both media store rows. */
    public static void takePhoto(String folder, int id) throws Exception {
        // Paths are absolute under external storage, since they go into _data; folder Camera with
        // id 3 gives DCIM/Camera/IMG_3.jpg and DCIM/.thumbnails/3.jpg.
        File root = Environment.getExternalStorageDirectory();
        File photo = new File(root, "DCIM/" + folder + "/IMG_" + id + ".jpg");
        File thumb = new File(root, "DCIM/.thumbnails/" + id + ".jpg");
        jpeg(photo, 800, 600);
        jpeg(thumb, 200, 150);
        // EXIF orientation 1 is the normal orientation, so the photo needs no rotation.
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "1");
        exif.saveAttributes();
        ContentValues image = new ContentValues(), row = new ContentValues();
        image.put("_id", id);
        image.put("_data", photo.getPath());
        // Every photo of one folder gets the same bucket id, the folder name's hashCode, which
        // puts them in one album.
        image.put("bucket_id", folder.hashCode());
        image.put("bucket_display_name", folder);
        // The id doubles as the modification time, so a higher id means a newer photo.
        image.put("date_modified", id);
        row.put("image_id", id);
        row.put("_data", thumb.getPath());
        ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
        // Both rows go through the content resolver to MediaStoreProvider, after both files are
        // written.
        media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        media.insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, row);
    }

    private static void jpeg(File file, int w, int h) throws Exception {
        // Creates the DCIM folders as needed; a new BufferedImage is all black, which is enough
        // for a decodable JPEG of the given size.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    /** Runs the services the app asked to start, as the system would. */
    public static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Drains the queue in start order: each intent builds its service, then onStartCommand
        // runs with flags 0 and start id 1; services started during that run are picked up by the
        // same loop.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            // The component's class is loaded and checked to be a Service; an intent without an
            // explicit component has a null component and throws here.
            Class<? extends Service> type = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, i).create().startCommand(0, 1);
        }
    }

    /** Taps a control that ignores taps within 500 ms of the last one (ClickUtils). */
    static void tap(View view) throws Exception {
        // 520 ms is past the 500 ms window, so back-to-back taps in one test each register.
        pass(520);
        view.performClick();
    }

    /** Starts the app with stored login data and returns MainActivity, the templates extracted. */
    public static MainActivity openMain() throws Exception {
        // Before the splash starts: the page-guide flag set, the stored version equal to the
        // running one, and a saved login, after which the splash's next activity is MainActivity.
        SharedPreferencesHelper.setIsShowPageGuid(true);
        SharedPreferencesHelper.setLocalVersionCode(DeviceHelper.getVersionCode());
        SharedPreferencesHelper.setLoginSucceedData("{\"lId\":\"l1\",\"userId\":1}");
        Activity splash = start(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Waits until the template extraction is marked done, then lets 2050 ms pass before taking
        // the activity the splash started.
        waitUntil(() -> SharedPreferencesHelper.getExtractState());
        pass(2050);
        return (MainActivity) next(splash);
    }

    /** The template library from the centre button, its first page listed. */
    public static ThemeActivity openThemes(MainActivity main) throws Exception {
        // The centre button; chooseTemplateInTheLibrary shows it opens the library only once
        // extraction is done.
        main.findViewById(R.id.ivdiy).performClick();
        ThemeActivity themes = (ThemeActivity) next(main);
        // The first page's rows come from the server, so wait until the list has a child.
        waitUntil(() -> list(themes, 0).getChildCount() > 0);
        return themes;
    }

    static RecyclerView list(ThemeActivity themes, int page) {
        // ViewPager fragments carry the tag FragmentPagerAdapter gives them,
        // android:switcher:<pager id>:<position>; a page not yet created returns null here and
        // getView throws.
        View view = themes.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView();
        return ((PullToRefreshRecyclerView) view.findViewById(R.id.listViewDownload)).getRefreshableView();
    }

    /** The card of the template list page that shows this name, or null while the page has none. */
    static View card(ThemeActivity themes, int page, String name) {
        RecyclerView list = list(themes, page);
        // Only attached children are checked, so a card outside the RecyclerView's laid-out rows
        // is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_item_title)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** The library page under this tab title (the last one of that title). */
    static int page(ThemeActivity themes, String title) {
        // Tab titles are read in order and lastIndexOf takes the last match; tabs 推荐, 生日, 旅行 give
        // page 1 for 生日, and a title no tab has gives -1.
        return texts(themes.findViewById(R.id.tabs)).lastIndexOf(title);
    }

    /** Taps the card's download button, runs the download and waits until the card offers "使用". */
    static void download(ThemeActivity themes, int page, String name) throws Exception {
        waitUntil(() -> card(themes, page, name) != null);   // pages other than the first load later
        // The card is looked up again at each use, since its row may have been rebound.
        tap(card(themes, page, name).findViewById(R.id.download_button));
        // The tap only queues a service start; runStartedServices carries out the download.
        runStartedServices();
        // progress_done is the card's "使用" control, so its becoming visible marks a finished
        // download.
        waitUntil(() -> card(themes, page, name).findViewById(R.id.progress_done).getVisibility() == View.VISIBLE);
    }

    /** The photo grid of PickAlbumActivity once it has opened the camera album. */
    static GridView photoGrid(Activity pick) throws Exception {
        GridView grid = (GridView) pick.findViewById(R.id.gvalbum);
        // The grid counts as ready once it is shown and its adapter holds at least one photo.
        waitUntil(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter().getCount() > 0);
        return grid;
    }

    /** The editor page's bridge: a test plays the page by calling it. */
    public static JSBridge page(DiyActivity diy) {
        // The object the app registered on the editor WebView under the JavaScript name
        // "jsbridge"; calling its methods acts as the page's calls into the app.
        return (JSBridge) shadowOf((WebView) diy.findViewById(R.id.wv_diyFragment_content)).getJavascriptInterface("jsbridge");
    }

    static String loaded(Activity a, int webView) {
        // The last URL loaded into that WebView, javascript: URLs included; null before any load.
        return shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
    }

    /**
     * From the app's start to making a card: downloads "生日快乐" (template 101) from the library,
     * picks that many camera photos and taps "开始制作". Returns DiyActivity once it loads the
     * template's builder page.
     */
    public static DiyActivity startMaking(int photos) throws Exception {
        // Photos are written before the app starts, so the album holds them when the picker
        // queries.
        for (int i = 1; i <= photos; i++) {
            takePhoto("Camera", i);
        }
        ThemeActivity themes = openThemes(openMain());
        download(themes, 0, "生日快乐");
        // The card's "使用" control opens the photo picker for the downloaded template.
        tap(card(themes, 0, "生日快乐").findViewById(R.id.progress_done));
        Activity pick = next(themes);
        GridView grid = photoGrid(pick);
        for (int i = 0; i < photos; i++) {
            // Picks the first photos cells in grid order.
            grid.performItemClick(grid.getChildAt(i), i, i);
        }
        pick.findViewById(R.id.ivstartdiy).performClick();
        DiyActivity diy = (DiyActivity) next(pick);
        // String.valueOf turns a null URL into "null", so the wait keeps polling rather than
        // throwing.
        waitUntil(() -> String.valueOf(loaded(diy, R.id.wv_diyFragment_content)).contains("builder.html"));
        return diy;
    }

    /** The page reports it is ready, as builder.html does: the quick preview's html, then pages and music. */
    public static void pageReady(DiyActivity diy, int pages, int audio, String html) throws Exception {
        // The html is placed into the JSON unescaped, so it must contain no double quotes or
        // backslashes.
        page(diy).wi_h2n_on_ready4preview("{\"html_data\":\"" + html + "\"}");
        page(diy).wi_h2n_on_ready4editor("{\"pagesize\":" + pages + ",\"audioid\":" + audio + "}");
        // Lets 50 ms pass for the app to handle both calls.
        pass(50);
    }

    /** startMaking, then the page gets ready: DiyActivity on the quick preview. */
    public static DiyActivity makeCard(int photos) throws Exception {
        DiyActivity diy = startMaking(photos);
        // One page per photo and audio id 1, the music template 101 downloads.
        pageReady(diy, photos, 1, "<html><body>card 101</body></html>");
        return diy;
    }

    /** makeCard, then "编辑": the DIY editor open with the photos and template 101. */
    public static DiyActivity openEditor(int photos) throws Exception {
        DiyActivity diy = makeCard(photos);
        // "编辑" leaves the quick preview for the editor.
        diy.findViewById(R.id.tv_previewFragment_edit).performClick();
        pass(50);
        return diy;
    }

    /** The centre button opens the library by category; a card's cover shows the template's demo. */
    @Test
    public void chooseTemplateInTheLibrary() throws Exception {
        MainActivity main = openMain();
        // With extraction marked unfinished the button only shows a toast and starts nothing; the
        // flag is put back before the real open.
        SharedPreferencesHelper.setExtractState(false);
        main.findViewById(R.id.ivdiy).performClick();
        assertEquals("请稍后,正在进行初始化...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        SharedPreferencesHelper.setExtractState(true);

        ThemeActivity themes = openThemes(main);
        List<String> tabs = texts(themes.findViewById(R.id.tabs));
        assertEquals(Arrays.asList("推荐", "生日", "旅行"), tabs);
        assertEquals(Arrays.asList("生日快乐", "下载", "旅行日记", "下载"), texts(list(themes, 0)));
        // The category pages load after the first, so both are awaited before their lists are
        // read.
        waitUntil(() -> list(themes, 1).getChildCount() > 0 && list(themes, 2).getChildCount() > 0);
        // Each card gives its title and then its button text, so the lists alternate a name and
        // 下载.
        assertEquals(Arrays.asList("生日快乐", "下载", "我的周末", "下载"), texts(list(themes, page(themes, "生日"))));
        assertEquals(Arrays.asList("旅行日记", "下载"), texts(list(themes, page(themes, "旅行"))));

        // Tapping the cover of a template not yet downloaded opens its demo from the server.
        tap(card(themes, 0, "旅行日记").findViewById(R.id.iv_item_cover));
        Activity demo = next(themes);
        assertEquals(ExampleDetailActivity.class, demo.getClass());
        assertEquals(server.baseUrl() + "/files/templates/102/demo/index.html", loaded(demo, R.id.wv_detail_content));
        assertTrue(texts(demo.getWindow().getDecorView()).contains("旅行日记模版预览 "));
        // With 102 not downloaded, the use-template button is hidden.
        assertEquals(View.GONE, demo.findViewById(R.id.btn_user_template).getVisibility());
    }

    /** The download fetches the template zip, its music and its stickers; the template then counts as downloaded. */
    @Test
    public void downloadTemplateWithMusicAndStickers() throws Exception {
        ThemeActivity themes = openThemes(openMain());
        tap(card(themes, 0, "生日快乐").findViewById(R.id.download_button));
        // After 50 ms, before any service runs, the card has swapped its button for a progress
        // bar.
        pass(50);
        View card = card(themes, 0, "生日快乐");
        assertEquals(View.VISIBLE, card.findViewById(R.id.download_progress).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.download_button).getVisibility());
        runStartedServices();
        waitUntil(() -> texts(list(themes, 0)).contains("使用"));

        // 101 is recorded as downloaded, and the template, music 1 and sticker 201 files exist
        // locally.
        assertTrue(SharedPreferencesHelper.getTempletListId().contains(101));
        for (String file : new String[]{FilePathHelper.getPath4Theme(101) + "builder/builder.html", FilePathHelper.getPath4Theme(101)
                + "summary.js", FilePathHelper.getPath4MusicMP3(1), FilePathHelper.getPath4Chartlet() + "201/resources/image.png"}) {
            assertTrue(file, new File(file).isFile());
        }
        // The same template shows as downloaded on the 生日 page too, while 我的周末 still offers 下载.
        assertEquals(Arrays.asList("生日快乐", "使用", "我的周末", "下载"), texts(list(themes, page(themes, "生日"))));

        tap(card(themes, 0, "生日快乐").findViewById(R.id.iv_item_cover));
        Activity demo = next(themes);
        // A downloaded template's demo loads from its local folder instead of the server.
        assertEquals("file://" + FilePathHelper.getPath4Theme(101) + "/demo/index.html", loaded(demo, R.id.wv_detail_content));
        demo.findViewById(R.id.btn_user_template).performClick();
        Intent pick = shadowOf(demo).getNextStartedActivity();
        assertEquals(PickAlbumActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(101, pick.getIntExtra("downloadItemId", 0));
        assertEquals(-1, pick.getIntExtra("type", 0)); // the page's category, for the templates offered while making
    }

    /** A template listing a sticker the server does not have: its download fails and can be tried again. */
    @Test
    public void downloadTemplateWithAStickerTheServerLacks() throws Exception {
        // a second stand-in, whose seed lists sticker 299 (which it lacks) for "生日快乐"
        File home = Files.createTempDirectory(new File("target").toPath(), "backend").toFile();
        // The new home links to the same files folder but carries its own seed, so only the
        // sticker list for 生日快乐 differs.
        Files.createSymbolicLink(new File(home, "files").toPath(), new File("stubs/server/files").getAbsoluteFile().toPath());
        Files.write(new File(home, "seed.json").toPath(),
                read("stubs/server/seed.json").replace("\"chartlets\": [201]", "\"chartlets\": [299]").getBytes("UTF-8"));
        System.setProperty("backend.home", home.getPath());
        BackendServer other = new BackendServer(0);
        System.clearProperty("backend.home");
        other.start();
        // The app takes its server address from this property; the finally block stops the second
        // server and points the app back at the shared one, whatever the outcome.
        System.setProperty(AppCtx.SERVER_PROPERTY, other.baseUrl());
        try {
            ThemeActivity themes = openThemes(openMain());
            tap(card(themes, 0, "生日快乐").findViewById(R.id.download_button));
            runStartedServices();
            waitUntil(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.VISIBLE, card(themes, 0, "生日快乐").findViewById(R.id.download_button).getVisibility());
            // After the failure 101 is no longer in the service's map, and the download button is
            // back, so a new tap can start it again.
            assertFalse(DownLoadTemplateService.map.containsKey(101));
        } finally {
            other.stop();
            System.setProperty(AppCtx.SERVER_PROPERTY, server.baseUrl());
        }
    }

    /** Photos come from the media store by album; 1 to 8 of them start the card. */
    @Test
    public void pickOneToEightPhotos() throws Exception {
        ThemeActivity themes = openThemes(openMain());
        download(themes, 0, "生日快乐");
        tap(card(themes, 0, "生日快乐").findViewById(R.id.progress_done));
        // With no photos the picker shows a toast, and the test closes it.
        Activity empty = next(themes);
        assertEquals("您的手机里还没有照片", ShadowToast.getTextOfLatestToast());
        empty.finish();

        // Nine Camera photos and one Screenshots photo make two albums, of 9 and 1.
        for (int i = 1; i <= 9; i++) {
            takePhoto("Camera", i);
        }
        takePhoto("Screenshots", 10);
        tap(card(themes, 0, "生日快乐").findViewById(R.id.progress_done));
        Activity pick = next(themes);
        GridView grid = photoGrid(pick);
        // The picker opens on the Camera album with all 9.
        assertEquals(9, grid.getAdapter().getCount());
        pick.findViewById(R.id.ivTitleBarBack).performClick();
        pass(600);
        ListView folders = (ListView) pick.findViewById(R.id.lvalbum);
        assertEquals(View.VISIBLE, folders.getVisibility());
        List<String> rows = texts(folders);
        assertTrue(rows.containsAll(Arrays.asList("Camera", "9张", "Screenshots", "1张")));
        // Each album row gives two texts, name then count, so halving the text index gives the
        // row: index 2 or 3 means row 1.
        int screenshots = rows.indexOf("Screenshots") / 2;
        folders.performItemClick(folders.getChildAt(screenshots), screenshots, screenshots);
        assertEquals(1, grid.getAdapter().getCount());
        pick.findViewById(R.id.ivTitleBarBack).performClick();
        pass(600);
        // 1 - screenshots is the other of the two rows, back to Camera.
        folders.performItemClick(folders.getChildAt(1 - screenshots), 1 - screenshots, 1 - screenshots);

        View start = pick.findViewById(R.id.ivstartdiy);
        View toast = pick.findViewById(R.id.more_album_toptoast);
        // Starting with nothing picked shows a warning in the top toast and starts nothing.
        start.performClick();
        assertTrue(texts(toast).contains("请至少选择1张"));
        // Nine picks against a limit of 8: the ninth is refused with a warning and the count stays
        // 8.
        for (int i = 0; i < 9; i++) {
            grid.performItemClick(grid.getChildAt(i), i, i);
        }
        assertTrue(texts(toast).contains("已经选够了8张图片不能再多选"));
        TextView sum = (TextView) pick.findViewById(R.id.tvpickSum);
        assertEquals("8", sum.getText().toString());
        ViewGroup selected = (ViewGroup) pick.findViewById(R.id.llSelectImages);
        // Removing the first selection drops both the count and the thumbnail row to 7.
        selected.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        assertEquals("7", sum.getText().toString());
        assertEquals(7, selected.getChildCount());

        start.performClick();
        Intent make = shadowOf(pick).getNextStartedActivity();
        assertEquals(DiyActivity.class.getName(), make.getComponent().getClassName());
        ProductData data = new Gson().fromJson(make.getStringExtra("productData"), ProductData.class);
        assertEquals(7, data.getPhotos().size());
        // The first remaining photo is IMG_8: the grid lists the newest first (IMG_9 at 0), and
        // IMG_9 was the selection removed.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_8.jpg").getPath(),
                data.getPhotos().get(0).getLurl());
        // The product data also carries template 101's sticker and music, the music path relative
        // to the builder page.
        assertEquals(201, data.getDynamic_elements().get(0).getId());
        assertEquals("../../../musics/1/1.mp3", data.getAudios().get(0).getLurl());
        assertEquals(101, make.getIntExtra("templetId", 0));
    }

    /** The quick preview of the page, then the editor: paging through and leaving it. */
    @Test
    public void makeCardFromQuickPreviewToEditor() throws Exception {
        DiyActivity diy = startMaking(2);
        String builder = loaded(diy, R.id.wv_diyFragment_content);
        // The builder page is given the working resdata.js, relative to itself, plus a ts
        // parameter.
        assertTrue(builder, builder.startsWith("file://" + FilePathHelper.getPath4Theme(101)
                + "builder/builder.html?resdata=../../../working/resdata.js&ts="));
        String resdata = read(FilePathHelper.getPath4Working() + "resdata.js");
        // resdata.js holds the JSON after a prefix, so parsing starts at the first brace.
        ProductData data = new Gson().fromJson(resdata.substring(resdata.indexOf('{')), ProductData.class);
        assertEquals(2, data.getPhotos().size());
        for (ProductData.PhotoItem photo : data.getPhotos()) {
            // substring(9) drops the leading ../../../ (9 characters), leaving a path under the v1
            // root where each photo was copied.
            assertTrue(new File(FilePathHelper.getRootPath() + "/v1/" + photo.getLurl().substring(9)).isFile());
        }
        pageReady(diy, 2, 1, "<html><body>card 101</body></html>");
        // Once the editor data arrives, the app sends the audio id back to the page.
        assertEquals("javascript:wi_n2h_set_audio('{\"audioid\":1}')", loaded(diy, R.id.wv_diyFragment_content));
        String quick = FilePathHelper.getPath4Theme(101) + "preview/quick_preview.html";
        // The preview html is written into the template's preview folder and loaded from there.
        assertEquals("<html><body>card 101</body></html>", read(quick));
        assertEquals("file://" + quick, loaded(diy, R.id.wv_previewFragment_contnet));
        assertEquals(View.GONE, diy.findViewById(R.id.ll_loading).getVisibility());

        diy.findViewById(R.id.tv_previewFragment_edit).performClick();
        pass(50);
        // The editor replaces the quick preview, so its edit button is gone.
        assertNull(diy.findViewById(R.id.tv_previewFragment_edit));
        TextView now = (TextView) diy.findViewById(R.id.tv_diy_currentpage);
        assertEquals("1", now.getText().toString());
        assertEquals("2", ((TextView) diy.findViewById(R.id.tv_diy_pageSize)).getText().toString());
        // Next goes to page 2 and tells the page to move forward; a second next on the last page
        // changes nothing.
        tap(diy.findViewById(R.id.ll_diy_nextPhoto));
        assertEquals("2", now.getText().toString());
        assertEquals("javascript:wi_n2h_nav2next()", loaded(diy, R.id.wv_diyFragment_content));
        tap(diy.findViewById(R.id.ll_diy_nextPhoto));
        assertEquals("2", now.getText().toString());
        tap(diy.findViewById(R.id.ll_diy_prePhoto));
        assertEquals("1", now.getText().toString());
        assertEquals("javascript:wi_n2h_nav2prev()", loaded(diy, R.id.wv_diyFragment_content));

        // Leaving the editor asks first; confirming returns to the quick preview.
        tap(diy.findViewById(R.id.ivTitleBarBack));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(texts(exit.getWindow().getDecorView()).contains("退出将丢失所有编辑内容，\n确认离开？"));
        tap(exit.findViewById(R.id.btn_alertDialog_pos));
        pass(50);
        assertEquals(View.VISIBLE, diy.findViewById(R.id.tv_previewFragment_edit).getVisibility());
        assertEquals("file://" + quick, loaded(diy, R.id.wv_previewFragment_contnet));
        String reloaded = loaded(diy, R.id.wv_diyFragment_content);
        // Same URL up to &ts= but not the same whole URL, so the builder was reloaded with a new
        // ts.
        assertTrue(reloaded, reloaded.startsWith(builder.substring(0, builder.indexOf("&ts="))) && !reloaded.equals(builder));
        // Back on the quick preview ends the activity.
        diy.findViewById(R.id.iv_previewFragment_back).performClick();
        assertTrue(diy.isFinishing());
    }

    /** Another template from the quick preview's "换模板" and from the editor's "模板" tab. */
    @Test
    public void switchTemplateWhileMaking() throws Exception {
        DiyActivity diy = makeCard(1);
        // The quick preview fragment, found by its tag.
        View quick = diy.getSupportFragmentManager().findFragmentByTag("QuickPreviewFragment").getView();
        tap(quick.findViewById(R.id.tv_change_theme));
        assertEquals(View.VISIBLE, quick.findViewById(R.id.ll_diy_templateContainer).getVisibility());
        RecyclerView strip = strip(quick);
        // The strip holds both templates: 101 downloaded, 102 showing its download mark.
        waitUntil(() -> strip.getChildCount() == 2);
        assertEquals(View.GONE, strip.getChildAt(0).findViewById(R.id.iv_item_tab_download).getVisibility());
        assertEquals(View.VISIBLE, strip.getChildAt(1).findViewById(R.id.iv_item_tab_download).getVisibility());
        // The first tap on a template not yet downloaded starts its download; the tap after the
        // download finishes switches to it.
        strip.getChildAt(1).performClick();
        runStartedServices();
        waitUntil(() -> strip.getChildAt(1).findViewById(R.id.v_unDownloaded).getVisibility() == View.GONE);
        assertTrue(SharedPreferencesHelper.getTempletListId().contains(102));
        strip.getChildAt(1).performClick();
        pass(50);
        String builder = loaded(diy, R.id.wv_diyFragment_content);
        assertTrue(builder, builder.startsWith("file://" + FilePathHelper.getPath4Theme(102) + "builder/builder.html"));
        // Template 102 brings music 2 into resdata.js.
        assertTrue(read(FilePathHelper.getPath4Working() + "resdata.js").contains("\"audioid\":2,\"lurl\":\"../../../musics/2/2.mp3\""));
        // One page for the single photo, with audio 2.
        pageReady(diy, 1, 2, "<html><body>card 102</body></html>");
        assertEquals("<html><body>card 102</body></html>", read(FilePathHelper.getPath4Theme(102) + "preview/quick_preview.html"));

        diy.findViewById(R.id.tv_previewFragment_edit).performClick();
        pass(50);
        // The editor's template tab shows the same strip; tapping 101, already downloaded,
        // switches back at once.
        tap(diy.findViewById(R.id.ll_tabView_template));
        View editor = diy.findViewById(R.id.ll_diy_diyFragmentContainer);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ll_diy_templateContainer).getVisibility());
        RecyclerView tab = strip(editor);
        waitUntil(() -> tab.getChildCount() == 2);
        tab.getChildAt(0).performClick();
        builder = loaded(diy, R.id.wv_diyFragment_content);
        assertTrue(builder, builder.startsWith("file://" + FilePathHelper.getPath4Theme(101) + "builder/builder.html"));

        // "More" asks to leave; confirming finishes the activity.
        editor.findViewById(R.id.tv_tab_more).performClick();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_alertDialog_pos));
        assertTrue(diy.isFinishing());
    }

    /**
     * The horizontal template strip inside the given fragment view.
     */
    static RecyclerView strip(View parent) {
        return ((PullToRefreshHorizontalRecyclerView) parent.findViewById(R.id.ptrhrv_changeTemplateFragment_content)).getRefreshableView();
    }

    /** On Wi-Fi, an outdated downloaded template is fetched again and swapped in by the next "+". */
    @Test
    public void keepDownloadedTemplatesUpToDate() throws Exception {
        MainActivity main = openMain();
        ThemeActivity themes = openThemes(main);
        // 103 is listed only on the 生日 page.
        download(themes, page(themes, "生日"), "我的周末");
        File summary = new File(FilePathHelper.getPath4Theme(103) + "summary.js");
        // Rewriting ver:'2' to ver:'1' makes the local copy older than the server's.
        Files.write(summary.toPath(), read(summary.getPath()).replace("ver:'2'", "ver:'1'").getBytes("UTF-8"));
        themes.finish();

        // Off Wi-Fi, opening the library starts no service, even after 300 ms.
        wifi(false);
        openThemes(main).finish();
        pass(300);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

        wifi(true);
        openThemes(main).finish();
        // On Wi-Fi, opening the library queues an update service.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        runStartedServices();
        waitUntil(() -> SharedPreferencesHelper.getUpdatedTempletListId().contains(103));
        // The new copy waits under update_tpl/103 while the old one stays in place, and 103 moves
        // from the updating list to the updated one.
        File update = new File(FilePathHelper.getRootPath() + "/v1/update_tpl/103");
        assertTrue(new File(update, "builder/builder.html").isFile());
        assertTrue(SharedPreferencesHelper.getUpdatingTempletListId().isEmpty());
        assertTrue(read(summary.getPath()).contains("ver:'1'"));

        // The next centre button tap swaps the waiting copy in, deletes update_tpl/103 and clears
        // the updated list; the swapped summary.js has the server's ver : '2' form.
        main.findViewById(R.id.ivdiy).performClick();
        assertTrue(read(summary.getPath()).contains("ver : '2'"));
        assertFalse(update.exists());
        assertTrue(SharedPreferencesHelper.getUpdatedTempletListId().isEmpty());
    }

    static String read(String path) throws Exception {
        // Reads the whole file and decodes it as UTF-8.
        return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
    }
}
