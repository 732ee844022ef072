/*
 * Turns a product the user is editing into the JavaScript data files a web page reads, and copies
 * its photos, logo, audio and font settings into a template's upload folder. Photos are scaled
 * into the working photo folder and their lurl values rewritten to page-relative paths. The
 * product is then written as JSON into timestamped or fixed files under basePath/v1/working, and
 * some methods post an EventBus event carrying a javascript: URL for the page to run. Every method
 * is static, and the methods share only basePath, the photo path list in DiyActivity and files on
 * disk.
 */
package com.minenix.helper;

import com.google.gson.Gson;
import com.minenix.R;
import com.minenix.activity.DiyActivity;
import com.minenix.app.AppCtx;
import com.minenix.eventbus.LoadUrlEvent;
import com.minenix.eventbus.SetPhotoCallBackEvent;
import com.minenix.fragment.MusicListFragment;
import com.minenix.model.DownLoadMusicItem;
import com.minenix.model.Music;
import com.minenix.model.ProductData;
import com.minenix.model.TabInfo;
import com.minenix.model.TempletInfo;
import com.minenix.model.TextConfig;
import com.minenix.utils.common.FileUtils;
import com.minenix.utils.common.OSUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiyHelper {
    /**
     * Read once when the class loads; every working-file path and getAbslutePath result is built
     * under basePath + "/v1".
     */
    private static String basePath = FilePathHelper.getRootPath();

    /**
     * Filter icons by position: getFilterInfo pairs name i of R.array.filterName with entry i
     * here.
     */
    private static int[] filterDrawables = new int[]{
            R.drawable.filter_1,
            R.drawable.filter_2,
            R.drawable.filter_3,
            R.drawable.filter_4,
            R.drawable.filter_5,
            R.drawable.filter_6
    };

    /**
     * The photo folder is deleted and recreated first, so photos scaled by an earlier call are
     * gone before new ones are written.
     */
    public static void setImage(ProductData productData) {
        // recreate the working photo folder
        File floder = new File(FilePathHelper.getPath4Photo());
        if (floder.exists()) {
            FileUtils.delete(floder);
        }
        floder.mkdirs();
        // Cleared before the loop so that the list holds exactly one rewritten path per photo of
        // this product, in photo order.
        DiyActivity.originalPhotoPathList.clear();
        // 1. zoom image to /minenix/working /photo /,
        // 2. change product data lurl to /working/photo
        for (int i = 0; i < productData.getPhotos().size(); i++) {
            ProductData.PhotoItem photoItem = productData.getPhotos().get(i);
            // The time is read again for each photo and added to the index, so photo 2 at time
            // 1700000000000 is named photo1700000000002.jpg.
            long time = System.currentTimeMillis();
            String srcfile = photoItem.getLurl();
            String desfile = FilePathHelper.getPath4Photo() + "photo" + (i + time) + ".jpg";
            // 1. zoom
            ZoomImageHelper.zoomImg(srcfile, desfile, 80);
            // 2. change lurl
            productData.getPhotos().get(i).setLurl("../../../pdata/photos/photo" + (i + time) + ".jpg");
            DiyActivity.originalPhotoPathList.add("../../../pdata/photos/photo" + (i + time) + ".jpg");
            // The photo id is replaced with the current time in milliseconds as a string;
            // changeImage later finds a photo by this id.
            productData.getPhotos().get(i).setPhotoid(""+System.currentTimeMillis());
        }

        // quickPreview must run before serializing, because it sets resmap_path, and that path is
        // part of the JSON written to resdata.js.
        ProductData newProductData = quickPreview(productData);

        Gson gson = new Gson();
        String mapResdata = "window.wi_resdata = " + gson.toJson(newProductData);
        // 3.write to js/v1/working /resdata.js
        FileUtils.save(basePath + "/v1/working/", "resdata.js", mapResdata);
    }


    /**
     * quick preview
     */

    private static ProductData quickPreview(ProductData productData) {
        // Serializes the product before resmap_path is set, so the resmap file holds the previous
        // path value.
        String resmapData = new Gson().toJson(productData);
        long time = System.currentTimeMillis();
        // A timestamp in the file name gives each preview its own file, so a page still holding an
        // older resmap path does not read a half-written one.
        String mapResdata = "window.wi_resmap_data = " + resmapData + ";";
        // 3.write to js/v1/working /preview_resmap_data<time>.js
        FileUtils.save(basePath + "/v1/working/", "/preview_resmap_data" + time + ".js", mapResdata);
        // The same object is changed and returned, so the caller's productData also carries the
        // new path.
        productData.setResmap_path("../../../working/preview_resmap_data" + time + ".js");
        return productData;
    }

    /**
     * Same output as the end of setImage, but the photos are left unscaled and unrenamed, for a
     * template change where the photos have not changed.
     */
    public static void quickChangeTemplate(ProductData productData) {
        ProductData newProductData = quickPreview(productData);

        Gson gson = new Gson();
        String mapResdata = "window.wi_resdata = " + gson.toJson(newProductData);
        // 3.write to js/v1/working /resdata.js
        FileUtils.save(basePath + "/v1/working/", "resdata.js", mapResdata);
    }

    /**
     * The logo path for each template is built from its theme folder, not read from the template
     * data.
     */
    public static List<TabInfo> getDownloadedTemplateInfo() {
        List<TempletInfo> list = LocalTemplateHelper.getTemplate();
        List<TabInfo> tabList = new ArrayList();
        //加入没有logo的添加按钮模板
        tabList.add(new TabInfo());
        // Templates keep the order LocalTemplateHelper returns, at positions 1 onward, after the
        // blank first entry.
        for(int i=0;i<list.size();i++){
            TempletInfo templetInfo =list.get(i);
            TabInfo tabInfo=new TabInfo();
            tabInfo.setId(templetInfo.getId());
            tabInfo.setName(templetInfo.getTitle());
            String  filePath = FilePathHelper.getPath4Theme(templetInfo.getId()) +"logo.png";
            tabInfo.setUrl(filePath);
            tabList.add(tabInfo);
        }
        return tabList;
    }

    /**
     * Ids run from 1 in the order of the names, so the third name gets id 3 and
     * filterDrawables[2].
     */
    public static List<TabInfo> getFilterInfo() {
        List<TabInfo> tabList = new ArrayList();
        String[] filterName = AppCtx.getInstance().getResources().getStringArray(R.array.filterName);
        for (int i = 0; i < filterName.length; i++) {
            TabInfo tabInfo = new TabInfo();
            tabInfo.setId(i + 1);
            tabInfo.setName(filterName[i]);
            tabInfo.setResId(filterDrawables[i]);
            tabList.add(tabInfo);
        }
        return tabList;
    }

    /**
     * For each music item, in list order, builds a row with its download state and whether it is
     * the current selection.
     */
    public static List<DownLoadMusicItem> getMusicListInfo(List<Music> list) {
        List<DownLoadMusicItem> downloadMusicList = new ArrayList<>();
        List<Integer> downloadedMusicId = LocalTemplateHelper.getDownloadedMusicId();
        for (int i = 0; i < list.size(); i++) {
            Music music = list.get(i);
            DownLoadMusicItem downloadMusicItem = new DownLoadMusicItem();
            downloadMusicItem.setMusicUrl(music.getUrl());
            downloadMusicItem.setMusicId(music.getId());
            downloadMusicItem.setName(music.getName());
            if (downloadedMusicId.contains(music.getId())) {
                // Progress 101 marks music whose id is among the downloaded ids; -1 marks music
                // not yet downloaded.
                downloadMusicItem.setProgress(101);
            } else {
                downloadMusicItem.setProgress(-1);
            }
            // At most the rows whose id equals MusicListFragment.nowMusicId are selected; the rest
            // keep the default state.
            if (MusicListFragment.nowMusicId == music.getId()) {
                downloadMusicItem.setSelected(true);
            }
            downloadMusicList.add(downloadMusicItem);
        }
        return downloadMusicList;
    }

    /**
     * Scales the new image into the photo folder, points the photo whose photoid equals itemId at
     * it, and posts events for that photo.
     */
    public static void changeImage(String newImagePath, ProductData productData, String itemId, int filterPosition) {
        long time = System.currentTimeMillis();

        SetPhotoCallBackEvent event = new SetPhotoCallBackEvent();

        // 1. zoom image to /minenix/working /photo /,
        // 2. change product data lurl to /working/photo
        // Unlike setImage, the name carries only the time, for example photo1700000000000.jpg.
        String desfile = FilePathHelper.getPath4Photo() + "photo" + time + ".jpg";
        // 1. zoom
        ZoomImageHelper.zoomImg(newImagePath, desfile, 80);
        // 2. change lurl
        for (int i = 0; i < productData.getPhotos().size(); i++) {
            ProductData.PhotoItem photoItem = productData.getPhotos().get(i);
            // Only the first photo whose id matches is changed, because the loop leaves at that
            // photo either by return or break.
            if (photoItem.getPhotoid().equals(itemId)) {
                productData.getPhotos().get(i).setLurl("../../../pdata/photos/photo" + time + ".jpg");
                // The photo item is posted after its lurl has been rewritten, so listeners see the
                // new path.
                EventBus.getDefault().post(photoItem);
                // With a filter position other than 0, the method returns here and the
                // SetPhotoCallBackEvent is never posted.
                if (filterPosition != 0){
                    return;
                }
                Gson gson = new Gson();
                String itemStr = gson.toJson(productData.getPhotos().get(i));

                event.setItem(itemStr);
                event.setFilterPosition(filterPosition);
                break;
            }
        }

        // If no photo id matched, this event is posted with no item or filter position set.
        EventBus.getDefault().post(event);
    }

    /***
     * write preview data
     * 1. write empty descdata and resmap data
     * 2. return the preview url
     */
    public static String writePreviewData(ProductData productData) {
        // Blank description used only for the preview page.
        String desc = "window.wi_desc_data = {project : {title : '',logo : '',desc : '',nickname : '',download_url : '',download_url : '',}};";
        FileUtils.save(basePath + "/v1/working/", "preview_descdata.js", desc);


        String resmapData = new Gson().toJson(productData);
        // As in quickPreview, the timestamp makes each preview resmap file name unique.
        long time = System.currentTimeMillis();
        String mapResdata = "window.wi_resmap_data = " + resmapData + ";";
        // 3.write to js/v1/working /preview_resmap_data<time>.js
        FileUtils.save(basePath + "/v1/working/", "/preview_resmap_data" + time + ".js", mapResdata);

        // The URL asks the page to call wi_n2h_make_preview with the preview template script and
        // the two files written above, as paths relative to the page.
        String previewUrl = "javascript:wi_n2h_make_preview('../preview_tpl/preview.js',"
                        + "'../../../working/preview_resmap_data" + time + ".js'," +
                        "'../../../working/preview_descdata.js')";
        return previewUrl;

    }

    /**
     * Writes the HTML to the template's preview/preview.html and returns that absolute path, for
     * example for loading in a web view.
     */
    public static String writePreviewHtml(String previewHtml, int templateId) {
        FileUtils.save(FilePathHelper.getPath4Theme(templateId) + "preview/preview.html", previewHtml);
        return FilePathHelper.getPath4Theme(templateId) + "preview/preview.html";
    }

    public static String writeQuickPreviewHtml(String previewHtml, int templateId) {
        FileUtils.save(FilePathHelper.getPath4Theme(templateId) + "preview/quick_preview.html", previewHtml);
        return FilePathHelper.getPath4Theme(templateId) + "preview/quick_preview.html";
    }

    /**
     * For audio id 7 this gives ../../../musics/7/7.mp3, relative to the page.
     */
    public static String getAudioRelativePath(int audioId) {
        return "../../../musics/" + audioId + "/" + audioId + ".mp3";
    }

    /**
     * Removes the whole working folder with the photos, resdata.js and every preview and upload
     * data file.
     */
    public static void clearData() {
        FileUtils.delete(new File(FilePathHelper.getPath4Working()));
    }


    /**
     * The logo comes from the first photo, so the product must have at least one photo, or get(0)
     * throws.
     */
    public static void copyLogo(ProductData productData, int templateId) {

        // 1. copy logo to diy/logo
        ProductData.PhotoItem photoItem = productData.getPhotos().get(0);
        String src = photoItem.getLurl();
        // A page-relative lurl such as ../../../pdata/photos/x.jpg is turned into a file path; an
        // lurl without "../" is used as it is.
        if (photoItem.getLurl().contains("../")) {
            src = getAbslutePath(photoItem.getLurl());
        }
        String det = getLogoUrl(templateId);

        // The upload/diy folder is deleted and recreated here, so this must run before
        // copyPhotosAndCustomAudio, or the copied photos and audio would be removed.
        File file = new File(FilePathHelper.getPath4Theme(templateId) + "upload/diy/");
        FileUtils.delete(file);
        file.mkdirs();
        ZoomImageHelper.zoomLogo(src, det, 40);
    }

    public static void copyPhotosAndCustomAudio(ProductData productData, int templateId) {
        //copy photo to diy folder

        List<ProductData.PhotoItem> photoItems = productData.getPhotos();

        for (int i = 0; i < photoItems.size(); i++) {
            ProductData.PhotoItem photoItem = photoItems.get(i);
            // Every lurl is resolved with getAbslutePath, so each is expected to be page-relative,
            // as setImage and changeImage leave it.
            String src = getAbslutePath(photoItem.getLurl());
            String det = FilePathHelper.getPath4Theme(templateId) + "upload/diy/" + getPhotoName(photoItem);
            // The page reads the photo from ./diy/ under the same file name as the source, for
            // example ./diy/photo1700000000002.jpg.
            photoItem.setRurl("./diy/" + getPhotoName(photoItem));


            FileUtils.copy(src, det);
        }

        List<ProductData.CustomAudioItem> customAudioItems = productData.getCustom_audios();
        // Every custom audio item gets the same source and target, pdata/luyin.mp3 to
        // upload/diy/luyin.mp3, so all of them point at one recording.
        for (int i = 0; i < customAudioItems.size(); i++) {
            ProductData.CustomAudioItem customAudioItem = customAudioItems.get(i);
            String src = FilePathHelper.getPath4Pdata() + "luyin.mp3";
            String det = FilePathHelper.getPath4Theme(templateId) + "upload/diy/luyin.mp3";
            customAudioItem.setRurl("./diy/luyin.mp3");


            FileUtils.copy(src, det);
        }
    }

    public static void writeSave2JsData(ProductData productData, String title, String content, String nickName) {
        // Newlines become spaces before escaping, and escapeJs covers quotes, backslashes and
        // carriage returns, so each value stays inside its double-quoted string.
        String desc = "window.wi_desc_data = {\"project\" : {\"title\" : \"" + escapeJs(title.replaceAll("\n", " ")) +
                "\",\"logo\" : \"./diy/logo.png\",\"desc\" : \""
                + escapeJs(content.replaceAll("\n", " ")) +
                "\",\"nickname\" : \"" + escapeJs(nickName.replaceAll("\n", " ")) +
                "\",\"download_url\" : \"" + "http://www.app.example/download.html" + "\",}};";
        FileUtils.save(basePath + "/v1/working/", "upload_descdata.js", desc);

        // Fixed file names, unlike the previews, so the normal and quick save paths overwrite each
        // other's upload data.
        String mapResdata = "window.wi_resmap_data = " + new Gson().toJson(productData) + ";";
        // 3.write to js/v1/working /upload_resmap_data.js
        FileUtils.save(basePath + "/v1/working/", "/upload_resmap_data.js", mapResdata);

        // The app version name is passed to wi_n2h_make_upload as a fourth argument, after the
        // upload template and the two data files.
        String uploadUrl = "javascript:wi_n2h_make_upload('../upload_tpl/index.js'," +
                "'../../../working/upload_resmap_data.js','../../../working/upload_descdata.js','" + OSUtils.getVersionName(AppCtx.getInstance()) + "')";


        // The URL is not loaded here; it is posted for whatever subscriber handles LoadUrlEvent.
        LoadUrlEvent event = new LoadUrlEvent();
        event.setUrl(uploadUrl);
        EventBus.getDefault().post(event);
    }

    public static void writeQuickSave2JsData(ProductData productData, String title, String content, String nickName) {
        // Same data as writeSave2JsData, but built with single-quoted JavaScript literals, which
        // is why escapeJs also escapes single quotes.
        String desc = "window.wi_desc_data = {project : {title : '" + escapeJs(title.replaceAll("\n", " ")) + "',logo : './diy/logo.png',desc : '"
                + escapeJs(content.replaceAll("\n", " ")) + "',nickname : '" + escapeJs(nickName.replaceAll("\n", " ")) + "',download_url : '"
                + "http://www.app.example/download.html" + "',}};";
        FileUtils.save(basePath + "/v1/working/", "upload_descdata.js", desc);

        String mapResdata = "window.wi_resmap_data = " + new Gson().toJson(productData) + ";";
        // 3.write to js/v1/working /upload_resmap_data.js
        FileUtils.save(basePath + "/v1/working/", "/upload_resmap_data.js", mapResdata);

        // The quick upload starts from the product's preview_path instead of the upload template
        // script and passes no version name.
        String uploadUrl = "javascript:wi_n2h_make_quick_upload('" + productData.getPreview_path() +
                "','../../../working/upload_resmap_data.js'," +
                "'../../../working/upload_descdata.js')";
        LoadUrlEvent event = new LoadUrlEvent();
        event.setUrl(uploadUrl);
        EventBus.getDefault().post(event);
    }

    // escapes user text for use inside a quoted JavaScript string literal
    private static String escapeJs(String text) {
        // Backslashes are doubled first, so the backslashes added for quotes are not doubled
        // again: it's becomes it\'s.
        return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'").replace("\r", "\\r");
    }

    public static void writeUpdateHtml(String previewHtml, int templateId) {
        FileUtils.save(FilePathHelper.getPath4Theme(templateId) + "upload/index.html", previewHtml);
    }

    /***
     * write font config
     * @param resData
     */
    public static void writeUpdateFontConfig(String resData, int templateId) {
        // A JSONException in parsing is only logged, and then no config file is written.
        try {
            JSONObject resDataObj = new JSONObject(resData);
            JSONArray textArr = resDataObj.optJSONArray("texts");
            // With no texts array, the loop is skipped and a config with an empty item list is
            // still written.
            if (textArr == null) {
                textArr = new JSONArray();
            }
            //font_id , content
            Map<Long, String> fontMap = new HashMap<>();
            for (int i = 0; i < textArr.length(); i++) {
                JSONObject textObj = textArr.optJSONObject(i);
                String data = textObj.optString("data");
                // A text with no font_id is grouped under 0, which the next loop skips.
                long fontId = textObj.optLong("font_id", 0L);
                if (fontMap.containsKey(fontId)) {
                    // Texts that share a font are joined in array order, so "ab" and "cd" under
                    // font 5 give "abcd".
                    String tempContent = fontMap.get(fontId) + data;
                    fontMap.put(fontId, tempContent);
                } else {
                    fontMap.put(fontId, data);
                }
            }


            TextConfig textConfig = new TextConfig();
            List<TextConfig.TextItem> configList = textConfig.getConfig();
            //making a config file with font url and content
            for (Long fontId : fontMap.keySet()) {
                String fontUrl = SharedPreferencesHelper.getFontRurl(fontId);//local url

                if (fontId <= 0) continue;
                // Keeps the file name without its extension, so a font path ending in
                // /fonts/abc.ttf gives "abc".
                String url = fontUrl.substring(fontUrl.lastIndexOf("/") + 1, fontUrl.lastIndexOf("."));

                TextConfig.TextItem textItem = new TextConfig.TextItem();
                textItem.setUrl(url);
                textItem.setContent(fontMap.get(fontId));

                configList.add(textItem);
            }
            String configJson = new Gson().toJson(textConfig);
            // Written as upload/diy/font/config, so it is removed by a later copyLogo, which
            // recreates upload/diy.
            FileUtils.save(FilePathHelper.getPath4Theme(templateId) + "upload/diy/font/", "config", configJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Each folder entry under the themes path whose name is a whole number counts as a downloaded
     * template id.
     */
    public static List<Integer> getDownloadedTemplateIds() {
        List<Integer> downloadedTemplaateIds = new ArrayList<>();
        File rootDir = new File(FilePathHelper.getPath4Themes());
        if (rootDir.exists() && rootDir.isDirectory() && rootDir.listFiles().length > 0) {
            File[] allFiles = rootDir.listFiles();
            if (allFiles != null) {
                for (int i = 0; i < allFiles.length; i++) {
                    String id = allFiles[i].getName();
                    try {
                        int templateId = Integer.parseInt(id);
                        downloadedTemplaateIds.add(templateId);

                    } catch (Exception e) {
                    }
                }
            }
        }
        return downloadedTemplaateIds;
    }


    /**
     * The last path segment of lurl, for example photo5.jpg from ../../../pdata/photos/photo5.jpg.
     */
    private static String getPhotoName(ProductData.PhotoItem photoItem) {
        String lurl = photoItem.getLurl();
        return lurl.substring(lurl.lastIndexOf("/") + 1);
    }

    public static String getLogoUrl(int templateId) {
        return FilePathHelper.getPath4Theme(templateId) + "upload/diy/logo.png";
    }


    public static String getDiyPath(int templateId) {
        return FilePathHelper.getPath4Theme(templateId) + "upload/diy/";
    }

    public static String getUploadPath(int templateId) {
        return FilePathHelper.getPath4Theme(templateId) + "upload/";
    }

    /**
     * Removes every "../" wherever it occurs and prefixes basePath + "/v1/", so
     * ../../../pdata/photos/a.jpg becomes basePath + "/v1/pdata/photos/a.jpg".
     */
    public static String getAbslutePath(String relativePath) {
        String reletivePath = relativePath.replaceAll("\\.\\./", "");
        return basePath + "/v1/" + reletivePath;
    }

}
